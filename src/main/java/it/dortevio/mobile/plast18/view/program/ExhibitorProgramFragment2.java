/*
 * Shows a zoomable pavilion map above a swipeable exhibitor list that is loaded from the local
 * database. onActivityCreated fetches the map image with Fresco, scales it to fit the display,
 * then reads the cached info_json.json and gml.json files. It turns each GML polygon into an
 * outline drawn on the shared bitmap bg and a bounding box in polyList. Tapping the map hit-tests
 * those boxes in polyDetect to open a pavilion map, and tapping a list row redraws bg through
 * selectPavilion with that row's pavilion filled red. Category tags, a search box and favourite
 * buttons narrow or change the list through two Filter classes and addFavorite.
 */
package it.dortevio.mobile.plast18.view.program;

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
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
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
import android.widget.ImageButton;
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
import com.nineoldandroids.animation.Animator;

import it.dortevio.mobile.plast18.R;
import it.dortevio.mobile.plast18.gml.GMLParser;
import it.dortevio.mobile.plast18.gml.geometry.Polygon;
import it.dortevio.mobile.plast18.manager.CommonMethods;
import it.dortevio.mobile.plast18.manager.DatabaseManager;
import it.dortevio.mobile.plast18.manager.StorageUtils;
import it.dortevio.mobile.plast18.manager.ZoomView;
import it.dortevio.mobile.plast18.models.category.Exibitor;
import it.dortevio.mobile.plast18.models.map.MapSize;
import it.dortevio.mobile.plast18.models.map.Padiglioni;
import it.dortevio.mobile.plast18.models.menu.Menu;
import it.dortevio.mobile.plast18.view.BaseFragment;
import it.dortevio.mobile.plast18.view.HomeActivity;
import it.dortevio.mobile.plast18.view.exhibitor.ExhibitorDetailsFragment;
import it.dortevio.mobile.plast18.view.exhibitor.MapPavilionFragment;
import it.dortevio.mobile.plast18.view.visit.VisitFragment2;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class ExhibitorProgramFragment2 extends BaseFragment {

    /**
     * Set only when the database returns a list; the tag and search listeners check it for null
     * before filtering.
     */
    private ExhibitorAdapter adapter;
    private ListView mListView;
    ImageView imageViewSearchIcon;
    EditText editTextSearch;
    private LinearLayout linearLayoutTag;
    /**
     * Holds the texts of the selected tags, each followed by '|', for example "Food|Tech|" after
     * two tags are checked. The whole string is the constraint passed to getFilter1.
     */
    StringBuilder searchStr = new StringBuilder();
    /**
     * Keyed by stand code. The Poly stored here is the same object that is later sorted into its
     * bounding box, so its final values match the entry in polyList.
     */
    Map<String, Poly> mapPoly = new HashMap<>();
    /**
     * Bounding boxes that polyDetect scans in order. They are cleared when the map bitmap arrives
     * and appended once per parsed polygon, and selectPavilion appends again on each call.
     */
    List<Poly> polyList = new ArrayList<Poly>();
    /**
     * Scaled map image kept so a row click can repaint it into a fresh bg before highlighting a
     * pavilion.
     */
    Bitmap background;      //Mappa Tile
    RelativeLayout main_container;
    /**
     * Mutable ARGB bitmap shown as rlTile's background; canvas draws into it, and a row click
     * replaces it with a new one.
     */
    Bitmap bg;
    Canvas canvas;
    Paint paint;
    private ZoomView zoomView;
    Path path;
    List<Polygon> polygonList;
    /**
     * ratio first holds the image-to-display fit factor and is then replaced by the world-to-pixel
     * factor from info_json; ratio1 keeps the first value.
     */
    float ratio, ratio1;
    /**
     * These start as the display size and are overwritten with the scaled bitmap size, which then
     * serves as the bg size and as the origin for flipping y.
     */
    int height, width;
    private LinearLayout rlTile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_program_exhibitor, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((HomeActivity) getActivity()).getResideMenu().addIgnoredView(getView());

        // The display size is the box that the map image is fitted into below.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;
        height = size.y;

        main_container = (RelativeLayout) getView().findViewById(R.id.relativeLayoutRoot);
        // ZoomView wraps rlTile, the view whose background shows bg, and allows zooming up to 4x.
        zoomView = new ZoomView(getActivity());
        zoomView.setMaxZoom(4f);
        // When this preference is null no map is built, so bg, canvas and paint stay null and a
        // row click returns early at its bg check.
        String master_map_tiles = CommonMethods.getStringFromDefaults(getActivity(), "master_map_tiles");
        if (master_map_tiles != null) {
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(master_map_tiles)).setProgressiveRenderingEnabled(true).build();
            ImagePipeline imagePipeline = Fresco.getImagePipeline();
            // The subscriber runs on CallerThreadExecutor, that is, on whatever thread delivers
            // the result, so all view work below is posted through runOnUiThread.
            DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(imageRequest, getActivity());
            dataSource.subscribe(new BaseBitmapDataSubscriber() {
                @Override
                public void onNewResultImpl(@Nullable Bitmap bitmap) {
                    // Keeps the aspect ratio with the smaller scale. For a 1080x1920 display and a
                    // 2000x1000 image: min(0.54, 1.92) = 0.54, giving a scaled size of 1080x540.
                    ratio = Math.min(width / ((float) bitmap.getWidth()), height / ((float) bitmap.getHeight()));
                    ratio1 = ratio;
                    Log.e(getTag(), " ratio " + ratio);
                    int width1 = Math.round(ratio * bitmap.getWidth());
                    int height1 = Math.round(ratio * bitmap.getHeight());
                    Log.e(getTag(), "bitmap width " + bitmap.getWidth());
                    Log.e(getTag(), "bitmap height " + bitmap.getHeight());
                    Log.e(getTag(), "bitmap width1 " + width1);
                    Log.e(getTag(), "bitmap height1 " + height1);
                    // The last argument false turns off bilinear filtering for the scaled copy.
                    Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, width1, height1, false);
                    // From here on width and height are the scaled image size, not the display
                    // size; bg, the layout params and the y flip all rely on this.
                    width = width1;
                    height = height1;
                    background = newBitmap;
                    // A separate mutable bitmap is needed because the decoded image is not drawn
                    // on directly. Outlines are painted over its copy here.
                    bg = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    canvas = new Canvas(bg);
                    paint = new Paint();
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(Color.GRAY);
                    // Clearing stops boxes from an earlier result from staying hit-testable if the
                    // pipeline delivers the image again.
                    polyList.clear();
                    canvas.drawBitmap(newBitmap, 0f, 0f, paint);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
                            layoutParams.gravity = Gravity.CENTER;
                            // ZoomView is sized exactly to the scaled bitmap, so touch coordinates
                            // on rlTile share the pixel space of the drawn outlines.
                            zoomView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
                            zoomView.setGravity(13);
                            rlTile = new LinearLayout(getActivity());
                            rlTile.setGravity(13);
                            zoomView.setGravity(13);
                            zoomView.addView(rlTile);
                            main_container.addView(zoomView);
                            // Both the world size file and the polygon file must already be in the
                            // cache directory; otherwise no outlines are drawn and taps match
                            // nothing.
                            File file = new File(StorageUtils.getCacheDirectory(getActivity()).toString() + "/info_json.json");
                            if (file.exists()) {
                                // Ion reads the local file and maps the JSON onto MapSize through
                                // a Gson TypeToken, calling back with either an exception or a
                                // result.
                                Ion.with(getActivity()).load("file://" + file.getAbsolutePath()).as(new TypeToken<MapSize>() {
                                }).setCallback(new FutureCallback<MapSize>() {
                                    @Override
                                    public void onCompleted(Exception e, MapSize result) {
                                        if (e == null && result != null) {
                                            // Replaces the image ratio with a world-to-pixel
                                            // factor. For a 1080x540 bitmap and a 2000x1000 world:
                                            // min(0.54, 0.54) = 0.54.
                                            ratio = Math.min((float) (width / (result.getWorldWidth()).doubleValue()), (float) (height / result.getWorldHeight().doubleValue()));
                                            Log.e(getTag(), "info json ratio " + ratio);
                                            File file = new File(StorageUtils.getCacheDirectory(getActivity()).toString() + "/gml.json");
                                            Ion.with(getActivity()).load("file://" + file.getAbsolutePath()).asString().setCallback(new FutureCallback<String>() {
                                                @Override
                                                public void onCompleted(Exception e, final String result) {
                                                    if (e == null) {
                                                        try {

                                                            // The parsed polygons are kept in polygonList so
                                                            // selectPavilion can redraw them later with the same
                                                            // ratio and height.
                                                            List<Polygon> polygons = GMLParser.parseGML1(result);
                                                            polygonList = polygons;
                                                            int k = 1;
                                                            for (Polygon polygon : polygons) {
                                                                path = new Path();
                                                                path.reset();
                                                                String value = polygon.getCoordinates();
                                                                // Coordinates are split as space-separated "x,y"
                                                                // pairs, for example "100,200 300,200 300,400
                                                                // 100,400".
                                                                String[] parts = value.split(" ");
                                                                Poly poly = new Poly();
                                                                float[] X = new float[parts.length];
                                                                float[] Y = new float[parts.length];
                                                                for (int i = 0; i < parts.length; i++) {
                                                                    String[] points = parts[i].split(",");
                                                                    // A pair that fails to parse is skipped: it adds no
                                                                    // path point and leaves 0f in X and Y, and those
                                                                    // zeros take part in the sort below. A pair without
                                                                    // a comma throws outside this catch, so the outer
                                                                    // catch ends the loop over the remaining polygons.
                                                                    try {
                                                                        // Worked trace with ratio 0.54 and height 540: the
                                                                        // pair "100,200" gives x = 54 and y = round(108) =
                                                                        // 108, which then becomes 540 - 108 = 432. The flip
                                                                        // puts world y = 0 on the bottom edge of the bitmap.
                                                                        float x = Math.round(ratio * Float.parseFloat(points[0]));
                                                                        float y = Math.round(ratio * Float.parseFloat(points[1]));
                                                                        y = height - y;
                                                                        X[i] = x;
                                                                        Y[i] = y;
                                                                        // The first vertex starts the path with moveTo, and
                                                                        // every later vertex extends it with lineTo.
                                                                        if (i == 0) {
                                                                            poly.X1 = x;
                                                                            poly.Y1 = y;
                                                                            poly.code = polygon.getCodiceStand();
                                                                            paint.setColor(Color.TRANSPARENT);
                                                                            paint.setTextSize(30);
                                                                            paint.setFakeBoldText(true);
                                                                            path.moveTo(x, y);
                                                                        } else {
                                                                            path.lineTo(x, y);
                                                                        }
                                                                        // At the third vertex the poly is put into mapPoly.
                                                                        // The X3 and Y3 set here are provisional, because
                                                                        // the sort below overwrites all four corners.
                                                                        if (i == 2) {
                                                                            poly.X3 = x;
                                                                            poly.Y3 = y;
                                                                            mapPoly.put(polygon.getCodiceStand(), poly);
                                                                        }

                                                                    } catch (NumberFormatException e1) {
                                                                        //Suppressed
                                                                    }
                                                                }
                                                                // Sorting turns the vertices into an axis-aligned
                                                                // bounding box. For X = {54, 162, 162, 54}, X1
                                                                // becomes 54 and X3 becomes 162, and Y works the
                                                                // same way.
                                                                Arrays.sort(X);
                                                                Arrays.sort(Y);
                                                                poly.X1 = X[0];
                                                                poly.Y1 = Y[0];
                                                                poly.X3 = X[X.length - 1];
                                                                poly.Y3 = Y[Y.length - 1];
                                                                Matrix mMatrix = new Matrix();
                                                                RectF bounds = new RectF();
                                                                path.computeBounds(bounds, true);

                                                                mMatrix.postRotate(-180, bounds.centerX(), bounds.centerY());
                                                                // The outline is stroked in black. The following
                                                                // fill is transparent, which under the default
                                                                // blending leaves the pixels underneath unchanged.
                                                                paint.setStyle(Paint.Style.STROKE);
                                                                paint.setColor(Color.BLACK);
                                                                canvas.drawPath(path, paint);

                                                                paint.setStyle(Paint.Style.FILL);
                                                                paint.setColor(Color.TRANSPARENT);
                                                                canvas.drawPath(path, paint);
                                                                // The bounding box is added for polyDetect; a
                                                                // polygon stopped by an exception before this line
                                                                // gets no box.
                                                                polyList.add(poly);
                                                                ++k;
                                                            }
                                                        } catch (Exception e1) {
                                                            // Any exception ends the pass; the boxes and
                                                            // outlines already produced for earlier polygons
                                                            // remain.
                                                            e1.printStackTrace();
                                                        }
                                                    } else {
                                                        Log.e(getTag(), "gml parsing error " + e.toString());
                                                    }
                                                }
                                            });

                                        }
                                    }
                                });
                            } else {
                                Log.e(getTag(), "file not exist");
                            }
                            // setBackground exists only from API 16, so older devices use
                            // setBackgroundDrawable. The drawable wraps bg itself, so the outlines
                            // that the file callbacks draw later go into this same bitmap.
                            if (Build.VERSION.SDK_INT < 16) {
                                rlTile.setBackgroundDrawable(new BitmapDrawable(getActivity().getResources(), bg));
                            } else {
                                rlTile.setBackground(new BitmapDrawable(getActivity().getResources(), bg));
                            }
                            // Returning true claims the touch sequence from ACTION_DOWN onward,
                            // which is needed for the ACTION_UP to reach this listener. The
                            // coordinates are in rlTile's own space.
                            rlTile.setOnTouchListener(new View.OnTouchListener() {

                                @Override
                                public boolean onTouch(View v, MotionEvent event) {

                                    if (event.getAction() == MotionEvent.ACTION_UP) {
                                        float screenY = event.getY();
                                        float x = event.getX();
                                        polyDetect(x, screenY);
                                    }
                                    return true;
                                }
                            });

                        }
                    });
                }

                // A failed fetch leaves the map unbuilt and bg null.
                @Override
                public void onFailureImpl(DataSource dataSource) {

                }
            }, CallerThreadExecutor.getInstance());
        }
        //------Handling views------
        mListView = (ListView) getView().findViewById(R.id.listView);
        linearLayoutTag = (LinearLayout) getView().findViewById(R.id.linearLayoutTag);
        imageViewSearchIcon = (ImageView) getView().findViewById(R.id.imageViewSearchIcon);
        editTextSearch = (EditText) getView().findViewById(R.id.editTextSearch);
        // The tag "0" means the tag strip is showing and "1" means the search field is showing;
        // each click flips it.
        imageViewSearchIcon.setTag("0");
        imageViewSearchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageViewSearchIcon.getTag().equals("0")) {
                    CommonMethods.setBackground(getActivity(), imageViewSearchIcon, R.drawable.ic_close);
                    imageViewSearchIcon.setTag("1");
                    YoYo.with(Techniques.FadeIn).duration(700).withListener(new Animator.AnimatorListener() {

                        @Override
                        public void onAnimationStart(Animator animation) {
                            // At the start of the fade-in the tag strip is hidden and the search
                            // field shown, so the field fades in over an empty row.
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
                    // Closes the keyboard before fading the field out. The swap back to the tag
                    // strip waits for the animation end.
                    CommonMethods.setBackground(getActivity(), imageViewSearchIcon, R.drawable.ic_search);
                    CommonMethods.closeKeyBoard(getActivity(), editTextSearch);
                    imageViewSearchIcon.setTag("0");
                    YoYo.with(Techniques.FadeOut).duration(700).withListener(new Animator.AnimatorListener() {

                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The views swap only after the fade-out ends, so the field stays
                            // visible while it fades.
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

        // When this returns null, no adapter, tags or search listener are set up, and the screen
        // only shows the map.
        List<Exibitor> exibitors = DatabaseManager.getInstance().getAllExibitorProgram();     //Selecting data from database
        if (exibitors != null) {

            // The adapter gets a copy, so removing rows through mList does not change exibitors.
            adapter = new ExhibitorAdapter(getActivity(), new ArrayList<Exibitor>(exibitors));
            mListView.setAdapter(adapter);

            // tagKey is used only for its key set, which gives the distinct category names; the
            // mapped exhibitor is just the last one seen for that category.
            Map<String, Exibitor> tagKey = new HashMap<>();
            Map<String, Exibitor> pavilion = new HashMap<>();

            for (Exibitor item : exibitors) {
                // The category field depends on the language. If the language contains neither
                // "it" nor "en", no tags are collected.
                String language = CommonMethods.getStringFromDefaults(getActivity(), "language");
                if (language.contains("it")) {
                    tagKey.put(item.getCategory(), item);
                } else if (language.contains("en")) {
                    tagKey.put(item.getCategoryAlt(), item);
                }
                pavilion.put(item.getCodicePadiglione(), item);
            }
            Set<String> tags = tagKey.keySet();
            ArrayList<String> tagList = new ArrayList<>();
            tagList.addAll(tags);
            // CustomComparator1 treats a null on either side as equal, so nulls stay wherever the
            // sort leaves them and are skipped at the null check below.
            Collections.sort(tagList, new CustomComparator1());     //Sort list using sort method
            //Preparing linear layout for the event tag
            for (String tag : tagList) {
                if (tag != null) {
                    CheckedTextView textView = new CheckedTextView(getActivity());
                    // The view tag "0" marks an unchecked chip and "1" a checked one; the click
                    // handler flips it and the colours.
                    textView.setTag("0");
                    textView.setSingleLine(false);
                    textView.setEllipsize(TextUtils.TruncateAt.END);
                    textView.setMaxLines(2);
                    textView.setPadding(8, 2, 8, 2);
                    textView.setGravity(Gravity.CENTER);
                    textView.setTextSize(14f);
                    textView.setMinimumWidth(100);
                    textView.setMinimumHeight(32);
                    textView.setText(tag);
                    String tags_events_color = CommonMethods.getStringFromDefaults(getActivity(), "tags_events_color");
                    int tagsEventColor;
                    if (tags_events_color != null) {
                        // Color.parseColor throws IllegalArgumentException for a string it cannot
                        // parse; the fallback colour is used only when the preference is null.
                        tagsEventColor = Color.parseColor(tags_events_color);
                        textView.setTextColor(tagsEventColor);
                    } else {
                        textView.setTextColor(getResources().getColor(R.color.color6));
                    }
                    textView.setBackgroundColor(Color.WHITE);

                    TableRow.LayoutParams params = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    params.setMargins(10, 4, 10, 4);
                    textView.setLayoutParams(params);
                    linearLayoutTag.addView(textView);
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommonMethods.flurry("Programma", "program_tag_exhibitor", "ricerca evento o espositore per tag");
                            if (v instanceof CheckedTextView) {
                                CheckedTextView checkedTextView = (CheckedTextView) v;
                                // Checking appends "text|". Unchecking removes the first
                                // occurrence of "text|". For example, checking Food then Tech
                                // gives "Food|Tech|", and unchecking Food leaves "Tech|".
                                if (((String) checkedTextView.getTag()).equals("0")) {
                                    checkedTextView.setTag("1");
                                    checkedTextView.setTextColor(Color.WHITE);
                                    int tagsEventColor;
                                    String tags_events_color = CommonMethods.getStringFromDefaults(getActivity(), "tags_events_color");
                                    if (tags_events_color != null) {
                                        tagsEventColor = Color.parseColor(tags_events_color);
                                        checkedTextView.setBackgroundColor(tagsEventColor);
                                    } else {
                                        checkedTextView.setBackgroundResource(R.drawable.rect1);
                                    }
                                    checkedTextView.setTextColor(Color.WHITE);
                                    searchStr.append(checkedTextView.getText().toString() + "|");
                                } else {
                                    String tagKeyStr = checkedTextView.getText().toString() + "|";
                                    int i = searchStr.indexOf(tagKeyStr);
                                    if (i != -1) {
                                        searchStr.delete(i, i + tagKeyStr.length());
                                    }
                                    checkedTextView.setTag("0");
                                    int tagsEventColor;
                                    String tags_events_color = CommonMethods.getStringFromDefaults(getActivity(), "tags_events_color");
                                    if (tags_events_color != null) {
                                        tagsEventColor = Color.parseColor(tags_events_color);
                                        checkedTextView.setTextColor(tagsEventColor);
                                    } else {
                                        checkedTextView.setTextColor(getResources().getColor(R.color.color6));
                                    }
                                    checkedTextView.setBackgroundColor(Color.WHITE);
                                }
                                if (adapter != null) {
                                    // The tag filter always starts from the adapter's full-list
                                    // snapshot, so it does not combine with the text search.
                                    adapter.getFilter1().filter(searchStr.toString());
                                } else {
                                    Log.d("filter", "no filter available");
                                }
                            }
                        }
                    });
                }
            }
            //Text change listener
            editTextSearch.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (adapter != null) {
                        CommonMethods.flurry("Programma", "program_search_exhibitor", "ricerca espositore testuale");
                        // Text search filters the snapshot of mList taken when the filter was
                        // first created.
                        adapter.getFilter().filter(s);
                    } else {
                        Log.d("filter", "no filter available");
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
        // The help overlay is shown once per activity class. The key is the activity's local class
        // name plus "Help", and hideHelp sets it to true.
        if (!CommonMethods.getBooleanFromDefaults(getActivity(), getActivity().getLocalClassName() + "Help")) {
            showHelp();
        }
        getView().findViewById(R.id.relativeLayoutHelp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideHelp(v);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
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
     * Replaces the support action bar content with the inflated actionbar layout. It sets the
     * title from the "menu" argument and wires the left button to open the side menu, while the
     * right help button is hidden and does nothing.
     */
    public void initActionBar() {
        ActionBar actionBar = ((HomeActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        View customView = getActivity().getLayoutInflater().inflate(R.layout.actionbar, null);
        ((HomeActivity) getActivity()).getResideMenu().addIgnoredView(customView);
        actionBar.setCustomView(customView);
        Toolbar parent = (Toolbar) customView.getParent();
        TextView textViewTitle = (TextView) customView.findViewById(R.id.textViewTitle);
        CommonMethods.toolbarBackground(getActivity(), parent, textViewTitle);
        parent.setContentInsetsAbsolute(0, 0);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // The title is the Italian or English menu label, lowercased with the default locale.
            // If the language matches neither, the title keeps its layout text.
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
        ImageButton imageButtonLeftMenu = (ImageButton) customView.findViewById(R.id.imageButtonLeft);
        CommonMethods.setBackground(getActivity(), imageButtonLeftMenu, R.drawable.button_menu);
        imageButtonLeftMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonMethods.closeKeyBoard(getActivity(), v);
                ((HomeActivity) getActivity()).getResideMenu().openMenu(0);
            }
        });

        ImageButton imageButtonRightMenu = (ImageButton) customView.findViewById(R.id.imageButtonRight);
        CommonMethods.setBackground(getActivity(), imageButtonRightMenu, R.drawable.button_help);
        // The help button is made invisible, and its click listener is empty.
        imageButtonRightMenu.setVisibility(View.INVISIBLE);
        imageButtonRightMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Swipe-enabled adapter over two lists. mList holds the rows currently shown, and the filters
     * rebuild it; mSourceList holds the full set that the tag filter's snapshot is taken from.
     * Favourite changes remove rows from both.
     */
    private class ExhibitorAdapter extends BaseSwipeAdapter {
        private Context mContext;
        ArrayList<Exibitor> mList;
        private ArrayList<Exibitor> mSourceList;

        private ExhibitorAdapter(Context context, ArrayList<Exibitor> list) {
            mContext = context;
            this.mList = list;
            // A separate copy keeps the full set intact while filters clear and refill mList.
            this.mSourceList = new ArrayList<Exibitor>(list);
        }

        @Override
        public int getSwipeLayoutResourceId(int position) {
            return R.id.swipe;
        }

        @Override
        public View generateView(final int position, ViewGroup parent) {
            // Each row is inflated fresh with a null parent; fillValues then binds data to it.
            View v = LayoutInflater.from(mContext).inflate(R.layout.listview_row_exhibitors_program, null);
            final SwipeLayout swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));

            swipeLayout.addSwipeListener(new SimpleSwipeListener() {

                @Override
                public void onOpen(SwipeLayout layout) {
                    // When the swipe reveals the favourite controls, both the star and its label
                    // play a short Tada animation.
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
                public void onUpdate(SwipeLayout swipeLayout, int leftOffset, int rightOffset) {

                }

                // A row left open on release is closed 50 ms later, so the swipe only flashes the
                // controls instead of leaving the row open.
                @Override
                public void onHandRelease(SwipeLayout swipeLayout, float xvel, float yvel) {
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
                public void onDoubleClick(SwipeLayout swipeLayout, boolean surface) {
                }
            });
            return v;
        }

        /**
         * Favourite state is read from the database on every bind, not from the list item: from ==
         * 3 shows the selected star with the yellow "delete" label. When no database row exists,
         * no click listeners are set, and the controls keep whatever state the view had.
         */
        @Override
        public void fillValues(final int position, View convertView) {
            final ImageView imageView = (ImageView) convertView.findViewById(R.id.imageViewPreference);
            final TextView textView = (TextView) convertView.findViewById(R.id.textViewPreference);
            Exibitor object = getItem(position);
            Exibitor dbEx = DatabaseManager.getInstance().getExibitorById(object.getId());
            if (dbEx != null) {
                if (dbEx.getFrom() == 3) {
                    imageView.setSelected(true);
                    textView.setTextColor(Color.YELLOW);
                    textView.setText(mContext.getString(R.string.delete_preference));
                } else {
                    CommonMethods.setBackground(mContext, imageView, R.drawable.button_star);
                    imageView.setSelected(false);
                    textView.setTextColor(Color.WHITE);
                    textView.setText(mContext.getString(R.string.add_preference));
                }
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Result codes from addFavorite: 1 means now a favourite, 2 means reset
                        // and removed from the lists, 3 means the database row was deleted, and 0
                        // means nothing changed.
                        int res = addFavorite(getItem(position), mList);
                        if (res == 1) {
                            CommonMethods.flurry("Programma", "program_exhibitor_set_favourite", "aggiunta espositore suggerito tra i preferiti");
                            CommonMethods.setBackground(mContext, imageView, R.drawable.ic_star_yellow);
                            textView.setTextColor(Color.YELLOW);
                            textView.setText(mContext.getString(R.string.delete_preference));
                        } else if (res == 2) {
                            CommonMethods.setBackground(mContext, imageView, R.drawable.button_star);
                            textView.setTextColor(Color.WHITE);
                            textView.setText(mContext.getString(R.string.add_preference));
                        } else if (res == 3) {
                            // mSourceList must be updated first, because getItem reads mList.
                            // Removing from mList first would make the second getItem(position)
                            // return the next row.
                            mSourceList.remove(getItem(position));
                            mList.remove(getItem(position));
                            ExhibitorAdapter.this.notifyDataSetChanged();
                        }
                    }
                });
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same handling as the star click, but without reporting the event through
                        // CommonMethods.flurry.
                        int res = addFavorite(getItem(position), mList);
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
                        if (res == 3) {
                            mSourceList.remove(getItem(position));
                            mList.remove(getItem(position));
                            ExhibitorAdapter.this.notifyDataSetChanged();
                        }
                    }
                });
            }
            RelativeLayout linearLayoutExhibitor = (RelativeLayout) convertView.findViewById(R.id.linearLayoutExhibitor);
            TextView textViewTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
            TextView textViewPavilion = (TextView) convertView.findViewById(R.id.textViewPavilion);
            TextView textViewArrow = (TextView) convertView.findViewById(R.id.textViewArrow);
            View viewIndicator = convertView.findViewById(R.id.viewIndicator);

            // Row colours come from preferences and default to a white background with black title
            // text when these are unset.
            String cat_second_background = CommonMethods.getStringFromDefaults(mContext, "exhibitor_background");
            int cat_second_backgroundColor = Color.WHITE;
            if (cat_second_background != null) {
                cat_second_backgroundColor = Color.parseColor(cat_second_background);
            }
            linearLayoutExhibitor.setBackgroundColor(cat_second_backgroundColor);

            String cat_second_text = CommonMethods.getStringFromDefaults(mContext, "exhibitor_text");
            int cat_second_textColor = Color.BLACK;
            if (cat_second_text != null) {
                cat_second_textColor = Color.parseColor(cat_second_text);
            }
            textViewTitle.setTextColor(cat_second_textColor);

            final Exibitor exibitor = getItem(position);
            if (exibitor != null) {
                linearLayoutExhibitor.setTag(exibitor);
                textViewTitle.setText("" + exibitor.getDescrizione());
                textViewPavilion.setText("" + exibitor.getCodicePadiglione());
                // The indicator is hidden only for exhibitors whose from value is 2.
                if (exibitor.getFrom() == 2) {
                    viewIndicator.setVisibility(View.GONE);
                } else {
                    viewIndicator.setVisibility(View.VISIBLE);
                }
                // The arrow opens the details screen, passing the bound exhibitor as a parcelable
                // under "exibitor".
                textViewArrow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ExhibitorDetailsFragment fragment = new ExhibitorDetailsFragment();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("exibitor", exibitor);
                        fragment.setArguments(bundle);
                        mListener.setContentFragment(fragment, true);
                    }
                });
                // A row click repaints the map from scratch and highlights the row's pavilion.
                linearLayoutExhibitor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // bg is null until the map image has loaded, so clicks before
                                // then, or without a map, do nothing.
                                if (bg == null) {
                                    return;
                                }
                                bg.eraseColor(Color.TRANSPARENT);
                                // A new bitmap and canvas replace the old ones, and the new bitmap
                                // is set as the background before drawing. selectPavilion then
                                // paints into what is already on screen.
                                bg = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                                canvas = new Canvas(bg);
                                paint = new Paint();
                                if (Build.VERSION.SDK_INT < 16) {
                                    rlTile.setBackgroundDrawable(new BitmapDrawable(getActivity().getResources(), bg));
                                } else {
                                    rlTile.setBackground(new BitmapDrawable(getActivity().getResources(), bg));
                                }
                                // The clean map image goes down first, and selectPavilion draws
                                // every outline over it with the matching pavilion filled red.
                                canvas.drawBitmap(background, 0f, 0f, paint);
                                selectPavilion(exibitor.getCodicePadiglione());
                            }
                        });
                    }
                });

            }
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Exibitor getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they change when filtering reorders or removes rows.
            return position;
        }

        /**
         * Removes a row from the shown list only; mSourceList still holds it.
         */
        public void refresh(Exibitor ex) {
            mList.remove(ex);
            notifyDataSetChanged();
        }

        /**
         * Created lazily, and AppFilter copies mList at that moment. Its source is the list as it
         * stands on the first keystroke, which may already be narrowed by tags.
         */
        public Filter getFilter() {
            if (filter == null) {
                filter = new AppFilter<Exibitor>(mList);
            }
            return filter;
        }

        /**
         * Created lazily from mSourceList on the first tag click. Later removals from mSourceList
         * are not seen by the copy this filter holds.
         */
        public Filter getFilter1() {
            if (filter1 == null) {
                filter1 = new AppFilter1<Exibitor>(mSourceList);
            }
            return filter1;
        }

        private Filter filter;
        private Filter filter1;

        /**
         * Matches exhibitors whose category, Italian or alternative depending on the language,
         * contains any of the '|'-separated keys, case-insensitively. An exhibitor matching two
         * keys is added twice.
         */
        private class AppFilter1<T> extends Filter {

            private ArrayList<Exibitor> sourceObjects;

            public AppFilter1(List<Exibitor> objects) {
                sourceObjects = new ArrayList<Exibitor>();
                synchronized (this) {
                    sourceObjects.addAll(objects);
                }
            }

            @Override
            protected FilterResults performFiltering(CharSequence chars) {
                String filterSeq = chars.toString().toLowerCase();
                FilterResults result = new FilterResults();
                if (filterSeq != null && filterSeq.length() > 0) {
                    ArrayList<Exibitor> filter = new ArrayList<>();
                    // split drops trailing empty strings, so "food|tech|" gives just ["food",
                    // "tech"].
                    String[] searchKey = filterSeq.split("\\|");
                    System.err.println(searchKey.length);
                    for (int i = 0; i < searchKey.length; i++) {
                        for (Exibitor object : sourceObjects) {
                            System.err.println("search key: " + searchKey[i]);
                            // The language is read again for every exhibitor and key. When it
                            // matches neither "it" nor "en", nothing is added, and a non-empty
                            // constraint yields an empty list.
                            String language = CommonMethods.getStringFromDefaults(getActivity(), "language");
                            if (language.contains("it")) {
                                if ((searchKey[i] != null) && (object.getCategory() != null) && object.getCategory().toString().toLowerCase().contains(searchKey[i])) {
                                    filter.add(object);
                                }
                            } else if (language.contains("en")) {
                                if ((searchKey[i] != null) && (object.getCategoryAlt() != null) && object.getCategoryAlt().toString().toLowerCase().contains(searchKey[i])) {
                                    filter.add(object);
                                }
                            }
                        }
                    }
                    result.count = filter.size();
                    result.values = filter;
                } else {
                    // An empty constraint, as after the last tag is unchecked, returns the whole
                    // snapshot and restores the full list.
                    synchronized (this) {
                        result.values = sourceObjects;
                        result.count = sourceObjects.size();
                    }
                }
                return result;
            }


            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                // results.values is either a new list or the filter's own snapshot, never mList
                // itself, so clearing mList does not empty the results being copied.
                ArrayList<T> filtered = (ArrayList<T>) results.values;
                ExhibitorAdapter.this.notifyDataSetChanged();
                if (mList != null) {
                    mList.clear();
                }
                if (filtered != null) {
                    for (int i = 0, l = filtered.size(); i < l; i++)
                        mList.add((Exibitor) filtered.get(i));
                }
                ExhibitorAdapter.this.notifyDataSetInvalidated();
            }

        }


        /**
         * Keeps exhibitors whose description contains the typed text, ignoring case. An empty
         * query returns the whole snapshot.
         */
        private class AppFilter<T> extends Filter {

            private ArrayList<Exibitor> sourceObjects;

            public AppFilter(List<Exibitor> objects) {
                sourceObjects = new ArrayList<Exibitor>();
                synchronized (this) {
                    sourceObjects.addAll(objects);
                }
            }

            @Override
            protected FilterResults performFiltering(CharSequence chars) {
                String filterSeq = chars.toString().toLowerCase();
                FilterResults result = new FilterResults();
                if (filterSeq != null && filterSeq.length() > 0) {
                    ArrayList<Exibitor> filter = new ArrayList<>();

                    for (Exibitor object : sourceObjects) {
                        // the filtering itself:
                        if (object.getDescrizione().toString().toLowerCase().contains(filterSeq.toLowerCase())) {
                            filter.add(object);
                        }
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
                ArrayList<T> filtered = (ArrayList<T>) results.values;
                ExhibitorProgramFragment2.ExhibitorAdapter.this.notifyDataSetChanged();
                // Safe to clear first, because filtered is the snapshot or a new list. The mList
                // object is kept and refilled in place, so the adapter's reference stays valid.
                mList.clear();
                for (int i = 0, l = filtered.size(); i < l; i++)
                    mList.add((Exibitor) filtered.get(i));
                ExhibitorProgramFragment2.ExhibitorAdapter.this.notifyDataSetInvalidated();
            }
        }
    }

    /**
     * Moves an exhibitor between database states. from 2 becomes 3 with sync 0 and returns 1. from
     * 3 deletes the row and returns 3. Any other value becomes 2 with sync 1, is removed from both
     * lists, and returns 2. A failed update or delete, or a null exhibitor, returns 0.
     */
    private int addFavorite(Exibitor exibitor, ArrayList<Exibitor> mList) {
        if (exibitor != null) {
            Exibitor exDb = DatabaseManager.getInstance().getExibitorById(exibitor.getId());
            if (exDb.getFrom() == 2) {
                exibitor.setFrom(3);
                exibitor.setSync(0);
                if (DatabaseManager.getInstance().updateExibitor(exibitor) > 0) {
                    adapter.notifyDataSetChanged();
                    // The explanation dialog appears once per fragment tag, because its flag is
                    // written right after it is shown.
                    if (!CommonMethods.getBooleanFromDefaults(getActivity(), getTag() + "AlertDialog")) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                        alertDialogBuilder.setMessage(getString(R.string.Added_this_exhibitor_to_favorite) + "\n\n" + getString(R.string.You_can_see_it_in_my_visit)).setCancelable(false).setPositiveButton(getString(R.string.I_understand), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).setNegativeButton(getString(R.string.see_my_vist), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // The negative button switches to the visit screen, passing false
                                // to setContentFragment.
                                mListener.setContentFragment(new VisitFragment2(), false);
                                dialog.cancel();
                            }
                        });
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                        CommonMethods.writeToDefaults(getActivity(), getTag() + "AlertDialog", true);
                    }
                    return 1;
                }
                return 0;
            } else if (exDb.getFrom() != 3) {
                exibitor.setFrom(2);
                exibitor.setSync(1);
                if (DatabaseManager.getInstance().updateExibitor(exibitor) > 0) {
                    // mList here is the adapter's shown list, passed in by the click handlers; the
                    // full list is also trimmed so the row does not return after a tag filter.
                    mList.remove(exibitor);
                    adapter.mSourceList.remove(exibitor);
                    adapter.notifyDataSetChanged();
                    return 2;
                }
                return 0;
            } else {
                if (DatabaseManager.getInstance().deleteExibitor(exibitor.getId()) > 0) {
                    Log.e(getTag(), "deleted from 3");
                    return 3;
                }
            }
        }
        return 0;
    }

    /**
     * Slides the help overlay in and makes it visible at the start of the animation, so it moves
     * in from below instead of popping up.
     */
    private void showHelp() {
        YoYo.with(Techniques.SlideInUp).duration(500).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (getView() != null)
                    getView().findViewById(R.id.relativeLayoutHelp).setVisibility(View.VISIBLE);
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
     * The seen flag is written before the animation, so the overlay will not be shown again even
     * if the view goes away mid-slide.
     */
    private void hideHelp(View v) {
        CommonMethods.writeToDefaults(getActivity(), getActivity().getLocalClassName() + "Help", true);
        YoYo.with(Techniques.SlideOutDown).duration(500).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The view may be gone by the time the animation ends, hence the null check before
                // hiding the overlay.
                if (getView() != null)
                    getView().findViewById(R.id.relativeLayoutHelp).setVisibility(View.INVISIBLE);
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
     * Scans polyList for the first box that contains the tap, with inclusive edges, and finds the
     * HomeActivity pavilion whose code equals the box's stand code. If that pavilion's map_info
     * file exists, it opens MapPavilionFragment with the pavilion and its world size.
     */
    public synchronized void polyDetect(float X, float Y) {
        for (Poly poly : polyList) {
            if ((X >= poly.X1) && (X <= poly.X3) && (Y >= poly.Y1) && (Y <= poly.Y3)) {
                Log.e(getTag(), "Pavilion: " + poly.code);
                ArrayList<Padiglioni> list = ((HomeActivity) getActivity()).getPadiglioni();
                if (list != null) {
                    for (final Padiglioni padiglioni : list) {
                        if (padiglioni.getCodice().equals(poly.code)) {
                            File file = new File(StorageUtils.getCacheDirectory(getActivity()).toString() + "/map_info_" + padiglioni.getCodice() + ".json");
                            if (file.exists()) {
                                Ion.with(getActivity()).load("file://" + file.getAbsolutePath()).as(new TypeToken<MapSize>() {
                                }).setCallback(new FutureCallback<MapSize>() {
                                    @Override
                                    public void onCompleted(Exception e, final MapSize result) {
                                        if (e == null && result != null) {
                                            // "already_open" is reset to false just before the
                                            // pavilion map fragment is created.
                                            CommonMethods.writeToDefaults(getActivity(), "already_open", false);
                                            MapPavilionFragment fragment = new MapPavilionFragment();
                                            Bundle bundle = new Bundle();
                                            bundle.putParcelable("padiglioni", padiglioni);
                                            bundle.putDouble("world_width", result.getWorldWidth());
                                            bundle.putDouble("world_height", result.getWorldHeight());
                                            fragment.setArguments(bundle);
                                            mListener.setContentFragment(fragment, true);
                                        }
                                    }
                                });
                            } else {
                                Log.e(getTag(), "file not exist");
                            }
                            // Returns after the first pavilion with a matching code, whether or
                            // not its map file existed.
                            return;
                        }
                    }
                }
                // Only the first polygon containing the touch point is handled
                break;
            }
        }
    }

    /**
     * Redraws every polygon from polygonList on the current canvas with the same ratio and y flip
     * as the first pass. The stand whose code equals the argument is filled red and others
     * transparent, and each call appends a new set of boxes to polyList.
     */
    public synchronized void selectPavilion(String pavilion) {
        if (polygonList != null && polygonList.size() > 0) {
            int k = 1;
            for (Polygon polygon : polygonList) {
                path = new Path();
                path.reset();
                String value = polygon.getCoordinates();
                String[] parts = value.split(" ");
                Poly poly = new Poly();
                float[] X = new float[parts.length];
                float[] Y = new float[parts.length];
                for (int i = 0; i < parts.length; i++) {
                    String[] points = parts[i].split(",");
                    try {
                        float x = Math.round(ratio * Float.parseFloat(points[0]));
                        float y = Math.round(ratio * Float.parseFloat(points[1]));
                        y = height - y;
                        X[i] = x;
                        Y[i] = y;
                        if (i == 0) {
                            poly.X1 = x;
                            poly.Y1 = y;
                            poly.code = polygon.getCodiceStand();
                            // This black is overwritten before any drawing, because the outline
                            // colour is set again below.
                            paint.setColor(Color.BLACK);
                            paint.setTextSize(30);
                            paint.setFakeBoldText(true);
                            path.moveTo(x, y);
                        } else {
                            path.lineTo(x, y);
                        }
                        if (i == 2) {
                            poly.X3 = x;
                            poly.Y3 = y;
                            mapPoly.put(polygon.getCodiceStand(), poly);
                        }

                    } catch (NumberFormatException e1) {
                        //Suppressed
                    }
                }
                // Same bounding-box step as the first pass: the sorted minimum and maximum become
                // X1, Y1, X3 and Y3.
                Arrays.sort(X);
                Arrays.sort(Y);
                poly.X1 = X[0];
                poly.Y1 = Y[0];
                poly.X3 = X[X.length - 1];
                poly.Y3 = Y[Y.length - 1];
                Matrix mMatrix = new Matrix();
                RectF bounds = new RectF();
                path.computeBounds(bounds, true);

                mMatrix.postRotate(-180, bounds.centerX(), bounds.centerY());
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.BLACK);

                canvas.drawPath(path, paint);

                paint.setStyle(Paint.Style.FILL);
                // A polygon with a null or blank stand code keeps the black set for its outline,
                // so it is filled black instead of transparent.
                if (polygon.getCodiceStand() != null && polygon.getCodiceStand().trim().length() > 0) {
                    if (polygon.getCodiceStand().equals(pavilion)) {
                        paint.setColor(Color.RED);
                    } else
                        paint.setColor(Color.TRANSPARENT);
                }
                canvas.drawPath(path, paint);
                // Boxes added here follow those from earlier passes; polyDetect still stops at the
                // first match in list order.
                polyList.add(poly);
                ++k;
            }

        }
    }

    /**
     * Axis-aligned bounding box in rlTile pixels. X1 and Y1 are the minimum corner, X3 and Y3 the
     * maximum, and code is the stand code used to find the pavilion.
     */
    public class Poly {
        float X1, Y1, X3, Y3;
        String code;
    }

    public class CustomComparator1 implements Comparator<String> {
        @Override
        public int compare(String o1, String o2) {
            // Both sides non-null compares with String.compareTo, so "B" against "A" is positive;
            // if either side is null the result is 0.
            return ((o2 == null ? 0 : 1) & (o1 == null ? 0 : 1)) != 0 ? o1.compareTo(o2) : 0;
        }
    }

}
