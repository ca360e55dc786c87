/*
 * Two-choice dialog that posts the chosen option as an Int through the Fragment Result API under
 * REQUEST_KEY, then dismisses itself. The first button sends 1 and the second sends 2; no other
 * path in this class posts a result.
 */
package zaldator

import ru.obterel.android.R
import ru.obterel.android.databinding.DialogSelectGenderBinding
import base.BaseDialogFragment
import base.viewBinding
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import android.os.Bundle
import android.view.View

class SelectGenderDialog : BaseDialogFragment() {

    override fun getLayoutId(): Int? = R.layout.dialog_select_gender

    private val binding: DialogSelectGenderBinding by viewBinding(DialogSelectGenderBinding::bind)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindListeners()
    }

    private fun bindListeners() {
        binding.firstOptionButton.setOnClickListener(::onFirstOptionClicked)
        binding.secondOptionButton.setOnClickListener(::onSecondOptionClicked)
    }

    private fun onFirstOptionClicked(view: View) {
        // The value is stored as an Int, not a Boolean as in the address dialogs, so listeners
        // must read it with getInt.
        setFragmentResult(
            REQUEST_KEY,
            bundleOf(
                RESULT_KEY to 1,
            )
        )
        dismiss()
    }

    private fun onSecondOptionClicked(view: View) {
        setFragmentResult(
            REQUEST_KEY,
            bundleOf(
                RESULT_KEY to 2,
            )
        )
        dismiss()
    }

    companion object {
        fun newInstance() = SelectGenderDialog()

        /**
         * Both keys include the class name, which keeps them apart from the other dialogs' keys.
         */
        const val REQUEST_KEY = "ru.goulash.sushidomik.SelectGenderDialog.request_key"
        const val RESULT_KEY = "ru.goulash.sushidomik.SelectGenderDialog.result_key"
    }
}
