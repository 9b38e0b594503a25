// Stand-in for AndroidSwipeLayout's SwipeLayout (not served): child 0 is the bottom view, laid against
// the right edge; the last child is the surface, which a right-to-left drag (or open()) slides aside to reveal it.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeLayout extends FrameLayout {
    public enum Status { Middle, Open, Close }

    public interface DoubleClickListener {
        void onDoubleClick(SwipeLayout layout, boolean surface);
    }

    private final List<SimpleSwipeListener> listeners = new ArrayList<>();
    private final int slop;
    private DoubleClickListener doubleClickListener;
    private float downX, downY, startOffset, offset;
    private boolean dragging, wantOpen;
    private long lastTap;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addSwipeListener(SimpleSwipeListener listener) {
        listeners.add(listener);
    }

    public void setOnDoubleClickListener(DoubleClickListener listener) {
        doubleClickListener = listener;
    }

    public Status getOpenStatus() {
        if (offset == 0) return Status.Close;
        return -offset >= range() ? Status.Open : Status.Middle;
    }

    public void open() {
        wantOpen = true;
        // The library's open() slides the surface with an animation by default. Here the offset
        // jumps straight to fully open, and close() likewise jumps to closed.
        setOffset(-range());
    }

    public void close() {
        wantOpen = false;
        setOffset(0);
    }

    private int range() {
        return getChildCount() < 2 ? 0 : getChildAt(0).getMeasuredWidth();
    }

    private void setOffset(float x) {
        if (getChildCount() < 2) return;
        x = Math.max(-range(), Math.min(0, x));
        if (x == offset) return;
        Status before = getOpenStatus();
        offset = x;
        getChildAt(getChildCount() - 1).setTranslationX(x);
        getChildAt(0).setVisibility(x == 0 ? INVISIBLE : VISIBLE);
        Status now = getOpenStatus();
        // The library also calls onStartOpen when a swipe begins from the closed state. This loop
        // never calls it and only calls onStartClose when leaving Open.
        for (SimpleSwipeListener l : new ArrayList<>(listeners)) {
            if (before == Status.Open && now != Status.Open) l.onStartClose(this);
            l.onUpdate(this, (int) x, 0);
            if (now != before && now == Status.Open) l.onOpen(this);
            if (now != before && now == Status.Close) l.onClose(this);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() >= 2) getChildAt(0).setVisibility(INVISIBLE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getChildCount() < 2) return;
        View bottom = getChildAt(0);
        bottom.measure(MeasureSpec.makeMeasureSpec(Math.min(bottom.getMeasuredWidth(), getMeasuredWidth()), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getChildCount() < 2) return;
        View b = getChildAt(0);
        b.layout(getWidth() - b.getMeasuredWidth(), 0, getWidth(), getHeight());
        if (!dragging) setOffset(wantOpen ? -range() : 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean wasDragging = dragging;
        track(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && !wasDragging) performAdapterViewItemClick();
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean wasDragging = dragging;
        boolean handled = super.dispatchTouchEvent(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && !wasDragging && doubleClickListener != null) {
            long now = ev.getEventTime();
            if (now - lastTap < ViewConfiguration.getDoubleTapTimeout()) {
                lastTap = 0;
                doubleClickListener.onDoubleClick(this, ev.getX() < getWidth() + offset);
            } else {
                lastTap = now;
            }
        }
        return handled;
    }

    private boolean track(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                startOffset = offset;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (!dragging && Math.abs(dx) > slop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) setOffset(startOffset + dx);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // The library passes the release velocities to onHandRelease; here both are
                    // always 0. The open or close choice below rests only on the offset: for
                    // example, with a 200 px bottom view an offset of -120 opens and -80 closes.
                    for (SimpleSwipeListener l : new ArrayList<>(listeners)) l.onHandRelease(this, 0, 0);
                    if (-offset > range() / 2f) open();
                    else close();
                    return true;
                }
                break;
        }
        return dragging;
    }

    private void performAdapterViewItemClick() {
        View row = this;
        ViewParent p = getParent();
        while (p instanceof View && !(p instanceof AdapterView)) {
            row = (View) p;
            p = p.getParent();
        }
        if (p instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) p;
            int position = list.getPositionForView(row);
            if (position != AdapterView.INVALID_POSITION) list.performItemClick(row, position, list.getItemIdAtPosition(position));
        }
    }
}
