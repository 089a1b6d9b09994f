/*
 * Computes an MD5 digest of a string's UTF-8 bytes and returns it as 32 lowercase hex characters
 * through HexUtils.
 */
package com.aldator.timiclient.utils;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

public class Md5Utils {

    /**
     * A null input skips hashing and returns null.
     */
    public static String md5(String str) {
        String data = null;
        try {
            if (str != null)
                data = digestToHex(str.getBytes("utf-8"), "MD5");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * A missing algorithm is rethrown as an unchecked IllegalStateException, so callers handle no
     * checked exception.
     */
    private static byte[] digest(byte[] input, String algorithm) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
            return messageDigest.digest(input);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Security exception", e);
        }
    }

    private static String digestToHex(byte[] input, String algorithm) {
        return HexUtils.toHex(digest(input, algorithm));
    }
}
