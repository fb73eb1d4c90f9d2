/*
 * Computes MD5 digests of text, byte arrays or file contents and renders the 16-byte result as 32
 * lower-case hex characters. Each call gets its own MessageDigest from newDigest, so no digest
 * state is shared between calls. Text is hashed as its UTF-8 bytes.
 */
package com.sina.weibocamera.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lower-case hex.
 */
public class HashUtil {

    public static String md5(String text) {
        // A null text throws NullPointerException here.
        return getBytesHash(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A stable file-name-safe key for text such as a URL.
     */
    public static String hash(String text) {
        return md5(text);
    }

    public static String getBytesHash(byte[] bytes) {
        MessageDigest digest = newDigest();
        digest.update(bytes);
        return toHex(digest.digest());
    }

    /**
     * @return the file's MD5, or null when it cannot be read
     */
    public static String getFileHash(File file) {
        MessageDigest digest = newDigest();
        // The file is streamed in 8 KB chunks, so large files need not fit in memory.
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
        } catch (Exception e) {
            // Any failure, such as a missing file or a read error, gives null rather than a
            // partial hash.
            return null;
        }
        return toHex(digest.digest());
    }

    public static String fileMd5(File file) {
        return getFileHash(file);
    }

    private static MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // MD5 is an algorithm every Java platform must provide, so this is not expected to
            // run.
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xff turns a negative byte into 0 to 255 so it prints as two digits,
            // e.g. -1 gives "ff".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
