/*
 * Shows a fixed close entry followed by one entry per sticker effect, and drives selecting,
 * downloading and clearing of the camera's effect. Adapter position 0 is the close entry, and
 * position p maps to sticker index p - 1. A sticker click goes to selectEffect, which asks
 * EffectCacheManager to download the effect. Its callback applies the effect through
 * CameraEffectHelper and moves the selection only when the loaded effect is still the manager's
 * current one. cancelEffect undoes this, and mLastPosition with mCloseSticker decide which entry
 * shows the selection mark.
 */
package com.sina.weibocamera.camerakit.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.manager.EffectCacheManager;
import com.sina.weibocamera.camerakit.model.json.effect.JsonEffect;
import com.sina.weibocamera.camerakit.process.effect.Effect;
import com.sina.weibocamera.camerakit.ui.activity.camera.CameraActivity;
import com.sina.weibocamera.camerakit.ui.activity.camera.CameraEffectHelper;
import com.sina.weibocamera.common.manager.StatisticsManager;
import com.sina.weibocamera.common.manager.analytics.AnalyticsInitializer;
import com.sina.weibocamera.common.manager.analytics.ShareRecord;
import com.sina.weibocamera.common.manager.analytics.StatParams;
import com.sina.weibocamera.common.view.loading.MaterialLoadingView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EffectListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    static class CloseViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.item_sticker_image)
        ImageView icon;
        @BindView(R.id.item_sticker_select)
        ImageView selectTag;

        public CloseViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.item_sticker_image)
        ImageView icon;
        @BindView(R.id.item_sticker_down)
        ImageView downTag;
        @BindView(R.id.item_sticker_select)
        ImageView selectTag;
        @BindView(R.id.item_sticker_loading)
        MaterialLoadingView loading;
        @BindView(R.id.item_sticker_muisc)
        ImageView music;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    private String mPageId;
    private Context mContext;
    private ArrayList<JsonEffect> mStickers = new ArrayList();
    private CameraEffectHelper mCameraEffectHelper;
    /**
     * Adapter position of the applied sticker, where 0 means none, matching the close entry's
     * position. It changes only when a load finishes for the current effect, or on cancel.
     */
    private int mLastPosition;
    /**
     * Whether the close entry shows its selection mark; it starts true because no effect is
     * applied yet.
     */
    private boolean mCloseSticker = true;

    public EffectListAdapter(Context context, String pageId, CameraEffectHelper cameraEffectHelper) {
        mContext = context;
        mPageId = pageId;
        mCameraEffectHelper = cameraEffectHelper;
    }

    /**
     * Copies the items into the adapter's own list, and null leaves that list empty. mLastPosition
     * is not reset here.
     */
    public void setData(ArrayList<JsonEffect> datas) {
        mStickers.clear();
        if (datas != null) {
            mStickers.addAll(datas);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's live list, not a copy.
     */
    public ArrayList<JsonEffect> getData() {
        return mStickers;
    }

    /**
     * Maps the selected position back to a list index. Example: mLastPosition 3 with three
     * stickers gives index 2, while mLastPosition 0 or a position past the list end gives null.
     */
    public JsonEffect getSelectedEffect() {
        return mLastPosition > 0 && mStickers.size() >= mLastPosition ? mStickers.get(mLastPosition - 1) : null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {
        RecyclerView.ViewHolder viewHolder;
        if (itemType == 0) {
            // Inflated with no parent, so the layout root's own layout parameters are not applied.
            View view = LayoutInflater.from(mContext).inflate(R.layout.vw_item_dynamic_sticker_close, null);
            viewHolder = new CloseViewHolder(view);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.vw_item_dynamic_sticker, null);
            viewHolder = new ViewHolder(view);
        }
        return viewHolder;
    }


    @Override
    public int getItemViewType(int position) {
        // Position 0 is the "close sticker" item; stickers start at position 1.
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == 0) {
            CloseViewHolder viewHolder = (CloseViewHolder) holder;
            holder.itemView.setOnClickListener(v -> {
                cancelEffect();
            });
            viewHolder.icon.setImageResource(R.drawable.edit_sticker_close);
            if (mCloseSticker) {
                viewHolder.selectTag.setVisibility(View.VISIBLE);
            } else {
                viewHolder.selectTag.setVisibility(View.GONE);
            }
        } else {
            ViewHolder viewHolder = (ViewHolder) holder;
            JsonEffect effect = mStickers.get(position -1);
            com.ezandroid.library.image.ImageLoader2.load(effect.icon_url)
                    .placeholder(R.drawable.camera_sticker_load_default_graph)
                    .into(viewHolder.icon);
            // The download state picks the overlay. While downloading, it shows a spinner over a
            // half-transparent icon. Otherwise a cached effect shows no badge, a failed one shows
            // the failure badge, and the rest show the download badge. Every branch sets each view
            // because holders are reused.
            if(EffectCacheManager.getInstance().isDownloading(effect)){
                viewHolder.downTag.setVisibility(View.GONE);
                viewHolder.loading.setVisibility(View.VISIBLE);
                viewHolder.icon.setAlpha(0.5f);
            } else {
                viewHolder.loading.setVisibility(View.GONE);
                viewHolder.icon.setAlpha(1.0f);
                if (effect.hasCached) {
                    viewHolder.downTag.setVisibility(View.GONE);
                } else {
                    if (effect.downFailed) {
                        viewHolder.downTag.setImageResource(R.drawable.edit_sticker_fail);
                        viewHolder.downTag.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.downTag.setImageResource(R.drawable.edit_sticker_download);
                        viewHolder.downTag.setVisibility(View.VISIBLE);
                    }

                }
            }
            if (mLastPosition == position) {
                viewHolder.selectTag.setVisibility(View.VISIBLE);
            } else {
                viewHolder.selectTag.setVisibility(View.GONE);
            }
            // When an effect is both 3D and music, the 3D badge wins.
            if (JsonEffect.D3_CATEGORY == effect.category) {
                viewHolder.music.setVisibility(View.VISIBLE);
                viewHolder.music.setImageResource(R.drawable.props_stickers_icon_3d);
            } else if(JsonEffect.MUSIC_EFFECT.equals(effect.type)) {
                viewHolder.music.setVisibility(View.VISIBLE);
                viewHolder.music.setImageResource(R.drawable.props_stickers_icon_music);
            } else {
                viewHolder.music.setVisibility(View.GONE);
            }

            // The listener keeps the position from this bind. Clicking the applied sticker again
            // clears it. Any other sticker logs a click event tagged 3D or 2D with its id, then
            // starts selection.
            holder.itemView.setOnClickListener(v -> {
                if (mLastPosition == position) {
                    cancelEffect();
                } else {
                    StatParams statEvent = new StatParams();
                    if (JsonEffect.D3_CATEGORY == effect.category) {
                        statEvent.eventParam = "3D,"+ effect.id;
                    } else {
                        statEvent.eventParam = "2D,"+ effect.id;
                    }
                    statEvent.eventId = "sticker_click";
                    ShareRecord record = new ShareRecord();
                    record.title = "";
                    record.content = "";
                    AnalyticsInitializer.logEvent(statEvent, record);
                    selectEffect(effect, position);
                }
            });
        }
    }

    /**
     * Does nothing while this sticker's download is still running. Otherwise it refreshes the old
     * and new entries, records the page event and passes the id to the host, so the context must
     * be a CameraActivity. It then requests the download, and the selection mark moves only when
     * onLoaded runs.
     */
    public void selectEffect(JsonEffect jsonEffect, int position) {
        if(EffectCacheManager.getInstance().isDownloading(jsonEffect)){
            return;

        }
        notifyItemChanged(mLastPosition);
        notifyItemChanged(position);
        Map map = new HashMap();
        map.put("move_sticker", ""+jsonEffect.id);
        StatisticsManager.onPageEventWithParams(mPageId, "841", map);
        ((CameraActivity)mContext).setUseDynamicStickerID("" + jsonEffect.id);
        EffectCacheManager.getInstance().downloadEffect(jsonEffect, new EffectCacheManager.EffectCallback() {
            @Override
            public void onReady(JsonEffect effect) {

            }

            @Override
            public void onDownloadFailed(JsonEffect effect) {
                // Setting the failure flag makes the rebind show the failure badge.
                effect.downFailed = true;
                notifyItemChanged(position);
            }

            @Override
            public void onProgress(JsonEffect effect, int progress) {

            }

            @Override
            public void onLoaded(JsonEffect effect, Effect dynamicSticker) {
                jsonEffect.hasCached = true;
                if (effect.equals(EffectCacheManager.getInstance().getCurrentEffect())) {
                    mCloseSticker = false;
                    mCameraEffectHelper.applyEffect(dynamicSticker, effect);
                    notifyItemChanged(mLastPosition);
                    mLastPosition = position;
                }
                notifyItemChanged(position);
            }

            @Override
            public void onLoadFailed(JsonEffect effect) {
                jsonEffect.hasCached = false;
                notifyItemChanged(position);
            }
        });
    }

    /**
     * Clears the effect in both the cache manager and the camera, and marks the close entry
     * selected. The previous entry is notified before mLastPosition is reset to 0, so its mark is
     * removed.
     */
    private void cancelEffect() {
        EffectCacheManager.getInstance().clearCurrent();
        mCameraEffectHelper.clearEffect();
        mCloseSticker = true;
        notifyItemChanged(0);
        notifyItemChanged(mLastPosition);
        mLastPosition = 0;
        ((CameraActivity)mContext).setUseDynamicStickerID("");
    }

    @Override
    public int getItemCount() {
        // The extra slot is the close entry, so an empty list still shows it.
        return mStickers == null ? 1 : mStickers.size() + 1;
    }

}
