/*
 * Uses the framework DialogFragment and FingerprintManager, with the whole view built in code.
 * Listening starts in onResume and stops in onPause through a fresh CancellationSignal each time,
 * so the sensor is active only while the dialog is resumed. The cancel this causes comes back as
 * an error that the callback ignores. setCipher must be called before the dialog resumes for the
 * cipher to take part.
 */
package com.garnevan.aicamera.fragment;

import android.app.DialogFragment;
import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.activity.SafetyPwdVerifyActivity;
import com.garnevan.aicamera.eventBusEvent.BaseEventBusMsgEvent;
import com.garnevan.aicamera.utils.ToastUtil;

import org.greenrobot.eventbus.EventBus;

import javax.crypto.Cipher;

/**
 * Fingerprint prompt of SafetyPwdVerifyActivity. While shown it listens to the system
 * fingerprint sensor (with the cipher as crypto object when there is one): a match calls the
 * activity's onAuthenticated(), a finger that does not match shakes the prompt, and a lockout
 * after too many attempts posts BaseEventBusMsgEvent "verificationFailed" (the activity then
 * blocks the fingerprint for 30 s) and closes the dialog.
 */
public class FingerprintDialogFragment extends DialogFragment {
    /**
     * Null means the sensor is asked without a crypto object.
     */
    private Cipher cipher;
    private FingerprintManager fingerprintManager;
    private CancellationSignal cancellationSignal;
    private TextView tvStatus;

    public void setCipher(Cipher cipher) {
        this.cipher = cipher;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null where the fingerprint service is missing. In that case onResume returns without
        // listening, and the dialog only offers Cancel.
        fingerprintManager = getActivity().getSystemService(FingerprintManager.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 20 dp converted to pixels, used for the outer padding and the status line's vertical
        // spacing.
        int pad = (int) (20 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(getActivity());
        title.setText(R.string.fingerprint_verification);
        title.setTextSize(18);
        root.addView(title);
        tvStatus = new TextView(getActivity());
        tvStatus.setPadding(0, pad, 0, pad);
        root.addView(tvStatus);
        Button cancel = new Button(getActivity());
        cancel.setText(R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.addView(cancel);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (fingerprintManager == null) {
            return;
        }
        // A new signal on each resume, because a cancelled signal stays cancelled.
        cancellationSignal = new CancellationSignal();
        FingerprintManager.CryptoObject crypto = cipher == null ? null : new FingerprintManager.CryptoObject(cipher);
        fingerprintManager.authenticate(crypto, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                // Only SafetyPwdVerifyActivity is notified; in any other host the dialog simply
                // closes.
                if (getActivity() instanceof SafetyPwdVerifyActivity) {
                    ((SafetyPwdVerifyActivity) getActivity()).onAuthenticated();
                }
                dismiss();
            }

            @Override
            public void onAuthenticationFailed() {
                // A non-matching finger turns the status line red and shakes it, while the sensor
                // keeps listening for another try.
                tvStatus.setTextColor(Color.parseColor("#F85555"));
                tvStatus.setText(R.string.fingerprint_verification);
                tvStatus.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.shake));
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                // Hints from the system, such as a partial read, replace the status text.
                tvStatus.setText(helpString);
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // Cancelling comes from this dialog itself closing.
                if (errorCode == FingerprintManager.FINGERPRINT_ERROR_CANCELED
                        || errorCode == FingerprintManager.FINGERPRINT_ERROR_USER_CANCELED) {
                    return;
                }
                // Temporary and permanent lockout both post the same event, carrying the system's
                // error text.
                if (errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT
                        || errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT) {
                    EventBus.getDefault().post(new BaseEventBusMsgEvent("verificationFailed", errString));
                }
                // The activity can already be gone when an error arrives late, so the toast is
                // skipped then.
                if (getActivity() != null) {
                    ToastUtil.customToastView(getActivity(), String.valueOf(errString));
                }
                dismiss();
            }
        }, null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling here makes the callback report a cancel code, which onAuthenticationError
        // ignores.
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }
}
