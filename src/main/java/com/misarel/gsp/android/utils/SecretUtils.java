/*
 * Encrypts and decrypts byte arrays with a key string and checks their integrity. The MD5 of the
 * key's UTF-8 bytes supplies both the 8-byte DES key (first half) and the 8-byte IV (second half).
 * DesPKCS7Encrypter does the CBC encryption and padding. encrypt puts the 16-byte MD5 of the
 * content in front before encrypting; decrypt removes it and returns null when it does not match,
 * and both return null on errors. The b64 variants wrap these with Base64 and UTF-8 conversion.
 */
package com.misarel.gsp.android.utils;

import android.util.Base64;

import com.misarel.gsp.android.exception.GspFormatException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SecretUtils {

    private static String TAG = SecretUtils.class.getName();

    /**
     * Returns the MD5 of the UTF-8 bytes of input, hex-encoded by StringUtils.hexEncode.
     */
    public static String getMD5Str(String input){
        return StringUtils.hexEncode(getMD5Byte(input));
    }

    private static byte[] getMD5Byte(String k){
        return getMD5Byte(StringUtils.getUtf8Bytes(k));
    }

    private static byte[] getMD5Byte(byte[] k){


        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(k);
            return messageDigest.digest();
        } catch (NoSuchAlgorithmException e) {
            HeLog.e(TAG, "Unsuppprt md5", e);
        }

        // Reached only when MessageDigest has no MD5.
        return null;
    }



    public static byte[] encrypt(String key, byte[] content){
        byte[] key_md5 = getMD5Byte(key);
        byte[] content_md5 = getMD5Byte(content);
        // The plaintext is digest then content: 5 content bytes give 21 bytes, which padding grows
        // to 24 bytes of ciphertext.
        byte[] content_all = new byte[content_md5.length + content.length];

        System.arraycopy(content_md5, 0, content_all, 0, 16);
        System.arraycopy(content, 0, content_all, 16, content.length);

        byte[] key8 = new byte[8];
        System.arraycopy(key_md5, 0, key8, 0, 8);



        byte[] iv8 = new byte[8];
        System.arraycopy(key_md5, 8, iv8, 0, 8);



        try {
            DesPKCS7Encrypter encrypter = new DesPKCS7Encrypter(key8, iv8);

            ByteArrayInputStream bais = new ByteArrayInputStream(content_all);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            encrypter.encrypt(bais, baos);
            return baos.toByteArray();
        } catch (Exception e) {
            HeLog.e(TAG, "encrypt error ", e);
        }

        return null;
    }

    public static String encryptb64(String key, byte[] content){

        byte[] eb = encrypt(key, content);
        if(eb == null){
            return null;
        }
        // NO_WRAP keeps the output on one line with no line breaks.
        return Base64.encodeToString(eb, Base64.NO_WRAP);
    }

    public static byte[] decrypt(String key, byte[] encryptData)  {
        byte[] key_md5 = getMD5Byte(key);

        byte[] key8 = new byte[8];
        System.arraycopy(key_md5, 0, key8, 0, 8);


        byte[] iv8 = new byte[8];
        System.arraycopy(key_md5, 8, iv8, 0, 8);


        try {
            DesPKCS7Encrypter encrypter = new DesPKCS7Encrypter(key8, iv8);

            ByteArrayInputStream bais = new ByteArrayInputStream(encryptData);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();


            encrypter.decrypt(bais, baos);

            byte[] encrypted = baos.toByteArray();

            // Fewer than 16 decrypted bytes make these copies throw, and the catch turns that into
            // a null result.
            byte[] encrypted_md5 = new byte[16];
            System.arraycopy(encrypted, 0, encrypted_md5, 0, 16);

            byte[] encrypted_content = new byte[encrypted.length - 16];
            System.arraycopy(encrypted, 16, encrypted_content, 0,
                    encrypted.length - 16);


            byte[] content_md5 = getMD5Byte(encrypted_content);
            // A mismatch in any byte between the stored and the recomputed digest, such as from a
            // wrong key or altered data, returns null.
            for (int i = 0; i < content_md5.length; i++) {
                if (content_md5[i] != encrypted_md5[i])
                    return null;
            }


            return encrypted_content;
        } catch (Exception e) {
            HeLog.e(TAG, "decrypt error", e);
        }

        return null;
    }

    public static String decryptb64(String key, String encryptedb64) throws GspFormatException {
        // Returns null when decryption or the digest check fails; otherwise the bytes are decoded
        // as UTF-8.
        byte[] eb = decrypt(key, StringUtils.base64Decode(encryptedb64));
        if(eb == null){
            return null;
        }

        return StringUtils.stringForUtf8(eb);
    }
}
