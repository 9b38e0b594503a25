/*
 * Base for horizontally scrolling views fed by an adapter. Subclasses supply getAdapter and
 * setAdapter. This class keeps the item-click listener for subclasses to call, and answers item
 * lookups by position through whatever adapter the subclass returns.
 */
package it.dortevio.mobile.plast18.twowaygridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.HorizontalScrollView;

/** A horizontally scrolling view whose items come from an adapter. */
public abstract class TwoWayAdapterView<T extends Adapter> extends HorizontalScrollView {

    public interface OnItemClickListener {
        void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id);
    }

    protected OnItemClickListener onItemClickListener;

    public TwoWayAdapterView(Context context) {
        super(context);
    }

    public TwoWayAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public abstract T getAdapter();

    public abstract void setAdapter(T adapter);

    public Object getItemAtPosition(int position) {
        T adapter = getAdapter();
        // Returns null when there is no adapter or the position is negative; any other position
        // goes straight to adapter.getItem.
        return adapter == null || position < 0 ? null : adapter.getItem(position);
    }
}
