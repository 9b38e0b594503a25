/*
 * Shows a list of categories passed in the fragment arguments and lets the user either open a
 * category or mark it as a favourite by swiping its row. onActivityCreated builds a
 * ListViewAdapter over the "categories" array and routes each tap: a category with a non-empty
 * sub-category list opens ExhibitorsSubListFragment1, and any other category opens
 * ExhibitorsGroupByPavilionFragment with its exhibitors. onStart rebuilds the custom action bar
 * and titles it from the "category" argument. The adapter's star toggles the category in
 * DatabaseManager. Adding copies the category's exhibitors into the exhibitor store on an
 * AsyncTask, and removing deletes those exhibitors one by one.
 */
package it.dortevio.mobile.plast18.view.exhibitor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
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
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.daimajia.swipe.util.Attributes;
import com.nineoldandroids.animation.Animator;

import it.dortevio.mobile.plast18.R;
import it.dortevio.mobile.plast18.database.DBBaseColumns;
import it.dortevio.mobile.plast18.manager.CommonMethods;
import it.dortevio.mobile.plast18.manager.DatabaseManager;
import it.dortevio.mobile.plast18.models.category.Category;
import it.dortevio.mobile.plast18.models.category.Exibitor;
import it.dortevio.mobile.plast18.view.BaseFragment;
import it.dortevio.mobile.plast18.view.HomeActivity;
import it.dortevio.mobile.plast18.view.program.ProgramFragment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The hosting activity must be a HomeActivity, because it is cast to one for the reside menu and
 * the action bar. Navigation goes through mListener, which is not declared here and so is
 * inherited from BaseFragment.
 */
public class ExhibitorsSubListFragment extends BaseFragment {

    /**
     * Assigned in onActivityCreated, so it is null until the activity has been created.
     */
    private ListView mListView;
    /**
     * Stays null when the arguments or the "categories" list are missing. The item click handler
     * checks it before use.
     */
    private ListViewAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself. Attaching it here as well would add it twice.
        return inflater.inflate(R.layout.fragment_exhibitors_list, container,
                false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Keeps this instance across configuration changes, so mAdapter and the listener survive.
        // The view is still recreated, and this method runs again and rebinds the list.
        setRetainInstance(true);

        // Add this View to the ignored view
        ((HomeActivity) getActivity()).getResideMenu().addIgnoredView(getView());
        // getView() is non-null at this point because onCreateView has already returned the
        // inflated layout.
        mListView = (ListView) getView().findViewById(R.id.listview);

        Bundle bundle = getArguments();
        if (bundle != null) {

            ArrayList<Category> categories = bundle
                    .getParcelableArrayList("categories");
            if (categories != null) {
                // The adapter holds the same ArrayList taken from the bundle. Its size drives
                // getCount.
                mAdapter = new ListViewAdapter(getActivity(), categories);
                mListView.setAdapter(mAdapter);
                // With Mode.Single the swipe adapter keeps at most one row open: opening one row
                // closes any other open row.
                mAdapter.setMode(Attributes.Mode.Single);
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> l, View view,
                            int position, long id) {
                        if (mAdapter != null) {
                            // Gets the Category from the adapter's getItem for the tapped
                            // position.
                            Category category = (Category) l.getItemAtPosition(position);

                            if (category != null) {
                                // There are three cases. A list of, say, 3 sub-categories opens
                                // the third-level fragment. An empty list, or a null list (the
                                // outer else), opens the pavilion fragment with the category's own
                                // exhibitors. If that exhibitor list is null, the tap does
                                // nothing.
                                List <Category> list = category.getCategories();
                                if (list != null) {

                                    // Categoria di 2° livello. Se il size della lista è maggiore di 0
                                    // lancia il fragment di 3° livello con un array di categoryExibitor composto da lista
                                    // Altrimenti lancia il fragment con la lista di categoryExibitor composta dagli espositori di livello 2

                                    if(list.size()>0)
                                    {
                                        Log.e(getTag(),"1 -------- ");
                                        // Passes the tapped category under "category", the key
                                        // that initActionBar reads for the title, together with
                                        // its sub-categories under "categories".
                                        ExhibitorsSubListFragment1 fragment1 = new ExhibitorsSubListFragment1();
                                        Bundle bundle = new Bundle();
                                        bundle.putParcelable("category", category);
                                        // The list is copied into a new ArrayList because
                                        // putParcelableArrayList accepts only an ArrayList, while
                                        // getCategories is typed as List.
                                        bundle.putParcelableArrayList("categories", new ArrayList<Category>(list));
                                        fragment1.setArguments(bundle);
                                        mListener.setContentFragment(fragment1, true);
                                    }
                                    else
                                    {
                                      // The exhibitor list is passed on as is. A null list means
                                      // no navigation happens for this tap.
                                      ArrayList<Exibitor> exibitors =     category.getExibitors();

                                        if(exibitors!=null)
                                        {
                                            Log.e(getTag(),"2 -------- ");
                                            ExhibitorsGroupByPavilionFragment fragment1 = new ExhibitorsGroupByPavilionFragment();
                                            // creo un bundle vuoto
                                            Bundle bundle = new Bundle();
                                            // passo l'array di categoriaExibitor di 2° livello
                                            bundle.putParcelableArrayList("exibitors", exibitors);
                                            // Sends the category alongside the exhibitors so the
                                            // next screen receives the same "category" key this
                                            // fragment uses.
                                            bundle.putParcelable("category",category);
                                            fragment1.setArguments(bundle);
                                            mListener.setContentFragment(fragment1, true);
                                        }
                                    }
                                }
                                else
                                {

                                    // A null sub-category list is handled the same way as an empty
                                    // one: the category's own exhibitors are shown.
                                    ArrayList <Exibitor> exibitors = category.getExibitors();
                                    if(exibitors!=null)
                                    {
                                        Log.e(getTag(),"2 -------- ");

                                        ExhibitorsGroupByPavilionFragment fragment1 = new ExhibitorsGroupByPavilionFragment();
                                        // creo un bundle vuoto
                                        Bundle bundle = new Bundle();
                                        // passo l'array di categoriaExibitor di 2° livello
                                        bundle.putParcelableArrayList("exibitors", exibitors);
                                        bundle.putParcelable("category",category);
                                            fragment1.setArguments(bundle);
                                            mListener.setContentFragment(fragment1, true);

                                    }
                                }
                            }
                        }
                    }
                });
            }
        }

    }

    /**
     * Converts a value in dp into its equivalent pixel value.
     */
    private int dp2px(int dp) {
        // Example: at density 2.0, 16 dp gives 32.0, which becomes 32. At density 1.5, 5 dp gives
        // 7.5, and the int cast truncates it to 7.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getActivity().getResources().getDisplayMetrics());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, not only the first, so the action bar gets a freshly inflated
        // custom view each time this fragment comes back to the foreground.
        initActionBar();
        mListener.showTab(0);
    }

    @Override
    public void onResume() {
        // Logs the lifecycle step only; the behaviour is the superclass's.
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
     * Replaces the action bar content with the R.layout.actionbar view. It sets the title from the
     * arguments, makes the left button pop the back stack, and wires a hidden help button.
     */
    public void initActionBar() {
        ActionBar actionBar = ((HomeActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        // Inflated with a null parent because setCustomView attaches it. The new view is also
        // added to the reside menu's ignored views, as this fragment's root view is.
        View view = getActivity().getLayoutInflater().inflate(R.layout.actionbar, null);
        ((HomeActivity) getActivity()).getResideMenu().addIgnoredView(view);
        actionBar.setCustomView(view);

        // This works only after setCustomView, which makes the Toolbar the view's parent. Before
        // that call getParent() would return null.
        Toolbar toolbar = (Toolbar) view.getParent();
        // Set Background color
        TextView textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
        CommonMethods.toolbarBackground(getActivity(), toolbar, textViewTitle);

        // set Content ActionBar to FULL_WIDTH
        toolbar.setContentInsetsAbsolute(0, 0);
        // Title rules: if the stored language contains "it", the Italian description is used; if
        // it contains "en", the alternate description is used. A value such as "en_US" matches
        // "en". Any other language leaves the layout's default text. With no "category" argument,
        // the search-result string is shown instead. With no arguments at all, the title is left
        // untouched.
        Bundle bundle = getArguments();
        if (bundle != null) {
            Category category = bundle.getParcelable("category");
            if (category != null) {
                String language = CommonMethods.getStringFromDefaults(getActivity(), "language");
                if (language.contains("it")) {
                    // Prefixing "" turns the result into a String. The description is lowercased
                    // using the device's default locale.
                    textViewTitle.setText("" + category.getDescrizione().toLowerCase(Locale.getDefault()));
                } else if (language.contains("en")) {
                    textViewTitle.setText("" + category.getDescrizioneAlt().toLowerCase(Locale.getDefault()));
                }
            } else {
                textViewTitle.setText(getString(R.string.search_result));
            }

        }

        ImageButton imageButtonLeftMenu = (ImageButton) view.findViewById(R.id.imageButtonLeft);
        final ImageButton imageButtonRight = (ImageButton) view.findViewById(R.id.imageButtonRight);
        // Gives the left button the back drawable. Its click handler below pops the fragment back
        // stack.
        CommonMethods.setBackground(getActivity(), imageButtonLeftMenu, R.drawable.button_back);

        imageButtonLeftMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                // Removes the top back-stack entry, returning to the screen that added this
                // fragment.
                fm.popBackStack();

            }
        });
        // The help button starts invisible. Its listener can only fire once the button is made
        // visible.
        imageButtonRight.setVisibility(View.INVISIBLE);
        CommonMethods.setBackground(getActivity(), imageButtonRight, R.drawable.button_help);
        imageButtonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHelp();
            }
        });
    }

    /**
     * Slides the help panel up over 500 ms. The panel is made visible in onAnimationStart, so it
     * is not drawn before the slide begins. The callback checks getView() because the view may be
     * gone when the animation starts. The playOn argument calls getView() directly, so this method
     * needs a live view.
     */
    private void showHelp() {
        YoYo.with(Techniques.SlideInUp)
                .duration(500)
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        if (getView() != null) getView().findViewById(R.id.relativeLayoutHelp).setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                })
                .playOn(getView().findViewById(R.id.relativeLayoutHelp));


    }

    /**
     * First stores "showHelpSwipeOnList" as true in defaults, then slides the given view down over
     * 500 ms. The help panel is set INVISIBLE only when the animation ends, so it keeps its space
     * in the layout.
     */
    private void hideHelp(View v) {
        CommonMethods.writeToDefaults(getActivity(), "showHelpSwipeOnList", true);
        YoYo.with(Techniques.SlideOutDown)
                .duration(500)
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        if (getView() != null) getView().findViewById(R.id.relativeLayoutHelp).setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                })
                .playOn(v);
    }

    /**
     * Row creation is split into two steps. generateView builds a row's views and swipe and star
     * listeners for the position that first creates it. fillValues sets colours and texts each
     * time a row is shown.
     */
    public class ListViewAdapter extends BaseSwipeAdapter {

        /**
         * Context used for inflation, strings and the content resolver.
         */
        private Context mContext;
        /**
         * The same list instance passed from onActivityCreated. Positions index directly into it.
         */
        ArrayList<Category> mList;

        /**
         * A single dialog shared by every copy task this adapter starts.
         */
        private ProgressDialog progressDialog;


        public ListViewAdapter(Context context, ArrayList<Category> list) {
            mContext = context;
            mList = list;
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(mContext.getString(R.string.Loading));
            // Not cancelable, so the user cannot dismiss the loading dialog while exhibitors are
            // being copied in the background.
            progressDialog.setCancelable(false);
        }

        @Override
        public int getSwipeLayoutResourceId(int position) {
            // Every row uses the same SwipeLayout id inside listview_row_exhibitors_subcategory1,
            // whatever the position.
            return R.id.swipe;
        }

        @Override
        public View generateView(final int position, ViewGroup parent) {
            // Inflated without a parent, then returned for the list to attach.
            View v = LayoutInflater.from(mContext).inflate(R.layout.listview_row_exhibitors_subcategory1, null);
            final SwipeLayout swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));

            swipeLayout.addSwipeListener(new SimpleSwipeListener() {

                @Override
                public void onOpen(SwipeLayout swipeLayout) {
                    // When a row finishes opening, the star icon and its label each play a 500 ms
                    // Tada animation after a 100 ms delay.
                    YoYo.with(Techniques.Tada)
                            .duration(500)
                            .delay(100)
                            .playOn(swipeLayout.findViewById(R.id.imageViewPreference));
                    YoYo.with(Techniques.Tada)
                            .duration(500)
                            .delay(100)
                            .playOn(swipeLayout.findViewById(R.id.textViewPreference));
                }

                @Override
                public void onStartClose(SwipeLayout swipeLayout) {
                }

                @Override
                public void onClose(SwipeLayout swipeLayout) {
                }

                @Override
                public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {

                }

                @Override
                // when user's hand released.
                public void onHandRelease(final SwipeLayout swipeLayout, float xvel, float yvel) {

                    // If the layout is fully open when the finger lifts, close() is posted to run
                    // 50 ms later instead of being called inside the release callback.
                    if (swipeLayout.getOpenStatus() == SwipeLayout.Status.Open) {
                        swipeLayout.postDelayed(
                                new Runnable() {
                                    public void run() {
                                        swipeLayout.close();
                                    }
                                }, 50);

                    }

                }
            });

            // The double-tap callback is empty, so double taps on the row have no effect.
            swipeLayout.setOnDoubleClickListener(new SwipeLayout.DoubleClickListener() {
                @Override
                public void onDoubleClick(SwipeLayout layout, boolean surface) {
                }
            });


            // add a new category to preference by swipe
            final ImageView imageView = (ImageView) v.findViewById(R.id.imageViewPreference);
            final TextView textView = (TextView) v.findViewById(R.id.textViewPreference);
            // The row's category is captured once here and stored as the tag on both the star icon
            // and its label. Both views share one click handler that reads the tag.
            final Category categorie = getItem(position);
            imageView.setTag(categorie);
            textView.setTag(categorie);

            View.OnClickListener addPref = new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    if (v.getTag() != null) {

                        Category category = (Category) v.getTag();


                        if (category != null) {
                            // A null lookup means the category is not a favourite yet, so the tap
                            // adds it. Otherwise the tap removes it.
                            if (DatabaseManager.getInstance().getCategory(category) == null) {

                                // aggiungo al preferito

                                if (DatabaseManager.getInstance().addCategory(category) > 0) {
                                    CommonMethods.setBackground(mContext, imageView, R.drawable.ic_star_yellow);
                                    textView.setTextColor(Color.YELLOW);
                                    textView.setText(mContext.getString(R.string.delete_preference));
                                }
                                // Add exhibitors of categories to ExhibitorsFav

                                ADD_EXHIBITOR_OF_CATEGORY_TO_FAV(categorie);

                                // Asks the list to redraw, which makes fillValues run again for
                                // the visible rows.
                                notifyDataSetChanged();

                                // The dialog is shown once per fragment tag, keyed as tag +
                                // "AlertDialogCat". This handler sets the flag before the
                                // AsyncTask's onPostExecute can run on the main thread, so that
                                // later check finds it true and no second dialog appears.
                                if (!CommonMethods.getBooleanFromDefaults(getActivity(), getTag() + "AlertDialogCat")) {


                                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                                            getActivity());

                                    // set dialog message
                                    alertDialogBuilder
                                            .setMessage(getString(R.string.Added_this_exhibitor_to_favorite) + "\n\n" + getString(R.string.You_can_see_it_in_program))
                                            .setCancelable(false)
                                            .setPositiveButton(getString(R.string.I_understand),
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(
                                                                DialogInterface dialog, int id) {
                                                            dialog.cancel();
                                                        }
                                                    })
                                            .setNegativeButton(getString(R.string.see_my_vist),
                                                    new DialogInterface.OnClickListener() {
                                                        // The negative button replaces the content with
                                                        // ProgramFragment, passing false as the second
                                                        // argument to setContentFragment.
                                                        public void onClick(
                                                                DialogInterface dialog, int id) {
                                                            // open the program and close the dialog box
                                                            mListener.setContentFragment(new ProgramFragment(), false);
                                                            dialog.cancel();
                                                        }
                                                    });

                                    // create alert dialog
                                    AlertDialog alertDialog = alertDialogBuilder.create();

                                    // show it
                                    alertDialog.show();

                                    // Records that the dialog was shown, so later adds in this
                                    // fragment skip it.
                                    CommonMethods.writeToDefaults(getActivity(), getTag() + "AlertDialogCat", true);

                                }
                            } else {
                                // rimuovo dal preferito

                                if (DatabaseManager.getInstance().deleteCategory(category) > 0) {

                                    // delete exhibitors from database
                                    List<Category> list = category.getCategories() != null ? category.getCategories() : new ArrayList<Category>();
                                    if (list != null) {


                                        if (list.size() > 0) {
                                            for (Category subCat:list)
                                            {
                                                // Each sub-category's exhibitor list must be
                                                // non-null here, because the for-each loop
                                                // dereferences it.
                                                for(Exibitor exibitor : subCat.getExibitors())
                                                {
                                                    if (DatabaseManager.getInstance().deleteExibitor(exibitor.getId()) > 0)
                                                    {
                                                // delete exhibitor
                                                        Log.e("","Deleted exhibitor from category level 2: "+exibitor.getId());
                                                    }

                                                }
                                            }

                                        } else {

                                            // Used when there are no sub-categories. The
                                            // category's own exhibitor list must be non-null for
                                            // this loop.
                                            for(Exibitor exibitor : category.getExibitors())
                                            {
                                                if (DatabaseManager.getInstance().deleteExibitor(exibitor.getId()) > 0)
                                                {
                                                    // delete exhibitor
                                                    Log.e("","Deleted exhibitor from category level 2: "+exibitor.getId());
                                                }

                                            }


                                        }
                                    }

                                    // Resets the star to its white "add" state after a successful
                                    // removal.
                                    CommonMethods.setBackground(mContext, imageView, R.drawable.button_star);
                                    textView.setTextColor(Color.WHITE);
                                    textView.setText(mContext.getString(R.string.add_preference));

                                    notifyDataSetChanged();


                                }


                            }
                        }

                    }
                }
            };

            imageView.setOnClickListener(addPref);
            textView.setOnClickListener(addPref);


            // The initial star state comes from the database when the row is created. A category
            // already stored shows the yellow "delete" state.
            if (DatabaseManager.getInstance().getCategory(categorie) != null) {

                CommonMethods.setBackground(mContext, imageView, R.drawable.ic_star_yellow);
                textView.setTextColor(Color.YELLOW);
                textView.setText(mContext.getString(R.string.delete_preference));

            } else {

                CommonMethods.setBackground(mContext, imageView, R.drawable.button_star);
                textView.setTextColor(Color.WHITE);
                textView.setText(mContext.getString(R.string.add_preference));
            }


            return v;
        }

        @Override
        public void fillValues(int position, View convertView) {

            // Binds colours and texts for the row at this position into the recycled row view.
            LinearLayout linearLayoutCat2 = (LinearLayout) convertView.findViewById(R.id.linearLayoutCat2);
            TextView textViewTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
            TextView textViewTotal = (TextView) convertView.findViewById(R.id.textViewTotal);


            // The colour strings stored in defaults go through Color.parseColor, which accepts
            // forms such as "#RRGGBB" or "#AARRGGBB" and throws IllegalArgumentException on an
            // unknown format. A missing value keeps white.
            String cat_second_background = CommonMethods.getStringFromDefaults(mContext, "cat_second_background");
            int cat_second_backgroundColor = Color.WHITE;

            if (cat_second_background != null) {
                cat_second_backgroundColor = Color.parseColor(cat_second_background);
            }

            linearLayoutCat2.setBackgroundColor(cat_second_backgroundColor);


            // The title text colour defaults to black when no colour is stored.
            String cat_second_text = CommonMethods.getStringFromDefaults(mContext, "cat_second_text");
            int cat_second_textColor = Color.BLACK;

            if (cat_second_text != null) {
                cat_second_textColor = Color.parseColor(cat_second_text);
            }

            textViewTitle.setTextColor(cat_second_textColor);

            Category category = getItem(position);


            // Uses the same language rule as the action bar title, but keeps the original case.
            String language = CommonMethods.getStringFromDefaults(getActivity(), "language");
            if (language.contains("it")) {
                textViewTitle.setText("" + category.getDescrizione());
            } else if (language.contains("en")) {
                textViewTitle.setText("" + category.getDescrizioneAlt());
            }
            // The count text comes from getNumeroFigli.
            textViewTotal.setText("" + category.getNumeroFigli());
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Category getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id, because the categories carry no id used by the
            // list.
            return position;
        }


        /**
         * Copies the category's exhibitors into the exhibitor table off the main thread.
         * onPreExecute shows the progress dialog, doInBackground does the writes, and
         * onPostExecute dismisses the dialog and may show the one-time favourite dialog.
         */
        public void ADD_EXHIBITOR_OF_CATEGORY_TO_FAV(Category category) {


            new AsyncTask<Category, Void, Category>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // Runs on the main thread before doInBackground starts, so the dialog is up
                    // while the writes happen.
                    progressDialog.show();

                }

                @Override
                protected void onPostExecute(Category category) {
                    super.onPostExecute(category);

                    // The isShowing check avoids dismissing a dialog that is no longer showing.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }


                    // Uses the same once-only key as the click handler. After a click-triggered
                    // add that key is already set by the time this runs.
                    if (!CommonMethods.getBooleanFromDefaults(getActivity(), getTag() + "AlertDialogCat")) {


                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                                getActivity());

                        // set dialog message
                        alertDialogBuilder
                                .setMessage(getString(R.string.Added_this_exhibitor_to_favorite)+"\n\n"+getString(R.string.You_can_see_it_in_program))
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.I_understand),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        })
                                .setNegativeButton(getString(R.string.see_my_vist),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog, int id) {
                                                // open the program and close the dialog box
                                                mListener.setContentFragment(new ProgramFragment(),false);
                                                dialog.cancel();
                                            }
                                        });

                        // create alert dialog
                        AlertDialog alertDialog = alertDialogBuilder.create();

                        // show it
                        alertDialog.show();

                        CommonMethods.writeToDefaults(getActivity(), getTag() + "AlertDialogCat", true);

                    }

                }

                @Override
                protected Category doInBackground(Category... params) {

                    // Only the first argument is used; execute is called with a single category.
                    Category tempCategory = params[0];

                    // logica per aggiungere tutti gli expositor delle categorie

                    List<Category> categoriesSub = tempCategory.getCategories() != null ? tempCategory.getCategories() : new ArrayList<Category>();

                    if (categoriesSub != null) {
                        // With no sub-categories, every exhibitor of the category is added. There
                        // is no existence check in this branch, unlike the branch below.
                        if (categoriesSub.size() == 0) {

                            // Formats the time stored with each copied exhibitor, for example
                            // "05/03/2024 14:07:09" style day/month/year text in the default time
                            // zone.
                            DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

                            for (Exibitor exibitor : tempCategory.getExibitors() != null ? tempCategory.getExibitors() : new ArrayList<Exibitor>()) {
                                // Rereads the full exhibitor row by id through the content
                                // provider, then stamps the copy with favourite metadata before
                                // adding it.
                                Exibitor tempExibitor = getExibitor(exibitor.getId());

                                // The app id is the current time formatted as "yyMMddHHmmssSSS", a
                                // 15-digit string running from two-digit year down to
                                // milliseconds.
                                tempExibitor.setAppid("" + new SimpleDateFormat("yyMMddHHmmssSSS").format(new Date()).toString());
                                tempExibitor.setDateTime(df.format(new java.util.Date()));
                                tempExibitor.setCategory(tempCategory.getDescrizione());
                                tempExibitor.setCategoryAlt(tempCategory.getDescrizioneAlt());
                                tempExibitor.setFrom(2);
                                tempExibitor.setSync(1);
                                DatabaseManager.getInstance().addExibitor(tempExibitor);
                            }

                        } else {

                            DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                            // Walks every sub-category and adds only those exhibitors that
                            // getExibitorById does not already return. An exhibitor listed under
                            // two sub-categories is therefore stored once.
                            for (Category tempCategory1 : categoriesSub) {
                                for (Exibitor exibitor : tempCategory1.getExibitors())
                                {
                                    // se l'espositore è già presente non lo reinserisco

                                    if (DatabaseManager.getInstance().getExibitorById(exibitor.getId()) == null) {
                                        Exibitor tempExibitor = getExibitor(exibitor.getId());

                                        tempExibitor.setAppid("" + new SimpleDateFormat("yyMMddHHmmssSSS").format(new Date()).toString());
                                        tempExibitor.setDateTime(df.format(new java.util.Date()));
                                        // Even in this branch, the stored category text comes from
                                        // the top-level category, not from the sub-category being
                                        // walked.
                                        tempExibitor.setCategory(tempCategory.getDescrizione());
                                        tempExibitor.setCategoryAlt(tempCategory.getDescrizioneAlt());
                                        tempExibitor.setFrom(2);
                                        tempExibitor.setSync(1);
                                        DatabaseManager.getInstance().addExibitor(tempExibitor);
                                    }

                                }
                            }
                        }
                    }
                    return tempCategory;


                }


                // Builds an Exibitor from the first row the content provider returns for this id,
                // copying fifteen columns. It returns null when the cursor is null or has no rows.
                private Exibitor getExibitor(String id) {


                    ContentResolver contentResolver = mContext.getContentResolver();

                    // The id is inserted unquoted into the selection text, so an id of 42 produces
                    // the selection "id=42", with no selection arguments.
                    Cursor cursorExibitor = contentResolver.query(DBBaseColumns.Exibitor.CONTENT_URI, null, "id=" + id, null, null);
                    Exibitor exibitor = null;
                    // getCount() > 0 together with moveToNext() positions the cursor on the first
                    // row before any column is read.
                    if (cursorExibitor != null && cursorExibitor.getCount() > 0 && cursorExibitor.moveToNext()) {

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
                        String flgAssociato = cursorExibitor.getString(cursorExibitor.getColumnIndex("flg_associato"));


                        exibitor = new Exibitor();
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
                        exibitor.setFlg_associato(flgAssociato);


                        // Closes the cursor once the row has been copied into the model.
                        if (cursorExibitor != null && !cursorExibitor.isClosed()) {
                            cursorExibitor.close();
                        }

                    }
                    // Null when no row was found, otherwise the freshly built exhibitor.
                    return exibitor;

                }


            }.execute(category);
        }
    }
}
