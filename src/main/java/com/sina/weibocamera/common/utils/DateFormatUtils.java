package com.sina.weibocamera.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.sina.weibocamera.common.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Formats a creation time from the server as a short relative time.
 */
public class DateFormatUtils {
    private static final String[] PATTERNS = {"EEE MMM dd HH:mm:ss Z yyyy", "yyyy-MM-dd HH:mm:ss"};

    /**
     * @param created epoch milliseconds or seconds, or a date like "Tue May 31 17:46:55 +0800 2011"
     *                or "2011-05-31 17:46:55"
     * @return "刚刚", "5分钟前", "3小时前", "05-31" this year, else "2011-05-31"; text that is no
     * date comes back unchanged
     */
    public static String format(Context context, String created) {
        long time = parse(created);
        if (time <= 0) {
            return created == null ? "" : created;
        }
        long diff = System.currentTimeMillis() - time;
        if (diff < 60 * 1000L) {
            return context.getString(R.string.time_just_now);
        }
        if (diff < 3600 * 1000L) {
            return context.getString(R.string.time_minutes_ago, (int) (diff / 60000));
        }
        if (diff < 24 * 3600 * 1000L) {
            return context.getString(R.string.time_hours_ago, (int) (diff / 3600000));
        }
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        boolean thisYear = then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
        return new SimpleDateFormat(thisYear ? "MM-dd" : "yyyy-MM-dd", Locale.getDefault())
                .format(new Date(time));
    }

    /**
     * @return epoch milliseconds, or 0 when the text is no date
     */
    public static long parse(String created) {
        if (TextUtils.isEmpty(created)) {
            return 0;
        }
        String text = created.trim();
        if (TextUtils.isDigitsOnly(text)) {
            long value = IntUtils.parseLong(text, 0);
            // Ten digits or fewer are seconds.
            return value < 100000000000L ? value * 1000 : value;
        }
        for (String pattern : PATTERNS) {
            try {
                return new SimpleDateFormat(pattern, Locale.US).parse(text).getTime();
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return 0;
    }
}
