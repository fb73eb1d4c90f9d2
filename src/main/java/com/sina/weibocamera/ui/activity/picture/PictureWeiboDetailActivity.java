/*
 * Shows one picture feed passed in as a serializable intent extra. A header holds a swipeable
 * square pager of its pictures with a 1-based "index of total" label, plus the comment header
 * bound to the feed. The comment list under the header loads 20 comments per request, and each
 * request carries the cursor returned by the previous one. loadComments serves both the first load
 * and every load-more.
 */
package com.sina.weibocamera.ui.activity.picture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ezandroid.library.image.ImageLoader2;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.base.adapter.AdapterItem;
import com.sina.weibocamera.common.base.adapter.BaseRecyclerCommonAdapter;
import com.sina.weibocamera.common.network.request.ApiException;
import com.sina.weibocamera.common.network.request.HttpResultSubscriber;
import com.sina.weibocamera.common.network.request.RxSchedulers;
import com.sina.weibocamera.common.utils.IntUtils;
import com.sina.weibocamera.common.utils.ScreenUtils;
import com.sina.weibocamera.common.utils.ViewUtils;
import com.sina.weibocamera.common.view.recycler.RecyclerViewEx;
import com.sina.weibocamera.manager.api.ApiHolder;
import com.sina.weibocamera.model.entity.Comment;
import com.sina.weibocamera.model.entity.Feed;
import com.sina.weibocamera.model.entity.Pic;
import com.sina.weibocamera.model.response.CommentListResponse;
import com.sina.weibocamera.ui.view.CommentHeaderView;
import com.sina.weibocamera.ui.view.item.CommentItem;
import com.weibo.balloonfish.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A picture feed: its pictures side by side, the author with title, likes and share, and its
 * comments below, paged by cursor.
 */
public class PictureWeiboDetailActivity extends BaseActivity {
    private static final String KEY_FEED = "key_feed";

    private Feed mFeed;
    private BaseRecyclerCommonAdapter<Comment> mAdapter;
    /**
     * -1 requests the first page of comments. A cursor of 0 from the server is read in
     * loadComments as "nothing more".
     */
    private long mCursor = -1;

    public static void launch(Context context, Feed feed) {
        Intent intent = new Intent(context, PictureWeiboDetailActivity.class);
        intent.putExtra(KEY_FEED, feed);
        // A context that is not an Activity has no task to start into, so the new activity needs
        // its own task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_detail);
        setTitle(R.string.picture_detail);
        mFeed = (Feed) getIntent().getSerializableExtra(KEY_FEED);
        // Without a feed and its status there is nothing to show, and the rest of onCreate would
        // dereference null, so the activity closes.
        if (mFeed == null || mFeed.status == null) {
            finish();
            return;
        }
        RecyclerViewEx list = findViewById(R.id.picture_comment_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new BaseRecyclerCommonAdapter<Comment>(list) {
            @Override
            public AdapterItem<Comment> createItem(Object type) {
                return new CommentItem(PictureWeiboDetailActivity.this);
            }
        };
        // The header is added before the adapter is set on the list, so it is there from the first
        // layout.
        mAdapter.addHeader(createHeader(list));
        mAdapter.setOnLoadMoreListener(this::loadComments);
        list.setAdapter(mAdapter);
        loadComments();
    }

    private View createHeader(ViewGroup parent) {
        View header = ViewUtils.inflate(this, R.layout.vw_picture_detail_header, parent, false);
        ViewPager pager = header.findViewById(R.id.picture_pager);
        TextView indicator = header.findViewById(R.id.picture_indicator);
        CommentHeaderView commentHeader = header.findViewById(R.id.picture_comment_header);
        // A feed without pictures gets an empty list, so the pager has zero pages instead of
        // failing on null.
        final List<Pic> pics = mFeed.status.pics == null ? new ArrayList<>() : mFeed.status.pics;
        // Setting the height to the screen width makes the pager square at full width.
        pager.getLayoutParams().height = ScreenUtils.getScreenWidth();
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pics.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is the ImageView itself, as returned by instantiateItem.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(container.getContext());
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                Pic pic = pics.get(position);
                // The medium-size picture is used when present, otherwise the original.
                ImageLoader2.load(pic.bmiddlePic != null ? pic.bmiddlePic : pic.originalPic)
                        .placeholder(R.drawable.icon_default).into(image);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // The label is hidden for a single picture. Its text is still set, so it reads correctly
        // if shown.
        indicator.setVisibility(pics.size() > 1 ? View.VISIBLE : View.GONE);
        indicator.setText(getString(R.string.format_picture_index, 1, pics.size()));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Pager positions start at 0, and the label shows them from 1. Swiping to position
                // 2 of 5 pictures shows index 3 of 5.
                indicator.setText(getString(R.string.format_picture_index, position + 1, pics.size()));
            }
        });
        commentHeader.bindFeed(mFeed);
        return header;
    }

    private void loadComments() {
        // A next cursor of 0 means the server has no more, so no request is made and only the
        // load-more spinner is stopped.
        if (mCursor == 0) {
            mAdapter.setLoadMoreComplete();
            return;
        }
        // A mid that does not parse becomes 0. The first call sends the initial cursor of -1.
        ApiHolder.getService().getCommentList(IntUtils.parseLong(mFeed.status.mid, 0), mCursor, 20)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new HttpResultSubscriber<CommentListResponse>(this) {
                    @Override
                    protected void onSuccess(CommentListResponse response) {
                        mAdapter.setLoadMoreComplete();
                        if (response == null) {
                            // A null answer leaves the cursor and load-more state as they were.
                            return;
                        }
                        if (response.comments != null) {
                            mAdapter.addList(response.comments);
                        }
                        // The next cursor is stored even when the page had no comments. Its value
                        // decides whether the next loadComments asks the server at all.
                        mCursor = response.nextCursor;
                        mAdapter.setLoadMoreEnable(response.hasMore());
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    protected boolean onError(ApiException e) {
                        mAdapter.setLoadMoreComplete();
                        return super.onError(e);
                    }
                });
    }
}
