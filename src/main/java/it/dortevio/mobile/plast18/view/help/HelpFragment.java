/*
 * Shows the help screen inside HomeActivity: the fragment inflates a static layout and, each time
 * it starts, rebuilds the activity's support action bar with a custom view whose left button opens
 * the reside menu. Both the fragment's root view and the custom action bar view are registered as
 * ignored views of the activity's reside menu. Every activity access casts getActivity() to
 * HomeActivity, so the fragment must be hosted by that activity.
 */
package it.dortevio.mobile.plast18.view.help;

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
import it.dortevio.mobile.plast18.view.BaseFragment;
import it.dortevio.mobile.plast18.view.HomeActivity;

public class HelpFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Passing false leaves attaching to the fragment manager, which adds the returned view to
        // container itself.
        View view = inflater.inflate(R.layout.fragment_help, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Keeps this fragment instance across configuration changes such as rotation. getView() is
        // already set here because onCreateView has returned, so the root view can be registered
        // with the reside menu next.
        setRetainInstance(true);

        ((HomeActivity) getActivity()).getResideMenu().addIgnoredView(getView());
    }

    @Override
    public void onStart() {
        super.onStart();

        // The action bar is rebuilt on every start, so returning to this screen replaces whatever
        // custom view was installed while another fragment was shown.
        initActionBar();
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

    /****** START ACTION BAR************/

    public void initActionBar() {

        final ActionBar actionBar = ((HomeActivity) getActivity()).getSupportActionBar();
        // Hiding the home icon and the default title leaves only the custom view inflated below
        // visible in the bar.
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        LayoutInflater inflater = (LayoutInflater) getActivity().getLayoutInflater();
        // Inflated with no parent, so the view gets its Toolbar parent only when setCustomView
        // attaches it; the getParent() call below must therefore come after that call.
        View view = inflater.inflate(R.layout.actionbar, null);

        ((HomeActivity) getActivity()).getResideMenu().addIgnoredView(view);

        actionBar.setCustomView(view);

        Toolbar parent = (Toolbar) view.getParent();
        parent.setBackgroundColor(getResources().getColor(R.color.color1));
        parent.setContentInsetsAbsolute(0, 0);

        TextView textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);


        String language = CommonMethods.getStringFromDefaults(getActivity(), "language");
        // The "it" check runs first, so a stored value containing both codes takes the Italian
        // branch, and a value containing neither leaves the title as the layout defines it.
        if (language.contains("it")) {
            textViewTitle.setText("?");

        } else if (language.contains("en")) {
            textViewTitle.setText("?");
        }

        final ImageButton imageButtonLeftMenu = (ImageButton) view.findViewById(R.id.imageButtonLeft);
        CommonMethods.setBackground(getActivity(), imageButtonLeftMenu, R.drawable.button_menu);
        // Index 0 is passed to openMenu so the reside menu slides in from the left side.
        imageButtonLeftMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // open the left side menu
                ((HomeActivity) getActivity()).getResideMenu().openMenu(0);
            }
        });

        final ImageButton imageButtonRightMenu = (ImageButton) view.findViewById(R.id.imageButtonRight);
        CommonMethods.setBackground(getActivity(), imageButtonRightMenu, R.drawable.button_help);
        imageButtonRightMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /****** END ACTION BAR************/


}
