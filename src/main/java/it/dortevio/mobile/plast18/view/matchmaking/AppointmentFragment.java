/*
 * Shows the signed-in buyer's matchmaking appointments as counters grouped by status and opens a
 * detail list for the group that is tapped. The counters for locally stored meetings are filled
 * from DatabaseManager when the view is set up. The server-driven groups are filled later by
 * AGENDA, which posts a getAgenda request or, when offline, reads the last cached reply. The same
 * five ArrayList fields back both the counters and the tap handlers, so a tap passes whatever the
 * latest agenda load put there. Each resume also pushes locally saved meetings to the server
 * through setAgenda, which deletes each one from the local store once the server confirms it.
 */
package it.dortevio.mobile.plast18.view.matchmaking;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import it.dortevio.mobile.plast18.R;
import it.dortevio.mobile.plast18.manager.CommonMethods;
import it.dortevio.mobile.plast18.manager.DatabaseManager;
import it.dortevio.mobile.plast18.manager.StorageUtils;
import it.dortevio.mobile.plast18.models.category.MatchMakingNote;
import it.dortevio.mobile.plast18.models.matchmaking.Header;
import it.dortevio.mobile.plast18.models.matchmaking.MatchMakingResponse;
import it.dortevio.mobile.plast18.models.matchmaking.Meeting;
import it.dortevio.mobile.plast18.models.matchmaking.Res;
import it.dortevio.mobile.plast18.models.matchmaking.Response;
import it.dortevio.mobile.plast18.view.BaseFragment;
import it.dortevio.mobile.plast18.view.HomeActivity;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.steamcrafted.loadtoast.LoadToast;

/**
 * Fragment shown inside HomeActivity; it relies on the activity's side menu, support action bar
 * and the inherited mListener for navigation and tab control.
 */
public class AppointmentFragment extends BaseFragment
{
    /**
     * Progress toast shown while an agenda load runs; each load ends it with success() or error().
     */
    private LoadToast loadToast;

    /**
     * Counter rows; only row 1 starts visible, rows 2 to 4 stay hidden until a loaded agenda has
     * entries for them.
     */
    private LinearLayout linearLayout1;
    private LinearLayout linearLayout2;
    private LinearLayout linearLayout3;
    private LinearLayout linearLayout4;

    /**
     * Rows for extra appointments: row 1 counts locally stored extras, row 2 counts extras from
     * the agenda response.
     */
    private LinearLayout linearLayoutExtra1;
    private LinearLayout linearLayoutExtra2;

    /**
     * Row for meetings with status "3"; hidden until an online load finds at least one.
     */
    private LinearLayout llNoShow;

    private TextView textViewExtraT1;
    private TextView textViewExtraT2;

    /**
     * Count labels, in the same order as linearLayout1 to linearLayout4.
     */
    private TextView textViewT1;
    private TextView textViewT2;
    private TextView textViewT3;
    private TextView textViewT4;

    /**
     * Count label inside llNoShow, set from meetings4.
     */
    private TextView textViewNoShowTotal;

    /**
     * Agenda buckets filled by AGENDA from each meeting's status: meetings1 holds status "0"
     * meetings not found in the local store, meetings2 status "1", meetings3 status "2", meetings4
     * status "3".
     */
    ArrayList<Meeting> meetings1 = new ArrayList<>();
    ArrayList<Meeting> meetings2 = new ArrayList<>();
    ArrayList<Meeting> meetings3 = new ArrayList<>();
    ArrayList<Meeting> meetings4 = new ArrayList<>();
    /**
     * Extra appointments from the response's extra list, replaced on every load that reaches a
     * response object.
     */
    ArrayList<Meeting> meetingsExtra = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without attaching; the fragment machinery adds the view to the container.
        return inflater.inflate(R.layout.fragment_match_making_appointment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // View lookups below need getView(), which is available here because onCreateView has
        // already returned the layout.
        super.onActivityCreated(savedInstanceState);
        // Keeps this instance across configuration changes, so the meeting list fields survive
        // while the activity is recreated; the next line keeps swipes inside this view from being
        // handled by the side menu.
        setRetainInstance(true);
        ((HomeActivity) getActivity()).getResideMenu().addIgnoredView(getView());
        loadToast = new LoadToast(getActivity());
        loadToast.setText(getString(R.string.Loading));
        // Shifts the toast 100 pixels down from its default position.
        loadToast.setTranslationY(100);
        String cat_second_background=null;
        // Theme colour stored as a string in the defaults; Color.parseColor throws
        // IllegalArgumentException if the stored text is not a colour it recognises, and a missing
        // value falls back to grey.
        cat_second_background = CommonMethods.getStringFromDefaults(getActivity(), "exhibitor_background");
        int cat_second_backgroundColor;
        if(cat_second_background!=null)
            cat_second_backgroundColor = Color.parseColor(cat_second_background);
        else
            cat_second_backgroundColor = Color.GRAY;
        // Setters chain because each returns the toast itself.
        loadToast.setTextColor(Color.BLACK).setBackgroundColor(cat_second_backgroundColor).setProgressColor(Color.WHITE);

        linearLayout1 = (LinearLayout) getView().findViewById(R.id.linearLayout1);
        linearLayout2 = (LinearLayout) getView().findViewById(R.id.linearLayout2);
        // Rows 2 to 4 stay hidden until AGENDA finds entries for them, so a failed or empty load
        // leaves them hidden.
        linearLayout2.setVisibility(View.GONE);
        linearLayout3 = (LinearLayout) getView().findViewById(R.id.linearLayout3);
        linearLayout3.setVisibility(View.GONE);
        linearLayout4 = (LinearLayout) getView().findViewById(R.id.linearLayout4);
        linearLayout4.setVisibility(View.GONE);

        llNoShow = (LinearLayout) getView().findViewById(R.id.llNoShow);
        // Hidden until an online agenda load finds status "3" meetings; the offline branch never
        // shows this row.
        llNoShow.setVisibility(View.GONE);

        textViewT1 = (TextView) getView().findViewById(R.id.textViewT1);
        textViewT2 = (TextView) getView().findViewById(R.id.textViewT2);
        textViewT3 = (TextView) getView().findViewById(R.id.textViewT3);
        textViewT4 = (TextView) getView().findViewById(R.id.textViewT4);

        textViewNoShowTotal = (TextView) getView().findViewById(R.id.textViewNoShowTotal);

        linearLayoutExtra1 = (LinearLayout) getView().findViewById(R.id.linearLayoutExtra1);
        linearLayoutExtra2 = (LinearLayout) getView().findViewById(R.id.linearLayoutExtra2);
        // Shown only after a load returns a non-empty extra list.
        linearLayoutExtra2.setVisibility(View.GONE);

        textViewExtraT1 = (TextView) getView().findViewById(R.id.textViewExtraT1);
        textViewExtraT2 = (TextView) getView().findViewById(R.id.textViewExtraT2);

        getArguments();

        // Applies the theme colour to both section headers and to the caption of each counter.
        getView().findViewById(R.id.textViewAppointments).setBackgroundColor(cat_second_backgroundColor);
        ((TextView) getView().findViewById(R.id.textViewT11)).setTextColor(cat_second_backgroundColor);
        ((TextView) getView().findViewById(R.id.textViewT21)).setTextColor(cat_second_backgroundColor);
        ((TextView) getView().findViewById(R.id.textViewT31)).setTextColor(cat_second_backgroundColor);
        ((TextView) getView().findViewById(R.id.textViewT41)).setTextColor(cat_second_backgroundColor);
        ((TextView) getView().findViewById(R.id.textViewExtraT11)).setTextColor(cat_second_backgroundColor);
        ((TextView) getView().findViewById(R.id.textViewExtraT21)).setTextColor(cat_second_backgroundColor);
        ((TextView) getView().findViewById(R.id.textViewNoShow)).setTextColor(cat_second_backgroundColor);
        getView().findViewById(R.id.textViewAppointmentsExtra).setBackgroundColor(cat_second_backgroundColor);

        // Locally stored meetings come straight from the database, so this counter is ready before
        // any network call; a null list shows 0.
        final List<Meeting> list = DatabaseManager.getInstance().getAllMeeting1();
        if(list!=null)
        {
            textViewT1.setText(""+list.size());
            // With an empty list no listener is attached, so tapping a zero counter does nothing.
            if(list.size()>0)
                linearLayout1.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Option codes are written both to the defaults and to the arguments; here
                        // 1 means the locally stored meetings.
                        CommonMethods.writeToDefaults(getActivity(), "option", 1);
                        Bundle bundle = new Bundle();
                        bundle.putInt("option", 1);
                        // Copies the list into an ArrayList because putParcelableArrayList needs
                        // one; the captured list is the snapshot read when the view was set up.
                        bundle.putParcelableArrayList("meetings", new ArrayList<>(list));
                        AppointmentListByDateFragment fragment = new AppointmentListByDateFragment();
                        fragment.setArguments(bundle);

                        // Replaces the content with the list screen; the true flag is passed the
                        // same way by every handler in this fragment.
                        mListener.setContentFragment(fragment, true);
                    }
                });
        }
        else
            textViewT1.setText("0");

        // Locally stored extras, treated like the first counter except that a null list leaves the
        // label with its layout text.
        final List<Meeting> listExtra = DatabaseManager.getInstance().getAllMeetingExtra();
        if(listExtra!=null)
        {
            textViewExtraT1.setText(""+listExtra.size());
            if(listExtra.size()>0)
                linearLayoutExtra1.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Option 5 marks the locally stored extras list.
                        CommonMethods.writeToDefaults(getActivity(), "option", 5);
                        Bundle bundle = new Bundle();
                        bundle.putInt("option", 5);
                        bundle.putParcelableArrayList("meetings", new ArrayList<>(listExtra));
                        AppointmentListByDateFragment fragment = new AppointmentListByDateFragment();
                        fragment.setArguments(bundle);

                        mListener.setContentFragment(fragment, true);
                    }
                });
        }

        // Rows 2 to 4, llNoShow and extra row 2 read their list fields when tapped, not when
        // attached, so they pass the contents of the latest agenda load; they become tappable only
        // once AGENDA makes them visible.
        linearLayout2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                CommonMethods.writeToDefaults(getActivity(), "option", 2);
                Bundle bundle = new Bundle();
                bundle.putInt("option", 2);
                // Option 2 carries the status "1" meetings.
                bundle.putParcelableArrayList("meetings", meetings2);
                AppointmentListByDateFragment fragment = new AppointmentListByDateFragment();
                fragment.setArguments(bundle);

                mListener.setContentFragment(fragment, true);
            }
        });

        linearLayout3.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                CommonMethods.writeToDefaults(getActivity(), "option", 3);
                Bundle bundle = new Bundle();
                bundle.putInt("option", 3);
                // Option 3 carries the status "2" meetings.
                bundle.putParcelableArrayList("meetings", meetings3);
                AppointmentListByDateFragment fragment = new AppointmentListByDateFragment();
                fragment.setArguments(bundle);

                mListener.setContentFragment(fragment, true);
            }
        });

        linearLayout4.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                CommonMethods.writeToDefaults(getActivity(), "option", 4);
                Bundle bundle = new Bundle();
                bundle.putInt("option", 4);
                // Row 4 is paired with meetings1, the status "0" meetings not in the local store,
                // under option 4.
                bundle.putParcelableArrayList("meetings", meetings1);
                AppointmentListByDateFragment fragment = new AppointmentListByDateFragment();
                fragment.setArguments(bundle);

                mListener.setContentFragment(fragment, true);
            }
        });

        llNoShow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                CommonMethods.writeToDefaults(getActivity(), "option", 7);
                Bundle bundle = new Bundle();
                bundle.putInt("option", 7);
                // Option 7 carries the status "3" meetings from meetings4.
                bundle.putParcelableArrayList("meetings", meetings4);
                AppointmentListByDateFragment fragment = new AppointmentListByDateFragment();
                fragment.setArguments(bundle);

                mListener.setContentFragment(fragment, true);
            }
        });

        linearLayoutExtra2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                CommonMethods.writeToDefaults(getActivity(), "option", 6);
                Bundle bundle = new Bundle();
                bundle.putInt("option", 6);
                // Option 6 carries the extras returned with the agenda.
                bundle.putParcelableArrayList("meetings", meetingsExtra);
                AppointmentListByDateFragment fragment = new AppointmentListByDateFragment();
                fragment.setArguments(bundle);

                mListener.setContentFragment(fragment, true);
            }
        });


    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Rebuilds the action bar on every start because other fragments can replace the shared
        // custom view.
        initActionBar();
        // Hides the activity's tab bar while this screen is showing.
        mListener.hideTab();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Starts the asynchronous agenda load; its callback runs later, after the upload loop
        // below has already been issued.
        AGENDA();

        // Send locally stored meetings to the server
        List<Meeting> listMeeting = DatabaseManager.getInstance().getAllMeeting();
        // Each stored meeting is sent with status "1"; setAgenda removes it from the local store
        // only after the server confirms it, so unconfirmed meetings are sent again on the next
        // resume.
        if(listMeeting!=null&&listMeeting.size()>0)
            for (Meeting meeting : listMeeting)
            {
                meeting.setStatus("1");
                setAgenda(meeting);
            }
        // A pending meeting id stored in the defaults opens that meeting, but only when a buyer
        // code is also stored.
        if(CommonMethods.getStringFromDefaults(getActivity(), "mm_open_meeting_id")!=null)
        {
            Log.e("mm_open_meeting", "mm_open_meeting_id");
            if (CommonMethods.getStringFromDefaults(getActivity(), "qr_code") != null)
                ((HomeActivity) getActivity()).openMatchMakingMeeting(CommonMethods.getStringFromDefaults(getActivity(), "mm_open_meeting_id"));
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

    /**
     * Puts a custom title bar into the activity's support action bar, with a menu button on the
     * left and a hidden button on the right.
     */
    public void initActionBar()
    {
        final ActionBar actionBar = ((HomeActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        // Inflated with a null parent; setCustomView then attaches it, which is why getParent()
        // below returns the hosting Toolbar.
        final View customView = getActivity().getLayoutInflater().inflate(R.layout.actionbar, null);
        ((HomeActivity) getActivity()).getResideMenu().addIgnoredView(customView);
        actionBar.setCustomView(customView);

        // The cast relies on the support action bar being backed by a Toolbar, which is the parent
        // of the custom view once it is set.
        Toolbar parent =(Toolbar)customView.getParent();
        final TextView textViewTitle = (TextView) customView.findViewById(R.id.textViewTitle);
        CommonMethods.toolbarBackground(getActivity(), parent, textViewTitle);
        // Zero insets let the custom view span the full toolbar width.
        parent.setContentInsetsAbsolute(0,0);
        textViewTitle.setText(getString(R.string.MyMatching));

        // Closes the soft keyboard before opening the side menu, so it does not stay over the
        // menu.
        ImageButton imageButtonLeftMenu = (ImageButton) customView.findViewById(R.id.imageButtonLeft);
        CommonMethods.setBackground(getActivity(), imageButtonLeftMenu, R.drawable.button_menu);
        imageButtonLeftMenu.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                CommonMethods.closeKeyBoard(getActivity(), v);
                ((HomeActivity) getActivity()).getResideMenu().openMenu(0);
            }
        });

        ImageButton imageButtonRightMenu = (ImageButton) customView.findViewById(R.id.imageButtonRight);
        CommonMethods.setBackground(getActivity(), imageButtonRightMenu, R.drawable.button_help);
        // The right button keeps its help icon but is invisible.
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
     * Loads the buyer's agenda, sorts the meetings into the status buckets and reveals the
     * matching counters. Online, it posts getAgenda and caches the reply; offline, it replays the
     * cached reply through the same parsing path.
     */
    private void AGENDA()
    {
        // The connectivity check decides between the network request and the cached file; there is
        // no fallback to the cache when a network request fails.
        if (CommonMethods.isConnectingToInternet(getActivity()))
        {
            loadToast.show();

            // Request envelope: routing fields at the top of req, call parameters inside
            // req.header, and the whole thing wrapped as {"req": ...}.
            JsonObject req = new JsonObject();

            req.addProperty("dom", "FVME");
            req.addProperty("app", "fieraVME");
            req.addProperty("srv","MATCHMAKING");
            req.addProperty("op", "getAgenda");

            /*HEADER*/
            JsonObject header = new JsonObject();
            header.addProperty("CodExpopage", CommonMethods.showExpoCode);
            // String concatenation turns a missing buyer code into the text "null" instead of
            // dropping the field.
            header.addProperty("CodBuyer", "" + CommonMethods.getStringFromDefaults(getActivity(), "qr_code"));
            Calendar calendar = Calendar.getInstance();
            Date now = calendar.getTime();
            Timestamp currentTimestamp = new Timestamp(now.getTime());
            header.addProperty("Timestamp", "");
            req.add("header", header);

            // Final so that it can be used in the anonymous callback.
            final JsonObject jsonObject = new JsonObject();
            jsonObject.add("req", req);
            // Ion posts the JSON body to the shared base URL and maps the reply with Gson into
            // MatchMakingResponse, delivering the result on the callback.
            Ion
                .with(this)
                .load("POST", CommonMethods.baseURL)
                .setJsonObjectBody(jsonObject)
                .as(new TypeToken<MatchMakingResponse>(){})
                .setCallback(new FutureCallback<MatchMakingResponse>()
                {
                    @Override
                    public void onCompleted(Exception e, MatchMakingResponse result)
                    {
                        // Continues only when CommonMethods.checkException accepts the error
                        // value; otherwise only the error toast is shown.
                        if (CommonMethods.checkException(getActivity(), e))
                        {
                            if(result!=null)
                            {
                                // Serialises the parsed reply again, so the cache holds exactly
                                // what the offline branch can map back into MatchMakingResponse.
                                Gson gson = new Gson();
                                String json = gson.toJson(result);
                                Log.e(getTag(), "" + json);
                                // Cache the agenda for offline use
                                try
                                {
                                    // A write failure is only logged; the screen still updates
                                    // from the in-memory result.
                                    File file = new File(StorageUtils.getCacheDirectory(getActivity()), "/agenda.json");
                                    FileWriter writer = new FileWriter(file.getAbsoluteFile());
                                    writer.write(json);
                                    writer.close();
                                }
                                catch (IOException ioe) {
                                    Log.e(getTag(), "" + ioe.toString());
                                }
                                // Walks res, then header, then response; a missing level shows the
                                // error toast and logs which level was absent.
                                Res res = result.getRes();
                                if(res!=null)
                                {
                                    Header header = res.getHeader();
                                    if(header!=null)
                                    {
                                        Response response = header.getResponse();
                                        if(response!=null)
                                        {
                                            List<Meeting> meetings = response.getMeetings();
                                            if(meetings!=null)
                                            {
                                                if(meetings.size()!=0)
                                                {
                                                    // Counts down once per meeting, so the counter block
                                                    // runs once, after the last meeting is sorted; with
                                                    // 3 meetings the count goes 3, 2, 1, 0 and the block
                                                    // runs on the third pass.
                                                    int totalMeeting = meetings.size();
                                                    // The buckets are cleared only when the reply has at
                                                    // least one meeting, so an empty or null list keeps
                                                    // the previous buckets and rows.
                                                    meetings1.clear();
                                                    meetings2.clear();
                                                    meetings3.clear();
                                                    meetings4.clear();
                                                    for (Meeting meeting : meetings)
                                                    {
                                                        // A null status would throw here; a status other
                                                        // than "0" to "3" is counted down but put in no
                                                        // bucket.
                                                        if (meeting.getStatus().equals("0"))
                                                        {
                                                            // Status "0" meetings that already exist in the
                                                            // local store are left out of meetings1, so they are
                                                            // only counted by the locally stored counter.
                                                            if (DatabaseManager.getInstance().getMeeting(meeting) == null)
                                                                meetings1.add(meeting);
                                                        }
                                                        else
                                                            if (meeting.getStatus().equals("1"))
                                                            {
                                                                meetings2.add(meeting);
                                                            }
                                                            else
                                                                if (meeting.getStatus().equals("2"))
                                                                {
                                                                    meetings3.add(meeting);
                                                                }
                                                                else
                                                                    if (meeting.getStatus().equals("3"))
                                                                    {
                                                                        meetings4.add(meeting);
                                                                    }
                                                        totalMeeting--;
                                                        if(totalMeeting==0)
                                                        {
                                                            // Rows are only ever made visible here, never hidden
                                                            // again, and labels change only for non-empty
                                                            // buckets, so a bucket that becomes empty keeps its
                                                            // old row and count on screen.
                                                            if (meetings2.size() > 0)
                                                            {
                                                                linearLayout2.setVisibility(View.VISIBLE);
                                                                textViewT2.setText("" + meetings2.size());
                                                            }
                                                            if (meetings3.size() > 0)
                                                            {
                                                                linearLayout3.setVisibility(View.VISIBLE);
                                                                textViewT3.setText("" + meetings3.size());
                                                            }
                                                            // meetings1 feeds row 4 and textViewT4, matching the
                                                            // option 4 handler.
                                                            if (meetings1.size() > 0)
                                                            {
                                                                linearLayout4.setVisibility(View.VISIBLE);
                                                                textViewT4.setText("" + meetings1.size());
                                                            }
                                                            if (meetings4.size() > 0)
                                                            {
                                                                llNoShow.setVisibility(View.VISIBLE);
                                                                textViewNoShowTotal.setText("" + meetings4.size());
                                                            }
                                                        }

                                                    }
                                                }
                                                else
                                                    Log.e(getTag(), "There is no appointments");
                                            }
                                            else
                                                Log.e(getTag(), "List<Meeting> is null");
                                            // Runs even when the meeting list was null or empty,
                                            // so extras are refreshed independently of regular
                                            // meetings.
                                            meetingsExtra.clear();

                                            if(response.getExtra()!=null)
                                            {
                                                meetingsExtra.addAll(response.getExtra());
                                                if(meetingsExtra.size()!=0)
                                                {
                                                    // Stores a note for each extra whose company has
                                                    // none yet before the extra row is shown.
                                                    addMatchMakingNote(response.getExtra());
                                                    linearLayoutExtra2.setVisibility(View.VISIBLE);
                                                    textViewExtraT2.setText(""+meetingsExtra.size());
                                                }
                                            }
                                            else
                                                Log.e(getTag(), "List<Object> is null");
                                            // Success is reported whenever a response object was
                                            // present, even if both lists were null.
                                            loadToast.success();
                                        }
                                        else
                                        {
                                            loadToast.error();
                                            Log.e(getTag(), "Response is null");
                                        }

                                    }
                                    else
                                    {
                                        loadToast.error();
                                        Log.e(getTag(), "Header is null");
                                    }
                                }
                                else
                                {
                                    loadToast.error();
                                    Log.e(getTag(), "Res is null");
                                }
                            }
                            else
                            {
                                loadToast.error();
                                Log.e(getTag(), "MatchMakingResponse is null");
                            }
                        }
                        else
                        {
                            loadToast.error();
                        }
                    }
                });

        }
        else {
            // Offline: load the cached agenda
            loadToast.show();
            // Same cache location that the online branch writes to; if the file is missing no
            // request is made.
            File file = new File(StorageUtils.getCacheDirectory(getActivity()), "/agenda.json");
            if(file.exists()) {

                Ion
                        .with(this)
                        .load("file://" + file.getAbsolutePath())
                        .as(new TypeToken<MatchMakingResponse>() {
                        })
                        .setCallback(new FutureCallback<MatchMakingResponse>() {
                            @Override
                            public void onCompleted(Exception e, MatchMakingResponse result) {
                                // Mirrors the online handling of each missing level with the same
                                // toasts and log messages.
                                if (CommonMethods.checkException(getActivity(), e)) {
                                    if (result != null) {
                                        Res res = result.getRes();
                                        if (res != null) {
                                            Header header = res.getHeader();
                                            if (header != null) {
                                                Response response = header.getResponse();
                                                if (response != null) {
                                                    List<Meeting> meetings = response.getMeetings();
                                                    if (meetings != null) {
                                                        if (meetings.size() != 0) {
                                                            // Same countdown as the online branch: the counter
                                                            // update runs once, after the last meeting.
                                                            int totalMeeting = meetings.size();
                                                            Log.e(getTag(), " totalMeeting " + totalMeeting);
                                                            meetings1.clear();
                                                            meetings2.clear();
                                                            meetings3.clear();
                                                            // The offline pass fills only the buckets for status
                                                            // "0", "1" and "2"; meetings4 and llNoShow are not
                                                            // touched here.
                                                            for (Meeting meeting : meetings) {
                                                                if (meeting.getStatus().equals("0")) {
                                                                    if (DatabaseManager.getInstance().getMeeting(meeting) == null)
                                                                        meetings1.add(meeting);
                                                                } else if (meeting.getStatus().equals("1")) {
                                                                    meetings2.add(meeting);
                                                                } else if (meeting.getStatus().equals("2")) {
                                                                    meetings3.add(meeting);
                                                                }
                                                                totalMeeting--;
                                                                if (totalMeeting == 0) {
                                                                    if (meetings2.size() > 0) {
                                                                        linearLayout2.setVisibility(View.VISIBLE);
                                                                        textViewT2.setText("" + meetings2.size());
                                                                    }

                                                                    if (meetings3.size() > 0) {
                                                                        linearLayout3.setVisibility(View.VISIBLE);
                                                                        textViewT3.setText("" + meetings3.size());
                                                                    }

                                                                    if (meetings1.size() > 0) {
                                                                        linearLayout4.setVisibility(View.VISIBLE);
                                                                        textViewT4.setText("" + meetings1.size());
                                                                    }

                                                                }
                                                            }
                                                        } else
                                                            Log.e(getTag(), "There is no appointments");
                                                    } else
                                                        Log.e(getTag(), "List<Meeting> is null");

                                                    // As online, extras are replaced whenever a response
                                                    // object exists.
                                                    meetingsExtra.clear();
                                                    if (response.getExtra() != null) {
                                                        meetingsExtra.addAll(response.getExtra());
                                                        if (meetingsExtra.size() != 0) {
                                                            linearLayoutExtra2.setVisibility(View.VISIBLE);
                                                            textViewExtraT2.setText("" + meetingsExtra.size());
                                                            // Here the note store is updated after the row is
                                                            // shown; the order has no effect on what is
                                                            // displayed.
                                                            addMatchMakingNote(response.getExtra());
                                                        }
                                                    } else
                                                        Log.e(getTag(), "List<Meeting> is null");
                                                    // Success here means the cached reply parsed down to
                                                    // a response object.
                                                    loadToast.success();
                                                } else {
                                                    loadToast.error();
                                                    Log.e(getTag(), "Response is null");
                                                }

                                            } else {
                                                loadToast.error();
                                                Log.e(getTag(), "Header is null");
                                            }
                                        } else {
                                            loadToast.error();
                                            Log.e(getTag(), "Res is null");
                                        }
                                    } else {
                                        loadToast.error();
                                        Log.e(getTag(), "MatchMakingResponse is null");
                                    }
                                } else {
                                    loadToast.error();
                                }
                            }
                        }

                        );
            }
        }
    }

    /**
     * Posts one meeting to the server with the setAgenda operation and, when the server answers
     * with status 1, deletes that meeting from the local store. Failures are dropped silently, so
     * the meeting stays local for the next attempt.
     */
    private void setAgenda(final Meeting meeting){

        JsonObject req = new JsonObject();

        req.addProperty("dom", "FVME");
        req.addProperty("app", "fieraVME");
        req.addProperty("srv", "MATCHMAKING");
        req.addProperty("op", "setAgenda");

        //HEADER
        JsonObject header = new JsonObject();
        // Fields are sent as strings; null values become empty strings, except the status, id and
        // extra flag, which go through concatenation and would be sent as "null".
        header.addProperty("CodExpopage", CommonMethods.showExpoCode);
        header.addProperty("Status", "" + meeting.getStatus());
        if(meeting.getCodiceEspositoreExpoPage()==null)
            header.addProperty("CodiceEspositoreExpoPage", "");
        else
            header.addProperty("CodiceEspositoreExpoPage", "" + meeting.getCodiceEspositoreExpoPage());
        // A null note is sent as an empty string so that the field is always present.
        if(meeting.getNote()!=null)
            header.addProperty("Note",  meeting.getNote());
        else
            header.addProperty("Note","");
        // The local meeting id identifies which agenda entry to update on the server.
        header.addProperty("idMeeting", "" + meeting.getId());
        header.addProperty("CheckCode", "");
        // Added without concatenation, so a missing buyer code becomes a JSON null value.
        header.addProperty("CodBuyer", CommonMethods.getStringFromDefaults(getActivity(), "qr_code"));

        Calendar calendar = Calendar.getInstance();
        Date now = calendar.getTime();
        Timestamp currentTimestamp = new Timestamp(now.getTime());
        // Timestamp.toString() gives yyyy-mm-dd hh:mm:ss.f; this parser reads the leading seconds
        // part and ignores the fraction, and df reformats it as dd/MM/yyyy HH:mm:ss.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        try {

            // If parsing fails, the exception is printed and the request is sent without a
            // Timestamp field.
            Date date = format.parse(currentTimestamp.toString());
            header.addProperty("Timestamp", "" + df.format(date).toString());

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Concatenated, so the extra flag is sent in its string form.
        header.addProperty("FlagAppuntamentoExtra", "" + meeting.getExtra());
        // CodEspositore is taken from the meeting's getCodeBuyer value.
        header.addProperty("CodEspositore", meeting.getCodeBuyer());
        req.add("header", header);

        JsonObject jsonObject = new JsonObject();
        jsonObject.add("req", req);
        // The reply is read as a plain JsonObject instead of a mapped model, since only the status
        // field is needed.
        Ion.with(getActivity())
                .load("POST", CommonMethods.baseURL)
                .setJsonObjectBody(jsonObject)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>()
                {
                    @Override
                    public void onCompleted(Exception e, JsonObject result)
                    {
                        // Network errors are ignored with no toast or retry; the meeting stays in
                        // the local store.
                        if (e == null)
                        {
                            // Reads res.header.response.status from the reply.
                            JsonObject header = result.getAsJsonObject("res").getAsJsonObject("header");
                            if (header != null)
                            {
                                JsonObject response = header.getAsJsonObject("response");
                                if (response != null)
                                {
                                    JsonElement status = response.get("status");
                                    // toString() gives the JSON text of the element, so this
                                    // matches a bare JSON value 1; a quoted "1" would render with
                                    // its quotes and would not match.
                                    if (status.toString().equals("1"))
                                    {
                                        // Deleting after confirmation keeps the meeting in the
                                        // local store until the server has accepted it.
                                        int value = DatabaseManager.getInstance().deleteMeeting(meeting);
                                        if (value > 0){}
                                        Log.e("", "Set agenda done, deleted from local");

                                    }
                                }
                            }
                        }
                    }
                });

    }

    /**
     * Synchronized on this fragment, so two calls from this instance do not interleave their
     * check-and-add steps.
     */
    public synchronized void addMatchMakingNote(List<Meeting> list)
    {
        for (Meeting m : list)
        {
                // Notes are keyed by company: a company that already has a stored note is skipped,
                // so later extras for it never replace the first note.
                if (DatabaseManager.getInstance().getMatchMakingNote(m.getCompany()) == null)
                {
                    // Start text is the meeting's date and time joined by one space; a missing
                    // start or date-time object would throw here.
                    String mStart = m.getMeetingStart().getDateTime().getDate() + " " + m.getMeetingStart().getDateTime().getTime();
                    MatchMakingNote mmn = new MatchMakingNote(m.getCompany(), mStart, m.getNote(), m.getStatus());
                    // The note keeps company, start, note text and status as they were when first
                    // stored.
                    DatabaseManager.getInstance().addMatchMakingNote(mmn);
                }
        }
    }
}
