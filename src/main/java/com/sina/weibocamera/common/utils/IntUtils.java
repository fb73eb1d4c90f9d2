package com.sina.weibocamera.common.utils;

import com.sina.weibocamera.common.R;
import com.sina.weibocamera.common.base.BaseApplication;

import java.math.BigDecimal;

/**
 * Lenient number parsing (bad or empty text gives the default) and count formatting.
 */
public class IntUtils {

    public static int parseInt(String text) {
        return parseInt(text, 0);
    }

    public static int parseInt(String text, int defValue) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return defValue;
        }
    }

    public static int parseIntOrDefault(String text, int defValue) {
        return parseInt(text, defValue);
    }

    public static Long parseLong(String text) {
        return parseLong(text, 0L);
    }

    public static long parseLong(String text, long defValue) {
        try {
            return Long.parseLong(text.trim());
        } catch (Exception e) {
            return defValue;
        }
    }

    public static long toLong(String text) {
        return parseLong(text, 0L);
    }

    public static float toFloat(String text) {
        try {
            return Float.parseFloat(text.trim());
        } catch (Exception e) {
            return 0f;
        }
    }

    /**
     * Rounds half up to the given number of decimals: roundFloat(29.96f, 1) is 30.0.
     */
    public static float roundFloat(float value, int scale) {
        return new BigDecimal(Float.toString(value)).setScale(scale, BigDecimal.ROUND_HALF_UP)
                .floatValue();
    }

    /**
     * The app's count rule (as the comment header shows likes): below 10000 as they are, below
     * 100000 in 10^4 with one decimal cut off (12345 gives "1.2万"), then whole 10^4 ("15万"), and
     * from 10^8 in 10^8 with one decimal cut off ("1.2亿").
     */
    public static String formatCount(int count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        if (count < 100000) {
            return BaseApplication.instance.getString(R.string.count_ten_thousand,
                    String.valueOf(count / 1000 / 10f));
        }
        if (count < 100000000) {
            return BaseApplication.instance.getString(R.string.count_ten_thousand,
                    String.valueOf(count / 10000));
        }
        return BaseApplication.instance.getString(R.string.count_hundred_million,
                String.valueOf(count / 10000000 / 10f));
    }
}
