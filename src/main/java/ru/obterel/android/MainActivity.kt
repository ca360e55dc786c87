/*
 * The app's activity turns its launching intent into the router's first screen and schedules a
 * daily push-token upload. handleIntent checks, in this order, plain push extras, namespaced
 * navigation extras, then the intent's data URI (payment return links and product links), and
 * falls back to the launch screen. Every path except the feedback push calls newRootScreen, so the
 * chosen screen replaces the stack. Activity results with request code 42 are passed down through
 * the nested flow fragments, and the navigator is attached only between onResume and onPause.
 */
package ru.obterel.android

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import flow.FlowFragment
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.ExistingPeriodicWorkPolicy
import ru.obterel.android.feature.cart.confirmation.dialog.payment.CartPaymentFragment
import ru.obterel.android.view.base.BaseActivity
import java.util.concurrent.TimeUnit

class MainActivity : BaseActivity() {

    /**
     * Each constant pairs a push action string with a deep-link path; fromPushAction matches only
     * pushAction, and this class never reads deepLink.
     */
    enum class DeepLinkAction(val pushAction: String, val deepLink: String) {
        APP_LAUNCH("app_launch", ""),
        SCORE_ORDER("score_order", ""),
        SHOW_ORDER("show_order", ""),
        SHOW_CATEGORY("category", "/bluda"),
        SHOW_PRODUCT("product", ""),
        SHOW_CART("app_cart", "/order/products"),
        SHOW_CHAT("show_messages", ""),
        SHOW_PUSH_FEEDBACK("rate_department", ""),
        BONUS_CARD("show_bonus_card", "")
        ;

        companion object {
            /**
             * Linear search over the constants; null or an unknown string returns null, e.g.
             * "app_cart" gives SHOW_CART and "foo" gives null.
             */
            fun fromPushAction(action: String?): DeepLinkAction? =
                values().find { it.pushAction == action }

        }
    }

    companion object {
        private const val K_FEEDBACK_PUSH_URL = "ru.goulash.sushidomik.extra.FEEDBACK_PUSH.URL"
    }

    /**
     * Keeps only the leading run of digits and stops at the first non-digit: "123-roll" gives
     * "123", "roll-123" gives "".
     */
    private fun extractDigits(text: String): String {
        val result = StringBuilder()
        for (ch in text) {
            if (ch.isDigit()) result.append(ch)
            else break
        }

        return result.toString()
    }

    /**
     * Reads un-namespaced string extras as a push payload; the ids go through toIntOrNull, so
     * absent or non-numeric values become null. It returns true only when it navigated, so
     * APP_LAUNCH or an unknown action lets handleIntent go on.
     */
    private fun handleActionIntent(intent: Intent): Boolean {
        val navigationAction =
            DeepLinkAction.fromPushAction(
                intent
                    .getStringExtra("action")
            )

        if (navigationAction != null
            && navigationAction != DeepLinkAction.APP_LAUNCH
        ) {
            // department_url is wrapped under K_FEEDBACK_PUSH_URL, the key handleFeedbackPush
            // reads, and a missing URL becomes "".
            router.newRootScreen(
                Screens.mainScreen(
                    navigationAction,
                    (intent.getStringExtra("order_id")
                        ?: "").toIntOrNull(),
                    (intent.getStringExtra("category_id")
                        ?: "").toIntOrNull(),
                    (intent.getStringExtra("product_id")
                        ?: "").toIntOrNull(),
                    feedbackPush =
                        bundleOf(
                        K_FEEDBACK_PUSH_URL to (intent.getStringExtra("department_url")
                            ?: ""))
                    )

            )
            return true
        }
        return false
    }

    private fun handleIntent(intent: Intent) {
        if (handleActionIntent(intent)) return

        val navigationAction =
            DeepLinkAction.fromPushAction(
                intent
                    .getStringExtra(
                        "ru.goulash.sushidomik.extra.NAVIGATION.ACTION"
                    )
            )

        // Branch order matters: a feedback-push extra wins even when a navigation action is also
        // present.
        when {
            intent.hasExtra("ru.goulash.sushidomik.extra.NAVIGATION.FEEDBACK_PUSH") ->
                handleFeedbackPush(
                    intent.getBundleExtra(
                        "ru.goulash.sushidomik.extra.NAVIGATION.FEEDBACK_PUSH"
                    )
                )

            // Here the ids are int extras, and an absent one becomes Int.MIN_VALUE rather than
            // null as in handleActionIntent.
            navigationAction != null
            && navigationAction != DeepLinkAction.APP_LAUNCH ->
                router.newRootScreen(
                    Screens.mainScreen(
                        navigationAction = navigationAction,
                        orderId = intent.getIntExtra(
                            "ru.goulash.sushidomik.extra.NAVIGATION.ORDER_ID",
                            Int.MIN_VALUE
                        ),
                        categoryId = intent.getIntExtra(
                            "ru.goulash.sushidomik.extra.NAVIGATION.CATEGORY_ID",
                            Int.MIN_VALUE
                        ),
                        productId = intent.getIntExtra(
                            "ru.goulash.sushidomik.extra.NAVIGATION.PRODUCT_ID",
                            Int.MIN_VALUE
                        ),
                        feedbackPush = intent.getBundleExtra(
                            "ru.goulash.sushidomik.extra.NAVIGATION.FEEDBACK_PUSH"
                        )
                    )
                )

            else -> {
                val uriText: String? =
                    intent.data?.toString()
                when {
                    // An intent with no data URI opens the launch screen.
                    uriText == null -> {
                        router.newRootScreen(Screens.launchScreen())
                    }

                    // A 3-D Secure result URI with success=1 opens the order screen without
                    // confirmation; without success=1 it does not match "/paymentResult" either,
                    // so it goes to the product check and then to the launch screen.
                    uriText.indexOf(
                        "/api/cart/payment3dsresult",
                        ignoreCase = true
                    ) >= 0
                    && uriText.contains("success=1") -> {
                        router
                            .newRootScreen(
                                Screens.mainScreen(
                                    navigationAction =
                                        DeepLinkAction.SHOW_ORDER,
                                    skipConfirmation = true
                                )
                            )
                    }

                    // Case-insensitive match anywhere in the URI, and unlike the branch above it
                    // has no success check.
                    uriText.indexOf(
                        "/paymentResult",
                        ignoreCase = true
                    ) >= 0 -> {
                        router.newRootScreen(
                            Screens.mainScreen(
                                navigationAction =
                                    DeepLinkAction.SHOW_ORDER,
                                skipConfirmation = true
                            )
                        )
                    }

                    (
                        isProductUrl(uriText)
                        && handleProductDeepLink(uriText)
                    ) -> { }

                    else ->
                        router.newRootScreen(Screens.launchScreen())
                }
            }
        }
    }

    private fun isProductUrl(url: String): Boolean =
        ".*/.*/product/.*".toRegex().matches(url)

    /**
     * A null bundle is ignored. navigateTo pushes the feedback screen onto the current stack
     * instead of replacing it, and a missing URL becomes "".
     */
    private fun handleFeedbackPush(bundle: Bundle?) {
        if (bundle == null) {
            return
        }

        val departmentUrl: String = bundle.getString(
            K_FEEDBACK_PUSH_URL,
            ""
        )

        router
            .navigateTo(
                Screens.feedbackScreen(departmentUrl)
            )
    }

    /**
     * Takes the last path segment and its leading digits: ".../product/42-maki" gives 42 and opens
     * SHOW_PRODUCT. A trailing slash gives an empty last segment, so it returns false.
     */
    private fun handleProductDeepLink(url: String): Boolean {
        val afterSlash = extractDigits(
            url.split("/").last()
        )

        if (afterSlash.isNotEmpty()) {
            router
                .newRootScreen(
                    Screens.mainScreen(
                        navigationAction =
                            DeepLinkAction.SHOW_PRODUCT,
                        productId = afterSlash.toInt()
                    )
                )

            return true
        }

        return false
    }

    /**
     * Runs SendPushTokenWorker once a day when the network is connected and the battery is not
     * low, retrying with linear backoff from 23 hours. The unique name with CANCEL_AND_REENQUEUE
     * means each onCreate replaces the schedule rather than adding a second one.
     */
    private fun scheduleSendTokenWork() {
        val constraints = Constraints
            .Builder()
            .setRequiredNetworkType(
                NetworkType
                    .CONNECTED
            )
            .setRequiresBatteryNotLow(true)
            .build()

        val sendTokenWork =
            PeriodicWorkRequest.Builder(
                SendPushTokenWorker::class.java,
                1L,
                TimeUnit.DAYS
            )
                .setBackoffCriteria(
                    BackoffPolicy.LINEAR,
                    23L,
                    TimeUnit.HOURS
                )
                .setConstraints(constraints)
                .build()

        WorkManager
            .getInstance(this)
            .enqueueUniquePeriodicWork(
                "goulashSendTokenWork",
                ExistingPeriodicWorkPolicy.CANCEL_AND_REENQUEUE,
                sendTokenWork
            )
    }

    /**
     * Returns the insets as received, without consuming them.
     */
    private fun applyInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        return insets
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super
            .onActivityResult(
                requestCode,
                resultCode,
                data
            )

        // Goes from the activity container to its FlowFragment, to that flow's current screen,
        // then to a CartPaymentFragment tagged "cart_payment" in that screen's child manager; the
        // result is forwarded only if every step exists.
        if (requestCode == 42) {
            val fragment = supportFragmentManager.findFragmentById(containerId())
            if (fragment is FlowFragment) {
                val current = fragment
                    .childFragmentManager
                    .findFragmentById(fragment.containerId())

                val paymentFragment = current
                    ?.childFragmentManager
                    ?.findFragmentByTag("cart_payment")
                    as? CartPaymentFragment

                paymentFragment
                    ?.onActivityResult(
                        requestCode,
                        resultCode,
                        data
                    )
            }
        }

        // Within the same call, the flow's current screen itself then also receives the request-42
        // result.
        if (requestCode == 42) {
            val fragment = supportFragmentManager
                .findFragmentById(containerId())

            if (fragment is FlowFragment) {
                val current = fragment
                    .childFragmentManager
                    .findFragmentById(fragment.containerId())

                current
                    ?.onActivityResult(
                        requestCode,
                        resultCode,
                        data
                    )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        ViewCompat.setOnApplyWindowInsetsListener(rootLayout()) { view: View, insets: WindowInsetsCompat ->
            applyInsets(view, insets)
        }

        // Only on fresh creation, so recreation keeps the existing stack instead of routing the
        // intent again.
        if (savedInstanceState == null) {
            handleIntent(intent)
        }
        
        // Called on every onCreate, which the unique-work policy turns into a replacement of the
        // schedule.
        scheduleSendTokenWork()
    }

    override fun onPause() {
        // Detached before super.onPause; attach comes after super.onResume, so the navigator is
        // bound only while the activity is resumed.
        navigatorBinder().detach()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        navigatorBinder().attach()
    }

}
