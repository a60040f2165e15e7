/*
 * Returns the lowercase hex digest of a string's UTF-8 bytes: MD5 for digest() and SHA-256 for
 * encrypt(), both through hex().
 */
package com.selveto.yicai.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 摘要工具
 */
public class Hash {
    /**
     * 短信签名用的MD5摘要(小写十六进制)
     */
    public static String digest(String text) {
        return hex("MD5", text);
    }

    /**
     * 登录时发送的密码(SHA-256,小写十六进制)
     */
    public static String encrypt(String password) {
        return hex("SHA-256", password);
    }

    private static String hex(String algorithm, String text) {
        try {
            byte[] bytes = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Writes two digits per byte with zero padding, e.g. byte 0x0a gives "0a"; MD5
                // yields 32 characters and SHA-256 yields 64.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide both algorithms, so this branch is not expected to
            // run.
            throw new IllegalStateException(e);
        }
    }
}
