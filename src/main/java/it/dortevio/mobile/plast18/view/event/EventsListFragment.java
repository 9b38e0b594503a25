/*
 * Shows a list of events received through the fragment arguments as swipeable rows, with a row of
 * toggleable tag chips and a text search box that both narrow the list. onActivityCreated builds
 * the chips from the distinct event-type descriptions, sorts the events, installs ListViewAdapter
 * and wires the click and text listeners. Selected chips accumulate in searchStr and drive the
 * adapter's first filter, while typed text drives its second filter. Both filters rewrite the
 * adapter's eventsList in place and restore it from the copy each one took when it was first
 * requested. Swiping a row reveals a control that calls addFavorite to add the event to the local
 * database or remove it.
 */
package it.dortevio.mobile.plast18.view.event;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.daimajia.swipe.util.Attributes;
import com.nineoldandroids.animation.Animator;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

import it.dortevio.mobile.plast18.R;
import it.dortevio.mobile.plast18.manager.CommonMethods;
import it.dortevio.mobile.plast18.manager.DatabaseManager;
import it.dortevio.mobile.plast18.models.event.Event;
import it.dortevio.mobile.plast18.view.BaseFragment;
import it.dortevio.mobile.plast18.view.HomeActivity;
import it.dortevio.mobile.plast18.view.visit.VisitFragment2;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EventsListFragment extends BaseFragment{

	/**
	 * Its tag holds "0" while the search box is hidden and "1" while it is shown; each click flips
	 * it.
	 */
	ImageView imageViewSearchIcon;
	EditText editTextSearch;
	/**
	 * Concatenation of the selected chip texts, each followed by "|", for example
	 * "Concerto|Mostra|".
	 */
	StringBuilder searchStr=new StringBuilder();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout must provide listView, linearLayoutTag, imageViewSearchIcon and
		// editTextSearch, which are looked up right after.
		return inflater.inflate(R.layout.fragment_events_list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Views are looked up here rather than in onCreateView because getView() returns the
		// inflated layout only after onCreateView has returned it.
		super.onActivityCreated(savedInstanceState);

		((HomeActivity)getActivity()).getResideMenu().addIgnoredView(getView());

		mListView = (ListView) getView().findViewById(R.id.listView);
		linearLayoutTag=(LinearLayout) getView().findViewById(R.id.linearLayoutTag);
		imageViewSearchIcon=(ImageView) getView().findViewById(R.id.imageViewSearchIcon);
		editTextSearch=(EditText) getView().findViewById(R.id.editTextSearch);
		imageViewSearchIcon.setTag("0");

		imageViewSearchIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Opening branch: swaps the icon to a close glyph and slides the search box in,
				// hiding the chip row as the animation starts so both never show together.
				if(imageViewSearchIcon.getTag().equals("0")){

					CommonMethods.setBackground(getActivity(), imageViewSearchIcon, R.drawable.ic_close);
					imageViewSearchIcon.setTag("1");

					YoYo.with(Techniques.SlideInDown)
					.duration(700)
					.withListener(new Animator.AnimatorListener() {

						@Override
						public void onAnimationStart(Animator animation) {
							linearLayoutTag.setVisibility(View.INVISIBLE);
							editTextSearch.setVisibility(View.VISIBLE);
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
					}
							)
							.playOn(editTextSearch);
				}
				else{

					// Closing branch: the keyboard is dismissed before the box slides out, and the
					// visibilities swap only when the animation ends so the box stays visible
					// while it moves.
					CommonMethods.setBackground(getActivity(), imageViewSearchIcon, R.drawable.ic_search);
					CommonMethods.closeKeyBoard(getActivity(), editTextSearch);

					imageViewSearchIcon.setTag("0");
					YoYo.with(Techniques.SlideOutUp)
					.duration(700)
					.withListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationRepeat(Animator animation) {
						}

						@Override
						public void onAnimationStart(Animator animation) {
						}

						@Override
						public void onAnimationEnd(Animator animation) {
							editTextSearch.setVisibility(View.INVISIBLE);
							linearLayoutTag.setVisibility(View.VISIBLE);
						}

						@Override
						public void onAnimationCancel(Animator animation) {
						}
					}
							)
							.playOn(editTextSearch);
			}
		}
				});

Bundle bundle = getArguments();
// Without arguments no chips, adapter or listeners beyond the search icon are set up, and mAdapter
// stays null.
if (bundle != null) {

	ArrayList<Event> eventsList = bundle.getParcelableArrayList("eventsList");

	// The map only removes duplicate type descriptions: each key keeps the last event of that
	// type, and only the keys are used below.
	Map<String,Event> tagKey=new HashMap<>();

	for(Event item :eventsList){
		tagKey.put(item.getDescrizioneTipoEvento(),item);
	}

	Set<String> tags=tagKey.keySet();
	ArrayList<String> tagList=new ArrayList<>();
	tagList.addAll(tags);
	// Chips are ordered by plain String.compareTo, which is case-sensitive, so uppercase initials
	// sort before lowercase ones.
	Collections.sort(tagList, new CustomComparator1());
	// Events are ordered by getTime() using its own compareTo; this is the list the adapter shows
	// and the filters copy.
	Collections.sort(eventsList, new CustomComparator2());

	for(String tag:tagList){

		CheckedTextView textView=new CheckedTextView(getActivity());	
		// Each chip's tag is "0" when unselected and "1" when selected.
		textView.setTag("0");

		textView.setSingleLine(false);
		textView.setEllipsize(TextUtils.TruncateAt.END);
		textView.setMaxLines(2);
		textView.setPadding(8, 2, 8, 2);
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(14);
		textView.setMinimumWidth(100);
		textView.setMinimumHeight(32);
		textView.setText(tag);       

		// A colour stored under "tags_events_color" overrides the default; Color.parseColor throws
		// IllegalArgumentException if the stored string is not a colour it understands.
		String tags_events_color = CommonMethods.getStringFromDefaults(getActivity(), "tags_events_color");

		if (tags_events_color != null) {
			int color = Color.parseColor(tags_events_color);
			textView.setTextColor(color);
		} else {
			textView.setTextColor(getResources().getColor(R.color.color6));
		}
		textView.setBackgroundColor(Color.WHITE);

		TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT);
		params.setMargins(10, 4, 10, 4);
		textView.setLayoutParams(params);

		linearLayoutTag.addView(textView);

		textView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				CommonMethods.flurry("Eventi", "event_tag_search", "ricerca per tag");

				if(v instanceof CheckedTextView)
				{
					CheckedTextView checkedTextView=(CheckedTextView) v;
					// Selecting a chip inverts its colours and appends "text|" to searchStr.
					if(((String)checkedTextView.getTag()).equals("0")){

						checkedTextView.setTag("1");
						checkedTextView.setTextColor(Color.WHITE);

						String tags_events_color = CommonMethods.getStringFromDefaults(getActivity(), "tags_events_color");

						if (tags_events_color != null) {
							int color = Color.parseColor(tags_events_color);
							checkedTextView.setBackgroundColor(color);
						} else {
							checkedTextView.setBackgroundResource(R.drawable.rect1);
						}


						checkedTextView.setTextColor(Color.WHITE);

						searchStr.append(checkedTextView.getText().toString()+"|");
					}
					else{

						// Deselecting removes the first occurrence of "text|": for
						// "Concerto|Mostra|", deselecting Concerto finds index 0, deletes 9
						// characters and leaves "Mostra|".
						String tagEntry=checkedTextView.getText().toString()+"|";
						int i=searchStr.indexOf(tagEntry);
						if(i!=-1){
							searchStr.delete(i, i+tagEntry.length());
						}

						checkedTextView.setTag("0");

						String tags_events_color = CommonMethods.getStringFromDefaults(getActivity(), "tags_events_color");
						if (tags_events_color != null) {
							int color = Color.parseColor(tags_events_color);
							checkedTextView.setTextColor(color);
						} else {
							checkedTextView.setTextColor(getResources().getColor(R.color.color6));
						}

						checkedTextView.setBackgroundColor(Color.WHITE);
					}

					if(mAdapter!=null){
						// An empty searchStr makes the filter restore its full copy, so
						// deselecting the last chip shows every event again.
						mAdapter.getFilter().filter(searchStr.toString());
					}
					else{
						Log.d("filter", "no filter available");
					}
				}
			}
		});
	}


	mAdapter = new ListViewAdapter(getActivity(),eventsList);
	mListView.setAdapter(mAdapter);
	// Single mode lets only one row stay swiped open at a time.
	mAdapter.setMode(Attributes.Mode.Single);
	mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
			Event event=(Event) parent.getItemAtPosition(position);

			if(event!=null){

				EventDetailsFragment fragment=new EventDetailsFragment();
				Bundle b=new Bundle();
				b.putParcelable("event", event);
				fragment.setArguments(b);
				mListener.setContentFragment(fragment, true);
			}

			// Setting empty text fires the TextWatcher, which runs the text filter with an empty
			// string and so restores that filter's copy of the list.
			editTextSearch.setText("");
			editTextSearch.setTag("0");
			editTextSearch.setVisibility(View.INVISIBLE);
			linearLayoutTag.setVisibility(View.VISIBLE);
		}
	});


	editTextSearch.addTextChangedListener(new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			if(mAdapter!=null){
				CommonMethods.flurry("Eventi", "event_text_search", "ricerca testuale");
				// The text filter is separate from the chip filter; each one rewrites eventsList
				// with its own result.
				mAdapter.getFilter1().filter(s);
			}
			else{
				Log.d("filter", "no filter available");
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	});

}
}

// Toggles the event in the favourites: returns 1 when added, 2 when removed, 0 otherwise
private int addFavorite(Event event){

	int result=0;
	if(event!=null)
	{
		if(DatabaseManager.getInstance().getEvent(event)==null){

			 // The id has millisecond resolution, so two events added within the same millisecond
			 // get the same value.
			 event.setAppid(""+new SimpleDateFormat("yyMMddHHmmssSSS").
					   format(new Date()).toString());

			 DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			 String dataOra = df.format(new Date());
			 event.setDataOra(dataOra);
			 event.setSync(0);
			 long id = DatabaseManager.getInstance().addEvent(event);
			 if (id > 0) {

				 if(CommonMethods.getBooleanFromDefaults(getActivity(), this.getTag()+"AlertDialog")==false){

					 AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
					 alertDialogBuilder
					 .setMessage(getString(R.string.Added_this_event_to_favorite)+"\n\n"+
							 getString(R.string.You_can_see_it_in_my_visit))
							 .setCancelable(false)
							 .setPositiveButton(getString(R.string.I_understand),new DialogInterface.OnClickListener() {
								 public void onClick(DialogInterface dialog,int id) {
									 dialog.cancel();
								 }
							 })
							 .setNegativeButton(getString(R.string.see_my_vist),new DialogInterface.OnClickListener() {
								 public void onClick(DialogInterface dialog,int id) {

									 // Stores 5 under "scroll_position_visit_visit" before
									 // switching to VisitFragment2 as the content fragment.
									 CommonMethods.writeToDefaults(getActivity(), "scroll_position_visit_visit",5);
									 mListener.setContentFragment(new VisitFragment2(),false);

									 dialog.cancel();
								 }
							 });

					 AlertDialog alertDialog = alertDialogBuilder.create();
					 alertDialog.show();
					 CommonMethods.writeToDefaults(getActivity(), this.getTag()+"AlertDialog", true);

				 }
				 // Synchronisation is started only when a connection is reported.
				 if (CommonMethods.isConnectingToInternet(getActivity())) {
					 ((HomeActivity)getActivity()).autoBackSync();
				 }

				 result=1;
			 }
		}
		else{
			// A bid that is not an integer skips removeVisit silently, and the database row is
			// still deleted.
			try{
				if(event.getBid()!=null) {
					CommonMethods.removeVisit(getActivity(), Integer.parseInt(event.getBid()));
				}
			}catch (NumberFormatException nbe){}

			// Deletion goes by the event's id, while the earlier existence check passes the whole
			// event to getEvent.
			int deleted= DatabaseManager.getInstance().deleteEvent(event.getId());
			if(deleted >0){
				SnackbarManager.show(Snackbar.with(getActivity()).text(getString(R.string.deleted_from_preference)));
				result=2;
			}
			else{
				SnackbarManager.show(Snackbar.with(getActivity()).text(getString(R.string.not_deleted_from_preference)));
			}
		}
	}
	return result;
}

/**
 * These are assigned in onActivityCreated; mAdapter stays null when there are no arguments, which
 * the listeners check before filtering.
 */
private ListView mListView;
private ListViewAdapter mAdapter;
private LinearLayout linearLayoutTag;

/**
 * Sorts events by getTime() in ascending order.
 */
public class CustomComparator2 implements Comparator<Event> {

	@Override
	public int compare(Event o1, Event o2) {
		return  o1.getTime().compareTo(o2.getTime());
	}
}

/**
 * Sorts tag texts in natural String order.
 */
public class CustomComparator1 implements Comparator<String> {

	@Override
	public int compare(String o1, String o2) {
		return o1.compareTo(o2);
	}
}

/**
 * Adapter whose visible data is eventsList, the same list object the fragment sorted; both filters
 * clear and refill it.
 */
public class ListViewAdapter extends BaseSwipeAdapter {

	private Activity mContext;

	ArrayList<Event> eventsList;

	public ListViewAdapter(Activity context, ArrayList<Event> eventsList) {

		this.mContext=context;
		this.eventsList=eventsList;
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		// Each row layout must contain a SwipeLayout with id swipe.
		return R.id.swipe;
	}

	@Override
	public View generateView(final int position, ViewGroup parent) {

		// Builds a new row and attaches its listeners once; the data is bound later in fillValues,
		// which can run many times on the same view.
		View v = LayoutInflater.from(mContext).inflate(R.layout.listview_row_events, null);
		final SwipeLayout swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));

		swipeLayout.addSwipeListener(new SimpleSwipeListener() {
			@Override
			public void onOpen(SwipeLayout layout) {

				YoYo.with(Techniques.Tada)
				.duration(500)
				.delay(100)
				.playOn(layout.findViewById(R.id.imageViewPreference));

				YoYo.with(Techniques.Tada)
				.duration(500)
				.delay(100)
				.playOn(layout.findViewById(R.id.textViewPreference));
			}

			@Override
			public void onStartClose(SwipeLayout swipeLayout) {
			}

			@Override
			public void onClose(SwipeLayout swipeLayout) {
			}

			@Override
			public void onUpdate(SwipeLayout swipeLayout, int leftOffset, int rightOffset) {
			}

			@Override
			public void onHandRelease(final SwipeLayout swipeLayout, float xvel, float yvel) {

				// A row left open on release is closed 50 ms later, so the preference control is
				// only visible while the finger holds the swipe.
				if(swipeLayout.getOpenStatus()==SwipeLayout.Status.Open)
					swipeLayout.postDelayed(new Runnable() {
						@Override
						public void run() {
							swipeLayout.close();
						}
					}, 50);
			}
		});

		swipeLayout.setOnDoubleClickListener(new SwipeLayout.DoubleClickListener() {
			@Override
			public void onDoubleClick(SwipeLayout layout, boolean surface) {
			}
		});

		final ImageView imageView = (ImageView) v.findViewById(R.id.imageViewPreference);
		final TextView textView = (TextView) v.findViewById(R.id.textViewPreference);

		imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				// The position is read from the image's tag, written on each fillValues, rather
				// than from the final position parameter, because the row can be reused for
				// another position. The result code from addFavorite picks the icon and label: 1
				// shows the remove state, 2 the add state, and 0 leaves them as they are.
				int res = addFavorite(getItem((Integer) imageView.getTag()));
				if(res==1){
					CommonMethods.flurry("Eventi", "event_set_favourite", "aggiunta evento all'agenda");
					CommonMethods.setBackground(mContext, imageView, R.drawable.ic_delete_programm);
					textView.setTextColor(Color.YELLOW);
					textView.setText(mContext.getString(R.string.delete_preference));
				}
				if(res==2){
					CommonMethods.setBackground(mContext, imageView, R.drawable.ic_add_programm);
					textView.setTextColor(Color.WHITE);
					textView.setText(mContext.getString(R.string.add_preference));
				}
			}
		});

		textView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				// Same handling as the image click, so tapping the label or the icon behaves the
				// same way.
				int res = addFavorite(getItem((Integer) imageView.getTag()));
				if(res==1){
					CommonMethods.flurry("Eventi", "event_set_favourite", "aggiunta evento all'agenda");
					CommonMethods.setBackground(mContext, imageView, R.drawable.ic_delete_programm);
					textView.setTextColor(Color.YELLOW);
					textView.setText(mContext.getString(R.string.delete_preference));
				}
				if(res==2){
					CommonMethods.setBackground(mContext, imageView, R.drawable.ic_add_programm);
					textView.setTextColor(Color.WHITE);
					textView.setText(mContext.getString(R.string.add_preference));
				}
			}
		});
		return v;
	}

	@Override
	public void fillValues(int position, View convertView) {

		RelativeLayout relativeLayoutFront=(RelativeLayout)convertView.findViewById(R.id.relativeLayoutFront);  

		// Odd positions get color3 and even ones white, giving alternating row colours.
		if(position%2==1)
		{
			relativeLayoutFront.setBackgroundColor(getResources().getColor(R.color.color3));
		}
		else{
			relativeLayoutFront.setBackgroundColor(Color.WHITE);
		}

		TextView textViewTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
		TextView textViewTimePosition = (TextView) convertView.findViewById(R.id.textViewTimePosition);
		Event event=getItem(position);

		ImageView imageViewPreference = (ImageView) convertView.findViewById(R.id.imageViewPreference);
		TextView textViewPreference = (TextView) convertView.findViewById(R.id.textViewPreference);
		imageViewPreference.setTag(position);
		// Decides the add or remove look from whether the database already holds the event, so the
		// control matches the stored state after the row is reused.
		if (DatabaseManager.getInstance().getEvent(event) != null) {
			CommonMethods.setBackground(mContext, imageViewPreference, R.drawable.ic_delete_programm);
			textViewPreference.setTextColor(Color.YELLOW);
			textViewPreference.setText(mContext.getString(R.string.delete_preference));
		} else {
			CommonMethods.setBackground(mContext, imageViewPreference, R.drawable.ic_add_programm);
			textViewPreference.setTextColor(Color.WHITE);
			textViewPreference.setText(mContext.getString(R.string.add_preference));
		}

		String dt="";

		// Keeps only the day part of getDataInizio; if parsing fails, dt stays empty and the row
		// shows just the time and place.
		DateFormat df1 = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		DateFormat df2 = new SimpleDateFormat("dd/MM/yyyy");
		try {
			Date date = df1.parse(event.getDataInizio());
			dt=df2.format(date).toString();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		String language=CommonMethods.getStringFromDefaults(getActivity(), "language");
		// "it" picks the base name and location, "en" the alternate ones; any other language
		// leaves both text views as they were.
		if(language.contains("it")){

			textViewTitle.setText(""+event.getNome());
			// Rendered as HTML: date, time in bold, then the location on a new line.
			String dateTime =  dt+" <b>"+event.getTime()+"</b><br>"+ event.getUbicazione();
			textViewTimePosition.setText(Html.fromHtml(dateTime));
		}
		else if(language.contains("en")){

			textViewTitle.setText(""+event.getNomeAlt());
			String dateTime =  dt+" <b>"+event.getTime()+"</b><br>"+ event.getUbicazioneAlt();
			textViewTimePosition.setText(Html.fromHtml(dateTime));
		}  
	}

	@Override
	public int getCount() {
		return eventsList.size();
	}

	@Override
	public Event getItem(int position) {
		return eventsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids change after filtering.
		return position;
	}
	private Filter filter;
	/**
	 * Created on first use; its copy holds whatever eventsList contains at that moment.
	 */
	public Filter getFilter() {
		if(filter == null){
			filter = new AppFilter<Event>(eventsList);
		}
		return filter;
	}

	private class AppFilter<T> extends Filter {

		private ArrayList<Event> sourceObjects;

		public AppFilter(List<Event> objects) {
			// Copies the element references into a new list, so clearing eventsList later does not
			// empty this snapshot.
			sourceObjects = new ArrayList<>();
			synchronized (this) {
				sourceObjects.addAll(objects);
			}
		}

		@Override
		protected FilterResults performFiltering(CharSequence chars) {
			// The whole query is lowercased before splitting; split drops trailing empty strings,
			// so "concerto|mostra|" yields two keys.
			String filterSeq = chars.toString().toLowerCase();
			FilterResults result = new FilterResults();
			if (filterSeq != null && filterSeq.length() > 0) {
				ArrayList<Event> filter = new ArrayList<>();
				// For each key in order, every event whose type description contains that key is
				// appended; for keys "concerto" and "mostra" the result lists concerto matches
				// first, then mostra matches.
				String[] searchKey=filterSeq.split("\\|");
				System.err.println(searchKey.length);

				for (int i = 0; i < searchKey.length; i++) {

					for (Event object : sourceObjects) {

						if (object.getDescrizioneTipoEvento().toString().toLowerCase().contains(searchKey[i].toLowerCase())) {
							filter.add(object);
						}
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
		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,FilterResults results) {
			// Replaces the content of eventsList with the result, so getCount and getItem reflect
			// it after the invalidation.
			ArrayList<T> filtered = (ArrayList<T>) results.values;
			notifyDataSetChanged();
			eventsList.clear();
			for (int i = 0, l = filtered.size(); i < l; i++) {
				eventsList.add((Event) filtered.get(i));
			}
			notifyDataSetInvalidated();
		}
	}

	private Filter filter1;
	/**
	 * Created on first use, with its own copy of eventsList at that moment, independent of the
	 * chip filter's copy.
	 */
	public Filter getFilter1() {
		if(filter1 == null){
			filter1 = new AppFilter1<Event>(eventsList);
		}
		return filter1;
	}

	private class AppFilter1<T> extends Filter
	{
		private ArrayList<Event> sourceObjects;
		public AppFilter1(List<Event> objects) {
			sourceObjects = new ArrayList<>();
			synchronized (this) {
				sourceObjects.addAll(objects);
			}
		}
		@Override
		protected FilterResults performFiltering(CharSequence chars) {
			// The typed text is lowercased and compared by substring against the event name in the
			// current language.
			String filterSeq = chars.toString().toLowerCase();
			FilterResults result = new FilterResults();
			if (filterSeq != null && filterSeq.length() > 0) {
				ArrayList<Event> filter = new ArrayList<>();
				String[] searchKey=filterSeq.split("\\|");
				System.err.println(searchKey.length);
				for (int i = 0; i < searchKey.length; i++) {
					for (Event object : sourceObjects) {
						// The language preference is read for every event and key; events are
						// matched against the whole typed text, not against each split piece.
						String language=CommonMethods.getStringFromDefaults(getActivity(), "language");
						if(language.contains("it")){
							if (object.getNome().toString().toLowerCase().contains(filterSeq)) {
								filter.add(object);
							}
						}
						else if(language.contains("en")){
							if (object.getNomeAlt().toString().toLowerCase().contains(filterSeq)) {
								filter.add(object);
							}
						}
						
					}
				}
				result.count = filter.size();
				result.values = filter;
			} else {
				
				// Empty text restores this filter's own snapshot.
				synchronized (this) {
					result.values = sourceObjects;
					result.count = sourceObjects.size();
				}
			}
			return result;
		}
		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,FilterResults results) {
			// Same in-place rewrite of eventsList as the chip filter, so whichever filter
			// publishes last determines what the list shows.
			ArrayList<T> filtered = (ArrayList<T>) results.values;
			notifyDataSetChanged();
			eventsList.clear();
			for (int i = 0, l = filtered.size(); i < l; i++) {
				eventsList.add((Event) filtered.get(i));
			}
			notifyDataSetInvalidated();
		}
	}
}
}
