// Stand-in for the app's customised ResideMenu (not served): a full-window panel laid over the activity's decor
// view: a left column (scaleValue of the width) with the background picture and the items; a tap beside it closes it.
package com.special.ResideMenu;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.koushikdutta.ion.Ion;

public class ResideMenu extends FrameLayout {
    public static final int DIRECTION_LEFT = 0;

    private final ImageView background;
    private final FrameLayout column;
    private final LinearLayout leftMenu;
    private float scaleValue = 0.5f;

    public ResideMenu(Activity activity) {
        super(activity);
        setBackgroundColor(0x66000000);
        column = new FrameLayout(activity);
        column.setBackgroundColor(0xffffffff);
        column.setClickable(true);
        background = new ImageView(activity);
        background.setScaleType(ImageView.ScaleType.CENTER_CROP);
        column.addView(background, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        leftMenu = new LinearLayout(activity);
        leftMenu.setOrientation(LinearLayout.VERTICAL);
        ScrollView scrollView = new ScrollView(activity);
        scrollView.addView(leftMenu);
        column.addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setVisibility(GONE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMenu();
            }
        });
    }

    public void setBackground(String url) {
        Ion.with(background).load(url);
    }

    public void attachToActivity(Activity activity) {
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Here scaleValue is the column's share of the width (0.5 gives half), unlike ResideMenu,
     * where it is how far the activity shrinks when opened.
     */
    public void setScaleValue(float scaleValue) {
        this.scaleValue = scaleValue;
        requestLayout();
    }

    public void addMenuItem(ResideMenuItem item, int direction) {
        leftMenu.addView(item);
    }

    public void clearLeftMenu() {
        leftMenu.removeAllViews();
    }

    public void openMenu(int direction) {
        bringToFront();
        setVisibility(VISIBLE);
    }

    public void closeMenu() {
        setVisibility(GONE);
    }

    // The menu opens only through openMenu (no swipe gesture), so there is no gesture to keep off these views.
    public void addIgnoredView(View v) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        column.getLayoutParams().width = (int) (MeasureSpec.getSize(widthMeasureSpec) * scaleValue);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
