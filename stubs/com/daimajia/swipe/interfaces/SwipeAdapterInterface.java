// Stand-in for AndroidSwipeLayout's SwipeAdapterInterface (not served): names the row's SwipeLayout id.
package com.daimajia.swipe.interfaces;

public interface SwipeAdapterInterface {
    int getSwipeLayoutResourceId(int position);
}
