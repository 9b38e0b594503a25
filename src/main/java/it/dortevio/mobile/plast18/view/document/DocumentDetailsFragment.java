/*
 * Shows the document, exhibitor and event passed in the fragment arguments and lets the user mark
 * the document as a favorite or remove it. The star button looks up the document in
 * DatabaseManager on each tap: it either stamps and stores the document or removes the visit entry
 * and deletes the record. A one-time confirmation dialog and a help overlay are each suppressed by
 * a boolean default keyed by this fragment's tag. On every start it rebuilds the custom action bar
 * with a back button and asks the host to show tab 0.
 */
package it.dortevio.mobile.plast18.view.document;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.facebook.drawee.view.SimpleDraweeView;
import com.nineoldandroids.animation.Animator;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

import it.dortevio.mobile.plast18.R;
import it.dortevio.mobile.plast18.manager.CommonMethods;
import it.dortevio.mobile.plast18.manager.DatabaseManager;
import it.dortevio.mobile.plast18.models.category.Exibitor;
import it.dortevio.mobile.plast18.models.document.Document;
import it.dortevio.mobile.plast18.models.event.Event;
import it.dortevio.mobile.plast18.view.BaseFragment;
import it.dortevio.mobile.plast18.view.HomeActivity;
import it.dortevio.mobile.plast18.view.visit.VisitFragment2;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DocumentDetailsFragment extends BaseFragment {

    private ImageButton imageButtonAddFavorite;
    private SimpleDraweeView imageViewThumb;

    public DocumentDetailsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_document_details, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps this fragment instance across configuration changes, so the fields below survive
        // while the view is rebuilt.
        setRetainInstance(true);
        ((HomeActivity) getActivity()).getResideMenu().addIgnoredView(getView());


        // The thumbnail shows a stored default image, if any; nothing in this class replaces it
        // with a document-specific image.
        imageViewThumb = (SimpleDraweeView) getView().findViewById(R.id.imageViewThumb);
        imageButtonAddFavorite = (ImageButton) getView().findViewById(R.id.imageButtonAddFavorite);

        String defaultUrl = CommonMethods.getStringFromDefaults(getActivity(), "exhibitorBackground");
        if (defaultUrl != null) {
            Uri uri = Uri.parse(defaultUrl);
            imageViewThumb.setImageURI(uri);
        }

        // Without arguments, or without a "document" parcelable, only the help overlay is wired
        // and the title, file and star views keep their layout defaults.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            final Document document = bundle.getParcelable("document");
            final Exibitor exibitor = bundle.getParcelable("exibitor");
            final Event event = bundle.getParcelable("event");

            if (document != null) {
                ((TextView) getView().findViewById(R.id.textViewTitle)).setText("" + document.getTitolo());
                ((TextView) getView().findViewById(R.id.textViewDescription)).setText("" + document.getDescrizione());

                if (document.getNomeFile()!=null) {
                    // Keeps the part after the last slash: "docs/a/brochure.pdf" gives
                    // "brochure.pdf", and a name with no slash gives lastIndexOf -1, so the
                    // substring starts at 0 and the whole name is shown.
                    String fileName = (document.getNomeFile()).substring(document.getNomeFile().lastIndexOf('/') + 1, document.getNomeFile().length());
                    ((TextView) getView().findViewById(R.id.textViewFileName)).setText("" + fileName);
                }

                ((TextView)getView().findViewById(R.id.textViewFileSize)).setText(""+document.getDimensioni());

                getView().findViewById(R.id.linearLayoutFile).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the full stored file name, not the trimmed one shown on screen.
                        new DownloadDocument(getActivity()).execute(new String[] { document.getNomeFile()});
                    }
                });

                // A stored copy means the document is already a favorite, so the star starts
                // yellow.
                if (DatabaseManager.getInstance().getDocument(document) != null) {
                    CommonMethods.setBackground(getActivity(), imageButtonAddFavorite, R.drawable.ic_star_yellow);
                }

                getView().findViewById(R.id.imageButtonAddFavorite).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The database is checked on every tap rather than cached, so the button
                        // toggles correctly after earlier adds or deletes.
                        if (DatabaseManager.getInstance().getDocument(document) == null) {
                            DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                            document.setDateTime(df.format(new Date()));
                            // The app id is the current time as fifteen digits, from a two-digit
                            // year down to milliseconds.
                            document.setAppid("" + new SimpleDateFormat("yyMMddHHmmssSSS").format(new Date()).toString());

                            if (exibitor != null) {
                                document.setExhibitor(exibitor.getDescrizione());
                            }

                            // Because this runs after the exhibitor branch, an event name
                            // overrides the exhibitor description; a language containing "it" is
                            // checked first, and one containing neither "it" nor "en" leaves the
                            // previous value.
                            if (event != null) {
                                String language = CommonMethods.getStringFromDefaults(getActivity(), "language");
                                if (language.contains("it")) {
                                    document.setExhibitor(event.getNome());
                                } else if (language.contains("en")) {
                                    document.setExhibitor(event.getNomeAlt());
                                }
                            }

                            // Only a positive result turns the star yellow and may show the
                            // dialog; a failed insert leaves the star as it was.
                            int result = DatabaseManager.getInstance().addDocument(document);
                            if (result > 0) {
                                CommonMethods.setBackground(getActivity(), imageButtonAddFavorite, R.drawable.ic_star_yellow);

                                // The dialog appears once per fragment tag, since the flag is
                                // written right after it is shown whichever button is later
                                // pressed.
                                if (!CommonMethods.getBooleanFromDefaults(getActivity(), getTag() + "AlertDialog")) {
                                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

                                    // set dialog message
                                    alertDialogBuilder.setMessage(getString(R.string.Added_this_document_to_favorite) + "\n\n" + getString(R.string.You_can_see_it_in_my_visit))
                                            .setCancelable(false)
                                            .setPositiveButton(getString(R.string.I_understand),
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            dialog.cancel();
                                                        }
                                                    })
                                            .setNegativeButton(getString(R.string.see_my_vist),
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            // Stores the scroll position for the visit screen
                                                            // before replacing this fragment with
                                                            // VisitFragment2.
                                                            CommonMethods.writeToDefaults(getActivity(), "scroll_position_visit_visit", 4);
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
                            }

                            // Back-sync is requested whenever the device is online, whether or not
                            // the insert succeeded.
                            if (CommonMethods.isConnectingToInternet(getActivity())) {
                                ((HomeActivity) getActivity()).autoBackSync();
                            }

                        } else {
                            try {
                                // A non-numeric bid is only logged, and the database delete below
                                // still runs.
                                CommonMethods.removeVisit(getActivity(), Integer.parseInt(document.getBid()));
                            }
                            catch (NumberFormatException nfe)
                            {
                                Log.e(getTag(), nfe.toString());
                            }
                            if (DatabaseManager.getInstance().deleteDocument(document) > 0) {
                                SnackbarManager.show(Snackbar.with(getActivity()).text(getString(R.string.deleted_from_preference)));
                            } else {
                                SnackbarManager.show(Snackbar.with(getActivity()).text(getString(R.string.not_deleted_from_preference)));
                            }
                            // The star is reset to its default even when the delete reported no
                            // rows, matching the failure snackbar shown above.
                            CommonMethods.setBackground(getActivity(), imageButtonAddFavorite, R.drawable.button_star);

                        }
                    }
                });

            }
        }

        // Tapping the overlay dismisses it and records that help was seen.
        getView().findViewById(R.id.relativeLayoutHelp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideHelp(v);
            }
        });

        // The help overlay is shown until it has been dismissed once for this tag.
        if (!CommonMethods.getBooleanFromDefaults(getActivity(), getTag() + "Help")) {
            showHelp();
        }

    }

    @Override
    public void onStart() {
        super.onStart();

        initActionBar();
        // mListener is set in onAttach, which runs before onStart, so the call reaches the host.
        mListener.showTab(0);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Inflates a fresh custom action bar on each call and registers it with the reside menu as an
     * ignored view so its taps do not open the menu.
     */
    public void initActionBar() {
        final ActionBar actionBar = ((HomeActivity) getActivity()).getSupportActionBar();

        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getLayoutInflater();
        View customView = layoutInflater.inflate(R.layout.actionbar, null);
        ((HomeActivity) getActivity()).getResideMenu().addIgnoredView(customView);

        actionBar.setCustomView(customView);
        // The Toolbar parent exists only after setCustomView has attached the view, so this lookup
        // must follow that call.
        Toolbar parent = (Toolbar) customView.getParent();
        TextView textViewTitle = (TextView) customView.findViewById(R.id.textViewTitle);
        CommonMethods.toolbarBackground(getActivity(), parent, textViewTitle);
        // Removing the content insets lets the custom view span the full toolbar width.
        parent.setContentInsetsAbsolute(0, 0);

        textViewTitle.setText(getString(R.string.document));

        ImageButton imageButtonLeftMenu = (ImageButton) customView.findViewById(R.id.imageButtonLeft);
        CommonMethods.setBackground(getActivity(), imageButtonLeftMenu, R.drawable.button_back);
        imageButtonLeftMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left button is the back button and defers to the activity's own back
                // handling.
                getActivity().onBackPressed();
            }
        });

        final ImageButton imageButtonRightMenu = (ImageButton) customView.findViewById(R.id.imageButtonRight);
        CommonMethods.setBackground(getActivity(), imageButtonRightMenu, R.drawable.button_help);
        // The help button is kept invisible, so it takes its space in the bar but cannot be
        // tapped.
        imageButtonRightMenu.setVisibility(View.INVISIBLE);
        imageButtonRightMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }

    /**
     * Slides the help overlay up from the bottom over half a second.
     */
    private void showHelp() {
        YoYo.with(Techniques.SlideInUp)
                .duration(500)
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // The overlay becomes visible only when the animation starts, and the null
                        // check covers a view destroyed before the callback fires.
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

    private void hideHelp(View v) {
        // The flag is saved before the animation, so help stays dismissed even if the view is
        // destroyed mid-animation.
        CommonMethods.writeToDefaults(getActivity(), getTag() + "Help", true);
        YoYo.with(Techniques.SlideOutDown)
                .duration(500)
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (getView() != null) {
                            // INVISIBLE rather than GONE keeps the overlay's layout space, so
                            // surrounding views do not shift.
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
