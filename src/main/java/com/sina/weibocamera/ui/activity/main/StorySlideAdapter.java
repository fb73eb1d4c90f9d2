/*
 * Renders the story drawer rows from StoryItemModel entries. Row 0 is always the signed-in user's
 * own entry. Any later entry with no model or no story becomes a section label instead of a user
 * row. StorySlideAdapter only supplies StoryItem, which caches its four views once in bindViews
 * and then toggles and fills them on each bindData.
 */
package com.sina.weibocamera.ui.activity.main;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.weibocamera.common.base.adapter.AdapterAttachment;
import com.sina.weibocamera.common.base.adapter.AdapterItem;
import com.sina.weibocamera.common.base.adapter.AdapterItemHelper;
import com.sina.weibocamera.common.base.adapter.BaseRecyclerCommonAdapter;
import com.sina.weibocamera.common.manager.UserSession;
import com.sina.weibocamera.common.model.entity.User;
import com.sina.weibocamera.model.entity.story.StoryItemModel;
import com.sina.weibocamera.ui.view.UserHeadRoundedImageView;
import com.weibo.balloonfish.R;

/**
 * Rows of the story drawer: the user's own story first, then followed users' stories, an empty
 * model as the separator, then hot stories. An unread story gets a ring around the avatar.
 */
public class StorySlideAdapter extends BaseRecyclerCommonAdapter<StoryItemModel> {

    public StorySlideAdapter(RecyclerView recyclerView) {
        // The drawer shows one whole answer of story/list, so it never loads more.
        super(recyclerView, false);
    }

    @Override
    public AdapterItem<StoryItemModel> createItem(Object type) {
        return new StoryItem();
    }

    /**
     * Row holder: bindViews must run before bindData, because bindData uses the cached views
     * without null checks.
     */
    private static class StoryItem implements AdapterItem<StoryItemModel> {
        private UserHeadRoundedImageView mHead;
        private ImageView mRing;
        private TextView mName;
        private TextView mSection;

        @Override
        public int getLayoutId() {
            return R.layout.item_story_slide;
        }

        @Override
        public void bindViews(View view) {
            mHead = view.findViewById(R.id.story_user_head);
            mRing = view.findViewById(R.id.story_ring);
            mName = view.findViewById(R.id.story_name);
            mSection = view.findViewById(R.id.story_section);
        }

        @Override
        public void bindData(StoryItemModel model, int position) {
            // Position 0 is never a separator, even with a null model. For example, a null model
            // at 0 renders as the own row, while a null model at 5 renders only the section label.
            boolean separator = position > 0 && (model == null || model.story == null);
            mSection.setVisibility(separator ? View.VISIBLE : View.GONE);
            mHead.setVisibility(separator ? View.GONE : View.VISIBLE);
            mName.setVisibility(separator ? View.GONE : View.VISIBLE);
            if (separator) {
                // Hidden here because a recycled row may still show the ring from an earlier bind.
                mRing.setVisibility(View.GONE);
                return;
            }
            // A null model or readState both give null. Null is read below as "no story to show".
            String state = model == null || model.readState == null ? null : model.readState.state;
            if (position == 0) {
                // The own row: without a story (no read state) it invites to shoot one.
                User me = UserSession.getUser();
                if (me != null) {
                    mHead.updateView(me);
                }
                mName.setText(state == null ? R.string.story_add : R.string.story_mine);
            } else {
                // Safe to dereference: past position 0, a null model or story would already have
                // been handled as a separator above.
                User owner = model.story.owner;
                if (owner != null) {
                    mHead.updateView(owner);
                    mName.setText(owner.screenName);
                }
            }
            // The ring shows only for a known state other than "1", the value StoryDetailFragment
            // writes once a story is opened. So "0" shows the ring, while "1" or null hides it.
            mRing.setVisibility(state != null && !"1".equals(state) ? View.VISIBLE : View.GONE);
        }

        @Override
        public void attach(AdapterAttachment attachment) {
            AdapterItemHelper.attach(this, attachment);
        }
    }
}
