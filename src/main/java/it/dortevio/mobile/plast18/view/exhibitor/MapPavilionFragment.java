/*
 * Shows one pavilion as a zoomable map: a tile image is scaled onto an offscreen bitmap that backs
 * a layout inside a ZoomView, and stand polygons and service pins from cached GML JSON files are
 * painted over it. Setup waits for the map container's first layout, because width, height and
 * ratio drive each conversion from map units, which scales by ratio and flips y against height.
 * Asynchronous Ion and Fresco callbacks fill the shared canvas, paint, polyList, polygonList,
 * pointList and serviceList, and the tap handlers read them later. A tap is tested first against
 * stand bounding boxes, which look up the exhibitor and slide in a details panel, then against pin
 * squares, which open a service dialog. A horizontal strip of service categories lets the user
 * toggle pins into a highlight color.
 */
package it.dortevio.mobile.plast18.view.exhibitor;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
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
import com.nineoldandroids.animation.Animator;

import it.dortevio.mobile.plast18.R;
import it.dortevio.mobile.plast18.database.DBBaseColumns;
import it.dortevio.mobile.plast18.gml.GMLParser;
import it.dortevio.mobile.plast18.gml.geometry.Point;
import it.dortevio.mobile.plast18.gml.geometry.Polygon;
import it.dortevio.mobile.plast18.manager.CommonMethods;
import it.dortevio.mobile.plast18.manager.StorageUtils;
import it.dortevio.mobile.plast18.manager.ZoomView;
import it.dortevio.mobile.plast18.models.category.Exibitor;
import it.dortevio.mobile.plast18.models.map.Padiglioni;
import it.dortevio.mobile.plast18.models.service.Service;
import it.dortevio.mobile.plast18.models.service.ServiceResponse;
import it.dortevio.mobile.plast18.view.BaseFragment;
import it.dortevio.mobile.plast18.view.HomeActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.steamcrafted.loadtoast.LoadToast;

public class MapPavilionFragment extends BaseFragment {

    RelativeLayout relativeLayoutMap;
    Paint paint;
    /**
     * Draws into the bitmap first assigned to bg, which becomes the map layout's background, so
     * tile, stand and pin drawing all land in that one background bitmap.
     */
    Canvas canvas;
    /**
     * Starts as the width-by-height drawing surface; once the tile arrives it is pointed at the
     * scaled tile alone, which polyDetect paints back onto the cleared canvas.
     */
    Bitmap bg;
    Path path;

    /**
     * Side of every square pin bitmap and of the tap square in serviceDetect; read from resources
     * in onStart and multiplied by ratio during layout when ratio exceeds 1.
     */
    int pinSize;
    /**
     * Amount subtracted from both coordinates of a pin's top-left corner when serviceDraw places
     * it.
     */
    int pinTune;
    int width;
    int height;
    /**
     * Map units to pixels factor, the smaller of width over world_width and height over
     * world_height, so the whole world rectangle fits the container.
     */
    float ratio;

    /**
     * Stand code to Poly, written only for polygons with at least three vertices; the stored
     * object is the same one later given its sorted bounds, so entries hold bounding boxes.
     */
    Map<String, Poly> mapPoly = new HashMap<>();

    /**
     * Bounding boxes that polyDetect scans in order; cleared once before the first drawing and
     * appended to by the GML callback and by every reDrawPoly call.
     */
    List<Poly> polyList = new ArrayList<>();
    /**
     * Service points parsed from gml_srv_<code>.json; it stays null until a serviceDraw callback
     * parses that file, so every reader checks it for null first.
     */
    List<Point> pointList;
    /**
     * Stand polygons kept from the GML callback so reDrawPoly can rebuild their paths without
     * parsing the file again.
     */
    List<Polygon> polygonList;
    /**
     * Services flattened out of service.json, each tagged with its parent response's id as
     * masterId and that response's color; it drives pin drawing and pin hit tests.
     */
    List<Service> serviceList = new ArrayList<>();

    HorizontalScrollView horizontalScrollView;
    private LinearLayout linearLayoutOfScroll;
    /**
     * Descriptions of the selected strip entries, each followed by a '|'; when it is empty no
     * category is selected and pins go back to their own colors.
     */
    StringBuilder stringBuilder = new StringBuilder();
    /**
     * Responses whose strip entries are currently selected, in click order; each strip click
     * repaints all their pins in the highlight color.
     */
    ArrayList<ServiceResponse> serviceResponseArrayList = new ArrayList<>();
    String fileId = "";
    /**
     * Radius of the filled circle drawn behind each pin icon, scaled by ratio along with pinSize
     * when ratio exceeds 1; the circle is clipped to the pin's square bitmap.
     */
    int radius = 180;
    private LoadToast loadToast;
    private ZoomView zoomView;
    private LinearLayout linearLayout;
    /**
     * Pavilion code from the arguments, set in initActionBar; while it is null showInfo matches no
     * exhibitor.
     */
    private String pavilionNo = null;
    /**
     * Vertical offset the tile was drawn at: height minus the scaled tile height for the
     * bottom-aligned pavilion codes, -1 for the rest; polyDetect repaints the tile at the same
     * place.
     */
    private int exceptionalHeight = -1;
    View pavilionDetails;

    /**
     * Fill for stands that are not highlighted; 0 is the fully transparent ARGB value.
     */
    private int fillColor = 0;
    /**
     * When true, stand fills use the OVERLAY transfer mode and polyDetect clears the canvas and
     * repaints the tile before redrawing stands.
     */
    private boolean enableXMode = true;

    /**
     * Stand hit box: code is the stand code, and once built X1/Y1 hold the smallest and X3/Y3 the
     * largest screen x and y over the polygon's vertices.
     */
    public class Poly {
        String code;
        float X1;
        float X3;
        float Y1;
        float Y3;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_pavilion, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // retain this fragment
        setRetainInstance(true);
        ((HomeActivity) getActivity()).getResideMenu().addIgnoredView(getView());

        // loadToast reports the outcome of the map and service loads through success() and error()
        // from the callbacks below.
        loadToast = new LoadToast(getActivity());
        loadToast.setText(getString(R.string.Loading));
        loadToast.setTranslationY(100);

        // Background color
        String backgroundColorValue = CommonMethods.getStringFromDefaults(getActivity(),
                "exhibitor_background");
        // Gray is kept when no color is stored; a stored value must be a string Color.parseColor
        // accepts, or it throws IllegalArgumentException.
        int backgroundColor = Color.GRAY;
        if (backgroundColorValue != null) {
            backgroundColor = Color.parseColor(backgroundColorValue);
        }
        loadToast.setTextColor(Color.BLACK).setBackgroundColor(backgroundColor).setProgressColor(Color.WHITE);

        horizontalScrollView = (HorizontalScrollView) getView().findViewById(R.id.horizontalScrollView);
        linearLayoutOfScroll = (LinearLayout) getView().findViewById(R.id.linearLayoutOfScroll);

        // The filter_on_off default alone decides whether the service category strip starts
        // visible; serviceDraw may still hide it when there are no responses.
        if (CommonMethods.getBooleanFromDefaults(this.getActivity(),
                "filter_on_off")) {
            System.err.println("service visible");
            horizontalScrollView.setVisibility(View.VISIBLE);
        } else {
            System.err.println("service gone");
            horizontalScrollView.setVisibility(View.GONE);
        }

        System.err.println("xxx --- xxx --- xxx");

        // The details panel is inflated detached so its click listeners can be wired further down;
        // it is attached to the map container only once layout completes.
        pavilionDetails = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.pavilion_details, null, false);

        // Without arguments no map is built at all, since the world size, pavilion and option all
        // come from the bundle.
        final Bundle bundle = getArguments();
        if (bundle != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    relativeLayoutMap = (RelativeLayout) getView().findViewById(R.id.relativeLayoutMap);
                    // The container's width and height are zero until it is laid out, so all
                    // sizing and drawing waits for the first global layout pass.
                    ViewTreeObserver viewTreeObserver = relativeLayoutMap.getViewTreeObserver();
                    if (viewTreeObserver.isAlive()) {
                        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                // Removing the listener on its first call makes the setup below
                                // run once for this view instead of on every later layout pass.
                                relativeLayoutMap.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                width = relativeLayoutMap.getWidth();
                                height = relativeLayoutMap.getHeight();

                                // The ZoomView wraps a LinearLayout of exactly the container's
                                // size whose background will be the drawing bitmap, so zooming
                                // scales map and drawing together, up to 4x.
                                zoomView = new ZoomView(getActivity());
                                zoomView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
                                zoomView.setMaxZoom(4f);
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
                                layoutParams.gravity = Gravity.CENTER;

                                linearLayout = new LinearLayout(getActivity());
                                linearLayout.setGravity(RelativeLayout.CENTER_IN_PARENT);
                                zoomView.setGravity(RelativeLayout.CENTER_IN_PARENT);
                                zoomView.addView(linearLayout, layoutParams);
                                relativeLayoutMap.addView(zoomView);
                                // Added after the ZoomView, the details panel sits above the map
                                // in the container's drawing order.
                                relativeLayoutMap.addView(pavilionDetails);

                                // Example: a 1080x1500 container and a 540x1000 world give
                                // min(2.0, 1.5) = 1.5, so map point (100, 200) lands 150 px right
                                // and 300 px up from the bottom edge.
                                ratio = Math.min((float) width / (float) bundle.getDouble("world_width"),
                                        (float) height / (float) bundle.getDouble("world_height"));

                                // Pins and circles grow only when the map is enlarged and keep
                                // their resource size below 1. Example: with ratio 1.5, a pinSize
                                // of 40 becomes 60 and radius 180 becomes 270.
                                if (ratio > 1) {
                                    pinSize = Math.round(ratio * pinSize);
                                    radius = Math.round(ratio * radius);
                                }

                                // One ARGB bitmap the size of the container receives every later
                                // drawing, so bitmap pixels and layout pixels share the same
                                // coordinates.
                                bg = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                                canvas = new Canvas(bg);

                                // A single Paint is shared by every stand drawing here and in
                                // reDrawPoly, so color, style and transfer mode carry over from
                                // one draw to the next.
                                paint = new Paint();
                                paint.setStyle(Paint.Style.FILL);
                                paint.setColor(fillColor);

                                // padiglioni supplies the pavilion code and tile URLs; exibitor,
                                // when present, picks the stand to fill black.
                                final Padiglioni padiglioni = bundle.getParcelable("padiglioni");
                                final Exibitor exibitor = bundle.getParcelable("exibitor");

                                // Clearing here keeps boxes from an earlier layout of a retained
                                // instance from being matched against the new drawing.
                                polyList.clear();

                                // All loading and the touch listener need a pavilion; without
                                // padiglioni only the empty zoom view and the panel are added.
                                if (padiglioni != null) {
                                    // load service responses from local json file
                                    File serviceFile = new File(StorageUtils.getCacheDirectory(getActivity()),
                                            "/service.json");
                                    // service.json is optional; when it is missing serviceList
                                    // stays empty, so no pins are drawn and no strip is built from
                                    // this path.
                                    if (serviceFile.exists()) {
                                        Ion.with(getActivity())
                                                .load("file://" + serviceFile.getAbsolutePath())
                                                .as(new TypeToken<List<ServiceResponse>>() {
                                                })
                                                .setCallback(new FutureCallback<List<ServiceResponse>>() {
                                                    @Override
                                                    public void onCompleted(Exception e, List<ServiceResponse> result) {
                                                        // When CommonMethods.checkException returns true,
                                                        // each service is copied into serviceList with its
                                                        // parent's id and color, so pins can find their icon
                                                        // file and circle color; responses without services
                                                        // are skipped.
                                                        if (CommonMethods.checkException(getActivity(), e)) {
                                                            if (result != null) {
                                                                for (ServiceResponse response : result) {
                                                                    List<Service> services = response.getServizi();
                                                                    if (services == null)
                                                                        continue;
                                                                    for (Service service : services) {
                                                                        service.masterId = response.getId();
                                                                        service.color = response.getColore();
                                                                        serviceList.add(service);
                                                                    }
                                                                }
                                                                // The pins and strip are built only when a list
                                                                // arrived, yet the toast reports success even for a
                                                                // null result.
                                                                serviceDraw(padiglioni.getCodice(), canvas, result);
                                                            }
                                                            loadToast.success();
                                                        } else {
                                                            loadToast.error();
                                                        }
                                                    }
                                                });
                                    }

                                        // get image from url and render in canvas bitmap
                                        List<String> tileUrlList = padiglioni.getTiles();
                                        // Only the first tile URL is used; with no tiles nothing
                                        // is drawn on the map and the touch listener is still
                                        // installed.
                                        if (tileUrlList != null && tileUrlList.size() > 0) {
                                            ImageRequest imageRequest = ImageRequestBuilder
                                                    .newBuilderWithSource(Uri.parse(tileUrlList.get(0)))
                                                    .setProgressiveRenderingEnabled(true).build();
                                            // The subscriber runs on
                                            // UiThreadImmediateExecutorService, so drawing on the
                                            // canvas and changing views in the callback happen on
                                            // the UI thread.
                                            ImagePipeline imagePipeline = Fresco.getImagePipeline();
                                            DataSource<CloseableReference<CloseableImage>> dataSource =
                                                    imagePipeline.fetchDecodedImage(imageRequest, getActivity());
                                            dataSource.subscribe(new BaseBitmapDataSubscriber() {
                                                @Override
                                                public void onNewResultImpl(@Nullable Bitmap bitmap) {
                                                    System.err.println("bitmap width: " + bitmap.getWidth());
                                                    // Scales the tile to fit inside the container while
                                                    // keeping its aspect. Example: a 1080x1500 container
                                                    // and a 2000x1000 tile give min(0.54, 1.5) = 0.54,
                                                    // so the tile becomes 1080x540.
                                                    float bitmapRatio = Math.min((float) width / bitmap.getWidth(),
                                                            (float) height / bitmap.getHeight());
                                                    int bitmapWidth = Math.round(bitmapRatio * bitmap.getWidth());
                                                    int bitmapHeight = Math.round(bitmapRatio * bitmap.getHeight());
                                                    Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap,
                                                            bitmapWidth, bitmapHeight, false);
                                                    System.err.println("newbitmap width: " + newBitmap.getWidth());
                                                    // For these pavilion codes the tile is
                                                    // bottom-aligned: in the example above it is drawn
                                                    // at y = 1500 - 540 = 960 and exceptionalHeight
                                                    // becomes 960; any other code draws at the top and
                                                    // stores -1.
                                                    if (padiglioni.getCodice().equals("COVEST") ||
                                                            padiglioni.getCodice().equals("CEST") ||
                                                            padiglioni.getCodice().equals("20") ||
                                                            padiglioni.getCodice().equals("18") ||
                                                            padiglioni.getCodice().equals("16") ||
                                                            padiglioni.getCodice().equals("14") ||
                                                            padiglioni.getCodice().equals("12") ||
                                                            padiglioni.getCodice().equals("10") ||
                                                            padiglioni.getCodice().equals("8") ||
                                                            padiglioni.getCodice().equals("6")) {
                                                        exceptionalHeight = height - bitmapHeight;
                                                        canvas.drawBitmap(newBitmap, 0, height - bitmapHeight, null);
                                                    } else {
                                                        exceptionalHeight = -1;
                                                        canvas.drawBitmap(newBitmap, 0, 0, null);
                                                    }
                                                    // The background wraps the drawing bitmap; only
                                                    // after that is bg pointed at the scaled tile, which
                                                    // polyDetect later paints back onto the cleared
                                                    // canvas.
                                                    linearLayout.setBackgroundDrawable(new BitmapDrawable(bg));
                                                    bg = newBitmap;
                                                    // Pins are drawn over the tile from whatever
                                                    // serviceList holds when the service GML file has
                                                    // been read.
                                                    serviceDraw(canvas, padiglioni.getCodice());

                                                    // image loaded from network, now draw map using saved json
                                                    File file = new File(StorageUtils.
                                                            getCacheDirectory(getActivity()).toString() + "/gml_" +
                                                            padiglioni.getCodice() + ".json");
                                                    // gml_<code>.json in the cache directory holds the
                                                    // stand polygons; a read error shows the error toast
                                                    // and leaves polyList empty, so taps find no stands.
                                                    Ion.with(getActivity())
                                                            .load("file://" + file.getAbsolutePath())
                                                            .asString()
                                                            .setCallback(new FutureCallback<String>() {
                                                                @Override
                                                                public void onCompleted(Exception e, String result) {
                                                                    if (e == null) {
                                                                        try {
                                                                            List<Polygon> polygons = GMLParser.parseGML(result);
                                                                            polygonList = polygons;

                                                                            int counter = 1;
                                                                            for (Polygon polygon : polygons) {
                                                                                path = new Path();
                                                                                path.reset();
                                                                                // Vertices are space separated 'x,y' pairs in map
                                                                                // units, each scaled by ratio, rounded and flipped
                                                                                // against height. Example: ratio 1.5, height 1500
                                                                                // and '100,200' give (150, 1200).
                                                                                String[] coordinates = polygon.getCoordinates().split(" ");
                                                                                Poly poly = new Poly();

                                                                                float[] x = new float[coordinates.length];
                                                                                float[] y = new float[coordinates.length];

                                                                                for (int i = 0; i < coordinates.length; i++) {
                                                                                    String[] xy = coordinates[i].split(",");
                                                                                    // flip y: map coordinates grow upwards
                                                                                    float x1 = Math.round(ratio * Float.parseFloat(xy[0]));
                                                                                    float y1 = Math.round(ratio * Float.parseFloat(xy[1]));
                                                                                    y1 = height - y1;
                                                                                    x[i] = x1;
                                                                                    y[i] = y1;

                                                                                    // The first vertex starts the path and records the
                                                                                    // stand code; each later vertex adds a straight edge
                                                                                    // to the previous one.
                                                                                    if (i == 0) {
                                                                                        poly.X1 = x1;
                                                                                        poly.Y1 = y1;
                                                                                        poly.code = polygon.getCodiceStand();
                                                                                        path.moveTo(x1, y1);
                                                                                    } else {
                                                                                        path.lineTo(x1, y1);
                                                                                    }

                                                                                    // At the third vertex the Poly is registered in
                                                                                    // mapPoly, so polygons with fewer than three
                                                                                    // vertices never appear there but still reach
                                                                                    // polyList.
                                                                                    if (i == 2) {
                                                                                        poly.X3 = x1;
                                                                                        poly.Y3 = y1;
                                                                                        mapPoly.put(polygon.getCodiceStand(), poly);
                                                                                    }
                                                                                }

                                                                                // Sorting x and y separately turns the Poly into its
                                                                                // axis-aligned bounding box. Example: vertices
                                                                                // (150,1200), (300,1200), (300,1050), (150,1050)
                                                                                // give X1 150, X3 300, Y1 1050, Y3 1200.
                                                                                Arrays.sort(x);
                                                                                Arrays.sort(y);

                                                                                poly.X1 = x[0];
                                                                                poly.Y1 = y[0];
                                                                                poly.X3 = x[x.length - 1];
                                                                                poly.Y3 = y[y.length - 1];

                                                                                // The black outline is stroked with whatever
                                                                                // transfer mode the shared paint still holds from
                                                                                // the previous polygon's fill.
                                                                                paint.setStyle(Paint.Style.STROKE);
                                                                                paint.setColor(Color.BLACK);
                                                                                canvas.drawPath(path, paint);

                                                                                // if disabled
                                                                                if (!enableXMode) {
                                                                                    paint.setColor(fillColor);
                                                                                    paint.setStyle(Paint.Style.FILL);
                                                                                }

                                                                                // option 1 fills every stand with fillColor;
                                                                                // otherwise a stand is filled plain black when the
                                                                                // exhibitor's stand code contains the polygon's code
                                                                                // as a substring, so exhibitor stand 'A12' also
                                                                                // matches polygon 'A1'.
                                                                                if (bundle.getInt("option") == 1) {
                                                                                    paint.setColor(fillColor);
                                                                                    paint.setStyle(Paint.Style.FILL);
                                                                                    if (enableXMode) {
                                                                                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));
                                                                                    }
                                                                                } else {
                                                                                    if (exibitor != null) {
                                                                                        if (exibitor.getCodiceStand().toString().contains(polygon.getCodiceStand().toString())) {
                                                                                            paint.setColor(Color.BLACK);
                                                                                            paint.setStyle(Paint.Style.FILL);
                                                                                            if (enableXMode) {
                                                                                                paint.setXfermode(null);
                                                                                            }
                                                                                        } else {
                                                                                            paint.setColor(fillColor);
                                                                                            paint.setStyle(Paint.Style.FILL);
                                                                                            if (enableXMode) {
                                                                                                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));
                                                                                            }
                                                                                        }
                                                                                    } else {
                                                                                        paint.setColor(fillColor);
                                                                                        paint.setStyle(Paint.Style.FILL);
                                                                                        if (enableXMode) {
                                                                                            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));
                                                                                        }
                                                                                    }
                                                                                }
                                                                                // The fill goes over the outline, using the color,
                                                                                // style and transfer mode picked above.
                                                                                canvas.drawPath(path, paint);
                                                                                polyList.add(poly);
                                                                                // check last polygon iteration
                                                                                if (counter == polygons.size())
                                                                                    loadToast.success();
                                                                                counter++;
                                                                            }
                                                                        } catch (Exception ex) {
                                                                            // A parse or number format error ends the loop with
                                                                            // only a stack trace; stands drawn before it remain
                                                                            // on the canvas and in polyList.
                                                                            ex.printStackTrace();
                                                                        }
                                                                    } else
                                                                        loadToast.error();
                                                                }
                                                            });
                                                }

                                                // A failed tile fetch is only logged, so nothing is
                                                // drawn and the stand GML file is never read.
                                                @Override
                                                public void onFailureImpl(DataSource dataSource) {
                                                    System.err.println("onFailureImpl " + dataSource.toString());
                                                }
                                            }, UiThreadImmediateExecutorService.getInstance());
                                        }

                                    // Every touch on the map layout is consumed; only ACTION_UP
                                    // acts, and its layout coordinates are compared directly with
                                    // bitmap coordinates, stands first and then pins.
                                    linearLayout.setOnTouchListener(new View.OnTouchListener() {
                                        @Override
                                        public boolean onTouch(View v, MotionEvent event) {
                                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                                float y = event.getY();
                                                polyDetect(event.getX(), y);
                                                serviceDetect(event.getX(), y);
                                            }
                                            return true;
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            });
        }

        String defaultUrl = CommonMethods.getStringFromDefaults(getActivity(),
                "exhibitorBackground");

        // Without an exhibitorBackground default the panel thumbnail keeps whatever the layout
        // provides.
        if (defaultUrl != null) {
            SimpleDraweeView imageViewThumb = (SimpleDraweeView) pavilionDetails.findViewById(R.id.imageViewThumb);
            Uri uri = Uri.parse(defaultUrl);
            imageViewThumb.setImageURI(uri);
        }

        // The X control slides the details panel out and clears already_open.
        pavilionDetails.findViewById(R.id.textViewX).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePavilionDetails();
            }
        });

        // The tag is the exhibitor id that showInfo stored; before any stand has been matched the
        // tag is null and the tap does nothing.
        pavilionDetails.findViewById(R.id.textViewShowDetails).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonMethods.writeToDefaults(getActivity(), "already_open", false);
                if (v.getTag() != null) {
                    String id = (String) v.getTag();
                    ContentResolver contentResolver = getActivity().getContentResolver();
                    // Each listed column must exist in the provider's result, since getColumnIndex
                    // returns -1 for a missing one and getString cannot read that index.
                    Cursor cursorExibitor = contentResolver.query(DBBaseColumns.Exibitor.CONTENT_URI,
                            null, "id=" + id, null, null);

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

                            // The cursor is closed right after the first row is copied, and the
                            // details fragment for that exhibitor is handed to
                            // mListener.setContentFragment.
                            if (cursorExibitor != null && !cursorExibitor.isClosed()) {
                                cursorExibitor.close();
                            }

                            ExhibitorDetailsFragment fragment = new ExhibitorDetailsFragment();
                            Bundle args = new Bundle();
                            args.putParcelable("exibitor", exibitor);
                            fragment.setArguments(args);
                            mListener.setContentFragment(fragment, true);
                        }
                    }
                }
            }
        });
    }

    // Draw pins for service
    public synchronized void serviceDraw(final String codice, final Canvas canvas,
                                         final List<ServiceResponse> serviceResponses) {
        // Reads gml_srv_<codice>.json, draws the pin of each service matched to a point, then
        // builds one strip entry per response; when the file is missing nothing is drawn and no
        // strip is built.
        File fileSrv = new File(StorageUtils.getCacheDirectory(getActivity()).toString() +
                "/gml_srv_" + codice + ".json");

        if (fileSrv.exists()) {
            Ion.with(this).load("file://" + fileSrv.getAbsolutePath()).asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String resultSrv) {
                            if (e == null) {
                                try {
                                    pointList = GMLParser.parseGMLPoint(resultSrv);
                                    // A point matches every service whose code occurs inside the
                                    // point's code, so one point can receive several pins drawn on
                                    // the same spot.
                                    for (Point point : pointList) {
                                        for (Service service : serviceList) {
                                            if (point.getCodice().contains(service.getCodice())) {
                                                // Each point is scaled and flipped like stand
                                                // vertices, then the pin's top-left corner is moved
                                                // up and left by pinTune. Example: ratio 1.5, height
                                                // 1500, point (100, 200) and pinTune 30 draw at
                                                // (120, 1170).
                                                float x = Math.round(ratio * point.getX());
                                                float y = height - Math.round(ratio * point.getY());
                                                canvas.drawBitmap(getDrw(service.masterId, service.color),
                                                        x - pinTune, y - pinTune, null);
                                            }
                                        }
                                    }

                                    // One entry per response; an empty response list hides the
                                    // strip and leaves the array empty.
                                    LinearLayout[] linearLayout = new LinearLayout[serviceResponses.size()];
                                    int counter = 0;

                                    if (serviceResponses.size() == 0)
                                        horizontalScrollView.setVisibility(View.GONE);

                                    for (ServiceResponse sr : serviceResponses) {
                                        // fileId ends up holding the id of the last response in
                                        // the list.
                                        fileId = sr.getId();

                                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                                        lp.gravity = Gravity.CENTER;
                                        lp.weight = 1;
                                        // A fixed width of 260 px replaces the WRAP_CONTENT width
                                        // set in the constructor.
                                        lp.width = 260;

                                        linearLayout[counter] = new LinearLayout(getActivity());
                                        // The response itself is the entry's tag, so the click
                                        // handler can recover it without an index.
                                        linearLayout[counter].setTag(sr);
                                        linearLayout[counter].setOrientation(LinearLayout.VERTICAL);
                                        linearLayout[counter].setGravity(Gravity.CENTER_HORIZONTAL);
                                        CommonMethods.setBackground(getActivity(), linearLayout[counter], R.drawable.rect_visit);
                                        linearLayout[counter].setLayoutParams(lp);
                                        linearLayoutOfScroll.addView(linearLayout[counter]);

                                        TextView textViewTotal = new TextView(getActivity());
                                        textViewTotal.setTextColor(Color.WHITE);
                                        textViewTotal.setTypeface(null, Typeface.BOLD);
                                        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                        lp1.gravity = Gravity.CENTER;
                                        // The first text shows how many services the response
                                        // carries, or "0" when it has none.
                                        if (sr.getServizi() != null)
                                            textViewTotal.setText(sr.getServizi().size() + "");
                                        else
                                            textViewTotal.setText("0");
                                        textViewTotal.setLayoutParams(lp1);
                                        linearLayout[counter].addView(textViewTotal);

                                        SimpleDraweeView icon = new SimpleDraweeView(getActivity());
                                        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                        lp2.gravity = Gravity.CENTER;
                                        lp2.leftMargin = 4;
                                        lp2.rightMargin = 4;
                                        lp2.topMargin = 4;
                                        lp2.bottomMargin = 4;
                                        icon.setLayoutParams(lp2);
                                        icon.setMinimumHeight(48);
                                        icon.setMinimumWidth(48);
                                        Uri uri = Uri.parse(sr.getImage() + "");
                                        icon.setImageURI(uri);
                                        linearLayout[counter].addView(icon);

                                        final TextView textViewDescription = new TextView(getActivity());
                                        textViewDescription.setTag("0");
                                        // The description view's id is the numeric response id,
                                        // which lets the click handler find it inside its entry;
                                        // an id that does not parse as int throws, and the catch
                                        // below ends building the remaining entries.
                                        textViewDescription.setId(Integer.parseInt(sr.getId()));
                                        textViewDescription.setTextColor(Color.WHITE);
                                        textViewDescription.setTypeface(null, Typeface.BOLD);
                                        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                        lp3.gravity = Gravity.CENTER;
                                        lp3.leftMargin = 4;
                                        lp3.rightMargin = 4;

                                        textViewDescription.setLayoutParams(lp3);
                                        textViewDescription.setText(sr.getDescrizione() + "");
                                        linearLayout[counter].addView(textViewDescription);

                                        // Tag "0" on the description view means unselected and "1"
                                        // selected; a click flips that state and keeps
                                        // stringBuilder and serviceResponseArrayList in step with
                                        // it.
                                        linearLayout[counter].setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (v.getTag() != null) {
                                                    ServiceResponse sr = (ServiceResponse) v.getTag();
                                                    TextView textViewDescription = (TextView) v.findViewById(
                                                            Integer.parseInt(sr.getId()));

                                                    if (textViewDescription.getTag() != null) {
                                                        if (textViewDescription.getTag().equals("0")) {
                                                            textViewDescription.setTag("1");
                                                            // Example: selecting "Bar" then "Bank" leaves
                                                            // stringBuilder as "Bar|Bank|" and both responses in
                                                            // the list.
                                                            stringBuilder.append(textViewDescription.getText().toString() + "|");
                                                            v.setBackgroundColor(Color.parseColor("#fcac3a"));

                                                            serviceResponseArrayList.add(sr);
                                                        } else {
                                                            CommonMethods.setBackground(getActivity(), v, R.drawable.rect_visit);

                                                            textViewDescription.setTag("0");

                                                            // Only the first occurrence of "description|" is
                                                            // removed, so deselecting "Bar" from "Bar|Bank|"
                                                            // leaves "Bank|".
                                                            String entry = textViewDescription.getText().toString() + "|";
                                                            int startPosition = stringBuilder.indexOf(entry);

                                                            if (startPosition != -1)
                                                                stringBuilder.delete(startPosition, startPosition + entry.length());

                                                            serviceResponseArrayList.remove(sr);
                                                        }
                                                    }

                                                    // The pins of every selected response are drawn
                                                    // again in the highlight color on top of the current
                                                    // drawing; deselected pins are not redrawn here.
                                                    for (ServiceResponse response : serviceResponseArrayList) {
                                                        List<Service> services = response.getServizi();

                                                        if (services != null && pointList != null) {
                                                            for (Point point : pointList) {
                                                                for (Service service : services) {
                                                                    if (point.getCodice().contains(service.getCodice())) {
                                                                        float x = Math.round(ratio * point.getX());
                                                                        float y = Math.round(ratio * point.getY());
                                                                        y = height - y;
                                                                        canvas.drawBitmap(getBitmap(service.masterId, "#fcac3a"), x - pinTune, y - pinTune, null);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }

                                                    // When no entry is selected, the two-argument
                                                    // serviceDraw paints every pin again in its own
                                                    // color over the highlighted ones.
                                                    if (stringBuilder.toString().equals(""))
                                                        serviceDraw(canvas, codice);

                                                }
                                            }
                                        });

                                        // A response whose id equals the sr_selected default
                                        // starts tagged "1" with its pins highlighted, but it is
                                        // not put into stringBuilder or serviceResponseArrayList,
                                        // so its first click takes the deselect branch.
                                        if (sr.getId().toString().equals(CommonMethods.getStringFromDefaults(getActivity(), "sr_selected"))) {
                                            textViewDescription.setTag("1");
                                            linearLayout[counter].setBackgroundColor(Color.parseColor("#fcac3a"));

                                            List<Service> services = sr.getServizi();

                                            if (services != null && pointList != null) {
                                                for (Point point : pointList) {
                                                    for (Service service : services) {
                                                        if (point.getCodice().contains(service.getCodice())) {
                                                            float x = Math.round(ratio * point.getX());
                                                            float y = Math.round(ratio * point.getY());
                                                            y = height - y;
                                                            canvas.drawBitmap(getBitmap(service.masterId, "#fcac3a"), x - pinTune, y - pinTune, null);
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                        counter++;
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Paints every service pin again in its own color from gml_srv_<codice>.json and refreshes
     * pointList; unlike the three-argument form it builds no strip and draws with getBitmap.
     */
    public synchronized void serviceDraw(final Canvas canvas, String codice) {
        Log.e(getTag(),"serviceDraw");
        File fileSrv = new File(StorageUtils.getCacheDirectory(getActivity()).toString() + "/gml_srv_" + codice + ".json");

        if (fileSrv.exists()) {
            Ion.with(this).load("file://" + fileSrv.getAbsolutePath()).asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String resultSrv) {
                            if (e == null) {
                                try {
                                    pointList = GMLParser.parseGMLPoint(resultSrv);
                                    for (Point point : pointList) {
                                        for (Service service : serviceList) {
                                            if (point.getCodice().contains(service.getCodice())) {
                                                float x = Math.round(ratio * point.getX());
                                                float y = Math.round(ratio * point.getY());
                                                y = height - y;
                                                canvas.drawBitmap(getBitmap(service.masterId, service.color), x - pinTune, y - pinTune, null);
                                            }
                                        }
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    });
        }else{
            Log.e(getTag(),"file not exist");
        }
    }


    /**
     * Builds one pinSize square pin: a circle of radius radius in the given color, black when the
     * color is null or empty, centred in the square, under the cached service_<masterId>.png or
     * the default pin drawable when that file cannot be decoded, scaled to pinSize and inset 2 px
     * per side. Example: with pinSize 60 the icon fills 2..58, and a radius of 180 around centre
     * 30 covers the whole square.
     */
    private android.graphics.Bitmap getDrw(String masterId, String color) {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(pinSize, pinSize, android.graphics.Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);

        android.graphics.Rect rect = new android.graphics.Rect(0, 0, pinSize, pinSize);
        android.graphics.Paint paint = new android.graphics.Paint();
        if (color == null || color.length() == 0) {
            paint.setColor(android.graphics.Color.BLACK);
        } else {
            paint.setColor(android.graphics.Color.parseColor(color));
        }

        Resources res = getResources();
        android.graphics.drawable.Drawable icon;
        File file = new File(StorageUtils.getCacheDirectory(getActivity()), "/service_" + masterId + ".png");
        android.graphics.Bitmap imageBitmap = android.graphics.BitmapFactory.decodeFile(file.getAbsolutePath());


        if (imageBitmap != null) {
            icon = new android.graphics.drawable.BitmapDrawable(res, android.graphics.Bitmap.createScaledBitmap(imageBitmap,
                    pinSize, pinSize, false));
        } else {
            android.graphics.Bitmap imageBitmap2 = android.graphics.BitmapFactory.decodeResource(res, R.drawable.ic_mastermap_pin);
            icon = new android.graphics.drawable.BitmapDrawable(res, android.graphics.Bitmap.createScaledBitmap(imageBitmap2,
                    pinSize, pinSize, false));
        }

        // The 2 px inset leaves a thin ring of the circle color visible around the icon.
        icon.setBounds(2, 2, pinSize - 2, pinSize - 2);
        canvas.drawCircle(rect.centerX(), rect.centerY(), radius, paint);
        icon.draw(canvas);

        return bitmap;
    }

    /**
     * Same drawing steps as getDrw, with the method synchronized on the fragment.
     */
    private synchronized android.graphics.Bitmap getBitmap(String masterId, String color) {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(pinSize, pinSize, android.graphics.Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);

        android.graphics.Rect rect = new android.graphics.Rect(0, 0, pinSize, pinSize);
        android.graphics.Paint paint = new android.graphics.Paint();
        if (color == null || color.length() == 0) {
            paint.setColor(android.graphics.Color.BLACK);
        } else {
            paint.setColor(android.graphics.Color.parseColor(color));
        }

        Resources res = getResources();
        android.graphics.drawable.Drawable icon;
        File file = new File(StorageUtils.getCacheDirectory(getActivity()), "/service_" + masterId + ".png");
        android.graphics.Bitmap imageBitmap = android.graphics.BitmapFactory.decodeFile(file.getAbsolutePath());

        if (imageBitmap != null) {
            icon = new android.graphics.drawable.BitmapDrawable(res, android.graphics.Bitmap.createScaledBitmap(imageBitmap,
                    pinSize, pinSize, false));
        } else {
            android.graphics.Bitmap imageBitmap2 = android.graphics.BitmapFactory.decodeResource(res, R.drawable.ic_mastermap_pin);
            icon = new android.graphics.drawable.BitmapDrawable(res, android.graphics.Bitmap.createScaledBitmap(imageBitmap2,
                    pinSize, pinSize, false));
        }

        icon.setBounds(2, 2, pinSize - 2, pinSize - 2);
        canvas.drawCircle(rect.centerX(), rect.centerY(), radius, paint);
        icon.draw(canvas);

        return bitmap;
    }

    // Polygon Detect
    public synchronized void polyDetect(float x, float y) {
        // Only the first box in polyList that contains the tap, edges included, is used, so of two
        // overlapping boxes the one added earlier wins.
        CommonMethods.flurry(("Mappa"), "map_tap_stand",
                "Tap su stand");

        for (Poly poly : polyList) {
            if (x >= poly.X1 && x <= poly.X3 && y >= poly.Y1 && y <= poly.Y3) {
                showInfo(poly.code);
                if (enableXMode) {
                    // The canvas is cleared to transparent and the bare tile painted back at its
                    // original offset, which removes all earlier fills and pins before reDrawPoly
                    // draws them again; exceptionalHeight of 0 or -1 both draw at the top.
                    if (exceptionalHeight > 0) {
                        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                        canvas.drawBitmap(bg, 0, exceptionalHeight, null);
                    } else {
                        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                        canvas.drawBitmap(bg, 0, 0, null);
                    }
                }

                // showInfo runs before the redraw, so the panel text is updated even if redrawing
                // throws.
                reDrawPoly(poly);

                break;
            }
        }
    }

    /**
     * Tests the tap against a pinSize square whose top-left is the point's scaled and flipped
     * position, edges included; the first matching service opens its dialog and the search stops.
     * Example: point (150, 1200) with pinSize 60 covers x 150..210 and y 1200..1260.
     */
    public synchronized void serviceDetect(float x, float y) {
        if (pointList != null) {
            for (Point point : pointList) {
                for (Service service : serviceList) {
                    if (point.getCodice().contains(service.getCodice())) {
                        float x1 = Math.round(ratio * point.getX());
                        float y1 = Math.round(ratio * point.getY());
                        y1 = height - y1;
                        if (x >= x1 && x <= pinSize + x1) {
                            if (y >= y1 && y <= pinSize + y1) {
                                serviceDialog(service);
                                return;
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * The dialog is shown before its views are filled; all lookups below read views from that
     * shown content layout.
     */
    public synchronized void serviceDialog(Service service) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.service_dialoge);
        dialog.show();

        SimpleDraweeView imageViewThumb = (SimpleDraweeView) dialog.findViewById(R.id.imageViewThumb);
        TextView textViewName = (TextView) dialog.findViewById(R.id.textViewName);
        TextView textViewTelefono = (TextView) dialog.findViewById(R.id.textViewTelefono);
        TextView textViewDescription = (TextView) dialog.findViewById(R.id.textViewDescription);


        String headerTextValue = CommonMethods.getStringFromDefaults(getActivity(), "header_text");
        int headerTextColor = Color.WHITE;
        if (headerTextValue != null) {
            headerTextColor = Color.parseColor(headerTextValue);
        }

        textViewName.setTextColor(headerTextColor);

        // The service's own img wins over the exhibitorBackground default when it is neither null
        // nor empty.
        String defaultUrl = CommonMethods.getStringFromDefaults(getActivity(), "exhibitorBackground");

        // Get img from service
        if (service.getImg() != null && !service.getImg().toString().equals("")) {
            defaultUrl = service.getImg();
        }

        if (defaultUrl != null) {
            Uri uri = Uri.parse(defaultUrl);
            imageViewThumb.setImageURI(uri);
        }

        // Concatenating with "" turns a null telefono into the text "null".
        textViewTelefono.setText(service.getTelefono() + "");

        // language must be stored; a value containing "it" takes the first branch even if it also
        // contains "en", and any other value leaves name and description as the layout set them.
        String language = CommonMethods.getStringFromDefaults(getActivity(), "language");
        if (language.contains("it")) {
            textViewName.setText(Html.fromHtml(service.getNome()) + "");
            textViewDescription.setText(Html.fromHtml(service.getDescrizione()) + "");
        } else if (language.contains("en")) {
            textViewName.setText(Html.fromHtml(service.getNomeAlt()) + "");
            textViewDescription.setText(Html.fromHtml(service.getDescrizioneAlt()) + "");
        }

        dialog.findViewById(R.id.buttonOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Redraws every stand from polygonList with the same conversion as the GML callback, painting
     * the stand whose code is contained in fourPoly's code black twice, first plain and then with
     * OVERLAY, and the rest with fillColor; then pins are drawn with getDrw at the point position
     * itself, without pinTune.
     */
    public synchronized void reDrawPoly(Poly fourPoly) {
        int counter = 1;
        // polygonList is set whenever polyDetect gets here, because boxes only enter polyList in
        // the same callback that stores polygonList.
        for (Polygon polygon : polygonList) {
            path = new Path();
            path.reset();
            String value = polygon.getCoordinates();
            String[] coordinates = value.split(" ");
            Poly poly = new Poly();
            float[] x = new float[coordinates.length];
            float[] y = new float[coordinates.length];

            for (int i = 0; i < coordinates.length; i++) {
                String[] xy = coordinates[i].split(",");
                // flip y: map coordinates grow upwards
                float x1 = Math.round(ratio * Float.parseFloat(xy[0]));
                float y1 = Math.round(ratio * Float.parseFloat(xy[1]));
                y1 = height - y1;
                x[i] = x1;
                y[i] = y1;

                if (i == 0) {
                    poly.X1 = x1;
                    poly.Y1 = y1;
                    poly.code = polygon.getCodiceStand();
                    path.moveTo(x1, y1);
                } else {
                    path.lineTo(x1, y1);
                }

                if (i == 2) {
                    poly.X3 = x1;
                    poly.Y3 = y1;
                    mapPoly.put(polygon.getCodiceStand(), poly);
                }
            }

            Arrays.sort(x);
            Arrays.sort(y);

            poly.X1 = x[0];
            poly.Y1 = y[0];
            poly.X3 = x[x.length - 1];
            poly.Y3 = y[y.length - 1];

            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(path, paint);
            // With a null fourPoly every stand gets the plain fillColor fill and none is
            // highlighted.
            if (fourPoly != null) {
                if (fourPoly.code.toString().contains(polygon.getCodiceStand().toString())) {
                    paint.setColor(Color.BLACK);
                    paint.setStyle(Paint.Style.FILL);
                    if (enableXMode) {
                        paint.setXfermode(null);
                    }
                    canvas.drawPath(path, paint);
                    paint.setColor(Color.BLACK);
                    paint.setStyle(Paint.Style.FILL);
                    if (enableXMode) {
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));
                    }
                    canvas.drawPath(path, paint);
                } else {
                    paint.setColor(fillColor);
                    paint.setStyle(Paint.Style.FILL);
                    if (enableXMode) {
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));
                    }
                    canvas.drawPath(path, paint);
                }
            } else {
                paint.setColor(fillColor);
                paint.setStyle(Paint.Style.FILL);
                if (enableXMode) {
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));
                }
                canvas.drawPath(path, paint);
            }

            // Each call appends a full new set of boxes and replaces mapPoly entries with new
            // objects; polyDetect still matches the earlier entries first, whose boxes are the
            // same.
            polyList.add(poly);

            counter++;
        }

        // Pins are redrawn after the stands so they stay on top of the new fills.
        if (pointList != null) {
            for (Point point : pointList) {
                for (Service service : serviceList) {
                    if (point.getCodice().contains(service.getCodice())) {
                        float x1 = Math.round(ratio * point.getX());
                        float x2 = Math.round(ratio * point.getY());
                        x2 = height - x2;

                        canvas.drawBitmap(getDrw(service.masterId, service.color), x1, x2, null);
                    }
                }
            }
        }
    }

    /**
     * Scans every exhibitor row in id order for the first whose trimmed codice_stand equals the
     * tapped code and whose codice_padiglione equals pavilionNo, tags the details button with its
     * id and writes the stand's description and pavilion line into the panel.
     */
    public synchronized void showInfo(String code) {
        System.err.println("Codice Stand: " + code);
        ContentResolver contentResolver = getActivity().getContentResolver();
        String sortOrder = "id ASC";
        Cursor cursorExibitor = contentResolver.query(DBBaseColumns.Exibitor.CONTENT_URI, null, null, null, sortOrder);

        if (cursorExibitor != null && cursorExibitor.getCount() > 0) {
            while (cursorExibitor.moveToNext()) {
                String codiceStand = cursorExibitor.getString(cursorExibitor.getColumnIndex("codice_stand"));
                String descrizione = cursorExibitor.getString(cursorExibitor.getColumnIndex("descrizione"));
                String pavilion = cursorExibitor.getString(cursorExibitor.getColumnIndex("codice_padiglione"));
                String idEx = cursorExibitor.getString(cursorExibitor.getColumnIndex("id"));

                // While pavilionNo is null the loop reads every row but matches none, so the panel
                // is left unchanged.
                if (pavilionNo != null) {
                    if (codiceStand.trim().toString().equals(code.trim().toString())) {
                        if (pavilion.equals(pavilionNo)) {
                            pavilionDetails.findViewById(R.id.textViewShowDetails).setTag(idEx);

                            // When the panel is already open only its texts change; otherwise the
                            // same texts are written and the panel slides in.
                            if (CommonMethods.getBooleanFromDefaults(getActivity(), "already_open")) {
                                ((TextView) getView().findViewById(R.id.textViewTitle)).setText(descrizione + "");
                                ((TextView) getView().findViewById(R.id.textViewPavilion))
                                        .setText(getString(R.string.Pav) + ". " + pavilion + " - " + codiceStand);
                            } else {
                                ((TextView) getView().findViewById(R.id.textViewTitle)).setText(descrizione + "");
                                ((TextView) getView().findViewById(R.id.textViewPavilion))
                                        .setText(getString(R.string.Pav) + ". " + pavilion + " - " + codiceStand);
                                showPavilionDetails();
                            }
                            break;
                        }
                    }
                }
            }

            // The cursor is closed only when it had rows; an empty cursor skips this block.
            if (cursorExibitor != null && !cursorExibitor.isClosed()) {
                cursorExibitor.close();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reread at every start, so a later start replaces a pinSize scaled during layout with the
        // resource value.
        pinSize = getResources().getInteger(R.integer.pin_size);
        pinTune = getResources().getInteger(R.integer.pin_tune);

        // initActionBar also sets pavilionNo, which showInfo needs before any stand tap can match.
        initActionBar();
        mListener.showTab(-1);

        CommonMethods.flurry(("Mappa"), "map_open_exhibitor",
                "Apertura scheda espositore");
    }

    @Override
    public void onResume() {
        super.onResume();
        final long downTime = SystemClock.uptimeMillis();
        final long eventTime = SystemClock.uptimeMillis() + 100;
        final float x = 0.0f;
        final float y = 0.0f;
        final int metaState = 0;

        MotionEvent.obtain(
                downTime,
                eventTime,
                MotionEvent.ACTION_UP,
                x,
                y,
                metaState
        );
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        System.err.println("Pavilion: onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.err.println("Pavilion: onDestroy");
    }

    /**
     * Installs a fresh custom action bar view with a back button, a master map button and the
     * pavilion title, and records pavilionNo from the arguments.
     */
    public void initActionBar() {
        final ActionBar actionBar = ((HomeActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        final View customView = getActivity().getLayoutInflater().inflate(R.layout.actionbar, null);
        ((HomeActivity) getActivity()).getResideMenu().addIgnoredView(customView);
        actionBar.setCustomView(customView);

        // The cast relies on the custom view's parent being a Toolbar once setCustomView has added
        // it.
        Toolbar parent = (Toolbar) customView.getParent();

        TextView textViewTitle = (TextView) customView.findViewById(R.id.textViewTitle);
        CommonMethods.toolbarBackground(getActivity(), parent, textViewTitle);

        parent.setContentInsetsAbsolute(0, 0);

        // When arguments exist they must carry padiglioni, since its code is read without a null
        // check.
        final Bundle bundle1 = getArguments();

        if (bundle1 != null) {
            Padiglioni padiglioni = bundle1.getParcelable("padiglioni");
            textViewTitle.setText(getString(R.string.pavilion) + ": " + padiglioni.getCodice());
            pavilionNo = padiglioni.getCodice();
        } else {
            textViewTitle.setText(getString(R.string.pavilion));
        }

        final ImageButton imageButtonLeftMenu = (ImageButton) customView.findViewById(R.id.imageButtonLeft);
        CommonMethods.setBackground(getActivity(), imageButtonLeftMenu, R.drawable.button_back);
        // Back simply delegates to the activity's back handling.
        imageButtonLeftMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        final ImageButton imageButtonRightMenu = (ImageButton) customView.findViewById(R.id.imageButtonRight);
        CommonMethods.setBackground(getActivity(), imageButtonRightMenu, R.drawable.button_master_map);
        // The master map button writes show_scroll false and enable_back_button true before
        // HomeActivity.openMastermap switches views.
        imageButtonRightMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonMethods.writeToDefaults(getActivity(), "show_scroll", false);
                CommonMethods.writeToDefaults(getActivity(),
                        "enable_back_button", true);

                CommonMethods.flurry(("Mappa"), "map_open_pavillion",
                        "Navigazione da padiglione a masterplan");
                ((HomeActivity) getActivity()).openMastermap();
            }
        });

        Bundle bundle = getArguments();

        // option 1 hides the master map button with INVISIBLE, which keeps its space in the bar.
        if (bundle != null) {
            if (bundle.getInt("option") == 1) {
                imageButtonRightMenu.setVisibility(View.INVISIBLE);
            }
        }
    }

    // Show details section
    private void showPavilionDetails() {
        // already_open is set before the slide starts, so a tap during the 500 ms animation only
        // updates the texts; the panel becomes visible as the slide-down begins.
        CommonMethods.writeToDefaults(getActivity(), "already_open", true);
        YoYo.with(Techniques.SlideInDown)
                .duration(500)
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        if (pavilionDetails != null) {
                            pavilionDetails.findViewById(R.id.relativeLayoutDetails).setVisibility(View.VISIBLE);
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
                .playOn(pavilionDetails.findViewById(R.id.relativeLayoutDetails));
    }

    // Hide details section
    private void hidePavilionDetails() {
        // already_open is cleared at once, but the panel is set INVISIBLE only when the 500 ms
        // slide-up ends, so the animation can be seen.
        CommonMethods.writeToDefaults(getActivity(), "already_open", false);
        YoYo.with(Techniques.SlideOutUp)
                .duration(500)
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (pavilionDetails != null) {
                            pavilionDetails.findViewById(R.id.relativeLayoutDetails).setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                })
                .playOn(pavilionDetails.findViewById(R.id.relativeLayoutDetails));
    }
}
