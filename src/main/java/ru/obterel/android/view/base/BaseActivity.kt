/*
 * Base activity that gets the app-wide router and navigator holder from the app graph and lays out
 * activity_main. Its navigator opens screens in the container view; subclasses attach and detach
 * it through navigatorBinder, and Cicerone holds commands given while it is detached until the
 * next attach.
 */
package ru.obterel.android.view.base

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.github.terrakok.cicerone.NavigatorHolder
import com.github.terrakok.cicerone.Router
import com.github.terrakok.cicerone.androidx.AppNavigator
import ru.obterel.android.ObterelApplication
import ru.obterel.android.R
import javax.inject.Inject

/**
 * Holds the screens' container and the app's Cicerone, whose navigator opens screens in it.
 */
abstract class BaseActivity : AppCompatActivity() {

    @Inject
    lateinit var router: Router

    @Inject
    lateinit var navigatorHolder: NavigatorHolder

    /**
     * Lazy, because the navigator needs the created activity.
     */
    private val navigatorBinder by lazy { NavigatorBinder(AppNavigator(this, containerId())) }

    override fun onCreate(savedInstanceState: Bundle?) {
        (application as ObterelApplication).component!!.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }

    fun containerId(): Int = R.id.container

    fun rootLayout(): View = findViewById(R.id.root_layout)

    fun navigatorBinder(): NavigatorBinder = navigatorBinder

    inner class NavigatorBinder(private val navigator: AppNavigator) {

        fun attach() = navigatorHolder.setNavigator(navigator)

        fun detach() = navigatorHolder.removeNavigator()
    }
}
