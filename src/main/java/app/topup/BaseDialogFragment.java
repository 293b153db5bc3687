package app.topup;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDialogFragment;

public class BaseDialogFragment extends AppCompatDialogFragment {
    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        // Clearing the dismiss message means view teardown sends no dismiss callback when getRetainInstance()
        // holds.
        if(dialog != null && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }
}
