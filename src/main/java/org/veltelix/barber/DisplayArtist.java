/*
 * Shows the collections that belong to one artist, whose id and name arrive as intent extras, as a
 * single-choice list read through the content provider. On every resume, setupList queries the
 * rows for that artist id and attaches a new CollectionCursorAdapter, and onPause or onStop closes
 * the cursor again. As rows are bound, the adapter tags each view with its _id and appends a
 * collectionEntry to collectionVector. The click handler searches that vector by the tag and
 * passes the collection's id, name and screen id to DetailDisplay. The options menu opens other
 * screens, starts the DataInput service, and clears search flags or the log.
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
import android.graphics.Bitmap;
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

public class DisplayArtist extends ListActivity implements AbsListView.OnScrollListener, EventVersionCallBack {
	
	public static final String TAG = "DisplayEvents";
	
	private CollectionCursorAdapter mAdapter;
	/**
	 * Static, so every instance shares one resolver reference; setupList reassigns it from the
	 * application context on each call.
	 */
	private static ContentResolver mCr;
	private static final int LOADER_ID = 1;
	private LoaderManager.LoaderCallbacks<Cursor> mCallbacks;
	
	/**
	 * Read from the launching intent's "id" and "artist" extras. The id filters the query, and
	 * both values are forwarded to DetailDisplay.
	 */
	private String mArtistId;
	private String mArtistName;
	
	private String mScreenId;

	/**
	 * Filled only by bindView and never cleared. Each time a row is bound again, for example after
	 * scrolling back or on a later resume, another entry with the same id is appended.
	 */
	private Vector<collectionEntry> collectionVector;
	
	ListView listCollectionEntries;
	/**
	 * This is the same cursor the adapter holds, so the pause and stop handlers may reach it
	 * twice.
	 */
	Cursor cursor;
	
	private DialogDisplayVersion versionDialog;
	
   	/**
   	 * Columns read by bindView; CursorAdapter needs the "_id" column to be present.
   	 */
   	private static final String[] COLLECTION_PROJECTION = new String[] {
		"_id",
		"collectionId",
		"collectionName",
        "screenId"
    };
   	
   	private static final String[] IMAGE_PROJECTION = new String[] {
		"image"
    };
   	
   	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
	     // getExtras() is null when the intent has no extras, so this screen must be started with
	     // the "id" and "artist" strings; a missing key just yields null.
	     Bundle extras = getIntent().getExtras();
	     mArtistId = extras.getString("id");
	     mArtistName = extras.getString("artist");
	     
	     // Starts with room for 4 entries and grows by 4 slots each time it fills.
	     collectionVector = new Vector<collectionEntry>(4,4);

		setContentView(R.layout.collectionbyartist);
	    TextView artistTitle = (TextView) findViewById(R.id.screenHeader);
	    artistTitle.setText(mArtistName);
		

	}
	
    @Override
    protected void onResume() {

        super.onResume();
        // The list is built here rather than in onCreate because onPause and onStop close the
        // cursor, so each resume needs a fresh query.
        setupList();

    }
    
    protected void setupList() {
    	
    	mCr = getApplicationContext().getContentResolver();
    	
    	// The artist id is bound through args to the placeholder, not written into the SQL text.
    	String selection = "artistId =  ? ";

        String[] args = {mArtistId};
		cursor = mCr.query(DataContentProvider.COLLECTION_DATA_URI, COLLECTION_PROJECTION, selection, args, null);
		
		// Flags 0 register no content observer, so the list does not refresh by itself if the
		// table changes while it is shown.
		mAdapter = new CollectionCursorAdapter(this, cursor, 0);
		
		 // Get list view and set adapter
		listCollectionEntries = getListView();
		listCollectionEntries.setAdapter(mAdapter);
		listCollectionEntries.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Combined with single-choice mode, this marks the first row as checked when the list
		// appears.
		listCollectionEntries.setItemChecked(0, true);

		
		// Open the details of the selected collection
  		listCollectionEntries.setOnItemClickListener(new AdapterView.OnItemClickListener () {
  			
 			@Override
 			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

 				// The view is passed instead of position or id because callCollectionDetails reads
 				// the _id tag that bindView set on it.
 				callCollectionDetails(view);
 				
 			}

 		});
          	
	} 	
 	
    /**
     * A non-static inner class, so bindView can call getCollectionImage and append to the
     * activity's collectionVector.
     */
    class CollectionCursorAdapter extends CursorAdapter {
        private LayoutInflater cursorInflater;
 
        public CollectionCursorAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
            cursorInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }
 
        // The newView method is used to inflate a new view and return it
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // attachToRoot is false because the list view adds the row itself.
            return cursorInflater.inflate(R.layout.rowartist, parent, false);
 
        }
 
        // The bindView method is used to bind all data to a given view
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
        	
        	// Columns are looked up by name on every bind, and getColumnIndex returns -1 when a
        	// name is missing, so each name must appear in COLLECTION_PROJECTION.
        	int idFromDb = cursor.getInt( 
                cursor.getColumnIndex("_id") );
        	
        	String collectionId = cursor.getString( 
                cursor.getColumnIndex("collectionId") );
        	
        	String collectionName = cursor.getString(
                cursor.getColumnIndex("collectionName") );
        	
        	String screenId = cursor.getString(
                cursor.getColumnIndex("screenId") );

			// The _id is autoboxed to an Integer tag, which callCollectionDetails unboxes to find
			// the matching entry.
			view.setTag(idFromDb);

            TextView nameTextView = (TextView) view.findViewById(R.id.collectionName);
            nameTextView.setText(collectionName);

            ImageView image = (ImageView) view.findViewById(R.id.collectionImage);
   	        // Nothing is cached, so the drawable is decoded again every time a row is bound.
   	        Bitmap b = getCollectionImage(collectionId);
            image.setImageBitmap(b);


        	
        	// Add to vector array list for later processing
			collectionEntry ce = new collectionEntry(idFromDb, collectionId, collectionName, screenId);
			collectionVector.add(ce);

        }
    }
  	
    
      		
	/**
	 * Holds one bound row keyed by its _id, including screenId, which the row itself does not
	 * display.
	 */
	class collectionEntry {
		
		int id;
		String collectionId;
		String collectionName;
		String screenId;
		
		private collectionEntry(int i, String ac, String sc, String sd) {
			id = i;
			collectionId = ac;
			collectionName = sc;
			screenId = sd;
		}
	
		protected int getId() {
			return id;
		}
	
		protected String getCollectionId() {
			return collectionId;
		}
	
		protected String getCollectionName() {
			return collectionName;
		}
	
		protected String getScreenId() {
			return screenId;
		}
	}

		
	/**
	 * Required by AbsListView.OnScrollListener; both scroll callbacks are empty.
	 */
	@Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {    	

	}

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
    }

  	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	
    	super.onCreateOptionsMenu(menu);
        // Uses the same menu_events resource as DisplayEvents, but no item is disabled here.
        getMenuInflater().inflate(R.menu.menu_events, menu);

    	return true;
    }

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	
    	// The method returns true for every id, including ones not listed, so the selection is
    	// always reported as handled.
    	switch (item.getItemId()) {
    	
	        case R.id.floor_first:
	        	callSiteMap(2);
	        	break;
	        case R.id.homeScreen:
	        	gotoHomePage();
	        	break;
	        case R.id.action_event:
	        	// Codes "0", "1" and "2" make DisplayEvents show its events, concerts and
	        	// exhibitions headers respectively.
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
         // Dropping the adapter after closing its cursor makes a later onStop skip this block;
         // setupList builds a new adapter on the next resume.
         if (mAdapter != null) {
 	        mAdapter.getCursor().close();
 	        mAdapter = null;
         }
         // The isClosed check stops a second close when the adapter block has already closed this
         // same cursor.
         if (!cursor.isClosed()) cursor.close();
    }
     
    @Override
    protected void onStop() {
         
         super.onStop();
         if (mAdapter != null) {
 	        mAdapter.getCursor().close();
 	        mAdapter = null;
         }
         if (!cursor.isClosed()) cursor.close();
    }
   	
    
	
	private void gotoHomePage() {
		
		Intent myIntent = new Intent(this, MainActivity.class);
		startActivity(myIntent);
		
	}
		
	
	private void updateEvents() {
		
		Intent data = new Intent(this, DataInput.class);
		// DataInput runs as a started service; this screen neither waits for it nor requeries its
		// list when it finishes.
		startService(data);
		
	}

	
	/**
	 * The argument is ignored here: the method always registers and opens the "floor1" screen id.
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
	
	
	private void callCollectionDetails(View view) {
		
		// The tag holds the row's _id from bindView, not its list position.
		int rowId = (Integer) view.getTag();

		// Returns null when no bound row has this _id, and the getters below assume a match.
		collectionEntry ec = getCollectionDetails(rowId);
		String collectionId = ec.getCollectionId();
		String collectionName = ec.getCollectionName();
		String screenId = ec.getScreenId();
		
		 Intent myIntent = new Intent(this, DetailDisplay.class);
		 myIntent.putExtra("artistId", mArtistId );			
		 myIntent.putExtra("artistName", mArtistName );			
		 myIntent.putExtra("collectionId", collectionId );			
		 myIntent.putExtra("collectionName", collectionName );			
		 myIntent.putExtra("screenId", screenId );			
		 startActivity(myIntent);
		
		
	}


	// Loads the drawable named after the collection id
	private Bitmap getCollectionImage(String collectionId) {
		
        // Android resource names are lower case, so the id is lowercased before the lookup.
        // getIdentifier returns 0 when no drawable has that name.
        String d = collectionId.toLowerCase();
		
		int resID = getResources().getIdentifier(d, "drawable", getPackageName());
		
		Bitmap b = BitmapFactory.decodeResource(getResources(), resID);
		
		return b;
	}


	/**
	 * Linear search from the start of collectionVector. When ids repeat, the earliest entry wins,
	 * and null is returned when nothing matches.
	 */
	private collectionEntry getCollectionDetails(int p) {
		
			 
		for (int i = 0; i < collectionVector.size(); i++) {
			collectionEntry ce = collectionVector.get(i);
			if (ce.getId() == p) {
				return ce;
			}
		}
		return null;

	}

	
}
