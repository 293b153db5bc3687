/*
 * Offers reprint, second-receipt and cancel actions, with the first two buttons shown only when
 * their flags are set. The flags and the receipt come from the arguments, and the receipt comes
 * from saved state after recreation. The user's choice goes to the host activity through
 * SecondReceiptListener, which onAttach requires. The dialog is built once and cached in a field
 * until onDetach. It is shown through a transaction that tolerates state loss.
 */
package app.topup;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import gr.sysatix.airtime.R;
import gr.sysatix.airtime.net.models.SecondReceipt;

/**
 * Dialog offering reprint, second receipt or cancel. Cancel calls finish() on getActivity() instead of
 * closing only this dialog.
 */
public class SecondReceiptDialog extends BaseDialogFragment {

    public interface SecondReceiptListener {
        void onReprint();
        void onSecondReceipt(SecondReceipt receipt);
    }

    private Dialog dialog;

    /**
     * The host activity; reprint and second-receipt clicks call it and then dismiss.
     */
    private SecondReceiptListener listener;
    private SecondReceipt receipt;
    private boolean showSecondReceipt;
    private boolean showReprint;

    /**
     * The two flags and the receipt are stored in the arguments under separate keys.
     */
    public static SecondReceiptDialog newInstance(SecondReceipt receipt, boolean showSecondReceipt, boolean showReprint) {
        SecondReceiptDialog f = new SecondReceiptDialog();
        Bundle arguments = new Bundle();
        arguments.putBoolean("EXTRA_SHOW_SECOND_RECEIPT", showSecondReceipt);
        arguments.putBoolean("EXTRA_SHOW_REPRINT", showReprint);
        arguments.putParcelable("EXTRA_SECOND_RECEIPT", receipt);
        f.setArguments(arguments);
        return f;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        dialog = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the receipt is saved; the two flags are always read back from the arguments.
        outState.putParcelable("EXTRA_SECOND_RECEIPT", receipt);
        super.onSaveInstanceState(outState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A cached dialog is returned unchanged, so the flags are applied only when it is first
        // built.
        if (dialog != null) return dialog;
        dialog = new AppCompatDialog(getActivity());
        dialog.setContentView(R.layout.dialog_reprint_second_receipt);
        // Touching outside no longer closes the dialog.
        dialog.setCanceledOnTouchOutside(false);

        Button btnReprint = dialog.findViewById(R.id.btnReprint);
        Button btnSecondReceipt = dialog.findViewById(R.id.btnSecondReceipt);
        Button btnCancel = dialog.findViewById(R.id.btnCancel);

        // Hidden buttons use GONE, so they take no space in the layout.
        if (!showSecondReceipt) btnSecondReceipt.setVisibility(View.GONE);
        if (!showReprint) btnReprint.setVisibility(View.GONE);

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Width is set once the dialog shows, to 90% of the screen width, e.g. 1080 px
                // gives 972 px; the height wraps its content.
                double factor = 0.9;
                int width = (int) (getResources().getDisplayMetrics().widthPixels * factor);
                SecondReceiptDialog.this.dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
            }
        });

        btnReprint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onReprint();
                dismiss();
            }
        });
        btnSecondReceipt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the receipt read in onCreate, from saved state or from the arguments.
                listener.onSecondReceipt(receipt);
                dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        return dialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Committing with state loss allowed lets the dialog be added even after the activity
        // saved its state; that add may then be missing if the saved state is restored.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof SecondReceiptListener) {
            listener = (SecondReceiptListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement SecondReceiptDialogInterface");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the receipt comes from saved state, otherwise from the arguments.
        if (savedInstanceState != null) {
            receipt = savedInstanceState.getParcelable("EXTRA_SECOND_RECEIPT");
        } else {
            receipt =  getArguments().getParcelable("EXTRA_SECOND_RECEIPT");
        }
        showSecondReceipt = getArguments().getBoolean("EXTRA_SHOW_SECOND_RECEIPT");
        showReprint = getArguments().getBoolean("EXTRA_SHOW_REPRINT");
    }
}
