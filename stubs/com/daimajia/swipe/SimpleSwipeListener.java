// Stand-in for AndroidSwipeLayout's SimpleSwipeListener (not served): no-op callbacks a
// SwipeLayout reports its sliding to; the app overrides the ones it needs.
package com.daimajia.swipe;

public class SimpleSwipeListener {
    public void onStartClose(SwipeLayout layout) {}

    public void onOpen(SwipeLayout layout) {}

    public void onClose(SwipeLayout layout) {}

    public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {}

    public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {}
}
