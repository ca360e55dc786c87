/*
 * Yes/no dialog for address selection that answers through the Fragment Result API. The confirm
 * button posts true and the cancel button posts false under RESULT_KEY, and each then dismisses.
 * Only these two buttons post anything.
 */
package zaldator

import ru.obterel.android.R
import ru.obterel.android.databinding.DialogSelectAddressBinding
import base.BaseDialogFragment
import base.viewBinding
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import android.os.Bundle
import android.view.View

class SelectAddressDialog : BaseDialogFragment() {

    override fun getLayoutId(): Int? = R.layout.dialog_select_address

    private val binding: DialogSelectAddressBinding by viewBinding(DialogSelectAddressBinding::bind)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Listeners are attached here because the view exists only from this point.
        binding.confirmButton.setOnClickListener(::onConfirmClicked)
        binding.cancelButton.setOnClickListener(::onCancelClicked)
    }

    private fun onConfirmClicked(view: View) {
        setFragmentResult(
            REQUEST_KEY,
            bundleOf(
                RESULT_KEY to true,
            )
        )
        dismiss()
    }

    private fun onCancelClicked(view: View) {
        setFragmentResult(
            REQUEST_KEY,
            bundleOf(
                RESULT_KEY to false,
            )
        )
        dismiss()
    }

    companion object {
        fun newInstance() = SelectAddressDialog()

        const val REQUEST_KEY = "ru.goulash.sushidomik.SelectAddressDialog.request_key"
        /**
         * Unlike REQUEST_KEY, this key is not class-specific; it is only read inside the bundle
         * delivered for this request.
         */
        const val RESULT_KEY = "result_key"
    }
}
