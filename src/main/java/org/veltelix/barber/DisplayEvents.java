/*
 * Lists the events of one type, chosen by the "eventType" extra ("0", "1" or "2"), which also sets
 * the header and the disabled menu entry. onCreate queries EVENT_CONTENT_DISPLAY for that type
 * and attaches an EventsCursorAdapter. Each bound row shows the title, a reformatted date, a
 * ticket note taken from the first character of eventTextType, and a small image from the images
 * table when one exists. bindView also tags the row with its _id and records an eventEntry in
 * eventVector. The click handler searches that vector to send the event id, title and type to
 * NewEventDisplay. The options menu dispatches the same way as DisplayArtist's, and the pause and
 * stop handlers close the cursor, which onResume opens again.
 */
package org.veltelix.barber;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ListActivity;
import android.app.LoaderManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Vector;

public class DisplayEvents extends ListActivity implements AbsListView.OnScrollListener, EventVersionCallBack {
	
	public static final String TAG = "DisplayEvents";
	
	private EventsCursorAdapter mAdapter;
	/**
	 * Static, so every instance shares it; onCreate reassigns it from the application context.
	 */
	private static ContentResolver mCr;
	private static final int LOADER_ID = 1;
	private LoaderManager.LoaderCallbacks<Cursor> mCallbacks;
	/**
	 * Set once from the intent. It drives the header text, the query filter, the disabled menu
	 * item and the "type" extra sent onward.
	 */
	private String mEventType;

	/**
	 * Grows on every bind and is never cleared, so a row bound several times appears several
	 * times.
	 */
	private Vector<eventEntry> eventVector;
	
	ListView listEventEntries;
	Cursor cursor;
	
	private DialogDisplayVersion versionDialog;
	
   	/**
   	 * Columns read by bindView; CursorAdapter needs "_id" among them.
   	 */
   	private static final String[] EVENTS_PROJECTION = new String[] {
		"_id",
		"eventId",
		"eventTitle",
		"eventTextType",
        "eventDate",
    };
	
   	/**
   	 * Used by bindView's per-row lookup in the images table.
   	 */
   	private static final String[] IMAGE_PROJECTION = new String[] {
		"image"
    };
   	
   	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
	     Bundle extras = getIntent().getExtras();
	     // A switch on a null String throws NullPointerException, so the launching intent must
	     // always carry "eventType".
	     mEventType = extras.getString("eventType");
	     
		 // Starts with room for 10 entries and grows by 10 slots each time it fills.
		 eventVector = new Vector<eventEntry>(10,10);
		 
	     setContentView(R.layout.events);
	     
	     TextView tv = (TextView) findViewById(R.id.screenHeader);
	     	     
	     // Sets the header for the event type
	     switch (mEventType) {
	        case "0":
	        	tv.setText(getString(R.string.header_events));
	        	break;
	        case "1":
	        	tv.setText(getString(R.string.header_concerts));
	        	break;
	        case "2":
	        	tv.setText(getString(R.string.header_exhibitions));
	        	break;
	        // Any code other than "0", "1" or "2" leaves the layout's header text unchanged.
	        default:
	        	break;
	     }

			// Queried when the activity is created; onResume queries again after a pause closed it.
			mCr = getApplicationContext().getContentResolver();
	    	
	    	String selection = "eventType = ? ";
	    	String[] args = {mEventType};

			// The type is bound through args, and a null sort order leaves the row ordering to the
			// provider.
			cursor = mCr.query(DataContentProvider.EVENT_CONTENT_DISPLAY, EVENTS_PROJECTION, selection, args, null);
			
			mAdapter = new EventsCursorAdapter(this, cursor, 0);
			
			 // Get list view and set adapter
			 listEventEntries = getListView();
			 listEventEntries.setAdapter(mAdapter);
			 listEventEntries.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			 // Combined with single-choice mode, this marks the first row as checked when the list
			 // appears.
			 listEventEntries.setItemChecked(0, true);
	
			// Open the details of the selected event
		  		listEventEntries.setOnItemClickListener(new AdapterView.OnItemClickListener () {
		  			
		 			@Override
		 			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		 				// The view is passed because callEventDetails reads the _id tag that
		 				// bindView stored on it.
		 				callEventDetails(view);
		 				
		 			}
	
		 		});

	}

	
	
    @Override
    protected void onResume() {

        // Rebuilds the list whose cursor onPause closed.
        super.onResume();
        if (mAdapter == null) {
        	setupList();
        	listEventEntries.setAdapter(mAdapter);
        }
    }
    
 

    

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	
    	super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_events, menu);
     	
	     // Disables the menu entry of the current event type
	     switch (mEventType) {
        case "0":
        	// Disables the menu entry for the list already on screen; other codes leave every
        	// entry enabled.
        	menu.findItem(R.id.action_event).setEnabled(false);
        	break;
        case "1":
        	menu.findItem(R.id.action_concert).setEnabled(false);
        	break;
        case "2":
        	menu.findItem(R.id.action_exhibition).setEnabled(false);
        	break;
        default:
        	break;
	     }
	       
		return true;
    }

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	
    	// The dispatch matches DisplayArtist, and every id, listed or not, returns true.
    	switch (item.getItemId()) {
    	
	        case R.id.floor_first:
	        	callSiteMap(2);
	        	break;
	        case R.id.homeScreen:
	        	gotoHomePage();
	        	break;
	        case R.id.action_event:
	        	// Starts a new DisplayEvents for the chosen type on top of this one; the current
	        	// instance is not finished.
	        	callEvent(DataContentProvider.P_EVENT);
	        	break;
	        case R.id.action_concert:
	        	callEvent(DataContentProvider.P_CONCERT);
	        	break;
	        case R.id.action_exhibition:
	        	callEvent(DataContentProvider.P_EXHIBITION);
	        	break;
	        case R.id.action_search:
	        	callSearch();
	        	break;
	        case R.id.action_clear:
	        	clearSearch();
	        	break;
	        case R.id.action_update_events:
	        	updateEvents();
	        	break;
	        case R.id.action_display_log:
	        	displayLog();
	        	break;
	        case R.id.action_clear_log:
	        	clearLog();
	        	break;
	        case R.id.action_version:
	        	displayVersionDialog();
	        	break;
	        default:
	        	break;
    	}
    	return true;
    }
    
    @Override
    protected void onPause() {
        
         super.onPause();
         // Dropping the adapter after closing its cursor makes a later onStop skip this block.
         if (mAdapter != null) {
 	        mAdapter.getCursor().close();
 	        mAdapter = null;
         }
         // The isClosed check stops a second close of the cursor the adapter block may already
         // have closed.
         if (!cursor.isClosed()) cursor.close();
    }
     
    @Override
    protected void onStop() {
         
         super.onStop();
         if (mAdapter != null) {
 	        mAdapter.getCursor().close();
 	        mAdapter = null;
         }
         // Normally onPause has already run, so only this guarded close remains, and it finds the
         // cursor closed.
         if (!cursor.isClosed()) cursor.close();
    }
    
	
    /**
     * A non-static inner class, so bindView can use the activity's content resolver, convertDate,
     * getString and eventVector.
     */
    class EventsCursorAdapter extends CursorAdapter {
        private LayoutInflater cursorInflater;
 
        public EventsCursorAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
            cursorInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }
 
        // The newView method is used to inflate a new view and return it
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return cursorInflater.inflate(R.layout.rowevents, parent, false);
        }
 
        // The bindView method is used to bind all data to a given view
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
  
        	// Columns are looked up by name on every bind, and getColumnIndex returns -1 when a
        	// name is missing, so each must appear in EVENTS_PROJECTION.
        	int idFromDb = cursor.getInt( 
                    cursor.getColumnIndex("_id") );
            
        	String eventId = cursor.getString( 
                cursor.getColumnIndex("eventId") );
        	
        	String eventTitle = cursor.getString(
                cursor.getColumnIndex("eventTitle") );
        	
        	String eventDate = cursor.getString(
        			cursor.getColumnIndex("eventDate") );

        	String eventTextType = cursor.getString(
        			cursor.getColumnIndex("eventTextType") );
        	
 
			// The _id is autoboxed to an Integer tag, which callEventDetails unboxes to find the
			// matching entry.
			view.setTag(idFromDb);

			// Set the data source for the Event details in each row.
        	TextView tvEventTitle = (TextView) view.findViewById(R.id.eventTitle);
            TextView tvEventDate = (TextView) view.findViewById(R.id.eventDate);
            TextView tvEventTicket = (TextView) view.findViewById(R.id.eventTicket);
        	
            tvEventTitle.setText(eventTitle);
            // convertDate needs at least eight characters, so a shorter or null eventDate throws
            // here.
            tvEventDate.setText(convertDate(eventDate));
            
            // Check to see if the event attracts a charge
            if (eventTextType.substring(0, 1).equals("0")) {
           	   // eventTextType must be non-empty, because substring(0, 1) throws on "". A first
           	   // character of "0" gives ticket_1 and "2" gives ticket_2; anything else clears the
           	   // text so a reused row keeps no old note.
           	   tvEventTicket.setText(getString(R.string.ticket_1));
            }
            else if (eventTextType.substring(0, 1).equals("2")) {
          	   tvEventTicket.setText(getString(R.string.ticket_2));
            }
            else {
              tvEventTicket.setText("");
            }

           	// Get the image
           	// If it exists, displays it
            ImageView eventImage = (ImageView) view.findViewById(R.id.eventImage);
            eventImage.setImageDrawable(null);

        	// Only images whose imageType is "S" are fetched for list rows.
        	String imageType = "S";

        	String selection = "eventId = ? AND imageType = ? ";

            String[] args = {eventId, imageType};
 	     	// A separate query runs for every bound row, on the thread that binds the list, and
 	     	// its cursor is closed right after reading.
 	     	Cursor imageCursor = getContentResolver().query(
        			DataContentProvider.IMAGES_CONTENT_URI, IMAGE_PROJECTION, 
        			selection, args, null);

        	if (imageCursor != null) {
            	// Only the first matching image row is used; with no match the ImageView stays
            	// cleared, so a reused row shows no earlier event's image.
            	if (imageCursor.moveToFirst()) {
                    byte[] byteArray = imageCursor.getBlob(imageCursor.getColumnIndex(
                    		"image"));
                    eventImage.setImageBitmap(BitmapFactory.decodeByteArray(
                    		byteArray, 0, byteArray.length));
            	}
        	}
     	    // Closes the image cursor on both paths: whether or not a row was read, and whether or
     	    // not an image was found.
     	    if (imageCursor != null) imageCursor.close();

     	    
     	    // Stores the raw eventDate, not the text produced by convertDate.
     	    eventEntry ee = new eventEntry(idFromDb, eventId, eventTitle, eventDate);
			eventVector.add(ee);

        }
    }

    
	/**
	 * Holds one bound row keyed by its _id; only the id and title getters are read in this class.
	 */
	class eventEntry {
		
		int id;
		String eventId;
		String eventTitle;
		String eventDate;
		
		private eventEntry(int i, String en, String et, String ed) {
			id = i;
			eventId = en;
			eventTitle = et;
			eventDate = ed;
		}
	
		protected int getId() {
			return id;
		}
	
		protected String getEventId() {
			return eventId;
		}
	
		protected String getEventTitle() {
			return eventTitle;
		}
	
		/**
		 * Returns the stored eventDate.
		 */
		protected String getEventDate() {
			return eventDate;
		}
	}
  	
	
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
    	
		v.setSelected(true);
		
	}

	
	@Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {    	

	}

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
    }

	
	private void gotoHomePage() {
		
		Intent myIntent = new Intent(this, MainActivity.class);
		startActivity(myIntent);
		
	}
		
	
	private void updateEvents() {
		
		Intent data = new Intent(this, DataInput.class);
		startService(data);
		
	}

	
	/**
	 * The argument is ignored: the method always registers and opens the "floor1" screen id.
	 */
	private void callSiteMap(int t) {

		String floor = "floor1";
		
		// Builds the site map array
		MyImageMap.addScreenId(floor, true);
		Intent myIntent = new Intent(this, SiteMaps.class);
		Bundle b = new Bundle();

		b.putString("screenId", floor);
		myIntent.putExtras(b);
        startActivity(myIntent);
	}

	
	private void callEvent(String s) {

		Intent myIntent = new Intent(this, DisplayEvents.class);
		Bundle b = new Bundle();

		b.putString("eventType", s);
		myIntent.putExtras(b);
		startActivity(myIntent);
		
	}

	
	private void callSearch() {
		
		Intent myIntent = new Intent(this, Search1.class);
		startActivity(myIntent);

	}

	
	private void clearSearch () {
		
		ContentValues updateValues = new ContentValues();
    	
	    // Null selection and args make the update set searchItem to 0 on every row of CONTENT_URI.
	    updateValues.put ("searchItem", 0);

	    // Clear the search flag on all rows
		getApplicationContext().getContentResolver().update(
			DataContentProvider.CONTENT_URI, updateValues, null, null);

		// Notify the user via a toast
		String message = String.format(
		   getApplicationContext().getResources().getString(R.string.message14));
	    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();


	}
	
	
	private void displayLog() {
		
	     Intent myIntent = new Intent(this, MainLog.class);
	     startActivity(myIntent);

	}
	
	
	private void clearLog() {
		
	    // Null selection deletes every row of the log table, and the returned count fills the
	    // message11 format.
	    int rowsDeleted = getContentResolver().delete(
	            DataContentProvider.LOG_CONTENT_URI, null, null);
		
	    String message = String.format(
		      getApplicationContext().getResources().getString(R.string.message11), rowsDeleted);
	    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
	}

	
	private void displayVersionDialog() {
	
		versionDialog = DialogDisplayVersion.newInstance(1);
		
		FragmentManager fm = getFragmentManager();  
	    // show adds the dialog in this transaction, so dismissing it pops the back stack entry.
	    final FragmentTransaction ft = fm.beginTransaction();
	    ft.addToBackStack(null);
	    
		versionDialog.show(ft, "versionDialog");		

	}

	public void dialogVersionFinished() {
		versionDialog = (DialogDisplayVersion) getFragmentManager().findFragmentByTag("versionDialog");
		versionDialog.dismiss();
	}
	
	
	private void setupList() {
		
			cursor = getContentResolver().query(
				DataContentProvider.EVENT_CONTENT_DISPLAY, EVENTS_PROJECTION, "eventType = ? ", new String[] {mEventType}, null);
			
			mAdapter = new EventsCursorAdapter(this, cursor, 0);

	}
	
	
	private void callEventDetails(View view) {
		
		// The tag holds the row's _id from bindView, not its list position.
		int rowId = (Integer) view.getTag();

		// Returns null when no bound row has this _id, and the getters below assume a match.
		eventEntry ec = getEventDetails(rowId);
		String eventId = ec.getEventId();
		String eventTitle = ec.getEventTitle();
		
        // Sends the event id and title from the matched entry together with this screen's event
        // type.
        Intent myIntent = new Intent(this, NewEventDisplay.class);
          	
        	myIntent.putExtra("event", eventId );
        	myIntent.putExtra("title", eventTitle );
    	    myIntent.putExtra("type", mEventType );
          	startActivity(myIntent);


	}


	// Converts date from the format YYYYMMDD to DD/MM/YYYY
	private String convertDate(String s) {

		// Takes characters 6–7, 4–5 and 0–3, in that order. Fewer than eight characters throws
		// StringIndexOutOfBoundsException and null throws NullPointerException; characters after
		// the eighth are ignored.
		StringBuilder dateStringBuilder = new StringBuilder();

		dateStringBuilder.append(s.substring(6, 8));
		dateStringBuilder.append("/");
		dateStringBuilder.append(s.substring(4,6));
		dateStringBuilder.append("/");
		dateStringBuilder.append(s.substring(0,4));

		return dateStringBuilder.toString();
		
	}


	/**
	 * Linear search from the start of eventVector. When ids repeat, the earliest entry wins, and
	 * null is returned when nothing matches.
	 */
	private eventEntry getEventDetails(int p) {
		
			 
		for (int i = 0; i < eventVector.size(); i++) {
			eventEntry ee = eventVector.get(i);
			if (ee.getId() == p) {
				return ee;
			}
		}
		return null;

	}

	
	
}
