/*
 * Edits the post text with a live count of what is left, and lets the topic be dropped by tapping
 * it. mTopicName holds the topic shown and returned; the text lives only in the input. Done and
 * back both close through finishWith, which always returns RESULT_OK: done with the current text
 * and topic, back with what the intent brought.
 */
package com.sina.weibocamera.camerakit.ui.activity.video;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.ui.view.LimitEditText;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.utils.KeyboardUtils;

/**
 * The message of a post, at most 140 (LimitEditText counting), and its topic, which can be
 * removed here. In: KEY_WORDS, KEY_TOPIC_NAME. Out: the same and KEY_ALLOWED_NUM, the budget
 * left. Leaving without "done" hands back what came in.
 */
public class WeiboTextInputActivity extends BaseActivity {
    private LimitEditText mInput;
    private TextView mNum;
    private TextView mTopic;
    private String mTopicName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weibo_text_input);
        mInput = (LimitEditText) findViewById(R.id.weibo_input_edit);
        mNum = (TextView) findViewById(R.id.weibo_input_num);
        mTopic = (TextView) findViewById(R.id.weibo_input_topic);
        mTopicName = getIntent().getStringExtra(VideoEditActivity.KEY_TOPIC_NAME);
        showTopic();
        // Clearing the name makes showTopic hide the view.
        mTopic.setOnClickListener(v -> {
            mTopicName = null;
            showTopic();
        });
        mInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Adding 0.5 and flooring rounds half up: 139.5 left shows 140, 0.5 shows 1.
                mNum.setText(String.valueOf((int) Math.floor(mInput.getRemaining() + 0.5)));
            }
        });
        // Set after the watcher is added so the counter fills in for the incoming text; the input
        // filter trims text over the limit, and the cursor goes to the end.
        mInput.setText(getIntent().getStringExtra("KEY_WORDS"));
        mInput.setSelection(mInput.length());
        findViewById(R.id.weibo_input_done).setOnClickListener(v -> finishWith(mInput.getText().toString(), mTopicName));
        findViewById(R.id.weibo_input_cancel).setOnClickListener(v -> onBackPressed());
        KeyboardUtils.showKeyboard(mInput);
    }

    private void showTopic() {
        mTopic.setVisibility(TextUtils.isEmpty(mTopicName) ? View.GONE : View.VISIBLE);
        mTopic.setText(getString(R.string.weibo_input_topic, mTopicName));
    }

    @Override
    protected boolean isSupportSwipeBack() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back discards edits, a removed topic included, by returning the values the intent
        // brought.
        finishWith(getIntent().getStringExtra("KEY_WORDS"), getIntent().getStringExtra(VideoEditActivity.KEY_TOPIC_NAME));
    }

    private void finishWith(String words, String topic) {
        KeyboardUtils.hideKeyboard(this);
        Intent data = new Intent();
        data.putExtra("KEY_WORDS", words);
        data.putExtra(VideoEditActivity.KEY_TOPIC_NAME, topic);
        // The budget is counted from the words actually returned, so on back it reflects the
        // original text.
        data.putExtra("KEY_ALLOWED_NUM", LimitEditText.remaining(words));
        setResult(RESULT_OK, data);
        finish();
    }
}
