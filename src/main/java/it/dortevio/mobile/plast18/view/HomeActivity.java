/*
 * Runs the app's main screen as a single activity that swaps every screen in and out of one
 * content frame, driven by a side menu fetched from the backend and a four-button footer. At
 * startup it asks for location, Bluetooth, camera and storage permissions and starts the beacon
 * service once they are granted. It then builds the menu from the server, or from the cached
 * menu.json when offline, and starts background refreshes of the map and service files into the
 * app cache directory. Event and service data are refreshed by comparing a server timestamp with
 * one kept in shared preferences: events are streamed from JSON into a content provider, while
 * service and map files go through a download manager whose listener starts the matching parsing
 * step. Each start uploads visit items not yet synced, and a broadcast receiver turns beacon
 * sightings into dialogs or into notifications plus preference flags that onResume picks up.
 */
package it.dortevio.mobile.plast18.view;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.m039.beacon.keeper.service.BeaconService;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.enums.SnackbarType;
import com.special.ResideMenu.ResideMenu;
import com.special.ResideMenu.ResideMenuItem;
import com.thin.downloadmanager.DefaultRetryPolicy;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListener;
import com.thin.downloadmanager.RetryPolicy;
import com.thin.downloadmanager.ThinDownloadManager;
import com.tsengvn.typekit.TypekitContextWrapper;

import it.dortevio.mobile.plast18.R;
import it.dortevio.mobile.plast18.database.DBBaseColumns;
import it.dortevio.mobile.plast18.manager.CommonMethods;
import it.dortevio.mobile.plast18.manager.DatabaseManager;
import it.dortevio.mobile.plast18.manager.StorageUtils;
import it.dortevio.mobile.plast18.models.cache.CacheResponse;
import it.dortevio.mobile.plast18.models.cache.CreateDate;
import it.dortevio.mobile.plast18.models.cache.FCacheContentTimestamp;
import it.dortevio.mobile.plast18.models.category.Category;
import it.dortevio.mobile.plast18.models.category.Exibitor;
import it.dortevio.mobile.plast18.models.document.Document;
import it.dortevio.mobile.plast18.models.event.Event;
import it.dortevio.mobile.plast18.models.event.EventResponse;
import it.dortevio.mobile.plast18.models.map.MapResponse;
import it.dortevio.mobile.plast18.models.map.Masterplan;
import it.dortevio.mobile.plast18.models.map.Padiglioni;
import it.dortevio.mobile.plast18.models.matchmaking.MatchMakingResponse;
import it.dortevio.mobile.plast18.models.matchmaking.Meeting;
import it.dortevio.mobile.plast18.models.matchmaking.Response;
import it.dortevio.mobile.plast18.models.menu.Body;
import it.dortevio.mobile.plast18.models.menu.Header;
import it.dortevio.mobile.plast18.models.menu.Menu;
import it.dortevio.mobile.plast18.models.menu.MenuResponse;
import it.dortevio.mobile.plast18.models.menu.Res;
import it.dortevio.mobile.plast18.models.service.ServiceResponse;
import it.dortevio.mobile.plast18.models.visit.Note;
import it.dortevio.mobile.plast18.models.visit.Photo;
import it.dortevio.mobile.plast18.models.visit.Ticket;
import it.dortevio.mobile.plast18.models.visit.Visit;
import it.dortevio.mobile.plast18.view.document.DocumentDetailsFragment;
import it.dortevio.mobile.plast18.view.event.EventsFragment;
import it.dortevio.mobile.plast18.view.exhibitor.ExhibitorDetailsFragment;
import it.dortevio.mobile.plast18.view.exhibitor.ExhibitorsFragment;
import it.dortevio.mobile.plast18.view.info.InformationFragment;
import it.dortevio.mobile.plast18.view.map.InterestsFragment;
import it.dortevio.mobile.plast18.view.map.MasterMapFragment2;
import it.dortevio.mobile.plast18.view.matchmaking.AppointmentDetailsFragment;
import it.dortevio.mobile.plast18.view.matchmaking.AppointmentFragment;
import it.dortevio.mobile.plast18.view.matchmaking.MatchMakingFragment;
import it.dortevio.mobile.plast18.view.program.ProgramFragment;
import it.dortevio.mobile.plast18.view.registration.EditPersonalDataFragment;
import it.dortevio.mobile.plast18.view.registration.LoginFragment;
import it.dortevio.mobile.plast18.view.visit.VisitFragment2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.steamcrafted.loadtoast.LoadToast;

public class HomeActivity extends AppCompatActivity implements OnFragmentInteractionListener, View.OnClickListener {
    /**
     * Captured once when the class is initialised, before onCreate installs its own handler, so it
     * keeps whatever handler was in place before this activity. A second onCreate therefore chains
     * to that earlier handler and not to the one installed by the previous instance, which avoids
     * handlers calling each other in a loop.
     */
    private static final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    /**
     * Footer tab buttons. getMenu stores the matching Menu object in each one's tag, onClick reads
     * it back to open the screen, and showTab keeps at most one of them selected and unclickable.
     */
    private ImageButton imageButtonExhibitors;
    private ImageButton imageButtonEvents;
    private ImageButton imageButtonVisit;
    private ImageButton imageButtonProgram;
    private ResideMenu resideMenu;
    /**
     * Rebuilt by getMenu with one slot per menu entry, counted after the app's own login or
     * profile entries are appended; a slot stays null when the saved language contains neither
     * "it" nor "en", because no item is created for it.
     */
    private ResideMenuItem[] menuItem;
    private View tab;
    /**
     * Last Menu chosen in onClick. openMastermap, the success path of EVENT_DOWNLOAD and the event
     * branch of the download listener all pass this field to their fragments, so it is null until
     * the user has tapped an item that carries a Menu tag.
     */
    private Menu menu;
    /**
     * Progress toast shared by the menu, category, event and service loaders; each loader calls
     * show, success or error on this one instance, so concurrent loaders update the same toast.
     */
    private LoadToast loadToast;
    /**
     * Passed to ThinDownloadManager as its thread pool size, so the map, pavilion and service
     * files queued by this activity share four download threads.
     */
    private static final int DOWNLOAD_THREAD_POOL_SIZE = 4;
    private ThinDownloadManager downloadManager;
    /**
     * Download ids that MyDownloadStatusListener compares against to decide which parser to run;
     * both start at 0. serviceDownload is replaced by each request DOWNLOAD_SERVICE queues, and
     * its status is also queried before every map and pavilion download.
     */
    int eventDownload;
    int serviceDownload;
    /**
     * One listener and one retry policy shared by every DownloadRequest built here, so all
     * completions arrive in the same MyDownloadStatusListener instance and are told apart only by
     * id.
     */
    MyDownloadStatusListener myDownloadStatusListener = new MyDownloadStatusListener();
    RetryPolicy retryPolicy = new DefaultRetryPolicy();
    /**
     * Kept as a field so the TedPermission request in onCreate can hand it over; its grant
     * callback is the only place the beacon service is started.
     */
    PermissionListener permissionlistener;
    /**
     * Pavilion list from map.json, set by MAP_PARSING through setPadiglioni once its file callback
     * completes; it is null before that and stays null when map.json is missing, so readers of
     * getPadiglioni must handle null.
     */
    ArrayList<Padiglioni> padiglioni = null;

    /**
     * Wraps the base context with TypekitContextWrapper before anything is inflated, so the
     * library's font replacement applies to every view this activity creates, including the action
     * bar and menu inflated later in onCreate.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(TypekitContextWrapper.wrap(newBase));
    }

    /**
     * Builds the UI in a fixed order. loadToast and the footer views must exist before getMenu,
     * because its offline branch shows the toast at once and its callbacks tag the footer buttons
     * and may open the first screen. MAP_PARSING and SERVICE then start background refreshes that
     * do not replace the visible screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        //set uncaughtException
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            // Logs the crash with a tag built from a frame of the current thread's stack, then
            // hands the throwable to the previous default handler so the platform still handles
            // the crash as usual; when there was no previous handler it ends the process itself so
            // the app does not keep running in a broken state.
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                Log.e("Error" + Thread.currentThread().getStackTrace()[2], String.valueOf(e.getLocalizedMessage()), e);
                if (defaultHandler != null) {
                    defaultHandler.uncaughtException(thread, e);
                } else {
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
        });

        //Initialize and make the beacon library running
        permissionlistener = new PermissionListener() {
            // Beacon scanning starts only from this callback, after the permission check succeeds.
            // On denial nothing starts, TedPermission shows the denied message set below, and the
            // rest of the app keeps working without beacon sightings.
            @Override
            public void onPermissionGranted() {
                BeaconService.onApplicationCreate(HomeActivity.this);
            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
            }
        };
        // The result arrives later through permissionlistener; onCreate does not wait for it, so
        // the menu request and the map and service refreshes below may already be running when the
        // beacon service starts.
        new TedPermission(this)
                .setPermissionListener(permissionlistener)
                .setDeniedMessage(getString(R.string.If_you_reject_permission_you_can_not_use_this_service))
                .setPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.BLUETOOTH,
                        Manifest.permission.BLUETOOTH_ADMIN,
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_NETWORK_STATE
                )
                .check();

        // Flurry init
        FlurryAgent.setLogEnabled(true);
        // Verbose analytics logging is switched on before any session starts; sessions themselves
        // are opened in onStart and closed in onStop.
        FlurryAgent.setLogLevel(Log.VERBOSE);

        // Created before MAP_PARSING and SERVICE run, since both queue DownloadRequests on this
        // manager from their callbacks.
        downloadManager = new ThinDownloadManager(DOWNLOAD_THREAD_POOL_SIZE);

        //Set Main View
        loadToast = new LoadToast(this);
        // The toast is shifted 100 pixels down so it appears below the top edge of the screen.
        loadToast.setText(getString(R.string.Loading));
        loadToast.setTranslationY(100);
        // This color code is used as background color
        int cat_second_backgroundColor;
        // The background comes from the "exhibitor_background" preference. Color.parseColor throws
        // IllegalArgumentException on a string it cannot parse, so the stored value must be a
        // colour such as "#RRGGBB"; when the key is missing the toast falls back to gray.
        String cat_second_background = CommonMethods.getStringFromDefaults(this, "exhibitor_background");
        if (cat_second_background != null) {
            cat_second_backgroundColor = Color.parseColor(cat_second_background);
        } else {
            cat_second_backgroundColor = Color.GRAY;
        }
        loadToast.setTextColor(Color.BLACK).setBackgroundColor(cat_second_backgroundColor).setProgressColor(Color.WHITE);
        // The stock title and home icon are hidden so the inflated actionbar layout is the only
        // content of the bar.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        View v = getLayoutInflater().inflate(R.layout.actionbar, null);

        //assign the view to the actionbar
        actionBar.setCustomView(v);
        // The custom view only has a parent after setCustomView has run, which is why the toolbar
        // is looked up after it; its background and insets are then changed on the toolbar itself,
        // not on the inflated view.
        Toolbar parent = (Toolbar) (v.getParent());//first get parent toolbar of current action bar
        // This color code is used as background color
        String colorCode = CommonMethods.getStringFromDefaults(this, "colorCode");
        // Toolbar colour follows the "colorCode" preference, with the same parse rule as the toast
        // colour, and falls back to the app colour resource when the key is missing.
        if (colorCode != null) {
            parent.setBackgroundColor(Color.parseColor(colorCode));
        } else {
            parent.setBackgroundColor(getResources().getColor(R.color.color1));
        }
        parent.setContentInsetsAbsolute(0, 0);//throw away left padding of toolbar


        ImageButton imageButtonLeft = (ImageButton) v.findViewById(R.id.imageButtonLeft);
        ImageButton imageButtonRight = (ImageButton) v.findViewById(R.id.imageButtonRight);
        // The side buttons of the custom bar are hidden here; they keep their space because
        // INVISIBLE, unlike GONE, still lays them out, so the title stays centred.
        imageButtonLeft.setVisibility(View.INVISIBLE);
        imageButtonRight.setVisibility(View.INVISIBLE);
        TextView textViewTitle = (TextView) v.findViewById(R.id.textViewTitle);
        textViewTitle.setText(getString(R.string.app_name));

        // The side menu is created and attached before getMenu fills it. The optional background
        // string comes from preferences and is handed to ResideMenu as is.
        resideMenu = new ResideMenu(this);
        // set the menu background picture
        String menuBackground = CommonMethods.getStringFromDefaults(this, "menuBackground");
        if (menuBackground != null) {
            resideMenu.setBackground(menuBackground);
        }
        resideMenu.attachToActivity(this);
        //valid scale factor is between 0.0f and 1.0f. left menu will take 50%(0.5f) of screen width.
        resideMenu.setScaleValue(0.5f);

        // Footer buttons are looked up inside the tab container and all routed to onClick, which
        // tells them apart by identity after the menu-tag dispatch.
        tab = findViewById(R.id.tab);
        imageButtonExhibitors = (ImageButton) tab.findViewById(R.id.imageButtonExhibitors);
        imageButtonEvents = (ImageButton) tab.findViewById(R.id.imageButtonEvents);
        imageButtonVisit = (ImageButton) tab.findViewById(R.id.imageButtonVisit);
        imageButtonProgram = (ImageButton) tab.findViewById(R.id.imageButtonProgram);
        imageButtonExhibitors.setOnClickListener(this);
        imageButtonEvents.setOnClickListener(this);
        imageButtonVisit.setOnClickListener(this);
        imageButtonProgram.setOnClickListener(this);
        // Initial selection states are set here, but hideTab below hides the whole bar until a
        // fragment calls showTab, which resets all four buttons, so these values only matter if
        // the bar is shown without showTab.
        imageButtonExhibitors.setSelected(true);
        imageButtonEvents.setSelected(true);
        imageButtonVisit.setSelected(true);
        imageButtonProgram.setSelected(false);
        // getMenu runs asynchronously; the first screen appears only when its callback reaches the
        // first menu entry and calls CATEGORY1.
        getMenu();
        hideTab();

        // Reads the cached map.json, stores the masterplan URLs in preferences and queues any
        // missing map files; nothing happens if the file is not cached yet.
        MAP_PARSING();

        // Checks the service file timestamp on the server and downloads service.json when it is
        // missing or older, online only.
        SERVICE();
    }

    /**
     * Opens an analytics session for each visible period, matched by onEndSession in onStop.
     * autoBackSync runs on every start, so items created offline are uploaded the next time the
     * activity comes back to the front with a network and a token.
     */
    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, CommonMethods.flurryKey);
        autoBackSync();
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    /**
     * Registers the beacon receiver on every resume. The dialog code elsewhere unregisters it
     * while a dialog is open and registers it again from the dialog buttons.
     */
    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(CommonMethods.ACTION);
        registerReceiver(mBeaconReceiver, filter);

        // Set by the receiver's background branch when an event beacon arrives while the app is
        // not in front; consumed here so that tapping the notification, which brings this activity
        // back, opens the event's document once.
        String events_document_id = CommonMethods.getStringFromDefaults(this, "events_document_id");
        if (events_document_id != null) {
            // Cleared before the lookup, so the document is attempted only once even when no row
            // matches the event id.
            CommonMethods.writeToDefaults(this, "events_document_id", null);
            Document document = new Document();
            document.setId_event(events_document_id);
            ContentResolver contentResolver = getContentResolver();
            // Documents are linked to events through et_id; only the first matching row is opened,
            // even when the event has several documents.
            Cursor cursorDoc = contentResolver.query(DBBaseColumns.Document.CONTENT_URI, null, "et_id = ?", new String[]{events_document_id}, null);
            if (cursorDoc != null && cursorDoc.getCount() > 0 && cursorDoc.moveToNext()) {
                String ID = cursorDoc.getString(cursorDoc.getColumnIndex("id"));
                String TITOLO = cursorDoc.getString(cursorDoc.getColumnIndex("titolo"));
                String DESCRIZIONE = cursorDoc.getString(cursorDoc.getColumnIndex("descrizione"));
                String NOME_FILE = cursorDoc.getString(cursorDoc.getColumnIndex("nome_file"));
                String DIMENSIONI = cursorDoc.getString(cursorDoc.getColumnIndex("dimensioni"));
                String NUMERO_PAGINE = cursorDoc.getString(cursorDoc.getColumnIndex("numero_pagine"));
                String DATE_TIME = cursorDoc.getString(cursorDoc.getColumnIndex("date_time"));

                document.setId(ID);
                document.setTitolo(TITOLO);
                document.setDescrizione(DESCRIZIONE);
                document.setNomeFile(NOME_FILE);
                document.setDimensioni(DIMENSIONI);
                document.setNumeroPagine(NUMERO_PAGINE);
                document.setDateTime(DATE_TIME);


                // Updating b_flag = 1
                ContentValues conValues = new ContentValues();
                // Setting b_flag to 1 marks the document as seen; the receiver shows its event
                // dialog only while the document's b_flag is null, so this stops the foreground
                // dialog for this event from appearing later.
                String selectionClause = "id = " + ID;
                conValues.put("b_flag", "1");
                contentResolver.update(DBBaseColumns.Document.CONTENT_URI, conValues, selectionClause, null);

                if (cursorDoc != null && !cursorDoc.isClosed()) {
                    cursorDoc.close();
                }
                // Opens the document details with an empty description and adds them to the back
                // stack, so back returns to the previous screen.
                DocumentDetailsFragment fragment = new DocumentDetailsFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelable("document", document);
                bundle.putString("description", "");
                fragment.setArguments(bundle);
                setContentFragment(fragment, true);
            }
        }

        // new_exibitor_found is set by the receiver when an exhibitor beacon arrives in the
        // background, and new_exibitor_found_viewbag selects the message variant. The two checks
        // exclude each other, and showExibitorFromBecaon clears both keys, so each sighting
        // produces one dialog.
        if (CommonMethods.getStringFromDefaults(this, "new_exibitor_found") != null
                && CommonMethods.getStringFromDefaults(this, "new_exibitor_found_viewbag") == null) {
            //Viewbag is false
            Log.e("beacon", "viewbag false");
            showExibitorFromBecaon(CommonMethods.getStringFromDefaults(this, "new_exibitor_found"), null);
        }
        if (CommonMethods.getStringFromDefaults(this, "new_exibitor_found") != null
                && CommonMethods.getStringFromDefaults(this, "new_exibitor_found_viewbag") != null) {
            // Viewbag is true
            Log.e("beacon", "viewbag true");
            showExibitorFromBecaon(CommonMethods.getStringFromDefaults(this, "new_exibitor_found"), CommonMethods.getStringFromDefaults(this, "new_exibitor_found_viewbag"));
        }

    }

    /**
     * Clears the open matchmaking meeting id so a value stored while this instance lived is not
     * read by the next one.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.out.println("######## onDestroy ######## ");
        CommonMethods.writeToDefaults(this, "mm_open_meeting_id", null);
    }

    /**
     * Handle the whole application with only one fragment
     *
     * @param fragment
     * @param addToBackStack
     */
    @Override
    public void setContentFragment(Fragment fragment, boolean addToBackStack) {
        // A null fragment is ignored, so callers may pass the result of a lookup that found
        // nothing.
        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // The fragment currently in content_frame, if any, is the one compared against for the
            // duplicate check.
            Fragment currentFragment = fragmentManager.findFragmentById(R.id.content_frame);
            // refreshView forces the replacement after a language change
            if (!refreshView) {
                // isAssignableFrom is true when the current fragment's class is the new fragment's
                // class or a subclass of it. Example: tapping Events while EventsFragment is
                // showing returns here and nothing happens, while tapping Program replaces it.
                if (currentFragment != null && fragment.getClass().isAssignableFrom(currentFragment.getClass())) {
                    return;
                }
            } else {
                // refreshView is one-shot: clearing it here means only this call bypasses the
                // duplicate check, and the next call compares classes again.
                refreshView = false;
            }
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
            // The class name is used both as the fragment tag and as the back stack entry name, so
            // one can be looked up by the other.
            fragmentTransaction.replace(R.id.content_frame, fragment, fragment.getClass().getName());
            if (addToBackStack) {
                fragmentTransaction.addToBackStack(fragment.getClass().getName());
            }
            fragmentTransaction.commit();
        }
    }

    /**
     * The platform fragment manager is checked first; otherwise super.onBackPressed, which in
     * AppCompatActivity pops the support back stack that setContentFragment fills, or finishes the
     * activity when that stack is empty.
     */
    @Override
    public void onBackPressed() {
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Gives fragments access to the side menu through OnFragmentInteractionListener, for example
     * to open it or lock swipe directions.
     */
    @Override
    public ResideMenu getResideMenu() {
        return resideMenu;
    }

    /**
     * Button indexes are 0 exhibitors, 1 events, 2 visit and 3 program; any other value deselects
     * and enables all four. The chosen button is selected and made unclickable so a second tap on
     * the active tab does nothing, and each valid index logs a footer-open event. Example:
     * showTab(2) selects and locks Visit and re-enables the other three.
     */
    @Override
    public void showTab(int button) {
        // The bar is made visible only when hidden, so repeated calls just update the button
        // states.
        if (!tab.isShown()) {
            tab.setVisibility(View.VISIBLE);
        }
        if (button == 0) {
            CommonMethods.flurry("Espositori/Categorie", "exhibitor_footer", "apertura da footer");

            imageButtonExhibitors.setSelected(true);
            imageButtonEvents.setSelected(false);
            imageButtonProgram.setSelected(false);
            imageButtonExhibitors.setClickable(false);
            imageButtonEvents.setClickable(true);
            imageButtonProgram.setClickable(true);
            imageButtonVisit.setSelected(false);
            imageButtonVisit.setClickable(true);
        } else if (button == 1) {
            CommonMethods.flurry("Eventi", "event_footer", "apertura da footer");

            imageButtonExhibitors.setSelected(false);
            imageButtonEvents.setSelected(true);
            imageButtonProgram.setSelected(false);
            imageButtonExhibitors.setClickable(true);
            imageButtonEvents.setClickable(false);
            imageButtonProgram.setClickable(true);
            imageButtonVisit.setSelected(false);
            imageButtonVisit.setClickable(true);
        } else if (button == 2) {
            CommonMethods.flurry("La Mia Visita", "visit_footer", "apertura da footer");

            imageButtonExhibitors.setSelected(false);
            imageButtonEvents.setSelected(false);
            imageButtonVisit.setSelected(true);
            imageButtonProgram.setSelected(false);
            imageButtonExhibitors.setClickable(true);
            imageButtonEvents.setClickable(true);
            imageButtonVisit.setClickable(false);
            imageButtonProgram.setClickable(true);
        } else if (button == 3) {
            CommonMethods.flurry("Programma", "program_footer", "apertura da footer");

            imageButtonExhibitors.setSelected(false);
            imageButtonEvents.setSelected(false);
            imageButtonProgram.setSelected(true);
            imageButtonExhibitors.setClickable(true);
            imageButtonEvents.setClickable(true);
            imageButtonProgram.setClickable(false);
            imageButtonVisit.setSelected(false);
            imageButtonVisit.setClickable(true);
        } else {
            imageButtonExhibitors.setSelected(false);
            imageButtonExhibitors.setClickable(true);
            imageButtonEvents.setSelected(false);
            imageButtonEvents.setClickable(true);
            imageButtonProgram.setSelected(false);
            imageButtonProgram.setClickable(true);
            imageButtonVisit.setSelected(false);
            imageButtonVisit.setClickable(true);
        }
    }

    /**
     * GONE, unlike INVISIBLE, frees the bar's space so the content frame can take the full height.
     */
    @Override
    public void hideTab() {
        tab.setVisibility(View.GONE);
    }

    /**
     * grab onClick on submenu
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        // Side-menu items carry their Menu as tag, and so do the footer buttons once getMenu has
        // tagged them, so a footer tap also goes through this dispatch before the identity checks
        // below. Actions are lower-cased with the default locale before comparison, while getMenu
        // compares them exactly.
        if (view.getTag() != null) {
            Menu menu = (Menu) view.getTag();
            // The chosen Menu is kept in the field so later asynchronous steps such as
            // EVENT_DOWNLOAD and openMastermap can pass it to their fragments.
            this.menu = menu;
            // Entries without a label are ignored entirely, including their action.
            if (menu.getLabel() != null) {
                if (menu.getCalltoaction().toLowerCase(Locale.getDefault()).equals("action_espositori")) {
                    CommonMethods.flurry("Espositori/Categorie", "exhibitor_menu", "apertura dal menu");
                    // true skips the login gate in CATEGORY1, so choosing exhibitors from the menu
                    // always opens the exhibitor list when category.json is cached.
                    CATEGORY1(menu, true);
                } else if (menu.getCalltoaction().toLowerCase(Locale.getDefault()).equals("action_eventi")) {
                    CommonMethods.flurry("Eventi", "event_menu", "apertura dal menu");
                    // EVENT decides between showing stored events and importing them first, and
                    // may open nothing until its network call returns.
                    EVENT(menu);
                } else if (menu.getCalltoaction().toLowerCase(Locale.getDefault()).equals("action_visita")) {
                    CommonMethods.flurry("La Mia Visita", "visit_menu", "apertura dal menu");
                    VisitFragment2 fragment = new VisitFragment2();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("menu", menu);
                    fragment.setArguments(bundle);
                    setContentFragment(fragment, true);
                } else if (menu.getCalltoaction().toLowerCase(Locale.getDefault()).equals("action_programma")) {
                    CommonMethods.flurry("Programma", "program_menu", "apertura dal menu");
                    ProgramFragment fragment = new ProgramFragment();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("menu", menu);
                    fragment.setArguments(bundle);
                    setContentFragment(fragment, true);
                } else if (menu.getCalltoaction().toLowerCase(Locale.getDefault()).equals("action_interessi")) {
                    InterestsFragment fragment = new InterestsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("menu", menu);
                    fragment.setArguments(bundle);
                    setContentFragment(fragment, true);
                } else if (menu.getCalltoaction().toLowerCase(Locale.getDefault()).equals("action_informazioni")) {
                    InformationFragment fragment = new InformationFragment();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("menu", menu);
                    fragment.setArguments(bundle);
                    setContentFragment(fragment, true);
                } else if (menu.getCalltoaction().toLowerCase(Locale.getDefault()).equals("action_matchmaking")) {
                    // Check whether user is logged in
                    String qr_code = CommonMethods.getStringFromDefaults(this, "qr_code");
                    // A stored qr_code is taken as the login state for matchmaking: without it the
                    // matchmaking entry screen opens, with it the appointment list opens.
                    if (qr_code == null) {
                        MatchMakingFragment fragment = new MatchMakingFragment();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("menu", menu);
                        fragment.setArguments(bundle);
                        setContentFragment(fragment, true);
                    } else {
                        AppointmentFragment fragment = new AppointmentFragment();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("menu", menu);
                        fragment.setArguments(bundle);
                        setContentFragment(fragment, true);
                    }

                } else if (menu.getCalltoaction().toLowerCase(Locale.getDefault()).equals("action_mappa")) {
                    // Writes the scroll and back-button preferences before the map opens and does
                    // not add it to the back stack, so back from the map leaves the previous stack
                    // as it was.
                    CommonMethods.flurry("Mappa", "map_menu", "apertura dal menu");
                    CommonMethods.writeToDefaults(this, "show_scroll", true);
                    CommonMethods.writeToDefaults(this, "enable_back_button", false);
                    MasterMapFragment2 fragment = new MasterMapFragment2();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("menu", menu);
                    fragment.setArguments(bundle);
                    setContentFragment(fragment, false);
                } else if (menu.getCalltoaction().toLowerCase(Locale.getDefault()).equals("action_lingua")) {
                    // Check for the saved language
                    String language = CommonMethods.getStringFromDefaults(getApplicationContext(), "language");
                    Locale locale;
                    Configuration config;
                    // Flips the saved language: a value containing "it" becomes "en" with locale
                    // en_US, one containing "en" becomes "it" with it_IT, and the new locale is
                    // pushed into the application resources. Because "it" is tested first, a value
                    // containing both is switched to English.
                    if (language.contains("it")) {
                        // Save the selected language
                        CommonMethods.writeToDefaults(getApplicationContext(), "language", "en");
                        locale = new Locale("en", "US");
                        Locale.setDefault(locale);
                        config = new Configuration();
                        config.locale = locale;
                        getApplicationContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
                    } else if (language.contains("en")) {
                        // Save the selected language
                        CommonMethods.writeToDefaults(getApplicationContext(), "language", "it");
                        locale = new Locale("it", "IT");
                        Locale.setDefault(locale);
                        config = new Configuration();
                        config.locale = locale;
                        getApplicationContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
                    }
                    // refreshView lets the next setContentFragment replace even a fragment of the
                    // same class. getMenu rebuilds the labels, and its first entry calls
                    // CATEGORY1, whose setContentFragment call consumes the flag and reloads the
                    // screen in the new language.
                    refreshView = true;
                    getMenu();
                } else if (menu.getCalltoaction().toLowerCase(Locale.getDefault()).equals("action_profile")) {
                    // Profile opens the edit screen only with a stored authctoken; otherwise it
                    // falls back to login.
                    if (CommonMethods.getStringFromDefaults(this, "authctoken") != null) {
                        setContentFragment(new EditPersonalDataFragment(), true);
                    } else {
                        setContentFragment(new LoginFragment(), true);
                    }
                } else if (menu.getCalltoaction().toLowerCase(Locale.getDefault()).equals("action_login")) {
                    setContentFragment(new LoginFragment(), true);
                } else if (menu.getCalltoaction().toLowerCase(Locale.getDefault()).equals("action_logout")) {
                    // Logout deletes local visit data, clears both stored token keys and rebuilds
                    // the menu; with no authctoken getMenu then appends the Login entry instead of
                    // profile and logout.
                    DatabaseManager.getInstance().deleteAllVisit();
                    CommonMethods.writeToDefaults(this, "authctoken", null);
                    CommonMethods.writeToDefaults(this, "Authorization", null);
                    resideMenu.clearLeftMenu();
                    getMenu();
                }
            }
        }
        if (view == imageButtonExhibitors) {
        }
        // The events footer only logs here; opening the events screen happens through its Menu tag
        // in the dispatch above.
        if (view == imageButtonEvents) {
            CommonMethods.flurry("Eventi", "event_footer", "apertura da footer");

            if (imageButtonEvents.getTag() != null) {
                Menu menu = (Menu) imageButtonEvents.getTag();
            }
        }
        // Resets the stored visit scroll position to -1 before opening. The branch runs only when
        // the button has a tag, that is after getMenu found an action_visita entry.
        if (view == imageButtonVisit) {
            if (imageButtonVisit.getTag() != null) {
                // Refresh scroll position
                CommonMethods.writeToDefaults(this, "scroll_position_visit_visit", -1);

                Menu menu = (Menu) imageButtonVisit.getTag();
                VisitFragment2 fragment = new VisitFragment2();
                Bundle bundle = new Bundle();
                bundle.putParcelable("menu", menu);
                fragment.setArguments(bundle);
                setContentFragment(fragment, true);
            }
        }
        // Program opens only when getMenu found an action_programma entry and tagged the button.
        if (view == imageButtonProgram) {
            if (imageButtonProgram.getTag() != null) {
                Menu menu = (Menu) imageButtonProgram.getTag();
                ProgramFragment fragment = new ProgramFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelable("menu", menu);
                fragment.setArguments(bundle);
                setContentFragment(fragment, true);
            }
        }
        // Runs for every click, so the side menu closes whether or not the tap opened a screen.
        resideMenu.closeMenu();
    }

    /**
     * Online, posts the MENU getMenu request in a {"req":{..., "header":{"showExpoCode":...}}}
     * envelope, caches the parsed response as menu.json and builds the side menu. Offline, it
     * rebuilds the menu from menu.json when that file exists and otherwise leaves the menu as it
     * is. Both paths tag the footer buttons and open the first entry's screen through CATEGORY1.
     */
    private void getMenu() {
        if (CommonMethods.isConnectingToInternet(this)) {
            JsonObject req = new JsonObject();
            req.addProperty("dom", "FVME");
            req.addProperty("app", "fieraVME");
            req.addProperty("srv", "MENU");
            req.addProperty("op", "getMenu");
            JsonObject header = new JsonObject();
            header.addProperty("showExpoCode", CommonMethods.showExpoCode);
            req.add("header", header);

            JsonObject jsonObject = new JsonObject();
            jsonObject.add("req", req);

            Ion.with(this)
                    .load("POST", CommonMethods.baseURL)
                    .setJsonObjectBody(jsonObject)
                    .as(new TypeToken<MenuResponse>() {
                    })
                    .setCallback(new FutureCallback<MenuResponse>() {
                        @Override
                        public void onCompleted(Exception e, MenuResponse result) {
                            // The rest of the callback runs only when CommonMethods.checkException
                            // returns true for the exception Ion passed in.
                            if (CommonMethods.checkException(HomeActivity.this, e)) {
                                if (result != null) {
                                    Gson gson = new Gson();
                                    // The cache holds the MenuResponse re-serialised with Gson,
                                    // not the raw server bytes, so only fields the model maps are
                                    // kept; the offline branch reads it back into the same type.
                                    String json = gson.toJson(result);
                                    try {
                                        File menuFile = new File(StorageUtils.getCacheDirectory(HomeActivity.this), "/menu.json");
                                        FileWriter writer = new FileWriter(menuFile.getAbsoluteFile());
                                        writer.write(json);
                                        writer.close();
                                    } catch (IOException e1) {
                                        e1.printStackTrace();
                                    }


                                    Res res = result.getRes();
                                    if (res != null) {
                                        Header header = res.getHeader();
                                        if (header != null) {
                                            Body body = header.getBody();
                                            if (body != null) {
                                                List<Menu> menus = body.getMenus();
                                                if (menus != null) {
                                                    if (menus.size() > 0) {
                                                        // Existing items are cleared only once a non-empty
                                                        // list has arrived, so an empty or failed response
                                                        // keeps the previous menu.
                                                        resideMenu.clearLeftMenu();

                                                        // Add menu items from the application itself
                                                        if (CommonMethods.getStringFromDefaults(HomeActivity.this, "authctoken") != null) {
                                                            Menu menu5 = new Menu();
                                                            menu5.setLabel("Modifica profilo");
                                                            menu5.setLabelAlt("Update profile");
                                                            menu5.setResCode(3);
                                                            menu5.setIcon(null);
                                                            menu5.setCalltoaction("action_profile");
                                                            menus.add(menu5);

                                                            Menu menu6 = new Menu();
                                                            menu6.setLabel("Logout");
                                                            menu6.setLabelAlt("Logout");
                                                            menu6.setResCode(2);
                                                            menu6.setIcon(null);
                                                            menu6.setCalltoaction("action_logout");
                                                            menus.add(menu6);
                                                        } else {
                                                            Menu menu5 = new Menu();
                                                            menu5.setLabel("Login");
                                                            menu5.setLabelAlt("Login");
                                                            menu5.setResCode(1);
                                                            menu5.setIcon(null);
                                                            menu5.setCalltoaction("action_login");
                                                            menus.add(menu5);
                                                        }

                                                        // The array is sized after the appends, so it has a
                                                        // slot for every entry, server and local alike.
                                                        menuItem = new ResideMenuItem[menus.size()];
                                                        for (int i = 0; i < menus.size(); i++) {
                                                            Menu menu = menus.get(i);
                                                            // Footer buttons take the Menu whose action matches
                                                            // exactly; when several entries share an action, the
                                                            // later one wins.
                                                            if (menu.getCalltoaction().equals("action_espositori")) {
                                                                imageButtonExhibitors.setTag(menu);
                                                            } else if (menu.getCalltoaction().equals("action_eventi")) {
                                                                imageButtonEvents.setTag(menu);
                                                            } else if (menu.getCalltoaction().equals("action_visita")) {
                                                                imageButtonVisit.setTag(menu);
                                                            } else if (menu.getCalltoaction().equals("action_programma")) {
                                                                imageButtonProgram.setTag(menu);
                                                            }

                                                            // Check for the saved language
                                                            String language = CommonMethods.getStringFromDefaults(getApplicationContext(), "language");
                                                            // The text colour comes from "menu_text" when set,
                                                            // following the same colour parse rule as the other
                                                            // colour preferences, and black otherwise.
                                                            String menu_text = CommonMethods.getStringFromDefaults(getApplicationContext(), "menu_text");
                                                            int menuTextColor = Color.BLACK;
                                                            if (menu_text != null) {
                                                                menuTextColor = Color.parseColor(menu_text);
                                                            }
                                                            // Labels follow the saved language. Example: with
                                                            // "it", an action_eventi row shows getLabel while
                                                            // the action_lingua row shows getLabelAlt; with "en"
                                                            // the two swap. A language value matching neither
                                                            // adds no item for any row.
                                                            if (language.contains("it")) {
                                                                // Lang row must have reverse values
                                                                if (menu.getCalltoaction().equals("action_lingua")) {
                                                                    menuItem[i] = new ResideMenuItem(HomeActivity.this, menu.getIcon(), menu.getResCode(), menu.getLabelAlt(), menuTextColor, menu);
                                                                } else {
                                                                    menuItem[i] = new ResideMenuItem(HomeActivity.this, menu.getIcon(), menu.getResCode(), menu.getLabel(), menuTextColor, menu);
                                                                }
                                                                menuItem[i].setOnClickListener(HomeActivity.this);
                                                                resideMenu.addMenuItem(menuItem[i], ResideMenu.DIRECTION_LEFT);
                                                            } else if (language.contains("en")) {
                                                                // Lang row must have reverse values
                                                                if (menu.getCalltoaction().equals("action_lingua")) {
                                                                    menuItem[i] = new ResideMenuItem(HomeActivity.this, menu.getIcon(), menu.getResCode(), menu.getLabel(), menuTextColor, menu);
                                                                } else {
                                                                    menuItem[i] = new ResideMenuItem(HomeActivity.this, menu.getIcon(), menu.getResCode(), menu.getLabelAlt(), menuTextColor, menu);
                                                                }
                                                                menuItem[i].setOnClickListener(HomeActivity.this);
                                                                resideMenu.addMenuItem(menuItem[i], ResideMenu.DIRECTION_LEFT);
                                                            }

                                                            // The first entry's screen opens through CATEGORY1
                                                            // whatever its action, passing false so the login
                                                            // gate applies. CATEGORY1 works asynchronously, so
                                                            // the screen appears after the menu is built.
                                                            if (i == 0) {
                                                                CATEGORY1(menu, false);
                                                            }
                                                        }
                                                    } else {
                                                        // An empty list marks the toast as failed and shows
                                                        // a snackbar; the old menu stays because
                                                        // clearLeftMenu was not called.
                                                        loadToast.error();
                                                        SnackbarManager.show(
                                                                Snackbar.with(HomeActivity.this)
                                                                        .text("Not a single menu found."));
                                                    }
                                                } else {
                                                    Log.e(getLocalClassName(), "List<Menu> is null");
                                                }
                                            } else {
                                                Log.e(getLocalClassName(), "Body is null");
                                            }
                                        } else {
                                            Log.e(getLocalClassName(), "Header is null");
                                        }
                                    } else {
                                        Log.e(getLocalClassName(), "Res is null");
                                    }
                                } else {
                                    Log.e(getLocalClassName(), "MenuResponse is null");
                                }
                            }
                        }
                    });
        } else {
            // Offline fallback reads the file written by the online branch; with no cached file
            // nothing is built and no screen opens.
            File menuFile = new File(StorageUtils.getCacheDirectory(this), "/menu.json");
            if (menuFile.exists()) {
                Log.e(getLocalClassName(), "menu.json found, loading locally");
                // The toast shown here is completed later by CATEGORY1's success or error call for
                // the first entry.
                loadToast.show();
                Ion.with(this)
                        .load("file://" + menuFile.getAbsolutePath())
                        .as(new TypeToken<MenuResponse>() {
                        })
                        .setCallback(new FutureCallback<MenuResponse>() {
                            @Override
                            public void onCompleted(Exception e, MenuResponse result) {
                                if (CommonMethods.checkException(HomeActivity.this, e)) {
                                    if (result != null) {
                                        Res res = result.getRes();
                                        if (res != null) {
                                            Header header = res.getHeader();
                                            if (header != null) {
                                                Body body = header.getBody();
                                                if (body != null) {
                                                    List<Menu> menus = body.getMenus();
                                                    if (menus != null) {
                                                        if (menus.size() > 0) {
                                                            resideMenu.clearLeftMenu();

                                                            // Add menu item from the application itself
                                                            Menu menu5 = new Menu();
                                                            menu5.setLabel("Modifica profilo");
                                                            menu5.setLabelAlt("Update profile");
                                                            menu5.setResCode(R.drawable.ic_launcher);
                                                            menu5.setIcon("");
                                                            menu5.setCalltoaction("action_login");
                                                            menus.add(menu5);

                                                            // Offline items use the ResideMenuItem constructor
                                                            // without a resCode argument; otherwise the loop
                                                            // matches the online one, including footer tagging
                                                            // and opening the first entry.
                                                            menuItem = new ResideMenuItem[menus.size()];
                                                            for (int i = 0; i < menus.size(); i++) {
                                                                Menu menu = menus.get(i);
                                                                if (menu.getCalltoaction().equals("action_espositori")) {
                                                                    imageButtonExhibitors.setTag(menu);
                                                                } else if (menu.getCalltoaction().equals("action_eventi")) {
                                                                    imageButtonEvents.setTag(menu);
                                                                } else if (menu.getCalltoaction().equals("action_visita")) {
                                                                    imageButtonVisit.setTag(menu);
                                                                } else if (menu.getCalltoaction().equals("action_programma")) {
                                                                    imageButtonProgram.setTag(menu);
                                                                }

                                                                // Check for the saved language
                                                                String language = CommonMethods.getStringFromDefaults(getApplicationContext(), "language");
                                                                String menu_text = CommonMethods.getStringFromDefaults(getApplicationContext(), "menu_text");
                                                                int menuTextColor = Color.BLACK;
                                                                if (menu_text != null) {
                                                                    menuTextColor = Color.parseColor(menu_text);
                                                                }
                                                                if (language.contains("it")) {
                                                                    // Lang row must have reverse values
                                                                    if (menu.getCalltoaction().equals("action_lingua")) {
                                                                        menuItem[i] = new ResideMenuItem(HomeActivity.this, menu.getIcon(), menu.getLabelAlt(), menuTextColor, menu);
                                                                    } else {
                                                                        menuItem[i] = new ResideMenuItem(HomeActivity.this, menu.getIcon(), menu.getLabel(), menuTextColor, menu);
                                                                    }
                                                                    menuItem[i].setOnClickListener(HomeActivity.this);
                                                                    resideMenu.addMenuItem(menuItem[i], ResideMenu.DIRECTION_LEFT);
                                                                } else if (language.contains("en")) {
                                                                    // Lang row must have reverse values
                                                                    if (menu.getCalltoaction().equals("action_lingua")) {
                                                                        menuItem[i] = new ResideMenuItem(HomeActivity.this, menu.getIcon(), menu.getLabel(), menuTextColor, menu);
                                                                    } else {
                                                                        menuItem[i] = new ResideMenuItem(HomeActivity.this, menu.getIcon(), menu.getLabelAlt(), menuTextColor, menu);
                                                                    }
                                                                    menuItem[i].setOnClickListener(HomeActivity.this);
                                                                    resideMenu.addMenuItem(menuItem[i], ResideMenu.DIRECTION_LEFT);
                                                                }

                                                                if (i == 0) {
                                                                    CATEGORY1(menu, false);
                                                                }
                                                            }
                                                        } else {
                                                            // An empty cached list only shows a snackbar; unlike
                                                            // the online branch the toast shown above is left as
                                                            // it is.
                                                            SnackbarManager.show(
                                                                    Snackbar.with(HomeActivity.this)
                                                                            .text("There is no menu from system"));
                                                        }
                                                    } else {
                                                        Log.e(getLocalClassName(), "List<Menu> is null");
                                                    }
                                                } else {
                                                    Log.e(getLocalClassName(), "Body is null");
                                                }
                                            } else {
                                                Log.e(getLocalClassName(), "Header is null");
                                            }
                                        } else {
                                            Log.e(getLocalClassName(), "Res is null");
                                        }
                                    } else {
                                        Log.e(getLocalClassName(), "MenuResponse is null");
                                    }
                                }
                            }
                        });
            }
        }
    }

    /**
     * Get all exhibitors from database
     *
     * @return
     */
    public synchronized ArrayList<Exibitor> getExhibitors() {
        // Reads every exhibitor row ordered by id ascending and copies the listed columns into
        // Exibitor objects. The method is synchronized, so calls on this activity queue behind the
        // other synchronized database methods here.
        ContentResolver contentResolver = getContentResolver();
        Cursor cursorExibitor = contentResolver.query(DBBaseColumns.Exibitor.CONTENT_URI, null, null, null, "id ASC");
        ArrayList<Exibitor> exibitorList = new ArrayList<>();
        // The cursor is walked and closed only when it has rows.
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


                exibitorList.add(exibitor);
            }
            if (cursorExibitor != null && !cursorExibitor.isClosed()) {
                cursorExibitor.close();
            }
        }
        // Returns null instead of an empty list when there are no rows, so every caller must test
        // for null before iterating.
        if (exibitorList.size() == 0)
            exibitorList = null;
        return exibitorList;
    }

    /**
     * Get exhibitor from database
     *
     * @param id
     * @return
     */
    public Exibitor getExhibitor(String id) {
        // The id is passed as a bound argument. The first matching row is returned after the
        // cursor is closed, and null is returned when no row matches.
        ContentResolver contentResolver = getContentResolver();
        Cursor cursorExibitor = contentResolver.query(DBBaseColumns.Exibitor.CONTENT_URI, null, "id = ?", new String[]{id}, null);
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


                if (cursorExibitor != null && !cursorExibitor.isClosed()) {
                    cursorExibitor.close();
                }
                return exibitor;
            }
        }

        return null;
    }

    /**
     * Get exhibitor from stand code
     *
     * @param codiceStand
     * @return
     */
    public synchronized Exibitor getExhibitorByStand(String codiceStand) {
        // Linear scan over all exhibitors for the first whose codice_stand equals the argument
        // exactly. getExhibitors runs once for the null test and again for the loop, so each call
        // performs two full queries. Example: "B12" matches "B12" but not "b12" or "B12 ".
        Log.e("", "codiceStand: " + codiceStand);
        if (getExhibitors() != null) {
            for (Exibitor exibitor : getExhibitors()) {
                if (exibitor.getCodiceStand().toString().equals(codiceStand)) {
                    return exibitor;
                }
            }
        }
        return null;
    }

    /**
     * One-shot flag read by setContentFragment: when true, the next call replaces the content even
     * with a fragment of the same class and then clears the flag. It is set by a language switch
     * and by a successful event import.
     */
    private boolean refreshView = false;
    /**
     * Opens the exhibitor list from the cached category.json; without that file it only logs. When
     * the "skip" preference is true or `locaiton` is true it opens ExhibitorsFragment with the
     * categories, otherwise LoginFragment. getMenu passes false for the first menu entry, so a
     * user who has not skipped login lands on login, while the side-menu action passes true.
     */
    private void CATEGORY1( final Menu menu, final boolean locaiton) {
        File categoryFile = new File(StorageUtils.getCacheDirectory(this), "/category.json");
        if (categoryFile.exists()) {
            loadToast.show();
            Ion.with(this)
                    .load("file://" + categoryFile.getAbsolutePath())
                    .as(new TypeToken<List<Category>>() {
                    })
                    .setCallback(new FutureCallback<List<Category>>() {
                        @Override
                        public void onCompleted(Exception e, List<Category> result) {
                            if (CommonMethods.checkException(HomeActivity.this, e)) {
                                // The toast is marked successful as soon as the file parses, even
                                // when result is null and no screen opens.
                                loadToast.success();
                                if (result != null) {
                                    // Goto login fragment first then exhibitor fragment
                                    if (CommonMethods.getBooleanFromDefaults(HomeActivity.this, "skip") || locaiton) {
                                        // Check for the saved language
                                        String language = CommonMethods.getStringFromDefaults(HomeActivity.this, "language");
                                        // Only English gets sorted; for Italian the categories
                                        // keep the order of the cached file.
                                        if (language.contains("en")) {
                                            // Sorting runs on AsyncTask's background thread, and
                                            // onPostExecute, on the UI thread, commits the
                                            // fragment.
                                            new AsyncTask<List<Category>, Void, List<Category>>() {
                                                @Override
                                                protected void onPreExecute() {
                                                    super.onPreExecute();
                                                }

                                                @Override
                                                protected void onPostExecute(List<Category> categories) {
                                                    super.onPostExecute(categories);
                                                    ExhibitorsFragment fragmentDetails = new ExhibitorsFragment();
                                                    Bundle bundle = new Bundle();
                                                    bundle.putParcelable("menu", menu);
                                                    // A new ArrayList is built because
                                                    // Bundle.putParcelableArrayList needs an ArrayList,
                                                    // while the parsed result is only known as a List.
                                                    bundle.putParcelableArrayList("categoryResponse", new ArrayList<Category>(categories));
                                                    fragmentDetails.setArguments(bundle);
                                                    setContentFragment(fragmentDetails, false);

                                                }

                                                @Override
                                                protected List<Category> doInBackground(List<Category>... params) {
                                                    // Sort the categories and their subcategories
                                                    Collections.sort(params[0], new Comparator<Category>() {
                                                        @Override
                                                        public int compare(Category lhs, Category rhs) {
                                                            Collections.sort(lhs.getCategories(), new Comparator<Category>() {
                                                                @Override
                                                                public int compare(Category lhs, Category rhs) {
                                                                    return lhs.getDescrizioneAlt().compareToIgnoreCase(rhs.getDescrizioneAlt());
                                                                }
                                                            });

                                                            Collections.sort(rhs.getCategories(), new Comparator<Category>() {
                                                                @Override
                                                                public int compare(Category lhs, Category rhs) {
                                                                    return lhs.getDescrizioneAlt().compareToIgnoreCase(rhs.getDescrizioneAlt());
                                                                }
                                                            });
                                                            return lhs.getDescrizioneAlt().compareToIgnoreCase(rhs.getDescrizioneAlt());
                                                        }
                                                    });
                                                    return params[0];
                                                }
                                            }.execute(result);
                                        } else {
                                            // Italian path: the fragment gets the categories in
                                            // file order, without a background step.
                                            ExhibitorsFragment fragmentDetails = new ExhibitorsFragment();
                                            Bundle bundle = new Bundle();
                                            bundle.putParcelable("menu", menu);
                                            bundle.putParcelableArrayList("categoryResponse", new ArrayList<Category>(result));
                                            fragmentDetails.setArguments(bundle);
                                            setContentFragment(fragmentDetails, false);
                                        }
                                    } else {
                                        // First go to login fragment
                                        setContentFragment(new LoginFragment(), false);
                                    }
                                }
                            } else {
                                // Reached when checkException returns false; the toast shows an
                                // error and no screen opens.
                                loadToast.error();
                            }
                        }
                    });
        } else {
            // Without category.json no screen opens for this entry; the file is not requested
            // here.
            Log.e(getLocalClassName(), "category.json not exist, have to download it ");
        }
    }

    /**
     * Asks the CACHE service for the timestamp of the "eventi" content, then either opens
     * EventsFragment over the events already stored or imports them first. Offline it opens the
     * fragment straight away with whatever the database holds.
     */
    private void EVENT(final Menu menu) {
        if (CommonMethods.isConnectingToInternet(this)) {
            JsonObject req = new JsonObject();
            req.addProperty("dom", "FVME");
            req.addProperty("app", "fieraVME");
            req.addProperty("srv", "CACHE");
            req.addProperty("op", "getCacheContentTimestamp");
            JsonObject header = new JsonObject();
            header.addProperty("showExpoCode", CommonMethods.showExpoCode);
            header.addProperty("cache_content_key", "eventi");
            req.add("header", header);

            JsonObject jsonObject = new JsonObject();
            jsonObject.add("req", req);

            Ion.with(this)
                    .load("POST", CommonMethods.baseURL)
                    .setJsonObjectBody(jsonObject)
                    .as(new TypeToken<CacheResponse>() {
                    })
                    .setCallback(new FutureCallback<CacheResponse>() {
                        @Override
                        public void onCompleted(Exception e, CacheResponse result) {
                            if (CommonMethods.checkException(HomeActivity.this, e)) {
                                if (result != null) {
                                    it.dortevio.mobile.plast18.models.cache.Res res = result.getRes();
                                    if (res != null) {
                                        it.dortevio.mobile.plast18.models.cache.Header header = res.getHeader();
                                        if (header != null) {
                                            it.dortevio.mobile.plast18.models.cache.Body body = header.getBody();
                                            if (body != null) {
                                                FCacheContentTimestamp fCacheContentTimestamp = body.getFCacheContentTimestamp();
                                                if (fCacheContentTimestamp != null) {
                                                    String eventUrl = fCacheContentTimestamp.getContentUrl();
                                                    // The "event.json" preference is true after a
                                                    // successful import by EVENT_DOWNLOAD and false
                                                    // after a failed one; while it is not true every tap
                                                    // goes to the download and no fragment opens until
                                                    // the import finishes.
                                                    if (CommonMethods.getBooleanFromDefaults(HomeActivity.this, "event.json")) {
                                                        String lastUpdated = CommonMethods.getStringFromDefaults(HomeActivity.this, "event_time_update");
                                                        if (lastUpdated != null) {
                                                            // Both timestamps are epoch milliseconds parsed with
                                                            // Long.parseLong, which throws NumberFormatException
                                                            // on non-numeric text. Example: stored "1000" and
                                                            // server "2000" give dateOld before dateNew, so the
                                                            // update branch runs; equal values take the
                                                            // no-update branch.
                                                            Date dateOld = new Date(Long.parseLong(lastUpdated));
                                                            CreateDate createDate = fCacheContentTimestamp.getCreateDate();
                                                            // With no createDate in the response neither branch
                                                            // runs, so this tap opens nothing.
                                                            if (createDate != null) {
                                                                Date dateNew = new Date(Long.parseLong(createDate.getTime()));
                                                                // Check whether the file date is older than the updated date
                                                                if (dateOld.before(dateNew)) {
                                                                    Log.e(getLocalClassName(), "event_time_update: dateNew " + dateNew.toString() + " dateOld " + dateOld.toString());
                                                                    Log.e("EVENT", "***** 1");
                                                                    // The update branch does not download here: it
                                                                    // records the update flag, URL and server time,
                                                                    // which testEventUpdate later reads, and opens the
                                                                    // fragment with the current data.
                                                                    CommonMethods.writeToDefaults(HomeActivity.this, "event_updating_start", true);
                                                                    CommonMethods.writeToDefaults(HomeActivity.this, "eventUrl", eventUrl);
                                                                    CommonMethods.writeToDefaults(HomeActivity.this, "eventTime", fCacheContentTimestamp.getCreateDate().getTime());
                                                                    EventsFragment fragment = new EventsFragment();
                                                                    Bundle bundle = new Bundle();
                                                                    bundle.putParcelable("menu", menu);
                                                                    fragment.setArguments(bundle);
                                                                    setContentFragment(fragment, true);
                                                                } else {
                                                                    Log.e("EVENT", "no updates found");
                                                                    EventsFragment fragment = new EventsFragment();
                                                                    Bundle bundle = new Bundle();
                                                                    bundle.putParcelable("menu", menu);
                                                                    fragment.setArguments(bundle);
                                                                    setContentFragment(fragment, true);
                                                                }
                                                            }
                                                        } else {
                                                            // Go to EventsFragment
                                                            EventsFragment fragment = new EventsFragment();
                                                            Bundle bundle = new Bundle();
                                                            bundle.putParcelable("menu", menu);
                                                            fragment.setArguments(bundle);
                                                            setContentFragment(fragment, true);
                                                        }
                                                    } else {
                                                        // First import: no fragment opens here;
                                                        // EVENT_DOWNLOAD opens EventsFragment itself when
                                                        // the import succeeds.
                                                        EVENT_DOWNLOAD(eventUrl, fCacheContentTimestamp.getCreateDate().getTime());
                                                    }
                                                }
                                            } else {
                                                Log.e("EVENT", "Body is null");
                                            }
                                        } else {
                                            Log.e("EVENT", "Header is null");
                                        }
                                    } else {
                                        Log.e("EVENT", "Res is null");
                                    }
                                } else {
                                    Log.e("EVENT", "CacheResponse is null");
                                }
                            }
                        }
                    });
        } else {
            // Offline
            Log.e("EVENT", "***** 2");
            EventsFragment fragment = new EventsFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("menu", menu);
            fragment.setArguments(bundle);
            setContentFragment(fragment, true);
        }
    }

    /**
     * Runs the deferred update recorded by EVENT: copies eventTime into event_time_update, clears
     * event_updating_start and starts EVENT_DOWNLOAD with the saved URL and time. It runs on a new
     * thread, and EVENT_DOWNLOAD writes event_time_update again with the same time.
     */
    public void testEventUpdate() {
        Thread test = new Thread() {
            @Override
            public void run() {
                Log.e(getLocalClassName(), "updated date is old, so download it");
                CommonMethods.writeToDefaults(HomeActivity.this, "event_time_update", CommonMethods.getStringFromDefaults(HomeActivity.this, "eventTime"));
                CommonMethods.writeToDefaults(HomeActivity.this, "event_updating_start", false);
                EVENT_DOWNLOAD(CommonMethods.getStringFromDefaults(HomeActivity.this, "eventUrl"), CommonMethods.getStringFromDefaults(HomeActivity.this, "eventTime"));
            }
        };
        test.start();
    }

    /**
     * Streams the events JSON from url with a Jackson parser on an AsyncTask and writes event
     * groups, events and their documents into the content provider. time, when not null, is stored
     * as event_time_update before the import starts, whatever its outcome.
     */
    private void EVENT_DOWNLOAD(String url, String time) {
        Log.e("Event loading time", time);
        if (time != null) {
            CommonMethods.writeToDefaults(HomeActivity.this, "event_time_update", time);
        }
        String[] params = {url};
        new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                try {
                    JsonFactory jsonfactory = new JsonFactory();
                    // The parser opens the URL itself, so the whole download and parse happen
                    // inside doInBackground, off the UI thread.
                    JsonParser parser = jsonfactory.createParser(new URL(params[0]));
                    ContentResolver contentResolver = getContentResolver();

                    // Start processing tokens
                    while (parser.nextToken() != JsonToken.END_OBJECT) {
                        while (parser.nextToken() != JsonToken.END_ARRAY) {
                            // Read the enclosed object with ObjectMapper
                            ObjectMapper objectMapper = new ObjectMapper();
                            // readValue reads exactly one object from the current parser position,
                            // so the loop advances group by group without holding the whole file
                            // in memory.
                            EventResponse eventResponse = objectMapper.readValue(parser, EventResponse.class);
                            if (eventResponse != null) {
                                ContentValues erValue = new ContentValues();
                                erValue.put("id", eventResponse.getId());
                                erValue.put("descrizione", eventResponse.getDescrizione());
                                // Group rows are inserted without checking for an existing id;
                                // only documents get an exists check below.
                                contentResolver.insert(DBBaseColumns.EventResponse.CONTENT_URI, erValue);

                                // Proceed to Events
                                if (eventResponse.getEventi() != null) {
                                    for (it.dortevio.mobile.plast18.models.event.Event event : eventResponse.getEventi()) {
                                        // Each event is inserted through addEvent with the group
                                        // id as er_id, which links it back to its group row.
                                        addEvent(event, eventResponse.getId());

                                        // Proceed to documents
                                        List<Document> documenti = event.getDocumenti();
                                        if (documenti != null && documenti.size() > 0) {
                                            for (Document document : documenti) {
                                                // Set id event
                                                document.setId_event(event.getId());
                                                // First check for an existing document
                                                // Checking by document id
                                                if (documentExists(document.getId())) {
                                                    // Update
                                                    updateDocument(document);
                                                } else {
                                                    // Insert
                                                    ContentValues docValue = new ContentValues();
                                                    docValue.put("id", document.getId());
                                                    docValue.put("titolo", document.getTitolo());
                                                    docValue.put("descrizione", document.getDescrizione());
                                                    docValue.put("nome_file", document.getNomeFile());
                                                    docValue.put("dimensioni", document.getDimensioni());
                                                    docValue.put("numero_pagine", document.getNumeroPagine());
                                                    docValue.put("date_time", document.getDateTime());
                                                    docValue.put("exhibitor", document.getExhibitor());
                                                    docValue.put("et_id", document.getId_event());
                                                    contentResolver.insert(DBBaseColumns.Document.CONTENT_URI, docValue);
                                                }
                                            }
                                        }
                                        try {
                                            // Pauses 250 ms after each event on the worker thread;
                                            // an import of 40 events therefore takes at least 10
                                            // seconds longer.
                                            Thread.sleep(250);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                        if (parser.nextToken() == null) {
                            Log.e("", "return back");
                            return true;
                        }
                    }
                    // Returned when the outer loop ends on END_OBJECT instead of reaching the end
                    // of input.
                    return false;
                } catch (JsonParseException jpe) {
                    // Any parse, mapping or network error makes the task return false, which
                    // onPostExecute records as a failed import.
                    Log.e("", "JsonParseException: " + jpe.toString());
                    return false;
                } catch (JsonMappingException jmp) {
                    Log.e("", "JsonMappingException: " + jmp.toString());
                    return false;
                } catch (IOException ioe) {
                    Log.e("", "IOException: " + ioe.toString());
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                // true marks the import as done in the "event.json" preference, which EVENT checks
                // before offering cached data.
                if (aBoolean) {
                    // Loading is done
                    if (loadToast != null) {
                        loadToast.success();
                    }
                    CommonMethods.writeToDefaults(HomeActivity.this, "event.json", true);
                    Log.e("EVENT", "***** 3");
                    // show the events now in the database, also over the empty events screen of the first tap
                    refreshView = true;
                    EventsFragment fragment = new EventsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("menu", menu);
                    fragment.setArguments(bundle);
                    setContentFragment(fragment, true);
                } else {
                    // Error occurred
                    CommonMethods.writeToDefaults(HomeActivity.this, "event.json", false);
                    if (loadToast != null) {
                        loadToast.error();
                    }
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        }.execute(params);
    }

    /**
     * Parses the cached event.json file, not the content provider, and only uses the result to
     * decide whether to show the events tab and EventsFragment. It runs from the download listener
     * when the eventDownload id completes; without the file it does nothing.
     */
    private void EVENT_PARSING(final Menu menu) {
        File eventFile = new File(StorageUtils.getCacheDirectory(this), "/event.json");
        if (eventFile.exists()) {
            Ion.with(this)
                    .load("file://" + eventFile.getAbsolutePath())
                    .as(new TypeToken<List<EventResponse>>() {
                    })
                    .setCallback(new FutureCallback<List<EventResponse>>() {
                        @Override
                        public void onCompleted(Exception e, List<EventResponse> result) {
                            if (CommonMethods.checkException(HomeActivity.this, e)) {
                                loadToast.success();
                                // The events footer tab is selected even when result turns out
                                // null and no fragment opens.
                                showTab(1);
                                if (result != null) {
                                    Log.e("EVENT", "***** 4");
                                    EventsFragment fragment = new EventsFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putParcelable("menu", menu);
                                    fragment.setArguments(bundle);
                                    setContentFragment(fragment, true);
                                }
                            } else {
                                loadToast.error();
                            }
                        }
                    });
        }
    }

    /**
     * Online only: asks the CACHE service for the "servizi" timestamp and downloads service.json
     * when the file is missing, when no timestamp is stored, or when the stored one is older. The
     * toast is shown at the start of the check.
     */
    private void SERVICE() {
        if (CommonMethods.isConnectingToInternet(this)) {
            loadToast.show();
            JsonObject req = new JsonObject();
            req.addProperty("dom", "FVME");
            req.addProperty("app", "fieraVME");
            req.addProperty("srv", "CACHE");
            req.addProperty("op", "getCacheContentTimestamp");
            JsonObject header = new JsonObject();
            header.addProperty("showExpoCode", CommonMethods.showExpoCode);
            header.addProperty("cache_content_key", "servizi");
            req.add("header", header);

            JsonObject jsonObject = new JsonObject();
            jsonObject.add("req", req);

            Ion.with(this)
                    .load("POST", CommonMethods.baseURL)
                    .setJsonObjectBody(jsonObject)
                    .as(new TypeToken<CacheResponse>() {
                    })
                    .setCallback(new FutureCallback<CacheResponse>() {
                        @Override
                        public void onCompleted(Exception e, CacheResponse result) {
                            if (CommonMethods.checkException(HomeActivity.this, e)) {
                                if (result != null) {
                                    it.dortevio.mobile.plast18.models.cache.Res res = result.getRes();
                                    if (res != null) {
                                        it.dortevio.mobile.plast18.models.cache.Header header = res.getHeader();
                                        if (header != null) {
                                            it.dortevio.mobile.plast18.models.cache.Body body = header.getBody();
                                            if (body != null) {
                                                FCacheContentTimestamp fCacheContentTimestamp = body.getFCacheContentTimestamp();
                                                if (fCacheContentTimestamp != null) {
                                                    String serviceUrl = fCacheContentTimestamp.getContentUrl();
                                                    File serviceFile = new File(StorageUtils.getCacheDirectory(HomeActivity.this), "/service.json");
                                                    if (serviceFile.exists()) {
                                                        String lastUpdated = CommonMethods.getStringFromDefaults(HomeActivity.this, "service_time_update");
                                                        if (lastUpdated != null) {
                                                            // Same epoch-millisecond comparison as EVENT.
                                                            // Example: stored "1500" and server "1400" mean
                                                            // dateOld is not before dateNew, so nothing is
                                                            // downloaded; "1300" against "1400" downloads.
                                                            Date dateOld = new Date(Long.parseLong(lastUpdated));
                                                            CreateDate createDate = fCacheContentTimestamp.getCreateDate();
                                                            if (createDate != null) {
                                                                Date dateNew = new Date(Long.parseLong(createDate.getTime()));
                                                                // Check whether the file date is older than the updated date
                                                                if (dateOld.before(dateNew)) {
                                                                    // A missing createDate skips the download; a present
                                                                    // one is handed on so DOWNLOAD_SERVICE can store it.
                                                                    DOWNLOAD_SERVICE(serviceUrl, fCacheContentTimestamp.getCreateDate());
                                                                } else {
                                                                    Log.e("service", "No need to download. Because service file up to date updated");
                                                                }
                                                            }
                                                        } else
                                                            DOWNLOAD_SERVICE(serviceUrl, fCacheContentTimestamp.getCreateDate());
                                                    } else {
                                                        DOWNLOAD_SERVICE(serviceUrl, fCacheContentTimestamp.getCreateDate());
                                                    }
                                                }
                                            } else {
                                                Log.e("service", "Body is null");
                                            }
                                        } else {
                                            Log.e("service", "Header is null");
                                        }
                                    } else {
                                        Log.e("service", "Res is null");
                                    }
                                } else {
                                    Log.e("service", "CacheResponse is null");
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Caches each service's image as service_<id>.png in the cache directory, for example
     * service_7.png for id "7", skipping services whose file already exists or that have no image
     * URL. It runs after the service.json download completes.
     */
    private void SERVICE_PARSING() {
        File serviceFile = new File(StorageUtils.getCacheDirectory(this), "/service.json");
        if (serviceFile.exists()) {
            Ion.with(this)
                    .load("file://" + serviceFile.getAbsolutePath())
                    .as(new TypeToken<List<ServiceResponse>>() {
                    })
                    .setCallback(new FutureCallback<List<ServiceResponse>>() {
                        @Override
                        public void onCompleted(Exception e, List<ServiceResponse> result) {
                            if (CommonMethods.checkException(HomeActivity.this, e)) {
                                if (result != null) {
                                    for (final ServiceResponse sr : result) {
                                        File file = new File(StorageUtils.getCacheDirectory(HomeActivity.this), "/service_" + sr.getId() + ".png");
                                        if (!file.exists()) {
                                            if (sr.getImage() != null) {
                                                ImageRequest imageRequest =
                                                        ImageRequestBuilder
                                                                .newBuilderWithSource(Uri.parse(sr.getImage()))
                                                                .setProgressiveRenderingEnabled(true)
                                                                .build();
                                                ImagePipeline imagePipeline = Fresco.getImagePipeline();
                                                DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(imageRequest, HomeActivity.this);

                                                // CallerThreadExecutor runs the subscriber on
                                                // whichever pipeline thread delivers the bitmap, so
                                                // the PNG file is written there and not on the UI
                                                // thread.
                                                dataSource.subscribe(new BaseBitmapDataSubscriber() {
                                                    @Override
                                                    public void onNewResultImpl(@Nullable Bitmap bitmap) {
                                                        FileOutputStream outputStream = null;
                                                        try {
                                                            String fileName = StorageUtils.getCacheDirectory(HomeActivity.this) + "/service_" + sr.getId() + ".png";
                                                            outputStream = new FileOutputStream(fileName);
                                                            // PNG is lossless, so the quality value 100 has no
                                                            // effect on the output.
                                                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                                                            Log.e("", "saved " + fileName);
                                                        } catch (Exception e1) {
                                                            e1.printStackTrace();
                                                        } finally {
                                                            if (outputStream != null) {
                                                                try {
                                                                    outputStream.close();
                                                                } catch (IOException e2) {
                                                                    e2.printStackTrace();
                                                                }
                                                            }
                                                        }
                                                    }

                                                    // Failures leave no file, so the next
                                                    // SERVICE_PARSING run tries the same image again.
                                                    @Override
                                                    public void onFailureImpl(DataSource dataSource) {

                                                    }
                                                }, CallerThreadExecutor.getInstance());
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Stores the server time as service_time_update before the download starts, then queues
     * cache/service.json. The request is queued only when the query for the previous
     * serviceDownload returns 64, so a second request while one is known to the manager is
     * skipped; the new id replaces serviceDownload so the listener can run SERVICE_PARSING on
     * completion.
     */
    private void DOWNLOAD_SERVICE(String url, CreateDate createDate) {
        if (createDate != null) {
            CommonMethods.writeToDefaults(this, "service_time_update", createDate.getTime());
        }
        Uri downloadUri = Uri.parse(url);
        Uri destinationUri = Uri.parse(StorageUtils.getCacheDirectory(this).toString() + "/service.json");
        DownloadRequest serviceDownloadRequest = new DownloadRequest(downloadUri)
                .setDestinationURI(destinationUri).setPriority(DownloadRequest.Priority.HIGH)
                .setRetryPolicy(retryPolicy)
                .setDownloadListener(myDownloadStatusListener);
        int query = downloadManager.query(serviceDownload);
        // 64: download not found
        if (query == 64) {
            serviceDownload = downloadManager.add(serviceDownloadRequest);
        }
    }

    /**
     * Store padiglioni
     *
     * @param padiglioniList
     */
    public void setPadiglioni(ArrayList<Padiglioni> padiglioniList) {
        // Stores the list reference as given; MAP_PARSING passes a fresh ArrayList, so later
        // changes to the parsed list do not reach it.
        this.padiglioni = padiglioniList;
    }

    /**
     * Return padiglioni
     *
     * @return
     */
    public ArrayList<Padiglioni> getPadiglioni() {
        return this.padiglioni;
    }

    /**
     * Reads the cached map.json, stores the masterplan tile, GML, GML services and info JSON URLs
     * in preferences, and queues downloads for whichever of those files is missing from the cache.
     * It then does the same for each pavilion and finally stores the pavilion list for
     * getPadiglioni.
     */
    private void MAP_PARSING() {
        System.err.println("------------- map -------------");
        File mapFile = new File(StorageUtils.getCacheDirectory(this), "/map.json");
        if (mapFile.exists()) {
            Ion.with(this)
                    .load("file://" + mapFile.getAbsolutePath())
                    .as(new TypeToken<MapResponse>() {
                    })
                    .setCallback(
                            new FutureCallback<MapResponse>() {
                                @Override
                                public void onCompleted(Exception e, MapResponse result) {
                                    if (CommonMethods.checkException(HomeActivity.this, e)) {
                                        if (result != null) {
                                            Masterplan masterplan = result.getMasterplan();
                                            if (masterplan != null) {
                                                if (masterplan.getTiles().size() > 0) {
                                                    // Only the first tile URL is stored, and only when
                                                    // the list is not empty; the value is cast to
                                                    // String.
                                                    CommonMethods.writeToDefaults(HomeActivity.this, "master_map_tiles", (String) masterplan.getTiles().get(0));
                                                }
                                                CommonMethods.writeToDefaults(HomeActivity.this, "master_map_gml", masterplan.getGml());
                                                CommonMethods.writeToDefaults(HomeActivity.this, "master_map_gml_service", masterplan.getGmlServizi());
                                                CommonMethods.writeToDefaults(HomeActivity.this, "master_map_info_json", masterplan.getInfoJson());

                                                // Downloading MASTER_GML
                                                File file = new File(StorageUtils.getCacheDirectory(HomeActivity.this).toString() + "/gml.json");
                                                if (!file.exists()) {
                                                    Uri downloadUriGml = Uri.parse(masterplan.getGml());
                                                    Uri destinationUriGml = Uri.parse(StorageUtils.getCacheDirectory(HomeActivity.this).toString() + "/gml.json");
                                                    DownloadRequest serviceDownloadRequest = new DownloadRequest(downloadUriGml)
                                                            .setDestinationURI(destinationUriGml).setPriority(DownloadRequest.Priority.HIGH)
                                                            .setRetryPolicy(retryPolicy)
                                                            .setDownloadListener(myDownloadStatusListener);
                                                    // Each map request is gated on the same query of
                                                    // serviceDownload used by DOWNLOAD_SERVICE, not on
                                                    // its own id; the id returned by add is only logged,
                                                    // so the listener does not react to these
                                                    // completions.
                                                    int query = downloadManager.query(serviceDownload);
                                                    if (query == 64) {
                                                        int rsDl = downloadManager.add(serviceDownloadRequest);
                                                        Log.e("", "GML Download result: " + rsDl);
                                                    }
                                                }

                                                // Downloading MASTER_GML_SERVICES
                                                File file2 = new File(StorageUtils.getCacheDirectory(HomeActivity.this).toString() + "/gml_srv.json");
                                                if (!file2.exists()) {
                                                    Uri downloadUriGmlSrv = Uri.parse(masterplan.getGmlServizi());
                                                    Uri destinationUriGmlSrv = Uri.parse(StorageUtils.getCacheDirectory(HomeActivity.this).toString() + "/gml_srv.json");
                                                    DownloadRequest serviceDownloadRequest = new DownloadRequest(downloadUriGmlSrv)
                                                            .setDestinationURI(destinationUriGmlSrv).setPriority(DownloadRequest.Priority.HIGH)
                                                            .setRetryPolicy(retryPolicy)
                                                            .setDownloadListener(myDownloadStatusListener);
                                                    int query = downloadManager.query(serviceDownload);
                                                    if (query == 64) {
                                                        int rsDl = downloadManager.add(serviceDownloadRequest);
                                                        Log.e("", "GML Srv Download result: " + rsDl);
                                                    }
                                                }

                                                // Downloading INFO JSON
                                                File file3 = new File(StorageUtils.getCacheDirectory(HomeActivity.this).toString() + "/info_json.json");
                                                if (!file3.exists()) {
                                                    Uri downloadUriGmlSrv = Uri.parse(masterplan.getInfoJson());
                                                    Uri destinationUriGmlSrv = Uri.parse(StorageUtils.getCacheDirectory(HomeActivity.this).toString() + "/info_json.json");

                                                    DownloadRequest serviceDownloadRequest = new DownloadRequest(downloadUriGmlSrv)
                                                            .setDestinationURI(destinationUriGmlSrv).setPriority(DownloadRequest.Priority.HIGH)
                                                            .setRetryPolicy(retryPolicy)
                                                            .setDownloadListener(myDownloadStatusListener);
                                                    int query = downloadManager.query(serviceDownload);
                                                    if (query == 64) {
                                                        int rsDl = downloadManager.add(serviceDownloadRequest);
                                                        Log.e("", "Info json Download result: " + rsDl);
                                                    }
                                                }
                                            }

                                            // Downloading padiglioni files
                                            List<Padiglioni> padiglioniList = result.getPadiglioni();
                                            if (padiglioniList != null) {
                                                for (Padiglioni padiglioni : padiglioniList) {
                                                    // Padiglioni GML
                                                    File file = new File(StorageUtils.getCacheDirectory(HomeActivity.this).toString() + "/gml_" + padiglioni.getCodice() + ".json");
                                                    if (!file.exists()) {
                                                        Uri downloadUriGml = Uri.parse(padiglioni.getGml());
                                                        Uri destinationUriGml = Uri.parse(StorageUtils.getCacheDirectory(HomeActivity.this).toString() + "/gml_" + padiglioni.getCodice() + ".json");
                                                        DownloadRequest serviceDownloadRequest = new DownloadRequest(downloadUriGml)
                                                                .setDestinationURI(destinationUriGml).setPriority(DownloadRequest.Priority.HIGH)
                                                                .setRetryPolicy(retryPolicy)
                                                                .setDownloadListener(myDownloadStatusListener);
                                                        int query = downloadManager.query(serviceDownload);
                                                        if (query == 64) {
                                                            int rsDl = downloadManager.add(serviceDownloadRequest);
                                                            Log.e("", "GML Download result: " + rsDl);
                                                        }
                                                    }

                                                    // Padiglioni GML Services
                                                    File file2 = new File(StorageUtils.getCacheDirectory(HomeActivity.this).toString() + "/gml_srv_" + padiglioni.getCodice() + ".json");
                                                    if (!file2.exists()) {
                                                        Uri downloadUriGmlSrv = Uri.parse(padiglioni.getGmlServizi());
                                                        Uri destinationUriGmlSrv = Uri.parse(StorageUtils.getCacheDirectory(HomeActivity.this).toString() + "/gml_srv_" + padiglioni.getCodice() + ".json");
                                                        DownloadRequest serviceDownloadRequest = new DownloadRequest(downloadUriGmlSrv)
                                                                .setDestinationURI(destinationUriGmlSrv).setPriority(DownloadRequest.Priority.HIGH)
                                                                .setRetryPolicy(retryPolicy)
                                                                .setDownloadListener(myDownloadStatusListener);
                                                        int query = downloadManager.query(serviceDownload);
                                                        if (query == 64) {
                                                            int rsDl = downloadManager.add(serviceDownloadRequest);
                                                            Log.e("", "GML Srv Download result: " + rsDl);
                                                        }
                                                    }

                                                    // Padiglioni info JSON
                                                    File file3 = new File(StorageUtils.getCacheDirectory(HomeActivity.this).toString() + "/map_info_" + padiglioni.getCodice() + ".json");
                                                    if (!file3.exists()) {
                                                        Uri downloadUri = Uri.parse(padiglioni.getInfoJson());
                                                        Uri destinationUri = Uri.parse(StorageUtils.getCacheDirectory(HomeActivity.this).toString() + "/map_info_" + padiglioni.getCodice() + ".json");
                                                        DownloadRequest serviceDownloadRequest = new DownloadRequest(downloadUri)
                                                                .setDestinationURI(destinationUri).setPriority(DownloadRequest.Priority.HIGH)
                                                                .setRetryPolicy(retryPolicy)
                                                                .setDownloadListener(myDownloadStatusListener);
                                                        int query = downloadManager.query(serviceDownload);
                                                        if (query == 64) {
                                                            int rsDl = downloadManager.add(serviceDownloadRequest);
                                                            Log.e("", "GML Srv Download result: " + rsDl);
                                                        }
                                                    }
                                                }
                                                // The pavilion list is stored even when masterplan
                                                // was null, as long as the response carried
                                                // pavilions.
                                                setPadiglioni(new ArrayList<Padiglioni>(padiglioniList));
                                            }
                                        }
                                    }
                                }
                            });
        }
    }

    /**
     * Opens the master map with the last chosen Menu and without a back stack entry, like the
     * action_mappa branch but without writing the scroll and back-button preferences.
     */
    public void openMastermap() {
        MasterMapFragment2 fragment = new MasterMapFragment2();
        Bundle bundle = new Bundle();
        bundle.putParcelable("menu", menu);
        fragment.setArguments(bundle);
        setContentFragment(fragment, false);
    }

    /**
     * Empties the side menu at once and then rebuilds it through getMenu; offline without a cached
     * menu.json the menu stays empty.
     */
    public void refreshMenu() {
        resideMenu.clearLeftMenu();
        getMenu();
    }

    /**
     * Runs six independent AsyncTasks, for exhibitors, photos, tickets, events, documents and
     * notes. Each collects unsynced rows from DatabaseManager in the background, posts them as
     * myVisitList to /private/visit/add when the list is not empty and a token is stored, then
     * writes each returned server id onto the local row with the same appid. execute() queues the
     * tasks on AsyncTask's default serial executor, so the database reads run one after another
     * while the POSTs can overlap.
     */
    public void autoBackSync() {
        Log.e(getLocalClassName(), "autoBackSync");
        //Exhibitor
        (new AsyncTask<Void, Void, JsonArray>() {

            @Override
            protected JsonArray doInBackground(Void... params) {
                JsonArray array = new JsonArray();
                List<Exibitor> listExhibitor = DatabaseManager.getInstance().getAllExibitorNotSync();

                if (listExhibitor != null) {
                    for (Exibitor exibitor : listExhibitor) {
                        JsonObject jsonObj = new JsonObject();
                        // Every field is sent as a string; appending "" turns a null value into
                        // the text "null".
                        jsonObj.addProperty("appid", exibitor.getAppid() + "");
                        jsonObj.addProperty("data_ora", exibitor.getDateTime() + "");
                        jsonObj.addProperty("tipologia", CommonMethods.TIPOLOGIA.espositore.name());
                        jsonObj.addProperty("img", "");
                        jsonObj.addProperty("espositore", exibitor.getId() + "");
                        jsonObj.addProperty("nota", "");
                        jsonObj.addProperty("documento", "");
                        jsonObj.addProperty("evento", "");

                        array.add(jsonObj);
                    }
                }


                return array;
            }

            @Override
            protected void onPostExecute(JsonArray array) {
                super.onPostExecute(array);
                // Nothing is sent when no exhibitor is waiting, and without an authctoken the
                // collected items stay unsynced until a later start.
                if (array != null && array.size() > 0) {
                    //sync
                    JsonObject jo = new JsonObject();
                    jo.add("myVisitList", array);

                    String authToken = CommonMethods.getStringFromDefaults(HomeActivity.this, "authctoken");
                    if (authToken != null) {
                        // The stored token may carry quotes and spaces; trim and replace turn a
                        // stored value such as "\"xyz\" " into the header value "Token xyz".
                        Ion.with(HomeActivity.this)
                                .load("POST", CommonMethods.URL + "/private/visit/add")
                                .setHeader("Cache-Control", "nocache")
                                .setHeader("Content-Type", "application/json")
                                .setHeader("Accept", "application/json")
                                .setHeader("Fiera-Expocode", CommonMethods.showExpoCode)
                                .setHeader("WWW-Authenticate", "Token")
                                .setHeader("Authorization", "Token " + authToken.trim().replace("\"", ""))
                                .setJsonObjectBody(jo)
                                .as(new TypeToken<List<Visit>>() {
                                })
                                .setCallback(new FutureCallback<List<Visit>>() {
                                    @Override
                                    public void onCompleted(Exception e, List<Visit> result) {
                                        if (CommonMethods.checkException(HomeActivity.this, e)) {
                                            if (result != null) {
                                                if (result.size() > 0) {
                                                    for (Visit visit : result) {
                                                        if (visit.getAppid() != null) {
                                                            // The server echoes each item's appid with its own
                                                            // id. Example: appid "a1" returned with id 57 calls
                                                            // updateExibitorByAppId("a1", "57"), which records
                                                            // the id on the local row so it is not sent again.
                                                            int rowAffected = DatabaseManager.getInstance().updateExibitorByAppId(visit.getAppid(), visit.getId().toString());
                                                            if (rowAffected > 0) {
                                                                Log.e(getLocalClassName(), "*** photo updated locally after backend sync");
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        } else {
                                            Log.e("auto sync", "*** exibitor sync exception: " + e.toString());
                                        }
                                    }
                                });

                    }

                }
            }
        }).execute();


        // Photo
        (new AsyncTask<Void, Void, JsonArray>() {

            @Override
            protected JsonArray doInBackground(Void... params) {
                JsonArray array = new JsonArray();
                List<Photo> listPhoto = DatabaseManager.getInstance().getAllPhotoNotSync();

                if (listPhoto != null) {
                    for (Photo photo : listPhoto) {
                        JsonObject jsonObj = new JsonObject();
                        jsonObj.addProperty("appid", photo.getAppid() + "");
                        jsonObj.addProperty("data_ora", photo.getDateTime() + "");
                        jsonObj.addProperty("tipologia", CommonMethods.TIPOLOGIA.foto.name());
                        // Photos whose file cannot be decoded are skipped, so they stay unsynced
                        // and are tried again on the next start.
                        Bitmap bm = BitmapFactory.decodeFile(photo.getPhoto());
                        if (bm == null) {
                            continue;
                        }
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // The image is re-encoded as JPEG at quality 100 and sent as Base64;
                        // Base64.DEFAULT inserts line breaks every 76 characters.
                        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        byte[] byteArrayImage = baos.toByteArray();
                        String imageEncoded = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
                        jsonObj.addProperty("img", imageEncoded + "");
                        jsonObj.addProperty("espositore", photo.getExhibitorId() + "");
                        jsonObj.addProperty("nota", "");
                        jsonObj.addProperty("documento", "");
                        jsonObj.addProperty("evento", "");

                        array.add(jsonObj);
                    }
                }


                return array;
            }

            @Override
            protected void onPostExecute(JsonArray array) {
                super.onPostExecute(array);
                if (array != null && array.size() > 0) {
                    //sync
                    JsonObject jo = new JsonObject();
                    jo.add("myVisitList", array);

                    String authToken = CommonMethods.getStringFromDefaults(HomeActivity.this, "authctoken");
                    if (authToken != null) {
                        Ion.with(HomeActivity.this)
                                .load("POST", CommonMethods.URL + "/private/visit/add")
                                .setHeader("Cache-Control", "nocache")
                                .setHeader("Content-Type", "application/json")
                                .setHeader("Accept", "application/json")
                                .setHeader("Fiera-Expocode", CommonMethods.showExpoCode)
                                .setHeader("WWW-Authenticate", "Token")
                                .setHeader("Authorization", "Token " + authToken.trim().replace("\"", ""))
                                .setJsonObjectBody(jo)
                                .as(new TypeToken<List<Visit>>() {
                                })
                                .setCallback(new FutureCallback<List<Visit>>() {
                                    @Override
                                    public void onCompleted(Exception e, List<Visit> result) {
                                        if (CommonMethods.checkException(HomeActivity.this, e)) {
                                            if (result != null) {
                                                if (result.size() > 0) {
                                                    for (Visit visit : result) {
                                                        if (visit.getAppid() != null) {
                                                            // Photo rows are marked with the server id through
                                                            // updatePhotoByAppId, matched on the same appid sent
                                                            // above.
                                                            int rowAffected = DatabaseManager.getInstance().updatePhotoByAppId(visit.getAppid(), visit.getId().toString());
                                                            if (rowAffected > 0) {
                                                                Log.e(getLocalClassName(), "*** photo updated locally after backend sync");
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        } else {
                                            Log.e("auto sync", "*** exibitor sync exception: " + e.toString());
                                        }
                                    }
                                });

                    }
                }
            }
        }).execute();


        // Ticket
        (new AsyncTask<Void, Void, JsonArray>() {

            @Override
            protected JsonArray doInBackground(Void... params) {
                JsonArray array = new JsonArray();
                List<Ticket> listTicket = DatabaseManager.getInstance().getAllTicketNotSync();

                if (listTicket != null) {
                    for (Ticket ticket : listTicket) {
                        JsonObject jsonObj = new JsonObject();
                        jsonObj.addProperty("appid", ticket.getAppid() + "");
                        jsonObj.addProperty("data_ora", ticket.getDateTime() + "");
                        jsonObj.addProperty("tipologia", CommonMethods.TIPOLOGIA.biglietto_visita.name());
                        // Ticket images are read from the stored file path and encoded the same
                        // way as photos, JPEG then Base64.
                        Bitmap bm = BitmapFactory.decodeFile(ticket.getTicket());
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        byte[] byteArrayImage = baos.toByteArray();
                        String imageEncoded = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
                        jsonObj.addProperty("img", imageEncoded + "");
                        jsonObj.addProperty("espositore", ticket.getExhibitor() + "");
                        jsonObj.addProperty("nota", "");
                        jsonObj.addProperty("documento", "");
                        jsonObj.addProperty("evento", "");

                        array.add(jsonObj);
                    }
                }


                return array;
            }

            @Override
            protected void onPostExecute(JsonArray array) {
                super.onPostExecute(array);
                if (array != null && array.size() > 0) {
                    //sync
                    JsonObject jo = new JsonObject();
                    jo.add("myVisitList", array);

                    String authToken = CommonMethods.getStringFromDefaults(HomeActivity.this, "authctoken");
                    if (authToken != null) {
                        Ion.with(HomeActivity.this)
                                .load("POST", CommonMethods.URL + "/private/visit/add")
                                .setHeader("Cache-Control", "nocache")
                                .setHeader("Content-Type", "application/json")
                                .setHeader("Accept", "application/json")
                                .setHeader("Fiera-Expocode", CommonMethods.showExpoCode)
                                .setHeader("WWW-Authenticate", "Token")
                                .setHeader("Authorization", "Token " + authToken.trim().replace("\"", ""))
                                .setJsonObjectBody(jo)
                                .as(new TypeToken<List<Visit>>() {
                                })
                                .setCallback(new FutureCallback<List<Visit>>() {
                                    @Override
                                    public void onCompleted(Exception e, List<Visit> result) {
                                        if (CommonMethods.checkException(HomeActivity.this, e)) {
                                            if (result != null) {
                                                if (result.size() > 0) {
                                                    for (Visit visit : result) {
                                                        if (visit.getAppid() != null) {
                                                            // Ticket rows are marked with the server id through
                                                            // updateTicketByAppId.
                                                            int rowAffected = DatabaseManager.getInstance().updateTicketByAppId(visit.getAppid(), visit.getId().toString());
                                                            if (rowAffected > 0) {
                                                                Log.e(getLocalClassName(), "*** ticket updated locally after backend sync");
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        } else {
                                            Log.e("auto sync", "*** exibitor sync exception: " + e.toString());
                                        }
                                    }
                                });

                    }
                }
            }
        }).execute();


        // Event
        (new AsyncTask<Void, Void, JsonArray>() {

            @Override
            protected JsonArray doInBackground(Void... params) {
                JsonArray array = new JsonArray();
                List<it.dortevio.mobile.plast18.models.event.Event> listEvent = DatabaseManager.getInstance().getAllEventNotSync();

                if (listEvent != null) {
                    for (it.dortevio.mobile.plast18.models.event.Event event : listEvent) {
                        JsonObject jsonObj = new JsonObject();
                        jsonObj.addProperty("appid", event.getAppid() + "");
                        // Events use getDataOra for data_ora and send their id in the evento
                        // field; the image, exhibitor, note and document fields stay empty
                        // strings.
                        jsonObj.addProperty("data_ora", event.getDataOra() + "");
                        jsonObj.addProperty("tipologia", CommonMethods.TIPOLOGIA.evento.name());
                        jsonObj.addProperty("img", "");
                        jsonObj.addProperty("espositore", "");
                        jsonObj.addProperty("nota", "");
                        jsonObj.addProperty("documento", "");
                        jsonObj.addProperty("evento", event.getId() + "");

                        array.add(jsonObj);
                    }
                }


                return array;
            }

            @Override
            protected void onPostExecute(JsonArray array) {
                super.onPostExecute(array);
                if (array != null && array.size() > 0) {
                    //sync
                    JsonObject jo = new JsonObject();
                    jo.add("myVisitList", array);

                    String authToken = CommonMethods.getStringFromDefaults(HomeActivity.this, "authctoken");
                    if (authToken != null) {
                        Ion.with(HomeActivity.this)
                                .load("POST", CommonMethods.URL + "/private/visit/add")
                                .setHeader("Cache-Control", "nocache")
                                .setHeader("Content-Type", "application/json")
                                .setHeader("Accept", "application/json")
                                .setHeader("Fiera-Expocode", CommonMethods.showExpoCode)
                                .setHeader("WWW-Authenticate", "Token")
                                .setHeader("Authorization", "Token " + authToken.trim().replace("\"", ""))
                                .setJsonObjectBody(jo)
                                .as(new TypeToken<List<Visit>>() {
                                })
                                .setCallback(new FutureCallback<List<Visit>>() {
                                    @Override
                                    public void onCompleted(Exception e, List<Visit> result) {
                                        if (CommonMethods.checkException(HomeActivity.this, e)) {
                                            if (result != null) {
                                                if (result.size() > 0) {
                                                    for (Visit visit : result) {
                                                        if (visit.getAppid() != null) {
                                                            // Event rows are marked with the server id through
                                                            // updateEventByAppId.
                                                            int rowAffected = DatabaseManager.getInstance().updateEventByAppId(visit.getAppid(), visit.getId().toString());
                                                            if (rowAffected > 0) {
                                                                Log.e(getLocalClassName(), "*** ticket updated locally after backend sync");
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        } else {
                                            Log.e("auto sync", "*** exibitor sync exception: " + e.toString());
                                        }
                                    }
                                });

                    }
                }
            }
        }).execute();

        // Document
        (new AsyncTask<Void, Void, JsonArray>() {

            @Override
            protected JsonArray doInBackground(Void... params) {
                JsonArray array = new JsonArray();
                List<Document> listDocument = DatabaseManager.getInstance().getAllDocumentNotSync();

                if (listDocument != null) {
                    for (Document document : listDocument) {
                        JsonObject jsonObj = new JsonObject();
                        jsonObj.addProperty("appid", document.getAppid() + "");
                        jsonObj.addProperty("data_ora", document.getDateTime() + "");
                        jsonObj.addProperty("tipologia", CommonMethods.TIPOLOGIA.documento.name());
                        jsonObj.addProperty("img", "");
                        jsonObj.addProperty("espositore", "");
                        jsonObj.addProperty("nota", "");
                        // Documents send their id in the documento field and leave the other
                        // reference fields empty.
                        jsonObj.addProperty("documento", document.getId() + "");
                        jsonObj.addProperty("evento", "");

                        array.add(jsonObj);
                    }
                }


                return array;
            }

            @Override
            protected void onPostExecute(JsonArray array) {
                super.onPostExecute(array);
                if (array != null && array.size() > 0) {
                    //sync
                    JsonObject jo = new JsonObject();
                    jo.add("myVisitList", array);

                    String authToken = CommonMethods.getStringFromDefaults(HomeActivity.this, "authctoken");
                    if (authToken != null) {
                        Ion.with(HomeActivity.this)
                                .load("POST", CommonMethods.URL + "/private/visit/add")
                                .setHeader("Cache-Control", "nocache")
                                .setHeader("Content-Type", "application/json")
                                .setHeader("Accept", "application/json")
                                .setHeader("Fiera-Expocode", CommonMethods.showExpoCode)
                                .setHeader("WWW-Authenticate", "Token")
                                .setHeader("Authorization", "Token " + authToken.trim().replace("\"", ""))
                                .setJsonObjectBody(jo)
                                .as(new TypeToken<List<Visit>>() {
                                })
                                .setCallback(new FutureCallback<List<Visit>>() {
                                    @Override
                                    public void onCompleted(Exception e, List<Visit> result) {
                                        if (CommonMethods.checkException(HomeActivity.this, e)) {
                                            if (result.size() > 0) {
                                                for (Visit visit : result) {
                                                    if (visit.getAppid() != null) {
                                                        // Document rows are marked with the server id
                                                        // through updateDocumentByAppId.
                                                        int rowAffected = DatabaseManager.getInstance().updateDocumentByAppId(visit.getAppid(), visit.getId().toString());
                                                        if (rowAffected > 0) {
                                                            Log.e(getLocalClassName(), "*** ticket updated locally after backend sync");
                                                        }
                                                    }
                                                }
                                            }
                                        } else {
                                            Log.e("auto sync", "*** exibitor sync exception: " + e.toString());
                                        }
                                    }
                                });

                    }
                }
            }
        }).execute();

        // Note
        (new AsyncTask<Void, Void, JsonArray>() {

            @Override
            protected JsonArray doInBackground(Void... params) {
                JsonArray array = new JsonArray();
                List<Note> listNote = DatabaseManager.getInstance().getAllNoteNotSync();

                if (listNote != null) {
                    for (Note note : listNote) {
                        JsonObject jsonObj = new JsonObject();
                        jsonObj.addProperty("appid", note.getAppid() + "");
                        jsonObj.addProperty("data_ora", note.getDateTime() + "");
                        jsonObj.addProperty("tipologia", CommonMethods.TIPOLOGIA.nota.name());
                        jsonObj.addProperty("img", "");
                        jsonObj.addProperty("espositore", note.getExhibitorId() + "");
                        // Notes send their text in the nota field together with the exhibitor id
                        // they belong to.
                        jsonObj.addProperty("nota", note.getNote() + "");
                        jsonObj.addProperty("documento", "");
                        jsonObj.addProperty("evento", "");

                        array.add(jsonObj);
                    }
                }


                return array;
            }

            @Override
            protected void onPostExecute(JsonArray array) {
                super.onPostExecute(array);
                if (array != null && array.size() > 0) {
                    //sync
                    JsonObject jo = new JsonObject();
                    jo.add("myVisitList", array);

                    String authToken = CommonMethods.getStringFromDefaults(HomeActivity.this, "authctoken");
                    if (authToken != null) {
                        Ion.with(HomeActivity.this)
                                .load("POST", CommonMethods.URL + "/private/visit/add")
                                .setHeader("Cache-Control", "nocache")
                                .setHeader("Content-Type", "application/json")
                                .setHeader("Accept", "application/json")
                                .setHeader("Fiera-Expocode", CommonMethods.showExpoCode)
                                .setHeader("WWW-Authenticate", "Token")
                                .setHeader("Authorization", "Token " + authToken.trim().replace("\"", ""))
                                .setJsonObjectBody(jo)
                                .as(new TypeToken<List<Visit>>() {
                                })
                                .setCallback(new FutureCallback<List<Visit>>() {
                                    @Override
                                    public void onCompleted(Exception e, List<Visit> result) {
                                        if (CommonMethods.checkException(HomeActivity.this, e)) {
                                            if (result.size() > 0) {
                                                for (Visit visit : result) {
                                                    if (visit.getAppid() != null) {
                                                        // Note rows are marked with the server id through
                                                        // updateNoteByAppId.
                                                        int rowAffected = DatabaseManager.getInstance().updateNoteByAppId(visit.getAppid(), visit.getId().toString());
                                                        if (rowAffected > 0) {
                                                            Log.e(getLocalClassName(), "*** ticket updated locally after backend sync");
                                                        }
                                                    }
                                                }
                                            }
                                        } else {
                                            Log.e("auto sync", "*** exibitor sync exception: " + e.toString());
                                        }
                                    }
                                });

                    }
                }
            }
        }).execute();
    }

    /**
     * Handles beacon broadcasts. With the "foreground" preference set it shows dialogs at once;
     * otherwise it posts notifications and stores ids in preferences, which onResume reads when
     * the user comes back. Intent extras id_evento, id_espositore and viewbag select the event,
     * the exhibitor and the exhibitor message variant.
     */
    private final BroadcastReceiver mBeaconReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            System.err.println("IdEventBroadcastReceiver: onReceive");
            String action = intent.getAction();
            if (CommonMethods.ACTION.equals(action)) {
                System.err.println("IdEventBroadcastReceiver: ACTION");
            }
            // The "foreground" preference chooses between dialogs and notifications.
            boolean foreground = CommonMethods.getBooleanFromDefaults(context, "foreground");
            if (foreground) {
                if (intent != null) {
                    final String id_event = intent.getStringExtra("id_evento");
                    final String id_espositore = intent.getStringExtra("id_espositore");
                    final String viewbag = intent.getStringExtra("viewbag");
                    Log.e("HomeActivity", "id_event inside broadcast: " + id_event);
                    Log.e("HomeActivity", "id_espositore inside broadcast: " + id_espositore);
                    // Check for id_event
                    if (id_event != null && context != null && getEvent(id_event) != null) {
                        final it.dortevio.mobile.plast18.models.event.Event event = getEvent(id_event);
                        final Document document = new Document();
                        document.setId_event(id_event);
                        ContentResolver contentResolver = getContentResolver();
                        // Only the first document linked to the event through et_id is used, and
                        // its b_flag decides below whether the dialog is shown.
                        Cursor cursorDoc = contentResolver.query(DBBaseColumns.Document.CONTENT_URI, null, "et_id = ?", new String[]{id_event}, null);
                        if (cursorDoc != null && cursorDoc.getCount() > 0) {
                            if (cursorDoc.moveToNext()) {
                                String ID = cursorDoc.getString(cursorDoc.getColumnIndex("id"));
                                String TITOLO = cursorDoc.getString(cursorDoc.getColumnIndex("titolo"));
                                String DESCRIZIONE = cursorDoc.getString(cursorDoc.getColumnIndex("descrizione"));
                                String NOME_FILE = cursorDoc.getString(cursorDoc.getColumnIndex("nome_file"));
                                String DIMENSIONI = cursorDoc.getString(cursorDoc.getColumnIndex("dimensioni"));
                                String NUMERO_PAGINE = cursorDoc.getString(cursorDoc.getColumnIndex("numero_pagine"));
                                String DATE_TIME = cursorDoc.getString(cursorDoc.getColumnIndex("date_time"));
                                String B_FLAG = cursorDoc.getString(cursorDoc.getColumnIndex("b_flag"));

                                document.setId(ID);
                                document.setTitolo(TITOLO);
                                document.setDescrizione(DESCRIZIONE);
                                document.setNomeFile(NOME_FILE);
                                document.setDimensioni(DIMENSIONI);
                                document.setNumeroPagine(NUMERO_PAGINE);
                                document.setDateTime(DATE_TIME);
                                document.bflag = B_FLAG;

                                if (cursorDoc != null && !cursorDoc.isClosed()) {
                                    cursorDoc.close();
                                }
                            }
                        } else {
                            // No document found
                            SnackbarManager.show(Snackbar.with(HomeActivity.this)
                                            .type(SnackbarType.MULTI_LINE)
                                            .color(Color.RED)
                                            .textColor(getResources().getColor(R.color.color2))
                                            .text(getResources().getString(R.string.No_document_found))
                            );
                        }

                        // Set text
                        final String message = context.getResources().getString(R.string.beacon_message_for_event, event.getDescrizione(), event.getDateTime());
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(HomeActivity.this);

                        // set dialog message
                        alertDialogBuilder
                                .setMessage(message)
                                .setCancelable(false)
                                .setPositiveButton(context.getString(R.string.Yes), new DialogInterface.OnClickListener() {
                                    // Yes marks the document as seen by setting b_flag to "1",
                                    // stores it through updateDocument, opens its details,
                                    // re-enables the popup gate and registers the receiver again
                                    // after it was unregistered when the dialog appeared.
                                    public void onClick(DialogInterface dialog, int id) {
                                        CommonMethods.writeToDefaults(HomeActivity.this, "popup", true);
                                        document.bflag = "1";// Setting b_flag as 1
                                        int no_updated = updateDocument(document);
                                        Log.e("", "updated beacon flag for document: " + no_updated);
                                        DocumentDetailsFragment fragmentDetails = new DocumentDetailsFragment();
                                        Bundle bundle = new Bundle();
                                        bundle.putParcelable("document", document);
                                        bundle.putString("description", "");
                                        fragmentDetails.setArguments(bundle);
                                        setContentFragment(fragmentDetails, true);

                                        IntentFilter filter = new IntentFilter(CommonMethods.ACTION);
                                        registerReceiver(mBeaconReceiver, filter);
                                        dialog.cancel();
                                    }
                                })
                                .setNegativeButton(context.getString(R.string.No), new DialogInterface.OnClickListener() {
                                    // No only re-enables the popup gate and the receiver; b_flag
                                    // stays null, so a later sighting of the same event asks
                                    // again.
                                    public void onClick(DialogInterface dialog, int id) {
                                        // if this button is clicked, just close the dialog box
                                        CommonMethods.writeToDefaults(HomeActivity.this, "popup", true);
                                        IntentFilter filter = new IntentFilter(CommonMethods.ACTION);
                                        registerReceiver(mBeaconReceiver, filter);
                                        dialog.cancel();
                                    }
                                });

                        // create alert dialog
                        final AlertDialog alertDialog = alertDialogBuilder.create();

                        // The dialog is offered only for documents never confirmed. The "popup"
                        // preference acts as a gate: the dialog shows only while it is true and it
                        // is set to false at once, so further broadcasts cannot stack a second
                        // dialog; the receiver is also unregistered until a button registers it
                        // again.
                        if (document.bflag == null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (CommonMethods.getBooleanFromDefaults(HomeActivity.this, "popup")) {
                                        CommonMethods.writeToDefaults(HomeActivity.this, "popup", false);
                                        // show it
                                        alertDialog.show();
                                    }
                                }
                            });

                            unregisterReceiver(mBeaconReceiver);
                        }
                    }
                    // Check for id_espositore
                    if (id_espositore != null && viewbag == null) {
                        showExibitorFromBecaon(id_espositore, viewbag);
                    }
                    if (id_espositore != null && viewbag != null) {
                        showExibitorFromBecaon(id_espositore, viewbag);
                    }
                }
            } else {
                // Re-enables the popup gate so the next foreground sighting can show a dialog.
                CommonMethods.writeToDefaults(HomeActivity.this, "popup", true);
                String id_event = intent.getStringExtra("id_evento");
                if (id_event != null) {
                    it.dortevio.mobile.plast18.models.event.Event event = getEvent(id_event);
                    // The event is looked up by id for its description and date time; the id is
                    // saved so onResume can open the event's document after the notification is
                    // tapped.
                    String message = String.format(context.getString(R.string.beacon_message_for_event), event.getDescrizione(), event.getDateTime());
                    CommonMethods.writeToDefaults(HomeActivity.this, "events_document_id", id_event);

                    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    Notification myNotication;
                    myNotication = new Notification.Builder(context)
                            .setContentTitle(context.getString(R.string.app_name))
                            .setContentText(message)
                            .setSmallIcon(R.drawable.ic_launcher).build();
                    // CLEAR_TOP with SINGLE_TOP brings the running HomeActivity back instead of
                    // creating a new one, and its onResume then reads the stored ids.
                    Intent notificationIntent = new Intent(context, HomeActivity.class);
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    myNotication.contentIntent = android.app.PendingIntent.getActivity(context, 0, notificationIntent, 0);
                    myNotication.flags |= Notification.FLAG_AUTO_CANCEL;
                    myNotication.defaults |= Notification.DEFAULT_SOUND;
                    myNotication.defaults |= Notification.DEFAULT_VIBRATE;
                    // Both notifications use id 0, so when one broadcast carries an event and an
                    // exhibitor, the exhibitor notice replaces the event notice.
                    manager.notify(0, myNotication);
                }
                String id_espositore = intent.getStringExtra("id_espositore");
                if (id_espositore != null) {
                    Exibitor exibitor = getExhibitor(id_espositore);
                    // Uses the exhibitor's description, pavilion code and stand code as format
                    // arguments; the exhibitor id is stored for onResume.
                    String message = String.format(getString(R.string.beacon_message_for_exhibitor), exibitor.getDescrizione(), exibitor.getCodicePadiglione(), exibitor.getCodiceStand());
                    CommonMethods.writeToDefaults(HomeActivity.this, "new_exibitor_found", id_espositore);

                    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    Notification myNotication;
                    myNotication = new Notification.Builder(context)
                            .setContentTitle(context.getString(R.string.app_name))
                            .setContentText(message)
                            .setSmallIcon(R.drawable.ic_launcher).build();
                    Intent notificationIntent = new Intent(context, HomeActivity.class);
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    myNotication.contentIntent = android.app.PendingIntent.getActivity(context, 0, notificationIntent, 0);
                    myNotication.flags |= Notification.FLAG_AUTO_CANCEL;
                    myNotication.defaults |= Notification.DEFAULT_SOUND;
                    myNotication.defaults |= Notification.DEFAULT_VIBRATE;
                    manager.notify(0, myNotication);

                }
                String viewbag = intent.getStringExtra("viewbag");
                // VIEWBAG
                if (viewbag != null) {
                    // The viewbag value is stored separately, and onResume uses its presence to
                    // choose the viewbag message.
                    CommonMethods.writeToDefaults(HomeActivity.this, "new_exibitor_found_viewbag", viewbag);
                }
            }
        }
    };

    /**
     * Inserts one event row linked to its group through er_id, with no check for an existing id;
     * getEvent later reads giornata_intera as "1" for true and treats any other value as false.
     */
    public synchronized void addEvent(Event event, String er_id) {
        ContentResolver contentResolver = getContentResolver();
        ContentValues eventValue = new ContentValues();
        eventValue.put("id", event.getId());
        eventValue.put("codice", event.getCodice());
        eventValue.put("nome", event.getNome());
        eventValue.put("nome_alt", event.getNomeAlt());
        eventValue.put("descrizione", event.getDescrizione());
        eventValue.put("descrizione_alt", event.getDescrizioneAlt());
        eventValue.put("descrizione_tipo_evento", event.getDescrizioneTipoEvento());
        eventValue.put("codice_padiglione", event.getCodicePadiglione());
        eventValue.put("data_inizio", event.getDataInizio());
        eventValue.put("data_fine", event.getDataFine());
        eventValue.put("giornata_intera", event.getGiornataIntera());
        eventValue.put("organizzato_da", event.getOrganizzatoDa());
        eventValue.put("ubicazione", event.getUbicazione());
        eventValue.put("ubicazione_alt", event.getUbicazioneAlt());
        eventValue.put("id_espositore", event.getIdEspositore());
        eventValue.put("er_id", er_id);
        contentResolver.insert(DBBaseColumns.Event.CONTENT_URI, eventValue);
    }

    /**
     * Returns the first row whose id matches, mapped back into an Event, or null when none
     * matches. giornata_intera becomes true only for the text "1"; null and every other value give
     * false.
     */
    public Event getEvent(String id) {
        ContentResolver contentResolver = getContentResolver();
        String selection = "id = ?";
        String[] selectionArguments = {id};

        Cursor cursorEvent = contentResolver.query(DBBaseColumns.Event.CONTENT_URI, null, selection, selectionArguments, null);
        if (cursorEvent != null && cursorEvent.moveToNext()) {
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
            String unicazioneAlt = cursorEvent.getString(cursorEvent.getColumnIndex("ubicazione_alt"));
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
            if (giornataIntera != null) {
                if (giornataIntera.equals("1")) {
                    event.setGiornataIntera(true);
                } else {
                    event.setGiornataIntera(false);
                }
            } else {
                event.setGiornataIntera(false);
            }

            event.setOrganizzatoDa(organizzatoDa);
            event.setUbicazione(unicazione);
            event.setUbicazioneAlt(unicazioneAlt);
            event.setIdEspositore(idEspositore);

            return event;
        }
        return null;
    }

    /**
     * Rewrites every column of the row whose id matches event.getId() and returns the number of
     * rows changed, 0 when the id is not stored.
     */
    public synchronized int updateEvent(it.dortevio.mobile.plast18.models.event.Event event, String er_id) {
        Log.e("updateEvent", "*****");
        ContentResolver contentResolver = getContentResolver();
        ContentValues eventValue = new ContentValues();
        eventValue.put("id", event.getId());
        eventValue.put("codice", event.getCodice());
        eventValue.put("nome", event.getNome());
        eventValue.put("nome_alt", event.getNomeAlt());
        eventValue.put("descrizione", event.getDescrizione());
        eventValue.put("descrizione_alt", event.getDescrizioneAlt());
        eventValue.put("descrizione_tipo_evento", event.getDescrizioneTipoEvento());
        eventValue.put("codice_padiglione", event.getCodicePadiglione());
        eventValue.put("data_inizio", event.getDataInizio());
        eventValue.put("data_fine", event.getDataFine());
        eventValue.put("giornata_intera", event.getGiornataIntera());
        eventValue.put("organizzato_da", event.getOrganizzatoDa());
        eventValue.put("ubicazione", event.getUbicazione());
        eventValue.put("ubicazione_alt", event.getUbicazioneAlt());
        eventValue.put("id_espositore", event.getIdEspositore());
        eventValue.put("er_id", er_id);
        // Defining selection criteria
        String selection = "id = ?";
        // Defines selection criteria for the rows you want to update
        String[] selectionArguments = {event.getId()};
        int no_updated = contentResolver.update(DBBaseColumns.Event.CONTENT_URI, eventValue, selection, selectionArguments);
        return no_updated;
    }


    /***
     * Get document using exhibitor or event
     * @param id
     * @return
     */
    public Document getDocument(String id, int exhibitorOrEvent) {
        Document document;
        ContentResolver contentResolver = getContentResolver();
        Cursor cursorDoc = null;
        // exhibitorOrEvent picks the link column: 1 filters by ex_id, 2 by et_id, and any other
        // value leaves the cursor null so the method returns null. The id is concatenated into the
        // selection, so it must be numeric text.
        if (exhibitorOrEvent == 1) {
            // From exhibitor
            cursorDoc = contentResolver.query(DBBaseColumns.Document.CONTENT_URI, null, "ex_id=" + id, null, null);
        }
        if (exhibitorOrEvent == 2) {
            // From event
            cursorDoc = contentResolver.query(DBBaseColumns.Document.CONTENT_URI, null, "et_id=" + id, null, null);
        }

        if (cursorDoc != null) {
            if (cursorDoc != null && cursorDoc.getCount() > 0) {
                // Returns on the first row after closing the cursor, so only one document is ever
                // returned even when several match.
                while (cursorDoc.moveToNext()) {
                    String ID = cursorDoc.getString(cursorDoc.getColumnIndex("id"));
                    String TITOLO = cursorDoc.getString(cursorDoc.getColumnIndex("titolo"));
                    String DESCRIZIONE = cursorDoc.getString(cursorDoc.getColumnIndex("descrizione"));
                    String NOME_FILE = cursorDoc.getString(cursorDoc.getColumnIndex("nome_file"));
                    String DIMENSIONI = cursorDoc.getString(cursorDoc.getColumnIndex("dimensioni"));
                    String NUMERO_PAGINE = cursorDoc.getString(cursorDoc.getColumnIndex("numero_pagine"));
                    String DATE_TIME = cursorDoc.getString(cursorDoc.getColumnIndex("date_time"));

                    document = new Document();
                    document.setId(ID);
                    document.setTitolo(TITOLO);
                    document.setDescrizione(DESCRIZIONE);
                    document.setNomeFile(NOME_FILE);
                    document.setDimensioni(DIMENSIONI);
                    document.setNumeroPagine(NUMERO_PAGINE);
                    document.setDateTime(DATE_TIME);

                    if (cursorDoc != null && !cursorDoc.isClosed()) {
                        cursorDoc.close();
                    }

                    return document;
                }
            }
        }
        return null;
    }

    /***
     * Update an existing document, including its beacon flag
     * @param document
     * @return
     */
    public synchronized int updateDocument(Document document) {
        // Updates a document only when a row with its id already exists and returns the number of
        // rows changed, 0 otherwise. b_flag is written from document.bflag as given, so callers
        // set it first, as the event dialog's Yes handler does with "1".
        Log.e("updateDocument", "*****");
        int no_updated = 0;
        ContentResolver contentResolver = getContentResolver();
        ContentValues docValue;
        Cursor cursorDoc = contentResolver.query(DBBaseColumns.Document.CONTENT_URI, null, "id=" + document.getId(), null, null);
        if (cursorDoc != null && cursorDoc != null && cursorDoc.getCount() > 0 && cursorDoc.moveToFirst()) {
            docValue = new ContentValues();
            docValue.put("id", document.getId());
            docValue.put("titolo", document.getTitolo());
            docValue.put("descrizione", document.getDescrizione());
            docValue.put("nome_file", document.getNomeFile());
            docValue.put("dimensioni", document.getDimensioni());
            docValue.put("numero_pagine", document.getNumeroPagine());
            docValue.put("date_time", document.getDateTime());
            docValue.put("b_flag", document.bflag);
            no_updated = contentResolver.update(DBBaseColumns.Document.CONTENT_URI, docValue, "id=" + document.getId(), null);
            if (cursorDoc != null && !cursorDoc.isClosed()) {
                cursorDoc.close();
            }
        }
        return no_updated;
    }

    /**
     * Uses a bound argument and closes the cursor before returning; a null cursor counts as not
     * existing, which sends EVENT_DOWNLOAD to the insert path.
     */
    private boolean documentExists(String id) {
        Cursor cursor = getContentResolver().query(DBBaseColumns.Document.CONTENT_URI, null, "id = ?", new String[]{id}, null);
        if (cursor == null) {
            return false;
        }
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        return exists;
    }

    /**
     * Returns true when any task reported by ActivityManager has a base activity from this app's
     * package, compared case-insensitively.
     */
    public boolean isRunning(Context ctx) {
        ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(Integer.MAX_VALUE);
        for (ActivityManager.RunningTaskInfo task : tasks) {
            if (ctx.getPackageName().equalsIgnoreCase(task.baseActivity.getPackageName()))
                return true;
        }

        return false;
    }

    /**
     * Dispatches completions by id: eventDownload runs EVENT_PARSING and serviceDownload runs
     * SERVICE_PARSING, both posted to the UI thread because the download manager calls back on its
     * own thread. Other ids, such as the map and pavilion files, complete without any follow-up.
     */
    class MyDownloadStatusListener implements DownloadStatusListener {

        @Override
        public void onDownloadComplete(int downloadId) {
            if (downloadId == eventDownload) {
                Log.e("MyDownload", "Event json downloaded.");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EVENT_PARSING(menu);
                    }
                });
            } else if (downloadId == serviceDownload) {
                Log.e("MyDownload", "Service json downloaded.");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SERVICE_PARSING();
                    }
                });
            }
        }

        @Override
        public void onDownloadFailed(int downloadId, int errorCode, String errorMessage) {
            if (downloadId == eventDownload) {
                Log.e("MyDownload", "Event json download failed.");
            } else if (downloadId == serviceDownload) {
                Log.e("MyDownload", "Service json download failed.");
            }
        }

        @Override
        public void onProgress(int id, long totalBytes, long downloadedBytes, int progress) {
        }
    }

    /**
     * Shows the exhibitor dialog for a beacon sighting. An unknown exhibitor id only clears the
     * stored keys. Yes opens the exhibitor details whatever the viewbag value, and both buttons
     * re-register the receiver that is unregistered while the dialog is open.
     */
    private void showExibitorFromBecaon(final String id_espositore, final String viewbag) {

        final Exibitor exibitor = getExhibitor(id_espositore);
        if (exibitor == null) {
            CommonMethods.writeToDefaults(this, "new_exibitor_found", null);
            CommonMethods.writeToDefaults(this, "new_exibitor_found_viewbag", null);
            return;
        }
        String message = String.format(getString(R.string.beacon_message_for_exhibitor), exibitor.getDescrizione(), exibitor.getCodicePadiglione(), exibitor.getCodiceStand());
        // viewbag only switches the message text to the viewbag variant; the format arguments stay
        // the same.
        if (viewbag != null) {
            message = String.format(getString(R.string.beacon_message_for_exhibitor_viewbag), exibitor.getDescrizione(), exibitor.getCodicePadiglione(), exibitor.getCodiceStand());
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(HomeActivity.this);

        // set dialog message
        alertDialogBuilder
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        CommonMethods.writeToDefaults(HomeActivity.this, "popup", true);
                        // Open details independent of the viewbag
                        Exibitor exibitor = getExhibitor(id_espositore);
                        if (exibitor != null) {
                            ExhibitorDetailsFragment fragmentDetails = new ExhibitorDetailsFragment();
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("exibitor", exibitor);
                            fragmentDetails.setArguments(bundle);
                            setContentFragment(fragmentDetails, true);
                        }
                        IntentFilter filter = new IntentFilter(CommonMethods.ACTION);
                        registerReceiver(mBeaconReceiver, filter);
                        dialog.cancel();
                    }
                })
                .setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // if this button is clicked, just close the dialog box
                        CommonMethods.writeToDefaults(HomeActivity.this, "popup", true);
                        IntentFilter filter = new IntentFilter(CommonMethods.ACTION);
                        registerReceiver(mBeaconReceiver, filter);
                        dialog.cancel();
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
        // The receiver is unregistered while the dialog is open so further sightings cannot stack
        // dialogs; onResume registers it just before calling this method, so the calls stay
        // paired. Clearing the keys keeps onResume from showing the same exhibitor again.
        unregisterReceiver(mBeaconReceiver);
        CommonMethods.writeToDefaults(this, "new_exibitor_found", null);
        CommonMethods.writeToDefaults(this, "new_exibitor_found_viewbag", null);
    }

    /**
     * Reads the cached agenda.json and opens AppointmentDetailsFragment for the meeting whose id
     * equals mId; without the file, or with no matching meeting, nothing opens.
     */
    public void openMatchMakingMeeting(final String mId) {
        File agendaFile = new File(StorageUtils.getCacheDirectory(HomeActivity.this), "/agenda.json");
        if (agendaFile.exists()) {
            Ion.with(HomeActivity.this)
                    .load("file://" + agendaFile.getAbsolutePath())
                    .as(new TypeToken<MatchMakingResponse>() {
                    })
                    .setCallback(new FutureCallback<MatchMakingResponse>() {
                        @Override
                        public void onCompleted(Exception e, MatchMakingResponse result) {
                            if (CommonMethods.checkException(HomeActivity.this, e)) {
                                if (result != null) {
                                    it.dortevio.mobile.plast18.models.matchmaking.Res res = result.getRes();
                                    if (res != null) {
                                        it.dortevio.mobile.plast18.models.matchmaking.Header header = res.getHeader();
                                        if (header != null) {
                                            Response response = header.getResponse();
                                            if (response != null) {
                                                List<Meeting> meetings = response.getMeetings();
                                                if (meetings != null) {
                                                    if (meetings.size() != 0) {
                                                        for (Meeting meeting : meetings) {
                                                            Bundle bundle = new Bundle();
                                                            // Setting meeting status
                                                            if (meeting.getStatus().equals("0")) {
                                                                bundle.putInt("option", 4);
                                                                CommonMethods.writeToDefaults(HomeActivity.this, "option", 4);
                                                            } else if (meeting.getStatus().equals("1")) {
                                                                bundle.putInt("option", 2);
                                                                CommonMethods.writeToDefaults(HomeActivity.this, "option", 2);
                                                            } else if (meeting.getStatus().equals("2")) {
                                                                bundle.putInt("option", 3);
                                                                CommonMethods.writeToDefaults(HomeActivity.this, "option", 3);
                                                            } else if (meeting.getStatus().equals("-2")) {
                                                                bundle.putInt("option", 7);
                                                                CommonMethods.writeToDefaults(HomeActivity.this, "option", 7);
                                                            }
                                                            // mId is compared as text, so a null mId becomes
                                                            // "null" and matches only a meeting with that
                                                            // literal id; the first match opens and the loop
                                                            // returns.
                                                            if (meeting.getId().equals("" + mId)) {
                                                                CommonMethods.writeToDefaults(HomeActivity.this, "mm_open_meeting_id_back", true);
                                                                bundle.putParcelable("meeting", meeting);
                                                                AppointmentDetailsFragment fragment = new AppointmentDetailsFragment();
                                                                fragment.setArguments(bundle);
                                                                setContentFragment(fragment, true);
                                                                return;
                                                            }
                                                        }
                                                    } else {
                                                        Log.e("HomeActivity", "There is no appointments");
                                                    }
                                                } else {
                                                    Log.e("HomeActivity", "List<Meeting> is null");
                                                }
                                            } else {
                                                Log.e("HomeActivity", "Response is null");
                                            }
                                        } else {
                                            Log.e("HomeActivity", "Header is null");
                                        }
                                    } else {
                                        Log.e("HomeActivity", "Res is null");
                                    }
                                } else {
                                    Log.e("HomeActivity", "MatchMakingResponse is null");
                                }
                            }
                        }
                    });
        }
    }

}
