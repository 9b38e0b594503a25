/*
 * Shows the page given in the "url" argument in a WebView with JavaScript and zoom enabled, keeps
 * every followed link inside that WebView, and shows a cancellable progress dialog while pages
 * load. onStart rebuilds the shared action bar with a back button and a title taken from the
 * "generic_info" argument. The fragment and its Callback client share the dialog field, which
 * Callback creates and dismisses.
 */
package it.dortevio.mobile.plast18.view.info;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import it.dortevio.mobile.plast18.R;
import it.dortevio.mobile.plast18.manager.CommonMethods;
import it.dortevio.mobile.plast18.models.info.GenericInfo;
import it.dortevio.mobile.plast18.view.HomeActivity;

import java.util.Locale;

public class WebviewFragment extends Fragment {


    WebView webView;
    /**
     * Holds the progress dialog created by Callback; it is set to null after a finished page
     * dismisses it, but stays set after the user cancels it.
     */
    ProgressDialog dialog;
    private View root = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_webview, container, false);
        Bundle extras = getArguments();

        webView = (WebView) root.findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(true);
        settings.setJavaScriptEnabled(true);

        webView.setWebViewClient(new Callback());

        // Without arguments nothing is loaded and the WebView stays blank.
        if (extras != null) {
            String url = extras.getString("url");
            webView.loadUrl(url);
        }
        return root;
    }

    @Override
    public void onStart() {
        initActionBar();
        super.onStart();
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
    public void onDestroy() {
        super.onDestroy();
    }

    public void initActionBar() {
        ActionBar actionBar = ((HomeActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        final LayoutInflater inflater = (LayoutInflater) getActivity().getLayoutInflater();
        View customView = inflater.inflate(R.layout.actionbar, null);
        ((HomeActivity) getActivity()).getResideMenu().addIgnoredView(customView);
        actionBar.setCustomView(customView);

        Toolbar toolbar = (Toolbar) customView.getParent();
        final TextView textViewTitle = (TextView) customView.findViewById(R.id.textViewTitle);
        CommonMethods.toolbarBackground(getActivity(), toolbar, textViewTitle);
        toolbar.setContentInsetsAbsolute(0, 0);

        // The title is the entry's title for "it" or its alternate title for "en", lowercased;
        // without an entry the app name is used, and without arguments the layout's text stays.
        Bundle extras = getArguments();
        if (extras != null) {
            GenericInfo object = extras.getParcelable("generic_info");
            if (object != null) {
                String language = CommonMethods.getStringFromDefaults(getActivity(), "language");
                if (language.contains("it")) {
                    textViewTitle.setText("" + object.getTitle().toLowerCase(Locale.getDefault()));
                } else if (language.contains("en")) {
                    textViewTitle.setText("" + object.getTitleAlt().toLowerCase(Locale.getDefault()));
                }
            } else {
                textViewTitle.setText("" + getString(R.string.app_name));
            }
        }

        ImageButton imageButtonLeftMenu = (ImageButton) customView.findViewById(R.id.imageButtonLeft);
        CommonMethods.setBackground(getActivity(), imageButtonLeftMenu, R.drawable.button_back);
        imageButtonLeftMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back is handed to the activity's onBackPressed rather than to the WebView's own
                // history.
                getActivity().onBackPressed();
            }
        });

        ImageButton imageButtonRightMenu = (ImageButton) customView.findViewById(R.id.imageButtonRight);
        CommonMethods.setBackground(getActivity(), imageButtonRightMenu, R.drawable.button_help);
        imageButtonRightMenu.setVisibility(View.INVISIBLE);
        imageButtonRightMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    // Keeps navigation inside the WebView and shows a progress dialog while a page loads
    private class Callback extends WebViewClient {


        private final int PAGE_STARTED = 1;
        private final int PAGE_REDIRECTED = 2;
        /**
         * Records whether the last event was a page start or a redirect, which decides in
         * onPageFinished whether the dialog may close.
         */
        private int webViewPreviousState;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
            // Loading the new URL here and returning true keeps navigation in this WebView instead
            // of handing it to another app.
            webViewPreviousState = PAGE_REDIRECTED;
            webView.loadUrl(urlNewString);
            return (true);
        }

        @Override
        public void onPageStarted(WebView  view, String url, Bitmap bm) {
            webViewPreviousState = PAGE_STARTED;
            // A new dialog is created only when none is showing, so a redirect chain keeps a
            // single dialog; it is indeterminate and cancellable, and cancelling only closes it.
            if(dialog == null || !dialog.isShowing()){
                dialog = ProgressDialog.show(getActivity(), "", getString(R.string.Loading), true, true, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                });
            }
        }

        @Override
       public void onPageFinished(WebView view, String url) {
            // Keeps the current zoom for later loads: a scale of 1.5 becomes an initial scale of
            // 150 percent.
            view.setInitialScale((int)(view.getScale()*100));
            // If a redirect came after the last page start, the dialog stays up; for example,
            // start A, redirect to B and finish A keep it, then start B and finish B close it.
            if (webViewPreviousState == PAGE_STARTED && dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        }



    }
}
