/*
 * Pinch and drag on this FrameLayout change a zoom factor and a pan offset. dispatchDraw paints
 * the children at pan + zoom * point, and dispatchTouchEvent maps each touch back through the
 * inverse transform, so children see their own coordinates. Every gesture update passes through
 * moved(), which clamps the pan and redraws. Once a gesture has moved or zoomed, children receive
 * a cancel instead of the move or up.
 */
package it.dortevio.mobile.plast18.manager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/** A container that zooms (pinch) and pans (drag) its content; the content gets touches in its own coordinates. */
public class ZoomView extends FrameLayout {

    /**
     * The upper bound for zoom, while 1 is the lower bound enforced in onScale.
     */
    private float maxZoom = 2f;
    private float zoom = 1f;
    /**
     * Screen offset of the content's origin. moved() keeps it between size * (1 - zoom) and 0.
     */
    private float panX;
    private float panY;
    private int gravity = Gravity.NO_GRAVITY;
    /**
     * Records whether the current gesture panned or zoomed. It is reset on each ACTION_DOWN.
     */
    private boolean moved;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector panDetector;

    public ZoomView(Context context) {
        this(context, null);
    }

    public ZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the new zoom to the range [1, maxZoom].
                float newZoom = Math.max(1f, Math.min(maxZoom, zoom * detector.getScaleFactor()));
                // Keeps the content point under the fingers still. With zoom 1, pan 0, focus 100
                // and scale factor 2, newZoom is 2 and pan becomes 100 - 100 * 2 = -100, so
                // content x 100 is drawn at -100 + 2 * 100 = 100, the same place as before.
                panX = detector.getFocusX() - (detector.getFocusX() - panX) * newZoom / zoom;
                panY = detector.getFocusY() - (detector.getFocusY() - panY) * newZoom / zoom;
                zoom = newZoom;
                moved();
                return true;
            }
        });
        panDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // onScroll distances are the previous position minus the current one, so
                // subtracting them moves the content with the finger.
                panX -= distanceX;
                panY -= distanceY;
                moved();
                return true;
            }
        });
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    /** Gravity of the content added afterwards; RelativeLayout.CENTER_IN_PARENT (as callers pass it) centres it. */
    public void setGravity(int gravity) {
        // CENTER_IN_PARENT is a RelativeLayout rule constant, not a Gravity flag, so it is mapped
        // to Gravity.CENTER. Any other value is used as Gravity as it stands.
        this.gravity = gravity == RelativeLayout.CENTER_IN_PARENT ? Gravity.CENTER : gravity;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Rebuilds the params as FrameLayout params that keep only width, height and the current
        // gravity. setGravity must therefore come before addView, and margins from the given
        // params are dropped.
        super.addView(child, index, new FrameLayout.LayoutParams(params.width, params.height, gravity));
    }

    private void moved() {
        moved = true;
        // With width 1000 and zoom 2, panX stays in [-1000, 0], so the scaled content always
        // covers the view. At zoom 1 both bounds are 0.
        panX = Math.min(0, Math.max(getWidth() * (1 - zoom), panX));
        panY = Math.min(0, Math.max(getHeight() * (1 - zoom), panY));
        invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            moved = false;
        }
        scaleDetector.onTouchEvent(ev);
        panDetector.onTouchEvent(ev);
        MotionEvent event = MotionEvent.obtain(ev);
        // Cancelling a gesture that panned or zoomed stops a child from treating the drag or pinch
        // as a click.
        if (moved && (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_MOVE)) {
            event.setAction(MotionEvent.ACTION_CANCEL);
        }
        // Inverse of the draw transform: content x = (screen x - panX) / zoom. With pan -100 and
        // zoom 2, a touch at 100 reaches the child at 100.
        Matrix matrix = new Matrix();
        matrix.setTranslate(-panX, -panY);
        matrix.postScale(1 / zoom, 1 / zoom);
        event.transform(matrix);
        super.dispatchTouchEvent(event);
        // Only the copy is transformed and recycled, so the caller's event is left unchanged.
        event.recycle();
        // Always returns true so the view keeps receiving the gesture even when no child takes
        // ACTION_DOWN.
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        // Translate and then scale, so content point p is drawn at pan + zoom * p, matching the
        // touch mapping.
        canvas.translate(panX, panY);
        canvas.scale(zoom, zoom);
        super.dispatchDraw(canvas);
        canvas.restore();
    }
}
