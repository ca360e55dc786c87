package ru.obterel.android.feature.cart.confirmation.dialog.payment

import androidx.fragment.app.Fragment

/**
 * The cart's payment step. Its content is not part of this code.
 */
open class CartPaymentFragment : Fragment()
