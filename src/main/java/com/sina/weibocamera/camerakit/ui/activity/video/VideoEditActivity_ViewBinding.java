/*
 * Connects a VideoEditActivity to its inflated layout by looking up thirty-two views by resource
 * id and storing them in the activity's fields. The views include the preview container, the
 * music, sound, save, text, effect and beauty controls, the publish and share panels, and the bars
 * and mask. The constructor only assigns fields and attaches no listeners, so the activity itself
 * must wire any click handling. unbind nulls the same fields in the same order. It must be called
 * at most once, and the fields are unusable until construction finishes and again after unbind.
 */
package com.sina.weibocamera.camerakit.ui.activity.video;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.camerakit.R;
import com.weibo.image.core.view.ProcessRelativeContainer;

public class VideoEditActivity_ViewBinding implements Unbinder {
  /**
   * The only state this binding keeps. Null after unbind, which lets a repeated unbind be
   * detected.
   */
  private VideoEditActivity target;

  public VideoEditActivity_ViewBinding(VideoEditActivity target, View source) {
    this.target = target;

    // Required lookups throw when the id is absent from the source view or the found view is not
    // of the requested class. A layout change that drops or retypes any of these ids therefore
    // fails during construction, not at first use.
    target.mPreviewFrameLayout = Utils.findRequiredViewAsType(source, R.id.frame, "field 'mPreviewFrameLayout'", ProcessRelativeContainer.class);
    target.mMusicButton = Utils.findRequiredViewAsType(source, R.id.music_btn, "field 'mMusicButton'", RelativeLayout.class);
    target.mMusicCover = Utils.findRequiredViewAsType(source, R.id.music_cover, "field 'mMusicCover'", ImageView.class);
    target.mMusicCoverMask = Utils.findRequiredViewAsType(source, R.id.music_cover_mask, "field 'mMusicCoverMask'", ImageView.class);
    target.mMusicName = Utils.findRequiredViewAsType(source, R.id.music_name, "field 'mMusicName'", TextView.class);
    target.mSoundButton = Utils.findRequiredViewAsType(source, R.id.sound_btn, "field 'mSoundButton'", TextView.class);
    target.mSaveButton = Utils.findRequiredViewAsType(source, R.id.save_btn, "field 'mSaveButton'", ImageView.class);
    target.mSaveToast = Utils.findRequiredViewAsType(source, R.id.save_toast, "field 'mSaveToast'", LinearLayout.class);
    target.mTextBtn = Utils.findRequiredViewAsType(source, R.id.text_btn, "field 'mTextBtn'", TextView.class);
    target.mEffectBtn = Utils.findRequiredViewAsType(source, R.id.effect_btn, "field 'mEffectBtn'", TextView.class);
    target.mBeautyBtn = Utils.findRequiredViewAsType(source, R.id.beauty_btn, "field 'mBeautyBtn'", TextView.class);
    target.mTextContainer = Utils.findRequiredViewAsType(source, R.id.text_container_layout, "field 'mTextContainer'", RelativeLayout.class);
    target.mBack = Utils.findRequiredViewAsType(source, R.id.back, "field 'mBack'", ImageView.class);
    target.mShareView = Utils.findRequiredViewAsType(source, R.id.share_view, "field 'mShareView'", ImageView.class);
    target.mPublish = Utils.findRequiredViewAsType(source, R.id.publish, "field 'mPublish'", ImageView.class);
    // No class is requested here, so the field receives a plain View. The same holds for the
    // message bar, the top and right bars, and the filter mask.
    target.mPublishLayout = Utils.findRequiredView(source, R.id.publish_layout, "field 'mPublishLayout'");
    target.mPublishWeibo = Utils.findRequiredViewAsType(source, R.id.publish_weibo, "field 'mPublishWeibo'", TextView.class);
    target.mPublishStory = Utils.findRequiredViewAsType(source, R.id.publish_story, "field 'mPublishStory'", TextView.class);
    target.mWeixin = Utils.findRequiredViewAsType(source, R.id.weixin, "field 'mWeixin'", TextView.class);
    target.mFriend = Utils.findRequiredViewAsType(source, R.id.friend, "field 'mFriend'", TextView.class);
    target.mQzone = Utils.findRequiredViewAsType(source, R.id.qzone, "field 'mQzone'", TextView.class);
    target.mQq = Utils.findRequiredViewAsType(source, R.id.qq, "field 'mQq'", TextView.class);
    target.mCancel = Utils.findRequiredViewAsType(source, R.id.cancel, "field 'mCancel'", ImageView.class);
    target.mShareLayout = Utils.findRequiredViewAsType(source, R.id.share_layout, "field 'mShareLayout'", LinearLayout.class);
    target.mShareMessage = Utils.findRequiredViewAsType(source, R.id.message_text, "field 'mShareMessage'", TextView.class);
    target.mShareMessageBar = Utils.findRequiredView(source, R.id.message_bar, "field 'mShareMessageBar'");
    target.mAddTopic = Utils.findRequiredViewAsType(source, R.id.add_topic, "field 'mAddTopic'", TextView.class);
    target.mAtFriends = Utils.findRequiredViewAsType(source, R.id.at_friends, "field 'mAtFriends'", TextView.class);
    target.mShareMessageNum = Utils.findRequiredViewAsType(source, R.id.message_text_num, "field 'mShareMessageNum'", TextView.class);
    target.mTopBar = Utils.findRequiredView(source, R.id.process_topbar, "field 'mTopBar'");
    target.mRightBar = Utils.findRequiredView(source, R.id.process_rightbar, "field 'mRightBar'");
    // Last binding; every field is assigned before the constructor returns, so a partly bound
    // activity is only possible if a lookup above throws.
    target.mFilterShowMask = Utils.findRequiredView(source, R.id.filter_mask, "field 'mFilterShowMask'");
  }

  @Override
  public void unbind() {
    VideoEditActivity target = this.target;
    // Calling unbind twice throws instead of being ignored.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields, so even if a later line threw, this binding
    // would already count as unbound.
    this.target = null;

    // Every field assigned in the constructor is reset here, so the activity holds no view
    // references after unbind. A field added to the constructor but not to this list would stay
    // referenced.
    target.mPreviewFrameLayout = null;
    target.mMusicButton = null;
    target.mMusicCover = null;
    target.mMusicCoverMask = null;
    target.mMusicName = null;
    target.mSoundButton = null;
    target.mSaveButton = null;
    target.mSaveToast = null;
    target.mTextBtn = null;
    target.mEffectBtn = null;
    target.mBeautyBtn = null;
    target.mTextContainer = null;
    target.mBack = null;
    target.mShareView = null;
    target.mPublish = null;
    target.mPublishLayout = null;
    target.mPublishWeibo = null;
    target.mPublishStory = null;
    target.mWeixin = null;
    target.mFriend = null;
    target.mQzone = null;
    target.mQq = null;
    target.mCancel = null;
    target.mShareLayout = null;
    target.mShareMessage = null;
    target.mShareMessageBar = null;
    target.mAddTopic = null;
    target.mAtFriends = null;
    target.mShareMessageNum = null;
    target.mTopBar = null;
    target.mRightBar = null;
    // Completes the reset; the binding now holds nothing and cannot be reused.
    target.mFilterShowMask = null;
  }
}
