package com.sina.weibocamera.common.network.request;

import java.util.Map;
import java.util.TreeMap;

/**
 * Request parameters, kept sorted by name. Values are stored as text; a null value is not sent.
 */
public class HttpParam extends TreeMap<String, String> {

    @Override
    public String put(String key, String value) {
        if (value == null) {
            return remove(key);
        }
        return super.put(key, value);
    }

    public String put(String key, int value) {
        return put(key, String.valueOf(value));
    }

    public String put(String key, long value) {
        return put(key, String.valueOf(value));
    }

    public String put(String key, Object value) {
        return put(key, value == null ? null : String.valueOf(value));
    }

    /**
     * The canonical text to sign: "name=value" pairs in name order, joined by '&', unencoded.
     */
    public static String build(HttpParam params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }
}
