/*
 * Hosts a nested login flow inside a parent router. newInstance packs the target screen, nav-bar
 * and skip flags and the source screen into arguments. onCreate builds and injects the Dagger
 * component, roots the inner router at the login screen on first creation, and listens on the
 * flow's child fragment manager for the SMS result key. When that result arrives, the parent
 * router is moved according to the stored screen argument (or a result is published and the flow
 * exits). The login channel is then reported to analytics unless the result is marked skipped.
 */
package login

import analytics.AnalyticsUtility
import analytics.LoginChannel
import android.os.Build
import android.os.Bundle
import android.view.MotionEvent
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import components.DaggerLoginFlowComponent
import components.LoginFlowComponent
import di.ComponentOwner
import flow.FlowFragment
import com.github.terrakok.cicerone.NavigatorHolder
import com.github.terrakok.cicerone.Router
import modules.LoginFlowModule
import ru.obterel.android.Screens
import ru.obterel.android.feature.launch.LaunchFragment
import user.LoginType
import javax.inject.Inject

class LoginFlowFragment : FlowFragment(), ComponentOwner<LoginFlowComponent> {

    companion object {
        /**
         * The keys written here are read back by exact string in onCreate, onFragmentResult and
         * handleResult, so any rename must change both sides.
         */
        fun newInstance(
            screen: String,
            showNavBar: Boolean,
            canSkip: Boolean,
            sourceScreen: String
        ): LoginFlowFragment {
            val bundle = Bundle()

            bundle.putString("ru.goulash.sushidomik.LoginFlowFragment.ARG_SCREEN", screen)
            bundle.putBoolean("ru.goulash.sushidomik.extra.ARG_SHOW_NAV_BAR", showNavBar)
            bundle.putBoolean("ru.goulash.sushidomik.extra.ARG_CAN_SKIP", canSkip)
            bundle.putString("ru.goulash.sushidomik.extra.ARG_SOURCE_SCREEN", sourceScreen)

            val fragment = LoginFlowFragment()
            fragment.arguments = bundle

            return fragment
        }
    }

    @Inject
    override lateinit var router: Router
    @Inject
    override lateinit var holder: NavigatorHolder
    /**
     * Stays null until setupComponent runs; the component getter below uses !!, so reading it
     * earlier throws NullPointerException.
     */
    private var _component: LoginFlowComponent? = null
    override val component: LoginFlowComponent
        get() = _component!!

    @Inject
    lateinit var analyticsUtility: AnalyticsUtility

    /**
     * Maps the login type carried in the SMS result to an analytics channel, e.g.
     * LoginType.Telegram gives TELEGRAM; null or any type not listed falls back to PHONE.
     */
    private fun channelFor(loginType: LoginType?): LoginChannel =
        when (loginType) {
            LoginType.SMS -> LoginChannel.SMS
            LoginType.WhatsApp -> LoginChannel.WHATSAPP
            LoginType.WhatsAppSms -> LoginChannel.WHATSAPP_SMS
            LoginType.Telegram -> LoginChannel.TELEGRAM
            else -> LoginChannel.PHONE
        }

    /**
     * Navigation always happens before handleResult, so the parent router has already moved when
     * analytics is sent; a missing screen argument reads as "" and takes the else branch.
     */
    private fun onFragmentResult(requestKey: String, bundle: Bundle) {
        println("setFragmentResultListener SmsFragment")
        val screen = requireArguments()
            .getString("ru.goulash.sushidomik.LoginFlowFragment.ARG_SCREEN", "")

        // "delivery" replaces the parent's whole stack via newRootScreen, while "banners" and
        // "main" push onto it.
        when (screen) {
            "banners" ->
                parentRouter().navigateTo(Screens.bannersScreen())

            "main" ->
                parentRouter().navigateTo(Screens.mainScreen())

            "delivery" ->
                parentRouter().newRootScreen(Screens.deliveryScreen())

            else -> {
                // For any other screen value, including "", the screen is echoed under this
                // fragment's own request key so the opener can react, and the parent router then
                // exits to pop this flow.
                setFragmentResult(
                    "ru.goulash.sushidomik.LoginFlowFragment.REQUEST_KEY",
                    bundleOf("ru.goulash.sushidomik.LoginFlowFragment.ARG_SCREEN" to screen))

                parentRouter().exit()
            }
        }
        handleResult(bundle)
    }

    private fun handleResult(bundle: Bundle) {
        // The default of true means a bundle without the skip flag counts as skipped, and nothing
        // is tracked.
        if (bundle.getBoolean("ru.goulash.sushidomik.SmsFragment.RESULT_IS_SKIPPED", true)) {
            return
        }

        val sourceScreen = requireArguments()
            .getString("ru.goulash.sushidomik.extra.ARG_SOURCE_SCREEN", "")
        // API 33+ uses the typed getSerializable overload; older releases use the untyped one plus
        // a cast.
        val loginType: LoginType? =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                bundle.getSerializable("ru.goulash.sushidomik.SmsFragment.RESULT_LOGIN_TYPE", LoginType::class.java)
            } else {
                bundle.getSerializable("ru.goulash.sushidomik.SmsFragment.RESULT_LOGIN_TYPE") as LoginType
            }

        analyticsUtility.trackLogin(channelFor(loginType), sourceScreen!!)
    }

    /**
     * The component is built from the app and parent components plus a module bound to this
     * fragment, then injects router, holder and analyticsUtility.
     */
    private fun setupComponent() {
        _component = DaggerLoginFlowComponent.builder()
            .appComponent(appComponent())
            .parentComponent(parentComponent())
            .loginFlowModule(LoginFlowModule(this))
            .build()

        _component!!.inject(this)
    }

    override fun onTouchEvent(event: MotionEvent) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate so router and holder are already injected when FlowFragment's
        // own onCreate runs.
        setupComponent()
        
        super.onCreate(savedInstanceState)
        
        // Only on first creation, so a recreated fragment does not swap its inner screen stack for
        // a fresh login screen.
        if (savedInstanceState == null) {
            // True only when the source-screen argument equals LaunchFragment's canonical class
            // name; that flag goes to the login screen as its third argument.
            val fromLaunch: Boolean =
                requireArguments().getString("ru.goulash.sushidomik.extra.ARG_SOURCE_SCREEN", "") ==
                        LaunchFragment::class.java.canonicalName
            router.newRootScreen(
                Screens.loginScreen(
                    requireArguments().getBoolean(
                        "ru.goulash.sushidomik.extra.ARG_SHOW_NAV_BAR", true
                    ),
                    requireArguments().getBoolean(
                        "ru.goulash.sushidomik.extra.ARG_CAN_SKIP", false
                    ),
                    fromLaunch
                )
            )
        }

        // Registered on every onCreate, including after recreation; passing this as lifecycle
        // owner removes the listener once the fragment is destroyed.
        flowFragmentManager().setFragmentResultListener("ru.goulash.sushidomik.SmsFragment.REQUEST_KEY", this) { s, b ->
            onFragmentResult(s, b)
        }
    }
}
