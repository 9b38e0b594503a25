/*
 * Shows the user's saved visit items in six categories: exhibitors, photos, notes, tickets,
 * documents and events. All six lists are read from DatabaseManager once, in onActivityCreated,
 * and one category at a time is shown in a single ListView. A tab click sets the `search` index
 * and calls currentView, which puts a new adapter over a copy of that category's list. The search
 * field's Enter key and its close icon cast the current adapter according to `search` and run its
 * Filter, so `search` and the adapter in mListView must name the same category. The chosen tab is
 * stored under "scroll_position" and reapplied in onResume; event rows add or remove favourites
 * through addFavorite.
 */
package it.dortevio.mobile.plast18.view.visit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.nineoldandroids.animation.Animator;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

import it.dortevio.mobile.plast18.R;
import it.dortevio.mobile.plast18.manager.CommonMethods;
import it.dortevio.mobile.plast18.manager.DatabaseManager;
import it.dortevio.mobile.plast18.models.category.Exibitor;
import it.dortevio.mobile.plast18.models.document.Document;
import it.dortevio.mobile.plast18.models.event.Event;
import it.dortevio.mobile.plast18.models.menu.Menu;
import it.dortevio.mobile.plast18.models.visit.Note;
import it.dortevio.mobile.plast18.models.visit.Photo;
import it.dortevio.mobile.plast18.models.visit.Ticket;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import it.dortevio.mobile.plast18.view.BaseFragment;
import it.dortevio.mobile.plast18.view.HomeActivity;
import it.dortevio.mobile.plast18.view.document.DocumentDetailsFragment;
import it.dortevio.mobile.plast18.view.document.DownloadDocument;
import it.dortevio.mobile.plast18.view.event.EventDetailsFragment;
import it.dortevio.mobile.plast18.view.exhibitor.ExhibitorDetailsFragment;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Fragment that owns the tab strip, the search field, the shared list and the help overlay; the
 * six lists below are the source data that currentView copies into each new adapter.
 */
public class VisitFragmentOld extends BaseFragment {

    /**
     * Containers of the six category tabs; currentView swaps their backgrounds between rect_visit
     * and rect_visit_selected to mark the active one.
     */
    LinearLayout linearLayoutFavorite, linearLayoutRoot, linearLayoutPhoto, linearLayoutNote, linearLayoutTicket, linearLayoutDocument, linearLayoutEvents;
    /**
     * Check marks paired with the tab containers above, in the same order; exactly one of them is
     * checked after currentView runs with an index from 0 to 5.
     */
    CheckedTextView checkedTextViewFavorite, checkedTextViewPhoto, checkedTextViewNote, checkedTextViewTicket, checkedTextViewDocument, checkedTextViewEvents;
    /**
     * Loaded once in onActivityCreated and not reloaded on resume; currentView wraps a new
     * ArrayList copy of it, so filtering never shrinks this field.
     */
    List<Exibitor> exibitorList;
    List<Event> eventList;
    List<Document> documentList;
    /**
     * Like the other lists, may be null if DatabaseManager returns null; the tab total label is
     * only written when it is not.
     */
    List<Ticket> ticketList;
    List<Photo> photoList;
    List<Note> noteList;
    HorizontalScrollView horizontalScrollView;
    /**
     * Category index 0 to 5 in tab order (exhibitors, photos, notes, tickets, documents, events);
     * the six tab click handlers are the only code that writes it, and the search hint and filter
     * dispatch both read it.
     */
    private int search = 0;
    private TextView textViewMessage;
    private ImageView imageViewSearchIcon;
    private EditText editTextSearch;
    private SimpleDraweeView imageViewThumb, imageViewAvatar;
    /**
     * The one list that every category adapter is set on; the filter code reads its adapter back
     * and casts it by `search`.
     */
    private ListView mListView;
    /**
     * Sticky-header list, set up with headers pinned to the top and list rows drawn beneath the
     * pinned header.
     */
    StickyListHeadersListView stickyListView;

    /**
     * Inflates fragment_visit without attaching it to the container; all child lookups happen
     * later through getView() in onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_visit, container, false);
    }

    /**
     * Wires every view, loads the six lists and installs the listeners; it relies on onCreateView
     * having already returned the root, because every lookup goes through getView().
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps the fragment object, and with it `search` and the loaded lists, across
        // configuration changes while its view hierarchy is rebuilt.
        setRetainInstance(true);
        ((HomeActivity) getActivity()).getResideMenu().addIgnoredView(getView());

        imageViewThumb = (SimpleDraweeView) getView().findViewById(R.id.imageViewThumb);
        imageViewAvatar = (SimpleDraweeView) getView().findViewById(R.id.imageViewAvatar);
        // The avatar becomes a circle with a 4-pixel color1 border; setRoundAsCircle(true) takes
        // precedence over the 5f corner radius.
        RoundingParams roundingParams = RoundingParams.fromCornersRadius(5f);
        roundingParams.setBorder(getResources().getColor(R.color.color1), 4.0f);
        roundingParams.setRoundAsCircle(true);
        imageViewAvatar.getHierarchy().setRoundingParams(roundingParams);

        // Background image address kept under "exhibitorBackground"; when nothing is stored the
        // thumbnail is left as it is.
        String defaultUrl = CommonMethods.getStringFromDefaults(getActivity(), "exhibitorBackground");
        if (defaultUrl != null) {
            Uri uri = Uri.parse(defaultUrl);
            imageViewThumb.setImageURI(uri);
        }

        imageViewSearchIcon = (ImageView) getView().findViewById(R.id.imageViewSearchIcon);
        editTextSearch = (EditText) getView().findViewById(R.id.editTextSearch);

        mListView = (ListView) getView().findViewById(R.id.listView);
        // Hidden at first; currentView, first reached through onResume, later makes it visible or
        // keeps it gone depending on whether the chosen list is empty.
        mListView.setVisibility(View.GONE);
        stickyListView = (StickyListHeadersListView) getView().findViewById(R.id.stickyListView);
        stickyListView.setDrawingListUnderStickyHeader(true);
        stickyListView.setAreHeadersSticky(true);
        stickyListView.setVisibility(View.GONE);

        // Final start state: the plain list hidden and the sticky list shown, before currentView
        // chooses between the plain list and the empty-state message.
        mListView.setVisibility(View.GONE);
        stickyListView.setVisibility(View.VISIBLE);

        textViewMessage = (TextView) getView().findViewById(R.id.textViewMessage);
        // Empty-state text, hidden until currentView finds that the chosen category has no items
        // and sets a category-specific message.
        textViewMessage.setVisibility(View.GONE);

        horizontalScrollView = (HorizontalScrollView) getView().findViewById(R.id.horizontalScrollView);
        // Smooth scrolling makes the scroll that onResume posts animate instead of jumping.
        horizontalScrollView.setSmoothScrollingEnabled(true);

        // The icon's tag records the search field state: "0" means closed (search icon shown), "1"
        // means open (close icon shown); each click flips it.
        imageViewSearchIcon.setTag("0");
        imageViewSearchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hint is picked from the current category before the open/close toggle, e.g.
                // search 3 gives the ticket hint; an index outside 0 to 5 keeps the previous hint.
                if (search == 0) {
                    editTextSearch.setHint(getString(R.string.exhibitors));
                } else if (search == 1) {
                    editTextSearch.setHint(getString(R.string.photo));
                } else if (search == 2) {
                    editTextSearch.setHint(getString(R.string.note));
                } else if (search == 3) {
                    editTextSearch.setHint(getString(R.string.ticket));
                } else if (search == 4) {
                    editTextSearch.setHint(getString(R.string.documents));
                } else if (search == 5) {
                    editTextSearch.setHint(getString(R.string.events));
                }

                // Opening: swap in the close icon, show the keyboard, and slide the field down
                // while the tab strip fades out.
                if (imageViewSearchIcon.getTag().equals("0")) {
                    CommonMethods.setBackground(getActivity(), imageViewSearchIcon, R.drawable.ic_close);
                    CommonMethods.showKeyboard(getActivity(), editTextSearch);
                    imageViewSearchIcon.setTag("1");
                    YoYo.with(Techniques.SlideInDown).duration(700).withListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator arg0) {
                            // Both 700 ms animations start together, so the strip fades while the
                            // field slides in; the field is made visible at the start so the slide
                            // is seen.
                            YoYo.with(Techniques.FadeOut).duration(700).playOn(horizontalScrollView);
                            editTextSearch.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animator arg0) {
                        }

                        @Override
                        public void onAnimationEnd(Animator arg0) {
                        }

                        @Override
                        public void onAnimationCancel(Animator arg0) {
                        }
                    }).playOn(editTextSearch);
                } else {
                    // Closing: clear the typed text, bring back the search icon and hide the
                    // keyboard before the slide-out runs.
                    editTextSearch.setText("");
                    CommonMethods.setBackground(getActivity(), imageViewSearchIcon, R.drawable.ic_search);
                    CommonMethods.closeKeyBoard(getActivity(), editTextSearch);
                    imageViewSearchIcon.setTag("0");
                    YoYo.with(Techniques.SlideOutUp).duration(700).withListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator arg0) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator arg0) {
                        }

                        @Override
                        public void onAnimationEnd(Animator arg0) {
                            // The field becomes invisible only after the slide-out ends, and only
                            // then does the tab strip fade back in, so the two never overlap on
                            // screen.
                            editTextSearch.setVisibility(View.INVISIBLE);
                            YoYo.with(Techniques.FadeIn).duration(700).playOn(horizontalScrollView);
                        }

                        @Override
                        public void onAnimationCancel(Animator arg0) {
                        }
                    }).playOn(editTextSearch);

                    // After closing, filtering with the empty string restores every item, because
                    // performFiltering returns the whole snapshot when the query has length 0. The
                    // cast must match what currentView set for the same index: e.g. search 4
                    // expects DocumentAdapter, and another adapter type in mListView would throw
                    // ClassCastException.
                    if (mListView.getAdapter() != null) {
                        String s = "";
                        if (search == 0) {
                            ExhibitorAdapter adapter = (ExhibitorAdapter) mListView.getAdapter();
                            adapter.getFilter().filter(s);
                        } else if (search == 1) {
                            PhotoAdapter adapter = (PhotoAdapter) mListView.getAdapter();
                            adapter.getFilter().filter(s);
                        } else if (search == 2) {
                            NoteAdapter adapter = (NoteAdapter) mListView.getAdapter();
                            adapter.getFilter().filter(s);
                        } else if (search == 3) {
                            TicketAdapter adapter = (TicketAdapter) mListView.getAdapter();
                            adapter.getFilter().filter(s);
                        } else if (search == 4) {
                            DocumentAdapter adapter = (DocumentAdapter) mListView.getAdapter();
                            adapter.getFilter().filter(s);
                        } else if (search == 5) {
                            EventsAdapter adapter = (EventsAdapter) mListView.getAdapter();
                            adapter.getFilter().filter(s);
                        }
                    }
                }
            }
        });

        // Root layout, looked up and stored in the field.
        linearLayoutRoot = (LinearLayout) getView().findViewById(R.id.linearLayoutRoot);

        linearLayoutFavorite = (LinearLayout) getView().findViewById(R.id.linearLayoutFavorite);
        linearLayoutPhoto = (LinearLayout) getView().findViewById(R.id.linearLayoutPhoto);
        linearLayoutNote = (LinearLayout) getView().findViewById(R.id.linearLayoutNote);
        linearLayoutTicket = (LinearLayout) getView().findViewById(R.id.linearLayoutTicket);
        linearLayoutDocument = (LinearLayout) getView().findViewById(R.id.linearLayoutDocument);
        linearLayoutEvents = (LinearLayout) getView().findViewById(R.id.linearLayoutEvents);

        checkedTextViewFavorite = (CheckedTextView) getView().findViewById(R.id.checkedTextViewFavorite);
        // Favourites starts as the checked tab, matching the default value 0 of `search`.
        checkedTextViewFavorite.setChecked(true);
        checkedTextViewPhoto = (CheckedTextView) getView().findViewById(R.id.checkedTextViewPhoto);
        checkedTextViewPhoto.setChecked(false);
        checkedTextViewNote = (CheckedTextView) getView().findViewById(R.id.checkedTextViewNote);
        checkedTextViewNote.setChecked(false);
        checkedTextViewTicket = (CheckedTextView) getView().findViewById(R.id.checkedTextViewTicket);
        checkedTextViewTicket.setChecked(false);
        checkedTextViewDocument = (CheckedTextView) getView().findViewById(R.id.checkedTextViewDocument);
        checkedTextViewDocument.setChecked(false);
        checkedTextViewEvents = (CheckedTextView) getView().findViewById(R.id.checkedTextViewEvents);
        checkedTextViewEvents.setChecked(false);

        // Each tab click sets the category index, redraws the list for it, and stores the index
        // under "scroll_position" so onResume reopens the same category; the other five handlers
        // follow the same three steps with their own index.
        linearLayoutFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search = 0;
                currentView(0);
                CommonMethods.writeToDefaults(getActivity(), "scroll_position", 0);
            }
        });

        linearLayoutPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search = 1;
                currentView(1);
                CommonMethods.writeToDefaults(getActivity(), "scroll_position", 1);
            }
        });

        linearLayoutNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search = 2;
                currentView(2);
                CommonMethods.writeToDefaults(getActivity(), "scroll_position", 2);
            }
        });

        linearLayoutTicket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search = 3;
                currentView(3);
                CommonMethods.writeToDefaults(getActivity(), "scroll_position", 3);
            }
        });

        linearLayoutDocument.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search = 4;
                currentView(4);
                CommonMethods.writeToDefaults(getActivity(), "scroll_position", 4);
            }
        });

        // Events tab: index 5, handled in the last branch of currentView and in the EventsAdapter
        // casts of the filter code.
        linearLayoutEvents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search = 5;
                currentView(5);
                CommonMethods.writeToDefaults(getActivity(), "scroll_position", 5);
            }
        });

        // Each list is read once from the database and its size is shown in the matching total
        // label, e.g. 7 saved notes puts "7" in textViewNoteTotal; a null list leaves its label
        // untouched.
        exibitorList = DatabaseManager.getInstance().getAllExibitor();
        if (exibitorList != null) {
            ((TextView) getView().findViewById(R.id.textViewFavoriteTotal)).setText("" + exibitorList.size());
        }

        photoList = DatabaseManager.getInstance().getAllPhoto();
        if (photoList != null) {
            ((TextView) getView().findViewById(R.id.textViewPhotoTotal)).setText("" + photoList.size());
        }

        noteList = DatabaseManager.getInstance().getAllNote();
        if (noteList != null) {
            ((TextView) getView().findViewById(R.id.textViewNoteTotal)).setText("" + noteList.size());
        }

        ticketList = DatabaseManager.getInstance().getAllTicket();
        if (ticketList != null) {
            ((TextView) getView().findViewById(R.id.textViewTicketTotal)).setText("" + ticketList.size());
        }

        eventList = DatabaseManager.getInstance().getAllEvent();
        if (eventList != null) {
            ((TextView) getView().findViewById(R.id.textViewEventsTotal)).setText("" + eventList.size());
        }

        documentList = DatabaseManager.getInstance().getAllDocument();
        if (documentList != null) {
            ((TextView) getView().findViewById(R.id.textViewDocumentTotal)).setText("" + documentList.size());
        }

        // Search runs only when Enter is pressed in the field, not while typing.
        editTextSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, android.view.KeyEvent event) {

                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Perform action on key press
                    String s = editTextSearch.getText().toString();
                    // The typed text goes to the current category's Filter; Filter.filter works
                    // asynchronously, so performFiltering runs on a worker thread and
                    // publishResults later updates the adapter on the UI thread. Returning true
                    // consumes the Enter key-down; every other key event, including the Enter
                    // key-up, returns false and is handled by the EditText as usual.
                    if (mListView.getAdapter() != null) {
                        if (search == 0) {
                            ExhibitorAdapter adapter = (ExhibitorAdapter) mListView.getAdapter();
                            adapter.getFilter().filter(s);
                        } else if (search == 1) {
                            PhotoAdapter adapter = (PhotoAdapter) mListView.getAdapter();
                            adapter.getFilter().filter(s);
                        } else if (search == 2) {
                            NoteAdapter adapter = (NoteAdapter) mListView.getAdapter();
                            adapter.getFilter().filter(s);
                        } else if (search == 3) {
                            TicketAdapter adapter = (TicketAdapter) mListView.getAdapter();
                            adapter.getFilter().filter(s);
                        } else if (search == 4) {
                            DocumentAdapter adapter = (DocumentAdapter) mListView.getAdapter();
                            adapter.getFilter().filter(s);
                        } else if (search == 5) {
                            EventsAdapter adapter = (EventsAdapter) mListView.getAdapter();
                            adapter.getFilter().filter(s);
                        }
                    }
                    CommonMethods.closeKeyBoard(getActivity(), editTextSearch);
                    return true;
                }

                return false;
            }
        });

        // The help overlay appears until a boolean stored under the fragment tag plus "Help" is
        // true; hideHelp writes that flag, so a fragment tagged "visit" uses "visitHelp". The key
        // depends on getTag(), so the same fragment added under another tag shows the help again.
        if (!CommonMethods.getBooleanFromDefaults(getActivity(), getTag() + "Help")) {
            showHelp();
        }
        // Tapping anywhere on the overlay hides it and records that it was seen.
        getView().findViewById(R.id.relativeLayoutHelp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideHelp(v);
            }
        });
    }

    /**
     * The action bar is rebuilt on every start, so it is set up again after another fragment
     * changed it; 2 is then passed to mListener.showTab.
     */
    @Override
    public void onStart() {
        super.onStart();
        initActionBar();
        mListener.showTab(2);
    }

    /**
     * Reapplies the last chosen category each time the fragment resumes, using the index the tab
     * handlers saved.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.e(getTag(), "onResume");
        // currentView changes nothing for an index outside 0 to 5, so an unknown stored value
        // keeps whatever the list showed before.
        int position = CommonMethods.getIntFromDefaults(getActivity(), "scroll_position");
        currentView(position);

        // The scroll is posted to a Handler so the positions are read after onResume returns
        // rather than during it. It centres the Events tab for any saved index: centre of the tab
        // minus half the strip width, e.g. left 900, right 1100, strip 720 gives (900+1100-720)/2
        // = 640. smoothScrollTo clamps the value to the strip's scroll range.
        if (position > -1) {
            new Handler().post(new Runnable() {
                public void run() {
                    int vLeft = linearLayoutEvents.getLeft();
                    int vRight = linearLayoutEvents.getRight();
                    int sWidth = horizontalScrollView.getWidth();
                    horizontalScrollView.smoothScrollTo(((vLeft + vRight - sWidth) / 2), 0);
                }
            });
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

    /**
     * Replaces the action bar content with the shared "actionbar" layout: title, a left menu
     * button and a right help button.
     */
    public void initActionBar() {
        ActionBar actionBar = ((HomeActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater inflator = getActivity().getLayoutInflater();
        // The custom view is added to the reside menu's ignored views as well, so touches on the
        // bar are left to the bar.
        View customView = inflator.inflate(R.layout.actionbar, null);
        ((HomeActivity) getActivity()).getResideMenu().addIgnoredView(customView);
        actionBar.setCustomView(customView);
        // After setCustomView the custom view sits directly inside the Toolbar, which is why its
        // parent can be cast and its insets set to zero to remove the default left gap.
        Toolbar parent = (Toolbar) customView.getParent();
        TextView textViewTitle = (TextView) customView.findViewById(R.id.textViewTitle);
        CommonMethods.toolbarBackground(getActivity(), parent, textViewTitle);
        parent.setContentInsetsAbsolute(0, 0);

        // The title comes from the "menu" argument: a language containing "it" uses getLabel,
        // otherwise one containing "en" uses getLabelAlt, both lower-cased; "it" is tested first,
        // and any other language leaves the title as the layout set it.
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
        }

        // The left button closes the keyboard first, so it does not stay over the menu, then opens
        // the reside menu with 0.
        ImageButton imageButtonLeftMenu = (ImageButton) customView.findViewById(R.id.imageButtonLeft);
        CommonMethods.setBackground(getActivity(), imageButtonLeftMenu, R.drawable.button_menu);
        // Set menu
        imageButtonLeftMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonMethods.closeKeyBoard(getActivity(), v);
                ((HomeActivity) getActivity()).getResideMenu().openMenu(0);
            }
        });

        // The help button is given its drawable but kept invisible, and its click listener does
        // nothing.
        ImageButton imageButtonRightMenu = (ImageButton) customView.findViewById(R.id.imageButtonRight);
        CommonMethods.setBackground(getActivity(), imageButtonRightMenu, R.drawable.button_help);
        imageButtonRightMenu.setVisibility(View.INVISIBLE);
        imageButtonRightMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Switches the screen to one category: it marks that tab, checks only its text view, sets a
     * new adapter over a copy of the matching list, and shows either the list or the empty
     * message. The copy matters because the filters clear and refill the adapter's own list; with
     * a copy the fragment's list stays whole. Because each call makes a new adapter, earlier
     * search filtering is dropped.
     */
    private void currentView(int position) {
        if (position == 0) {
            CommonMethods.setBackground(getActivity(), linearLayoutFavorite, R.drawable.rect_visit_selected);
            CommonMethods.setBackground(getActivity(), linearLayoutPhoto, R.drawable.rect_visit);
            CommonMethods.setBackground(getActivity(), linearLayoutNote, R.drawable.rect_visit);
            CommonMethods.setBackground(getActivity(), linearLayoutTicket, R.drawable.rect_visit);
            CommonMethods.setBackground(getActivity(), linearLayoutDocument, R.drawable.rect_visit);
            CommonMethods.setBackground(getActivity(), linearLayoutEvents, R.drawable.rect_visit);

            checkedTextViewFavorite.setChecked(true);
            checkedTextViewPhoto.setChecked(false);
            checkedTextViewNote.setChecked(false);
            checkedTextViewTicket.setChecked(false);
            checkedTextViewDocument.setChecked(false);
            checkedTextViewEvents.setChecked(false);

            // Exhibitors are null-checked: with a null list the previous adapter and visibility
            // stay in place.
            if (exibitorList != null) {
                ExhibitorAdapter adapter = new ExhibitorAdapter(getActivity(), 0, new ArrayList<>(exibitorList));
                mListView.setAdapter(adapter);

                // The empty check reads the fragment's list, e.g. 0 saved exhibitors hides the
                // list and shows No_exhibitors_saved in the message view.
                if (exibitorList.size() == 0) {
                    mListView.setVisibility(View.GONE);
                    textViewMessage.setText(getString(R.string.No_exhibitors_saved));
                    textViewMessage.setVisibility(View.VISIBLE);
                } else {
                    mListView.setVisibility(View.VISIBLE);
                    textViewMessage.setVisibility(View.GONE);
                }
            }
        } else if (position == 1) {
            CommonMethods.setBackground(getActivity(), linearLayoutFavorite, R.drawable.rect_visit);
            CommonMethods.setBackground(getActivity(), linearLayoutPhoto, R.drawable.rect_visit_selected);
            CommonMethods.setBackground(getActivity(), linearLayoutNote, R.drawable.rect_visit);
            CommonMethods.setBackground(getActivity(), linearLayoutTicket, R.drawable.rect_visit);
            CommonMethods.setBackground(getActivity(), linearLayoutDocument, R.drawable.rect_visit);
            CommonMethods.setBackground(getActivity(), linearLayoutEvents, R.drawable.rect_visit);

            checkedTextViewFavorite.setChecked(false);
            checkedTextViewPhoto.setChecked(true);
            checkedTextViewNote.setChecked(false);
            checkedTextViewTicket.setChecked(false);
            checkedTextViewDocument.setChecked(false);
            checkedTextViewEvents.setChecked(false);

            // Photos use the shared ticket row layout inside PhotoAdapter; the count below decides
            // between list and message as for exhibitors.
            PhotoAdapter adapter = new PhotoAdapter(getActivity(), 0, new ArrayList<>(photoList));
            mListView.setAdapter(adapter);

            if (photoList.size() == 0) {
                mListView.setVisibility(View.GONE);
                textViewMessage.setText(getString(R.string.No_photos_saved));
                textViewMessage.setVisibility(View.VISIBLE);
            } else {
                mListView.setVisibility(View.VISIBLE);
                textViewMessage.setVisibility(View.GONE);
            }
        } else if (position == 2) {
            CommonMethods.setBackground(getActivity(), linearLayoutFavorite, R.drawable.rect_visit);
            CommonMethods.setBackground(getActivity(), linearLayoutPhoto, R.drawable.rect_visit);
            CommonMethods.setBackground(getActivity(), linearLayoutNote, R.drawable.rect_visit_selected);
            CommonMethods.setBackground(getActivity(), linearLayoutTicket, R.drawable.rect_visit);
            CommonMethods.setBackground(getActivity(), linearLayoutDocument, R.drawable.rect_visit);
            CommonMethods.setBackground(getActivity(), linearLayoutEvents, R.drawable.rect_visit);

            checkedTextViewFavorite.setChecked(false);
            checkedTextViewPhoto.setChecked(false);
            checkedTextViewNote.setChecked(true);
            checkedTextViewTicket.setChecked(false);
            checkedTextViewDocument.setChecked(false);
            checkedTextViewEvents.setChecked(false);

            // Notes go into the plain NoteAdapter, with no date headers.
            NoteAdapter adapter = new NoteAdapter(getActivity(), 0, new ArrayList<>(noteList));
            mListView.setAdapter(adapter);

            if (noteList.size() == 0) {
                mListView.setVisibility(View.GONE);
                textViewMessage.setText(getString(R.string.No_notes_saved));
                textViewMessage.setVisibility(View.VISIBLE);
            } else {
                mListView.setVisibility(View.VISIBLE);
                textViewMessage.setVisibility(View.GONE);
            }
        } else if (position == 3) {
            CommonMethods.setBackground(getActivity(), linearLayoutFavorite, R.drawable.rect_visit);
            CommonMethods.setBackground(getActivity(), linearLayoutPhoto, R.drawable.rect_visit);
            CommonMethods.setBackground(getActivity(), linearLayoutNote, R.drawable.rect_visit);
            CommonMethods.setBackground(getActivity(), linearLayoutTicket, R.drawable.rect_visit_selected);
            CommonMethods.setBackground(getActivity(), linearLayoutDocument, R.drawable.rect_visit);
            CommonMethods.setBackground(getActivity(), linearLayoutEvents, R.drawable.rect_visit);

            checkedTextViewFavorite.setChecked(false);
            checkedTextViewPhoto.setChecked(false);
            checkedTextViewNote.setChecked(false);
            checkedTextViewTicket.setChecked(true);
            checkedTextViewDocument.setChecked(false);
            checkedTextViewEvents.setChecked(false);

            TicketAdapter adapter = new TicketAdapter(getActivity(), 0, new ArrayList<>(ticketList));
            mListView.setAdapter(adapter);

            if (ticketList.size() == 0) {
                mListView.setVisibility(View.GONE);
                textViewMessage.setText(getString(R.string.No_tickets_saved));
                textViewMessage.setVisibility(View.VISIBLE);
            } else {
                mListView.setVisibility(View.VISIBLE);
                textViewMessage.setVisibility(View.GONE);
            }
        } else if (position == 4) {
            CommonMethods.setBackground(getActivity(), linearLayoutFavorite, R.drawable.rect_visit);
            CommonMethods.setBackground(getActivity(), linearLayoutPhoto, R.drawable.rect_visit);
            CommonMethods.setBackground(getActivity(), linearLayoutNote, R.drawable.rect_visit);
            CommonMethods.setBackground(getActivity(), linearLayoutTicket, R.drawable.rect_visit);
            CommonMethods.setBackground(getActivity(), linearLayoutDocument, R.drawable.rect_visit_selected);
            CommonMethods.setBackground(getActivity(), linearLayoutEvents, R.drawable.rect_visit);

            checkedTextViewFavorite.setChecked(false);
            checkedTextViewPhoto.setChecked(false);
            checkedTextViewNote.setChecked(false);
            checkedTextViewTicket.setChecked(false);
            checkedTextViewDocument.setChecked(true);
            checkedTextViewEvents.setChecked(false);

            // DocumentAdapter takes no layout resource; its swipe row layout is chosen inside the
            // adapter.
            DocumentAdapter adapter = new DocumentAdapter(getActivity(), new ArrayList<>(documentList));
            mListView.setAdapter(adapter);

            if (documentList.size() == 0) {
                mListView.setVisibility(View.GONE);
                textViewMessage.setText(getString(R.string.No_documents_saved));
                textViewMessage.setVisibility(View.VISIBLE);
            } else {
                mListView.setVisibility(View.VISIBLE);
                textViewMessage.setVisibility(View.GONE);
            }
        } else if (position == 5) {
            CommonMethods.setBackground(getActivity(), linearLayoutFavorite, R.drawable.rect_visit);
            CommonMethods.setBackground(getActivity(), linearLayoutPhoto, R.drawable.rect_visit);
            CommonMethods.setBackground(getActivity(), linearLayoutNote, R.drawable.rect_visit);
            CommonMethods.setBackground(getActivity(), linearLayoutTicket, R.drawable.rect_visit);
            CommonMethods.setBackground(getActivity(), linearLayoutDocument, R.drawable.rect_visit);
            CommonMethods.setBackground(getActivity(), linearLayoutEvents, R.drawable.rect_visit_selected);

            checkedTextViewFavorite.setChecked(false);
            checkedTextViewPhoto.setChecked(false);
            checkedTextViewNote.setChecked(false);
            checkedTextViewTicket.setChecked(false);
            checkedTextViewDocument.setChecked(false);
            checkedTextViewEvents.setChecked(true);

            // Events are null-checked like exhibitors; a null list keeps the previous adapter in
            // place.
            if (eventList != null) {
                EventsAdapter adapter = new EventsAdapter(getActivity(), new ArrayList<>(eventList));
                mListView.setAdapter(adapter);

                if (eventList.size() == 0) {
                    mListView.setVisibility(View.GONE);
                    textViewMessage.setText(getString(R.string.No_events_saved));
                    textViewMessage.setVisibility(View.VISIBLE);
                } else {
                    mListView.setVisibility(View.VISIBLE);
                    textViewMessage.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * ArrayAdapter for saved exhibitors. Its `list` field is the same ArrayList passed to super,
     * so the clear and add calls in publishResults change exactly what getCount and getItem read.
     */
    private class ExhibitorAdapter extends ArrayAdapter<Exibitor> {

        private Activity activity;
        private List<Exibitor> list;
        private Filter filter;

        private ExhibitorAdapter(Activity context, int resource, List<Exibitor> list) {
            super(context, resource, list);
            this.activity = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            // A null list reports zero rows.
            return list == null ? 0 : list.size();
        }

        @Override
        public Exibitor getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses recycled rows through a ViewHolder stored in the row tag, so the child lookups
         * happen once per inflated row. Listeners are set again on every call, so a recycled row
         * acts on the item now bound to it.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View row = convertView;
            ViewHolder holder;

            if (row == null) {
                LayoutInflater inflater = activity.getLayoutInflater();
                // Inflated with a null parent, so the row's root layout parameters from the XML
                // are not applied.
                row = inflater.inflate(R.layout.listview_row_exhibitor_visit, null);
                holder = new ViewHolder();
                holder.textViewTitle = (TextView) row.findViewById(R.id.textViewTitle);
                holder.textViewDate = (TextView) row.findViewById(R.id.textViewDate);
                holder.imageButtonShare = (ImageButton) row.findViewById(R.id.imageButtonShare);
                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }

            // A null item leaves whatever text the recycled row showed before.
            final Exibitor object = getItem(position);
            if (object != null) {
                holder.textViewTitle.setText("" + object.getDescrizione());
                holder.textViewDate.setText("" + object.getDateTime());
            }

            holder.imageButtonShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Three fixed strings go to CommonMethods.flurry before the share chooser
                    // opens.
                    CommonMethods.flurry("La Mia Visita", "visit_share", "condivisione");
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/*");
                    // The subject carries the description as stored, while the body runs it
                    // through Html.fromHtml so markup tags become plain text before the ""
                    // concatenation turns it into a String.
                    intent.putExtra(Intent.EXTRA_SUBJECT, "" + object.getDescrizione());
                    intent.putExtra(Intent.EXTRA_TEXT, "" + Html.fromHtml(object.getDescrizione()));
                    startActivity(Intent.createChooser(intent, getString(R.string.Share_with)));
                }
            });

            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening a row fetches the exhibitor again by id from HomeActivity and passes
                    // that object, under the key "exibitor", to a new ExhibitorDetailsFragment; if
                    // the lookup returns null nothing opens.
                    CommonMethods.flurry("La Mia Visita", "visit_open_exhibitor", "apertura di una scheda di espositore");
                    if (object != null) {
                        Exibitor exibitor = ((HomeActivity) getActivity()).getExhibitor(object.getId());
                        if (exibitor != null) {
                            ExhibitorDetailsFragment fragment = new ExhibitorDetailsFragment();
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("exibitor", exibitor);
                            fragment.setArguments(bundle);
                            mListener.setContentFragment(fragment, true);
                        }
                    }
                }
            });

            return row;
        }

        /**
         * The filter is created once, on first use, and takes a snapshot of the adapter list at
         * that moment. Later queries search that snapshot and not the list already narrowed, so
         * filtering "ab" and then "a" still searches every original exhibitor.
         */
        @Override
        public Filter getFilter() {
            if (filter == null)
                filter = new AppFilter<>(list);
            return filter;
        }

        /**
         * Filter that keeps its own copy of the items; the type parameter T is used only in the
         * cast inside publishResults.
         */
        private class AppFilter<T> extends Filter {

            /**
             * Full item snapshot, separate from the adapter list, so clearing the adapter list
             * does not empty it.
             */
            private ArrayList<Exibitor> sourceObjects;

            public AppFilter(List<Exibitor> objects) {
                sourceObjects = new ArrayList<>();
                synchronized (this) {
                    sourceObjects.addAll(objects);
                }
            }

            @Override
            protected FilterResults performFiltering(CharSequence chars) {
                // The query and each description are lower-cased with the default locale, so
                // matching ignores case: "pla" matches "Plast Srl".
                String filterSeq = chars.toString().toLowerCase();
                FilterResults result = new FilterResults();
                if (filterSeq != null && filterSeq.length() > 0) {
                    ArrayList<Exibitor> filter = new ArrayList<>();

                    // Keeps items whose description contains the query anywhere, in snapshot
                    // order.
                    for (Exibitor object : sourceObjects) {
                        // the filtering itself:
                        if (object.getDescrizione().toString().toLowerCase().contains(filterSeq))
                            filter.add(object);
                    }
                    result.count = filter.size();
                    result.values = filter;
                } else {
                    // add all objects
                    synchronized (this) {
                        // An empty query returns the snapshot itself; publishResults only copies
                        // its elements into the adapter list, so the snapshot is not altered.
                        result.values = sourceObjects;
                        result.count = sourceObjects.size();
                    }
                }
                return result;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread and replaces the adapter content with the result, e.g. a
                // snapshot of 10 with 3 matches leaves 3 rows. ArrayAdapter's clear and add each
                // notify the list by default, and the closing notifyDataSetInvalidated makes the
                // list rebuild its rows.
                ArrayList<T> filtered = (ArrayList<T>) results.values;
                ExhibitorAdapter.this.notifyDataSetChanged();
                ExhibitorAdapter.this.clear();

                int l = filtered.size();
                // Adds results one at a time through the adapter, so they land in the shared
                // `list` field.
                for (int i = 0; i < l; i++)
                    ExhibitorAdapter.this.add((Exibitor) filtered.get(i));

                ExhibitorAdapter.this.notifyDataSetInvalidated();
            }
        }

        /**
         * Row view cache for exhibitor rows: title, date and share button.
         */
        class ViewHolder {
            TextView textViewTitle, textViewDate;
            ImageButton imageButtonShare;
        }
    }

    /**
     * ArrayAdapter for saved photos; same structure as ExhibitorAdapter, but rows show the stored
     * image and sharing attaches the picture itself.
     */
    private class PhotoAdapter extends ArrayAdapter<Photo> {

        private Activity activity;
        private List<Photo> list;
        private Filter filter;

        private PhotoAdapter(Activity context, int resource, List<Photo> list) {
            super(context, resource, list);
            this.activity = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            // No null guard here: the list comes from currentView's ArrayList copy.
            return list.size();
        }

        @Override
        public Photo getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Same ViewHolder reuse as the exhibitor rows, using the ticket row layout with its image
         * view.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View row = convertView;
            ViewHolder holder;

            if (row == null) {
                LayoutInflater inflater = activity.getLayoutInflater();
                row = inflater.inflate(R.layout.listview_row_ticket_visit, null);
                holder = new ViewHolder();
                holder.imageViewTicket = (SimpleDraweeView) row.findViewById(R.id.imageViewTicket);
                holder.textViewExhibitor = (TextView) row.findViewById(R.id.textViewExhibitor);
                holder.textViewDate = (TextView) row.findViewById(R.id.textViewDate);
                holder.imageButtonShare = (ImageButton) row.findViewById(R.id.imageButtonShare);
                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }

            final Photo object = getItem(position);
            if (object != null) {
                if (object.getPhoto() != null){
                    Uri uri = Uri.parse("file://" + object.getPhoto());
                    holder.imageViewTicket.setImageURI(uri);
                }
                holder.textViewExhibitor.setText(object.getDescrizione());
                holder.textViewDate.setText(object.getDateTime());
            }

            holder.imageButtonShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonMethods.flurry("La Mia Visita", "visit_share", "condivisione");
                    // Sharing first decodes the file again through Fresco's image pipeline rather
                    // than reading the drawee, so a decoded Bitmap can be handed to MediaStore.
                    ImageRequest imageRequest = ImageRequestBuilder
                            .newBuilderWithSource(Uri.parse("file://" + object.getPhoto()))
                            .setProgressiveRenderingEnabled(true).build();
                    ImagePipeline imagePipeline = Fresco.getImagePipeline();
                    DataSource<CloseableReference<CloseableImage>>
                            dataSource = imagePipeline.fetchDecodedImage(imageRequest, activity);

                    // CallerThreadExecutor runs the callback on whichever thread delivers the
                    // result, so the intent is built there without switching threads.
                    dataSource.subscribe(new BaseBitmapDataSubscriber() {
                        @Override
                        public void onNewResultImpl(@Nullable Bitmap bitmap) {
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("image/*");
                            intent.putExtra(Intent.EXTRA_SUBJECT, "" + object.getDescrizione());
                            intent.putExtra(Intent.EXTRA_TEXT, "" + Html.fromHtml(object.getDescrizione()));
                            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                            // MediaStore.Images.Media.insertImage saves the bitmap to the shared
                            // image store and returns a content URI string, which is attached as
                            // EXTRA_STREAM for the receiving app.
                            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bitmap, "photo.jpg", null)));
                            startActivity(Intent.createChooser(intent, getString(R.string.Share_with)));
                        }

                        // A failed decode does nothing, so no chooser opens.
                        @Override
                        public void onFailureImpl(DataSource dataSource) {
                        }
                    }, CallerThreadExecutor.getInstance());
                }
            });

            return row;
        }

        /**
         * Same lazy, snapshot-once filter as the exhibitor adapter.
         */
        @Override
        public Filter getFilter() {
            if (filter == null)
                filter = new AppFilter<>(list);
            return filter;
        }

        /**
         * Photo filter: items are matched on their description, case-insensitively.
         */
        private class AppFilter<T> extends Filter {

            private ArrayList<Photo> sourceObjects;

            public AppFilter(List<Photo> objects) {
                sourceObjects = new ArrayList<>();
                synchronized (this) {
                    sourceObjects.addAll(objects);
                }
            }

            @Override
            protected FilterResults performFiltering(CharSequence chars) {
                String filterSeq = chars.toString().toLowerCase();
                FilterResults result = new FilterResults();
                if (filterSeq != null && filterSeq.length() > 0) {
                    ArrayList<Photo> filter = new ArrayList<>();

                    // Keeps photos whose description contains the lower-cased query.
                    for (Photo object : sourceObjects) {
                        // the filtering itself:
                        if (object.getDescrizione().toString().toLowerCase().contains(filterSeq))
                            filter.add(object);
                    }
                    result.count = filter.size();
                    result.values = filter;
                } else {
                    // add all objects
                    synchronized (this) {
                        result.values = sourceObjects;
                        result.count = sourceObjects.size();
                    }
                }
                return result;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replaces the adapter content with the result through clear and add, then
                // invalidates so rows are rebuilt.
                ArrayList<T> filtered = (ArrayList<T>) results.values;
                PhotoAdapter.this.notifyDataSetChanged();
                PhotoAdapter.this.clear();

                int l = filtered.size();
                for (int i = 0; i < l; i++)
                    PhotoAdapter.this.add((Photo) filtered.get(i));

                PhotoAdapter.this.notifyDataSetInvalidated();
            }
        }

        /**
         * Row view cache for the image rows: picture, caption, date and share button.
         */
        class ViewHolder {
            SimpleDraweeView imageViewTicket;
            TextView textViewExhibitor, textViewDate;
            ImageButton imageButtonShare;
        }
    }

    /**
     * ArrayAdapter for saved notes; the search matches the note text rather than any description.
     */
    private class NoteAdapter extends ArrayAdapter<Note> {

        private Activity activity;
        private List<Note> list;
        private Filter filter;

        private NoteAdapter(Activity context, int resource, List<Note> list) {
            super(context, resource, list);
            this.activity = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Note getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows show the note, the exhibitor description and pavilion, and the note's date and
         * time.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View row = convertView;
            ViewHolder holder;

            if (row == null) {
                LayoutInflater inflater = activity.getLayoutInflater();
                row = inflater.inflate(R.layout.listview_row_note_visit, null);
                holder = new ViewHolder();
                holder.textViewNote = (TextView) row.findViewById(R.id.textViewNote);
                holder.textViewExhibitorDescription = (TextView) row.findViewById(R.id.textViewExhibitorDescription);
                holder.textViewExhibitorPavilion = (TextView) row.findViewById(R.id.textViewExhibitorPavilion);
                holder.textViewDate = (TextView) row.findViewById(R.id.textViewDate);
                holder.imageButtonShare = (ImageButton) row.findViewById(R.id.imageButtonShare);
                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }

            final Note object = getItem(position);
            if (object != null) {
                holder.textViewNote.setText(object.getNote());
                holder.textViewExhibitorDescription.setText(object.getExhibitorDescription());
                holder.textViewExhibitorPavilion.setText(object.getExhibitorPavilion());
                holder.textViewDate.setText(object.getDateTime());
            }

            holder.imageButtonShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonMethods.flurry("La Mia Visita", "visit_share", "condivisione");
                    // The share subject and body both come from the note text, the body after
                    // Html.fromHtml.
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_SUBJECT, "" + object.getNote());
                    intent.putExtra(Intent.EXTRA_TEXT, "" + Html.fromHtml(object.getNote()));
                    startActivity(Intent.createChooser(intent, getString(R.string.Share_with)));
                }
            });

            return row;
        }

        /**
         * Same lazy, snapshot-once filter as the other adapters.
         */
        @Override
        public Filter getFilter() {
            if (filter == null)
                filter = new AppFilter<>(list);
            return filter;
        }

        private class AppFilter<T> extends Filter {

            private ArrayList<Note> sourceObjects;

            public AppFilter(List<Note> objects) {
                sourceObjects = new ArrayList<>();
                synchronized (this) {
                    sourceObjects.addAll(objects);
                }
            }

            @Override
            protected FilterResults performFiltering(CharSequence chars) {
                String filterSeq = chars.toString().toLowerCase();
                FilterResults result = new FilterResults();
                if (filterSeq != null && filterSeq.length() > 0) {
                    ArrayList<Note> filter = new ArrayList<>();

                    // Matches notes whose text contains the lower-cased query.
                    for (Note object : sourceObjects) {
                        // the filtering itself:
                        if (object.getNote().toString().toLowerCase().contains(filterSeq))
                            filter.add(object);
                    }
                    result.count = filter.size();
                    result.values = filter;
                } else {
                    // add all objects
                    synchronized (this) {
                        result.values = sourceObjects;
                        result.count = sourceObjects.size();
                    }
                }
                return result;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Clears the adapter's list and refills it with the matching notes, then
                // invalidates the list.
                ArrayList<T> filtered = (ArrayList<T>) results.values;
                NoteAdapter.this.notifyDataSetChanged();
                NoteAdapter.this.clear();

                int l = filtered.size();
                for (int i = 0; i < l; i++)
                    NoteAdapter.this.add((Note) filtered.get(i));

                NoteAdapter.this.notifyDataSetInvalidated();
            }
        }

        /**
         * Row view cache for note rows.
         */
        class ViewHolder {
            TextView textViewNote, textViewExhibitorDescription, textViewExhibitorPavilion, textViewDate;
            ImageButton imageButtonShare;
        }
    }

    /**
     * ArrayAdapter for saved tickets; works like PhotoAdapter but reads the image path from
     * getTicket.
     */
    private class TicketAdapter extends ArrayAdapter<Ticket> {

        private Activity activity;
        private List<Ticket> list;
        private Filter filter;

        private TicketAdapter(Activity context, int resource, List<Ticket> list) {
            super(context, resource, list);
            this.activity = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Ticket getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View row = convertView;
            ViewHolder holder;

            if (row == null) {
                LayoutInflater inflater = activity.getLayoutInflater();
                row = inflater.inflate(R.layout.listview_row_ticket_visit, null);
                holder = new ViewHolder();
                holder.imageViewTicket = (SimpleDraweeView) row.findViewById(R.id.imageViewTicket);
                holder.textViewExhibitor = (TextView) row.findViewById(R.id.textViewExhibitor);
                holder.textViewDate = (TextView) row.findViewById(R.id.textViewDate);
                holder.imageButtonShare = (ImageButton) row.findViewById(R.id.imageButtonShare);
                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }

            final Ticket object = getItem(position);
            if (object != null) {
                // A ticket without an image path shows its text only and keeps the image the
                // recycled row had.
                if (object.getTicket() != null){
                    Uri uri = Uri.parse("file://" + object.getTicket());
                    holder.imageViewTicket.setImageURI(uri);
                }
                holder.textViewExhibitor.setText(object.getDescrizione());
                holder.textViewDate.setText(object.getDateTime());
            }

            holder.imageButtonShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonMethods.flurry("La Mia Visita", "visit_share", "condivisione");
                    // Sharing decodes the ticket image through Fresco, then stores it in
                    // MediaStore to get a content URI, as PhotoAdapter does.
                    ImageRequest imageRequest = ImageRequestBuilder
                            .newBuilderWithSource(Uri.parse("file://" + object.getTicket()))
                            .setProgressiveRenderingEnabled(true).build();
                    ImagePipeline imagePipeline = Fresco.getImagePipeline();
                    DataSource<CloseableReference<CloseableImage>>
                            dataSource = imagePipeline.fetchDecodedImage(imageRequest, activity);

                    dataSource.subscribe(new BaseBitmapDataSubscriber() {
                        @Override
                        public void onNewResultImpl(@Nullable Bitmap bitmap) {
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("image/*");
                            intent.putExtra(Intent.EXTRA_SUBJECT, "" + object.getDescrizione());
                            intent.putExtra(Intent.EXTRA_TEXT, "" + Html.fromHtml(object.getDescrizione()));
                            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bitmap, "photo.jpg", null)));
                            startActivity(Intent.createChooser(intent, getString(R.string.Share_with)));
                        }

                        // On decode failure nothing is shared.
                        @Override
                        public void onFailureImpl(DataSource dataSource) {
                        }
                    }, CallerThreadExecutor.getInstance());
                }
            });

            return row;
        }

        /**
         * Created once and snapshots the ticket list at that moment.
         */
        @Override
        public Filter getFilter() {
            if (filter == null)
                filter = new AppFilter<>(list);
            return filter;
        }

        private class AppFilter<T> extends Filter {

            private ArrayList<Ticket> sourceObjects;

            public AppFilter(List<Ticket> objects) {
                sourceObjects = new ArrayList<>();
                synchronized (this) {
                    sourceObjects.addAll(objects);
                }
            }

            @Override
            protected FilterResults performFiltering(CharSequence chars) {
                String filterSeq = chars.toString().toLowerCase();
                FilterResults result = new FilterResults();
                if (filterSeq != null && filterSeq.length() > 0) {
                    ArrayList<Ticket> filter = new ArrayList<>();

                    // Tickets are matched on their description, case-insensitively.
                    for (Ticket object : sourceObjects) {
                        // the filtering itself:
                        if (object.getDescrizione().toString().toLowerCase().contains(filterSeq))
                            filter.add(object);
                    }
                    result.count = filter.size();
                    result.values = filter;
                } else {
                    // add all objects
                    synchronized (this) {
                        result.values = sourceObjects;
                        result.count = sourceObjects.size();
                    }
                }
                return result;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replaces the adapter's ticket list with the filtered items and refreshes.
                ArrayList<T> filtered = (ArrayList<T>) results.values;
                TicketAdapter.this.notifyDataSetChanged();
                TicketAdapter.this.clear();

                int l = filtered.size();
                for (int i = 0; i < l; i++)
                    TicketAdapter.this.add((Ticket) filtered.get(i));

                TicketAdapter.this.notifyDataSetInvalidated();
            }
        }

        /**
         * Row view cache shared in shape with the photo rows.
         */
        class ViewHolder {
            SimpleDraweeView imageViewTicket;
            TextView textViewExhibitor, textViewDate;
            ImageButton imageButtonShare;
        }
    }

    /**
     * Swipe list adapter for saved documents. BaseSwipeAdapter calls generateView to create a row
     * when none is recycled and fillValues to bind a position on every display, so per-row wiring
     * that depends on position happens in fillValues or is resolved at click time.
     */
    private class DocumentAdapter extends BaseSwipeAdapter {

        private Activity mContext;
        /**
         * The same ArrayList currentView built; the filter clears and refills it in place.
         */
        ArrayList<Document> mList;
        private Filter filter;

        private DocumentAdapter(Activity context, ArrayList<Document> list) {
            mContext = context;
            mList = list;
        }

        @Override
        public int getSwipeLayoutResourceId(int position) {
            return R.id.swipe;
        }

        @Override
        public View generateView(final int position, final ViewGroup parent) {
            // A new row view: swipe behaviour and the download actions are wired here once per
            // created row.
            View v = LayoutInflater.from(mContext).inflate(R.layout.listview_row_document_visit, null);
            SwipeLayout swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
            swipeLayout.addSwipeListener(new SimpleSwipeListener() {
                @Override
                public void onOpen(SwipeLayout layout) {
                    // Opening the swipe plays a 500 ms Tada animation, after 100 ms, on the
                    // download icon and its label.
                    YoYo.with(Techniques.Tada).duration(500).delay(100).playOn(layout.findViewById(R.id.imageViewDownload));
                    YoYo.with(Techniques.Tada).duration(500).delay(100).playOn(layout.findViewById(R.id.textViewDownload));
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
                    // When the finger is lifted with the row fully open, a close is posted 50 ms
                    // later, so a row never stays swiped open.
                    if (swipeLayout.getOpenStatus() == SwipeLayout.Status.Open) {
                        swipeLayout.postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        swipeLayout.close();
                                    }
                                }, 50);
                    }
                }
            });
            // Double clicks are caught and do nothing.
            swipeLayout.setOnDoubleClickListener(new SwipeLayout.DoubleClickListener() {
                @Override
                public void onDoubleClick(SwipeLayout layout, boolean surface) {
                }
            });

            ImageView imageViewDownload = (ImageView) v.findViewById(R.id.imageViewDownload);
            TextView textViewDownload = (TextView) v.findViewById(R.id.textViewDownload);

            final Document object = getItem(position);
            // The position is looked up from the list at click time instead of using the
            // generateView argument, since a recycled row can later show another item; the file
            // name of that item is passed to a new DownloadDocument's execute.
            imageViewDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new DownloadDocument(mContext).execute(getItem(mListView.getPositionForView(view)).getNomeFile());
                }
            });
            textViewDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new DownloadDocument(mContext).execute(getItem(mListView.getPositionForView(view)).getNomeFile());
                }
            });
            return v;
        }

        /**
         * Binds one document to a row on each display: title, exhibitor and date, plus the share
         * and open actions for that item.
         */
        @Override
        public void fillValues(int position, View convertView) {
            TextView textViewTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
            TextView textViewExhibitor = (TextView) convertView.findViewById(R.id.textViewExhibitor);
            TextView textViewDate = (TextView) convertView.findViewById(R.id.textViewDate);
            ImageButton imageButtonShare = (ImageButton) convertView.findViewById(R.id.imageButtonShare);

            final Document object = getItem(position);
            textViewTitle.setText("" + object.getTitolo());
            textViewExhibitor.setText("" + object.getExhibitor());
            textViewDate.setText("" + object.getDateTime());

            imageButtonShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonMethods.flurry("La Mia Visita", "visit_share", "condivisione");
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_SUBJECT, "" + object.getTitolo());
                    // The share body joins description, exhibitor and file name with blank lines
                    // before Html.fromHtml turns it into text.
                    intent.putExtra(Intent.EXTRA_TEXT, "" + Html.fromHtml(object.getDescrizione() + "\n\n" + object.getExhibitor() + "\n\n" + object.getNomeFile()));
                    startActivity(Intent.createChooser(intent, getString(R.string.Share_with)));
                }
            });

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the row opens DocumentDetailsFragment with the document under the
                    // key "document".
                    CommonMethods.flurry("La Mia Visita", "visit_open_doc", "apertura di una scheda di documento");
                    if (object != null) {
                        DocumentDetailsFragment fragment = new DocumentDetailsFragment();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("document", object);
                        fragment.setArguments(bundle);
                        mListener.setContentFragment(fragment, true);
                    }
                }
            });
        }

        @Override
        public int getCount() {
            // No null guard: currentView always passes a new ArrayList.
            return mList.size();
        }

        @Override
        public Document getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Not an override here; the fragment's search code calls it directly after casting the
         * adapter.
         */
        public Filter getFilter() {
            if (filter == null)
                filter = new AppFilter<>(mList);
            return filter;
        }

        /**
         * Document filter: titles are matched case-insensitively against the query.
         */
        private class AppFilter<T> extends Filter {

            private ArrayList<Document> sourceObjects;

            public AppFilter(List<Document> objects) {
                sourceObjects = new ArrayList<>();
                synchronized (this) {
                    sourceObjects.addAll(objects);
                }
            }

            @Override
            protected FilterResults performFiltering(CharSequence chars) {
                String filterSeq = chars.toString().toLowerCase();
                FilterResults result = new FilterResults();
                if (filterSeq != null && filterSeq.length() > 0) {
                    ArrayList<Document> filter = new ArrayList<>();

                    // Keeps documents whose title contains the lower-cased query.
                    for (Document object : sourceObjects) {
                        // the filtering itself:
                        if (object.getTitolo().toString().toLowerCase().contains(filterSeq))
                            filter.add(object);
                    }
                    result.count = filter.size();
                    result.values = filter;
                } else {
                    // add all objects
                    synchronized (this) {
                        result.values = sourceObjects;
                        result.count = sourceObjects.size();
                    }
                }
                return result;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // BaseSwipeAdapter has no clear or add, so the list field is emptied and refilled
                // directly, then the list is invalidated so rows are rebuilt.
                ArrayList<T> filtered = (ArrayList<T>) results.values;
                DocumentAdapter.this.notifyDataSetChanged();
                DocumentAdapter.this.mList.clear();

                int l = filtered.size();
                for (int i = 0; i < l; i++)
                    DocumentAdapter.this.mList.add((Document) filtered.get(i));

                DocumentAdapter.this.notifyDataSetInvalidated();
            }
        }

    }

    /**
     * Swipe list adapter for saved events. Swiping a row reveals a favourite toggle that calls
     * addFavorite; its result decides the icon and label, and a removal drops the event from this
     * adapter's list.
     */
    private class EventsAdapter extends BaseSwipeAdapter {

        private Activity mContext;
        /**
         * The currentView copy of the event list; addFavorite removes from it and the filter
         * refills it.
         */
        ArrayList<Event> eventsList;
        private Filter filter;

        private EventsAdapter(Activity context, ArrayList<Event> eventsList) {
            mContext = context;
            this.eventsList = eventsList;
        }

        @Override
        public int getSwipeLayoutResourceId(int position) {
            return R.id.swipe;
        }

        @Override
        public View generateView(final int position, final ViewGroup parent) {
            // Creates an event row once per new view, wires the swipe behaviour and the favourite
            // toggle.
            View v = LayoutInflater.from(mContext).inflate(R.layout.listview_row_events, null);
            SwipeLayout swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
            swipeLayout.addSwipeListener(new SimpleSwipeListener() {
                @Override
                public void onOpen(SwipeLayout layout) {
                    // Opening the swipe animates the favourite icon and label with a 500 ms Tada
                    // after 100 ms.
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
                    // A row released fully open closes itself 50 ms later.
                    if (swipeLayout.getOpenStatus() == SwipeLayout.Status.Open) {
                        swipeLayout.postDelayed(
                                new Runnable() {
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

            final Event object = getItem(position);
            // The database is asked whether this event is stored: if so the icon shows delete in
            // yellow with deleted_from_preference, otherwise add in white with add_preference.
            Event e = DatabaseManager.getInstance().getEvent(object);
            if (e != null) {
                CommonMethods.setBackground(mContext, imageView, R.drawable.ic_delete_programm);
                textView.setTextColor(Color.YELLOW);
                textView.setText(mContext.getString(R.string.deleted_from_preference));
            } else {
                CommonMethods.setBackground(mContext, imageView, R.drawable.ic_add_programm);
                textView.setTextColor(Color.WHITE);
                textView.setText(mContext.getString(R.string.add_preference));
            }

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The event is taken from the list position at click time. addFavorite returns
                    // 1 after adding (icon turns to delete), 2 after deleting (icon back to add,
                    // and the list refreshes because the event left eventsList), and 0 on failure,
                    // which leaves the row as it was.
                    int res = addFavorite(getItem(mListView.getPositionForView(view)), eventsList);
                    if (res == 1) {
                        CommonMethods.setBackground(mContext, imageView, R.drawable.ic_delete_programm);
                        textView.setTextColor(Color.YELLOW);
                        textView.setText(mContext.getString(R.string.delete_preference));
                    }
                    if (res == 2) {
                        CommonMethods.setBackground(mContext, imageView, R.drawable.ic_add_programm);
                        textView.setTextColor(Color.WHITE);
                        textView.setText(mContext.getString(R.string.add_preference));
                        notifyDataSetChanged();
                    }
                }
            });

            // The label repeats the icon's handling, so either can be tapped.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int res = addFavorite(getItem(mListView.getPositionForView(view)), eventsList);
                    if (res == 1) {
                        CommonMethods.setBackground(mContext, imageView, R.drawable.ic_delete_programm);
                        textView.setTextColor(Color.YELLOW);
                        textView.setText(mContext.getString(R.string.delete_preference));
                    }
                    if (res == 2) {
                        CommonMethods.setBackground(mContext, imageView, R.drawable.ic_add_programm);
                        textView.setTextColor(Color.WHITE);
                        textView.setText(mContext.getString(R.string.add_preference));
                        notifyDataSetChanged();
                    }
                }
            });

            return v;
        }

        /**
         * Binds one event on each display. Rows alternate backgrounds: odd positions use color3
         * and even ones white, e.g. position 3 is coloured and position 4 is white.
         */
        @Override
        public void fillValues(int position, View convertView) {
            final RelativeLayout relativeLayoutFront = (RelativeLayout) convertView.findViewById(R.id.relativeLayoutFront);

            if (position % 2 == 1) {
                relativeLayoutFront.setBackgroundColor(getResources().getColor(R.color.color3));
            } else {
                relativeLayoutFront.setBackgroundColor(Color.WHITE);
            }

            final TextView textViewTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
            final TextView textViewTimePosition = (TextView) convertView.findViewById(R.id.textViewTimePosition);

            final Event event = getItem(position);
            // The event is stored in the front layout's tag so the click opens the event currently
            // bound there, even after the row was reused.
            relativeLayoutFront.setTag(event);

            // A language containing "it" shows getNome, otherwise one containing "en" shows
            // getNomeAlt; any other value leaves the previous title in the row.
            String language = CommonMethods.getStringFromDefaults(getActivity(), "language");
            if (language.contains("it")) {
                textViewTitle.setText("" + event.getNome());
            } else if (language.contains("en")) {
                textViewTitle.setText("" + event.getNomeAlt());
            }
            // The second line joins the time and the location with " - ".
            textViewTimePosition.setText(event.getTime() + " - " + event.getUbicazione());

            relativeLayoutFront.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a row opens EventDetailsFragment with the tagged event under the key
                    // "event".
                    CommonMethods.flurry("La Mia Visita", "visit_open_event", "apertura di una scheda di evento");
                    if (v.getTag() != null) {
                        Event event = (Event) v.getTag();
                        if (event != null) {
                            EventDetailsFragment fragment = new EventDetailsFragment();
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("event", event);
                            fragment.setArguments(bundle);
                            mListener.setContentFragment(fragment, true);
                        }
                    }
                }
            });
        }

        @Override
        public int getCount() {
            return eventsList.size();
        }

        @Override
        public Event getItem(int position) {
            return eventsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Same lazy, snapshot-once filter pattern.
         */
        public Filter getFilter() {
            if (filter == null)
                filter = new AppFilter<>(eventsList);
            return filter;
        }

        private class AppFilter<T> extends Filter {

            private ArrayList<Event> sourceObjects;

            public AppFilter(List<Event> objects) {
                sourceObjects = new ArrayList<>();
                synchronized (this) {
                    sourceObjects.addAll(objects);
                }
            }

            @Override
            protected FilterResults performFiltering(CharSequence chars) {
                String filterSeq = chars.toString().toLowerCase();
                FilterResults result = new FilterResults();
                if (filterSeq != null && filterSeq.length() > 0) {
                    ArrayList<Event> filter = new ArrayList<>();

                    // Events are matched only on getNome, whichever language the title shows.
                    for (Event object : sourceObjects) {
                        // the filtering itself:
                        if (object.getNome().toString().toLowerCase().contains(filterSeq))
                            filter.add(object);
                    }
                    result.count = filter.size();
                    result.values = filter;
                } else {
                    // add all objects
                    synchronized (this) {
                        result.values = sourceObjects;
                        result.count = sourceObjects.size();
                    }
                }
                return result;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Empties the event list and refills it with the matches, then invalidates the
                // list.
                ArrayList<T> filtered = (ArrayList<T>) results.values;
                EventsAdapter.this.notifyDataSetChanged();
                EventsAdapter.this.eventsList.clear();

                int l = filtered.size();
                for (int i = 0; i < l; i++)
                    EventsAdapter.this.eventsList.add((Event) filtered.get(i));

                EventsAdapter.this.notifyDataSetInvalidated();
            }
        }

    }

    /**
     * ArrayAdapter for notes with sticky date headers and a section index for fast scrolling;
     * sections are computed once in the constructor from the list and the map passed in.
     */
    private class NoteHeaderAdapter extends ArrayAdapter<Note> implements StickyListHeadersAdapter, SectionIndexer {

        private Activity activity;
        private List<Note> mList;
        private Filter filter;
        /**
         * Start position of each section in list order, filled by getSectionIndices.
         */
        private int[] mSectionIndices;
        private String[] mSectionLetters;
        /**
         * Notes grouped by key; only its keys are used, as the section labels.
         */
        Map<String, List<Note>> mMap;

        /**
         * The list must not be empty: getSectionIndices reads element 0, which throws
         * IndexOutOfBoundsException on an empty list.
         */
        private NoteHeaderAdapter(Activity context, int resource, List<Note> list, Map<String, List<Note>> map) {
            super(context, resource, list);
            this.activity = context;
            this.mList = list;
            this.mMap = map;
            mSectionIndices = getSectionIndices();
            mSectionLetters = getSectionLetters();
        }

        /**
         * Index 0 always starts a section; after that, a new section starts at each index whose
         * getDate() result differs, by the != test, from the last recorded one. The indices are
         * then copied into an int array.
         */
        private int[] getSectionIndices() {
            ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
            String lastFirstChar = mList.get(0).getDate();
            sectionIndices.add(0);
            for (int i = 1; i < mList.size(); i++) {
                if (mList.get(i).getDate() != lastFirstChar) {
                    lastFirstChar = mList.get(i).getDate();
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
         * One label per map key, in the map's iteration order.
         */
        private String[] getSectionLetters() {
            String[] letters = new String[mMap.size()];
            int i = 0;
            for (String key : mMap.keySet())
                letters[i++] = "" + key;
            return letters;
        }

        @Override
        public Object[] getSections() {
            Log.e("", "Object[] getSections() " + mSectionLetters.length);
            return mSectionLetters;
        }

        /**
         * Clamps the section into range before the lookup, e.g. with starts [0, 4, 9], section 7
         * returns 9 and section -1 returns 0; no sections gives 0.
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
         * Finds the first start beyond the position and returns the section before it, e.g. with
         * starts [0, 4, 9], position 5 gives 1 and position 12 gives 2.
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
         * Header views are created once and then reused; their colours come from the
         * "exhibitor_background" and "exhibitor_text" settings, defaulting to white and black.
         * Color.parseColor throws IllegalArgumentException on a string it cannot parse.
         */
        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            HeaderViewHolder holder;
            if (convertView == null) {
                holder = new HeaderViewHolder();
                convertView = LayoutInflater.from(activity).inflate(R.layout.header_pavilion, null);
                holder.relativeLayoutPavilion = (RelativeLayout) convertView.findViewById(R.id.relativeLayoutPavilion);
                holder.text = (TextView) convertView.findViewById(R.id.textViewHeader);
                String cat_second_background = CommonMethods.getStringFromDefaults(activity, "exhibitor_background");
                int cat_second_backgroundColor = Color.WHITE;
                if (cat_second_background != null) {
                    cat_second_backgroundColor = Color.parseColor(cat_second_background);
                }
                holder.relativeLayoutPavilion.setBackgroundColor(cat_second_backgroundColor);
                String cat_second_text = CommonMethods.getStringFromDefaults(activity, "exhibitor_text");
                int cat_second_textColor = Color.BLACK;
                if (cat_second_text != null) {
                    cat_second_textColor = Color.parseColor(cat_second_text);
                }
                holder.text.setTextColor(cat_second_textColor);
                convertView.setTag(holder);
            } else {
                holder = (HeaderViewHolder) convertView.getTag();
            }
            // header text is the note's date
            CharSequence headerChar = mList.get(position).getDate();
            // The header text is the date of the note at this position.
            holder.text.setText(headerChar);
            return convertView;
        }

        /**
         * The header id is the character code of the date's first character, e.g. "12/05" gives
         * '1' = 49; adjacent notes with the same id share one header, so "12/05" and "15/05"
         * appear under the same header. An empty date string would throw.
         */
        @Override
        public long getHeaderId(int position) {
            // the first character of the date is the header id
            return mList.get(position).getDate().subSequence(0, 1).charAt(0);
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Note getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Same ViewHolder reuse as NoteAdapter, but the date line shows time and date together.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View row = convertView;
            ViewHolder holder;

            if (row == null) {
                LayoutInflater inflater = activity.getLayoutInflater();
                row = inflater.inflate(R.layout.listview_row_note_visit, null);
                holder = new ViewHolder();
                holder.textViewNote = (TextView) row.findViewById(R.id.textViewNote);
                holder.textViewExhibitorDescription = (TextView) row.findViewById(R.id.textViewExhibitorDescription);
                holder.textViewExhibitorPavilion = (TextView) row.findViewById(R.id.textViewExhibitorPavilion);
                holder.textViewDate = (TextView) row.findViewById(R.id.textViewDate);
                holder.imageButtonShare = (ImageButton) row.findViewById(R.id.imageButtonShare);
                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }

            final Note object = getItem(position);
            if (object != null) {
                holder.textViewNote.setText(object.getNote());
                holder.textViewExhibitorDescription.setText(object.getExhibitorDescription());
                holder.textViewExhibitorPavilion.setText(object.getExhibitorPavilion());
                holder.textViewDate.setText(object.getDateTime() + " " + object.getDate());
            }

            holder.imageButtonShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shares the note text as subject and, after Html.fromHtml, as body.
                    CommonMethods.flurry("La Mia Visita", "visit_share", "condivisione");
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_SUBJECT, "" + object.getNote());
                    intent.putExtra(Intent.EXTRA_TEXT, "" + Html.fromHtml(object.getNote()));
                    startActivity(Intent.createChooser(intent, getString(R.string.Share_with)));
                }
            });

            return row;
        }

        /**
         * Created once; snapshots the note list at first use.
         */
        @Override
        public Filter getFilter() {
            if (filter == null)
                filter = new AppFilter<>(mList);
            return filter;
        }

        private class AppFilter<T> extends Filter {

            private ArrayList<Note> sourceObjects;

            public AppFilter(List<Note> objects) {
                sourceObjects = new ArrayList<>();
                synchronized (this) {
                    sourceObjects.addAll(objects);
                }
            }

            @Override
            protected FilterResults performFiltering(CharSequence chars) {
                String filterSeq = chars.toString().toLowerCase();
                FilterResults result = new FilterResults();
                if (filterSeq != null && filterSeq.length() > 0) {
                    ArrayList<Note> filter = new ArrayList<>();

                    // Matches on the note text, as NoteAdapter does.
                    for (Note object : sourceObjects) {
                        // the filtering itself:
                        if (object.getNote().toString().toLowerCase().contains(filterSeq))
                            filter.add(object);
                    }
                    result.count = filter.size();
                    result.values = filter;
                } else {
                    // add all objects
                    synchronized (this) {
                        result.values = sourceObjects;
                        result.count = sourceObjects.size();
                    }
                }
                return result;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Goes through the ArrayAdapter's clear and add, so the shared mList is refilled;
                // the section arrays are not recomputed here.
                ArrayList<T> filtered = (ArrayList<T>) results.values;
                NoteHeaderAdapter.this.notifyDataSetChanged();
                NoteHeaderAdapter.this.clear();

                int l = filtered.size();
                for (int i = 0; i < l; i++)
                    NoteHeaderAdapter.this.add((Note) filtered.get(i));

                NoteHeaderAdapter.this.notifyDataSetInvalidated();
            }
        }

        class ViewHolder {
            TextView textViewNote, textViewExhibitorDescription, textViewExhibitorPavilion, textViewDate;
            ImageButton imageButtonShare;
        }

        /**
         * Header view cache: header text and the layout that takes the background colour.
         */
        class HeaderViewHolder {
            TextView text;
            RelativeLayout relativeLayoutPavilion;
        }
    }

    /**
     * Toggles an event in the saved favourites and reports the outcome: 1 added, 2 deleted, 0 for
     * a null event or a database call that returned 0 or less. On deletion the event is also
     * removed from the given list, so the caller's adapter can refresh.
     */
    private int addFavorite(Event object, List<Event> eventsList) {

        int result = 1;

        if (object != null) {
            Event e = DatabaseManager.getInstance().getEvent(object);
            if (e == null) {
                // A stored event counts as added only when addEvent returns a positive value.
                long x = DatabaseManager.getInstance().addEvent(object);
                if (x > 0) {

                    // After a successful add, the notice dialog appears only once per fragment
                    // tag; the flag is written right after show().
                    if (!CommonMethods.getBooleanFromDefaults(getActivity(), getTag() + "AlertDialog")) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                        alertDialogBuilder
                                .setMessage(getString(R.string.Added_this_event_to_favorite) + "\n\n" + getString(R.string.You_can_see_it_in_my_visit))
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.I_understand), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                })
                                .setNegativeButton(getString(R.string.see_my_vist), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // The second button replaces the content with a new visit
                                        // screen, passing false to setContentFragment, then closes
                                        // the dialog.
                                        mListener.setContentFragment(new VisitFragmentOld(), false);
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                        CommonMethods.writeToDefaults(getActivity(), getTag() + "AlertDialog", true);
                    }
                } else {
                    result = 0;
                }
            } else {
                // An event already stored is deleted by id; only a positive result removes it from
                // the list and reports 2, each case with its own snackbar message.
                long x = DatabaseManager.getInstance().deleteEvent(object.getId());
                if (x > 0) {
                    eventsList.remove(object);
                    SnackbarManager.show(Snackbar.with(getActivity()).text(getString(R.string.deleted_from_preference)));
                    result = 2;
                } else {
                    SnackbarManager.show(Snackbar.with(getActivity()).text(getString(R.string.not_deleted_from_preference)));
                    result = 0;
                }
            }
        } else {
            result = 0;
        }

        return result;
    }

    /**
     * Slides the help overlay up over 500 ms, making it visible as the animation starts.
     */
    private void showHelp() {
        YoYo.with(Techniques.SlideInUp).duration(500).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator arg0) {
                // getView() is checked again because the animation callback runs later, when the
                // view may already be destroyed.
                if (getView() != null) {
                    getView().findViewById(R.id.relativeLayoutHelp).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
            }
        }).playOn(getView().findViewById(R.id.relativeLayoutHelp));
    }

    /**
     * Stores the "Help" flag before the animation starts, so the overlay stays hidden next time
     * even if the animation is cut short.
     */
    private void hideHelp(View v) {
        CommonMethods.writeToDefaults(getActivity(), getTag() + "Help", true);
        YoYo.with(Techniques.SlideOutDown).duration(500).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator arg0) {
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                // The overlay is hidden only after the slide-down ends, and only if the view still
                // exists.
                if (getView() != null) {
                    getView().findViewById(R.id.relativeLayoutHelp).setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
            }
        }).playOn(v);
    }

}
