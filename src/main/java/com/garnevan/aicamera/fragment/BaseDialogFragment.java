package com.garnevan.aicamera.fragment;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * Base of the notice dialogs: the host activity, when it implements NoticeDialogListener, gets the
 * button clicks, and setViewPosition places the window once the dialog is shown.
 */
public class BaseDialogFragment extends DialogFragment {

    public interface NoticeDialogListener {
        void onDialogPositiveClick(DialogFragment dialog);

        void onDialogNegativeClick(DialogFragment dialog);
    }

    protected NoticeDialogListener mDialogListener;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof NoticeDialogListener) {
            mDialogListener = (NoticeDialogListener) context;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            setViewPosition();
        }
    }

    public void setViewPosition() {
    }
}
