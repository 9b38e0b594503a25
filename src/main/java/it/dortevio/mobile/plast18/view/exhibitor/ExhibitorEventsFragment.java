/*
 * Shows the events linked to an exhibitor, passed in the fragment arguments as a parcelable list
 * of Eventi under the key "eventi". onActivityCreated either reveals a message (empty or missing
 * list) or starts DataProcess, which looks up each id through the content resolver off the main
 * thread and builds full Event objects. When the task finishes it installs ListViewAdapter and a
 * click handler that opens EventDetailsFragment. Each row is a swipe layout whose back side
 * toggles the event as a favourite through addFavorite, and the returned code drives the row's
 * icon, colour and label.
 */
package it.dortevio.mobile.plast18.view.exhibitor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.daimajia.swipe.util.Attributes;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

import it.dortevio.mobile.plast18.R;
import it.dortevio.mobile.plast18.database.DBBaseColumns;
import it.dortevio.mobile.plast18.manager.CommonMethods;
import it.dortevio.mobile.plast18.manager.DatabaseManager;
import it.dortevio.mobile.plast18.models.category.Eventi;
import it.dortevio.mobile.plast18.models.event.Event;
import it.dortevio.mobile.plast18.view.BaseFragment;
import it.dortevio.mobile.plast18.view.HomeActivity;
import it.dortevio.mobile.plast18.view.event.EventDetailsFragment;
import it.dortevio.mobile.plast18.view.visit.VisitFragment2;

import java.util.ArrayList;

import net.steamcrafted.loadtoast.LoadToast;

/**
 * The fields below stay unset until the background load finishes, so mAdapter is null whenever no
 * events were found.
 */
public class ExhibitorEventsFragment extends BaseFragment
{

    private ListView listView;
    private ListViewAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The false argument leaves attaching the inflated view to the container to the fragment
        // manager.
        return inflater.inflate(R.layout.fragment_exhibitor_events, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // The instance survives activity re-creation, but onActivityCreated still runs again for
        // the new view, so the events are reloaded each time.
        setRetainInstance(true);

        ((HomeActivity) getActivity()).getResideMenu().addIgnoredView(getView());

        // The view from onCreateView exists by this point, so the list can be looked up here
        // rather than in onCreateView.
        listView = (ListView) getView().findViewById(R.id.listView);

        Bundle bundle = getArguments();
        // With no arguments at all, neither the message nor the loader is shown and the list stays
        // empty.
        if (bundle != null)
        {

            ArrayList<Eventi> list = bundle.getParcelableArrayList("eventi");
            if (list != null)
            {
                // An empty list shows the message and starts no task, so no adapter is ever set.
                if (list.size() == 0)
                {
                    getView().findViewById(R.id.textViewMessage).setVisibility(View.VISIBLE);
                }
                else
                {
                    // The fragment is passed so the task constructor, which runs here on the main
                    // thread, can build its loading toast from the activity.
                    new DataProcess(this).execute(list);
                }
            }
            else
            {
                getView().findViewById(R.id.textViewMessage).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Runs on every start, so a fresh custom action bar view is inflated and installed each
        // time the fragment becomes visible.
        initActionBar();

        // Asks the host listener to show tab 0 on every start.
        mListener.showTab(0);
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
     * Hides the home icon and title and replaces them with a custom view inflated from
     * R.layout.actionbar without a parent.
     */
    public void initActionBar()
    {
        ActionBar actionBar = ((HomeActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        View customView = getActivity().getLayoutInflater().inflate(R.layout.actionbar, null);
        ((HomeActivity) getActivity()).getResideMenu().addIgnoredView(customView);

        actionBar.setCustomView(customView);

        // getParent is read only after setCustomView, because the inflated view has no parent
        // before it is installed; the cast relies on the action bar being a Toolbar.
        Toolbar parent = (Toolbar) customView.getParent();
        TextView textViewTitle = (TextView) customView.findViewById(R.id.textViewTitle);
        CommonMethods.toolbarBackground(getActivity(), parent, textViewTitle);
        // Zero insets let the custom view use the full toolbar width.
        parent.setContentInsetsAbsolute(0, 0);

        textViewTitle.setText(getString(R.string.event_exhibitors));

        ImageButton imageButtonLeftMenu = (ImageButton) customView.findViewById(R.id.imageButtonLeft);
        CommonMethods.setBackground(getActivity(), imageButtonLeftMenu, R.drawable.button_back);
        imageButtonLeftMenu.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The left button simply delegates to the activity's own back handling.
                getActivity().onBackPressed();
            }
        });


        ImageButton imageButtonRightMenu = (ImageButton) customView.findViewById(R.id.imageButtonRight);
        CommonMethods.setBackground(getActivity(), imageButtonRightMenu, R.drawable.button_help);
        // INVISIBLE rather than GONE keeps the button's space in the layout; its click listener
        // does nothing.
        imageButtonRightMenu.setVisibility(View.INVISIBLE);
        imageButtonRightMenu.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

            }
        });
    }

    // Returns 1 when added, 2 when removed, 0 on failure
    private int addFavorite(Event object)
    {
        // The favourite state is a toggle: the database lookup below decides between adding and
        // deleting, so the same tap handler serves both directions.
        int res = 1;
        if (object != null)
        {
            // A null result from getEvent means the event is not yet stored as a favourite.
            if (DatabaseManager.getInstance().getEvent(object) == null)
            {
                long row = DatabaseManager.getInstance().addEvent(object);

                // Only a positive value from addEvent counts as a successful insert; anything else
                // returns 0 and leaves the row unchanged.
                if (row > 0)
                {
                    res = 1;
                    // The hint dialog is shown only the first time
                    if (!CommonMethods.getBooleanFromDefaults(getActivity(), getTag() + "AlertDialog"))
                    {
                        // The once-only flag key is the fragment tag plus "AlertDialog", so
                        // fragments sharing a tag share the flag, and a null tag yields the key
                        // "nullAlertDialog".
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                        alertDialogBuilder.setMessage(getString(R.string.Added_this_event_to_favorite) + "\n\n" + getString(R.string.You_can_see_it_in_my_visit)).setCancelable(false).setPositiveButton(getString(R.string.I_understand), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int id)
                            {
                                dialog.cancel();
                            }
                        }).setNegativeButton(getString(R.string.see_my_vist), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int id)
                            {
                                // The negative button navigates to VisitFragment2 through the host
                                // listener before dismissing the dialog.
                                mListener.setContentFragment(new VisitFragment2(), false);
                                dialog.cancel();
                            }
                        });

                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                        // The flag is written as soon as the dialog is shown, not when a button is
                        // pressed, so the hint never repeats whichever button is chosen.
                        CommonMethods.writeToDefaults(getActivity(), getTag() + "AlertDialog", true);
                    }
                }
                else
                {
                    res = 0;
                }
            }
            else
            {
                // Deletion is by id; unlike adding, both outcomes of a delete are reported with a
                // snackbar.
                long row = DatabaseManager.getInstance().deleteEvent(object.getId());
                if (row > 0)
                {
                    SnackbarManager.show(Snackbar.with(getActivity()).text(getString(R.string.deleted_from_preference)));
                    res = 2;
                }
                else
                {
                    SnackbarManager.show(Snackbar.with(getActivity()).text(getString(R.string.not_deleted_from_preference)));
                    res = 0;
                }
            }
        }
        else
        {
            // A null event returns 0 without touching the database or showing anything.
            res = 0;
        }

        return res;
    }

    /**
     * Adapter over the loaded Event list; generateView builds each row and wires its listeners
     * once, while fillValues binds data every time a row is shown.
     */
    public class ListViewAdapter extends BaseSwipeAdapter
    {
        private Activity mContext;
        /**
         * The list passed in is kept as is, not copied.
         */
        ArrayList<Event> eventsList;

        public ListViewAdapter(Activity mContext, ArrayList<Event> list)
        {
            this.mContext = mContext;
            this.eventsList = list;
        }

        @Override
        public int getSwipeLayoutResourceId(int position)
        {
            // The same SwipeLayout id is returned for every position; the swipe library uses it to
            // find and track each row's open state.
            return R.id.swipe;
        }

        @Override
        public View generateView(final int position, ViewGroup parent)
        {
            // Because listeners are attached only when a view is first generated and the view is
            // later reused for other positions, the handlers read the position from the view tag
            // set in fillValues instead of the captured position parameter.
            View v = LayoutInflater.from(mContext).inflate(R.layout.listview_row_events, null);

            SwipeLayout swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
            swipeLayout.addSwipeListener(new SimpleSwipeListener()
            {
                @Override
                public void onOpen(final SwipeLayout layout)
                {

                    // Both back-side controls play a 500 ms Tada animation, starting after 100 ms,
                    // when the row finishes opening.
                    YoYo.with(Techniques.Tada).duration(500).delay(100).playOn(layout.findViewById(R.id.imageViewPreference));
                    YoYo.with(Techniques.Tada).duration(500).delay(100).playOn(layout.findViewById(R.id.textViewPreference));
                }

                @Override
                public void onStartClose(SwipeLayout swipeLayout)
                {
                }

                @Override
                public void onClose(SwipeLayout swipeLayout)
                {
                }

                @Override
                public void onUpdate(SwipeLayout swipeLayout, int leftOffset, int rightOffset)
                {

                }

                @Override
                public void onHandRelease(final SwipeLayout swipeLayout, float xvel, float yvel)
                {

                    // If the row is fully open when the finger is released, it is scheduled to
                    // close 50 ms later through the view's message queue.
                    if (swipeLayout.getOpenStatus() == SwipeLayout.Status.Open)
                    {
                        swipeLayout.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                swipeLayout.close();
                            }
                        }, 50);
                    }
                }
            });
            swipeLayout.setOnDoubleClickListener(new SwipeLayout.DoubleClickListener()
            {
                @Override
                public void onDoubleClick(SwipeLayout layout, boolean surface)
                {
                }
            });
            // These finals belong to this row, so the click handlers below restyle the same row
            // that was tapped.
            final ImageView imageView = (ImageView) v.findViewById(R.id.imageViewPreference);
            final TextView textView = (TextView) v.findViewById(R.id.textViewPreference);

            imageView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The tag holds the row's current position; a result of 0 falls through both
                    // checks and leaves the row as it was.
                    int res = addFavorite(getItem((Integer) view.getTag()));

                    // Result 1 (now a favourite) switches to the delete icon, yellow text and the
                    // delete label; result 2 restores the add styling.
                    if (res == 1)
                    {
                        CommonMethods.setBackground(mContext, imageView, R.drawable.ic_delete_programm);
                        textView.setTextColor(Color.YELLOW);
                        textView.setText(mContext.getString(R.string.delete_preference));
                    }
                    if (res == 2)
                    {
                        CommonMethods.setBackground(mContext, imageView, R.drawable.ic_add_programm);
                        textView.setTextColor(Color.WHITE);
                        textView.setText(mContext.getString(R.string.add_preference));
                    }
                }
            });

            // The label repeats the icon's handler so tapping either the icon or the text toggles
            // the favourite.
            textView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    int res = addFavorite(getItem((Integer) view.getTag()));
                    if (res == 1)
                    {
                        CommonMethods.setBackground(mContext, imageView, R.drawable.ic_delete_programm);
                        textView.setTextColor(Color.YELLOW);
                        textView.setText(mContext.getString(R.string.delete_preference));
                    }
                    if (res == 2)
                    {
                        CommonMethods.setBackground(mContext, imageView, R.drawable.ic_add_programm);
                        textView.setTextColor(Color.WHITE);
                        textView.setText(mContext.getString(R.string.add_preference));
                    }
                }
            });
            return v;
        }

        @Override
        public void fillValues(final int position, View convertView)
        {
            RelativeLayout relativeLayoutFront = (RelativeLayout) convertView.findViewById(R.id.relativeLayoutFront);
            // Alternating row colours: position 3 gives 3 % 2 == 1 and uses color3, while position
            // 4 gives 0 and uses white.
            if (position % 2 == 1)
            {
                relativeLayoutFront.setBackgroundColor(getResources().getColor(R.color.color3));
            }
            else
            {
                relativeLayoutFront.setBackgroundColor(Color.WHITE);
            }

            TextView textViewTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
            TextView textViewTimePosition = (TextView) convertView.findViewById(R.id.textViewTimePosition);
            final Event event = getItem(position);

            ImageView imageViewPreference = (ImageView) convertView.findViewById(R.id.imageViewPreference);
            TextView textViewPreference = (TextView) convertView.findViewById(R.id.textViewPreference);
            // Tags are reset on every bind so a reused view always reports the position it
            // currently shows.
            imageViewPreference.setTag(position);
            textViewPreference.setTag(position);
            // The favourite styling is recomputed from the database on each bind rather than kept
            // in the adapter.
            if (DatabaseManager.getInstance().getEvent(event) != null)
            {
                CommonMethods.setBackground(mContext, imageViewPreference, R.drawable.ic_delete_programm);
                textViewPreference.setTextColor(Color.YELLOW);
                textViewPreference.setText(mContext.getString(R.string.delete_preference));
            }
            else
            {
                CommonMethods.setBackground(mContext, imageViewPreference, R.drawable.ic_add_programm);
                textViewPreference.setTextColor(Color.WHITE);
                textViewPreference.setText(mContext.getString(R.string.add_preference));
            }

            // A language containing "it" shows nome and one containing "en" shows nomeAlt; if
            // neither matches, the title text is left untouched.
            String language = CommonMethods.getStringFromDefaults(getActivity(), "language");
            if (language.contains("it"))
            {
                textViewTitle.setText("" + event.getNome());
            }
            else if (language.contains("en"))
            {
                textViewTitle.setText("" + event.getNomeAlt());
            }
            // Time and location are joined with " - ".
            textViewTimePosition.setText(event.getTime() + " - " + event.getUbicazione());

        }

        @Override
        public int getCount()
        {
            return eventsList.size();
        }

        @Override
        public Event getItem(int position)
        {
            return eventsList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Row ids are just positions, so they do not identify an event across changes to the
            // list.
            return position;
        }
    }

    /**
     * Background loader that turns a list of Eventi ids into full Event objects, returning null
     * when none are found.
     */
    private class DataProcess extends AsyncTask<ArrayList<Eventi>, Void, ArrayList<Event>>
    {

        ExhibitorEventsFragment fragment;
        /**
         * Loading toast shown for the whole task, then turned into a success or error state.
         */
        private LoadToast loadToast;

        private DataProcess(ExhibitorEventsFragment exhibitorFragment)
        {
            this.fragment = exhibitorFragment;

            this.loadToast = new LoadToast(fragment.getActivity());
            this.loadToast.setText(getString(R.string.Loading));
            // The toast is shifted 100 pixels down from its default position.
            this.loadToast.setTranslationY(100);

            // Gray is used unless the preference "exhibitor_background" holds a colour string;
            // Color.parseColor accepts forms like "#FF0000" and throws IllegalArgumentException
            // for malformed text.
            int cat_second_backgroundColor = Color.GRAY;
            String cat_second_background = CommonMethods.getStringFromDefaults(getActivity(), "exhibitor_background");
            if (cat_second_background != null)
            {
                cat_second_backgroundColor = Color.parseColor(cat_second_background);
            }

            this.loadToast.setTextColor(Color.BLACK).setBackgroundColor(cat_second_backgroundColor).setProgressColor(Color.WHITE);
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // The toast appears on the main thread before doInBackground starts.
            loadToast.show();
        }

        @Override
        protected void onPostExecute(ArrayList<Event> events)
        {
            super.onPostExecute(events);

            // A null result means no rows matched any id, so only the error toast is shown and the
            // list keeps no adapter.
            if (events != null)
            {
                mAdapter = new ListViewAdapter(fragment.getActivity(), events);
                listView.setAdapter(mAdapter);
                // Single mode lets only one row be swiped open at a time.
                mAdapter.setMode(Attributes.Mode.Single);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        // getItemAtPosition goes through the adapter's getItem, so the item is
                        // always an Event.
                        Event event = (Event) parent.getItemAtPosition(position);
                        if (event != null)
                        {
                            // This local shadows the task's fragment field and is the new details
                            // screen.
                            EventDetailsFragment fragment = new EventDetailsFragment();
                            Bundle b = new Bundle();
                            b.putParcelable("event", event);
                            fragment.setArguments(b);
                            mListener.setContentFragment(fragment, true);
                        }
                    }
                });
                loadToast.success();
            }
            else
            {
                loadToast.error();
            }
        }

        @Override
        protected ArrayList<Event> doInBackground(ArrayList<Eventi>... params)
        {
            ContentResolver contentResolver = getActivity().getContentResolver();
            Cursor cursorEvent;
            ArrayList<Event> eventList = new ArrayList<>();
            ArrayList<Eventi> listEventi = params[0];

            for (Eventi eventi : listEventi)
            {
                // One query per Eventi, with the selection built by concatenation, for example id
                // 42 gives "id=42"; the null projection returns all columns.
                cursorEvent = contentResolver.query(DBBaseColumns.Event.CONTENT_URI, null, "id=" + eventi.getId(), null, null);
                if (cursorEvent != null && cursorEvent.getCount() > 0)
                {

                    // Every matching row is appended, so an id that appears twice in the input or
                    // matches two rows produces two list entries.
                    while (cursorEvent.moveToNext())
                    {
                        String idEvent = cursorEvent.getString(cursorEvent.getColumnIndex("id"));
                        String codice = cursorEvent.getString(cursorEvent.getColumnIndex("codice"));
                        String nome = cursorEvent.getString(cursorEvent.getColumnIndex("nome"));
                        String nomeAlt = cursorEvent.getString(cursorEvent.getColumnIndex("nome_alt"));
                        String descrizione = cursorEvent.getString(cursorEvent.getColumnIndex("descrizione"));
                        String descrizioneAlt = cursorEvent.getString(cursorEvent.getColumnIndex("descrizione_alt"));
                        String descrizioneTipoEvento = cursorEvent.getString(cursorEvent.getColumnIndex("descrizione_tipo_evento"));
                        String codicePadiglione = cursorEvent.getString(cursorEvent.getColumnIndex("codice_padiglione"));
                        String dataInizio = cursorEvent.getString(cursorEvent.getColumnIndex("data_inizio"));
                        String dataFine = cursorEvent.getString(cursorEvent.getColumnIndex("data_fine"));
                        String giornataIntera = cursorEvent.getString(cursorEvent.getColumnIndex("giornata_intera"));
                        String organizzatoDa = cursorEvent.getString(cursorEvent.getColumnIndex("organizzato_da"));
                        String unicazione = cursorEvent.getString(cursorEvent.getColumnIndex("ubicazione"));
                        String idEspositore = cursorEvent.getString(cursorEvent.getColumnIndex("id_espositore"));

                        Event event = new Event();
                        event.setId(idEvent);
                        event.setCodice(codice);
                        event.setNome(nome);
                        event.setNomeAlt(nomeAlt);
                        event.setDescrizione(descrizione);
                        event.setDescrizioneAlt(descrizioneAlt);
                        event.setDescrizioneTipoEvento(descrizioneTipoEvento);
                        event.setCodicePadiglione(codicePadiglione);
                        event.setDataInizio(dataInizio);
                        event.setDataFine(dataFine);
                        // Only the exact string "1" marks a full-day event; null, "0" or any other
                        // text give false.
                        if (giornataIntera != null)
                        {
                            if (giornataIntera.equals("1"))
                            {
                                event.setGiornataIntera(true);
                            }
                            else
                            {
                                event.setGiornataIntera(false);
                            }
                        }
                        else
                        {
                            event.setGiornataIntera(false);
                        }
                        event.setOrganizzatoDa(organizzatoDa);
                        event.setUbicazione(unicazione);
                        event.setIdEspositore(idEspositore);
                        eventList.add(event);
                    }

                    // The cursor is closed once all its rows have been read, before the next id is
                    // queried.
                    if (cursorEvent != null && !cursorEvent.isClosed())
                    {
                        cursorEvent.close();
                    }

                }
            }


            // An empty result becomes null so onPostExecute shows the error state, for example
            // when none of the ids exist in the table.
            if (eventList.size() <= 0)
            {
                eventList = null;
            }
            return eventList;
        }
    }

}
