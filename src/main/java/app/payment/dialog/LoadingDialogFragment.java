/*
 * DialogFragment that shows a ProgressDialog whose message must be set through setMessage before
 * the fragment creates its dialog.
 */
package app.payment.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * Modal loading indicator with a message (BaseActivity / BaseFragment showLoading).
 */
public class LoadingDialogFragment extends DialogFragment {

    /**
     * Not saved in a Bundle, so a fragment recreated by the system starts with it null.
     */
    private String message;

    public void setMessage(String message) {
        this.message = message;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(requireContext());
        dialog.setMessage(message);
        // Only outside taps are blocked; the fragment stays cancelable, so the back key still
        // closes it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
