/*
 * Shows the user's saved visit items (exhibitors, photos, notes, tickets, documents and events) in
 * six tabs that share one sticky-header list. onActivityCreated loads each list from the local
 * database. When a token is stored and the device is online, it then fetches remote Visit records
 * with Ion and appends each one to the list matching its tipologia. The int field search and the
 * preference "scroll_position_visit_visit" both hold the selected tab index (0 exhibitors, 1
 * photos, 2 notes, 3 tickets, 4 documents, 5 events), and currentView builds a fresh adapter for
 * that index. Each inner adapter groups rows under date headers, filters by a text query, and on
 * remove updates several lists, the server, the local table and the counters via totalStatus.
 */
package it.dortevio.mobile.plast18.view.visit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.nineoldandroids.animation.Animator;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

import it.dortevio.mobile.plast18.R;
import it.dortevio.mobile.plast18.database.DBBaseColumns;
import it.dortevio.mobile.plast18.manager.CommonMethods;
import it.dortevio.mobile.plast18.manager.DatabaseManager;
import it.dortevio.mobile.plast18.models.category.Exibitor;
import it.dortevio.mobile.plast18.models.document.Document;
import it.dortevio.mobile.plast18.models.event.Event;
import it.dortevio.mobile.plast18.models.menu.Menu;
import it.dortevio.mobile.plast18.models.visit.Note;
import it.dortevio.mobile.plast18.models.visit.Photo;
import it.dortevio.mobile.plast18.models.visit.Ticket;
import it.dortevio.mobile.plast18.models.visit.Visit;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import it.dortevio.mobile.plast18.view.BaseFragment;
import it.dortevio.mobile.plast18.view.HomeActivity;
import it.dortevio.mobile.plast18.view.document.DocumentDetailsFragment;
import it.dortevio.mobile.plast18.view.document.DownloadDocument;
import it.dortevio.mobile.plast18.view.event.EventDetailsFragment;
import it.dortevio.mobile.plast18.view.exhibitor.ExhibitorDetailsFragment;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The six lists below are the data every tab draws from. The inner adapters are non-static so
 * their remove buttons can reach those lists and call totalStatus directly.
 */
public class VisitFragment2 extends BaseFragment implements View.OnClickListener{

	private EditText editTextSearch;
	private ImageView imageViewSearchIcon;
	private SimpleDraweeView imageViewThumb, imageViewAvatar;
	/**
	 * totalStatus fills each counter with the size of the matching fragment list, and the colour
	 * block in onActivityCreated recolours them.
	 */
	public TextView textViewFavoriteTotal, textViewPhotoTotal, textViewDocumentTotal, textViewNoteTotal, textViewTicketTotal, textViewEventsTotal;
	private TextView textViewMessage;
	/**
	 * The horizontal strip holds the six tab layouts. It fades out while the search field is open
	 * and fades back in when the field closes.
	 */
	HorizontalScrollView horizontalScrollView;
	LinearLayout linearLayoutFavorite, linearLayoutPhoto, linearLayoutTicket, linearLayoutDocument, linearLayoutNote, linearLayoutEvents, linearLayoutRoot;
	/**
	 * In each tab, the CheckedTextView is checked while that tab is current. currentView sets all
	 * six check states together, so exactly one is checked after any call.
	 */
	CheckedTextView checkedTextViewFavorite, checkedTextViewPhoto, checkedTextViewNote, checkedTextViewTicket, checkedTextViewDocument, checkedTextViewEvents;

	/**
	 * One list view serves all six tabs. currentView swaps its adapter, and the search code checks
	 * the adapter's type before filtering, because the adapter on screen can belong to an earlier
	 * tab.
	 */
	StickyListHeadersListView mListView;
	/**
	 * Holds the selected tab index: 0 exhibitors, 1 photos, 2 notes, 3 tickets, 4 documents, 5
	 * events. The search icon uses it for the hint text and to pick which adapter type to filter.
	 */
	private int search = 0;

	/**
	 * Handles taps on the tabs and tells them apart by view id. Each case sets search, redraws the
	 * list through currentView and stores the index so onStart can reopen the same tab. The index
	 * order is not the switch order: photo is 1 and note is 2, so tapping the note tab stores 2.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.linearLayoutFavorite:
				search = 0;
				currentView(0);
				// currentView writes the same preference value again, so this write and the one
				// inside currentView always agree.
				CommonMethods.writeToDefaults(getActivity(), "scroll_position_visit_visit", 0);
				break;
			case R.id.linearLayoutNote:
				search = 2;
				currentView(2);
				CommonMethods.writeToDefaults(getActivity(), "scroll_position_visit_visit", 2);
				break;
			case R.id.linearLayoutPhoto:
				search = 1;
				currentView(1);
				CommonMethods.writeToDefaults(getActivity(), "scroll_position_visit_visit", 1);
				break;
			case R.id.linearLayoutTicket:
				search = 3;
				currentView(3);
				CommonMethods.writeToDefaults(getActivity(), "scroll_position_visit_visit", 3);
				break;
			case R.id.linearLayoutDocument:
				search = 4;
				currentView(4);
				CommonMethods.writeToDefaults(getActivity(), "scroll_position_visit_visit", 4);
				break;
			case R.id.linearLayoutEvents:
				search = 5;
				currentView(5);
				CommonMethods.writeToDefaults(getActivity(), "scroll_position_visit_visit", 5);
				break;
		}
	}

	/**
	 * The lists are filled in onActivityCreated from the database and then by the network
	 * callback. The exhibitor, photo and ticket adapters receive these very list objects, while
	 * the note, document and event adapters get copies made in currentView.
	 */
	List<Exibitor> exibitorList = new ArrayList<Exibitor>();
	List<Photo> photoList = new ArrayList<Photo>();
	List<Note> noteList = new ArrayList<Note>();
	List<Ticket> ticketList = new ArrayList<Ticket>();
	List<Event> eventList = new ArrayList<Event>();
	List<Document> documentList = new ArrayList<Document>();

	/**
	 * The public no-argument constructor lets the framework re-create the fragment. addFavorite
	 * also uses it to open a fresh instance.
	 */
	public VisitFragment2() {

	}

	/**
	 * Only inflates the layout. All view lookups happen later in onActivityCreated, which reaches
	 * this view through getView().
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_visit2, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// With a retained instance, the fields, including the six lists, survive configuration
		// changes. This is why the lists are cleared before each reload further down; without the
		// clear, a retained instance would list every stored item twice.
		setRetainInstance(true);
		((HomeActivity)getActivity()).getResideMenu().addIgnoredView(getView());
		imageViewThumb = (SimpleDraweeView) getView().findViewById(R.id.imageViewThumb);
		imageViewAvatar = (SimpleDraweeView) getView().findViewById(R.id.imageViewAvatar);

		// The avatar rounding sets a 5-pixel corner radius first, but the round-as-circle setting
		// on the next lines takes precedence, so the avatar draws as a circle with a 4-pixel
		// border in color1.
		RoundingParams roundingParams = RoundingParams.fromCornersRadius(5f);
		roundingParams.setBorder(getResources().getColor(R.color.color1), 4.0f);
		roundingParams.setRoundAsCircle(true);
		imageViewAvatar.getHierarchy().setRoundingParams(roundingParams);

		// The header image URL is read from the "exhibitorBackground" preference. When nothing is
		// stored, the thumb keeps whatever the layout gives it.
		String defaultUrl = CommonMethods.getStringFromDefaults(getActivity(), "exhibitorBackground");
		if(defaultUrl != null){
			Uri uri = Uri.parse(defaultUrl);
			imageViewThumb.setImageURI(uri);
		}

		imageViewSearchIcon = (ImageView)getView().findViewById(R.id.imageViewSearchIcon);
		editTextSearch = (EditText) getView().findViewById(R.id.editTextSearch);
		mListView = (StickyListHeadersListView)getView().findViewById(R.id.stickyListView);
		// Headers are drawn over the list and stay pinned while scrolling, so the date group of
		// the top rows stays visible.
		mListView.setDrawingListUnderStickyHeader(true);
		mListView.setAreHeadersSticky(true);
		textViewMessage = (TextView)getView().findViewById(R.id.textViewMessage);
		// The empty-list message starts hidden. currentView shows it with tab-specific text
		// whenever the selected list has no items.
		textViewMessage.setVisibility(View.GONE);

		horizontalScrollView = (HorizontalScrollView)getView().findViewById(R.id.horizontalScrollView);
		horizontalScrollView.setSmoothScrollingEnabled(true);

		textViewFavoriteTotal = (TextView)getView().findViewById(R.id.textViewFavoriteTotal);
		textViewPhotoTotal = (TextView)getView().findViewById(R.id.textViewPhotoTotal);
		textViewTicketTotal = (TextView)getView().findViewById(R.id.textViewTicketTotal);
		textViewEventsTotal = (TextView)getView().findViewById(R.id.textViewEventsTotal);
		textViewDocumentTotal = (TextView)getView().findViewById(R.id.textViewDocumentTotal);
		textViewNoteTotal = (TextView)getView().findViewById(R.id.textViewNoteTotal);

		// The icon's tag records the toggle state: "0" means the search field is hidden and the
		// icon shows a magnifier, and "1" means the field is open and the icon shows close. The
		// click handler reads the tag and flips it.
		imageViewSearchIcon.setTag("0");
		// Toggles the search field. Opening sets the hint, swaps the icon, shows the keyboard and
		// slides the field in while the tab strip fades. Closing clears the text, hides the
		// keyboard, slides the field out, brings the strip back and resets the current adapter's
		// filter.
		imageViewSearchIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

		// The hint follows the current tab: for example, search == 3 shows the ticket string. A
		// value outside 0..5 leaves the previous hint unchanged.
		if (search == 0)
			editTextSearch.setHint(getString(R.string.exhibitors));
		else if (search == 1)
			editTextSearch.setHint(getString(R.string.photo));
		else if (search == 2)
			editTextSearch.setHint(getString(R.string.note));
		else if (search == 3)
			editTextSearch.setHint(getString(R.string.ticket));
		else if (search == 4)
			editTextSearch.setHint(getString(R.string.documents));
		else if (search == 5)
			editTextSearch.setHint(getString(R.string.events));

		// A tag of "0" means the field is closed, so this branch opens it.
		if(imageViewSearchIcon.getTag().equals("0")){


			CommonMethods.setBackground(getActivity(), imageViewSearchIcon, R.drawable.ic_close);
			CommonMethods.showKeyboard(getActivity(), editTextSearch);
			imageViewSearchIcon.setTag("1");

			// The field is made visible at the start of the slide-in rather than at the end, so it
			// is on screen while it moves. The tab strip fades out over the same 700 ms.
			YoYo.with(Techniques.SlideInDown).duration(700).withListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animatior) {
					YoYo.with(Techniques.FadeOut).duration(700).playOn(horizontalScrollView);
					editTextSearch.setVisibility(View.VISIBLE);
				}
				@Override
				public void onAnimationRepeat(Animator animatior) {}
				@Override
				public void onAnimationEnd(Animator animatior) {}
				@Override
				public void onAnimationCancel(Animator animatior) {}
			}).playOn(editTextSearch);

		} else{

			// The text is cleared on close, so a reopened field starts empty and the next Enter
			// press filters only what the user types then.
			editTextSearch.setText("");

			CommonMethods.setBackground(getActivity(), imageViewSearchIcon, R.drawable.ic_search);
			CommonMethods.closeKeyBoard(getActivity(), editTextSearch);

			imageViewSearchIcon.setTag("0");

			// The field is hidden only when the slide-out ends, so the animation stays visible.
			// The strip fades back in at that same moment.
			YoYo.with(Techniques.SlideOutUp).duration(700).withListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animatior) {

				}

				@Override
				public void onAnimationEnd(Animator animatior) {
					editTextSearch.setVisibility(View.INVISIBLE);
					YoYo.with(Techniques.FadeIn).duration(700).playOn(horizontalScrollView);
				}

				@Override
				public void onAnimationCancel(Animator animatior) {

				}

				@Override
				public void onAnimationRepeat(Animator animatior) {

				}
			}).playOn(editTextSearch);

			// Filtering with the empty string makes every AppFilter return its whole snapshot,
			// which restores the rows the previous search hid. The instanceof checks matter
			// because, when the selected tab's list is empty, currentView leaves the previous
			// tab's adapter attached.
			if (mListView.getAdapter() != null) {
				String s = "";

				if (search==0 && mListView.getAdapter() instanceof ExhibitorAdapter) {
					ExhibitorAdapter adapter = (ExhibitorAdapter) mListView.getAdapter();
					adapter.getFilter().filter(s);
				} else if (search==1 && mListView.getAdapter() instanceof PhotoAdapter){
					PhotoAdapter adapter = (PhotoAdapter) mListView.getAdapter();
					adapter.getFilter().filter(s);
				} else if (search==2 && mListView.getAdapter() instanceof NoteAdapter) {
					NoteAdapter adapter = (NoteAdapter) mListView.getAdapter();
					adapter.getFilter().filter(s);
				} else if (search==3 && mListView.getAdapter() instanceof TicketAdapter) {
					TicketAdapter adapter = (TicketAdapter) mListView.getAdapter();
					adapter.getFilter().filter(s);
				} else if (search==4 && mListView.getAdapter() instanceof DocumentAdapter) {
					DocumentAdapter adapter = (DocumentAdapter) mListView.getAdapter();
					adapter.getFilter().filter(s);
				} else if (search==5 && mListView.getAdapter() instanceof EventsAdapter) {
					EventsAdapter adapter = (EventsAdapter) mListView.getAdapter();
					adapter.getFilter().filter(s);
				}
			}
		}
			}
		});
		linearLayoutRoot = (LinearLayout)getView().findViewById(R.id.linearLayoutRoot);
		linearLayoutFavorite = (LinearLayout)getView().findViewById(R.id.linearLayoutFavorite);
		linearLayoutPhoto = (LinearLayout)getView().findViewById(R.id.linearLayoutPhoto);
		linearLayoutNote = (LinearLayout)getView().findViewById(R.id.linearLayoutNote);
		linearLayoutTicket = (LinearLayout)getView().findViewById(R.id.linearLayoutTicket);
		linearLayoutDocument = (LinearLayout)getView().findViewById(R.id.linearLayoutDocument);
		linearLayoutEvents = (LinearLayout)getView().findViewById(R.id.linearLayoutEvents);

		// Exhibitors start checked, matching the initial value 0 of search. currentView later sets
		// all six check states again in any case.
		checkedTextViewFavorite = (CheckedTextView)getView().findViewById(R.id.checkedTextViewFavorite);
		checkedTextViewFavorite.setChecked(true);
		checkedTextViewPhoto = (CheckedTextView)getView().findViewById(R.id.checkedTextViewPhoto);
		checkedTextViewPhoto.setChecked(false);
		checkedTextViewNote = (CheckedTextView)getView().findViewById(R.id.checkedTextViewNote);
		checkedTextViewNote.setChecked(false);
		checkedTextViewTicket = (CheckedTextView)getView().findViewById(R.id.checkedTextViewTicket);
		checkedTextViewTicket.setChecked(false);
		checkedTextViewDocument = (CheckedTextView)getView().findViewById(R.id.checkedTextViewDocument);
		checkedTextViewDocument.setChecked(false);
		checkedTextViewEvents = (CheckedTextView)getView().findViewById(R.id.checkedTextViewEvents);
		checkedTextViewEvents.setChecked(false);

		// All six tabs share this fragment's onClick, which distinguishes them by view id.
		linearLayoutFavorite.setOnClickListener(this);
		linearLayoutPhoto.setOnClickListener(this);
		linearLayoutNote.setOnClickListener(this);
		linearLayoutTicket.setOnClickListener(this);
		linearLayoutDocument.setOnClickListener(this);
		linearLayoutEvents.setOnClickListener(this);

		// Unsynced local rows are loaded first. The network callback below appends server records
		// to these same lists, so one tab can show items from both sources.
		noteList.clear();
		noteList.addAll(DatabaseManager.getInstance().getAllNoteNotSync());
		exibitorList.clear();
		exibitorList.addAll(DatabaseManager.getInstance().getAllExibitorNotSync());
		photoList.clear();
		photoList.addAll(DatabaseManager.getInstance().getAllPhotoNotSync());
		ticketList.clear();
		ticketList.addAll(DatabaseManager.getInstance().getAllTicketNotSync());
		eventList.clear();
		eventList.addAll(DatabaseManager.getInstance().getAllEventNotSync());
		documentList.clear();
		documentList.addAll(DatabaseManager.getInstance().getAllDocumentNotSync());

		//get visit
		String authToken = (String) CommonMethods.getStringFromDefaults(getActivity(), "authctoken");
		// Logs only whether a token exists, not its value.
		Log.e(getTag(), "" + (authToken != null));
		// Without a stored token, the remote step is skipped and only the local rows appear.
		if(authToken == null)
		{
		}else
		{
			// When offline, the request is not made and only a log line records it. The lists keep
			// just their local rows.
			if (CommonMethods.isConnectingToInternet(getActivity())){
				// Ion ties the request to this fragment. The token is trimmed and stripped of
				// double quotes first: a stored value "\"abc\" " is sent as "Token abc". The JSON
				// response is parsed into a List of Visit.
				Ion.with(VisitFragment2.this)
						.load("GET", CommonMethods.URL+"/private/visit")
						.setHeader("Cache-Control","nocache")
						.setHeader("Content-Type","application/json")
						.setHeader("Accept","application/json")
						.setHeader("Fiera-Expocode", CommonMethods.showExpoCode)
						.setHeader("WWW-Authenticate", "Token")
						.setHeader("Authorization", "Token "+authToken.trim().replace("\"",""))
						.as(new TypeToken<List<Visit>>() {})
						.setCallback(new FutureCallback<List<Visit>>() {
							// Runs when the request finishes. checkException decides whether the
							// result can be used; if so, each Visit is routed by tipologia into
							// one list. Nothing here refreshes the screen: the new items appear
							// only when totalStatus and currentView run later, which onStart
							// schedules two seconds after the fragment starts.
							@Override
							public void onCompleted(Exception e, List<Visit> visits) {
								if (CommonMethods.checkException(getActivity(), e)) {
									if (visits != null) {
										if (visits.size() > 0) {
											for (Visit v : visits){
												// Records without a tipologia are skipped. The value
												// is lowercased with the default locale and compared
												// to an enum constant's name, so "Foto" and "foto"
												// both match foto.
												String tipologia = v.getTipologia();
												if(tipologia != null){
													//Espositore
													if(tipologia.toLowerCase(Locale.getDefault()).equals(CommonMethods.TIPOLOGIA.espositore.name()))
													{
														// Exhibitor visits are kept only when HomeActivity
														// resolves the exhibitor id. The resolved object
														// receives the formatted visit time and the visit id
														// as bid; the remove button later sends that bid to
														// the server.
														String idExhibitor = v.getEspositore();
														if(idExhibitor != null)
														{
															if(v.getEspositore() != null)
															{
																Exibitor ex = ((HomeActivity)getActivity()).getExhibitor(v.getEspositore());
																if(ex != null)
																{
																	// dataOra is read as milliseconds, truncated to
																	// whole seconds and scaled back, so the formatted
																	// time has no millisecond part: "12345" becomes 12
																	// and then 12000 ms. A value that is not a number
																	// throws NumberFormatException, which this callback
																	// does not catch.
																	long time = Long.parseLong(v.getDataOra())/1000;
																	// The exhibitor, ticket and note patterns put two
																	// spaces between date and time; the photo and
																	// document patterns use one.
																	String date = new SimpleDateFormat("dd/MM/yyyy  HH:mm:ss").format(new java.util.Date(time * 1000));
																	ex.setDateTime(date);
																	ex.setBid(v.getId().toString());
																	exibitorList.add(ex);
																}
															}
														}
													}
													//Evento
													else if(tipologia.toLowerCase(Locale.getDefault()).equals(CommonMethods.TIPOLOGIA.evento.name()))
													{
														// Event visits carry only an event id. The event's
														// fields are read from the local Event table through
														// the content resolver, and the visit supplies
														// appid, bid and dataOra.
														String idEvent = v.getEvento();
														if(idEvent != null)
														{
															ContentResolver contentResolver = getActivity().getContentResolver();
															// The id is bound as the argument of "id=?". If no
															// row matches, the cursor is empty and the visit
															// adds nothing.
															Cursor cursorEvent = contentResolver.query(DBBaseColumns.Event.CONTENT_URI, null, "id=?", new String[]{idEvent}, null);
															if(cursorEvent != null && cursorEvent.getCount() > 0)
															{
																// One Event is built for each matching row, so
																// several rows with the same id would add several
																// entries.
																while (cursorEvent.moveToNext())
																{
																	String codice = cursorEvent.getString(cursorEvent.getColumnIndex("codice"));
																	String nome = cursorEvent.getString(cursorEvent.getColumnIndex("nome"));
																	String nomeAlt = cursorEvent.getString(cursorEvent.getColumnIndex("nome_alt"));
																	String descrizione = cursorEvent.getString(cursorEvent.getColumnIndex("descrizione"));
																	String descrizioneAlt = cursorEvent.getString(cursorEvent.getColumnIndex("descrizione_alt"));
																	String descrizioneTipoEvento = cursorEvent.getString(cursorEvent.getColumnIndex("descrizione_tipo_evento"));
																	String codicePadiglione = cursorEvent.getString(cursorEvent.getColumnIndex("codice_padiglione"));
																	String dataInizio = cursorEvent.getString(cursorEvent.getColumnIndex("data_inizio"));
																	String dataFine = cursorEvent.getString(cursorEvent.getColumnIndex("data_fine"));
																	String giornataIntera = cursorEvent.getString(cursorEvent.getColumnIndex("giornata_intera"));
																	String organizzatoDa = cursorEvent.getString(cursorEvent.getColumnIndex("organizzato_da"));
																	String unicazione = cursorEvent.getString(cursorEvent.getColumnIndex("ubicazione"));
																	String unicazioneAlt = cursorEvent.getString(cursorEvent.getColumnIndex("ubicazione_alt"));
																	String idEspositore = cursorEvent.getString(cursorEvent.getColumnIndex("id_espositore"));

																	Event event = new Event() ;
																	event.setId(idEvent);
																	event.setCodice(codice);
																	event.setNome(nome);
																	event.setNomeAlt(nomeAlt);
																	event.setDescrizione(descrizione);
																	event.setDescrizioneAlt(descrizioneAlt);
																	event.setDescrizioneTipoEvento(descrizioneTipoEvento);
																	event.setCodicePadiglione(codicePadiglione);
																	event.setDataInizio(dataInizio);
																	event.setDataFine(dataFine);
																	// The column is stored as text, and only "1" marks
																	// an all-day event. Any other value, or null, sets
																	// it to false.
																	if(giornataIntera != null)
																	{
																		if(giornataIntera.equals("1"))
																			event.setGiornataIntera(true);
																		else
																			event.setGiornataIntera(false);
																	}else
																	{
																		event.setGiornataIntera(false);
																	}
																	event.setOrganizzatoDa(organizzatoDa);
																	event.setUbicazione(unicazione);
																	event.setUbicazioneAlt(unicazioneAlt);
																	event.setIdEspositore(idEspositore);
																	event.setAppid(v.getAppid());
																	// The bid is the server visit id. The events remove
																	// action parses it as an int to delete the server
																	// record.
																	event.setBid(v.getId().toString());
																	event.setDataOra(v.getDataOra());

																	eventList.add(event);
																}
																if(cursorEvent != null && !cursorEvent.isClosed())
																	cursorEvent.close();
															}
														}
													}
													//Foto
													else if(tipologia.toLowerCase(Locale.getDefault()).equals(CommonMethods.TIPOLOGIA.foto.name()))
													{

														// Photo visits need an image URL, and visits without
														// one are dropped. When a linked exhibitor is found,
														// the photo uses that exhibitor's description;
														// otherwise the description stays unset.
														String imgUrl = v.getImg();
														if(imgUrl != null)
														{
															Photo photo = new Photo();
															// The raw dataOra set here is overwritten a few
															// lines below by the formatted date.
															photo.setDateTime(v.getDataOra());
															photo.setPhoto(imgUrl);

															if(v.getEspositore() != null)
															{
																Exibitor ex = ((HomeActivity)getActivity()).getExhibitor(v.getEspositore());
																if(ex != null)
																	photo.setDescrizione(ex.getDescrizione());
															}
															long time = Long.parseLong(v.getDataOra())/1000;
															String date = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new java.util.Date(time * 1000));
															photo.setDateTime(date);
															photo.setBid(v.getId().toString());

															photoList.add(photo);

														}
													}
													//Documento
													else if(tipologia.toLowerCase(Locale.getDefault()).equals(CommonMethods.TIPOLOGIA.documento.name()))
													{
														// Document visits look up the local Document row by
														// id and use only its first row. The row's date_time
														// is replaced by the visit's formatted time, and
														// appid and bid come from the visit.
														String idDocument = v.getDocumento();
														if(idDocument != null)
														{
															ContentResolver contentResolver = getActivity().getContentResolver();
															Cursor cursorDocument = contentResolver.query(DBBaseColumns.Document.CONTENT_URI, null, "id=?", new String[]{idDocument}, null);
															// moveToNext inside the condition moves the cursor
															// onto the first row before the reads. If no row
															// exists, nothing is added.
															if(cursorDocument != null && cursorDocument.getCount() > 0 && cursorDocument.moveToNext())
															{
																Document document = new Document();

																String idCate = cursorDocument.getString(cursorDocument.getColumnIndex("id"));
																String titlo = cursorDocument.getString(cursorDocument.getColumnIndex("titolo"));
																String descrizione = cursorDocument.getString(cursorDocument.getColumnIndex("descrizione"));
																String nomeFile = cursorDocument.getString(cursorDocument.getColumnIndex("nome_file"));
																String dimensioni = cursorDocument.getString(cursorDocument.getColumnIndex("dimensioni"));
																String numeroPagine = cursorDocument.getString(cursorDocument.getColumnIndex("numero_pagine"));
																String dateTime = cursorDocument.getString(cursorDocument.getColumnIndex("date_time"));
																String exhibitor = cursorDocument.getString(cursorDocument.getColumnIndex("exhibitor"));

																document.setId(idCate);
																document.setTitolo(titlo);
																document.setDescrizione(descrizione);
																document.setNomeFile(nomeFile);
																document.setDimensioni(dimensioni);
																document.setNumeroPagine(numeroPagine);
																document.setDateTime(dateTime);
																document.setExhibitor(exhibitor);

																document.setAppid(v.getAppid());
																document.setBid(v.getId().toString());
																// As elsewhere, truncating to seconds drops
																// milliseconds before formatting.
																long time = Long.parseLong(v.getDataOra())/1000;
																String date = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new java.util.Date(time * 1000));
																document.setDateTime(date);
																documentList.add(document);
															}
															if(cursorDocument != null && !cursorDocument.isClosed())
																cursorDocument.close();

														}
													}
													//Biglietto da vista
													else if(tipologia.toLowerCase(Locale.getDefault()).equals(CommonMethods.TIPOLOGIA.biglietto_visita.name()))
													{
														// Ticket visits follow the photo rules: an image URL
														// is required, and the description comes from the
														// linked exhibitor when it resolves.
														String imgUrl = v.getImg();
														if(imgUrl != null)
														{
															Ticket ticket = new Ticket();
															ticket.setDateTime(v.getDataOra());
															ticket.setTicket(imgUrl);

															if(v.getEspositore() != null)
															{
																Exibitor ex = ((HomeActivity)getActivity()).getExhibitor(v.getEspositore());
																if(ex != null)
																	ticket.setDescrizione(ex.getDescrizione());
															}
															long time = Long.parseLong(v.getDataOra())/1000;
															String date = new SimpleDateFormat("dd/MM/yyyy  HH:mm:ss").format(new java.util.Date(time * 1000));
															ticket.setDateTime(date);
															ticket.setBid(v.getId().toString());
															ticketList.add(ticket);

														}
													}
													//nota
													else if(tipologia.toLowerCase(Locale.getDefault()).equals(CommonMethods.TIPOLOGIA.nota.name()))
													{
														// Note visits need note text. When the exhibitor
														// resolves, its description, pavilion code and id
														// are copied into the note.
														String note = v.getNota();
														if(note != null)
														{
															Note note1 = new Note();
															// Here the time is formatted before the other fields
															// are set; the order has no effect on the result.
															long time = Long.parseLong(v.getDataOra())/1000;
															String date = new SimpleDateFormat("dd/MM/yyyy  HH:mm:ss").format(new java.util.Date(time * 1000));
															note1.setDateTime(date);
															note1.setNote(note);
															note1.setBid(v.getId().toString());
															note1.setAppid(v.getAppid());

															if(v.getEspositore() != null)
															{
																Exibitor ex = ((HomeActivity)getActivity()).getExhibitor(v.getEspositore());
																if(ex != null)
																{
																	note1.setExhibitorDescription(ex.getDescrizione());
																	note1.setExhibitorPavilion(ex.getCodicePadiglione());
																	note1.setExhibitorId(ex.getId());
																}
															}
															// A note is listed only when the visit names an
															// exhibitor, even if HomeActivity cannot resolve
															// that exhibitor. Notes with no exhibitor id are
															// never added.
															if(v.getEspositore() != null)
															{
																noteList.add(note1);
															}
														}
													}
												}
											}
										}
									}
								}
								else
								{
									// Failed requests are only logged; the lists keep their local
									// rows.
									Log.e("login", "*** visit exception: " + e.toString());
								}
							}
						});
			}else
			{
				Log.e("login", " show login dialog");
			}
		}
		//set background collor
		String cat_second_background = CommonMethods.getStringFromDefaults(getActivity(), "exhibitor_background");
		// The counter and tab label colour comes from the stored "exhibitor_background" string,
		// defaulting to gray. Color.parseColor throws IllegalArgumentException for strings it
		// cannot read, such as one without a leading '#'.
		int cat_second_backgroundColor = Color.GRAY;
		if(cat_second_background != null)
			cat_second_backgroundColor = Color.parseColor(cat_second_background);
		((TextView)getView().findViewById(R.id.textViewFavoriteTotal)).setTextColor(cat_second_backgroundColor);
		((TextView)getView().findViewById(R.id.textViewPhotoTotal)).setTextColor(cat_second_backgroundColor);
		((TextView)getView().findViewById(R.id.textViewNoteTotal)).setTextColor(cat_second_backgroundColor);
		((TextView)getView().findViewById(R.id.textViewTicketTotal)).setTextColor(cat_second_backgroundColor);
		((TextView)getView().findViewById(R.id.textViewEventsTotal)).setTextColor(cat_second_backgroundColor);
		((TextView)getView().findViewById(R.id.textViewDocumentTotal)).setTextColor(cat_second_backgroundColor);


		((CheckedTextView)getView().findViewById(R.id.checkedTextViewFavorite)).setTextColor(cat_second_backgroundColor);
		((CheckedTextView)getView().findViewById(R.id.checkedTextViewPhoto)).setTextColor(cat_second_backgroundColor);
		((CheckedTextView)getView().findViewById(R.id.checkedTextViewNote)).setTextColor(cat_second_backgroundColor);
		((CheckedTextView)getView().findViewById(R.id.checkedTextViewTicket)).setTextColor(cat_second_backgroundColor);
		((CheckedTextView)getView().findViewById(R.id.checkedTextViewDocument)).setTextColor(cat_second_backgroundColor);
		((CheckedTextView)getView().findViewById(R.id.checkedTextViewEvents)).setTextColor(cat_second_backgroundColor);

		// The Enter key, on key-down only so a single press filters once, applies the typed text
		// to the current tab's adapter and hides the keyboard. Returning true consumes the press;
		// other keys return false and reach the field normally.
		editTextSearch.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Checking ACTION_DOWN skips the matching key-up event, which would otherwise run
				// the filter a second time.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {

					String s = editTextSearch.getText().toString();

					if (mListView.getAdapter() != null) {
						if (search==0 && mListView.getAdapter() instanceof ExhibitorAdapter) {
							ExhibitorAdapter adapter = (ExhibitorAdapter) mListView.getAdapter();
							adapter.getFilter().filter(s);
						} else if (search==1 && mListView.getAdapter() instanceof PhotoAdapter){
							PhotoAdapter adapter = (PhotoAdapter) mListView.getAdapter();
							adapter.getFilter().filter(s);
						} else if (search==2 && mListView.getAdapter() instanceof NoteAdapter) {
							NoteAdapter adapter = (NoteAdapter) mListView.getAdapter();
							adapter.getFilter().filter(s);
						} else if (search==3 && mListView.getAdapter() instanceof TicketAdapter) {
							TicketAdapter adapter = (TicketAdapter) mListView.getAdapter();
							adapter.getFilter().filter(s);
						} else if (search==4 && mListView.getAdapter() instanceof DocumentAdapter) {
							DocumentAdapter adapter = (DocumentAdapter) mListView.getAdapter();
							adapter.getFilter().filter(s);
						} else if (search==5 && mListView.getAdapter() instanceof EventsAdapter) {
							EventsAdapter adapter = (EventsAdapter) mListView.getAdapter();
							adapter.getFilter().filter(s);
						}
					}
					CommonMethods.closeKeyBoard(getActivity(), editTextSearch);
					return true;
				}
				return false;
			}
		});

		//helper
		if(!CommonMethods.getBooleanFromDefaults(getActivity(), getTag()+"Help"))
			showHelp();

		// Tapping the help overlay hides it and stores the "seen" flag. The check just above shows
		// the overlay only while getTag()+"Help" is false, so it appears once per fragment tag.
		getView().findViewById(R.id.relativeLayoutHelp).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideHelp(v);
			}
		});

	}

	/**
	 * Sets each counter to the size of its fragment list. It runs after the delay in onStart and
	 * after every removal. The exhibitor, photo and ticket adapters filter their fragment lists in
	 * place, so a search in those tabs also lowers their counts.
	 */
	public void totalStatus(){
			textViewFavoriteTotal.setText("" + exibitorList.size());
			textViewPhotoTotal.setText("" + photoList.size());
			textViewTicketTotal.setText("" + ticketList.size());
			textViewEventsTotal.setText("" + eventList.size());
			textViewDocumentTotal.setText("" + documentList.size());
		textViewNoteTotal.setText("" + noteList.size());
	}

	/**
	 * Each start rebuilds the action bar, asks mListener to show tab 2 and opens a progress
	 * dialog. The saved tab is restored 2000 ms later on the main thread, so whatever the network
	 * callback has added by then is included in the first adapter.
	 */
	@Override
	public void onStart() {
		super.onStart();
		initActionBar();
		mListener.showTab(2);
		showProgressDialog();
		Handler handler = new Handler();
		Runnable r = new Runnable() {

			@Override
			public void run() {
				// The view may be gone if the user left during the delay. In that case only the
				// progress dialog is closed.
				if(getView() != null) {
					totalStatus();
					// Reads the tab index that onClick and currentView store.
					int position = CommonMethods.getIntFromDefaults(getActivity(), "scroll_position_visit_visit");
					Log.e(getTag(), "position: " + position);
					// Both 0 and -1 select exhibitors. The checks are separate ifs rather than
					// else-ifs, but position holds one value, so at most one body runs. Values
					// above 5 match no branch, and no adapter is built.
					if(position == 0 || position == -1) {
						search = 0;
						currentView(0);
						CommonMethods.writeToDefaults(getActivity(), "scroll_position_visit_visit", 0);
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Centres the selected tab in the strip. With the tab spanning 300
								// to 500 and a strip 400 wide, (300 + 500 - 400) / 2 = 200, so the
								// tab's centre at 400 lands mid-viewport. HorizontalScrollView
								// keeps the target within its scroll range.
								int vLeft = linearLayoutFavorite.getLeft();
								int vRight = linearLayoutFavorite.getRight();
								int sWidth = horizontalScrollView.getWidth();
								horizontalScrollView.smoothScrollTo(((vLeft + vRight - sWidth) / 2), 0);
							}
						});
					} if(position == 1){
						search = 1;
						currentView(1);
						CommonMethods.writeToDefaults(getActivity(), "scroll_position_visit_visit", 1);
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								int vLeft = linearLayoutPhoto.getLeft();
								int vRight = linearLayoutPhoto.getRight();
								int sWidth = horizontalScrollView.getWidth();
								horizontalScrollView.smoothScrollTo(((vLeft + vRight - sWidth) / 2), 0);
							}
						});
					} if(position == 2){
						search = 2;
						currentView(2);
						CommonMethods.writeToDefaults(getActivity(), "scroll_position_visit_visit", 2);
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								int vLeft = linearLayoutNote.getLeft();
								int vRight = linearLayoutNote.getRight();
								int sWidth = horizontalScrollView.getWidth();
								horizontalScrollView.smoothScrollTo(((vLeft + vRight - sWidth) / 2), 0);
							}
						});
					} if(position == 3){
						search = 3;
						currentView(3);
						CommonMethods.writeToDefaults(getActivity(), "scroll_position_visit_visit", 3);
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								int vLeft = linearLayoutTicket.getLeft();
								int vRight = linearLayoutTicket.getRight();
								int sWidth = horizontalScrollView.getWidth();
								horizontalScrollView.smoothScrollTo(((vLeft + vRight - sWidth) / 2), 0);
							}
						});
					} if(position == 4){
						search = 4;
						currentView(4);
						CommonMethods.writeToDefaults(getActivity(), "scroll_position_visit_visit", 4);
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								int vLeft = linearLayoutDocument.getLeft();
								int vRight = linearLayoutDocument.getRight();
								int sWidth = horizontalScrollView.getWidth();
								horizontalScrollView.smoothScrollTo(((vLeft + vRight - sWidth) / 2), 0);
							}
						});
					} if(position == 5){
						search = 5;
						currentView(5);
						CommonMethods.writeToDefaults(getActivity(), "scroll_position_visit_visit", 5);
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								int vLeft = linearLayoutEvents.getLeft();
								int vRight = linearLayoutEvents.getRight();
								int sWidth = horizontalScrollView.getWidth();
								horizontalScrollView.smoothScrollTo(((vLeft + vRight - sWidth) / 2), 0);
							}
						});
					}
				}
				// Runs whether or not the view still exists, so the dialog opened in onStart is
				// dismissed in every case.
				closeProgressDialog(false);
			}
		};
		handler.postDelayed(r, 2000);
	}

	/**
	 * If a "mm_open_meeting_id" is stored, resuming opens that meeting through HomeActivity, but
	 * only when a "qr_code" is stored as well.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if(CommonMethods.getStringFromDefaults(getActivity(), "mm_open_meeting_id") != null)
		{
			Log.e("mm_open_meeting", "mm_open_meeting_id");
			if (CommonMethods.getStringFromDefaults(getActivity(), "qr_code") != null){

				((HomeActivity)getActivity()).openMatchMakingMeeting(CommonMethods.getStringFromDefaults(getActivity(), "mm_open_meeting_id"));
			}

		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}



	/**
	 * Inflates a new custom action bar on every call, replacing the views of earlier starts. The
	 * left button closes the keyboard and opens the side menu at index 0. The right button is
	 * hidden and its handler is empty.
	 */
	public void initActionBar(){

		// The host activity must be a HomeActivity; the casts here and elsewhere assume it.
		ActionBar actionBar = ((HomeActivity)getActivity()).getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);

		LayoutInflater inflator = (LayoutInflater) getActivity().getLayoutInflater();
		View customView = inflator.inflate(R.layout.actionbar, null);
		((HomeActivity)getActivity()).getResideMenu().addIgnoredView(customView);
		actionBar.setCustomView(customView);

		// The code expects the custom view's parent to be a Toolbar once setCustomView has run.
		// Zeroing its insets lets the custom bar use the full width.
		Toolbar parent = (Toolbar) customView.getParent();
		TextView textViewTitle = (TextView)customView.findViewById(R.id.textViewTitle);
		CommonMethods.toolbarBackground(getActivity(), parent, textViewTitle);
		parent.setContentInsetsAbsolute(0, 0);

		// The title comes from the "menu" argument: the lowercased label when the language
		// contains "it", or the lowercased alternative label when it contains "en". If there are
		// no arguments or no menu, the inflated title is kept.
		Bundle bundle = getArguments();

		if(bundle != null)
		{
			Menu menu = bundle.getParcelable("menu");
			if(menu != null)
			{
				String language = (String)	CommonMethods.getStringFromDefaults(getActivity(), "language");
				// The check for "it" comes first, so a language value containing both substrings
				// shows the Italian label.
				if(language.contains("it"))
					textViewTitle.setText("" + menu.getLabel().toLowerCase(Locale.getDefault()));
				else if(language.contains("en"))
					textViewTitle.setText("" + menu.getLabelAlt().toLowerCase(Locale.getDefault()));
			}
		}
		ImageButton imageButtonLeftMenu = (ImageButton)customView.findViewById(R.id.imageButtonLeft);
		CommonMethods.setBackground(getActivity(), imageButtonLeftMenu, R.drawable.button_menu);
		imageButtonLeftMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keyboard is closed before the side menu opens, so it does not stay over the
				// menu.
				CommonMethods.closeKeyBoard(getActivity(), v);
				((HomeActivity)getActivity()).getResideMenu().openMenu(0);
			}
		});

		ImageButton imageButtonRightMenu = (ImageButton)customView.findViewById(R.id.imageButtonRight);
		CommonMethods.setBackground(getActivity(), imageButtonRightMenu, R.drawable.button_help);
		// The help button is hidden, and its click handler does nothing.
		imageButtonRightMenu.setVisibility(View.INVISIBLE);
		imageButtonRightMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	/**
	 * Applies a tab index. It highlights one tab background, checks one label and builds a new
	 * adapter for that list, then shows either the list or the empty message and saves the index.
	 * Indices outside 0..5 take the last branch, which behaves like 0.
	 */
	private void currentView(int position){
		if(position == 0){
			CommonMethods.setBackground(getActivity(), linearLayoutFavorite, R.drawable.rect_visit_selected);
			CommonMethods.setBackground(getActivity(), linearLayoutPhoto, R.drawable.rect_visit);
			CommonMethods.setBackground(getActivity(), linearLayoutNote, R.drawable.rect_visit);
			CommonMethods.setBackground(getActivity(), linearLayoutTicket, R.drawable.rect_visit);
			CommonMethods.setBackground(getActivity(), linearLayoutDocument, R.drawable.rect_visit);
			CommonMethods.setBackground(getActivity(), linearLayoutEvents, R.drawable.rect_visit);

			checkedTextViewFavorite.setChecked(true);
			checkedTextViewPhoto.setChecked(false);
			checkedTextViewNote.setChecked(false);
			checkedTextViewTicket.setChecked(false);
			checkedTextViewDocument.setChecked(false);
			checkedTextViewEvents.setChecked(false);

			//exhibitors added to favorite
			if (exibitorList != null) {
				// A new adapter is built only for a non-empty list, because each adapter's section
				// code reads element 0. For an empty list, the previous adapter stays attached
				// while the list view is hidden and the message shown.
				if (exibitorList.size() > 0) {
					ExhibitorAdapter adapter = new ExhibitorAdapter(getActivity(), 0, exibitorList);
					mListView.setAdapter(adapter);
				}
				if (exibitorList.size() == 0) {
					mListView.setVisibility(View.GONE);
					textViewMessage.setText(getString(R.string.No_exhibitors_saved));
					textViewMessage.setVisibility(View.VISIBLE);
				} else {
					mListView.setVisibility(View.VISIBLE);
					textViewMessage.setVisibility(View.GONE);
				}
			}
			// The stored index follows every tab change, so onStart reopens this tab next time.
			CommonMethods.writeToDefaults(getActivity(), "scroll_position_visit_visit", 0);
		}
		else if(position == 1){
			CommonMethods.setBackground(getActivity(), linearLayoutFavorite, R.drawable.rect_visit);
			CommonMethods.setBackground(getActivity(), linearLayoutPhoto, R.drawable.rect_visit_selected);
			CommonMethods.setBackground(getActivity(), linearLayoutNote, R.drawable.rect_visit);
			CommonMethods.setBackground(getActivity(), linearLayoutTicket, R.drawable.rect_visit);
			CommonMethods.setBackground(getActivity(), linearLayoutDocument, R.drawable.rect_visit);
			CommonMethods.setBackground(getActivity(), linearLayoutEvents, R.drawable.rect_visit);

			checkedTextViewFavorite.setChecked(false);
			checkedTextViewPhoto.setChecked(true);
			checkedTextViewNote.setChecked(false);
			checkedTextViewTicket.setChecked(false);
			checkedTextViewDocument.setChecked(false);
			checkedTextViewEvents.setChecked(false);

			// The adapter wraps photoList itself, so removals and filtering in that adapter change
			// the fragment list directly.
			if(photoList.size() > 0) {
				PhotoAdapter adapter = new PhotoAdapter(getActivity(), 0, photoList);
				mListView.setAdapter(adapter);
			}
			if (photoList.size() == 0){
				mListView.setVisibility(View.GONE);
				textViewMessage.setText(getString(R.string.No_photos_saved));
				textViewMessage.setVisibility(View.VISIBLE);
			} else {
				mListView.setVisibility(View.VISIBLE);
				textViewMessage.setVisibility(View.GONE);
			}
			CommonMethods.writeToDefaults(getActivity(), "scroll_position_visit_visit", 1);
		}
		else if(position == 2){
			CommonMethods.setBackground(getActivity(), linearLayoutFavorite, R.drawable.rect_visit);
			CommonMethods.setBackground(getActivity(), linearLayoutPhoto, R.drawable.rect_visit);
			CommonMethods.setBackground(getActivity(), linearLayoutNote, R.drawable.rect_visit_selected);
			CommonMethods.setBackground(getActivity(), linearLayoutTicket, R.drawable.rect_visit);
			CommonMethods.setBackground(getActivity(), linearLayoutDocument, R.drawable.rect_visit);
			CommonMethods.setBackground(getActivity(), linearLayoutEvents, R.drawable.rect_visit);

			checkedTextViewFavorite.setChecked(false);
			checkedTextViewPhoto.setChecked(false);
			checkedTextViewNote.setChecked(true);
			checkedTextViewTicket.setChecked(false);
			checkedTextViewDocument.setChecked(false);
			checkedTextViewEvents.setChecked(false);

			if(noteList.size() > 0) {
				// Notes are passed as a copy, so the note adapter's filter leaves noteList and its
				// counter unchanged.
				NoteAdapter adapter = new NoteAdapter(getActivity(), new ArrayList<Note>(noteList));
				mListView.setAdapter(adapter);
			}
			if (noteList.size() == 0){
				mListView.setVisibility(View.GONE);
				textViewMessage.setText(getString(R.string.No_notes_saved));
				textViewMessage.setVisibility(View.VISIBLE);
			} else {
				mListView.setVisibility(View.VISIBLE);
				textViewMessage.setVisibility(View.GONE);
			}
			CommonMethods.writeToDefaults(getActivity(), "scroll_position_visit_visit", 2);
		} else if(position == 3){
			CommonMethods.setBackground(getActivity(), linearLayoutFavorite, R.drawable.rect_visit);
			CommonMethods.setBackground(getActivity(), linearLayoutPhoto, R.drawable.rect_visit);
			CommonMethods.setBackground(getActivity(), linearLayoutNote, R.drawable.rect_visit);
			CommonMethods.setBackground(getActivity(), linearLayoutTicket, R.drawable.rect_visit_selected);
			CommonMethods.setBackground(getActivity(), linearLayoutDocument, R.drawable.rect_visit);
			CommonMethods.setBackground(getActivity(), linearLayoutEvents, R.drawable.rect_visit);

			checkedTextViewFavorite.setChecked(false);
			checkedTextViewPhoto.setChecked(false);
			checkedTextViewNote.setChecked(false);
			checkedTextViewTicket.setChecked(true);
			checkedTextViewDocument.setChecked(false);
			checkedTextViewEvents.setChecked(false);

			if(ticketList.size() > 0) {
				// Like photos, the ticket adapter shares ticketList rather than a copy.
				TicketAdapter adapter = new TicketAdapter(getActivity(), 0, ticketList);
				mListView.setAdapter(adapter);
			}
			if (ticketList.size() == 0){
				mListView.setVisibility(View.GONE);
				textViewMessage.setText(getString(R.string.No_tickets_saved));
				textViewMessage.setVisibility(View.VISIBLE);
			} else {
				mListView.setVisibility(View.VISIBLE);
				textViewMessage.setVisibility(View.GONE);
			}
			CommonMethods.writeToDefaults(getActivity(), "scroll_position_visit_visit", 3);
		} else if(position == 4){
			CommonMethods.setBackground(getActivity(), linearLayoutFavorite, R.drawable.rect_visit);
			CommonMethods.setBackground(getActivity(), linearLayoutPhoto, R.drawable.rect_visit);
			CommonMethods.setBackground(getActivity(), linearLayoutNote, R.drawable.rect_visit);
			CommonMethods.setBackground(getActivity(), linearLayoutTicket, R.drawable.rect_visit);
			CommonMethods.setBackground(getActivity(), linearLayoutDocument, R.drawable.rect_visit_selected);
			CommonMethods.setBackground(getActivity(), linearLayoutEvents, R.drawable.rect_visit);


			checkedTextViewFavorite.setChecked(false);
			checkedTextViewPhoto.setChecked(false);
			checkedTextViewNote.setChecked(false);
			checkedTextViewTicket.setChecked(false);
			checkedTextViewDocument.setChecked(true);
			checkedTextViewEvents.setChecked(false);

			if(documentList.size() > 0) {
				// Documents get a copy; that adapter's remove button deletes from both
				// documentList and its own list.
				DocumentAdapter adapter = new DocumentAdapter(getActivity(), new ArrayList<Document>(documentList));
				mListView.setAdapter(adapter);
			}
			if (documentList.size() == 0){
				mListView.setVisibility(View.GONE);
				textViewMessage.setText(getString(R.string.No_documents_saved));
				textViewMessage.setVisibility(View.VISIBLE);
			} else {
				mListView.setVisibility(View.VISIBLE);
				textViewMessage.setVisibility(View.GONE);
			}
			CommonMethods.writeToDefaults(getActivity(), "scroll_position_visit_visit", 4);
		} else if(position == 5){
			CommonMethods.setBackground(getActivity(), linearLayoutFavorite, R.drawable.rect_visit);
			CommonMethods.setBackground(getActivity(), linearLayoutPhoto, R.drawable.rect_visit);
			CommonMethods.setBackground(getActivity(), linearLayoutNote, R.drawable.rect_visit);
			CommonMethods.setBackground(getActivity(), linearLayoutTicket, R.drawable.rect_visit);
			CommonMethods.setBackground(getActivity(), linearLayoutDocument, R.drawable.rect_visit);
			CommonMethods.setBackground(getActivity(), linearLayoutEvents, R.drawable.rect_visit_selected);

			checkedTextViewFavorite.setChecked(false);
			checkedTextViewPhoto.setChecked(false);
			checkedTextViewNote.setChecked(false);
			checkedTextViewTicket.setChecked(false);
			checkedTextViewDocument.setChecked(false);
			checkedTextViewEvents.setChecked(true);

			if (eventList != null) {
				if (eventList.size() > 0) {
					// Events get a copy as well, and the event adapter removes from both lists
					// when a local delete succeeds.
					EventsAdapter adapter = new EventsAdapter(getActivity(), new ArrayList<Event>(eventList));
					mListView.setAdapter(adapter);
				}
				if (eventList.size() == 0) {
					mListView.setVisibility(View.GONE);
					textViewMessage.setText(getString(R.string.No_events_saved));
					textViewMessage.setVisibility(View.VISIBLE);
				} else {
					mListView.setVisibility(View.VISIBLE);
					textViewMessage.setVisibility(View.GONE);
				}
			}
			CommonMethods.writeToDefaults(getActivity(), "scroll_position_visit_visit", 5);
		}
		else{
			// The fallback repeats the exhibitor branch, so any unexpected index shows exhibitors
			// and stores 0.
			CommonMethods.setBackground(getActivity(), linearLayoutFavorite, R.drawable.rect_visit_selected);
			CommonMethods.setBackground(getActivity(), linearLayoutPhoto, R.drawable.rect_visit);
			CommonMethods.setBackground(getActivity(), linearLayoutNote, R.drawable.rect_visit);
			CommonMethods.setBackground(getActivity(), linearLayoutTicket, R.drawable.rect_visit);
			CommonMethods.setBackground(getActivity(), linearLayoutDocument, R.drawable.rect_visit);
			CommonMethods.setBackground(getActivity(), linearLayoutEvents, R.drawable.rect_visit);

			checkedTextViewFavorite.setChecked(true);
			checkedTextViewPhoto.setChecked(false);
			checkedTextViewNote.setChecked(false);
			checkedTextViewTicket.setChecked(false);
			checkedTextViewDocument.setChecked(false);
			checkedTextViewEvents.setChecked(false);

			//exhibitors added to favorite
			if (exibitorList != null) {
				if (exibitorList.size() > 0) {
					ExhibitorAdapter adapter = new ExhibitorAdapter(getActivity(), 0, exibitorList);
					mListView.setAdapter(adapter);
				}
				if (exibitorList.size() == 0) {
					mListView.setVisibility(View.GONE);
					textViewMessage.setText(getString(R.string.No_exhibitors_saved));
					textViewMessage.setVisibility(View.VISIBLE);
				} else {
					mListView.setVisibility(View.VISIBLE);
					textViewMessage.setVisibility(View.GONE);
				}
			}
			CommonMethods.writeToDefaults(getActivity(), "scroll_position_visit_visit", 0);
		}
	}

	// returns 1 when the event was added, 2 when it was removed, 0 on failure
	private int addFavorite(Event object, List<Event> eventsList) {
		// Toggles an event as a favourite. An event not yet stored is added; a stored one is
		// deleted locally, removed from eventsList and deleted on the server by its bid. The
		// result starts at 1, so a successful add returns 1 without reassignment.
		int result = 1;
		if(object != null)
		{
			// Looking the event up first decides the direction: a null result means the event is
			// not stored yet.
			if(DatabaseManager.getInstance().getEvent(object) == null)
			{
				if(DatabaseManager.getInstance().addEvent(object) > 0)
				{
					// The confirmation dialog appears only the first time per fragment tag. The
					// flag is written right after show(), so later adds are silent.
					if(!CommonMethods.getBooleanFromDefaults(getActivity(), getTag()+"AlertDialog"))
					{
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
						alertDialogBuilder.setMessage(getString(R.string.Added_this_event_to_favorite) + "\n\n" + getString(R.string.You_can_see_it_in_my_visit))
								.setCancelable(false)
								.setPositiveButton(getString(R.string.I_understand), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
									}
								})
								.setNegativeButton(getString(R.string.see_my_vist), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int id) {
										// The "see my visit" button opens a new instance of this
										// fragment and passes false to setContentFragment; the
										// detail screens pass true.
										mListener.setContentFragment(new VisitFragment2(), false);
										dialog.cancel();
									}
								});
						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.show();
						CommonMethods.writeToDefaults(getActivity(), getTag()+"AlertDialog", true);
					}
				}
				else
				{
					result = 0;
				}
			}
			else if(DatabaseManager.getInstance().deleteEvent(object.getId()) > 0)
			{
				// The local delete has already succeeded at this point. If the bid is not a
				// number, the failure is only logged and the method still returns 2.
				eventsList.remove(object);
				try {
					if(object.getBid() != null){
						CommonMethods.removeVisit(getActivity(), Integer.parseInt(object.getBid()));
					}
				} catch (NumberFormatException nfe){
					Log.e(getTag(), ""+nfe.toString());
				}
				SnackbarManager.show(Snackbar.with(getActivity()).text(getString(R.string.deleted_from_preference)));
				result = 2;
			}
			else
			{
				// A delete that affects no rows shows the "not deleted" snackbar and returns 0.
				SnackbarManager.show(Snackbar.with(getActivity()).text(getString(R.string.not_deleted_from_preference)));
				result = 0;
			}
		}
		else
		{
			result = 0;
		}
		return result;
	}

	/**
	 * ArrayAdapter over the fragment's exibitorList itself, with rows grouped under date headers.
	 * Each row shows the exhibitor's description and visit time. Tapping a row opens the
	 * exhibitor's details, share sends text, and remove deletes the entry from the lists, the
	 * server and the local table.
	 */
	private class ExhibitorAdapter extends ArrayAdapter<Exibitor> implements StickyListHeadersAdapter, SectionIndexer {

		private Activity activity;
		private List<Exibitor> list;
		private Filter filter;
		/**
		 * Groups items by getDate(). Only the number of keys is used, to size the section label
		 * array.
		 */
		Map<String, List<Exibitor>> map;

		private int[] mSectionIndices;
		private String[] mSectionLetters;

		/**
		 * The list must not be empty, because getSectionIndices reads element 0; currentView
		 * guarantees this by checking the size first.
		 */
		private ExhibitorAdapter(Activity context, int resource, List<Exibitor> list) {
			super(context, resource, list);
			this.activity = context;
			this.list = list;

			map = new HashMap<String, List<Exibitor>>();

			// Items with the same date string land in the same map bucket, so the map holds one
			// key per distinct date.
			for (Exibitor meeting : list) {

				String key = meeting.getDate();
				if (map.get(key) == null) {
					map.put(key, new ArrayList<Exibitor>());
				}
				map.get(key).add(meeting);
			}
			// The section arrays are computed once here. Later removals and filtering do not
			// recompute them.
			mSectionIndices = getSectionIndices();
			mSectionLetters = getSectionLetters();
		}

		/**
		 * Finds the start positions of date groups: index 0, then every index whose date differs
		 * by != from the previous one. For dates A, A, B, B, B, C where each repeated date is the
		 * same String object, the result is [0, 2, 5].
		 */
		private int[] getSectionIndices() {
			ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
			String lastFirstChar = list.get(0).getDate();
			sectionIndices.add(0);
			for (int i = 1; i < list.size(); i++) {
				if (list.get(i).getDate() != lastFirstChar) {
					lastFirstChar = list.get(i).getDate();
					sectionIndices.add(i);
				}
			}
			int[] sections = new int[sectionIndices.size()];
			for (int i = 0; i < sectionIndices.size(); i++) {
				sections[i] = sectionIndices.get(i);
			}
			return sections;
		}

		/**
		 * The array length equals the number of distinct dates in map. Its labels come from the
		 * map's key set, and HashMap iteration order is unrelated to list order.
		 */
		private String[] getSectionLetters() {

			String[] letters = new String[map.size()];

			int i=0;

			for (String s : map.keySet()) {
				letters[i] = "" + s;
			}
			return letters;
		}
		/**
		 * Returns 0 when the list is null instead of throwing.
		 */
		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Exibitor getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A single holder field shared by all rows and reassigned on each getView. The click
		 * listeners capture object rather than holder, so each acts on its own row's item.
		 */
		ViewHolder holder;

		/**
		 * Binds one exhibitor row and reuses convertView through its tag. Colours are re-read from
		 * preferences on every bind: the row background from "exhibitor_background" (default
		 * white) and the text from "exhibitor_text" (default black).
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			View row = convertView;

			if(row == null)
			{
				LayoutInflater inflater = activity.getLayoutInflater();
				row = inflater.inflate(R.layout.listview_row_exhibitor_visit, null);
				holder = new ViewHolder();

				holder.textViewTitle = (TextView)row.findViewById(R.id.textViewTitle);
				holder.textViewDate = (TextView)row.findViewById(R.id.textViewDate);
				holder.imageButtonShare = (ImageButton)row.findViewById(R.id.imageButtonShare);
				holder.imageButtonRemove = (ImageButton)row.findViewById(R.id.imageButtonRemove);
                row.setTag(holder);
			}
			else
			{
                holder = (ViewHolder)row.getTag();
			}

			// parseColor throws for a stored colour string it cannot read, which would fail every
			// row bind.
			String cat_second_background = CommonMethods.getStringFromDefaults(activity, "exhibitor_background");
			int cat_second_backgroundColor = Color.WHITE;
			if(cat_second_background != null)
				cat_second_backgroundColor = Color.parseColor(cat_second_background);
			row.setBackgroundColor(cat_second_backgroundColor);
			String cat_second_text = CommonMethods.getStringFromDefaults(activity, "exhibitor_text");
			int cat_second_textColor = Color.BLACK;
			if(cat_second_text != null)
				cat_second_textColor = Color.parseColor(cat_second_text);
			holder.textViewTitle.setTextColor(cat_second_textColor);
			holder.textViewDate.setTextColor(cat_second_textColor);

			// object is final so the listeners can capture it. They are set again on every bind,
			// so a recycled row always acts on the item it currently shows.
			final Exibitor object = getItem(position);
			if(object != null)
			{
				holder.textViewTitle.setText(""+object.getDescrizione());
				holder.textViewDate.setText(""+object.getDateTime());
			}
			holder.imageButtonShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CommonMethods.flurry("La Mia Visita", "visit_share", "condivisione");

					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("image/*");
					intent.putExtra(Intent.EXTRA_SUBJECT, ""+object.getDescrizione());
					intent.putExtra(Intent.EXTRA_TEXT, ""+Html.fromHtml(object.getDescrizione()));
					startActivity(Intent.createChooser(intent, getString(R.string.Share_with)));
				}
			});
			holder.imageButtonRemove.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Here list is the same object as exibitorList, so the second remove changes
					// nothing unless the item appears twice. The filter snapshot is a separate
					// copy and must lose the item too; otherwise clearing the search would bring
					// it back.
					exibitorList.remove(object);
					list.remove(object);
					// The cast is needed because filter is declared as a plain Filter.
					if (filter != null) ((AppFilter<?>) filter).sourceObjects.remove(object);

						// The server delete and the local delete share one try block. A bid that
						// is not a number is logged, and the local delete after it is skipped.
						try {
							if(object.getBid() != null){
								CommonMethods.removeVisit(activity, Integer.parseInt(object.getBid()));
							}

							if(DatabaseManager.getInstance().deleteExibitor(object.getId()) > 0){
								Log.e(getTag(), "Deleted from localy too");
							}
						} catch (NumberFormatException nfe){
							Log.e(getTag(), ""+nfe.toString());
						}

					// Redraws the list and then refreshes the exhibitor counter from exibitorList.
					notifyDataSetChanged();
					totalStatus();
				}
			});

			// A row tap re-fetches the exhibitor from HomeActivity by id and opens its details
			// under the "exibitor" key. An id that HomeActivity cannot resolve does nothing.
			row.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CommonMethods.flurry("La Mia Visita", "visit_open_exhibitor", "apertura di una scheda di espositore");
					if(object != null)
					{
						// The lookup returns HomeActivity's own exhibitor record rather than the
						// row object, which carries visit fields such as bid.
						Exibitor exibitor = ((HomeActivity)getActivity()).getExhibitor(object.getId());
						if(exibitor != null)
						{
							ExhibitorDetailsFragment fragment = new ExhibitorDetailsFragment();
							Bundle bundle = new Bundle();
							bundle.putParcelable("exibitor", exibitor);
							fragment.setArguments(bundle);
							mListener.setContentFragment(fragment, true);
						}
					}
				}
			});
			return row;
		}

		/**
		 * Holds the views of a recycled date header between getHeaderView calls.
		 */
		class HeaderViewHolder {
			RelativeLayout relativeLayoutPavilion;
			TextView text;
		}

		class ViewHolder {
			TextView textViewTitle;
			TextView textViewDate;
			ImageButton imageButtonShare;
			ImageButton imageButtonRemove;
		}

		/**
		 * The filter is created on first use, and its snapshot of list is taken at that moment.
		 * The remove handlers update the snapshot so it stays in step with later removals.
		 */
		@Override
		public Filter getFilter() {
			if (filter == null) {
				filter = new AppFilter<Exibitor>(list);
			}
			return filter;
		}

		/**
		 * T only types the cast in publishResults; the items are always Exibitor. sourceObjects is
		 * a private copy of the adapter's list at creation, which performFiltering searches.
		 */
		private class AppFilter<T> extends Filter {

			private ArrayList<Exibitor> sourceObjects;

			public AppFilter(List<Exibitor> objects) {
				sourceObjects = new ArrayList<Exibitor>();
				// The lock is on this filter instance and is also taken in performFiltering's
				// empty-query branch.
				synchronized (this) {
					sourceObjects.addAll(objects);
				}
			}

			/**
			 * Android's Filter runs this off the UI thread. It matches case-insensitive substrings
			 * of the description: the query "AL" becomes "al" and keeps "Alpha Srl" but not
			 * "Beta". An empty query returns the whole snapshot.
			 */
			@Override
			protected FilterResults performFiltering(CharSequence chars) {

				// The query is lowercased with the default locale, the same way as each
				// description below, so the comparison ignores case.
				String filterSeq = chars.toString().toLowerCase();
				FilterResults result = new FilterResults();
				if (filterSeq != null && filterSeq.length() > 0) {
					ArrayList<Exibitor> filter = new ArrayList<Exibitor>();

					for (Exibitor object : sourceObjects) {


						//---Filter by descrizione---
						if (object.getDescrizione().toString().toLowerCase().contains(filterSeq)) {
							filter.add(object);
						}
					}
					result.count = filter.size();
					result.values = filter;
				}

				else
				{
					// The snapshot list itself is returned, not a copy, so publishResults reads
					// the filter's own list.
					synchronized (this) {
						result.values = sourceObjects;
						result.count = sourceObjects.size();
					}
				}

				return result;
			}

			/**
			 * Runs on the UI thread. clear() and add() change the list passed to the ArrayAdapter
			 * constructor, which here is exibitorList, so the fragment list holds only the matches
			 * until the query is cleared.
			 */
			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// The unchecked cast relies on performFiltering always placing an ArrayList in
				// values.
				ArrayList<T> filtered = (ArrayList<T>) results.values;
				notifyDataSetChanged();
				clear();
				for (int i = 0, l = filtered.size(); i < l; i++)
					add((Exibitor) filtered.get(i));
				notifyDataSetInvalidated();
			}
		}

		/**
		 * Returns the section labels for the list's fast-scroll index.
		 */
		@Override
		public Object[] getSections() {
			return mSectionLetters;
		}

		/**
		 * Clamps the section index into range. With starts [0, 3, 7], section 10 becomes 2 and
		 * returns 7, and section -1 becomes 0 and returns 0. With no sections, the result is 0.
		 */
		@Override
		public int getPositionForSection(int section) {
			if (mSectionIndices.length == 0) {
				return 0;
			}
			if (section >= mSectionIndices.length) {
				section = mSectionIndices.length - 1;
			} else if (section < 0) {
				section = 0;
			}
			return mSectionIndices[section];
		}

		/**
		 * Finds the section that contains a position. With starts [0, 3, 7], position 5 first
		 * satisfies 5 < 7 at i = 2 and returns 1, while position 9 passes every start and returns
		 * 2.
		 */
		@Override
		public int getSectionForPosition(int position) {
			for (int i = 0; i < mSectionIndices.length; i++) {
				if (position < mSectionIndices[i]) {
					return i - 1;
				}
			}
			return mSectionIndices.length - 1;
		}

	/**
	 * Builds or reuses a header view and sets its text to the date of the item at position.
	 * StickyListHeaders decides where headers go by comparing getHeaderId values.
	 */
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		if (convertView == null) {
			holder = new HeaderViewHolder();
			LayoutInflater inflater = LayoutInflater.from(activity);
			convertView = inflater.inflate(R.layout.header_pavilion, null);
			holder.relativeLayoutPavilion = (RelativeLayout) convertView.findViewById(R.id.relativeLayoutPavilion);
			holder.text = (TextView) convertView.findViewById(R.id.textViewHeader);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}

		String headerChar = list.get(position).getDate();
		holder.text.setText(headerChar);
		return convertView;
	}

	/**
	 * The header id is the second character of the date, widened to long, and consecutive rows
	 * with equal ids share one header. A date starting "12" yields '2', which is 50. A date
	 * shorter than two characters throws. Each call is logged.
	 */
	@Override
	public long getHeaderId(int position) {
		Log.e(getTag(), "getHeaderId: " + list.get(position).getDate());
		return list.get(position).getDate().subSequence(0, 2).charAt(1);
	}

	}

	/**
	 * ArrayAdapter over photoList itself. Rows show the image, description and time, and share
	 * sends the decoded image through the system chooser. Removal and filtering follow the
	 * exhibitor adapter, with the local delete done by appid.
	 */
	private class PhotoAdapter extends ArrayAdapter<Photo> implements StickyListHeadersAdapter, SectionIndexer {

		private Activity activity;
		private List<Photo> list;
		private Filter filter;
		Map<String, List<Photo>> map;

		private int[] mSectionIndices;
		private String[] mSectionLetters;

		/**
		 * Like the exhibitor constructor, it needs a non-empty list because getSectionIndices
		 * reads element 0.
		 */
		private PhotoAdapter(Activity context, int resource, List<Photo> list) {
			super(context, resource, list);
			this.activity = context;
			this.list = list;

			map = new HashMap<String, List<Photo>>();

			for (Photo meeting : list) {

				String key = meeting.getDate();
				if (map.get(key) == null) {
					map.put(key, new ArrayList<Photo>());
				}
				map.get(key).add(meeting);
			}
			mSectionIndices = getSectionIndices();
			mSectionLetters = getSectionLetters();
		}

		/**
		 * Finds date-group starts the same way as the exhibitor adapter: 0, then each index whose
		 * date differs from the previous one by !=.
		 */
		private int[] getSectionIndices() {
			ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
			String lastFirstChar = list.get(0).getDate();
			sectionIndices.add(0);
			for (int i = 1; i < list.size(); i++) {
				if (list.get(i).getDate() != lastFirstChar) {
					lastFirstChar = list.get(i).getDate();
					sectionIndices.add(i);
				}
			}
			int[] sections = new int[sectionIndices.size()];
			for (int i = 0; i < sectionIndices.size(); i++) {
				sections[i] = sectionIndices.get(i);
			}
			return sections;
		}

		private String[] getSectionLetters() {

			String[] letters = new String[map.size()];

			int i=0;

			for (String s : map.keySet()) {
				letters[i] = "" + s;
			}
			return letters;
		}
		/**
		 * Unlike the exhibitor adapter, this count assumes list is non-null.
		 */
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Photo getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		ViewHolder holder;

		/**
		 * Binds a photo row using the listview_row_ticket_visit layout, the same layout the ticket
		 * adapter uses.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			View row = convertView;

			if(row == null)
			{
				LayoutInflater inflater = activity.getLayoutInflater();
				row = inflater.inflate(R.layout.listview_row_ticket_visit, null);
				holder = new ViewHolder();

				holder.imageViewTicket = (SimpleDraweeView) row.findViewById(R.id.imageViewTicket);
				holder.textViewExhibitor = (TextView) row.findViewById(R.id.textViewExhibitor);
				holder.textViewDate = (TextView) row.findViewById(R.id.textViewDate);
				holder.imageButtonShare = (ImageButton)row.findViewById(R.id.imageButtonShare);
				holder.imageButtonRemove = (ImageButton)row.findViewById(R.id.imageButtonRemove);
                row.setTag(holder);
			}
			else
			{
                holder = (ViewHolder)row.getTag();
			}

			final Photo object = getItem(position);
			if(object != null)
			{
				if(object.getPhoto() != null)
				{
					if(object.getPhoto().contains("http://")){
						Uri uri = Uri.parse(object.getPhoto());
						holder.imageViewTicket.setImageURI(uri);
					}else{
						Uri uri = Uri.parse("file://"+object.getPhoto());
						holder.imageViewTicket.setImageURI(uri);
					}
				}
				holder.textViewExhibitor.setText(object.getDescrizione());
				holder.textViewDate.setText(object.getDateTime());
			}

			// Removes the photo from photoList, which is also this adapter's list, from the filter
			// snapshot, from the server by bid and from the local table by appid. Unlike the
			// exhibitor handler, the local delete here runs even when the bid fails to parse.
			holder.imageButtonRemove.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					photoList.remove(object);
					list.remove(object);
					if (filter != null) ((AppFilter<?>) filter).sourceObjects.remove(object);

						try {
							if(object.getBid() != null){
								CommonMethods.removeVisit(activity, Integer.parseInt(object.getBid()));
							}
						} catch (NumberFormatException nfe){
							Log.e(getTag(), ""+nfe.toString());
						}
					if(DatabaseManager.getInstance().deletePhotoByAppId(object.getAppid()) > 0){
						Log.e(getTag(), "Photo deleted from local");
					}
					notifyDataSetChanged();
					totalStatus();
				}
			});

			// Decodes the photo through Fresco and shares it as an image stream with the
			// description as subject and text.
			holder.imageButtonShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CommonMethods.flurry("La Mia Visita", "visit_share", "condivisione");
					// The click already runs on the UI thread, and runOnUiThread then runs the
					// block immediately.
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							String url = object.getPhoto();
							if(url != null){
								ImageRequest imageRequest = null;
								// Uses the same http-or-file rule as the row binding, so the
								// shared image is the one shown.
								if(url.toString().contains("http://"))
									imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
											.setProgressiveRenderingEnabled(true).build();
								else
									imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse("file://"+url))
											.setProgressiveRenderingEnabled(true).build();

								// fetchDecodedImage delivers a bitmap to the subscriber.
								// CallerThreadExecutor runs the callback on whichever thread
								// delivers the result.
								ImagePipeline imagePipeline = Fresco.getImagePipeline();
								DataSource<CloseableReference<CloseableImage>>
										dataSource = imagePipeline.fetchDecodedImage(imageRequest, activity);
								dataSource.subscribe(new BaseBitmapDataSubscriber() {
									@Override
									public void onNewResultImpl(@Nullable Bitmap bitmap) {
										if (bitmap != null) {
											Intent intent = new Intent(Intent.ACTION_SEND);
											intent.setType("image/*");
											intent.putExtra(Intent.EXTRA_SUBJECT, ""+object.getDescrizione());
											intent.putExtra(Intent.EXTRA_TEXT, ""+Html.fromHtml(object.getDescrizione()));

											ByteArrayOutputStream bytes = new ByteArrayOutputStream();
											bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
											// insertImage stores the bitmap as a new gallery image
											// titled "photo.jpg" and returns its content URI,
											// which goes out as EXTRA_STREAM. Each share adds
											// another gallery image.
											intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bitmap, "photo.jpg", null)));

											startActivity(Intent.createChooser(intent, getString(R.string.Share_with)));
										}
									}
									// A failed decode ends silently, and no chooser opens.
									@Override
									public void onFailureImpl(DataSource dataSource) {
									}
								}, CallerThreadExecutor.getInstance());
							}
						}
					});

				}
			});

			return row;
		}

		class HeaderViewHolder {
			RelativeLayout relativeLayoutPavilion;
			TextView text;
		}
		class ViewHolder {
			SimpleDraweeView imageViewTicket;
			TextView textViewExhibitor;
			TextView textViewDate;
			ImageButton imageButtonShare;
			ImageButton imageButtonRemove;

		}

		/**
		 * Created on first use with a snapshot of photoList at that moment.
		 */
		@Override
		public Filter getFilter() {
			if (filter == null) {
				filter = new AppFilter<Photo>(list);
			}
			return filter;
		}

		private class AppFilter<T> extends Filter {

			private ArrayList<Photo> sourceObjects;

			public AppFilter(List<Photo> objects) {
				sourceObjects = new ArrayList<Photo>();
				synchronized (this) {
					sourceObjects.addAll(objects);
				}
			}

			/**
			 * Matches case-insensitive substrings of the photo's description. An empty query
			 * returns the whole snapshot.
			 */
			@Override
			protected FilterResults performFiltering(CharSequence chars) {

				String filterSeq = chars.toString().toLowerCase();
				FilterResults result = new FilterResults();
				if (filterSeq != null && filterSeq.length() > 0) {
					ArrayList<Photo> filter = new ArrayList<Photo>();

					for (Photo object : sourceObjects) {


						//---Filter by descrizione---
						if (object.getDescrizione().toString().toLowerCase().contains(filterSeq)) {
							filter.add(object);
						}
					}
					result.count = filter.size();
					result.values = filter;
				}

				else
				{
					synchronized (this) {
						result.values = sourceObjects;
						result.count = sourceObjects.size();
					}
				}

				return result;
			}

			/**
			 * clear() and add() act on photoList itself, so filtering photos also changes their
			 * counter the next time totalStatus runs.
			 */
			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				ArrayList<T> filtered = (ArrayList<T>) results.values;
				notifyDataSetChanged();
				clear();
				for (int i = 0, l = filtered.size(); i < l; i++)
					add((Photo) filtered.get(i));
				notifyDataSetInvalidated();
			}
		}

		@Override
		public Object[] getSections() {
			return mSectionLetters;
		}

		/**
		 * Clamps the section into range: with starts [0, 4], section 5 returns 4 and section -2
		 * returns 0.
		 */
		@Override
		public int getPositionForSection(int section) {
			if (mSectionIndices.length == 0) {
				return 0;
			}
			if (section >= mSectionIndices.length) {
				section = mSectionIndices.length - 1;
			} else if (section < 0) {
				section = 0;
			}
			return mSectionIndices[section];
		}

		/**
		 * With starts [0, 4], position 2 returns 0 and position 6 returns 1.
		 */
		@Override
		public int getSectionForPosition(int position) {
			for (int i = 0; i < mSectionIndices.length; i++) {
				if (position < mSectionIndices[i]) {
					return i - 1;
				}
			}
			return mSectionIndices.length - 1;
		}

	/**
	 * Photo headers also take their background and text colours from preferences, but only when
	 * the header view is first created; recycled headers keep those colours.
	 */
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		if (convertView == null) {
			holder = new HeaderViewHolder();
			LayoutInflater inflater = LayoutInflater.from(activity);
			convertView = inflater.inflate(R.layout.header_pavilion, null);
			holder.relativeLayoutPavilion = (RelativeLayout) convertView.findViewById(R.id.relativeLayoutPavilion);
			holder.text = (TextView) convertView.findViewById(R.id.textViewHeader);
			String cat_second_background = CommonMethods.getStringFromDefaults(activity, "exhibitor_background");
			int cat_second_backgroundColor = Color.WHITE;
			if(cat_second_background != null)
				cat_second_backgroundColor = Color.parseColor(cat_second_background);
			holder.relativeLayoutPavilion.setBackgroundColor(cat_second_backgroundColor);
			String cat_second_text = CommonMethods.getStringFromDefaults(activity, "exhibitor_text");
			int cat_second_textColor = Color.BLACK;
			if(cat_second_text != null)
				cat_second_textColor = Color.parseColor(cat_second_text);
			holder.text.setTextColor(cat_second_textColor);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}

		String headerChar = list.get(position).getDate();
		holder.text.setText(headerChar);
		return convertView;
	}

	/**
	 * Rows whose dates share the second character get the same header id: "03..." and "13..." both
	 * give '3'.
	 */
	@Override
	public long getHeaderId(int position) {
		return list.get(position).getDate().subSequence(0, 2).charAt(1);
	}
	}

	/**
	 * ArrayAdapter over ticketList itself, built the same way as the photo adapter. Rows show the
	 * ticket image, the linked exhibitor's description and the time.
	 */
	private class TicketAdapter extends ArrayAdapter<Ticket> implements StickyListHeadersAdapter, SectionIndexer {

		private Activity activity;
		private List<Ticket> list;
		private Filter filter;
		Map<String, List<Ticket>> map;

		private int[] mSectionIndices;
		private String[] mSectionLetters;

		/**
		 * Requires a non-empty list for the same element-0 read in getSectionIndices.
		 */
		private TicketAdapter(Activity context, int resource, List<Ticket> list) {
			super(context, resource, list);
			this.activity = context;
			this.list = list;

			map = new HashMap<String, List<Ticket>>();

			for (Ticket meeting : list) {

				String key = meeting.getDate();
				if (map.get(key) == null) {
					map.put(key, new ArrayList<Ticket>());
				}
				map.get(key).add(meeting);
			}
			mSectionIndices = getSectionIndices();
			mSectionLetters = getSectionLetters();
		}

		/**
		 * Section starts are 0 plus every index whose date differs from the previous one by !=.
		 */
		private int[] getSectionIndices() {
			ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
			String lastFirstChar = list.get(0).getDate();
			sectionIndices.add(0);
			for (int i = 1; i < list.size(); i++) {
				if (list.get(i).getDate() != lastFirstChar) {
					lastFirstChar = list.get(i).getDate();
					sectionIndices.add(i);
				}
			}
			int[] sections = new int[sectionIndices.size()];
			for (int i = 0; i < sectionIndices.size(); i++) {
				sections[i] = sectionIndices.get(i);
			}
			return sections;
		}

		private String[] getSectionLetters() {

			String[] letters = new String[map.size()];

			int i=0;

			for (String s : map.keySet()) {
				letters[i] = "" + s;
			}
			return letters;
		}
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Ticket getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		ViewHolder holder;

		/**
		 * Binds a ticket row in the shared ticket layout and reuses its holder through the tag.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			View row = convertView;

			if(row == null)
			{
				LayoutInflater inflater = activity.getLayoutInflater();
				row = inflater.inflate(R.layout.listview_row_ticket_visit, null);
				holder = new ViewHolder();

				holder.imageViewTicket = (SimpleDraweeView) row.findViewById(R.id.imageViewTicket);
				holder.textViewExhibitor = (TextView) row.findViewById(R.id.textViewExhibitor);
				holder.textViewDate = (TextView) row.findViewById(R.id.textViewDate);
				holder.imageButtonShare = (ImageButton)row.findViewById(R.id.imageButtonShare);
				holder.imageButtonRemove = (ImageButton)row.findViewById(R.id.imageButtonRemove);
                row.setTag(holder);
			}
			else
			{
                holder = (ViewHolder)row.getTag();
			}

			final Ticket object = getItem(position);
			if(object != null)
			{
				if(object.getTicket() != null)
				{
					if(object.getTicket().contains("http://")){
					Uri uri = Uri.parse(object.getTicket());
					holder.imageViewTicket.setImageURI(uri);
				}else{
					Uri uri = Uri.parse("file://"+object.getTicket());
					holder.imageViewTicket.setImageURI(uri);
				}}
				holder.textViewExhibitor.setText(object.getDescrizione());
				holder.textViewDate.setText(object.getDateTime());
			}

			// Removes the ticket from ticketList, which this adapter also holds, from the filter
			// snapshot, from the server by bid and from the local table by appid. The local delete
			// runs even when bid parsing fails.
			holder.imageButtonRemove.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ticketList.remove(object);
					list.remove(object);
					if (filter != null) ((AppFilter<?>) filter).sourceObjects.remove(object);

					try {
						if(object.getBid() != null){
							CommonMethods.removeVisit(activity, Integer.parseInt(object.getBid()));
						}
					} catch (NumberFormatException nfe){
						Log.e(getTag(), ""+nfe.toString());
					}

					if(DatabaseManager.getInstance().deleteTicketByAppId(object.getAppid()) > 0){
						Log.e(getTag(), "Ticket deleted from local");
					}
					notifyDataSetChanged();
					totalStatus();
				}
			});

			// Shares the decoded ticket image with the same Fresco and MediaStore steps as photo
			// sharing, adding a new gallery entry each time.
			holder.imageButtonShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CommonMethods.flurry("La Mia Visita", "visit_share", "condivisione");
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							String url = object.getTicket();
							if(url != null){
								ImageRequest imageRequest = null;
								if(url.toString().contains("http://"))
									imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
									.setProgressiveRenderingEnabled(true).build();
								else
									imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse("file://"+url))
											.setProgressiveRenderingEnabled(true).build();

								ImagePipeline imagePipeline = Fresco.getImagePipeline();
								DataSource<CloseableReference<CloseableImage>>
										dataSource = imagePipeline.fetchDecodedImage(imageRequest, activity);
								dataSource.subscribe(new BaseBitmapDataSubscriber() {
									@Override
									public void onNewResultImpl(@Nullable Bitmap bitmap) {
										// A null bitmap result does nothing, so no chooser opens.
										if (bitmap != null) {
											Intent intent = new Intent(Intent.ACTION_SEND);
											intent.setType("image/*");
											intent.putExtra(Intent.EXTRA_SUBJECT, ""+object.getDescrizione());
											intent.putExtra(Intent.EXTRA_TEXT, ""+Html.fromHtml(object.getDescrizione()));

											ByteArrayOutputStream bytes = new ByteArrayOutputStream();
											bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
											intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bitmap, "photo.jpg", null)));

											startActivity(Intent.createChooser(intent, getString(R.string.Share_with)));
										}
									}
									@Override
									public void onFailureImpl(DataSource dataSource) {
									}
								}, CallerThreadExecutor.getInstance());
							}
						}
					});
				}
			});

			return row;
		}

		class HeaderViewHolder {
			RelativeLayout relativeLayoutPavilion;
			TextView text;
		}
		class ViewHolder {
			SimpleDraweeView imageViewTicket;
			TextView textViewExhibitor;
			TextView textViewDate;
			ImageButton imageButtonShare;
			ImageButton imageButtonRemove;

		}

		/**
		 * The snapshot of ticketList is taken the first time the filter is requested.
		 */
		@Override
		public Filter getFilter() {
			if (filter == null) {
				filter = new AppFilter<Ticket>(list);
			}
			return filter;
		}

		private class AppFilter<T> extends Filter {

			private ArrayList<Ticket> sourceObjects;

			public AppFilter(List<Ticket> objects) {
				sourceObjects = new ArrayList<Ticket>();
				synchronized (this) {
					sourceObjects.addAll(objects);
				}
			}

			/**
			 * Matches case-insensitive substrings of the ticket's description; an empty query
			 * returns the snapshot.
			 */
			@Override
			protected FilterResults performFiltering(CharSequence chars) {

				String filterSeq = chars.toString().toLowerCase();
				FilterResults result = new FilterResults();
				if (filterSeq != null && filterSeq.length() > 0) {
					ArrayList<Ticket> filter = new ArrayList<Ticket>();

					for (Ticket object : sourceObjects) {


						//---Filter by descrizione---
						if (object.getDescrizione().toString().toLowerCase().contains(filterSeq)) {
							filter.add(object);
						}
					}
					result.count = filter.size();
					result.values = filter;
				}

				else
				{
					synchronized (this) {
						result.values = sourceObjects;
						result.count = sourceObjects.size();
					}
				}

				return result;
			}

			/**
			 * Refilling through clear() and add() rewrites ticketList, which is the adapter's
			 * backing list.
			 */
			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				ArrayList<T> filtered = (ArrayList<T>) results.values;
				notifyDataSetChanged();
				clear();
				for (int i = 0, l = filtered.size(); i < l; i++)
					add((Ticket) filtered.get(i));
				notifyDataSetInvalidated();
			}
		}

		@Override
		public Object[] getSections() {
			return mSectionLetters;
		}

		/**
		 * Clamps out-of-range sections to the first or last start index; with no sections it
		 * returns 0.
		 */
		@Override
		public int getPositionForSection(int section) {
			if (mSectionIndices.length == 0) {
				return 0;
			}
			if (section >= mSectionIndices.length) {
				section = mSectionIndices.length - 1;
			} else if (section < 0) {
				section = 0;
			}
			return mSectionIndices[section];
		}

		/**
		 * Returns the index of the last section start that is not greater than the position.
		 */
		@Override
		public int getSectionForPosition(int position) {
			for (int i = 0; i < mSectionIndices.length; i++) {
				if (position < mSectionIndices[i]) {
					return i - 1;
				}
			}
			return mSectionIndices.length - 1;
		}

	/**
	 * Ticket headers use the layout's own colours, unlike photo headers.
	 */
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		if (convertView == null) {
			holder = new HeaderViewHolder();
			LayoutInflater inflater = LayoutInflater.from(activity);
			convertView = inflater.inflate(R.layout.header_pavilion, null);
			holder.relativeLayoutPavilion = (RelativeLayout) convertView.findViewById(R.id.relativeLayoutPavilion);
			holder.text = (TextView) convertView.findViewById(R.id.textViewHeader);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}

		String headerChar = list.get(position).getDate();
		holder.text.setText(headerChar);
		return convertView;
	}

	/**
	 * The header id is the second character of the ticket's date as a number.
	 */
	@Override
	public long getHeaderId(int position) {
		return list.get(position).getDate().subSequence(0, 2).charAt(1);
	}
	}

	/**
	 * Orders photos by getDate() parsed as dd/MM/yyyy. If either date fails to parse, the stack
	 * trace is printed and the pair compares as equal.
	 */
	public class CustomComparator1 implements Comparator<Photo> {
		@Override
		public int compare(Photo o1, Photo o2) {
			SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
			Date date1;
			Date date2;
			// i stays 0 unless both parses succeed, so a parse failure yields 0.
			int i = 0;
			try {
				date1 = format.parse(o1.getDate());
				date2 = format.parse(o2.getDate());
				i = date1.compareTo(date2);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return i;
		}
	}

    /**
     * ArrayAdapter over the copy of noteList made in currentView. Rows show the note text, the
     * exhibitor's description and pavilion, and the time. Remove deletes the note from both lists,
     * the filter snapshot, the server and the local table.
     */
    public class NoteAdapter extends ArrayAdapter<Note> implements StickyListHeadersAdapter, SectionIndexer {

        ArrayList<Note> mList;
        private Activity activity;
        private Filter filter;
        Map<String, List<Note>> map;

        private int[] mSectionIndices;
        private String[] mSectionLetters;

        /**
         * super receives the same list object as mList, so ArrayAdapter's clear() and add() in
         * publishResults act on mList.
         */
        public NoteAdapter(Activity mContext, ArrayList<Note> list) {
            super(mContext, 0, list);
            this.activity = mContext;
            mList = list;

            map = new HashMap<String, List<Note>>();

            for (Note meeting : list) {
                String key = meeting.getDate();
                if (map.get(key) == null) {
                    map.put(key, new ArrayList<Note>());
                }
                map.get(key).add(meeting);
            }
            // The list is non-empty because currentView checks the size before building this
            // adapter.
            mSectionIndices = getSectionIndices();
            mSectionLetters = getSectionLetters();
        }

        /**
         * Section starts are 0 plus each index whose date differs from the previous one by !=.
         */
        private int[] getSectionIndices() {
            ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
            String lastFirstChar = mList.get(0).getDate();
            sectionIndices.add(0);
            for (int i = 1; i < mList.size(); i++) {
                if (mList.get(i).getDate() != lastFirstChar) {
                    lastFirstChar = mList.get(i).getDate();
                    sectionIndices.add(i);
                }
            }
            int[] sections = new int[sectionIndices.size()];
            for (int i = 0; i < sectionIndices.size(); i++) {
                sections[i] = sectionIndices.get(i);
            }
            return sections;
        }

        private String[] getSectionLetters() {

            String[] letters = new String[map.size()];

            int i = 0;

            for (String s : map.keySet()) {
                letters[i] = "" + s;
            }
            return letters;
        }

        ViewHolder holder;

        /**
         * Binds a note row and reuses its holder through the row tag.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View row = convertView;

            if (row == null) {
                LayoutInflater inflater = activity.getLayoutInflater();
                row = inflater.inflate(R.layout.listview_row_note_visit, null);
                holder = new ViewHolder();

                holder.textViewNote = (TextView) row.findViewById(R.id.textViewNote);
                holder.textViewExhibitorDescription = (TextView) row.findViewById(R.id.textViewExhibitorDescription);
                holder.textViewExhibitorPavilion = (TextView) row.findViewById(R.id.textViewExhibitorPavilion);
                holder.textViewDate = (TextView) row.findViewById(R.id.textViewDate);
                holder.imageButtonShare = (ImageButton) row.findViewById(R.id.imageButtonShare);
                holder.imageButtonRemove = (ImageButton) row.findViewById(R.id.imageButtonRemove);
                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }

            // The listeners below capture the final object, so each row acts on its own note.
            final Note object = getItem(position);
            if (object != null) {
                holder.textViewNote.setText(object.getNote());
                holder.textViewExhibitorDescription.setText(object.getExhibitorDescription());
                holder.textViewExhibitorPavilion.setText(object.getExhibitorPavilion());
                holder.textViewDate.setText(object.getDateTime());
            }

            holder.imageButtonShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonMethods.flurry("La Mia Visita", "visit_share", "condivisione");

                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_SUBJECT, "" + object.getNote());
                    intent.putExtra(Intent.EXTRA_TEXT, "" + Html.fromHtml(object.getNote()));
                    startActivity(Intent.createChooser(intent, getString(R.string.Share_with)));
                }
            });

            // noteList and mList are separate lists here, so both must drop the note. The filter
            // snapshot is a third copy and is updated too; otherwise clearing a search would
            // restore the note.
            holder.imageButtonRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    noteList.remove(object);
                    mList.remove(object);
                    // Only a filter already created has a snapshot to update; before first use
                    // there is nothing to change.
                    if (filter != null) ((AppFilter<?>) filter).sourceObjects.remove(object);

                    try {
                        if (object.getBid() != null) {
                            CommonMethods.removeVisit(activity, Integer.parseInt(object.getBid()));
                        }
                    } catch (NumberFormatException nfe) {
                        Log.e(VisitFragment2.this.getTag(), "" + nfe.toString());
                    }
                    // The local delete is by appid and runs even if the bid fails to parse.
                    if (DatabaseManager.getInstance().deleteNoteByAppId(object.getAppid()) > 0){
                        Log.e(VisitFragment2.this.getTag(), "deleted from local too");
                    }

                    // totalStatus reads noteList, which has just lost the note, so the counter
                    // drops by one.
                    notifyDataSetChanged();
                    totalStatus();
                }
            });

            return row;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Note getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object[] getSections() {
            return mSectionLetters;
        }

        /**
         * Clamps the section into range; with no sections it returns 0.
         */
        @Override
        public int getPositionForSection(int section) {
            if (mSectionIndices.length == 0) {
                return 0;
            }
            if (section >= mSectionIndices.length) {
                section = mSectionIndices.length - 1;
            } else if (section < 0) {
                section = 0;
            }
            return mSectionIndices[section];
        }

        /**
         * With starts [0, 3, 7], position 3 returns 1 because 3 < 7 first holds at i = 2.
         */
        @Override
        public int getSectionForPosition(int position) {
            for (int i = 0; i < mSectionIndices.length; i++) {
                if (position < mSectionIndices[i]) {
                    return i - 1;
                }
            }
            return mSectionIndices.length - 1;
        }

        /**
         * Sets the header text to the note's date; the header keeps the layout's colours.
         */
        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            HeaderViewHolder holder;
            if (convertView == null) {
                holder = new HeaderViewHolder();
                LayoutInflater inflater = LayoutInflater.from(activity);
                convertView = inflater.inflate(R.layout.header_pavilion, null);
                holder.relativeLayoutPavilion = (RelativeLayout) convertView.findViewById(R.id.relativeLayoutPavilion);
                holder.text = (TextView) convertView.findViewById(R.id.textViewHeader);
                convertView.setTag(holder);
            } else {
                holder = (HeaderViewHolder) convertView.getTag();
            }

            String headerChar = mList.get(position).getDate();
            holder.text.setText(headerChar);
            return convertView;
        }

        /**
         * The header id is the second character of the date; a date shorter than two characters
         * throws.
         */
        @Override
        public long getHeaderId(int position) {
            return mList.get(position).getDate().subSequence(0, 2).charAt(1);
        }

        /**
         * The snapshot is taken from mList on first use.
         */
        @Override
        public Filter getFilter() {
            if (filter == null) {
                filter = new AppFilter<Note>(mList);
            }
            return filter;
        }

        private class AppFilter<T> extends Filter {

            private ArrayList<Note> sourceObjects;

            public AppFilter(List<Note> objects) {
                sourceObjects = new ArrayList<Note>();
                synchronized (this) {
                    sourceObjects.addAll(objects);
                }
            }

            /**
             * Matches case-insensitive substrings of the note text rather than the description; an
             * empty query returns all notes in the snapshot.
             */
            @Override
            protected FilterResults performFiltering(CharSequence chars) {

                String filterSeq = chars.toString().toLowerCase();
                FilterResults result = new FilterResults();
                if (filterSeq != null && filterSeq.length() > 0) {
                    ArrayList<Note> filter = new ArrayList<Note>();

                    for (Note object : sourceObjects) {

                        //---Filter by note---
                        if (object.getNote().toString().toLowerCase().contains(filterSeq)) {
                            filter.add(object);
                        }
                    }
                    result.count = filter.size();
                    result.values = filter;
                } else {
                    synchronized (this) {
                        result.values = sourceObjects;
                        result.count = sourceObjects.size();
                    }
                }

                return result;
            }

            /**
             * Refilling changes only mList, the copy, so noteList and the note counter are
             * unaffected by searching.
             */
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                ArrayList<T> filtered = (ArrayList<T>) results.values;
                notifyDataSetChanged();
                clear();
                for (int i = 0, l = filtered.size(); i < l; i++)
                    add((Note) filtered.get(i));
                notifyDataSetInvalidated();
            }
        }

        class ViewHolder {
            TextView textViewNote;
            TextView textViewDate;
            ImageButton imageButtonShare;
            ImageButton imageButtonRemove;
            TextView textViewExhibitorDescription;
            TextView textViewExhibitorPavilion;

        }

        class HeaderViewHolder {
            RelativeLayout relativeLayoutPavilion;
            TextView text;
        }
    }

	/**
	 * Swipe adapter over a copy of documentList. Swiping a row reveals a download action that
	 * passes the file name to DownloadDocument. BaseSwipeAdapter calls generateView to create a
	 * row and fillValues to bind it.
	 */
	private class DocumentAdapter extends BaseSwipeAdapter implements StickyListHeadersAdapter, SectionIndexer {

		ArrayList<Document> mList;
		private Activity mContext;
		private Filter filter;
		Map<String, List<Document>> map;

		private int[] mSectionIndices;
		private String[] mSectionLetters;

		/**
		 * This adapter has no ArrayAdapter base, so all list changes, including filtering, go
		 * straight to mList.
		 */
		private DocumentAdapter(Activity context, ArrayList<Document> list) {
			mContext = context;
			mList = list;

			map = new HashMap<String, List<Document>>();

			for (Document meeting : list) {
				String key = meeting.getDate();
				if (map.get(key) == null) {
					map.put(key, new ArrayList<Document>());
				}
				map.get(key).add(meeting);
			}
			mSectionIndices = getSectionIndices();
			mSectionLetters = getSectionLetters();
		}

		/**
		 * Section starts are 0 plus each index whose date differs from the previous one by !=;
		 * element 0 must exist.
		 */
		private int[] getSectionIndices() {
			ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
			String lastFirstChar = mList.get(0).getDate();
			sectionIndices.add(0);
			for (int i = 1; i < mList.size(); i++) {
				if (mList.get(i).getDate() != lastFirstChar) {
					lastFirstChar = mList.get(i).getDate();
					sectionIndices.add(i);
				}
			}
			int[] sections = new int[sectionIndices.size()];
			for (int i = 0; i < sectionIndices.size(); i++) {
				sections[i] = sectionIndices.get(i);
			}
			return sections;
		}

		private String[] getSectionLetters() {

			String[] letters = new String[map.size()];

			int i = 0;

			for (String s : map.keySet()) {
				letters[i] = "" + s;
			}
			return letters;
		}

		/**
		 * Tells BaseSwipeAdapter which view inside the row is the swipe layout.
		 */
		@Override
		public int getSwipeLayoutResourceId(int position) {
			return R.id.swipe;
		}

		/**
		 * Inflates a document row and wires its swipe layer. Opening plays a Tada effect on the
		 * download icon and label, and releasing an open row closes it again after 50 ms. Both
		 * download views run DownloadDocument with the file name of the item at this position.
		 */
		@Override
		public View generateView(final int position, ViewGroup parent) {
			View v = LayoutInflater.from(mContext).inflate(R.layout.listview_row_document_visit, null);
			final SwipeLayout swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
			swipeLayout.addSwipeListener(new SimpleSwipeListener() {

				@Override
				public void onOpen(SwipeLayout layout) {
					YoYo.with(Techniques.Tada).duration(500).delay(100).playOn(layout.findViewById(R.id.imageViewDownload));
					YoYo.with(Techniques.Tada).duration(500).delay(100).playOn(layout.findViewById(R.id.textViewDownload));
				}

				@Override
				public void onStartClose(SwipeLayout swipeLayout) {

				}

				@Override
				public void onClose(SwipeLayout swipeLayout) {

				}

				@Override
				public void onUpdate(SwipeLayout swipeLayout, int i, int i2) {

				}

				@Override
				public void onHandRelease(final SwipeLayout swipeLayout, float xvel, float yvel) {
					// Closing is posted 50 ms after release, so the layer briefly shows open and
					// then snaps shut.
					if (swipeLayout.getOpenStatus() == SwipeLayout.Status.Open) {
						swipeLayout.postDelayed(
								new Runnable() {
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
				public void onDoubleClick(SwipeLayout swipeLayout, boolean surface) {
				}
			});
			ImageView imageView = (ImageView) v.findViewById(R.id.imageViewDownload);
			TextView textView = (TextView) v.findViewById(R.id.textViewDownload);
			// The download listeners capture the item found at generation time.
			final Document object = getItem(position);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					new DownloadDocument(mContext).execute(object.getNomeFile());
				}
			});

			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					new DownloadDocument(mContext).execute(object.getNomeFile());
				}
			});
			return v;
		}

		/**
		 * Binds a document row's title, exhibitor and time, and sets the share, remove and open
		 * handlers for the item at this position.
		 */
		@Override
		public void fillValues(int position, View convertView) {
			TextView textViewTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
			TextView textViewExhibitor = (TextView) convertView.findViewById(R.id.textViewExhibitor);
			TextView textViewDate = (TextView) convertView.findViewById(R.id.textViewDate);
			ImageButton imageButtonShare = (ImageButton) convertView.findViewById(R.id.imageButtonShare);
			ImageButton imageButtonRemove = (ImageButton) convertView.findViewById(R.id.imageButtonRemove);

			// Each bind fetches the item again, so the handlers set below always match the text
			// shown.
			final Document object = getItem(position);
			textViewTitle.setText("" + object.getTitolo());
			textViewExhibitor.setText("" + object.getExhibitor());
			textViewDate.setText("" + object.getDateTime());


			imageButtonShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CommonMethods.flurry("La Mia Visita", "visit_share", "condivisione");
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("image/*");
					intent.putExtra(Intent.EXTRA_SUBJECT, "" + object.getTitolo());
					// The body is the description, exhibitor and file name joined by blank lines
					// and passed through Html.fromHtml, which treats those newlines as spaces.
					intent.putExtra(Intent.EXTRA_TEXT, "" + Html.fromHtml(object.getDescrizione() + "\n\n" + object.getExhibitor() + "\n\n" + object.getNomeFile()));
					startActivity(Intent.createChooser(intent, getString(R.string.Share_with)));
				}
			});

			// documentList and mList are separate lists here, so both lose the item, and so does
			// the filter snapshot if one exists.
			imageButtonRemove.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					documentList.remove(object);
					mList.remove(object);
					if (filter != null) ((AppFilter<?>) filter).sourceObjects.remove(object);
					// A bid that is not a number is logged, and the local delete by appid that
					// follows in the same try block is skipped.
					try {
						if(object.getBid() != null){
							CommonMethods.removeVisit(mContext, Integer.parseInt(object.getBid()));

						}

						if(DatabaseManager.getInstance().deleteDocumentByAppId(object.getAppid()) > 0){
							Log.e(getTag(), "Deleted from locally");
						}
					} catch (NumberFormatException nfe){
						Log.e(getTag(), ""+nfe.toString());
					}


					// totalStatus reads documentList, so the counter reflects the removal.
					notifyDataSetChanged();
					totalStatus();
				}
			});

			// A row tap opens DocumentDetailsFragment with the item under the "document" key.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CommonMethods.flurry("La Mia Visita", "visit_open_doc", "apertura di una scheda di documento");
					if (object != null) {
						DocumentDetailsFragment fragment = new DocumentDetailsFragment();
						Bundle bundle = new Bundle();
						bundle.putParcelable("document", object);
						fragment.setArguments(bundle);
						mListener.setContentFragment(fragment, true);
					}
				}
			});
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Document getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object[] getSections() {
			return mSectionLetters;
		}

		/**
		 * Clamps the section into range: with starts [0, 2], section 4 returns 2.
		 */
		@Override
		public int getPositionForSection(int section) {
			if (mSectionIndices.length == 0) {
				return 0;
			}
			if (section >= mSectionIndices.length) {
				section = mSectionIndices.length - 1;
			} else if (section < 0) {
				section = 0;
			}
			return mSectionIndices[section];
		}

		/**
		 * Returns the section for a position: with starts [0, 2], position 1 returns 0.
		 */
		@Override
		public int getSectionForPosition(int position) {
			for (int i = 0; i < mSectionIndices.length; i++) {
				if (position < mSectionIndices[i]) {
					return i - 1;
				}
			}
			return mSectionIndices.length - 1;
		}

		/**
		 * Sets the header text to the document's date using the header_pavilion layout.
		 */
		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent) {
			HeaderViewHolder holder;
			if (convertView == null) {
				holder = new HeaderViewHolder();
				LayoutInflater inflater = LayoutInflater.from(mContext);
				convertView = inflater.inflate(R.layout.header_pavilion, null);
				holder.relativeLayoutPavilion = (RelativeLayout) convertView.findViewById(R.id.relativeLayoutPavilion);
				holder.text = (TextView) convertView.findViewById(R.id.textViewHeader);
				convertView.setTag(holder);
			} else {
				holder = (HeaderViewHolder) convertView.getTag();
			}

			String headerChar = mList.get(position).getDate();
			holder.text.setText(headerChar);
			return convertView;
		}

		/**
		 * The header id is the second character of the date; shorter dates throw.
		 */
		@Override
		public long getHeaderId(int position) {
			return mList.get(position).getDate().subSequence(0, 2).charAt(1);
		}

		class HeaderViewHolder {
			RelativeLayout relativeLayoutPavilion;
			TextView text;
		}

		/**
		 * Not an override, because BaseSwipeAdapter declares no getFilter; the search code calls
		 * it after checking the adapter's type.
		 */
		public Filter getFilter() {
			if (filter == null) {
				filter = new AppFilter<Document>(mList);
			}
			return filter;
		}

		private class AppFilter<T> extends Filter {

			private ArrayList<Document> sourceObjects;

			public AppFilter(List<Document> objects) {
				sourceObjects = new ArrayList<Document>();
				synchronized (this) {
					sourceObjects.addAll(objects);
				}
			}

			/**
			 * Matches case-insensitive substrings of the document title; an empty query returns
			 * the whole snapshot.
			 */
			@Override
			protected FilterResults performFiltering(CharSequence chars) {

				String filterSeq = chars.toString().toLowerCase();
				FilterResults result = new FilterResults();
				if (filterSeq != null && filterSeq.length() > 0) {
					ArrayList<Document> filter = new ArrayList<Document>();

					for (Document object : sourceObjects) {


						//---Filter by titolo---
						if (object.getTitolo().toString().toLowerCase().contains(filterSeq)) {
							filter.add(object);
						}
					}
					result.count = filter.size();
					result.values = filter;
				} else {
					synchronized (this) {
						result.values = sourceObjects;
						result.count = sourceObjects.size();
					}
				}

				return result;
			}

			/**
			 * With no ArrayAdapter underneath, the results are copied into mList by hand.
			 * documentList stays as it was.
			 */
			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				ArrayList<T> filtered = (ArrayList<T>) results.values;
				notifyDataSetChanged();
				mList.clear();
				for (int i = 0, l = filtered.size(); i < l; i++)
					mList.add((Document) filtered.get(i));
				notifyDataSetInvalidated();
			}
		}
	}

	/**
	 * Swipe adapter over a copy of eventList, grouped by getDate1(). Swiping a row reveals a
	 * delete area, and tapping the row opens the event's details.
	 */
	private class EventsAdapter extends BaseSwipeAdapter implements StickyListHeadersAdapter, SectionIndexer {

		ArrayList<Event> mList;
		private Activity mContext;
		private Filter filter;
		Map<String, List<Event>> map;

		private int[] mSectionIndices;
		private String[] mSectionLetters;

		/**
		 * Requires a non-empty list, because getSectionIndices reads element 0.
		 */
		private EventsAdapter(Activity context, ArrayList<Event> eventsList) {
			mContext = context;
			mList = eventsList;

			map = new HashMap<String, List<Event>>();

			for (Event meeting : mList) {

				// Events are grouped by getDate1() rather than getDate(), in the map, the section
				// starts, the headers and the header ids.
				String key = meeting.getDate1();
				if (map.get(key) == null) {
					map.put(key, new ArrayList<Event>());
				}
				map.get(key).add(meeting);
			}
			mSectionIndices = getSectionIndices();
			mSectionLetters = getSectionLetters();
		}

		private int[] getSectionIndices() {
			ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
			String lastFirstChar = mList.get(0).getDate1();
			sectionIndices.add(0);
			for (int i = 1; i < mList.size(); i++) {
				if (mList.get(i).getDate1() != lastFirstChar) {
					lastFirstChar = mList.get(i).getDate1();
					sectionIndices.add(i);
				}
			}
			int[] sections = new int[sectionIndices.size()];
			for (int i = 0; i < sectionIndices.size(); i++) {
				sections[i] = sectionIndices.get(i);
			}
			return sections;
		}

		private String[] getSectionLetters() {

			String[] letters = new String[map.size()];

			int i = 0;

			for (String s : map.keySet()) {
				letters[i] = "" + s;
			}
			return letters;
		}

		@Override
		public int getSwipeLayoutResourceId(int position) {
			return R.id.swipe;
		}

		/**
		 * Inflates an event row and wires the swipe layer. Opening animates the delete icon and
		 * label, and an open row closes 50 ms after release. The delete area is given the event
		 * through its tag.
		 */
		@Override
		public View generateView(final int position, ViewGroup parent) {
			View v = LayoutInflater.from(mContext).inflate(R.layout.listview_row_events, null);
			final SwipeLayout swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
			swipeLayout.addSwipeListener(new SimpleSwipeListener() {
				@Override
				public void onOpen(SwipeLayout layout) {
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
				public void onUpdate(SwipeLayout swipeLayout, int i, int i2) {

				}

				@Override
				public void onHandRelease(final SwipeLayout swipeLayout, float xvel, float yvel) {


					// Scheduling the close 50 ms after release lets the swipe layer snap back on
					// its own.
					if (swipeLayout.getOpenStatus() == SwipeLayout.Status.Open) {

						swipeLayout.postDelayed(
								new Runnable() {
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
				public void onDoubleClick(SwipeLayout swipeLayout, boolean surface) {
				}
			});

			// The swipe layer is relabelled as a delete action: the delete icon, and the
			// "deleted_from_preference" text in yellow.
			RelativeLayout relativeLayoutPreference = (RelativeLayout) v.findViewById(R.id.relativeLayoutPreference);
			ImageView imageView = (ImageView) v.findViewById(R.id.imageViewPreference);
			TextView textView = (TextView) v.findViewById(R.id.textViewPreference);
			final Event object = getItem(position);
			CommonMethods.setBackground(mContext, imageView, R.drawable.ic_delete_programm);
			textView.setTextColor(Color.YELLOW);
			textView.setText(mContext.getString(R.string.deleted_from_preference));

			// The event is stored in the view tags so the click handler reads it from the clicked
			// view rather than from a captured variable.
			textView.setTag(object);
			relativeLayoutPreference.setTag(object);

			// Deletes the server record by bid first, then the local row by passing the event's id
			// to deleteEventByAppId. Only when the local delete affects a row does the event leave
			// mList, the filter snapshot and eventList, and the counter update.
			relativeLayoutPreference.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(v.getTag() != null)
					{
						Event event = (Event)v.getTag();
						try {
							if(event.getBid() != null){
								// A bid that is not a number is only logged, and the local delete
								// still runs.
								CommonMethods.removeVisit(getActivity(), Integer.parseInt(event.getBid()));

							}
						} catch (NumberFormatException nfe){
							Log.e(getTag(), ""+nfe.toString());
						}
						// A local delete that affects no rows leaves the event in every list.
						if(DatabaseManager.getInstance().deleteEventByAppId(event.getId()) > 0)
						{
							mList.remove(event);
							if (filter != null) ((AppFilter<?>) filter).sourceObjects.remove(event);
							eventList.remove(event);
							notifyDataSetChanged();
							totalStatus();
						}
					}
				}
			});
			return v;
		}

		/**
		 * Binds an event row: alternating background, a title in the selected language, and time
		 * plus location. The front layer's tag carries the event for the tap handler.
		 */
		@Override
		public void fillValues(int position, View convertView) {
			RelativeLayout relativeLayoutFront = (RelativeLayout) convertView.findViewById(R.id.relativeLayoutFront);
			// Odd positions use color3 and even positions white, so with rows 0 to 3, rows 1 and 3
			// are tinted.
			if (position % 2 == 1) {
				relativeLayoutFront.setBackgroundColor(getResources().getColor(R.color.color3));
			} else {
				relativeLayoutFront.setBackgroundColor(Color.WHITE);
			}
			TextView textViewTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
			TextView textViewTimePosition = (TextView) convertView.findViewById(R.id.textViewTimePosition);

			Event object = getItem(position);
			relativeLayoutFront.setTag(object);

			// An "it" language shows getNome() and "en" shows getNomeAlt(). Any other value leaves
			// the title as it was in the recycled view.
			String language = (String) CommonMethods.getStringFromDefaults(getActivity(), "language");
			if (language.contains("it"))
				textViewTitle.setText("" + object.getNome());
			else if (language.contains("en"))
				textViewTitle.setText("" + object.getNomeAlt());
			// The time and location are joined with " - ".
			textViewTimePosition.setText(object.getTime() + " - " + object.getUbicazione());

			// Opens EventDetailsFragment with the tagged event under the "event" key.
			relativeLayoutFront.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					CommonMethods.flurry("La Mia Visita", "visit_open_event", "apertura di una scheda di evento");
					if (v.getTag() != null) {
						Event event = (Event) v.getTag();
						if (event != null) {
							EventDetailsFragment fragment = new EventDetailsFragment();
							Bundle bundle = new Bundle();
							bundle.putParcelable("event", event);
							fragment.setArguments(bundle);
							mListener.setContentFragment(fragment, true);
						}
					}
				}
			});
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Event getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * The snapshot is taken from mList on first use; like the document adapter, this is not an
		 * override.
		 */
		public Filter getFilter() {
			if (filter == null) {
				filter = new AppFilter<Event>(mList);
			}
			return filter;
		}

		private class AppFilter<T> extends Filter {

			private ArrayList<Event> sourceObjects;

			public AppFilter(List<Event> objects) {
				sourceObjects = new ArrayList<Event>();
				synchronized (this) {
					sourceObjects.addAll(objects);
				}
			}

			/**
			 * Matches case-insensitive substrings of getNome(), whichever language is shown; an
			 * empty query returns the whole snapshot.
			 */
			@Override
			protected FilterResults performFiltering(CharSequence chars) {

				String filterSeq = chars.toString().toLowerCase();
				FilterResults result = new FilterResults();
				if (filterSeq != null && filterSeq.length() > 0) {
					ArrayList<Event> filter = new ArrayList<Event>();

					for (Event object : sourceObjects) {


						//---Filter by nome---
						if (object.getNome().toString().toLowerCase().contains(filterSeq)) {
							filter.add(object);
						}
					}
					result.count = filter.size();
					result.values = filter;
				} else {
					synchronized (this) {
						result.values = sourceObjects;
						result.count = sourceObjects.size();
					}
				}

				return result;
			}

			/**
			 * The results are copied into mList by hand, so eventList and the events counter are
			 * not affected.
			 */
			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				ArrayList<T> filtered = (ArrayList<T>) results.values;
				notifyDataSetChanged();
				mList.clear();
				for (int i = 0, l = filtered.size(); i < l; i++)
					mList.add((Event) filtered.get(i));
				notifyDataSetInvalidated();
			}
		}

		@Override
		public Object[] getSections() {
			return mSectionLetters;
		}

		/**
		 * Clamps the section into range: with starts [0, 5], section 9 returns 5.
		 */
		@Override
		public int getPositionForSection(int section) {
			if (mSectionIndices.length == 0) {
				return 0;
			}
			if (section >= mSectionIndices.length) {
				section = mSectionIndices.length - 1;
			} else if (section < 0) {
				section = 0;
			}
			return mSectionIndices[section];
		}

		/**
		 * With starts [0, 5], position 4 returns 0 and position 5 returns 1.
		 */
		@Override
		public int getSectionForPosition(int position) {
			for (int i = 0; i < mSectionIndices.length; i++) {
				if (position < mSectionIndices[i]) {
					return i - 1;
				}
			}
			return mSectionIndices.length - 1;
		}

		/**
		 * Sets the header text to the event's getDate1() value.
		 */
		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent) {
			HeaderViewHolder holder;
			if (convertView == null) {
				holder = new HeaderViewHolder();
				LayoutInflater inflater = LayoutInflater.from(mContext);
				convertView = inflater.inflate(R.layout.header_pavilion, null);
				holder.relativeLayoutPavilion = (RelativeLayout) convertView.findViewById(R.id.relativeLayoutPavilion);
				holder.text = (TextView) convertView.findViewById(R.id.textViewHeader);
				convertView.setTag(holder);
			} else {
				holder = (HeaderViewHolder) convertView.getTag();
			}

			String headerChar = mList.get(position).getDate1();
			holder.text.setText(headerChar);
			return convertView;
		}

		/**
		 * The header id is the second character of getDate1(); a value shorter than two characters
		 * throws.
		 */
		@Override
		public long getHeaderId(int position) {
			return mList.get(position).getDate1().subSequence(0, 2).charAt(1);
		}

		class HeaderViewHolder {
			RelativeLayout relativeLayoutPavilion;
			TextView text;
		}
	}

	/**
	 * Slides the help overlay up and makes it visible as the animation starts. The listener checks
	 * getView() because it runs after this call returns.
	 */
	private void showHelp() {

		YoYo.with(Techniques.SlideInUp).duration(500).withListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {
				if (getView() != null)
					getView().findViewById(R.id.relativeLayoutHelp).setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animator animator) {

			}

			@Override
			public void onAnimationCancel(Animator animator) {

			}

			@Override
			public void onAnimationRepeat(Animator animator) {

			}
		}).playOn(getView().findViewById(R.id.relativeLayoutHelp));
	}

	/**
	 * Stores the "seen" flag first, so the overlay stays off on later starts even if the animation
	 * is cut short. The overlay is hidden only when the slide-out ends.
	 */
	private void hideHelp(View v) {
		CommonMethods.writeToDefaults(getActivity(), getTag()+"Help", true);
		YoYo.with(Techniques.SlideOutDown).duration(500).withListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {

			}

			@Override
			public void onAnimationEnd(Animator animator) {
				// The view may be gone by the time the animation ends, hence the null check before
				// hiding the overlay.
				if (getView() != null)
					getView().findViewById(R.id.relativeLayoutHelp).setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationCancel(Animator animator) {

			}

			@Override
			public void onAnimationRepeat(Animator animator) {

			}
		}).playOn(v);
	}

}
