/*
 * Lists the Document objects passed under "documents" in its arguments. A tap opens a
 * DocumentDetailsFragment for that document, carrying the "exibitor" and "event" arguments along.
 * On every start it rebuilds the host's action bar as a custom view showing the "title" argument
 * and a back button, then asks the host listener to show tab 0. The host activity must be a
 * HomeActivity, since initActionBar casts it.
 */
package it.dortevio.mobile.plast18.view.document;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import it.dortevio.mobile.plast18.R;
import it.dortevio.mobile.plast18.manager.CommonMethods;
import it.dortevio.mobile.plast18.models.document.Document;
import it.dortevio.mobile.plast18.view.BaseFragment;
import it.dortevio.mobile.plast18.view.HomeActivity;

import java.util.List;

public class DocumentFragment extends BaseFragment {

    private ListView mListView;

    public DocumentFragment() {
    }

    @Override
    public void onStart() {
        super.onStart();

        initActionBar();
        // Called on each onStart, so the custom bar and the tab choice are set again whenever the
        // fragment becomes visible once more, not only the first time.
        mListener.showTab(0);
    }

    public void initActionBar() {
        ActionBar actionBar = ((HomeActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        // Inflated with a null root, so the view has no parent until setCustomView attaches it.
        View customView = getActivity().getLayoutInflater().inflate(R.layout.actionbar, null);
        ((HomeActivity) getActivity()).getResideMenu().addIgnoredView(customView);
        actionBar.setCustomView(customView);
        // Only valid after setCustomView: the cast assumes the support action bar placed the
        // custom view directly in its Toolbar, which is then styled together with the title.
        Toolbar parent = (Toolbar) customView.getParent();

        TextView textViewTitle = (TextView) customView.findViewById(R.id.textViewTitle);
        CommonMethods.toolbarBackground(getActivity(), parent, textViewTitle);
        // Clears the Toolbar's start and end content insets so the custom view can span the full
        // bar width.
        parent.setContentInsetsAbsolute(0, 0);
        // Without arguments the title keeps whatever text the actionbar layout gives it.
        if (getArguments() != null) {
            textViewTitle.setText(getArguments().getString("title"));
        }

        ImageButton imageButtonLeftMenu = (ImageButton) customView.findViewById(R.id.imageButtonLeft);
        CommonMethods.setBackground(getActivity(), imageButtonLeftMenu, R.drawable.button_back);
        imageButtonLeftMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // INVISIBLE rather than GONE keeps the right button's space, so the title stays placed as
        // if the button were there.
        customView.findViewById(R.id.imageButtonRight).setVisibility(View.INVISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the brand-list layout; onViewCreated needs it to contain a ListView with id
        // listView.
        return inflater.inflate(R.layout.fragment_marchi_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView = (ListView) getView().findViewById(R.id.listView);

        final Bundle bundle = getArguments();
        // With no arguments no adapter or click listener is set and the list stays empty.
        if (bundle != null) {
            // The same list object backs both the adapter and the click handler below, so a tapped
            // position indexes exactly the item shown at that row.
            final List<Document> list = bundle.getParcelableArrayList("documents");
            mListView.setAdapter(new DocumentAdapter(getActivity(), list));
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    DocumentDetailsFragment fragment = new DocumentDetailsFragment();
                    Bundle details = new Bundle();
                    details.putParcelable("document", list.get(position));
                    // Copied as they are; if the incoming bundle lacks either key, getParcelable
                    // gives null and null is stored for the details fragment.
                    details.putParcelable("exibitor", bundle.getParcelable("exibitor"));
                    details.putParcelable("event", bundle.getParcelable("event"));
                    fragment.setArguments(details);
                    mListener.setContentFragment(fragment, true);
                }
            });
        }
    }

    /**
     * Static, so it holds no reference to the fragment; rows come from listview_row_marchi with
     * their text in tvMarchi.
     */
    private static class DocumentAdapter extends ArrayAdapter<Document> {

        public DocumentAdapter(Activity context, List<Document> list) {
            super(context, R.layout.listview_row_marchi, R.id.tvMarchi, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // super.getView inflates or reuses the row and fills tvMarchi with the item's
            // toString(); the next line replaces that text with getTitolo().
            View view = super.getView(position, convertView, parent);
            ((TextView) view.findViewById(R.id.tvMarchi)).setText(getItem(position).getTitolo());
            return view;
        }
    }
}
