/*
 * Binds the privacy screen's details text view into its activity and clears that reference on
 * unbind.
 */
package com.sina.weibocamera.ui.activity.settings;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weibo.balloonfish.R;

public class SettingPrivacyActivity_ViewBinding implements Unbinder {
    private SettingPrivacyActivity target;

    public SettingPrivacyActivity_ViewBinding(SettingPrivacyActivity target, View source) {
        this.target = target;

        target.mDetails = Utils.findRequiredViewAsType(source, R.id.details, "field 'mDetails'", TextView.class);
    }

    @Override
    public void unbind() {
        SettingPrivacyActivity target = this.target;
        // Clearing target before the field means a second unbind call throws here instead of
        // touching the activity again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mDetails = null;
    }
}
