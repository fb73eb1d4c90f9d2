/*
 * One page of Black entries under the users key, with a total_number count and the inherited
 * cursor.
 */
package com.sina.weibocamera.model.response;

import com.google.gson.annotations.SerializedName;
import com.sina.weibocamera.model.entity.Black;

import java.util.ArrayList;

public class UserBlackList extends BaseListResponse {
    @SerializedName("total_number")
    public int totalNumber;
    public ArrayList<Black> users;
}
