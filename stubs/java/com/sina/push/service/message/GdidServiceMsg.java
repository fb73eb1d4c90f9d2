/*
 * Stand-in for the push SDK's registration message, carried in a Bundle under "gdid".
 */
package com.sina.push.service.message;

import android.os.Bundle;

public class GdidServiceMsg {
    private String gdid;

    public GdidServiceMsg() {
    }

    public GdidServiceMsg(String gdid) {
        this.gdid = gdid;
    }

    /**
     * @return the message read from the bundle, or null when there is no bundle
     */
    public GdidServiceMsg parserFromBundle(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        gdid = bundle.getString("gdid");
        return this;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("gdid", gdid);
        return bundle;
    }

    public String getGdid() {
        return gdid;
    }
}
