/*
 * Shows a list of meetings passed in the fragment arguments, with a search box that narrows the
 * list by the meeting's name. onActivityCreated wires the views, colours a header from a numeric
 * option kept in the app defaults, and attaches a MeetingAdapter whose AppFilter keeps a copy of
 * the full list. Typing in the search field runs that filter, which rebuilds the adapter's
 * contents. Tapping a row opens AppointmentDetailsFragment with the tapped meeting and the
 * "option" argument. initActionBar sets up a custom action bar with a back button.
 */
package it.dortevio.mobile.plast18.view.matchmaking;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import it.dortevio.mobile.plast18.R;
import it.dortevio.mobile.plast18.manager.CommonMethods;
import it.dortevio.mobile.plast18.models.matchmaking.DateTime;
import it.dortevio.mobile.plast18.models.matchmaking.Meeting;
import it.dortevio.mobile.plast18.models.matchmaking.MeetingStart;
import it.dortevio.mobile.plast18.view.BaseFragment;
import it.dortevio.mobile.plast18.view.HomeActivity;

import java.util.ArrayList;
import java.util.List;

import net.steamcrafted.loadtoast.LoadToast;

public class AppointmentListFragment extends BaseFragment{

    private TextView textViewOption, textViewTotal;
    private ListView listView;
    /**
     * Stays null when the arguments carry no "meetings" list; the search watcher checks for that
     * before filtering.
     */
    MeetingAdapter mAdapter;
    private LoadToast loadToast;
    EditText editTextSearch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_match_making_appointment_list, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        ((HomeActivity)getActivity()).getResideMenu().addIgnoredView(getView());
        loadToast = new LoadToast(getActivity());
        loadToast.setText(getString(R.string.Loading));
        loadToast.setTranslationY(100);
        // All lookups use getView(), so this must run after onCreateView has returned the inflated
        // layout.
        editTextSearch = (EditText)getView().findViewById(R.id.editTextSearch);
        textViewOption = (TextView)getView().findViewById(R.id.textViewOption);
        textViewTotal = (TextView)getView().findViewById(R.id.textViewTotal);
        listView = (ListView)getView().findViewById(R.id.listView);
        // Clears the "mm_note" default each time the list is built.
        CommonMethods.writeToDefaults(getActivity(),"mm_note",null);
        int color = Color.GRAY;
        // A stored hex colour string overrides the gray default and is used for both the loading
        // toast and the option label.
        String ex_bg = CommonMethods.getStringFromDefaults(getActivity(),"exhibitor_background");
        if(ex_bg != null){
            color = Color.parseColor(ex_bg);
        }
        loadToast.setTextColor(Color.BLACK).setBackgroundColor(color).setProgressColor(Color.WHITE);
        TextView textViewOption = (TextView)getView().findViewById(R.id.textViewOption);
        textViewOption.setTextColor(color);

        Bundle bundle = getArguments();
        if(bundle != null){
            // The header is chosen from the "option" stored in defaults, not from the arguments;
            // values outside 1 to 7 leave the label and total background as the layout sets them.
            // Options 1 and 5 share the same label but use different background colours.
            int option = CommonMethods.getIntFromDefaults(getActivity(),"option");
            if(option == 1){
                this.textViewOption.setText("" + getString(R.string.Made_to_synchronize));
                textViewTotal.setBackgroundColor(Color.parseColor("#f4bd00"));
            }else if(option == 2){
                this.textViewOption.setText("" + getString(R.string.Made_synchronized_synchronized_exhibitor));
                textViewTotal.setBackgroundColor(Color.parseColor("#50b082"));
            }else if(option == 3){
                this.textViewOption.setText("" + getString(R.string.Made_synchronized_exhibitors_are_not_present_in_the_system));
                textViewTotal.setBackgroundColor(Color.parseColor("#fc9700"));
            }
            else if(option == 4){
                this.textViewOption.setText("" + getString(R.string.To_be_made));
                textViewTotal.setBackgroundColor(Color.parseColor("#d4d4d4"));
            }
            else if(option == 5){
                this.textViewOption.setText("" + getString(R.string.Made_to_synchronize));
                textViewTotal.setBackgroundColor(Color.parseColor("#989898"));
            }else if(option == 6){
                this.textViewOption.setText("" + getString(R.string.Made_and_synchronized));
                textViewTotal.setBackgroundColor(Color.parseColor("#51b5cc"));
            }else if(option == 7){
                this.textViewOption.setText("" + getString(R.string.Non_effettuati));
                textViewTotal.setBackgroundColor(Color.parseColor("#FF0000"));
            }
            ArrayList<Meeting> meetingList = bundle.getParcelableArrayList("meetings");
            if(meetingList != null){
                // The total is the size of the full list and is not changed when the search filter
                // narrows the rows.
                textViewTotal.setText("" + meetingList.size());
                mAdapter = new MeetingAdapter(getActivity(),0,meetingList);
                this.listView.setAdapter(mAdapter);
                this.editTextSearch.addTextChangedListener(new TextWatcher(){
                    @Override
                    public void beforeTextChanged(CharSequence s,int start,int count,int after){
                    }

                    @Override
                    public void onTextChanged(CharSequence s,int start,int before,int count){
                        // Each keystroke passes the whole current text to the filter, so results
                        // always reflect the full query rather than the last character.
                        if(AppointmentListFragment.this.mAdapter != null){
                            AppointmentListFragment.this.mAdapter.getFilter().filter(s);
                        }else{
                            Log.d("filter","no filter available");
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s){
                    }
                });
            }
        }
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
    }

    /**
     * Inflates the custom action bar layout and styles its Toolbar parent, which exists only after
     * setCustomView has attached the view.
     */
    public void initActionBar(){
        ActionBar actionBar = ((HomeActivity)getActivity()).getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater inflator = getActivity().getLayoutInflater();
        View view = inflator.inflate(R.layout.actionbar, null);
        ((HomeActivity)getActivity()).getResideMenu().addIgnoredView(view);
        actionBar.setCustomView(view);
        Toolbar parent = (Toolbar)view.getParent();
        TextView textViewTitle = (TextView)view.findViewById(R.id.textViewTitle);
        CommonMethods.toolbarBackground(getActivity(),parent,textViewTitle);
        // Zero insets let the custom view span the full width of the toolbar.
        parent.setContentInsetsAbsolute(0,0);
        textViewTitle.setText(getString(R.string.MyMatching));
        ImageButton imageButtonLeftMenu = (ImageButton)view.findViewById(R.id.imageButtonLeft);
        CommonMethods.setBackground(getActivity(),imageButtonLeftMenu,R.drawable.button_back);
        imageButtonLeftMenu.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                getActivity().onBackPressed();
            }
        });
        ImageButton imageButtonRightMenu = (ImageButton)view.findViewById(R.id.imageButtonRight);
        CommonMethods.setBackground(getActivity(),imageButtonRightMenu,R.drawable.button_help);
        // INVISIBLE hides the help button but keeps its space, so the title stays centred between
        // the two button slots.
        imageButtonRightMenu.setVisibility(View.INVISIBLE);
        imageButtonRightMenu.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
            }
        });
    }

    /**
     * Array adapter over the same list object given to its constructor; getCount and getItem read
     * that list directly, so the clear and add calls in publishResults change what they return.
     */
    private class MeetingAdapter extends ArrayAdapter<Meeting>{

        private List<Meeting> list;
        private Activity activity;
        private Filter filter;

        public MeetingAdapter(Activity context,int resource,List<Meeting> list){
            super(context,resource,list);
            this.activity = context;
            this.list = list;
        }

        @Override
        public int getCount(){
            return list.size();
        }

        @Override
        public Meeting getItem(int position){
            return list.get(position);
        }

        @Override
        public long getItemId(int position){
            // Ids are just positions, so they shift whenever the filter changes the list.
            return position;
        }

        @Override
        public View getView(int position,View convertView,ViewGroup parent){
            // Each call inflates a new row; convertView is not used.
            View row = activity.getLayoutInflater().inflate(R.layout.listview_row_matchmaking_meeting,null);
            // Rows alternate colours by position: 0, 2, 4 get color3 and 1, 3, 5 get white.
            if(position % 2 == 0){
                row.setBackgroundColor(activity.getResources().getColor(R.color.color3));
            }else{
                row.setBackgroundColor(Color.WHITE);
            }
            TextView textViewExhibitor    = (TextView)row.findViewById(R.id.textViewExhibitor);
            TextView textViewDateTime     = (TextView)row.findViewById(R.id.textViewDateTime);
            TextView textViewReference    = (TextView)row.findViewById(R.id.textViewReference);
            TextView textViewJobTitleLang = (TextView)row.findViewById(R.id.textViewJobTitleLang);
            TextView textViewRole         = (TextView)row.findViewById(R.id.textViewRole);
            Meeting meeting = getItem(position);
            if(meeting != null){
                MeetingStart meetingStart = meeting.getMeetingStart();
                // With a start object the text is "date time"; if that start has no DateTime the
                // field keeps its layout text. Without a start, the meeting's own time is shown,
                // or an empty string when that is null.
                if(meetingStart != null){
                    DateTime dateTime = meetingStart.getDateTime();
                    if(dateTime != null){
                        textViewDateTime.setText(dateTime.getDate() + " " + dateTime.getTime());
                    }
                }else{
                    if(meeting.getTime() != null){
                        textViewDateTime.setText("" + meeting.getTime());
                    }else{
                        textViewDateTime.setText("");
                    }
                }
                textViewExhibitor.setText("" + meeting.getCompany());
                // Only the name is checked; a null surname still appears in the text as "null".
                if(meeting.getName() != null){
                    textViewReference.setText(activity.getString(R.string.referent) + ": " + meeting.getName() + " " + meeting.getSurname());
                }else{
                    textViewReference.setText("");
                }
                textViewJobTitleLang.setText(meeting.getJobTitle() + " - " + meeting.getLanguage());
                textViewRole.setText(meeting.getType());
            }
            // The meeting is stored on the row so the click handler reads the item for this row
            // rather than a position that the filter may have shifted.
            row.setTag(meeting);
            row.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    if(v.getTag() != null){
                        Meeting meeting = (Meeting)v.getTag();
                        if(meeting != null){
                            // No details screen opens when the fragment has no arguments; the
                            // option forwarded here comes from the arguments, while the header
                            // used the value in defaults.
                            Bundle bundle = getArguments();
                            if(bundle != null){
                                Bundle data = new Bundle();
                                data.putInt("option",bundle.getInt("option"));
                                data.putParcelable("meeting",meeting);
                                AppointmentDetailsFragment fragment = new AppointmentDetailsFragment();
                                fragment.setArguments(data);
                                mListener.setContentFragment(fragment,true);
                            }
                        }
                    }
                }
            });
            return row;
        }

        @Override
        public Filter getFilter(){
            if(filter == null){
                // Built lazily once, so the copied source list is taken from the adapter's list at
                // the first filter call and is reused for every later search.
                filter = new AppFilter<Meeting>(list);
            }
            return filter;
        }

        private class AppFilter<T> extends Filter{

            /**
             * Independent copy of the meetings, needed because publishResults clears the adapter's
             * list; without it the first search would lose the rows it did not match.
             */
            private ArrayList<Meeting> sourceObjects;

            public AppFilter(List<Meeting> objects){
                sourceObjects = new ArrayList<Meeting>();
                synchronized (this){
                    sourceObjects.addAll(objects);
                }
            }

            @Override
            protected FilterResults performFiltering(CharSequence chars){
                // Matching is case-insensitive: both the query and the names are lowercased, so
                // "ros" and "ROS" both match a name "Rossi".
                String filterSeq = chars.toString().toLowerCase();
                FilterResults result = new FilterResults();
                // A non-empty query keeps only meetings whose name contains it; meetings with a
                // null name never match, and company, job title and type are not searched.
                if(filterSeq != null && filterSeq.length() > 0){
                    ArrayList<Meeting> filter = new ArrayList<Meeting>();
                    for(Meeting object : sourceObjects){
                        if(object.getName() != null && object.getName().toString().toLowerCase().contains(filterSeq))
                            filter.add(object);
                    }
                    result.count = filter.size();
                    result.values = filter;
                }else{
                    synchronized(this){
                        result.values = sourceObjects;
                        result.count = sourceObjects.size();
                    }
                }
                return result;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint,FilterResults results){
                ArrayList<T> filtered = (ArrayList<T>)results.values;
                MeetingAdapter.this.notifyDataSetChanged();
                MeetingAdapter.this.clear();
                for(int i = 0,l = filtered.size();i < l;i++){
                    MeetingAdapter.this.add((Meeting)filtered.get(i));
                }
                // Invalidating after the rebuild makes the ListView redraw from the new contents.
                MeetingAdapter.this.notifyDataSetInvalidated();
            }
        }
    }
}
