/*
 * Renders one comment row in a list adapter: the author's avatar with an optional verified badge,
 * the nickname, the formatted time and a rich-text body. The adapter asks getLayoutId for the row
 * layout, then calls bindViews to inject the views, then calls bindData for each comment, so
 * bindData relies on the views already being bound. The item also acts as the touch listener of
 * the body text, which lets taps on spans built by RichTextParser reach their ClickableSpan. Taps
 * on the avatar or the nickname open the author's profile.
 */
package com.sina.weibocamera.ui.view.item;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ezandroid.library.image.ImageLoader2;
import com.sina.weibocamera.common.base.adapter.AdapterAttachment;
import com.sina.weibocamera.common.base.adapter.AdapterItem;
import com.sina.weibocamera.common.base.adapter.AdapterItemHelper;
import com.sina.weibocamera.common.utils.DateFormatUtils;
import com.sina.weibocamera.common.utils.IntUtils;
import com.sina.weibocamera.common.manager.UserSession;
import com.sina.weibocamera.common.model.entity.User;
import com.sina.weibocamera.common.view.RoundedImageView;
import com.sina.weibocamera.model.entity.Comment;
import com.sina.weibocamera.ui.activity.user.UserActivity;
import com.sina.weibocamera.utils.RichTextParser;
import com.weibo.balloonfish.R;

public class CommentItem implements View.OnTouchListener, AdapterItem<Comment> {

    @BindView(R.id.comment_item_header)
    RoundedImageView mHeader;
    @BindView(R.id.comment_item_header_mask)
    ImageView mHeaderVip;
    @BindView(R.id.comment_item_name)
    TextView mNickname;
    @BindView(R.id.comment_item_time)
    TextView mTime;
    @BindView(R.id.comment_item_content)
    TextView mContent;

    /**
     * Used for image placeholders, date formatting, span parsing and launching the profile screen.
     */
    private Context context;

    public CommentItem(Context context) {
        this.context = context;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_comment;
    }

    @Override
    public void bindViews(View convertView) {
        ButterKnife.bind(this, convertView);
    }

    @Override
    public void bindData(Comment comment, int position) {
        // A missing comment or author blanks every field so a recycled row shows nothing stale.
        // The avatar becomes INVISIBLE rather than GONE, so it keeps its space in the layout.
        if (comment == null || comment.user == null) {
            mHeaderVip.setVisibility(View.GONE);
            mHeader.setVisibility(View.INVISIBLE);
            mNickname.setText("");
            mContent.setText("");
            mTime.setText("");
            return;
        }
        User user = comment.user;
        // canDelete is written only for a logged-in session; otherwise the comment keeps whatever
        // value it already had. Comments on the user's own feed stay deletable (CommentHeaderView).
        if (UserSession.isLoggedIn()) {
            comment.canDelete = comment.canDelete || user.id.equals(UserSession.getUserId());
        }
        mHeader.setVisibility(View.VISIBLE);
        ImageLoader2.load(user.profileImageUrl).placeholder(R.drawable.def_head_150).into(mHeader);
        // Only a parsed value of 0 shows the V badge. The -1 passed here is the fallback for the
        // parse, so it always hides the badge.
        int verifiedType = IntUtils.parseIntOrDefault(user.verifiedType, -1);
        if (verifiedType == 0) {
            mHeaderVip.setVisibility(View.VISIBLE);
            mHeaderVip.setImageResource(R.drawable.level_v_32);
        } else {
            mHeaderVip.setVisibility(View.GONE);
        }
        mNickname.setText(user.screenName);
        mTime.setText(DateFormatUtils.format(context, comment.created));
        String content = comment.text;
        // The body is parsed into spans in place before it is set on the TextView.
        SpannableString spanText = new SpannableString(content);
        RichTextParser.parse(context, spanText, null);
        mContent.setText(spanText);
        // The same listener is attached on every bind, and setOnTouchListener replaces any
        // listener set earlier.
        mContent.setOnTouchListener(this);

        // The lambda captures this comment's user. Setting it on every bind replaces the listener
        // left over from the row's previous data.
        View.OnClickListener listener = v -> UserActivity.launch(context, user);
        mHeader.setOnClickListener(listener);
        mNickname.setOnClickListener(listener);
    }

    // Forwards touches on the content text to the ClickableSpan under the finger.
    @Override
    public boolean onTouch(View widget, MotionEvent event) {
        TextView tv = (TextView) widget;
        Spannable buffer = Spannable.Factory.getInstance().newSpannable(tv.getText());
        int action = event.getAction();

        // Only down and up are handled. Moves and cancels fall through to return false and are
        // left to the TextView.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts the touch point from view coordinates to layout coordinates. For example, a
            // tap at x=50 with 12px of total left padding and scrollX 0 gives x=38.
            // getOffsetForHorizontal then maps that to a character offset on the line found from
            // y.
            x -= tv.getTotalPaddingLeft();
            y -= tv.getTotalPaddingTop();

            x += tv.getScrollX();
            y += tv.getScrollY();

            Layout layout = tv.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

            // On down, the span's range is selected as feedback. On up, only the first span at the
            // offset is clicked. Returning true consumes the event so the TextView does not also
            // handle it.
            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    link[0].onClick(tv);
                } else {
                    Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
                }
                return true;
            } else {
                // With no span under the finger, any selection is cleared and false is returned so
                // normal touch handling runs.
                Selection.removeSelection(buffer);
            }
        }
        return false;
    }

    @Override
    public void attach(AdapterAttachment attachment) {
        AdapterItemHelper.attach(this, attachment);
    }
}
