/*
 * encrypt turns a password into a key, prepends a fresh IV to the GCM output and Base64-encodes
 * the whole; decrypt splits the IV back off and verifies the tag. The two Base64 helpers encode
 * and decode UTF-8 text without encryption.
 */
package unbalance;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES text encryption with a key made from the password (SHA-256). The result is Base64 of a random
 * IV followed by the AES-GCM cipher text, so a wrong password or broken text throws on decrypt.
 */
class CAes {
    private static final String CIPHER = "AES/GCM/NoPadding";
    /**
     * Example: a 5-byte text gives 12 + 5 + 16 tag bytes = 33 bytes, which Base64 turns into 44
     * characters.
     */
    private static final int IV_SIZE = 12;
    private static final int TAG_BITS = 128;

    private static SecretKeySpec key(String pass) throws Exception {
        // The 32-byte digest makes an AES-256 key.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(pass.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(hash, "AES");
    }

    static String encrypt(String pass, String text) throws Exception {
        byte[] iv = new byte[IV_SIZE];
        // A new IV each call, so the same text and password give different output every time.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(CIPHER);
        cipher.init(Cipher.ENCRYPT_MODE, key(pass), new GCMParameterSpec(TAG_BITS, iv));
        byte[] data = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(ByteBuffer.allocate(IV_SIZE + data.length).put(iv).put(data).array(), Base64.NO_WRAP);
    }

    static String decrypt(String pass, String text) throws Exception {
        byte[] all = Base64.decode(text, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance(CIPHER);
        // A decoded input shorter than 12 bytes makes GCMParameterSpec throw before any
        // decryption.
        cipher.init(Cipher.DECRYPT_MODE, key(pass), new GCMParameterSpec(TAG_BITS, all, 0, IV_SIZE));
        return new String(cipher.doFinal(all, IV_SIZE, all.length - IV_SIZE), StandardCharsets.UTF_8);
    }

    static String getEncodeToStringBase64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    static String getDecodeToStringBase64(String text) {
        // DEFAULT decoding also accepts line breaks, so NO_WRAP output from the encoder decodes
        // the same.
        return new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
