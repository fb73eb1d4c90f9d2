/*
 * Shows and changes who may comment, as one of two choices whose labels come from a string array
 * indexed by ALL and FOLLOWED. On opening, it asks the server for the current value, stores it in
 * CommentSettings and shows the matching label, falling back to the stored value when offline or
 * on error. Tapping the label opens an action sheet of the same labels and sends the picked
 * position to the server. The label is then redrawn from the stored value, which changes only when
 * the server accepts the new one.
 */
package com.sina.weibocamera.ui.activity.settings;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.utils.CommentSettings;
import com.sina.weibocamera.common.utils.NetworkUtils;
import com.sina.weibocamera.common.utils.ToastUtils;
import com.sina.weibocamera.common.network.request.ApiException;
import com.sina.weibocamera.common.network.request.ApiResponse;
import com.sina.weibocamera.common.network.request.HttpResultSubscriber;
import com.sina.weibocamera.common.network.request.ResultSubscriber;
import com.sina.weibocamera.common.network.request.RxSchedulers;
import com.sina.weibocamera.common.view.dialog.ActionSheetDialog;
import com.sina.weibocamera.manager.api.ApiHolder;
import com.sina.weibocamera.model.response.PrivacyResponse;
import com.weibo.balloonfish.R;

import java.util.ArrayList;

public class SettingPrivacyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * ALL and FOLLOWED serve both as stored values and as indexes into mDetailsArr, so the array
     * needs at least two entries in that order.
     */
    public static final int ALL = 0;
    public static final int FOLLOWED = 1;

    @BindView(R.id.details)
    TextView mDetails;
    /**
     * Holds the value picked in the action sheet and is set only there.
     */
    private int mCurrentComment;
    private String[] mDetailsArr;

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_privacy_activity);
        ButterKnife.bind(this);
        setTitle(R.string.privacy);
        mDetails.setOnClickListener(this);
        mDetailsArr = getResources().getStringArray(R.array.comment_choice_list);
        doGetPrivacy();
    }

    @Override
    public String getPageId() {
        return "30000212";
    }

    /**
     * A stored value other than ALL or FOLLOWED leaves the label unchanged.
     */
    void readLocalCache() {
        switch (CommentSettings.getCommentSetting()) {
            case ALL: {
                mDetails.setText(mDetailsArr[ALL]);
                break;
            }
            case FOLLOWED: {
                mDetails.setText(mDetailsArr[FOLLOWED]);
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.details: {
                ArrayList<ActionSheetDialog.ActionSheetItem> list = new ArrayList<ActionSheetDialog.ActionSheetItem>();
                // There is one sheet row per label, so row positions match the indexes used by ALL
                // and FOLLOWED.
                for (String title : mDetailsArr) {
                    ActionSheetDialog.ActionSheetItem item = new ActionSheetDialog.ActionSheetItem();
                    item.title = title;
                    item.textColor = Color.DKGRAY;
                    list.add(item);
                }
                new ActionSheetDialog(this)
                        .setItems(list)
                        .setOnItemClickListener((parent, view, position, id) -> {
                            // Because it starts from the stored value, a position other than 0 or
                            // 1 sends the current setting again.
                            mCurrentComment = CommentSettings.getCommentSetting();
                            if (position == ALL) {
                                mCurrentComment = ALL;
                            } else if (position == FOLLOWED) {
                                mCurrentComment = FOLLOWED;
                            }
                            doSetPrivacy(mCurrentComment);
                        })
                        .show();
                break;
            }
        }
    }


    private void doGetPrivacy() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.show(R.string.network_error, R.drawable.toast_img_network);
            readLocalCache();
            return;
        }
        ApiHolder.getService()
                .getPrivacySetting()
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new HttpResultSubscriber<PrivacyResponse>(this) {
                    @Override
                    protected void onSuccess(PrivacyResponse httpResult) {
                        // A server value of "1" maps to FOLLOWED and anything else maps to ALL;
                        // the result is stored before the label is set.
                        if (httpResult.isAllowComment.equals("1")) {
                            CommentSettings.setCommentSetting(FOLLOWED);
                            mDetails.setText(mDetailsArr[FOLLOWED]);
                        } else {
                            CommentSettings.setCommentSetting(ALL);
                            mDetails.setText(mDetailsArr[ALL]);
                        }
                    }

                    @Override
                    protected boolean onError(ApiException e) {
                        readLocalCache();
                        // After the stored label is shown, the base handler still deals with the
                        // error.
                        return super.onError(e);
                    }
                });
    }

    /**
     * Sends the chosen value as its decimal string, so FOLLOWED goes out as "1".
     */
    private void doSetPrivacy(final int privacy) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.show(R.string.network_error, R.drawable.toast_img_network);
            // When offline, no request is made and the label is redrawn from the stored value.
            readLocalCache();
            return;
        }
        ApiHolder.getService()
                .setPrivacySetting(String.valueOf(privacy))
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ResultSubscriber(this) {
                    @Override
                    protected void onSuccess(ApiResponse httpResult) {
                        // The stored value is written only after the server accepts, so
                        // readLocalCache then shows the new choice, while on failure it shows the
                        // old one.
                        CommentSettings.setCommentSetting(privacy);
                        readLocalCache();
                    }

                    @Override
                    protected boolean onError(ApiException e) {
                        readLocalCache();
                        return super.onError(e);
                    }
                });
    }
}
