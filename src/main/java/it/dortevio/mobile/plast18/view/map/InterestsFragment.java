/*
 * Shows the interests screen and sets up its custom action bar. The layout is inflated in
 * onCreateView. Once the activity exists, the root view is registered with the activity's reside
 * menu as an ignored view. On every start the action bar is rebuilt with a title taken from the
 * "menu" argument, and the listener is told to show tab 0.
 */
package it.dortevio.mobile.plast18.view.map;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import it.dortevio.mobile.plast18.R;
import it.dortevio.mobile.plast18.manager.CommonMethods;
import it.dortevio.mobile.plast18.models.menu.Menu;
import it.dortevio.mobile.plast18.view.BaseFragment;
import it.dortevio.mobile.plast18.view.HomeActivity;

import java.util.Locale;

public class
InterestsFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_interests, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The instance is kept across activity recreation, and the root view is then excluded from
        // the reside menu's handling.
        setRetainInstance(true);
        ((HomeActivity) getActivity()).getResideMenu().addIgnoredView(getView());
        this.getArguments();
    }


    @Override
    public void onStart() {
        super.onStart();
        // The action bar is rebuilt before the tab is shown, so each return to this fragment
        // replaces any custom view another screen installed.
        this.initActionBar();
        mListener.showTab(0);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void initActionBar() {
        ActionBar actionBar = ((HomeActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        // The view is inflated with no parent. It only gets the Toolbar as parent through
        // setCustomView, so the getParent call below must run after that line or it returns null.
        View mCustomView = getActivity().getLayoutInflater().inflate(R.layout.actionbar, null);
        ((HomeActivity) getActivity()).getResideMenu().addIgnoredView(mCustomView);
        actionBar.setCustomView(mCustomView);

        Toolbar parent = (Toolbar) mCustomView.getParent();
        TextView textViewTitle = (TextView) mCustomView.findViewById(R.id.textViewTitle);
        CommonMethods.toolbarBackground(getActivity(), parent, textViewTitle);
        // Clears the toolbar's default start and end insets so the custom view can span its full
        // width.
        parent.setContentInsetsAbsolute(0, 0);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            Menu menu = (Menu) bundle.getParcelable("menu");
            if (menu != null) {
                String language = CommonMethods.getStringFromDefaults(getActivity(), "language");
                // A contains check means a stored value such as "it_IT" still matches. A language
                // matching neither code leaves the layout's default title.
                if (language.contains("it"))
                    textViewTitle.setText("" + menu.getLabel().toLowerCase(Locale.getDefault()));
                else if (language.contains("en"))
                    textViewTitle.setText("" + menu.getLabelAlt().toLowerCase(Locale.getDefault()));
            }
        }
        final ImageButton imageButtonLeftMenu = (ImageButton) mCustomView.findViewById(R.id.imageButtonLeft);
        CommonMethods.setBackground(getActivity(), imageButtonLeftMenu, R.drawable.button_menu);
        imageButtonLeftMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonMethods.closeKeyBoard(getActivity(), v);
                // open the side menu from the left
                ((HomeActivity) getActivity()).getResideMenu().openMenu(0);

            }
        });
        final ImageButton imageButtonRightMenu = (ImageButton) mCustomView.findViewById(R.id.imageButtonRight);
        CommonMethods.setBackground(getActivity(), imageButtonRightMenu, R.drawable.button_help);
        // INVISIBLE still reserves the button's space, which keeps the title in the same position,
        // and the click handler does nothing.
        imageButtonRightMenu.setVisibility(View.INVISIBLE);
        imageButtonRightMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        });

    }
}
