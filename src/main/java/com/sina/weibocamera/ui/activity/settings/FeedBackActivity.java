/*
 * Collects free-text feedback of up to 300 characters and sends it together with the device maker
 * and model. The activity is its own text watcher: beforeTextChanged saves the text, and
 * afterTextChanged either restores that saved text when the limit is passed or updates the
 * remaining-count label and the send button color. Sending starts from the send button or from the
 * keyboard's send action, both through doSendFeedBack, which rejects empty text before any network
 * call. A successful send hides the keyboard and closes the screen shortly after.
 */
package com.sina.weibocamera.ui.activity.settings;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.utils.DelayHandler;
import com.sina.weibocamera.common.utils.KeyboardUtils;
import com.sina.weibocamera.common.utils.NetworkUtils;
import com.sina.weibocamera.common.utils.ToastUtils;
import com.sina.weibocamera.common.network.request.ApiException;
import com.sina.weibocamera.common.network.request.ApiResponse;
import com.sina.weibocamera.common.network.request.ResultSubscriber;
import com.sina.weibocamera.common.network.request.RxSchedulers;
import com.sina.weibocamera.manager.api.ApiHolder;
import com.weibo.balloonfish.R;

public class FeedBackActivity extends BaseActivity implements TextWatcher, Runnable {

    @BindView(R.id.back)
    TextView mBackView;
    @BindView(R.id.next)
    TextView mNextView;
    @BindView(R.id.edit_counter)
    TextView mCounter;
    @BindView(R.id.edittext)
    EditText mEditText;
    /**
     * Maximum character count, and also the starting value shown by the counter.
     */
    private static final int LENGTH = 300;
    /**
     * Text as it was just before the current edit; beforeTextChanged writes it and
     * afterTextChanged reads it when an edit pushes the length past LENGTH.
     */
    private String mSaved;
    /**
     * Runs the delayed keyboard hide and the delayed close after a successful send.
     */
    private DelayHandler mHandler = new DelayHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_feedback_act);
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        mCounter.setText(String.format(getResources().getString(R.string.format_camera_upload_edit_words),
                String.valueOf(LENGTH)));
        mBackView.setOnClickListener((view) -> {
            KeyboardUtils.hideKeyboard(this);
            FeedBackActivity.this.finish();
        });
        mNextView.setOnClickListener((View v) -> {
            doSendFeedBack();
        });
        // Grey marks the send button as idle while the field is empty; afterTextChanged changes it
        // once text is entered.
        mNextView.setTextColor(0xff9d9d9d);
        mEditText.requestFocusFromTouch();
        mEditText.addTextChangedListener(this);
        mEditText.setImeOptions(EditorInfo.IME_ACTION_SEND);
        mEditText.setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;
            switch (actionId) {
                case EditorInfo.IME_ACTION_SEND:
                    doSendFeedBack();
                    handled = true;
                    break;
            }
            return handled;
        });
        // Hides the keyboard 200 ms after the field takes focus, so the screen opens with the
        // field focused and the keyboard down.
        mHandler.postDelayed(() -> {
            KeyboardUtils.hideKeyboard(mEditText);
        }, 200);
    }

    private void doSendFeedBack() {
        String content = mEditText.getText().toString();
        // Only empty text is refused; text made only of spaces passes this check.
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show(R.string.feedback_content_is_null);
        } else {
            postFeedBack(content);
        }
    }

    @Override
    public void run() {
        KeyboardUtils.hideKeyboard(mEditText);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        mSaved = mEditText.getText().toString();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        int count = s.toString().length();
        // Example: with 295 characters, pasting 10 gives 305, so the 295-character text is
        // restored; that setText runs the watcher again with a count of 295, which sets the
        // counter to 5.
        if (count > LENGTH) {
            // Over the limit: restore the text from before this edit
            mEditText.setText(mSaved);
            mEditText.setSelection(mEditText.getText().toString().length());
        } else {
            mCounter.setText(String.format(getResources().getString(R.string.format_camera_upload_edit_words),
                    String.valueOf(LENGTH - count)));
        }
        // This also runs after the limit branch, so a restored text still leaves the send button
        // highlighted.
        if (count == 0) {
            mNextView.setTextColor(0xff9d9d9d);
        } else {
            mNextView.setTextColor(ContextCompat.getColor(this, R.color.common_highlight));
        }
    }

    private void postFeedBack(String content) {
        if (!NetworkUtils.isNetworkAvailable(FeedBackActivity.this)) {
            ToastUtils.show(R.string.network_error, R.drawable.toast_img_network);
            return;
        }
        ApiHolder.getService()
                .sendFeedback(content, Build.MANUFACTURER + " " + Build.MODEL)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ResultSubscriber(this) {
                    @Override
                    protected void onSuccess(ApiResponse httpResult) {
                        ToastUtils.show(R.string.feed_success, R.drawable.publish_toast_icon_success);
                        KeyboardUtils.hideKeyboard(FeedBackActivity.this);
                        mHandler.postDelayed(() -> FeedBackActivity.this.onBackPressed(), 300);
                    }

                    @Override
                    protected boolean onError(ApiException e) {
                        // The base handler is tried first; the generic failure toast appears only
                        // when that handler did not deal with the error, and true is returned
                        // either way.
                        if (!super.onError(e)) {
                            ToastUtils.show(R.string.feed_fail);
                        }
                        return true;
                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The keyboard is hidden whenever the screen pauses, whatever way the user leaves it.
        KeyboardUtils.hideKeyboard(this);
    }

    @Override
    public String getPageId() {
        return "30000214";
    }

}
