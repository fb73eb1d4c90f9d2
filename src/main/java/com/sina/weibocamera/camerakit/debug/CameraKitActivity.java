/*
 * Launcher screen that opens CameraActivity and immediately closes itself.
 */
package com.sina.weibocamera.camerakit.debug;

import android.content.Intent;
import android.os.Bundle;

import com.sina.weibocamera.camerakit.ui.activity.camera.CameraActivity;
import com.sina.weibocamera.common.base.BaseActivity;

public class CameraKitActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, CameraActivity.class);
        startActivity(intent);
        // finish runs right after the launch, so Back from the camera does not return to this
        // empty screen.
        finish();
    }

}
