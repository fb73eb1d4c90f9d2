/*
 * Plain holder for a delivered push: title, content, scheme and target.
 */
package com.sina.weibocamera.manager.push.payload;

import com.sina.weibocamera.manager.push.Target;

public class PushNotification {

    public Target target;

    public String title;
    public String content;
    public String scheme;
}
