package ru.obterel.android.feature.launch

import androidx.fragment.app.Fragment

/**
 * The launch screen. Its content is not part of this code.
 */
class LaunchFragment : Fragment()
