/*
 * Shows stored events as one swipeable page per day, with a title strip that names each day and
 * marks the current date as today. When the activity is created, the fragment sets up the pager
 * and indicator and starts DataProcess. That task reads event groups and their events through the
 * ContentResolver, removes duplicates, orders them, and groups them by day. Back on the UI thread
 * it builds an EventFragmentAdapter from the day keys, sorted by calendar date, and gives it to
 * the pager. A one-time help overlay is shown until tapped, and the tapped state is kept in the
 * defaults under a key built from the fragment tag.
 */
package it.dortevio.mobile.plast18.view.event;

import android.content.ContentResolver;
import android.database.Cursor;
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;
import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.TitlePageIndicator;

import it.dortevio.mobile.plast18.R;
import it.dortevio.mobile.plast18.database.DBBaseColumns;
import it.dortevio.mobile.plast18.database.SQLiteDatabase;
import it.dortevio.mobile.plast18.manager.CommonMethods;
import it.dortevio.mobile.plast18.models.event.Event;
import it.dortevio.mobile.plast18.models.event.EventResponse;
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

import net.steamcrafted.loadtoast.LoadToast;

public class EventsFragment extends BaseFragment {

    /**
     * Set in onActivityCreated. Once loading finishes, the pager holds one EventsListFragment per
     * day.
     */
    ViewPager viewPager;
    /**
     * Stays null until DataProcess.onPostExecute finds at least one day of events.
     */
    EventFragmentAdapter adapter;
    /**
     * Styled in onActivityCreated and bound to viewPager only after the adapter exists.
     */
    TitlePageIndicator titlePageIndicator;

    public EventsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup
            container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_events, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fragment instance is kept across configuration changes, so its fields survive while
        // its views are recreated.
        setRetainInstance(true);

        ((HomeActivity) getActivity()).getResideMenu().addIgnoredView(getView());

        // Views are looked up here rather than in onCreateView because getView() only returns the
        // inflated layout after onCreateView has returned.
        viewPager = (ViewPager) getView().findViewById(R.id.viewPager);
        titlePageIndicator = (TitlePageIndicator) getView().findViewById(R.id.titlePageIndicator);

        /**
         * Setting the tabs
         */
        titlePageIndicator.setBackgroundColor(Color.WHITE);
        titlePageIndicator.setFooterColor(getResources().getColor(R.color.color2));
        titlePageIndicator.setFooterIndicatorStyle(TitlePageIndicator.IndicatorStyle.Underline);
        titlePageIndicator.setTextColor(getResources().getColor(R.color.color3));
        titlePageIndicator.setSelectedColor(getResources().getColor(R.color.color2));
        titlePageIndicator.setSelectedBold(true);
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "normal.ttf");
        titlePageIndicator.setTypeface(font);

        // DataProcess is an AsyncTask, so it is created and executed on the UI thread. Its
        // onPreExecute and onPostExecute then run there too.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new EventsFragment.DataProcess(EventsFragment.this).execute();
            }
        });

        // The flag key is the fragment tag followed by "Help". Each tag has its own flag, and the
        // overlay only appears while hideHelp has not yet stored true under that key.
        if (!CommonMethods.getBooleanFromDefaults(getActivity(), getTag() + "" + "Help")) {
            showHelp();
        }
        getView().findViewById(R.id.relativeLayoutHelp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideHelp(v);
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        initActionBar();
        // Called on every start, after the action bar is rebuilt, so tab 1 is selected again
        // whenever the fragment becomes visible.
        mListener.showTab(1);
    }

    @Override
    public void onResume() {
        super.onResume();

//        Open a pending matchmaking meeting if one is stored
        if (CommonMethods.getStringFromDefaults(getActivity(), "mm_open_meeting_id") != null) {
            // A stored meeting id is acted on only when a "qr_code" value is also stored. If
            // either is null, nothing happens and the id stays in the defaults.
            Log.e("mm_open_meeting", "mm_open_meeting_id");
            if (CommonMethods.getStringFromDefaults(getActivity(), "qr_code") != null) {
                ((HomeActivity) getActivity()).openMatchMakingMeeting(CommonMethods.getStringFromDefaults(getActivity(), "mm_open_meeting_id"));
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    //This is used to initialize the custom Action Bar
    public void initActionBar() {

        // Rebuilt on every onStart. A freshly inflated custom layout replaces the previous one,
        // and each new layout is also registered as ignored by the reside menu.
        ActionBar actionBar = ((HomeActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater inflator = (LayoutInflater) getActivity().getLayoutInflater();
        View actionBarLayout = inflator.inflate(R.layout.actionbar, null);
        ((HomeActivity) getActivity()).getResideMenu().addIgnoredView(actionBarLayout);

        //Set the custom view and its toolbar background
        actionBar.setCustomView(actionBarLayout);
        // The Toolbar is the parent of the custom view only after setCustomView has attached it,
        // so this lookup must follow that call.
        Toolbar parent = (Toolbar) actionBarLayout.getParent();
        TextView textViewTitle = (TextView) actionBarLayout.findViewById(R.id.textViewTitle);
        CommonMethods.toolbarBackground(getActivity(), parent, textViewTitle);

        // Zero insets let the custom layout span the full toolbar width.
        parent.setContentInsetsAbsolute(0, 0);
        Bundle args = getArguments();
        Menu menu = null;
        if (args != null) {
            menu = args.getParcelable("menu");
        }
        // The title comes from the "menu" argument. It uses the main label when the stored
        // language contains "it" and the alternate label when it contains "en". With no menu
        // argument or any other language, the title stays as it is in the layout.
        if (menu != null) {
            String language = CommonMethods.getStringFromDefaults(getActivity(), "language");
            if (language.contains("it")) {
                textViewTitle.setText("" + menu.getLabel().toLowerCase(Locale.getDefault()));
            } else if (language.contains("en")) {
                textViewTitle.setText("" + menu.getLabelAlt().toLowerCase(Locale.getDefault()));
            }
        }

        ImageButton imageButtonLeftMenu = (ImageButton) actionBarLayout.findViewById(R.id.imageButtonLeft);
        CommonMethods.setBackground(getActivity(), imageButtonLeftMenu, R.drawable.button_menu);
        imageButtonLeftMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is closed before the side menu opens so that it does not stay on
                // screen over the menu.
                CommonMethods.closeKeyBoard(getActivity(), v);
                ((HomeActivity) getActivity()).getResideMenu().openMenu(0);
            }
        });

        ImageButton imageButtonRightMenu = (ImageButton) actionBarLayout.findViewById(R.id.imageButtonRight);
        CommonMethods.setBackground(getActivity(), imageButtonRightMenu, R.drawable.button_help);
        // The right-hand help button is set up but kept hidden, and its click handler does
        // nothing.
        imageButtonRightMenu.setVisibility(View.INVISIBLE);
        imageButtonRightMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Adapts a map of day keys to event lists for the pager. titleKey fixes the page order, and
     * each key is also used to look up its list in eventsMap. todaySelected makes sure the
     * indicator jumps to today's page once at most.
     */
    public class EventFragmentAdapter extends FragmentPagerAdapter implements IconPagerAdapter {

        ArrayList<String> titleKey;
        Map<String, ArrayList<Event>> eventsMap;
        boolean todaySelected;

        public EventFragmentAdapter(FragmentManager fm, ArrayList<String> titleKey, Map<String, ArrayList<Event>> eventsMap) {
            super(fm);
            this.titleKey = titleKey;
            this.eventsMap = eventsMap;
        }

        @Override
        public Fragment getItem(int position) {
            // A new list fragment is built for each position. It gets the day key as "date" and
            // that day's events as "eventsList" in its arguments.
            EventsListFragment fragment = new EventsListFragment();
            Bundle bundle = new Bundle();
            bundle.putString("date", titleKey.get(position));
            bundle.putParcelableArrayList("eventsList", eventsMap.get(titleKey.get(position)));
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            // Matches titleKey.size(), because onPostExecute fills titleKey with exactly the keys
            // of eventsMap.
            return eventsMap.size();
        }

        @Override
        public int getIconResId(int index) {
            return 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {


            // Keys are compared with today's date formatted as "dd MMMM" in the default locale, so
            // they only match if they were produced in the same pattern and language.
            DateFormat df = new SimpleDateFormat("dd MMMM");
            df.format(new Date());
            String title;
            if (titleKey.get(position).toLowerCase(Locale.getDefault()).equals(df.format(new Date()))) {
                // The first time the pager asks for the title of today's page, the indicator moves
                // there. Later calls only return the localized "today" label, which avoids
                // resetting the user's position on every redraw.
                if (!todaySelected) {
                    todaySelected = true;
                    titlePageIndicator.setCurrentItem(position);
                }
                title = getString(R.string.today);

            } else {
                // Other days show their key in lower case, for example "12 June" becomes "12
                // june".
                title = titleKey.get(position).toLowerCase(Locale.getDefault());
            }
            return title;
        }
    }

    /**
     * Loads, deduplicates and groups events off the UI thread. It shows a LoadToast while working,
     * then either installs the adapter or shows the "no events" text. It returns null only if the
     * map was never built.
     */
    public class DataProcess extends AsyncTask<Void, Void, Map<String, ArrayList<Event>>> {
        LoadToast loadToast;
        EventsFragment activity;

        public DataProcess(EventsFragment activity) {
            this.activity = activity;
            loadToast = new LoadToast(this.activity.getActivity());
            loadToast.setText(getString(R.string.Loading));
            loadToast.setTranslationY(100);
            // The toast background uses the stored "exhibitor_background" colour string read
            // through Color.parseColor, or gray if none is stored.
            String cat_second_background = CommonMethods.getStringFromDefaults(EventsFragment.this.getActivity(), "exhibitor_background");
            int backgroundColor = Color.GRAY;
            if (cat_second_background != null) {
                backgroundColor = Color.parseColor(cat_second_background);
            }
            int textColor = Color.BLACK;
            int progressColor = Color.WHITE;

            loadToast.setTextColor(textColor).setBackgroundColor(backgroundColor).setProgressColor(progressColor);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadToast.show();
        }

        @Override
        protected void onPostExecute(Map<String, ArrayList<Event>> eventsMap) {
            super.onPostExecute(eventsMap);
            // A non-null map counts as success, even an empty one. An empty map gives no keys, so
            // the "no events" text is shown and the toast still reports success.
            if (eventsMap != null) {
                ArrayList<String> titleKey = new ArrayList<>();
                for (String key : eventsMap.keySet()) {
                    titleKey.add(key);
                }
                // Keys are ordered by calendar day, not as text. For example, "12 June" comes
                // before "5 July", even though "1" sorts before "5" as text.
                Collections.sort(titleKey, new CustomComparator1());
                if (titleKey != null) {
                    if (titleKey.size() > 0) {
                        activity.adapter = new EventFragmentAdapter(getChildFragmentManager(), titleKey, eventsMap);
                        activity.viewPager.setAdapter(adapter);
                        activity.titlePageIndicator.setViewPager(activity.viewPager);

                    } else {
                        activity.getView().findViewById(R.id.textViewNoEvents).setVisibility(View.VISIBLE);
                    }
                } else {
                    activity.getView().findViewById(R.id.textViewNoEvents).setVisibility(View.VISIBLE);
                }
                loadToast.success();
            } else {
                loadToast.error();
            }
            // While the "event_updating_start" flag is set, the event table is cleared after the
            // current data has been displayed, and HomeActivity.testEventUpdate is called.
            if (getActivity() != null && CommonMethods.getBooleanFromDefaults(getActivity(), "event_updating_start")) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), getString(R.string.Loading_content_updates), Toast.LENGTH_LONG).show();
                        SQLiteDatabase dbHelper1 = SQLiteDatabase.getInstance(getActivity());
                        android.database.sqlite.SQLiteDatabase db = dbHelper1.getWritableDatabase();
                        // Passing null for the where clause deletes every row of the "event"
                        // table.
                        db.delete("event", null, null);
                        ((HomeActivity) getActivity()).testEventUpdate();
                    }
                });
            }
        }

        @Override
        protected Map<String, ArrayList<Event>> doInBackground(Void... params) {

            ContentResolver contentResolver = getActivity().getContentResolver();
            // Each EventResponse row is a group. Its events are fetched with a second query
            // filtered on er_id, so one query runs per group.
            Cursor cursor = contentResolver.query(DBBaseColumns.EventResponse.CONTENT_URI, null, null, null, null);
            List<EventResponse> eventResponseList = new ArrayList<EventResponse>();
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        EventResponse eventResponseFromDB = new EventResponse();
                        String id = cursor.getString(cursor.getColumnIndex("id"));
                        String descrizioneFromDB = cursor.getString(cursor.getColumnIndex("descrizione"));
                        eventResponseFromDB.setId(id);
                        eventResponseFromDB.setDescrizione(descrizioneFromDB);
                        Cursor cEventios = contentResolver.query(DBBaseColumns.Event.CONTENT_URI, null, "er_id=" + id, null, null);
                        if (cEventios != null) {
                            if (cEventios.getCount() > 0) {
                                List<Event> eventios = new ArrayList<Event>();
                                while (cEventios.moveToNext()) {
                                    String idEven = cEventios.getString(cEventios.getColumnIndex("id"));
                                    String codice = cEventios.getString(cEventios.getColumnIndex("codice"));
                                    String nome = cEventios.getString(cEventios.getColumnIndex("nome"));
                                    String nome_alt = cEventios.getString(cEventios.getColumnIndex("nome_alt"));
                                    String descrizione = cEventios.getString(cEventios.getColumnIndex("descrizione"));
                                    String descrizione_alt = cEventios.getString(cEventios.getColumnIndex("descrizione_alt"));
                                    String descrizione_tipo_evento = cEventios.getString(cEventios.getColumnIndex("descrizione_tipo_evento"));
                                    String codice_padiglione = cEventios.getString(cEventios.getColumnIndex("codice_padiglione"));
                                    String data_inizio = cEventios.getString(cEventios.getColumnIndex("data_inizio"));
                                    String data_fine = cEventios.getString(cEventios.getColumnIndex("data_fine"));
                                    String giornata_intera = cEventios.getString(cEventios.getColumnIndex("giornata_intera"));
                                    String organizzato_da = cEventios.getString(cEventios.getColumnIndex("organizzato_da"));
                                    String ubicazione = cEventios.getString(cEventios.getColumnIndex("ubicazione"));
                                    String ubicazione_alt = cEventios.getString(cEventios.getColumnIndex("ubicazione_alt"));
                                    String id_espositore = cEventios.getString(cEventios.getColumnIndex("id_espositore"));

                                    Event eventioFromDB = new Event();
                                    eventioFromDB.setId(idEven);
                                    eventioFromDB.setCodice(codice);
                                    eventioFromDB.setNome(nome);
                                    eventioFromDB.setNomeAlt(nome_alt);
                                    eventioFromDB.setDescrizione(descrizione);
                                    eventioFromDB.setDescrizioneAlt(descrizione_alt);
                                    eventioFromDB.setDescrizioneTipoEvento(descrizione_tipo_evento);
                                    eventioFromDB.setCodicePadiglione(codice_padiglione);
                                    eventioFromDB.setDataInizio(data_inizio);
                                    eventioFromDB.setDataFine(data_fine);
                                    // Only the string "1" means an all-day event. Any other value,
                                    // including a null column, maps to false.
                                    if (giornata_intera != null) {
                                        if (giornata_intera.equals("1")) {
                                            eventioFromDB.setGiornataIntera(true);
                                        } else {
                                            eventioFromDB.setGiornataIntera(false);
                                        }
                                    } else {
                                        eventioFromDB.setGiornataIntera(false);
                                    }
                                    eventioFromDB.setOrganizzatoDa(organizzato_da);
                                    eventioFromDB.setUbicazione(ubicazione);
                                    eventioFromDB.setUbicazioneAlt(ubicazione_alt);
                                    eventioFromDB.setIdEspositore(id_espositore);
                                    eventios.add(eventioFromDB);
                                }
                                eventResponseFromDB.setEventi(eventios);
                            }
                        }
                        // The inner cursor is closed once per group, before the next group's query
                        // opens a new one.
                        if (cEventios != null
                                && !cEventios.isClosed()) {
                            cEventios.close();
                        }
                        // A group with no matching events is still added, but its event list is
                        // never set.
                        eventResponseList.add(eventResponseFromDB);
                    }
                }
                if (cursor != null
                        && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            Map<String, ArrayList<Event>> eventsMap = null;
            if (eventResponseList != null) {
                ArrayList<Event> events = new ArrayList<>();
                for (EventResponse eventResponse : eventResponseList) {
                    events.addAll(eventResponse.getEventi());
                }
                // Keying by id keeps a single event per id. When several rows share an id, the one
                // read last wins.
                Map<String, Event> dupes = new HashMap<String, Event>();
                for (Event item : events) {
                    dupes.put(item.getId(), item);
                }
                Map<String, Event> unique = new HashMap<String, Event>();
                // This second pass also drops events that Event.equals treats as equal even though
                // their ids differ. For each distinct value, only the first map entry found with
                // that value is copied into unique, because containsValue blocks further copies.
                Iterator<Event> iter = new HashSet<Event>(dupes.values()).iterator();
                while (iter.hasNext()) {
                    Event value = iter.next();
                    for (Map.Entry<String, Event> entry : dupes.entrySet()) {
                        if (value.equals(entry.getValue()) && !unique.containsValue(value)) {
                            unique.put(entry.getKey(), value);
                        }
                    }
                }
                Collection<Event> idsList = unique.values();
                events.clear();
                events.addAll(idsList);
                // Sorted before grouping, so each day's list keeps the CustomComparator order. The
                // HashMap that follows does not keep day order, which is why onPostExecute sorts
                // the keys separately.
                Collections.sort(events, new CustomComparator());
                eventsMap = new HashMap<String, ArrayList<Event>>();
                for (Event person : events) {
                    // Events are grouped by getDate1(), and that value becomes both the page key
                    // and, through the adapter, the page title.
                    String currentKey = person.getDate1();
                    if (eventsMap.get(currentKey) == null) {
                        eventsMap.put(currentKey, new ArrayList<Event>());

                    }
                    eventsMap.get(currentKey).add(person);
                }
            }
            return eventsMap;
        }
    }

    public class CustomComparator implements Comparator<Event> {
        @Override
        public int compare(Event o1, Event o2) {
            // The arguments are compared in reverse, so data_inizio strings are ordered from
            // greatest to smallest by plain character comparison. For example, "b" is placed
            // before "a".
            return o2.getDataInizio().compareTo(o1.getDataInizio());
        }
    }

    public class CustomComparator1 implements Comparator<String> {
        @Override
        public int compare(String o1, String o2) {
            // The pattern has no year, so both dates are parsed into the same default year and
            // only month and day decide the order. Month names are parsed in the default locale.
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM");
            int compareResult;
            try {
                Date o1Date = sdf.parse(o1);
                Date o2Date = sdf.parse(o2);
                compareResult = o1Date.compareTo(o2Date);

            } catch (ParseException e) {
                e.printStackTrace();
                // If either key cannot be parsed, the pair is treated as equal, so unparseable
                // keys keep no defined place in the sort.
                compareResult = 0;
            }
            return compareResult;
        }
    }

    /**
     * Show the help view
     */
    private void showHelp() {
        // The overlay slides up from below over 500 ms.
        YoYo.with(Techniques.SlideInUp)
                .duration(500)
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // The overlay becomes visible when the animation starts, so the slide-in
                        // can be seen. The null check skips this if the fragment has lost its view
                        // by the time the callback fires.
                        if (getView() != null) {
                            getView().findViewById(R.id.relativeLayoutHelp).setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                })
                .playOn(getView().findViewById(R.id.relativeLayoutHelp));
    }

    /**
     * Hide the help view
     */
    private void hideHelp(View v) {
        // The flag is saved before the animation runs, so the overlay stays hidden on later
        // launches even if the animation is interrupted.
        CommonMethods.writeToDefaults(getActivity(), getTag() + "" + "Help", true);
        YoYo.with(Techniques.SlideOutDown)
                .duration(500)
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (getView() != null) {
                            // The overlay is hidden only after the slide-down finishes, so the
                            // animation is not cut short. The getView() check covers a view that
                            // was destroyed during those 500 ms.
                            getView().findViewById(R.id.relativeLayoutHelp).setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                })
                .playOn(v);
    }

}
