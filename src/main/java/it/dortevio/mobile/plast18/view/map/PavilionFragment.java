/*
 * Shows one pavilion's floor plan in a zoomable view. onViewCreated reads a pavilion info JSON
 * from the cache, loads the cached tile image through Fresco and scales it to fit the screen, then
 * parses the pavilion's GML polygons and draws them on a transparent overlay bitmap layered over
 * the tile. Shared fields carry the scale and drawing state from that setup to later touch
 * handling: worldRatio, cropWidth/cropHeight, canvasPoly, paintPoly, polyList, polygonList and
 * pointList. Touch handling hit-tests taps against polygon bounding boxes, repaints the matching
 * stand in red and looks up its exhibitor through the content resolver. A horizontal grid of
 * service groups passed in the arguments draws service pins, parsed from a second GML file, onto
 * the same overlay.
 */
package it.dortevio.mobile.plast18.view.map;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ParseException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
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
import it.dortevio.mobile.plast18.models.map.m.PavilionInfo;
import it.dortevio.mobile.plast18.models.service.Service;
import it.dortevio.mobile.plast18.models.service.ServiceResponse;
import it.dortevio.mobile.plast18.twowaygridview.TwoWayAdapterView;
import it.dortevio.mobile.plast18.twowaygridview.TwoWayGridView;
import it.dortevio.mobile.plast18.view.BaseFragment;
import it.dortevio.mobile.plast18.view.HomeActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment for a single pavilion map. Its setup is a chain of asynchronous callbacks: pavilion
 * info, then tile bitmap, then polygons, then service pins. Each stage reads fields written by the
 * stage before it.
 */
public class PavilionFragment extends BaseFragment {
    /**
     * Feeds gvServices with one cell per service group. Each cell shows the group's icon, the
     * number of services in the group and the group's description.
     */
    private static class ServiziAdapter extends ArrayAdapter<ServiceResponse> {
        /**
         * Caches the three child views of an inflated cell, so a recycled cell is rebound without
         * calling findViewById again.
         */
        static class ViewHolder {
            public SimpleDraweeView sdvServiziIcon;
            public TextView tvServiziName;
            public TextView tvServiziTotal;
        }

        /**
         * Same list that is handed to super; getCount and getItem read it directly.
         */
        private List<ServiceResponse> mList;
        private Context context;
        private int selectedIndex = -1;

        /**
         * The resource id passed to super can be 0 because getView is overridden and inflates
         * map_gridview_row_servizi itself.
         */
        public ServiziAdapter(Context context, int resource, List<ServiceResponse> list) {
            super(context, resource, list);
            this.mList = list;
            this.context = context;
        }

        private void setSelectedIndex(int index) {
            this.selectedIndex = index;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public ServiceResponse getItem(int position) {
            return mList.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ServiceResponse object = getItem(position);
            ServiziAdapter.ViewHolder holder;
            // On the first use of a cell: inflate it, look up its children, apply the custom font
            // once, and keep the holder in the view's tag. Recycled cells take the holder back
            // from that tag.
            if(convertView == null) {
                holder = new ServiziAdapter.ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.map_gridview_row_servizi, parent, false);
                holder.sdvServiziIcon = (SimpleDraweeView) convertView.findViewById(R.id.sdvServiziIcon);
                holder.tvServiziTotal = (TextView) convertView.findViewById(R.id.tvTotalServizi);
                holder.tvServiziName = (TextView) convertView.findViewById(R.id.tvServiziName);
                CommonMethods.applyCustomFont1(context, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ServiziAdapter.ViewHolder) convertView.getTag();
            }
            if(holder instanceof ServiziAdapter.ViewHolder) {
                if(object != null) {
                    // Without an image URL the icon is made INVISIBLE rather than GONE, so it
                    // keeps its space and the text in every cell stays in the same place.
                    if(object.getImage() != null) {
                        Uri uri = Uri.parse(object.getImage());
                        holder.sdvServiziIcon.setImageURI(uri);
                    } else {
                        holder.sdvServiziIcon.setVisibility(View.INVISIBLE);
                    }
                    if(object.getServizi() != null) {
                        // The empty-string prefix turns the int count into a String. This makes
                        // the call resolve to setText(CharSequence) and not setText(int), which
                        // would treat the count as a resource id.
                        holder.tvServiziTotal.setText("" + object.getServizi().size());
                    }
                    holder.tvServiziName.setText(object.getDescrizione());
                }
            }
            return convertView;
        }
    }

    /**
     * Axis-aligned bounding box of one stand polygon in overlay pixels, plus its stand code. After
     * the vertex arrays are sorted, (X1,Y1) holds the minimum x and y and (X3,Y3) holds the
     * maximum x and y. pavilionDetection tests taps against these boxes.
     */
    public class Poly {
        float X1;
        float Y1;
        float X3;
        float Y3;
        String code;

        @Override
        public String toString() {
            return "Poly{" +
                    "code='" + code + '\'' +
                    ", X1=" + X1 +
                    ", Y1=" + Y1 +
                    ", X3=" + X3 +
                    ", Y3=" + Y3 +
                    '}';
        }
    }

    /**
     * Zoom container created in code. It is only added to rlPavilionMap once the tile bitmap has
     * arrived, and it wraps rlTile.
     */
    private ZoomView zoomView;
    private RelativeLayout rlPavilionMap;
    /**
     * Layout whose background is the scaled tile. It holds the overlay layout as its child and
     * receives the touch listener used for stand detection.
     */
    private LinearLayout rlTile;
    /**
     * The tile scaled to cropWidth x cropHeight. It is the copy kept after Fresco's decoded bitmap
     * is released.
     */
    private Bitmap worldBitmap;

    /**
     * canvasPoly draws into bitmapCanvas, which is the background of the overlay layout. Both are
     * only created inside the polygon callback, so polygonSelected, drawServizi's callback and
     * drawSelectedServizi all depend on that callback having run first.
     */
    Canvas canvasPoly;
    Bitmap bitmapCanvas;
    Paint paintPoly;
    Path pathPoly;
    /**
     * Size of the tile after fit-to-screen scaling. It is also the overlay bitmap size, and
     * cropHeight is the value used to flip GML y coordinates.
     */
    private int cropWidth;
    private int cropHeight;
    private int screenWidth;
    private int screenHeight;

    RelativeLayout rlExhibitorPreview;
    SimpleDraweeView sdvThumb;
    TextView tvExhibitor;
    TextView tvPavilionStand;
    TextView tvDetails;
    TextView tvClose;

    /**
     * polyList holds the hit-test boxes. polygonList keeps the raw parsed polygons so
     * polygonSelected can rebuild the whole overlay from them.
     */
    List<Poly> polyList = new ArrayList<>();
    List<Polygon> polygonList = new ArrayList<>();

    /**
     * Taken from the "pavilion" argument. It names the cache subfolder holding tile.png, gml.xml
     * and gml_srv.xml, and it is the pavilion code used in the exhibitor query.
     */
    private String pavilion = null;
    /**
     * Taken from the "codicestand" argument. During the first drawing pass, every polygon whose
     * stand code contains this text is outlined and filled in red.
     */
    private String codiceStand = null;

    TwoWayGridView gvServices;

    /**
     * Service points from the last gml_srv.xml parse. drawSelectedServizi reuses them without
     * parsing again.
     */
    List<Point> pointList = new ArrayList<>();

    /**
     * Stand code of the last polygon that polygonSelected matched.
     */
    String selectedPolygon;
    /**
     * ratio maps tile pixels to screen pixels. worldRatio maps GML world units to overlay pixels.
     */
    private float ratio;
    private float worldRatio;
    /**
     * World extent read from PavilionInfo. Both fall back to 0 when either value cannot be parsed.
     */
    private double worldWidth;
    private double worldHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so these fields outlive view
        // recreation while onViewCreated rebuilds the views.
        setRetainInstance(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The custom action bar is rebuilt on every start, and the host's tabs are hidden through
        // mListener while this map is shown.
        initActionBar();
        mListener.hideTab();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((HomeActivity)getActivity()).getResideMenu().addIgnoredView(getView());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the references to both bitmaps when the view goes away. Because the instance is
        // retained, these fields would otherwise keep the bitmaps reachable after their views are
        // gone.
        if(worldBitmap != null) {
            worldBitmap = null;
        }
        if(bitmapCanvas != null) {
            bitmapCanvas = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.map_pavilion_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Screen size in pixels. The tile is scaled so it fits inside this box.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        android.graphics.Point pointSize = new android.graphics.Point();
        display.getSize(pointSize);

        this.screenWidth = pointSize.x;
        this.screenHeight = pointSize.y;

        rlExhibitorPreview = (RelativeLayout) getView().findViewById(R.id.rlExhibitorPreview);
        sdvThumb = (SimpleDraweeView) getView().findViewById(R.id.sdvThumb);
        tvExhibitor = (TextView) getView().findViewById(R.id.tvExhibitor);
        tvPavilionStand = (TextView) getView().findViewById(R.id.tvPavilionStand);
        tvDetails = (TextView) getView().findViewById(R.id.tvDetails);
        tvClose = (TextView) getView().findViewById(R.id.tvClose);

        // The preview starts hidden. Its tag records whether it is shown: "1" is set just before
        // it slides in and "0" once it has slid out. pavilionDetection checks this tag so it does
        // not replay the slide-in.
        rlExhibitorPreview.setVisibility(View.GONE);
        rlExhibitorPreview.setTag("0");

        // Preview thumbnail comes from the stored default "exhibitorBackground". When that value
        // is null the thumbnail is left empty.
        String path = CommonMethods.getStringFromDefaults(getActivity(), "exhibitorBackground");
        if(path != null) {
            Uri uri = Uri.parse(path);
            sdvThumb.setImageURI(uri);
        }

        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Slides the preview up over 500 ms. The view is set to GONE and its tag reset to
                // "0" only when the animation ends, so it stays visible while it slides.
                YoYo.with(Techniques.SlideOutUp)
                        .duration(500)
                        .withListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                rlExhibitorPreview.setTag("0");
                                rlExhibitorPreview.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        })
                        .playOn(rlExhibitorPreview);
            }
        });

        tvDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v.getTag() != null) {
                    Exibitor exhibitor = (Exibitor) v.getTag();
                }
            }
        });

        // Grid of service groups. It is filled below only when the arguments carry a non-empty
        // "servizi" list.
        gvServices = (TwoWayGridView) getView().findViewById(R.id.gvServices);

        rlPavilionMap = (RelativeLayout) getView().findViewById(R.id.rlPavilionMap);

        // Max zoom is a scale factor of ten over the fitted tile.
        zoomView = new ZoomView(getActivity());
        zoomView.setMaxZoom(10f);

        // With no arguments none of the map, grid or preview setup below runs. Only the font pass
        // at the end of this method still applies.
        if(getArguments() != null) {
            codiceStand = getArguments().getString("codicestand");
            List<ServiceResponse> serviziList = getArguments().getParcelableArrayList("servizi");
            if(serviziList != null && serviziList.size() > 0) {
                ServiziAdapter servicesAdapter = new ServiziAdapter(getActivity(), 0, serviziList);
                gvServices.setAdapter(servicesAdapter);
                gvServices.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(final TwoWayAdapterView<?> parent, View view, final int position, long id) {
                        // Each grid cell's tag works as a toggle. Tapping a cell tagged "1" clears
                        // it and redraws the pins of every group through drawServizi. Tapping an
                        // untagged cell marks it "1" and draws only that group's pins, using the
                        // fixed highlight colour.
                        if(view.getTag() != null && view.getTag().equals("1")) {
                            view.setTag(null);
                            view.setSelected(false);
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    drawServizi();
                                }
                            });
                        } else {
                            view.setTag("1");
                            view.setSelected(true);
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ServiceResponse servizi = (ServiceResponse) parent.getItemAtPosition(position);
                                    if(servizi != null) {
                                        drawSelectedServizi(servizi);
                                    }
                                }
                            });
                        }
                    }
                });
            } else {
                gvServices.setVisibility(View.GONE);
            }

            pavilion = getArguments().getString("pavilion");
            // Reads map_info_<pavilion>.json from the cache. When the file is absent the callback
            // gets a null info object, and nothing after it loads: no tile, no polygons and no
            // pins.
            mapPavilionInfo(getActivity(), pavilion, new FutureCallback<PavilionInfo>() {
                @Override
                public void onCompleted(Exception e, PavilionInfo pavilionInfo) {
                    if(e == null && pavilionInfo != null) {
                        try {
                            // Both extents are parsed from strings. worldRatio is later derived
                            // from cropWidth/worldWidth and cropHeight/worldHeight.
                            worldWidth = Double.parseDouble(pavilionInfo.getWorldWidth());
                            worldHeight = Double.parseDouble(pavilionInfo.getWorldHeight());
                        } catch (NumberFormatException nfe) {
                            worldWidth = 0;
                            worldHeight = 0;
                            Log.e(getTag(), nfe.toString());
                        } catch (ParseException pe) {
                            worldWidth = 0;
                            worldHeight = 0;
                            Log.e(getTag(), pe.toString());
                        }
                        Uri staticUri;
                        // The tile is expected at <cache>/<pavilion>/tile.png. It is wrapped in a
                        // file-scheme Uri so Fresco's pipeline can load it.
                        File file = new File(StorageUtils.getCacheDirectory(getActivity()) + File.separator + pavilion + "/tile.png");
                        staticUri =  new Uri.Builder().scheme("file").path(file.getAbsolutePath()).build();

                        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(staticUri).setProgressiveRenderingEnabled(true).build();
                        ImagePipeline imagePipeline = Fresco.getImagePipeline();
                        // Decodes the tile through Fresco's pipeline. With CallerThreadExecutor
                        // the subscriber runs on whatever thread delivers the result, which is why
                        // the view work below is posted with runOnUiThread.
                        DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(imageRequest, getActivity());

                        dataSource.subscribe(new BaseBitmapDataSubscriber() {

                            @Override
                            protected void onNewResultImpl(@Nullable Bitmap bitmap) {
                                // Fit-inside scaling keeps the aspect ratio. For example, a
                                // 1080x1920 screen and a 2000x1500 tile give min(0.54, 1.28) =
                                // 0.54, so the crop is 1080x810.
                                ratio = Math.min((float) screenWidth / bitmap.getWidth(), (float) screenHeight / bitmap.getHeight());
                                cropWidth = Math.round(ratio * bitmap.getWidth());
                                cropHeight = Math.round(ratio * bitmap.getHeight());

                                // The scaled copy has to be made inside this callback, because
                                // Fresco releases the bitmap it delivers here once the method
                                // returns. Passing false turns off bilinear filtering.
                                worldBitmap = Bitmap.createScaledBitmap(bitmap, cropWidth, cropHeight, false);
                                System.err.println("Pavilion w: " + worldBitmap.getWidth() + " h: " + worldBitmap.getHeight());

                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The zoom view spans the full screen width but only the
                                        // tile's height. rlTile is exactly the crop size and
                                        // centred inside it.
                                        zoomView.setLayoutParams(new FrameLayout.LayoutParams(screenWidth, cropHeight));
                                        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(cropWidth, cropHeight);
                                        lp.gravity = Gravity.CENTER;

                                        rlTile = new LinearLayout(getActivity());
                                        rlTile.setGravity(RelativeLayout.CENTER_IN_PARENT);

                                        zoomView.setGravity(RelativeLayout.CENTER_IN_PARENT);
                                        // View.setBackground exists only from API 16. Older
                                        // devices use the deprecated setBackgroundDrawable.
                                        if (Build.VERSION.SDK_INT < 16) {
                                            rlTile.setBackgroundDrawable(new BitmapDrawable(getActivity().getResources(), worldBitmap));
                                        } else {
                                            rlTile.setBackground(new BitmapDrawable(getActivity().getResources(), worldBitmap));
                                        }
                                        zoomView.addView(rlTile, lp);

                                        rlPavilionMap.addView(zoomView);

                                        // Polygons are loaded only after the tile is placed,
                                        // because the overlay size and the scale both come from
                                        // cropWidth/cropHeight, which are set above.
                                        gmlPavilionParsing(getActivity(), pavilion + "/gml.xml", new FutureCallback<List<Polygon>>() {
                                            @Override
                                            public void onCompleted(Exception e, List<Polygon> polygons) {
                                                BitmapFactory.Options options = new BitmapFactory.Options();
                                                options.inJustDecodeBounds = false;
                                                options.inPreferredConfig = Bitmap.Config.RGB_565;
                                                options.inDither = true;

                                                // The overlay is the same size as the tile and has
                                                // an alpha channel, so any pixel not painted stays
                                                // see-through over the tile.
                                                bitmapCanvas = Bitmap.createBitmap(cropWidth, cropHeight, Bitmap.Config.ARGB_4444);
                                                canvasPoly = new Canvas(bitmapCanvas);
                                                canvasPoly.drawColor(Color.TRANSPARENT);
                                                paintPoly = new Paint();

                                                // polygons is null when gml.xml is missing, cannot
                                                // be read or fails to parse. In that case no
                                                // overlay, touch listener or service pins are set
                                                // up.
                                                if(polygons != null) {
                                                    // Both lists are cleared before refilling, so
                                                    // running this callback again does not stack old
                                                    // boxes and polygons under the new ones.
                                                    polyList.clear();
                                                    polygonList.clear();
                                                    polygonList.addAll(polygons);

                                                    // The overlay layout has the same size and centring
                                                    // as the tile. Its local pixels therefore line up
                                                    // one-to-one with both the tile and bitmapCanvas.
                                                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(cropWidth, cropHeight);
                                                    lp.gravity = Gravity.CENTER;

                                                    LinearLayout rlCanvas = new LinearLayout(getActivity());
                                                    rlCanvas.setGravity(RelativeLayout.CENTER_IN_PARENT);
                                                    if (Build.VERSION.SDK_INT < 16) {
                                                        rlCanvas.setBackgroundDrawable(new BitmapDrawable(getActivity().getResources(), bitmapCanvas));
                                                    } else {
                                                        rlCanvas.setBackground(new BitmapDrawable(getActivity().getResources(), bitmapCanvas));
                                                    }

                                                    rlTile.addView(rlCanvas, lp);
                                                    // Same fit-inside rule, this time from world units
                                                    // to overlay pixels. For example, a 1080x810 crop
                                                    // with a 400x300 world gives min(2.7, 2.7) = 2.7.
                                                    worldRatio = Math.min((float)(cropWidth / worldWidth), (float)(cropHeight / worldHeight));

                                                    for(Polygon polygon : polygons) {
                                                        pathPoly = new Path();
                                                        pathPoly.reset(); // only needed when reusing this path for a new build
                                                        if(polygon.getCoordinates() != null) {
                                                            // Coordinates are space-separated "x,y" pairs. Each
                                                            // pair is scaled, rounded and flipped into overlay
                                                            // space, and the pairs become the vertices of the
                                                            // path.
                                                            String[] pntSplit = polygon.getCoordinates().split(" ");
                                                            Poly poly = new Poly();

                                                            float[] arrayX = new float[pntSplit.length];
                                                            float[] arrayY = new float[pntSplit.length];
                                                            for (int i = 0; i < pntSplit.length; i++) {
                                                                String pnt = pntSplit[i];
                                                                String[] coords = pnt.split(",");
                                                                try {
                                                                    // Example with worldRatio 2.7 and cropHeight 810:
                                                                    // the pair "100,50" gives x = 270 and y = 135, and
                                                                    // the flip below turns y into 810 - 135 = 675.
                                                                    float x = Math.round(worldRatio * Float.parseFloat(coords[0]));
                                                                    float y = Math.round(worldRatio * Float.parseFloat(coords[1]));
                                                                    // GML y grows upwards, canvas y grows downwards
                                                                    y = cropHeight - y;
                                                                    arrayX[i] = x;
                                                                    arrayY[i] = y;
                                                                    // The first vertex starts the path with moveTo and
                                                                    // every later vertex adds a line. The first vertex
                                                                    // also fills in the box's first corner and its code.
                                                                    if (i == 0) {
                                                                        poly.X1 = x;
                                                                        poly.Y1 = y;
                                                                        poly.code = polygon.getCodiceStand();
                                                                        paintPoly.setColor(Color.TRANSPARENT);
                                                                        paintPoly.setTextSize(30);
                                                                        paintPoly.setFakeBoldText(true);
                                                                        pathPoly.moveTo(x, y);
                                                                    } else {
                                                                        pathPoly.lineTo(x, y);
                                                                    }
                                                                    // Puts a Poly entry into mapPoly, keyed by stand
                                                                    // code, using the third vertex as its second corner.
                                                                    // The same object's corners are replaced by the
                                                                    // sorted extremes after the loop.
                                                                    if (i == 2) {
                                                                        poly.X3 = x;
                                                                        poly.Y3 = y;
                                                                        mapPoly.put(polygon.getCodiceStand(), poly);
                                                                    }
                                                                } catch (NumberFormatException nfe) {
                                                                    Log.e(getTag(), "" + nfe);
                                                                } catch (ParseException pe) {
                                                                    Log.e(getTag(), "" + pe);
                                                                }
                                                            }
                                                            // Each array is sorted on its own, so the ends give
                                                            // the extremes on each axis. For example, vertices
                                                            // (270,675), (540,675), (540,540) and (270,540) give
                                                            // the box X1=270, Y1=540, X3=540, Y3=675.
                                                            Arrays.sort(arrayX);
                                                            Arrays.sort(arrayY);

                                                            poly.X1 = arrayX[0];
                                                            poly.Y1 = arrayY[0];
                                                            poly.X3 = arrayX[arrayX.length - 1];
                                                            poly.Y3 = arrayY[arrayY.length - 1];

                                                            Matrix mMatrix = new Matrix();
                                                            RectF bounds =  new RectF();
                                                            pathPoly.computeBounds(bounds, true);

                                                            mMatrix.postRotate(-180, bounds.centerX(), bounds.centerY());

                                                            // Drawn with a transparent colour in the default
                                                            // blend mode, this stroke and fill leave the overlay
                                                            // unchanged. Only stands matched below get a visible
                                                            // outline and fill.
                                                            paintPoly.setStyle(Paint.Style.STROKE);
                                                            paintPoly.setColor(Color.TRANSPARENT);
                                                            canvasPoly.drawPath(pathPoly, paintPoly);

                                                            paintPoly.setStyle(Paint.Style.FILL);
                                                            paintPoly.setColor(Color.TRANSPARENT);

                                                            // The match is by substring. For example,
                                                            // codiceStand "A12" highlights stand "A12" and also
                                                            // "A120".
                                                            if(codiceStand != null && polygon.getCodiceStand().contains(codiceStand)) {
                                                                paintPoly.setStyle(Paint.Style.STROKE);
                                                                paintPoly.setColor(Color.RED);
                                                                canvasPoly.drawPath(pathPoly, paintPoly);

                                                                paintPoly.setStyle(Paint.Style.FILL);
                                                                paintPoly.setColor(Color.RED);
                                                            }
                                                            canvasPoly.drawPath(pathPoly, paintPoly);

                                                            polyList.add(poly);
                                                        }
                                                    }

                                                    canvasPoly.drawBitmap(bitmapCanvas, 0, 0, paintPoly);

                                                    // Returning true consumes every event given to this
                                                    // listener. Only the lift (ACTION_UP) runs
                                                    // detection, and it uses rlTile's local coordinates,
                                                    // which match the overlay pixels the boxes are
                                                    // stored in.
                                                    rlTile.setOnTouchListener(new View.OnTouchListener() {
                                                        @Override
                                                        public boolean onTouch(View v, MotionEvent event) {
                                                            System.err.print("X: " + event.getX());
                                                            System.err.print("Y: " + event.getY());

                                                            if(event.getAction() == MotionEvent.ACTION_UP) {
                                                                float X = event.getX();
                                                                float Y = event.getY();
                                                                pavilionDetection(X, Y);
                                                            }

                                                            return true;
                                                        }
                                                    });

                                                    // Draws the pins of every service group once the
                                                    // polygons are on the overlay.
                                                    drawServizi();
                                                }
                                            }
                                        });

                                    }
                                });
                            }

                            @Override
                            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                                Log.e(getTag(), dataSource.getFailureCause().toString());
                            }
                        }, CallerThreadExecutor.getInstance());
                    }
                }
            });
        }

        CommonMethods.applyCustomFont1(getActivity(), getView());
    }

    /**
     * Installs a custom action bar view. Its title reads the pavilion string resource followed by
     * the "pavilion" argument. The left button pops the back stack. The right button reads
     * service.json through servizi and records an analytics event once that completes, whatever
     * the outcome.
     */
    private void initActionBar() {
        ActionBar actionBar = ((HomeActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        LayoutInflater inflator = (LayoutInflater) this.getActivity().getLayoutInflater();
        View v = inflator.inflate(R.layout.actionbar, null);

        ((HomeActivity) getActivity()).getResideMenu().addIgnoredView(v);

        actionBar.setCustomView(v);
        // setCustomView has already placed the view inside the toolbar, so its parent can be cast
        // to Toolbar. Setting the insets to 0 lets the custom view span the full toolbar width.
        Toolbar parent = (Toolbar) v.getParent();
        TextView textViewTitle = (TextView) v.findViewById(R.id.textViewTitle);
        if(getArguments() != null) {
            textViewTitle.setText(getString(R.string.pavilion) + ": " + getArguments().getString("pavilion"));
        } else {
            textViewTitle.setText(getString(R.string.pavilion));
        }
        parent.setContentInsetsAbsolute(0,0);

        ImageButton imageButtonLeftMenu = (ImageButton) v.findViewById(R.id.imageButtonLeft);
        CommonMethods.setBackground(getActivity(), imageButtonLeftMenu, R.drawable.button_back);
        imageButtonLeftMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                fm.popBackStack();
            }
        });

        ImageButton imageButtonRightMenu = (ImageButton) v.findViewById(R.id.imageButtonRight);
        CommonMethods.setBackground(getActivity(), imageButtonRightMenu, R.drawable.button_master_map);
        imageButtonRightMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                servizi(getActivity(), new FutureCallback<List<ServiceResponse>>() {
                    @Override
                    public void onCompleted(Exception e, List<ServiceResponse> serviziList) {
                        CommonMethods.flurry("Mappa", "map_open_pavillion", "Navigazione da padiglione a masterplan");
                    }
                });
            }
        });

        // The right button is hidden, but still takes its space, when the "hideMapButton" argument
        // is true.
        if(getArguments() != null && getArguments().getBoolean("hideMapButton")) {
            imageButtonRightMenu.setVisibility(View.INVISIBLE);
        }
        CommonMethods.applyCustomFont1(getActivity(), v);
    }

    /**
     * Hit-tests a tap in overlay pixels against each box in polyList, in list order. Box edges are
     * inclusive, and only the first box containing the point is handled because of the break. For
     * example, a tap at (300,600) falls inside the box (270,540)-(540,675). It shares the fragment
     * lock with polygonSelected and drawServizi.
     */
    private synchronized void pavilionDetection(float X, float Y) {
        if(polyList != null && polyList.size() > 0) {
            for(Poly poly : polyList) {
                if((X >= poly.X1) && (X <= poly.X3) && (Y >= poly.Y1) && (Y <= poly.Y3)) {
                    System.err.println("Pavilion code: " + poly.code);
                    System.err.println("make it selected");
                    // polygonSelected repaints the overlay and reports whether any polygon code is
                    // contained in the tapped box's code. Only then is the exhibitor for this
                    // pavilion and stand looked up.
                    if (polygonList.size() > 0) {
                        boolean hasFound = polygonSelected(poly.code);
                        if(hasFound) {
                            Exibitor exhibitor = getExhibitorByPavilion(pavilion, poly.code);
                            // When an exhibitor is found, the texts are filled in and the Exibitor
                            // object is kept in tvDetails' tag. The preview slides in only if its
                            // tag is "0"; the tag is set to "1" before the animation, so taps on
                            // further stands just update the texts.
                            if(exhibitor != null) {
                                tvExhibitor.setText(exhibitor.getDescrizione());
                                tvPavilionStand.setText(getString(R.string.Pav) + ". " + exhibitor.getCodicePadiglione() + " - " + exhibitor.getCodiceStand());
                                tvDetails.setTag(exhibitor);
                                System.err.println("Exhibitor: " + exhibitor.getDescrizione());

                                if(rlExhibitorPreview.getTag().equals("0")) {
                                    rlExhibitorPreview.setTag("1");
                                    YoYo.with(Techniques.SlideInDown)
                                            .duration(500)
                                            .withListener(new Animator.AnimatorListener() {
                                                @Override
                                                public void onAnimationStart(Animator animation) {
                                                    rlExhibitorPreview.setVisibility(View.VISIBLE);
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
                                            .playOn(rlExhibitorPreview);
                                }
                            } else {
                                // When no exhibitor matches, the preview slides out and its tag
                                // goes back to "0" at the end of the animation.
                                YoYo.with(Techniques.SlideOutUp)
                                        .duration(500)
                                        .withListener(new Animator.AnimatorListener() {
                                            @Override
                                            public void onAnimationStart(Animator animation) {

                                            }

                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                rlExhibitorPreview.setTag("0");
                                                rlExhibitorPreview.setVisibility(View.GONE);
                                            }

                                            @Override
                                            public void onAnimationCancel(Animator animation) {

                                            }

                                            @Override
                                            public void onAnimationRepeat(Animator animation) {

                                            }
                                        })
                                        .playOn(rlExhibitorPreview);
                            }
                        }
                    }

                    if(getArguments() != null) {
                    }
                    break;
                }
            }
        }
    }

    Map<String, Poly> mapPoly = new HashMap<>();

    /**
     * Repaints the whole overlay from polygonList. Every polygon whose stand code is a substring
     * of code is filled red, and true is returned if at least one matched. For example, code
     * "A120" fills both "A12" and "A120". Boxes and mapPoly entries are rebuilt in the same pass
     * as the first drawing.
     */
    private synchronized boolean polygonSelected(String code) {
        //get clicked polygon coord
        boolean hasFound = false;
        // CLEAR mode erases every overlay pixel to transparent, including any service pins drawn
        // earlier. Pins are only back after drawServizi or drawSelectedServizi runs again.
        canvasPoly.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        for(Polygon polygon : polygonList) {
            pathPoly = new Path();
            pathPoly.reset(); // only needed when reusing this path for a new build
            if(polygon.getCoordinates() != null) {
                String[] pntSplit = polygon.getCoordinates().split(" ");
                Poly poly = new Poly();
                float[] arrayX = new float[pntSplit.length];
                float[] arrayY = new float[pntSplit.length];
                for (int i = 0; i < pntSplit.length; i++) {
                    String pnt = pntSplit[i];
                    String[] coords = pnt.split(",");
                    try {
                        float x = Math.round(worldRatio * Float.parseFloat(coords[0]));
                        float y = Math.round(worldRatio * Float.parseFloat(coords[1]));
                        y = cropHeight - y;
                        arrayX[i] = x;
                        arrayY[i] = y;
                        if (i == 0) {
                            poly.X1 = x;
                            poly.Y1 = y;
                            poly.code = polygon.getCodiceStand();
                            paintPoly.setColor(Color.TRANSPARENT);
                            paintPoly.setTextSize(30);
                            paintPoly.setFakeBoldText(true);
                            pathPoly.moveTo(x, y);
                        } else {
                            pathPoly.lineTo(x, y);
                        }
                        if (i == 2) {
                            poly.X3 = x;
                            poly.Y3 = y;
                            mapPoly.put(polygon.getCodiceStand(), poly);
                        }
                    } catch (NumberFormatException nfe) {
                        Log.e(getTag(), "" + nfe);
                    } catch (ParseException pe) {
                        Log.e(getTag(), "" + pe);
                    }
                }

                Arrays.sort(arrayX);
                Arrays.sort(arrayY);

                poly.X1 = arrayX[0];
                poly.Y1 = arrayY[0];
                poly.X3 = arrayX[arrayX.length - 1];
                poly.Y3 = arrayY[arrayY.length - 1];

                Matrix mMatrix = new Matrix();
                RectF bounds =  new RectF();
                pathPoly.computeBounds(bounds, true);

                mMatrix.postRotate(-180, bounds.centerX(), bounds.centerY());

                paintPoly.setStyle(Paint.Style.STROKE);
                paintPoly.setColor(Color.TRANSPARENT);
                canvasPoly.drawPath(pathPoly, paintPoly);

                paintPoly.setStyle(Paint.Style.FILL);
                paintPoly.setColor(Color.TRANSPARENT);

                // A null stand code is skipped before contains is called. Matching stands are only
                // filled here, without the separate red outline the first pass uses.
                if(polygon.getCodiceStand() != null && code.contains(polygon.getCodiceStand())) {
                    selectedPolygon = polygon.getCodiceStand();
                    paintPoly.setStyle(Paint.Style.FILL);
                    paintPoly.setColor(Color.RED);
                    hasFound = true;
                }
                canvasPoly.drawPath(pathPoly, paintPoly);

                // polyList is not cleared in this method, so each call appends another full set of
                // boxes after the entries already there.
                polyList.add(poly);
            }
        }
        return hasFound;
    }

    /**
     * Parses <pavilion>/gml_srv.xml into points and caches them in pointList. Each point gets at
     * most one pin, drawn for the first service in the argument groups whose code is contained in
     * the point's code.
     */
    private synchronized void drawServizi() {
        gmlServiceParsing(getActivity(), pavilion + "/gml_srv.xml", new FutureCallback<List<Point>>() {
            @Override
            public void onCompleted(Exception e, List<Point> polyList) {
                if(polyList != null) {
                    pointList.clear();
                    pointList.addAll(polyList);
                    if(getArguments() != null) {
                        // Services of all groups are flattened in group order. When codes overlap,
                        // a service from an earlier group is matched first.
                        List<ServiceResponse> serviziList = getArguments().getParcelableArrayList("servizi");
                        if(serviziList != null && serviziList.size() > 0) {
                            List<Service> serList = new ArrayList<Service>();
                            for(ServiceResponse servizi : serviziList) {
                                serList.addAll(servizi.getServizi());
                            }

                            for(Point point : polyList) {
                                for(Service servizio : serList) {
                                    // Substring test: a point coded "S10" matches the service
                                    // "S10" and also "S1", so list order decides which pin it
                                    // gets.
                                    if(!point.getCodice().contains(servizio.getCodice())) continue;
                                    // The scaled and flipped point is used as the pin bitmap's
                                    // top-left corner, not its centre, so the pin sits below and
                                    // to the right of the point.
                                    float X = Math.round(worldRatio * point.getX());
                                    float Y = Math.round(worldRatio * point.getY());
                                    Y = cropHeight - Y;
                                    Log.e(getTag(), "" + X + " = " + Y);
                                    paintPoly.setColor(Color.RED);
                                    // Uses the masterId and color fields set on each service in
                                    // servizi to choose the icon file and the circle colour.
                                    canvasPoly.drawBitmap(getServiziBitmap(servizio.masterId, servizio.color), X, Y, paintPoly);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Draws pins for one group only, in a fixed colour string, from the points cached by the last
     * drawServizi. The overlay is not cleared first, so these pins go on top of what is already
     * drawn. pointList stays empty until a service parse has completed.
     */
    private void drawSelectedServizi(ServiceResponse selectedServices) {
        for(Point point : pointList) {
            for(Service servizio : selectedServices.getServizi()) {
                if(!point.getCodice().contains(servizio.getCodice())) continue;
                float X = Math.round(worldRatio * point.getX());
                float Y = Math.round(worldRatio * point.getY());
                Y = cropHeight - Y;
                Log.e(getTag(), "" + X + " = " + Y);
                paintPoly.setColor(Color.RED);
                canvasPoly.drawBitmap(getServiziBitmap(servizio.masterId, "#fcac3a"), X, Y, paintPoly);
                break;
            }
        }
    }

    /**
     * Builds one pin bitmap: a filled circle of pinSize diameter in the top-left of a square that
     * is padding/2 = 4 px larger, with the icon inset by padding on top. For example, if dpToPx
     * returns 54, the bitmap is 58x58, the circle fills (0,0)-(54,54) and the icon is drawn in
     * (8,8)-(46,46).
     */
    private synchronized Bitmap getServiziBitmap(String masterId, String color) {
        float pinSize = CommonMethods.dpToPx(getActivity(), 18f);
        Log.e(getTag(), masterId + " pinSize: " + pinSize);
        int padding = 8;
        Bitmap bitmap;
        Bitmap bitmapCanvas = Bitmap.createBitmap((int) pinSize + (padding / 2), (int) pinSize + (padding / 2), Bitmap.Config.ARGB_4444);

        Canvas canvas = new Canvas(bitmapCanvas);
        RectF rect = new RectF(0, 0, (int) pinSize, (int) pinSize);

        Paint paint = new Paint();
        if(color != null) {
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse. A
            // null colour falls back to black.
            paint.setColor(Color.parseColor(color));
        } else {
            paint.setColor(Color.BLACK);
        }

        Drawable drawable;
        Resources res = getResources();
        // Icons are cached as <cache>/<masterId>.png. decodeFile returns null when the file is
        // missing or cannot be decoded, and the bundled pin resource is used instead.
        File file = new File(StorageUtils.getCacheDirectory(getActivity()), masterId + ".png");
        if((bitmap = BitmapFactory.decodeFile(file.getAbsolutePath())) != null) {
            drawable = new BitmapDrawable(res, Bitmap.createScaledBitmap(bitmap, (int) pinSize, (int) pinSize, false));
        } else {
            bitmap = BitmapFactory.decodeResource(res, R.drawable.ic_mastermap_pin);
            drawable = new BitmapDrawable(res, Bitmap.createScaledBitmap(bitmap, (int) pinSize, (int) pinSize, false));
        }

        drawable.setBounds(padding, padding, (int) pinSize - padding, (int) pinSize - padding);
        // The circle and the oval share the same bounding square and paint, so both cover the same
        // disc.
        canvas.drawCircle(rect.centerX(), rect.centerY(), rect.width() / 2, paint);
        canvas.drawOval(rect, paint);
        drawable.draw(canvas);

        return bitmapCanvas;
    }

    /**
     * Callback contract: (null, info) when the file is read, (e, null) when reading fails, and
     * (null, null) at once on the calling thread when map_info_<masterId>.json is absent.
     */
    public void mapPavilionInfo(final Context context, String masterId, final FutureCallback<PavilionInfo> callback) {
        File map_info = new File(StorageUtils.getCacheDirectory(context) + File.separator + "/map_info_" + masterId + ".json");
        if(map_info.exists()) {
            Ion.with(context).load("file://" + map_info.getAbsolutePath()).as(new TypeToken<PavilionInfo>(){}).setCallback(new FutureCallback<PavilionInfo>() {
                @Override
                public void onCompleted(Exception e, PavilionInfo result) {
                    if(e == null) {
                        callback.onCompleted(null, result);
                    } else {
                        callback.onCompleted(e, null);
                    }
                }
            });
        } else {
            callback.onCompleted(null, null);
        }
    }

    /**
     * Reads <cache>/<polygon> as text and hands it to GMLParser.parseGML. A missing file or a
     * parse failure gives a null list, with the parse failure logged.
     */
    public void gmlPavilionParsing(final Context context, String polygon, final FutureCallback<List<Polygon>> callback) {
        File file = new File(StorageUtils.getCacheDirectory(context) + File.separator + polygon);
        if(file.exists()) {
            Ion.with(context).load("file://" + file.getAbsolutePath()).asString().setCallback(new FutureCallback<String>() {
                @Override
                public void onCompleted(Exception e, String result) {
                    if(e == null) {
                        try {
                            List<Polygon> list = GMLParser.parseGML(result);
                            callback.onCompleted(null, list);
                        } catch (Exception ex) {
                            callback.onCompleted(e, null);
                            Log.e("gmlParsing", "" + ex.toString());
                        }
                    } else {
                        callback.onCompleted(e, null);
                    }
                }
            });
        } else {
            callback.onCompleted(null, null);
        }
    }

    /**
     * Reads service.json as a list of groups. For each group it starts a background download of
     * the group's image into the cache root if that file is missing, then sets every service's
     * masterId to the group id and its color to the group colour when one is set. Groups come back
     * in their original order. When Ion gives no error and a null result, the callback is not
     * called.
     */
    public void servizi(final Context context, final FutureCallback<List<ServiceResponse>> callback) {
        File service = new File(StorageUtils.getCacheDirectory(context) + File.separator + "service.json");
        if(service.exists()) {
            Ion.with(context).load("file://" + service.getAbsolutePath()).as(new TypeToken<List<ServiceResponse>>(){}).setCallback(new FutureCallback<List<ServiceResponse>>() {
                @Override
                public void onCompleted(Exception e, List<ServiceResponse> result) {
                    if(e == null) {
                        if(result != null) {
                            try {
                                List<ServiceResponse> list = new ArrayList<ServiceResponse>();
                                for(ServiceResponse servizi : result) {
                                    String url = servizi.getImage();
                                    // The cache file name is the URL's last path segment, so
                                    // "a/b/icon.png" is stored as "icon.png". A group with a null
                                    // image URL raises an exception here, which the catch below
                                    // turns into a null result.
                                    final String fileName = url.substring(url.lastIndexOf('/') + 1, url.length());
                                    File file = new File(StorageUtils.getCacheDirectory(context) + File.separator + fileName);
                                    if(!file.exists()) {
                                        // The download does not hold up the callback: the group
                                        // list is returned whether or not its image has finished
                                        // downloading.
                                        downloadMapService(context, url, file, new FutureCallback<Boolean>() {
                                            @Override
                                            public void onCompleted(Exception e, Boolean aBoolean) {
                                                if(aBoolean) {
                                                    Log.e("servizi", fileName + " downloaded.");
                                                }
                                            }
                                        });
                                    }

                                    List<Service> l = new ArrayList<Service>();
                                    for(Service serv : servizi.getServizi()) {
                                        serv.masterId = servizi.getId();
                                        if(servizi.getColore() != null) {
                                            serv.color = servizi.getColore();
                                        }
                                        l.add(serv);
                                    }
                                    list.add(servizi);
                                }
                                callback.onCompleted(null, list);
                            } catch (Exception ex) {
                                callback.onCompleted(e, null);
                                Log.e("servizi", "" + ex.toString());
                            }
                        }
                    } else {
                        callback.onCompleted(e, null);
                    }
                }
            });
        } else {
            callback.onCompleted(null, null);
        }
    }

    /**
     * Replaces any existing file at the target, or creates its parent directory (one level, via
     * mkdir) when the file is absent. Then Ion streams the URL body into the file. The callback
     * gets true only when Ion reports no error.
     */
    private void downloadMapService(final Context context, String url, File file, final FutureCallback<Boolean> callback) {
        if(file.exists()) {
            if(file.delete()) {
                System.err.println(file.getName() + " removing before download it.");
            }
        } else {
            String path = file.getAbsolutePath();
            path = path.substring(0, path.lastIndexOf(File.separator));
            File appRootDir = new File(path);
            if(appRootDir.mkdir()) {
                System.err.println("folder created.");
            }
        }

        Ion.with(context)
                .load(url)
                .write(file)
                .setCallback(new FutureCallback<File>() {
                    @Override
                    public void onCompleted(Exception e, final File file) {
                        if(e == null) {
                            System.err.println(file.getAbsolutePath());
                            callback.onCompleted(e, true);
                        } else {
                            callback.onCompleted(e, false);
                            Log.e("downloadMapService", e.toString());
                        }
                    }
                });
    }

    /**
     * Same flow as gmlPavilionParsing, except the text goes to GMLParser.parseGMLPoint and yields
     * service points.
     */
    public void gmlServiceParsing(final Context context, String polygon, final FutureCallback<List<Point>> callback) {
        File file = new File(StorageUtils.getCacheDirectory(context) + File.separator + polygon);
        if(file.exists()) {
            Ion.with(context).load("file://" + file.getAbsolutePath()).asString().setCallback(new FutureCallback<String>() {
                @Override
                public void onCompleted(Exception e, String result) {
                    if(e == null) {
                        try {
                            List<Point> list = GMLParser.parseGMLPoint(result);
                            callback.onCompleted(null, list);
                        } catch (Exception ex) {
                            callback.onCompleted(e, null);
                            Log.e("gmlParsing", "" + ex.toString());
                        }
                    } else {
                        callback.onCompleted(e, null);
                    }
                }
            });
        } else {
            callback.onCompleted(null, null);
        }
    }

    /*
    * Database
    */
    private Exibitor getExibitor(Cursor cursor) {
        // Copies one cursor row into an Exibitor by column name. The cursor must already be
        // positioned on a row.
        Exibitor exhb = new Exibitor();
        String masterId 		= cursor.getString(cursor.getColumnIndex("id"));
        String name 			= cursor.getString(cursor.getColumnIndex("descrizione"));
        String phone 			= cursor.getString(cursor.getColumnIndex("telefono"));
        String mail 			= cursor.getString(cursor.getColumnIndex("email"));
        String address 			= cursor.getString(cursor.getColumnIndex("indirizzo"));
        String city 			= cursor.getString(cursor.getColumnIndex("citta"));
        String state 			= cursor.getString(cursor.getColumnIndex("stato"));
        String code 			= cursor.getString(cursor.getColumnIndex("codice"));
        String web_site 		= cursor.getString(cursor.getColumnIndex("sitoweb"));
        String cap 				= cursor.getString(cursor.getColumnIndex("cap"));
        String fax 				= cursor.getString(cursor.getColumnIndex("fax"));
        String parent_id 		= cursor.getString(cursor.getColumnIndex("id_padre"));
        String stand_code 		= cursor.getString(cursor.getColumnIndex("codice_stand"));
        String pavilion_code 	= cursor.getString(cursor.getColumnIndex("codice_padiglione"));
        String flg_associato 	= cursor.getString(cursor.getColumnIndex("flg_associato"));
        String ibag_available 	= cursor.getString(cursor.getColumnIndex("ibag_available"));

        exhb.setId(masterId);
        exhb.setDescrizione(name);
        exhb.setTelefono(phone);
        exhb.setEmail(mail);
        exhb.setIndirizzo(address);
        exhb.setCitta(city);
        exhb.setStato(state);
        exhb.setCodice(code);
        exhb.setSitoweb(web_site);
        exhb.setCap(cap);
        exhb.setFax(fax);
        exhb.setCodiceStand(stand_code);
        exhb.setCodicePadiglione(pavilion_code);
        exhb.setFlg_associato(flg_associato);
        exhb.setIbag_available(ibag_available);

        return exhb;
    }

    /**
     * Looks up an exhibitor by both pavilion code and stand code as selection arguments. It
     * returns the first matching row, or null when there is none. String.valueOf turns a null code
     * into the text "null".
     */
    public synchronized Exibitor getExhibitorByPavilion(String pavilion, String stand) {
        Cursor cursor = getActivity().getContentResolver().query(
                DBBaseColumns.Exibitor.CONTENT_URI,
                null, "codice_padiglione=? AND " +
                        "codice_stand=?",
                new String[] { String.valueOf(pavilion), String.valueOf(stand) }, null);
        if(cursor != null && cursor.getCount() > 0) {
            // A fresh cursor sits before the first row, so moveToNext lands on the first result.
            // Any further matches are ignored.
            if(cursor.moveToNext()) {
                return getExibitor(cursor);
            }
        }
        return null;
    }
}
