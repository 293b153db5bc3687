/*
 * Builds an alert dialog of the options in R.array.contact_options with a cancel button, and
 * passes item taps to a listener that the caller supplies.
 */
package fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import gr.sysatix.airtime.R;

/**
 * Lists the contact options. A tap closes the dialog and hands the option's index to the listener.
 */
public class ContactDialog extends DialogFragment {

    private DialogInterface.OnClickListener onOptionClickListener;

    /**
     * Call this before the dialog is built, because onCreateDialog reads the field only at that
     * point.
     */
    public void setOnOptionClickListener(DialogInterface.OnClickListener onOptionClickListener) {
        this.onOptionClickListener = onOptionClickListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cancel button has no listener and only dismisses the dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.action_contact)
                .setItems(R.array.contact_options, onOptionClickListener)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
