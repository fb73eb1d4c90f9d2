/*
 * Renders one music entry in a list row. The adapter asks for the layout id, calls bindViews once
 * to look up the three views through ButterKnife, then calls bindData for each position to fill
 * the cover, song name and singer text.
 */
package com.sina.weibocamera.camerakit.ui.activity.music;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ezandroid.library.image.ImageLoader2;
import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.model.entity.Music;
import com.sina.weibocamera.common.base.adapter.AdapterAttachment;
import com.sina.weibocamera.common.base.adapter.AdapterItem;
import com.sina.weibocamera.common.base.adapter.AdapterItemHelper;

public class MusicItem implements AdapterItem<Music> {
    @BindView(R.id.cover)
    ImageView cover;
    @BindView(R.id.song_name)
    TextView songName;
    @BindView(R.id.singer_name)
    TextView singerName;

    @Override
    public int getLayoutId() {
        return R.layout.item_music;
    }

    @Override
    public void bindViews(View root) {
        ButterKnife.bind(this, root);
    }

    @Override
    public void bindData(Music music, int i) {
        // A null entry leaves the views as they were, so a recycled row keeps whatever it showed
        // before.
        if (music != null) {
            ImageLoader2.load(music.photo).into(cover);
            // Artist names are concatenated in list order; a null or empty artist list gives empty
            // singer text.
            StringBuilder singerNameSb = new StringBuilder();
            if (music.artist != null && music.artist.size() > 0) {
                for (String singer : music.artist) {
                    singerNameSb.append(singer);
                }
            }
            singerName.setText(singerNameSb.toString());
            songName.setText(music.name);
        }
    }

    @Override
    public void attach(AdapterAttachment adapterAttachment) {
        AdapterItemHelper.attach(this, adapterAttachment);
    }
}
