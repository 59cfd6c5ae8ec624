/*
 * Encrypts and decrypts strings with AES in ECB mode with PKCS5 padding, using the raw bytes of a
 * key string. Ciphertext travels as Base64 text, so decrypt takes what encrypt returns with the
 * same key.
 */
package com.qualavel.sierra_mobile;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AES {
    

    /**
     * Converts the text to bytes in the default charset, encrypts it, and returns the result as
     * Base64; if any step throws, the exception is printed and the byte array stays null.
     */
    public static String encrypt(String plainText, String secretKey) {
        byte[] encryptedTextByte = null;

        try {
            // The key string's bytes become the AES key unchanged, so the key must encode to 16,
            // 24 or 32 bytes or init throws.
            SecretKeySpec skeyspec = new SecretKeySpec(secretKey.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skeyspec);
            encryptedTextByte = cipher.doFinal(plainText.getBytes());
        } catch (Exception e) {
            System.out.println(e.toString());
        }
        
        // Base64.DEFAULT breaks lines in long output, and the decode in decrypt accepts those
        // breaks.
        return Base64.encodeToString(encryptedTextByte, Base64.DEFAULT);
        
    }

    /**
     * Reverses encrypt: it Base64-decodes the text, decrypts it with the same key bytes and builds
     * a String in the default charset.
     */
    public static String decrypt(String encryptedText, String secretKey) {
        byte[] encryptedTextByte = null;
        try {
            // Create key and cipher
            SecretKeySpec skeyspec = new SecretKeySpec(secretKey.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // decrypt the text
            cipher.init(Cipher.DECRYPT_MODE, skeyspec);
            encryptedTextByte = cipher.doFinal(Base64.decode(encryptedText, Base64.DEFAULT));
        } catch (Exception e) {
            System.out.println(e.toString());
        }
        return new String(encryptedTextByte);
    }
    
    
    
}
