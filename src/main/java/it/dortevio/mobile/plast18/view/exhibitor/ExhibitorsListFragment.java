/*
 * Shows a list of exhibitors passed in the fragment arguments. A background task first reloads
 * each exhibitor's full record from the content provider, then binds the results to a
 * swipe-enabled list. Swiping a row reveals a star and label that call addFavorite, which inserts
 * or deletes the exhibitor through DatabaseManager and returns a code the row uses to repaint
 * itself. Tapping a row opens ExhibitorDetailsFragment with the chosen exhibitor and the reloaded
 * list. A help overlay slides in until the user dismisses it once, which is stored in defaults,
 * and the toolbar is rebuilt in every onStart with a title taken from the category argument.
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
import com.facebook.drawee.view.SimpleDraweeView;
import com.nineoldandroids.animation.Animator;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

import it.dortevio.mobile.plast18.R;
import it.dortevio.mobile.plast18.database.DBBaseColumns;
import it.dortevio.mobile.plast18.manager.CommonMethods;
import it.dortevio.mobile.plast18.manager.DatabaseManager;
import it.dortevio.mobile.plast18.models.category.Category;
import it.dortevio.mobile.plast18.models.category.Exibitor;
import it.dortevio.mobile.plast18.view.BaseFragment;
import it.dortevio.mobile.plast18.view.HomeActivity;
import it.dortevio.mobile.plast18.view.visit.VisitFragment2;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import net.steamcrafted.loadtoast.LoadToast;

public class ExhibitorsListFragment extends BaseFragment {

    private ListView mListView;
    /**
     * Stays null until the loading task's onPostExecute runs, and is set only when the arguments
     * carry a non-null "exibitors" list.
     */
    private ListViewAdapter mAdapter;
    /**
     * Created in onActivityCreated, shown in the task's onPreExecute, and finished with success or
     * error in onPostExecute.
     */
    private LoadToast loadToast;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return layoutInflater.inflate(R.layout.fragment_exhibitors_list, viewGroup, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps this fragment instance, with its fields, across configuration changes instead of
        // recreating it.
        setRetainInstance(true);

        loadToast = new LoadToast(getActivity());
        loadToast.setText(getString(R.string.Loading));
        loadToast.setTranslationY(100);
        // The toast background follows the "exhibitor_background" default, a colour string for
        // Color.parseColor, and falls back to white when the default is unset.
        String cat_second_background = CommonMethods.getStringFromDefaults(getActivity(), "exhibitor_background");
        int cat_second_backgroundColor = Color.WHITE;
        if (cat_second_background != null)
            cat_second_backgroundColor = Color.parseColor(cat_second_background);
        loadToast.setTextColor(Color.BLACK).setBackgroundColor(cat_second_backgroundColor).setProgressColor(Color.WHITE);
        ((HomeActivity) getActivity()).getResideMenu().addIgnoredView(getView());

        // getView is usable here because onActivityCreated runs after onCreateView has returned
        // the inflated layout.
        mListView = (ListView) getView().findViewById(R.id.listview);

        // When there are no arguments or no "exibitors" list, nothing is loaded, no adapter is set
        // and the list stays empty.
        Bundle args = getArguments();
        if (args != null) {

            final ArrayList<Exibitor> exibitors = args.getParcelableArrayList("exibitors");

            if (exibitors != null) {

                // onPreExecute and onPostExecute run on the UI thread and handle the toast and the
                // views, while doInBackground only queries the content provider, so the list is
                // touched only after loading ends.
                new AsyncTask<ArrayList<Exibitor>, Void, ArrayList<Exibitor>>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        loadToast.show();
                    }

                    @Override
                    protected void onPostExecute(ArrayList<Exibitor> exibitorsList) {
                        super.onPostExecute(exibitorsList);

                        // doInBackground returns a new list, possibly empty. An empty result still
                        // takes the success path and shows an empty list.
                        if (exibitorsList != null) {

                            final ArrayList<Exibitor> listExibitors = exibitorsList;

                            // The reloaded list becomes the adapter's data and is also captured as
                            // listExibitors for the row click handler below.
                            mAdapter = new ListViewAdapter(getActivity(), listExibitors);

                            mListView.setAdapter(mAdapter);

                            // Single mode lets only one row's swipe layout stay open at a time.
                            mAdapter.setMode(Attributes.Mode.Single);

                            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // getItemAtPosition goes through the adapter's getItem, so it
                                    // returns the reloaded Exibitor for that row.
                                    Exibitor exibitor = (Exibitor) parent.getItemAtPosition(position);
                                    if (exibitor != null) {

                                        CommonMethods.writeToDefaults(getActivity(), "extra_note_show", false);

                                        ExhibitorDetailsFragment exhibitorDetailsFragment = new ExhibitorDetailsFragment();
                                        Bundle args = new Bundle();
                                        args.putParcelable("exibitor", exibitor);
                                        // The details fragment receives the selected exhibitor and
                                        // the whole reloaded list, under the same keys this
                                        // fragment reads.
                                        args.putParcelableArrayList("exibitors", listExibitors);
                                        exhibitorDetailsFragment.setArguments(args);
                                        mListener.setContentFragment(exhibitorDetailsFragment, true);
                                    }
                                }
                            });

                            loadToast.success();

                        } else {

                            loadToast.error();

                        }
                    }

                    @Override
                    protected ArrayList<Exibitor> doInBackground(ArrayList<Exibitor>... params) {

                        ContentResolver contentResolver = getActivity().getContentResolver();

                        // Each input exhibitor is used only for its id. Every other field shown in
                        // the row and in the details comes from the database row, not from the
                        // parcel.
                        ArrayList<Exibitor> list = params[0];
                        ArrayList<Exibitor> exibitorArrayList = new ArrayList<Exibitor>();
                        for (Exibitor object : list) {
                            // Runs one query per exhibitor with the id concatenated into the
                            // selection. An id with no row is dropped, and an id matching several
                            // rows adds each one. For example, input ids 7 and 9 with only 7
                            // stored give a one-element result, in input order.
                            Cursor cursorExibitor = contentResolver.query(DBBaseColumns.Exibitor.CONTENT_URI, null, "id=" + object.getId(), null, null);
                            if (cursorExibitor != null && cursorExibitor.getCount() > 0) {

                                while (cursorExibitor.moveToNext()) {
                                    // Columns are found by name through getColumnIndex, so the
                                    // column order of the table does not matter here.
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
                                    exibitor.setFlg_associato(flgAssociato);
                                    exibitorArrayList.add(exibitor);

                                }
                            }
                            // Each cursor is closed inside the loop, so one open cursor is not
                            // left behind per exhibitor.
                            if (cursorExibitor != null && !cursorExibitor.isClosed())
                                cursorExibitor.close();
                        }

                        return exibitorArrayList;
                    }
                }.execute(exibitors);
            }
        }
        // Tapping anywhere on the overlay dismisses it. The overlay itself is passed to hideHelp
        // as the view to animate.
        View relativeLayoutHelp = getView().findViewById(R.id.relativeLayoutHelp);
        relativeLayoutHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideHelp(v);
            }
        });
        // hideHelp stores true under "showHelpSwipeOnList", so after the first dismissal the
        // overlay no longer appears on its own. The toolbar help button can still show it.
        boolean showHelpOnList = CommonMethods.getBooleanFromDefaults(getActivity(), "showHelpSwipeOnList");
        if (!showHelpOnList) {
            showHelp();
        }
    }

    /**
     * Converts density-independent pixels to pixels with the display metrics, truncating the
     * result. For example, 10 dp at density 2.0 gives 20.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getActivity().getResources().getDisplayMetrics());
    }

    @Override
    public void onStart() {
        super.onStart();

        // The toolbar is rebuilt in every onStart, so returning to this fragment from the back
        // stack restores its title and buttons.
        initActionBar();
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
     * Inizializza actionbar
     */
    public void initActionBar() {

        // The cast to HomeActivity and the later use of its ResideMenu require this fragment to be
        // hosted by that activity.
        ActionBar actionBar = ((HomeActivity) getActivity()).getSupportActionBar();

        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        // A fresh toolbar layout is inflated on every call and registered with the ResideMenu
        // ignore list, so the side menu gesture does not take touches on it.
        View viewToolbar = getActivity().getLayoutInflater().inflate(R.layout.actionbar, null);
        ((HomeActivity) getActivity()).getResideMenu().addIgnoredView(viewToolbar);
        actionBar.setCustomView(viewToolbar);
        // After setCustomView the inflated view sits inside the support action bar's Toolbar,
        // which is why its parent can be cast and styled.
        Toolbar parent = (Toolbar) viewToolbar.getParent();
        TextView textViewTitle = (TextView) viewToolbar.findViewById(R.id.textViewTitle);

        CommonMethods.toolbarBackground(getActivity(), parent, textViewTitle);

        // Zero content insets let the custom view span the full toolbar width, with no start gap.
        parent.setContentInsetsAbsolute(0, 0);

        // The title comes from the "category" argument and the "language" default. A value
        // containing "it" uses descrizione, one containing "en" uses descrizioneAlt, and both are
        // lowercased with the device locale. Without a category the search_result string is shown.
        // Without arguments the inflated title is left unchanged.
        Bundle args = getArguments();
        if (args != null) {
            Category category = args.getParcelable("category");
            if (category != null) {
                String language = CommonMethods.getStringFromDefaults(getActivity(), "language");
                if (language.contains("it")) {
                    textViewTitle.setText("" + category.getDescrizione().toLowerCase(Locale.getDefault()));
                } else if (language.contains("en")) {
                    textViewTitle.setText("" + category.getDescrizioneAlt().toLowerCase(Locale.getDefault()));
                }
            } else {
                textViewTitle.setText(getString(R.string.search_result));
            }
        }

        ImageButton imageButtonLeftMenu = (ImageButton) viewToolbar.findViewById(R.id.imageButtonLeft);
        CommonMethods.setBackground(getActivity(), imageButtonLeftMenu, R.drawable.button_back);
        imageButtonLeftMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back button pops the fragment back stack, returning to whatever screen added
                // this fragment.
                FragmentManager fm = getActivity().getSupportFragmentManager();
                fm.popBackStack();
            }
        });

        ImageButton imageButtonRightMenu = (ImageButton) viewToolbar.findViewById(R.id.imageButtonRight);
        CommonMethods.setBackground(getActivity(), imageButtonRightMenu, R.drawable.button_help);
        imageButtonRightMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The help button shows the overlay whatever value is stored under
                // "showHelpSwipeOnList".
                showHelp();
            }
        });
    }

    /**
     * Slides the overlay up over 500 ms. It is made VISIBLE in onAnimationStart, so it appears as
     * the slide begins, and the getView check covers a view destroyed before the animation starts.
     */
    private void showHelp() {
        YoYo.with(Techniques.SlideInUp).duration(500).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                if (getView() != null) {
                    getView().findViewById(R.id.relativeLayoutHelp).setVisibility(View.VISIBLE);
                }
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
        }).playOn(getView().findViewById(R.id.relativeLayoutHelp));
    }

    /**
     * The flag is stored before the animation, so the overlay stays dismissed for later visits
     * even if the animation is cut short. INVISIBLE keeps the overlay's space but hides it and
     * stops it from taking clicks.
     */
    private void hideHelp(View view) {
        CommonMethods.writeToDefaults(getActivity(), "showHelpSwipeOnList", true);
        YoYo.with(Techniques.SlideOutDown).duration(500).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (getView() != null) {
                    getView().findViewById(R.id.relativeLayoutHelp).setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        }).playOn(view);
    }

    /**
     * BaseSwipeAdapter builds a row once through generateView and rebinds it for each position
     * through fillValues. Listeners set in generateView therefore look up their item at click time
     * through mListView.getPositionForView, not through the position captured when the row was
     * created.
     */
    public class ListViewAdapter extends BaseSwipeAdapter {

        private Context mContext;
        ArrayList<Exibitor> mList;

        public ListViewAdapter(Context context, ArrayList<Exibitor> list) {

            mContext = context;
            mList = list;
        }

        @Override
        public int getSwipeLayoutResourceId(int position) {
            // Every row uses the same swipe layout id, whatever its position.
            return R.id.swipe;
        }

        @Override
        public View generateView(final int position, ViewGroup parent) {

            final View v = LayoutInflater.from(mContext).inflate(R.layout.listview_row_exhibitors_subcategory2, null);

            SwipeLayout swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
            swipeLayout.addSwipeListener(new SimpleSwipeListener() {
                @Override
                public void onOpen(SwipeLayout layout) {


                    // When a row finishes opening, the star and its label each play a 500 ms Tada
                    // animation after a 100 ms delay.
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
                public void onUpdate(SwipeLayout swipeLayout, int leftOffset, int topOffset) {

                }

                @Override
                public void onHandRelease(final SwipeLayout swipeLayout, float xvel, float yvel) {

                    // If the row is open when the finger lifts, it is closed 50 ms later through
                    // postDelayed on the UI thread. The star flashes briefly and the row snaps
                    // back, while the star and label listeners still receive taps.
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

            // Listeners are attached only when the row's first item is non-null. Later clicks
            // still resolve the item from the row's current position.
            Exibitor exibitor = getItem(position);
            if (exibitor != null) {

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Result codes from addFavorite are 1 when stored, 2 when removed, and 0
                        // on failure or a null item. For example, tapping the star of an exhibitor
                        // not yet stored gives 1, so the star turns yellow and the label offers
                        // deletion. Only this star listener logs the analytics event.
                        int res = addFavorite(getItem(mListView.getPositionForView(view)));
                        if (res == 1) {
                            CommonMethods.flurry("Espositori/Categorie", "exhibitor_category_set_favourite", "aggiunta espositore ai preferiti");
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

                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        // Does the same as the star listener, minus the analytics event, so a tap
                        // on either control toggles the same favourite state.
                        int res = addFavorite(getItem(mListView.getPositionForView(view)));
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

        @Override
        public void fillValues(final int position, View convertView) {

            // Colours are read from defaults on every bind: the row background from
            // "exhibitor_background" (white when unset) and the title text from "exhibitor_text"
            // (black when unset).
            RelativeLayout linearLayoutExhibitor = (RelativeLayout) convertView.findViewById(R.id.linearLayoutExhibitor);
            final TextView textViewTitle = (TextView) convertView.findViewById(R.id.textViewTitle);

            SimpleDraweeView sdvAssociate = (SimpleDraweeView) convertView.findViewById(R.id.sdvAssociate);
            ImageView imageViewPreference = (ImageView) convertView.findViewById(R.id.imageViewPreference);
            TextView textViewPreference = (TextView) convertView.findViewById(R.id.textViewPreference);

            String cat_second_background = CommonMethods.getStringFromDefaults(mContext, "exhibitor_background");
            int cat_second_backgroundColor = Color.WHITE;
            if (cat_second_background != null)
                cat_second_backgroundColor = Color.parseColor(cat_second_background);
            linearLayoutExhibitor.setBackgroundColor(cat_second_backgroundColor);


            String cat_second_text = CommonMethods.getStringFromDefaults(mContext, "exhibitor_text");
            int cat_second_textColor = Color.BLACK;
            if (cat_second_text != null)
                cat_second_textColor = Color.parseColor(cat_second_text);
            textViewTitle.setTextColor(cat_second_textColor);

            Exibitor exhibitor = getItem(position);
            if (exhibitor != null) {

                textViewTitle.setText("" + exhibitor.getDescrizione());

                // Favourite state is read from DatabaseManager on every bind, so a recycled row
                // shows the stored state of its current exhibitor and not the row's previous one.
                if (DatabaseManager.getInstance().getExibitorById(exhibitor.getId()) != null) {
                    CommonMethods.setBackground(mContext, imageViewPreference, R.drawable.ic_star_yellow);
                    textViewPreference.setTextColor(Color.YELLOW);
                    textViewPreference.setText(mContext.getString(R.string.delete_preference));
                } else {
                    CommonMethods.setBackground(mContext, imageViewPreference, R.drawable.button_star);
                    textViewPreference.setTextColor(Color.WHITE);
                    textViewPreference.setText(mContext.getString(R.string.add_preference));
                }

                String flgAssociato = exhibitor.getFlg_associato();
                // A flg_associato value of "s", in any case, shows the badge image from the URI in
                // "associate_background_color_android". Any other or null flag hides the badge
                // with INVISIBLE, keeping its space.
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

        @Override
        public int getCount() {
            // The count follows the list given to the constructor. Changing that list needs a
            // notifyDataSetChanged call to reach the ListView.
            return mList.size();
        }

        @Override
        public Exibitor getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so ids do not stay tied to an exhibitor if the list
            // changes.
            return position;
        }
    }

    /**
     * Toggles an exhibitor's favourite state. When DatabaseManager has no entry for its id, the
     * exhibitor is stamped with the current date and added. When an entry exists, it is deleted.
     * The returned code drives the row's repaint: 1 after adding, 2 after deleting, 0 for a null
     * input or a failed database call.
     */
    private int addFavorite(Exibitor exibitor) {

        int res = 1;
        if (exibitor != null) {

            if (DatabaseManager.getInstance().getExibitorById(exibitor.getId()) == null) {
                // The date pattern gives a two-digit day, two-digit month and four-digit year
                // separated by hyphens, in the default locale and time zone.
                DateFormat df = new SimpleDateFormat("dd-MM-yyyy");
                String date = df.format(new Date());
                exibitor.setDateTime(date);
                // A positive count from addExibitor means success. A count of zero or less sets
                // the result to 0 with no message.
                if (DatabaseManager.getInstance().addExibitor(exibitor) > 0) {

                    // The explanation dialog is shown only once per fragment tag, because the flag
                    // key is getTag() plus "AlertDialog" and is set right after the first
                    // successful add. Later adds still return 1 but show nothing.
                    boolean bDialog = CommonMethods.getBooleanFromDefaults(getActivity(), getTag() + "AlertDialog");
                    if (!bDialog) {

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

                        alertDialogBuilder.setMessage(getString(R.string.Added_this_exhibitor_to_favorite) + "\n\n" + getString(R.string.You_can_see_it_in_my_visit)).setCancelable(false).setPositiveButton(getString(R.string.I_understand), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).setNegativeButton(getString(R.string.see_my_vist), new DialogInterface.OnClickListener() {
                            // "See my visit" resets the stored visit scroll position to 0 before
                            // opening VisitFragment2, so that screen starts at its top.
                            public void onClick(DialogInterface dialog, int id) {

                                CommonMethods.writeToDefaults(getActivity(), "scroll_position_visit_visit", 0);

                                mListener.setContentFragment(new VisitFragment2(), false);

                                dialog.cancel();
                            }
                        });

                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                        CommonMethods.writeToDefaults(getActivity(), getTag() + "AlertDialog", true);
                    }

                } else {
                    res = 0;
                }

            } else {
                // Deleting shows a snackbar in both outcomes: success returns 2 and repaints the
                // star as empty, failure returns 0 and leaves the row unchanged.
                if (DatabaseManager.getInstance().deleteExibitor(exibitor.getId()) > 0) {
                    SnackbarManager.show(Snackbar.with(getActivity()).text(getString(R.string.deleted_from_preference)));
                    res = 2;
                } else {
                    SnackbarManager.show(Snackbar.with(getActivity()).text(getString(R.string.not_deleted_from_preference)));
                    res = 0;
                }
            }
        } else res = 0;

        return res;
    }
}
