/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, using one fixed key and
 * one fixed initialization vector taken from constants. Ciphertext is carried as URL-safe Base64
 * without line wraps, so output of encrypt is accepted by decrypt. Both methods log and return
 * null on any failure instead of throwing.
 */
package com.xiaomi.ad.ecom.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESCoder {

    private static final String TAG = "AESCoder";

    /**
     * Its UTF-8 byte length picks the AES key size and must be 16, 24 or 32. The vector must be 16
     * bytes, the AES block size, or init throws and the methods return null.
     */
    private static final String KEY = "YOUR_AES_KEY_16B";
    private static final String INIT_VECTOR = "RandomInitVector";
    private static final String TEXT_CODING = "UTF-8";
    private static final String KEY_ALGORITHM = "AES";
    private static final String DEFAULT_CIPHER_ALGORITHM = "AES/CBC/PKCS5PADDING";//默认的加密算法


    public static String encrypt(String origin) {
        String encrypted;
        try {
            SecretKeySpec sKeySpec = new SecretKeySpec(KEY.getBytes(TEXT_CODING), KEY_ALGORITHM);
            IvParameterSpec iv = new IvParameterSpec(INIT_VECTOR.getBytes(TEXT_CODING));

            Cipher cipher = Cipher.getInstance(DEFAULT_CIPHER_ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE, sKeySpec, iv);

            // Plaintext is turned into bytes here, and back into text in decrypt, with the
            // platform default charset, while key and vector use UTF-8.
            encrypted = Base64.encodeToString(cipher.doFinal(origin.getBytes()), Base64.URL_SAFE | Base64.NO_WRAP);
            MLog.i(TAG, "origin: " + origin + " encrypted: " + encrypted);
        } catch (Exception ex) {
            encrypted = null;
            MLog.e(TAG, "encrypt exception:", ex);
        }
        return encrypted;
    }


    public static String decrypt(String encrypted) {
        String decrypted;
        try {
            SecretKeySpec sKeySpec = new SecretKeySpec(KEY.getBytes(TEXT_CODING), KEY_ALGORITHM);
            IvParameterSpec iv = new IvParameterSpec(INIT_VECTOR.getBytes(TEXT_CODING));

            Cipher cipher = Cipher.getInstance(DEFAULT_CIPHER_ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, sKeySpec, iv);

            // A wrong key, altered data or bad padding makes doFinal throw, so the result is null.
            byte[] original = cipher.doFinal(Base64.decode(encrypted, Base64.URL_SAFE | Base64.NO_WRAP));

            decrypted = new String(original);

            MLog.i(TAG, "encrypted: " + encrypted + " decrypted: " + decrypted);

        } catch (Exception ex) {
            decrypted = null;

            MLog.e(TAG, "decrypt exception:", ex);
        }

        return decrypted;
    }

}
