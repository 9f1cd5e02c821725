/*
 * Lists the rows of the alphabet table as the first step of a search, and opens Search2 for the
 * entry the user taps. onCreate attaches a SimpleCursorAdapter that starts without a cursor,
 * registers the click listener and starts a CursorLoader. The loader callbacks then swap the
 * loaded cursor into the adapter and remove it on reset. A tap reads the alphabetName column of
 * the tapped row and sends it to Search2 as the char extra. The options menu repeats the shared
 * navigation, log, version and clear-search actions.
 */
package org.veltelix.barber;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ListActivity;
import android.app.LoaderManager;
import android.content.ContentValues;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

public class Search1 extends ListActivity
		implements EventVersionCallBack, LoaderManager.LoaderCallbacks<Cursor>
{

	// ===========================================================
	// Constants
	// ===========================================================
	private static final String TAG = "Search1"; //identifies the application instance
	/**
	 * onLoadFinished uses this value to accept only results from this loader.
	 */
	private static final int LOADER_ID = 1; //loader identifier

	/**
	 * SimpleCursorAdapter needs the _id column. callSearchDetails reads alphabetName by position
	 * as column 1, so the order of these columns matters.
	 */
	private static final String[] PROJECTION = new String[] {

			"_id",
			"alphabetName",
	
	};
	/* =======================================================
	* The from and to variables are used to point to relational
	* database cursor metadata tables
	*=======================================================*/
	static final String[] FROM = {"alphabetName"};
	/**
	 * FROM and TO are paired by index: alphabetName is shown in the rowData view of each
	 * rowsearch1 row.
	 */
	static final int[] TO = {R.id.rowData};
	// ===========================================================
	// Fields
	// ===========================================================
	ListView listSearchEntries;
	/**
	 * Starts with a null cursor; the loader supplies the data later.
	 */
	SimpleCursorAdapter searchAdapter; // Adapter for the cursor data
	private LoaderManager.LoaderCallbacks<Cursor> mCallbacks;
	private DialogDisplayVersion versionDialog; //contains the app version text information

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

        /*******************************************************
         * The action bar feature must be requested
         * before the content is set.
         *******************************************************/
		this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		// requestFeature must be called before setContentView, or Android throws when the content
		// has already been set.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search1);
		listSearchEntries = getListView();
		// Flags of 0 turn off the adapter's own requery, leaving cursor updates to the loader.
		searchAdapter = new SimpleCursorAdapter(this, R.layout.rowsearch1, null, FROM,
				TO, 0);

		listSearchEntries.setAdapter(searchAdapter);
		// Single choice mode lets only one row be selected at a time.
		listSearchEntries.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        /*===========================================================
		 * initializes an anonymous onItemClickListener inner
         * class in order to call the search single screen locations
         *===========================================================*/
		listSearchEntries.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the position is used to find the row; the view argument is passed along.
				callSearchDetails(view, position);
			}
		});

        /*==========================================================
		 * Initialize a Loader with id LOADER_ID and callbacks 'mCallbacks'.
		 * onCreateLoader returns a new CursorLoader when starting a new Loader.
		 * onLoadFinished manages cursor after a loader completes
         *==========================================================*/
		mCallbacks = this;
		// initLoader reuses an existing loader with the same id, so a recreated activity gets the
		// cursor it already loaded instead of querying again.
		getLoaderManager().initLoader(LOADER_ID, null, mCallbacks);

	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		// A null selection returns every alphabet row, and a null sort order leaves the ordering
		// to the provider.
		String selection = null;
		String[] selectionArgs = null;
        /*===========================================================
		 * Return a new cursor loader with the following parameters.
        *===========================================================*/
		return new CursorLoader(this, DataContentProvider.ALPHABET_CONTENT_URI,
				PROJECTION, selection, selectionArgs, null);

	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor newCursor) {

		/********************************************************
		 * Check that loader id is LOADER_ID.
		 * Update cursor in searchAdapter to display the new data.
		 *********************************************************/
		if (loader.getId() == LOADER_ID) {
			// swapCursor does not close the old cursor; the loader stays responsible for closing
			// cursors it delivered.
			searchAdapter.swapCursor(newCursor);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's reference before the loader closes the cursor, so the list never
		// reads a closed cursor.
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
		// Inflates menu_search, the search screens' menu.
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
				// Passes the category digit to DisplayEvents in the same way NewEventDisplay does.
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
				// The floor number is handed to callSiteMap, which always opens the screen floor1.
				callSiteMap(2);
				break;
			case R.id.homeScreen:
				// Starts a new MainActivity on top of the stack.
				displayHomePage();
				break;
			case R.id.action_clear:
				// Resets every searchItem mark to 0.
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
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);

	}
	/**
	 * Records floor1 with MyImageMap and opens SiteMaps on that screen id.
	 */
	private void callSiteMap(int floor){
		String screenId= "floor1";
		MyImageMap.addScreenId(screenId, true);
		Intent intent = new Intent(this, SiteMaps.class);
		Bundle bundle = new Bundle();
		bundle.putString("screenId", screenId);
		intent.putExtras(bundle);
		startActivity(intent);

	}

	/**
	 * Sets searchItem to 0 on all rows of CONTENT_URI, which removes the marks that Search2 adds.
	 */
	private void clearSearch(){
		ContentValues values = new ContentValues();
		values.put("searchItem", 0);
		this.getApplicationContext().getContentResolver().update(DataContentProvider.CONTENT_URI, values, null, null);
		String format = this.getApplicationContext().getResources().getString(R.string.message14);
		// The message is formatted with no arguments, so message14 must not contain placeholders
		// that need a value.
		String message = String.format(format);
		Toast toast = Toast.makeText(this.getApplicationContext(), message, Toast.LENGTH_LONG);
		toast.show();
	}

	/*=========================================================
     * Call an event (Events, Concerts or Exhibitions)
     *=========================================================*/
	private void callEvent(String menuItem){
		// DisplayEvents receives the category as the eventType extra.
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
		// The deleted row count fills the single placeholder of message11.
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
		// dialogVersionFinished finds the dialog again by its tag to dismiss it.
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
	/**=====================================================================
     * Call first level of search components
     *=====================================================================*/
	private void callSearchDetails(View view, int itemIndex){
		String selectedChar;
		// The adapter returns its own cursor already moved to the tapped row, so it must not be
		// closed here.
		Cursor cursor = (Cursor) listSearchEntries.getItemAtPosition(itemIndex);
		// Column 1 is alphabetName, according to PROJECTION. For example, tapping the row showing
		// "B" sends "B" to Search2.
		selectedChar = cursor.getString(1);
		Intent intent = new Intent(this, Search2.class);
		intent.putExtra("char", selectedChar);
		startActivity(intent);
	}

}// end of Search1 class
