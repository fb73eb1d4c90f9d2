/*
 * Edits the words and colour of a text sticker. It starts from the KEY_WORDS and KEY_COLOR extras,
 * with white when no colour is given. Tapping a swatch changes mColor and the text colour, and
 * Done returns the current text and colour. Cancel and back return the original extras instead.
 * Every exit goes through finishWith with RESULT_OK, so the caller always gets a result.
 */
package com.sina.weibocamera.camerakit.ui.activity.video;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.utils.DensityUtils;
import com.sina.weibocamera.common.utils.KeyboardUtils;

/**
 * Text and colour of a text sticker. In and out: KEY_WORDS and KEY_COLOR. Leaving without "done"
 * hands back what came in, so the caller restores its screen and keeps the sticker as it was.
 */
public class TextInputActivity extends BaseActivity {
    /**
     * Opaque ARGB colours; each gets one swatch, in this order.
     */
    private static final int[] COLORS = {0xFFFFFFFF, 0xFF000000, 0xFFFF8200, 0xFFFF3B30,
            0xFFFFCC00, 0xFF4CD964, 0xFF34AADC, 0xFFAF52DE};

    private EditText mInput;
    private int mColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_input);
        mInput = (EditText) findViewById(R.id.text_input_edit);
        String words = getIntent().getStringExtra("KEY_WORDS");
        mColor = getIntent().getIntExtra("KEY_COLOR", 0xFFFFFFFF);
        mInput.setText(words);
        // Places the cursor after any text passed in.
        mInput.setSelection(mInput.length());
        mInput.setTextColor(mColor);

        LinearLayout colors = (LinearLayout) findViewById(R.id.text_input_colors);
        // Swatches are 28 dp squares, with a quarter of that as margin on each side; at 84 px that
        // is 21 px.
        int size = DensityUtils.dp2px(28);
        for (int color : COLORS) {
            View swatch = new View(this);
            swatch.setBackgroundColor(color);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 4, 0, size / 4, 0);
            colors.addView(swatch, params);
            swatch.setOnClickListener(v -> {
                // Only mColor and the preview change here; nothing is returned until finishWith.
                mColor = color;
                mInput.setTextColor(color);
            });
        }
        findViewById(R.id.text_input_done).setOnClickListener(v -> finishWith(mInput.getText().toString(), mColor));
        findViewById(R.id.text_input_cancel).setOnClickListener(v -> onBackPressed());
        KeyboardUtils.showKeyboard(mInput);
    }

    @Override
    protected boolean isSupportSwipeBack() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // The values come from the incoming intent, so edits are dropped even though the result is
        // still RESULT_OK.
        finishWith(getIntent().getStringExtra("KEY_WORDS"), getIntent().getIntExtra("KEY_COLOR", 0xFFFFFFFF));
    }

    private void finishWith(String words, int color) {
        // The keyboard is hidden before finishing so it does not stay over the caller's screen.
        KeyboardUtils.hideKeyboard(this);
        Intent data = new Intent();
        data.putExtra("KEY_WORDS", words);
        data.putExtra("KEY_COLOR", color);
        setResult(RESULT_OK, data);
        finish();
    }
}
