/*
 * Builds its star views once in the constructor and relies on them being the first five children.
 * setRating is the one place that both stores the value and recolours the stars, and a tap goes
 * through it before the listener is told of the change.
 */
package it.dortevio.mobile.plast18.properratingbar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A row of five star ticks; with a listener set, a tap on a tick picks that rating. */
public class ProperRatingBar extends LinearLayout {

    private static final int TICKS = 5;

    private int rating;
    private RatingListener listener;

    public ProperRatingBar(Context context) {
        this(context, null);
    }

    public ProperRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 1; i <= TICKS; i++) {
            // A final copy of the loop counter for the click handler, so the ticks carry the
            // values 1 to 5.
            final int value = i;
            TextView tick = new TextView(context);
            tick.setText("\u2605");
            tick.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
            tick.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, a tap is ignored and the rating stays as it was.
                    if (listener != null) {
                        setRating(value);
                        listener.onRatePicked(ProperRatingBar.this);
                    }
                }
            });
            addView(tick);
        }
        // Greys all five stars, so the bar starts at rating 0.
        setRating(0);
    }

    public void setListener(RatingListener listener) {
        this.listener = listener;
    }

    public int getRating() {
        return rating;
    }

    /**
     * Neither clamps the value nor notifies the listener. Stars whose index is below rating turn
     * amber: rating 3 colours indices 0 to 2, 7 colours all five, and a negative value colours
     * none.
     */
    public void setRating(int rating) {
        this.rating = rating;
        for (int i = 0; i < TICKS; i++) {
            ((TextView) getChildAt(i)).setTextColor(i < rating ? Color.rgb(255, 193, 7) : Color.LTGRAY);
        }
    }
}
