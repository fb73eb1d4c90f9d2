package com.sina.weibocamera.common.scheme;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Checks and builds the app's own links, weibocamera://host?params.
 */
public class SchemeUtil {
    public static final String SCHEME = "weibocamera";
    private static final List<String> HOSTS = Arrays.asList("profile", "feed", "topic", "h5",
            "startapp", "takephoto");

    public static boolean isAppScheme(String link) {
        return !TextUtils.isEmpty(link) && SCHEME.equals(Uri.parse(link).getScheme());
    }

    /**
     * True for an app link whose host is one the app opens.
     */
    public static boolean isValidScheme(String link) {
        return isAppScheme(link) && HOSTS.contains(Uri.parse(link).getHost());
    }

    /**
     * The camera link, weibocamera://takephoto?filter_id=..&sticker_id=.., with the given filter
     * and sticker preselected (either may be null).
     */
    public static String buildCameraScheme(String filterId, String stickerId) {
        Uri.Builder builder = new Uri.Builder().scheme(SCHEME).authority("takephoto");
        if (!TextUtils.isEmpty(filterId)) {
            builder.appendQueryParameter("filter_id", filterId);
        }
        if (!TextUtils.isEmpty(stickerId)) {
            builder.appendQueryParameter("sticker_id", stickerId);
        }
        return builder.build().toString();
    }

    public static String buildUri(String filterId, String stickerId) {
        return buildCameraScheme(filterId, stickerId);
    }
}
