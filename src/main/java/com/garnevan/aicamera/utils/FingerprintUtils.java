package com.garnevan.aicamera.utils;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.security.Key;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

/** System fingerprint checks and the key (in the Android key store) that a fingerprint unlocks. */
public class FingerprintUtils {
    private static final String KEY_NAME = "aicamera_fingerprint_key";

    /** True when the phone has a fingerprint sensor and at least one enrolled finger. */
    public static boolean hasFingerprint(Context context) {
        FingerprintManager manager = manager(context);
        return manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
    }

    /** True when fingerprints can be used now: a sensor, a secured lock screen and an enrolled finger. */
    public static boolean supportFingerprint(Activity activity) {
        KeyguardManager keyguard = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
        return hasFingerprint(activity) && keyguard != null && keyguard.isKeyguardSecure();
    }

    /** Opens the Android key store and creates the fingerprint-bound AES key; null when that fails. */
    public static KeyStore initKeyStore() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            generator.init(new KeyGenParameterSpec.Builder(KEY_NAME,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());
            generator.generateKey();
            return keyStore;
        } catch (Exception e) {
            LogUtils.e("FingerprintUtils", "key store unavailable: " + e);
            return null;
        }
    }

    /** A cipher set up with the fingerprint key for the authentication; null without a key store. */
    public static Cipher initCipher(KeyStore keyStore) {
        if (keyStore == null) {
            return null;
        }
        try {
            Key key = keyStore.getKey(KEY_NAME, null);
            Cipher cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return cipher;
        } catch (Exception e) {
            LogUtils.e("FingerprintUtils", "cipher unavailable: " + e);
            return null;
        }
    }

    private static FingerprintManager manager(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }
        return (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
    }
}
