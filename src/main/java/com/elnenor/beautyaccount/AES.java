package com.elnenor.beautyaccount;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The account API's encryption of mobile numbers (requests and "data.mobile" of replies):
 * AES/ECB/PKCS5Padding, the key's UTF-8 bytes cut or zero-padded to 16, Base64 (no wrap).
 * Returns null when the input cannot be handled.
 */
public class AES {

    private static SecretKeySpec key(String key) {
        byte[] src = key.getBytes(StandardCharsets.UTF_8);
        byte[] k = new byte[16];
        System.arraycopy(src, 0, k, 0, Math.min(src.length, 16));
        return new SecretKeySpec(k, "AES");
    }

    public static String Encrypt(String src, String key) {
        if (src == null || key == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key(key));
            byte[] out = cipher.doFinal(src.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String Decrypt(String src, String key) {
        if (src == null || key == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key(key));
            byte[] out = cipher.doFinal(Base64.decode(src, Base64.NO_WRAP));
            return new String(out, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
