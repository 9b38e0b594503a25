/*
 * Shows a list of meetings as swipeable pages, one page per distinct date, under a title strip
 * that labels today's page in its own way. The arguments supply the meetings and an option value.
 * Once the activity exists, a background task groups the meetings by their date string. Back on
 * the main thread, the grouped result feeds an adapter that builds one nested list fragment per
 * date, with pages ordered by parsing each key as day/month/year. Each start also rebuilds the
 * action bar with a back button and a hidden right button.
 */
package it.dortevio.mobile.plast18.view.matchmaking;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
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
import it.dortevio.mobile.plast18.models.matchmaking.Meeting;
import it.dortevio.mobile.plast18.view.BaseFragment;
import it.dortevio.mobile.plast18.view.HomeActivity;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AppointmentListByDateFragment extends BaseFragment{

    ViewPager viewPager;
    AppointmentFragmentAdapter adapter;
    TitlePageIndicator titlePageIndicator;
    /**
     * Read from the arguments and passed unchanged to every page fragment.
     */
    int option = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_appointment_list_by_date, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        // The views are looked up here, after the layout is attached, so they are set only once
        // onActivityCreated has run, which the task's result step relies on.
        viewPager = (ViewPager)getView().findViewById(R.id.viewPager);
        titlePageIndicator = (TitlePageIndicator)getView().findViewById(R.id.titlePageIndicator);

        titlePageIndicator.setBackgroundColor(Color.WHITE);
        titlePageIndicator.setFooterColor(getResources().getColor(R.color.color2));
        titlePageIndicator.setFooterIndicatorStyle(TitlePageIndicator.IndicatorStyle.Underline);
        titlePageIndicator.setTextColor(getResources().getColor(R.color.color3));
        titlePageIndicator.setSelectedColor(getResources().getColor(R.color.color2));
        titlePageIndicator.setSelectedBold(true);
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "normal.ttf");
        titlePageIndicator.setTypeface(font);

        Bundle bundle = getArguments();
        // Without arguments no task runs and the pager never gets an adapter, so it stays empty.
        if(bundle != null){
        	option = bundle.getInt("option");
            ArrayList<Meeting> meetings = bundle.getParcelableArrayList("meetings");
            // Grouping runs off the main thread; the task holds this fragment so it can reach its
            // views when it finishes.
            ProcessMeeting process = new ProcessMeeting(this);
            process.execute(meetings);
        }
    }

    @Override
    public void onStart(){
        super.onStart();
        // Runs on every start, so the bar is rebuilt for this screen each time it returns to the
        // foreground.
        initActionBar();
        mListener.hideTab();
    }

    /**
     * Turns the meeting list into a map from each date string to that day's meetings.
     */
    public class ProcessMeeting extends AsyncTask<ArrayList<Meeting>,Void,Map<String,ArrayList<Meeting>>>{
        AppointmentListByDateFragment fragment;

        public ProcessMeeting(AppointmentListByDateFragment fm){
            fragment = fm;
        }

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Map<String,ArrayList<Meeting>> result){
            super.onPostExecute(result);

            // The fragment may have been detached while the task ran; its views and child fragment
            // manager are then unusable, so the result is dropped.
            if(!fragment.isAdded()){
                return;
            }
            // Uses the child fragment manager, so the page fragments are nested inside this
            // fragment.
            adapter = new AppointmentFragmentAdapter(getChildFragmentManager(),result,fragment.option);
            fragment.viewPager.setAdapter(adapter);
            fragment.titlePageIndicator.setViewPager(fragment.viewPager);
        }

        @Override
        protected Map<String,ArrayList<Meeting>> doInBackground(ArrayList<Meeting>... meetingList){
            ArrayList<Meeting> meetingArrayList = meetingList[0];
            Map<String,ArrayList<Meeting>> map = new HashMap<String,ArrayList<Meeting>>();
            // Keys are matched as exact strings, and meetings keep their input order within a day;
            // for example, five meetings on two dates give two entries whose list sizes add up to
            // five.
            for(Meeting m : meetingArrayList){
                String key = m.getDate();
                if(map.get(key) == null)
                    map.put(key,new ArrayList<Meeting>());
                map.get(key).add(m);
            }
            return map;
        }
    }

    public class AppointmentFragmentAdapter extends FragmentPagerAdapter
            implements IconPagerAdapter{
        /**
         * Holds every map key in display order, because the HashMap's own key order is arbitrary.
         */
        ArrayList<String> titleKey = new ArrayList<String>();
        Map<String,ArrayList<Meeting>> map;
        int op = 0;
        boolean todaySelected = false;

        public AppointmentFragmentAdapter(FragmentManager fm,Map<String,ArrayList<Meeting>> map,
                                          int option){
            super(fm);
            this.map = map;
            for(String key : map.keySet()){
                titleKey.add(key);
            }
            op = option;
            // Compares keys as parsed dates rather than as text, so a key for the 2nd of a later
            // month sorts after the 10th of an earlier month, although text order would put it
            // first.
            Collections.sort(titleKey,new CustomComparator1());
        }

        @Override
        public Fragment getItem(int position){
            Bundle bundle = new Bundle();
            bundle.putInt("option",option);
            // Maps the position to the sorted key, then to that key's meeting list.
            bundle.putString("date",titleKey.get(position));
            bundle.putParcelableArrayList("meetings",map.get(titleKey.get(position)));
            Fragment fragment = new AppointmentListFragment();
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount(){
            // Equals the size of titleKey, since titleKey was filled from every key in the map.
            return map.size();
        }

        @Override
        public CharSequence getPageTitle(int position){
            // Today is formatted with the same pattern as the keys, in the default time zone, so a
            // plain string comparison can find today's page.
            DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
            String currentDate = dateFormat.format(new Date());
            if(titleKey.get(position).toLowerCase(Locale.getDefault()).equals(dateFormat.format(new Date())))
            {
                // The indicator jumps to today's page only the first time its title is requested;
                // after that, the page the user picks stays selected.
                if(!todaySelected){
                    todaySelected = true;
                    titlePageIndicator.setCurrentItem(position);
                }
                return getString(R.string.today);
            }else{
                // Every other page shows its raw date key.
                return titleKey.get(position).toLowerCase(Locale.getDefault());
            }
        }

        @Override
        public int getIconResId(int index){
            return 0;
        }
    }

    public class CustomComparator1 implements Comparator<String>{
        @Override
        public int compare(String object1,String object2){
            Date date1 = null;
            Date date2 = null;
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            try{
                date1 = sdf.parse(object1);
                date2 = sdf.parse(object2);
            }catch (ParseException e){
                e.printStackTrace();
                return 0;
            }

            return date1.compareTo(date2);
        }
    }

    public void initActionBar(){
        // The host must be a HomeActivity, or this cast throws.
        ActionBar actionBar = ((HomeActivity)getActivity()).getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater inflator = getActivity().getLayoutInflater();
        View view = inflator.inflate(R.layout.actionbar, null);
        ((HomeActivity)getActivity()).getResideMenu().addIgnoredView(view);
        actionBar.setCustomView(view);
        // After setCustomView the custom view's parent is the Toolbar; zero content insets let the
        // custom view span the full width.
        Toolbar parent = (Toolbar)view.getParent();
        TextView textViewTitle = (TextView)view.findViewById(R.id.textViewTitle);
        CommonMethods.toolbarBackground(getActivity(),parent,textViewTitle);
        parent.setContentInsetsAbsolute(0,0);
        textViewTitle.setText(getString(R.string.MyMatching));
        ImageButton imageButtonLeftMenu = (ImageButton)view.findViewById(R.id.imageButtonLeft);
        CommonMethods.setBackground(getActivity(),imageButtonLeftMenu,R.drawable.button_back);
        imageButtonLeftMenu.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Hands the tap to the activity's normal back handling.
                getActivity().onBackPressed();
            }
        });
        ImageButton imageButtonRightMenu = (ImageButton)view.findViewById(R.id.imageButtonRight);
        CommonMethods.setBackground(getActivity(),imageButtonRightMenu,R.drawable.button_help);
        // INVISIBLE rather than GONE keeps the button's space, so the title keeps its position in
        // the bar.
        imageButtonRightMenu.setVisibility(View.INVISIBLE);
        imageButtonRightMenu.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
            }
        });
    }
}
