/*
 * Shows an event programme as a list next to a zoomable floor map and links the two.
 * onActivityCreated fetches the map image with Fresco and scales it to fit the display. It then
 * reads two cached JSON files with Ion and traces each stand polygon onto the shared bg bitmap,
 * recording each polygon's bounding box as a Poly in polyList. The fields width, height, ratio,
 * bg, canvas, paint and background are written by that load and reused later: a row tap redraws
 * the map through selectPavilion with the event's pavilion filled in red, and a map tap goes
 * through polyDetect and can open that pavilion's own map. The inner ListViewAdapter shows the
 * events from the fragment arguments, filters them by typed name or by toggled type tags, and uses
 * a swipe to reveal an add/remove-favorite control backed by DatabaseManager.
 */
package it.dortevio.mobile.plast18.view.program;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.daimajia.swipe.util.Attributes;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.nineoldandroids.animation.Animator;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

import it.dortevio.mobile.plast18.R;
import it.dortevio.mobile.plast18.gml.GMLParser;
import it.dortevio.mobile.plast18.gml.geometry.Polygon;
import it.dortevio.mobile.plast18.manager.CommonMethods;
import it.dortevio.mobile.plast18.manager.DatabaseManager;
import it.dortevio.mobile.plast18.manager.StorageUtils;
import it.dortevio.mobile.plast18.models.event.Event;
import it.dortevio.mobile.plast18.models.map.MapSize;
import it.dortevio.mobile.plast18.models.map.Padiglioni;
import it.dortevio.mobile.plast18.view.BaseFragment;
import it.dortevio.mobile.plast18.view.HomeActivity;
import it.dortevio.mobile.plast18.view.event.EventDetailsFragment;
import it.dortevio.mobile.plast18.view.exhibitor.MapPavilionFragment;
import it.dortevio.mobile.plast18.view.visit.VisitFragment2;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import it.dortevio.mobile.plast18.manager.ZoomView;

public class EventsListProgramFragment2 extends BaseFragment {

    private ListView mListView;
    /**
     * Created only when the fragment has arguments, so the tag click handler and the text watcher
     * check it for null before filtering.
     */
    private ListViewAdapter mAdapter;
    ImageView imageViewSearchIcon;
    EditText editTextSearch;

    private LinearLayout linearLayout;
    private LinearLayout linearLayoutTag;

    /**
     * Holds the selected tag labels, each followed by a "|" separator, for example "A|B|" after
     * tapping tag A and then tag B; the whole string is passed to getFilter1, which splits it on
     * "|".
     */
    StringBuilder searchStr = new StringBuilder();

    /**
     * Built on the UI thread once the map image has arrived; it wraps the inflated zoomableview
     * layout and is added to main_container with the scaled image size.
     */
    private ZoomView zoomView;

    /**
     * canvas draws into bg, and bg is the bitmap shown as linearLayout's background; a row click
     * replaces all three of canvas, paint and bg with fresh objects before drawing the highlight.
     */
    Canvas canvas;
    Paint paint;
    Bitmap bg;

    /**
     * Scratch path for the polygon being traced; each polygon loop iteration replaces it with a
     * new Path, so it only ever holds the last outline.
     */
    Path path;

    /**
     * Keyed by stand code and filled once a polygon reaches its third vertex; the stored Poly is
     * the same object whose corners are later set to the bounding box, so entries end up holding
     * boxes, and a later polygon with the same code replaces an earlier one.
     */
    Map<String, Poly> mapPoly = new HashMap<>();
    /**
     * Hit-test list for polyDetect, in the order polygons were parsed; polyDetect stops at the
     * first box that contains the tap, so where boxes overlap the earlier entry wins.
     */
    List<Poly> polyList = new ArrayList<>();
    /**
     * Parsed polygons kept so selectPavilion can redraw the outlines without reading the file
     * again; it stays null until the gml file has been parsed.
     */
    List<Polygon> polygonList;

    RelativeLayout main_container;

    /**
     * The scaled map image; a row click draws it at the origin of each fresh bg before the
     * outlines are redrawn.
     */
    Bitmap background;

    /**
     * ratio first holds the image-fit scale and is then replaced by the world-to-pixel scale
     * computed from info_json; ratio1 keeps the image-fit value.
     */
    float ratio, ratio1;
    /**
     * Start as the display size in pixels and are replaced by the scaled image size once the map
     * bitmap has arrived, so all later drawing, layout and touch coordinates share that pixel
     * space.
     */
    int width, height;

    /**
     * Only inflates the layout; everything that needs getView() or the activity is wired in
     * onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_events_list_program, container, false);
        return view;
    }

    /**
     * Runs the setup in a fixed order: it measures the display, starts the asynchronous map load
     * when a map image address is stored, wires the search toggle, builds the tag row and the
     * adapter from the arguments, and finally shows the help overlay if it has not yet been
     * dismissed. The list side does not wait for the map, so the list can be used before the map
     * is drawn.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((HomeActivity) getActivity()).getResideMenu().addIgnoredView(this.getView());

        // The display size bounds the map: the image is later scaled so that it fits inside these
        // pixel dimensions.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;
        height = size.y;

        main_container = (RelativeLayout) getView().findViewById(R.id.relativeLayoutRoot);

        // The map image address comes from stored defaults; when it is absent, no map, hit-testing
        // or pavilion highlight is set up, and the list below is still built.
        String master_map_tiles = CommonMethods.getStringFromDefaults(getActivity(), "master_map_tiles");

        if (master_map_tiles != null) {
            // Progressive rendering lets the pipeline decode partial results of progressive
            // images, so the subscriber may receive more than one bitmap for the same request.
            ImageRequest imageRequest = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(master_map_tiles))
                    .setProgressiveRenderingEnabled(true)
                    .build();

            ImagePipeline imagePipeline = Fresco.getImagePipeline();

            // fetchDecodedImage returns a data source of decoded, closeable images; the subscriber
            // below receives each result as a plain Bitmap.
            DataSource<CloseableReference<CloseableImage>>
                    dataSource = imagePipeline.fetchDecodedImage(imageRequest, getActivity());

            // With CallerThreadExecutor the callbacks run on whatever thread delivers the result,
            // which is why all view work below is posted through runOnUiThread.
            dataSource.subscribe(new BaseBitmapDataSubscriber() {
                @Override
                public void onNewResultImpl(@Nullable Bitmap bitmap) {
                    // Takes the smaller of the two scale factors so the whole image fits while
                    // keeping its aspect ratio. For example, a 1080x1920 display and a 2000x1000
                    // image give min(0.54, 1.92) = 0.54, so the image is scaled to 1080x540.
                    ratio = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
                    ratio1 = ratio;
                    int width1 = Math.round(ratio * bitmap.getWidth());
                    int height1 = Math.round(ratio * bitmap.getHeight());
                    Log.e(getTag(), "bitmap width1 " + width1);
                    Log.e(getTag(), "bitmap height1 " + height1);
                    // A false filter flag scales without bilinear filtering; the result is the
                    // size that width and height take on just below.
                    final Bitmap background1 = Bitmap.createScaledBitmap(bitmap, width1, height1, false);

                    // From here on, width and height describe the scaled image rather than the
                    // display, and bg, the zoom views and the coordinate flip all use them.
                    width = width1;
                    height = height1;

                    background = background1;

                    // A blank ARGB_8888 layer of the scaled size; the map image is painted into it
                    // first and the polygon outlines are stroked on top later.
                    bg = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    canvas = new Canvas(bg);

                    paint = new Paint();
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(Color.GRAY);

                    // Clearing here means a repeated result for the same request does not leave
                    // hit boxes from an earlier pass in polyList.
                    polyList.clear();
                    canvas.drawBitmap(background1, 0, 0, paint);

                    // The fragment may have been detached by the time the image arrives;
                    // getActivity() is checked again inside the runnable because detachment can
                    // also happen between posting it and running it.
                    final Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() == null) {
                                return;
                            }
                            LayoutInflater layoutInflater
                                    = (LayoutInflater) getActivity()
                                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            // Inflated without a parent, so its size comes only from the explicit
                            // LayoutParams that match the scaled image.
                            View v = layoutInflater.inflate(R.layout.zoomableview, null, false);
                            v.setLayoutParams(new LinearLayout.LayoutParams(width, height));

                            zoomView = new ZoomView(getActivity());
                            zoomView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
                            zoomView.addView(v);

                            // linearLayout is the surface that shows bg as its background and
                            // receives the taps used for hit-testing.
                            linearLayout = (LinearLayout) v.findViewById(R.id.linearLayout);

                            main_container.addView(zoomView);

                            // info_json.json in the cache directory supplies the world width and
                            // height of the map; without it, the map image is still shown but no
                            // outlines or hit boxes are created.
                            String filePath = StorageUtils.getCacheDirectory(getActivity()).toString() + "/info_json" + ".json";
                            File file = new File(filePath);
                            if (file.exists()) {
                                Ion.with(getActivity())
                                        .load("file://" + file.getAbsolutePath())
                                        .as(new TypeToken<MapSize>() {
                                        })
                                        .setCallback(new FutureCallback<MapSize>() {
                                            @Override
                                            public void onCompleted(Exception e, MapSize result) {
                                                if (e == null) {
                                                    if (result != null) {
                                                        // Converts world units to bitmap pixels, again
                                                        // keeping the smaller factor so both axes fit. For
                                                        // example, width 1080 over world width 540 and
                                                        // height 540 over world height 270 both give 2, so
                                                        // ratio becomes 2.
                                                        ratio = Math.min((float) (width / result.getWorldWidth()), (float) (height / result.getWorldHeight()));
                                                        Log.e(getTag(), "info json ratio " + ratio);

                                                        // gml.json is read as a plain string and handed to
                                                        // GMLParser.parseGML1.
                                                        String filePath = StorageUtils.getCacheDirectory(getActivity()).toString() + "/gml" + ".json";
                                                        File file = new File(filePath);
                                                        Ion.with(getActivity())
                                                                .load("file://" + file.getAbsolutePath())
                                                                .asString()
                                                                .setCallback(new FutureCallback<String>() {
                                                                    @Override
                                                                    public void onCompleted(Exception e, String result) {
                                                                        if (e == null) {
                                                                            try {
                                                                                List<Polygon> list = GMLParser.parseGML1(result);
                                                                                // Kept so selectPavilion can redraw the same
                                                                                // outlines later without parsing again.
                                                                                polygonList = list;
                                                                                int k = 1;
                                                                                for (Polygon polygon : list) {
                                                                                    path = new Path();
                                                                                    path.reset();
                                                                                    String coordinates = polygon.getCoordinates();
                                                                                    // The coordinates are space-separated "x,y" pairs;
                                                                                    // for example "10,20 30,20 30,40" splits into three
                                                                                    // vertices.
                                                                                    String[] tokens = coordinates.split(" ");

                                                                                    Poly poly = new Poly();

                                                                                    float[] xaxis = new float[tokens.length];
                                                                                    float[] yaxis = new float[tokens.length];

                                                                                    for (int i = 0; i < tokens.length; i++) {
                                                                                        String[] tokens1 = tokens[i].split(",");
                                                                                        // Math.round snaps each scaled value to a whole
                                                                                        // pixel. With ratio 2 and the token "10,20", x
                                                                                        // becomes 20 and y becomes 40; with height 540, the
                                                                                        // flip below turns y into 500.
                                                                                        float x = Math.round(ratio * Float.parseFloat(tokens1[0]));
                                                                                        float y = Math.round(ratio * Float.parseFloat(tokens1[1]));

                                                                                        // map coordinates grow upwards, screen ones downwards
                                                                                        y = (height - y);

                                                                                        // Both axes are collected so that sorting them after
                                                                                        // the loop gives the polygon's bounding box.
                                                                                        xaxis[i] = x;
                                                                                        yaxis[i] = y;

                                                                                        // The first vertex opens the path and records the
                                                                                        // stand code on the Poly; the corner values set here
                                                                                        // are only temporary.
                                                                                        if (i == 0) {
                                                                                            poly.X1 = x;
                                                                                            poly.Y1 = y;
                                                                                            poly.code = polygon.getCodiceStand();
                                                                                            paint.setColor(Color.BLACK);
                                                                                            paint.setTextSize(30.0f);
                                                                                            paint.setFakeBoldText(true);
                                                                                            path.moveTo(x, y);
                                                                                        } else {
                                                                                            path.lineTo(x, y);
                                                                                        }

                                                                                        // On the third vertex the Poly is stored in mapPoly;
                                                                                        // a polygon with fewer than three vertices never
                                                                                        // reaches mapPoly, although it is still added to
                                                                                        // polyList.
                                                                                        if (i == 2) {
                                                                                            poly.X3 = x;
                                                                                            poly.Y3 = y;
                                                                                            mapPoly.put(polygon.getCodiceStand(), poly);
                                                                                        }
                                                                                    }

                                                                                    // After sorting, the first and last entries are the
                                                                                    // minimum and maximum, so X1,Y1 becomes the top-left
                                                                                    // and X3,Y3 the bottom-right of the axis-aligned
                                                                                    // box. For example, xs 20, 60, 60 give X1 20 and X3
                                                                                    // 60.
                                                                                    Arrays.sort(xaxis);
                                                                                    Arrays.sort(yaxis);

                                                                                    poly.X1 = xaxis[0];
                                                                                    poly.Y1 = yaxis[0];
                                                                                    poly.X3 = xaxis[xaxis.length - 1];
                                                                                    poly.Y3 = yaxis[yaxis.length - 1];

                                                                                    Matrix mMatrix = new Matrix();
                                                                                    RectF bounds = new RectF();
                                                                                    path.computeBounds(bounds, true);
                                                                                    mMatrix.postRotate(-180, bounds.centerX(), bounds.centerY());

                                                                                    // The black stroke draws the visible outline; the
                                                                                    // fill pass uses a fully transparent colour, so the
                                                                                    // map image underneath stays visible inside each
                                                                                    // polygon.
                                                                                    paint.setStyle(Paint.Style.STROKE);
                                                                                    paint.setColor(Color.BLACK);
                                                                                    canvas.drawPath(path, paint);
                                                                                    paint.setStyle(Paint.Style.FILL);
                                                                                    paint.setColor(Color.TRANSPARENT);
                                                                                    canvas.drawPath(path, paint);
                                                                                    // Every parsed polygon gets a hit box here,
                                                                                    // including one whose stand code is empty.
                                                                                    polyList.add(poly);
                                                                                    k++;
                                                                                }
                                                                            } catch (Exception e1) {
                                                                                e1.printStackTrace();
                                                                            }
                                                                        } else {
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

                            // setBackground exists from API 16 onward; older releases use
                            // setBackgroundDrawable for the same bitmap.
                            if (Build.VERSION.SDK_INT < 16) {
                                linearLayout.setBackgroundDrawable(new BitmapDrawable(getActivity().getResources(), bg));
                            } else {
                                linearLayout.setBackground(new BitmapDrawable(getActivity().getResources(), bg));
                            }

                            // Returning true consumes the whole gesture, which is what lets this
                            // listener receive ACTION_UP; the coordinates are relative to
                            // linearLayout, which is sized to the bitmap, so they match the Poly
                            // boxes.
                            linearLayout.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    int action = event.getAction();
                                    switch (action) {
                                        case MotionEvent.ACTION_UP:
                                            float x = event.getX();
                                            float y = event.getY();
                                            polyDetect(x, y);
                                            break;
                                    }
                                    return true;
                                }
                            });
                        }
                    });
                }

                // A failed image load is ignored, and the screen keeps working as a plain list
                // without a map.
                @Override
                public void onFailureImpl(DataSource dataSource) {
                }
            }, CallerThreadExecutor.getInstance());
        }

        // The list setup runs whether or not the map load was started.
        mListView = (ListView) getView().findViewById(R.id.listView);
        linearLayoutTag = (LinearLayout) getView().findViewById(R.id.linearLayoutTag);
        imageViewSearchIcon = (ImageView) getView().findViewById(R.id.imageViewSearchIcon);
        editTextSearch = (EditText) getView().findViewById(R.id.editTextSearch);

        // The tag string "0" means the search field is closed and "1" means it is open; each click
        // flips between the two states.
        imageViewSearchIcon.setTag("0");
        imageViewSearchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening swaps the icon to a close glyph and, at animation start, hides the tag
                // row and shows the text field before it fades in.
                if (imageViewSearchIcon.getTag().equals("0")) {
                    CommonMethods.setBackground(getActivity(), imageViewSearchIcon, R.drawable.ic_close);
                    imageViewSearchIcon.setTag("1");
                    YoYo.with(Techniques.FadeIn).duration(700).withListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            linearLayoutTag.setVisibility(View.INVISIBLE);
                            editTextSearch.setVisibility(View.VISIBLE);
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
                    }).playOn(editTextSearch);
                } else {
                    // Closing hides the keyboard straight away but clears and hides the field only
                    // at the end of the fade-out.
                    CommonMethods.setBackground(getActivity(), imageViewSearchIcon, R.drawable.ic_search);
                    CommonMethods.closeKeyBoard(getActivity(), editTextSearch);
                    imageViewSearchIcon.setTag("0");
                    YoYo.with(Techniques.FadeOut).duration(700).withListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Clearing the text fires the TextWatcher with an empty string, and
                            // the name filter then restores its full snapshot of events.
                            editTextSearch.setText("");
                            editTextSearch.setVisibility(View.INVISIBLE);
                            linearLayoutTag.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }).playOn(editTextSearch);
                }
            }
        });

        // The tag row, the adapter and the text watcher are only created when arguments are
        // present; the events are read from the "eventsList" key.
        final Bundle bundle = getArguments();
        if (bundle != null) {
            ArrayList<Event> eventsList = bundle.getParcelableArrayList("eventsList");
            // Using the type description as the map key removes duplicates, so the key set is the
            // list of distinct event types. For example, types B, A, B become the sorted labels A
            // and B.
            Map<String, Event> tempMap = new HashMap<>();
            for (Event ex : eventsList) {
                tempMap.put(ex.getDescrizioneTipoEvento(), ex);
            }

            Set<String> editors = tempMap.keySet();
            ArrayList<String> uniqueEditors = new ArrayList<String>();
            uniqueEditors.addAll(editors);

            // Tags are sorted in plain String order, which is case-sensitive, and events are
            // sorted ascending by getTime before they reach the adapter.
            Collections.sort(uniqueEditors, new CustomComparator1());
            Collections.sort(eventsList, new CustomComparator2());

            for (String anUniqueEditor : uniqueEditors) {
                // One CheckedTextView per event type. The string tag "0" or "1" records whether it
                // is selected; the checked state itself is never set.
                CheckedTextView textView = new CheckedTextView(getActivity());
                textView.setTag("0");
                textView.setSingleLine(false);
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setMaxLines(2);
                textView.setPadding(8, 2, 8, 2);
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(14.0f);
                textView.setMinimumWidth(100);
                textView.setMinimumHeight(32);
                textView.setText(anUniqueEditor);
                // The stored colour must be a format that Color.parseColor accepts, such as
                // #RRGGBB, because parseColor throws IllegalArgumentException otherwise; when
                // nothing is stored, the color6 resource is used.
                String tags_events_color = CommonMethods.getStringFromDefaults(getActivity(), "tags_events_color");
                if (tags_events_color != null) {
                    int colorTag = Color.parseColor(tags_events_color);
                    textView.setTextColor(colorTag);
                } else {
                    textView.setTextColor(getResources().getColor(R.color.color6));
                }
                textView.setBackgroundColor(Color.WHITE);
                // TableRow.LayoutParams extends LinearLayout.LayoutParams, so linearLayoutTag
                // accepts it, and the margins space the tags apart.
                TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.setMargins(10, 4, 10, 4);
                textView.setLayoutParams(layoutParams);
                linearLayoutTag.addView(textView);

                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonMethods.flurry("Programma", "program_tag_event", "ricerca evento o espositore per tag");
                        if (v instanceof CheckedTextView) {
                            CheckedTextView textView = (CheckedTextView) v;
                            String status = (String) textView.getTag();
                            // Selecting inverts the colours and appends "label|"; deselecting
                            // removes the first occurrence of "label|". For example, with "A|B|",
                            // deselecting A finds index 0 and deletes two characters, leaving
                            // "B|".
                            if (status.equals("0")) {
                                textView.setTag("1");
                                textView.setTextColor(Color.WHITE);
                                String tags_events_color = CommonMethods.getStringFromDefaults(getActivity(), "tags_events_color");
                                if (tags_events_color != null) {
                                    int colorTag = Color.parseColor(tags_events_color);
                                    textView.setBackgroundColor(colorTag);
                                } else {
                                    textView.setBackgroundResource(R.drawable.rect1);
                                }
                                textView.setTextColor(Color.WHITE);
                                searchStr.append(textView.getText().toString() + "|");
                            } else {
                                String token = textView.getText().toString() + "|";
                                int index = searchStr.indexOf(token);
                                if (index != -1) {
                                    searchStr.delete(index, index + token.length());
                                }
                                textView.setTag("0");
                                String tags_events_color = CommonMethods.getStringFromDefaults(getActivity(), "tags_events_color");
                                if (tags_events_color != null) {
                                    int colorTag = Color.parseColor(tags_events_color);
                                    textView.setTextColor(colorTag);
                                } else {
                                    textView.setTextColor(getResources().getColor(R.color.color6));
                                }
                                textView.setBackgroundColor(Color.WHITE);
                            }

                            // The adapter is created after this loop but before any tag can be
                            // clicked; when every tag is deselected the string is empty, and the
                            // filter then shows its full source list.
                            if (mAdapter != null) {
                                Log.e(getTag(), "search category: " + searchStr.toString());
                                mAdapter.getFilter1().filter(searchStr.toString());
                            } else {
                                Log.d("filter", "no filter available");
                            }
                        }
                    }
                });
            }

            // The sorted arguments list becomes the adapter's displayed list, and the adapter
            // copies it into eventsSourceList.
            mAdapter = new ListViewAdapter(getActivity(), eventsList);
            mListView.setAdapter(mAdapter);
            // Single mode allows only one row's swipe layout to be open at a time.
            mAdapter.setMode(Attributes.Mode.Single);

            editTextSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Each keystroke filters by event name through getFilter, independently of the
                    // tag filter.
                    if (mAdapter != null) {
                        CommonMethods.flurry("Programma", "program_search_event", "ricerca evento testuale");
                        ((ListViewAdapter) mAdapter).getFilter().filter(s);
                    } else {
                        Log.d("filter", "no filter available");
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }

        // The help overlay is shown until it is dismissed once; the flag key combines the
        // activity's class name with "Help", so it is stored per activity class rather than per
        // fragment.
        if (CommonMethods.getBooleanFromDefaults(getActivity(), getActivity().getLocalClassName() + "Help") == false) {
            showHelp();
        }
        // Tapping the overlay both hides it and records the flag, so it is not shown again.
        getView().findViewById(R.id.relativeLayoutHelp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideHelp(v);
            }
        });
    }

    /**
     * Toggles an event as a favorite and returns a code for the row: 1 when it was added, 2 when
     * it was removed, and 0 for a null event or a failed insert or delete.
     * DatabaseManager.getEvent decides the current state, and an id greater than zero counts as
     * success.
     */
    private int addFavorite(Event object) {
        int returnId = 1;
        if (object != null) {
            Event event = DatabaseManager.getInstance().getEvent(object);
            if (event == null) {
                long id = DatabaseManager.getInstance().addEvent(object);
                if (id > 0) {
                    /* used to show the alert dialog just once */
                    if (CommonMethods.getBooleanFromDefaults(getActivity(), getTag() + "AlertDialog") == false) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                        alertDialogBuilder.setMessage(getString(R.string.Added_this_event_to_favorite) +
                                "\n\n" + getString(R.string.You_can_see_it_in_my_visit))
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.I_understand),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        });
                        alertDialogBuilder.setNegativeButton(getString(R.string.see_my_vist),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        mListener.setContentFragment(new VisitFragment2(), false);
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                        // The flag is written right after the dialog is shown, so later additions
                        // keep returning 1 without showing the dialog again.
                        CommonMethods.writeToDefaults(getActivity(), getTag() + "AlertDialog", true);
                        returnId = 1;
                    }
                } else {
                    returnId = 0;
                }
            } else {
                // Deletes by the event's id, and the Snackbar reports the outcome either way.
                int id = DatabaseManager.getInstance().deleteEvent(object.getId());
                if (id > 0) {
                    Snackbar snackbar = Snackbar.with(getActivity())
                            .text(getString(R.string.deleted_from_preference));
                    SnackbarManager.show(snackbar);
                    returnId = 2;
                } else {
                    Snackbar snackbar = Snackbar.with(getActivity())
                            .text(getString(R.string.not_deleted_from_preference));
                    SnackbarManager.show(snackbar);
                    returnId = 0;
                }
            }
        } else {
            returnId = 0;
        }
        return returnId;
    }

    /**
     * Makes the overlay visible when the slide-in starts so the movement can be seen; the
     * getView() check covers callbacks that arrive after the view is gone.
     */
    private void showHelp() {
        YoYo.with(Techniques.SlideInUp).duration(500).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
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
        }).playOn(getView().findViewById(R.id.relativeLayoutHelp));
    }

    /**
     * The dismissed flag is written before the animation starts, so the overlay stays off next
     * time even if the animation does not finish; the view is only made invisible at the end of
     * the animation.
     */
    private void hideHelp(final View v) {
        CommonMethods.writeToDefaults(getActivity(), getActivity().getLocalClassName() + "Help", true);
        YoYo.with(Techniques.SlideOutDown).duration(500).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (getView() != null) {
                    getView().findViewById(R.id.relativeLayoutHelp).setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).playOn(v);
    }

    /**
     * Hit-tests a tap against the axis-aligned boxes in polyList. For example, a tap at (30, 510)
     * falls inside X1 20, X3 60, Y1 500, Y3 540. Only the first containing box is used; its code
     * is matched against HomeActivity's pavilions with CommonMethods.sameCode, and when
     * map_info_<code>.json exists, MapPavilionFragment opens with that pavilion and its world
     * size. Both loops break after the first match even if nothing opens, and the method is
     * synchronized with selectPavilion because both work on the same shared fields.
     */
    public synchronized void polyDetect(float x, float y) {
        for (Poly poly : polyList) {
            if (x >= poly.X1 && x <= poly.X3 && y >= poly.Y1 && y <= poly.Y3) {
                Log.e(getTag(), "Pavilion: " + poly.code);
                ArrayList<Padiglioni> padiglioniList = ((HomeActivity) getActivity()).getPadiglioni();
                if (padiglioniList != null) {
                    for (final Padiglioni p : padiglioniList) {
                        if (CommonMethods.sameCode(p.getCodice(), poly.code)) {
                            String path = StorageUtils.getCacheDirectory(getActivity()).toString() + "/map_info_" + p.getCodice() + ".json";
                            File file = new File(path);
                            if (file.exists()) {
                                Ion.with(getActivity())
                                        .load("file://" + file.getAbsolutePath())
                                        .as(new TypeToken<MapSize>() {
                                        })
                                        .setCallback(new FutureCallback<MapSize>() {
                                            @Override
                                            public void onCompleted(Exception e, MapSize result) {
                                                if (e == null) {
                                                    if (result != null) {
                                                        // Resets the stored "already_open" flag to false
                                                        // before the pavilion fragment is opened.
                                                        CommonMethods.writeToDefaults(getActivity(), "already_open", false);
                                                        MapPavilionFragment fragment = new MapPavilionFragment();
                                                        Bundle bundle = new Bundle();
                                                        bundle.putParcelable("padiglioni", p);
                                                        bundle.putDouble("world_width", result.getWorldWidth());
                                                        bundle.putDouble("world_height", result.getWorldHeight());
                                                        fragment.setArguments(bundle);
                                                        mListener.setContentFragment(fragment, true);
                                                    }
                                                }
                                            }
                                        });
                            } else {
                                Log.e(getTag(), "file not exist");
                            }
                            break;
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Redraws every stored polygon into the current canvas using the same scaling and flip as the
     * initial load, and fills red the one whose stand code parses to the same integer as pavilion,
     * so "07" matches "7". When the stand code is empty or either code is not an integer, the fill
     * keeps the black set for the outline stroke. Each call also appends a Poly for every polygon
     * to polyList and mapPoly.
     */
    public synchronized void selectPavilion(String pavilion) {
        if (polygonList != null && polygonList.size() > 0) {
            int i = 1;
            for (Polygon polygon : polygonList) {
                path = new Path();
                path.reset();
                String coordinates = polygon.getCoordinates();
                String[] tokens = coordinates.split(" ");

                Poly poly = new Poly();

                float[] xaxis = new float[tokens.length];
                float[] yaxis = new float[tokens.length];

                for (int k = 0; k < tokens.length; k++) {
                    String[] tokens1 = tokens[k].split(",");
                    float x = Math.round(Float.parseFloat(tokens1[0]) * ratio);
                    float y = Math.round(Float.parseFloat(tokens1[1]) * ratio);

                    // Same flip as the initial trace, so the boxes computed here line up with the
                    // bitmap drawn by the load.
                    y = (height - y);

                    xaxis[k] = x;
                    yaxis[k] = y;

                    if (k == 0) {
                        poly.X1 = x;
                        poly.Y1 = y;
                        poly.code = polygon.getCodiceStand();
                        path.moveTo(x, y);
                    } else {
                        path.lineTo(x, y);
                    }

                    if (k == 2) {
                        poly.X3 = x;
                        poly.Y3 = y;
                        mapPoly.put(polygon.getCodiceStand(), poly);
                    }
                }

                Arrays.sort(xaxis);
                Arrays.sort(yaxis);

                poly.X1 = xaxis[0];
                poly.Y1 = yaxis[0];
                poly.X3 = xaxis[xaxis.length - 1];
                poly.Y3 = yaxis[yaxis.length - 1];

                Matrix mMatrix = new Matrix();
                RectF bounds = new RectF();
                path.computeBounds(bounds, true);
                mMatrix.postRotate(-180, bounds.centerX(), bounds.centerY());

                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.BLACK);
                canvas.drawPath(path, paint);
                paint.setStyle(Paint.Style.FILL);
                // The outcome decides whether the fill below is red, transparent or the black left
                // over from the stroke.
                if (polygon.getCodiceStand() != null && polygon.getCodiceStand().trim().length() > 0) {
                    try {
                        int p1 = Integer.parseInt(polygon.getCodiceStand());
                        int p2 = Integer.parseInt(pavilion);
                        if (p1 == p2) {
                            paint.setColor(Color.RED);
                        } else {
                            paint.setColor(Color.TRANSPARENT);
                        }
                    } catch (NumberFormatException e) {

                    }
                }

                canvas.drawPath(path, paint);
                polyList.add(poly);
                i++;
            }
        }
    }

    /**
     * Plain natural String order, so uppercase labels sort before lowercase ones.
     */
    public class CustomComparator1 implements Comparator<String> {
        @Override
        public int compare(String o1, String o2) {
            return o1.compareTo(o2);
        }
    }

    /**
     * Orders events ascending by the natural order of getTime.
     */
    public class CustomComparator2 implements Comparator<Event> {
        @Override
        public int compare(Event o1, Event o2) {
            return o1.getTime().compareTo(o2.getTime());
        }
    }

    /**
     * The swipe adapter builds each row once in generateView and binds data in fillValues.
     * eventsList is what the list displays and is rewritten by both filters; eventsSourceList is
     * the full copy that the tag filter starts from.
     */
    public class ListViewAdapter extends BaseSwipeAdapter {

        private Activity mContext;
        private Filter filter;
        private Filter filter1;
        ArrayList<Event> eventsList;
        private ArrayList<Event> eventsSourceList;

        public ListViewAdapter(Activity mContext, ArrayList<Event> eventsList) {
            this.mContext = mContext;
            this.eventsList = eventsList;
            // The copy means that later changes to eventsList made by filtering do not change the
            // source that getFilter1 reads.
            this.eventsSourceList = new ArrayList<Event>(eventsList);
        }

        @Override
        public int getSwipeLayoutResourceId(int position) {
            return R.id.swipe;
        }

        /**
         * Row listeners read the position from the tag that fillValues stores on
         * imageViewPreference rather than capturing the position argument, because a generated
         * view is reused for other positions.
         */
        @Override
        public View generateView(final int position, ViewGroup parent) {
            final View v = LayoutInflater.from(mContext).inflate(R.layout.listview_row_events_program, null);
            SwipeLayout swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
            swipeLayout.addSwipeListener(new SimpleSwipeListener() {
                @Override
                public void onOpen(SwipeLayout layout) {
                    // Both favorite controls play a short shake once the row is fully open.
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
                public void onUpdate(SwipeLayout swipeLayout, int i, int i1) {

                }

                @Override
                public void onHandRelease(final SwipeLayout swipeLayout, float v, float v1) {
                    // A row that is open when the finger lifts is closed again 50 ms later.
                    if (swipeLayout.getOpenStatus() == SwipeLayout.Status.Open) {
                        swipeLayout.postDelayed(new Runnable() {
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

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Code 1 switches the control to its delete state and code 2 to its add state;
                    // code 2 also takes the event out of both adapter lists through refresh, and
                    // code 0 leaves the row as it is.
                    int pos = (Integer) imageView.getTag(R.id.imageViewPreference);
                    int returnId = addFavorite(getItem(pos));
                    if (returnId == 1) {
                        CommonMethods.setBackground(mContext, imageView, R.drawable.ic_delete_programm);
                        textView.setTextColor(Color.YELLOW);
                        textView.setText(mContext.getString(R.string.delete_preference));
                    }
                    if (returnId == 2) {
                        CommonMethods.setBackground(mContext, imageView, R.drawable.ic_add_programm);
                        textView.setTextColor(Color.WHITE);
                        textView.setText(mContext.getString(R.string.add_preference));
                    }
                    if (returnId == 2) {
                        refresh(getItem(pos));
                    }
                }
            });

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same handling as the image click, so either favorite control toggles the
                    // event.
                    int pos = (Integer) imageView.getTag(R.id.imageViewPreference);
                    int returnId = addFavorite(getItem(pos));
                    if (returnId == 1) {
                        CommonMethods.setBackground(mContext, imageView, R.drawable.ic_delete_programm);
                        textView.setTextColor(Color.YELLOW);
                        textView.setText(mContext.getString(R.string.delete_preference));
                    }
                    if (returnId == 2) {
                        CommonMethods.setBackground(mContext, imageView, R.drawable.ic_add_programm);
                        textView.setTextColor(Color.WHITE);
                        textView.setText(mContext.getString(R.string.add_preference));
                    }
                    if (returnId == 2) {
                        refresh(getItem(pos));
                    }
                }
            });
            return v;
        }

        /**
         * Binds the row for a position: odd rows use color3 and even rows white, the favorite
         * control reflects the database state on every bind, and the title follows the stored
         * language. When the language contains neither "it" nor "en", the title keeps whatever the
         * recycled view showed before.
         */
        @Override
        public void fillValues(final int position, View convertView) {
            RelativeLayout relativeLayoutFront = (RelativeLayout) convertView.findViewById(R.id.relativeLayoutFront);
            if (position % 2 == 1) {
                relativeLayoutFront.setBackgroundColor(getResources().getColor(R.color.color3));
            } else {
                relativeLayoutFront.setBackgroundColor(Color.WHITE);
            }
            TextView textViewTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
            TextView textViewTimePosition = (TextView) convertView.findViewById(R.id.textViewTimePosition);
            final TextView textViewPavilion = (TextView) convertView.findViewById(R.id.textViewPavilion);
            TextView textViewArrow = (TextView) convertView.findViewById(R.id.textViewArrow);
            textViewPavilion.setVisibility(View.VISIBLE);
            Event event = getItem(position);

            ImageView imageViewPreference = (ImageView) convertView.findViewById(R.id.imageViewPreference);
            TextView textViewPreference = (TextView) convertView.findViewById(R.id.textViewPreference);
            // Stores the current position so the click listeners made in generateView act on the
            // right event.
            imageViewPreference.setTag(R.id.imageViewPreference, position);
            if (DatabaseManager.getInstance().getEvent(event) != null) {
                CommonMethods.setBackground(mContext, imageViewPreference, R.drawable.ic_delete_programm);
                textViewPreference.setTextColor(Color.YELLOW);
                textViewPreference.setText(mContext.getString(R.string.delete_preference));
            } else {
                CommonMethods.setBackground(mContext, imageViewPreference, R.drawable.ic_add_programm);
                textViewPreference.setTextColor(Color.WHITE);
                textViewPreference.setText(mContext.getString(R.string.add_preference));
            }

            String language = CommonMethods.getStringFromDefaults(getActivity(), "language");
            if (language.contains("it")) {
                textViewTitle.setText("" + event.getNome());
            } else if (language.contains("en")) {
                textViewTitle.setText("" + event.getNomeAlt());
            }

            // Shown as time, a dash, then the location.
            textViewTimePosition.setText(event.getTime() + " - " + event.getUbicazione());
            textViewPavilion.setText("" + event.getCodicePadiglione());

            final Event object = event;

            // Tapping a row redraws the map: it builds a fresh bg from the scaled background,
            // attaches it to linearLayout, and then highlights the event's pavilion.
            relativeLayoutFront.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Nothing happens until the map load has produced the bitmaps and the
                            // layout.
                            if (bg == null || linearLayout == null || background == null) {
                                return;
                            }
                            bg.eraseColor(Color.TRANSPARENT);
                            bg = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                            canvas = new Canvas(bg);
                            paint = new Paint();
                            if (Build.VERSION.SDK_INT < 16) {
                                linearLayout.setBackgroundDrawable(new BitmapDrawable(getActivity().getResources(), bg));
                            } else {
                                linearLayout.setBackground(new BitmapDrawable(getActivity().getResources(), bg));
                            }
                            canvas.drawBitmap(background, 0, 0, paint);
                            String pav = object.getCodicePadiglione();
                            // A blank pavilion code leaves the plain map without outlines.
                            if (pav != null && pav.trim().length() > 0) {
                                selectPavilion(pav);
                            }
                        }
                    });
                }
            });

            // Opens the event details and resets the search UI; clearing the text also restores
            // the unfiltered name list through the text watcher.
            textViewArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (object != null) {
                        EventDetailsFragment fragment = new EventDetailsFragment();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("event", object);
                        fragment.setArguments(bundle);
                        mListener.setContentFragment(fragment, true);
                    }
                    editTextSearch.setText("");
                    editTextSearch.setTag("0");
                    editTextSearch.setVisibility(View.INVISIBLE);
                    linearLayoutTag.setVisibility(View.VISIBLE);
                }
            });
        }

        @Override
        public int getCount() {
            // Counts the displayed list, which is the filtered one after any filter has run.
            return eventsList.size();
        }

        @Override
        public Event getItem(int position) {
            return (Event) eventsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are the positions themselves, so they change whenever filtering reorders the
            // list.
            return position;
        }

        /**
         * Removes the event from both the displayed list and the source list, then refreshes the
         * rows.
         */
        public void refresh(Event ex) {
            eventsList.remove(ex);
            eventsSourceList.remove(ex);
            notifyDataSetChanged();
        }

        /**
         * Built once on first use from the contents of eventsList at that moment, and reused
         * afterwards.
         */
        public Filter getFilter() {
            if (filter == null)
                filter = new AppFilter<Event>(eventsList);
            return filter;
        }

        /**
         * Built once on first use from eventsSourceList, the full copy made when the adapter was
         * created.
         */
        public Filter getFilter1() {
            if (filter1 == null)
                filter1 = new AppFilter1<Event>(eventsSourceList);
            return filter1;
        }

        /**
         * Filter runs performFiltering on a worker thread and publishResults on the UI thread.
         * This filter keeps events whose name, chosen by the stored language, contains the typed
         * text ignoring case, and an empty text returns its whole snapshot.
         */
        private class AppFilter<T> extends Filter {

            private ArrayList<Event> sourceObjects;

            public AppFilter(List<Event> objects) {
                sourceObjects = new ArrayList<Event>();
                synchronized (this) {
                    sourceObjects.addAll(objects);
                }
            }

            @Override
            protected FilterResults performFiltering(CharSequence chars) {
                // Lowercasing both sides makes the match case-insensitive; for example, "fair"
                // matches the name "Fair Opening".
                String filterSeq = chars.toString().toLowerCase();
                FilterResults result = new FilterResults();
                if (filterSeq != null && filterSeq.length() > 0) {
                    ArrayList<Event> filter = new ArrayList<Event>();

                    for (Event object : sourceObjects) {
                        // The language is read again for each event, so a language change applies
                        // to the next filtering pass.
                        String language = CommonMethods.getStringFromDefaults(getActivity(), "language");
                        if (language.contains("it")) {
                            if (object.getNome().toString().toLowerCase().contains(filterSeq)) {
                                filter.add(object);
                            }
                        } else if (language.contains("en")) {
                            if (object.getNomeAlt().toString().toLowerCase().contains(filterSeq)) {
                                filter.add(object);
                            }
                        }
                    }
                    result.count = filter.size();
                    result.values = filter;
                } else {
                    synchronized (this) {
                        result.values = sourceObjects;
                        result.count = sourceObjects.size();
                    }
                }
                return result;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replaces the contents of eventsList, which is also the list taken from the
                // arguments, with the result, then asks the list to redraw.
                ArrayList<T> filtered = (ArrayList<T>) results.values;
                notifyDataSetChanged();
                eventsList.clear();
                for (int i = 0, l = filtered.size(); i < l; i++)
                    eventsList.add((Event) filtered.get(i));
                notifyDataSetInvalidated();
            }
        }

        /**
         * Matches events by type description against each selected tag in turn, so the results are
         * grouped by tag in selection order. An event whose type contains two selected labels is
         * added once per label; an empty constraint returns the whole source.
         */
        private class AppFilter1<T> extends Filter {

            private ArrayList<Event> sourceObjects;

            public AppFilter1(List<Event> objects) {
                sourceObjects = new ArrayList<Event>();
                synchronized (this) {
                    sourceObjects.addAll(objects);
                }
            }

            @Override
            protected FilterResults performFiltering(CharSequence chars) {
                String filterSeq = chars.toString().toLowerCase();
                FilterResults result = new FilterResults();
                if (filterSeq != null && filterSeq.length() > 0) {
                    ArrayList<Event> filter = new ArrayList<Event>();

                    // String.split drops trailing empty strings, so "a|b|" becomes the two tokens
                    // "a" and "b".
                    String[] split = filterSeq.split("\\|");

                    for (int i = 0; i < split.length; i++) {
                        for (Event object : sourceObjects) {
                            String language = CommonMethods.getStringFromDefaults(getActivity(), "language");
                            if (language.contains("it")) {
                                // Both language branches test the same type description, so the
                                // stored language only matters here when it contains neither "it"
                                // nor "en", in which case no event matches.
                                if (object.getDescrizioneTipoEvento().toString().toLowerCase().contains(split[i])) {
                                    filter.add(object);
                                }
                            } else if (language.contains("en")) {
                                if (object.getDescrizioneTipoEvento().toString().toLowerCase().contains(split[i])) {
                                    filter.add(object);
                                }
                            }
                        }
                    }

                    result.count = filter.size();
                    result.values = filter;
                } else {
                    synchronized (this) {
                        result.values = sourceObjects;
                        result.count = sourceObjects.size();
                    }
                }
                return result;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Same publishing as the name filter: the result replaces the contents of
                // eventsList and the list is refreshed.
                ArrayList<T> filtered = (ArrayList<T>) results.values;
                notifyDataSetChanged();
                eventsList.clear();
                for (int i = 0, l = filtered.size(); i < l; i++)
                    eventsList.add((Event) filtered.get(i));
                notifyDataSetInvalidated();
            }
        }
    }

    /**
     * Axis-aligned bounding box of one stand polygon in bitmap pixels, with X1,Y1 as the minimum
     * corner and X3,Y3 as the maximum once tracing ends; code is the polygon's stand code.
     */
    public class Poly {
        String code;
        float X1, X3;
        float Y1, Y3;
    }
}
