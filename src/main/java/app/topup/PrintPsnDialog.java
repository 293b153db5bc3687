/*
 * Asks the user to confirm printing a product, showing a warning that names it. The product comes
 * from the arguments or, after recreation, from the saved state. Print hands it to the host's
 * PrintListener and closes the dialog, while Exit only closes it. onAttach requires the host to
 * implement PrintDialogFragment.PrintListener.
 */
package app.topup;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import gr.sysatix.airtime.R;
import gr.sysatix.airtime.net.models.products.Product;

public class PrintPsnDialog extends BaseDialogFragment {

    private AppCompatDialog dialog;
    private Product product;
    /**
     * Host activity set in onAttach; receives the product when Print is tapped.
     */
    private PrintDialogFragment.PrintListener listener;

    /**
     * The product is handed to the listener before dismiss() closes the dialog.
     */
    private void onPrintClicked(View view) {
        listener.onPrintProduct(product);
        dismiss();
    }

    private void onExitClicked(View view) {
        dismiss();
    }

    public static PrintPsnDialog newInstance(Product product) {
        PrintPsnDialog f = new PrintPsnDialog();
        Bundle arguments = new Bundle();
        arguments.putParcelable("ARG_PRODUCT", product);
        f.setArguments(arguments);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog is built once per host (onDetach drops it) and the same instance is returned
        // if onCreateDialog runs again.
        if (dialog != null) return dialog;
        dialog = new AppCompatDialog(getActivity());
        dialog.setContentView(R.layout.dialog_print_psn);
        if (savedInstanceState != null) {
            product = savedInstanceState.getParcelable("ARG_PRODUCT");
        } else {
            product = getArguments().getParcelable("ARG_PRODUCT");
        }

        TextView warningTv = dialog.findViewById(R.id.dialog_print_psn_warning_message);
        // The product name fills the placeholder of the warning string resource.
        String txt = getString(R.string.dialog_print_psn_warning_message, product.realmGet$name());
        warningTv.setText(txt);

        Button print = dialog.findViewById(R.id.dialog_print_psn_action_print);
        print.setOnClickListener(view -> onPrintClicked(view));

        Button exit = dialog.findViewById(R.id.dialog_print_psn_action_exit);
        exit.setOnClickListener(view -> onExitClicked(view));
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement PrintListener; any other context makes attach throw.
        if (context instanceof PrintDialogFragment.PrintListener) {
            listener = (PrintDialogFragment.PrintListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement DialogInterface.OnClickListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the cached dialog here makes the next attach build a fresh one bound to the new
        // activity.
        listener = null;
        dialog = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the argument key, which onCreateDialog reads back from saved state.
        outState.putParcelable("ARG_PRODUCT", product);
    }

}
