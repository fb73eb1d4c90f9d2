/*
 * Connects a FeedBackActivity to its back, send, counter and text-field views by looking each one
 * up by id under the given root with a type check, and clears those fields on unbind.
 */
package com.sina.weibocamera.ui.activity.settings;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weibo.balloonfish.R;

public class FeedBackActivity_ViewBinding implements Unbinder {
  private FeedBackActivity target;

  public FeedBackActivity_ViewBinding(FeedBackActivity target, View source) {
    this.target = target;

    target.mBackView = Utils.findRequiredViewAsType(source, R.id.back, "field 'mBackView'", TextView.class);
    target.mNextView = Utils.findRequiredViewAsType(source, R.id.next, "field 'mNextView'", TextView.class);
    target.mCounter = Utils.findRequiredViewAsType(source, R.id.edit_counter, "field 'mCounter'", TextView.class);
    target.mEditText = Utils.findRequiredViewAsType(source, R.id.edittext, "field 'mEditText'", EditText.class);
  }

  @Override
  public void unbind() {
    FeedBackActivity target = this.target;
    // Dropping the target first makes a second unbind throw instead of repeating; the fields are
    // then nulled so the activity no longer holds the views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBackView = null;
    target.mNextView = null;
    target.mCounter = null;
    target.mEditText = null;
  }
}
