/*
 * Shows a dialog asking the user to turn notifications back on, then opens a settings screen if
 * they agree. showNotifyDialog checks whether notifications are enabled, then runs a counter
 * stored as JSON in preferences under "key_need_check" inside an RxJava Flowable. The Flowable
 * emits only when that counter allows it, and the subscriber then builds the styled message and
 * the dialog. The positive button calls openPermissionSettings, which picks an intent by
 * Build.MANUFACTURER and falls back to the general settings screen if that intent cannot be
 * started.
 */
package com.sina.weibocamera.manager;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;

import com.google.gson.annotations.SerializedName;
import com.sina.weibocamera.common.utils.AppFlags;
import com.sina.weibocamera.common.utils.LogUtils;
import com.sina.weibocamera.common.utils.PreferenceUtils;
import com.sina.weibocamera.common.utils.json.JsonConverter;
import com.sina.weibocamera.common.network.request.RxSchedulers;
import com.sina.weibocamera.common.view.dialog.AlertDialogBuilder;
import com.weibo.balloonfish.R;

public class NotifyPermissionManager {
    /**
     * Saved record of the reminder's progress, serialized by Gson under the names version,
     * hasCheck and count. Every write stores version "1.0.0", and a stored record with any other
     * version is reset. count starts at 1 for a fresh record.
     */
    public static class CheckState {
        @SerializedName("version")
        String version;
        @SerializedName("hasCheck")
        boolean hasCheck;
        @SerializedName("count")
        int count = 1;
    }

    /**
     * Does nothing when notifications are enabled. Otherwise the decision and the preference write
     * run inside the Flowable source, and the dialog is built only if the source emits; completion
     * without a value, or an error, shows nothing. While notifications stay off: the first call
     * finds no record, saves count 1 and shows nothing. The second call sees count 1 < 2, saves
     * count 2 with hasCheck true and shows the dialog. Later calls see hasCheck true and show
     * nothing, until the stored version differs or the record cannot be read.
     */
    public static void showNotifyDialog(final Activity activity) {
        //通知栏未开启
        if (!NotificationHelper.stance.areNotificationsEnabled()) {
            //同一版本已记录过且检测次数小于2次时，才进行弹窗

            io.reactivex.Flowable.<Boolean>create(emitter -> {
                String checkStateStr = PreferenceUtils.getString("key_need_check");
                boolean needCheck;
                // TextUtils.isEmpty treats both null and "" as no record saved yet.
                if (TextUtils.isEmpty(checkStateStr)) {
                    //从未检测过，记录状态，本次不弹窗
                    needCheck = false;
                    CheckState checkState = new CheckState();
                    checkState.version = "1.0.0";
                    checkState.count = 1;
                    checkState.hasCheck = false;
                    PreferenceUtils.putString("key_need_check", JsonConverter.toJson(checkState));
                } else {
                    try {
                        CheckState checkState = JsonConverter.fromJson(checkStateStr, CheckState.class);
                        if ("1.0.0".equals(checkState.version)) {
                            //之前检查过,检查次数小于2次 本次还是需要检测
                            if (!checkState.hasCheck && checkState.count < 2) {
                                // Reached only for a current-version record with hasCheck false
                                // and count below 2. Saving count 2 with hasCheck true is what
                                // keeps the next call from showing the dialog again.
                                needCheck = true;
                                checkState.count++;
                                checkState.hasCheck = checkState.count >= 2;
                                PreferenceUtils.putString("key_need_check", JsonConverter.toJson(checkState));
                            } else {
                                needCheck = false;
                            }
                        } else {
                            // A record from another version restarts at count 1 and shows nothing,
                            // just as a first run does.
                            needCheck = false;
                            checkState.version = "1.0.0";
                            checkState.count = 1;
                            checkState.hasCheck = false;
                            PreferenceUtils.putString("key_need_check", JsonConverter.toJson(checkState));
                        }
                    } catch (Exception e) {
                        // Any exception while reading the record, such as stored text that cannot
                        // be read as a CheckState, replaces it with a fresh count-1 record and
                        // suppresses the dialog.
                        needCheck = false;
                        CheckState checkState = new CheckState();
                        checkState.version = "1.0.0";
                        checkState.count = 1;
                        checkState.hasCheck = false;
                        PreferenceUtils.putString("key_need_check", JsonConverter.toJson(checkState));
                    }
                }
                // Emitting true is the only path to the subscriber below; onComplete ends the
                // stream without a dialog.
                if (needCheck) {
                    emitter.onNext(true);
                } else {
                    emitter.onComplete();
                }
            }, io.reactivex.BackpressureStrategy.DROP).compose(RxSchedulers.applySchedulers()).subscribe(aBoolean -> {
                // The message is the base tip followed by the manufacturer-specific hint.
                // spanStart and spanEnd bracket only the appended hint, so the 11dp size and the
                // color spans style the hint and leave the base text as it is.
                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.append(activity.getString(R.string.notify_tip));
                int spanStart = builder.length();
                builder.append(getNotifyTip(activity));
                int spanEnd = builder.length();
                //字体大小
                builder.setSpan(new AbsoluteSizeSpan(11, true), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                //字体颜色
                builder.setSpan(new ForegroundColorSpan(0xffbbbbbb), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                AlertDialogBuilder.with(activity)
                        .setCancelable(false)
                        .setTitle(R.string.notify_tip_title)
                        .setMessage(builder, Gravity.CENTER)
                        .setNegativeButton(R.string.not_open, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(R.string.go_open, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The dialog is dismissed before the settings screen is started.
                                openPermissionSettings(activity);
                            }
                        })
                        .create()
                        .show();
            }, throwable -> {
                //忽略错误
            });
        }
    }

    /**
     * Matches Build.MANUFACTURER exactly and case-sensitively: the four listed values get
     * notify_open_tip_other, and any other value, including those four in other capitalizations,
     * gets notify_open_tip.
     */
    private static String getNotifyTip(Activity activity) {
        String tip;
        switch (Build.MANUFACTURER) {
            case "Huawei":
            case "Xiaomi":
            case "vivo":
            case "OPPO":
                tip = activity.getString(R.string.notify_open_tip_other);
                break;
            default:
                tip = activity.getString(R.string.notify_open_tip);
                break;
        }
        return tip;
    }

    /**
     * Builds one intent for the manufacturer's own permission or notification screen, chosen by
     * exact match on Build.MANUFACTURER. The app's package name is passed under the extra key each
     * screen reads. The new-task flag is added before the switch, so every branch keeps it.
     */
    private static void openPermissionSettings(Activity activity) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        switch (Build.MANUFACTURER) {
            case "Xiaomi": {
                // This system property selects the editor activity: V6 and V7 use one class, and
                // V8 and V9 use another, compared ignoring case. Any other value, null included,
                // falls to the standard app-details screen.
                String version = AppFlags.getSystemProperty("ro.miui.ui.version.name");
                if ("V6".equalsIgnoreCase(version) || "V7".equalsIgnoreCase(version)) {
                    intent.setAction("miui.intent.action.APP_PERM_EDITOR");
                    intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                    intent.putExtra("extra_pkgname", "com.weibo.balloonfish");
                } else if ("V8".equalsIgnoreCase(version) || "V9".equalsIgnoreCase(version)) {
                    intent.setAction("miui.intent.action.APP_PERM_EDITOR");
                    intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
                    intent.putExtra("extra_pkgname", "com.weibo.balloonfish");
                } else {
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", "com.weibo.balloonfish", null));
                }
            }
            break;

            case "Huawei": {
                intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity"));
                intent.putExtra("packageName", "com.weibo.balloonfish");
            }
            break;

            case "Meizu": {
                intent.setAction("com.meizu.safe.security.SHOW_APPSEC");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("packageName", "com.weibo.balloonfish");
            }
            break;

            case "Sony": {
                intent.putExtra("packageName", "com.weibo.balloonfish");
                intent.setComponent(new ComponentName("com.sonymobile.cta", "com.sonymobile.cta.SomcCTAMainActivity"));
            }
            break;

            case "OPPO": {
                intent.putExtra("pkg_name", "com.weibo.balloonfish");
                intent.putExtra("app_name", activity.getString(R.string.app_name));
                intent.putExtra("class_name", "com.welab.notificationdemo.MainActivity");
                intent.setComponent(new ComponentName("com.coloros.notificationmanager", "com.coloros.notificationmanager.AppDetailPreferenceActivity"));
            }
            break;

            case "LG": {
                intent.setAction(Intent.ACTION_MAIN);
                intent.putExtra("packageName", "com.weibo.balloonfish");
                intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$AccessLockSummaryActivity"));
            }
            break;

            case "Letv": {
                intent.putExtra("packageName", "com.weibo.balloonfish");
                intent.setComponent(new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.PermissionAndApps"));
            }
            break;
            // These listed values have no special handling and share the default branch, which
            // opens the standard application-details screen addressed by a package URI.
            case "samsung":
            case "vivo":
            case "Smartisan":
            case "ZTE":
            case "YuLong":
            case "LENOVO":
            default: {
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", "com.weibo.balloonfish", null));
            }
        }
        // A vendor screen may be absent on a device, so starting the intent can throw. Any
        // exception is logged and the general settings screen is opened instead, on a new Intent
        // that needs the new-task flag again.
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            LogUtils.e("NotifyPermissionManager", "Don't support jumping permission page in the os:" + Build.MANUFACTURER);
            intent = new Intent();
            intent.setAction(Settings.ACTION_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }
}
