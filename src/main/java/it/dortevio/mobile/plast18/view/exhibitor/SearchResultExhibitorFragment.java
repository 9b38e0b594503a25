/*
 * Searches exhibitors whose description contains the user's text and shows them in a list with
 * sticky pavilion headers, where each row can be swiped to add or remove the exhibitor as a
 * favourite. The search string comes from the fragment arguments, an AsyncTask queries the
 * exhibitor content provider off the main thread, and its result is grouped by pavilion, sorted,
 * and handed to the inner swipe adapter. The adapter works out its section boundaries once, from
 * the already sorted list, and uses them for header ids and fast-scroll sections. Favourite
 * toggling goes through addFavorite, which writes to the local database and reports back a code
 * that the row uses to repaint its star.
 */
package it.dortevio.mobile.plast18.view.exhibitor;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.daimajia.swipe.util.Attributes;
import com.facebook.drawee.view.SimpleDraweeView;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

import it.dortevio.mobile.plast18.R;
import it.dortevio.mobile.plast18.database.DBBaseColumns;
import it.dortevio.mobile.plast18.manager.CommonMethods;
import it.dortevio.mobile.plast18.manager.DatabaseManager;
import it.dortevio.mobile.plast18.models.category.Exibitor;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import it.dortevio.mobile.plast18.view.BaseFragment;
import it.dortevio.mobile.plast18.view.HomeActivity;
import it.dortevio.mobile.plast18.view.visit.VisitFragment2;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class SearchResultExhibitorFragment extends BaseFragment implements  AdapterView.OnItemClickListener, StickyListHeadersListView.OnHeaderClickListener {

    /**
     * Created only once a search returns at least one exhibitor with a pavilion code, so it stays
     * null while loading and after an empty result.
     */
    private ListViewAdapter mAdapter;
    private StickyListHeadersListView mListView;
    private ProgressBar progressBar3;
    private TextView textViewNoExhibitor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_result_exhibitor, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The list stays hidden and the spinner visible until the background search finishes and
        // onPostExecute swaps them.
        mListView = (StickyListHeadersListView) getView().findViewById(R.id.listview);
        mListView.setVisibility(View.GONE);
        mListView.setDrawingListUnderStickyHeader(true);
        mListView.setAreHeadersSticky(true);
        mListView.setOnItemClickListener(this);

        mListView.setOnHeaderClickListener(this);

        progressBar3 = (ProgressBar) getView().findViewById(R.id.progressBar3);
        progressBar3.setVisibility(View.VISIBLE);

        textViewNoExhibitor = (TextView) getView().findViewById(R.id.textViewNoExhibitor);
        textViewNoExhibitor.setVisibility(View.GONE);

        Bundle bundle = getArguments();
        // Without arguments no search starts, so the spinner keeps showing and the list stays
        // hidden.
        if (bundle != null) {
            String txtCyrcle = bundle.getString("stringSearch");
            search(txtCyrcle);
        }
    }


    /**
     * Runs the query in doInBackground and builds the adapter in onPostExecute, which is the only
     * place the list, spinner and empty-state text change after setup.
     */
    private void search(final String searchStr) {


        new AsyncTask<String, Void, ArrayList<Exibitor>>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                progressBar3.setVisibility(View.VISIBLE);

            }

            @Override
            protected void onPostExecute(ArrayList<Exibitor> exibitors) {
                super.onPostExecute(exibitors);

                progressBar3.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);

                // A null result means the query matched nothing, because doInBackground turns an
                // empty list into null; that case shows the empty-state text instead of the list.
                if (exibitors != null) {
                    Map<String, List<Exibitor>> map = new HashMap<String, List<Exibitor>>();

                    for (Exibitor person : exibitors) {
                        // Exhibitors with a null or blank pavilion code are dropped here, so they
                        // never appear in the list. If every match is dropped, sortList ends up
                        // empty, no adapter is set, and the list is shown with nothing in it while
                        // the empty-state text stays hidden.
                        if (person.getCodicePadiglione() == null || person.getCodicePadiglione().trim().length() == 0)
                            continue;
                        try {
                            String temp = "" + person.getCodicePadiglione();

                            if (map.get(temp) == null) {
                                map.put(temp, new ArrayList<Exibitor>());
                            }

                            map.get(temp).add(person);
                        } catch (NumberFormatException nfe) {
                            System.out.println(nfe.toString());
                            continue;
                        }
                    }

                    // The TreeMap orders pavilion codes by plain string comparison, so for example
                    // "10" comes before "2", and that order decides the order of the header
                    // groups.
                    Map<String, List<Exibitor>> treeMap = new TreeMap<String, List<Exibitor>>(map);
                    ArrayList<Exibitor> sortList = new ArrayList<Exibitor>();
                    for (String pavilion : treeMap.keySet()) {
                        ArrayList<Exibitor> sort = new ArrayList<Exibitor>(map.get(pavilion));
                        // Two passes within each pavilion: first by description, then by
                        // flg_associato in descending order. Collections.sort is stable, so the
                        // second pass keeps the description order among rows with the same flag.
                        // For example, rows B(s), A(null) and C(s) end up as B, C, A.
                        Collections.sort(sort, new Comparator<Exibitor>() {
                            @Override
                            public int compare(Exibitor o1, Exibitor o2) {
                                return o1.getDescrizione().toString().compareTo(o2.getDescrizione().toString());
                            }
                        });
                        Collections.sort(sort, new Comparator<Exibitor>() {
                            @Override
                            public int compare(Exibitor o1, Exibitor o2) {
                                String f1 = o1.getFlg_associato() == null ? "" : o1.getFlg_associato().toString();
                                String f2 = o2.getFlg_associato() == null ? "" : o2.getFlg_associato().toString();
                                return f2.compareTo(f1);
                            }
                        });
                        sortList.addAll(sort);
                    }

                    // The adapter needs a non-empty list, because getSectionIndices reads element
                    // 0 without checking.
                    if (sortList != null && sortList.size() > 0) {
                        mAdapter = new ListViewAdapter(getActivity(), map, sortList);
                        mListView.setAdapter(mAdapter);
                        // Single mode lets only one row's swipe layout be open at a time.
                        mAdapter.setMode(Attributes.Mode.Single);
                    }
                }
                else {
                    progressBar3.setVisibility(View.GONE);
                    mListView.setVisibility(View.GONE);
                    textViewNoExhibitor.setVisibility(View.VISIBLE);
                }
            }


            @Override
            protected ArrayList<Exibitor> doInBackground(String... params) {


                // Rows are keyed by id in the map below, so if the cursor returns the same id
                // twice, only the last row read for it is kept.
                ArrayList<Exibitor> listUnique = new ArrayList<Exibitor>();
                Map<String, Exibitor> uniqueAccountsMapList = new HashMap<>();

                String strSearch = params[0];
                ContentResolver contentResolver = getActivity().getContentResolver();
                Cursor cursorExibitor = null;

                String orderBy = "id ASC";
                // The pattern wraps the search text in wildcards, so the query matches the text
                // anywhere in the description. It is passed as a selection argument rather than
                // joined into the SQL.
                String searchPattern = "%" + strSearch + "%";
                cursorExibitor = contentResolver.query(DBBaseColumns.Exibitor.CONTENT_URI, null, "descrizione LIKE ?", new String[]{searchPattern}, orderBy);
                // The cursor is only closed inside this branch, after every row has been read.
                if (cursorExibitor != null && cursorExibitor.getCount() > 0) {
                    while (cursorExibitor.moveToNext()) {
                        String idEx = cursorExibitor.getString(cursorExibitor.getColumnIndex("id"));
                        String descrizione = cursorExibitor.getString(cursorExibitor.getColumnIndex("descrizione"));
                        String telefono = cursorExibitor.getString(cursorExibitor.getColumnIndex("telefono"));
                        String email = cursorExibitor.getString(cursorExibitor.getColumnIndex("email"));
                        String indirizzo = cursorExibitor.getString(cursorExibitor.getColumnIndex("indirizzo"));
                        String citta = cursorExibitor.getString(cursorExibitor.getColumnIndex("citta"));
                        String stato = cursorExibitor.getString(cursorExibitor.getColumnIndex("stato"));
                        String codice = cursorExibitor.getString(cursorExibitor.getColumnIndex("codice"));
                        String sitoWeb = cursorExibitor.getString(cursorExibitor.getColumnIndex("sitoweb"));
                        String cap = cursorExibitor.getString(cursorExibitor.getColumnIndex("cap"));
                        String fax = cursorExibitor.getString(cursorExibitor.getColumnIndex("fax"));
                        String idPadre = cursorExibitor.getString(cursorExibitor.getColumnIndex("id_padre"));
                        String codiceStand = cursorExibitor.getString(cursorExibitor.getColumnIndex("codice_stand"));
                        String codicePadiglione = cursorExibitor.getString(cursorExibitor.getColumnIndex("codice_padiglione"));
                        String flg_associato = cursorExibitor.getString(cursorExibitor.getColumnIndex("flg_associato"));
                        String ibag_available = cursorExibitor.getString(cursorExibitor.getColumnIndex("ibag_available"));

                        Exibitor exibitor = new Exibitor();
                        exibitor.setId(idEx);
                        exibitor.setDescrizione(descrizione);
                        exibitor.setTelefono(telefono);
                        exibitor.setEmail(email);
                        exibitor.setIndirizzo(indirizzo);
                        exibitor.setCitta(citta);
                        exibitor.setStato(stato);
                        exibitor.setCodice(codice);
                        exibitor.setSitoweb(sitoWeb);
                        exibitor.setCap(cap);
                        exibitor.setFax(fax);
                        exibitor.setIdPadre(idPadre);
                        exibitor.setCodiceStand(codiceStand);
                        exibitor.setCodicePadiglione(codicePadiglione);
                        exibitor.setFlg_associato(flg_associato);
                        exibitor.setIbag_available(ibag_available);

                        uniqueAccountsMapList.put(exibitor.getId(), exibitor);
                    }
                    if (cursorExibitor != null && !cursorExibitor.isClosed()) {
                        cursorExibitor.close();
                    }
                }
                // Passing the values through a HashSet drops the id ordering from the query, which
                // is fine because onPostExecute sorts again by pavilion and description.
                Set<Exibitor> uniqueAccounts = new HashSet<>(uniqueAccountsMapList.values());
                listUnique.addAll(uniqueAccounts);

                // null is the empty-result signal that onPostExecute checks for.
                if (listUnique.size() == 0)
                    listUnique = null;

                return listUnique;
            }

        }.execute(searchStr);
    }

    @Override
    public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId, boolean currentlySticky) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Adapter over the flat, already sorted exhibitor list. Rows come from the swipe adapter's
     * generateView/fillValues pair, and sticky headers and fast-scroll sections are derived from
     * runs of equal pavilion codes in that list.
     */
    public class ListViewAdapter extends BaseSwipeAdapter implements StickyListHeadersAdapter, SectionIndexer {
        private Context mContext;
        /**
         * The list must be grouped so that rows with the same pavilion code are next to each
         * other, because the section indices only look at neighbouring rows.
         */
        ArrayList<Exibitor> mList;
        /**
         * Pavilion code to exhibitors, as grouped in onPostExecute; it is used only to build the
         * section labels.
         */
        Map<String, List<Exibitor>> map;
        /**
         * The position of the first row of each pavilion run, in ascending order, starting with 0.
         */
        private int[] mSectionIndices;
        /**
         * One label per pavilion key, returned as the fast-scroll sections.
         */
        private String[] mSectionLetters;

        // constructor for map
        public ListViewAdapter(Context mContext, Map<String, List<Exibitor>> map, ArrayList<Exibitor> list) {
            this.mContext = mContext;
            this.mList = list;
            this.map = map;
            // Both arrays are built once here, so changing mList later would leave headers and
            // sections stale.
            mSectionIndices = getSectionIndices();
            mSectionLetters = getSectionLetters();
        }

        // sections
        private int[] getSectionIndices() {
            ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
            // Walks the list and records each index where the pavilion code differs from the
            // previous row. For codes A, A, A, B, B, C, the result is [0, 3, 5].
            String temp = mList.get(0).getCodicePadiglione();
            sectionIndices.add(0);

            for (int i = 1; i < mList.size(); i++) {
                if (!mList.get(i).getCodicePadiglione().equals(temp)) {
                    temp = mList.get(i).getCodicePadiglione();
                    sectionIndices.add(i);
                }
            }

            int[] sections = new int[sectionIndices.size()];
            for (int i = 0; i < sectionIndices.size(); i++) {
                sections[i] = sectionIndices.get(i);
            }
            return sections;
        }

        private String[] getSectionLetters() {
            // Labels come from the map's key iteration order, which for a HashMap is not tied to
            // the order of the section indices.
            String[] letters = new String[map.size()];
            int i = 0;
            for (String s : map.keySet()) {
                letters[i++] = s + "";
            }
            return letters;
        }


        @Override
        public int getSwipeLayoutResourceId(int position) {
            return R.id.swipe;
        }

        @Override
        public View generateView(final int position, ViewGroup parent) {
            // Called by the swipe adapter only when a new row view must be built; per-position
            // content is filled in fillValues.
            View v = LayoutInflater.from(mContext).inflate(R.layout.listview_row_exhibitors_subcategory2, null);
            final SwipeLayout swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
            // Opening the swipe plays a Tada animation on the star icon and its label, and
            // releasing an open row closes it again after 50 ms, so the favourite action shows
            // briefly and then snaps back.
            swipeLayout.addSwipeListener(new SimpleSwipeListener() {
                @Override
                public void onOpen(SwipeLayout layout) {
                    YoYo.with(Techniques.Tada)
                            .duration(500)
                            .delay(100)
                            .playOn(layout.findViewById(R.id.imageViewPreference));

                    YoYo.with(Techniques.Tada)
                            .duration(500)
                            .delay(100)
                            .playOn(layout.findViewById(R.id.textViewPreference));
                }

                @Override
                public void onStartClose(SwipeLayout swipeLayout) {
                }

                @Override
                public void onClose(SwipeLayout swipeLayout) {
                }

                @Override
                public void onUpdate(SwipeLayout swipeLayout, int i, int i1) {

                }

                @Override
                public void onHandRelease(SwipeLayout swipeLayout, float xvel, float yvel) {
                    if (swipeLayout.getOpenStatus() == SwipeLayout.Status.Open) {
                        swipeLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                swipeLayout.close();
                            }
                        }, 50);
                    }
                }
            });
            swipeLayout.setOnDoubleClickListener(new SwipeLayout.DoubleClickListener() {
                @Override
                public void onDoubleClick(SwipeLayout swipeLayout, boolean b) {
                }
            });
            final ImageView imageView = (ImageView) v.findViewById(R.id.imageViewPreference);
            final TextView textView = (TextView) v.findViewById(R.id.textViewPreference);
            // The star's first state depends on whether the local database already holds an
            // exhibitor with this id: yellow star and a "delete" label if it does, white and "add"
            // otherwise.
            Exibitor object = getItem(position);
            if (object != null) {
                if (DatabaseManager.getInstance().getExibitorById(object.getId()) != null) {
                    CommonMethods.setBackground(mContext, imageView, R.drawable.ic_star_yellow);
                    textView.setTextColor(0xFFFFFF00);
                    textView.setText(mContext.getString(R.string.delete_preference));
                } else {
                    CommonMethods.setBackground(mContext, imageView, R.drawable.button_star);
                    textView.setTextColor(0xFFFFFFFF);
                    textView.setText(mContext.getString(R.string.add_preference));
                }

                // The icon and the label run the same toggle. addFavorite returns 1 after adding
                // and 2 after deleting, and the star is repainted to match; 0 means nothing
                // changed, so the row keeps its look. The position is captured when the view is
                // built.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int res = addFavorite(getItem(position));
                        if (res == 1) {
                            CommonMethods.setBackground(mContext, imageView, R.drawable.ic_star_yellow);
                            textView.setTextColor(0xFFFFFF00);
                            textView.setText(mContext.getString(R.string.delete_preference));
                        }
                        if (res == 2) {
                            CommonMethods.setBackground(mContext, imageView, R.drawable.button_star);
                            textView.setTextColor(0xFFFFFFFF);
                            textView.setText(mContext.getString(R.string.add_preference));
                        }
                    }
                });
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int res = addFavorite(getItem(position));
                        if (res == 1) {
                            CommonMethods.setBackground(mContext, imageView, R.drawable.ic_star_yellow);
                            textView.setTextColor(0xFFFFFF00);
                            textView.setText(mContext.getString(R.string.delete_preference));
                        }
                        if (res == 2) {
                            CommonMethods.setBackground(mContext, imageView, R.drawable.button_star);
                            textView.setTextColor(0xFFFFFFFF);
                            textView.setText(mContext.getString(R.string.add_preference));
                        }
                    }
                });
            }
            return v;
        }

        @Override
        public void fillValues(final int position, final View convertView) {
            // Rebinds a row, possibly a recycled one, to the exhibitor at this position and sets
            // its click, colours and associate badge.
            RelativeLayout linearLayoutExhibitor = (RelativeLayout) convertView.findViewById(R.id.linearLayoutExhibitor);
            TextView textViewTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
            final SimpleDraweeView sdvAssociate = (SimpleDraweeView) convertView.findViewById(R.id.sdvAssociate);
            Exibitor exhibitor = getItem(position);

            if (exhibitor != null) {
                // The exhibitor is stored as the tag so the click listener reads the current row's
                // exhibitor rather than one captured earlier.
                linearLayoutExhibitor.setTag(exhibitor);
                linearLayoutExhibitor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Exibitor exhibitor = (Exibitor) v.getTag();
                        // Resets the extra_note_show preference before opening the details, and
                        // passes both the chosen exhibitor and the whole sorted list to the
                        // details fragment.
                        CommonMethods.writeToDefaults(getActivity(), "extra_note_show", false);
                        ExhibitorDetailsFragment fragment = new ExhibitorDetailsFragment();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("exibitor", exhibitor);
                        bundle.putParcelableArrayList("exibitors", mList);
                        fragment.setArguments(bundle);
                        mListener.setContentFragment(fragment, true);
                    }
                });
            }

            // The background colour is read from preferences as a string for Color.parseColor, for
            // example "#FFFFFF", and falls back to white when the setting is absent.
            String cat_second_background = CommonMethods.getStringFromDefaults(mContext, "exhibitor_background");
            int cat_second_backgroundColor = Color.WHITE;
            if (cat_second_background != null)
                cat_second_backgroundColor = Color.parseColor(cat_second_background);
            linearLayoutExhibitor.setBackgroundColor(cat_second_backgroundColor);

            // This reads the configured text colour, but the title below is always set to gray.
            String cat_second_text = CommonMethods.getStringFromDefaults(mContext, "exhibitor_text");
            int cat_second_textColor = Color.GRAY;
            if (cat_second_text != null)
                cat_second_textColor = Color.parseColor(cat_second_text);

            textViewTitle.setTextColor(Color.GRAY);

            if (exhibitor != null) {
                textViewTitle.setText(exhibitor.getDescrizione() + "");
                String flgAssociato = exhibitor.getFlg_associato();
                // The associate badge is shown only for flg_associato equal to "s" in any case,
                // and only if an image URI is stored under associate_background_color_android. Any
                // other flag hides the badge.
                if (flgAssociato != null && flgAssociato.toLowerCase(Locale.getDefault()).equals("s")) {
                    String associateImage = CommonMethods.getStringFromDefaults(getActivity(), "associate_background_color_android");
                    if (associateImage != null) {
                        Uri uri = Uri.parse(associateImage);
                        sdvAssociate.setImageURI(uri);
                        sdvAssociate.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    sdvAssociate.setVisibility(View.INVISIBLE);
                }
            }
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Exibitor getItem(int location) {
            return mList.get(location);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public String[] getSections() {
            return mSectionLetters;
        }

        /**
         * Clamps out-of-range sections to the first or last one. With indices [0, 3, 5], section 7
         * maps to position 5 and section -1 maps to 0.
         */
        @Override
        public int getPositionForSection(int section) {
            if (mSectionIndices.length == 0) {
                return 0;
            }

            if (section >= mSectionIndices.length) {
                section = mSectionIndices.length - 1;
            } else if (section < 0) {
                section = 0;
            }
            return mSectionIndices[section];
        }

        /**
         * Finds the first section start greater than the position and returns the section before
         * it. With [0, 3, 5], position 4 stops at index 2 and returns 1, and position 6 passes
         * every start and returns 2.
         */
        @Override
        public int getSectionForPosition(int position) {
            for (int i = 0; i < mSectionIndices.length; i++) {
                if (position < mSectionIndices[i]) {
                    return i - 1;
                }
            }
            return mSectionIndices.length - 1;
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {


            HeaderViewHolder holder;
            // View-holder pattern: a recycled header view reuses the views cached in its tag
            // instead of looking them up again.
            if (convertView == null) {
                holder = new HeaderViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.header_pavilion, null);
                holder.relativeLayoutPavilion = (RelativeLayout) convertView.findViewById(R.id.relativeLayoutPavilion);
                holder.text = (TextView) convertView.findViewById(R.id.textViewHeader);
                convertView.setTag(holder);
            } else {
                holder = (HeaderViewHolder) convertView.getTag();
            }

            //set header text as the pavilion code
            CharSequence headerChar = getString(R.string.pavilion) + ": " + mList.get(position).getCodicePadiglione();
            holder.text.setText(headerChar + "");

            return convertView;
        }

        /**
         * Using the section index as the header id makes consecutive rows of one pavilion share a
         * single sticky header.
         */
        @Override
        public long getHeaderId(int position) {
            return getSectionForPosition(position);
        }

        class HeaderViewHolder {
            RelativeLayout relativeLayoutPavilion;
            TextView text;
        }

    }

    /**
     * Toggles an exhibitor in the local favourites table and returns 1 when it was added, 2 when
     * it was deleted, and 0 when the exhibitor is null or the database call did not report
     * success.
     */
    private int addFavorite(Exibitor exibitor) {

        int result = 0;
        if (exibitor != null) {

            Exibitor exibitorInDB = DatabaseManager.getInstance().getExibitorById(exibitor.getId());
            if (exibitorInDB == null) {
                // A new favourite gets a readable timestamp, an appid taken from the current time
                // to the millisecond (two-digit year down to milliseconds, 15 digits), and sync 0
                // before it is inserted.
                DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                String dateStr = df.format(new Date());
                exibitor.setDateTime(dateStr);

                String appid = "" + new SimpleDateFormat("yyMMddHHmmssSSS").format(new Date()).toString();
                exibitor.setAppid(appid);

                exibitor.setSync(0);

                int resultInt = DatabaseManager.getInstance().addExibitor(exibitor);
                // The back-sync is requested only after a successful insert; the HomeActivity cast
                // assumes the fragment is hosted by that activity.
                if (resultInt > 0) {
                    //call sync server
                    ((HomeActivity) getActivity()).autoBackSync();
                    // The explanation dialog is shown at most once per fragment tag, because the
                    // preference key is built from getTag() and set to true right after the dialog
                    // is shown.
                    boolean isShowAlertDialogForEx = CommonMethods.getBooleanFromDefaults(getActivity(), getTag() + "AlertDialog");
                    if (!isShowAlertDialogForEx) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

                        alertDialogBuilder
                                .setMessage(getString(R.string.Added_this_exhibitor_to_favorite) + "\n\n" + getString(R.string.You_can_see_it_in_my_visit))
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.I_understand), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                })
                                .setNegativeButton(getString(R.string.see_my_vist), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        mListener.setContentFragment(new VisitFragment2(), false);
                                        dialog.cancel();
                                    }
                                });
                        // create alert dialog
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        // show it
                        alertDialog.show();
                        CommonMethods.writeToDefaults(getActivity(), getTag() + "AlertDialog", true);
                    }
                    result = 1;
                } else result = 0;
            } else {
                // An exhibitor that is already stored is removed instead, and a snackbar reports
                // whether the delete affected any row.
                int deleteResult = DatabaseManager.getInstance().deleteExibitor(exibitor.getId());
                if (deleteResult > 0) {
                    SnackbarManager.show(
                            Snackbar.with(getActivity())
                                    .text(getString(R.string.deleted_from_preference)));
                    result = 2;
                } else {
                    SnackbarManager.show(
                            Snackbar.with(getActivity())
                                    .text(getString(R.string.not_deleted_from_preference)));
                    result = 0;
                }
            }

        }
        return result;
    }

}
