/*
 * Shows the event programme as swipeable pages, one page per day. onActivityCreated styles the
 * title indicator, reads every event from DatabaseManager and, if any exist, hands a copy to the
 * DataProcess task. That task removes duplicates off the UI thread, sorts the events by start and
 * groups them by their getDate1 string. Back on the UI thread, the day keys are sorted by date and
 * passed with the map to EventFragmentAdapter, which builds one EventsListProgramFragment2 per day
 * and labels today's page. initActionBar sets up the custom toolbar title and menu buttons from
 * the "menu" argument.
 */
package it.dortevio.mobile.plast18.view.program;

import android.app.ProgressDialog;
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
import it.dortevio.mobile.plast18.manager.DatabaseManager;
import it.dortevio.mobile.plast18.models.event.Event;
import it.dortevio.mobile.plast18.models.menu.Menu;
import it.dortevio.mobile.plast18.view.BaseFragment;
import it.dortevio.mobile.plast18.view.HomeActivity;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class EventsProgramFragment extends BaseFragment
{
    /**
     * These three fields are set in two places: onActivityCreated sets the views, and
     * DataProcess.onPostExecute sets the adapter through its fragment reference.
     */
    ViewPager viewPager ;
    EventFragmentAdapter adapter;
    TitlePageIndicator titlePageIndicator;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {

        View view = inflater.inflate(R.layout.fragment_program_events,
                container, false);


        return view;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // After the base setup, the root view is added to the side menu's ignored views, so the
        // menu's swipe gesture does not act over the pager.
        super.onActivityCreated(savedInstanceState);

        ((HomeActivity)getActivity()).getResideMenu().addIgnoredView(getView());

        viewPager = (ViewPager) getView().findViewById(R.id.viewPager);
        titlePageIndicator = (TitlePageIndicator) getView().findViewById(R.id.titlePageIndicator);

        titlePageIndicator.setBackgroundColor(Color.WHITE);
        titlePageIndicator.setFooterColor(getResources().getColor(R.color.color2));
        titlePageIndicator.setFooterIndicatorStyle(TitlePageIndicator.IndicatorStyle.Underline);
        titlePageIndicator.setTextColor(getResources().getColor(R.color.color3));
        titlePageIndicator.setSelectedColor(getResources().getColor(R.color.color2));
        titlePageIndicator.setSelectedBold(true);

        Typeface font = Typeface.createFromAsset(getActivity().getAssets(),"normal.ttf");
        titlePageIndicator.setTypeface(font);



        Bundle bundle = this.getArguments();

        List<Event> list = DatabaseManager.getInstance().getAllEvent();

        // A null list leaves the screen blank, with neither the message nor the pager. An empty
        // list shows textViewMessage and starts no task.
        if(list != null) {

            if (list.size() == 0) {
                getView().findViewById(R.id.textViewMessage).setVisibility(View.VISIBLE);
            } else {

                // A copy is passed because doInBackground clears and refills the list it receives,
                // which would otherwise change the database's list.
                ArrayList<Event> listEvent = new ArrayList<>(list);

                    new DataProcess(this).execute(listEvent);

            }
        }

    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onResume()
    {
        super.onResume();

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

    /**
     * Replaces the support action bar's title with the inflated actionbar layout. It takes the
     * title from the "menu" argument in the saved language and wires the left button to open the
     * side menu.
     */
    public void initActionBar()
    {
        final ActionBar actionBar = ((HomeActivity)getActivity()).getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        LayoutInflater inflator = getActivity().getLayoutInflater();
        View view = inflator.inflate(R.layout.actionbar, null);
        ((HomeActivity)getActivity()).getResideMenu().addIgnoredView(view);

        actionBar.setCustomView(view);

        // After setCustomView the inflated view sits inside the toolbar. Zero content insets let
        // it span the full width.
        Toolbar parent =(Toolbar) view.getParent();

        TextView textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
        CommonMethods.toolbarBackground(getActivity(), parent, textViewTitle);

        parent.setContentInsetsAbsolute(0,0);

        Bundle bundle = this.getArguments();
        if(bundle != null) {
            Menu menu = bundle.getParcelable("menu");
            if (menu != null) {

                String defaultLanguage = CommonMethods.getStringFromDefaults(getActivity(),"language");

                // The checks use contains, so a value such as "it_IT" also matches. If neither
                // "it" nor "en" occurs, the layout's own title text stays.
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
        // The right button is hidden and its listener does nothing.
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
     * Pages come from titleKey, which is already in date order. eventsMap supplies each day's
     * events, and both share the same keys.
     */
    private class EventFragmentAdapter extends FragmentPagerAdapter implements IconPagerAdapter {

        Map<String, ArrayList<Event>> eventsMap;
        ArrayList<String> titleKey;
        /**
         * This flag ensures getPageTitle jumps to today's page only the first time today's title
         * is requested. Later swipes away from it are then not undone.
         */
        private boolean todaySelected = false;

        private EventFragmentAdapter(FragmentManager fm, ArrayList<String> titleKey, Map<String, ArrayList<Event>> eventsMap) {
            super(fm);
            this.titleKey = titleKey;
            this.eventsMap = eventsMap;
        }

        @Override
        public Fragment getItem(int position) {
            EventsListProgramFragment2 eventsListProgramFragment = new EventsListProgramFragment2();
            Bundle bundle = new Bundle();

            // Each page gets its day key and that day's list, which keeps the start order set in
            // doInBackground.
            bundle.putString("date", titleKey.get(position));
            bundle.putParcelableArrayList("eventsList", this.eventsMap.get(titleKey.get(position)));
            eventsListProgramFragment.setArguments(bundle);
            return eventsListProgramFragment;
        }

        @Override
        public int getCount() {
            // This matches titleKey.size(), because onPostExecute copies every map key into
            // titleKey.
            return this.eventsMap.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Today's date is formatted in the default locale and compared with the lowercased
            // key. An exact match selects that page once and shows the R.string.today label
            // instead of the date.
            DateFormat dateFormat = new SimpleDateFormat("dd MMM");
            String data = dateFormat.format(new Date());
            String date = titleKey.get(position).toLowerCase(Locale.getDefault());
            if (date.equals(data)) {
                if (!todaySelected) {
                    todaySelected = true;
                    titlePageIndicator.setCurrentItem(position);
                }
                date = getString(R.string.today);
            }
            else
            {
                date = titleKey.get(position).toLowerCase(Locale.getDefault());
            }
            return date;
        }


        @Override
        public int getIconResId(int index) {
            return 0;
        }
    }

    public class DataProcess extends AsyncTask<ArrayList<Event>, Void, Map<String,ArrayList<Event>>>
    {
        private ProgressDialog progressDialog;
        EventsProgramFragment activity;
        public DataProcess(EventsProgramFragment activity)
        {
            this.activity = activity;
            // The dialog is built from the fragment's activity, so the task must be created while
            // the fragment is attached. It cannot be cancelled, which blocks the screen until
            // loading ends.
            progressDialog = new ProgressDialog(this.activity.getActivity());
            progressDialog.setMessage(this.activity.getString(R.string.Loading));
            progressDialog.setCancelable(false);
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Map<String, ArrayList<Event>> stringArrayListMap) {
            super.onPostExecute(stringArrayListMap);


            // The fragment may have been detached while the background work ran. Without the
            // isAdded check, getChildFragmentManager and the view fields could not be used safely.
            if(stringArrayListMap != null && activity.isAdded()) {

                ArrayList<String>titleKey = new ArrayList<>();
                for(String key : stringArrayListMap.keySet())
                {
                    titleKey.add(key);
                }
                // The keys come from a HashMap in no set order, so they are sorted here by the
                // date they name.
                Collections.sort(titleKey, new CustomComparator1());

                activity.adapter = new EventFragmentAdapter(getChildFragmentManager(), titleKey, stringArrayListMap);
                // adapter here is the enclosing fragment's field, the same one just set, because
                // the task is created with this fragment.
                activity.viewPager.setAdapter(adapter);
                activity.titlePageIndicator.setViewPager(activity.viewPager);

            }
            // A failing dismiss throws IllegalArgumentException, which is logged so the task ends
            // without crashing.
            if(progressDialog.isShowing())
            {
                try {
                    progressDialog.dismiss();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected Map<String, ArrayList<Event>> doInBackground(ArrayList<Event>... params) {

            // The task runs on a copy of the events, which it removes duplicates from, orders and
            // groups. It returns null only when no list was given.
            ArrayList<Event> listEvent = params[0];

            Map<String, ArrayList<Event>> result = null;

            if(listEvent != null)
            {
                // Keying by getId keeps the last event for each id. For example, ids A, A, B leave
                // two entries: the second A and B.
                Map<String, Event> map1 = new HashMap<>();

                for(Event item : listEvent)
                {
                    map1.put(item.getId(),item);
                }

                // The HashSet then merges values that Event.equals treats as the same, even under
                // different ids.
                Set<Event> set = new HashSet<>(map1.values());

                Iterator<Event> iter = set.iterator();

                Map<String, Event> newMap = new HashMap<String, Event>();

                while (iter.hasNext()) {
                    Event value = iter.next();

                    // For each distinct value, only the first map1 key found is kept in newMap, so
                    // each equal event appears once.
                    for (Map.Entry<String, Event> e : map1.entrySet()) {

                        if (value.equals(e.getValue()) && !newMap.containsValue(value)) {
                            newMap.put(e.getKey(), value);
                        }
                    }
                }

                Collection<Event> listaEventi = newMap.values();
                listEvent.clear();
                listEvent.addAll(listaEventi);
                // The events are sorted newest start first. Grouping below appends in this order,
                // so each day's list stays in descending start order.
                Collections.sort(listEvent, new CustomComparator());
                result = new HashMap<>();

                //creazione della mappa cambio giorno
                for (Event person : listEvent)
                {
                    // Events sharing the exact getDate1 string form one page. Each new string
                    // creates its list on first sight.
                    String date = person.getDate1();
                    if (result.get(date) == null) {
                        result.put(date, new ArrayList<>());
                    }
                    result.get(date).add(person);
                }

            }
            return result;
        }
    }

    /**
     * Orders events by getDataInizio in descending order. For example, a 14:00 start comes before
     * a 10:00 start.
     */
    public class CustomComparator implements Comparator<Event> {

        @Override
        public int compare(Event o1, Event o2) {
            return o2.getDataInizio().compareTo(o1.getDataInizio());
        }
    }

    /**
     * Parses both keys as "dd MMMM" in the default locale without a year, so only month and day
     * decide. In an English locale, "03 March" sorts before "01 April".
     */
    public class CustomComparator1 implements Comparator<String> {

        @Override
        public int compare(String o1, String o2) {

            SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM");
            Date d1 = null;
            Date d2 = null;

            // If either key fails to parse, the result stays 0. Collections.sort is stable, so
            // such keys keep their incoming order.
            int result = 0;
            try {
                d1 = sdf.parse(o1);
                d2 = sdf.parse(o2);
                result = d1.compareTo(d2);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            return result;
        }
    }
}
