// Stand-in for LoadToast (net.steamcrafted, not served): a spinner-and-text pill laid over the top of the
// activity's content view; show() displays it, success()/error() hide it.
package net.steamcrafted.loadtoast;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadToast {
    private final Context context;
    private final LinearLayout view;
    private final TextView text;
    private final ProgressBar progress;
    private final GradientDrawable background = new GradientDrawable();

    public LoadToast(Context context) {
        this.context = context;
        float dp = context.getResources().getDisplayMetrics().density;
        view = new LinearLayout(context);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setPadding((int) (12 * dp), (int) (6 * dp), (int) (16 * dp), (int) (6 * dp));
        background.setCornerRadius(24 * dp);
        background.setColor(0xffffffff);
        view.setBackground(background);
        progress = new ProgressBar(context);
        progress.setIndeterminate(true);
        view.addView(progress, new LinearLayout.LayoutParams((int) (28 * dp), (int) (28 * dp)));
        text = new TextView(context);
        text.setPadding((int) (8 * dp), 0, 0, 0);
        view.addView(text);
        view.setVisibility(ViewGroup.GONE);
    }

    public LoadToast setText(String message) {
        text.setText(message);
        return this;
    }

    public LoadToast setTranslationY(int pixels) {
        view.setTranslationY(pixels);
        return this;
    }

    public LoadToast setTextColor(int color) {
        text.setTextColor(color);
        return this;
    }

    public LoadToast setBackgroundColor(int color) {
        background.setColor(color);
        return this;
    }

    public LoadToast setProgressColor(int color) {
        progress.setIndeterminateTintList(ColorStateList.valueOf(color));
        return this;
    }

    public void show() {
        onMain(new Runnable() {
            @Override
            public void run() {
                if (view.getParent() == null && context instanceof Activity) {
                    ViewGroup content = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
                    if (content == null) return;
                    content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
                }
                view.bringToFront();
                view.setVisibility(ViewGroup.VISIBLE);
            }
        });
    }

    /**
     * LoadToast's success() shows a tick animation and error() a cross before the toast leaves.
     * Here both just hide the pill at once, with no mark or colour change.
     */
    public void success() {
        hide();
    }

    public void error() {
        hide();
    }

    private void hide() {
        onMain(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(ViewGroup.GONE);
            }
        });
    }

    private static void onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else new Handler(Looper.getMainLooper()).post(r);
    }
}
