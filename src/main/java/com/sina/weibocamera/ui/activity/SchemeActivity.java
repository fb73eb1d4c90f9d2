/*
 * Receives deep-link Intents, both at creation and when an existing instance is reused, and passes
 * each uri to SchemeUtils.handleUri. When handleUri returns false it launches the splash screen
 * instead. The activity finishes right after, and its layout is the transparent one.
 */
package com.sina.weibocamera.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.manager.StatisticsManager;
import com.sina.weibocamera.deviceinfo.DeviceInfo;
import com.sina.weibocamera.manager.push.Target;
import com.sina.weibocamera.common.scheme.SchemeUtil;
import com.sina.weibocamera.utils.SchemeUtils;
import com.weibo.balloonfish.R;

public class SchemeActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_transparent);
        parseScheme(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        parseScheme(intent);
    }

    private void parseScheme(Intent intent) {
        if (null != intent) {
            Uri uri = intent.getData();
            // A statistics event is counted only for this app's scheme with push=1, tagged with
            // device parameters for the ROM that Target reports.
            if (uri != null && SchemeUtil.SCHEME.equals(uri.getScheme()) && "1".equals(uri.getQueryParameter("push"))) {
                StatisticsManager.onPageEventWithParams("push", "2137",
                        DeviceInfo.Params.getDeviceParams(Target.rom().name()));
            }
            // When handleUri returns false, the splash screen is launched as the fallback.
            if (!SchemeUtils.handleUri(SchemeActivity.this, uri)) {
                SchemeUtils.launchSplash(SchemeActivity.this);
            }
        }
        // Finishes even when the intent is null, so this activity is never left open after a link
        // is handled.
        finish();
    }

}
