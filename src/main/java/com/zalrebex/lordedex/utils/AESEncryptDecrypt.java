package com.zalrebex.lordedex.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES of the invite links: setKey takes the 16-character key, encrypt keeps the Base64 of the
 * encrypted text for getEncryptedString (null when encrypting failed).
 */
public final class AESEncryptDecrypt {

    private static SecretKeySpec secretKey;
    private static String encryptedString;

    private AESEncryptDecrypt() {
    }

    public static void setKey(String key) {
        secretKey = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
    }

    public static void encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            encryptedString = Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            encryptedString = null;
        }
    }

    public static String getEncryptedString() {
        return encryptedString;
    }
}
