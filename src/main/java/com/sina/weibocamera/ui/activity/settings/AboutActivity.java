/*
 * Shows the about screen: once the layout is inflated and bound, it writes a version label and
 * makes taps on the score text open an app-store details page. If no installed app can handle that
 * store link, a toast is shown instead.
 */
package com.sina.weibocamera.ui.activity.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.utils.ToastUtils;
import com.weibo.balloonfish.R;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.version)
    TextView mVersion;
    @BindView(R.id.score)
    TextView mScore;
    @BindView(R.id.logo_icon)
    ImageView mLogo;

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    public String getPageId() {
        return "30000215";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_about_act);
        // Must run after setContentView, because binding looks up the score, version and logo
        // views in the inflated layout.
        ButterKnife.bind(this);
        setTitle(R.string.about);
        initView();
    }

    private void initView() {
        mScore.setOnClickListener(this);
        mLogo.setOnClickListener(this);
        // The label is the localized prefix with a fixed version string appended.
        String version = getString(R.string.about_version) + "1.0.0";
        mVersion.setText(version);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.score: {
                jumpToScore();
                break;
            }
        }
    }
    private void jumpToScore() {
        try {
            Uri url = Uri.parse("market://details?id=com.example.photocam");
            Intent intent = new Intent(Intent.ACTION_VIEW, url);
            startActivity(intent);
        } catch (Exception e) {
            ToastUtils.show(getString(R.string.no_app_store));
        }
    }
}
