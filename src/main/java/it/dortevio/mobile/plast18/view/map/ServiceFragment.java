/*
 * Shows a map screen where each service category from the fragment arguments becomes a tappable
 * tile, and tapping tiles highlights the matching map points on a drawn overlay. onActivityCreated
 * builds one shared 1080x1920 bitmap with its Canvas and Paint. It then creates one tile per
 * ServiceResponse and downloads a GML document, whose parsed points are drawn once in full and
 * kept in pointList. Each tile click clears that same bitmap and redraws only the points whose
 * codice matches a service of a selected category. Clicks therefore show no points until the
 * download has filled pointList. onStart sets up the custom action bar title and menu buttons.
 */
package it.dortevio.mobile.plast18.view.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import it.dortevio.mobile.plast18.R;
import it.dortevio.mobile.plast18.gml.GMLParser;
import it.dortevio.mobile.plast18.gml.geometry.Point;
import it.dortevio.mobile.plast18.manager.CommonMethods;
import it.dortevio.mobile.plast18.models.menu.Menu;
import it.dortevio.mobile.plast18.models.service.Service;
import it.dortevio.mobile.plast18.models.service.ServiceResponse;
import it.dortevio.mobile.plast18.view.BaseFragment;
import it.dortevio.mobile.plast18.view.HomeActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The download callback and the tile click listeners share this fragment's drawing state; both
 * paint into bg through canvas and show it as the background of linearLayoutCanvas.
 */
public class ServiceFragment extends BaseFragment {
    private LinearLayout linearLayoutCanvas;
    private SimpleDraweeView masterMap;
    private RelativeLayout relativeLayout;
    private LinearLayout linearLayoutRoot;
    Bitmap bg;
    Paint paint;
    Canvas canvas;
    Path path;
    List<Point> pointList;
    int counter = 1;
    boolean showAll = true;
    private int zoomLevel_indicator = 1;
    /**
     * Holds one flag per ServiceResponse, indexed by its index field, and kept in step with that
     * response's clicked value on each tile toggle.
     */
    boolean[] clickStatus;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates here; all views are looked up and filled in onActivityCreated, once
        // getView() can return them.
        View rootView = inflater.inflate(R.layout.fragment_service, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps the fragment instance across activity recreation; onActivityCreated still runs
        // again and rebuilds the bitmap and the tiles.
        setRetainInstance(true);
        ((HomeActivity) getActivity()).getResideMenu().addIgnoredView(getView());
        linearLayoutRoot = (LinearLayout) getView().findViewById(R.id.linearLayoutRoot);
        masterMap = (SimpleDraweeView) getView().findViewById(R.id.masterMap);
        relativeLayout = (RelativeLayout) getView().findViewById(R.id.relativeLayout);
        linearLayoutCanvas = (LinearLayout) getView().findViewById(R.id.linearLayoutCanvas);
        // Fixed 1080x1920 overlay surface; point coordinates are drawn straight into it, so
        // circles whose offset centre falls outside this area are not visible.
        bg = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bg);
        // Clears to fully transparent, so only the drawn circles cover the map image beneath.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        // Orange is the starting fill, used for points whose codice has none of the recognised
        // markers.
        paint.setColor(Color.parseColor("#fcac3a"));
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // When arguments are present they must hold this list, since its size is read right
            // away without a null check.
            final ArrayList<ServiceResponse> serviceResponses = bundle.getParcelableArrayList("serviceResponse");
            Log.e(getTag(), "" + serviceResponses.size());
            String masterTile = CommonMethods.getStringFromDefaults(getActivity(), "master_map_tiles");
            // With no stored tile address, the master map image is left unset.
            if (masterTile != null) {
                Uri uri = Uri.parse(masterTile + "");
                masterMap.setImageURI(uri);
            }
            final LinearLayout[] linearLayout = new LinearLayout[serviceResponses.size()];

            // Every entry starts unselected; sr.index ties each response to its slot here.
            clickStatus = new boolean[serviceResponses.size()];
            Arrays.fill(clickStatus, Boolean.FALSE);
            int index = 0;
            for (ServiceResponse sr : serviceResponses) {
                // index and clicked are reset on each response, so a reused object starts
                // unselected and its slot matches its position in the list.
                sr.index = index;
                sr.clicked = 0;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.CENTER;
                params.weight = 1;
                // A fixed 260 px width replaces WRAP_CONTENT; weight 1 lets the tiles share any
                // extra space in the row.
                params.width = 260;
                linearLayout[index] = new LinearLayout(getActivity());
                // The response rides on the tile as its tag, so the click listener can tell which
                // category was tapped.
                linearLayout[index].setTag(sr);
                linearLayout[index].setOrientation(LinearLayout.VERTICAL);
                linearLayout[index].setGravity(Gravity.CENTER_HORIZONTAL);
                CommonMethods.setBackground(getActivity(), linearLayout[index], R.drawable.rect_visit);
                linearLayout[index].setLayoutParams(params);
                linearLayoutRoot.addView(linearLayout[index]);
                linearLayout[index].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Each click clears the whole overlay first and then redraws the circles
                        // of every category still selected; deselecting a tile therefore drops its
                        // circles without touching the others.
                        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                        linearLayoutCanvas.setBackgroundDrawable(new BitmapDrawable(bg));
                        if (v.getTag() != null) {
                            final ServiceResponse sr = (ServiceResponse) v.getTag();
                            // clicked toggles between 0 and 1; a selected tile gets a flat orange
                            // background and a deselected one returns to the rect_visit drawable.
                            if (sr.clicked == 0) {
                                sr.clicked = 1;
                                clickStatus[sr.index] = true;
                                v.setBackgroundColor(Color.parseColor("#fcac3a"));
                                counter++;
                            } else {
                                CommonMethods.setBackground(getActivity(), v, R.drawable.rect_visit);
                                sr.clicked = 0;
                                clickStatus[sr.index] = false;
                                counter--;
                            }
                            // Loops over all responses, not just the tapped one, and skips those
                            // not currently selected.
                            for (ServiceResponse srs : serviceResponses) {
                            if (srs.clicked != 1) continue;
                            List<Service> serviceList = srs.getServizi();
                            if (serviceList != null) {
                                // Uses the same vertical offset as the initial draw in the
                                // download callback, so highlighted circles land on the same
                                // spots.
                                int y = 450;
                                // pointList stays null until the GML download has been parsed;
                                // before that, a click only clears the overlay.
                                if (pointList != null) {
                                    paint.setStyle(Paint.Style.FILL);
                                    paint.setColor(Color.parseColor("#fcac3a"));

                                    int fake = 1;
                                    // Each map point is compared by codice against every service
                                    // of the selected category; a point matching several services
                                    // is drawn once per match.
                                    for (Point p : pointList) {

                                        for (Service s : serviceList)
                                            if (p.getCodice().equals(s.getCodice())) {
                                                int x;
                                                // The colour is picked by codice substring: _REC_
                                                // gives magenta, _SIC_ blue, _PRS_ yellow, and
                                                // otherwise the paint's current colour is used. Each
                                                // circle has radius 40 and is shifted by -100 in x
                                                // and +450 in y, so a point at (500, 300) is drawn
                                                // centred at (400, 750).
                                                if (p.getCodice().contains("_REC_")) {
                                                    x = 100;
                                                    paint.setColor(Color.MAGENTA);
                                                    canvas.drawCircle((float) p.getX() - x, (float) p.getY() + y, 40, paint);
                                                } else if (p.getCodice().contains("_SIC_")) {
                                                    x = 100;
                                                    paint.setColor(Color.BLUE);
                                                    canvas.drawCircle((float) p.getX() - x, (float) p.getY() + y, 40, paint);
                                                } else if (p.getCodice().contains("_PRS_")) {
                                                    x = 100;
                                                    paint.setColor(Color.YELLOW);
                                                    canvas.drawCircle((float) p.getX() - x, (float) p.getY() + y, 40, paint);
                                                } else {
                                                    x = 100;
                                                    canvas.drawCircle((float) p.getX() - x, (float) p.getY() + y, 40, paint);
                                                }
                                            }
                                        // refresh the overlay once the last point has been drawn
                                        if (fake == pointList.size()) {
                                            linearLayoutCanvas.setBackgroundDrawable(new BitmapDrawable(bg));
                                        }
                                        // fake counts points from 1, so it equals pointList.size()
                                        // only on the final point; with an empty list the overlay
                                        // is not refreshed here, but it was already set at the
                                        // start of the click.
                                        fake++;
                                    }
                                }
                            }
                            }
                            v.setTag(sr);
                        }
                    }
                });
                // From top to bottom, the tile shows the number of services in the category, its
                // icon and its description.
                TextView textViewTotal = new TextView(getActivity());
                textViewTotal.setTextColor(Color.WHITE);
                textViewTotal.setTypeface(null, Typeface.BOLD);
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params1.gravity = Gravity.CENTER;
                // A null service list counts as zero.
                if (sr.getServizi() != null)
                    textViewTotal.setText("" + sr.getServizi().size());
                else
                    textViewTotal.setText("0");
                textViewTotal.setLayoutParams(params1);
                linearLayout[index].addView(textViewTotal);

                SimpleDraweeView icon = new SimpleDraweeView(getActivity());
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params2.gravity = Gravity.CENTER;
                params2.setMargins(4, 4, 4, 4);
                icon.setLayoutParams(params2);
                // Minimum 48x48, so the icon still has a size while its layout params only wrap
                // content.
                icon.setMinimumHeight(48);
                icon.setMinimumWidth(48);
                // Appending "" turns a null image into the text "null" instead of passing null to
                // Uri.parse.
                Uri uri = Uri.parse(sr.getImage() + "");
                icon.setImageURI(uri);
                linearLayout[index].addView(icon);
                TextView checkedTextView = new TextView(getActivity());
                checkedTextView.setTextColor(Color.WHITE);
                checkedTextView.setTypeface(null, Typeface.BOLD);
                LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params3.gravity = Gravity.CENTER;
                params3.setMargins(4, 0, 4, 0);
                checkedTextView.setLayoutParams(params3);
                checkedTextView.setText("" + sr.getDescrizione());
                linearLayout[index].addView(checkedTextView);
                index++;

            }
        }
        // The GML address comes from stored defaults; Ion loads it as a string and hands either an
        // exception or the text to the callback.
        String masterGmlService = CommonMethods.getStringFromDefaults(getActivity(), "master_map_gml_service");
        Ion.with(this)
                .load(masterGmlService)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // After a failed download nothing is drawn and pointList stays null, so
                        // tile clicks never show points.
                        if (e == null) {
                            try {
                                // Keeps the parsed points for later click redraws as well as
                                // drawing them all now; a parse error is caught and printed,
                                // leaving pointList as it was.
                                pointList = GMLParser.parseGMLPoint(result);
                                int fake = 1;
                                int y = 450;
                                // Draws every point with the same colour rules, offsets and radius
                                // as the click handler.
                                for (Point p : pointList) {
                                    System.err.println("x: " + p.getX() + " y: " + p.getY());
                                    int x;
                                    if (p.getCodice().contains("_REC_")) {
                                        x = 100;
                                        paint.setColor(Color.MAGENTA);
                                        canvas.drawCircle((float) p.getX() - x, (float) p.getY() + y, 40, paint);
                                    } else if (p.getCodice().contains("_SIC_")) {
                                        x = 100;
                                        paint.setColor(Color.BLUE);
                                        canvas.drawCircle((float) p.getX() - x, (float) p.getY() + y, 40, paint);
                                    } else if (p.getCodice().contains("_PRS_")) {
                                        x = 100;
                                        paint.setColor(Color.YELLOW);
                                        canvas.drawCircle((float) p.getX() - x, (float) p.getY() + y, 40, paint);
                                    } else {
                                        x = 100;
                                        canvas.drawCircle((float) p.getX() - x, (float) p.getY() + y, 40, paint);
                                    }
                                    // After the last point, the bitmap is shown and the overlay
                                    // layout is turned 180 degrees; the rotation stays on the
                                    // view, so overlays drawn later by clicks are turned as well.
                                    if (fake == pointList.size()) {
                                        linearLayoutCanvas.setBackgroundDrawable(new BitmapDrawable(bg));
                                        linearLayoutCanvas.setRotation(180);
                                    }
                                    fake++;

                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                });

    }


    @Override
    public void onStart() {
        super.onStart();
        // Rebuilds the action bar on every start; each call inflates a fresh custom view.
        this.initActionBar();
        mListener.showTab(2);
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
     * Replaces the activity's action bar content with the inflated actionbar layout, titled from
     * the menu argument.
     */
    public void initActionBar() {
        ActionBar actionBar = ((HomeActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        // Inflated without a parent; setCustomView attaches it, and the cast below relies on its
        // parent then being a Toolbar.
        View mCustomView = getActivity().getLayoutInflater().inflate(R.layout.actionbar, null);
        ((HomeActivity) getActivity()).getResideMenu().addIgnoredView(mCustomView);
        actionBar.setCustomView(mCustomView);

        Toolbar parent = (Toolbar) mCustomView.getParent();
        TextView textViewTitle = (TextView) mCustomView.findViewById(R.id.textViewTitle);

        CommonMethods.toolbarBackground(getActivity(), parent, textViewTitle);
        // Zero insets let the custom view span the toolbar's full width.
        parent.setContentInsetsAbsolute(0, 0);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            Menu menu = (Menu) bundle.getParcelable("menu");
            if (menu != null) {
                String language = CommonMethods.getStringFromDefaults(getActivity(), "language");
                // The title uses label for Italian and labelAlt for English, lowercased; any other
                // language leaves the layout's own title text. The stored language must be
                // non-null, since contains is called on it.
                if (language.contains("it"))
                    textViewTitle.setText("" + menu.getLabel().toLowerCase(Locale.getDefault()));
                else if (language.contains("en"))
                    textViewTitle.setText("" + menu.getLabelAlt().toLowerCase(Locale.getDefault()));
            }
        }
        final ImageButton imageButtonLeftMenu = (ImageButton) mCustomView.findViewById(R.id.imageButtonLeft);
        CommonMethods.setBackground(getActivity(), imageButtonLeftMenu, R.drawable.button_menu);
        imageButtonLeftMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonMethods.closeKeyBoard(getActivity(), v);
                // open the side menu from the left
                ((HomeActivity) getActivity()).getResideMenu().openMenu(0);

            }
        });
        final ImageButton imageButtonRightMenu = (ImageButton) mCustomView.findViewById(R.id.imageButtonRight);
        CommonMethods.setBackground(getActivity(), imageButtonRightMenu, R.drawable.button_help);
        // The right button is hidden, and its listener does nothing.
        imageButtonRightMenu.setVisibility(View.INVISIBLE);
        imageButtonRightMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        });

    }
}
