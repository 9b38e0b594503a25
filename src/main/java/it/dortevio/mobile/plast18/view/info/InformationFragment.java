/*
 * Shows a list of general information entries, loaded from the server or, when offline, from a
 * JSON copy cached on the device, and opens a web page or a detail screen for the tapped entry.
 * onActivityCreated builds the loading toast, calls INFO to fetch the data and fill the list, and
 * shows a help overlay until the user has dismissed it once. That choice is kept in defaults under
 * the fragment tag plus "Help". onStart sets up the shared action bar each time the fragment
 * becomes visible. InformationAdapter renders the rows and handles taps, and its filter narrows
 * the rows by title in the stored language.
 */
package it.dortevio.mobile.plast18.view.info;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.nineoldandroids.animation.Animator;

import it.dortevio.mobile.plast18.R;
import it.dortevio.mobile.plast18.manager.CommonMethods;
import it.dortevio.mobile.plast18.manager.StorageUtils;
import it.dortevio.mobile.plast18.models.info.Body;
import it.dortevio.mobile.plast18.models.info.GenericInfo;
import it.dortevio.mobile.plast18.models.info.Header;
import it.dortevio.mobile.plast18.models.info.InfoResponse;
import it.dortevio.mobile.plast18.models.info.Res;
import it.dortevio.mobile.plast18.models.menu.Menu;
import it.dortevio.mobile.plast18.view.BaseFragment;
import it.dortevio.mobile.plast18.view.HomeActivity;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.steamcrafted.loadtoast.LoadToast;

/**
 * Expects its arguments to hold the "menu" entry used for the title; the same arguments bundle is
 * extended and handed on when a row opens a web page.
 */
public class InformationFragment extends BaseFragment {
    /**
     * Created in onActivityCreated and used by INFO's callbacks to show progress, success or
     * error, so INFO must run only after it is set.
     */
    private LoadToast loadToast;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_informations, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps this fragment instance across configuration changes instead of recreating it, so
        // loadToast survives a rotation.
        setRetainInstance(true);

        loadToast = new LoadToast(getActivity());
        loadToast.setText(getString(R.string.Loading));
        loadToast.setTranslationY(100);
        // The stored color must be a string Color.parseColor accepts, such as "#RRGGBB", because
        // parseColor throws IllegalArgumentException otherwise; with no stored value the toast
        // keeps its default background.
        String exhibitor_background = CommonMethods.getStringFromDefaults(getActivity(), "exhibitor_background");
        if (exhibitor_background != null) {
            loadToast.setBackgroundColor(Color.parseColor(exhibitor_background));
        }
        loadToast.setTextColor(Color.BLACK).setProgressColor(Color.WHITE);

        ((HomeActivity)getActivity()).getResideMenu().addIgnoredView(getView());

        Bundle extras = getArguments();
        // INFO needs loadToast from above and getView(), which is available here because
        // onActivityCreated runs after onCreateView.
        INFO();

        // Tapping the overlay dismisses it for good; the listener passes the overlay itself to
        // hideHelp as the view to animate out.
        getView().findViewById(R.id.relativeLayoutHelp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideHelp(v);
            }
        });
        // The flag is written by hideHelp, so the overlay appears on each visit until it has been
        // dismissed once; it is keyed by fragment tag, so fragments with different tags track it
        // separately.
        if(!CommonMethods.getBooleanFromDefaults(getActivity(), getTag() + "Help"))showHelp();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rebuilt on every start because the action bar is shared with other fragments, such as
        // WebviewFragment, that install their own custom views.
        initActionBar();
        mListener.hideTab();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A stored meeting id makes HomeActivity open that match-making meeting, but only when a
        // "qr_code" value is also stored.
        String mm_open_meeting = CommonMethods.getStringFromDefaults(getActivity(), "mm_open_meeting_id");
        if (mm_open_meeting != null) {
            Log.e("mm_open_meeting", "mm_open_meeting_id");
            if (CommonMethods.getStringFromDefaults(getActivity(), "qr_code") != null) {
                ((HomeActivity) getActivity()).openMatchMakingMeeting(CommonMethods.getStringFromDefaults(getActivity(), "mm_open_meeting_id"));
            }
        }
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
     * Inflates a fresh action bar layout, installs it as the custom view and styles its toolbar;
     * the left button closes the keyboard and opens the side menu, and the right button is hidden.
     */
    public void initActionBar() {
        ActionBar actionBar = ((HomeActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        final LayoutInflater inflater = (LayoutInflater) getActivity().getLayoutInflater();
        View customView = inflater.inflate(R.layout.actionbar, null);
        ((HomeActivity) getActivity()).getResideMenu().addIgnoredView(customView);
        actionBar.setCustomView(customView);

        // Once setCustomView has run, the inflated view's parent is the support Toolbar, so this
        // cast depends on the line above.
        Toolbar toolbar = (Toolbar) customView.getParent();
        final TextView textViewTitle = (TextView) customView.findViewById(R.id.textViewTitle);
        CommonMethods.toolbarBackground(getActivity(), toolbar, textViewTitle);
        toolbar.setContentInsetsAbsolute(0, 0);

        Bundle extras = getArguments();
        Menu object = null;
        if (extras != null) {
            object = extras.getParcelable("menu");
            if (object != null) {
                // Only language values containing "it" or "en" set a title, using the label or the
                // alternate label lowercased in the default locale; for any other value the
                // layout's own title text stays.
                String language = CommonMethods.getStringFromDefaults(getActivity(), "language");
                if (language.contains("it")) {
                    textViewTitle.setText("" + object.getLabel().toLowerCase(Locale.getDefault()));
                } else if (language.contains("en")) {
                    textViewTitle.setText("" + object.getLabelAlt().toLowerCase(Locale.getDefault()));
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
        // INVISIBLE rather than GONE keeps the button's space in the layout, and its click
        // listener does nothing.
        imageButtonRightMenu.setVisibility(View.INVISIBLE);
        imageButtonRightMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Adapter over the entries; the same list object is passed to ArrayAdapter, so clear() and
     * add() from the filter change what getCount and getItem read.
     */
    private class InformationAdapter extends ArrayAdapter<GenericInfo> {
        private Activity activity;
        private List<GenericInfo> list;

        public InformationAdapter(Activity context, int resource, List<GenericInfo> exhibitor_list) {
            super(context, resource, exhibitor_list);
            this.activity = context;
            this.list = exhibitor_list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public GenericInfo getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a new row on every call instead of reusing convertView, alternating layouts by
         * position: even positions such as 0 and 2 use the first row layout, odd ones the second.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = activity.getLayoutInflater();
            View row = null;
            if ((position % 2) == 0) {
                row = inflater.inflate(R.layout.listview_row_information1, null);
            } else {
                row = inflater.inflate(R.layout.listview_row_information2, null);
            }

            SimpleDraweeView imageViewThumb = (SimpleDraweeView) row.findViewById(R.id.imageViewThumb);
            SimpleDraweeView imageViewIcon = (SimpleDraweeView) row.findViewById(R.id.imageViewIcon);
            TextView textViewTitle = (TextView) row.findViewById(R.id.textViewTitle);

            GenericInfo object = getItem(position);
            if (object != null) {
                // The title follows the stored language, as in the action bar; each image is set
                // only when its URI string is present, otherwise the layout's default stays.
                String language = CommonMethods.getStringFromDefaults(getActivity(), "language");
                if (language.contains("it")) {
                    textViewTitle.setText("" + object.getTitle().toLowerCase(Locale.getDefault()));
                } else if (language.contains("en")) {
                    textViewTitle.setText("" + object.getTitleAlt().toLowerCase(Locale.getDefault()));
                }

                if (object.getImg() != null) {
                    Uri imageUri = Uri.parse(object.getImg());
                    imageViewThumb.setImageURI(imageUri);
                }
                if (object.getIcon() != null) {
                    Uri imageUri = Uri.parse(object.getIcon());
                    imageViewIcon.setImageURI(imageUri);
                }
            }
            // The entry is kept as the row's tag so the click listener can read it back from the
            // clicked view.
            row.setTag(object);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() != null) {
                        GenericInfo object = (GenericInfo) v.getTag();
                        if (object != null) {
                            String url = null;
                            // The link is chosen by language: "it" reads url, "en" reads urlAlt,
                            // and any other language leaves it null, so the detail screen opens.
                            String language = CommonMethods.getStringFromDefaults(getActivity(), "language");
                            if(language.contains("it")){
                                url = object.getUrl();
                            }else if(language.contains("en")){
                                url = object.getUrlAlt();
                            }
                            if (url != null) {
                                // A non-blank link opens WebviewFragment; a link of only spaces,
                                // like "  ", trims to length 0 and goes to the detail screen
                                // instead, the same as a null link.
                                if (url.trim().length() > 0) {
                                    // This fragment's own arguments are extended with the entry
                                    // and link and handed on, so the "menu" entry travels along
                                    // too; if this fragment has no arguments, the tap does
                                    // nothing.
                                    Bundle extras = getArguments();
                                    if (extras != null) {
                                        extras.putParcelable("generic_info", object);
                                        extras.putString("url", url);

                                        WebviewFragment fragment = new WebviewFragment();
                                        fragment.setArguments(extras);
                                        mListener.setContentFragment(fragment, true);
                                    }
                                } else {
                                    InformationDetailsFragment fragment = new InformationDetailsFragment();

                                    // The detail screen gets a fresh bundle holding only the
                                    // entry.
                                    Bundle extras = new Bundle();
                                    extras.putParcelable("generic_info", object);
                                    fragment.setArguments(extras);
                                    mListener.setContentFragment(fragment, true);
                                }
                            } else {
                                InformationDetailsFragment fragment = new InformationDetailsFragment();

                                Bundle extras = new Bundle();
                                extras.putParcelable("generic_info", object);
                                fragment.setArguments(extras);
                                mListener.setContentFragment(fragment, true);
                            }
                        }
                    }
                }
            });
            return row;
        }

        // *************************
        //          FILTER
        // *************************
        private Filter filter;

        @Override
        public Filter getFilter() {
            // Built once, on first request, from the list as it is at that moment; later calls
            // return the same filter.
            if (filter == null) filter = new AppFilter<GenericInfo>(list);
            return filter;
        }

        /**
         * Filters against its own copy of the entries, so the full set is still available after
         * publishResults has cleared and refilled the adapter's list.
         */
        private class AppFilter<T> extends Filter {
            private ArrayList<GenericInfo> sourceObjects;

            public AppFilter(List<GenericInfo> objects) {
                sourceObjects = new ArrayList<GenericInfo>();
                synchronized (this) {
                    sourceObjects.addAll(objects);
                }
            }

            @Override
            protected FilterResults performFiltering(CharSequence chars) {
                // Matching is a case-insensitive substring test on the title for the stored
                // language: "fie" matches a title "Fiera Info" because both sides are lowercased.
                // With any other language no entry matches, and an empty query returns the whole
                // copied set, which restores the full list.
                String filterSeq = chars.toString().toLowerCase();
                FilterResults result = new FilterResults();
                if (filterSeq != null && filterSeq.length() > 0) {
                    ArrayList<GenericInfo> filter = new ArrayList<GenericInfo>();
                    for (GenericInfo object : sourceObjects) {
                        String language = CommonMethods.getStringFromDefaults(getActivity(), "language");
                        if (language.contains("it")) {
                            if (object.getTitle().toString().toLowerCase().contains(filterSeq))
                                filter.add(object);

                        } else if (language.contains("en")) {
                            if (object.getTitleAlt().toString().toLowerCase().contains(filterSeq))
                                filter.add(object);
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
                // Replaces the adapter's contents with the filtered entries one by one, then marks
                // the data invalid so the list view redraws.
                ArrayList<T> filtered = (ArrayList<T>) results.values;
                notifyDataSetChanged();
                clear();
                for (int i = 0, l = filtered.size(); i < l; i++)
                    add((GenericInfo) filtered.get(i));
                notifyDataSetInvalidated();
            }
        }
    }

    // *************************************************************************************************************************************************************************************
    // **********                                      SERVER INFO
    // *************************************************************************************************************************************************************************************
    private void INFO() {
        // With a connection it posts the request and refreshes the cache; without one it falls
        // back to the cached file, and if that file does not exist no toast is shown and the list
        // stays empty.
        if (CommonMethods.isConnectingToInternet(getActivity())) {

            loadToast.show();

            // The body has the form {"req": {...}}: it names the domain, app, service and
            // operation, and carries a header with the showExpoCode setting.
            JsonObject req = new JsonObject();
            req.addProperty("dom", "FVME");
            req.addProperty("app", "fieraVME");
            req.addProperty("srv", "INFO");
            req.addProperty("op", "getGenericInfo");

            JsonObject header = new JsonObject();
            header.addProperty("showExpoCode", CommonMethods.showExpoCode);
            req.add("header", header);

            JsonObject jsonObject = new JsonObject();
            jsonObject.add("req", req);

            // Ion posts the body to CommonMethods.baseURL and parses the reply into InfoResponse;
            // the callback runs when the request completes, which may be after the view is gone.
            Ion.with(this).load("POST", CommonMethods.baseURL).setJsonObjectBody(jsonObject).as(new TypeToken<InfoResponse>() {}).setCallback(new FutureCallback<InfoResponse>() {
                @Override
                public void onCompleted(Exception e, InfoResponse info) {
                    // When checkException returns true the result is processed and the toast shows
                    // success; otherwise the toast shows an error and nothing else changes.
                    if (CommonMethods.checkException(getActivity(), e)) {
                        loadToast.success();

                        if (info != null) {
                            // WRITE JSON FILE TO DEVICE
                            Gson gson = new Gson();
                            // The parsed response is serialized again with Gson, so the cache
                            // holds what the InfoResponse model keeps rather than the raw reply;
                            // the offline branch reads this file back into the same type.
                            String json = gson.toJson(info);
                            // A failed write is only printed, and the list is still filled from
                            // the response below.
                            try {
                                File file = new File(StorageUtils.getCacheDirectory(getActivity()), "/information.json");
                                FileWriter fw = new FileWriter(file.getAbsoluteFile());
                                fw.write(json);
                                fw.close();
                            } catch (IOException ioe) {
                                ioe.printStackTrace();
                            }

                            // Each level of the response is checked in turn, and the first null
                            // one is logged under the fragment tag.
                            Res res = info.getRes();
                            if (res != null) {
                                Header header = res.getHeader();
                                if (header != null) {
                                    Body body = header.getBody();
                                    if (body != null) {
                                        List<GenericInfo> genericInfo = body.getGenericInfos();
                                        if (genericInfo != null) {
                                            // An empty list leaves the list view as it was, and
                                            // the getView() check skips the update if the view was
                                            // destroyed while the request ran.
                                            if(genericInfo.size() > 0 && getView() != null){
                                                ListView listView = (ListView) getView().findViewById(R.id.listView);
                                                InformationAdapter menuAdapter = new InformationAdapter(getActivity(), 0, genericInfo);
                                                listView.setAdapter(menuAdapter);
                                            }

                                        } else {
                                            Log.e(getTag(), "List<GenericInfo> is null");
                                        }
                                    } else {
                                        Log.e(getTag(), "Body is null");
                                    }
                                } else {
                                    Log.e(getTag(), "Header is null");
                                }
                            } else {
                                Log.e(getTag(), "Res is null");
                            }
                        } else {
                            Log.e(getTag(), "InfoResponse is null");
                        }

                    } else {
                        loadToast.error();
                    }
                }
            });
        } else {
            // Same file name as the cache written by the online branch.
            File infoFile = new File(StorageUtils.getCacheDirectory(getActivity()), "/information.json");
            if (infoFile.exists()) {
                loadToast.show();
                Ion.with(this).load("file://" + infoFile.getAbsolutePath()).as(new TypeToken<InfoResponse>() {}).setCallback(new FutureCallback<InfoResponse>() {
                    @Override
                    public void onCompleted(Exception e, InfoResponse info) {
                        if (CommonMethods.checkException(getActivity(), e)) {
                            loadToast.success();

                            if (info != null) {
                                Res res = info.getRes();
                                if (res != null) {
                                    Header header = res.getHeader();
                                    if (header != null) {
                                        Body body = header.getBody();
                                        if (body != null) {
                                            List<GenericInfo> genericInfo = body.getGenericInfos();
                                            if (genericInfo != null) {
                                                // Same walk through the response as the online
                                                // branch, filling the list only when it has entries.
                                                if(genericInfo.size() > 0){
                                                    ListView listView = (ListView) getView().findViewById(R.id.listView);
                                                    InformationAdapter menuAdapter = new InformationAdapter(getActivity(), 0, genericInfo);
                                                    listView.setAdapter(menuAdapter);
                                                }

                                            } else {
                                                Log.e(getTag(), "List<GenericInfo> is null");
                                            }
                                        } else {
                                            Log.e(getTag(), "Body is null");
                                        }
                                    } else {
                                        Log.e(getTag(), "Header is null");
                                    }
                                } else {
                                    Log.e(getTag(), "Res is null");
                                }
                            } else {
                                Log.e(getTag(), "InfoResponse is null");
                            }
                        } else {
                            loadToast.error();
                        }
                    }
                });
            }
        }
    }

    // *************************************************************************************************************************************************************************************
    // **********                                      HELP
    // *************************************************************************************************************************************************************************************
    private void showHelp() {
        // Runs a 500 ms slide-in on the help overlay; the overlay becomes visible only when the
        // animation starts, and the getView() check covers the view being gone by then.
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

    private void hideHelp(View v) {
        // The flag is written before the animation, so the overlay counts as dismissed even if the
        // animation never finishes.
        CommonMethods.writeToDefaults(getActivity(), getTag() + "Help", true);
        // After the 500 ms slide-out the overlay is set INVISIBLE, so it stays hidden when the
        // animation ends.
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
}
