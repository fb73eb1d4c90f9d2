/*
 * Serializable extra info for a user type: name, display name, uid and a scheme.
 */
package com.sina.weibocamera.model.entity;

import java.io.Serializable;

public class UserTypeExtInfo implements Serializable {

    private static final long serialVersionUID = 0L;

    public String name;
    public String display_name;
    public String uid;
    public String scheme;

}
