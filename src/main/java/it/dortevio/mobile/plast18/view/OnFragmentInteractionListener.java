package it.dortevio.mobile.plast18.view;

import android.support.v4.app.Fragment;

import com.special.ResideMenu.ResideMenu;

/**
 * This interface must be implemented by activities that contain this
 * fragment to allow an interaction in this fragment to be communicated
 * to the activity and potentially other fragments contained in that
 * activity.
 */
public interface OnFragmentInteractionListener {
    public void setContentFragment(Fragment fragment, boolean addToBackStack);

    public ResideMenu getResideMenu();

    public void showTab(int position);

    public void hideTab();
}
