/*
 * Renders one push message as a list row and makes the links inside its text tappable. bindViews
 * must run before bindData, because bindData reads the bound fields. Rows are reused, so bindData
 * resets the picture view, the dot and the icons on every call. bindData also installs onTouch on
 * the text view, and onTouch resolves a touch position to a ClickableSpan added by RichTextParser.
 */
package com.sina.weibocamera.ui.activity.message;

import android.content.Context;
import android.net.Uri;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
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
import com.sina.weibocamera.common.model.entity.User;
import com.sina.weibocamera.common.utils.CollectionUtils;
import com.sina.weibocamera.common.utils.TimeUtils;
import com.sina.weibocamera.model.entity.Message;
import com.sina.weibocamera.model.entity.Pic;
import com.sina.weibocamera.model.entity.Status;
import com.sina.weibocamera.ui.view.UserHeadRoundedImageView;
import com.sina.weibocamera.ui.widget.PictureView;
import com.sina.weibocamera.utils.RichTextParser;
import com.weibo.balloonfish.R;

public class MessageItem implements View.OnTouchListener, AdapterItem<Message> {
	/**
	 * Used for time formatting and rich-text parsing, and held for the life of the row.
	 */
	private Context context;

	@BindView(R.id.user_head) UserHeadRoundedImageView mUserHead;
	@BindView(R.id.name) TextView mUserName;
	@BindView(R.id.time) TextView mTime;
	@BindView(R.id.content) TextView mTextView;
	@BindView(R.id.picture_view) PictureView mPictureView;
	@BindView(R.id.dot_icon) ImageView mDotIcon;
	@BindView(R.id.video_play_btn) ImageView mVideoIcon;
	@BindView(R.id.message_topic_btn) TextView mTopicBtn;

	public MessageItem(Context context) {
		this.context = context;
	}

	@Override
	public int getLayoutId() {
		return R.layout.item_message;
	}

	@Override
	public void bindViews(View view) {
		ButterKnife.bind(this, view);
	}

	@Override
	public void bindData(Message message, int position) {
		if (message == null) {
			return;
		}

		User user = message.user;
		mUserName.setText(user.name);
		mUserHead.updateView(user);
		mUserHead.isShowVip(false);
		mTime.setText(TimeUtils.formatTime(context, message.createTime));

		// RichTextParser adds spans to this text before it is set on the view.
		SpannableString text = new SpannableString(message.content);
		RichTextParser.parse(context, text, null);
		mTextView.setText(text);
		mTextView.setOnTouchListener(this);

		// Reset first because a reused row may still show the previous message's picture and tag.
		mPictureView.setVisibility(View.GONE);
		mPictureView.setTag(null);
		if (message.isUnread()) {
			mDotIcon.setVisibility(View.VISIBLE);
		} else {
			mDotIcon.setVisibility(View.GONE);
		}

		// Taps on the name act like taps on the avatar, without the click sound.
		mUserName.setOnClickListener(view -> mUserHead.performClickNoSound());

		Status status = message.status;
		// Only the first source present is shown, in this order: message image, first video cover,
		// first status picture; only the status-picture case stores the message as the view's tag.
		if (!TextUtils.isEmpty(message.image)) {
			ImageLoader2.load(message.image).into(mPictureView);
			mPictureView.setVisibility(View.VISIBLE);
			mVideoIcon.setVisibility(View.VISIBLE);
		} else if (status != null && CollectionUtils.isNotEmpty(status.videos)) {
			ImageLoader2.load(status.videos.get(0).imageUrl).into(mPictureView);
			mPictureView.setVisibility(View.VISIBLE);
			mVideoIcon.setVisibility(View.VISIBLE);
		} else if (status != null && CollectionUtils.isNotEmpty(status.pics)) {
			Pic pic = status.pics.get(0);
			mPictureView.setVisibility(View.VISIBLE);
			mPictureView.updateView(status, pic);
			mPictureView.setTag(message);
			mVideoIcon.setVisibility(View.GONE);
		} else {
			mPictureView.setVisibility(View.GONE);
			mVideoIcon.setVisibility(View.GONE);
		}

		// The topic button shows for type 5 or for a schema whose host is topic; the schema is
		// parsed only when it is non-empty.
		if (message.type == 5 || (!TextUtils.isEmpty(message.schema) && "topic".equals(Uri.parse(message.schema).getHost()))) {
			mTopicBtn.setVisibility(View.VISIBLE);
		} else {
			mTopicBtn.setVisibility(View.GONE);
		}
	}

	// Forwards taps on clickable spans in the message text and highlights them while pressed.
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		TextView widget = (TextView)v;
		// The spans found below are the ones RichTextParser attached, and selection is set on this
		// Spannable.
		Spannable buffer = Spannable.Factory.getInstance().newSpannable(widget.getText());
		int action = event.getAction();

		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
			int x = (int)event.getX();
			int y = (int)event.getY();

			// Converts the touch point to layout coordinates by subtracting padding and adding
			// scroll, then finds the line and the character offset under it.
			x -= widget.getTotalPaddingLeft();
			y -= widget.getTotalPaddingTop();

			x += widget.getScrollX();
			y += widget.getScrollY();

			Layout layout = widget.getLayout();
			int line = layout.getLineForVertical(y);
			int off = layout.getOffsetForHorizontal(line, x);

			// Only the first span at the offset is used.
			ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

			if (link.length != 0) {
				if (action == MotionEvent.ACTION_UP) {
					link[0].onClick(widget);
				} else if (action == MotionEvent.ACTION_DOWN) {
					Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
				}

				// Returning true consumes the touch on a link; touches off a link return false and
				// reach other listeners.
				return true;
			} else {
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
