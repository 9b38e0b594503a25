/*
 * Shows the user-identification step of matchmaking. It fills the name, surname and company fields
 * from the Infouser record held by DatabaseManager, and its Next button opens AppointmentFragment.
 * onActivityCreated prepares a LoadToast, the stored colors and the click listener. onStart
 * installs the custom action bar and reports the check-user step through CommonMethods.flurry.
 * Navigation goes through mListener from BaseFragment, and the reside menu is told to ignore
 * touches on both the fragment view and the action bar view.
 */
package it.dortevio.mobile.plast18.view.matchmaking;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import it.dortevio.mobile.plast18.R;
import it.dortevio.mobile.plast18.manager.CommonMethods;
import it.dortevio.mobile.plast18.manager.DatabaseManager;
import it.dortevio.mobile.plast18.models.matchmaking.user.Infouser;
import it.dortevio.mobile.plast18.view.BaseFragment;
import it.dortevio.mobile.plast18.view.HomeActivity;

import net.steamcrafted.loadtoast.LoadToast;

public class UserIdentificationFragment extends BaseFragment {

    //region Variables
    // LoadToast
    private LoadToast loadToast;
    //endregion

    //region BaseFragment
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_match_making_user_identification, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Retained across activity re-creation, so this method runs again with the new activity
        // and rebuilds the toast, fields and listener each time.
        setRetainInstance(true);

        ((HomeActivity) getActivity()).getResideMenu().addIgnoredView(getView());

        // LoadToast
        loadToast = new LoadToast(getActivity())
                .setText(getString(R.string.Loading))
                .setTranslationY(100);
        // The toast background follows the stored exhibitor_background color when present; the
        // text and progress colors are fixed at black and white whatever the background.
        String cat_second_background = CommonMethods.getStringFromDefaults(getActivity(), "exhibitor_background");
        if (cat_second_background != null) {
            int lineColor = Color.parseColor(cat_second_background);
            loadToast.setBackgroundColor(lineColor);
        }
        loadToast.setTextColor(Color.BLACK).setProgressColor(Color.WHITE);

        // With no stored Infouser the three fields keep the layout's contents; otherwise each
        // value is concatenated with an empty string to turn it into text.
        Infouser infouser = DatabaseManager.getInstance().getInfouser();
        if (infouser != null) {
            ((EditText) getView().findViewById(R.id.editTextName)).setText("" + infouser.getName());
            ((EditText) getView().findViewById(R.id.editTextSurname)).setText("" + infouser.getSurname());
            ((EditText) getView().findViewById(R.id.editTextOffice)).setText("" + infouser.getCompany());
        }

        // click del pulsante
        Button nextButton = (Button) getView().findViewById(R.id.buttonNext);
        // setting dei colori
        String header_background = CommonMethods.getStringFromDefaults(getActivity(), "header_background");
        // The Next button reuses the header colors, and a null result leaves the layout defaults.
        if (header_background != null) nextButton.setBackgroundColor(Color.parseColor(header_background));
        String header_text = CommonMethods.getStringFromDefaults(getActivity(), "header_text");
        if (header_text != null) nextButton.setTextColor(Color.parseColor(header_text));

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new AppointmentFragment is created on each click and given no arguments.
                AppointmentFragment appointmentFragment = new AppointmentFragment();

                mListener.setContentFragment(appointmentFragment, true);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        initActionBar();
        mListener.hideTab();

        // Runs on every start, so returning to this screen reports the step again.
        CommonMethods.flurry("MatchMaking","mm_check_user","verifica identita");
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

        View v = getActivity().getLayoutInflater().inflate(R.layout.actionbar, null);

        // tell resideMenu to ignore actionBar when touch event occures
        ((HomeActivity) getActivity()).getResideMenu().addIgnoredView(v);

        // setCustomView gives the inflated view its Toolbar parent; the getParent cast below
        // depends on this call coming first.
        actionBar.setCustomView(v);

        Toolbar parent = (Toolbar) v.getParent();
        TextView textViewTitle = (TextView) v.findViewById(R.id.textViewTitle);

        CommonMethods.toolbarBackground(getActivity(), parent, textViewTitle);
        // Zero insets let the custom view fill the toolbar from edge to edge.
        parent.setContentInsetsAbsolute(0, 0);
        // Uses the same MyMatching title as the matchmaking start screen.
        textViewTitle.setText(getString(R.string.MyMatching));

        ImageButton imageButtonLeftMenu = (ImageButton) v.findViewById(R.id.imageButtonLeft);
        CommonMethods.setBackground(getActivity(), imageButtonLeftMenu, R.drawable.button_menu);
        imageButtonLeftMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the keyboard first, since one of the text fields may have focus when the
                // menu opens.
                CommonMethods.closeKeyBoard(getActivity(), view);
                ((HomeActivity) getActivity()).getResideMenu().openMenu(0);
            }
        });

        ImageButton imageButtonRightMenu = (ImageButton) v.findViewById(R.id.imageButtonRight);
        CommonMethods.setBackground(getActivity(), imageButtonRightMenu, R.drawable.button_help);
        // The help button is hidden with INVISIBLE, which keeps its space in the bar layout.
        imageButtonRightMenu.setVisibility(View.INVISIBLE);
        imageButtonRightMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }
    //endregion
}
