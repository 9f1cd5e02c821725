/*
 * Second step of the search: lists the artists whose alphaArtistName starts with the character
 * received from Search1. Choosing an artist marks that artist's screens in CONTENT_URI with
 * searchItem 1, then opens DisplayArtist. A background task also walks each of those screens up
 * through its parent screens and marks the matching collections. The resolver is kept in a static
 * field so the static nested task can reach it without holding the activity. The options menu
 * repeats the shared navigation, log, version and clear-search actions.
 */
package org.veltelix.barber;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ListActivity;
import android.app.LoaderManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import java.util.Vector;

public class Search2 extends ListActivity
		implements EventVersionCallBack, LoaderManager.LoaderCallbacks<Cursor>
{

	// ===========================================================
	// Constants
	// ===========================================================
	private static final String TAG = "Search2"; //identifies the application instance
	/**
	 * onLoadFinished checks this id before swapping in a cursor.
	 */
	private static final int LOADER_ID = 1; //loader identifier

	//==================================================
	// Search and Artist Tables
	//==================================================
	private static final String[] SEARCH_PROJECTION = new String[] {

			"_id",
			"screenId",
			"collectionId",

	};
	/**
	 * Columns are read by position in callSearchDetails: index 1 is artistId and index 2 is
	 * alphaArtistName.
	 */
	private static final String[] PROJECTION = new String[] {

			"_id",
			"artistId",
			"alphaArtistName",
	};
	/* =======================================================
	* The from and to variables are used to point to relational
	* database cursor metadata tables
	*=======================================================*/
	static final String[] FROM = {"alphaArtistName"};
	/**
	 * alphaArtistName is shown in the rowData view of each rowsearch2 row.
	 */
	static final int[] TO = {R.id.rowData};
	// ===========================================================
	// Fields
	// ===========================================================
	SimpleCursorAdapter searchAdapter; // Adapter for the cursor data
	/**
	 * Backed by searchAdapter, whose cursor is the one callSearchDetails reads.
	 */
	ListView listSearchEntries;
	/**
	 * The character received from Search1, used to build the LIKE pattern in onCreateLoader.
	 */
	private String mArtistChar;
	/**
	 * Static so that updateSearchItems, a static class, can query and update through it. Each
	 * onCreate reassigns it.
	 */
	private static ContentResolver mCr;
	private LoaderManager.LoaderCallbacks<Cursor> mCallbacks;
	/**
	 * Assigned by displayVersionDialog and dismissed by dialogVersionFinished.
	 */
	private DialogDisplayVersion versionDialog; //contains the app version text information

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

        /*******************************************************
         * The action bar feature must be requested
         * before the content is set.
         *******************************************************/
		this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		// Runs after requestFeature, which has to come before any content is set.
		super.onCreate(savedInstanceState);
		// Must be set before a tap can start updateSearchItems, which reads mCr on its worker
		// thread.
		mCr = this.getApplicationContext().getContentResolver();
		// Get the message from the intent
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Read before initLoader, because onCreateLoader builds its query from this value.
		mArtistChar = bundle.getString("char");
		setContentView(R.layout.search2);
		listSearchEntries = getListView();

		searchAdapter = new SimpleCursorAdapter(this, R.layout.rowsearch2, null, FROM, TO,
				0);

		listSearchEntries.setAdapter(searchAdapter);
		// Single choice mode lets only one artist be selected at a time.
		listSearchEntries.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        /*===========================================================
		 * initializes an anonymous onItemClickListener inner
		 * class in order to open the selected artist's details.
       	*===========================================================*/
		listSearchEntries.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Passes the tapped position to callSearchDetails.
				callSearchDetails(position);
			}
		});

        /*==========================================================
		 * Initialize a Loader with id LOADER_ID and callbacks 'mCallbacks'.
		 * onCreateLoader returns a new CursorLoader when starting a new Loader.
		 * onLoadFinished manages cursor after a loader completes
        *==========================================================*/
		mCallbacks = this;
		// initLoader calls onCreateLoader only when no loader with this id exists yet.
		getLoaderManager().initLoader(LOADER_ID, null, mCallbacks);

	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		// A null sort order leaves the ordering to the provider.
		String sortOrder = null;
		/*===========================================================
		 * Artists whose name starts with the selected character.
		 *===========================================================*/
		String[] selectionArgs = {mArtistChar + "%"};
		// Builds the selection "alphaArtistName LIKE ?". With "B" as the character the argument
		// becomes "B%", which matches every name beginning with B. A % or _ in the character would
		// also act as a wildcard.
		StringBuilder buffer = new StringBuilder();
		buffer.append("alphaArtistName");
		buffer.append(" LIKE ?");

        /*===========================================================
		 * Return a new cursor loader with the following parameters.
        *===========================================================*/
		return new CursorLoader(this, DataContentProvider.SEARCH_ARTIST_URI,
				PROJECTION, buffer.toString(), selectionArgs, sortOrder);
	}


	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor newCursor) {

        /********************************************************
		 * Check that loader id is LOADER_ID.
		 * Update cursor in searchAdapter to display the new data.
        *********************************************************/
		if (loader.getId() == LOADER_ID) {
			// The old cursor is not closed by swapCursor; the loader closes it.
			searchAdapter.swapCursor(newCursor);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Clears the adapter before the loader closes its cursor.
		searchAdapter.swapCursor(null);
	}

	// ===========================================================
	// Methods
	// ===========================================================

    /*******************************************************
	 * Create Options Menu with Menu Inflater
	 *******************************************************/

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Uses the same menu_search resource as Search1.
		super.onCreateOptionsMenu(menu);
		// Inflate menu from XML resource
		getMenuInflater().inflate(R.menu.menu_search, menu);

		// Returning true makes the menu visible.
		return true;
	}

    /*******************************************************
	 * Options Menu with Menu Switch
	 *******************************************************/
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
            // User chose the "Concerts" item
			case R.id.action_concert:
				// Category digits are passed on as in the other screens: "1", "2" and "0".
				callEvent(DataContentProvider.P_CONCERT);
				break;
            // User chose the "Exhibitions" item
			case R.id.action_exhibition:
				callEvent(DataContentProvider.P_EXHIBITION);
				break;
            // User chose the "Events" item
			case R.id.action_event:
				callEvent(DataContentProvider.P_EVENT);
				break;
			//Version Dialog
			case R.id.action_version:
				// Shows the version dialog.
				displayVersionDialog();
				break;
			case R.id.action_clear_log:
				// Deletes all log rows and reports how many were removed.
				clearLog();
				break;
			case R.id.action_display_log:
				displayLog();
				break;
			case R.id.floor_first:
				// callSiteMap always opens the screen floor1.
				callSiteMap(2);
				break;
			case R.id.homeScreen:
				displayHomePage();
				break;
			case R.id.action_clear:
				// Removes every searchItem mark, including the ones callSearchDetails sets.
				clearSearch();
				break;
			default:
				// Unrecognized items are ignored.
				break;
		}
		// Every item, including unknown ids, is reported as handled.
		return true;
	}


    /*===================================================================
     * Home Screen display recreates the Host Screen Activity
     *===================================================================*/
	private void displayHomePage(){
		// No intent flags are set, so MainActivity is pushed as a new instance.
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);

	}
	private void callSiteMap(int floor){
        /******************************************************
         * Register the first floor screen and pass its
         * identifier to the site map
         *******************************************************/
		String screenId= "floor1";
		// Records floor1 with MyImageMap, passing true, before SiteMaps starts with the same id.
		MyImageMap.addScreenId(screenId, true);
		Intent intent = new Intent(this, SiteMaps.class);
		Bundle bundle = new Bundle();
		bundle.putString("screenId", screenId);
		intent.putExtras(bundle);
		startActivity(intent);

	}

	/**
	 * Sets searchItem back to 0 on every row of CONTENT_URI, the opposite of the marking done in
	 * callSearchDetails.
	 */
	private void clearSearch(){
		ContentValues values = new ContentValues();
		values.put("searchItem", 0);
		this.getApplicationContext().getContentResolver().update(DataContentProvider.CONTENT_URI, values, null, null);
		String format = this.getApplicationContext().getResources().getString(R.string.message14);
		// String.format gets no arguments, so message14 must not need any.
		String message = String.format(format);
		Toast toast = Toast.makeText(this.getApplicationContext(), message, Toast.LENGTH_LONG);
		toast.show();
	}

	/*=========================================================
     * Call an event (Events, Concerts or Exhibitions)
     *=========================================================*/
	private void callEvent(String menuItem){
		// DisplayEvents receives the chosen category in the eventType extra.
		Intent intent = new Intent(this, DisplayEvents.class);
		Bundle bundle = new Bundle();
		bundle.putString("eventType", menuItem);
		intent.putExtras(bundle);
		startActivity(intent);

	}

	/*===================================================================
     * Remove all log records
     *===================================================================*/
	private void clearLog(){
        /* Perform the deletion */
		int nbr = getContentResolver().delete(DataContentProvider.LOG_CONTENT_URI, null, null);
        // Let the user know how many records were deleted.
		String format = this.getApplicationContext().getResources().getString(R.string.message11);
		// The count returned by delete fills message11.
		String message = String.format(format, nbr);

		Toast toast = Toast.makeText(this.getApplicationContext(), message, Toast.LENGTH_LONG);
		toast.show();
	}
	private void displayLog(){
		Intent intent = new Intent(this, MainLog.class);
		startActivity(intent);
	}

    /*===========================================================*
     * Show the version dialog
     *===========================================================*/
	private void displayVersionDialog(){
		// The callback finds the dialog again by its tag to dismiss it.
		versionDialog = DialogDisplayVersion.newInstance(1);
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.addToBackStack(null);
		//displays the version dialog fragment
		versionDialog.show(ft, "versionDialog");
	}
	@Override
	public void dialogVersionFinished() {
		// The dialog is found by its tag, also after a restart.
		versionDialog = (DialogDisplayVersion) getFragmentManager().findFragmentByTag("versionDialog");
		versionDialog.dismiss();
	}

	/**==========================================================
     * Call function to display artist detail page with parameters
	 * Mark the artist's screens as search items
     *==========================================================*/
	private void callSearchDetails(int itemIndex){

		// The adapter's own cursor, already moved to the tapped row. It is read here but not
		// closed.
		Cursor lcursor = (Cursor) listSearchEntries.getItemAtPosition(itemIndex);
		// Index 1 is artistId and index 2 is alphaArtistName, following PROJECTION.
		String artistId = lcursor.getString(1);
		String artistName = lcursor.getString(2);

        /*===============================================================
         * Mark the artist's screens, then their parent collections
         * on a background thread.
         *===============================================================*/
		ContentResolver mcr = this.getApplicationContext().getContentResolver();
		// Marks every CONTENT_URI row of this artist whose screenId is not "zzz". This update runs
		// on the main thread, before the background task starts.
		ContentValues values = new ContentValues();
		values.put("searchItem", 1);
		String[] selectionArgs = {artistId,"zzz"};
		String selection = "artistId = ? AND screenId != ? ";
		mcr.update(DataContentProvider.CONTENT_URI, values, selection, selectionArgs);
		// The task runs off the main thread while DisplayArtist starts straight away, so the
		// collection marks may be written after that screen opens.
		new updateSearchItems().execute(artistId);

		// DisplayArtist receives the artist's id and name as the id and artist extras.
		Intent intent = new Intent(this, DisplayArtist.class);
		intent.putExtra("id", artistId);
		intent.putExtra("artist", artistName);
		startActivity(intent);

	}
	/**
	 * A static nested class keeps no reference to the activity, which is why it reads the static
	 * mCr instead of a field of Search2.
	 */
	private static class updateSearchItems extends AsyncTask <String, Void, String > {
		/**
		 * Reassigned with a new Vector at the start of each doInBackground run.
		 */
		private static Vector<String> searchVector;

		@Override
		protected void onPreExecute() {

        }

		@Override
		protected String doInBackground(String... params)  {
			// The only parameter expected is the artist id passed to execute.
			String artistId = params[0];

			// Initial capacity of 4, growing by 2 whenever it fills.
			searchVector = new Vector<String> (4, 2);
			String[] selectionArgs = {artistId};
			// Rows are sorted by screenId so that equal screen ids come one after another. This is
			// what lets the loop detect a new screen by comparing with the previous id.
			Cursor cursor = mCr.query(DataContentProvider.SEARCH_COLLECTION_URI,
					SEARCH_PROJECTION, "artistId = ? ", selectionArgs, "screenId ASC ");

			String intermedScreenId = null;
			String nextScreenId;
			String screenId;
			// True only for the first row, so the first screen is always collected.
			boolean buildPath = true; //forces initial screenId entry
			boolean rowOk;

			/*============================================================*
			 * For each distinct screen of the artist collect the screen
			 * and its parents up to the first floor.
			 *============================================================*/
			while(cursor.moveToNext()) {
				// Column 1 of SEARCH_PROJECTION is screenId.
				screenId = cursor.getString(1);

				// A row repeating the screen just handled is skipped; only a change of screenId
				// starts a new walk.
				if(!buildPath){
					if(!intermedScreenId.equals(screenId)){
						buildPath = true;
					}
				}
				if(buildPath) {
					// The current screen is remembered and added before its parents are walked.
					intermedScreenId = screenId;
					searchVector.add(screenId);
					rowOk = true;
					while(rowOk) {
						// Climbs parent links until the parent is null or floor1; floor1 itself is
						// never added. For example, screen A with parent B, whose parent is
						// floor1, adds A and then B. Two screens sharing parent B add B twice,
						// which only repeats the same update later.
						nextScreenId = MyImageMap.getScreenParentId(screenId);
						if (nextScreenId == null || nextScreenId.equals("floor1")) {
							rowOk = false;
						} else {
							searchVector.add(nextScreenId);
							screenId = nextScreenId;
						}
					}
				}
				// Reset after every row, so the next row starts a walk only if its screenId
				// differs.
				buildPath = false;
			}

			/* Mark each collected collection as a search item.
			*/
			cursor.close();
			// Each collected screen id is used as a collectionId value, and the matching rows get
			// searchItem 1. Repeated ids simply set the same value again.
			for(int i=0; i<searchVector.size(); i++){
				String collectionId = searchVector.get(i);
				String visibleScreenId = MyImageMap.getScreenParentId(collectionId);
				String[] selectionArgs2 = {collectionId};
				ContentValues values = new ContentValues();
				values.put( "searchItem", 1);
				mCr.update(DataContentProvider.CONTENT_URI, values, "collectionId = ? ", selectionArgs2);
			}
			// Nothing is returned, and onPostExecute does nothing with the result.
			return null;
		}
		@Override
		protected void onPostExecute(String result) {

		}

	}

}// end Search2 class
