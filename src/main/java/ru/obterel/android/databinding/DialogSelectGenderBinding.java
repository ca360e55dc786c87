/*
 * Finds the gender dialog's two option buttons in an inflated view and keeps them with the root.
 */
package ru.obterel.android.databinding;

import android.view.View;
import android.widget.Button;
import ru.obterel.android.R;

/** What view binding would generate for dialog_select_gender, written by hand. */
public final class DialogSelectGenderBinding {

    public final View root;
    public final Button firstOptionButton;
    public final Button secondOptionButton;

    private DialogSelectGenderBinding(View root) {
        this.root = root;
        // The lookups run once here, so a view swapped in later is not seen by these fields.
        firstOptionButton = root.findViewById(R.id.first_option_button);
        secondOptionButton = root.findViewById(R.id.second_option_button);
    }

    public static DialogSelectGenderBinding bind(View view) {
        return new DialogSelectGenderBinding(view);
    }
}
