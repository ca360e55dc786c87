package ru.obterel.android

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.github.terrakok.cicerone.androidx.FragmentScreen
import login.LoginFlowFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import ru.obterel.android.MainActivity.DeepLinkAction
import ru.obterel.android.feature.cart.confirmation.dialog.payment.CartPaymentFragment
import ru.obterel.android.feature.launch.LaunchFragment

class MainActivityTest : AppTest() {

    private val navigation = "ru.goulash.sushidomik.extra.NAVIGATION."
    private val feedbackUrl = "ru.goulash.sushidomik.extra.FEEDBACK_PUSH.URL"

    private fun open(uri: String) = launch(Intent(Intent.ACTION_VIEW, Uri.parse(uri))).screen()

    private fun open(vararg extras: Pair<String, Any?>) =
        launch(Intent(app, MainActivity::class.java).putExtras(bundleOf(*extras))).screen()

    @Test
    fun pushExtrasOpenTheMainScreenWithNullForMissingOrBadIds() {
        val screen = open("action" to "product", "product_id" to "245", "order_id" to "x", "department_url" to "d")
        assertEquals("main", screen.tag)
        val arguments = screen.requireArguments()
        assertEquals(DeepLinkAction.SHOW_PRODUCT, arguments.get("navigationAction"))
        assertEquals(245, arguments.get("productId"))
        assertNull(arguments.get("orderId"))
        assertNull(arguments.get("categoryId"))
        assertEquals("d", (arguments.get("feedbackPush") as Bundle).getString(feedbackUrl))

        assertTrue(open("action" to "app_launch") is LaunchFragment)
        assertTrue(open("action" to "unknown") is LaunchFragment)
    }

    @Test
    fun navigationExtrasOpenTheMainScreenWithIntIdsUnlessAFeedbackBundleIsThere() {
        val main = open("${navigation}ACTION" to "score_order", "${navigation}ORDER_ID" to 7)
        assertEquals(DeepLinkAction.SCORE_ORDER, main.requireArguments().get("navigationAction"))
        assertEquals(7, main.requireArguments().get("orderId"))
        assertEquals(Int.MIN_VALUE, main.requireArguments().get("productId"))

        val feedback = open("${navigation}ACTION" to "score_order", "${navigation}FEEDBACK_PUSH" to bundleOf(feedbackUrl to "u"))
        assertEquals("feedback", feedback.tag)
        assertEquals("u", feedback.requireArguments().getString("departmentUrl"))
    }

    @Test
    fun deepLinksOpenTheOrderTheProductOrTheLaunchScreen() {
        for (uri in listOf("https://app-mobile.example/api/cart/payment3dsresult?success=1", "https://app-mobile.example/PAYMENTRESULT?x=0")) {
            val order = open(uri).requireArguments()
            assertEquals(DeepLinkAction.SHOW_ORDER, order.get("navigationAction"))
            assertEquals(true, order.get("skipConfirmation"))
        }
        assertTrue(open("https://app-mobile.example/api/cart/payment3dsresult?success=0") is LaunchFragment)

        val product = open("https://app-mobile.example/product/245-roll?x=1").requireArguments()
        assertEquals(DeepLinkAction.SHOW_PRODUCT, product.get("navigationAction"))
        assertEquals(245, product.get("productId"))
        assertTrue(open("https://app-mobile.example/product/245/") is LaunchFragment)
    }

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
        flow.childFragmentManager.beginTransaction().replace(flow.containerId(), current).commitNow()
        val payment = Recorder()
        current.childFragmentManager.beginTransaction().add(payment, "cart_payment").commitNow()

        activity.startActivityForResult(Intent("pay"), 42)
        shadowOf(activity).receiveResult(Intent("pay"), Activity.RESULT_OK, null)

        assertEquals(Activity.RESULT_OK, payment.resultCode)
        assertEquals(Activity.RESULT_OK, current.resultCode)
    }

    @Test
    fun theNavigatorIsAttachedOnlyWhileResumed() {
        val controller = org.robolectric.Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.pause()
        controller.get().router.newRootScreen(Screens.bannersScreen())
        idle()
        assertTrue(controller.get().screen() is LaunchFragment)
        controller.resume()
        assertEquals("banners", controller.get().screen().tag)
        assertSame(Fragment::class.java, controller.get().screen().javaClass)
    }
}
