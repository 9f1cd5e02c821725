/*
 * Shows a collection site map screen by hosting a SiteFrag fragment and answering its callbacks.
 * Pan offset, scale, display size and density are written to the static MyImageMap state that the
 * fragment reads. onCreate stores the required "screenId" extra, loads collection data, sets the
 * layout, attaches the fragment and records the action bar height. onResume refreshes the display
 * values each time the activity returns to the front. Menu items open events, search, the log, the
 * version dialog or other floors, and callSiteMap picks SiteMaps or SiteMapSplit from each
 * screen's icon indicator.
 */
package org.veltelix.barber;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * display collection site map.
 *
 */
public class SiteMaps extends AppCompatActivity implements EventCollectionCallBack {

    private static final String TAG = "SiteMaps";

    /**
     * Created in onCreate; menu actions check it for null before calling into it.
     */
    private SiteFrag siteFrag;

    /**
     * Assigned in onCreate; setScale and updateScreenData write to MyImageMap only once it is
     * non-null.
     */
    ContentResolver cr;

    private DialogDisplayVersion versionDialog;

    /**
     * Tag used to add the fragment and later find it again in onDestroy.
     */
    private static final String FRAGMENT_TAG = "sitemap2";

    FragmentTransaction mFragmentTransaction;
    private FragmentManager mFragmentManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The intent must carry extras with a "screenId" string, because getExtras() returns null
        // otherwise and the next call would then throw.
        Bundle extras = getIntent().getExtras();
        String screenId = extras.getString("screenId");

        MyImageMap.setScreenData(screenId);

        cr = getContentResolver();

        float myDensity = this.getResources().getDisplayMetrics().density;

        MyImageMap.setDensity(myDensity);

        // Collection data in MyImageMap are cleared and then reloaded on every creation, after the
        // screen id and density are set.
        MyImageMap.clearCollectionData();
        MyImageMap.getCollectionDatas();

        // The layout is set before the fragment transaction, so item_image_container exists when
        // the replace runs.
        setContentView(R.layout.collectionplan);

        mFragmentManager = getFragmentManager();
        mFragmentTransaction = mFragmentManager.beginTransaction();
        siteFrag = new SiteFrag();

        mFragmentTransaction.replace(R.id.item_image_container, siteFrag, FRAGMENT_TAG);
        mFragmentTransaction.commit();

        // Converts the theme's actionBarSize to pixels, e.g. 56dp at density 3.0 gives 168; when
        // the attribute is absent the stored height is 0.
        TypedValue tv = new TypedValue();
        int act_bar_height = 0;
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            act_bar_height = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
        MyImageMap.setActionBarHeight(act_bar_height);
    }

    /**
     * Removes the tagged fragment if the manager still holds it; nothing is committed when
     * findFragmentByTag returns null.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        //remove fragments
        Fragment old_fragment = mFragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (old_fragment != null) {
            FragmentTransaction old_trans = mFragmentManager.beginTransaction();
            old_trans.remove(old_fragment);
            old_trans.commit();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Display size and density are read on every resume, not just once, since they can change
     * while the activity is in the background.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setScreenDimensions();
    }

    /**
     * The "floor1" screen backs out to the home activity; any other screen opens the id from
     * MyImageMap.getScreenId() through callSiteMap, so this activity is not finished here.
     */
    @Override
    public void onBackPressed() {

        String screenId = "";

        if (MyImageMap.mScreen.getScreenId().equals("floor1")) {
            gotoHomeActivity();
        } else {
            screenId = MyImageMap.getScreenId();
            callSiteMap(screenId);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_map, menu);

        return true;
    }

    /**
     * Returns true for every item, handled or not. The event, concert and exhibition items map to
     * eventType strings "0", "1" and "2" for DisplayEvents.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId())
        {
            case R.id.homeScreen:
                gotoHomeActivity();
                break;
            case R.id.action_update_events:
                updateEvents();
                break;
            case R.id.action_event:
                String eventType = "0";
                callEvent(eventType);
                break;
            case R.id.action_concert:
                eventType = "1";
                callEvent(eventType);
                break;
            case R.id.action_exhibition:
                eventType = "2";
                callEvent(eventType);
                break;
            case R.id.action_search:
                callSearch();
                break;
            case R.id.action_clear:
                clearSearch();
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
            case R.id.action_reset_screen:
                resetScreen();
                break;
            case R.id.floor_first:
                int buttonFloor = 2;
                callMainSiteMap(buttonFloor);
                break;

        }

        return true;
    }

    /**
     * clearImages runs on the fragment before MainActivity starts; this activity remains on the
     * back stack.
     */
    private void gotoHomeActivity() {

        if (null != siteFrag) {
            siteFrag.clearImages();
        }

        Intent myIntent = new Intent(this, MainActivity.class);
        startActivity(myIntent);
    }

    /**
     * Shows message15, then logs error28 for errCode 0 and error27 otherwise under the process
     * name "SiteMaps", then opens the home activity.
     */
    public void exitToHomeScreen(int errCode) {

        String toastText = String.format(getApplicationContext().getResources().getString(R.string.message15));
        Toast.makeText(getApplicationContext(), toastText, Toast.LENGTH_LONG).show();

        String errS = "SiteMaps";
        String errMsg = "";
        if (errCode == 0) {
            errMsg = String.format(getApplicationContext().getString(R.string.error28));
        } else {
            errMsg = String.format(getApplicationContext().getString(R.string.error27));
        }
        // outputLogEntry opens the home activity.
        outputLogEntry(errS, errMsg);
    }

    private void callSearch() {
        Intent myIntent = new Intent(this, Search1.class);
        startActivity(myIntent);
    }

    /**
     * Writes searchItem 0 to every row of the main content URI, as no selection is passed, shows
     * message14, then reopens the current screen.
     */
    private void clearSearch() {

        ContentValues contentClearSearch = new ContentValues();
        contentClearSearch.put("searchItem",0);
        getApplicationContext().getContentResolver().update(DataContentProvider.CONTENT_URI, contentClearSearch, null, null);

        String toastText = String.format(getApplicationContext().getResources().getString(R.string.message14));
        Toast.makeText(getApplicationContext(), toastText, Toast.LENGTH_LONG).show();

        String screenId = MyImageMap.mScreen.getScreenId();
        callSiteMap(screenId);

    }

    private void callEvent(String eventType) {

        Intent intent = new Intent(this, DisplayEvents.class);
        Bundle bundle = new Bundle();
        bundle.putString("eventType", eventType);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Stores an offset of (0,0) and a scale of 1 before restoreCanvas is called, so the fragment
     * restores from those values.
     */
    private void resetScreen() {
        int screenX = 0;
        int screenY = 0;
        updateScreenData((float)screenX, (float)screenY);

        float screenScale = 1;
        setScale(screenScale);

        if (null != siteFrag) {
            siteFrag.restoreCanvas();
        }
    }

    /**
     * Deletes every log row and shows the number removed through message11.
     */
    private void clearLog() {

        int num = cr.delete(DataContentProvider.LOG_CONTENT_URI, null, null);

        String toastText = String.format(getApplicationContext().getResources().getString(R.string.message11), num);
        Toast.makeText(getApplicationContext(), toastText, Toast.LENGTH_LONG).show();
    }

    /**
     * Clears the fragment's images, then starts MainLog by class.
     */
    private void displayLog() {

        if (null != siteFrag) {
            siteFrag.clearImages();
        }

        Intent myIntent = new Intent(this, MainLog.class);
        startActivity(myIntent);
    }

    /**
     * Starts the DataInput service without waiting for it.
     */
    private void updateEvents() {

        Intent serviceIntent = new Intent(this, DataInput.class);
        this.startService(serviceIntent);
    }

    /**
     * Writes the scale to MyImageMap only after cr is set in onCreate.
     */
    public void setScale(float scale) {
        if (cr != null) {
            MyImageMap.setScreenScale(scale);
        }
    }

    /**
     * Passes the five values as string extras to DetailDisplay without change.
     */
    public void callDetailScreen(String collection_Id, String collection_Name, String artist_Id, String artist_Name, String screen_Id) {

        Intent intent = new Intent(this, DetailDisplay.class);

        Bundle bundle = new Bundle();
        bundle.putString("collectionId", collection_Id);
        bundle.putString("collectionName", collection_Name);
        bundle.putString("artistId", artist_Id);
        bundle.putString("artistName", artist_Name);
        bundle.putString("screenId", screen_Id);

        intent.putExtras(bundle);

        startActivity(intent);
    }

    /**
     * Reads artist and screen data from the MyImageMap entry for colId and sends colId itself as
     * the collectionId extra; the lookup result is used without a null check, so the id must
     * exist.
     */
    public void displayDetails(String colId) {

        MyImageMap.Collections collData = MyImageMap.getCollectionSelectedByCollectionId(colId);
        String collection_Id = collData.getCollectionId();
        String collection_Name = collData.getCollectionName();
        String artist_Id = collData.getArtistId();
        String artist_Name = collData.getArtistName();
        String screen_Id = collData.getScreenId();

        Intent intent = new Intent(this, DetailDisplay.class);

        Bundle bundle = new Bundle();
        bundle.putString("collectionId", colId);
        bundle.putString("collectionName", collection_Name);
        bundle.putString("artistId", artist_Id);
        bundle.putString("artistName", artist_Name);
        bundle.putString("screenId", screen_Id);

        intent.putExtras(bundle);

        startActivity(intent);
    }

    /**
     * Builds the dialog with argument 2 and shows it tagged "versionDialog" in a transaction with a
     * back-stack entry, which dismissing the dialog pops.
     */
    private void displayVersionDialog() {

        final int versionDisplay = 2;
        versionDialog = DialogDisplayVersion.newInstance(versionDisplay);

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction dialogFragTrans = fragmentManager.beginTransaction();
        dialogFragTrans.addToBackStack(null);

        final String versionTag = "versionDialog";
        versionDialog.show(dialogFragTrans, versionTag);
    }

    /**
     * Dismisses the dialog found under its tag, which is also the one restored after a restart.
     */
    public void dialogVersionFinished() {
        versionDialog = (DialogDisplayVersion) getFragmentManager().findFragmentByTag("versionDialog");
        versionDialog.dismiss();
    }

    /**
     * Fills error18 with the error text, adds process and a minute-precision local timestamp,
     * inserts the row through the log URI, and then opens the home activity in every case.
     */
    public void outputLogEntry(String screenData, String error) {

        ContentResolver crLog = getContentResolver();

        String errMsg = String.format(getString(R.string.error18), error);

        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String dateCreated = sdf.format(c.getTime());

        ContentValues dataVal = new ContentValues();
        dataVal.put("process", screenData);
        dataVal.put("message", errMsg);
        dataVal.put("dateCreated", dateCreated);
        crLog.insert(DataContentProvider.LOG_CONTENT_URI, dataVal);
        dataVal.clear();

        //display home screen after errors
        gotoHomeActivity();

    }

    /**
     * Stores pixel size, dp size from the configuration and density in MyImageMap; at density 2.0
     * a 720 px width is 360 dp.
     */
    public void setScreenDimensions() {
        //get screen size
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        MyImageMap.setScreenDimensions(size.x, size.y);

        //set sw and sh dp only
        Configuration config = getResources().getConfiguration();
        MyImageMap.setScreenDpDimensions(config.screenWidthDp, config.screenHeightDp);

        float density = this.getResources().getDisplayMetrics().density;
        MyImageMap.setDensity(density);

    }

    /**
     * Records the fragment's pan offset; dropped while cr is null.
     */
    public void updateScreenData(float translateX, float translateY) {
        if (cr != null) {
            MyImageMap.setScreenXYPoints(translateX, translateY);
        }
    }

    /**
     * Registers "floor1" with icon indicator true in MyImageMap before opening it in a new
     * SiteMaps.
     */
    private void callMainSiteMap(int value) {

        String screenFloor = "floor1";
        boolean iconInd = true;
        MyImageMap.addScreenId(screenFloor, iconInd);

        Intent intent = new Intent(this, SiteMaps.class);

        Bundle bundle = new Bundle();
        bundle.putString("screenId", screenFloor);

        intent.putExtras(bundle);

        startActivity(intent);
    }

    /**
     * An icon indicator of 0 opens SiteMaps; any other value opens SiteMapSplit, each as a new
     * activity on the stack.
     */
    public void callSiteMap(String newScreenId) {

        int iconInd = MyImageMap.getScreenIconInd(newScreenId);

        if (iconInd == 0) {
            callSiteMap2(newScreenId);
        } else {
            callSiteSplit(newScreenId);
        }

    }

    /**
     * Opens the screen in SiteMapSplit with the id as its required screenId extra.
     */
    public void callSiteSplit(String newScreenId) {

        Intent intent = new Intent(this, SiteMapSplit.class);

        Bundle bundle = new Bundle();
        bundle.putString("screenId", newScreenId);

        intent.putExtras(bundle);

        startActivity(intent);
    }

    /**
     * Starts a fresh SiteMaps even from SiteMaps, so each screen change adds a back-stack entry.
     */
    public void callSiteMap2(String newScreenId) {

        Intent intent = new Intent(this, SiteMaps.class);

        Bundle bundle = new Bundle();
        bundle.putString("screenId", newScreenId);

        intent.putExtras(bundle);

        startActivity(intent);
    }

}
