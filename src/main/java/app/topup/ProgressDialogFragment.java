/*
 * Shows a small modal dialog holding a message and either an icon or a progress wheel, and can
 * close itself five seconds after it appears. Its content comes from the arguments on first
 * creation and from saved state afterwards. It is applied through the three setters only once
 * onCreateDialog has found the views.
 */
package app.topup;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pnikosis.materialishprogress.ProgressWheel;

import gr.sysatix.airtime.R;

@SuppressWarnings("WeakerAccess")
public class ProgressDialogFragment extends DialogFragment {

    private boolean autoDismiss;
    private int iconResId;
    /**
     * Built once; later onCreateDialog calls return it unchanged.
     */
    private Dialog dialog;
    private String message;
    private TextView messageView;
    private ImageView iconView;
    private ProgressWheel progressWheel;
    /**
     * A dialog handed to onDismiss that is not this fragment's own; it is dismissed when this one
     * closes.
     */
    private DialogInterface dismissTarget;

    /**
     * The views are looked up in onCreateDialog, so before that every setter returns without
     * storing its value.
     */
    private boolean hasViews() {
        return iconView != null;
    }

    /**
     * Creates a new instance of Dialog Fragment.
     *
     * @param iconResId   The resource id of the drawable to use as icon. If drawable is 0 a progress wheel is shown.
     * @param message     The text to show as a message.
     * @param autoDismiss If set to true, dialog will be dismissed in 5 seconds.
     * @return A dialog fragment instance.
     */
    @SuppressWarnings("unused")
    public static ProgressDialogFragment newInstance(int iconResId, String message, boolean autoDismiss) {
        // The three values use the same keys that onSaveInstanceState writes, so onCreateDialog
        // reads either source with the same code.
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putString("EXTRA_MESSAGE", message);
        args.putBoolean("EXTRA_AUTO_DISMISS", autoDismiss);
        args.putInt("EXTRA_ICON_RES_ID", iconResId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Callers hand in the DialogInterface to tell when this alert goes away (e.g. one that ends their
     * flow); the alert's own dialog dismissing runs the fragment's dismissal, then tells that target.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dialog != this.dialog) {
            dismissTarget = dialog;
            return;
        }
        super.onDismiss(dialog);
        if (dismissTarget != null) {
            dismissTarget.dismiss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("EXTRA_MESSAGE", message);
        outState.putBoolean("EXTRA_AUTO_DISMISS", autoDismiss);
        outState.putInt("EXTRA_ICON_RES_ID", iconResId);
        super.onSaveInstanceState(outState);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (dialog != null) {
            return dialog;
        }
        dialog = new Dialog(getActivity(), R.style.ProgressDialogTheme);
        dialog.setContentView(R.layout.dialog_progress);
        // Touches outside do not close it, so an auto-dismiss dialog stays up for its five seconds
        // unless dismissed another way.
        dialog.setCanceledOnTouchOutside(false);
        progressWheel = dialog.findViewById(R.id.progress);
        iconView = dialog.findViewById(R.id.icon);
        messageView = dialog.findViewById(R.id.message);
        if (savedInstanceState == null) {
            setMessage(getArguments().getString("EXTRA_MESSAGE", null));
            // A missing icon argument defaults to -1, which hides both the icon and the wheel.
            setIconResId(getArguments().getInt("EXTRA_ICON_RES_ID", -1));
            // Applied last, so its wheel visibility overrides the one setIconResId chose; for
            // example, an icon with autoDismiss false shows both the icon and the wheel.
            setAutoDismiss(getArguments().getBoolean("EXTRA_AUTO_DISMISS"));
        } else {
            setMessage(savedInstanceState.getString("EXTRA_MESSAGE", null));
            setIconResId(savedInstanceState.getInt("EXTRA_ICON_RES_ID", -1));
            setAutoDismiss(savedInstanceState.getBoolean("EXTRA_AUTO_DISMISS"));
        }
        return dialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Committing with state loss allowed lets the dialog be shown even after the activity has
        // saved its state.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    public void setAutoDismiss(boolean autoDismiss) {
        if (!hasViews()) {
            return;
        }
        this.autoDismiss = autoDismiss;
        // Auto-dismiss hides the wheel and schedules a dismissal after 5000 ms. The timer starts
        // directly if the dialog is already showing, and through the show listener when it appears
        // later.
        if (autoDismiss) {
            progressWheel.setVisibility(View.GONE);
            if (this.autoDismiss && dialog.isShowing()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // getDialog returns null once the fragment's dialog is gone, so a late
                        // timer does nothing.
                        if (getDialog() != null) {
                            dismissAllowingStateLoss();
                        }
                    }
                }, 5000);
            }
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(final DialogInterface dialog) {
                    // The flag is checked again at show time, so turning it off before the dialog
                    // appears means no timer is started.
                    if (ProgressDialogFragment.this.autoDismiss) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        }, 5000);
                    }
                }
            });
        } else {
            progressWheel.setVisibility(View.VISIBLE);
        }
    }

    public void setIconResId(int iconResId) {
        if (!hasViews()) {
            return;
        }
        this.iconResId = iconResId;
        // Positive ids show the icon, 0 shows the wheel, and negative ids such as the -1 default
        // hide both.
        if (iconResId > 0) {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageResource(iconResId);
            progressWheel.setVisibility(View.GONE);
        } else if (iconResId == 0) {
            iconView.setVisibility(View.GONE);
            progressWheel.setVisibility(View.VISIBLE);
        } else {
            iconView.setVisibility(View.GONE);
            progressWheel.setVisibility(View.GONE);
        }
    }

    public void setMessage(String message) {
        if (!hasViews()) {
            return;
        }
        this.message = message;
        // Null or empty text hides the message view and clears it.
        if (!TextUtils.isEmpty(this.message)) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(this.message);
        } else {
            messageView.setVisibility(View.GONE);
            messageView.setText("");
        }
    }

}
