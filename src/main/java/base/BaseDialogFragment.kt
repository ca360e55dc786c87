/*
 * Gives dialog fragments their content from a layout resource, so a subclass only overrides
 * getLayoutId.
 */
package base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment

/**
 * Inflates the layout that getLayoutId() names, or none when it is null.
 */
abstract class BaseDialogFragment : DialogFragment() {

    open fun getLayoutId(): Int? = null

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        getLayoutId()?.let { inflater.inflate(it, container, false) }
}
