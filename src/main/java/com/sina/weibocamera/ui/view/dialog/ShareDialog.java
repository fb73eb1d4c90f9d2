/*
 * Menu dialog for one feed. setFeed builds the entries, sizes the grid columns to the entry count,
 * and shows delete only to the feed's author. A grid tap is dispatched by ShareItem type: 1 to 5
 * share, 100 toggles follow and 101 reports, and each of these closes the dialog. Type 1, follow
 * and report need a logged-in session; otherwise they hand themselves to ConfirmDialog.signInThen.
 * setFeed uses mAdapter and the bound views, which exist only after createContentView has run.
 */
package com.sina.weibocamera.ui.view.dialog;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sina.weibocamera.CameraApplication;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.base.adapter.AdapterItem;
import com.sina.weibocamera.common.base.adapter.BaseRecyclerCommonAdapter;
import com.sina.weibocamera.common.utils.DensityUtils;
import com.sina.weibocamera.common.utils.LayoutInflateUtils;
import com.sina.weibocamera.common.utils.NetworkUtils;
import com.sina.weibocamera.common.utils.ToastUtils;
import com.sina.weibocamera.common.manager.QQShareManager;
import com.sina.weibocamera.common.manager.UserSession;
import com.sina.weibocamera.common.manager.WeChatShareManager;
import com.sina.weibocamera.common.manager.StatisticsManager;
import com.sina.weibocamera.common.manager.analytics.AnalyticsInitializer;
import com.sina.weibocamera.common.manager.analytics.ShareRecord;
import com.sina.weibocamera.common.manager.analytics.StatParams;
import com.sina.weibocamera.common.model.entity.ShareItem;
import com.sina.weibocamera.common.model.entity.User;
import com.sina.weibocamera.common.view.dialog.BaseDialog;
import com.sina.weibocamera.common.view.dialog.ConfirmDialog;
import com.sina.weibocamera.common.view.recycler.GridItemDecoration;
import com.sina.weibocamera.common.view.recycler.RecyclerViewEx;
import com.sina.weibocamera.common.view.recycler.RecyclerItemClickSupport.RecyclerItemClickListener;
import com.sina.weibocamera.model.entity.Feed;
import com.sina.weibocamera.utils.FeedActions;
import com.weibo.balloonfish.R;

import java.util.ArrayList;
import java.util.Map;

public class ShareDialog extends BaseDialog implements RecyclerItemClickListener {
    private BaseActivity mActivity;
    private Feed mFeed;
    private BaseRecyclerCommonAdapter<ShareItem> mAdapter;

    @BindView(R.id.share_recycler_view)
    RecyclerViewEx mRecyclerView;
    @BindView(R.id.share_delete)
    TextView mShareDelete;
    @BindView(R.id.share_cancel)
    TextView mShareCancel;

    public ShareDialog(BaseActivity activity) {
        super(activity);
        mHeight = 400;

        mActivity = activity;
    }

    @Override
    protected View createContentView(Context context) {
        View contentView = LayoutInflateUtils.inflate(context, R.layout.dialog_share);
        ButterKnife.bind(this, contentView);

        // A tap with no feed set does nothing and leaves the dialog open.
        mShareDelete.setOnClickListener((v) -> {
            if (mFeed != null) {
                FeedActions.deleteFeed(mFeed);
                dismiss();
            }
        });

        mShareCancel.setOnClickListener((v) -> {
            dismiss();
        });

        // Every grid cell is a ShareMenuItem, whatever type the adapter asks for.
        mAdapter = new BaseRecyclerCommonAdapter<ShareItem>(mRecyclerView,
                false) {
            @Override
            public AdapterItem<ShareItem> createItem(Object type) {
                return new ShareMenuItem();
            }
        };

        // Default four-column grid; setFeed replaces this manager with one sized to the entry
        // count.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 4);

        mRecyclerView.setLayoutManager(layoutManager);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new GridItemDecoration(DensityUtils.dp2px(8.0F)));
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.setOnItemClickListener(this);

        return contentView;
    }

    @Override
    public void onItemClick(RecyclerView parent, int position, View itemView) {
        // With no feed the tap is ignored and the dialog stays open. With no connection, a toast
        // is shown and the dialog closes before any share or analytics step.
        if (mFeed == null) {
            return;
        }
        if (!NetworkUtils.isConnected(CameraApplication.instance)) {
            ToastUtils.show(R.string.network_error, R.drawable.toast_img_network);
            dismiss();
            return;
        }
        ShareItem item = mAdapter.getItem(position);
        if (item != null) {
            // Carries the single type parameter of the share event; the branches for 1, 100 and
            // 101 leave it unused.
            Map<String, String> map = new ArrayMap<String, String>(1);
            switch (item.type) {
                // Type 1 closes the dialog first, then runs shareToWeibo. Types 2 to 5 pass their
                // own type number to FeedActions.shareToThirdParty and log event 881 with a label
                // per target.
                case 1:
                    dismiss();
                    shareToWeibo();
                    break;
                case 2:
                    FeedActions.shareToThirdParty(mActivity, mFeed, 2);
                    dismiss();
                    map.put("type", "wechat");
                    StatisticsManager.onPageEventWithParams("30000008", "881", map);
                    break;
                case 3:
                    FeedActions.shareToThirdParty(mActivity, mFeed, 3);
                    dismiss();
                    map.put("type", "wechatmoment");
                    StatisticsManager.onPageEventWithParams("30000008", "881", map);
                    break;
                case 4:
                    FeedActions.shareToThirdParty(mActivity, mFeed, 4);
                    dismiss();
                    map.put("type", "qq");
                    StatisticsManager.onPageEventWithParams("30000008", "881", map);
                    break;
                case 5:
                    FeedActions.shareToThirdParty(mActivity, mFeed, 5);
                    dismiss();
                    map.put("type", "qqzone");
                    StatisticsManager.onPageEventWithParams("30000008", "881", map);
                    break;
                // Follow and report close the dialog before their login check, so any sign-in
                // prompt appears after it is gone.
                case 100:
                    dismiss();
                    followUser();
                    StatisticsManager.onPageEvent("30000008", "876");
                    break;
                case 101:
                    dismiss();
                    reportFeed();
                    break;
            }
        }

        // Runs after every tap that gets this far, even for a null item or an unmatched type. Any
        // exception from building or sending the record is swallowed, such as a feed with a source
        // but no status. The exception cannot escape the click handler.
        try {
            if (!TextUtils.isEmpty(mFeed.source)) {
                ShareRecord record = new ShareRecord();
                record.mid = mFeed.status.mid;
                record.source = mFeed.source;
                StatParams params = new StatParams();
                params.action = "share";

                AnalyticsInitializer.send(params, record);
            }
        } catch (Exception e) {

        }
    }

    /**
     * When logged out, this method itself is given to signInThen as the follow-up action. The
     * event is logged only on the branch that actually calls FeedActions.shareToWeibo.
     */
    private void shareToWeibo() {
        if (!UserSession.isLoggedIn()) {
            ConfirmDialog.signInThen(mActivity, this::shareToWeibo);
        } else {
            ArrayMap<String, String> map = new ArrayMap<>();
            FeedActions.shareToWeibo(mActivity, mFeed);
            map.put("type", "weibo");
            StatisticsManager.onPageEventWithParams("30000008", "881", map);
        }
    }

    private void reportFeed() {
        if (!UserSession.isLoggedIn()) {
            ConfirmDialog.signInThen(mActivity, this::reportFeed);
        } else {
            FeedActions.reportFeed(mFeed);
        }
    }

    /**
     * Toggles rather than sets. The menu label was chosen from isFollowing when buildShareItems
     * ran.
     */
    private void followUser() {
        if (!UserSession.isLoggedIn()) {
            ConfirmDialog.signInThen(mActivity, this::followUser);
        } else {
            FeedActions.toggleFollow(mFeed.status.user);
        }
    }

    /**
     * Column count follows the entry count. One to four entries give that many columns, 5 or 6
     * give 3, and 7 or more give 4. An empty list also gets 4, because GridLayoutManager rejects a
     * span count below 1. For example, 6 entries lay out as two rows of three.
     */
    public void setFeed(Feed feed) {
        mFeed = feed;
        mAdapter.setList(buildShareItems(mFeed));
        int dataSize = mAdapter.getDataSize();
        int spanCount = dataSize;
        if (dataSize >= 5 && dataSize < 7) {
            spanCount = 3;
        } else if (dataSize >= 7 || dataSize <= 0) {
            spanCount = 4;
        }
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), spanCount);
        mRecyclerView.setLayoutManager(layoutManager);

        // Delete shows only when the session user id equals the author's id; a missing session id
        // or author hides it.
        String uid = UserSession.getUserId();
        if (uid != null && getUser(mFeed) != null && uid.equals(getUser(mFeed).id)) {
            mShareDelete.setVisibility(View.VISIBLE);
        } else {
            mShareDelete.setVisibility(View.GONE);
        }
    }

    private User getUser(Feed feed) {
        if (feed == null || feed.status == null || feed.status.user == null) {
            return null;
        }
        return feed.status.user;
    }

    /**
     * Entries come in a fixed order: type 1, then 2 and 3 when WeChatShareManager reports support,
     * then 4 and 5 when QQShareManager finds the app. Follow and report come last. On the author's
     * own feed the first and last groups are left out, giving 0 to 4 entries; any other feed gets
     * 3 to 7.
     */
    private ArrayList<ShareItem> buildShareItems(Feed feed) {
        User user = getUser(feed);
        final boolean isSelf = user != null && user.id != null && user.id.equals(UserSession.getUserId());
        boolean isFollowed = user != null && mFeed.status.user.isFollowing();

        ArrayList<ShareItem> items = new ArrayList<ShareItem>();

        if (!isSelf) {
            items.add(new ShareItem(R.drawable.video_share_weibo, getContext().getString(R.string.share_weibo),
                    1));
        }

        if (WeChatShareManager.getInstance().isSupported()) {
            items.add(new ShareItem(R.drawable.video_share_weixin, getContext().getString(R.string.share_weixin),
                    2));
            items.add(new ShareItem(R.drawable.video_share_pengyouquan,
                    getContext().getString(R.string.share_pyq), 3));
        }

        if (QQShareManager.isQQInstalled()) {
            items.add(new ShareItem(R.drawable.video_share_qq, getContext().getString(R.string.share_qq),
                    4));
            items.add(new ShareItem(R.drawable.video_share_qqzone,
                    getContext().getString(R.string.share_qq_zone), 5));
        }

        if (!isSelf) {
            items.add(new ShareItem(R.drawable.video_share_guanzhu,
                    getContext().getString(isFollowed ? R.string.value_focused : R.string.value_add_focus),
                    100));
            items.add(new ShareItem(R.drawable.video_share_jubao, getContext().getString(R.string.feed_share_report),
                    101));
        }

        return items;
    }
}
