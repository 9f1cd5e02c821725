/*
 * Hosts a SiteFrag map fragment for one screen and serves as its callback host. It forwards pan,
 * zoom and selection events into the static MyImageMap state and routes menu choices to other
 * activities. onCreate reads the required "screenId" extra, stores it in MyImageMap, attaches the
 * fragment, then loads collection data and the action bar height. onResume refreshes display size
 * and density each time the activity returns to the front. Moves between map screens go through
 * callSiteMap, which picks this activity or SiteMaps from the screen's icon indicator, so both
 * share the same MyImageMap screen, scale and offset values.
 */
package org.veltelix.barber;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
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
 * site map display
 */

public class SiteMapSplit extends AppCompatActivity implements EventCollectionCallBack {

    private static final String TAG = "SiteMapSplit";
    private DialogDisplayVersion versionDialog;
    /**
     * Set once in onCreate; the null checks before clearImages and restoreCanvas guard any call
     * made before that point.
     */
    private SiteFrag siteFrag;
    /**
     * Captured in onCreate; setScale and updateScreenData only write to MyImageMap once it is
     * non-null.
     */
    ContentResolver cr;

    /**
     * Tag the fragment is added under, so onDestroy can find and remove the same instance.
     */
    private static final String FRAGMENT_TAG = "sitemap1";

    private FragmentManager mFragmentManager;

    private static Context mThis;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getExtras() returns null when the intent carries no extras, so every caller must supply
        // a "screenId" string; it is stored before the collection data below are loaded.
        Bundle extras = getIntent().getExtras();
        String screenId = extras.getString("screenId");
        MyImageMap.setScreenData(screenId);

        mThis = this;

        cr = getContentResolver();

        mFragmentManager = getFragmentManager();
        // The replace is committed before setContentView; commit only schedules the transaction,
        // so the container view exists by the time it runs.
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        siteFrag = new SiteFrag();
        fragmentTransaction.replace(R.id.item_image_container, siteFrag, FRAGMENT_TAG);
        fragmentTransaction.commit();

        float myDensity = this.getResources().getDisplayMetrics().density;
        MyImageMap.setDensity(myDensity);

        // Clears and then reloads the collection data held in MyImageMap, in that order, on every
        // creation.
        MyImageMap.clearCollectionData();
        MyImageMap.getCollectionDatas();

        setContentView(R.layout.collectionplansplit);

        // Resolves the theme's actionBarSize to pixels, e.g. 56dp at density 2.0 gives 112; if the
        // attribute cannot be resolved the height stays 0.
        TypedValue tv = new TypedValue();
        int act_bar_height = 0;
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            act_bar_height = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
        MyImageMap.setActionBarHeight(act_bar_height);
    }

    /**
     * Removes the tagged SiteFrag when the activity goes away; findFragmentByTag returns null if
     * it was never attached, and then nothing is committed.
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
     * Screen size and density are read again on every resume, because the display may have changed
     * while another activity was in front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setScreenDimensions();
    }

    /**
     * On the "floor1" screen back opens the home activity; on any other screen it opens the id
     * returned by MyImageMap.getScreenId() through callSiteMap instead of finishing this activity.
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
     * Every branch returns true, so items not listed are also reported as handled. The three event
     * items pass the strings "0", "1" and "2" to DisplayEvents as its eventType extra.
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
     * Calls clearImages on the fragment before starting MainActivity; this activity is not
     * finished, so it stays on the back stack.
     */
    private void gotoHomeActivity() {

        if (null != siteFrag) {
            siteFrag.clearImages();
        }

        Intent myIntent = new Intent(this, MainActivity.class);
        startActivity(myIntent);
    }

    /**
     * Shows message15, logs error28 when errCode is 0 and error27 for any other value under the
     * process name "SiteMapSplit", then opens the home activity.
     */
    public void exitToHomeScreen(int errCode) {

        String toastText = String.format(getApplicationContext().getResources().getString(R.string.message15));
        Toast.makeText(getApplicationContext(), toastText, Toast.LENGTH_LONG).show();

        String errS = "SiteMapSplit";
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
     * Sets searchItem to 0 on every row of the provider's main URI, since no selection is given,
     * then reopens the current screen through callSiteMap.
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
     * Stores an offset of (0,0) and a scale of 1 in MyImageMap before restoreCanvas, so the
     * fragment restores with the reset values; both writes are skipped while cr is null.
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
     * Deletes all log rows (null selection) and reports the row count returned by the resolver
     * through message11.
     */
    private void clearLog() {

        int num = cr.delete(DataContentProvider.LOG_CONTENT_URI, null, null);

        String toastText = String.format(getApplicationContext().getResources().getString(R.string.message11), num);
        Toast.makeText(getApplicationContext(), toastText, Toast.LENGTH_LONG).show();
    }

    /**
     * MainLog is started by action string rather than by class, so the manifest must declare an
     * intent filter with that action for the start to resolve.
     */
    private void displayLog() {

        if (null != siteFrag) {
            siteFrag.clearImages();
        }

        Intent newActivity = new Intent("org.veltelix.barber.MainLog");
        startActivity(newActivity);
    }

    /**
     * Starts the DataInput service and returns at once; no result comes back to this activity
     * here.
     */
    private void updateEvents() {

        Intent serviceIntent = new Intent(this, DataInput.class);
        this.startService(serviceIntent);
    }

    /**
     * Stored in MyImageMap only once cr has been set in onCreate.
     */
    public void setScale(float scale) {
        if (cr != null) {
            MyImageMap.setScreenScale(scale);
        }
    }

    /**
     * Forwards the five values unchanged as string extras to DetailDisplay.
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
     * Looks up the collection in MyImageMap and copies its names and screen id into
     * DetailDisplay's extras; the collectionId extra is the colId argument itself. The lookup must
     * find a match, because getCollectionId is called on its result without a null check.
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
     * Creates the dialog with argument 2 and shows it under the tag "versionDialog" in a
     * transaction with a back-stack entry, which dismissing the dialog pops.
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
     * Formats error into error18, stamps the row with the current local time to the minute as
     * yyyy-MM-dd HH:mm, inserts process, message and dateCreated into the log provider, and then
     * always opens the home activity.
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
     * Stores the default display size in pixels, the configuration's width and height in dp, and
     * the density; for example 1080 px at density 3.0 corresponds to 360 dp.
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
     * Records the pan offset in MyImageMap; ignored while cr is null.
     */
    public void updateScreenData(float translateX, float translateY) {
        if (cr != null) {
            MyImageMap.setScreenXYPoints(translateX, translateY);
        }
    }

    /**
     * Registers "floor1" in MyImageMap with icon indicator true and opens it in SiteMaps.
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
     * Chooses the activity for a screen from its icon indicator: 0 opens SiteMaps and any other
     * value opens SiteMapSplit. Each call starts a new activity on top of this one.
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
     * Starts another SiteMapSplit even when called from SiteMapSplit, carrying the new id as the
     * screenId extra that onCreate requires.
     */
    public void callSiteSplit(String newScreenId) {

        Intent intent = new Intent(this, SiteMapSplit.class);

        Bundle bundle = new Bundle();
        bundle.putString("screenId", newScreenId);

        intent.putExtras(bundle);

        startActivity(intent);
    }

    /**
     * Opens the screen in SiteMaps, passing the id as the screenId extra that its onCreate reads.
     */
    public void callSiteMap2(String newScreenId) {

        Intent intent = new Intent(this, SiteMaps.class);

        Bundle bundle = new Bundle();
        bundle.putString("screenId", newScreenId);

        intent.putExtras(bundle);

        startActivity(intent);
    }

    /**
     * Calls restoreCanvas without a null check, so this must not run before onCreate has created
     * siteFrag.
     */
    public void refreshScreen() {
        siteFrag.restoreCanvas();
    }


}
