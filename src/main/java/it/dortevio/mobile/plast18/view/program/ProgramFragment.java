/*
 * Shows a two-tab program screen: the fragment inflates its layout, then links two text labels,
 * which act as tab headers, to a pager that cannot be swiped and holds an events page and an
 * exhibitors page. Each header click highlights its label, moves the pager and stores the chosen
 * index in defaults under "program_selected". onResume reads that index back to restore the
 * highlight and page, and can also ask the host activity to open a matchmaking meeting. onStart
 * rebuilds the custom action bar, taking the title from the "menu" argument in the stored
 * language.
 */
package it.dortevio.mobile.plast18.view.program;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import it.dortevio.mobile.plast18.R;
import it.dortevio.mobile.plast18.manager.CommonMethods;
import it.dortevio.mobile.plast18.manager.CustomViewPager;
import it.dortevio.mobile.plast18.models.menu.Menu;
import it.dortevio.mobile.plast18.view.BaseFragment;
import it.dortevio.mobile.plast18.view.HomeActivity;

import java.util.Locale;

public class ProgramFragment extends BaseFragment
{
    /**
     * Tab headers: the selected one is painted white and the other gets color3, in both the click
     * handlers and onResume.
     */
    private TextView textViewEvents;
    private TextView textViewExhibitors;

    CustomViewPager viewPager ;

    ProgramFragmentAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {

        View view = inflater.inflate(R.layout.fragment_programs,
                container, false);

        return view;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // The root view is registered as ignored by the host's reside menu, and the cast assumes
        // the host is always a HomeActivity.
        setRetainInstance(true);
        ((HomeActivity)getActivity()).getResideMenu().addIgnoredView(getView());

        textViewEvents = (TextView) getView().findViewById(R.id.textViewEvents);
        textViewExhibitors = (TextView) getView().findViewById(R.id.textViewExhibitors);
        viewPager = (CustomViewPager) getView().findViewById(R.id.viewPager);
        // With paging disabled, the page changes only through the setCurrentItem calls in the
        // header listeners and in onResume.
        viewPager.setPagingEnabled(false);

        // The child fragment manager is used because the pages are nested inside this fragment
        // rather than in the activity.
        adapter = new ProgramFragmentAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);

        textViewEvents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View ignoredView) {

                CommonMethods.flurry("Programma", "program_open_event", "apertura scheda evento");
                textViewEvents.setBackgroundColor(Color.WHITE);
                textViewExhibitors.setBackgroundColor(getResources().getColor(R.color.color3));
                viewPager.setCurrentItem(0, true);
                // Stores index 0 so that onResume shows the events page again when the screen
                // comes back.
                CommonMethods.writeToDefaults(getActivity(), "program_selected", 0);
            }
        });

        textViewExhibitors.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View ignoredView) {

                CommonMethods.flurry("Programma", "program_open_exhibitor", "apertura scheda espositore");
                textViewExhibitors.setBackgroundColor(Color.WHITE);
                textViewEvents.setBackgroundColor(getResources().getColor(R.color.color3));
                viewPager.setCurrentItem(1, true);
                // Stores index 1, which onResume treats as the exhibitors page.
                CommonMethods.writeToDefaults(getActivity(), "program_selected", 1);
            }
        });

        Bundle bundle = this.getArguments();

    }

    @Override
    public void onStart()
    {
        super.onStart();
        initActionBar();
        mListener.showTab(3);
    }

    @Override
    public void onResume()
    {
        super.onResume();


        // Both 0 and -1 choose the events page, and any other value chooses exhibitors; for
        // example, a stored 1 highlights textViewExhibitors and moves the pager to item 1.
        int program_selected = CommonMethods.getIntFromDefaults(getActivity(), "program_selected");

        if(program_selected == 0 || program_selected == -1) {

            textViewEvents.setBackgroundColor(Color.WHITE);
            textViewExhibitors.setBackgroundColor(getResources().getColor(R.color.color3));

            viewPager.setCurrentItem(0, true);

        } else {

            textViewExhibitors.setBackgroundColor(Color.WHITE);
            textViewEvents.setBackgroundColor(getResources().getColor(R.color.color3));

            viewPager.setCurrentItem(1, true);
        }

        // The meeting is opened only when both "mm_open_meeting_id" and "qr_code" are non-null in
        // defaults; the id is read again just before the call.
        if(CommonMethods.getStringFromDefaults(getActivity(), "mm_open_meeting_id") != null)
        {
            Log.e("mm_open_meeting", "mm_open_meeting_id");

            if(CommonMethods.getStringFromDefaults(getActivity(), "qr_code") != null)
            {
                String meetingId = CommonMethods.getStringFromDefaults(getActivity(), "mm_open_meeting_id");
                ((HomeActivity)getActivity()).openMatchMakingMeeting(meetingId);
            }
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    public void initActionBar()
    {
        // The custom view replaces the home icon and title, so both are turned off before it is
        // set.
        final ActionBar actionBar = ((HomeActivity)getActivity()).getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        LayoutInflater inflator = getActivity().getLayoutInflater();
        // Inflated with a null root; it gets a Toolbar parent only after setCustomView below,
        // which is why the cast to Toolbar comes after that call.
        View view = inflator.inflate(R.layout.actionbar, null);
        ((HomeActivity)getActivity()).getResideMenu().addIgnoredView(view);

        actionBar.setCustomView(view);

        Toolbar parent =(Toolbar) view.getParent();

        TextView textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
        CommonMethods.toolbarBackground(getActivity(), parent, textViewTitle);

        // Zero insets let the custom view span the full toolbar width.
        parent.setContentInsetsAbsolute(0,0);

        Bundle bundle = this.getArguments();
        if(bundle != null) {
            Menu menu = bundle.getParcelable("menu");
            if (menu != null) {

                String defaultLanguage = CommonMethods.getStringFromDefaults(getActivity(),"language");

                // With an "it" language the primary label is used, and with "en" the alternate
                // one; any other language leaves the layout's title text unchanged, and the stored
                // language must be non-null for contains to run.
                if(defaultLanguage.contains("it"))
                {
                    String title = menu.getLabel().toLowerCase(Locale.getDefault());
                    textViewTitle.setText("" + title);
                }
                else if(defaultLanguage.contains("en"))
                {
                    String title = menu.getLabelAlt().toLowerCase(Locale.getDefault());
                    textViewTitle.setText("" + title);
                }
            }
        }


        ImageButton imageButtonLeftMenu = (ImageButton) view.findViewById(R.id.imageButtonLeft);
        // The left button opens the reside menu on side 0, closing the keyboard first.
        CommonMethods.setBackground(getActivity(), imageButtonLeftMenu, R.drawable.button_menu);
        imageButtonLeftMenu.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                CommonMethods.closeKeyBoard(getActivity(), v);
                ((HomeActivity)getActivity()).getResideMenu().openMenu(0);
            }
        });

        ImageButton imageButtonRightMenu = (ImageButton) view.findViewById(R.id.imageButtonRight);
        CommonMethods.setBackground(getActivity(), imageButtonRightMenu, R.drawable.button_help);
        // The right help button is kept invisible, and its click listener does nothing.
        imageButtonRightMenu.setVisibility(View.INVISIBLE);
        imageButtonRightMenu.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

            }
        });
    }

    /**
     * Builds the two pages on demand; FragmentPagerAdapter calls getItem only when a page for that
     * position is not already held by the child fragment manager.
     */
    private class ProgramFragmentAdapter extends FragmentPagerAdapter {

        private ProgramFragmentAdapter(FragmentManager fm) {
            super(fm);


        }

        @Override
        public Fragment getItem(int pos) {

            Fragment result = null;

            switch (pos) {

                case 0: {
                    result = new EventsProgramFragment();
                    break;
                }

                case 1: {
                    result = new ExhibitorProgramFragment2();
                    break;
                }
                // Positions other than 0 and 1 fall back to the events page, although with
                // getCount returning 2 the pager requests only those two.
                default: {
                    result = new EventsProgramFragment();
                    break;
                }
            }

            return result;

        }


        @Override
        public int getCount() {
            // Two pages, matching the two header labels and the indices 0 and 1 stored in
            // defaults.
            return 2;
        }

    }
}
