package com.sina.weibocamera.common.utils;

import java.util.Vector;

/**
 * String helpers.
 */
public class StringUtils {

    /**
     * Splits text at whitespace; empty parts are dropped.
     */
    public static Vector<String> split(String text) {
        Vector<String> parts = new Vector<>();
        if (text != null) {
            for (String part : text.trim().split("\\s+")) {
                if (!part.isEmpty()) {
                    parts.add(part);
                }
            }
        }
        return parts;
    }
}
