// Stand-in for the app's customised ResideMenuItem (not served): a clickable row with the icon (URL) and the
// label in the given colour, tagged with its Menu so that HomeActivity.onClick reads it from getTag().
package com.special.ResideMenu;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;

import it.dortevio.mobile.plast18.models.menu.Menu;

public class ResideMenuItem extends LinearLayout {

    public ResideMenuItem(Context context, String icon, int resCode, String label, int textColor, Menu menu) {
        this(context, icon, label, textColor, menu);
    }

    public ResideMenuItem(Context context, String icon, String label, int textColor, Menu menu) {
        super(context);
        float dp = context.getResources().getDisplayMetrics().density;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding((int) (16 * dp), (int) (12 * dp), (int) (16 * dp), (int) (12 * dp));
        setClickable(true);
        ImageView image = new ImageView(context);
        addView(image, new LayoutParams((int) (28 * dp), (int) (28 * dp)));
        if (icon != null) Ion.with(image).load(icon);
        TextView text = new TextView(context);
        text.setText(label);
        text.setTextColor(textColor);
        text.setTextSize(16);
        text.setPadding((int) (12 * dp), 0, 0, 0);
        addView(text);
        setTag(menu);
    }
}
