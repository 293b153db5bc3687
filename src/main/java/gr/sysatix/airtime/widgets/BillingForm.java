package gr.sysatix.airtime.widgets;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import gr.sysatix.airtime.models.ExtraInfo;

/**
 * Base of the bill payment forms shown inside PrintDialogFragment. Each form inflates its own
 * layout into this vertical layout and turns its fields into the payment's ExtraInfo.
 */
public abstract class BillingForm extends LinearLayout {

    public BillingForm(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    /**
     * Every field is checked and its error shown; true when the form can be sent.
     */
    public abstract boolean validate();

    /**
     * The text shown in the dialog before paying.
     */
    public abstract String buildPreviewText(String operation, String company);

    public abstract ExtraInfo getBillingInfo();

    /**
     * Forms with a scanner read the scan result here; the others ignore it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * The activity the form was built with, unwrapping any context wrappers around it.
     */
    protected FragmentActivity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof FragmentActivity) {
                return (FragmentActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
