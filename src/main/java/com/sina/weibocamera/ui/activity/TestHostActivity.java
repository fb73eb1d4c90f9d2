/*
 * Runs a debug screen that switches the app between the release and test server hosts, toggles a
 * stored flag under TAG_RECOMMEND_WEBP_CLOSE, and shows a JSON device-info string that can be
 * copied to the clipboard. onCreate mirrors the current host and flag in the views' selected
 * state. A host click that changes the host sets HostConfig, reinitialises the API, camera kit and
 * statistics holders, logs the user out and resets the application. getDeviceInfo picks the device
 * id from the phone id, then a MAC address read from sysfs, then ANDROID_ID.
 */
package com.sina.weibocamera.ui.activity;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sina.weibocamera.CameraApplication;
import com.sina.weibocamera.camerakit.manager.api.CameraKitManager;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.utils.PreferenceUtils;
import com.sina.weibocamera.common.utils.ToastUtils;
import com.sina.weibocamera.common.manager.UserSession;
import com.sina.weibocamera.common.manager.api.StatisticsHolder;
import com.sina.weibocamera.common.network.request.HostConfig;
import com.sina.weibocamera.manager.api.ApiHolder;
import com.weibo.balloonfish.R;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;

import org.json.JSONObject;

public class TestHostActivity extends BaseActivity {
    /**
     * Preference key for the flag toggled by the recommend_webp view; it is false when the key has
     * never been written.
     */
    public static final String TAG_RECOMMEND_WEBP_CLOSE = "TAG_RECOMMEND_WEBP_CLOSE";
    @BindView(R.id.test_host)
    View mTestHostV;
    @BindView(R.id.release_host)
    View mReleaseHostV;
    @BindView(R.id.test_umeng_info)
    TextView mUmengInfo;
    @BindView(R.id.test_umeng_button)
    View mCopyButton;
    @BindView(R.id.recommend_webp)
    TextView mRecommendWebp;


    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_host);
        ButterKnife.bind(this);

        setTitle("调试功能");
        if (HostConfig.isReleaseHost()) {
            mReleaseHostV.setSelected(true);
            mTestHostV.setSelected(false);
        } else {
            mReleaseHostV.setSelected(false);
            mTestHostV.setSelected(true);
        }
        if(PreferenceUtils.getBoolean(TAG_RECOMMEND_WEBP_CLOSE,false)){
            mRecommendWebp.setSelected(true);
        }else{
            mRecommendWebp.setSelected(false);
        }
        // getDeviceInfo returns null on any failure, which shows the failure text and hides the
        // copy button.
        String info = getDeviceInfo(this);
        if (!TextUtils.isEmpty(info)) {
            mUmengInfo.setText(info);
            mCopyButton.setVisibility(View.VISIBLE);
        } else {
            mUmengInfo.setText("获取设备信息失败");
            mCopyButton.setVisibility(View.GONE);
        }
    }

    /**
     * The host is set before the holders are reinitialised so each init picks up the new host.
     */
    private void switchHost(boolean isReleaseHost) {
        HostConfig.setReleaseHost(isReleaseHost);
        ApiHolder.init();
        CameraKitManager.init();
        StatisticsHolder.init();
    }

    @OnClick(R.id.test_host)
    public void onTestHostClick() {
        // A click on the host already in use does nothing, so the user is not logged out for no
        // change.
        if (HostConfig.isReleaseHost()) {
            switchHost(false);
            UserSession.logout();
            ((CameraApplication) CameraApplication.instance).reset();
        }
    }

    @OnClick(R.id.release_host)
    public void onReleaseHostClick() {
        if (!HostConfig.isReleaseHost()) {
            switchHost(true);
            UserSession.logout();
            ((CameraApplication) CameraApplication.instance).reset();
        }
    }
    @OnClick(R.id.recommend_webp)
    public void onRecommendWebPClick() {
        // The selected state and the stored flag are flipped together so they stay in step.
        if(mRecommendWebp.isSelected()){
            mRecommendWebp.setSelected(false);
            PreferenceUtils.putBoolean(TAG_RECOMMEND_WEBP_CLOSE,false);
        }else{
            mRecommendWebp.setSelected(true);
            PreferenceUtils.putBoolean(TAG_RECOMMEND_WEBP_CLOSE,true);
        }
        // The flag is only read elsewhere, so the screen asks for a restart.
        ToastUtils.show("请重启应用");

    }
    @OnClick(R.id.test_umeng_button)
    public void onUmentButtonClick() {
        ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData data = ClipData.newPlainText("text", mUmengInfo.getText());
        clip.setPrimaryClip(data);
        ToastUtils.show("复制到剪贴板");

    }

    /**
     * On API 23 and up, Context.checkSelfPermission is called through reflection and any exception
     * counts as not granted; below 23, PackageManager checks the permission for this package.
     */
    private static boolean checkPermission(Context context, String permission) {
        boolean result = false;
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                Class<?> clazz = Class.forName("android.content.Context");
                Method method = clazz.getMethod("checkSelfPermission", String.class);
                int rest = (Integer) method.invoke(context, permission);
                if (rest == PackageManager.PERMISSION_GRANTED) {
                    result = true;
                } else {
                    result = false;
                }
            } catch (Exception e) {
                result = false;
            }
        } else {
            PackageManager pm = context.getPackageManager();
            if (pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                result = true;
            }
        }

        return result;
    }

    private static String getDeviceInfo(Context context) {
        try {
            JSONObject json = new JSONObject();
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            String device_id = null;
            // Without READ_PHONE_STATE, device_id stays null and the fallbacks below decide.
            if (checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                device_id = tm.getDeviceId();
            }
            String mac = null;
            FileReader fstream = null;
            try {
                // wlan0 is tried first, eth0 only when the wlan0 file is missing.
                fstream = new FileReader("/sys/class/net/wlan0/address");
            } catch (FileNotFoundException e) {
                try {
                    fstream = new FileReader("/sys/class/net/eth0/address");
                } catch (FileNotFoundException noMac) {
                    // Neither file: mac stays null and the device id falls back below.
                }
            }
            if (fstream != null) {
                BufferedReader in = null;
                try {
                    in = new BufferedReader(fstream, 1024);
                    // Only the first line of the file is read as the MAC.
                    mac = in.readLine();
                } catch (IOException e) {
                    // mac stays null when it cannot be read
                } finally {
                    if (fstream != null) {
                        try {
                            fstream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // With a null mac, JSONObject.put removes the key, so the output then has no mac
            // entry.
            json.put("mac", mac);
            // Fallback order: phone id, then MAC, then ANDROID_ID; for example, with no permission
            // and a readable wlan0 file, device_id becomes that MAC.
            if (TextUtils.isEmpty(device_id)) {
                device_id = mac;
            }
            if (TextUtils.isEmpty(device_id)) {
                device_id = android.provider.Settings.Secure.getString(
                        context.getContentResolver(),
                        android.provider.Settings.Secure.ANDROID_ID);
            }
            json.put("device_id", device_id);
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

}
