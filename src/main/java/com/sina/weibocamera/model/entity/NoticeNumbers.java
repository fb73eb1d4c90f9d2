/*
 * Counters for new messages, interactions and fans read from JSON, each 0 when its key is absent.
 */
package com.sina.weibocamera.model.entity;

import com.google.gson.annotations.SerializedName;

public class NoticeNumbers {

    @SerializedName("new_msg_num")
    public int newMessageNum = 0;

    @SerializedName("interaction_num")
    public int newInteractionNum = 0;

    @SerializedName("new_fans_num")
    public int newFansNum = 0;


    /**
     * Equality checks only the interaction and fan counts, the same two that sum adds; an object
     * of another type falls back to identity.
     */
    @Override
    public boolean equals(Object o) {
        boolean result;
        if (o instanceof NoticeNumbers) {
            NoticeNumbers target = (NoticeNumbers) o;
            result = target.newInteractionNum == newInteractionNum
                    && target.newFansNum == newFansNum;
        } else {
            result = super.equals(o);
        }

        return result;
    }

    /**
     * For example, 3 fans and 2 interactions give 5.
     */
    public int sum() {
        return newFansNum + newInteractionNum;
    }
}
