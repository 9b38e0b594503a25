/*
 * Runs the launch sequence that fills the local exhibitor database and caches the category and map
 * JSON files before the home screen opens. After the requested permissions are granted,
 * EXHIBITOR_DOWNLOAD, CATEGORY_DOWNLOAD and DOWNLOAD_MAP run in turn. Each one posts a
 * getCacheContentTimestamp request for one cache key, compares the returned creation time with a
 * millisecond timestamp kept in the defaults store, and downloads only when the server copy is
 * newer or no local copy exists. Exhibitors are streamed with Jackson into content-provider tables
 * on an AsyncTask. The two files go through a ThinDownloadManager, whose listener starts the map
 * step when the category file arrives and SPLASH_ANIM when the map file arrives. Separately,
 * onStart refreshes a token whenever a stored Authorization value exists.
 */
package it.dortevio.mobile.plast18.view.splash;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ProgressBar;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.nineoldandroids.animation.Animator;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.enums.SnackbarType;
import com.thin.downloadmanager.DefaultRetryPolicy;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListener;
import com.thin.downloadmanager.RetryPolicy;
import com.thin.downloadmanager.ThinDownloadManager;

import it.dortevio.mobile.plast18.R;
import it.dortevio.mobile.plast18.database.DBBaseColumns;
import it.dortevio.mobile.plast18.database.SQLiteDatabase;
import it.dortevio.mobile.plast18.manager.CommonMethods;
import it.dortevio.mobile.plast18.manager.StorageUtils;
import it.dortevio.mobile.plast18.models.cache.Body;
import it.dortevio.mobile.plast18.models.cache.CacheResponse;
import it.dortevio.mobile.plast18.models.cache.CreateDate;
import it.dortevio.mobile.plast18.models.cache.FCacheContentTimestamp;
import it.dortevio.mobile.plast18.models.cache.Header;
import it.dortevio.mobile.plast18.models.cache.Res;
import it.dortevio.mobile.plast18.models.category.Categorie;
import it.dortevio.mobile.plast18.models.category.Eventi;
import it.dortevio.mobile.plast18.models.category.Exibitor;
import it.dortevio.mobile.plast18.models.category.ExibitorResponse;
import it.dortevio.mobile.plast18.models.category.Padre;
import it.dortevio.mobile.plast18.models.document.Document;
import it.dortevio.mobile.plast18.view.HomeActivity;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Each loading step is started from the completion callback of the step before it, not from a
 * lifecycle method. The state that links the steps lives in the defaults keys and in the two
 * download id fields.
 */
public class SplashActivity extends AppCompatActivity {

    /**
     * Number of worker threads given to the ThinDownloadManager built in onCreate, which carries
     * the category and map file requests.
     */
    private static final int DOWNLOAD_THREAD_POOL_SIZE = 4;
    /**
     * Shown when the exhibitor import starts. Its progress is a count of stored exhibitors, not
     * bytes downloaded.
     */
    public ProgressBar progressBar;
    /**
     * Hold the ids returned by downloadManager.add for the category and map requests. Both start
     * at 0. They are passed to query before a new request is added, and MyDownloadStatusListener
     * compares against them to tell which file finished or failed.
     */
    int categoryDownload, mapDownload;
    /**
     * One listener instance serves both download requests and tells them apart by id.
     */
    MyDownloadStatusListener myDownloadStatusListener = new MyDownloadStatusListener();
    /**
     * The same DefaultRetryPolicy instance is attached to both the category request and the map
     * request.
     */
    RetryPolicy retryPolicy = new DefaultRetryPolicy();
    private ThinDownloadManager downloadManager;
    /**
     * Kept on the activity once onCreate builds it, so the grant callback can start the chain.
     */
    PermissionListener permissionlistener;

    /**
     * Fade-out length in milliseconds, used by SPLASH_ANIM before it opens HomeActivity.
     */
    int duration = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // EXHIBITOR_DOWNLOADING publishes one more than the number of exhibitors stored so far.
        // For example, after 10 exhibitors the bar shows 11 of 1500, and a longer list keeps the
        // bar at its maximum.
        progressBar.setMax(1500);
        // Stays hidden until the exhibitor AsyncTask shows it in onPreExecute. The map step and
        // the failure handlers hide it again.
        progressBar.setVisibility(View.GONE);


        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int x = size.x;
        int y = size.y;

        // This block runs only while event_time_update is absent, that is, before these seeds have
        // ever been written. After that it is skipped on every launch.
        if (CommonMethods.getStringFromDefaults(SplashActivity.this, "event_time_update") == null) {

            // The seed is a decimal millisecond string. The freshness checks turn it into a Date
            // with Long.parseLong, so it must stay a plain number.
            CommonMethods.writeToDefaults(SplashActivity.this, "event_time_update", "1502055575000");
            CommonMethods.writeToDefaults(SplashActivity.this, "event.json", true);


            // Because exhibitor.json becomes true and exhibitor_time_update gets a value here, the
            // first EXHIBITOR_DOWNLOAD takes the timestamp-comparison branch, not
            // EXHIBITOR_DOWNLOADING. A server creation time later than this seed then leads to the
            // exhibitor_loading_* keys being written instead of a full import.
            CommonMethods.writeToDefaults(SplashActivity.this, "exhibitor_time_update", "1502055575000");
            CommonMethods.writeToDefaults(SplashActivity.this, "exhibitor.json", true);
        }

        // Created before the permission request because the chain started by the grant callback
        // ends up queuing the category and map requests on this manager.
        downloadManager = new ThinDownloadManager(DOWNLOAD_THREAD_POOL_SIZE);


        permissionlistener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {

                // This is the only call that starts the loading chain. Without a grant, neither
                // the database nor the cached files are refreshed, and HomeActivity is never
                // opened from this activity.
                EXHIBITOR_DOWNLOAD();
            }

            // On denial the listener does nothing, so after TedPermission shows the denied message
            // the splash screen stays as it is.
            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {

            }

        };

        // All seven permissions are requested in one TedPermission check, and the result is
        // reported to permissionlistener.
        new TedPermission(this)
                .setPermissionListener(permissionlistener)
                .setDeniedMessage(getString(R.string.If_you_reject_permission_you_can_not_use_this_service))
                .setPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.BLUETOOTH,
                        Manifest.permission.BLUETOOTH_ADMIN,
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_NETWORK_STATE)
                .check();

    }

    @Override
    protected void onStart() {
        super.onStart();


        // Runs on every start, independently of the download chain. It needs both connectivity and
        // a stored Authorization value; otherwise nothing happens.
        if (CommonMethods.isConnectingToInternet(SplashActivity.this)) {

            final String Authorization = CommonMethods.getStringFromDefaults(SplashActivity.this, "Authorization");
            if (Authorization != null) {

                // Posts to the /private endpoint with the stored Authorization header and the show
                // code. Only the authctoken field of the JSON reply is used.
                Ion.with(SplashActivity.this)
                        .load("POST", CommonMethods.URL + "/private")
                        .setHeader("Cache-Control", "nocache")
                        .setHeader("Content-Type", "application/json")
                        .setHeader("Accept", "application/json")
                        .setHeader("Authorization", Authorization)
                        .setHeader("Fiera-Expocode", CommonMethods.showExpoCode)
                        .asJsonObject()
                        .setCallback(new FutureCallback<JsonObject>() {
                            @Override
                            public void onCompleted(Exception e, JsonObject result) {
                                if (e == null) {
                                    if (result != null) {
                                        JsonElement authctoken = result.get("authctoken");
                                        // The token is written only when the reply carries that
                                        // field; otherwise any earlier stored token is kept. A
                                        // request failure is only logged.
                                        if (authctoken != null) {
                                            CommonMethods.writeToDefaults(SplashActivity.this, "authctoken", authctoken.toString());
                                        }
                                    }
                                } else {

                                    Log.e("auto login", "*** exception: " + e.toString());

                                }
                            }
                        });

            }
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Final step of every path that leaves the splash. It fades out rootView over duration
     * milliseconds, and only when the fade ends does it open HomeActivity and finish this
     * activity, so the switch never happens mid-animation.
     */
    private void SPLASH_ANIM() {

        YoYo.with(Techniques.FadeOut).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

                // Finishing removes the splash from the back stack, so going back from
                // HomeActivity does not return here.
                finish();

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).duration(duration).playOn(findViewById(R.id.rootView));
    }


    /**
     * First step of the chain. Online, it asks the cache service for the espositori entry and
     * chooses between a full exhibitor import and moving straight on to categories. Offline, it
     * moves on only if exhibitor.json is true.
     */
    private void EXHIBITOR_DOWNLOAD() {


        if (CommonMethods.isConnectingToInternet(getApplicationContext())) {

            // This envelope is built the same way in CATEGORY_DOWNLOAD and DOWNLOAD_MAP. Only
            // cache_content_key differs: espositori here, categorie and mappe there.
            JsonObject req = new JsonObject();
            req.addProperty("dom", "FVME");
            req.addProperty("app", "fieraVME");
            req.addProperty("srv", "CACHE");
            req.addProperty("op", "getCacheContentTimestamp");

            JsonObject header = new JsonObject();
            header.addProperty("showExpoCode", CommonMethods.showExpoCode);
            header.addProperty("cache_content_key", "espositori");

            req.add("header", header);

            JsonObject jsonObject = new JsonObject();
            jsonObject.add("req", req);

            // Ion maps the reply into CacheResponse and hands it to the callback, together with
            // any exception, when the request finishes.
            Ion.with(this)
                    .load("POST", CommonMethods.baseURL)
                    .setJsonObjectBody(jsonObject)
                    .as(new TypeToken<CacheResponse>() {
                    })
                    .setCallback(new FutureCallback<CacheResponse>() {
                        @Override
                        public void onCompleted(Exception e, CacheResponse result) {

                            // Processing continues only when checkException returns true for the
                            // reported exception.
                            if (CommonMethods.checkException(SplashActivity.this, e)) {


                                // The reply is walked level by level. A null CacheResponse, Res,
                                // Header or Body is logged and ends the chain here. A null
                                // timestamp block ends it without a log.
                                if (result != null) {

                                    Res res = result.getRes();
                                    if (res != null) {

                                        Header header = res.getHeader();
                                        if (header != null) {

                                            Body body = header.getBody();
                                            if (body != null) {
                                                FCacheContentTimestamp fCacheContentTimestamp = body.getFCacheContentTimestamp();
                                                if (fCacheContentTimestamp != null) {

                                                    // Despite its name, this variable holds the content
                                                    // URL of the espositori entry.
                                                    String categoryUrl = fCacheContentTimestamp.getContentUrl();
                                                    Log.e("download", "espositori Url: " + categoryUrl);

                                                    // exhibitor.json is a flag in the defaults store,
                                                    // not a file. It is true after the first-launch
                                                    // seed, after a successful import and after a
                                                    // successful update pass. It becomes false when an
                                                    // import or update fails.
                                                    if (CommonMethods.getBooleanFromDefaults(SplashActivity.this, "exhibitor.json")) {
                                                        Log.e(getLocalClassName(), "exhibitors exist on database");


                                                        String lastUpdated = CommonMethods.getStringFromDefaults(SplashActivity.this, "exhibitor_time_update");
                                                        Log.e(getLocalClassName(), "exhibitor_time_update: " + lastUpdated);
                                                        if (lastUpdated != null) {

                                                            // Both sides are millisecond strings. Long.parseLong
                                                            // throws NumberFormatException on anything else, and
                                                            // this callback does not catch it.
                                                            Date dateOld = new Date(Long.parseLong(lastUpdated));

                                                            CreateDate createDate = fCacheContentTimestamp.getCreateDate();
                                                            // If the server sends no createDate, neither branch
                                                            // below runs and the chain stops in this callback.
                                                            if (createDate != null) {

                                                                Date dateNew = new Date(Long.parseLong(createDate.getTime()));

                                                                // Example: a stored 1000 and a server time of 2000
                                                                // make dateOld.before(dateNew) true, so the
                                                                // newer-data branch runs. Equal values, or a stored
                                                                // time that is later, take the else branch.
                                                                if (dateOld.before(dateNew)) {

                                                                    Log.e(getLocalClassName(), "updated date is old, so download it in background");

                                                                    // These keys record that a newer exhibitor set
                                                                    // exists, along with its time and URL. No download
                                                                    // happens here, the existing rows stay in place, and
                                                                    // exhibitor_time_update is left unchanged.
                                                                    CommonMethods.writeToDefaults(SplashActivity.this, "exhibitor_loading_updates", true);
                                                                    CommonMethods.writeToDefaults(SplashActivity.this, "exhibitor_loading_time", createDate.getTime());
                                                                    CommonMethods.writeToDefaults(SplashActivity.this, "exhibitor_loading_url", categoryUrl);

                                                                    // Both outcomes of the comparison continue to the
                                                                    // category step.
                                                                    CATEGORY_DOWNLOAD();

                                                                } else {

                                                                    Log.e(getLocalClassName(), "no need to update exhibitor file....");
                                                                    CATEGORY_DOWNLOAD();

                                                                }

                                                            }

                                                        } else {

                                                            // With the flag set but no stored time, a full
                                                            // import runs, which also empties the related
                                                            // tables.
                                                            EXHIBITOR_DOWNLOADING(categoryUrl, fCacheContentTimestamp.getCreateDate());

                                                        }


                                                    } else {

                                                        // When the flag is false, as after a failed import,
                                                        // a full import runs.
                                                        EXHIBITOR_DOWNLOADING(categoryUrl, fCacheContentTimestamp.getCreateDate());

                                                    }

                                                }

                                            } else {

                                                Log.e("EXHIBITOR", "Body is null");

                                            }

                                        } else {

                                            Log.e("EXHIBITOR", "Header is null");

                                        }

                                    } else {

                                        Log.e("EXHIBITOR", "Res is null");

                                    }

                                } else {

                                    Log.e("EXHIBITOR", "CacheResponse is null");

                                }

                            }

                        }
                    });

        } else if (CommonMethods.getBooleanFromDefaults(this, "exhibitor.json")) {

            // Offline with earlier exhibitor data, the chain skips to the category step, whose
            // offline branch then depends on a cached category.json.
            CATEGORY_DOWNLOAD();

        } else {


            // Offline without exhibitor data, the chain stops here and only this message is shown.
            SnackbarManager.show(Snackbar.with(SplashActivity.this)
                    .type(SnackbarType.MULTI_LINE)
                    .color(Color.RED)
                    .textColor(getResources().getColor(R.color.color2))
                    .text("Sorry, you can't open the application for the 1st time without internet."));

        }

    }

    /**
     * Performs a full exhibitor import on an AsyncTask. It streams the JSON at url, empties the
     * exhibitor-related tables when the first non-null result arrives, and inserts each exhibitor
     * with addExhibitor. On success it marks exhibitor.json true and continues to
     * CATEGORY_DOWNLOAD. A null url is only logged, which ends the chain.
     */
    private void EXHIBITOR_DOWNLOADING(String url, final CreateDate createDate) {
        Log.e(getLocalClassName(), "exhibitor url " + url);


        if (url != null) {

            // The server time is saved before the import runs, so it stays saved even when the
            // import fails. A failure then sets exhibitor.json to false, which sends the next
            // launch back to a full import.
            if (createDate != null) {
                CommonMethods.writeToDefaults(SplashActivity.this, "exhibitor_time_update", createDate.getTime());
            }


            final String[] params = {url};
            new AsyncTask<String, Integer, Boolean>() {

                @Override
                protected void onProgressUpdate(Integer... values) {
                    super.onProgressUpdate(values);
                    // Runs on the UI thread with the running total sent by publishProgress.
                    progressBar.setProgress(values[0]);

                }

                @Override
                protected void onPreExecute() {
                    // Makes the bar visible for the duration of the import and the later file
                    // downloads.
                    progressBar.setVisibility(View.VISIBLE);
                    super.onPreExecute();


                }

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    super.onPostExecute(aBoolean);

                    // Success means the token stream reached its end. Any parse, mapping or
                    // network error produces false.
                    if (aBoolean) {

                        CommonMethods.writeToDefaults(SplashActivity.this, "exhibitor.json", true);
                        Log.e("", "exhibitor loading done. start loading category");

                        // Categories are checked only after the exhibitor tables are filled,
                        // because the next step is started from this callback.
                        CATEGORY_DOWNLOAD();

                    } else {
                        // A failed import ends the chain: no category or map step runs, and the
                        // splash stays on screen.
                        CommonMethods.writeToDefaults(SplashActivity.this, "exhibitor.json", false);
                        Log.e("", "there is some problem");

                    }
                }

                @Override
                protected Boolean doInBackground(String... params) {

                    try {
                        JsonFactory jsonfactory = new JsonFactory();
                        JsonParser parser = jsonfactory.createParser(new URL(params[0]));

                        URL url = null;
                        url = new URL(params[0]);

                        URLConnection connection = url.openConnection();
                        connection.connect();
                        connection.getContentLength();

                        // Starts at 1 and grows by one for each stored exhibitor. After three
                        // exhibitors the published value is 4.
                        int total = 1;
                        // Ensures the tables are emptied only once per import, however many result
                        // batches the stream holds.
                        boolean cleared = false;
                        // The outer loop stops on an END_OBJECT token. The inner loop stops on
                        // END_ARRAY, and it returns true from the method as soon as the stream has
                        // no tokens left.
                        while (parser.nextToken() != JsonToken.END_OBJECT) {

                            while (true) {
                                // Each pass advances one token, checks it for END_ARRAY, and then
                                // maps a value starting from that token.
                                JsonToken jsonToken = parser.nextToken();
                                if (jsonToken == JsonToken.END_ARRAY) {
                                    break;
                                }

                                ObjectMapper objectMapper = new ObjectMapper();
                                ExibitorResponse exibitorResponse = objectMapper.readValue(parser, ExibitorResponse.class);

                                // A response without a result list writes nothing and does not
                                // trigger the clearing.
                                if (exibitorResponse.getResult() != null) {
                                    if (!cleared) {
                                        // Clear the stored exhibitors once the new ones have been read
                                        SQLiteDatabase.getInstance(SplashActivity.this).getWritableDatabase().delete("exibitor", null, null);
                                        // The related tables are emptied in the same step, because
                                        // addExhibitor writes category, document, event and brand
                                        // rows for each exhibitor and would otherwise add them
                                        // next to the old ones.
                                        SQLiteDatabase.getInstance(SplashActivity.this).getWritableDatabase().delete("eventi", null, null);
                                        SQLiteDatabase.getInstance(SplashActivity.this).getWritableDatabase().delete("event", null, null);
                                        SQLiteDatabase.getInstance(SplashActivity.this).getWritableDatabase().delete("categorie", null, null);
                                        SQLiteDatabase.getInstance(SplashActivity.this).getWritableDatabase().delete("document", null, null);
                                        SQLiteDatabase.getInstance(SplashActivity.this).getWritableDatabase().delete("marchi", null, null);
                                        cleared = true;
                                    }
                                    for (Exibitor exibitor : exibitorResponse.getResult()) {

                                        // addExhibitor always returns 1, so every exhibitor in the
                                        // batch advances the count.
                                        if (addExhibitor(exibitor) == 1) {

                                            total += 1;
                                            publishProgress(total);

                                        }

                                    }
                                }


                                // The token after each mapped value is read only to test for the
                                // end of input. A null token means the stream is exhausted, and
                                // the import counts as successful.
                                if (parser.nextToken() == null) {
                                    Log.e("", "return back");

                                    return true;
                                }

                            }



                        }


                    } catch (JsonParseException jpe) {
                        // Parse, mapping and I/O errors all end the import with false. Rows
                        // already inserted before the error stay in the tables.
                        Log.e("", "JsonParseException: " + jpe.toString());

                        return false;

                    } catch (JsonMappingException jmp) {
                        Log.e("", "JsonMappingException: " + jmp.toString());

                        return false;

                    } catch (IOException ioe) {
                        Log.e("", "IOException: " + ioe.toString());

                        return false;

                    }
                    // Reached when the outer loop meets END_OBJECT before the input runs out. This
                    // also counts as a failure in onPostExecute.
                    return false;
                }
            }.execute(params);


        } else {
            Log.e("", "There is no url to download exhibitor");

        }

    }


    /**
     * Works like EXHIBITOR_DOWNLOADING but merges instead of replacing. Nothing is deleted. An
     * exhibitor whose id already has a row gets its contact fields rewritten, and a new id is
     * inserted through addExhibitor together with its child rows. It shows no progress and does
     * not start a further step when it ends.
     */
    private void EXHIBITOR_DOWNLOADING_UPDATING(String url, CreateDate createDate) {
        Log.e(getLocalClassName(), "exhibitor url " + url);


        if (url != null) {

            if (createDate != null) {
                // As in the full import, the server time is saved before the task runs, whatever
                // its outcome.
                CommonMethods.writeToDefaults(SplashActivity.this, "exhibitor_time_update", createDate.getTime());
            }


            final String[] params = {url};
            new AsyncTask<String, Integer, Boolean>() {

                @Override
                protected void onProgressUpdate(Integer... values) {
                    super.onProgressUpdate(values);

                }

                @Override
                protected void onPreExecute() {

                    super.onPreExecute();


                }

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    super.onPostExecute(aBoolean);

                    if (aBoolean) {

                        // Success only sets the flag. No category or map step follows from here.
                        CommonMethods.writeToDefaults(SplashActivity.this, "exhibitor.json", true);
                        Log.e("", "exhibitor updating done.");


                    } else {
                        CommonMethods.writeToDefaults(SplashActivity.this, "exhibitor.json", false);
                        Log.e("", "there is some problem");

                    }
                }

                @Override
                protected Boolean doInBackground(String... params) {

                    try {
                        JsonFactory jsonfactory = new JsonFactory();
                        JsonParser parser = jsonfactory.createParser(new URL(params[0]));

                        URLConnection connection = new URL(params[0]).openConnection();
                        connection.connect();
                        connection.getContentLength();

                        // Same token walk as the full import: END_ARRAY ends the inner loop, and a
                        // null token after a mapped value ends the method with true.
                        while (parser.nextToken() != JsonToken.END_OBJECT) {

                            while (true) {
                                JsonToken jsonToken = parser.nextToken();
                                if (jsonToken == JsonToken.END_ARRAY) {
                                    break;
                                }

                                ObjectMapper objectMapper = new ObjectMapper();
                                ExibitorResponse exibitorResponse = objectMapper.readValue(parser, ExibitorResponse.class);

                                if (exibitorResponse.getResult() != null) {


                                    ContentResolver contentResolver = getContentResolver();
                                    for (Exibitor exibitor : exibitorResponse.getResult()) {


                                        // The lookup by id decides between updating the stored row
                                        // and inserting a new one.
                                        Cursor cursorExibitor = contentResolver.query(DBBaseColumns.Exibitor.CONTENT_URI, null, "id=" + exibitor.getId(), null, null);
                                        if (cursorExibitor != null && cursorExibitor.getCount() > 0) {

                                            if (cursorExibitor.moveToFirst()) {
                                                ContentValues exibitorValue = new ContentValues();

                                                // Only these eleven columns are refreshed for an
                                                // existing exhibitor. id_padre, the stand and
                                                // pavilion codes, flg_associato and the child rows
                                                // keep their stored values.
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


                                                // The number of rows the provider reports as changed
                                                // is only logged.
                                                long noUpdated = contentResolver.update(DBBaseColumns.Exibitor.CONTENT_URI, exibitorValue, "id=" + exibitor.getId(), null);
                                                Log.e(getLocalClassName(), "noUpdated: " + noUpdated);

                                            }


                                        } else {


                                            // An unknown id gets the full insert, including
                                            // categories, documents, events and brands.
                                            addExhibitor(exibitor);


                                        }


                                        // The cursor is closed on every iteration, so one cursor
                                        // per exhibitor is open at most.
                                        if (!cursorExibitor.isClosed()) {
                                            cursorExibitor.close();
                                        }

                                    }
                                }


                                if (parser.nextToken() == null) {
                                    Log.e("", "return back");

                                    return true;
                                }

                            }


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
                    // Reached when the outer loop meets END_OBJECT before the input runs out,
                    // which marks the update as failed.
                    return false;
                }

            }.execute(params);


        } else {
            Log.e("", "There is no url to download exhibitor");

        }

    }

    /**
     * Inserts one exhibitor row through the content provider, followed by one row for each of its
     * categories, documents, events and brands. Each child row carries the exhibitor id, in cx_id
     * for categories and in ex_id for the others. It does no lookup of its own: the full import
     * empties the tables first, and the update pass queries by id before calling it. It always
     * returns 1.
     */
    public int addExhibitor(Exibitor exibitor) {
        ContentResolver contentResolver = getContentResolver();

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

        Padre padre = exibitor.getPadre();
        // Without a padre, id_padre is simply left out of the inserted values.
        if (padre != null) {
            exibitorValue.put("id_padre", padre.getId());
        }

        exibitorValue.put("codice_stand", exibitor.getCodiceStand());
        exibitorValue.put("codice_padiglione", exibitor.getCodicePadiglione());
        exibitorValue.put("flg_associato", exibitor.getFlg_associato());


        contentResolver.insert(DBBaseColumns.Exibitor.CONTENT_URI, exibitorValue);

        List<Categorie> categorieList = exibitor.getCategorie();
        // A null or empty list adds no rows. The same holds for the document, event and brand
        // lists below.
        if (categorieList != null && categorieList.size() > 0) {

            for (Categorie categorie : categorieList) {

                ContentValues categorieValue = new ContentValues();
                categorieValue.put("id", categorie.getId());
                categorieValue.put("descrizione", categorie.getDescrizione());
                categorieValue.put("descrizione_alt", categorie.getDescrizioneAlt());

                // Categories link back to their exhibitor through cx_id, while the other child
                // tables use ex_id.
                categorieValue.put("cx_id", exibitor.getId());

                contentResolver.insert(DBBaseColumns.Categorie.CONTENT_URI, categorieValue);

            }

        }

        List<Document> documentList = exibitor.getDocumenti();
        if (documentList != null && documentList.size() > 0) {

            for (Document document : documentList) {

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

        List<String> marchi = exibitor.getMarchi();
        if (marchi != null && marchi.size() > 0) {

            // Brands are plain strings with no id of their own, so each one gets only a
            // description and the exhibitor link.
            for (String march : marchi) {

                ContentValues marchiValue = new ContentValues();

                marchiValue.put("descrizione", march);
                marchiValue.put("ex_id", exibitor.getId());

                contentResolver.insert(DBBaseColumns.Marchi.CONTENT_URI, marchiValue);

            }
        }
        // The constant result is what EXHIBITOR_DOWNLOADING adds to its progress total.
        return 1;

    }


    /**
     * Second step of the chain. It asks for the categorie entry and downloads category.json into
     * the cache directory when the file is missing, when no time is stored, or when the server
     * copy is newer. Otherwise it goes straight to SPLASH_ANIM, which means the map check runs
     * only after a category download completes.
     */
    private void CATEGORY_DOWNLOAD() {

        if (CommonMethods.isConnectingToInternet(getApplicationContext())) {

            JsonObject req = new JsonObject();
            req.addProperty("dom", "FVME");
            req.addProperty("app", "fieraVME");
            req.addProperty("srv", "CACHE");
            req.addProperty("op", "getCacheContentTimestamp");

            JsonObject header = new JsonObject();
            header.addProperty("showExpoCode", CommonMethods.showExpoCode);
            header.addProperty("cache_content_key", "categorie");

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

                            if (CommonMethods.checkException(SplashActivity.this, e)) {


                                if (result != null) {

                                    Res res = result.getRes();
                                    if (res != null) {

                                        Header header = res.getHeader();
                                        if (header != null) {

                                            Body body = header.getBody();
                                            if (body != null) {
                                                FCacheContentTimestamp fCacheContentTimestamp = body.getFCacheContentTimestamp();
                                                if (fCacheContentTimestamp != null) {

                                                    String categoryUrl = fCacheContentTimestamp.getContentUrl();

                                                    // Unlike the exhibitor step, which relies on the
                                                    // exhibitor.json flag, freshness here depends on
                                                    // whether the cached file exists.
                                                    File categoryFile = new File(StorageUtils.getCacheDirectory(SplashActivity.this), "/category.json");
                                                    if (categoryFile.exists()) {

                                                        String lastUpdated = CommonMethods.getStringFromDefaults(SplashActivity.this, "category_time_update");
                                                        // A file with no stored time is downloaded again.
                                                        if (lastUpdated != null) {

                                                            Date dateOld = new Date(Long.parseLong(lastUpdated));

                                                            CreateDate createDate = fCacheContentTimestamp.getCreateDate();
                                                            // A reply without createDate runs neither branch,
                                                            // and the chain stops in this callback.
                                                            if (createDate != null) {

                                                                Date dateNew = new Date(Long.parseLong(createDate.getTime()));

                                                                // Example: a stored 5000 against a server time of
                                                                // 6000 triggers a download. A server time of 5000 or
                                                                // earlier goes to SPLASH_ANIM.
                                                                if (dateOld.before(dateNew)) {

                                                                    Log.e(getLocalClassName(), "updated date is old, so download it");

                                                                    // category_saved is set back to false before the
                                                                    // newer file is fetched.
                                                                    CommonMethods.writeToDefaults(SplashActivity.this, "category_saved", false);
                                                                    CATEGORY_DOWNLOADING(categoryUrl, fCacheContentTimestamp.getCreateDate());

                                                                } else {

                                                                    Log.e(getLocalClassName(), "no need to update category file....");

                                                                    // An up-to-date category file ends the splash at
                                                                    // this point, without a map request.
                                                                    SPLASH_ANIM();

                                                                }

                                                            }

                                                        } else {

                                                            CATEGORY_DOWNLOADING(categoryUrl, fCacheContentTimestamp.getCreateDate());

                                                        }

                                                    } else {

                                                        // No cached file means a download regardless of any
                                                        // stored time.
                                                        CATEGORY_DOWNLOADING(categoryUrl, fCacheContentTimestamp.getCreateDate());

                                                    }

                                                }

                                            } else {

                                                Log.e("CATEGORY", "Body is null");

                                            }

                                        } else {

                                            Log.e("CATEGORY", "Header is null");

                                        }

                                    } else {

                                        Log.e("CATEGORY", "Res is null");

                                    }

                                } else {

                                    Log.e("CATEGORY", "CacheResponse is null");

                                }

                            }

                        }
                    });

        } else {


            File categoryFile = new File(StorageUtils.getCacheDirectory(SplashActivity.this), "/category.json");
            // Offline, an existing cached file is enough to open the home screen.
            if (categoryFile.exists()) {

                SPLASH_ANIM();

            } else {

                // Offline with no cached category file, the chain stops and only this message is
                // shown.
                SnackbarManager.show(Snackbar.with(SplashActivity.this)
                        .type(SnackbarType.MULTI_LINE)
                        .color(Color.RED)
                        .textColor(getResources().getColor(R.color.color2))
                        .text("Sorry, you can't open the application for the 1st time without internet."));


            }


        }

    }

    /**
     * Queues the category file download. The url must be non-null and contain .json; otherwise the
     * method only logs, and the chain stops. Completion is picked up by MyDownloadStatusListener
     * through the id kept in categoryDownload.
     */
    private void CATEGORY_DOWNLOADING(String url, CreateDate createDate) {

        System.err.println("------------ 1st time loading category.json ---------");


        if (url != null) {

            if (url.contains(".json")) {

                if (createDate != null) {

                    // The time is saved before the request is queued, so it stays saved even when
                    // the download later fails.
                    CommonMethods.writeToDefaults(SplashActivity.this, "category_time_update", createDate.getTime());

                }

                // String.replace swaps every occurrence, so a URL ending in categorie.json is
                // fetched as categorieLight.json. The file is still saved locally as
                // category.json.
                Uri downloadUri = Uri.parse(url.replace("categorie", "categorieLight"));
                Log.e(getLocalClassName(), "category light url " + url.replace("categorie", "categorieLight"));


                Uri destinationUri = Uri.parse(StorageUtils.getCacheDirectory(this).toString() + "/category.json");
                DownloadRequest categoryDownloadRequest = new DownloadRequest(downloadUri)
                        .setDestinationURI(destinationUri).setPriority(DownloadRequest.Priority.HIGH)
                        .setRetryPolicy(retryPolicy)
                        .setDownloadListener(myDownloadStatusListener);

                // A request is added only when the manager does not know the current id, so a
                // second call while the first request is still active queues no duplicate. Before
                // any download the field holds 0.
                if (downloadManager.query(categoryDownload) == ThinDownloadManager.STATUS_NOT_FOUND) {
                    categoryDownload = downloadManager.add(categoryDownloadRequest);

                }

            } else {

                Log.e("", "There is no url to download category");

            }

        } else {
            Log.e("", "There is no url to download category");

        }

    }


    /**
     * Third step, started only when a category download completes. It asks for the mappe entry and
     * fetches map.json when the file is missing or older than the server copy; otherwise it hides
     * the bar and ends the splash. Offline it does nothing.
     */
    private void DOWNLOAD_MAP() {

        if (CommonMethods.isConnectingToInternet(getApplicationContext())) {

            JsonObject req = new JsonObject();
            req.addProperty("dom", "FVME");
            req.addProperty("app", "fieraVME");
            req.addProperty("srv", "CACHE");
            req.addProperty("op", "getCacheContentTimestamp");

            JsonObject header = new JsonObject();
            header.addProperty("showExpoCode", CommonMethods.showExpoCode);
            header.addProperty("cache_content_key", "mappe");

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

                            // This step passes the application context to checkException, rather
                            // than the activity used by the two earlier steps.
                            if (CommonMethods.checkException(getApplicationContext(), e)) {


                                if (result != null) {

                                    Res res = result.getRes();
                                    if (res != null) {

                                        Header header = res.getHeader();
                                        if (header != null) {

                                            Body body = header.getBody();
                                            if (body != null) {
                                                FCacheContentTimestamp fCacheContentTimestamp = body.getFCacheContentTimestamp();
                                                if (fCacheContentTimestamp != null) {

                                                    String mapUrl = fCacheContentTimestamp.getContentUrl();
                                                    Log.e("", "mapUrl " + mapUrl);

                                                    File mapFile = new File(StorageUtils.getCacheDirectory(getApplicationContext()), "/map.json");

                                                    if (mapFile.exists()) {

                                                        String lastUpdated = CommonMethods.getStringFromDefaults(getApplicationContext(), "map_time_update");
                                                        // If map.json exists but map_time_update is missing,
                                                        // nothing is queued and SPLASH_ANIM is not called.
                                                        if (lastUpdated != null) {

                                                            Date dateOld = new Date(Long.parseLong(lastUpdated));

                                                            CreateDate createDate = fCacheContentTimestamp.getCreateDate();
                                                            if (createDate != null) {

                                                                Date dateNew = new Date(Long.parseLong(createDate.getTime()));

                                                                // Example: a stored 7000 against a server time of
                                                                // 8000 queues a new map download. Equal times end
                                                                // the splash right away.
                                                                if (dateOld.before(dateNew)) {

                                                                    Log.e("", "updated date is old, so download it");

                                                                    MAPDOWNLOAD(mapUrl, fCacheContentTimestamp.getCreateDate());

                                                                } else {

                                                                    Log.e("", "no need to updated map file");
                                                                    // The bar is hidden here because no map download
                                                                    // will follow to hide it.
                                                                    progressBar.setVisibility(View.INVISIBLE);
                                                                    SPLASH_ANIM();

                                                                }

                                                            }

                                                        }

                                                    } else if (mapUrl != null) {

                                                        // A missing file needs a URL containing .json. Any
                                                        // other URL is only logged, which ends the chain
                                                        // without opening the home screen.
                                                        if (mapUrl.contains(".json")) {

                                                            MAPDOWNLOAD(mapUrl, fCacheContentTimestamp.getCreateDate());

                                                        } else {

                                                            Log.e("DOWNLOAD_MAP", "there is no url to download map");

                                                        }

                                                    } else {

                                                        Log.e("DOWNLOAD_MAP", "there is no url to download map");
                                                    }

                                                }

                                            } else {

                                                Log.e("DOWNLOAD_MAP", "Body is null");

                                            }

                                        } else {

                                            Log.e("DOWNLOAD_MAP", "Header is null");

                                        }

                                    } else {

                                        Log.e("DOWNLOAD_MAP", "Res is null");

                                    }

                                } else {

                                    Log.e("DOWNLOAD_MAP", "InfoResponse is null");

                                }

                            }

                        }
                    });
        }

    }

    /**
     * Saves the server time and then queues the map file, using the URL exactly as the cache
     * service returned it.
     */
    private void MAPDOWNLOAD(String url, CreateDate createDate) {


        if (createDate != null) {

            // Stored before queuing, so a failed map download still leaves the new time in place.
            CommonMethods.writeToDefaults(getApplicationContext(), "map_time_update", createDate.getTime());

        }

        Uri downloadUri = Uri.parse(url);
        Uri destinationUri = Uri.parse(StorageUtils.getCacheDirectory(getApplicationContext()).toString() + "/map.json");
        DownloadRequest eventDownloadRequest = new DownloadRequest(downloadUri).setDestinationURI(destinationUri)
                .setPriority(DownloadRequest.Priority.HIGH)
                .setRetryPolicy(retryPolicy)
                .setDownloadListener(myDownloadStatusListener);

        // Same guard as the category request: a new request is added only when mapDownload is
        // unknown to the manager.
        if (downloadManager.query(mapDownload) == ThinDownloadManager.STATUS_NOT_FOUND) {
            mapDownload = downloadManager.add(eventDownloadRequest);

        }

    }


    /**
     * Moves the chain forward from download results. A finished category file starts DOWNLOAD_MAP.
     * A finished or failed map file ends the splash. A failed category file ends it only when an
     * older copy is cached.
     */
    class MyDownloadStatusListener implements DownloadStatusListener {

        @Override
        public void onDownloadComplete(int downloadId) {
            // Only a finished category download leads to the map step.
            if (downloadId == categoryDownload) {

                Log.e("MyDownload", "Category json downloaded.");

                Log.e("MyDownload", "Start Map json downloaded.");

                DOWNLOAD_MAP();

            }

            if (downloadId == mapDownload) {


                // Posting through runOnUiThread keeps the view changes on the UI thread, whichever
                // thread delivers this callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        progressBar.setVisibility(View.INVISIBLE);
                        SPLASH_ANIM();

                    }
                });

            }


        }

        @Override
        public void onDownloadFailed(int downloadId, int errorCode, String errorMessage) {
            // A failed category download ends the splash only when an older category.json is still
            // cached. Without that file, the chain stops and the map step never runs.
            if (downloadId == categoryDownload) {


                Log.e("MyDownload", "Category json download failed. Error: " + errorMessage);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        File categoryFile = new File(StorageUtils.getCacheDirectory(SplashActivity.this), "/category.json");
                        if (categoryFile.exists()) {
                            progressBar.setVisibility(View.INVISIBLE);
                            SPLASH_ANIM();
                        }

                    }
                });

            }

            // A failed map download still opens the home screen. map_time_update was already
            // advanced by MAPDOWNLOAD.
            if (downloadId == mapDownload) {

                Log.e("MyDownload", "Map json download failed. Error: " + errorMessage);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        progressBar.setVisibility(View.INVISIBLE);
                        SPLASH_ANIM();

                    }
                });

            }
        }

        /**
         * Byte-level progress is ignored, because the bar counts stored exhibitors only.
         */
        @Override
        public void onProgress(int id, long totalBytes, long downloadedBytes, int progress) {

        }


    }

}
