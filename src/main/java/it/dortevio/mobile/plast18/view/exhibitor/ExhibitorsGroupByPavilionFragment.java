/*
 * Shows the exhibitors passed in the fragment arguments as a list grouped under sticky pavilion
 * headers, and each row swipes open to reveal a favourite toggle. onActivityCreated reloads each
 * exhibitor by id from the content provider on a background thread. It then drops those without a
 * pavilion code, orders the rest by pavilion code and then description, and hands the flat list to
 * ListViewAdapter. The adapter derives section starts from runs of equal pavilion codes in that
 * list, so rows of one pavilion must be contiguous. Tapping a row opens its details, and the
 * favourite toggle calls addFavorite, whose result code decides how the row restyles itself.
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
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.nineoldandroids.animation.Animator;

import it.dortevio.mobile.plast18.R;
import it.dortevio.mobile.plast18.database.DBBaseColumns;
import it.dortevio.mobile.plast18.manager.CommonMethods;
import it.dortevio.mobile.plast18.manager.DatabaseManager;
import it.dortevio.mobile.plast18.models.category.Category;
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
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import net.steamcrafted.loadtoast.LoadToast;

/**
 * Shared state is the progress toast, the list view and its adapter; the adapter is built once,
 * inside the load task's completion callback.
 */
public class ExhibitorsGroupByPavilionFragment extends BaseFragment {
    /**
     * Shown when the background load starts and finished with success or error when it completes.
     */
    private LoadToast loadToast;
    StickyListHeadersListView mListView;
    /**
     * Stays null when no exhibitor with a pavilion code was found, because the adapter is created
     * only for a non-empty list.
     */
    private ListViewAdapter mAdapter;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it (false), because the fragment framework adds
        // it to the container itself.
        return inflater.inflate(R.layout.fragment_exhibitors_list_group_by_pavilion, container, false);
    }

    /**
     * Runs after onCreateView, so getView() is non-null here; it styles the toast, configures the
     * list, starts the load and decides whether to show the help overlay.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fragment instance survives configuration changes, but the view is rebuilt, so this
        // method and the load run again on the new view.
        setRetainInstance(true);
        // This preference value is only printed here and does not affect the screen.
        String exhibitorBackground_associate_android = CommonMethods.getStringFromDefaults(getActivity(), "exhibitorBackground_associate_android");
        System.out.println("exhibitorBackground_associate_android: " + exhibitorBackground_associate_android);

        loadToast = new LoadToast(getActivity());
        loadToast.setText(getString(R.string.Loading));
        loadToast.setTranslationY(100);

        // The toast background comes from a stored colour string parsed by Color.parseColor, for
        // example "#FF0000" gives red; when the preference is absent the toast falls back to gray.
        String cat_second_background = CommonMethods.getStringFromDefaults(getActivity(), "exhibitor_background");
        int cat_second_backgroundColor = Color.GRAY;
        if (cat_second_background != null) {
            cat_second_backgroundColor = Color.parseColor(cat_second_background);
        }
        loadToast.setTextColor(Color.BLACK).setBackgroundColor(cat_second_backgroundColor).setProgressColor(Color.WHITE);

        // Keep the ResideMenu from reacting to gestures on this view
        ((HomeActivity) getActivity()).getResideMenu().addIgnoredView(getView());
        mListView = (StickyListHeadersListView) getView().findViewById(R.id.list);
        // Rows scroll underneath the pinned header instead of starting below it.
        mListView.setDrawingListUnderStickyHeader(true);
        mListView.setAreHeadersSticky(true);
        // With no arguments, or no "exibitors" list in them, no task runs, the toast never appears
        // and the list stays without an adapter.
        Bundle bundle = getArguments();
        if (bundle != null) {
            final ArrayList<Exibitor> exibitors = bundle.getParcelableArrayList("exibitors");
            if (exibitors != null) {
                // doInBackground runs on a worker thread, while onPreExecute and onPostExecute run
                // on the UI thread, which is why the list and toast are touched only there.
                new AsyncTask<ArrayList<Exibitor>, Void, ArrayList<Exibitor>>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        loadToast.show();
                    }

                    // Receives the pavilion-ordered list built in doInBackground and rebuilds the
                    // pavilion-to-exhibitors map from it, because the adapter needs that map for
                    // its section labels.
                    @Override
                    protected void onPostExecute(ArrayList<Exibitor> exibitorsList) {
                        super.onPostExecute(exibitorsList);

                        if (exibitorsList != null) {
                            Map<String, List<Exibitor>> map = new HashMap<String, List<Exibitor>>();
                            for (Exibitor person : exibitorsList) {
                                // Exhibitors whose pavilion code is null or only whitespace are
                                // left out of every group, and so never appear; this also keeps
                                // the adapter's equals calls on the code from meeting null.
                                if (person.getCodicePadiglione() != null && person.getCodicePadiglione().trim().length() != 0) {
                                    String key = person.getCodicePadiglione();
                                    if (map.get(key) == null) {
                                        map.put(key, new ArrayList<Exibitor>());
                                    }
                                    map.get(key).add(person);
                                }
                            }
                            // The TreeMap orders pavilion keys by natural String order, which is
                            // character by character: "10" sorts before "2" and "B" before "a".
                            Map<String, List<Exibitor>> treeMap = new TreeMap<>(map);
                            ArrayList<Exibitor> sortList = new ArrayList<Exibitor>();
                            for (String pavilion : treeMap.keySet()) {
                                ArrayList<Exibitor> sort = new ArrayList<Exibitor>(map.get(pavilion));
                                // Within one pavilion, rows are ordered by description with
                                // case-sensitive compareTo, so "Zeta" comes before "alfa".
                                Collections.sort(sort, new Comparator<Exibitor>() {
                                    @Override
                                    public int compare(Exibitor o1, Exibitor o2) {
                                        return o1.getDescrizione().toString().compareTo(o2.getDescrizione().toString());
                                    }
                                });
                                sortList.addAll(sort);
                            }
                            // The adapter constructor reads the first element to compute sections,
                            // so it is created only when at least one exhibitor survived the
                            // filter.
                            if (sortList.size() > 0) {
                                mAdapter = new ListViewAdapter(getActivity(), map, sortList);
                                mListView.setAdapter(mAdapter);
                                // Single mode lets only one row be swiped open at a time.
                                mAdapter.setMode(Attributes.Mode.Single);
                            }
                            // Success is reported even when every exhibitor was filtered out and
                            // the list stays empty.
                            loadToast.success();
                        } else {
                            loadToast.error();
                        }
                    }

                    // Each passed exhibitor is looked up by id, for example id "42" gives the
                    // selection "id=42", and a fresh Exibitor is built from the stored columns.
                    // Ids with no stored row are dropped, and every matching row is added. The
                    // result is grouped and ordered exactly as in onPostExecute.
                    @Override
                    protected ArrayList<Exibitor> doInBackground(ArrayList<Exibitor>... params) {
                        ContentResolver contentResolver = getActivity().getContentResolver();
                        ArrayList<Exibitor> list = params[0];
                        ArrayList<Exibitor> exibitorArrayList = new ArrayList<Exibitor>();
                        // Declared outside the loop so the check after the loop can still reach
                        // the last cursor.
                        Cursor cursorExibitor = null;
                        for (Exibitor object : list) {
                            cursorExibitor = contentResolver.query(
                                    DBBaseColumns.Exibitor.CONTENT_URI,
                                    null, "id=" + object.getId(), null, null);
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
                                    exibitorArrayList.add(exibitor);
                                }
                            }
                            // Each cursor is closed inside its own iteration, so the check after
                            // the loop finds it already closed and does nothing.
                            if (cursorExibitor != null && !cursorExibitor.isClosed())
                                cursorExibitor.close();
                        }
                        if (cursorExibitor != null && !cursorExibitor.isClosed())
                            cursorExibitor.close();
                        // Same filter and grouping as in onPostExecute: blank pavilion codes are
                        // skipped and exhibitors are bucketed by code.
                        Map<String, List<Exibitor>> map = new HashMap<String, List<Exibitor>>();
                        for (Exibitor person : exibitorArrayList) {
                            if (person.getCodicePadiglione() != null && person.getCodicePadiglione().trim().length() != 0) {
                                String key = person.getCodicePadiglione();
                                if (map.get(key) == null) {
                                    map.put(key, new ArrayList<Exibitor>());
                                }
                                map.get(key).add(person);
                            }
                        }
                        // Pavilions are visited in sorted key order, and each bucket is sorted by
                        // description before being appended, which produces one contiguous run per
                        // pavilion.
                        Map<String, List<Exibitor>> treeMap = new TreeMap<>(map);
                        ArrayList<Exibitor> sortList = new ArrayList<Exibitor>();
                        for (String pavilion : treeMap.keySet()) {
                            ArrayList<Exibitor> sort = new ArrayList<Exibitor>(map.get(pavilion));
                            Collections.sort(sort, new Comparator<Exibitor>() {
                                @Override
                                public int compare(Exibitor o1, Exibitor o2) {
                                    return o1.getDescrizione().toString().compareTo(o2.getDescrizione().toString());
                                }
                            });
                            sortList.addAll(sort);
                        }
                        // The list is ordered by pavilion code first and description second; the
                        // adapter's section logic depends on this ordering.
                        return sortList;
                    }

                }.execute(exibitors);
            }
        }

        // A tap anywhere on the help overlay dismisses it.
        getView().findViewById(R.id.relativeLayoutHelp).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideHelp(v);
            }
        });

        // The overlay shows on every start of this screen until hideHelp has stored the flag once.
        if (!CommonMethods.getBooleanFromDefaults(getActivity(), "showHelpSwipeOnList")) {
            showHelp();
        }
    }

    /**
     * Converts density-independent pixels to pixels with the screen density and truncates the
     * result, for example 10 dp at density 2.0 gives 20.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getActivity().getResources().getDisplayMetrics());
    }

    /**
     * The action bar is rebuilt on every start, because other fragments replace its custom view,
     * and the listener is asked to show tab 0.
     */
    @Override
    public void onStart() {
        super.onStart();
        initActionBar();
        // Show Tab Bar
        mListener.showTab(0);
    }

    @Override
    public void onResume() {
        Log.e(getTag(), "onResume");
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.e(getTag(), "onPause");
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        Log.e(getTag(), "onDestroyView");
        super.onDestroyView();
    }

    /**
     * Replaces the action bar content with a custom layout holding a title, a back button and a
     * help button. The title comes from the "category" argument in the stored language, or falls
     * back to a search-result label.
     */
    public void initActionBar() {
        ActionBar actionBar = ((HomeActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        // Inflated with no parent; it gains its Toolbar parent only once setCustomView has run.
        View customView = getActivity().getLayoutInflater().inflate(R.layout.actionbar, null);
        ((HomeActivity) getActivity()).getResideMenu().addIgnoredView(customView);
        actionBar.setCustomView(customView);

        // This must come after setCustomView, because before that call getParent() has no Toolbar
        // to return.
        Toolbar parent = (Toolbar) customView.getParent();
        final TextView textViewTitle = (TextView) customView.findViewById(R.id.textViewTitle);

        CommonMethods.toolbarBackground(getActivity(), parent, textViewTitle);

        // Zero insets let the custom view span the full toolbar width.
        parent.setContentInsetsAbsolute(0, 0);
        Bundle bundle = getArguments();
        if (bundle != null) {
            Category category = bundle.getParcelable("category");
            if (category != null) {
                String language = CommonMethods.getStringFromDefaults(getActivity(), "language");
                // contains is used, so a value such as "it_IT" matches, and "it" is tested first.
                // If neither "it" nor "en" matches, the title keeps its layout text.
                if (language.contains("it"))
                    textViewTitle.setText("" + category.getDescrizione().toLowerCase(Locale.getDefault()));
                else if (language.contains("en"))
                    textViewTitle.setText("" + category.getDescrizioneAlt().toLowerCase(Locale.getDefault()));
            } else {
                // Without a category the screen is treated as a search result. Without any
                // arguments the title is left untouched.
                textViewTitle.setText(getString(R.string.search_result));
            }
        }

        ImageButton imageButtonLeftMenu = (ImageButton) customView.findViewById(R.id.imageButtonLeft);
        CommonMethods.setBackground(getActivity(), imageButtonLeftMenu, R.drawable.button_back);
        imageButtonLeftMenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Back pops the fragment back stack, returning to the screen that pushed this
                // list.
                FragmentManager fm = getActivity().getSupportFragmentManager();
                fm.popBackStack();
            }
        });

        final ImageButton imageButtonRightMenu = (ImageButton) customView.findViewById(R.id.imageButtonRight);
        // The help button starts hidden even though its click listener is wired below.
        imageButtonRightMenu.setVisibility(View.INVISIBLE);

        CommonMethods.setBackground(getActivity(), imageButtonRightMenu, R.drawable.button_help);
        imageButtonRightMenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showHelp();
            }
        });
    }

    /**
     * Slides the help overlay up over 500 ms. The overlay is made visible at animation start, and
     * the getView() check guards callbacks that arrive after the view is gone.
     */
    private void showHelp() {
        YoYo.with(Techniques.SlideInUp).duration(500).withListener(new Animator.AnimatorListener() {
            public void onAnimationStart(Animator animation) {
                if (getView() != null)
                    getView().findViewById(R.id.relativeLayoutHelp).setVisibility(View.VISIBLE);
            }

            public void onAnimationRepeat(Animator animation) {
            }

            public void onAnimationEnd(Animator animation) {
            }

            public void onAnimationCancel(Animator animation) {
            }
        }).playOn(getView().findViewById(R.id.relativeLayoutHelp));
    }

    /**
     * The "seen" flag is written before the animation, so the overlay stays hidden next time even
     * if the animation is cut short. The overlay is hidden only at the end so the slide-out stays
     * visible.
     */
    private void hideHelp(View v) {
        CommonMethods.writeToDefaults(getActivity(), "showHelpSwipeOnList", true);
        YoYo.with(Techniques.SlideOutDown).duration(500).withListener(new Animator.AnimatorListener() {
            public void onAnimationStart(Animator animation) {
            }

            public void onAnimationRepeat(Animator animation) {
            }

            public void onAnimationEnd(Animator animation) {
                if (getView() != null)
                    getView().findViewById(R.id.relativeLayoutHelp).setVisibility(View.INVISIBLE);
            }

            public void onAnimationCancel(Animator animation) {
            }
        }).playOn(v);
    }

    /**
     * Toggles an exhibitor in the local database and returns 1 when it was added, 2 when it was
     * removed, and 0 for null input or a failed insert or delete. Callers restyle the row only for
     * 1 or 2.
     */
    private int addFavorite(Exibitor exibitor) {
        int result = 0;
        if (exibitor != null) {
            if (DatabaseManager.getInstance().getExibitorById(exibitor.getId()) == null) {
                // Before insertion the exhibitor is stamped with the current time, a 15-digit app
                // id built from the timestamp down to milliseconds, a sync flag of 0 and a source
                // value of 3.
                DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                exibitor.setDateTime(df.format(new Date()));
                exibitor.setAppid("" + new SimpleDateFormat("yyMMddHHmmssSSS").format(new Date()).toString());
                exibitor.setSync(0);
                exibitor.setFrom(3);
                // A positive return from the insert counts as success; only then is a background
                // sync requested and the confirmation considered.
                if (DatabaseManager.getInstance().addExibitor(exibitor) > 0) {
                    ((HomeActivity) getActivity()).autoBackSync();
                    // The "shown" key is the fragment tag plus "AlertDialog", for example tag
                    // "list" gives "listAlertDialog", so the confirmation appears once per tag.
                    if (!CommonMethods.getBooleanFromDefaults(getActivity(), getTag() + "AlertDialog")) {
                        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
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
                                        // Resets the stored scroll position of the visit screen to
                                        // 0 before replacing the content with it.
                                        CommonMethods.writeToDefaults(getActivity(), "scroll_position_visit_visit", 0);
                                        mListener.setContentFragment(new VisitFragment2(), false);
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                        CommonMethods.writeToDefaults(getActivity(), getTag() + "AlertDialog", true);
                    }
                    result = 1;
                }
            } else {
                // An exhibitor already stored is removed instead; a delete count of 0 leaves the
                // result at 0.
                if (DatabaseManager.getInstance().deleteExibitor(exibitor.getId()) > 0) {
                    result = 2;
                }
            }
        }
        return result;
    }

    /**
     * Binds the flat, pavilion-ordered exhibitor list to swipeable rows, supplies sticky headers
     * keyed by pavilion code, and answers section queries from the precomputed run starts.
     */
    public class ListViewAdapter extends BaseSwipeAdapter implements StickyListHeadersAdapter, SectionIndexer {
        /**
         * Caches the header's views inside its tag so recycled headers skip findViewById.
         */
        class HeaderViewHolder {
            TextView text;
            RelativeLayout relativeLayoutPavilion;
        }

        /**
         * Must be non-empty, with non-null pavilion codes and each pavilion's rows contiguous;
         * section starts and header ids are derived from it.
         */
        ArrayList<Exibitor> mList;
        /**
         * Only the keys of this map are used, as section labels.
         */
        Map<String, List<Exibitor>> map;
        private Context mContext;
        /**
         * Start position of each pavilion run; codes [A, A, B, C, C] give [0, 2, 3].
         */
        private int[] mSectionIndices;
        /**
         * Built from the map's keys in the map's own iteration order.
         */
        private String[] mSectionLetters;

        public ListViewAdapter(Context mContext, Map<String, List<Exibitor>> map, ArrayList<Exibitor> mList) {
            this.mContext = mContext;
            this.mList = mList;
            this.map = map;
            // Both arrays are computed once, so they describe the list as it was at construction.
            mSectionIndices = getSectionIndices();
            mSectionLetters = getSectionLetters();
        }

        /**
         * Walks the list and records each index where the pavilion code differs from the previous
         * row's code. The variable named lastFirstChar holds the whole code of the current run.
         */
        private int[] getSectionIndices() {
            ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
            String lastFirstChar = mList.get(0).getCodicePadiglione();
            sectionIndices.add(0);
            for (int i = 1; i < mList.size(); i++) {
                if (!mList.get(i).getCodicePadiglione().equals(lastFirstChar)) {
                    lastFirstChar = mList.get(i).getCodicePadiglione();
                    sectionIndices.add(i);
                }
            }
            int[] sections = new int[sectionIndices.size()];
            for (int i = 0; i < sectionIndices.size(); i++) {
                sections[i] = sectionIndices.get(i);
            }
            return sections;
        }

        /**
         * The array is sized to the number of map keys and filled in the order the map yields
         * them.
         */
        private String[] getSectionLetters() {
            String[] letters = new String[map.size()];
            int i = 0;
            for (String s : map.keySet()) {
                letters[i++] = "" + s;
            }
            return letters;
        }

        @Override
        public int getSwipeLayoutResourceId(int position) {
            // Every row uses the same swipe container id inside its layout, whatever the position.
            return R.id.swipe;
        }

        /**
         * Called only when a new row view is needed; fillValues binds the data later, and again
         * whenever the view is reused for another position. This is why the click handlers read
         * the exhibitor from the image's tag rather than from this position.
         */
        @Override
        public View generateView(final int position, ViewGroup parent) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.listview_row_exhibitors_subcategory2, null);
            final SwipeLayout swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
            swipeLayout.addSwipeListener(new SimpleSwipeListener() {
                @Override
                public void onOpen(SwipeLayout layout) {
                    // When a row opens, the preference icon and its label each play a 500 ms
                    // "tada" after a 100 ms delay.
                    YoYo.with(Techniques.Tada).duration(500).delay(100).playOn(layout.findViewById(R.id.imageViewPreference));
                    YoYo.with(Techniques.Tada).duration(500).delay(100).playOn(layout.findViewById(R.id.textViewPreference));
                }

                @Override
                public void onStartClose(SwipeLayout swipeLayout) {

                }

                @Override
                public void onClose(SwipeLayout swipeLayout) {

                }

                @Override
                public void onUpdate(SwipeLayout swipeLayout, int leftOffset, int topOffset) {

                }

                // Close the row again shortly after it has been swiped fully open
                @Override
                public void onHandRelease(final SwipeLayout swipeLayout, float xvel, float yvel) {
                    // Only a release that leaves the row fully open schedules a close 50 ms later,
                    // so the reveal returns to the closed surface on its own.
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
                public void onDoubleClick(SwipeLayout layout, boolean surface) {
                }
            });

            final ImageView imageView = (ImageView) v.findViewById(R.id.imageViewPreference);
            final TextView textView = (TextView) v.findViewById(R.id.textViewPreference);

            // Used here only to decide whether to attach the toggle listeners; the exhibitor they
            // act on comes from the tag set in fillValues.
            Exibitor object = getItem(position);

            if (object != null) {
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Restyles to the yellow "delete" look when the exhibitor was added (1)
                        // and back to the white "add" look when it was removed (2); a result of 0
                        // leaves the row as it is.
                        int res = addFavorite((Exibitor) imageView.getTag());
                        if (res == 1) {
                            CommonMethods.setBackground(mContext, imageView, R.drawable.ic_star_yellow);
                            textView.setTextColor(Color.YELLOW);
                            textView.setText(mContext.getString(R.string.delete_preference));
                        }
                        if (res == 2) {
                            CommonMethods.setBackground(mContext, imageView, R.drawable.button_star);
                            textView.setTextColor(Color.WHITE);
                            textView.setText(mContext.getString(R.string.add_preference));
                        }
                    }
                });

                // The label repeats the icon's handler, so tapping either one toggles the same
                // exhibitor.
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int res = addFavorite((Exibitor) imageView.getTag());
                        if (res == 1) {
                            CommonMethods.setBackground(mContext, imageView, R.drawable.ic_star_yellow);
                            textView.setTextColor(Color.YELLOW);
                            textView.setText(mContext.getString(R.string.delete_preference));
                        }
                        if (res == 2) {
                            CommonMethods.setBackground(mContext, imageView, R.drawable.button_star);
                            textView.setTextColor(Color.WHITE);
                            textView.setText(mContext.getString(R.string.add_preference));
                        }
                    }
                });
            }

            return v;
        }

        /**
         * Runs each time a row is shown for a position. It refreshes tags, the favourite look, the
         * click target, colours, the title and the associate badge, so values left from the row's
         * earlier position are replaced.
         */
        @Override
        public void fillValues(int position, View convertView) {
            RelativeLayout linearLayoutExhibitor = (RelativeLayout) convertView.findViewById(R.id.linearLayoutExhibitor);
            TextView textViewTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
            final SimpleDraweeView sdvAssociate = (SimpleDraweeView) convertView.findViewById(R.id.sdvAssociate);

            Exibitor object = getItem(position);

            if (object != null) {
                // The row keeps its exhibitor in its tag so the click handler opens the exhibitor
                // currently bound, not the one bound when the listener was first set.
                linearLayoutExhibitor.setTag(object);
                ImageView imageViewPreference = (ImageView) convertView.findViewById(R.id.imageViewPreference);
                TextView textViewPreference = (TextView) convertView.findViewById(R.id.textViewPreference);
                imageViewPreference.setTag(object);
                // The star look is chosen from getExibitorByFrom1: a non-null result means the row
                // shows the yellow "delete preference" state.
                if (DatabaseManager.getInstance().getExibitorByFrom1(object.getId()) != null) {
                    CommonMethods.setBackground(mContext, imageViewPreference, R.drawable.ic_star_yellow);
                    textViewPreference.setTextColor(Color.YELLOW);
                    textViewPreference.setText(mContext.getString(R.string.delete_preference));
                } else {
                    CommonMethods.setBackground(mContext, imageViewPreference, R.drawable.button_star);
                    textViewPreference.setTextColor(Color.WHITE);
                    textViewPreference.setText(mContext.getString(R.string.add_preference));
                }
                linearLayoutExhibitor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Exibitor exibitor = (Exibitor) v.getTag();
                        // Resets the "extra_note_show" preference to false before opening the
                        // details screen.
                        CommonMethods.writeToDefaults(getActivity(), "extra_note_show", false);
                        ExhibitorDetailsFragment fragment = new ExhibitorDetailsFragment();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("exibitor", exibitor);
                        // The details screen receives the chosen exhibitor together with the whole
                        // flat list.
                        bundle.putParcelableArrayList("exibitors", mList);
                        fragment.setArguments(bundle);
                        mListener.setContentFragment(fragment, true);
                    }
                });
            }

            // The row background is read from preferences on every bind; when the value is unset
            // this defaults to white, unlike the gray used for the toast.
            String cat_second_background = CommonMethods.getStringFromDefaults(mContext, "exhibitor_background");
            int cat_second_backgroundColor = Color.WHITE;
            if (cat_second_background != null) {
                cat_second_backgroundColor = Color.parseColor(cat_second_background);
            }
            linearLayoutExhibitor.setBackgroundColor(cat_second_backgroundColor);

            String cat_second_text = CommonMethods.getStringFromDefaults(mContext, "exhibitor_text");
            int cat_second_textColor = Color.BLACK;
            if (cat_second_text != null) {
                cat_second_textColor = Color.parseColor(cat_second_text);
                textViewTitle.setTextColor(cat_second_textColor);
            } else {
                textViewTitle.setTextColor(cat_second_textColor);
            }
            textViewTitle.setTextColor(Color.GRAY);
            if (object != null) {
                textViewTitle.setText("" + object.getDescrizione());

                String flgAssociato = object.getFlg_associato();
                // The comparison lower-cases the flag with the default locale, so "S" and "s" both
                // show the badge. The badge image is loaded from the URI string stored in
                // preferences.
                if (flgAssociato != null && flgAssociato.toLowerCase(Locale.getDefault()).equals("s")) {
                    String associateImage = CommonMethods.getStringFromDefaults(getActivity(), "associate_background_color_android");
                    if (associateImage != null) {
                        Uri uri = Uri.parse(associateImage);
                        sdvAssociate.setImageURI(uri);
                        sdvAssociate.setVisibility(View.VISIBLE);
                    }
                } else {
                    sdvAssociate.setVisibility(View.INVISIBLE);
                }
            }
        }

        /**
         * One row per exhibitor in the flat list; headers are not counted as rows.
         */
        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Exibitor getItem(int position) {
            return mList.get(position);
        }

        /**
         * Row ids are just positions, so they are not stable across list changes.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object[] getSections() {
            return mSectionLetters;
        }

        /**
         * Clamps the section into range before looking it up. With starts [0, 2, 3], section 5
         * becomes 2 and returns 3, section -1 becomes 0 and returns 0, and with no sections the
         * result is 0.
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
         * Returns the index before the first start greater than the position. With [0, 2, 3],
         * position 1 gives 0, position 2 gives 1, and position 4 passes every start and gives 2.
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

        /**
         * Creates a holder only when there is no recycled header. The text combines the localized
         * pavilion label with the code of the row at this position.
         */
        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            HeaderViewHolder holder;
            if (convertView == null) {
                holder = new HeaderViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.header_pavilion, null);
                holder.relativeLayoutPavilion = (RelativeLayout) convertView.findViewById(R.id.relativeLayoutPavilion);
                holder.text = (TextView) convertView.findViewById(R.id.textViewHeader);
                convertView.setTag(holder);
            } else {
                holder = (HeaderViewHolder) convertView.getTag();
            }
            // set header text as the pavilion code
            CharSequence headerChar = getString(R.string.pavilion) + ": " + mList.get(position).getCodicePadiglione();
            holder.text.setText(headerChar);
            return convertView;
        }

        /**
         * Header ids must stay the same for a given position; one id per pavilion.
         */
        @Override
        public long getHeaderId(int position) {
            // Rows with the same pavilion code get the same id, and the sticky list draws one
            // header for each run of equal ids.
            return mList.get(position).getCodicePadiglione().hashCode();
        }
    }
}
