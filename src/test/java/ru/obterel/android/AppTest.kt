package ru.obterel.android

import android.content.Intent
import androidx.fragment.app.Fragment
import org.robolectric.RuntimeEnvironment
import com.google.firebase.FirebaseApp
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper

/**
 * Runs each test in the application as Robolectric starts it, and clears Firebase's static state
 * afterwards.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    val app: ObterelApplication get() = RuntimeEnvironment.getApplication() as ObterelApplication

    @After
    fun clearFirebase() = FirebaseApp.clearInstancesForTest()

    fun launch(intent: Intent = Intent(app, MainActivity::class.java)): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The screen in the activity's container. */
    fun MainActivity.screen(): Fragment = supportFragmentManager.findFragmentById(containerId())!!
}
