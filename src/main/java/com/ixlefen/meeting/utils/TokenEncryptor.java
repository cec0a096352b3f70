/*
 * Builds a token from the device id and the current milliseconds as "id:millis". It encrypts that
 * with AES-CBC, using the MD5 digest of secretKey as the key and a fresh random IV, and returns
 * the IV plus ciphertext in Base64. Any failure returns null.
 */
package com.ixlefen.meeting.utils;

import android.content.Context;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class TokenEncryptor {
    /**
     * Is never used directly as key bytes; only its MD5 digest is, so any decrypting side must
     * derive the key the same way from the same string.
     */
    private static String secretKey = "YOUR_SECRET_KEY";

    public static String generateToken(Context context) {
        String key = secretKey;
        String message = AppUtils.getDeviceIdOrSerial(context) + ":" + String.valueOf(System.currentTimeMillis());

        byte[] keyBytes;
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(key.getBytes());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
        // MD5 yields 16 bytes, so the cipher runs as AES-128.
        keyBytes = messageDigest.digest();

        try {
            return encryptAes(message, keyBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // The MD5 digest serves as the AES key; a random IV is prepended to the ciphertext.
    private static String encryptAes(String str, byte[] encryptionKey) throws Exception {
        byte[] IV = new byte[16];
        new SecureRandom().nextBytes(IV);

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        SecretKeySpec keySpec = new SecretKeySpec(encryptionKey, "AES");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(IV));
        // PKCS5 padding rounds up to 16-byte blocks: a 30-byte message becomes 32 bytes of
        // ciphertext, making 48 bytes with the IV, which encodes to 64 Base64 characters.
        byte[] cipherText = cipher.doFinal(str.getBytes("UTF-8"));
        byte[] ivAndCipherText = new byte[IV.length + cipherText.length];
        System.arraycopy(IV, 0, ivAndCipherText, 0, IV.length);
        System.arraycopy(cipherText, 0, ivAndCipherText, IV.length, cipherText.length);
        // NO_WRAP keeps the token on a single line with no inserted newlines.
        return Base64.encodeToString(ivAndCipherText, Base64.NO_WRAP);
    }
}
