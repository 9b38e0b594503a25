// Stand-in for AndroidSwipeLayout's BaseSwipeAdapter (not served): a BaseAdapter whose rows come from
// generateView/fillValues; in Mode.Single opening one row's SwipeLayout closes the others.
package com.daimajia.swipe.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.interfaces.SwipeAdapterInterface;
import com.daimajia.swipe.util.Attributes;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSwipeAdapter extends BaseAdapter implements SwipeAdapterInterface {
    private Attributes.Mode mode = Attributes.Mode.Multiple;
    private final List<SwipeLayout> shown = new ArrayList<>();

    public abstract View generateView(int position, ViewGroup parent);

    public abstract void fillValues(int position, View convertView);

    public void setMode(Attributes.Mode mode) {
        this.mode = mode;
    }

    /**
     * Unlike the library's adapter, this stub keeps no per-position open state, so a recycled row
     * is not restored or closed when reused. Its shown list only grows.
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = generateView(position, parent);
            SwipeLayout swipe = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
            if (swipe != null) {
                shown.add(swipe);
                swipe.addSwipeListener(new SimpleSwipeListener() {
                    @Override
                    public void onOpen(SwipeLayout layout) {
                        if (mode == Attributes.Mode.Single) {
                            for (SwipeLayout other : shown) {
                                if (other != layout) other.close();
                            }
                        }
                    }
                });
            }
        }
        fillValues(position, v);
        return v;
    }
}
