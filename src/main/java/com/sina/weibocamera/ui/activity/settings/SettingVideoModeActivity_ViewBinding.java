/*
 * Looks up the four views of the video-mode screen in the inflated layout, casts each to its
 * declared type and stores it on the activity; unbind drops those references.
 */
package com.sina.weibocamera.ui.activity.settings;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weibo.balloonfish.R;

public class SettingVideoModeActivity_ViewBinding implements Unbinder {
    private SettingVideoModeActivity target;

    public SettingVideoModeActivity_ViewBinding(SettingVideoModeActivity target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing from the layout or the view has another type, so
        // after binding these fields are not null.
        target.mListMode = Utils.findRequiredViewAsType(source, R.id.list_mode, "field 'mListMode'", TextView.class);
        target.mListModeBtn = Utils.findRequiredViewAsType(source, R.id.list_mode_btn, "field 'mListModeBtn'", ImageView.class);
        target.mFullscreenMode = Utils.findRequiredViewAsType(source, R.id.fullscreen_mode, "field 'mFullscreenMode'", TextView.class);
        target.mFullscreenModeBtn = Utils.findRequiredViewAsType(source, R.id.fullscreen_mode_btn, "field 'mFullscreenModeBtn'", ImageView.class);
    }

    @Override
    public void unbind() {
        SettingVideoModeActivity target = this.target;
        // A repeated unbind throws here, since the first call already nulled target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mListMode = null;
        target.mListModeBtn = null;
        target.mFullscreenMode = null;
        target.mFullscreenModeBtn = null;
    }
}
