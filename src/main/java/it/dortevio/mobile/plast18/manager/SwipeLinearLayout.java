/*
 * Detects a leftward fling over this layout and reports it to a registered listener.
 * onInterceptTouchEvent records where each gesture goes down and takes the gesture from child
 * views once movement turns mostly sideways; later events reach onTouchEvent, which feeds a
 * GestureDetector whose inner listener measures the fling from that recorded start.
 */
package it.dortevio.mobile.plast18.manager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public class SwipeLinearLayout extends LinearLayout {
    /**
     * Set only on ACTION_DOWN in onInterceptTouchEvent; the fling check also measures from it.
     */
    private int lastMotionX;
    private int lastMotionY;
    private GestureDetector gestureDetector = new GestureDetector(getContext(), new LeftSwipeListener());
    private OnSwipeListener listener;

    public SwipeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();

        if (action == MotionEvent.ACTION_DOWN) {
            lastMotionX = (int) ev.getX();
            lastMotionY = (int) ev.getY();
        }

        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        int touchSlop = configuration.getScaledTouchSlop();

        int x = (int) ev.getX();
        int y = (int) ev.getY();
        int xDiff = Math.abs(x - lastMotionX);
        int yDiff = Math.abs(y - lastMotionY);

        // With a slop of 16, moving 30 px right and 10 down gives true, while 10 right and 30 down
        // gives false.
        boolean isSwipingSideways = xDiff > touchSlop && xDiff > yDiff;

        // Take over the gesture only while moving mostly horizontally
        return ((action == MotionEvent.ACTION_MOVE) && (isSwipingSideways));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning true on ACTION_DOWN keeps the rest of the gesture arriving here even when the
        // detector consumes nothing.
        return gestureDetector.onTouchEvent(ev) || ev.getAction() == MotionEvent.ACTION_DOWN;
    }


    private class LeftSwipeListener extends GestureDetector.SimpleOnGestureListener {
        private static final int SWIPE_MIN_DISTANCE = 120;
        private static final int SWIPE_THRESHOLD_VELOCITY = 1200;

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
            // Only the size of the speed is checked; for example, going down at 400 and ending at
            // 250 gives 150 > 120.
            boolean swipedLeft = lastMotionX - event2.getX() > SWIPE_MIN_DISTANCE
                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY;

            if (swipedLeft  && listener != null) {
                listener.onSwipeLeft();
                return true;
            }

            return false;
        }
    }

    public interface OnSwipeListener {
        void onSwipeLeft();
    }
}
