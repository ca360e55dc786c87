/*
 * Looks up the remove-address dialog's header and its confirm and cancel buttons in a view already
 * inflated, once, when bind is called.
 */
package ru.obterel.android.databinding;

import android.view.View;
import android.widget.Button;
import ru.obterel.android.R;
import ru.obterel.android.view.HeaderView;

/** What view binding would generate for dialog_remove_address, written by hand. */
public final class DialogRemoveAddressBinding {

    public final View root;
    public final HeaderView header;
    public final Button confirmButton;
    public final Button cancelButton;

    private DialogRemoveAddressBinding(View root) {
        this.root = root;
        // findViewById returns null for an id the view tree lacks, so each of these fields is only
        // as present as its view.
        header = root.findViewById(R.id.header);
        confirmButton = root.findViewById(R.id.confirm_button);
        cancelButton = root.findViewById(R.id.cancel_button);
    }

    public static DialogRemoveAddressBinding bind(View view) {
        return new DialogRemoveAddressBinding(view);
    }
}
