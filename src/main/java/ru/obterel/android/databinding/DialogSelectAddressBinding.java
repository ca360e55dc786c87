/*
 * Finds the select-address dialog's confirm and cancel buttons in an inflated view and keeps them
 * with the root.
 */
package ru.obterel.android.databinding;

import android.view.View;
import android.widget.Button;
import ru.obterel.android.R;

/** What view binding would generate for dialog_select_address, written by hand. */
public final class DialogSelectAddressBinding {

    public final View root;
    public final Button confirmButton;
    public final Button cancelButton;

    private DialogSelectAddressBinding(View root) {
        this.root = root;
        confirmButton = root.findViewById(R.id.confirm_button);
        cancelButton = root.findViewById(R.id.cancel_button);
    }

    /**
     * Takes a view that is already inflated; it inflates nothing itself.
     */
    public static DialogSelectAddressBinding bind(View view) {
        return new DialogSelectAddressBinding(view);
    }
}
