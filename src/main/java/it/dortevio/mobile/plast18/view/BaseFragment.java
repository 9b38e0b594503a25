/*
 * Base for the app's fragments: on attach it requires the host activity to implement
 * OnFragmentInteractionListener and keeps it in mListener until detach, so subclasses call the
 * host through it. It also offers a loading toast colored from stored defaults, a back-press flag
 * the host can query, and helpers measuring the theme's action bar size and the content view
 * height.
 */
package it.dortevio.mobile.plast18.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.util.TypedValue;

import com.tsengvn.typekit.TypekitContextWrapper;

import it.dortevio.mobile.plast18.R;
import it.dortevio.mobile.plast18.manager.CommonMethods;

import net.steamcrafted.loadtoast.LoadToast;

public abstract class BaseFragment extends Fragment {

    /**
     * Holds the toast made by the latest showProgressDialog call; closeProgressDialog acts on it
     * and does nothing until one has been shown.
     */
    private LoadToast loadToast;
    private boolean openMenuOnBackPress = false;

    protected OnFragmentInteractionListener mListener;


    protected void showProgressDialog() {

        loadToast = new LoadToast(getActivity());
        loadToast.setText(getString(R.string.Loading));
        loadToast.setTranslationY(100);
        // A stored color string such as "#FF3366" replaces the gray fallback; Color.parseColor
        // throws IllegalArgumentException if it cannot parse the string.
        String backgroundLoadToast = CommonMethods.getStringFromDefaults(getActivity(), "exhibitor_background");
        int color = Color.GRAY;
        if (backgroundLoadToast != null)
            color = Color.parseColor(backgroundLoadToast);
        loadToast.setTextColor(Color.BLACK).setBackgroundColor(color).setProgressColor(Color.WHITE);
        loadToast.show();
    }

    protected void closeProgressDialog(boolean error) {
        if (loadToast != null) {
            if (error)
                loadToast.error();
            else
                loadToast.success();
        }
    }


    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        TypekitContextWrapper.wrap(activity);

        // Rethrowing gives a clearer message when the host activity does not implement the
        // listener.
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public boolean openMenuOnBackPress() {
        return openMenuOnBackPress;
    }

    public void setOpenMenuOnBackPress(boolean openMenuOnBackPress) {
        this.openMenuOnBackPress = openMenuOnBackPress;
    }

    protected int getActionBarSize() {
        Activity c = getActivity();
        if (c != null) {
            TypedValue typedValue = new TypedValue();
            int[] textSizeAttr = new int[] { R.attr.actionBarSize };
            int r = 0;
            TypedArray a = c.obtainStyledAttributes(typedValue.data, textSizeAttr);
            // Reads index 0 of the one-attribute array from the activity theme, giving -1 if the
            // theme does not define it; with no activity attached the method returns 0.
            r = a.getDimensionPixelSize(r, -1);
            a.recycle();
            return r;
        }
        else
            return 0;
    }

    protected int getScreenHeight() {
        Activity activity = getActivity();
        if (activity == null)
            return 0;

        // The content view reports a height of 0 until it has been laid out.
        return activity.findViewById(android.R.id.content).getHeight();
    }

}
