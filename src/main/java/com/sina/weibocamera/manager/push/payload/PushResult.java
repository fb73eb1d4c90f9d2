/*
 * Carries a push registration outcome: target, gdid, or result code and reason.
 */
package com.sina.weibocamera.manager.push.payload;

import com.sina.weibocamera.manager.push.Target;

public class PushResult {

    public Target target;

    public String gdid;

    public long resultCode;
    public String reason;
}
