/*
 * Shows one event taken from the fragment arguments, lets the user add it to or remove it from a
 * locally stored favorites list, and reveals a documents link when the event has documents.
 * onActivityCreated reads the "event" parcelable, fills the text views for the stored language,
 * wires the favorite toggle and starts controlEventHasDocument, whose background query later shows
 * and enables textViewDocument. The event reaches that task through textViewDocument's tag, so the
 * tag must be set before the task starts. Scrolling moves the header image at half speed, and a
 * help overlay slides in until a tap dismisses it and records that in preferences.
 */
package it.dortevio.mobile.plast18.view.event;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.facebook.drawee.view.SimpleDraweeView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

import it.dortevio.mobile.plast18.R;
import it.dortevio.mobile.plast18.database.DBBaseColumns;
import it.dortevio.mobile.plast18.manager.CommonMethods;
import it.dortevio.mobile.plast18.manager.DatabaseManager;
import it.dortevio.mobile.plast18.models.beacon.Action;
import it.dortevio.mobile.plast18.models.category.Exibitor;
import it.dortevio.mobile.plast18.models.document.Document;
import it.dortevio.mobile.plast18.models.event.Event;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import it.dortevio.mobile.plast18.view.BaseFragment;
import it.dortevio.mobile.plast18.view.HomeActivity;
import it.dortevio.mobile.plast18.view.document.DocumentFragment;
import it.dortevio.mobile.plast18.view.visit.VisitFragment2;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the scroll callbacks so that onScrollChanged can drive the parallax of the header
 * image.
 */
public class EventDetailsFragment extends BaseFragment implements ObservableScrollViewCallbacks {

	private ObservableScrollView mScrollView;
	/**
	 * Header image view found in onActivityCreated; onScrollChanged translates it, so it must be
	 * set before any scroll event.
	 */
	private View mImageView;
	private int mParallaxImageHeight;
	/**
	 * Link to the event's documents; it stays hidden until the document query returns rows, and
	 * its tag carries the Event to the task's onPostExecute.
	 */
	TextView textViewDocument;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_event_details, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setRetainInstance(true);
		((HomeActivity)getActivity()).getResideMenu().addIgnoredView(getView());
		
		textViewDocument = (TextView)getView().findViewById(R.id.textViewDocument);
		// Starts hidden so the link appears only after controlEventHasDocument has found
		// documents.
		textViewDocument.setVisibility(View.GONE);
		
		Bundle bundle = getArguments();
		if(bundle != null){
			final Event event = bundle.getParcelable("event");
			if(event != null){
				CommonMethods.flurry("eventi","descrizione",event.getDescrizione());
				// Exhibitor is looked up by the event's exhibitor id; when none is found the name
				// view is set to empty text.
				Exibitor exibitor = ((HomeActivity)getActivity()).getExhibitor(event.getIdEspositore());
				if(exibitor != null){
					((TextView)getView().findViewById(R.id.textViewExhibitorName)).setText(Html.fromHtml(exibitor.getDescrizione()));
				}else{
					((TextView)getView().findViewById(R.id.textViewExhibitorName)).setText("");	
				}
				
				String exhibitorBackground = CommonMethods.getStringFromDefaults(getActivity(), "exhibitorBackground");
				
				// The header background is only loaded when the preference holds a value; the
				// string is parsed as a URI for the drawee view.
				if(exhibitorBackground != null){
					Uri uri= Uri.parse(exhibitorBackground);
					SimpleDraweeView imageView = (SimpleDraweeView) getView().findViewById(R.id.imageViewThumb);
					imageView.setImageURI(uri);
				}
				
				String language = CommonMethods.getStringFromDefaults(getActivity(),"language");
				// The match uses contains, so a value such as "it_IT" takes the Italian fields;
				// "it" is tested first, and a value with neither leaves the layout's own texts.
				if(language.contains("it")) {
					((TextView)getView().findViewById(R.id.textViewTitle)).setText(Html.fromHtml(event.getNome()));
					((TextView)getView().findViewById(R.id.textViewDescription)).setText(Html.fromHtml(event.getDescrizione()));
					((TextView)getView().findViewById(R.id.textViewTimePlace)).setText(Html.fromHtml(event.getDateTime())+"\n"+ event.getUbicazione());
				}else if(language.contains("en")) {
					((TextView)getView().findViewById(R.id.textViewTitle)).setText(Html.fromHtml(event.getNomeAlt()));
					((TextView)getView().findViewById(R.id.textViewDescription)).setText(Html.fromHtml(event.getDescrizioneAlt()));
					((TextView)getView().findViewById(R.id.textViewTimePlace)).setText(Html.fromHtml(event.getDateTime())+"\n"+ event.getUbicazioneAlt());
				}
				
				// Kept non-clickable until onPostExecute finds both documents and an Action for
				// this event.
				textViewDocument.setClickable(false);
				textViewDocument.setTag(event);
				// The event id becomes the task's single parameter, used as params[0] in
				// doInBackground.
				final String[] params = new String[]{event.getId()	};
				controlEventHasDocument(params);
				
				mImageView = getView().findViewById(R.id.imageViewThumb);
				mScrollView = (ObservableScrollView) getView().findViewById(R.id.scroll);
				mScrollView.setScrollViewCallbacks(this);
				mParallaxImageHeight = 180;

				// An event already stored in the database starts with the delete icon, so the
				// button acts as a toggle.
				if(DatabaseManager.getInstance().getEvent(event) != null){
					CommonMethods.setBackground(getActivity(),getView().findViewById(R.id.imageButtonAddFavorite), R.drawable.ic_delete_programm);
				}
				getView().findViewById(R.id.imageButtonAddFavorite).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {		
						CommonMethods.flurry("Scheda evento","event_page_set_favourite","aggiunta all'agenda");
						
						// Fifteen-character id from the current time with millisecond resolution
						// (two digits each for year, month, day, hour, minute, second, then three
						// for milliseconds); it and dataOra are set on every tap, including
						// removals.
						event.setAppid(""+new SimpleDateFormat("yyMMddHHmmssSSS").format(new Date()).toString());
						DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
						String dataOra = df.format(new Date());
						event.setDataOra(dataOra);
						// Not yet stored means add; otherwise the tap removes the favorite.
						if(DatabaseManager.getInstance().getEvent(event) == null){
							// Sync is set to 0 before the insert; autoBackSync below runs only
							// when online.
							event.setSync(0);
							int result = DatabaseManager.getInstance().addEvent(event);
							// A positive insert result counts as success and switches the icon to
							// delete.
							if(result > 0) {
								CommonMethods.setBackground(getActivity(), getView().findViewById(R.id.imageButtonAddFavorite), R.drawable.ic_delete_programm);
							
								// The explanatory dialog shows only while no flag exists under
								// this fragment's tag plus "AlertDialog"; the flag is written just
								// after, so later adds skip it.
								if(!CommonMethods.getBooleanFromDefaults(getActivity(), getTag()+"AlertDialog")){
									AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
									alertDialogBuilder
									.setMessage(getString(R.string.Added_this_event_to_favorite)+"\n\n"+getString(R.string.You_can_see_it_in_my_visit))
									.setCancelable(false)
									.setPositiveButton(getString(R.string.I_understand),new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,int id) {
											dialog.cancel();
										}
									})
									.setNegativeButton(getString(R.string.see_my_vist),new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,int id) {
											// Stores 5 under the visit scroll-position key before
											// switching to VisitFragment2 from the negative
											// button.
											CommonMethods.writeToDefaults(getActivity(), "scroll_position_visit_visit", 5);
											mListener.setContentFragment(new VisitFragment2(), false);
											dialog.cancel();
										}
									});

									// create alert dialog
									AlertDialog alertDialog = alertDialogBuilder.create();
									alertDialog.show();
								}
								
								CommonMethods.writeToDefaults(getActivity(), getTag()+"AlertDialog", true);
							}else{
								SnackbarManager.show(Snackbar.with(getActivity()).text(getString(R.string.Not_added_to_bookmarks )));
							}
							
							// Runs after both a successful and a failed insert, but only when a
							// connection is reported.
							if(CommonMethods.isConnectingToInternet(getActivity())){
								((HomeActivity)getActivity()).autoBackSync();
							}
						}else{
							// A bid that does not parse as an int skips removeVisit silently, and
							// the database deletion still goes ahead.
							if(event.getBid() != null) {
								try {
									CommonMethods.removeVisit(getActivity(), Integer.parseInt(event.getBid()));
								}catch(NumberFormatException e) {

								}
							}
							// Deletion goes by event id; the snackbar reports whether any row was
							// removed.
							int result = DatabaseManager.getInstance().deleteEvent(event.getId());
							if(result > 0) {
								SnackbarManager.show(Snackbar.with(getActivity()).text(getString(R.string.deleted_from_preference)));
							}else{
								SnackbarManager.show(Snackbar.with(getActivity()).text(getString(R.string.not_deleted_from_preference)));
							}
							// The icon returns to the add state whatever the delete result was.
							CommonMethods.setBackground(getActivity(), getView().findViewById(R.id.imageButtonAddFavorite), R.drawable.ic_add_programm);
						}
					}
				});
				((TextView)getView().findViewById(R.id.textViewShowOnMap)).setVisibility(View.GONE);
			}
			
			// The tag color comes from preferences in a form Color.parseColor accepts, such as
			// "#336699"; white is used when nothing is stored.
			String colore = CommonMethods.getStringFromDefaults(getActivity(), "tags_events_color");
			int color  = Color.WHITE; // COLORE DI DEFAULT PER EVENTI
			if(colore != null) {color = Color.parseColor(colore);};
			TextView txtTag = (TextView) getView().findViewById(R.id.textViewTag);
			txtTag.setText(event.getDescrizioneTipoEvento());
			txtTag.setBackgroundColor(color);
			// Fixed padding and minimum width give the type label a badge look; its text stays
			// white over the chosen color.
			txtTag.setPadding(4, 4, 4, 4);
			txtTag.setMinWidth(96);
			txtTag.setTextColor(Color.WHITE);
		}
		
		// Tapping the overlay slides it out and records that help was seen.
		getView().findViewById(R.id.relativeLayoutHelp).setOnClickListener(new View.OnClickListener() {
			@Override
    		public void onClick(View v) {
    			hideHelp(v);
    		}
        });
		
		// Help appears on every creation until hideHelp has written the "Help" flag for this tag.
		if(!CommonMethods.getBooleanFromDefaults(getActivity(), getTag()+ "Help")) {
			showHelp();
		}	
	}

	@Override
	public void onStart() {
		super.onStart();
		// The custom action bar is rebuilt on each start, and the tab bar is hidden while details
		// are shown.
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
    

	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
		final int color = getResources().getColor(R.color.color1);
		final float alpha = Math.min(1, (float) scrollY / mParallaxImageHeight);
		// The image moves at half the scroll distance for the parallax; integer division means
		// scrollY 201 gives a translation of 100.
		ViewHelper.setTranslationY(mImageView, scrollY / 2);
	}

	@Override
	public void onDownMotionEvent() {
	}

	@Override
	public void onUpOrCancelMotionEvent(ScrollState scrollState) {
	}

	/**
	 * Queries documents for an event off the main thread; onPostExecute runs on the UI thread and
	 * is the only place that shows and wires textViewDocument.
	 */
	private void controlEventHasDocument(final String[] params){
		AsyncTask<String, Void, List<Document>> doc = new AsyncTask<String, Void, List<Document>>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(final List<Document> doucuments) {
				super.onPostExecute(doucuments);

				// A null result (doInBackground returns null when nothing is found) and an empty
				// list both keep the link hidden.
				if(doucuments!= null){
					if(doucuments.size() > 0){
						textViewDocument.setVisibility(View.VISIBLE);
						final Event event = (Event) textViewDocument.getTag();
						if(event != null){
							// The link gets icons and a click handler only when an Action exists
							// for the event id; without one it stays visible but inert.
							Action action = DatabaseManager.getInstance().getAction(event.getId());
							if(action != null){
								textViewDocument.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_material_information, 0, R.drawable.ic_arrow_right, 0);
								textViewDocument.setClickable(true);
								textViewDocument.setOnClickListener(new View.OnClickListener() { 
									public void onClick(View v) { 
										CommonMethods.flurry("Scheda evento","event_page_ibag","materiali informativi");
										DocumentFragment documentFragment = new DocumentFragment();
										Bundle bundle = new Bundle();
										// The list is copied into an ArrayList because the bundle
										// takes parcelable lists only in that type.
										bundle.putParcelableArrayList("documents", new ArrayList<Document>(doucuments));
										bundle.putParcelable("event", event);
										bundle.putString("title", getString(R.string.event_documents));
										documentFragment.setArguments(bundle);
										mListener.setContentFragment(documentFragment, true);
									} 
								});
							}
						}
					}else{
						textViewDocument.setVisibility(View.GONE);
					}
				}else{
					textViewDocument.setVisibility(View.GONE);
				}
			}

			@Override
			protected List<Document> doInBackground(String... params) {
				List<Document> docList = new ArrayList<Document>();
				String idEvent = params[0];
				ContentResolver contentResolver = EventDetailsFragment.this.getActivity().getContentResolver();
				// Selection is built by concatenating the event id as "et_id=<id>" with no
				// selection arguments.
				Cursor cursorDocument = contentResolver.query(DBBaseColumns.Document.CONTENT_URI,null,"et_id="+idEvent,null,null);
				if(cursorDocument != null){
					if(cursorDocument.getCount() > 0){
						while(cursorDocument.moveToNext()){

							Document document = new Document();
							String idCate = cursorDocument.getString(cursorDocument.getColumnIndex("id"));
							String titolo = cursorDocument.getString(cursorDocument.getColumnIndex("titolo"));
							String descrizione = cursorDocument.getString(cursorDocument.getColumnIndex("descrizione"));
							String nomeFile = cursorDocument.getString(cursorDocument.getColumnIndex("nome_file"));
							String dimensioni = cursorDocument.getString(cursorDocument.getColumnIndex("dimensioni"));
							String numeroPagine = cursorDocument.getString(cursorDocument.getColumnIndex("numero_pagine"));
							String dateTime = cursorDocument.getString(cursorDocument.getColumnIndex("date_time"));
							String exhibitor = cursorDocument.getString(cursorDocument.getColumnIndex("exhibitor"));

							document.setId(idCate);
							document.setTitolo(titolo);
							document.setDescrizione(descrizione);
							document.setNomeFile(nomeFile);
							document.setDimensioni(dimensioni);
							document.setNumeroPagine(numeroPagine);
							document.setDateTime(dateTime);
							document.setExhibitor(exhibitor);

							docList.add(document);
						}
					}
				}
				
				// keep one document per id
				Map<String, Document> mapDoc = new HashMap<>();

				// The first document seen for an id wins: ids A, B, A from the cursor leave A
				// (first row) and B.
				for(Document doc: docList) {
					String key = doc.getId();
					if(mapDoc.get(key)==null) {
						mapDoc.put(key, doc);
					}
				}
				docList.clear();
				// The rebuilt list follows HashMap iteration order, not the cursor's row order.
				for(String key: mapDoc.keySet()){
					docList.add(mapDoc.get(key));
				}
				
				// An empty list is turned into null, which onPostExecute treats the same as no
				// documents.
				if(docList.size() <= 0)
					docList = null;
					
				return docList;
			}
		};
		doc.execute(params);
	}

	/*INIT ACTION BAR*/
	public void initActionBar(){
		// Assumes the hosting activity is HomeActivity with a support action bar set.
		ActionBar actionBar = ((HomeActivity)getActivity()).getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater mInflater = getActivity().getLayoutInflater();
		// Inflated with no parent; once setCustomView places it in the Toolbar, getParent below
		// returns that Toolbar.
		View customView = mInflater.inflate(R.layout.actionbar, null);
		((HomeActivity)getActivity()).getResideMenu().addIgnoredView(customView);
		actionBar.setCustomView(customView);
		Toolbar parent =(Toolbar) customView.getParent();
		TextView textViewTitle = (TextView) customView.findViewById(R.id.textViewTitle);
		CommonMethods.toolbarBackground(getActivity(), parent, textViewTitle);
		// Zero insets let the custom view span the whole toolbar width.
		parent.setContentInsetsAbsolute(0,0);
		
		textViewTitle.setText(getString(R.string.event_details));

		ImageButton imageButtonLeftMenu = (ImageButton) customView.findViewById(R.id.imageButtonLeft);
		CommonMethods.setBackground(getActivity(), imageButtonLeftMenu, R.drawable.button_back);
		imageButtonLeftMenu.setOnClickListener(new View.OnClickListener() { 
			@Override 
			public void onClick(View v) { 
				getActivity().onBackPressed();
			} 
		});

		ImageButton imageButtonRightMenu = (ImageButton) customView.findViewById(R.id.imageButtonRight);
		CommonMethods.setBackground(getActivity(), imageButtonRightMenu, R.drawable.button_help);
	    // The help button is made invisible and its listener does nothing, so only the back button
	    // acts.
	    imageButtonRightMenu.setVisibility(View.INVISIBLE);
		imageButtonRightMenu.setOnClickListener(new View.OnClickListener() { 
			@Override public void onClick(View v) {
			} 
		});
	}
	
	private void showHelp() {
		// The overlay is made visible when the slide-in starts so it is seen while moving into
		// place over 500 ms.
		YoYo.with(Techniques.SlideInUp)
        .duration(500)
        .withListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				// getView is checked because the animation callback can fire after the fragment's
				// view has been destroyed.
				if(getView() != null) {
					getView().findViewById(R.id.relativeLayoutHelp).setVisibility(View.VISIBLE);
				}
				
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
	
	private void hideHelp(final View v) {
		// The seen flag is written before the animation starts, so help stays off even if the
		// slide-out never finishes.
		CommonMethods.writeToDefaults(getActivity(), getTag()+ "Help", true);
		
		YoYo.with(Techniques.SlideOutDown)
        .duration(500)
        .withListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				
				
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				if(getView() != null) {
					// The overlay is hidden only after the slide-out ends; INVISIBLE keeps its
					// layout space, unlike GONE.
					getView().findViewById(R.id.relativeLayoutHelp).setVisibility(View.INVISIBLE);
				}
				
				
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				
			}
		}).playOn(v);
	}


}
