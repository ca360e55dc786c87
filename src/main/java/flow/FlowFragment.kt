/*
 * Base for a fragment that runs its own stack of screens in its child fragment manager. Subclasses
 * supply the router and navigator holder; the navigator, built on the child fragment manager and
 * the flow_container view, is attached only while the fragment is resumed, and Cicerone holds
 * commands sent while it is detached until it returns. It also finds the router and Dagger
 * component of whatever encloses it, falling back to the activity and the application.
 */
package flow

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.github.terrakok.cicerone.NavigatorHolder
import com.github.terrakok.cicerone.Router
import com.github.terrakok.cicerone.androidx.AppNavigator
import components.AppComponent
import di.ComponentOwner
import di.ParentComponent
import ru.obterel.android.ObterelApplication
import ru.obterel.android.R
import ru.obterel.android.view.base.BaseActivity

/**
 * A flow of screens in a container of its own, moved by the flow's own router.
 */
abstract class FlowFragment : Fragment() {

    abstract var router: Router
    abstract var holder: NavigatorHolder

    /**
     * Lazy, because requireActivity throws until the fragment is attached.
     */
    private val navigator by lazy { AppNavigator(requireActivity(), containerId(), childFragmentManager) }

    fun containerId(): Int = R.id.flow_container

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_flow, container, false)

    override fun onResume() {
        super.onResume()
        holder.setNavigator(navigator)
    }

    override fun onPause() {
        holder.removeNavigator()
        super.onPause()
    }

    /**
     * The router of the flow around this one, or of the activity.
     */
    fun parentRouter(): Router =
        (parentFragment as? FlowFragment)?.router ?: (requireActivity() as BaseActivity).router

    /**
     * Throws if the application's component has not been built yet.
     */
    fun appComponent(): AppComponent = (requireActivity().application as ObterelApplication).component!!

    fun parentComponent(): ParentComponent =
        (parentFragment as? ComponentOwner<*>)?.component as? ParentComponent ?: appComponent()

    fun flowFragmentManager(): FragmentManager = childFragmentManager

    open fun onTouchEvent(event: MotionEvent) {}
}
