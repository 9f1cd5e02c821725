/*
 * Shows one collection item as a set of swipeable pages. onCreate copies the intent extras into
 * static fields, loads the item's notes and its artist's notes from the content provider into a
 * shared static list, and sizes a ViewPager from the page count that load returns. Each pager page
 * is a collectionFragment that finds its note in that list by screen page number: page 1 shows the
 * item image and object details, and later pages each show one description. The options menu
 * starts other activities, a service and a dialog, edits provider tables, and toggles
 * text-to-speech reading of a note, with the sound menu icon following the speech state.
 */
package org.veltelix.barber;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * Implements EventVersionCallBack so the version dialog, created here with sender 1, can call back
 * to have itself dismissed.
 */
public class DetailDisplay extends AppCompatActivity implements EventVersionCallBack {
    public static final String TAG = "DetailDisplay";

    /**
     * Static so the static outputLogEntry can insert log rows; it is set in onCreate, which must
     * run before any log entry is written.
     */
    private static ContentResolver mCr;

    MyAdapter mAdapter;
    ViewPager mPager;

    /**
     * These static fields are written in onCreate and read directly by the static nested adapter
     * and fragment classes, so they hold whatever values the instance that last ran onCreate put
     * there.
     */
    private static String mCollectionId;
    private static String mCollectionName;
    private static String mArtistId;
    private static String mArtist;
    private static String mScreenId;
    private static String mScreenName;

    /**
     * Number of pager pages as returned by getCollectionNotesData; MyAdapter.getCount and each
     * page's "n/total" label read it.
     */
    private static int mTotalPages;
    /**
     * Notes for the current item and artist in query order, each tagged with the pager page that
     * shows it; onStop empties it and onCreate and onRestart refill it through getCollectionNotesData.
     */
    private static ArrayList<CollectionNotes> collectionNotesList;

    /**
     * Set in onCreateOptionsMenu; the speech code swaps its icon between ic_sound4 when idle and
     * ic_sound5 while speaking.
     */
    private MenuItem mMenuSound;
    /**
     * Column order matters: getCollectionNotesData reads the cursor by index 0 to 8 in exactly
     * this order.
     */
    private final String [] COLLECTION_NOTES_PROJECTION = new String [] {
            "_id",
            "collectionId",
            "pageNo",
            "description",
            "location",
            "objectDate",
            "objectType",
            "objectMedium",
            "objectSize"
    };
    /**
     * Read by index in getCollectionNotesData; the artistId value at index 1 is stored in the
     * note's collectionId field.
     */
    private final String [] ARTIST_PROJECTION = new String [] {
            "_id",
            "artistId",
            "description"
    };
    DialogDisplayVersion versionDialog;
    /**
     * Created on the first play request and released in onDestroy.
     */
    TextToSpeech textToSpeech;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initialise the content resolver
        mCr = getApplicationContext().getContentResolver();

        // get the intent extras
        Bundle extras = getIntent().getExtras();
        mCollectionId = extras.getString("collectionId");
        mCollectionName = extras.getString("collectionName");
        mArtistId = extras.getString("artistId");
        mArtist = extras.getString("artistName");
        mScreenId = extras.getString("screenId");
        // The screen id "nd" marks an item not on display; any other id is turned into a name by
        // MyImageMap.
        if(mScreenId.equals("nd")) {
            mScreenName = "Not On Display";
        }else {
            mScreenName = MyImageMap.getScreenDesc(mScreenId);
        }
        // create an ArrayList of notes to display
        collectionNotesList = new ArrayList<>(4);
        // read context data to determine how many pages to construct
        mTotalPages = getCollectionNotesData(mCollectionId, mArtistId);

        // set the layout
        setContentView(R.layout.activity_collection);
        // The notes list and page count are filled before the adapter is attached, because the
        // pager asks getCount and builds fragments that look up notes in that list.
        mAdapter = new MyAdapter(getSupportFragmentManager());
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        // Position 0 is page 1, the image and object-details page.
        mPager.setCurrentItem(0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_item, menu);
        // Keeps a handle on the sound item so the speech callbacks can change its icon; it stays
        // null until the menu is built.
        mMenuSound = menu.findItem(R.id.play_sound);

        return true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops any speech in progress and resets the icon to idle when the activity leaves the
        // screen; the notes list is then emptied.
        if(textToSpeech != null) {
            if (textToSpeech.isSpeaking()) {
                textToSpeech.stop();
                mMenuSound.setIcon(getResources().getDrawable(R.drawable.ic_sound4));
            }
        }
        collectionNotesList.clear();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // The notes list was emptied in onStop, so it is read again when the page comes back.
        mTotalPages = getCollectionNotesData(mCollectionId, mArtistId);
    }

    @Override
    public void onDestroy() {
        // stop ends any utterance still playing before shutdown releases the speech engine.
        if(textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The three event items pass event types "0", "2" and "1" to DisplayEvents as the
        // eventType extra; every id, known or not, returns true.
        switch (id) {
            case R.id.action_event:
                callEvent(DataContentProvider.P_EVENT);
                break;
            case R.id.action_exhibition:
                callEvent(DataContentProvider.P_EXHIBITION);
                break;
            case R.id.action_concert:
                callEvent(DataContentProvider.P_CONCERT);
                break;
            case R.id.action_search:
                callSearch();
                break;
            case R.id.action_clear:
                clearSearch();
                break;
            case R.id.play_sound:
                playItemSound();
                break;
            case R.id.homeScreen:
                displayHomePage();
                break;
            case R.id.floor_first:
                callSiteMap(2);
                break;
            case R.id.action_reset_screen:
                resetScreen();
                break;
            case R.id.action_update_events:
                updateEvents();
                break;
            case R.id.action_display_log:
                displayLog();
                break;
            case R.id.action_version:
                displayVersionDialog();
                break;
            case R.id.action_clear_log:
                clearLog();
                break;

            default:
                break;
        }
        return true;
    }

    /**
     * Acts as a toggle: while speech is playing, a tap stops it and resets the icon; otherwise it
     * speaks. The first tap only creates the engine. Its setup is asynchronous, so speech starts
     * from onInit, and only when the status is SUCCESS.
     */
    private void playItemSound() {
        if(textToSpeech != null) {
            if (textToSpeech.isSpeaking()) {
                textToSpeech.stop();
                mMenuSound.setIcon(getResources().getDrawable(R.drawable.ic_sound4));
            } else
                speakText();
        } else {
            textToSpeech = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    // play item text
                    if (status == TextToSpeech.SUCCESS)
                        speakText();
                }
            });
        }
    }

    private void speakText() {
        textToSpeech.setLanguage(Locale.UK);
        // Progress callbacks arrive off the main thread, so each one posts its icon change or
        // error toast through runOnUiThread.
        textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String s) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mMenuSound.setIcon(getResources().getDrawable(R.drawable.ic_sound5));
                    }
                });
            }
            @Override
            public void onDone(String s) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mMenuSound.setIcon(getResources().getDrawable(R.drawable.ic_sound4));
                    }
                });
            }
            @Override
            public void onError(String s) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String message = String.format(getApplicationContext().getResources().getString(
                                R.string.error16));
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    }
                });
            }

        });
        // determine if we are displaying a collection or artist note?
        CollectionNotes collectionNote;
        String objectText = "";
        HashMap<String, String> hash = new HashMap<String, String>();
        // Speech goes to the voice-call stream, and the utterance id is what makes the engine
        // report onStart, onDone and onError to the listener above.
        hash.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_VOICE_CALL));
        hash.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "UniqueID");

        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_NORMAL);
        // Reads the note the current page shows; page 1 shows the details of page 2's note.
        collectionNote = ((collectionFragment) mAdapter.instantiateItem(mPager, mPager.getCurrentItem())).mCollectionNotes;
        // A missing note or a null description is replaced by a fixed error sentence so speak
        // always gets text; QUEUE_FLUSH drops anything still queued.
        objectText = collectionNote != null && collectionNote.getDescription() != null ? collectionNote.getDescription() : "Error, item description not found.";
        textToSpeech.speak(objectText, TextToSpeech.QUEUE_FLUSH, hash);
    }

    private void  displayHomePage() {
        Intent intentHome = new Intent(this, MainActivity.class);
        startActivity(intentHome);
    }

    /**
     * Registers the "floor1" screen id with MyImageMap, then starts SiteMaps with that same id as
     * its screenId extra.
     */
    private void callSiteMap(int floorId) {
        // add the primary floor to the imageMap arraylist
        MyImageMap.addScreenId("floor1", true);

        // display the first floor screen
        Intent intent = new Intent(this, SiteMaps.class);
        // passing floor data to the activity
        Bundle bundle = new Bundle();
        bundle.putString("screenId", "floor1");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void callSearch() {
        Intent intent = new Intent(this, Search1.class);
        startActivity(intent);
    }

    private void clearSearch() {
        // Clears the search data held in the database
        ContentValues values = new ContentValues();
        // With a null selection the update reaches every row, so all rows get searchItem 0; a
        // toast then confirms it.
        values.put("searchItem", 0);
        getApplicationContext().getContentResolver().
                update(DataContentProvider.CONTENT_URI, values, null, null);
        String message = String.format(getApplicationContext().getResources().getString(R.string.
                message14));
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    private void callEvent(String event) {
        Intent intentEvent = new Intent(this, DisplayEvents.class);
        // passing event to the activity
        Bundle bundle = new Bundle();
        bundle.putString("eventType", event);
        intentEvent.putExtras(bundle);
        startActivity(intentEvent);
    }

    private void resetScreen() {
        // Resets the screen to start position
        MyImageMap.setScreenXYPoints(0, 0);
        MyImageMap.setDbXYPoints(0, 0);
        // A factor of 1 is stored as scale 100, as the map's own reset does.
        MyImageMap.setScreenScale(1);
    }

    private void clearLog() {
        // Clears the error log table
        ContentResolver cr = getContentResolver();
        // A null selection deletes every row in the log table.
        int count = cr.delete(DataContentProvider.LOG_CONTENT_URI, null, null);
        Toast.makeText(getApplicationContext(), String.format(getString(R.string.message11), count), Toast.LENGTH_LONG).show();
    }

    private void updateEvents() {
        // start the DataInput service to update the events
        Intent intent = new Intent(this, DataInput.class);
        startService(intent);
    }

    private void displayLog() {
        // open the log viewer activity
        Intent intent = new Intent("org.veltelix.barber.MainLog");
        startActivity(intent);
    }

    private void displayVersionDialog() {
        // Sender 1 makes the dialog call back through EventVersionCallBack, which
        // dialogVersionFinished below answers.
        versionDialog = DialogDisplayVersion.newInstance(1);
        FragmentManager fm = getFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        // show adds the dialog in this transaction and commits it; dismissing the dialog pops the
        // back stack entry again.
        fragmentTransaction.addToBackStack(null);

        versionDialog.show(fragmentTransaction, "versionDialog");
    }

    @Override
    public void dialogVersionFinished() {
        // Dismisses the dialog under its tag, also after a restart; the dialog's return button
        // triggers this call.
        versionDialog = (DialogDisplayVersion) getFragmentManager().findFragmentByTag("versionDialog");
        versionDialog.dismiss();
    }

    /**
     * Writes one log row stamped to the minute in the device's default time zone, using mCr, which
     * must already be set by onCreate.
     */
    private static void outputLogEntry(String process, String logOutput) {
        // save an entry to the db log file
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String strDate = sdf.format(cal.getTime());

        ContentValues values = new ContentValues();
        values.put("process", process);
        values.put("message", logOutput);
        values.put("dateCreated", strDate);
        mCr.insert(DataContentProvider.LOG_CONTENT_URI, values);
        values.clear();
    }

    /**
     * Rebuilds collectionNotesList and returns the number of pager pages. Counting starts at 1 for
     * the fixed details page. Each collection note with a non-empty description takes the next
     * page, and artist notes with descriptions follow. For example, collection notes A, B and C,
     * where B's description is empty, plus one artist note, get screen pages 2, 0, 3 and 4, and
     * the method returns 4.
     */
    public int getCollectionNotesData(String collectionId, String artistId) {
        int pageNo = 1;
        if(collectionNotesList.size() > 0)
            collectionNotesList.clear();

        // query the notes for this collection
        String whereClause  = "collectionId = ? ";
        String[] whereValue = { collectionId };
        // Sorting by pageNo makes the screen pages follow the stored page order.
        String sortBy = "collectionId, pageNo ASC ";
        Cursor cursor = mCr.query(DataContentProvider.COLLECTION_NOTES, COLLECTION_NOTES_PROJECTION,
                whereClause, whereValue, sortBy);

        if (cursor != null) {
            while(cursor.moveToNext()) {
                try {
                    int id = cursor.getInt(0);
                    String strCollectionId = cursor.getString(1);
                    int noPage = cursor.getInt(2);
                    String strDescription = cursor.getString(3);
                    String strLocation = cursor.getString(4);
                    String strDate = cursor.getString(5);
                    String strObjectType = cursor.getString(6);
                    String strObjectMedium = cursor.getString(7);
                    String strObjectSize = cursor.getString(8);
                    int screenPageNo;
                    // An empty or null description gets screen page 0, which no pager page asks for,
                    // so the note stays in the list without a page of its own.
                    if(strDescription != null && strDescription.length() > 0) {
                        pageNo++;
                        screenPageNo = pageNo;
                    } else
                        // notes without a description get no screen page
                        screenPageNo = 0;

                    // Collection notes keep all object fields and get pageType P_COLLECTION.
                    CollectionNotes collectionNotes = new CollectionNotes(id, strCollectionId, noPage,
                            screenPageNo, collectionFragment.P_COLLECTION, strDescription, strLocation,
                            strDate, strObjectType, strObjectMedium, strObjectSize);
                    collectionNotesList.add(collectionNotes);
                }catch(NumberFormatException e){
                    //Log to logs table in database
                    outputLogEntry("getCollectionNotesData", getString(R.string.message26));
                }
            }
            cursor.close();
        }

        whereClause  = "artistId = ? ";
        whereValue = new String[] { artistId };
        Cursor artistCursor = mCr.query(DataContentProvider.ARTIST_URI, ARTIST_PROJECTION,
                whereClause, whereValue, null);
        if (artistCursor != null) {
            while(artistCursor.moveToNext()) {
                try {
                    int id = artistCursor.getInt(0);
                    String strCollectionId = artistCursor.getString(1);
                    String strDescription = artistCursor.getString(2);
                    // Artist rows with a null or empty description are skipped; kept ones get
                    // pageType 1, matching P_ARTIST, stored page 0 and the next screen page.
                    if(strDescription != null && strDescription.length() > 0){
                        CollectionNotes collectionNotes = new CollectionNotes(id, strCollectionId,
                                0, ++pageNo, collectionFragment.P_ARTIST, strDescription);
                        collectionNotesList.add(collectionNotes);
                    }

                }catch(NumberFormatException e){
                    //Log to logs table in database
                    outputLogEntry("getCollectionNotesData", getString(R.string.message26));
                }
            }
            artistCursor.close();
        }
        // pageNo now equals the last page assigned, which is the total page count; with no notes
        // it stays 1, so only the details page is shown.
        return pageNo;
    }

    /**
     * Static, so it reads the outer class's static page count instead of holding a reference to
     * the activity.
     */
    public static class MyAdapter extends FragmentStatePagerAdapter {

        private MyAdapter(android.support.v4.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {

            return mTotalPages;
        }

        @Override
        public Fragment getItem(int position) {
            // Pager positions are zero-based and newInstance adds 1, so position 0 becomes page 1.
            return collectionFragment.newInstance(position);
        }
    }

    /**
     * One pager page: page 1 shows the item image and object details, and other pages show a
     * single note's description under a header chosen by that note's pageType.
     */
    public static class collectionFragment extends Fragment {
        /**
         * Page type values stored on notes: 0 for collection notes and 1 for artist notes.
         */
        protected static final int P_COLLECTION = 0;
        protected static final int P_ARTIST = 1;

        int mPageNo;
        CollectionNotes mCollectionNotes;
        CheckBox mCheckBox;

        static collectionFragment newInstance(int pageNumber) {
            collectionFragment f = new collectionFragment();

            Bundle args = new Bundle();
            // Stored as a one-based page number, the same numbering as a note's screenPageNo.
            args.putInt("num", pageNumber + 1);
            f.setArguments(args);

            return f;
        }

        public collectionFragment() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Without arguments the fragment falls back to page 1.
            mPageNo = getArguments() != null ? getArguments().getInt("num") : 1;
            // retrieve the data for this fragment based on the page no
            mCollectionNotes = getCollectionNotes(mPageNo);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View mainView = null;

            // Page 1 has no note of its own, so it takes its object fields from the lookup for
            // screen page 2; see getCollectionNotes for what that returns when no note has that
            // page.
            if(mPageNo == 1) {
                // default data
                mCollectionNotes = getCollectionNotes(2);
                mainView = inflater.inflate(
                        R.layout.collectiondisplay1, container, false);
                ImageView mImageView = (ImageView) mainView.findViewById(R.id.screenimage);
                mImageView.setImageBitmap(getCollectionImage());
                TextView objectLocation = (TextView) mainView.findViewById(R.id.location);
                TextView objectDate = (TextView) mainView.findViewById(R.id.objectdate);
                TextView objectType = (TextView) mainView.findViewById(R.id.objecttype);
                TextView objectMedium = (TextView) mainView.findViewById(R.id.objectmedium);
                TextView objectSize = (TextView) mainView.findViewById(R.id.objectsize);
                TextView objectGallery = (TextView) mainView.findViewById(R.id.gallery);

                // Null fields are shown as empty text, and a missing note blanks every field,
                // including the gallery name.
                if(mCollectionNotes != null) {
                    if(mCollectionNotes.getLocation() != null)
                        objectLocation.setText(mCollectionNotes.getLocation());
                    else
                        objectLocation.setText("");
                    if(mCollectionNotes.getObjectDate() != null)
                        objectDate.setText(mCollectionNotes.getObjectDate());
                    else
                        objectDate.setText("");
                    if(mCollectionNotes.getObjectType() != null)
                        objectType.setText(mCollectionNotes.getObjectType());
                    else
                        objectType.setText("");
                    if(mCollectionNotes.getObjectMedium() != null)
                        objectMedium.setText(mCollectionNotes.getObjectMedium());
                    else
                        objectMedium.setText("");
                    if(mCollectionNotes.getObjectSize() != null)
                        objectSize.setText(mCollectionNotes.getObjectSize());
                    else
                        objectSize.setText("");
                    objectGallery.setText(mScreenName);
                }else{
                    objectLocation.setText("");
                    objectDate.setText("");
                    objectType.setText("");
                    objectMedium.setText("");
                    objectSize.setText("");
                    objectGallery.setText("");
                }
            } else {
                mainView = inflater.inflate(
                        R.layout.collectiondisplay2, container, false);
                // retrieve the corresponding data for this fragment
                TextView objectDescription = (TextView) mainView.findViewById(R.id.screentext1);

                mCollectionNotes = getCollectionNotes(mPageNo);
                if(mCollectionNotes != null)
                    objectDescription.setText(mCollectionNotes.getDescription());
                else
                    objectDescription.setText("");
            }
            // display the page number
            TextView objectPageNo = (TextView) mainView.findViewById(R.id.screenPage);
            // Shows "n/total", for example "2/4" on the second of four pages.
            objectPageNo.setText(String.valueOf(mPageNo) + "/" + String.valueOf(mTotalPages));

            TextView objectHeaderName = (TextView) mainView.findViewById(R.id.screenHeader);
            TextView objectArtistName = (TextView) mainView.findViewById(R.id.artist);
            if(mPageNo == 1) {
                objectHeaderName.setText(mCollectionName);
                objectArtistName.setText(mArtist);
            } else {
                if(mCollectionNotes != null) {
                    // Collection pages show the item and artist names, artist pages show the
                    // artist name with an empty artist line, and any other type blanks both.
                    if(mCollectionNotes.getPageType() == P_COLLECTION) {
                        objectHeaderName.setText(mCollectionName);
                        objectArtistName.setText(mArtist);
                    } else if(mCollectionNotes.getPageType() == P_ARTIST) {
                        objectHeaderName.setText(mArtist);
                        objectArtistName.setText(null);
                    } else {
                        objectHeaderName.setText(null);
                        objectArtistName.setText(null);
                    }
                } else {
                    objectHeaderName.setText(null);
                    objectArtistName.setText(null);
                }
            }
            return mainView;
        }

        @Override
        public void onPause() {
            super.onPause();
        }

        private Bitmap getCollectionImage() {
            // The drawable is found by the lower-cased collection id; getIdentifier returns 0 when
            // no drawable has that name.
            String imageName = mCollectionId.toLowerCase();
            // get the resource id to the image (in drawable directory)
            int id = getResources().getIdentifier(imageName, "drawable",
                    getContext().getPackageName());
            // set image to Bitmap, without scaling
            return BitmapFactory.decodeResource(getResources(), id);
        }

        /**
         * Linear search for the first note whose screenPageNo equals pageNo. When nothing matches,
         * the loop still ends holding the last entry, so that entry is returned; only an empty
         * list gives null.
         */
        protected CollectionNotes getCollectionNotes(int pageNo) {
            CollectionNotes collection = null;
            for(int i = 0; i != collectionNotesList.size(); i++) {
                collection = collectionNotesList.get(i);
                if(collection.getScreenPageNo() == pageNo) {
                    break;
                }
            }
            return collection;
        }
    }

    /**
     * Holds one row from either query. pageNo is the page stored in the database (0 for artist
     * notes); screenPageNo is the one-based pager page that shows the note, or 0 when it has none.
     */
    private class CollectionNotes {
        int id;
        String collectionId;
        int pageNo;
        int screenPageNo;
        int pageType; // collection, artist other
        String description;
        String location;
        String objectDate;
        String objectType;
        String objectMedium;
        String objectSize;

        /**
         * Used for artist notes; the object fields stay null.
         */
        private CollectionNotes(int id, String collectionId, int pageNo, int screenPageNo,
                                int pageType, String description) {
            this.id =id;
            this.collectionId = collectionId;
            this.pageNo = pageNo;
            this.screenPageNo = screenPageNo;
            this.pageType = pageType;
            this.description = description;
        }
        /**
         * Used for collection notes and carries the object details shown on page 1.
         */
        private CollectionNotes(int id, String collectionId, int pageNo, int screenPageNo,
                                int pageType, String description, String location, String objectDate,
                                String objectType, String objectMedium, String objectSize) {
            this.id =id;
            this.collectionId = collectionId;
            this.pageNo = pageNo;
            this.screenPageNo = screenPageNo;
            this.pageType = pageType;
            this.description = description;
            this.location = location;
            this.objectDate = objectDate;
            this.objectType = objectType;
            this.objectMedium = objectMedium;
            this.objectSize = objectSize;
        }

        protected int getId() {
            return id;
        }
        protected String getCollectionId() {
            return collectionId;
        }
        protected int getPageNo() {
            return pageNo;
        }
        protected int getScreenPageNo() {
            return screenPageNo;
        }
        protected int getPageType() {
            return pageType;
        }
        protected String getDescription() {
            return description;
        }
        protected String getLocation() { return location; }
        protected String getObjectDate() { return objectDate; }
        protected String getObjectType() { return objectType; }
        protected String getObjectMedium() { return objectMedium; }
        protected String getObjectSize() { return objectSize; }
    }
}
