/*
 * Stand-in for the push SDK's message packet: the message's JSON as the server sent it.
 */
package com.sina.push.response;

import android.os.Parcel;
import android.os.Parcelable;

public class PushDataPacket implements Parcelable {
    private final String srcJson;

    public PushDataPacket(String srcJson) {
        this.srcJson = srcJson;
    }

    public String getSrcJson() {
        return srcJson;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(srcJson);
    }

    public static final Creator<PushDataPacket> CREATOR = new Creator<PushDataPacket>() {
        @Override
        public PushDataPacket createFromParcel(Parcel in) {
            return new PushDataPacket(in.readString());
        }

        @Override
        public PushDataPacket[] newArray(int size) {
            return new PushDataPacket[size];
        }
    };
}
