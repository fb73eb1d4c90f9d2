/*
 * A full-screen popup that lets the user pick no shape, a circle or a line for a shift-shaft
 * effect, then move that shape on a MoveShaftView. ShaftSettings stores shape geometry as
 * fractions with y measured upward. The constructor scales it to pixels for the view, and drag-end
 * callbacks convert the view's pixels back into settings. Type buttons update the view, then the
 * settings, then report the old and new adjusters to the ShaftListener. Cancel, OK and the back
 * key each dismiss the popup before notifying the listener.
 */
package com.sina.weibocamera.camerakit.ui.view.moveshaft;

import android.animation.Animator;
import android.content.Context;
import android.graphics.PointF;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.process.tool.settings.ShaftSettings;
import com.sina.weibocamera.camerakit.process.tool.shape.CircleControl;
import com.sina.weibocamera.camerakit.process.tool.shape.LineControl;
import com.weibo.image.core.filter.Adjuster;

public class MoveShaftPopup extends PopupWindow {

    private LinearLayout noButton;
    private LinearLayout lineButton;
    private LinearLayout circleButton;
    /**
     * Assigned only near the end of the constructor, yet read by the button and drag callbacks,
     * which therefore rely on events arriving after construction finishes.
     */
    private MoveShaftView shaftView;

    public MoveShaftPopup(final Context context, int controlTopHeight, final ShaftSettings settings, final ShaftListener listener) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.vw_shift_shaft_popup, null);

        View toolPanel = popupView.findViewById(R.id.tool_panel);
        LinearLayout.LayoutParams toolPanelParams = (LinearLayout.LayoutParams) toolPanel.getLayoutParams();
        // Sets the tool panel to the caller's height; the cast requires the panel's parent in the
        // layout to be a LinearLayout.
        toolPanelParams.height = controlTopHeight;
        toolPanel.setLayoutParams(toolPanelParams);

        // control types: 0 = none, 1 = circle, 2 = line
        circleButton = (LinearLayout) popupView.findViewById(R.id.circle);
        circleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-tapping the current type skips the change and the listener call, but the
                // selection states below are still reapplied.
                if (settings.getControlType() != ShaftSettings.TYPE_CIRCLE) {
                    shaftView.setControlType(ShaftSettings.TYPE_CIRCLE);
                    // The adjuster is read before and after setControlType, so getAdjuster yields
                    // the adjuster for whichever type is current, giving the listener both the
                    // outgoing and incoming ones.
                    Adjuster from = settings.getAdjuster();
                    settings.setControlType(ShaftSettings.TYPE_CIRCLE);
                    Adjuster to = settings.getAdjuster();
                    listener.onTypeChanged(from, to);
                }

                noButton.setSelected(false);
                lineButton.setSelected(false);
                circleButton.setSelected(true);
            }
        });

        lineButton = (LinearLayout) popupView.findViewById(R.id.line);
        lineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (settings.getControlType() != ShaftSettings.TYPE_LINE) {
                    shaftView.setControlType(ShaftSettings.TYPE_LINE);
                    Adjuster from = settings.getAdjuster();
                    settings.setControlType(ShaftSettings.TYPE_LINE);
                    Adjuster to = settings.getAdjuster();
                    listener.onTypeChanged(from, to);
                }

                noButton.setSelected(false);
                lineButton.setSelected(true);
                circleButton.setSelected(false);
            }
        });

        noButton = (LinearLayout) popupView.findViewById(R.id.no);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (settings.getControlType() != ShaftSettings.TYPE_NONE) {
                    shaftView.setControlType(ShaftSettings.TYPE_NONE);
                    Adjuster from = settings.getAdjuster();
                    settings.setControlType(ShaftSettings.TYPE_NONE);
                    // Choosing none has no incoming adjuster, so the listener receives null as the
                    // target and must accept it.
                    listener.onTypeChanged(from, null);
                }

                noButton.setSelected(true);
                lineButton.setSelected(false);
                circleButton.setSelected(false);
            }
        });

        // Initial highlight mirrors the stored type; any value other than circle or line
        // highlights the none button.
        switch (settings.getControlType()) {
            case ShaftSettings.TYPE_CIRCLE:
                noButton.setSelected(false);
                lineButton.setSelected(false);
                circleButton.setSelected(true);
                break;
            case ShaftSettings.TYPE_LINE:
                noButton.setSelected(false);
                lineButton.setSelected(true);
                circleButton.setSelected(false);
                break;
            default:
                noButton.setSelected(true);
                lineButton.setSelected(false);
                circleButton.setSelected(false);
                break;
        }

        TextView title = (TextView) popupView.findViewById(R.id.title);
        title.setText(settings.getName());

        ImageView cancelView = (ImageView) popupView.findViewById(R.id.cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing happens before onCancel, so the listener runs with the popup already
                // closed; OK follows the same order.
                dismiss();
                listener.onCancel();
            }
        });

        ImageView okView = (ImageView) popupView.findViewById(R.id.ok);
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onConfirm();
            }
        });

        // Only the down event of the back key is consumed, so back acts as cancel once per press;
        // other keys fall through.
        popupView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;

                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    listener.onCancel();
                    result = true;
                }

                return result;
            }
        });

        setContentView(popupView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable so the popup takes key input, which the back-key listener on the content view
        // needs.
        setFocusable(true);

        // Screen width in pixels is the single scale for both axes when converting fractions to
        // view pixels.
        int windowWidth = context.getResources().getDisplayMetrics().widthPixels;

        shaftView = (MoveShaftView) popupView.findViewById(R.id.shift_shaft);

        final int controlType = settings.getControlType();
        final float circleRadius = settings.getCircle().getSize() * windowWidth;
        final PointF circleCenterPointF = settings.getCircle().getCenter();
        // The y fraction is flipped because view y grows downward: a center of (0.5, 0.25) on a
        // 1080 px wide screen becomes (540, 810), since (1 - 0.25) * 1080 = 810.
        final PointF circleCenter = new PointF(
                circleCenterPointF.x * windowWidth,
                (1 - circleCenterPointF.y) * windowWidth
        );
        // Line width is truncated to whole pixels, so 0.1234 of 1080 gives 133 rather than 133.27.
        final int lineWidth = (int) (settings.getLine().getWidth() * windowWidth);
        final PointF lineStartPoint = settings.getLine().getStart();
        final PointF lineEndPoint = settings.getLine().getEnd();
        final PointF lineCenterStart =
                new PointF(lineStartPoint.x * windowWidth, (1 - lineStartPoint.y) * windowWidth);
        final PointF lineCenterStop =
                new PointF(lineEndPoint.x * windowWidth, (1 - lineEndPoint.y) * windowWidth);
        // Every callback is empty; it is passed to init only because the signature requires a
        // listener.
        Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        };

        // Passes the pixel geometry and type, plus callbacks that write the view's state back into
        // the shared settings.
        shaftView.init(context, controlType, circleCenter, circleRadius, lineWidth,
                lineCenterStart, lineCenterStop, new MoveShaftView.ShaftDragListener() {
            @Override
            public void onReset() {
                // A reset zeroes only the scale of the active shape, leaving its position and size
                // untouched, and none changes nothing.
                switch (settings.getControlType()) {
                    case ShaftSettings.TYPE_CIRCLE:
                        settings.getCircle().setScale(0.0f);
                        break;
                    case ShaftSettings.TYPE_LINE:
                        settings.getLine().setScale(0.0f);
                        break;
                    default:
                        break;
                }
                // Both callbacks report a constant 0, so the listener learns that something
                // changed, not by how much.
                listener.onValueChanged(0);
            }

            @Override
            public void onDragEnd() {
                // Converts pixels back by dividing x and sizes by the view's width and y by its
                // height, so values match those set in the constructor only when the view is as
                // tall as the screen is wide; for example (540, 810) in a 1080 by 1080 view gives
                // (0.5, 0.25).
                switch (settings.getControlType()) {
                    case ShaftSettings.TYPE_CIRCLE:
                        PointF center = shaftView.getCircleCenter();
                        double radius = shaftView.getCircleRadius();
                        CircleControl circle = settings.getCircle();
                        // Scale is set back to 1 so a drag after a reset makes the shape take
                        // effect again.
                        circle.setScale(1.0f);
                        // Radius is stored relative to the view's width, matching how the
                        // constructor multiplied size by the screen width.
                        circle.setSize((float)radius / shaftView.getWidth());
                        circle.setCenter(new PointF(
                                center.x / shaftView.getWidth(),
                                (1 - center.y / shaftView.getHeight())));
                        break;

                    case ShaftSettings.TYPE_LINE:
                        PointF lineStart = shaftView.getLineCenterStart();
                        PointF lineStop = shaftView.getLineCenterEnd();
                        double lineWidth = shaftView.getLineWidth();
                        LineControl line = settings.getLine();
                        line.setScale(1.0f);
                        // Line width, like the circle radius, is stored relative to the view's
                        // width.
                        line.setWidth((float)lineWidth / shaftView.getWidth());
                        // Start and end are normalized independently with the same y flip, so the
                        // line's direction is kept in settings.
                        line.setStart(new PointF(
                                lineStart.x / shaftView.getWidth(),
                                (1 - lineStart.y / shaftView.getHeight())));
                        line.setEnd(new PointF(
                                lineStop.x / shaftView.getWidth(),
                                (1 - lineStop.y / shaftView.getHeight())));
                        break;

                    default:
                        break;
                }
                listener.onValueChanged(0);
            }
        }, animatorListener);


    }
}
