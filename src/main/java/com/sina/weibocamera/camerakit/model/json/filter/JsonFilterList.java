/*
 * Serializable list of filters, with the count stored as a string.
 */
package com.sina.weibocamera.camerakit.model.json.filter;

import java.io.Serializable;
import java.util.ArrayList;

public class JsonFilterList implements Serializable {
    private static final long serialVersionUID = 0L;

    public String count;
    public ArrayList<JsonFilter> filters;
}
