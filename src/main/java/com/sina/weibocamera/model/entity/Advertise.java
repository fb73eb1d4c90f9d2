/*
 * Describes one scheduled advertisement with start and end times held as epoch-millisecond strings
 * and a list of media resources. isValid checks the current clock against both bounds,
 * getMaxShowTime picks a display limit from the media type, and getDownloadEntity wraps a chosen
 * resource as a DownloadSource whose local file is named from the URL's hash.
 */
package com.sina.weibocamera.model.entity;

import android.text.TextUtils;

import com.sina.weibocamera.common.utils.FileOperations;
import com.sina.weibocamera.common.utils.FileUtils;
import com.sina.weibocamera.common.network.task.DownloadSource;

import java.util.Calendar;
import java.util.List;

public class Advertise {

    public static final int TYPE_PIC = 0;
    public static final int TYPE_GIF = 1;
    public static final int TYPE_VIDEO = 2;

    public static final int TARGET_VIDEO = 0;
    public static final int TARGET_H5 = 1;
    public static final int TARGET_VIEW = 2;
    public static final int TARGET_TOPIC = 3;

    public int id;
    public String name;
    public int type;
    public String startTime;
    public String endTime;
    public int targetType;
    public String targetData;
    public List<Resource> resource;

    public long getMaxShowTime() {
        // TYPE_PIC and any unrecognised type keep 3000; a GIF gets 4000 and a video 5000.
        long maxShowTime = 3000L;
        switch (type) {
            case TYPE_GIF:
                maxShowTime = 4000L;
                break;
            case TYPE_VIDEO:
                maxShowTime = 5000L;
        }

        return maxShowTime;
    }

    public DownloadSource getFlashAdDownloadEntity() {
        return getDownloadEntity(0);
    }

    public DownloadSource getDownloadEntity(int resourceIndex) {
        DownloadSource source = null;
        // Returns null unless the index is below the list size and that resource has a non-empty
        // url.
        if (resource != null && resource.size() > resourceIndex && !TextUtils.isEmpty(resource.get(resourceIndex).url)) {
            final Resource downloadResource = resource.get(resourceIndex);
            source = new DownloadSource() {
                @Override
                public String getDownloadUrl() {
                    return downloadResource.url;
                }

                @Override
                public String getTmpPath() {
                    // The file name is the URL's hashCode plus ".ad", so the same URL maps to the
                    // same path on every call, and haveCache relies on that.
                    return FileUtils.getDirectory(6) + downloadResource.url.hashCode() + ".ad";
                }

                @Override
                public boolean saveTmp2Cache() {
                    return false;
                }

                @Override
                public boolean haveCache() {
                    return FileOperations.exists(getTmpPath());
                }
            };
        }

        return source;
    }

    public boolean isValid() {
        // With startTime 1000, endTime 5000 and a clock at 3000, neither check is true, so the ad
        // is valid; at exactly 5000 it is still valid, because expiry needs the clock to pass
        // endTime.
        return !isFuture() && !isExpired();
    }

    public boolean isExpired() {
        return compareTime(endTime);
    }

    private boolean isFuture() {
        return !compareTime(startTime);
    }

    private boolean compareTime(String timeMilli) {
        long time;
        try {
            // A null or non-numeric string falls back to -1, so this returns true: a bad startTime
            // counts as started and a bad endTime as expired.
            time = Long.valueOf(timeMilli);
        } catch (Exception e) {
            time = -1L;
        }
        long current = Calendar.getInstance().getTimeInMillis();

        return current > time;
    }
}
