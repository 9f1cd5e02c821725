/*
 * MainLog lists every row of the log table in a ListView and offers the same menu actions as the
 * home screen. A SimpleCursorAdapter starts with no cursor, and a CursorLoader with id LOADER_ID
 * queries LOG_CONTENT_URI in the background. The loader callbacks swap the loaded cursor into the
 * adapter and out again on reset. Menu handlers start other activities or the DataInput service,
 * or change the provider directly, and show a toast with the result.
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
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

/*
Displays the complete log file.
*/
public class MainLog extends ListActivity
implements EventVersionCallBack,LoaderManager.LoaderCallbacks<Cursor>
{

	private static final String TAG = "MainLog";
	ListView listLogEntries;
	/**
	 * The only loader id used; onLoadFinished ignores results from any other id.
	 */
	private static final int LOADER_ID = 1;
	private LoaderManager.LoaderCallbacks<Cursor> mCallbacks;
	SimpleCursorAdapter logAdapter;
	private DialogDisplayVersion versionDialog;

	// Database columns to import.
	private static final String[] PROJECTION =
			{
			"_id",
			"process",
			"message",
			"dateCreated"
			};

	// Column names to database columns.
	static final String[] FROM =
			{
			"dateCreated",
			"process",
			"message"
			};

	// Screen view columns.
	static final int[] TO =
			{
			R.id.dateCreated,
			R.id.process,
			R.id.message
			};

	/**
	 * The action bar feature must be requested before super.onCreate and setContentView, or the
	 * window setup for it is already too late.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		//Display action bar.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainlog);

		listLogEntries = getListView();

		// Built with a null cursor so the list starts empty until the loader delivers data. FROM
		// and TO pair by index: dateCreated goes to R.id.dateCreated, process to R.id.process,
		// message to R.id.message.
		logAdapter = new SimpleCursorAdapter(this, R.layout.rowlog, null, FROM, TO, 0);

		listLogEntries.setAdapter(logAdapter);

		// Prepare the loader for use.
		mCallbacks = this;
		// initLoader reuses an existing loader with this id if there is one, otherwise it calls
		// onCreateLoader; results come back through onLoadFinished.
		getLoaderManager().initLoader(LOADER_ID, null, mCallbacks);
	}
	/*
	* When a loader for a particular ID is created, this callback is called.
	* Create a new Loader for this list.
	* */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args)
	{
		// Uri of the log entries.
		Uri logEntryURI = DataContentProvider.LOG_CONTENT_URI;

		// PROJECTION includes _id because CursorAdapter needs that column. With no selection or
		// sort order, every log row is returned in the provider's default order.
		return new CursorLoader(this, logEntryURI, PROJECTION, null, null, null);
	}
	/*
	* When the loader return a result, that result is given here in `loadedCursor`
	* */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor loadedCursor)
	{
		int loaderId = loader.getId();

		switch( loaderId )
		{
			case LOADER_ID:
					// swapCursor leaves closing the old cursor to the loader, which owns it.
					logAdapter.swapCursor(loadedCursor);
			break;
		}


	}
	/*
	* If the data becomes invalid, it will be reset.
	* */
	@Override
	public void onLoaderReset(Loader<Cursor> loader)
	{

		// Drops the adapter's reference before the loader closes the cursor, so the list never
		// reads from a closed cursor.
		logAdapter.swapCursor(null);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		
		//Inflate our menu which can gather user input for selection.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_log, menu);
		// Disable displaying log from menu.
		MenuItem m_action_display_log = menu.findItem(R.id.action_display_log);
		// The item is disabled, not removed, since this screen already shows the log.
		m_action_display_log.setEnabled(false);
		return true;
	}

	//**************************************************************************************

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{

	// Handle presses on the action bar items
	switch (item.getItemId())
	{
		case R.id.action_clear:
			//Clear the search criteria in the content provider.
			clearSearch();

			break;
			
		case R.id.action_clear_log:
			// Clear log file.
			clearLog();
			
			break;
			
		case R.id.action_concert:
			//Callback method for concert list.
			// Same event type codes as on the home screen: "1" for concerts, "0" for events, "2"
			// for exhibitions.
			callEvent(DataContentProvider.P_CONCERT);

			break;
			
		case R.id.action_event:
			//Callback method for event list.
			callEvent(DataContentProvider.P_EVENT);

			break;
			
		case R.id.action_exhibition:
			//Callback method for exhibition list.
			callEvent(DataContentProvider.P_EXHIBITION);

			break;
			
		case R.id.action_search:
			//Callback method from an individual search item.
			//Call the search screen.
			callSearch();

			break;

		case R.id.action_update_events:
		// Update events.
			updateEvents();

		break;

		case R.id.action_version:
			// Show current version details.
			displayVersionDialog();

		break;
			
		case R.id.homeScreen:
		// Callback methods for HomeScreen icon.
			displayHomePage();

		// Starts MainActivity with a plain intent, with no flags to reuse or clear existing
		// activities.
		break;

		case R.id.floor_first:
		// Show the first floor layout.

			int lv_created = 2;
			// The value 2 is not read by callSiteMap; the screen id "floor1" alone selects the
			// map.
			callSiteMap(lv_created);

		break;
	}
	
	return true;
	
	}

	/*
	Show the first floor site map.
	*/
	private void callSiteMap(int p_created)
	{
		String mScreenId = "floor1";
		MyImageMap.addScreenId(mScreenId, true);
		// Create the intent and Bundle.
		Intent menuItem = new Intent(this, SiteMaps.class);
		Bundle arguments = new Bundle();
		arguments.putString("screenId", mScreenId);
		menuItem.putExtras(arguments);
		// Call the Site Map screen.
		startActivity(menuItem);
	}

	//**************************************************************************************

	/*
	Call the search screen.
	*/
	private void callSearch()
	{

		//Create the intent with A as the context and B as the class we are calling.
		Intent menuDefault = new Intent(this, Search1.class);
		//Call the selected class.
		startActivity(menuDefault);
		
		return;
		
	}

	//**************************************************************************************

	/*
	Update the searched item to '0' so as to cancel search.
	*/
	private void clearSearch()
	{
		
		//Initialise the content resolver.
		ContentValues m_Values = new ContentValues();
		int mSearch = 0;
		m_Values.put("searchItem", mSearch);
		// Passes no selection, so searchItem is set to 0 with no row filter.
		getApplicationContext().getContentResolver().update(DataContentProvider.CONTENT_URI, m_Values, null,
				null);
		//Output message to user.
		String mMessage = String.format(getApplicationContext().getResources().getString(R.string.message14));
		Toast.makeText(getApplicationContext(), mMessage, Toast.LENGTH_LONG).show();
		
		return;

	}

	//**************************************************************************************

	/*
	Return to home screen.
	*/
	private void displayHomePage()
	{
		//Get user pressed item and output details.
		Intent menuOption = new Intent(this, MainActivity.class);
		startActivity(menuOption);

		return;
	}

	//**************************************************************************************

	/*
	Call list of events of the requested type.
	*/
	private void callEvent(String iv_DisplayRequest)
	{

		//Get user pressed item and output details.
		Intent menuOption = new Intent(this, DisplayEvents.class);
		Bundle arguments = new Bundle();
		arguments.putString("eventType", iv_DisplayRequest);
		menuOption.putExtras(arguments);
		//Call the events screen from content provider.
		
		startActivity(menuOption);
		
		return;

	}

	//**************************************************************************************

	/*
	Update events.
	*/
	private void updateEvents()
	{
		//Update web site data.
		Intent serviceIntent = new Intent(this, DataInput.class);
		//Call web site input service.
		startService(serviceIntent);

		return;

	}

	//**************************************************************************************

	/*
	Clear log entries.
	*/
	private void clearLog()
	{
		
		int mRowsDeleted = 0;
		// Deletes with no filter, which empties the log the loader watches. The deleted row count
		// fills the message11 format string.
		mRowsDeleted = getContentResolver().delete(DataContentProvider.LOG_CONTENT_URI, null, null);
		//Output message to user.
		String mMessage = String.format(getApplicationContext().getResources().getString(R.string.message11), mRowsDeleted);
		Toast.makeText(getApplicationContext(), mMessage, Toast.LENGTH_LONG).show();

		return;
		
	}

	//**************************************************************************************

	/*
	Show the software version details.
	*/
	private void displayVersionDialog()
	{
		//Create the alert dialog and display it.
		versionDialog = DialogDisplayVersion.newInstance(1);
		FragmentManager fm = getFragmentManager();
		FragmentTransaction trans = fm.beginTransaction();
		trans.addToBackStack(null);
		// The dialog is shown under the tag "versionDialog" in the transaction with the back stack
		// entry, and dialogVersionFinished dismisses it by that tag.
		versionDialog.show(trans, "versionDialog");

		return;

	}
	//**************************************************************************************

	/*
	Call back method to terminate software version dialogue.
	 */
	@Override
	public void dialogVersionFinished()
	{
		// Found by its tag, so a dialog restored after a restart is closed too.
		versionDialog = (DialogDisplayVersion) getFragmentManager().findFragmentByTag("versionDialog");
		versionDialog.dismiss();
	}

	//**************************************************************************************

}
