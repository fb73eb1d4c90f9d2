/*
 * Connects an AboutActivity to its views: the constructor finds each required view by id under the
 * given root and stores it in the matching field, and unbind releases those fields. A binding can
 * be unbound only once.
 */
package com.sina.weibocamera.ui.activity.settings;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weibo.balloonfish.R;

public class AboutActivity_ViewBinding implements Unbinder {
  private AboutActivity target;

  public AboutActivity_ViewBinding(AboutActivity target, View source) {
    this.target = target;

    target.mVersion = Utils.findRequiredViewAsType(source, R.id.version, "field 'mVersion'", TextView.class);
    target.mScore = Utils.findRequiredViewAsType(source, R.id.score, "field 'mScore'", TextView.class);
    target.mLogo = Utils.findRequiredViewAsType(source, R.id.logo_icon, "field 'mLogo'", ImageView.class);
  }

  @Override
  public void unbind() {
    AboutActivity target = this.target;
    // Dropping the target before the fields are nulled makes a second unbind call throw rather
    // than repeat the work.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mVersion = null;
    target.mScore = null;
    target.mLogo = null;
  }
}
