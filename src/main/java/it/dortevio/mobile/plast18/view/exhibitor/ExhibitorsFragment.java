/*
 * Shows a two-level, expandable list of exhibitor categories and lets the user drill down from it,
 * search it, mark categories as favourites and refresh the stored exhibitor data. The category
 * tree comes either from the "categoryResponse" Parcelable list in the fragment arguments or from
 * a cached category.json file that Ion deserializes through Gson. Tapping a child row opens a
 * sub-list, a pavilion-grouped list or a flat exhibitor list. Pressing enter in the search field
 * opens SearchResultFragment. When the "exhibitor_loading_updates" preference is true, the
 * fragment streams exhibitor JSON from a stored URL with Jackson and rewrites the local exhibitor
 * tables through a ContentResolver. The nested adapter binds the rows, reveals a favourite toggle
 * when a row is swiped, and copies exhibitors into DatabaseManager favourites on background
 * AsyncTasks.
 */
package it.dortevio.mobile.plast18.view.exhibitor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.interfaces.SwipeAdapterInterface;
import com.daimajia.swipe.interfaces.SwipeItemMangerInterface;
import com.daimajia.swipe.util.Attributes;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

import it.dortevio.mobile.plast18.R;
import it.dortevio.mobile.plast18.database.DBBaseColumns;
import it.dortevio.mobile.plast18.database.SQLiteDatabase;
import it.dortevio.mobile.plast18.manager.CommonMethods;
import it.dortevio.mobile.plast18.manager.DatabaseManager;
import it.dortevio.mobile.plast18.manager.StorageUtils;
import it.dortevio.mobile.plast18.models.category.Categorie;
import it.dortevio.mobile.plast18.models.category.Category;
import it.dortevio.mobile.plast18.models.category.Eventi;
import it.dortevio.mobile.plast18.models.category.Exibitor;
import it.dortevio.mobile.plast18.models.category.ExibitorResponse;
import it.dortevio.mobile.plast18.models.category.Padre;
import it.dortevio.mobile.plast18.models.document.Document;
import it.dortevio.mobile.plast18.models.menu.Menu;
import it.dortevio.mobile.plast18.view.BaseFragment;
import it.dortevio.mobile.plast18.view.HomeActivity;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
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

import net.steamcrafted.loadtoast.LoadToast;

/**
 * Fragment for browsing exhibitors by category. The fields below are shared between the lifecycle
 * callbacks, the Ion callbacks and the AsyncTasks, so most of them must be assigned in
 * onActivityCreated before any loading starts.
 */
public class ExhibitorsFragment extends BaseFragment {
    /**
     * The expandable list. It is bound to an adapter either directly from the arguments or later
     * inside the Ion callback of CATEGORY(). The group-expand listener also uses it.
     */
    ExpandableListView elv;
    EditText editTextSearch;
    /**
     * Stays null until a category list has been loaded, which is why the child-click handler
     * checks it before calling getChild.
     */
    ExhibitorsListAdapter adapter;
    /**
     * Small loading indicator shown while a local JSON file or a database search is being read.
     * Each path ends it with success() or error().
     */
    private LoadToast loadToast;
    /**
     * Determinate dialog used only by the server download in EXHIBITOR_DOWNLOADING. Its progress
     * value is the running count of inserted exhibitors.
     */
    private ProgressDialog progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the fields across configuration changes. onCreateView and
        // onActivityCreated still run again on the new activity, so the views, the toast and the
        // dialog are rebuilt there and not here.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_exhibitors, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Built here, and again on every view recreation, so the toast is tied to the activity
        // that is currently attached.
        loadToast = new LoadToast(getActivity());
        loadToast.setText(getString(R.string.Loading));
        loadToast.setTranslationY(100);
        // The background colour comes from a stored colour string. Gray is used when the
        // preference is absent. Color.parseColor throws IllegalArgumentException on a malformed
        // string, so the preference must hold a valid colour such as "#RRGGBB".
        String cat_second_background = CommonMethods.getStringFromDefaults(getActivity(), "exhibitor_background");
        int cat_second_backgroundColor = Color.GRAY;
        if (cat_second_background != null) {
            cat_second_backgroundColor = Color.parseColor(cat_second_background);
        }
        //set the color for the progress of load toast
        loadToast.setTextColor(Color.BLACK).setBackgroundColor(cat_second_backgroundColor).setProgressColor(Color.WHITE);

        // For the exhibitor update from the server
        progressBar = new ProgressDialog(getActivity());
        progressBar.setMessage(getString(R.string.Loading1));
        progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressBar.setIndeterminate(false);
        progressBar.setCancelable(false);
        // The bar is measured against 2000. The download publishes the count of inserted
        // exhibitors as the progress, and the ProgressBar underneath clamps any larger value to
        // this maximum.
        progressBar.setMax(2000);
        // Null formats hide the "n/max" and percentage labels, so only the bar itself is drawn.
        progressBar.setProgressNumberFormat(null);
        progressBar.setProgressPercentFormat(null);

        ((HomeActivity) getActivity()).getResideMenu().addIgnoredView(getView());

        TextView textViewBrowseByCategory = (TextView) getView().findViewById(R.id.textViewBrowseByCategory);
        // Optional header colour from the preferences. When the key is absent the layout colour
        // stays, and a malformed value throws in parseColor.
        String header_text = CommonMethods.getStringFromDefaults(getActivity(), "header_text");
        if (header_text != null) {
            textViewBrowseByCategory.setTextColor(Color.parseColor(header_text));
        }
        elv = (ExpandableListView) getView().findViewById(R.id.list);
        // Routes a child tap by the shape of the tapped category. A null sub-category list opens
        // the flat ExhibitorsListFragment. An empty list opens ExhibitorsGroupByPavilionFragment.
        // A non-empty list opens ExhibitorsSubListFragment. In each case the category itself
        // travels under "category".
        elv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The keyboard may still be open from the search field, so it is closed before
                // navigating away.
                CommonMethods.closeKeyBoard(getActivity(), v);
                if (adapter != null) {
                    // Resolves to categories.get(groupPosition).getCategories().get(childPosition)
                    // inside the adapter, so the group must have a non-null child list.
                    final Category category = adapter.getChild(groupPosition, childPosition);
                    if (category != null) {
                        if (category.getCategories() != null) {
                            // An empty, non-null list marks a leaf whose exhibitors are shown
                            // grouped by pavilion. A null exhibitor list makes the tap do nothing.
                            if (category.getCategories().size() == 0) {
                                ArrayList<Exibitor> exibitors = category.getExibitors();
                                if (exibitors != null) {
                                    // Save event to flurry
                                    CommonMethods.flurry("categorie", "descrizione", category.getDescrizione());
                                    // Open list of exhibitors grouped by pavilion
                                    ExhibitorsGroupByPavilionFragment fragment = new ExhibitorsGroupByPavilionFragment();
                                    Bundle bundle = new Bundle();
                                    // Pass arraylist data of exhibitors to the list fragment with arguments
                                    bundle.putParcelableArrayList("exibitors", exibitors);
                                    bundle.putParcelable("category", category);
                                    fragment.setArguments(bundle);
                                    // Set new fragment
                                    mListener.setContentFragment(fragment, true);
                                }

                            } else {
                                // Save event to flurry
                                CommonMethods.flurry("categorie", "descrizione", category.getDescrizione());

                                // Only an English language setting triggers sorting by the
                                // alternate description. Any other value opens the sub-list in the
                                // order the data arrived. The preference must be present, because
                                // contains is called on it directly.
                                String language = CommonMethods.getStringFromDefaults(getActivity(), "language");
                                if (language.contains("en")) {
                                    // Sort sub categories by their english description
                                    new AsyncTask<List<Category>, Void, List<Category>>() {
                                        @Override
                                        protected void onPreExecute() {
                                            super.onPreExecute();
                                        }

                                        @Override
                                        protected void onPostExecute(List<Category> categories) {
                                            super.onPostExecute(categories);

                                            // Open list of categories
                                            ExhibitorsSubListFragment fragment = new ExhibitorsSubListFragment();
                                            Bundle bundle = new Bundle();
                                            // Pass arraylist data of categories to the sub list fragment with arguments
                                            bundle.putParcelableArrayList("categories", new ArrayList<>(categories));
                                            bundle.putParcelable("category", category);
                                            fragment.setArguments(bundle);

                                            // Set new fragment
                                            mListener.setContentFragment(fragment, true);
                                        }

                                        @Override
                                        protected List<Category> doInBackground(List<Category>... params) {

                                            // The comparator has a side effect. Every comparison
                                            // also sorts the third-level lists of both operands in
                                            // place, so each second-level category ends with its
                                            // children in alternate-description order. With a
                                            // single second-level category the comparator is never
                                            // called, and its children keep their original order.
                                            Collections.sort(params[0], new Comparator<Category>() {
                                                @Override
                                                public int compare(Category lhs, Category rhs) {
                                                    // Sort second level categories
                                                    Collections.sort(lhs.getCategories(), new Comparator<Category>() {
                                                        @Override
                                                        public int compare(Category lhs, Category rhs) {
                                                            // compareToIgnoreCase orders "apple" before "Banana"
                                                            // even though uppercase letters sort first in a
                                                            // plain compareTo.
                                                            return lhs.getDescrizioneAlt().compareToIgnoreCase(rhs.getDescrizioneAlt());
                                                        }
                                                    });
                                                    Collections.sort(rhs.getCategories(), new Comparator<Category>() {
                                                        @Override
                                                        public int compare(Category lhs, Category rhs) {
                                                            return lhs.getDescrizioneAlt().compareToIgnoreCase(rhs.getDescrizioneAlt());
                                                        }
                                                    });

                                                    // Orders the two second-level categories themselves,
                                                    // using the same case-insensitive rule.
                                                    return lhs.getDescrizioneAlt().compareToIgnoreCase(rhs.getDescrizioneAlt());
                                                }
                                            });
                                            // Returns the same list instance that was passed in,
                                            // now sorted.
                                            return params[0];
                                        }
                                    }.execute(category.getCategories());
                                } else {
                                    // Open list of categories
                                    ExhibitorsSubListFragment fragment = new ExhibitorsSubListFragment();
                                    Bundle bundle = new Bundle();
                                    // Pass arraylist data of categories to the sub list fragment with arguments
                                    bundle.putParcelableArrayList("categories", new ArrayList<>(category.getCategories()));
                                    bundle.putParcelable("category", category);
                                    fragment.setArguments(bundle);
                                    // Set new fragment
                                    mListener.setContentFragment(fragment, true);
                                }
                            }
                        } else {
                            // A category with no sub-category list at all goes straight to a flat
                            // exhibitor list, if it carries exhibitors.
                            ArrayList<Exibitor> exibitors = category.getExibitors();
                            if (exibitors != null) {

                                // Save event to flurry
                                CommonMethods.flurry("categorie", "descrizione", category.getDescrizione());

                                // Open list of exhibitors
                                ExhibitorsListFragment fragment = new ExhibitorsListFragment();
                                Bundle bundle = new Bundle();
                                // Pass arraylist data of exhibitors to the list fragment with arguments
                                bundle.putParcelableArrayList("exibitors", exibitors);
                                bundle.putParcelable("category", category);
                                fragment.setArguments(bundle);
                                // Set new fragment
                                mListener.setContentFragment(fragment, true);
                            }
                        }
                    }

                }
                // Returning true marks the click as consumed, so the list performs no default
                // handling of the child tap.
                return true;
            }
        });

        // Listen when group of the list view is expanded, collapse the previous expanded item
        elv.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            // Lives in the anonymous listener, so it survives between expansions but resets to -1
            // whenever onActivityCreated installs a new listener. On the first expansion
            // collapseGroup receives -1.
            int previousItem = -1;

            @Override
            public void onGroupExpand(int groupPosition) {
                //if there is already expanded groupview collapse it..
                if (groupPosition != previousItem)
                    elv.collapseGroup(previousItem);
                previousItem = groupPosition;
            }
        });

        editTextSearch = (EditText) getView().findViewById(R.id.editTextSearch);
        // Search is triggered from the hardware or soft enter key, not from a button.
        editTextSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down event of ENTER is handled, so one press does not start the
                // search twice, once for down and once for up.
                if (((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER))) {
                    // Save event to flurry
                    CommonMethods.flurry("Espositori/Categorie", "exhibitor_text_search", "ricerca testuale");

                    String stringSearch = editTextSearch.getText().toString();
                    // Input that is empty or only whitespace is ignored, and the key falls through
                    // to the EditText.
                    if (stringSearch.trim().length() != 0) {

                        if (getView() != null) {
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                        }

                        // Search in the categories passed as arguments, otherwise in the cached category json file
                        Bundle bundle = getArguments();
                        if (bundle != null) {
                            bundle.putString("stringSearch", stringSearch);

                            SearchResultFragment fragment = new SearchResultFragment();
                            fragment.setArguments(bundle);
                            mListener.setContentFragment(fragment, true);

                        } else {
                            // No search if the category json file is not cached
                            File categoryFile = new File(StorageUtils.getCacheDirectory(getActivity()), "/category.json");
                            if (categoryFile.exists()) {
                                loadToast.show();

                                Ion.with(getActivity())
                                        .load("file://" + categoryFile.getAbsolutePath())
                                        .as(new TypeToken<List<Category>>() {
                                        })
                                        .setCallback(new FutureCallback<List<Category>>() {
                                            @Override
                                            public void onCompleted(Exception e, List<Category> result) {
                                                // A true result from checkException is treated as
                                                // success. Otherwise the toast shows the error state
                                                // and no fragment is opened.
                                                if (CommonMethods.checkException(getActivity(), e)) {
                                                    loadToast.success();
                                                    if (result != null && result != null) {
                                                        Bundle bundle = new Bundle();
                                                        // The text is read again at callback time, so
                                                        // anything typed while the file was loading is
                                                        // included in the search.
                                                        bundle.putString("stringSearch", editTextSearch.getText().toString());
                                                        // The whole category tree is passed under
                                                        // "categoryResponse", the key that onActivityCreated
                                                        // reads when it rebuilds from arguments.
                                                        bundle.putParcelableArrayList("categoryResponse", new ArrayList<>(result));

                                                        SearchResultFragment fragment = new SearchResultFragment();
                                                        fragment.setArguments(bundle);
                                                        mListener.setContentFragment(fragment, true);
                                                    }
                                                } else
                                                    loadToast.error();
                                            }
                                        });
                            }
                        }
                    }
                }
                // Returning false lets the EditText process the key as well, including the enter
                // key that started the search.
                return false;
            }
        });


        // There are three ways to start. A category list in the arguments is shown at once.
        // Arguments without that list, or no arguments at all, load the cached category.json
        // through CATEGORY().
        Bundle bundle = getArguments();
        if (bundle != null) {
            ArrayList<Category> categoryResponse = bundle.getParcelableArrayList("categoryResponse");
            if (categoryResponse != null) {
                System.err.println("------- total cat: " + categoryResponse.size() + " --------");
                // The adapter is built with this fragment, and its constructor reads
                // getActivity(). That is safe here because the fragment is attached during
                // onActivityCreated.
                adapter = new ExhibitorsListAdapter(this, categoryResponse);
                elv.setAdapter(adapter);

                // Only if exhibitors are updated
                boolean isExhibitorUpdated = CommonMethods.getBooleanFromDefaults(getActivity(), "exhibitor_loading_updates");
                if (isExhibitorUpdated == true) {
                    System.err.println("update exhibitor 0");

                    Toast.makeText(getActivity(), getString(R.string.Loading_content_updates), Toast.LENGTH_LONG).show();
                    // Passes the stored download URL and update time. A null URL only produces a
                    // log line, with no download.
                    EXHIBITOR_DOWNLOADING(CommonMethods.getStringFromDefaults(getActivity(), "exhibitor_loading_url"), CommonMethods
                            .getStringFromDefaults(getActivity(), "exhibitor_loading_time"));
                }

            } else {
                System.err.println("update exhibitor 1");

                // Arguments may carry other keys, such as "menu" for the title, without a category
                // list. The cached file is the fallback.
                CATEGORY();
            }
        } else {
            System.err.println("update exhibitor 2");
            // Load categories from the local json file
            CATEGORY();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The action bar belongs to the activity and other fragments may have replaced its custom
        // view, so it is set up again on every start.
        initActionBar();

        // Selects the first tab through the host listener each time this fragment becomes visible.
        mListener.showTab(0);
    }

    @Override
    public void onResume() {
        Log.e(getTag(), "onResume");
        super.onResume();

        // Check flag for mm meeting
        if (CommonMethods.getStringFromDefaults(getActivity(), "mm_open_meeting_id") != null) {
            Log.e("mm_open_meeting", "mm_open_meeting_id: " + CommonMethods.getStringFromDefaults(getActivity(), "mm_open_meeting_id"));
            if (CommonMethods.getStringFromDefaults(getActivity(), "qr_code") != null) {
                ((HomeActivity) getActivity()).openMatchMakingMeeting(CommonMethods.getStringFromDefaults(getActivity(), "mm_open_meeting_id"));
            }
        }
    }

    @Override
    public void onPause() {
        Log.e(getTag(), "onPause");
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the pending meeting id so that a later resume of a new view does not reopen the
        // same meeting.
        CommonMethods.writeToDefaults(getActivity(), "mm_open_meeting_id", null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CommonMethods.writeToDefaults(getActivity(), "mm_open_meeting_id", null);
    }

    @Override
    public void onStop() {
        Log.e(getTag(), "onStop");

        super.onStop();
    }

    @Override
    public void setRetainInstance(boolean retain) {
        // Plain pass-through to the framework. onCreate relies on it to retain the instance.
        super.setRetainInstance(retain);
    }

    /**
     * Installs a custom action bar layout with a centred title, a left menu button and a right
     * help button. The custom view is registered with the side menu as ignored, like the list.
     */
    public void initActionBar() {

        ActionBar actionBar = ((HomeActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        View customView = getActivity().getLayoutInflater().inflate(R.layout.actionbar, null);
        ((HomeActivity) getActivity()).getResideMenu().addIgnoredView(customView);
        actionBar.setCustomView(customView);
        // After setCustomView the custom view sits inside the support Toolbar, so its parent is
        // cast to Toolbar for painting and insets. This relies on the activity using a
        // Toolbar-backed action bar.
        Toolbar parent = (Toolbar) customView.getParent();

        TextView textViewTitle = (TextView) customView.findViewById(R.id.textViewTitle);
        // Paint action bar
        CommonMethods.toolbarBackground(getActivity(), parent, textViewTitle);
        // Zero insets let the custom view span the full toolbar width instead of leaving the
        // default start gap.
        parent.setContentInsetsAbsolute(0, 0);

        // Get title of header
        Bundle bundle = getArguments();
        if (bundle != null) {
            Menu menu = bundle.getParcelable("menu");
            if (menu != null) {
                String language = CommonMethods.getStringFromDefaults(getActivity(), "language");
                if (language.contains("it")) {
                    textViewTitle.setText("" + menu.getLabel().toLowerCase(Locale.getDefault()));
                } else if (language.contains("en")) {
                    textViewTitle.setText("" + menu.getLabelAlt().toLowerCase(Locale.getDefault()));
                }
            }
        } else {

            textViewTitle.setText(getString(R.string.exhibitors));
        }
        // Left
        ImageButton imageButtonLeftMenu = (ImageButton) customView.findViewById(R.id.imageButtonLeft);
        CommonMethods.setBackground(getActivity(), imageButtonLeftMenu, R.drawable.button_menu);
        imageButtonLeftMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonMethods.closeKeyBoard(getActivity(), v);
                // Open the left side menu
                ((HomeActivity) getActivity()).getResideMenu().openMenu(0);
            }
        });

        // Right
        final ImageButton imageButtonRightMenu = (ImageButton) customView.findViewById(R.id.imageButtonRight);
        CommonMethods.setBackground(getActivity(), imageButtonRightMenu, R.drawable.button_help);

        // The help button is INVISIBLE rather than GONE, so it still takes up its space and keeps
        // the title centred.
        imageButtonRightMenu.setVisibility(View.INVISIBLE);
        imageButtonRightMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Fills the list from the cached category.json. If the file is missing the method only logs,
     * and the list keeps whatever it already showed.
     */
    private void CATEGORY() {
        System.err.println("------- loading category --------");

        // Load category json file into expandable list view
        File categoryFile = new File(StorageUtils.getCacheDirectory(getActivity()), "/category.json");
        if (categoryFile.exists())
        {
            loadToast.show();

            Ion.with(getActivity())
                    .load("file://" + categoryFile.getAbsolutePath())
                    .as(new TypeToken<List<Category>>() {
                    })
                    .setCallback(new FutureCallback<List<Category>>() {
                        @Override
                        public void onCompleted(Exception e, List<Category> result) {
                            if (CommonMethods.checkException(getActivity(), e)) {
                                loadToast.success();
                                // A new adapter is built on each successful load, so it replaces
                                // any earlier one instead of updating it.
                                if (result != null && result != null) {
                                    adapter = new ExhibitorsListAdapter(ExhibitorsFragment.this, result);
                                    elv.setAdapter(adapter);
                                    // Made visible explicitly because an empty search result hides
                                    // the list.
                                    elv.setVisibility(View.VISIBLE);

                                    System.err.println("-------------- show list ---------");
                                    // Only if exhibitors are updated
                                    boolean isExhibitorUpdated = CommonMethods.getBooleanFromDefaults(getActivity(), "exhibitor_loading_updates");
                                    if (isExhibitorUpdated == true) {
                                        Toast.makeText(getActivity(), getString(R.string.Loading_content_updates), Toast.LENGTH_LONG).show();
                                        EXHIBITOR_DOWNLOADING(CommonMethods.getStringFromDefaults(getActivity(), "exhibitor_loading_url"), CommonMethods
                                                .getStringFromDefaults(getActivity(), "exhibitor_loading_time"));
                                    }

                                }
                            } else {
                                loadToast.error();
                            }
                        }
                    });
        } else {
            System.err.println("category.json not exist, have to download it");
        }

    }

    /**
     * Searches the local exhibitor table on a background thread. A non-empty result opens a flat
     * list sorted by name. An empty result hides the category list and shows the no-result text in
     * this fragment.
     */
    private void search(String searchStr) {
        new AsyncTask<String, Void, ArrayList<Exibitor>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The indicator is shown on the UI thread before the query starts, and success()
                // ends it in onPostExecute.
                loadToast.show();
            }

            @Override
            protected void onPostExecute(ArrayList<Exibitor> exibitors) {
                super.onPostExecute(exibitors);
                loadToast.success();
                if (getView() != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                }
                if (exibitors != null) {
                    // Plain compareTo is case-sensitive, so "Zeta" sorts before "alfa". A pair
                    // with a null description compares as equal, and the sort is stable, so such
                    // entries keep their relative position.
                    Collections.sort(exibitors, new Comparator<Exibitor>() {
                        @Override
                        public int compare(Exibitor o1, Exibitor o2) {
                            return o1.getDescrizione() != null && o2.getDescrizione() != null
                                    ? o1.getDescrizione().compareTo(o2.getDescrizione()) : 0;
                        }
                    });
                    // Open list of found exhibitors
                    ExhibitorsListFragment fragment = new ExhibitorsListFragment();
                    Bundle bundle = new Bundle();
                    // Unlike the category-click paths, no "category" key is set, because the
                    // results do not come from a single category.
                    bundle.putParcelableArrayList("exibitors", exibitors);
                    fragment.setArguments(bundle);
                    mListener.setContentFragment(fragment, true);
                } else {
                    // Nothing found: hide the list and show the search result message
                    getView().findViewById(R.id.textViewBrowseByCategory).setVisibility(View.INVISIBLE);
                    getView().findViewById(R.id.list).setVisibility(View.INVISIBLE);
                    getView().findViewById(R.id.textViewSearchResult).setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected ArrayList<Exibitor> doInBackground(String... params) {
                ArrayList<Exibitor> listUnique = new ArrayList<>();
                // Keyed by exhibitor id, so a later row with the same id replaces an earlier one
                // and each id appears at most once.
                Map<String, Exibitor> uniqueAccountsMapList = new HashMap<>();
                String strSearch = params[0];
                ContentResolver contentResolver = getActivity().getContentResolver();
                // Rows are read in ascending id order. Among rows sharing an id, the last one read
                // is kept.
                String orderBy = "id ASC";
                Cursor cursorExibitor = contentResolver.query(DBBaseColumns.Exibitor.CONTENT_URI, null, null, null, orderBy);
                if (cursorExibitor != null && cursorExibitor.getCount() > 1) {
                    while (cursorExibitor.moveToNext()) {
                        // Columns are looked up by name for every row. The names must match the
                        // exhibitor table created by the provider.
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
                        // Only the stored description is lowercased, so the query matches exactly
                        // as typed: "acme" finds "ACME Srl", but "Acme" does not.
                        if (exibitor.getDescrizione().toString().toLowerCase().contains(strSearch)) {
                            uniqueAccountsMapList.put(exibitor.getId(), exibitor);
                        }
                    }
                    if (cursorExibitor != null && !cursorExibitor.isClosed()) {
                        cursorExibitor.close();
                    }
                }
                // Remove duplicate exhibitors
                Set<Exibitor> uniqueAccounts = new HashSet<>(uniqueAccountsMapList.values());
                listUnique.addAll(uniqueAccounts);
                // An empty result is turned into null, which onPostExecute uses as the "nothing
                // found" signal.
                if (listUnique.size() == 0) {
                    listUnique = null;
                }
                return listUnique;
            }
        }.execute(searchStr);
    }

    /**
     * Downloads the full exhibitor list and rebuilds the local tables from it. The update time is
     * stored before the download begins, so it is saved even if the download then fails.
     */
    private void EXHIBITOR_DOWNLOADING(String url, String time) {
        Log.e(getTag(), "exhibitor url " + url);
        if (url != null) {
            if (time != null) {
                CommonMethods.writeToDefaults(getActivity(), "exhibitor_time_update", time);
            }
            // Passed as the AsyncTask varargs, so doInBackground reads the URL as params[0].
            String[] params = {url};
            new AsyncTask<String, Integer, Boolean>() {
                @Override
                protected void onProgressUpdate(Integer... values) {
                    super.onProgressUpdate(values);
                    progressBar.setProgress(values[0]);
                }

                @Override
                protected void onPreExecute() {
                    // Shown before the work starts. Because the dialog is not cancelable, the user
                    // waits until onPostExecute dismisses it.
                    progressBar.show();
                    super.onPreExecute();
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    if (progressBar.isShowing()) {
                        progressBar.dismiss();
                        if (result) {
                            CommonMethods.writeToDefaults(getActivity(), "exhibitor_loading_updates", false);
                        }
                    }
                }

                @Override
                protected Boolean doInBackground(String... params) {
                    try {
                        // Stream the exhibitors of the json response and store them in the database
                        JsonFactory jsonfactory = new JsonFactory();
                        JsonParser parser = jsonfactory.createParser(new URL(params[0]));
                        URL url = new URL(params[0]);
                        URLConnection connection = url.openConnection();
                        connection.connect();
                        connection.getContentLength();
                        // Starts at 1 and is incremented before each publish, so the first
                        // inserted exhibitor moves the bar to 2. After 3 inserts it shows 4 of
                        // 2000.
                        int total = 1;
                        // Makes sure the tables are wiped only once, and only right before the
                        // first non-empty batch is written. A failure before any result arrives
                        // leaves the old data in place.
                        boolean cleared = false;
                        // The outer loop reads tokens until an END_OBJECT. The inner loop advances
                        // token by token and binds each value into an ExibitorResponse, jumping
                        // back to the outer loop at an END_ARRAY. When the stream ends, nextToken
                        // returns null and the inner loop exits to return true.
                        parseLoop:
                        while (parser.nextToken() != JsonToken.END_OBJECT) {
                            do {
                                if (parser.nextToken() == JsonToken.END_ARRAY) {
                                    continue parseLoop;
                                }
                                ObjectMapper objectMapper = new ObjectMapper();
                                // readValue consumes one complete JSON value starting at the
                                // current token and leaves the parser on its last token, ready for
                                // the next nextToken call.
                                ExibitorResponse exibitorResponse = objectMapper.readValue(parser, ExibitorResponse.class);
                                if (exibitorResponse.getResult() != null) {
                                    if (!cleared) {
                                        // Clear the stored exhibitors once the new ones have been read
                                        SQLiteDatabase.getInstance(getActivity()).getWritableDatabase().delete("exibitor", null, null);
                                        SQLiteDatabase.getInstance(getActivity()).getWritableDatabase().delete("categorie", null, null);
                                        SQLiteDatabase.getInstance(getActivity()).getWritableDatabase().delete("eventi", null, null);
                                        cleared = true;
                                    }
                                    for (Exibitor exibitor : exibitorResponse.getResult()) {
                                        // addExhibitor always returns 1, so every exhibitor in the
                                        // batch advances the counter and the bar.
                                        if (addExhibitor(exibitor) == 1) {
                                            total++;
                                            publishProgress(total);
                                        }
                                    }
                                }
                            } while (parser.nextToken() != null);
                            Log.e("", "return back");
                            return true;
                        }
                    } catch (JsonParseException jpe) {
                        Log.e("", "JsonParseException: " + jpe.toString());
                        return false;
                    } catch (JsonMappingException jmp) {
                        Log.e("", "JsonMappingException: " + jmp.toString());
                        return false;
                    } catch (IOException ioe) {
                        Log.e("", "IOException: " + ioe.toString());
                        return false;
                    }
                    // Reached when the outer loop meets END_OBJECT before the inner loop has run
                    // to the end of the stream.
                    return false;
                }
            }.execute(params);
        } else {
            Log.e("", "There is no url to download exhibitor");
        }
    }

    /**
     * Writes one exhibitor and its child rows through the ContentResolver. It is called from the
     * download's background thread. Categories, events and brands are linked by the exhibitor id,
     * in "cx_id" for categories and "ex_id" for the rest. The method always returns 1.
     */
    public int addExhibitor(Exibitor exibitor) {
        ContentResolver contentResolver = getActivity().getContentResolver();
        ContentValues exibitorValue = new ContentValues();
        exibitorValue.put("id", exibitor.getId());
        exibitorValue.put("descrizione", exibitor.getDescrizione());
        exibitorValue.put("telefono", exibitor.getTelefono());
        exibitorValue.put("email", exibitor.getEmail());
        exibitorValue.put("indirizzo", exibitor.getIndirizzo());
        exibitorValue.put("citta", exibitor.getCitta());
        exibitorValue.put("stato", exibitor.getStato());
        exibitorValue.put("codice", exibitor.getCodice());
        exibitorValue.put("sitoweb", exibitor.getSitoweb());
        exibitorValue.put("cap", exibitor.getCap());
        exibitorValue.put("fax", exibitor.getFax());
        // Without a parent object the "id_padre" key is left out of the values, so that column
        // receives the table's default.
        Padre padre = exibitor.getPadre();
        if (padre != null) {
            exibitorValue.put("id_padre", padre.getId());
        }
        exibitorValue.put("codice_stand", exibitor.getCodiceStand());
        exibitorValue.put("codice_padiglione", exibitor.getCodicePadiglione());
        exibitorValue.put("flg_associato", exibitor.getFlg_associato());
        exibitorValue.put("ibag_available", exibitor.getIbag_available());
        contentResolver.insert(DBBaseColumns.Exibitor.CONTENT_URI, exibitorValue);

        // Categories of the exhibitor
        List<Categorie> categorieList = exibitor.getCategorie();
        // Each category becomes its own row linked back through "cx_id". Null or empty lists
        // insert nothing.
        if (categorieList != null && categorieList.size() > 0) {
            for (Categorie categorie : categorieList) {
                ContentValues categorieValue = new ContentValues();
                categorieValue.put("id", categorie.getId());
                categorieValue.put("descrizione", categorie.getDescrizione());
                categorieValue.put("descrizione_alt", categorie.getDescrizioneAlt());
                categorieValue.put("cx_id", exibitor.getId());
                contentResolver.insert(DBBaseColumns.Categorie.CONTENT_URI, categorieValue);
            }
        }

        // Documents of the exhibitor, only those not stored yet
        List<Document> documentList = exibitor.getDocumenti();
        if (documentList != null && documentList.size() > 0) {
            for (Document document : documentList) {
                // A document is inserted only when HomeActivity.getDocument returns null for its
                // id. This is checked one document at a time on the background thread.
                if (((HomeActivity) getActivity()).getDocument(document.getId(), 1) == null) {
                    ContentValues documentValue = new ContentValues();
                    documentValue.put("id", document.getId());
                    documentValue.put("titolo", document.getTitolo());
                    documentValue.put("descrizione", document.getDescrizione());
                    documentValue.put("nome_file", document.getNomeFile());
                    documentValue.put("dimensioni", document.getDimensioni());
                    documentValue.put("numero_pagine", document.getNumeroPagine());
                    documentValue.put("date_time", document.getDateTime());
                    documentValue.put("exhibitor", document.getExhibitor());
                    documentValue.put("ex_id", exibitor.getId());
                    contentResolver.insert(DBBaseColumns.Document.CONTENT_URI, documentValue);
                }
            }
        }

        // Events of the exhibitor
        List<Eventi> eventiList = exibitor.getEventi();
        if (eventiList != null && eventiList.size() > 0) {
            for (Eventi eventi : eventiList) {
                ContentValues eventiValue = new ContentValues();
                eventiValue.put("id", eventi.getId());
                eventiValue.put("descrizione", eventi.getDescrizione());
                eventiValue.put("ex_id", exibitor.getId());
                contentResolver.insert(DBBaseColumns.Eventi.CONTENT_URI, eventiValue);
            }
        }

        // Brands of the exhibitor
        List<String> marchi = exibitor.getMarchi();
        if (marchi != null && marchi.size() > 0) {
            for (String march : marchi) {
                ContentValues marchiValue = new ContentValues();
                marchiValue.put("descrizione", march);
                marchiValue.put("ex_id", exibitor.getId());
                contentResolver.insert(DBBaseColumns.Marchi.CONTENT_URI, marchiValue);
            }
        }
        // There is no failure value. Callers count every call as one inserted exhibitor.
        return 1;
    }

    /**
     * Binds top-level categories as groups and their sub-categories as children. Each row reveals
     * a favourite toggle when swiped. The swipe-manager interface methods are stubs, and only
     * getSwipeLayoutResourceId is used by the bind code.
     */
    public static class ExhibitorsListAdapter extends BaseExpandableListAdapter implements SwipeItemMangerInterface,
            SwipeAdapterInterface {

        /**
         * Top-level groups. Each group's getCategories() list supplies its children, and the
         * counting and lookup methods require it to be non-null.
         */
        List<Category> categories;

        private LayoutInflater inflater;
        private ExhibitorsFragment frgment;
        private Activity activity;
        private ProgressDialog progressDialog;

        /**
         * Reads the activity from the fragment at once, so the fragment must be attached when the
         * adapter is built. The loading dialog created here is shared by both favourite tasks.
         */
        public ExhibitorsListAdapter(ExhibitorsFragment fg, List<Category> categories) {
            frgment = fg;
            activity = frgment.getActivity();
            this.categories = categories;
            this.inflater = activity.getLayoutInflater();
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(activity.getString(R.string.Loading));
            progressDialog.setCancelable(false);
        }

        /**
         * Replaces the group list and asks the list view to rebind all visible rows.
         */
        public void setCategories(List<Category> categories) {
            this.categories = categories;
            this.notifyDataSetChanged();
        }

        @Override
        public void onGroupCollapsed(int groupPosition) {
            Log.e("", "onGroupCollapsed: groupPosition: " + groupPosition);
            super.onGroupCollapsed(groupPosition);
        }

        @Override
        public void onGroupExpanded(int groupPosition) {
            Log.e("", "onGroupExpanded: groupPosition: " + groupPosition);
            super.onGroupExpanded(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return categories.size();
        }

        @Override
        public Category getGroup(int groupPosition) {
            return categories.get(groupPosition);
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Fails with a NullPointerException for a group whose child list is null, so every
            // top-level category needs a non-null, possibly empty, list.
            return categories.get(groupPosition).getCategories().size();
        }

        @Override
        public Category getChild(int groupPosition, int childPosition) {
            return categories.get(groupPosition).getCategories().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are simply positions. With hasStableIds true, they stay valid only as long as
            // the group list is not reordered or replaced.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        /**
         * Binds a group row. The row colours come from the preferences and are applied only when a
         * row is inflated, so recycled rows keep their first colours. The text, icon, count and
         * favourite state are rebound on every call.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
            ViewHolderGroup group = new ViewHolderGroup();
            if (view == null) {
                view = inflater.inflate(R.layout.listview_row_exhibitors_header1, viewGroup, false);

                group.relativeLayoutSwipe = (RelativeLayout) view.findViewById(R.id.relativeLayoutSwipe);
                group.relativeLayoutCat1 = (RelativeLayout) view.findViewById(R.id.relativeLayoutCat1);
                group.textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
                group.textViewPreference = (TextView) view.findViewById(R.id.textViewPreference);

                String cat_first_background = CommonMethods.getStringFromDefaults(activity, "cat_first_background");
                int cat_first_backgroundColor = Color.WHITE;
                if (cat_first_background != null) {
                    cat_first_backgroundColor = Color.parseColor(cat_first_background);
                }
                group.relativeLayoutCat1.setBackgroundColor(cat_first_backgroundColor);

                String cat_first_text = CommonMethods.getStringFromDefaults(activity, "cat_first_text");
                int cat_first_textColor = Color.BLACK;
                if (cat_first_text != null) {
                    cat_first_textColor = Color.parseColor(cat_first_text);
                }
                group.textViewTitle.setTextColor(cat_first_textColor);

                group.checkedTextViewHeader = (CheckedTextView) view.findViewById(R.id.checkedTextViewHeader);
                group.imageViewIcon = (SimpleDraweeView) view.findViewById(R.id.imageViewIcon);
                group.textViewTotal = (TextView) view.findViewById(R.id.textViewTotal);

                // getSwipeLayoutResourceId ignores the position and always returns R.id.swipe, so
                // every row looks up the same view id.
                group.swipeLayout = (SwipeLayout) view.findViewById(getSwipeLayoutResourceId(groupPosition));
                group.textViewPreference = (TextView) view.findViewById(R.id.textViewPreference);
                group.imageViewPreference = (ImageView) view.findViewById(R.id.imageViewPreference);
                view.setTag(group);
            } else {
                group = (ViewHolderGroup) view.getTag();
            }

            final Category object = getGroup(groupPosition);

            // The bound category is stored as the tag of both toggle views, so the click handler
            // can read which category the row shows.
            group.textViewPreference.setTag(object);
            group.imageViewPreference.setTag(object);

            // Italian uses the description and English the alternate description. Any other
            // language leaves the previous text of a recycled row. The language preference must be
            // set, because contains is called on it directly.
            String language = CommonMethods.getStringFromDefaults(activity, "language");
            if (language.contains("it")) {
                group.textViewTitle.setText("" + object.getDescrizione());
            } else if (language.contains("en")) {
                group.textViewTitle.setText("" + object.getDescrizioneAlt());
            }

            // Keeps the expand indicator in step with the group's current state.
            group.checkedTextViewHeader.setChecked(isExpanded);
            // A null image clears the drawee view, so a recycled row does not keep the previous
            // category's icon.
            if (object.getImage() != null) {
                Uri uri = Uri.parse(object.getImage());
                group.imageViewIcon.setImageURI(uri);
            } else {
                group.imageViewIcon.setImageURI((Uri) null);
            }
            // The string "true" shows the child count and "false" hides the field. A missing or
            // other value leaves the view as it is.
            String showExhibitorCount = CommonMethods.getStringFromDefaults(activity, "showExhibitorCount");
            if (showExhibitorCount != null) {
                if (showExhibitorCount.equals("true")) {
                    group.textViewTotal.setText("" + object.getNumeroFigli());
                } else if (showExhibitorCount.equals("false")) {
                    group.textViewTotal.setVisibility(View.INVISIBLE);
                }
            }

            // Swipe functionality
            group.swipeLayout.addSwipeListener(new SimpleSwipeListener() {
                @Override
                public void onOpen(SwipeLayout layout) {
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

                @Override
                public void onHandRelease(final SwipeLayout swipeLayout, float xvel, float yvel) {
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

            // Toggles the favourite state of the whole group. If DatabaseManager has no row for
            // it, every exhibitor of its children is copied into favourites. Otherwise those
            // exhibitors are deleted, then the category row, and the list is refreshed.
            View.OnClickListener addPref = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() != null) {
                        final Category category = (Category) v.getTag();
                        if (category != null) {
                            // The lookup uses the captured object, which is also what the tag
                            // holds, because both are set from the same getGroup call.
                            if (DatabaseManager.getInstance().getCategory(object) == null) {

                                // Save event to flurry
                                CommonMethods.flurry("Espositori/Categorie", "exhibitor_set_favourite", "aggiunta categoria ai preferiti");

                                ADD_ALL_EXHIBITOR_OF_CATEGORY_TO_FAV(object);
                            } else {
                                // delete exhibitor from categories
                                List<Category> categories = object.getCategories();
                                if (categories != null) {
                                    // Delete exhibitor from grouping items (level 1)
                                    for (Category rootCat: categories){
                                        if (rootCat.getExibitors() != null && rootCat.getExibitors().size() > 0) {
                                            for (Exibitor exibitor : rootCat.getExibitors()) {
                                                DatabaseManager.getInstance().deleteExibitor(exibitor.getId());
                                            }
                                        } else {
                                            // On this path the child must have a non-null
                                            // sub-category list, and each of those must have a
                                            // non-null exhibitor list.
                                            for (Category subCat: rootCat.getCategories()){
                                                for (Exibitor exibitor : subCat.getExibitors()) {
                                                    if (DatabaseManager.getInstance().deleteExibitor(exibitor.getId()) > 0) {
                                                        Log.e("", "Deleted exhibitor from category level 1: " + exibitor.getId());
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                                // The list is rebound only if a category row was actually deleted.
                                // The star then switches back to the empty state.
                                if (DatabaseManager.getInstance().deleteCategory(object) > 0) {
                                    notifyDataSetChanged();
                                }
                            }
                        }
                    }
                }
            };

            group.textViewPreference.setOnClickListener(addPref);
            group.imageViewPreference.setOnClickListener(addPref);

            // The star, its colour and the label come from a database lookup made on the UI thread
            // during each bind.
            if (DatabaseManager.getInstance().getCategory(object) != null) {
                CommonMethods.setBackground(activity, group.imageViewPreference, R.drawable.ic_star_yellow);
                group.textViewPreference.setTextColor(Color.YELLOW);
                group.textViewPreference.setText(activity.getString(R.string.delete_preference));
            } else {
                CommonMethods.setBackground(activity, group.imageViewPreference, R.drawable.button_star);
                group.textViewPreference.setTextColor(Color.WHITE);
                group.textViewPreference.setText(activity.getString(R.string.add_preference));
            }
            return view;
        }

        /**
         * Binds a sub-category row in the same way as a group row. Its own colour preferences
         * apply, the title follows the same language rule, and the same swipe-reveal favourite
         * toggle is used.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup viewGroup) {

            View view = convertView;
            final ViewHolderChild child;
            if (view == null) {
                // Inflated without a parent, so the layout parameters on the row's root element
                // are not applied.
                view = inflater.inflate(R.layout.listview_row_exhibitors_subcategory, null);
                child = new ViewHolderChild();
                child.relativeLayoutCat2 = (RelativeLayout) view.findViewById(R.id.relativeLayoutCat2);
                child.textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
                child.textViewTotal = (TextView) view.findViewById(R.id.textViewTotal);

                child.swipeLayout = (SwipeLayout) view.findViewById(getSwipeLayoutResourceId(childPosition));
                child.textViewPreference = (TextView) view.findViewById(R.id.textViewPreference);
                child.imageViewPreference = (ImageView) view.findViewById(R.id.imageViewPreference);

                String cat_second_background = CommonMethods.getStringFromDefaults(activity, "cat_second_background");
                int cat_second_backgroundColor = Color.WHITE;
                if (cat_second_background != null) {
                    cat_second_backgroundColor = Color.parseColor(cat_second_background);
                }
                child.relativeLayoutCat2.setBackgroundColor(cat_second_backgroundColor);

                String cat_second_text = CommonMethods.getStringFromDefaults(activity, "cat_second_text");
                int cat_second_textColor = Color.BLACK;
                if (cat_second_text != null) {
                    cat_second_textColor = Color.parseColor(cat_second_text);
                }
                child.textViewTitle.setTextColor(cat_second_textColor);

                view.setTag(child);
            } else {
                child = (ViewHolderChild) view.getTag();
            }

            // A null child leaves a recycled view unbound, with its previous texts and listeners
            // still in place.
            final Category categorie = getChild(groupPosition, childPosition);
            if (categorie != null) {
                child.textViewPreference.setTag(categorie);
                child.imageViewPreference.setTag(categorie);

                String language = CommonMethods.getStringFromDefaults(activity, "language");
                if (language.contains("it")) {
                    child.textViewTitle.setText(categorie.getDescrizione());
                } else if (language.contains("en")) {
                    child.textViewTitle.setText(categorie.getDescrizioneAlt());
                }

                String showExhibitorCount = CommonMethods.getStringFromDefaults(activity, "showExhibitorCount");
                if (showExhibitorCount != null) {
                    if (showExhibitorCount.equals("true")) {
                        child.textViewTotal.setText(categorie.getNumeroFigli());
                    } else if (showExhibitorCount.equals("false")) {
                        child.textViewTotal.setVisibility(View.INVISIBLE);
                    }
                }

                // Swipe functionality
                child.swipeLayout.addSwipeListener(new SimpleSwipeListener() {
                    @Override
                    public void onOpen(SwipeLayout layout) {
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

                    @Override
                    public void onHandRelease(final SwipeLayout swipeLayout, float xvel, float yvel) {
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

                // Toggles a single sub-category. Adding copies all its exhibitors into favourites.
                // Removing deletes its own exhibitors when it has no sub-categories, otherwise the
                // exhibitors of each sub-category, and then deletes the category row.
                View.OnClickListener addPref = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getTag() != null) {
                            final Category category = (Category) v.getTag();
                            if (category != null) {
                                if (DatabaseManager.getInstance().getCategory(category) == null) {

                                    // Save event to flurry
                                    CommonMethods.flurry("Espositori/Categorie", "exhibitor_set_favourite", "aggiunta categoria ai preferiti");

                                    ADD_ALL_EXHIBITOR_OF_CATEGORY_TO_FAV(category);
                                } else {
                                    // delete exhibitor from categories
                                    List<Category> categories = category.getCategories() != null ? category.getCategories() : new ArrayList<Category>();
                                    if (categories != null) {
                                        if (categories.size() == 0) {
                                            for (Exibitor exibitor : categorie.getExibitors()) {
                                                if (DatabaseManager.getInstance().deleteExibitor(exibitor.getId()) > 0) {

                                                }
                                            }
                                        } else {
                                            // Delete exhibitor from grouping items
                                            for (Category catg: categories){
                                                for (Exibitor exibitor : catg.getExibitors()) {
                                                    if (DatabaseManager.getInstance().deleteExibitor(exibitor.getId()) > 0) {

                                                    }
                                                }
                                            }
                                        }
                                    }

                                    if (DatabaseManager.getInstance().deleteCategory(category) > 0) {
                                        notifyDataSetChanged();
                                    }
                                }
                            }
                        }
                    }
                };

                child.textViewPreference.setOnClickListener(addPref);
                child.imageViewPreference.setOnClickListener(addPref);

                if (DatabaseManager.getInstance().getCategory(categorie) != null) {
                    CommonMethods.setBackground(activity, child.imageViewPreference, R.drawable.ic_star_yellow);
                    child.textViewPreference.setTextColor(Color.YELLOW);
                    child.textViewPreference.setText(activity.getString(R.string.delete_preference));
                } else {
                    CommonMethods.setBackground(activity, child.imageViewPreference, R.drawable.button_star);
                    child.textViewPreference.setTextColor(Color.WHITE);
                    child.textViewPreference.setText(activity.getString(R.string.add_preference));
                }
            }

            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children must be selectable, otherwise the list never delivers the onChildClick
            // handled in the fragment.
            return true;
        }

        /**
         * The swipe-manager methods from here down do nothing or return empty values. Opening and
         * closing rows is handled only by each row's SwipeLayout listener.
         */
        @Override
        public void openItem(int position) {

        }

        @Override
        public void closeItem(int position) {

        }

        @Override
        public void closeAllExcept(SwipeLayout swipeLayout) {

        }

        @Override
        public void closeAllItems() {

        }

        @Override
        public List<Integer> getOpenItems() {
            return null;
        }

        @Override
        public List<SwipeLayout> getOpenLayouts() {
            return null;
        }

        @Override
        public void removeShownLayouts(SwipeLayout swipeLayout) {

        }

        @Override
        public boolean isOpen(int position) {
            return false;
        }

        @Override
        public Attributes.Mode getMode() {
            return null;
        }

        @Override
        public void setMode(Attributes.Mode mode) {
        }

        @Override
        public int getSwipeLayoutResourceId(int position) {
            // The same id is returned for every position, because each row layout contains exactly
            // one swipe container with this id.
            return R.id.swipe;
        }

        /**
         * Caches the group row's views in the row's tag so rebinding skips findViewById.
         */
        static class ViewHolderGroup {
            CheckedTextView checkedTextViewHeader;
            TextView textViewTitle, textViewTotal;
            TextView textViewPreference;
            ImageView imageViewPreference;
            SimpleDraweeView imageViewIcon;
            RelativeLayout relativeLayoutCat1;

            SwipeLayout swipeLayout;
            RelativeLayout relativeLayoutSwipe;
        }

        /**
         * Caches the child row's views. A child row has no icon and no expand indicator.
         */
        static class ViewHolderChild {
            TextView textViewTitle;
            TextView textViewTotal;
            TextView textViewPreference;
            ImageView imageViewPreference;
            RelativeLayout relativeLayoutCat2;

            SwipeLayout swipeLayout;
        }

        /**
         * Copies every exhibitor under a category into the favourites and then records the
         * category itself. Both the reads and the inserts run on a background thread. Exhibitors
         * that are already favourites are skipped, so their stored data stays as it was.
         */
        public void ADD_ALL_EXHIBITOR_OF_CATEGORY_TO_FAV(final Category categoryResponse) {
            new AsyncTask<Category, Void, Category>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // The shared dialog blocks input while the copy runs, and onPostExecute
                    // dismisses it.
                    progressDialog.show();
                }

                @Override
                protected void onPostExecute(Category result) {
                    super.onPostExecute(result);
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();

                    // Adds the category row only after its exhibitors have been stored. A positive
                    // result refreshes the list, so the star turns yellow.
                    if (DatabaseManager.getInstance().addCategory(result) > 0) {
                        notifyDataSetChanged();
                    }
                }

                @Override
                protected Category doInBackground(Category... params) {
                    final Category categoryResponse = params[0];
                    // A category with no sub-category list treats itself as its only child. A leaf
                    // can therefore be favourited with the same traversal.
                    List<Category> categories = categoryResponse.getCategories() != null ? categoryResponse.getCategories() : Collections.singletonList(categoryResponse);
                    if (categories != null) {
                        // Stamps the day, month and four-digit year with 24-hour time as the
                        // favourite's date.
                        DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                        // The traversal goes at most two levels down: exhibitors directly on a
                        // child, or else the exhibitors of each of that child's sub-categories.
                        for (Category rootCat: categories){
                            // If exhibitor items have no sub level(grouping items)
                            if(rootCat.getExibitors() != null && rootCat.getExibitors().size()>0){
                                for (Exibitor exibitor : rootCat.getExibitors()) {
                                    if (DatabaseManager.getInstance().getExibitorById(exibitor.getId()) == null) {
                                        // Builds a fresh Exibitor from the stored table row rather
                                        // than from the tree object. The favourite gets the
                                        // table's columns, and the object in the adapter's tree is
                                        // not modified.
                                        Exibitor exibitor1 = getExibitor(exibitor.getId());
                                        if (exibitor1 != null) {
                                            // The id is a 15-digit timestamp running from a
                                            // two-digit year down to milliseconds, so two
                                            // exhibitors stamped in the same millisecond get the
                                            // same value.
                                            exibitor1.setAppid("" + new SimpleDateFormat("yyMMddHHmmssSSS").format(new Date()).toString());
                                            exibitor1.setDateTime(df.format(new Date()));
                                            exibitor1.setFrom(2);
                                            exibitor1.setSync(1);
                                            // Every copied exhibitor records the tapped category's
                                            // descriptions, not those of the sub-category it was
                                            // found in.
                                            exibitor1.setCategory(categoryResponse.getDescrizione());
                                            exibitor1.setCategoryAlt(categoryResponse.getDescrizioneAlt());
                                            DatabaseManager.getInstance().addExibitor(exibitor1);
                                        }
                                    }
                                }
                            }else{ // If exhibitor items have sub level(grouping items)
                                // Requires a non-null sub-category list when the child has no
                                // exhibitors, and non-null exhibitor lists on each of those
                                // sub-categories.
                                for (Category subCat: rootCat.getCategories()) {
                                    for (Exibitor exibitor : subCat.getExibitors()) {
                                        if (DatabaseManager.getInstance().getExibitorById(exibitor.getId()) == null) {
                                            Exibitor exibitor1 = getExibitor(exibitor.getId());
                                            if (exibitor1 != null) {
                                                exibitor1.setAppid("" + new SimpleDateFormat("yyMMddHHmmssSSS").format(new Date()).toString());
                                                exibitor1.setDateTime(df.format(new Date()));
                                                exibitor1.setFrom(2);
                                                exibitor1.setSync(1);
                                                exibitor1.setCategory(categoryResponse.getDescrizione());
                                                exibitor1.setCategoryAlt(categoryResponse.getDescrizioneAlt());
                                                DatabaseManager.getInstance().addExibitor(exibitor1);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The category is handed to onPostExecute, which stores it as a favourite.
                    return categoryResponse;
                }

                // Returns the first table row with the given id as a new Exibitor, or null when
                // there is none. It copies the same columns as the helper in
                // ADD_EXHIBITOR_OF_CATEGORY_TO_FAV except "flg_associato", which stays unset here.
                private Exibitor getExibitor(String id) {

                    ContentResolver contentResolver = activity.getContentResolver();
                    Uri uri = DBBaseColumns.Exibitor.CONTENT_URI;
                    // The id is placed directly into the selection text, so it must be a value
                    // that SQLite accepts as a literal in "id=...".
                    Cursor cursorExibitor = contentResolver.query(uri, null, "id=" + id, null, null);
                    if (cursorExibitor != null && cursorExibitor.getCount() > 0) {
                        if (cursorExibitor.moveToNext()) {
                            Exibitor exibitor = new Exibitor();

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
                            if (cursorExibitor != null && !cursorExibitor.isClosed()) {
                                cursorExibitor.close();
                            }
                            return exibitor;
                        }
                    }
                    return null;
                }

            }.execute(categoryResponse);
        }

        /**
         * Copies exhibitors into the favourites one level deep and confirms with a snackbar. A
         * null sub-category list copies nothing but still records the category. An empty list
         * copies the category's own exhibitors. Otherwise the exhibitors of each sub-category are
         * copied.
         */
        public void ADD_EXHIBITOR_OF_CATEGORY_TO_FAV(final Category category) {
            new AsyncTask<Category, Void, Category>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    progressDialog.show();
                }

                @Override
                protected void onPostExecute(Category result) {
                    super.onPostExecute(result);
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();

                    // The snackbar and the refresh appear only when the category row was actually
                    // added.
                    if (DatabaseManager.getInstance().addCategory(result) > 0) {
                        SnackbarManager.show(
                                Snackbar.with(activity) // context
                                        .text(activity.getString(R.string.Added_to_bookmarks)) // text to be displayed
                        );
                        notifyDataSetChanged();
                    }
                }

                @Override
                protected Category doInBackground(Category... params) {
                    Category category = params[0];

                    List<Category> categoriesSub = category.getCategories();
                    if (categoriesSub != null) {
                        // The leaf branch copies every exhibitor found in the table, without the
                        // getExibitorById check that the other branch uses before adding.
                        if (categoriesSub.size() == 0) {
                            DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                            for (Exibitor exibitor : category.getExibitors()) {
                                Exibitor exibitor1 = getExibitor(exibitor.getId());
                                if (exibitor1 != null) {
                                    exibitor1.setAppid("" + new SimpleDateFormat("yyMMddHHmmssSSS").format(new Date()).toString());
                                    exibitor1.setDateTime(df.format(new Date()));
                                    exibitor1.setFrom(2);
                                    exibitor1.setSync(1);
                                    exibitor1.setCategory(category.getDescrizione());
                                    exibitor1.setCategoryAlt(category.getDescrizioneAlt());
                                    DatabaseManager.getInstance().addExibitor(exibitor1);
                                }
                            }
                        } else {
                            DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                            for (Category category1 : categoriesSub) {
                                for (Exibitor exibitor : category1.getExibitors()) {
                                    // Only add exhibitors which doesn't exist
                                    if (DatabaseManager.getInstance().getExibitorById(exibitor.getId()) == null) {
                                        Exibitor exibitor1 = getExibitor(exibitor.getId());
                                        if (exibitor1 != null) {
                                            exibitor1.setAppid("" + new SimpleDateFormat("yyMMddHHmmssSSS").format(new Date()).toString());
                                            exibitor1.setDateTime(df.format(new Date()));
                                            exibitor1.setFrom(2);
                                            exibitor1.setSync(1);
                                            // Like the other task, each exhibitor records the
                                            // tapped category's descriptions rather than its
                                            // sub-category's.
                                            exibitor1.setCategory(category.getDescrizione());
                                            exibitor1.setCategoryAlt(category.getDescrizioneAlt());
                                            DatabaseManager.getInstance().addExibitor(exibitor1);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    return category;
                }

                // Same row-to-object mapping as the helper in
                // ADD_ALL_EXHIBITOR_OF_CATEGORY_TO_FAV, plus "flg_associato". It returns null when
                // no row has the id.
                private Exibitor getExibitor(String id) {
                    ContentResolver contentResolver = activity.getContentResolver();
                    Uri uri = DBBaseColumns.Exibitor.CONTENT_URI;
                    Cursor cursorExibitor = contentResolver.query(uri, null, "id=" + id, null, null);
                    if (cursorExibitor != null && cursorExibitor.getCount() > 0) {
                        if (cursorExibitor.moveToNext()) {
                            Exibitor exibitor = new Exibitor();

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
                            if (cursorExibitor != null && !cursorExibitor.isClosed()) {
                                cursorExibitor.close();
                            }
                            return exibitor;
                        }
                    }
                    return null;
                }

            }.execute(category);
        }
    }
}
