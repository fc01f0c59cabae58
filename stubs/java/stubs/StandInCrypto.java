/*
 * Part of the stand-in servers (stubs/): the app's own request and content scheme, written again
 * on the server side (app.db.ops.DialogHelper and app.net.ApiClient are the app's side).
 * hash = SHA-256 hex, digest = MD5 hex; request bodies and replies are AES/CBC/PKCS5Padding with a
 * 32-character key and a random IV before the ciphertext, in Base64; content files are
 * DES/CBC/PKCS5Padding with an 8-character key used as the IV too, in Base64.
 */
package stubs;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class StandInCrypto {
    private StandInCrypto() {
    }

    public static String hash(String text) {
        return hex("SHA-256", text);
    }

    public static String digest(String text) {
        return hex("MD5", text);
    }

    private static String hex(String algorithm, String text) {
        try {
            StringBuilder out = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8)))
                out.append(String.format("%02x", b));
            return out.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The key of the LAN server's requests: hash(code + hash(code) + code), first 32 characters. */
    public static String lanKey(String deviceCode) {
        return hash(deviceCode + hash(deviceCode) + deviceCode).substring(0, 32);
    }

    public static String encrypt(String plain, String key32) throws Exception {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key32.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(iv));
        byte[] body = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        byte[] all = new byte[16 + body.length];
        System.arraycopy(iv, 0, all, 0, 16);
        System.arraycopy(body, 0, all, 16, body.length);
        return Base64.getEncoder().encodeToString(all);
    }

    public static String decrypt(String text, String key32) throws Exception {
        byte[] all = Base64.getMimeDecoder().decode(text);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key32.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(all, 0, 16));
        return new String(cipher.doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8);
    }

    /** Content files: DES with the 8-character key as key and IV, Base64 with line breaks. */
    public static String encryptContent(String plain, String key8) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        byte[] key = key8.getBytes(StandardCharsets.UTF_8);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"), new IvParameterSpec(key));
        return Base64.getMimeEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }
}
