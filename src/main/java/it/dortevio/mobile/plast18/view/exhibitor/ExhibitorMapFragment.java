/*
 * Shows one exhibitor's detail screen. It inflates a fixed layout and loads a background image URL
 * from stored defaults into the top thumbnail. It fills the title and pavilion-stand text from an
 * Exibitor parcelable passed in the arguments under "exibitor". Each time it starts, it rebuilds
 * the activity's action bar with a custom header and calls showTab(0) on the listener inherited
 * from BaseFragment. Both the fragment's root view and the header are registered as ignored views
 * of the host's reside menu, and every cast assumes the host activity is a HomeActivity.
 */
package it.dortevio.mobile.plast18.view.exhibitor;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import it.dortevio.mobile.plast18.R;
import it.dortevio.mobile.plast18.manager.CommonMethods;
import it.dortevio.mobile.plast18.models.category.Exibitor;
import it.dortevio.mobile.plast18.view.BaseFragment;
import it.dortevio.mobile.plast18.view.HomeActivity;

public class ExhibitorMapFragment extends BaseFragment
{

    private ImageButton imageButtonAddFavorite;
    /**
     * imageViewThumb receives the stored background image; imageViewThumbMap is only looked up in
     * onActivityCreated.
     */
    private SimpleDraweeView imageViewThumb, imageViewThumbMap;
    private TableLayout tableLayoutTag;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_exhibitor_map, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Retaining the instance keeps this object across configuration changes, but a new view is
        // still created, so the lookups below run again for each new view.
        setRetainInstance(true);

        ((HomeActivity) getActivity()).getResideMenu().addIgnoredView(getView());

        // Lookups happen here because getView() returns the layout inflated in onCreateView only
        // after that method has returned.
        imageViewThumb = (SimpleDraweeView) getView().findViewById(R.id.imageViewThumb);
        imageViewThumbMap = (SimpleDraweeView) getView().findViewById(R.id.imageViewThumbMap);
        imageButtonAddFavorite = (ImageButton) getView().findViewById(R.id.imageButtonAddFavorite);

        String defaultUrl = CommonMethods.getStringFromDefaults(getActivity(), "exhibitorBackground");
        // With no stored URL, the thumbnail keeps whatever the layout defines.
        if (defaultUrl != null)
        {
            Uri uri = Uri.parse(defaultUrl);
            imageViewThumb.setImageURI(uri);
        }

        Bundle bundle = getArguments();
        // Without arguments, or without an exhibitor in them, the title and pavilion views keep
        // their layout text.
        if (bundle != null)
        {
            Exibitor exibitor;
            exibitor = bundle.getParcelable("exibitor");
            // The pavilion line joins pavilion code, a hyphen and stand code, so pavilion "A" and
            // stand "12" display as "A-12".
            if (exibitor != null)
            {
                ((TextView) getView().findViewById(R.id.textViewTitle)).setText("" + exibitor.getDescrizione());
                ((TextView) getView().findViewById(R.id.textViewPavilion)).setText(exibitor.getCodicePadiglione() + "-" + exibitor.getCodiceStand());
                exibitor.getCodicePadiglione();
            }

        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Rebuilding the header on every start restores it when this fragment becomes visible
        // again after another screen changed the action bar.
        initActionBar();
        mListener.showTab(0);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onDestroyView()
    {

        super.onDestroyView();
    }

    /**
     * Inflates a fresh header layout on each call and installs it as the action bar's custom view,
     * replacing the previous one.
     */
    public void initActionBar()
    {
        ActionBar actionBar = ((HomeActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        View customView = getActivity().getLayoutInflater().inflate(R.layout.actionbar, null);
        ((HomeActivity) getActivity()).getResideMenu().addIgnoredView(customView);

        actionBar.setCustomView(customView);

        // The parent only exists after setCustomView attaches the view, so this must follow that
        // call; the cast assumes the action bar hosts it in a Toolbar.
        Toolbar parent = (Toolbar) customView.getParent();
        TextView textViewTitle = (TextView) customView.findViewById(R.id.textViewTitle);
        CommonMethods.toolbarBackground(getActivity(), parent, textViewTitle);
        // Zero insets let the custom header span the toolbar's full width.
        parent.setContentInsetsAbsolute(0, 0);

        textViewTitle.setText(getString(R.string.exhibitor_details));

        ImageButton imageButtonLeftMenu = (ImageButton) customView.findViewById(R.id.imageButtonLeft);
        CommonMethods.setBackground(getActivity(), imageButtonLeftMenu, R.drawable.button_back);
        imageButtonLeftMenu.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Back navigation is delegated to the activity's normal back handling.
                getActivity().onBackPressed();
            }
        });


        ImageButton imageButtonRightMenu = (ImageButton) customView.findViewById(R.id.imageButtonRight);
        CommonMethods.setBackground(getActivity(), imageButtonRightMenu, R.drawable.button_help);
        // INVISIBLE hides the help button while it still takes up its layout space.
        imageButtonRightMenu.setVisibility(View.INVISIBLE);
        imageButtonRightMenu.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

            }
        });
    }
}
