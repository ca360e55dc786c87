/*
 * Checks that three dialogs report the user's choice to their caller through the fragment result
 * API. click launches a fresh activity, registers a listener under the dialog's request key, shows
 * the dialog and clicks a view found inside it. It returns the bundle received, or null when no
 * result was set.
 */
package zaldator

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.DialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import removeaddress.RemoveAddressDialog
import ru.obterel.android.AppTest
import ru.obterel.android.R

class DialogsTest : AppTest() {

    /** Shows the dialog as a caller would, clicks the view, and returns what reached the caller. */
    private fun click(dialog: DialogFragment, requestKey: String, find: (View) -> View): Bundle? {
        val activity = launch()
        var result: Bundle? = null
        // The listener is registered before the dialog is shown, so any bundle the dialog sets is
        // captured.
        activity.supportFragmentManager.setFragmentResultListener(requestKey, activity) { _, bundle -> result = bundle }
        dialog.show(activity.supportFragmentManager, "dialog")
        idle()
        find(dialog.requireView()).performClick()
        idle()
        // Every click must also dismiss the dialog, which is checked by its tag being gone from
        // the manager.
        assertNull(activity.supportFragmentManager.findFragmentByTag("dialog"))
        return result
    }

    private fun button(id: Int): (View) -> View = { it.findViewById<Button>(id) }

    @Test
    fun removeAddressSendsTrueOnConfirmFalseOnCancelAndNothingOnClose() {
        val key = RemoveAddressDialog.REQUEST_KEY
        val result = RemoveAddressDialog.RESULT_KEY
        assertEquals(true, click(RemoveAddressDialog.newInstance(), key, button(R.id.confirm_button))!!.get(result))
        assertEquals(false, click(RemoveAddressDialog.newInstance(), key, button(R.id.cancel_button))!!.get(result))
        // The header's first child acts as the close control: it dismisses the dialog without
        // setting a result, so null comes back.
        assertNull(click(RemoveAddressDialog.newInstance(), key) { (it.findViewById<ViewGroup>(R.id.header)).getChildAt(0) })
    }

    @Test
    fun selectAddressSendsTrueOnConfirmAndFalseOnCancel() {
        val key = SelectAddressDialog.REQUEST_KEY
        val result = SelectAddressDialog.RESULT_KEY
        assertEquals(true, click(SelectAddressDialog.newInstance(), key, button(R.id.confirm_button))!!.get(result))
        assertEquals(false, click(SelectAddressDialog.newInstance(), key, button(R.id.cancel_button))!!.get(result))
    }

    @Test
    fun selectGenderSendsTheOptionsNumber() {
        val key = SelectGenderDialog.REQUEST_KEY
        val result = SelectGenderDialog.RESULT_KEY
        // The two options arrive as the Ints 1 and 2 in the result bundle.
        assertEquals(1, click(SelectGenderDialog.newInstance(), key, button(R.id.first_option_button))!!.get(result))
        assertEquals(2, click(SelectGenderDialog.newInstance(), key, button(R.id.second_option_button))!!.get(result))
    }
}
