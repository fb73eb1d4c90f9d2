/*
 * Connects a VideoCropActivity to its inflated layout. The constructor looks up five views by
 * resource id and stores them in the activity's fields, then attaches click listeners to the
 * cancel and done views that call the activity's handlers. unbind undoes all of this. Bind before
 * using those fields, and call unbind only once; after it the fields are null.
 */
package com.sina.weibocamera.camerakit.ui.activity.video;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.ui.view.VideoCropBar;
import com.sina.weibocamera.common.view.TextureVideoView;

public class VideoCropActivity_ViewBinding implements Unbinder {
  /**
   * Null once unbind has run, which is how a second unbind call is detected and rejected.
   */
  private VideoCropActivity target;

  /**
   * Held only so unbind can detach its listener; the activity never receives this view.
   */
  private View cancelView;

  private View doneView;

  public VideoCropActivity_ViewBinding(final VideoCropActivity target, View source) {
    this.target = target;

    // Each required lookup throws if the id is missing or the view has a different type, and the
    // quoted text names the field in the message, so a broken layout fails here at bind time.
    target.mVideoView = Utils.findRequiredViewAsType(source, R.id.crop_video_view, "field 'mVideoView'", TextureVideoView.class);
    target.mCropLayout = Utils.findRequiredView(source, R.id.crop_frame_layout, "field 'mCropLayout'");
    target.mFrameRecycler = Utils.findRequiredViewAsType(source, R.id.crop_frame_list, "field 'mFrameRecycler'", RecyclerView.class);
    target.mCropBar = Utils.findRequiredViewAsType(source, R.id.crop_bar, "field 'mCropBar'", VideoCropBar.class);
    target.mCutTimeTip = Utils.findRequiredViewAsType(source, R.id.crop_tip, "field 'mCutTimeTip'", TextView.class);
    cancelView = Utils.findRequiredView(source, R.id.crop_cancel, "method 'onCancelClick'");
    // The debouncing listener drops taps that arrive before its pending reset runs, so a quick
    // double tap calls onCancelClick once.
    cancelView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCancelClick();
      }
    });
    doneView = Utils.findRequiredView(source, R.id.crop_done, "method 'onDoneClick'");
    doneView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDoneClick();
      }
    });
  }

  @Override
  public void unbind() {
    VideoCropActivity target = this.target;
    // A second unbind throws rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mVideoView = null;
    target.mCropLayout = null;
    target.mFrameRecycler = null;
    target.mCropBar = null;
    target.mCutTimeTip = null;

    // Clearing the listeners releases the anonymous classes, which capture the activity through
    // the final target parameter.
    cancelView.setOnClickListener(null);
    cancelView = null;
    doneView.setOnClickListener(null);
    doneView = null;
  }
}
