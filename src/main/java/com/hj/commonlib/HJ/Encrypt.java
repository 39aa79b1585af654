/*
 * Encrypts and decrypts strings with AES in GCM mode, using the UTF-8 bytes of a caller-given key
 * and the fixed keyValue bytes as the IV, and carries the ciphertext as uppercase hex. encrypt
 * turns text into bytes, encrypts them and hex-encodes the result; decrypt decodes the hex and
 * decrypts it with the same key and IV.
 */
package com.hj.commonlib.HJ;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Encrypt {
    private static final String HEX = "0123456789ABCDEF";
    private static final byte[] keyValue = new byte[]{'k', 'e', 'y', '_', 'p', 'l', 'a', 'c', 'e', 'h', 'o', 'l', 'd', 'e', 'r', '_'};

    /**
     * A null or empty key throws InvalidKeyException. Otherwise the UTF-8 bytes must be 16, 24 or
     * 32 long, or cipher initialisation fails.
     */
    private static byte[] getKeyByte(String key) throws InvalidKeyException {
        byte[] kvite = null;
        if(key!=null && !key.equals("")){
            kvite = key.getBytes(StandardCharsets.UTF_8);
        }
        if(kvite==null){
            throw new InvalidKeyException("Chybí klíč šifry");
        }
        return kvite;
    }

    public static String encrypt(String text, String key) throws Exception {
        byte[] rawKey = getRawKey(key);
        // getBytes here and new String in decrypt both use the platform default charset, so both
        // sides must share it.
        byte[] result = encrypt(rawKey, text.getBytes());
        return toHex(result);
    }

    public static String encrypt(String text) throws Exception {
        return encrypt(text, null);
    }

    public static String decrypt(String hex, String key) throws Exception {
        byte[] enc = toByte(hex);
        byte[] result = decrypt(enc, key);
        return new String(result);
    }

    public static String decrypt(String hex) throws Exception {
        return decrypt(hex, null);
    }

    private static byte[] getRawKey(String kvite) throws Exception {
        Key key = new SecretKeySpec(getKeyByte(kvite), "AES");
        return key.getEncoded();
    }
    private static IvParameterSpec generateIv() {
        return new IvParameterSpec(keyValue);
    }

    private static byte[] encrypt(byte[] raw, byte[] clear) throws Exception {
        Key skeySpec = new SecretKeySpec(raw, "AES");
        final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, generateIv());
        return cipher.doFinal(clear);
    }

    private static byte[] decrypt(byte[] encrypted, String kvite) throws Exception {
        Key skeySpec = new SecretKeySpec(getKeyByte(kvite), "AES");
        final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, generateIv());
        // GCM checks its authentication tag, so a wrong key or altered data throws here instead of
        // returning garbage.
        return cipher.doFinal(encrypted);
    }

    // pro převod z HEX na Byte
    public static byte[] toByte(String hexString) {
        // An odd trailing character is ignored. Each pair is read in base 16, so "FF" becomes 255
        // and then byte -1, while non-hex text throws NumberFormatException.
        int len = hexString.length()/2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++)
            result[i] = Integer.valueOf(hexString.substring(2*i, 2*i+2), 16).byteValue();
        return result;
    }

    // pro převod z Bytového pole na HEX
    public static String toHex(byte[] buf) {
        if (buf == null)
            return "";
        StringBuffer result = new StringBuffer(2*buf.length);
        for (int i = 0; i < buf.length; i++) {
            appendHex(result, buf[i]);
        }
        return result.toString();
    }
    private static void appendHex(StringBuffer sb, byte b) {
        // The mask removes sign extension: byte -1 shifted right is still -1, and &0x0f turns it
        // into 15, so -1 becomes "FF".
        sb.append(HEX.charAt((b>>4)&0x0f)).append(HEX.charAt(b&0x0f));
    }
}
