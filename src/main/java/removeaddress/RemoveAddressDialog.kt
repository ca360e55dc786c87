/*
 * Confirmation dialog that reports the user's choice through the Fragment Result API under
 * REQUEST_KEY. Confirm posts true, cancel posts false, and both then close the dialog. Closing
 * from the header dismisses without posting, so in that case a listener receives no result at all.
 */
package removeaddress

import ru.obterel.android.R
import ru.obterel.android.databinding.DialogRemoveAddressBinding
import base.BaseDialogFragment
import base.viewBinding
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import android.os.Bundle
import android.view.View

class RemoveAddressDialog : BaseDialogFragment() {

    override fun getLayoutId(): Int? = R.layout.dialog_remove_address

    private val binding: DialogRemoveAddressBinding by viewBinding(DialogRemoveAddressBinding::bind)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindListeners()
    }

    /**
     * Called from onViewCreated, after the view that the binding reads from exists.
     */
    private fun bindListeners() {
        binding.confirmButton.setOnClickListener(::onConfirmClicked)
        binding.cancelButton.setOnClickListener(::onCancelClicked)
        binding.header.setOnCloseListener(::onCloseClicked)
    }

    private fun onConfirmClicked(view: View) {
        // If no listener is active yet, the fragment manager keeps the result until one registers
        // for REQUEST_KEY.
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

    private fun onCloseClicked(view: View) {
        dismiss()
    }

    companion object {
        fun newInstance() = RemoveAddressDialog()

        const val REQUEST_KEY = "ru.goulash.sushidomik.remove_address.request_key"
        const val RESULT_KEY = "ru.goulash.sushidomik.remove_address.result_key"
    }
}
