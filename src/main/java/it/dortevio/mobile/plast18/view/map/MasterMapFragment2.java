/*
 * Shows a zoomable master map of pavilions with service pins drawn on it, and opens a pavilion's
 * map or a service's details when the user taps it. The floor-plan image comes through the Fresco
 * pipeline and is scaled to fit the screen, then copied into the shared bitmap `bg`. Pavilion
 * outlines from the cached `gml.json` and service pins from the cached `gml_srv.json` are then
 * drawn straight onto `bg` through the shared `canvas`. Touches on the map go first to
 * `polyDetect`, which tests pavilion bounding boxes, and then to `serviceDetect`, which tests pin
 * hit boxes. Category tiles built by `gmlService` toggle which services are highlighted. Every
 * coordinate step relies on `ratio` and `height` being set before any drawing or hit test runs.
 */
package it.dortevio.mobile.plast18.view.map;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import it.dortevio.mobile.plast18.R;
import it.dortevio.mobile.plast18.gml.GMLParser;
import it.dortevio.mobile.plast18.gml.geometry.Point;
import it.dortevio.mobile.plast18.gml.geometry.Polygon;
import it.dortevio.mobile.plast18.manager.CommonMethods;
import it.dortevio.mobile.plast18.manager.StorageUtils;
import it.dortevio.mobile.plast18.models.map.MapSize;
import it.dortevio.mobile.plast18.models.map.Padiglioni;
import it.dortevio.mobile.plast18.models.service.Service;
import it.dortevio.mobile.plast18.models.service.ServiceResponse;
import it.dortevio.mobile.plast18.view.BaseFragment;
import it.dortevio.mobile.plast18.view.HomeActivity;
import it.dortevio.mobile.plast18.view.exhibitor.MapPavilionFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.steamcrafted.loadtoast.LoadToast;

import it.dortevio.mobile.plast18.manager.ZoomView;

/**
 * Fragment that owns all map state as fields, which are read by nested asynchronous callbacks and
 * by the touch handlers.
 */
public class MasterMapFragment2 extends BaseFragment {
    /**
     * `pinSize` and `pinTune` are read from integer resources in `onStart`. `width` and `height`
     * first hold the display size in pixels and are then replaced by the scaled map bitmap's size
     * once the image arrives.
     */
    int pinSize, pinTune, height, width;
    /**
     * Circle radius passed to `drawCircle` when building a pin bitmap. The circle is centred in a
     * `pinSize`-square bitmap, so it is clipped to that square.
     */
    int radius = 180;
    /**
     * `ratio` first holds the scale that fits the image to the screen; `ratio1` keeps that value.
     * `ratio` is later replaced by the world-units-to-pixels scale from `info_json.json`, and all
     * GML coordinates are multiplied by it.
     */
    float ratio, ratio1;
    private LoadToast loadToast;
    /**
     * Polygons parsed from `gml.json`, kept after the outlines are drawn.
     */
    List<Polygon> polygonList;
    /**
     * Service points parsed from GML. Both `gmlService` (remote URL) and `serviceDraw` (cached
     * file) assign it, so whichever parse finishes last is the list that the tile handlers and
     * `serviceDetect` use.
     */
    List<Point> pointList;
    RelativeLayout main_container;
    private ZoomView zoomView;
    private LinearLayout linearLayout;
    private LinearLayout linearLayoutOfScroll;
    Path path;
    Bitmap bg;
    Canvas canvas;
    Paint paint;
    /**
     * Stand code to vertex data. An entry is stored only once a polygon's third vertex parses, so
     * polygons with fewer than three vertices never appear here.
     */
    Map<String, Poly> mapPoly = new HashMap<>();
    /**
     * Bounding boxes tested in order by `polyDetect`. It is cleared before a new image is
     * processed and appended once per polygon.
     */
    List<Poly> polyList = new ArrayList<>();
    /**
     * Concatenation of `description|` for every selected category tile. An empty string means no
     * category is selected, which triggers a full redraw of all pins.
     */
    StringBuilder stringBuilder = new StringBuilder();
    /**
     * Categories currently toggled on, in selection order. Their services are redrawn in the
     * highlight colour after every tile click.
     */
    ArrayList<ServiceResponse> serviceResponseArrayList = new ArrayList<>();
    /**
     * All services from `service.json` flattened into one list. Each carries its parent response's
     * id as `masterId` and, when present, the parent's colour.
     */
    List<Service> serviceList = new ArrayList<>();

    /**
     * Overwritten with each ServiceResponse id as `gmlService` iterates, so it ends holding the
     * last one.
     */
    String fileId = "";

    /**
     * Inflates only the static layout; every view lookup and data load waits for
     * `onActivityCreated`, where `getView()` is non-null.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mastermap2, container, false);
    }

    /**
     * Sets up the loading toast, reads the screen size and starts the image fetch. Everything
     * after the fetch runs in chained callbacks: image, then the UI thread, then the info, GML and
     * service files.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Keeps this fragment instance, and so fields such as `bg`, `polyList` and `serviceList`,
        // across configuration changes of the host activity.
        setRetainInstance(true);

        ((HomeActivity) getActivity()).getResideMenu().addIgnoredView(getView());

        // The toast is shown below and is resolved to success only when the last pavilion outline
        // has been drawn, or to error when reading `gml.json` fails.
        loadToast = new LoadToast(getActivity());
        loadToast.setText(getString(R.string.Loading));
        loadToast.setTranslationY(100);
        // A stored colour string is parsed with `Color.parseColor`, which throws
        // `IllegalArgumentException` on a malformed value. When nothing is stored, gray is used.
        String cat_second_background = CommonMethods.getStringFromDefaults(getActivity(), "exhibitor_background");
        int cat_second_backgroundColor = Color.GRAY;
        if (cat_second_background != null) {
            cat_second_backgroundColor = Color.parseColor(cat_second_background);
        }
        loadToast.setTextColor(Color.BLACK).setBackgroundColor(cat_second_backgroundColor)
                .setProgressColor(Color.WHITE);

        // The display size in pixels is the box the floor-plan image is fitted into.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        android.graphics.Point size = new android.graphics.Point();
        display.getSize(size);
        width = size.x;
        height = size.y;

        loadToast.show();

        // Visibility of the category strip depends on the stored `show_scroll` flag. `INVISIBLE`
        // rather than `GONE` keeps its layout space.
        if (CommonMethods.getBooleanFromDefaults(getActivity(), "show_scroll")) {
            getView().findViewById(R.id.horizontalScrollView).setVisibility(View.VISIBLE);
        } else {
            getView().findViewById(R.id.horizontalScrollView).setVisibility(View.INVISIBLE);
        }

        linearLayoutOfScroll = (LinearLayout) getView().findViewById(R.id.linearLayoutOfScroll);

        main_container = (RelativeLayout) getView().findViewById(R.id.relativeLayoutRoot);

        // Without a stored map image URL nothing further is loaded. The map, outlines, pins and
        // touch handling are all set up inside the image callback.
        String cat_item_url = CommonMethods.getStringFromDefaults(getActivity(), "master_map_tiles");

        if (cat_item_url != null) {
            ImageRequest imageRequest = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(cat_item_url))
                    .setProgressiveRenderingEnabled(true)
                    .build();

            ImagePipeline imagePipeline = Fresco.getImagePipeline();
            // The request is tied to the activity as caller context for the pipeline.
            DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(imageRequest, getActivity());

            // The subscriber runs with `CallerThreadExecutor`, so `onNewResultImpl` executes on
            // whichever thread delivers the result. For that reason the view work further down is
            // posted to the UI thread.
            dataSource.subscribe(new BaseBitmapDataSubscriber() {
                @Override
                public void onNewResultImpl(@Nullable Bitmap bitmap) {

                    // Picks the smaller of the two axis scales so the whole image fits while
                    // keeping its aspect ratio. Example: a 1080×1920 screen and a 2000×1000 image
                    // give 0.54 and 1.92, so ratio is 0.54 and the image becomes 1080×540.
                    ratio = Math.min((float) width / (float) (bitmap.getWidth()), (float) height / (float) (bitmap.getHeight()));
                    ratio1 = ratio;

                    int newImageWidth = Math.round(ratio * (bitmap.getWidth()));
                    int newImageHeight = Math.round(ratio * (bitmap.getHeight()));

                    Log.e(getTag(), "bitmap width1 " + newImageWidth);
                    Log.e(getTag(), "bitmap height1 " + newImageHeight);

                    // The image is scaled without filtering. `width` and `height` are then changed
                    // to the scaled size, and all later y-flips and view sizes use these values.
                    final Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, newImageWidth, newImageHeight, false);
                    width = newImageWidth;
                    height = newImageHeight;

                    // `bg` is the single mutable bitmap that outlines and pins are painted into.
                    // The shared `canvas` draws onto it, and later it becomes the map layout's
                    // background.
                    bg = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    canvas = new Canvas(bg);

                    paint = new Paint();
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(Color.GRAY);

                    // Clears previous bounding boxes so a repeated image result does not leave
                    // stale touch targets.
                    polyList.clear();
                    canvas.drawBitmap(newBitmap, 0, 0, paint);

                    // View creation, file loads and touch setup must run on the main thread,
                    // because this callback may run elsewhere.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            // The zoomable content is inflated and sized exactly to the scaled
                            // map. As a result, touch coordinates on its inner LinearLayout are
                            // map bitmap pixels.
                            View actionBarLayout = inflater.inflate(R.layout.zoomableview, null, false);
                            actionBarLayout.setLayoutParams(new LinearLayout.LayoutParams(
                                    width, height));

                            // The zoom wrapper is capped at 4× and sized to the map before being
                            // added to the root layout.
                            zoomView = new ZoomView(getActivity());
                            zoomView.setMaxZoom(4f);
                            zoomView.setLayoutParams(new FrameLayout.LayoutParams(

                                    width, height));
                            zoomView.addView(actionBarLayout);
                            linearLayout = (LinearLayout) actionBarLayout.findViewById(R.id.linearLayout);

                            main_container.addView(zoomView);

                            // `info_json.json` holds the world width and height of the GML
                            // coordinate space. Without it, neither `ratio` is recomputed nor the
                            // outlines drawn; only the log line below results.
                            File file = new File(StorageUtils.getCacheDirectory(getActivity()).toString() + "/info_json.json");

                            if (file.exists()) {

                                Ion.with(getActivity())
                                        .load("file://" + file.getAbsolutePath())
                                        .as(new TypeToken<MapSize>() {
                                        })
                                        .setCallback(new FutureCallback<MapSize>() {
                                            @Override
                                            public void onCompleted(Exception e, MapSize mapSize) {

                                                if (e == null) {
                                                    if (mapSize != null) {

                                                        // Maps GML world units to map pixels, again taking
                                                        // the smaller axis scale. Example: a 1080×540 map
                                                        // with a 540×300 world gives 2.0 and 1.8, so ratio
                                                        // becomes 1.8 and replaces the screen-fit scale.
                                                        ratio = Math.min((float) (width / mapSize.getWorldWidth()),
                                                                (float) (height / mapSize.getWorldHeight()));

                                                        Log.e(getTag(), "info json ratio " + ratio);

                                                        // The pavilion outlines are read only after the
                                                        // world size is known, because every vertex is
                                                        // scaled by the new ratio.
                                                        File file = new File(StorageUtils.getCacheDirectory(getActivity()).toString() + "/gml.json");

                                                        Ion.with(getActivity())
                                                                .load("file://" + file.getAbsolutePath())
                                                                .asString()
                                                                .setCallback(new FutureCallback<String>() {
                                                                    @Override
                                                                    public void onCompleted(Exception e, String result) {

                                                                        if (e == null) {

                                                                            try {
                                                                                // Any exception from parsing or drawing is caught at
                                                                                // the end of this block, so the polygons already
                                                                                // processed stay drawn and in `polyList`.
                                                                                List<Polygon> srv = GMLParser.parseGML1(result);
                                                                                polygonList = srv;
                                                                                int k = 1;

                                                                                for (Polygon polygon : srv
                                                                                        ) {
                                                                                    // A new Path for each polygon, so outlines are drawn
                                                                                    // one at a time on the shared canvas.
                                                                                    path = new Path();
                                                                                    path.reset();

                                                                                    String value = polygon.getCoordinates();
                                                                                    // Coordinates are read as space-separated `x,y`
                                                                                    // pairs. The X and Y arrays have one slot per pair.
                                                                                    String[] values = value.split(" ");

                                                                                    Poly poly = new Poly();

                                                                                    float X[] = new float[values.length];
                                                                                    float Y[] = new float[values.length];

                                                                                    for (int i = 0; i < values.length; i++) {
                                                                                        String points[] = values[i].split(",");
                                                                                        // A pair whose numbers do not parse is skipped. Its
                                                                                        // X and Y slots keep the default 0 and still take
                                                                                        // part in the bounding-box sort below.
                                                                                        try {

                                                                                            // Scales by ratio and rounds to whole pixels.
                                                                                            // Example: ratio 0.5, pair `100,40` and height 540
                                                                                            // give x 50, y 20, and the flip below turns y into
                                                                                            // 520.
                                                                                            float x = Math.round(ratio * (Float.parseFloat(points[0])));
                                                                                            float y = Math.round(ratio * (Float.parseFloat(points[1])));
                                                                                            // GML y grows upward while canvas y grows downward,
                                                                                            // so y is mirrored against the map height.
                                                                                            y = height - y;

                                                                                            X[i] = x;
                                                                                            Y[i] = y;

                                                                                            // The first vertex starts the path and every later
                                                                                            // vertex adds a straight segment. Path drawing
                                                                                            // leaves the outline open unless the data repeats
                                                                                            // the first point.
                                                                                            if (i == 0) {
                                                                                                poly.X1 = x;
                                                                                                poly.Y1 = y;
                                                                                                poly.code = polygon.getCodiceStand();

                                                                                                paint.setColor(Color.BLACK);
                                                                                                paint.setTextSize(30);
                                                                                                paint.setFakeBoldText(true);

                                                                                                path.moveTo((x), (y));
                                                                                            } else {
                                                                                                path.lineTo((x), (y));
                                                                                            }

                                                                                            // The third vertex triggers storing the Poly under
                                                                                            // its stand code. The corners set here are
                                                                                            // overwritten below by the true bounding box.
                                                                                            if (i == 2) {
                                                                                                poly.X3 = x;
                                                                                                poly.Y3 = y;

                                                                                                mapPoly.put(polygon.getCodiceStand(), poly);
                                                                                            }

                                                                                        } catch (NumberFormatException ignored) {
                                                                                        }
                                                                                    }

                                                                                    // bounding box of the polygon, used for touch detection
                                                                                    Arrays.sort(X);
                                                                                    // Each axis is sorted on its own. Pairing is lost,
                                                                                    // but only the minimum and maximum are needed.
                                                                                    Arrays.sort(Y);

                                                                                    // The box spans from the smallest to the largest x
                                                                                    // and y of all vertices. `polyDetect` tests touches
                                                                                    // against exactly this rectangle.
                                                                                    poly.X1 = X[0];
                                                                                    poly.Y1 = Y[0];
                                                                                    poly.X3 = X[X.length - 1];
                                                                                    poly.Y3 = Y[Y.length - 1];

                                                                                    Matrix mMatrix = new Matrix();
                                                                                    RectF rectF = new RectF();
                                                                                    path.computeBounds(rectF, true);
                                                                                    mMatrix.postRotate(-180, rectF.centerX(), rectF.centerY());

                                                                                    // Black stroke draws the visible outline. The
                                                                                    // following transparent fill adds no colour under
                                                                                    // the default blend mode, so the floor plan stays
                                                                                    // visible inside.
                                                                                    paint.setStyle(Paint.Style.STROKE);
                                                                                    paint.setColor(Color.BLACK);
                                                                                    canvas.drawPath(path, paint);

                                                                                    paint.setStyle(Paint.Style.FILL);
                                                                                    paint.setColor(Color.TRANSPARENT);
                                                                                    canvas.drawPath(path, paint);

                                                                                    polyList.add(poly);

                                                                                    // `k` counts processed polygons, so the toast is
                                                                                    // marked a success after the last one. If the parser
                                                                                    // returns no polygons, the toast is never resolved
                                                                                    // here.
                                                                                    if (k == srv.size()) {
                                                                                        loadToast.success();
                                                                                    }

                                                                                    k++;
                                                                                }
                                                                            } catch (Exception e1) {
                                                                                // Only reached when parsing or drawing throws; the
                                                                                // toast is left as it was.
                                                                                e1.printStackTrace();
                                                                            }
                                                                        } else {
                                                                            // A read failure of `gml.json` marks the toast as an
                                                                            // error.
                                                                            loadToast.error();
                                                                            Log.e(getTag(), "gml parsing error " + e.toString());
                                                                        }
                                                                    }
                                                                });
                                                    }
                                                }
                                            }
                                        });

                            } else {
                                Log.e(getTag(), "file not exist");
                            }

                            // `service.json` is loaded independently of the map info above, so
                            // pins and category tiles can appear whether or not outlines were
                            // drawn.
                            file = new File(StorageUtils.getCacheDirectory(getActivity()), "/service.json");

                            if (file.exists()) {

                                Ion.with(getActivity())
                                        .load("file://" + file.getAbsolutePath())
                                        .as(new TypeToken<List<ServiceResponse>>() {
                                        })
                                        .setCallback(new FutureCallback<List<ServiceResponse>>() {
                                            @Override
                                            public void onCompleted(Exception e, List<ServiceResponse> serviceResponse) {

                                                // Proceeds only when `CommonMethods.checkException`
                                                // accepts the result's exception value, and only
                                                // with a non-null list.
                                                if (CommonMethods.checkException(getActivity(), e)) {
                                                    if (serviceResponse != null) {

                                                        for (ServiceResponse serviceResponse1 :
                                                                serviceResponse) {

                                                            for (Service service :
                                                                    serviceResponse1.getServizi()) {
                                                                // Each service records its parent category id, used
                                                                // to find its icon file, and inherits the parent's
                                                                // colour only when one is set.
                                                                service.masterId = serviceResponse1.getId();
                                                                if (serviceResponse1.getColore() != null) {
                                                                    service.color = serviceResponse1.getColore();
                                                                }
                                                                serviceList.add(service);
                                                            }
                                                        }

                                                        // Tiles are built from a copy of the list.
                                                        // `serviceDraw` then draws every service pin in its
                                                        // own colour.
                                                        gmlService(new ArrayList<>(serviceResponse));

                                                        serviceDraw(canvas);
                                                    }
                                                }
                                            }
                                        });
                            }

                            // After 2000 ms the map layout gets `bg` as its background. Later
                            // drawing into `bg` changes that same bitmap's pixels.
                            Handler handler = new Handler();
                            Runnable r = new Runnable() {
                                public void run() {
                                    // The fragment may have been detached during the delay;
                                    // without this check `getActivity()` would be null.
                                    if (getActivity() == null) {
                                        return;
                                    }

                                    // `setBackground` exists only from API 16 (Jelly Bean). Older
                                    // versions use `setBackgroundDrawable`.
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                        linearLayout.setBackgroundDrawable(new BitmapDrawable(getActivity().getResources(), bg));
                                    } else {
                                        linearLayout.setBackground(new BitmapDrawable(getActivity().getResources(), bg));
                                    }
                                }
                            };

                            handler.postDelayed(r, 2000);

                            // Only the finger lift is handled. The pavilion test runs before the
                            // pin test, and both receive the same layout-local coordinates.
                            linearLayout.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View view, MotionEvent motionEvent) {

                                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {

                                        float screenX = motionEvent.getX();
                                        float screenY = motionEvent.getY();

                                        polyDetect(screenX, screenY);
                                        serviceDetect(screenX, screenY);
                                    }
                                    // Returning true consumes the whole gesture, which is needed
                                    // for `ACTION_UP` to reach this listener after `ACTION_DOWN`.
                                    return true;
                                }
                            });
                        }
                    });
                }

                @Override
                public void onFailureImpl(DataSource dataSource) {

                }
            }, CallerThreadExecutor.getInstance());

        }

    }

    /**
     * Reads pin dimensions from resources on every start, before any pin can be drawn, and
     * rebuilds the action bar.
     */
    @Override
    public void onStart() {
        super.onStart();

        pinSize = getResources().getInteger(R.integer.pin_size);
        pinTune = getResources().getInteger(R.integer.pin_tune);

        initActionBar();

        // Clears any stored selected category on each start.
        CommonMethods.writeToDefaults(getActivity(), "sr_selected", null);
        // Passes -1 to the host through `mListener`, inherited from BaseFragment.
        mListener.showTab(-1);
    }

    /**
     * ActionBar Initialization
     */
    public void initActionBar() {

        // Replaces the default action bar content with a custom view, hiding home and title so
        // that only the custom layout shows.
        ActionBar actionBar = ((HomeActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        LayoutInflater mInflater = getActivity().getLayoutInflater();
        View mCustomView = mInflater.inflate(R.layout.actionbar, null);

        ((HomeActivity) getActivity()).getResideMenu().addIgnoredView(mCustomView);
        actionBar.setCustomView(mCustomView);
        // The custom view's parent is cast to the support Toolbar so its colours can be styled and
        // its content insets removed.
        Toolbar parent = (Toolbar) mCustomView.getParent();
        TextView textViewTitle = (TextView) mCustomView.findViewById(R.id.textViewTitle);
        CommonMethods.toolbarBackground(getActivity(), parent, textViewTitle);
        // Zero insets let the custom layout span the full toolbar width.
        parent.setContentInsetsAbsolute(0, 0);

        textViewTitle.setText(getString(R.string.Services_Map));
        ImageButton imageButtonLeftMenu = (ImageButton) mCustomView.findViewById(R.id.imageButtonLeft);

        // The left button opens the reside menu at index 0, closing the keyboard first.
        CommonMethods.setBackground(getActivity(), imageButtonLeftMenu, R.drawable.button_menu);
        imageButtonLeftMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonMethods.closeKeyBoard(getActivity(), v);
                ((HomeActivity) getActivity()).getResideMenu().openMenu(0);
            }
        });

        ImageButton imageButtonRightMenu = (ImageButton) mCustomView.findViewById(R.id.imageButtonRight);
        CommonMethods.setBackground(getActivity(), imageButtonRightMenu, R.drawable.button_help);
        // The right help button is hidden, and its click handler does nothing.
        imageButtonRightMenu.setVisibility(View.INVISIBLE);
        imageButtonRightMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Finds the first bounding box that contains the touch and matches it to a pavilion from the
     * host activity using `CommonMethods.sameCode`. If that pavilion's cached map info exists, its
     * map fragment is opened. It is synchronized on this fragment, like `serviceDraw` and
     * `serviceDetect`.
     */
    public synchronized void polyDetect(float X, float Y) {

        for (Poly poly : polyList) {

            // Inclusive rectangle test in map pixels. X1 and Y1 are the minimum corner and X3 and
            // Y3 the maximum, as set after sorting.
            if ((X >= poly.X1) && (X <= poly.X3) && (Y >= poly.Y1) && (Y <= poly.Y3)) {

                Log.e(getTag(), "Pavilion: " + poly.code);
                // The host activity supplies the pavilion list; when it is null the touch is
                // ignored.
                final ArrayList<Padiglioni> padiglioniArrayList = ((HomeActivity) getActivity()).getPadiglioni();

                if (padiglioniArrayList != null) {

                    for (final Padiglioni padiglioni : padiglioniArrayList
                            ) {
                        if (CommonMethods.sameCode(padiglioni.getCodice(), poly.code)) {

                            // Each pavilion's world size comes from its own cache file named
                            // `map_info_` followed by its code. If the file is missing, only a log
                            // line results.
                            File file = new File(StorageUtils.getCacheDirectory(getActivity()).toString() + "/map_info_" + padiglioni.getCodice() + ".json");

                            if (file.exists()) {

                                Ion.with(getActivity())
                                        .load("file://" + file.getAbsolutePath())
                                        .as(new TypeToken<MapSize>() {
                                        })
                                        .setCallback(new FutureCallback<MapSize>() {
                                            @Override
                                            public void onCompleted(Exception e, MapSize mapSize) {

                                                if (e == null) {
                                                    if (mapSize != null) {

                                                        // Sets the two stored flags before the new fragment
                                                        // is created.
                                                        CommonMethods.writeToDefaults(getActivity(), "filter_on_off", true);
                                                        CommonMethods.writeToDefaults(getActivity(), "already_open", false);
                                                        MapPavilionFragment frag = new MapPavilionFragment();
                                                        Bundle bundle = new Bundle();
                                                        // The pavilion fragment receives option 1, the
                                                        // pavilion object and its world width and height,
                                                        // read from the per-pavilion MapSize.
                                                        bundle.putInt("option", 1);
                                                        bundle.putParcelable("padiglioni", padiglioni);
                                                        bundle.putDouble("world_width", mapSize.getWorldWidth());
                                                        bundle.putDouble("world_height", mapSize.getWorldHeight());
                                                        frag.setArguments(bundle);
                                                        // Navigation happens inside the file-read callback,
                                                        // so a quick second tap can start a second read.
                                                        mListener.setContentFragment(frag, true);
                                                    }
                                                }
                                            }
                                        });
                            } else {
                                Log.e(getTag(), "file not exist");
                            }
                            // Stops at the first pavilion whose code matches.
                            break;
                        }
                    }
                }
                // Stops after the first rectangle hit, even when no pavilion matched. An
                // overlapping box later in the list is never tested.
                break;
            }
        }

    }

    /**
     * Axis-aligned touch rectangle plus the stand code of one pavilion outline.
     */
    public class Poly {
        float X1, Y1, X3, Y3;
        String code;
    }

    /**
     * Downloads the service point GML from the stored URL and builds one selectable tile per
     * category in the horizontal strip. Each tile shows a service count, an icon and a
     * description. Clicking a tile toggles the category between highlighted and normal colouring
     * on the map.
     */
    private void gmlService(final ArrayList<ServiceResponse> serviceResponse) {

        // The URL comes from the stored `master_map_gml_service` preference, not from the cache
        // directory.
        String fileUrl = CommonMethods.getStringFromDefaults(getActivity(), "master_map_gml_service");
        Ion.with(this)
                .load(fileUrl)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {

                        if (e == null) {

                            try {

                                // Overwrites `pointList` with the downloaded points. `serviceDraw`
                                // may overwrite it again from the cached file.
                                pointList = GMLParser.parseGMLPoint(result);

                                // One tile per category, in list order; `index` tracks the next
                                // slot.
                                final LinearLayout[] linearLayout = new LinearLayout[serviceResponse.size()];
                                int index = 0;
                                for (ServiceResponse sr :
                                        serviceResponse) {

                                    fileId = sr.getId();

                                    LinearLayout.LayoutParams linearLayoutRowParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT);
                                    linearLayoutRowParam.gravity = Gravity.CENTER;
                                    linearLayoutRowParam.weight = 1;
                                    // Fixed 260-pixel tile width, which overrides the WRAP_CONTENT
                                    // passed to the constructor.
                                    linearLayoutRowParam.width = 260;

                                    linearLayout[index] = new LinearLayout(getActivity());
                                    // The ServiceResponse is stored as the tile's tag so the click
                                    // handler can recover its category.
                                    linearLayout[index].setTag(sr);
                                    linearLayout[index].setOrientation(LinearLayout.VERTICAL);
                                    linearLayout[index].setGravity(Gravity.CENTER_HORIZONTAL);
                                    CommonMethods.setBackground(getActivity(), linearLayout[index], R.drawable.rect_visit);
                                    linearLayout[index].setLayoutParams(linearLayoutRowParam);
                                    linearLayoutOfScroll.addView(linearLayout[index]);

                                    TextView textViewTotal = new TextView(getActivity());
                                    textViewTotal.setTextColor(Color.WHITE);
                                    textViewTotal.setTypeface(null, Typeface.BOLD);

                                    LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    params1.gravity = Gravity.CENTER;

                                    // The count shows the size of the category's service list, or
                                    // 0 when the list is null.
                                    if (sr.getServizi() != null) {
                                        textViewTotal.setText("" + sr.getServizi().size());
                                    } else {
                                        textViewTotal.setText("0");
                                    }

                                    textViewTotal.setLayoutParams(params1);
                                    linearLayout[index].addView(textViewTotal);

                                    SimpleDraweeView icon = new SimpleDraweeView(getActivity());
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    params.gravity = Gravity.CENTER;
                                    params.leftMargin = 4;
                                    params.rightMargin = 4;
                                    params.topMargin = 4;
                                    params.bottomMargin = 4;

                                    icon.setLayoutParams(params);
                                    icon.setMinimumHeight(48);
                                    icon.setMinimumWidth(48);

                                    // Appending an empty string turns a null image into the text
                                    // `null` instead of passing null to `Uri.parse`.
                                    Uri uri = Uri.parse(sr.getImage() + "");
                                    icon.setImageURI(uri);
                                    linearLayout[index].addView(icon);

                                    TextView textView = new TextView(getActivity());
                                    // The description TextView's tag holds selection state: `0`
                                    // means off and `1` means on.
                                    textView.setTag("0");
                                    // The category id becomes the TextView's view id so the click
                                    // handler can find it again. A non-numeric id throws here, and
                                    // the catch below stops building the remaining tiles.
                                    textView.setId(Integer.parseInt(sr.getId()));
                                    textView.setTextColor(Color.WHITE);
                                    textView.setTypeface(null, Typeface.BOLD);
                                    LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    params2.gravity = Gravity.CENTER;
                                    params2.leftMargin = 4;
                                    params2.rightMargin = 4;

                                    textView.setLayoutParams(params2);

                                    textView.setText(sr.getDescrizione() + "");
                                    linearLayout[index].addView(textView);

                                    index++;

                                    // `index` was already incremented, so `index - 1` is the tile
                                    // just built.
                                    linearLayout[index - 1].setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            // Reads the category back from the tag, stores it as
                                            // the selected category and flips its state.
                                            if (v.getTag() != null) {
                                                ServiceResponse sr = (ServiceResponse) v.getTag();

                                                CommonMethods.writeToDefaults(getActivity(), "sr_selected", sr.getId());

                                                TextView textView = (TextView) v.findViewById(Integer.parseInt(sr.getId()));

                                                if (textView.getTag() != null) {
                                                    // Turning on: the tile turns orange, its description
                                                    // is added to the selection text and the category
                                                    // joins the selected list.
                                                    if (textView.getTag().equals("0")) {

                                                        textView.setTag("1");

                                                        stringBuilder.append(textView.getText().toString() + "|");
                                                        v.setBackgroundColor(Color.parseColor("#fcac3a"));

                                                        serviceResponseArrayList.add(sr);
                                                    } else {
                                                        CommonMethods.setBackground(getActivity(), v, R.drawable.rect_visit);

                                                        textView.setTag("0");

                                                        // Turning off removes the first occurrence of
                                                        // `description|`. Example: `Bar|Food|` minus `Food|`
                                                        // leaves `Bar|`. If two categories share a
                                                        // description, the first one's entry is removed.
                                                        String entry = textView.getText().toString() + "|";
                                                        int index = stringBuilder.indexOf(entry);
                                                        if (index != -1) {
                                                            stringBuilder.delete(index, index + entry.length());
                                                        }

                                                        serviceResponseArrayList.remove(sr);

                                                        // The deselected category's pins are repainted in
                                                        // their own colours over the highlighted ones. A
                                                        // point matches when its code contains the service
                                                        // code.
                                                        List<Service> deselectedList = sr.getServizi();
                                                        if (deselectedList != null && pointList != null) {
                                                            for (Point point1 : pointList) {
                                                                for (Service service1 : deselectedList) {
                                                                    if ((point1.getCodice()).contains(service1.getCodice())) {
                                                                        float x = Math.round(ratio * (point1.getX()));
                                                                        float y = Math.round(ratio * (point1.getY()));
                                                                        // Same scaling and y-flip as the outlines, so pins
                                                                        // land on the map's pixel grid; `pinTune` shifts the
                                                                        // bitmap up and left.
                                                                        y = height - y;

                                                                        canvas.drawBitmap(getDrw(service1.masterId, service1.color), x - pinTune, y - pinTune, paint);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }

                                                // Repaints every still-selected category's pins in
                                                // the highlight colour, so they stay on top of the
                                                // other pins.
                                                for (ServiceResponse serviceResponse :
                                                        serviceResponseArrayList) {

                                                    List<Service> serviceList = serviceResponse.getServizi();

                                                    if (serviceList != null && pointList != null) {

                                                        for (Point point1 : pointList
                                                                ) {
                                                            for (Service service1 : serviceList
                                                                    ) {
                                                                if ((point1.getCodice()).contains(service1.getCodice())) {

                                                                    float x = Math.round(ratio * (point1.getX()));
                                                                    float y = Math.round(ratio * (point1.getY()));
                                                                    y = height - y;

                                                                    canvas.drawBitmap(getDrw(service1.masterId, "#fcac3a"), x - pinTune, y - pinTune, paint);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }

                                                // no category selected: redraw all service pins
                                                if (stringBuilder.toString().equals("")) {
                                                    // With nothing selected, `serviceDraw` repaints
                                                    // every service in its own colour from the cached
                                                    // point file.
                                                    serviceDraw(canvas);
                                                }
                                            }
                                        }
                                    });
                                }

                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                });

    }

    /**
     * Reads cached `gml_srv.json`, replaces `pointList` with its points and draws one pin for each
     * point and service pair whose code matches. Each pin uses the service's `masterId` icon and
     * colour. Drawing happens asynchronously after the file read.
     */
    public synchronized void serviceDraw(Canvas canvas) {

        File fileSrv = new File(StorageUtils.getCacheDirectory(getActivity()).toString() + "/gml_srv.json");

        if (fileSrv.exists()) {

            Ion.with(this)
                    .load("file://" + fileSrv.getAbsolutePath())
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {

                            if (e == null) {

                                try {

                                    // A parse failure is caught below and leaves earlier drawings
                                    // in place.
                                    pointList = GMLParser.parseGMLPoint(result);

                                    paint.setColor(Color.RED);
                                    for (Point point : pointList
                                            ) {

                                        for (Service service1 : serviceList
                                                ) {
                                            // Matching is a substring test, so one point can match
                                            // several services and get several pins at the same
                                            // spot.
                                            if ((point.getCodice()).contains((service1.getCodice()))) {

                                                // Same pixel mapping as the outlines: scale by
                                                // ratio, round, then flip y against the map height.
                                                float x = Math.round((ratio) * (point.getX()));
                                                float y = Math.round((ratio) * (point.getY()));
                                                y = height - y;

                                                canvas.drawBitmap(getDrw(service1.masterId, service1.color), x - pinTune, y - pinTune, paint);
                                            }
                                        }
                                    }

                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }
                    });
        } else {
            Log.e(getTag(), "file not exist");
        }
    }

    /**
     * Finds the first service pin under the touch and opens its detail dialog. It returns
     * immediately if no points are loaded yet.
     */
    public synchronized void serviceDetect(float X, float Y) {

        int padiglioninPinSize = getResources().getInteger(R.integer.pavilion_map_pin_size);
        int padiglioninnCircleRadius = getResources().getInteger(R.integer.pavilion_map_circle_radius);

        if (pointList == null) {
            return;
        }

        // A fixed 20-pixel hit size, which shadows the field of the same name.
        int pinSize = 20;
        for (Point point1 : pointList
                ) {
            for (Service service1 : serviceList
                    ) {

                if ((point1.getCodice()).contains(service1.getCodice())) {

                    float x = Math.round(ratio * (point1.getX()));
                    float y = Math.round(ratio * (point1.getY()));
                    y = height - y;

                    // The hit box runs from the unshifted point to 20 pixels right and down.
                    // Example: point at (50, 520) accepts touches with X in 50..70 and Y in
                    // 520..540.
                    if ((X >= x) && (X <= (x + pinSize)) && (Y >= y) && (Y <= (y + pinSize))) {
                        serviceDialog(service1);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Builds a `pinSize`-square bitmap: a circle filled with the given colour, then the category
     * icon inset by 2 pixels. The icon is read from `service_` plus `imageFile` plus `.png` in the
     * cache, or the default pin drawable when that file cannot be decoded.
     */
    private Bitmap getDrw(String imageFile, String color) {

        Bitmap _bitmap = Bitmap.createBitmap(pinSize, pinSize, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(_bitmap);
        Rect rect = new Rect(0, 0, pinSize, pinSize);

        Paint paint = new Paint();
        // `Color.parseColor` throws `IllegalArgumentException` on a null or malformed colour
        // string.
        paint.setColor(Color.parseColor(color));

        Drawable drawable = null;
        Resources res = getResources();

        File file = new File(StorageUtils.getCacheDirectory(getActivity()), "/service_" + imageFile + ".png");
        // `decodeFile` returns null when the file is missing or not an image, which selects the
        // bundled pin graphic.
        Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());

        if (bm != null) {
            drawable = new BitmapDrawable(res, Bitmap.createScaledBitmap(bm, pinSize, pinSize, false));
        } else {
            Bitmap pinBitmap = BitmapFactory.decodeResource(res, R.drawable.ic_mastermap_pin);
            drawable = new BitmapDrawable(res, Bitmap.createScaledBitmap(pinBitmap, pinSize, pinSize, false));
        }

        // The 2-pixel inset leaves a rim of the coloured circle visible around the icon.
        drawable.setBounds(2, 2, pinSize - 2, pinSize - 2);
        // The circle is centred in the bitmap. With radius 180 it covers the whole square whenever
        // `pinSize` is at most 254, because the half-diagonal then stays below 180.
        c.drawCircle(rect.centerX(), rect.centerY(), radius, paint);
        drawable.draw(c);
        return _bitmap;
    }

    /**
     * Builds the same circle-and-icon pin bitmap as `getDrw`, from the same cached file or
     * fallback drawable.
     */
    private Bitmap getBitmap(String imageFile, String color) {

        Bitmap _bitmap = Bitmap.createBitmap(pinSize, pinSize, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(_bitmap);
        Rect rect = new Rect(0, 0, pinSize, pinSize);

        Paint paint = new Paint();
        paint.setColor(Color.parseColor(color));

        Drawable drawable = null;
        Resources res = getResources();

        File file = new File(StorageUtils.getCacheDirectory(getActivity()), "/service_" + imageFile + ".png");
        Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());

        if (bm != null) {
            drawable = new BitmapDrawable(res, Bitmap.createScaledBitmap(bm, pinSize, pinSize, false));
        } else {
            Bitmap pinBitmap = BitmapFactory.decodeResource(res, R.drawable.ic_mastermap_pin);
            drawable = new BitmapDrawable(res, Bitmap.createScaledBitmap(pinBitmap, pinSize, pinSize, false));
        }

        drawable.setBounds(2, 2, pinSize - 2, pinSize - 2);
        c.drawCircle(rect.centerX(), rect.centerY(), radius, paint);
        drawable.draw(c);
        return _bitmap;
    }

    /**
     * Shows a title-less dialog with the service's image, phone, name and description. The dialog
     * is shown before its views are filled, and the OK button dismisses it.
     */
    public void serviceDialog(Service service) {

        final Dialog dd = new Dialog(getActivity());
        dd.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dd.setContentView(R.layout.service_dialoge);
        dd.show();

        SimpleDraweeView imageViewThumb = (SimpleDraweeView) dd.findViewById(R.id.imageViewThumb);
        TextView textViewName = (TextView) dd.findViewById(R.id.textViewName);
        TextView textViewTelefono = (TextView) dd.findViewById(R.id.textViewTelefono);
        TextView textViewDescription = (TextView) dd.findViewById(R.id.textViewDescription);

        // Header text colour comes from preferences, defaulting to white.
        String cat_item_header_color = CommonMethods.getStringFromDefaults(getActivity(), "header_text");
        int cat_item_header_colorColor = Color.WHITE;
        if (cat_item_header_color != null) {
            cat_item_header_colorColor = Color.parseColor(cat_item_header_color);
        }

        textViewName.setTextColor(cat_item_header_colorColor);

        // The stored exhibitor background image is the fallback thumbnail. A non-empty service
        // image replaces it.
        String exhibitor_background_service = CommonMethods.getStringFromDefaults(getActivity(), "exhibitorBackground");

        if (service.getImg() != null && !service.getImg().toString().equals("")) {
            exhibitor_background_service = service.getImg();
        }

        if (exhibitor_background_service != null) {

            Uri uri = Uri.parse(exhibitor_background_service);
            imageViewThumb.setImageURI(uri);
        }

        // Appending an empty string shows the phone value as text, or `null` when it is missing.
        textViewTelefono.setText(service.getTelefono() + "");

        // Language is read from preferences and selects the text: a value containing `it` uses
        // `getNome` and `getDescrizione`. A value containing only `en` uses `getNomeAlt` and
        // `getDescrizioneAlt`. Any other value leaves name and description unset.
        String language = CommonMethods.getStringFromDefaults(getActivity(), "language");

        if(language.contains("it")) {
            // `Html.fromHtml` turns the markup into styled text, and concatenating with an empty
            // string turns it into plain text, dropping the styling.
            textViewName.setText("" + Html.fromHtml(service.getNome()));
            textViewDescription.setText("" + Html.fromHtml(service.getDescrizione()));
        } else if(language.contains("en")) {
            textViewName.setText("" + Html.fromHtml(service.getNomeAlt()));
            textViewDescription.setText("" + Html.fromHtml(service.getDescrizioneAlt()));
        }

        // OK only dismisses the dialog.
        dd.findViewById(R.id.buttonOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dd.dismiss();
            }
        });

    }
}
