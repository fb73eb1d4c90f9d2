/*
 * Holds a picture's EXIF values in public fields, read once from a file path by ExifInterface or
 * left empty with the no-argument constructor.
 */
package com.sina.weibocamera.camerakit.model.entity;

import android.annotation.TargetApi;
import android.media.ExifInterface;
import android.os.Build;

import java.io.IOException;

public class Exif {
    public String whiteBalance;
    public String aperture;
    public String dateTime;
    public String exposureTime;
    public String focalLength;
    public double latitude;
    public double longitude;
    public int height;
    public int width;
    public int iso;
    public String make;
    public String model;
    public int orientation;

    public Exif() {
    }
    /**
     * A file that cannot be read logs the IOException and leaves every field at its default: null
     * strings and zero numbers.
     */
    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public Exif(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            aperture = exif.getAttribute(ExifInterface.TAG_F_NUMBER);
            dateTime = exif.getAttribute(ExifInterface.TAG_DATETIME);
            exposureTime = exif.getAttribute(ExifInterface.TAG_EXPOSURE_TIME);
            focalLength = exif.getAttribute(ExifInterface.TAG_FOCAL_LENGTH);
            float[] latlng = new float[2];
            // getLatLong fills the array only when the file has GPS data. Otherwise latitude and
            // longitude stay 0.
            if (exif.getLatLong(latlng)) {
                latitude = latlng[0];
                longitude = latlng[1];
            }
            // Missing integer tags read as 0, so a 0 height, width, ISO or orientation may mean
            // the tag was absent.
            height = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
            width = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
            iso = exif.getAttributeInt(ExifInterface.TAG_ISO, 0);
            make = exif.getAttribute(ExifInterface.TAG_MAKE);
            model = exif.getAttribute(ExifInterface.TAG_MODEL);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            whiteBalance = exif.getAttribute(ExifInterface.TAG_WHITE_BALANCE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
