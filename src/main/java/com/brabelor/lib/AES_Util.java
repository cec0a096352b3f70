/*
 * Encrypts and decrypts strings with AES in ECB mode and PKCS5 padding, passing ciphertext as
 * Base64 text through Base64Coder. Encryption can use either of two fixed keys, but decrypt always
 * uses key, so text encrypted with key2 does not decrypt here.
 */
package com.brabelor.lib;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AES_Util {
    public static String key = "AES_KEY_PLACEHOLDER_32_BYTES_000";
    public static String key2 = "AES_KEY2_PLACEHOLDER_32_BYTES_00";

    public static String decrypt(String data) throws Exception
    {
        // Key bytes come from the platform default charset and must total 16, 24 or 32 or
        // cipher.init throws; the plaintext is rebuilt with the same default charset that encrypt
        // used.
        SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5PADDING");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        byte[] encrypted1 = Base64Coder.decode(data);
        byte[] original = cipher.doFinal(encrypted1);

        return new String(original);
    }

    public static String encrypt(String data) throws Exception
    {
        return encrypt(data, false);
    }

    public static String encrypt(String data, boolean useKey2) throws Exception
    {
        if (data == null) {
            return "";
        }

        SecretKeySpec skeySpec;
        if (useKey2) {
            skeySpec = new SecretKeySpec(key2.getBytes(), "AES");
        } else {
            skeySpec = new SecretKeySpec(key.getBytes(), "AES");
        }
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5PADDING");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        byte[] encrypted1 = cipher.doFinal(data.getBytes());
        return new String(Base64Coder.encode(encrypted1));
    }
}
