/*
 * Shows the categories whose description contains a search string; the search string and the
 * category list both come from the fragment arguments. onActivityCreated reads both and passes
 * them to listCategory, which filters on a background thread. When it finishes, it either fills a
 * swipeable list through ListViewAdapter or shows the no-category text. Tapping a row opens a
 * sub-list or exhibitor fragment, chosen by what the category contains, while the row's star
 * toggles the category as a favourite in DatabaseManager. Adding a favourite also copies the
 * category's exhibitors into the database in a second background task, under a modal progress
 * dialog.
 */
package it.dortevio.mobile.plast18.view.exhibitor;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.daimajia.swipe.util.Attributes;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

import it.dortevio.mobile.plast18.R;
import it.dortevio.mobile.plast18.database.DBBaseColumns;
import it.dortevio.mobile.plast18.manager.CommonMethods;
import it.dortevio.mobile.plast18.manager.DatabaseManager;
import it.dortevio.mobile.plast18.manager.StorageUtils;
import it.dortevio.mobile.plast18.models.category.Category;
import it.dortevio.mobile.plast18.models.category.Exibitor;
import it.dortevio.mobile.plast18.view.BaseFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Three views take turns being visible: the progress bar while searching, then either the list or
 * the no-category text.
 */
public class SearchResultCategoryFragment extends BaseFragment {

	private ListView mListView;
	/**
	 * Created only once a search returns results; the item click listener checks it before routing
	 * a tap.
	 */
	private ListViewAdapter mAdapter;

	private ProgressBar progressBar3;
	private TextView textViewNoCategory;

	public SearchResultCategoryFragment() {

	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		// The layout must contain listview, progressBar3 and textViewNoCategory, which
		// onActivityCreated looks up by id.
		return inflater.inflate(R.layout.fragment_search_result_category, container, false);
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Views are looked up here, after onCreateView, so getView() returns the inflated layout;
		// the list starts hidden and the progress bar visible until the search ends.
		mListView = (ListView) getView().findViewById(R.id.listview);
		mListView.setVisibility(View.GONE);

		progressBar3 = (ProgressBar) getView().findViewById(R.id.progressBar3);
		progressBar3.setVisibility(View.VISIBLE);

		textViewNoCategory = (TextView) getView().findViewById(R.id.textViewNoCategory);
		textViewNoCategory.setVisibility(View.GONE);

		//Get retrieved category from Bundle Arguments
		Bundle bundle = getArguments();

		if (bundle != null) {

			// For search on Categories
			ArrayList<Category> categoryResponse = bundle.getParcelableArrayList("categoryResponse");
			// Lowercased with the default locale, the same locale applied to each description in
			// doInBackground, so the match ignores case.
			String stringSearch = bundle.getString("stringSearch").toLowerCase(Locale.getDefault());

			listCategory(categoryResponse, stringSearch);
		}
	}

	// Loads the cached category file; not called from this fragment
	private void CATEGORY(final String stringSearch, final ArrayList<Category> categoryResponse) {
		File file = new File(StorageUtils.getCacheDirectory(getActivity()), "/category.json");

		if (file.exists()) {
			// Ion reads the cached category.json from the app cache directory and Gson parses it
			// into a list of Category through the TypeToken.
			Ion.with(getActivity()).load("file://" + file.getAbsolutePath()).as(new TypeToken<List<Category>>() {
			}).setCallback(new FutureCallback<List<Category>>() {

				@Override
				public void onCompleted(Exception e, List<Category> result) {
					if (CommonMethods.checkException(getActivity(), e)) {

						if (result != null) {
							if (result != null) {

								Log.e(getTag(), "Got all Category Response");
							}
						}
					}
					else {
						// On the false branch of checkException the view switches to the
						// no-category state.
						progressBar3.setVisibility(View.GONE);
						mListView.setVisibility(View.GONE);
						textViewNoCategory.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}

	/**
	 * Filters crList against stringSearch off the UI thread; onPostExecute runs on the UI thread,
	 * so every view change happens there. crList must be non-null, because its size is logged
	 * before the task starts.
	 */
	private void listCategory(final ArrayList<Category> crList, final String stringSearch) {
		Log.e(getTag(), "Searching Category 1 " + crList.size());

		new AsyncTask<List<Category>, Void, ArrayList<Category>>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				progressBar3.setVisibility(View.VISIBLE);
			}

			@Override
			protected void onPostExecute(ArrayList<Category> result) {
				super.onPostExecute(result);

				// doInBackground always returns a list, possibly empty, so it is the else branch
				// below that reports no match.
				if (result != null) {
					if (result.size() > 0) {
						mListView.setVisibility(View.VISIBLE);
						mAdapter = new ListViewAdapter(getActivity(), result);
						mListView.setAdapter(mAdapter);
						// Single mode lets only one row be swiped open at a time.
						mAdapter.setMode(Attributes.Mode.Single);

						mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								if (mAdapter != null) {
									Category item = (Category) parent.getItemAtPosition(position);

									if (item != null) {
										// Routing depends on what the category holds. Non-empty
										// subcategories open ExhibitorsSubListFragment. An empty
										// subcategory list with an exhibitor list opens
										// ExhibitorsGroupByPavilionFragment. A null subcategory
										// list with exhibitors opens ExhibitorsListFragment.
										// Otherwise the subcategories, when non-null, open
										// ExhibitorsSubListFragment. Each fragment also receives
										// the tapped category under "category".
										List<Category> categoriesSub = item.getCategories();

										if (categoriesSub != null) {
											if (categoriesSub.size() > 0) {
												Log.e(getTag(), "1 -------- ");
												ExhibitorsSubListFragment fragment = new ExhibitorsSubListFragment();
												Bundle bundle = new Bundle();
												bundle.putParcelable("category", item);
												// Wrapped in a new ArrayList because
												// putParcelableArrayList takes an ArrayList while
												// getCategories returns a List.
												bundle.putParcelableArrayList("categories", new ArrayList<Category>(categoriesSub));
												fragment.setArguments(bundle);
												mListener.setContentFragment(fragment, true);
											} else {
												ArrayList<Exibitor> exibitorSub = item.getExibitors();

												// With an empty subcategory list and a null
												// exhibitor list, no fragment opens.
												if (exibitorSub != null) {
													Log.e(getTag(), "2 -------- ");
													ExhibitorsGroupByPavilionFragment fragment = new ExhibitorsGroupByPavilionFragment();
													Bundle bundle = new Bundle();
													bundle.putParcelableArrayList("exibitors", exibitorSub);
													bundle.putParcelable("category", item);
													fragment.setArguments(bundle);
													mListener.setContentFragment(fragment, true);
												}
											}
										} else {
											ArrayList<Exibitor> exibitorSub = item.getExibitors();

											if (exibitorSub != null) {
												if (exibitorSub.size() > 0) {
													Log.e(getTag(), "1");
													ExhibitorsListFragment fragment = new ExhibitorsListFragment();
													Bundle bundle = new Bundle();
													bundle.putParcelableArrayList("exibitors", exibitorSub);
													bundle.putParcelable("category", item);
													fragment.setArguments(bundle);
													mListener.setContentFragment(fragment, true);
												} else {
													Log.e(getTag(), "2");
													// Reached with a null subcategory list and an empty
													// exhibitor list; the subcategories are read again
													// and opened only if non-null.
													List<Category> categoriesSub1 = item.getCategories();
													if (categoriesSub1 != null) {
														Bundle bundle = new Bundle();
														bundle.putParcelableArrayList("categories", new ArrayList<Category>(categoriesSub1));
														ExhibitorsSubListFragment fragment = new ExhibitorsSubListFragment();
														bundle.putParcelable("category", item);
														fragment.setArguments(bundle);
														mListener.setContentFragment(fragment, true);
													}
												}
											} else {
												// Null exhibitor list: falls back to the
												// subcategories, under the same non-null check.
												Log.e(getTag(), "3");
												List<Category> categoriesSub2 = item.getCategories();
												if (categoriesSub2 != null) {
													Bundle bundle = new Bundle();
													bundle.putParcelableArrayList("categories", new ArrayList<Category>(categoriesSub2));
													ExhibitorsSubListFragment fragment = new ExhibitorsSubListFragment();
													bundle.putParcelable("category", item);
													fragment.setArguments(bundle);
													mListener.setContentFragment(fragment, true);
												}
											}
										}
									}
								}
							}
						});

						progressBar3.setVisibility(View.GONE);
					} else {
						progressBar3.setVisibility(View.GONE);
						mListView.setVisibility(View.GONE);
						textViewNoCategory.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			protected ArrayList<Category> doInBackground(List<Category>... params) {
				// Results collect here. The walk goes at most three levels deep: top categories,
				// their children and their grandchildren.
				ArrayList<Category> listCategory = new ArrayList<Category>();

				// The stored language picks the field searched: a value containing "it" uses
				// getDescrizione, and every other value uses getDescrizioneAlt. The value must be
				// non-null for contains to run.
				String language = CommonMethods.getStringFromDefaults(getActivity(), "language");

				List<Category> crList = params[0];
				if (crList != null) {
					for (Category category : crList) {
						if (language.contains("it")) {
							// A matching category is added alone and its children are not
							// searched, so a parent and its matching child never both appear.
							// Example: for "pla", a top category "Plastics" is added once; under
							// "Machines", a child "Plant parts" is added and its own children are
							// skipped.
							if (category.getDescrizione().toLowerCase(Locale.getDefault()).contains(stringSearch)) {
								listCategory.add(category);
							} else {
								List<Category> categoriesSub = category.getCategories();
								if (categoriesSub != null) {
									for (Category categories : categoriesSub) {
										if (categories.getDescrizione().toLowerCase(Locale.getDefault()).toString().contains(stringSearch)) {
											listCategory.add(categories);
										} else {
											// Grandchildren are checked only when their parent did
											// not match.
											List<Category> categoriesSub2 = categories.getCategories();
											if (categoriesSub2 != null) {
												for (Category categories2 : categoriesSub2) {
													if (categories2.getDescrizione().toLowerCase(Locale.getDefault()).toString().contains(stringSearch)) {
														listCategory.add(categories2);
													}
												}
											}
										}
									}
								}
							}
						}
						else {
							// Same three-level walk as above, run on the alternate description.
							if (category.getDescrizioneAlt().toLowerCase(Locale.getDefault()).contains(stringSearch)) {
								listCategory.add(category);
							} else {
								List<Category> categoriesSub = category.getCategories();
								if (categoriesSub != null) {
									for (Category categories : categoriesSub) {
										if (categories.getDescrizioneAlt().toLowerCase(Locale.getDefault()).toString().contains(stringSearch)) {
											listCategory.add(categories);
										} else {
											List<Category> categoriesSub2 = categories.getCategories();
											if (categoriesSub2 != null) {
												for (Category categories2 : categoriesSub2) {
													if (categories2.getDescrizioneAlt().toLowerCase(Locale.getDefault()).toString().contains(stringSearch)) {
														listCategory.add(categories2);
													}
												}
											}
										}
									}
								}
							}
						}
					}

					Log.e(getTag(), "Total found " + listCategory.size());
				}

				// Returned as an empty list when crList is null.
				return listCategory;
			}
		}.execute(crList);
	}

	public class ListViewAdapter extends BaseSwipeAdapter {

		private Context mContext;
		/**
		 * Built once per adapter and shown by ADD_EXHIBITOR_OF_CATEGORY_TO_FAV; it is not
		 * cancelable, so the user waits until the exhibitors are copied.
		 */
		private ProgressDialog progressDialog;

		/**
		 * The filtered search results; getCount and getItem read this list by position.
		 */
		ArrayList<Category> mList = null;

		public ListViewAdapter(Context context, ArrayList<Category> list) {
			mContext = context;
			mList = list;

			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(context.getString(R.string.Loading));
			progressDialog.setCancelable(false);
		}

		@Override
		public int getSwipeLayoutResourceId(int position) {
			// BaseSwipeAdapter uses this id to find the SwipeLayout inside each row, so it must
			// match the id in listview_row_exhibitors_subcategory1.
			return R.id.swipe;
		}

		@Override
		public View generateView(int position, ViewGroup parent) {

			// BaseSwipeAdapter calls this only to create a new row; data is bound in fillValues,
			// which runs for each position shown.
			View v = LayoutInflater.from(mContext).inflate(R.layout.listview_row_exhibitors_subcategory1, null);
			SwipeLayout swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));

			swipeLayout.addSwipeListener(new SimpleSwipeListener() {
				@Override
				public void onOpen(SwipeLayout layout) {
					// When a row opens, the star icon and its label play a short Tada animation
					// after a 100 ms delay.
					YoYo.with(Techniques.Tada).duration(500).delay(100).playOn(layout.findViewById(R.id.imageViewPreference));
					YoYo.with(Techniques.Tada).duration(500).delay(100).playOn(layout.findViewById(R.id.textViewPreference));
				}

				@Override
				public void onStartClose(SwipeLayout swipeLayout) {

				}

				@Override
				public void onClose(SwipeLayout swipeLayout) {

				}

				@Override
				public void onUpdate(SwipeLayout swipeLayout, int i, int i1) {

				}

				@Override
				public void onHandRelease(final SwipeLayout swipeLayout, float v, float v1) {
					//when user's hand released.
					if (swipeLayout.getOpenStatus() == SwipeLayout.Status.Open) {
						swipeLayout.postDelayed(new Runnable() {
							@Override
							public void run() {
								swipeLayout.close();
							}
						}, 50);
					}
				}
			});


			swipeLayout.setOnDoubleClickListener(new SwipeLayout.DoubleClickListener() {
				@Override
				public void onDoubleClick(SwipeLayout swipeLayout, boolean b) {
				}
			});

			return v;
		}

		@Override
		public void fillValues(int i, View view) {
			// Binds position i. It sets the star to show whether DatabaseManager already holds the
			// category, attaches the toggle to icon and label, then applies colours and text.
			final ImageView imageView = (ImageView) view.findViewById(R.id.imageViewPreference);
			final TextView textView = (TextView) view.findViewById(R.id.textViewPreference);

			// Final so that the click listener below acts on the category of this binding.
			final Category categorie = getItem(i);
			// A non-null lookup means the category is already a favourite: yellow star with the
			// remove label. Otherwise the plain star with the add label.
			if (DatabaseManager.getInstance().getCategory(categorie) != null) {
				CommonMethods.setBackground(mContext, imageView, R.drawable.ic_star_yellow);
				textView.setTextColor(Color.YELLOW);
				textView.setText(mContext.getString(R.string.delete_preference));
			} else {
				CommonMethods.setBackground(mContext, imageView, R.drawable.button_star);
				textView.setTextColor(Color.WHITE);
				textView.setText(mContext.getString(R.string.add_preference));
			}

			View.OnClickListener addPref = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The database is queried again at click time, so the toggle follows the
					// stored state rather than the state seen at binding.
					if (DatabaseManager.getInstance().getCategory(categorie) == null) {
						// The icon changes only if addCategory returns a positive count, but the
						// exhibitor copy below starts either way.
						if (DatabaseManager.getInstance().addCategory(categorie) > 0) {
							CommonMethods.setBackground(mContext, imageView, R.drawable.ic_star_yellow);
							textView.setTextColor(Color.YELLOW);
							textView.setText(mContext.getString(R.string.delete_preference));
						}

						ADD_EXHIBITOR_OF_CATEGORY_TO_FAV(categorie);
					} else {
						if (DatabaseManager.getInstance().deleteCategory(categorie) > 0) {
							CommonMethods.setBackground(mContext, imageView, R.drawable.button_star);
							textView.setTextColor(Color.WHITE);
							textView.setText(mContext.getString(R.string.add_preference));
							SnackbarManager.show(Snackbar.with(mContext).text(mContext.getString(R.string.deleted_from_preference)));
							// notifyDataSetChanged rebinds the rows, which refreshes every visible
							// star.
							notifyDataSetChanged();
						}

						// Delete All Exibitor of this Category
						List<Category> categoriesSub = categorie.getCategories();
						// A category with an empty subcategory list has its own exhibitors
						// removed; otherwise the exhibitors of each direct child are removed. A
						// null subcategory list removes none. This matches the copy rules in
						// ADD_EXHIBITOR_OF_CATEGORY_TO_FAV.
						if (categoriesSub != null) {
							if (categoriesSub.size() == 0) {
								ArrayList<Exibitor> exibitorSub = categorie.getExibitors();
								for (Exibitor ex : exibitorSub) {
									if (DatabaseManager.getInstance().deleteExibitor(ex.getId()) > 0) {
										Log.e("", "Deleted exhibitor from category: " + ex.getId());
									}
								}
							} else {
								for (Category category : categoriesSub) {
									ArrayList<Exibitor> exibitorSub = category.getExibitors();
									for (Exibitor ex : exibitorSub) {
										if (DatabaseManager.getInstance().deleteExibitor(ex.getId()) > 0) {
											Log.e("", "Deleted exhibitor from category: " + ex.getId());
										}
									}
								}
							}
						}
					}
				}
			};

			// Icon and label respond to taps with the same toggle.
			imageView.setOnClickListener(addPref);
			textView.setOnClickListener(addPref);

			LinearLayout linearLayoutCat2 = (LinearLayout) view.findViewById(R.id.linearLayoutCat2);
			TextView textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
			TextView textViewTotal = (TextView) view.findViewById(R.id.textViewTotal);

			// Colours come from strings saved in defaults and go through Color.parseColor, so a
			// stored value must be in a form it accepts, such as #RRGGBB. When a value is absent,
			// the background falls back to white and the title to black.
			String cat_second_background = CommonMethods.getStringFromDefaults(mContext, "cat_second_background");
			int cat_second_backgroundColor = Color.WHITE;
			if (cat_second_background != null) {
				cat_second_backgroundColor = Color.parseColor(cat_second_background);
			}
			linearLayoutCat2.setBackgroundColor(cat_second_backgroundColor);

			String cat_second_text = CommonMethods.getStringFromDefaults(mContext, "cat_second_text");
			int cat_second_textColor = Color.BLACK;
			if (cat_second_text != null) {
				cat_second_textColor = Color.parseColor(cat_second_text);
			}
			textViewTitle.setTextColor(cat_second_textColor);

			Category category = getItem(i);

			// The title follows the stored language: a value containing "it" shows getDescrizione,
			// and one containing "en" shows getDescrizioneAlt.
			String language = CommonMethods.getStringFromDefaults(getActivity(), "language");
			if (language.contains("it")) {
				textViewTitle.setText(category.getDescrizione() + "");
			} else if (language.contains("en")) {
				textViewTitle.setText(category.getDescrizioneAlt() + "");
			}

			// Concatenating with an empty string turns the count into text; passing an int to
			// setText would be read as a string resource id.
			textViewTotal.setText(category.getNumeroFigli() + "");
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Category getItem(int i) {
			return mList.get(i);
		}

		@Override
		public long getItemId(int i) {
			// The position doubles as the id.
			return i;
		}

		/**
		 * Copies the category's exhibitors into the database off the UI thread, while the progress
		 * dialog blocks input.
		 */
		public void ADD_EXHIBITOR_OF_CATEGORY_TO_FAV(final Category category) {
			new AsyncTask<Category, Void, Category>() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();

					progressDialog.show();
				}

				@Override
				protected void onPostExecute(Category category) {
					super.onPostExecute(category);

					// The dialog is dismissed only if it is still showing, then a snackbar and a
					// refresh follow whatever doInBackground added.
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}

					SnackbarManager.show(Snackbar.with(mContext).text(mContext.getString(R.string.Added_to_bookmarks)));
					notifyDataSetChanged();
				}

				@Override
				protected Category doInBackground(Category... params) {

					// Uses the same leaf test as the delete path. An empty subcategory list means
					// the category's own exhibitors are copied; a non-empty one means each child's
					// exhibitors are copied. A null list copies nothing.
					Category category = params[0];
					List<Category> categoriesSub = category.getCategories();
					if (categoriesSub != null) {
						if (categoriesSub.size() == 0) {
							ArrayList<Exibitor> exibitorSub = category.getExibitors();
							for (Exibitor ex : exibitorSub) {
								// Each exhibitor is reloaded in full through getExibitor, stamped
								// with dateTime "agenda" and the clicked category's two
								// descriptions, then added.
								Exibitor exibitor = getExibitor(ex.getId());
								exibitor.setDateTime("agenda");
								exibitor.setCategory(category.getDescrizione());
								exibitor.setCategoryAlt(category.getDescrizioneAlt());
								DatabaseManager.getInstance().addExibitor(exibitor);
							}
						} else {
							for (Category categories : categoriesSub) {
								ArrayList<Exibitor> exibitorSub = categories.getExibitors();
								for (Exibitor ex : exibitorSub) {
									// In the child branch an exhibitor already stored under that
									// id is skipped, so one listed under two children is added
									// once.
									if (DatabaseManager.getInstance().getExibitorById(ex.getId()) == null) {
										Exibitor exibitor = getExibitor(ex.getId());
										exibitor.setDateTime("agenda");
										// The descriptions come from the clicked category, not
										// from the child that lists the exhibitor.
										exibitor.setCategory(category.getDescrizione());
										exibitor.setCategoryAlt(category.getDescrizioneAlt());
										DatabaseManager.getInstance().addExibitor(exibitor);
									}
								}
							}
						}
					}

					return category;
				}

				// Builds an Exibitor from the first row matching id_exibitor in the exhibitor
				// content provider. It returns null when the query gives no cursor or no rows.
				private Exibitor getExibitor(String id_exibitor) {
					Exibitor exibitor = null;

					ContentResolver contentResolver = mContext.getContentResolver();
					// A null projection asks for every column of the table, so each column read
					// below by name comes from the same row.
					Cursor cursorEx = contentResolver.query(DBBaseColumns.Exibitor.CONTENT_URI,
							null,
							"id=" + id_exibitor,
							null,
							null);

					if (cursorEx != null) {
						if (cursorEx.getCount() > 0) {
							// Only the first row is read, even if several match.
							if (cursorEx.moveToNext()) {
								String id = cursorEx.getString(cursorEx.getColumnIndex("id"));
								String descrizione = cursorEx.getString(cursorEx.getColumnIndex("descrizione"));
								String telefono = cursorEx.getString(cursorEx.getColumnIndex("telefono"));
								String email = cursorEx.getString(cursorEx.getColumnIndex("email"));
								String indirizzo = cursorEx.getString(cursorEx.getColumnIndex("indirizzo"));
								String citta = cursorEx.getString(cursorEx.getColumnIndex("citta"));
								String stato = cursorEx.getString(cursorEx.getColumnIndex("stato"));
								String codice = cursorEx.getString(cursorEx.getColumnIndex("codice"));
								String sitoweb = cursorEx.getString(cursorEx.getColumnIndex("sitoweb"));
								String cap = cursorEx.getString(cursorEx.getColumnIndex("cap"));
								String fax = cursorEx.getString(cursorEx.getColumnIndex("fax"));
								String idPadre = cursorEx.getString(cursorEx.getColumnIndex("id_padre"));
								String codiceStand = cursorEx.getString(cursorEx.getColumnIndex("codice_stand"));
								String codicePadiglione = cursorEx.getString(cursorEx.getColumnIndex("codice_padiglione"));

								exibitor = new Exibitor();

								exibitor.setId(id);
								exibitor.setDescrizione(descrizione);
								exibitor.setTelefono(telefono);
								exibitor.setEmail(email);
								exibitor.setIndirizzo(indirizzo);
								exibitor.setCitta(citta);
								exibitor.setStato(stato);
								exibitor.setCodice(codice);
								exibitor.setSitoweb(sitoweb);
								exibitor.setCap(cap);
								exibitor.setFax(fax);
								exibitor.setIdPadre(idPadre);
								exibitor.setCodiceStand(codiceStand);
								exibitor.setCodicePadiglione(codicePadiglione);
							}
						}

						// The cursor is closed once read, whether or not a row was found.
						if (cursorEx != null && !cursorEx.isClosed()) {
							cursorEx.close();
						}
					}

					return exibitor;
				}
			}.execute(category);
		}
	}
}
