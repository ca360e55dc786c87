/*
 * Robolectric tests that open the login flow over the activity and drive it by posting the SMS
 * screen's fragment result. They check which screen the flow opens first and with which arguments,
 * where a finished login takes the activity, and which logins get tracked; a stub AnalyticsUtility
 * collects each tracked channel and source screen.
 */
package login

import analytics.AnalyticsUtility
import analytics.LoginChannel
import androidx.core.os.bundleOf
import com.github.terrakok.cicerone.androidx.FragmentScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import ru.obterel.android.AppTest
import ru.obterel.android.MainActivity
import ru.obterel.android.feature.launch.LaunchFragment
import user.LoginType

class LoginFlowFragmentTest : AppTest() {

    /**
     * JUnit creates a new instance for each test method, so this list starts empty in every test.
     */
    private val tracked = mutableListOf<Pair<LoginChannel, String>>()

    private fun openFlow(activity: MainActivity, screen: String, sourceScreen: String): LoginFlowFragment {
        // newInstance takes the screen to reach after login, two flags that the first test sees as
        // showNavBar and canSkip, and the source screen; idle lets the navigation and the flow's
        // first transaction run.
        activity.router.navigateTo(FragmentScreen { LoginFlowFragment.newInstance(screen, false, true, sourceScreen) })
        idle()
        val flow = activity.screen() as LoginFlowFragment
        // The stub is set once the flow is already shown, so only logins finished after that are
        // captured.
        flow.analyticsUtility = object : AnalyticsUtility() {
            override fun trackLogin(channel: LoginChannel, sourceScreen: String) {
                tracked += channel to sourceScreen
            }
        }
        return flow
    }

    private fun finishSms(flow: LoginFlowFragment, vararg result: Pair<String, Any?>) {
        // Posted on the flow's child fragment manager under the SMS screen's request key, where
        // the flow reacts to it; idle delivers it.
        flow.flowFragmentManager().setFragmentResult("ru.goulash.sushidomik.SmsFragment.REQUEST_KEY", bundleOf(*result))
        idle()
    }

    @Test
    fun theFirstCreationOpensTheLoginScreenWithItsFlags() {
        val activity = launch()
        val flow = openFlow(activity, "main", LaunchFragment::class.java.canonicalName!!)
        val login = flow.childFragmentManager.findFragmentById(flow.containerId())!!
        assertEquals("login", login.tag)
        // The Bundles are compared through toString, which lists their keys and values.
        assertEquals(bundleOf("showNavBar" to false, "canSkip" to true, "fromLaunch" to true).toString(), login.requireArguments().toString())
        // A source other than the launch screen's class name gives fromLaunch false.
        assertEquals(false, openFlow(activity, "main", "other").childFragmentManager
            .findFragmentById(flow.containerId())!!.requireArguments().getBoolean("fromLaunch"))
    }

    @Test
    fun theSmsResultMovesTheParentRouterByScreenAndTracksTheLogin() {
        // Each target gets a fresh activity, and the activity's screen tag must equal the target's
        // screen key.
        for ((screen, expected) in listOf("banners" to "banners", "main" to "main", "delivery" to "delivery")) {
            val activity = launch()
            finishSms(openFlow(activity, screen, "cart"), "ru.goulash.sushidomik.SmsFragment.RESULT_IS_SKIPPED" to false)
            assertEquals(expected, activity.screen().tag)
        }
        // No login type was sent, so each of the three logins counts as PHONE, all from "cart".
        assertEquals(List(3) { LoginChannel.PHONE to "cart" }, tracked)

        val activity = launch()
        val flow = openFlow(activity, "profile", "cart")
        var sent: String? = null
        // For a target outside those three, the flow is expected to hand the screen name back to
        // the activity as a fragment result instead.
        activity.supportFragmentManager.setFragmentResultListener("ru.goulash.sushidomik.LoginFlowFragment.REQUEST_KEY", activity) { _, b ->
            sent = b.getString("ru.goulash.sushidomik.LoginFlowFragment.ARG_SCREEN")
        }
        finishSms(
            flow,
            "ru.goulash.sushidomik.SmsFragment.RESULT_IS_SKIPPED" to false,
            "ru.goulash.sushidomik.SmsFragment.RESULT_LOGIN_TYPE" to LoginType.Telegram
        )
        assertEquals("profile", sent)
        // The activity's container is expected to still show the launch screen then.
        assertTrue(activity.screen() is LaunchFragment)
        assertEquals(LoginChannel.TELEGRAM to "cart", tracked.last())
    }

    @Test
    fun aSkippedLoginIsNotTracked() {
        finishSms(openFlow(launch(), "main", "cart"), "ru.goulash.sushidomik.SmsFragment.RESULT_IS_SKIPPED" to true)
        // A result with no skip flag at all is also expected to track nothing.
        finishSms(openFlow(launch(), "main", "cart"))
        assertEquals(emptyList<Any>(), tracked)
    }
}
