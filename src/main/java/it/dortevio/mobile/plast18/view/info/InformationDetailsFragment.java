/*
 * Shows the details of one GenericInfo passed in the arguments under the key "generic_info": an
 * image loaded from its URL, an HTML description, and the title in the action bar.
 * onActivityCreated fills the content and registers this fragment as the scroll view's callbacks,
 * after which onScrollChanged shifts the image by half the scroll offset. The stored language
 * setting chooses between the primary and the Alt fields for both the title and the description.
 * initActionBar, run on each start, installs a custom bar whose left button goes back and whose
 * right button is hidden.
 */
package it.dortevio.mobile.plast18.view.info;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.nineoldandroids.view.ViewHelper;

import it.dortevio.mobile.plast18.R;
import it.dortevio.mobile.plast18.manager.CommonMethods;
import it.dortevio.mobile.plast18.models.info.GenericInfo;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import it.dortevio.mobile.plast18.view.BaseFragment;
import it.dortevio.mobile.plast18.view.HomeActivity;

import java.util.Locale;

public class InformationDetailsFragment extends BaseFragment implements ObservableScrollViewCallbacks {

    private ObservableScrollView mScrollView;
    /**
     * Set to 180 in onActivityCreated; it is read only as the divisor for the alpha in
     * onScrollChanged.
     */
    private int mParallaxImageHeight;
    /**
     * The same thumbnail view that receives the image, kept as a plain View so it can be
     * translated while scrolling.
     */
    private View mImageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_information_details, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setRetainInstance(true);

        ((HomeActivity) getActivity()).getResideMenu().addIgnoredView(getView());

        Bundle bundle = getArguments();
        // Without arguments, or without a GenericInfo, the layout keeps its defaults and no scroll
        // callbacks are registered, so onScrollChanged is not called and the three fields stay
        // unset.
        if (bundle != null) {

            // Extract custom data from bundle
            GenericInfo genericInfo = bundle.getParcelable("generic_info");
            if (genericInfo != null) {
                // A null image URL skips loading and leaves the drawee empty; otherwise the drawee
                // loads the image from the parsed URI.
                if (genericInfo.getImg() != null) {
                    Uri uri = Uri.parse(genericInfo.getImg());
                    final SimpleDraweeView draweeView = (SimpleDraweeView) getView().findViewById(R.id.imageViewThumb);
                    draweeView.setImageURI(uri);
                }

                ((TextView) getView().findViewById(R.id.textViewDescription)).setTextColor(Color.BLACK);

                String language = CommonMethods.getStringFromDefaults(getActivity(), "language");
                // Italian uses getHtmlDescription and English getHtmlDescriptionAlt, each turned
                // into styled text by Html.fromHtml; a language matching neither code leaves the
                // description empty.
                if (language.contains("it")) {
                    ((TextView) getView().findViewById(R.id.textViewDescription)).setText(Html.fromHtml(genericInfo.getHtmlDescription()));

                } else if (language.contains("en")) {
                    ((TextView) getView().findViewById(R.id.textViewDescription)).setText(Html.fromHtml(genericInfo.getHtmlDescriptionAlt()));

                }

                mImageView = getView().findViewById(R.id.imageViewThumb);
                mScrollView = (ObservableScrollView) getView().findViewById(R.id.scroll);
                // From here on, scrolling calls this fragment's onScrollChanged, onDownMotionEvent
                // and onUpOrCancelMotionEvent.
                mScrollView.setScrollViewCallbacks(this);
                mParallaxImageHeight = 180;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        initActionBar();

        // Asks the listener held by BaseFragment to hide its tab each time this fragment starts.
        mListener.hideTab();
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

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        // The image is moved down by scrollY / 2 using integer division, so a scroll of 101 pixels
        // moves it 50, and the image drifts at half the speed of the content above it.
        final int baseColor = getResources().getColor(R.color.color1);
        final float alpha = Math.min(1, (float) scrollY / mParallaxImageHeight);

        // Translate image
        ViewHelper.setTranslationY(mImageView, scrollY / 2);
    }

    /**
     * No action is needed on touch down or release; these overrides only satisfy
     * ObservableScrollViewCallbacks.
     */
    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }


    /****** START ACTION BAR************/

    public void initActionBar() {

        final ActionBar actionBar = ((HomeActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        LayoutInflater inflater = (LayoutInflater) getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.actionbar, null);

        ((HomeActivity) getActivity()).getResideMenu().addIgnoredView(view);

        actionBar.setCustomView(view);

        // The Toolbar parent exists only because setCustomView has just attached the view; it is
        // styled together with the title view.
        Toolbar parent = (Toolbar) view.getParent();
        TextView textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
        CommonMethods.toolbarBackground(getActivity(), parent, textViewTitle);
        parent.setContentInsetsAbsolute(0, 0);


        // Arguments are read again here because the title lives in the action bar, which is
        // rebuilt on every start, while the content is filled only once.
        Bundle bundle = getArguments();
        if (bundle != null) {

            // Extract custom data from bundle
            GenericInfo genericInfo = bundle.getParcelable("generic_info");
            if (genericInfo != null) {
                String language = CommonMethods.getStringFromDefaults(getActivity(), "language");
                if (language.contains("it")) {
                    // The title is lowercased using the device's default locale, so that locale's
                    // casing rules apply to the displayed text.
                    textViewTitle.setText(genericInfo.getTitle().toLowerCase(Locale.getDefault()) + "");

                } else if (language.contains("en")) {
                    textViewTitle.setText(genericInfo.getTitleAlt().toLowerCase(Locale.getDefault()) + "");

                }
            }

        }


        final ImageButton imageButtonLeftMenu = (ImageButton) view.findViewById(R.id.imageButtonLeft);
        CommonMethods.setBackground(getActivity(), imageButtonLeftMenu, R.drawable.button_back);
        imageButtonLeftMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button delegates to the activity's onBackPressed, giving the same
                // result as the system back key.
                getActivity().onBackPressed();
            }
        });

        final ImageButton imageButtonRightMenu = (ImageButton) view.findViewById(R.id.imageButtonRight);
        CommonMethods.setBackground(getActivity(), imageButtonRightMenu, R.drawable.button_help);
        // The help button is still inflated and styled but set INVISIBLE, so it keeps its space in
        // the layout while staying hidden and untouchable.
        imageButtonRightMenu.setVisibility(View.INVISIBLE);
        imageButtonRightMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /****** END ACTION BAR************/


}
