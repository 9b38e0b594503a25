/*
 * Application subclass that, on each process start, sets up libraries and the UI locale, then, if
 * a network is available, sends a chain of asynchronous JSON POST calls to CommonMethods.baseURL.
 * Each call wraps a service name, an operation and a header object in a {"req": {...}} envelope
 * and sends it with Ion. Its callback walks res.header.body (or res.header.response) one null
 * check at a time, then writes the result into shared defaults, the local database or the cache
 * directory. The identity stored in defaults gates push enablement and device configuration.
 * Meetings stored locally are resent to the server and deleted once it acknowledges them.
 */
package it.dortevio.mobile.plast18;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.flurry.android.FlurryAgent;
import com.google.android.gcm.GCMRegistrar;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.thin.downloadmanager.DefaultRetryPolicy;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListener;
import com.thin.downloadmanager.RetryPolicy;
import com.thin.downloadmanager.ThinDownloadManager;
import com.tsengvn.typekit.Typekit;

import it.dortevio.mobile.plast18.manager.CommonMethods;
import it.dortevio.mobile.plast18.manager.DatabaseManager;
import it.dortevio.mobile.plast18.manager.Foreground;
import it.dortevio.mobile.plast18.manager.StorageUtils;
import it.dortevio.mobile.plast18.models.beacon.Action;
import it.dortevio.mobile.plast18.models.beacon.Beacon;
import it.dortevio.mobile.plast18.models.beacon.BeaconResponse;
import it.dortevio.mobile.plast18.models.cache.CreateDate;
import it.dortevio.mobile.plast18.models.identity.IdentityResponse;
import it.dortevio.mobile.plast18.models.matchmaking.MatchMakingResponse;
import it.dortevio.mobile.plast18.models.matchmaking.Meeting;
import it.dortevio.mobile.plast18.models.setup.Body;
import it.dortevio.mobile.plast18.models.setup.Header;
import it.dortevio.mobile.plast18.models.setup.Res;
import it.dortevio.mobile.plast18.models.setup.SetupResponse;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class App extends Application {

    /**
     * Created in onCreate; it queues file downloads and hands each one an id that the shared
     * status listener receives back.
     */
    private ThinDownloadManager downloadManager;
    /**
     * Thread pool size passed to the ThinDownloadManager constructor.
     */
    private static final int DOWNLOAD_THREAD_POOL_SIZE = 4;

    /**
     * One listener instance is shared by every download request; it picks out the map download by
     * comparing callback ids with mapDownload.
     */
    MyDownloadStatusListener myDownloadStatusListener = new MyDownloadStatusListener();
    /**
     * Retry policy attached to each download request built in MAPDOWNLOAD.
     */
    RetryPolicy retryPolicy = new DefaultRetryPolicy();

    /**
     * Id returned by downloadManager.add for the map file; it stays 0 until a download is queued,
     * and the listener compares callback ids against it.
     */
    int mapDownload;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run before any class is loaded from a secondary dex file, so it sits right after
        // the base context is attached.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Reset on every process start so the popup flag begins true; the foreground listener then
        // toggles it as the app becomes visible or hidden.
        CommonMethods.writeToDefaults(getApplicationContext(), "popup", true);
        // myListener is a field initialised with the instance, so it already exists here even
        // though it is declared further down the class.
        Foreground.init(this).addListener(myListener);
        downloadManager = new ThinDownloadManager(DOWNLOAD_THREAD_POOL_SIZE);

        FlurryAgent.setLogEnabled(false);
        FlurryAgent.init(this, CommonMethods.flurryKey);
        if (getApplicationContext() != null)
            Fresco.initialize(getApplicationContext());

        // Set up before any network callback below uses DatabaseManager.getInstance().
        DatabaseManager.init(getApplicationContext());

        // The normal and bold assets are reused for the italic, bold-italic and both custom slots,
        // so only two font files are loaded.
        Typekit.getInstance()
                .addNormal(Typekit.createFromAsset(this, "normal.ttf"))
                .addBold(Typekit.createFromAsset(this, "bold.ttf"))
                .addItalic(Typekit.createFromAsset(this, "normal.ttf"))
                .addBoldItalic(Typekit.createFromAsset(this, "bold.ttf"))
                .addCustom1(Typekit.createFromAsset(this, "normal.ttf"))
                .addCustom2(Typekit.createFromAsset(this, "normal.ttf"));

        // A stored language takes precedence over the device setting; the device is checked, and
        // the choice saved, only when no value is stored yet.
        String string_language = CommonMethods.getStringFromDefaults(getApplicationContext(), "language");

        // First run: decide from the device, store "it" or "en", and apply the matching locale
        // together with the current display metrics.
        if (string_language == null) {
            boolean isItalian = CommonMethods.isItalian(getApplicationContext());
            if (isItalian) {
                CommonMethods.writeToDefaults(getApplicationContext(), "language", "it");
                Locale locale = new Locale("it", "IT");
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getApplicationContext().getResources().updateConfiguration(config,
                        getApplicationContext().getResources().getDisplayMetrics());
            } else {
                CommonMethods.writeToDefaults(getApplicationContext(), "language", "en");
                Locale locale = new Locale("en", "US");
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getApplicationContext().getResources().updateConfiguration(config,
                        getApplicationContext().getResources().getDisplayMetrics());
            }
        } else {
            // Matching is by substring, and "it" is tested first. A stored value containing
            // neither leaves the locale unchanged. These branches pass null instead of display
            // metrics.
            if (string_language.contains("it")) {
                Locale locale = new Locale("it", "IT");
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getApplicationContext().getResources().updateConfiguration(config, null);
            } else if (string_language.contains("en")) {
                Locale locale = new Locale("en", "US");
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getApplicationContext().getResources().updateConfiguration(config, null);
            }
        }

        // Every network request below is started only if the device is connected during onCreate.
        if (CommonMethods.isConnectingToInternet(getApplicationContext())) {
            GCMRegistrar.checkDevice(this);
            GCMRegistrar.checkManifest(this);

            String identity = CommonMethods.getStringFromDefaults(getApplicationContext(), "identity");
            System.err.println("*** identity found: " + identity);
            // Without a stored identity, only the identity request is sent. Push enablement and
            // device configuration are skipped on this start and can run on a later start, once
            // the callback has saved the identity.
            if (identity == null) {
                getBOIdentity();
            }
            else {

                // With an existing GCM registration, its id is sent at once through enablePush;
                // otherwise registration is started, and enablePush is not called from here.
                if (GCMRegistrar.isRegistered(this)) {
                    Log.e("", "*** Token: " + GCMRegistrar.getRegistrationId(getApplicationContext()));
                    enablePush("" + GCMRegistrar.getRegistrationId(this), identity);
                }
                else {
                    // not registered yet, register with GCM
                    GCMRegistrar.register(this, CommonMethods.GCM_SENDER_ID);
                }

                // Called whenever an identity is stored, whether or not push was enabled on this
                // start.
                getDeviceConfiguration(identity);
            }


            // Setup request for this show code; the key/value pairs in the reply are copied
            // straight into defaults.
            JsonObject req = new JsonObject();
            req.addProperty("dom", "FVME");
            req.addProperty("app", "fieraVME");
            req.addProperty("srv", "SETUP");
            req.addProperty("op", "getConfiguration");
            JsonObject header = new JsonObject();
            header.addProperty("showExpoCode", CommonMethods.showExpoCode);
            req.add("header", header);
            JsonObject jsonObject = new JsonObject();
            jsonObject.add("req", req);

            Ion.with(this)
                    .load("POST", CommonMethods.baseURL)
                    .setJsonObjectBody(jsonObject)
                    .as(new TypeToken<SetupResponse>() {
                    })
                    .setCallback(new FutureCallback<SetupResponse>() {
                        @Override
                        public void onCompleted(Exception e, SetupResponse result) {
                            // Continues only when checkException returns true for this error. Each
                            // nesting level logs which part of the reply was missing.
                            if (CommonMethods.checkException(getApplicationContext(), e)) {

                                if(result != null){
                                    Res res = result.getRes();
                                    if(res != null){
                                        Header header = res.getHeader();
                                        if(header != null){
                                            Body body = header.getBody();
                                            if(body != null){
                                                List<it.dortevio.mobile.plast18.models.setup.Configuration> configurations = body.getConfigurations();
                                                if(configurations != null){
                                                    for(it.dortevio.mobile.plast18.models.setup.Configuration conf : configurations){
                                                        if(conf != null){
                                                            // Each configuration overwrites any stored value
                                                            // under the same key, so if a key repeats in the
                                                            // list, the last entry wins.
                                                            CommonMethods.writeToDefaults(getApplicationContext(), conf.getKey(), conf.getValue());
                                                        }
                                                        else {
                                                            Log.e("SETUP", "Configuration is null");
                                                        }
                                                    }
                                                }
                                                else {
                                                    Log.e("SETUP", "list of Configuration is null");
                                                }
                                            }
                                            else {
                                                Log.e("SETUP", "Body is null");
                                            }
                                        }
                                        else {
                                            Log.e("SETUP", "Header is null");
                                        }
                                    }
                                    else {
                                        Log.e("SETUP", "Res is null");
                                    }
                                }
                                else {
                                    Log.e("SETUP", "InfoResponse is null");
                                }
                            }
                        }
                    });

            // Connectivity is checked again just before the beacon request, although this block
            // already runs only when connected.
            if(CommonMethods.isConnectingToInternet(getApplicationContext()))
                getExhibitionsBeacon();

            // Pending meetings are resent before the agenda is fetched, but both calls are
            // asynchronous, so their replies can arrive in either order.
            agendaUpdate();
            GET_AGENDA();
        }
    }

    /**
     * Treats every locally stored meeting as pending. Each gets status "1" and is sent through
     * setAgenda, which deletes it from the database once the server confirms. A null or empty list
     * sends nothing.
     */
    public void agendaUpdate(){
        List<Meeting> listMeeting = DatabaseManager.getInstance().getAllMeeting();
        if(listMeeting != null){

            if(listMeeting.size() > 0){
                for(Meeting meeting : listMeeting){
                    System.out.println("------ agendaUpdate --------");
                    // Every resent meeting is sent with status "1", whatever status it had before.
                    meeting.setStatus("1");
                    setAgenda(meeting);
                }
            }
        }
    }


    /**
     * Builds a MATCHMAKING setAgenda request from one meeting plus the stored qr_code as the buyer
     * code. It deletes the meeting locally only when the reply's response status matches 1.
     */
    private void setAgenda(final Meeting meeting){
        JsonObject req = new JsonObject();
        req.addProperty("dom", "FVME");
        req.addProperty("app", "fieraVME");
        req.addProperty("srv", "MATCHMAKING");
        req.addProperty("op", "setAgenda");

        JsonObject header = new JsonObject();
        header.addProperty("CodExpopage", CommonMethods.showExpoCode);
        header.addProperty("Status", ""+ meeting.getStatus());
        // Null expo-page codes and notes are sent as empty strings. Fields built with "" + value
        // instead turn a null into the text "null".
        if(meeting.getCodiceEspositoreExpoPage() == null){
            header.addProperty("CodiceEspositoreExpoPage", "");
        }
        else {
            header.addProperty("CodiceEspositoreExpoPage", ""+ meeting.getCodiceEspositoreExpoPage());
        }

        if(meeting.getNote() != null){
            header.addProperty("Note", meeting.getNote());
        }
        else {
            header.addProperty("Note", "");
        }

        header.addProperty("idMeeting", ""+ meeting.getId());
        header.addProperty("CheckCode", "");
        // Passed without string concatenation, so when no qr_code is stored Gson records a JSON
        // null here.
        header.addProperty("CodBuyer", CommonMethods.getStringFromDefaults(getApplicationContext(), "qr_code"));

        Calendar calendar = Calendar.getInstance();
        java.util.Date now = calendar.getTime();
        java.sql.Timestamp currentTimestamp = new java.sql.Timestamp(now.getTime());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        Date date1 = null;
        try {
            // Timestamp.toString gives yyyy-mm-dd hh:mm:ss.fffffffff. sdf parses the leading part
            // and ignores the fractional seconds, then formatter rewrites the time day-first as
            // dd/MM/yyyy HH:mm:ss.
            date1 = sdf.parse(currentTimestamp.toString());
            header.addProperty("Timestamp", ""+ formatter.format(date1).toString());
        } catch (ParseException e) {
            // If parsing fails, the Timestamp field is left out of the header and the request is
            // still sent.
            e.printStackTrace();
        }

        header.addProperty("FlagAppuntamentoExtra", ""+ meeting.getExtra());
        // CodEspositore is filled from the meeting's getCodeBuyer value.
        header.addProperty("CodEspositore", meeting.getCodeBuyer());
        req.add("header", header);
        JsonObject jsonObject = new JsonObject();
        jsonObject.add("req", req);

        Ion.with(getApplicationContext())
                .load("POST", CommonMethods.baseURL)
                .setJsonObjectBody(jsonObject)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {

                        Log.e("App", ""+ result);

                        // Only the transport error is checked here; res, header and response are
                        // then read from the raw JSON tree.
                        if(e == null) {
                            JsonObject res = result.getAsJsonObject("res");
                            JsonObject header = res.getAsJsonObject("header");
                            if(header != null){

                                JsonObject response = header.getAsJsonObject("response");

                                if(response != null){
                                    JsonElement jsonElement_status = response.get("status");

                                    // toString yields the element's JSON text, so a numeric 1
                                    // matches, while a string "1" prints with quotes and does not.
                                    if(jsonElement_status.toString().equals("1")){

                                        // The deleted row count is not used; the log line below
                                        // runs whether or not a row was removed.
                                        if(DatabaseManager.getInstance().deleteMeeting(meeting) > 0){

                                        }
                                        Log.e("App", "Set agenda done, deleted from local");

                                    }
                                }

                            }
                        }
                    }
                });
    }

    /**
     * Fetches the buyer's agenda when a qr_code is stored and caches the whole reply as
     * agenda.json; with no qr_code stored, nothing is requested.
     */
    private void GET_AGENDA(){

        Log.e("App", "GET_AGENDA");

        if(CommonMethods.getStringFromDefaults(getApplicationContext(), "qr_code") != null){
            JsonObject req = new JsonObject();
            req.addProperty("dom", "FVME");
            req.addProperty("app", "fieraVME");
            req.addProperty("srv", "MATCHMAKING");
            req.addProperty("op", "getAgenda");
            JsonObject header = new JsonObject();
            header.addProperty("CodExpopage", CommonMethods.showExpoCode);
            header.addProperty("CodBuyer", ""+ CommonMethods.getStringFromDefaults(getApplicationContext(), "qr_code"));
            header.addProperty("Timestamp", "");
            req.add("header", header);
            JsonObject jsonObject = new JsonObject();
            jsonObject.add("req", req);

            Ion.with(this)
                    .load("POST", CommonMethods.baseURL)
                    .setJsonObjectBody(jsonObject)
                    .as(new TypeToken<MatchMakingResponse>() {
                    })
                    .setCallback(new FutureCallback<MatchMakingResponse>() {
                        @Override
                        public void onCompleted(Exception e, MatchMakingResponse result) {
                            // Continues only when checkException returns true for this error.
                            if (CommonMethods.checkException(getApplicationContext(), e)) {

                                if(result != null){

                                    Gson gson = new Gson();
                                    // The typed response is re-serialised with Gson, so the file
                                    // holds only the fields that the MatchMakingResponse model
                                    // maps.
                                    String json = gson.toJson(result);

                                    try {
                                        // Replaces any earlier agenda.json in the cache directory;
                                        // an IOException is caught and ignored.
                                        File downloadedFile = new File(StorageUtils.getCacheDirectory(getApplicationContext()), "/agenda.json");
                                        FileWriter writer = new FileWriter(downloadedFile.getAbsoluteFile());
                                        writer.write(json);
                                        writer.close();
                                    }
                                    catch (IOException ioe){

                                    }

                                }
                            }
                        }
                    });
        }

    }

    /**
     * Stores the map's update time when a CreateDate is given, then builds a high-priority
     * download of the map JSON into the cache directory as map.json.
     */
    private void MAPDOWNLOAD(String url, CreateDate createDate){
        if (createDate != null) {
            // The time is written before the download is considered for queueing, so it is saved
            // even if the request is not added or later fails.
            CommonMethods.writeToDefaults(
                    getApplicationContext(), "map_time_update", createDate.getTime()
            );
        }

            Uri downloadUri = Uri.parse(url);
            Uri destinationUri = Uri.parse(StorageUtils.getCacheDirectory(getApplicationContext()).toString() + "/map.json");
            DownloadRequest eventDownloadRequest = new DownloadRequest(downloadUri)
                    .setDestinationURI(destinationUri).setPriority(DownloadRequest.Priority.HIGH)
                    .setRetryPolicy(retryPolicy)
                    .setDownloadListener(myDownloadStatusListener);

            // only queue the map download when no download with this id is known
            if (downloadManager.query(mapDownload) == 64) {
                // The new id is kept so that the status listener can recognise this download's
                // callbacks.
                mapDownload = downloadManager.add(eventDownloadRequest);
            }
    }

    /**
     * Asks the SETUP service for an identity and stores body.identity under "identity" in
     * defaults, where later starts read it. Errors and missing parts of the reply are dropped
     * without logging.
     */
    private void getBOIdentity(){
        JsonObject req = new JsonObject();
        req.addProperty("dom", "FVME");
        req.addProperty("app", "fieraVME");
        req.addProperty("srv", "SETUP");
        req.addProperty("op", "getBOIdentity");
        JsonObject header = new JsonObject();
        header.addProperty("", "");
        req.add("header", header);
        JsonObject jsonObject = new JsonObject();
        jsonObject.add("req", req);

        Ion.with(this)
                .load("POST", CommonMethods.baseURL)
                .setJsonObjectBody(jsonObject)
                .as(new TypeToken<IdentityResponse>() {
                })
                .setCallback(new FutureCallback<IdentityResponse>() {
                    @Override
                    public void onCompleted(Exception e, IdentityResponse result) {
                        // Unlike the setup and agenda calls, only a null exception is required
                        // here; checkException is not consulted.
                        if (e == null) {
                            if(result != null){
                                it.dortevio.mobile.plast18.models.identity.Res res = result.getRes();
                                if(res != null){
                                    it.dortevio.mobile.plast18.models.identity.Header header = res.getHeader();
                                    if(header != null){
                                        it.dortevio.mobile.plast18.models.identity.Body body = header.getBody();
                                        if(body != null){
                                            Log.e("App", "identity "+ body.getIdentity());
                                            CommonMethods.writeToDefaults(getApplicationContext(), "identity", body.getIdentity());

                                        }
                                    }
                                }
                            }
                        }
                    }
                });

    }

    /**
     * Registers the GCM token for this identity with the BEACONS service, along with device, OS
     * version, language and show code; the reply's resCode is only logged.
     */
    private void enablePush(String token, String identity){
        JsonObject req = new JsonObject();
        req.addProperty("dom", "FVME");
        req.addProperty("app", "fieraVME");
        req.addProperty("srv", "BEACONS");
        req.addProperty("op", "enablePush");

        JsonObject header = new JsonObject();
        // The "" + prefix turns a null identity, token or stored language into the text "null"
        // instead of omitting the field.
        header.addProperty("identity", "" + identity);
        header.addProperty("push_token", "" + token);
        header.addProperty("device", "Android");
        header.addProperty("os", "Android");
        header.addProperty("os_version", "" + CommonMethods.osVersion());
        header.addProperty("language", "" + CommonMethods.getStringFromDefaults(getApplicationContext(), "language"));
        header.addProperty("showExpoCode", "" + CommonMethods.showExpoCode);

        req.add("header", header);
        JsonObject jsonObject = new JsonObject();
        jsonObject.add("req", req);
        Ion.with(this)
                .load("POST", CommonMethods.baseURL)
                .setJsonObjectBody(jsonObject)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {

                        if (e == null) {
                            JsonObject res = result.getAsJsonObject("res");
                            JsonObject header = res.getAsJsonObject("header");

                            if(header != null){
                                JsonObject j_body = header.getAsJsonObject("body");

                                if(j_body != null){

                                    JsonElement je_rescode = j_body.get("resCode");

                                    Log.e("enablePush", "*** enable push resCode: "+ je_rescode);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Fetches the actions configured for this device identity and stores each one whose event id
     * is not yet in the local database. Actions already present are left unchanged.
     */
    private void getDeviceConfiguration(String identity){
        JsonObject req = new JsonObject();
        req.addProperty("dom", "FVME");
        req.addProperty("app", "fieraVME");
        req.addProperty("srv", "SETUP");
        req.addProperty("op", "getDeviceConfiguration");
        JsonObject header = new JsonObject();
        header.addProperty("identity", identity);
        req.add("header", header);
        JsonObject jsonObject = new JsonObject();
        jsonObject.add("req", req);

        Ion.with(this)
                .load("POST", CommonMethods.baseURL)
                .setJsonObjectBody(jsonObject)
                .as(new TypeToken<BeaconResponse>() {
                })
                .setCallback(new FutureCallback<BeaconResponse>() {
                    @Override
                    public void onCompleted(Exception e, BeaconResponse result) {
                        if (e == null) {
                            if(result != null){
                                it.dortevio.mobile.plast18.models.beacon.Res res = result.getRes();
                                if(res != null){
                                    it.dortevio.mobile.plast18.models.beacon.Header header = res.getHeader();
                                    if(header != null){
                                        it.dortevio.mobile.plast18.models.beacon.Body body = header.getBody();
                                        if(body != null){
                                            List<Action> actionList = body.getActions();
                                            if(actionList != null){
                                                for(Action action : actionList){

                                                    // Existence is checked by event id alone, so a
                                                    // changed action with a known id is not stored
                                                    // again.
                                                    Action a = DatabaseManager.getInstance().getAction(action.getIdEvento());

                                                    if(a == null){
                                                        Log.e("", "getDeviceConfiguration "+ action.getIdEvento());
                                                        DatabaseManager.getInstance().addAction(action);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                });

    }

    /**
     * Fetches the beacons of this show and adds each one that getBeacon does not already find
     * locally, logging its major, minor and uuid in both cases.
     */
    private void getExhibitionsBeacon(){
        Log.e("App", "[XXX] getExhibitionsBeacon [XXX]");
        JsonObject req = new JsonObject();
        req.addProperty("dom", "FVME");
        req.addProperty("app", "fieraVME");
        req.addProperty("srv", "BEACONS");
        req.addProperty("op", "getExhibitionsBeacon");
        JsonObject header = new JsonObject();
        header.addProperty("showExpoCode", "" + CommonMethods.showExpoCode);
        req.add("header", header);
        JsonObject jsonObject = new JsonObject();
        jsonObject.add("req", req);

        Ion.with(this)
                .load("POST", CommonMethods.baseURL)
                .setJsonObjectBody(jsonObject)
                .as(new TypeToken<BeaconResponse>() {
                })
                .setCallback(new FutureCallback<BeaconResponse>() {
                    @Override
                    public void onCompleted(Exception e, BeaconResponse result) {
                        if (e == null) {
                            if (result != null) {
                                it.dortevio.mobile.plast18.models.beacon.Res res = result.getRes();
                                if (res != null) {
                                    it.dortevio.mobile.plast18.models.beacon.Header header = res.getHeader();
                                    if (header != null) {
                                        it.dortevio.mobile.plast18.models.beacon.Body body = header.getBody();
                                        if (body != null) {
                                            List<Beacon> beaconList = body.getBeacons();
                                            if (beaconList != null) {
                                                for (Beacon beacon : beaconList) {
                                                    // What counts as the same beacon is decided by
                                                    // DatabaseManager.getBeacon; a beacon it finds is
                                                    // skipped, not updated.
                                                    if (DatabaseManager.getInstance().getBeacon(beacon) == null) {
                                                        Log.e("App", "[XXX] getExhibitionsBeacon: adding: major: " + beacon.getMajor() + " minor: " + beacon.getMinor() + " uuid: " + beacon.getUuid());
                                                        DatabaseManager.getInstance().addBeacon(beacon);
                                                    } else {
                                                        Log.e("App", "[XXX] getExhibitionsBeacon: not adding because its already exist: major: " + beacon.getMajor() + " minor: " + beacon.getMinor() + " uuid: " + beacon.getUuid());
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        else {
                            // Unlike the other calls in this class, a transport error here is
                            // logged.
                            Log.e("App", "[XXX] getExhibitionsBeacon [XXX] " + e.toString());
                        }
                    }
                });
    }

    /**
     * Mirrors app visibility into the foreground and popup flags in defaults; the two flags are
     * always set true together and false together.
     */
    Foreground.Listener myListener = new Foreground.Listener() {
        @Override
        public void onBecameForeground() {
            Log.e("App", "onBecameForeground");
            CommonMethods.writeToDefaults(getApplicationContext(), "foreground", true);
            CommonMethods.writeToDefaults(getApplicationContext(), "popup", true);
        }

        @Override
        public void onBecameBackground() {
            Log.e("App", "onBecameBackground");
            CommonMethods.writeToDefaults(getApplicationContext(), "foreground", false);
            CommonMethods.writeToDefaults(getApplicationContext(), "popup", false);
        }
    };

    /**
     * Logs completion or failure only for the download whose id equals mapDownload; progress
     * callbacks are ignored.
     */
    class MyDownloadStatusListener implements DownloadStatusListener {

        @Override
        public void onDownloadComplete(int id) {
            // Callbacks for any other download id pass without effect.
            if (id == mapDownload) {
                Log.e("MyDownload", "Map json downloaded.");
            }
        }

        @Override
        public void onDownloadFailed(int id, int errorCode, String errorMessage) {
            if (id == mapDownload) {
                Log.e("MyDownload", "Map json download failed.");
            }
        }

        @Override
        public void onProgress(int id, long totalBytes, long downloadedBytes, int progress) {

        }
    }
}
