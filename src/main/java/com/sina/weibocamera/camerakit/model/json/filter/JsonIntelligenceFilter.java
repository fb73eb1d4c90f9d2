/*
 * Serializable holder exposing a filter list through a getter that returns the list itself, not a
 * copy.
 */
package com.sina.weibocamera.camerakit.model.json.filter;

import java.io.Serializable;
import java.util.ArrayList;

public class JsonIntelligenceFilter implements Serializable {

    private ArrayList<JsonFilter> filters;

    public ArrayList<JsonFilter> getFilters() {
        return filters;
    }
}
