/*
 * Lazily created singleton that encrypts strings to Base64 and decrypts raw bytes or Base64 text
 * with AES. The key is derived by passing the key byte array through native code via
 * Utils.fromNativeBytes. The constructor creates and initializes its own Utils before any
 * conversion runs. Each cipher method catches any exception, prints it and returns null, so
 * callers must treat null as failure.
 */
package com.obnevex.multimedia.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class CryptoHelper {

    private static CryptoHelper instance;
    private static final byte[] key =
    {
    };

    private static final String EMPTY = "";

    private Utils utils;

    private CryptoHelper() {
        utils = new Utils();
        utils.init();
    }

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static CryptoHelper getInstance() {
        if(instance == null) {
            instance = new CryptoHelper();
        }

        return instance;
    }

    public synchronized byte[] toNativeBytes(String s) {
        return utils.toNativeBytes(s);
    }

    public synchronized String fromNativeBytes(byte[]bytes) {
        return utils.fromNativeBytes(bytes);
    }

    public String encryptToBase64(String original) {
        try {
            // The AES key is the string returned by the native conversion of key, turned into
            // bytes with the platform default charset.
            String keyFromNative = CryptoHelper.getInstance().fromNativeBytes(key);
            SecretKey secretKey = new SecretKeySpec(keyFromNative.getBytes(), "AES");
            // The bare "AES" transformation uses the provider's default mode and padding, so
            // decryption must request the same string to read this output back.
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            byte[] encryptedBytes = cipher.doFinal(original.getBytes());
            // Base64.DEFAULT wraps long output with line breaks; decryptBase64 decodes with the
            // same flag, which accepts them.
            return Base64.encodeToString(encryptedBytes, Base64.DEFAULT);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public String decryptBytes(byte[] encryptedBytes) {
        try {
            String keyFromNative = CryptoHelper.getInstance().fromNativeBytes(key);
            SecretKey secretKey = new SecretKeySpec(keyFromNative.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            return new String(cipher.doFinal(encryptedBytes));
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public String decryptBase64(String encoded) {
        // A null input returns null without touching the cipher.
        if (encoded == null) {
            return null;
        }
        try {

            String keyFromNative = CryptoHelper.getInstance().fromNativeBytes(key);
            SecretKey secretKey = new SecretKeySpec(keyFromNative.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            return new String(cipher.doFinal(Base64.decode(encoded, Base64.DEFAULT)));
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
