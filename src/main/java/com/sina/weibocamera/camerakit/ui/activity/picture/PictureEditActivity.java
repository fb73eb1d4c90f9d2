/*
 * Loads the picture named by the incoming link's pic parameter and crops it to a centred square of
 * at most MAX_SIZE pixels. The square is shown at screen width, and mShown always holds the last
 * rendered version. The tilt-shift tool works on a copy of mShaftSettings, re-rendering on each
 * change, and copies the result back only on confirm. The chosen filter is never applied to pixels
 * here; only its id travels through openInWeibo. Done and share both save mShown, so they output
 * exactly what is on screen.
 */
package com.sina.weibocamera.camerakit.ui.activity.picture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.manager.FilterManager;
import com.sina.weibocamera.camerakit.model.entity.DestPic;
import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.sina.weibocamera.camerakit.model.event.EditPicEvent;
import com.sina.weibocamera.camerakit.process.tool.settings.ShaftSettings;
import com.sina.weibocamera.camerakit.process.tool.shape.CircleControl;
import com.sina.weibocamera.camerakit.process.tool.shape.LineControl;
import com.sina.weibocamera.camerakit.share.ShareHelper;
import com.sina.weibocamera.camerakit.ui.adapter.FiltersAdapter;
import com.sina.weibocamera.camerakit.ui.view.moveshaft.MoveShaftPopup;
import com.sina.weibocamera.camerakit.ui.view.moveshaft.MoveShaftView;
import com.sina.weibocamera.camerakit.ui.view.moveshaft.ShaftListener;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.model.entity.ShareItem;
import com.sina.weibocamera.common.utils.CollectionUtils;
import com.sina.weibocamera.common.utils.EventBusUtils;
import com.sina.weibocamera.common.utils.FileUtils;
import com.sina.weibocamera.common.utils.ScreenUtils;
import com.sina.weibocamera.common.utils.ToastUtils;
import com.weibo.image.core.filter.Adjuster;

import java.io.File;
import java.io.InputStream;
import java.util.List;

/**
 * Edits a picture handed over by a takephoto link (extras "from", 1 when the Weibo client sent it,
 * and key_uri, whose "pic" parameter names the picture): the square picture with a tilt-shift
 * blur, a filter for the Weibo client to apply, and sharing. "Done" saves the picture and, for
 * the Weibo client, hands it back through its picfilter link.
 */
@Route(path = "/camera/picture_edit")
public class PictureEditActivity extends BaseActivity {
    /**
     * The largest side, in pixels, that loadSquare keeps; bigger squares are scaled down to this.
     */
    private static final int MAX_SIZE = 1080;

    /**
     * 1 when the picture came from the sending client; this chooses the EditPicEvent state and
     * whether Done calls openInWeibo.
     */
    private int mFrom;
    private DestPic mDestPic;
    private Bitmap mSquare;
    /** mSquare blurred, computed at the first tilt-shift: every render draws its sharp part over a copy. */
    private Bitmap mBlurred;
    /**
     * The bitmap on screen and the one that gets saved; it is mSquare itself when no sharp shape
     * is active.
     */
    private Bitmap mShown;
    private ImageView mPicture;
    private FilterExt mFilter;
    private final ShaftSettings mShaftSettings = new ShaftSettings();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_edit);
        FilterManager.getInstance().attachActivity(this);
        mFrom = getIntent().getIntExtra("from", 0);
        Uri link = getIntent().getParcelableExtra("key_uri");
        // getQueryParameter throws on an opaque URI such as one with no slashes after the scheme,
        // so such a link is treated as having no picture.
        String pic = link == null || link.isOpaque() ? null : link.getQueryParameter("pic");
        if (!TextUtils.isEmpty(pic)) {
            // A value without a scheme is taken as a plain path, for example "/sdcard/a.jpg"
            // becomes a file URI; a value with a scheme is used as it is.
            Uri picUri = Uri.parse(pic).getScheme() == null ? Uri.fromFile(new File(pic)) : Uri.parse(pic);
            mDestPic = new DestPic(picUri, false, false);
            mSquare = loadSquare(picUri);
        }
        // Covers both a missing pic parameter and a picture that could not be opened or decoded.
        if (mSquare == null) {
            ToastUtils.show(R.string.picture_not_exist);
            finish();
            return;
        }
        mPicture = (ImageView) findViewById(R.id.picture_view);
        // The height is set to the screen width so the square picture fills a square view.
        mPicture.getLayoutParams().height = ScreenUtils.getScreenWidth();
        // First render with fresh settings; tiltShift returns mSquare unchanged unless a shape has
        // a positive scale.
        render(mShaftSettings);

        RecyclerView filters = (RecyclerView) findViewById(R.id.picture_filter_list);
        filters.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        FiltersAdapter adapter = new FiltersAdapter(this, (holder, position, view) -> {
            // mFilter only records the choice; the picture is not re-rendered, and the id is used
            // later by openInWeibo.
            mFilter = FilterManager.getInstance().getFilters().get(position);
            filters.getAdapter().notifyDataSetChanged();
        });
        // Each filter cell takes a fifth of the screen width, so five cells fill a row.
        adapter.setFilterItemWidth(ScreenUtils.getScreenWidth() / 5f);
        filters.setAdapter(adapter);

        findViewById(R.id.picture_close).setOnClickListener(v -> finish());
        findViewById(R.id.picture_shaft).setOnClickListener(v -> showShaftTool());
        findViewById(R.id.picture_share).setOnClickListener(v -> showShareItems());
        findViewById(R.id.picture_done).setOnClickListener(v -> {
            // mShown is saved rather than mSquare, so the tilt-shift blur is in the file.
            String path = FileUtils.saveBitmap(mShown);
            if (path == null) {
                ToastUtils.show(R.string.picture_save_failed);
                return;
            }
            CollectionUtils.notifyMediaScanner(this, path);
            if (mFrom == 1) {
                openInWeibo(path);
            } else {
                ToastUtils.show(R.string.picture_saved);
            }
            Bundle bundle = new Bundle();
            bundle.putString("key_path", path);
            bundle.putSerializable("key_pic", mDestPic);
            // The event state follows mFrom, and the bundle carries the saved path and the source
            // DestPic.
            EventBusUtils.post(new EditPicEvent(mFrom == 1 ? EditPicEvent.STATE_FROM_UPLOAD : EditPicEvent.STATE_NOT_FROM_UPLOAD, bundle));
            finish();
        });
    }

    @Override
    protected boolean isSupportSwipeBack() {
        return false;
    }

    /**
     * The centre square of the picture, at most MAX_SIZE wide.
     */
    private Bitmap loadSquare(Uri uri) {
        // The stream is closed by try-with-resources; any decode or I/O exception makes the method
        // return null.
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                return null;
            }
            // For a 4000 x 3000 picture, side is 3000 and the crop starts at (500, 0); it is then
            // scaled to 1080 x 1080.
            int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
            Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
            return side > MAX_SIZE ? Bitmap.createScaledBitmap(square, MAX_SIZE, MAX_SIZE, true) : square;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Shows the picture blurred outside the sharp circle or band of the settings.
     */
    private void render(ShaftSettings settings) {
        mShown = tiltShift(mSquare, settings);
        mPicture.setImageBitmap(mShown);
    }

    /**
     * The source, blurred outside the sharp circle or band of the settings. The blurred base
     * (scaled down to a sixteenth and back up) is made once.
     */
    private Bitmap tiltShift(Bitmap source, ShaftSettings settings) {
        // The source is square, so its width serves as the size for both axes.
        int size = source.getWidth();
        Path sharp = new Path();
        if (settings.getControlType() == ShaftSettings.TYPE_CIRCLE && settings.getCircle().getScale() > 0) {
            CircleControl circle = settings.getCircle();
            // Shape values are fractions with y counted from the bottom, hence 1 - y. A centre at
            // (0.5, 0.25) on a 1080 square lands at (540, 810), with the radius getSize() * 1080.
            sharp.addCircle(circle.getCenter().x * size, (1 - circle.getCenter().y) * size, circle.getSize() * size, Path.Direction.CW);
        } else if (settings.getControlType() == ShaftSettings.TYPE_LINE && settings.getLine().getScale() > 0) {
            LineControl line = settings.getLine();
            // The band is passed as a start point, a direction vector with its y sign flipped to
            // match the flipped axis, and a width, all scaled to pixels.
            MoveShaftView.addBand(sharp, line.getStart().x * size, (1 - line.getStart().y) * size,
                    (line.getEnd().x - line.getStart().x) * size, (line.getStart().y - line.getEnd().y) * size,
                    line.getWidth() * size);
        } else {
            // No shape is active, so the source itself is returned and nothing is copied.
            return source;
        }
        // The blur is cached from the first call; render always passes mSquare, so the cache
        // matches every later source.
        if (mBlurred == null) {
            // Shrinking to a sixteenth and scaling back up blurs the image: 1080 becomes 67 and
            // returns to 1080. Math.max keeps at least one pixel when the side is under 16.
            Bitmap small = Bitmap.createScaledBitmap(source, Math.max(1, size / 16), Math.max(1, size / 16), true);
            mBlurred = Bitmap.createScaledBitmap(small, size, size, true);
        }
        // A mutable copy leaves the cached blur untouched and can back a Canvas.
        Bitmap result = mBlurred.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        // The clip limits the sharp draw to the circle or band; everything outside keeps the
        // blurred pixels.
        canvas.clipPath(sharp);
        canvas.drawBitmap(source, 0, 0, null);
        return result;
    }

    /**
     * The tool works on a copy of the settings; confirm keeps the copy, cancel drops it.
     */
    private void showShaftTool() {
        ShaftSettings editing = new ShaftSettings();
        // The popup edits this copy, so previews never change mShaftSettings until confirm.
        copy(mShaftSettings, editing);
        MoveShaftPopup popup = new MoveShaftPopup(this, findViewById(R.id.picture_top_bar).getHeight(), editing, new ShaftListener() {
            @Override
            public void onTypeChanged(Adjuster from, Adjuster to) {
                render(editing);
            }

            @Override
            public void onValueChanged(float value) {
                render(editing);
            }

            @Override
            public void onCancel() {
                // Re-renders the kept settings, which undoes whatever the popup previewed.
                render(mShaftSettings);
            }

            @Override
            public void onConfirm() {
                copy(editing, mShaftSettings);
                render(mShaftSettings);
            }
        });
        popup.showAtLocation(mPicture, Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * Copies every field the tool edits; each point goes into a new PointF, so the two settings
     * never share point objects.
     */
    private static void copy(ShaftSettings from, ShaftSettings to) {
        to.setControlType(from.getControlType());
        to.getCircle().setCenter(new PointF(from.getCircle().getCenter().x, from.getCircle().getCenter().y));
        to.getCircle().setSize(from.getCircle().getSize());
        to.getCircle().setScale(from.getCircle().getScale());
        to.getLine().setStart(new PointF(from.getLine().getStart().x, from.getLine().getStart().y));
        to.getLine().setEnd(new PointF(from.getLine().getEnd().x, from.getLine().getEnd().y));
        to.getLine().setWidth(from.getLine().getWidth());
        to.getLine().setScale(from.getLine().getScale());
    }

    private void showShareItems() {
        List<ShareItem> items = ShareHelper.getShareItems(this);
        if (items.isEmpty()) {
            ToastUtils.show(R.string.picture_no_share);
            return;
        }
        LinearLayout bar = (LinearLayout) findViewById(R.id.picture_share_bar);
        // The bar is rebuilt on each tap, and clearing it first avoids duplicate items.
        bar.removeAllViews();
        for (ShareItem item : items) {
            TextView view = new TextView(this);
            view.setText(item.shareName);
            view.setTextColor(0xFFFFFFFF);
            view.setGravity(Gravity.CENTER);
            view.setCompoundDrawablesWithIntrinsicBounds(0, item.shareIcon, 0, 0);
            // Zero width with weight 1 gives every share item an equal share of the bar.
            bar.addView(view, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            view.setOnClickListener(v -> {
                // mShown is saved at tap time, so the share carries the current render.
                String path = FileUtils.saveBitmap(mShown);
                if (path == null) {
                    ToastUtils.show(R.string.picture_save_failed);
                } else if (item.type == 1) {
                    openInWeibo(path);
                } else {
                    ShareHelper.shareTo(this, path, item.type);
                }
            });
        }
        bar.setVisibility(View.VISIBLE);
    }

    /**
     * Hands the picture, with the chosen filter, to the Weibo client's filter page.
     */
    private void openInWeibo(String path) {
        // No choice, or a filter whose id is 0, sends a null filter id.
        String filterId = mFilter == null || mFilter.getId() == 0 ? null : String.valueOf(mFilter.getId());
        ShareHelper.openPicFilter(this, Uri.fromFile(new File(path)), filterId, null, null, null, null, null, "", "",
                String.valueOf(mFrom), "");
    }
}
