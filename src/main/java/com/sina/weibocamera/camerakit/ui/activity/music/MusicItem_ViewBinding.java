/*
 * Wires and clears the three view fields of a MusicItem: the constructor looks each one up by id
 * under the given root, and unbind sets them back to null.
 */
package com.sina.weibocamera.camerakit.ui.activity.music;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.camerakit.R;

public class MusicItem_ViewBinding implements Unbinder {
    private MusicItem target;

    public MusicItem_ViewBinding(MusicItem target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when the id is absent or the view has another type.
        target.cover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'cover'", ImageView.class);
        target.songName = Utils.findRequiredViewAsType(source, R.id.song_name, "field 'songName'", TextView.class);
        target.singerName = Utils.findRequiredViewAsType(source, R.id.singer_name, "field 'singerName'", TextView.class);
    }

    @Override
    public void unbind() {
        MusicItem target = this.target;
        // A second unbind finds the target already cleared and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.cover = null;
        target.songName = null;
        target.singerName = null;
    }
}
