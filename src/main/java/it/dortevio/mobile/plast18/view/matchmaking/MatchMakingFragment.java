/*
 * Shows the matchmaking start screen. Its button opens a QR code scanner fragment with a process
 * argument of 1, and a help overlay appears until the user dismisses it. onActivityCreated wires
 * the views, colors and listeners, and onStart installs a custom action bar through initActionBar
 * each time the fragment becomes visible. showHelp and hideHelp slide the overlay in and out with
 * 500 ms animations, and hideHelp stores a per-tag flag so the overlay stays hidden afterwards.
 * Navigation goes through mListener, the host listener inherited from BaseFragment.
 */
package it.dortevio.mobile.plast18.view.matchmaking;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;

import it.dortevio.mobile.plast18.R;
import it.dortevio.mobile.plast18.manager.CommonMethods;
import it.dortevio.mobile.plast18.view.BaseFragment;
import it.dortevio.mobile.plast18.view.HomeActivity;

public class MatchMakingFragment extends BaseFragment {

    //region BaseFragment
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_match_making, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Keeps this fragment instance across activity re-creation, so onActivityCreated runs
        // again against the new activity and must redo every view lookup and listener below.
        setRetainInstance(true);

        ((HomeActivity)getActivity()).getResideMenu().addIgnoredView(getView());

        LinearLayout linearLayoutMM = (LinearLayout) getView().findViewById(R.id.linearLayoutMM);
        TextView textViewScanQRCode = (TextView) getView().findViewById(R.id.textViewScanQRCode);

        // Header colors are stored strings in the form Color.parseColor accepts, such as #RRGGBB;
        // a null result leaves the layout's own colors in place.
        String header_background = CommonMethods.getStringFromDefaults(getActivity(), "header_background");
        if (header_background != null) linearLayoutMM.setBackgroundColor(Color.parseColor(header_background));
        String header_text = CommonMethods.getStringFromDefaults(getActivity(), "header_text");
        if (header_text != null) textViewScanQRCode.setTextColor(Color.parseColor(header_text));

        getArguments();

        // click del pulsante
        View imageButtonScanQRCode = getView().findViewById(R.id.imageButtonScanQRCode);
        imageButtonScanQRCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                QRCodeScannerFragment qrCodeScannerFragment = new QRCodeScannerFragment();
                Bundle bundle = new Bundle();
                // The scanner fragment gets process 1 in its arguments and is built fresh on each
                // click, so no fragment state carries over between scans.
                bundle.putInt("process", 1);
                qrCodeScannerFragment.setArguments(bundle);

                mListener.setContentFragment(qrCodeScannerFragment, true);
            }
        });

        // The help flag key is the fragment tag plus Help, so a tag of MM gives MMHelp; until
        // hideHelp stores true under that key, every creation of the view shows the overlay.
        if (!CommonMethods.getBooleanFromDefaults(getActivity(), getTag() + "Help")) {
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

        // Called on every start, not once, so this fragment's custom view is put back on the
        // action bar each time it becomes visible, including on return from the back stack.
        initActionBar();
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

    public void initActionBar() {

        final ActionBar actionBar = ((HomeActivity) getActivity()).getSupportActionBar();

        // remove default Actionbar title
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        // Inflated with no parent; it only gets one when setCustomView attaches it below, which is
        // why the Toolbar lookup must come after that call.
        View v = getActivity().getLayoutInflater().inflate(R.layout.actionbar, null);

        // tell resideMenu to ignore actionBar when touch event occures
        ((HomeActivity) getActivity()).getResideMenu().addIgnoredView(v);

        actionBar.setCustomView(v);

        Toolbar parent = (Toolbar) v.getParent();
        TextView textViewTitle = (TextView) v.findViewById(R.id.textViewTitle);

        CommonMethods.toolbarBackground(getActivity(), parent, textViewTitle);
        // Clears the toolbar's start and end insets so the custom view can span the full bar
        // width.
        parent.setContentInsetsAbsolute(0, 0);
        textViewTitle.setText(getString(R.string.MyMatching));

        ImageButton imageButtonLeftMenu = (ImageButton) v.findViewById(R.id.imageButtonLeft);
        CommonMethods.setBackground(getActivity(), imageButtonLeftMenu, R.drawable.button_menu);
        imageButtonLeftMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonMethods.closeKeyBoard(getActivity(), view);
                ((HomeActivity) getActivity()).getResideMenu().openMenu(0);
            }
        });

        ImageButton imageButtonRightMenu = (ImageButton) v.findViewById(R.id.imageButtonRight);
        CommonMethods.setBackground(getActivity(), imageButtonRightMenu, R.drawable.button_help);
        // INVISIBLE rather than GONE hides the help button but keeps its space in the bar layout.
        imageButtonRightMenu.setVisibility(View.INVISIBLE);
        imageButtonRightMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }
    //endregion

    //region Help
    private void showHelp() {

        // The overlay is made visible only when the slide-in starts, and the null check covers a
        // callback that arrives after the fragment's view is gone.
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
        // The flag is written before the animation starts, so even a cancelled slide-out still
        // keeps the overlay from showing again for this tag.
        CommonMethods.writeToDefaults(getActivity(), getTag() + "Help", true);
        YoYo.with(Techniques.SlideOutDown).duration(500).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (getView() != null) {
                    // Hiding waits for the end of the animation so the slide-out stays visible
                    // while it plays.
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
    //endregion
}
