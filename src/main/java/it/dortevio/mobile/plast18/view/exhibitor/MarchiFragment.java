/*
 * Shows a read-only list of Marchi items passed in through the fragment arguments under "marchi",
 * with one text row per item showing its description. Each time the fragment starts, it rebuilds
 * the host's support action bar with a custom view: a title, a back button that hands off to the
 * activity's back handling, and a hidden right button. Row background and text colors come from
 * the stored defaults "exhibitor_background" and "exhibitor_text", falling back to white and
 * black. The host must be a HomeActivity, because both the bar and its menu are reached through
 * casts to it.
 */
package it.dortevio.mobile.plast18.view.exhibitor;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import it.dortevio.mobile.plast18.R;
import it.dortevio.mobile.plast18.manager.CommonMethods;
import it.dortevio.mobile.plast18.models.category.Marchi;
import it.dortevio.mobile.plast18.view.BaseFragment;
import it.dortevio.mobile.plast18.view.HomeActivity;

import java.util.List;

public class MarchiFragment extends BaseFragment {

    private ListView mListView;

    public MarchiFragment() {
    }

    @Override
    public void onStart() {
        super.onStart();

        // This runs on every start, not only the first, so coming back to this fragment from
        // another screen sets this title and these buttons again.
        initActionBar();
        mListener.showTab(0);
    }

    public void initActionBar() {
        ActionBar actionBar = ((HomeActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        View customView = getActivity().getLayoutInflater().inflate(R.layout.actionbar, null);
        ((HomeActivity) getActivity()).getResideMenu().addIgnoredView(customView);
        actionBar.setCustomView(customView);
        // This is only valid after setCustomView above has attached the view; before that,
        // getParent would not return the Toolbar that the background and inset calls need.
        Toolbar parent = (Toolbar) customView.getParent();

        TextView textViewTitle = (TextView) customView.findViewById(R.id.textViewTitle);
        CommonMethods.toolbarBackground(getActivity(), parent,textViewTitle);
        // Zero insets remove the Toolbar's default start gap, so the custom view can use the full
        // width.
        parent.setContentInsetsAbsolute(0, 0);
        textViewTitle.setText(getString(R.string.marchi_exhibitors));

        ImageButton imageButtonLeftMenu = (ImageButton) customView.findViewById(R.id.imageButtonLeft);
        CommonMethods.setBackground(getActivity(),imageButtonLeftMenu,R.drawable.button_back);
        imageButtonLeftMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        ImageButton imageButtonRightMenu = (ImageButton) customView.findViewById(R.id.imageButtonRight);
        CommonMethods.setBackground(getActivity(),imageButtonRightMenu,R.drawable.button_help);
        // INVISIBLE, unlike GONE, keeps the button's space in the layout; its click listener below
        // does nothing.
        imageButtonRightMenu.setVisibility(View.INVISIBLE);
        imageButtonRightMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the container to the fragment system.
        return inflater.inflate(R.layout.fragment_marchi_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView = (ListView) getView().findViewById(R.id.listView);

        Bundle bundle = getArguments();
        // Without arguments no adapter is set, and the list stays empty.
        if(bundle != null) {
            List<Marchi> list = bundle.getParcelableArrayList("marchi");
            // Resource 0 is passed because getView inflates its own row layout and never uses the
            // ArrayAdapter's resource.
            mListView.setAdapter(new MarchiAdapter(getActivity(), 0, list));
        }
    }

    /**
     * The adapter keeps its own reference to the list and answers count and item requests from it,
     * so each layout pass shows whatever that list holds at the time.
     */
    private static class MarchiAdapter extends ArrayAdapter<Marchi> {

        private Activity activity;
        private List<Marchi> list;

        public static class ViewHolder {
            TextView tvMarchi;
        }

        public MarchiAdapter(Activity context, int resource, List<Marchi> list ) {
            super(context, resource, list);
            this.activity = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Marchi getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, so ids follow positions rather than items.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // A null convertView means there is no row to recycle, so a row is inflated and its
            // TextView is cached in a holder tag; recycled rows reuse the tag and skip
            // findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(activity).inflate(R.layout.listview_row_marchi, parent, false);
                holder.tvMarchi = (TextView) convertView.findViewById(R.id.tvMarchi);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }

            Marchi marchi = getItem(position);
            if (marchi != null) {
                if (holder instanceof ViewHolder) {
                    holder.tvMarchi.setText(marchi.getDescrizione());
                }
            }
            //background
            String cat_second_background = CommonMethods.getStringFromDefaults(activity,"exhibitor_background");
            // The color is parsed for every row, and a stored value must be a string
            // Color.parseColor accepts, such as "#RRGGBB", or parsing throws; with nothing stored,
            // rows are white.
            int cat_second_backgroundColor = Color.WHITE;
            if(cat_second_background != null) {
                cat_second_backgroundColor = Color.parseColor(cat_second_background);
            }
            convertView.setBackgroundColor(cat_second_backgroundColor);

            //text
            String cat_second_text = CommonMethods.getStringFromDefaults(activity,"exhibitor_text");
            // The text color is set on both branches, so every row, new or recycled, gets it
            // explicitly; black is used when nothing is stored.
            int cat_second_textColor = Color.BLACK;
            if(cat_second_text != null) {
                cat_second_textColor = Color.parseColor(cat_second_text);
                holder.tvMarchi.setTextColor(cat_second_textColor);
            }else {
                holder.tvMarchi.setTextColor(cat_second_textColor);
            }
            return convertView;
        }
    }
}
