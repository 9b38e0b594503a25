/*
 * Static helpers shared across the app: default-preference reads and writes, font and background
 * styling of views, keyboard and connectivity checks, device information, Flurry events, unit and
 * date conversions, a remote visit removal, and image downscaling into the cache directory.
 * Preference values feed the other helpers: the toolbar colours come from stored strings, and the
 * visit removal needs a stored auth token. The constants give the database names, path and
 * version, server addresses and feature flags. No method holds state between calls other than what
 * the preferences store.
 */
package it.dortevio.mobile.plast18.manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.UnknownHostException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeoutException;

public class CommonMethods {
    public static enum TIPOLOGIA {evento, foto, documento, biglietto_visita, nota, espositore}
    /**
     * Also forms DATABASE_PATH, giving "/data/data/" followed by this value and "/databases/".
     */
    public static final String CONTENT_AUTHORITY = "it.dortevio.mobile.plast18";
    public static final String ACTION = "it.dortevio.mobile.plast18.A_CUSTOM_INTENT";

    public static final boolean DB_DL = true;
    public static final String DATABASE_NAME = "micamvents.sqlite";
    public static final String DATABASE_NAME2 = "micamfavorite.sqlite";
    public static final String DATABASE_PATH = "/data/data/" + CONTENT_AUTHORITY
            + "/databases/";
    public static final int DATABASE_VERSION = 2;

    public static final String DB_TIMESTAMP = "1502055575000";

    public static final boolean VERSION1_1 = false;
    public static final boolean VERSION1_2 = true;
    public static final boolean VERSION1_3 = false;
    public static final boolean BEACON = true;

    public static String URL = "http://fiera.example:8080";
    /**
     * Built once when the class initialises, so a later change to URL does not update baseURL;
     * removeVisit reads URL directly instead.
     */
    public static String baseURL = URL + "/json";
    public static String flurryKey = "FLURRY_API_KEY";
    /**
     * Sent as the Fiera-Expocode header on remote requests such as removeVisit.
     */
    public static String showExpoCode = "30";
    public static String GCM_SENDER_ID = "GCM_SENDER_ID";

    /**
     * Returns null when the context is null or the key is absent; the contains check avoids
     * relying on a default. A value stored under this key with a non-string type makes getString
     * throw ClassCastException.
     */
    public static String getStringFromDefaults(Context context, String key) {
        String s = null;
        if (context != null) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            if (sp.contains(key)) {
                s = sp.getString(key, null);
            }
        }
        return s;
    }

    /**
     * Yields false both for a missing key and for a null context, so callers cannot tell an unset
     * flag from a stored false.
     */
    public static boolean getBooleanFromDefaults(Context context, String key) {
        boolean b = false;
        if (context != null) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            b = sp.getBoolean(key, false);
        }
        return b;
    }

    /**
     * -1 serves as the "missing" sentinel, so a stored -1 looks the same as an absent key or a
     * null context.
     */
    public static int getIntFromDefaults(Context context, String key) {
        int b = -1;
        if (context != null) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            b = sp.getInt(key, -1);
        }
        return b;
    }

    /**
     * The three writeToDefaults overloads do nothing for a null context, and they use commit,
     * which writes synchronously on the calling thread and ignores the boolean result. Because of
     * this, a following read sees the new value at once.
     */
    public static void writeToDefaults(Context context, String key, int value) {
        if (context != null) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(key, value);
            editor.commit();
        }
    }

    public static void writeToDefaults(Context context, String key, boolean value) {
        if (context != null) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(key, value);
            editor.commit();
        }
    }

    public static void writeToDefaults(Context context, String key, String value) {
        if (context != null) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(key, value);
            editor.commit();
        }
    }

    /**
     * Walks the view tree depth first: nested ViewGroups recurse, and each TextView (including
     * subclasses such as Button) gets a Typeface created from assets. Only an exact style of
     * Typeface.BOLD picks bold.ttf. BOLD_ITALIC (3) does not equal BOLD (1), so it gets
     * normal.ttf, as do views with no typeface.
     */
    public static void applyCustomFont1(Context context, View customView) {
        if (customView instanceof ViewGroup) {
            ViewGroup customListView = (ViewGroup) customView;
            // Reassigned for each TextView child; no typeface is cached between children or calls.
            Typeface customTypeface = null;

            for (int i = 0; i < customListView.getChildCount(); i++) {
                View painted = customListView.getChildAt(i);

                if (painted instanceof ViewGroup) {
                    applyCustomFont1(context, (ViewGroup) painted);
                } else if (painted instanceof TextView) {
                    TextView c = (TextView) painted;
                    customTypeface = c.getTypeface();
                    if (customTypeface != null) {
                        if (customTypeface.getStyle() == Typeface.BOLD) {
                            customTypeface = Typeface.createFromAsset(context.getAssets(), "bold.ttf");
                        } else {
                            customTypeface = Typeface.createFromAsset(context.getAssets(), "normal.ttf");
                        }
                        c.setTypeface(customTypeface);
                    } else {
                        customTypeface = Typeface.createFromAsset(context.getAssets(), "normal.ttf");
                        c.setTypeface(customTypeface);
                    }
                }
            }
        } else if (customView instanceof TextView) {
            TextView c = (TextView) customView;
            Typeface customTypeface = c.getTypeface();
            if (customTypeface != null) {
                if (customTypeface.getStyle() == Typeface.BOLD) {
                    customTypeface = Typeface.createFromAsset(context.getAssets(), "bold.ttf");
                } else {
                    customTypeface = Typeface.createFromAsset(context.getAssets(), "normal.ttf");
                }
                c.setTypeface(customTypeface);
            } else {
                customTypeface = Typeface.createFromAsset(context.getAssets(), "normal.ttf");
                c.setTypeface(customTypeface);
            }
        }
    }

    /**
     * Views that are not TextViews, or subclasses of it, are left unchanged.
     */
    public static void setFont(Context context, View customView) {
        if (customView instanceof TextView) {
            TextView c = (TextView) customView;
            Typeface customTypeface = Typeface.createFromAsset(context.getAssets(), "game.ttf");
            c.setTypeface(customTypeface);
        }
    }

    /**
     * Each branch applies the drawable resource id the same way. Below JELLY_BEAN it uses
     * setBackgroundResource, because setBackground only exists from API 16. A null view is
     * ignored.
     */
    public static void setBackground(Context context, View view, int id) {
        final int sdk = Build.VERSION.SDK_INT;

        if (view != null) {
            if (view instanceof ImageView) {
                ImageView v = (ImageView) view;
                Drawable d = v.getBackground();
                // For ImageViews the old background's callback is cleared before replacement so
                // that drawable stops referring back to the view.
                if (d != null) {
                    d.setCallback(null);
                }

                if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
                    v.setBackgroundResource(id);
                } else {
                    v.setBackground(ContextCompat.getDrawable(context, id));
                }
            } else if (view instanceof Button) {
                Button v = (Button) view;

                if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
                    v.setBackgroundResource(id);
                } else {
                    v.setBackground(ContextCompat.getDrawable(context, id));
                }
            } else if (view instanceof RelativeLayout) {
                RelativeLayout v = (RelativeLayout) view;

                if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
                    v.setBackgroundResource(id);
                } else {
                    v.setBackground(ContextCompat.getDrawable(context, id));
                }
            } else if (view instanceof LinearLayout) {
                LinearLayout v = (LinearLayout) view;

                if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
                    v.setBackgroundResource(id);
                } else {
                    v.setBackground(ContextCompat.getDrawable(context, id));
                }
            } else if (view instanceof ImageButton) {
                ImageButton v = (ImageButton) view;

                if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
                    v.setBackgroundResource(id);
                } else {
                    v.setBackground(ContextCompat.getDrawable(context, id));
                }
            } else {
                if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
                    view.setBackgroundResource(id);
                } else {
                    view.setBackground(ContextCompat.getDrawable(context, id));
                }
            }
        }
    }

    /**
     * The stored strings must be parseable by Color.parseColor, for example "#RRGGBB"; an
     * unparseable value throws IllegalArgumentException. When no value is stored, the toolbar
     * falls back to white and the header text to black.
     */
    public static void toolbarBackground(Context context, Toolbar toolbar, TextView header) {
        String s = getStringFromDefaults(context, "header_background");
        if (s != null) {
            toolbar.setBackgroundColor(Color.parseColor(s));
        } else {
            toolbar.setBackgroundColor(ContextCompat.getColor(context, android.R.color.white));
        }
        s = getStringFromDefaults(context, "header_text");
        if (s != null) {
            header.setTextColor(Color.parseColor(s));
        } else {
            header.setTextColor(ContextCompat.getColor(context, android.R.color.black));
        }
    }

    public static void closeKeyBoard(Context context, View vi) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides only when an input method is currently taking text and a view is available to
        // supply the window token.
        if (imm.isAcceptingText() && vi!=null) {
            imm.hideSoftInputFromWindow(vi.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    /**
     * Any failure, such as a null service, is printed and swallowed, so callers get no signal when
     * the keyboard is not shown.
     */
    public static void showKeyboard(Context context, View vi) {
        try {
            InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(vi, InputMethodManager.SHOW_FORCED);
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares the strings as integers, so "030" and "30" match. Null or non-numeric input throws
     * NumberFormatException and yields false, and so does a value outside the int range.
     */
    public static boolean sameCode(String a, String b) {
        try {
            return Integer.parseInt(a) == Integer.parseInt(b);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Returns true as soon as any network reports CONNECTED. A missing service or network list
     * yields false.
     */
    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns true only when e is null, meaning the request succeeded. Any exception returns false
     * after logging it under a tag chosen by its type: unknown host, timeout, or anything else.
     */
    public static boolean checkException(Context context, Exception e) {
        boolean b = true;
        if (e != null) {
            b = false;
            if (e instanceof UnknownHostException) {
                Log.e("UnknownHostException", "Internet connection does not seem to be available");
            } else if (e instanceof TimeoutException) {
                Log.e("TimeoutException", "" + e.toString());
            } else {
                Log.e("checkException", "Something wrong:" + e.toString());
            }
        }
        return b;
    }

    /**
     * Same behaviour as the Context overload; the compiler picks this one when the argument's
     * static type is Activity.
     */
    public static boolean checkException(Activity context, Exception e) {
        boolean b = true;
        if (e != null) {
            b = false;
            if (e instanceof UnknownHostException) {
                Log.e("UnknownHostException", "Internet connection does not seem to be available");
            } else if (e instanceof TimeoutException) {
                Log.e("TimeoutException", "" + e.toString());
            } else {
                Log.e("checkException", "Something wrong:" + e.toString());
            }
        }
        return b;
    }

    /**
     * Checks the default locale's display language, so any language name not containing "English",
     * such as French, also yields true.
     */
    public static boolean isItalian(Context context) {
        return !Locale.getDefault().getDisplayLanguage().contains("English");
    }

    /**
     * Returns the telephony service's value without any fallback.
     */
    public static String getDeviceId(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String s = telephonyManager.getDeviceId();
        return s;
    }

    /**
     * Unlike the other helpers this is an instance method. It returns an empty string when the
     * package lookup fails.
     */
    public String appVersion(Context context) {
        String applicationVersionName = "";
        try {
            applicationVersionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException oops) {
        }
        return applicationVersionName;
    }

    public static String osVersion() {
        String os = android.os.Build.VERSION.RELEASE;

        return os;
    }

    /**
     * Joins the two build fields with a hyphen, for example a manufacturer "Acme" and a model "X1"
     * give "Acme-X1".
     */
    public static String deviceModel() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        return manufacturer + "-" + model;
    }

    /**
     * The key is both the event name and the single parameter name. A null value becomes the
     * string "null" through String.valueOf(Object).
     */
    public static void flurry(String tag, String key, String value) {
        HashMap<String, String> send1 = new HashMap<String, String>();
        send1.put(key, String.valueOf(value));
        FlurryAgent.onEvent(key, send1);
    }

    /**
     * Divides by 160, Android's baseline density. A 320 dpi screen gives 2.0, so dpToPx(context,
     * 16) returns 32.
     */
    public static float getScale(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.densityDpi / 160.0f;
    }

    public static float dpToPx(Context context, float dp) {
        return dp * getScale(context);
    }

    /**
     * The input is read as seconds and multiplied by 1000 to get milliseconds. For example, "60"
     * becomes 60000 ms after the epoch, formatted with the default locale. Non-numeric input
     * throws NumberFormatException.
     */
    public static String timestampToDate(String millis, String format) {
        long lngDate = Long.parseLong(millis);

        Timestamp _timestamp = new Timestamp(1000L * (long) lngDate);
        java.sql.Date date = new java.sql.Date(_timestamp.getTime());
        SimpleDateFormat dateformat = new SimpleDateFormat(format, java.util.Locale.getDefault());
        return dateformat.format(date).toString();
    }

    /**
     * Does nothing when offline or when no auth token is stored. The body has the form
     * {"idlisttoremove":[{"id":id}]}. The request runs asynchronously through Ion, and the
     * callback only logs the result, so callers are not told about success or failure.
     */
    public static void removeVisit(Activity activity, int id) {
        if (CommonMethods.isConnectingToInternet(activity)) {
            System.out.println("removeVisit");
            String authToken = CommonMethods.getStringFromDefaults(activity, "authctoken");
            if (authToken != null) {
                // Delete remotely
                JsonObject req = new JsonObject();
                req.addProperty("id", id);
                JsonArray idlisttoremove = new JsonArray();
                idlisttoremove.add(req);

                JsonObject jo = new JsonObject();
                jo.add("idlisttoremove", idlisttoremove);

                Ion.with(activity).load("POST", CommonMethods.URL + "/private/visit/remove")
                        .setHeader("Cache-Control", "nocache").setHeader("Content-Type", "application/json").setHeader("Accept", "application/json")
                        .setHeader("Fiera-Expocode", CommonMethods.showExpoCode)
                        .setHeader("WWW-Authenticate", "Token")
                        .setHeader("Authorization", "Token " + authToken.trim().replace("\"", ""))
                        .setJsonObjectBody(jo)
                        .asString().setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (e == null) {
                            Log.e("removeVisit", "delete result: " + result);
                        } else {
                            Log.e("removeVisit", "login to delete");
                        }
                    }
                });
            }
        }
    }

    /**
     * Returns filePath itself when the decoded image already fits within desireWidth by
     * desireHeight, or when a Throwable escapes before the cache path is assigned. Otherwise it
     * returns the path of the downscaled copy in the cache directory.
     */
    public static String decodeFile(Context activity, String filePath, int desireWidth, int desireHeight, String name) {
        String strMyImagePath = null;
        try {
            // Decode image
            Bitmap unscaledBitmap = ScalingUtilities.decodeFile(filePath, desireWidth, desireHeight, ScalingUtilities.ScalingLogic.FIT);

            // Scaling and writing happen only when at least one dimension exceeds its bound. For
            // example, a 2000x1000 decode against 800x800 bounds is scaled with FIT logic.
            if (!(unscaledBitmap.getWidth() <= desireWidth && unscaledBitmap.getHeight() <= desireHeight)) {
                // Scale image
                Bitmap scaledBitmap = ScalingUtilities.createScaledBitmap(unscaledBitmap, desireWidth, desireHeight, ScalingUtilities.ScalingLogic.FIT);

                // Store to tmp file

                File f = new File(StorageUtils.getCacheDirectory(activity), "/" + name + ".png");
                // Assigned before writing, so the cache path is returned even when the write
                // throws inside the inner try.
                strMyImagePath = f.getAbsolutePath();

                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(f);

                    // Compressed at quality 75 into the file named from name; an existing file
                    // with that name is overwritten.
                    scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos);

                    fos.flush();
                    fos.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Each branch recycles the bitmap it no longer needs, so the pixel memory is
                // released before returning a path.
                scaledBitmap.recycle();
            } else {
                unscaledBitmap.recycle();
            }
        } catch (Throwable e) {
        }

        // A null path means no scaled copy was made, so the caller keeps using the source file.
        if (strMyImagePath == null) {
            return filePath;
        }
        return strMyImagePath;

    }

}
