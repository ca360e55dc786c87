/*
 * Checks how MainActivity turns a launch intent into its first screen. Push extras, navigation
 * extras and deep-link URIs are each launched, and the opened screen's tag and chosen arguments
 * are compared with expected lists. Two more tests check that result 42 reaches nested payment
 * fragments and that screen changes wait until the activity is resumed.
 */
package ru.obterel.android

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.core.os.bundleOf
import com.github.terrakok.cicerone.androidx.FragmentScreen
import login.LoginFlowFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import ru.obterel.android.MainActivity.DeepLinkAction.SCORE_ORDER
import ru.obterel.android.MainActivity.DeepLinkAction.SHOW_ORDER
import ru.obterel.android.MainActivity.DeepLinkAction.SHOW_PRODUCT
import ru.obterel.android.feature.cart.confirmation.dialog.payment.CartPaymentFragment

class MainActivityTest : AppTest() {

    private val navigation = "ru.goulash.sushidomik.extra.NAVIGATION."
    private val feedbackUrl = "ru.goulash.sushidomik.extra.FEEDBACK_PUSH.URL"

    /** The key of the screen that opened, and the arguments that the test names. */
    private fun open(intent: Intent, vararg names: String): List<Any?> {
        val screen = launch(intent).screen()
        // The tag comes first, then each named argument in order, so a key the screen lacks yields
        // null in its slot. requireArguments throws if the screen has no arguments at all.
        return listOf(screen.tag) + names.map { screen.requireArguments().get(it) }
    }

    private fun link(uri: String) = Intent(Intent.ACTION_VIEW, Uri.parse(uri))

    private fun extras(vararg extras: Pair<String, Any?>) = Intent(app, MainActivity::class.java).putExtras(bundleOf(*extras))

    @Test
    fun pushExtrasOpenTheMainScreenWithNullForMissingOrBadIdsButAppLaunchFallsThrough() {
        // product_id "245" arrives as Int 245, while order_id "x" is not a number and comes back
        // null. department_url is wrapped in a feedbackPush bundle.
        val push = extras("action" to "product", "product_id" to "245", "order_id" to "x", "department_url" to "d")
        val opened = open(push, "navigationAction", "productId", "orderId", "categoryId", "feedbackPush")
        // Only the first five items are compared because the sixth item is a Bundle, which is
        // checked by key instead.
        assertEquals(listOf("main", SHOW_PRODUCT, 245, null, null), opened.take(5))
        assertEquals("d", (opened[5] as Bundle).getString(feedbackUrl))
        // action app_launch falls through to the launch screen, so no arguments are read.
        assertEquals(listOf("launch"), open(extras("action" to "app_launch")))
    }

    @Test
    fun navigationExtrasOpenTheMainScreenWithIntIdsUnlessAFeedbackBundleIsThere() {
        val action = "${navigation}ACTION" to "score_order"
        // The missing product id comes back as Int.MIN_VALUE, not null, so navigation extras use
        // that value for absent ids.
        assertEquals(listOf("main", SCORE_ORDER, 7, Int.MIN_VALUE), open(extras(action, "${navigation}ORDER_ID" to 7), "navigationAction", "orderId", "productId"))
        // When a FEEDBACK_PUSH bundle is present it wins over the action, and its URL becomes
        // departmentUrl on the feedback screen.
        val feedback = "${navigation}FEEDBACK_PUSH" to bundleOf(feedbackUrl to "u")
        assertEquals(listOf("feedback", "u"), open(extras(action, feedback), "departmentUrl"))
    }

    @Test
    fun deepLinksOpenTheOrderTheProductOrTheLaunchScreen() {
        val order = listOf("main", SHOW_ORDER, true)
        // Paths match regardless of case (PAYMENTRESULT), but payment3dsresult opens the order
        // only with success=1; success=0 gives the launch screen.
        assertEquals(order, open(link("https://app-mobile.example/api/cart/payment3dsresult?success=1"), "navigationAction", "skipConfirmation"))
        assertEquals(order, open(link("https://app-mobile.example/PAYMENTRESULT?x=0"), "navigationAction", "skipConfirmation"))
        assertEquals(listOf("launch"), open(link("https://app-mobile.example/api/cart/payment3dsresult?success=0")))
        // The id is the leading digits of the last segment (245 from "245-roll"), while "/245/"
        // with a trailing slash matches nothing.
        assertEquals(listOf("main", SHOW_PRODUCT, 245), open(link("https://app-mobile.example/product/245-roll?x=1"), "navigationAction", "productId"))
        assertEquals(listOf("launch"), open(link("https://app-mobile.example/product/245/")))
    }

    /**
     * Subclassing CartPaymentFragment lets one recorder act both as the current screen and as the
     * payment fragment. Each keeps the code from the last onActivityResult it receives.
     */
    class Recorder : CartPaymentFragment() {
        var resultCode: Int? = null

        @Deprecated("Deprecated in Java")
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            this.resultCode = resultCode
        }
    }

    @Test
    fun result42ReachesThePaymentFragmentAndTheCurrentScreenOfTheTopFlow() {
        val activity = launch()
        activity.router.newRootScreen(FragmentScreen { LoginFlowFragment.newInstance("main", true, false, "") })
        idle()
        val flow = activity.screen() as LoginFlowFragment
        val current = Recorder()
        val payment = Recorder()
        // The current screen goes into the flow's container, and the payment fragment is nested
        // under it with the tag cart_payment.
        flow.childFragmentManager.beginTransaction().replace(flow.containerId(), current).commitNow()
        current.childFragmentManager.beginTransaction().add(payment, "cart_payment").commitNow()
        activity.startActivityForResult(Intent("pay"), 42)
        shadowOf(activity).receiveResult(Intent("pay"), Activity.RESULT_OK, null)
        assertEquals(listOf(Activity.RESULT_OK, Activity.RESULT_OK), listOf(payment.resultCode, current.resultCode))
    }

    @Test
    fun theNavigatorIsAttachedOnlyWhileResumed() {
        // setup runs through resume and pause then detaches the navigator, so the root change is
        // held. Launch stays on screen until resume, and then banners appears.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup().pause()
        controller.get().router.newRootScreen(Screens.bannersScreen())
        idle()
        assertEquals("launch", controller.get().screen().tag)
        assertEquals("banners", controller.resume().get().screen().tag)
    }
}
