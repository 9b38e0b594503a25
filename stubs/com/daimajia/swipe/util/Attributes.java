// Stand-in for AndroidSwipeLayout's Attributes (not served): Single lets one row stay open at a time.
package com.daimajia.swipe.util;

public class Attributes {
    public enum Mode { Single, Multiple }
}
