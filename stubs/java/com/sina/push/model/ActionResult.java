/*
 * Stand-in for the push SDK's action result: a code (1 = done) and a reason.
 */
package com.sina.push.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ActionResult implements Parcelable {
    private final int resultCode;
    private final String reason;

    public ActionResult(int resultCode, String reason) {
        this.resultCode = resultCode;
        this.reason = reason;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getReason() {
        return reason;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(resultCode);
        dest.writeString(reason);
    }

    public static final Creator<ActionResult> CREATOR = new Creator<ActionResult>() {
        @Override
        public ActionResult createFromParcel(Parcel in) {
            return new ActionResult(in.readInt(), in.readString());
        }

        @Override
        public ActionResult[] newArray(int size) {
            return new ActionResult[size];
        }
    };
}
