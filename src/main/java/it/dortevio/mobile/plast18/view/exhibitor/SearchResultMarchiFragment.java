/*
 * Searches brand records whose description contains the string passed under "stringSearch" in the
 * fragment arguments, then lists the exhibitors linked to the matching brands. Two AsyncTasks run
 * one after the other. The first queries the brand provider off the UI thread, keeps one entry per
 * description and id pair, and sorts the result. Its onPostExecute hands that list to
 * exhibitorList, whose task runs one exhibitor query per brand and installs MarchiAdapter on the
 * list view. Tapping a row opens ExhibitorDetailsFragment with the tapped exhibitor and the full
 * result list.
 */
package it.dortevio.mobile.plast18.view.exhibitor;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import it.dortevio.mobile.plast18.R;
import it.dortevio.mobile.plast18.database.DBBaseColumns;
import it.dortevio.mobile.plast18.manager.CommonMethods;
import it.dortevio.mobile.plast18.models.category.Exibitor;
import it.dortevio.mobile.plast18.models.category.Marchi;
import it.dortevio.mobile.plast18.view.BaseFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SearchResultMarchiFragment extends BaseFragment {

    /**
     * Assigned in onViewCreated before either task starts, so it is set by the time the exhibitor
     * task posts its adapter.
     */
    private ListView mListView;
    /**
     * Shown only when the brand search finds nothing; it stays hidden if brands match but none of
     * them has an exhibitor.
     */
    private TextView textViewNoMarchi;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_marchi_list, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getView() returns the view inflated in onCreateView, the same one passed in here.
        mListView = (ListView) getView().findViewById(R.id.listView);
        textViewNoMarchi = (TextView) getView().findViewById(R.id.textViewNoMarchi);
        // Hidden until the first task reports whether any brand matched.
        textViewNoMarchi.setVisibility(View.INVISIBLE);

        Bundle bundleSearch = getArguments();
        // Without arguments no search runs, and the screen stays empty with the label hidden.
        if (bundleSearch != null) {
            // The resolver is taken here on the main thread, so the background query does not need
            // getActivity(), which can return null once the fragment is detached.
            final ContentResolver contentResolver = getActivity().getContentResolver();
            new AsyncTask<String, Void, List<Marchi>>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected void onPostExecute(List<Marchi> marchis) {
                    super.onPostExecute(marchis);
                    // doInBackground returns null instead of an empty list, so both cases lead to
                    // the label.
                    if (marchis != null && marchis.size() > 0) {
                        exhibitorList(marchis);
                    } else {
                        textViewNoMarchi.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                protected List<Marchi> doInBackground(String... params) {
                    List<Marchi> listUnique = new ArrayList<>();
                    Map<String, Marchi> uniqueAccountsMapList = new HashMap<>();
                    String strSearch = params[0];

                    String orderBy = "descrizione ASC";
                    // Wraps the term for a substring match, e.g. "tub" becomes "%tub%". The value
                    // is bound as an argument, so any % or _ typed by the user still acts as a
                    // wildcard.
                    String sa1 = "%" + strSearch + "%";
                    // The SQL ordering is lost once rows go into the HashMap below, which is why
                    // the list is sorted again afterwards.
                    Cursor cursor = contentResolver.query(DBBaseColumns.Marchi.CONTENT_URI, null, "descrizione LIKE ?", new String[]{sa1}, orderBy);
                    if (cursor != null && cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            Marchi marchi = new Marchi();
                            String id = cursor.getString(cursor.getColumnIndex("ex_id"));
                            String descrizione = cursor.getString(cursor.getColumnIndex("descrizione"));

                            marchi.setEx_id(id);
                            marchi.setDescrizione(descrizione);

                            // Keys such as "Acme|12" mean a repeated description and id pair
                            // overwrites the earlier entry. The same description with different
                            // ids yields separate entries.
                            uniqueAccountsMapList.put(descrizione + "|" + id, marchi);
                        }

                    }
                    if (cursor != null && !cursor.isClosed())
                        cursor.close();


                    // Neither the map nor the set keeps cursor order, so the list is unordered
                    // until the sort below.
                    Set<Marchi> uniqueAccounts = new HashSet<Marchi>(uniqueAccountsMapList.values());
                    listUnique.addAll(uniqueAccounts);
                    Collections.sort(listUnique, new Comparator<Marchi>() {
                        @Override
                        public int compare(Marchi o1, Marchi o2) {
                            // String.compareTo compares by code point, so uppercase descriptions
                            // sort before lowercase ones ("Zeta" before "alfa").
                            return (o1.getDescrizione().toString().compareTo(o2.getDescrizione().toString()));
                        }
                    });
                    // Turning an empty result into null lets onPostExecute handle "no rows" and
                    // "no cursor" the same way.
                    if (listUnique.size() == 0) {
                        listUnique = null;
                    }
                    return listUnique;
                }
            }.execute(bundleSearch.getString("stringSearch"));
        }
    }


    /**
     * Loads the exhibitors of the given brands and shows them in the list view
     */
    private void exhibitorList(List<Marchi> list) {
        // The activity is captured once. If the fragment is already detached, nothing is loaded
        // and the list stays empty.
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        new AsyncTask<List<Marchi>, Void, List<Exibitor>>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(final List<Exibitor> exibitors) {
                super.onPostExecute(exibitors);

                // The resource id 0 is never used for inflation, because getView inflates its own
                // row layout.
                MarchiAdapter mMarchiAdapter = new MarchiAdapter(activity, 0, exibitors);
                mListView.setAdapter(mMarchiAdapter);

                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Exibitor exibitor = (Exibitor) parent.getItemAtPosition(position);
                        if (exibitor != null) {
                            // Stores false under "extra_note_show" before the details screen
                            // opens.
                            CommonMethods.writeToDefaults(getActivity(), "extra_note_show", false);
                            ExhibitorDetailsFragment fragment = new ExhibitorDetailsFragment();
                            Bundle exhibitorBundle = new Bundle();
                            exhibitorBundle.putParcelable("exibitor", exibitor);
                            // The whole result list travels with the tapped exhibitor as a new
                            // ArrayList.
                            exhibitorBundle.putParcelableArrayList("exibitors", new ArrayList<Exibitor>(exibitors));
                            fragment.setArguments(exhibitorBundle);
                            mListener.setContentFragment(fragment, true);
                        }
                    }
                });
            }

            @Override
            protected List<Exibitor> doInBackground(List<Marchi>... params) {
                List<Exibitor> list = new ArrayList<>();
                ContentResolver contentResolver = activity.getContentResolver();
                Cursor cursorExibitor = null;
                for (Marchi marchi : params[0]) {
                    // Runs one query per brand, building the selection from the brand's exhibitor
                    // id, e.g. "id=12". An exhibitor reached through several brands appears once
                    // per brand.
                    cursorExibitor = contentResolver.query(DBBaseColumns.Exibitor.CONTENT_URI, null, "id=" + marchi.getEx_id(), null, null);
                    if (cursorExibitor != null && cursorExibitor.getCount() > 0) {
                        while (cursorExibitor.moveToNext()) {
                            String idEx = cursorExibitor.getString(cursorExibitor.getColumnIndex("id"));
                            String descrizione = cursorExibitor.getString(cursorExibitor.getColumnIndex("descrizione"));
                            String telefono = cursorExibitor.getString(cursorExibitor.getColumnIndex("telefono"));
                            String email = cursorExibitor.getString(cursorExibitor.getColumnIndex("email"));
                            String indirizzo = cursorExibitor.getString(cursorExibitor.getColumnIndex("indirizzo"));
                            String citta = cursorExibitor.getString(cursorExibitor.getColumnIndex("citta"));
                            String stato = cursorExibitor.getString(cursorExibitor.getColumnIndex("stato"));
                            String codice = cursorExibitor.getString(cursorExibitor.getColumnIndex("codice"));
                            String sitoWeb = cursorExibitor.getString(cursorExibitor.getColumnIndex("sitoweb"));
                            String cap = cursorExibitor.getString(cursorExibitor.getColumnIndex("cap"));
                            String fax = cursorExibitor.getString(cursorExibitor.getColumnIndex("fax"));
                            String idPadre = cursorExibitor.getString(cursorExibitor.getColumnIndex("id_padre"));
                            String codiceStand = cursorExibitor.getString(cursorExibitor.getColumnIndex("codice_stand"));
                            String codicePadiglione = cursorExibitor.getString(cursorExibitor.getColumnIndex("codice_padiglione"));
                            String flgAssociato = cursorExibitor.getString(cursorExibitor.getColumnIndex("flg_associato"));

                            Exibitor exibitor = new Exibitor();
                            exibitor.setId(idEx);
                            exibitor.setDescrizione(descrizione);
                            exibitor.setTelefono(telefono);
                            exibitor.setEmail(email);
                            exibitor.setIndirizzo(indirizzo);
                            exibitor.setCitta(citta);
                            exibitor.setStato(stato);
                            exibitor.setCodice(codice);
                            exibitor.setSitoweb(sitoWeb);
                            exibitor.setCap(cap);
                            exibitor.setFax(fax);
                            exibitor.setIdPadre(idPadre);
                            exibitor.setCodiceStand(codiceStand);
                            exibitor.setCodicePadiglione(codicePadiglione);
                            exibitor.setFlg_associato(flgAssociato);
                            // Records which brand led to this row. The adapter shows it in bold
                            // above the exhibitor name.
                            exibitor.setMarchiDescription(marchi.getDescrizione());

                            list.add(exibitor);
                        }
                    }
                    // Closes each per-brand cursor before the next iteration reassigns the
                    // variable.
                    if (cursorExibitor != null && !cursorExibitor.isClosed())
                        cursorExibitor.close();

                }
                // After the loop, the last cursor has already been closed inside it, so this check
                // finds nothing open in the normal path.
                if (cursorExibitor != null && !cursorExibitor.isClosed())
                    cursorExibitor.close();

                return list;
            }
        }.execute(list);
    }

    private static class MarchiAdapter extends ArrayAdapter<Exibitor> {

        private Activity activity;
        /**
         * The adapter keeps its own reference to the list, and getCount and getItem read it
         * directly.
         */
        private List<Exibitor> list;

        public MarchiAdapter(Activity context, int resource, List<Exibitor> list) {
            super(context, resource, list);
            this.activity = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Exibitor getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, because exhibitors carry string ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated only when no recycled view is offered. The holder saves repeated
            // findViewById calls on reused rows.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(activity).inflate(R.layout.listview_row_marchi, parent, false);
                holder.tvMarchi = (TextView) convertView.findViewById(R.id.tvMarchi);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Exibitor marchi = (Exibitor) getItem(position);
            if (marchi != null && holder instanceof ViewHolder) {
                // For brand "Acme" and exhibitor "Rossi Srl", this renders "Acme" in bold, a line
                // break, then "Rossi Srl". Both values go into the markup unescaped, so
                // Html.fromHtml interprets any tags they contain.
                String text = "<b>" + marchi.getMarchiDescription() + "</b><br>" + marchi.getDescrizione();
                holder.tvMarchi.setText(Html.fromHtml(text));
            }

            // Colors are read from stored defaults on every getView call. A stored string must be
            // in a format Color.parseColor accepts, such as "#RRGGBB", or parseColor throws
            // IllegalArgumentException.
            String cat_second_background = CommonMethods.getStringFromDefaults(activity, "exhibitor_background");
            // White background and black text apply when nothing is stored.
            int cat_second_backgroundColor = Color.WHITE;
            if (cat_second_background != null) {
                cat_second_backgroundColor = Color.parseColor(cat_second_background);
            }
            convertView.setBackgroundColor(cat_second_backgroundColor);

            String cat_second_text = CommonMethods.getStringFromDefaults(activity, "exhibitor_text");
            int cat_second_textColor = Color.BLACK;
            if (cat_second_text != null) {
                cat_second_textColor = Color.parseColor(cat_second_text);
                holder.tvMarchi.setTextColor(cat_second_textColor);
            } else {
                // The text color is set in both branches, so a recycled row never keeps a color
                // from its earlier use.
                holder.tvMarchi.setTextColor(cat_second_textColor);
            }
            return convertView;
        }

        /**
         * Caches the row's TextView in the view's tag for reuse.
         */
        public static class ViewHolder {
            TextView tvMarchi;

            public ViewHolder() {
            }
        }
    }
}
