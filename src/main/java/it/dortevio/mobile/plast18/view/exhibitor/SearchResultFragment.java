/*
 * Shows search results as three swipeable pages under a styled title indicator and installs a
 * custom action bar with a back button. onActivityCreated finds and styles the views, then builds
 * a SearchAdapter over the child fragment manager only when the fragment has arguments, and links
 * pager and indicator. Each page fragment receives this fragment's argument bundle. onStart
 * rebuilds the action bar every time the fragment starts.
 */
package it.dortevio.mobile.plast18.view.exhibitor;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.TitlePageIndicator;

import it.dortevio.mobile.plast18.R;
import it.dortevio.mobile.plast18.manager.CommonMethods;
import it.dortevio.mobile.plast18.view.BaseFragment;
import it.dortevio.mobile.plast18.view.HomeActivity;

public class SearchResultFragment extends BaseFragment {

    /**
     * Assigned in onActivityCreated; adapter stays null when the fragment has no arguments.
     */
    TitlePageIndicator titlePageIndicator;
    ViewPager viewPager;
    SearchAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_result, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        viewPager = (ViewPager) getView().findViewById(R.id.viewPager);
        titlePageIndicator = (TitlePageIndicator) getView().findViewById(R.id.titlePageIndicator);

        titlePageIndicator.setBackgroundColor(getResources().getColor(android.R.color.white));
        titlePageIndicator.setFooterColor(getResources().getColor(R.color.color2));
        titlePageIndicator.setFooterIndicatorStyle(TitlePageIndicator.IndicatorStyle.Underline);
        titlePageIndicator.setTextColor(getResources().getColor(R.color.color3));
        titlePageIndicator.setSelectedColor(getResources().getColor(R.color.color2));
        titlePageIndicator.setSelectedBold(true);

        // The font is loaded from assets on each onActivityCreated call; createFromAsset throws a
        // RuntimeException if the asset cannot be found.
        Typeface exhibitor_font = Typeface.createFromAsset(getActivity().getAssets(), "normal.ttf");
        titlePageIndicator.setTypeface(exhibitor_font);

        Bundle bundleSearch = getArguments();
        // Without arguments no adapter is set, so the pager and indicator stay empty; setViewPager
        // must come after setAdapter because the indicator throws IllegalStateException for a
        // pager without an adapter.
        if (bundleSearch != null) {
            // The child fragment manager nests the page fragments inside this fragment, so they
            // are removed with it.
            adapter = new SearchAdapter(getChildFragmentManager(), bundleSearch);
            viewPager.setAdapter(adapter);
            titlePageIndicator.setViewPager(viewPager);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Done in onStart so the custom bar is reinstalled whenever this fragment comes back, for
        // example after the fragment above it is popped.
        initActionBar();
    }

    /**
     * Casts the host to HomeActivity, so any other host activity causes a ClassCastException.
     */
    public void initActionBar() {
        ActionBar actionBar = ((HomeActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        // Inflated with no parent; it is registered as an ignored view of the activity's reside
        // menu before being set on the action bar.
        View customView = getActivity().getLayoutInflater().inflate(R.layout.actionbar, null);
        ((HomeActivity) getActivity()).getResideMenu().addIgnoredView(customView);
        actionBar.setCustomView(customView);

        // The parent is only available after setCustomView has attached the view; the cast assumes
        // the action bar is a Toolbar, and zero insets let the custom view span its full width.
        Toolbar parent = (Toolbar) customView.getParent();
        TextView textViewTitle = (TextView) customView.findViewById(R.id.textViewTitle);
        CommonMethods.toolbarBackground(getActivity(), parent, textViewTitle);
        parent.setContentInsetsAbsolute(0, 0);

        //Set Title
        textViewTitle.setText(getString(R.string.search_result));

        ImageButton imageButtonLeftMenu = (ImageButton) customView.findViewById(R.id.imageButtonLeft);
        CommonMethods.setBackground(getActivity(), imageButtonLeftMenu, R.drawable.button_back);
        imageButtonLeftMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                // Pops the top entry of the activity's back stack.
                fm.popBackStack();
            }
        });

        ImageButton imageButtonRightMenu = (ImageButton) customView.findViewById(R.id.imageButtonRight);
        CommonMethods.setBackground(getActivity(), imageButtonRightMenu, R.drawable.button_help);
        // INVISIBLE rather than GONE, so the button still takes up its layout space; its click
        // handler is empty.
        imageButtonRightMenu.setVisibility(View.INVISIBLE);
        imageButtonRightMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Inner (non-static) class so getString can use the enclosing fragment's resources.
     */
    public class SearchAdapter extends FragmentPagerAdapter implements IconPagerAdapter {

        public Bundle text;

        public SearchAdapter(FragmentManager fm, Bundle search) {
            super(fm);
            this.text = search;
        }

        @Override
        public Fragment getItem(int position) {
            BaseFragment baseFragment;

            // Positions 0, 1 and 2 map to exhibitor, brand and category results; the final else is
            // never reached while getCount returns 3.
            if (position == 0) {
                baseFragment = new SearchResultExhibitorFragment();
                baseFragment.setArguments(text);
            } else if (position == 1) {
                baseFragment = new SearchResultMarchiFragment();
                baseFragment.setArguments(text);
            } else if (position == 2) {
                baseFragment = new SearchResultCategoryFragment();
                baseFragment.setArguments(text);
            } else {
                baseFragment = new SearchResultExhibitorFragment();
                baseFragment.setArguments(text);
            }
            return baseFragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the same position order as getItem.
            if (position == 0) {
                return getString(R.string.Exhibitor);
            } else if (position == 1) {
                return getString(R.string.Marchi);
            } else if (position == 2) {
                return getString(R.string.Category);
            } else {
                return getString(R.string.Exhibitor);
            }
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public int getIconResId(int position) {
            // 0 means no icon for any page.
            return 0;
        }

    }
}
