/*
 * Builds the Cicerone screens the app navigates to. Each FragmentScreen is keyed by a short name,
 * which the navigator uses as the fragment's tag, and its factory makes a fresh fragment with the
 * given parameters in a Bundle, so every navigation creates a new instance.
 */
package ru.obterel.android

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.github.terrakok.cicerone.androidx.FragmentScreen
import ru.obterel.android.feature.launch.LaunchFragment

/**
 * Only the launch screen has a class here. Each other screen is a plain Fragment that carries its
 * parameters as arguments, under a key of its own.
 */
object Screens {

    private fun screen(key: String, vararg arguments: Pair<String, Any?>) =
        FragmentScreen(key) { Fragment().apply { this.arguments = bundleOf(*arguments) } }

    /**
     * With all defaults, mainScreen() still carries all six keys, five of them null and
     * skipConfirmation false.
     */
    fun mainScreen(
        navigationAction: MainActivity.DeepLinkAction? = null,
        orderId: Int? = null,
        categoryId: Int? = null,
        productId: Int? = null,
        skipConfirmation: Boolean = false,
        feedbackPush: Bundle? = null
    ) = screen(
        "main",
        "navigationAction" to navigationAction,
        "orderId" to orderId,
        "categoryId" to categoryId,
        "productId" to productId,
        "skipConfirmation" to skipConfirmation,
        "feedbackPush" to feedbackPush
    )

    fun launchScreen() = FragmentScreen("launch") { LaunchFragment() }

    fun feedbackScreen(departmentUrl: String) = screen("feedback", "departmentUrl" to departmentUrl)

    fun bannersScreen() = screen("banners")

    fun deliveryScreen() = screen("delivery")

    fun loginScreen(showNavBar: Boolean, canSkip: Boolean, fromLaunch: Boolean) =
        screen("login", "showNavBar" to showNavBar, "canSkip" to canSkip, "fromLaunch" to fromLaunch)
}
