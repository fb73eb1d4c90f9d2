package com.weibo.mediakit.util;

public class SizeUtil {

    /**
     * Rounds a frame dimension up to the multiple of 16 that video encoders work in; 1080 gives
     * 1088, 720 stays 720.
     */
    public static int align(int size) {
        return (size + 15) & ~15;
    }
}
