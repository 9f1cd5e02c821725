/*
 * Holds the app's screen and collection data in process-wide static state and answers lookups,
 * selection changes, touch hits and offset or scale changes against it. onCreate stores the
 * instance and the content resolver, creates the lists and loads every screen row once.
 * setScreenData then picks the current screen, getCollectionDatas loads that screen's collections,
 * and checkTouchScreen maps a touch to one of them. Offset and scale changes go to the current
 * Screens object, and setDbXYPoints and setScreenScale also write them through the content
 * provider. A 20-slot stack of list positions records the screens visited: addScreenId pushes onto
 * it and getScreenId pops from it.
 */
package org.veltelix.barber;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class MyImageMap extends Application {
	private static final String TAG = "MyImageMap";
	/**
	 * The current screen, set by setScreenData to an entry of screensList. It stays null until
	 * that method finds a match, so every method that reads it needs setScreenData to run first.
	 */
	protected static Screens mScreen;
	/**
	 * Holds only the current screen's collections. getCollectionDatas appends to this list, so
	 * clearCollectionData must run first or rows from earlier loads stay in it.
	 */
	private static ArrayList<Collections> collectionsList;
	private static ArrayList<Screens> screensList;
	/**
	 * Taken in onCreate. Every query, update and insert in this class goes through it, so none of
	 * the static data methods work before onCreate has run.
	 */
	private static ContentResolver mCr;
	// Define the columns to be extracted
    private static final String[] SCREEN_PROJECTION = { "_id", 
		"screenNo", "screenId", "parentScreenId", "screenDesc", 
		"screenName", "itemCount", "xPoint", "yPoint", 
		"scale", "setupScale", "iconInd" };
    // Define the columns to be extracted
    private static final String[] COLLECTION_PROJECTION = { "_id", 
		"collectionId", "collectionType", "collectionName", 
		"artistId", "xPoint", "yPoint", "radius", 
		"displayName", "artistName", "nameSubset",  
		"searchItem", "iconInd"};
	/**
	 * Set in onCreate so that static methods can reach the application context for strings and
	 * system services.
	 */
	private static MyImageMap instance;
	private static int screenWidth;
	private static int screenHeight;
	private static int screenWidthDp;
	private static int screenHeightDp;
	private static int mActionBarHeight;
	/**
	 * Whole-number density factor used by checkTouchScreen. It is 1 until setDensity runs.
	 */
	private static int mDensity = 1;		
	/**
	 * Holds positions in screensList, not screen ids. gScreenElement counts the filled slots and
	 * is also the next slot to write.
	 */
	private static int[] gScreenId;
	private static int gScreenElement;
	
	@Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        collectionsList = new ArrayList<Collections>(40);
        screensList = new ArrayList<Screens>(50);
		mCr = getApplicationContext().getContentResolver();
		gScreenId = new int[20];
		gScreenElement = 0;
		
		// Runs last because getScreenData uses mCr and adds to screensList, so both must already
		// be set.
		getScreenData();
	}
	
	/**
	 * Pushes the screensList index of scrId onto the fixed 20-slot gScreenId stack. clearIt resets
	 * the stack before the push. An id that is not found pushes nothing.
	 */
	public static void addScreenId(String scrId, boolean clearIt) { 
		String lScrId;
				
		if (clearIt)
			gScreenElement = 0;
		//  find index into screensList for this screenid
        for (int i=0;i<screensList.size();i++){
        	lScrId = screensList.get(i).getScreenId();
        	if (lScrId.equals(scrId)) {
        		gScreenId[gScreenElement] = i;
        		gScreenElement++;
        		break;
        	}
        }	
	}
	
	/**
	 * Pops one entry and returns the id now on top, which is the screen visited before the current
	 * one. With slots [0, 4, 7] and a count of 3, the count drops to 2 and the id of screensList
	 * entry 4 is returned. A count of 1 is never popped, and a count of 0 also reads slot 0, so
	 * the first entry stays at the bottom.
	 */
	public static String getScreenId() {
		
		if (gScreenElement > 1) {
    		gScreenElement--;
		}
				
		return screensList.get(gScreenId[Math.max(gScreenElement-1, 0)]).getScreenId(); 
	}
	
	/**
	 * Reads parameterValue for one parameterId. If several rows match, the last row read wins;
	 * with no row or a null cursor the result is null.
	 */
	public static String getParameter(int parNo) {
		
		Cursor cursor = null;
		String parValue = null;
		
		String[] projection = {	"parameterId", "parameterValue"};
		String where = "parameterId = " + parNo;
		
		// Query the Parameter data 		
		cursor = mCr.query(DataContentProvider.PARAM_CONTENT_URI, projection, where, null, null);
		
		if (cursor != null) {
			while (cursor.moveToNext()){			
				
				// get the parameter data  
				cursor.getInt(0);	// get parameterId and do nothing with it
	            parValue = cursor.getString(1);			
			}
			cursor.close();
		}
		
		return parValue; 
	}
	
	/**
	 * Writes a new value for an existing parameterId and returns the row count the provider
	 * reports. A result of 0 means no row had that id; this method never inserts one.
	 */
	public static int updateParameter(int parNo, String parValue) {
		
		ContentValues values = new ContentValues();
	    String where = "parameterId = " + parNo;
	    int nbr = 0;
	    values.put("parameterValue", parValue);
	    nbr = mCr.update(DataContentProvider.PARAM_CONTENT_URI, values, where, null);
		
		return nbr; 
	}

	/**
	 * Needs onCreate to have set instance.
	 */
	protected static String getMessageString() {
		return instance.getApplicationContext().getString(R.string.message26);
	}

	/**
	 * Fills a new MemoryInfo each call, so the figures are a snapshot taken at call time.
	 */
	protected static ActivityManager.MemoryInfo getAvailableMemory() {
	    ActivityManager activityManager = (ActivityManager) instance.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
	    ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
	    activityManager.getMemoryInfo(memoryInfo);
	    return memoryInfo;
	}
	
    /**
     * Rounds the display density to a whole factor: 1.5 gives 2, 0.75 gives 1 and 2.625 gives 3.
     * checkTouchScreen multiplies by this rounded value.
     */
    protected static void setDensity(float density){
        mDensity  = Math.round(density);
    }

    protected static int getDensity(){
        return mDensity;
    }	
	
	protected static void setActionBarHeight(int actionBarHeight) {
		mActionBarHeight = actionBarHeight;
	}

	protected static int getActionBarHeight(){
		return mActionBarHeight;
	}

	protected static int getApiLevel() {
		int apiLevel;
	    apiLevel = Build.VERSION.SDK_INT;
	    return apiLevel;
	}
	
	protected static void setScreenDimensions(int screenWidth,int screenHeight){
		
		MyImageMap.screenWidth  = screenWidth;
		MyImageMap.screenHeight = screenHeight;
	}

	protected static void setScreenDpDimensions(int screenDpWidth,int screenDpHeight){
		
		MyImageMap.screenWidthDp  = screenDpWidth;
		MyImageMap.screenHeightDp = screenDpHeight;
	}
	
	protected static int getScreenWidth(){
		return screenWidth;
	}

	protected static int getScreenHeight(){
		return screenHeight;
	}
	
    protected static int getScreenWidthDp(){
		return screenWidthDp;
	}

	protected static int getScreenHeightDp(){
		return screenHeightDp;
	}
		
	protected static int getCollectionsCount(){
		return collectionsList.size();
	}
	
	protected static Collections getCollection(int i){
		return collectionsList.get(i);
	}

	/**
	 * Makes the selection exclusive: the collection with this id gets 1 and every other one gets
	 * 0. If no id matches, all selections end up cleared.
	 */
	protected static void setCollectionSelectedById(int id){
		
		for (int i=0;i<collectionsList.size();i++){
			Collections collObj = collectionsList.get(i);
			if (collObj.getId() == id){
				collObj.setSelected(1);
			} else {
				collObj.setSelected(0);
			}
		}
	}

	/**
	 * Same exclusive selection, keyed on the collectionId text and compared with equals.
	 */
	protected static void setCollectionSelectedByCollectionId(String id){
		
		for (int i=0;i<collectionsList.size();i++){
			Collections collObj = collectionsList.get(i);
			if (collObj.getCollectionId().equals(id)){
				collObj.setSelected(1);
			} else {
				collObj.setSelected(0);
			}
		}
	}

	/**
	 * Returns the collection whose id matches, whatever its selected flag is, or null when none
	 * matches.
	 */
	protected static Collections getCollectionSelected(int id){
		Collections collObj = null;
		
		for (int i=0;i<collectionsList.size();i++){
			if (collectionsList.get(i).getId() == id){
				collObj = collectionsList.get(i);
				break;
			}
		}
		
		return collObj;
	}

	/**
	 * Lookup by collectionId text; returns null when no collection has it.
	 */
	protected static Collections getCollectionSelectedByCollectionId(String collId){
		Collections collObj = null;
		
		for (int i=0;i<collectionsList.size();i++){
			if (collectionsList.get(i).getCollectionId().equals(collId)){
				collObj = collectionsList.get(i);
				break;
			}
		}
		
		return collObj;
	}

	protected static void clearCollectionSelected(){
		
		for (int i=0;i<collectionsList.size();i++){
			Collections collObj = collectionsList.get(i);
			if (collObj.getSelected() == 1){
				collObj.setSelected(0);
			}
		}
	}

	
	/**
	 * Marks the matching collection highlighted. Others lose the flag only if they had it, which
	 * ends in the same state as clearing them all. The selected flags are left alone.
	 */
	protected static void setCollectionHighlightedByCollectionId(String id){
		
		for (int i=0;i<collectionsList.size();i++){
			Collections collObj = collectionsList.get(i);
			if (collObj.getCollectionId().equals(id)){
				collObj.setHighlighted(1);
			} else {
				if (collObj.getHighlighted() == 1){
					collObj.setHighlighted(0);
				}
			}
		}
	}
	
    // Call this method to check if the mouse hit any of the objects 
	// 	returns the index of the object found or -1 
    protected static int checkTouchScreen(float xTouch, float yTouch){
      
    	// The value returned is the getId value of the nearest hit collection, not its position in
    	// collectionsList.
    	float sfTouch;
        float xPoint;
        float xPnt;
        float yPoint;
        float yPnt;
        float radius;
        int returnVal = -1;  
        float distance2;
        float closestDist2 = 0.0f;
        
        // Moves the touch into the screen's own coordinates by removing the current pan offset of
        // mScreen.
        xTouch -= mScreen.getXPoint();
        yTouch -= mScreen.getYPoint();
        
        // Below API 22 the touch y is shifted by the action bar height, so the caller must first
        // have stored that height with setActionBarHeight.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
        	yTouch += mActionBarHeight;
		}
        // The scale is stored as a percent. With density 2 and scale 150, sfTouch is 2 × 1.5 =
        // 3.0.
        sfTouch = getDensity() * (mScreen.getScale() / 100.0f);
        	
        for (int i=0;i<collectionsList.size();i++){
        	Collections collObj = collectionsList.get(i);
        	
        	// The hit area is a square with a half-width of 40 scaled units, the same for every
        	// collection whatever its radius field holds. With sfTouch 3.0 the half-width is 120,
        	// so a collection stored at (100, 50) sits at (300, 150) and accepts touches strictly
        	// between 180 and 420 in x and between 30 and 270 in y.
        	radius = 40.0f * sfTouch;
        	xPoint = collObj.getXPointInt() * sfTouch; 
        	yPoint = collObj.getYPointInt() * sfTouch;

			if (xTouch > (xPoint - radius) && 
			    xTouch < (xPoint + radius) &&
			 	yTouch > (yPoint - radius) && 
			 	yTouch < (yPoint + radius)){
                // determine the shortest distance if more than one found
                if (returnVal > -1){
                    xPnt = xTouch - xPoint;
                    yPnt = yTouch - yPoint;
                    distance2 = (xPnt * xPnt) + (yPnt * yPnt);
                    // Squared distances keep the same order as real distances without a square
                    // root. On a tie, the collection earlier in the list keeps the hit.
                    if (distance2 < closestDist2) {
                    	returnVal = collObj.getId();
                        closestDist2 = distance2;
                    }            
                } else {
                    // The first hit seeds the nearest distance that later hits are compared
                    // against.
                    xPnt = xTouch - xPoint;
                    yPnt = yTouch - yPoint;
                    returnVal = collObj.getId();
                    closestDist2 = (xPnt * xPnt) + (yPnt * yPnt);
                }
            }
        }
    
        return returnVal;
    }
    
	protected static void outputLogEntry(String procname,String message){
						
		// Create a new map of values, where column names are the keys
		ContentValues values = new ContentValues();
		
		// The timestamp is kept to the minute, in the device's default time zone and locale, and
		// is stored as text in dateCreated.
		Calendar now = Calendar.getInstance();
		SimpleDateFormat curDate = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String dateCreated = curDate.format(now.getTime());
		
		values.put("process", procname);
		values.put("message", message);
		values.put("dateCreated", dateCreated);
	    // Do the insert
		mCr.insert(DataContentProvider.LOG_CONTENT_URI, values);
		values.clear();
	}

	/**
	 * Changes the offset in memory only. The list entry mScreen was taken from sees the change,
	 * because it is the same object, but nothing is written to the provider.
	 */
	protected static void setScreenXYPoints(float xpnt, float ypnt) {
		
		int xScreenPoint = Math.round(xpnt);
		int yScreenPoint = Math.round(ypnt);

		mScreen.setXPoint(xScreenPoint);
		mScreen.setYPoint(yScreenPoint);
	}
	
	/**
	 * Rounds the offset and writes it both to the current screen's list entry and to that screen's
	 * provider row. Rounding is half up: 12.5 gives 13 and -12.5 gives -12.
	 */
	protected static void setDbXYPoints(float xpnt, float ypnt) {
		
		int xpoint = Math.round(xpnt);
		int ypoint = Math.round(ypnt);
		Screens wrkScreen;
				
		for (int i=0;i<screensList.size();i++){	
			wrkScreen = screensList.get(i);
			// The ids are compared as references. The entry mScreen was taken from by
			// setScreenData matches, while the provider row is selected by the id text.
			if (mScreen.getScreenId() == wrkScreen.getScreenId()) {
				wrkScreen.setXPoint(xpoint);
				wrkScreen.setYPoint(ypoint);
				
				// update the screens database table with the x/y points for this screen
				String where = "screenId = ? ";
				String[] screenArgs = {mScreen.getScreenId()};
			    // Create a new map of values, where column names are the keys
				ContentValues values = new ContentValues();
			    values.put("xPoint", xpoint);
			    values.put("yPoint", ypoint);
			    // Do the update
			    mCr.update(DataContentProvider.SCREEN_CONTENT_URI, values, where, screenArgs);
				break;
			}
		}
	}		

	/**
	 * Makes the screen with this id current and returns its iconInd. When no screen has that id it
	 * returns -1 and leaves mScreen as it was.
	 */
	protected static int setScreenData(String screenId){
		Screens screenObj;
		int ret = -1;
				
		for (int i=0;i<screensList.size();i++){	
			screenObj = screensList.get(i);
			if (screenObj.getScreenId().equals(screenId)) {
				mScreen = screenObj;
				ret = mScreen.getIconInd();
				break;
			}
		}
		return ret;
	}
	
	protected static void setScreenScale(float fscale) {
		
		// The scale is kept as an integer percent clamped to 50–200: 0.3 gives 50, 1.234 gives 123
		// and 2.5 gives 200.
		int scale = Math.round(fscale * 100);
		
		if (scale < 50){
			scale = 50;
		} else {
			if (scale > 200){
				scale = 200;
			}
		}
		mScreen.setScale(scale);
			
		Screens wrkScreen;
		for (int i=0;i<screensList.size();i++){	
			wrkScreen = screensList.get(i);
			// Uses the same reference match as setDbXYPoints, and the provider row receives the
			// clamped percent.
			if (mScreen.getScreenId() == wrkScreen.getScreenId()) {
				wrkScreen.setScale(scale);
				// update the screens database table with the scale factor for this screen
				String where = "screenId = ? ";
				String[] screenArgs = {mScreen.getScreenId()};
			    // Create a new map of values, where column names are the keys
				ContentValues values = new ContentValues();
			    values.put("scale", scale);
			    // Do the update
			    mCr.update(DataContentProvider.SCREEN_CONTENT_URI, values, where, screenArgs);
				break;
			}
		}
	}
	
	/**
	 * Returns null when no screen has this id.
	 */
	protected static String getScreenParentId(String scrId){
		String parentScrId = null;
		Screens wrkScreen;
		
		for (int i=0;i<screensList.size();i++){	
			wrkScreen = screensList.get(i);
			if (wrkScreen.getScreenId().equals(scrId)) {
				parentScrId = wrkScreen.getParentScreenId();
				break;
			}
		}
		return parentScrId;
	}
	
	/**
	 * Returns 0 when no screen has this id.
	 */
	protected static int getScreenIconInd(String scrId){
		int iconNo = 0;
		Screens wrkScreen;
		
		for (int i=0;i<screensList.size();i++){	
			wrkScreen = screensList.get(i);
			if (wrkScreen.getScreenId().equals(scrId)) {
				iconNo = wrkScreen.getIconInd();
				break;
			}
		}
		return iconNo;
	}
	
	/**
	 * Returns 10 when no screen has this id.
	 */
	protected static int getScreenSetupScale(String scrId){
		int scale = 10;
		Screens wrkScreen;
		
		for (int i=0;i<screensList.size();i++){	
			wrkScreen = screensList.get(i);
			if (wrkScreen.getScreenId().equals(scrId)) {
				scale = wrkScreen.getSetupScale();
				break;
			}
		}
		return scale;
	}
	
	protected static String getScreenName(){
		return mScreen.getScreenName();
	}
	
	protected static String getScreenDesc(String screenId){
		Screens wrkScreen;
		String screenName = null;
		for (int i=0;i<screensList.size();i++){	
			wrkScreen = screensList.get(i);
			if (wrkScreen.getScreenId().equals(screenId)){
				screenName = wrkScreen.getScreenDesc();
				break;
			}
		}
		return screenName;
	}
	
	/**
	 * Reads every screen row into screensList in the provider's order. Column positions follow
	 * SCREEN_PROJECTION, and position 0 (_id) is not read. Because it appends, a second call would
	 * add each screen again.
	 */
	private static void getScreenData(){		
				
		// Query the screen data 		
		Cursor cursor = mCr.query(DataContentProvider.SCREEN_CONTENT_URI, SCREEN_PROJECTION, null, null, null);
		while (cursor.moveToNext()){			
			// get the screens data  
			String screenNo = cursor.getString(1);
            String screenId = cursor.getString(2);
            String parentScreenId = cursor.getString(3);
            String screenDesc = cursor.getString(4);
            String screenName = cursor.getString(5);
            int itemCount = cursor.getInt(6);
            int xPoint = cursor.getInt(7);
            int yPoint = cursor.getInt(8);
            int scale = cursor.getInt(9);
            int setupScale = cursor.getInt(10);
            int iconInd = cursor.getInt(11);
           
            Screens s = new Screens(screenNo, screenId, parentScreenId, screenDesc, screenName, itemCount, xPoint, yPoint, scale, setupScale, iconInd);
			screensList.add(s);			
		}
		cursor.close();	
		
	}

	public static void clearCollectionData(){
		collectionsList.clear();
	}	
	/**
	 * Loads the current screen's collections in ascending collectionId order and appends them to
	 * collectionsList. Each new object also records mScreen's id.
	 */
	public static void getCollectionDatas(){
		
		String where = "screenId = ? ";
		String[] screenId = { mScreen.getScreenId()};
			
		// Run Query		
		Cursor cursor = mCr.query(DataContentProvider.CONTENT_URI, COLLECTION_PROJECTION, where, screenId, "collectionId" + " ASC ");
		
		while (cursor.moveToNext()){	
			// get the collections data  
			try {
			int id = cursor.getInt(0);
            String collectionId = cursor.getString(1);
            int collectionType = cursor.getInt(2);
            String collectionName = cursor.getString(3);
            String artistId = cursor.getString(4);
            String xPoint = cursor.getString(5);
            String yPoint = cursor.getString(6);
            String radius = cursor.getString(7);
            int displayName = cursor.getInt(8);
            String artistName = cursor.getString(9);
            String nameSubset = cursor.getString(10);
            int searchItem = cursor.getInt(11);
            int iconInd = cursor.getInt(12);
            
            // replace the first '?' in nameSubset with the artist name
            if (nameSubset.length() > 0){
            	// For example, nameSubset "The ? Trio" with artistName "Jazz" gives "The Jazz
            	// Trio". Without a '?' the artist name is kept as read. Setting i to the length
            	// stops the loop after the first match.
            	for (int i=0;i<nameSubset.length();i++){
            		if (nameSubset.charAt(i) == '?'){
            			artistName = nameSubset.substring(0,i) + artistName + nameSubset.substring(i+1);
            			i = nameSubset.length();
            		}
            	}
            }
            // The constructor parses xPoint, yPoint and radius with Integer.parseInt. A
            // non-numeric value throws NumberFormatException there, before the object is added.
            Collections obj = new Collections(id, collectionId, collectionType, collectionName, 
            		artistId, xPoint, yPoint, radius, displayName, artistName, 
            		searchItem, iconInd, mScreen.getScreenId());
            collectionsList.add(obj);
			
            } catch (NumberFormatException e){
                // The failing row is left out after a log row is written with the process name
                // getScreenData and the message26 text; loading continues with the next row.
                outputLogEntry("getScreenData", instance.getApplicationContext().getString(R.string.message26));
            }
		}
		cursor.close();
	}

	/**
	 * Holds one screens row in memory. scale is a percent that checkTouchScreen divides by 100,
	 * and xPoint and yPoint are the pan offset subtracted from touches. Only scale and the two
	 * points can change after construction.
	 */
	static class Screens {
		
	    // private instance variables	
        private String screenNo;
	    private String screenId;
	    private String parentScreenId;
	    private String screenDesc;
	    private String screenName;
	    private int itemCount;
	    private int xPoint;
	    private int yPoint;
	    private int scale;
	    private int setupScale;
	    private int iconInd;
	
	private Screens (String screenNo, String screenId, String parentScreenId, String screenDesc,
			String screenName, int itemCount, int xPoint, int yPoint, int scale, int setupScale,
			int iconInd){
			
		this.screenId = screenId;
		this.parentScreenId = parentScreenId;
		this.screenNo = screenNo;
		this.screenDesc = screenDesc;
		this.screenName = screenName;
		this.itemCount = itemCount;
		this.xPoint = xPoint;
		this.yPoint = yPoint;
		this.scale = scale;
		this.setupScale = setupScale;
		this.iconInd = iconInd;
	}

	protected String getScreenId(){
		return this.screenId;
	}
	
	protected String getParentScreenId(){
		return this.parentScreenId;
	}
	
	protected String getScreenNo(){
		return this.screenNo;
	}
	
	protected String getScreenDesc(){
		return this.screenDesc;
	}
		
	protected String getScreenName(){
		return this.screenName;
	}
	
	protected int getItemCount(){
		return this.itemCount;
	}
	
	protected int getXPoint(){
		return this.xPoint;
	}
	
	protected void setXPoint(int xPoint){
		this.xPoint = xPoint;
	}
	
	protected int getYPoint(){
		return this.yPoint;
	}
	
	protected void setYPoint(int yPoint){
		this.yPoint = yPoint;
	}
	
	protected int getScale(){
		return this.scale;
	}
	
	protected int getSetupScale(){
		return this.setupScale;
	}

	/**
	 * Returns the same percent as getScale, widened to float.
	 */
	protected float getScalef(){
		return this.scale;
	}
	
	protected void setScale(int scale){
		this.scale = scale;
	}

	protected int getIconInd(){
		return this.iconInd;
	}
	
	}

	/**
	 * MyImageMap.Collections - Collections class
	 *
	 */
	static class Collections {
		
		/**
		 * The provider's _id. checkTouchScreen returns this value, and setCollectionSelectedById
		 * and getCollectionSelected key on it.
		 */
		private int id;
		private String collectionId;
		private int collectionType;
		private String collectionName;
		private String artistId;
		/**
		 * Coordinates in unscaled units; checkTouchScreen multiplies them by the density and scale
		 * factor.
		 */
		private int xPointInt;
		private int yPointInt;
		private int radius;
		private int displayName;
		/**
		 * selected and highlighted are 0 or 1 flags, both 0 at construction. Their setters are
		 * private, so only MyImageMap's methods change them.
		 */
		private int selected;
		private int highlighted;
		private String artistName;
		private int searchItem;
		private int iconInd;
		/**
		 * The id of the screen that was current when this collection was loaded.
		 */
		private String screenId;
		
		private Collections (int id, String collectionId, int collectionType, String collectionName,
							 String artistId, String xPoint, String yPoint, String radius, int displayName,
							 String artistName, int searchItem, int iconInd, String screenId){
				
				this.id = id;
				this.collectionId = collectionId;
				this.collectionType = collectionType;
				this.collectionName = collectionName;
				this.artistId = artistId;
				// Integer.parseInt throws NumberFormatException for null, empty or non-numeric
				// text, so a bad row fails here and no object is created.
				xPointInt = Integer.parseInt(xPoint);
				yPointInt = Integer.parseInt(yPoint);
				this.radius = Integer.parseInt(radius);
				this.displayName = displayName;
				this.selected = 0;
				this.highlighted = 0;
				this.artistName = artistName;
				this.searchItem = searchItem;
				this.iconInd = iconInd;
				this.screenId = screenId;
		}

		protected int getId(){
			return this.id;
		}

		protected String getCollectionId(){
			return this.collectionId;
		}

		protected int getCollectionType(){
			return this.collectionType;
		}
		
		protected String getCollectionName(){
			return this.collectionName;
		}

		protected String getArtistId(){
			return this.artistId;
		}

		protected int getXPointInt(){
			return xPointInt;
		}

		protected void setXPointInt(int xp){
			xPointInt = xp;
		}

		protected int getYPointInt(){
			return yPointInt;
		}

		protected void setYPointInt(int yp){
			yPointInt = yp;
		}

		protected int getRadius(){
			return radius;
		}

		protected int getDisplayName(){
			return displayName;
		}
		protected void setDisplayName(int i){
			displayName = i;
		}
		protected int getSelected(){
			return selected;
		}
		private void setSelected(int i){
			selected = i;
		}		
		
		protected int getHighlighted(){
			return highlighted;
		}
		private void setHighlighted(int i){
			highlighted = i;
		}		
		
		protected String getArtistName(){
			return artistName;
		}
		
		protected int getSearchItem(){
			return searchItem;
		}
		
		protected int getIconInd(){
			return iconInd;
		}
		
		protected String getScreenId(){
			return screenId;
		}
	}

}
