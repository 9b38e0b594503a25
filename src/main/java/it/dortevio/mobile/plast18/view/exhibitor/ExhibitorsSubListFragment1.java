/*
 * Shows a list of categories taken from the "categories" argument, one swipeable row each, where a
 * hidden star and label mark a category as a favourite in DatabaseManager. Tapping a row drills
 * down. If the category has subcategories, a new instance of this fragment is pushed with them.
 * Otherwise ExhibitorsGroupByPavilionFragment is pushed with the category's exhibitors. Marking a
 * favourite also copies the related exhibitors into the database in an AsyncTask, behind a
 * progress dialog the user cannot cancel. onStart rebuilds the action bar with the category title,
 * a back button and a hidden help button, and mListener from BaseFragment handles all navigation.
 */
package it.dortevio.mobile.plast18.view.exhibitor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.daimajia.swipe.util.Attributes;
import com.nineoldandroids.animation.Animator;

import it.dortevio.mobile.plast18.R;
import it.dortevio.mobile.plast18.database.DBBaseColumns;
import it.dortevio.mobile.plast18.manager.CommonMethods;
import it.dortevio.mobile.plast18.manager.DatabaseManager;
import it.dortevio.mobile.plast18.models.category.Category;
import it.dortevio.mobile.plast18.models.category.Exibitor;
import it.dortevio.mobile.plast18.view.BaseFragment;
import it.dortevio.mobile.plast18.view.HomeActivity;
import it.dortevio.mobile.plast18.view.program.ProgramFragment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ExhibitorsSubListFragment1 extends BaseFragment {

	/**
	 * Bound in onActivityCreated to the list view of fragment_exhibitors_list.
	 */
	private ListView mListView;
	/**
	 * Set only when the arguments hold a non-null "categories" list; the item click handler checks
	 * it before doing anything.
	 */
	private ListViewAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_exhibitors_list, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// With the instance retained across configuration changes, onActivityCreated runs again on
		// the new view and rebuilds the adapter from the same arguments.
		setRetainInstance(true);

		((HomeActivity) getActivity()).getResideMenu()
				.addIgnoredView(getView());

		mListView = (ListView) getView().findViewById(R.id.listview);

		Bundle bundle = getArguments();

		if (bundle != null) {
			ArrayList<Category> categories = bundle.getParcelableArrayList("categories");

			if (categories != null) {
				mAdapter = new ListViewAdapter(getActivity(), categories);

				mListView.setAdapter(mAdapter);
				// Single mode lets only one row be swiped open at a time.
				mAdapter.setMode(Attributes.Mode.Single);

				mListView
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								if (mAdapter != null) {
									// getItemAtPosition returns the adapter's getItem result,
									// which is the Category behind the tapped row.
									Category category = (Category) parent
											.getItemAtPosition(position);
									if (category != null) {
										List<Category> categoriesSub = category
												.getCategories();
										// Three outcomes. A category with, say, 3 subcategories
										// opens another list level. A category with an empty or
										// null subcategory list opens the pavilion view, but only
										// if its exhibitor list is non-null. Otherwise the tap
										// does nothing.
										if (categoriesSub != null) {
											if(categoriesSub.size() > 0) {
												Log.e(getTag(), "1 -------- ");

												ExhibitorsSubListFragment1 fragment = new ExhibitorsSubListFragment1();
												Bundle bundle = new Bundle();
												// initActionBar of the new instance reads "category"
												// to set the toolbar title.
												bundle.putParcelable("category", category);
												// getCategories returns a List, while
												// putParcelableArrayList needs an ArrayList, so the
												// subcategories are wrapped in a new one.
												bundle.putParcelableArrayList("categories", new ArrayList<>(categoriesSub));
												fragment.setArguments(bundle);
												mListener.setContentFragment(
														fragment, true);
											} else {
												ArrayList<Exibitor> exibitors = category.getExibitors();
												if(exibitors != null) {
													Log.e(getTag(), "2 -------- ");
													ExhibitorsGroupByPavilionFragment fragment = new ExhibitorsGroupByPavilionFragment();
													Bundle bundle = new Bundle();
													// The key "exibitors" is passed in this spelling to
													// ExhibitorsGroupByPavilionFragment.
													bundle.putParcelableArrayList("exibitors", exibitors);
													bundle.putParcelable("category", category);
													fragment.setArguments(bundle);
													mListener.setContentFragment(
															fragment, true);
												}
											}
										} else {
											ArrayList<Exibitor> exibitors = category.getExibitors();
											if(exibitors != null) {
												Log.e(getTag(), "2 -------- ");
												ExhibitorsGroupByPavilionFragment fragment = new ExhibitorsGroupByPavilionFragment();
												Bundle bundle = new Bundle();
												bundle.putParcelableArrayList("exibitors", exibitors);
												bundle.putParcelable("category", category);
												fragment.setArguments(bundle);
												mListener.setContentFragment(
														fragment, true);
											}
										}
									}
								}
							}
						});
			}
		}
	}

	/**
	 * BaseSwipeAdapter calls generateView to build a new row and fillValues to bind its text. The
	 * favourite controls, their listeners and their star state are therefore set up in
	 * generateView for the position the row was first created for.
	 */
	public class ListViewAdapter extends BaseSwipeAdapter {

		private Context mContext;
		ArrayList<Category> mList;
		/**
		 * Shared by every favourite task this adapter starts. It is built once in the constructor
		 * and made non-cancelable, so the user waits until the copy finishes.
		 */
		private ProgressDialog progressDialog;

		public ListViewAdapter(Context mContext, ArrayList<Category> list) {
			super();
			this.mContext = mContext;
			this.mList = list;

			progressDialog = new ProgressDialog(mContext);
			progressDialog.setMessage(mContext.getString(R.string.Loading));
			progressDialog.setCancelable(false);
		}

		@Override
		public int getSwipeLayoutResourceId(int position) {
			// Every position uses the same id; generateView finds the row's SwipeLayout with it.
			return R.id.swipe;
		}

		@Override
		public View generateView(int position, ViewGroup parent) {
			View v = LayoutInflater.from(mContext).inflate(
					R.layout.listview_row_exhibitors_subcategory1, null);
			final SwipeLayout swipeLayout = (SwipeLayout) v
					.findViewById(getSwipeLayoutResourceId(position));

			swipeLayout
					.addSwipeListener(new SimpleSwipeListener() {
						@Override
						public void onStartClose(SwipeLayout layout) {
						}

						// When a row finishes opening, both favourite controls play a short Tada
						// animation after a 100 ms delay.
						@Override
						public void onOpen(SwipeLayout layout) {
							YoYo.with(Techniques.Tada).duration(500).delay(100)
									.playOn(layout.findViewById(R.id.imageViewPreference));
							YoYo.with(Techniques.Tada).duration(500).delay(100)
									.playOn(layout.findViewById(R.id.textViewPreference));
						}

						@Override
						public void onClose(SwipeLayout layout) {
						}

						@Override
						public void onUpdate(SwipeLayout layout,
								int leftOffset, int topOffset) {
						}

						@Override
						public void onHandRelease(SwipeLayout layout,
								float xvel, float yvel) {
							// Releasing the finger while the row is fully open schedules a close,
							// so the row only shows its controls briefly instead of staying open.
							if (layout.getOpenStatus() == SwipeLayout.Status.Open) {
								final SwipeLayout swipe = layout;
								// close the row shortly after it has been swiped open
								swipe.postDelayed(new Runnable() {

									public void run() {
										swipe.close();
									}
								}, 50);
							}
						}

					});
			swipeLayout.setOnDoubleClickListener(new SwipeLayout.DoubleClickListener() {
						@Override
						public void onDoubleClick(SwipeLayout layout,
								boolean surface) {

						}
					});

			final ImageView imageView = (ImageView) v.findViewById(R.id.imageViewPreference);
			final TextView textView   = (TextView) v.findViewById(R.id.textViewPreference);

			// Captured as final so the click listener can use it, and stored as the tag of both
			// controls so either one can toggle the same category.
			final Category categorie = getItem(position);
			imageView.setTag(categorie);
			textView.setTag(categorie);

			// Shared by the star and the label. The current state is read from the database, not
			// from the label text. No stored category means add it and copy its exhibitors; a
			// stored category means delete it.
			View.OnClickListener addPref = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v.getTag() != null) {
						Category category = (Category) v.getTag();
						if (category != null) {
							Category categoryNew = DatabaseManager.getInstance().getCategory(category);
							if (categoryNew == null) {
								// A positive row result counts as success and switches the
								// controls to the yellow "delete" look. The exhibitor copy and
								// notifyDataSetChanged still run even if the insert returned zero
								// or less.
								if (DatabaseManager.getInstance().addCategory(category) > 0) {
									CommonMethods.setBackground(mContext, imageView, R.drawable.ic_star_yellow);

									textView.setTextColor(Color.YELLOW);
									textView.setText(mContext.getString(R.string.delete_preference));
								}

								ADD_EXHIBITOR_OF_CATEGORY_TO_FAV(categorie);
								notifyDataSetChanged();

								// The key is built from this fragment's tag plus "AlertDialogCat"
								// and is set to true right after the dialog is shown. The
								// explanation therefore appears once per fragment tag, not once
								// per category.
								if (!CommonMethods.getBooleanFromDefaults(getActivity(), getTag() + "AlertDialogCat")) {
									AlertDialog.Builder alertDialogBuilder =
											new AlertDialog.Builder(getActivity());
									// set dialog message
									alertDialogBuilder
											.setMessage(getString(R.string.Added_this_exhibitor_to_favorite)
													+ "\n\n" + getString(R.string.You_can_see_it_in_program))
											.setCancelable(false)
											.setPositiveButton(getString(R.string.I_understand),
													new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog, int id) {
															dialog.cancel();
														}
													})
											.setNegativeButton(getString(R.string.see_my_vist),
													new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog, int id) {
															// The negative button is the shortcut that opens the
															// visit program.
															mListener.setContentFragment(new ProgramFragment(), false);
															dialog.cancel();
														}
													});

									// create alert dialog
									AlertDialog alertDialog = alertDialogBuilder.create();

									// show it
									alertDialog.show();

									CommonMethods.writeToDefaults(getActivity(), getTag() + "AlertDialogCat", true);
								}
							} else {
								// Removing only deletes the category record; exhibitors that an
								// earlier add copied in are left in the database.
								if (DatabaseManager.getInstance().deleteCategory(category) > 0) {
									CommonMethods.setBackground(mContext, imageView, R.drawable.button_star);

									textView.setTextColor(Color.WHITE);
									textView.setText(mContext.getString(R.string.add_preference));

									notifyDataSetChanged();
								}
							}
						}
					}
				}
			};
			imageView.setOnClickListener(addPref);
			textView.setOnClickListener(addPref);

			// Each newly generated row takes its star and label state from the database, so a
			// category stored earlier shows as yellow with the delete text.
			Category categoryNew = DatabaseManager.getInstance().getCategory(categorie);
			if(categoryNew != null) {
				CommonMethods.setBackground(mContext, imageView, R.drawable.ic_star_yellow);

				textView.setTextColor(Color.YELLOW);
				textView.setText(mContext.getString(R.string.delete_preference));
			} else {
				CommonMethods.setBackground(mContext, imageView, R.drawable.button_star);

				textView.setTextColor(Color.WHITE);
				textView.setText(mContext.getString(R.string.add_preference));
			}

			return v;
		}

		@Override
		public void fillValues(int position, View convertView) {
			LinearLayout linearLayoutCat2 = (LinearLayout) convertView.findViewById(R.id.linearLayoutCat2);
			TextView  textViewTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
			TextView  textViewTotal = (TextView) convertView.findViewById(R.id.textViewTotal);

			// Colours come from stored strings in a format Color.parseColor accepts, such as
			// "#RRGGBB". When no colour is stored, the row falls back to a white background and
			// black title.
			String colorCatTemp = CommonMethods.getStringFromDefaults(mContext, "cat_second_background");
			int colorCat = Color.WHITE;
			if(colorCatTemp != null) colorCat = Color.parseColor(colorCatTemp);

			linearLayoutCat2.setBackgroundColor(colorCat);

			colorCatTemp = CommonMethods.getStringFromDefaults(mContext, "cat_second_text");
			colorCat = Color.BLACK;
			if(colorCatTemp != null) colorCat = Color.parseColor(colorCatTemp);

			textViewTitle.setTextColor(colorCat);

			Category categorie = getItem(position);

			// The language is matched by substring. A code such as "it_IT" shows getDescrizione
			// and "en_GB" shows getDescrizioneAlt; any other code leaves the title text as it was.
			String langCode = CommonMethods.getStringFromDefaults(getActivity(), "language");
			if(langCode.contains("it")) {
				textViewTitle.setText("" + categorie.getDescrizione());
			} else if(langCode.contains("en")) {
				textViewTitle.setText("" + categorie.getDescrizioneAlt());
			}

			// Shows getNumeroFigli for the category as the row's count.
			textViewTotal.setText(""+categorie.getNumeroFigli());
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Category getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as its id, since categories carry no numeric id here.
			return position;
		}

		/**
		 * Copies the exhibitors tied to a newly favourited category into the database on a worker
		 * thread. The progress dialog is shown before and dismissed after, both on the UI thread.
		 */
		public void ADD_EXHIBITOR_OF_CATEGORY_TO_FAV(final Category category) {
			new AsyncTask<Category, Void, Category>() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();

					progressDialog.show();
				}

				@Override
				protected void onPostExecute(Category result) {
					super.onPostExecute(result);

					if (progressDialog.isShowing())
						progressDialog.dismiss();
				}

				@Override
				protected Category doInBackground(Category... params) {
					Category category = params[0];
					// A null subcategory list is replaced by an empty one, so the null check below
					// always passes and the empty case takes the first branch.
					List<Category> categoriesSub = category.getCategories() != null ? category.getCategories() : new ArrayList<Category>();
					if(categoriesSub != null) {
						// With no subcategories, the category's own exhibitors are copied. Each is
						// first re-read in full from the content provider by id. This branch does
						// not check getExibitorById before adding, unlike the subcategory branch.
						if(categoriesSub.size() == 0) {
							DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
							for (Exibitor exibitor: category.getExibitors() != null ? category.getExibitors() : new ArrayList<Exibitor>()) {
								Exibitor exibitor1 = getExibitor(exibitor.getId());
								// appid is the current time to the millisecond as 15 digits in
								// yyMMddHHmmssSSS order. dateTime uses a readable day/month/year
								// form.
								exibitor1.setAppid(""+new SimpleDateFormat("yyMMddHHmmssSSS").format(new java.util.Date()).toString());
								exibitor1.setDateTime(df.format(new Date()));
								// The copy is labelled with this category's Italian and
								// alternative descriptions.
								exibitor1.setCategory(category.getDescrizione());
								exibitor1.setCategoryAlt(category.getDescrizioneAlt());
								exibitor1.setFrom(2);
								exibitor1.setSync(1);
								DatabaseManager.getInstance().addExibitor(exibitor1);
							}
						} else {
							DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
							// With subcategories, the walk goes exactly one level down. Only
							// exhibitors that getExibitorById does not already find are added, so
							// an exhibitor listed under two subcategories is stored once. Each
							// copy is labelled with the parent category's descriptions, not the
							// subcategory's.
							for (Category category1: categoriesSub) {
								for (Exibitor exibitor: category1.getExibitors()) {
									Exibitor exibitor2 = DatabaseManager.getInstance().getExibitorById(exibitor.getId());
									if(exibitor2 == null) {
										Exibitor exibitor1 = getExibitor(exibitor.getId());
										exibitor1.setAppid(""+new SimpleDateFormat("yyMMddHHmmssSSS").format(new java.util.Date()).toString());
										exibitor1.setDateTime(df.format(new Date()));
										exibitor1.setCategory(category.getDescrizione());
										exibitor1.setCategoryAlt(category.getDescrizioneAlt());
										exibitor1.setFrom(2);
										exibitor1.setSync(1);
										DatabaseManager.getInstance().addExibitor(exibitor1);
									}
								}
							}
						}
					}

					return category;
				}

				// Queries the exhibitor content URI with a selection built by appending the id to
				// "id=". It maps the first row's columns onto a new Exibitor and returns null when
				// the cursor is null or empty.
				private Exibitor getExibitor(String id) {
					ContentResolver contentResolver = mContext.getContentResolver();
					Cursor cursorExibitor = contentResolver.query(DBBaseColumns.Exibitor.CONTENT_URI, null,
							"id=" + id,
							null, null);
					if (cursorExibitor != null && cursorExibitor.getCount() > 0) {
						if (cursorExibitor.moveToNext()) {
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

							if (cursorExibitor != null && !cursorExibitor.isClosed()) {
								cursorExibitor.close();
							}

							return exibitor;
						}
					}

					return null;
				}
			}.execute(category);
		}
	}

	/**
	 * Converts density-independent pixels using the current display metrics; at a density of 2.0,
	 * 16 dp gives 32 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getActivity()
						.getResources().getDisplayMetrics());
	}

	@Override
	public void onStart() {
		super.onStart();

		// Runs on every start, so returning to this level with the back button restores its own
		// title and buttons in the shared action bar.
		initActionBar();

		mListener.showTab(0);
	}

	@Override
	public void onResume() {
		Log.e(getTag(), "onResume");
		super.onResume();
	}

	@Override
	public void onPause() {
		Log.e(getTag(), "onPause");
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		Log.e(getTag(), "onDestroyView");

		super.onDestroyView();
	}

	public void initActionBar() {

		// A fresh custom view is inflated each time and also registered as ignored by the side
		// menu. Its parent is only available, and cast to Toolbar, after setCustomView has
		// attached it.
		ActionBar actionBar = ((HomeActivity) getActivity())
				.getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		View mCustomView = getActivity().getLayoutInflater().inflate(
				R.layout.actionbar, null);
		((HomeActivity) getActivity()).getResideMenu()
				.addIgnoredView(mCustomView);
		actionBar.setCustomView(mCustomView);
		Toolbar parent = (Toolbar) mCustomView.getParent();

		TextView textViewTitle = (TextView) mCustomView.findViewById(R.id.textViewTitle);

		CommonMethods.toolbarBackground(getActivity(), parent, textViewTitle);

		// Clearing the insets lets the custom view span the whole toolbar width.
		parent.setContentInsetsAbsolute(0, 0);

		Bundle bundle = getArguments();

		if (bundle != null) {
			// A nested level shows its category's description in lower case, chosen by the same
			// "it"/"en" substring test as the rows. With arguments but no category, the search
			// result text is shown. Without arguments the layout's own title text remains.
			Category category = bundle.getParcelable("category");

			if (category != null) {
				String langCode = CommonMethods.getStringFromDefaults(getActivity(), "language");
				if(langCode.contains("it")) {
					textViewTitle.setText("" + category.getDescrizione().toLowerCase(Locale.getDefault()));
				} else if(langCode.contains("en")) {
					textViewTitle.setText("" + category.getDescrizioneAlt().toLowerCase(Locale.getDefault()));
				}
			} else {
				textViewTitle.setText(getString(R.string.search_result));
			}
		}

		ImageButton imageButtonLeftMenu = (ImageButton) mCustomView
				.findViewById(R.id.imageButtonLeft);
		CommonMethods.setBackground(getActivity(), imageButtonLeftMenu, R.drawable.button_back);
		imageButtonLeftMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				FragmentManager fm = getActivity().getSupportFragmentManager();
				// Going back pops the fragment back stack and returns to the previous level.
				fm.popBackStack();

			}
		});
		ImageButton imageButtonRightMenu = (ImageButton) mCustomView
				.findViewById(R.id.imageButtonRight);
		// The help button is hidden, but its listener is still attached and would slide the help
		// panel in if it were made visible.
		imageButtonRightMenu.setVisibility(View.INVISIBLE);
		CommonMethods.setBackground(getActivity(), imageButtonRightMenu, R.drawable.button_help);
		imageButtonRightMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showHelp();
			}
		});
	}

	/**
	 * The help panel is made visible when the slide-up starts, so it is not drawn in its final
	 * place before the animation begins. The getView check avoids touching a view that is already
	 * gone.
	 */
	private void showHelp() {

		YoYo.with(Techniques.SlideInUp).duration(500)
				.withListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {
						if (getView() != null)
							getView().findViewById(R.id.relativeLayoutHelp)
									.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animator animation) {

					}

					@Override
					public void onAnimationEnd(Animator animation) {

					}

					@Override
					public void onAnimationCancel(Animator animation) {

					}
				}).playOn(getView().findViewById(R.id.relativeLayoutHelp));
	}

	/**
	 * Stores "showHelpSwipeOnList" as true, then slides the given view down and hides the help
	 * panel only when the animation ends, so the slide is seen in full.
	 */
	private void hideHelp(View v) {
		CommonMethods.writeToDefaults(getActivity(), "showHelpSwipeOnList", true);
		YoYo.with(Techniques.SlideOutDown).duration(500)
				.withListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {

					}

					@Override
					public void onAnimationRepeat(Animator animation) {

					}

					@Override
					public void onAnimationEnd(Animator animation) {
						if (getView() != null)
							getView().findViewById(R.id.relativeLayoutHelp)
									.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onAnimationCancel(Animator animation) {

					}
				}).playOn(v);

	}

}
