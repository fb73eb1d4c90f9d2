/*
 * Resolves the twelve views of the settings screen from the inflated layout, casts each to
 * TextView or SwitchButton and assigns it to the matching activity field; unbind later nulls every
 * one of them.
 */
package com.sina.weibocamera.ui.activity.settings;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weibo.balloonfish.R;
import com.weibo.common.widget.toggle.SwitchButton;

public class SettingsActivity_ViewBinding implements Unbinder {
    private SettingsActivity target;

    public SettingsActivity_ViewBinding(SettingsActivity target, View source) {
        this.target = target;

        // Every lookup is required: a missing id or a view of another type throws during binding,
        // before onCreate can reach initView.
        target.mVideoMode = Utils.findRequiredViewAsType(source, R.id.video_mode, "field 'mVideoMode'", TextView.class);
        target.mModeText = Utils.findRequiredViewAsType(source, R.id.mode_text, "field 'mModeText'", TextView.class);
        target.mPrivacy = Utils.findRequiredViewAsType(source, R.id.privacy, "field 'mPrivacy'", TextView.class);
        // The type given here must match the widget in the layout: SwitchButton for the three
        // toggles and TextView for the rest.
        target.mCheckBoxPicture = Utils.findRequiredViewAsType(source, R.id.checkbox_save_picture, "field 'mCheckBoxPicture'", SwitchButton.class);
        target.mCache = Utils.findRequiredViewAsType(source, R.id.cache, "field 'mCache'", TextView.class);
        target.mCacheSize = Utils.findRequiredViewAsType(source, R.id.cache_size_text, "field 'mCacheSize'", TextView.class);
        target.mDanmukuCheckBox = Utils.findRequiredViewAsType(source, R.id.danmaku_checkbox, "field 'mDanmukuCheckBox'", SwitchButton.class);
        target.mCheckbox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'mCheckbox'", SwitchButton.class);
        target.mBlacklist = Utils.findRequiredViewAsType(source, R.id.blacklist, "field 'mBlacklist'", TextView.class);
        target.mFeedback = Utils.findRequiredViewAsType(source, R.id.feedback, "field 'mFeedback'", TextView.class);
        target.mAbout = Utils.findRequiredViewAsType(source, R.id.about, "field 'mAbout'", TextView.class);
        target.mExit = Utils.findRequiredViewAsType(source, R.id.exit, "field 'mExit'", TextView.class);
    }

    @Override
    public void unbind() {
        SettingsActivity target = this.target;
        // Nulling target first means only the first unbind call clears the fields; any later call
        // throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this, every view field on the activity is null, so code that runs after unbind
        // must not touch them.
        target.mVideoMode = null;
        target.mModeText = null;
        target.mPrivacy = null;
        target.mCheckBoxPicture = null;
        target.mCache = null;
        target.mCacheSize = null;
        target.mDanmukuCheckBox = null;
        target.mCheckbox = null;
        target.mBlacklist = null;
        target.mFeedback = null;
        target.mAbout = null;
        target.mExit = null;
    }
}
