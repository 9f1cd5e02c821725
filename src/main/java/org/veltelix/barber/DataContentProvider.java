/*
 * Serves the app's catalogue database through content URIs: collections of items placed on
 * screens, notes for those items, artists, events with their dates and tickets, full and reduced
 * images, an error log and parameters. A static UriMatcher turns each URI path into an integer
 * code. The query, insert, update and delete methods switch on that code and hand off to per-table
 * helpers, which get the database from the inner DbHelper. The first time the database is opened,
 * every table is created and filled from string-array resources by populateTables. An AsyncTask is
 * then started that reads collection rows back through this provider and stores scaled thumbnails
 * through it as well. Some reads copy SQL results into MatrixCursors whose _id column is a running
 * row number rather than a table key.
 */
package org.veltelix.barber;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.BaseColumns;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DataContentProvider extends ContentProvider {
  private static final String AUTHORITY = "content://org.veltelix.barber/DataContentProvider";

  // Define Table details
  private static final String COLLECTION_TABLE = "collections";
  /**
   * Each table's key uses the platform's standard _id column name, which cursor-based list
   * adapters require; C_LOG_ID below is the same name.
   */
  static final String C_ID = BaseColumns._ID;
  static final String C_SCREEN_ID = "screenId";
  static final String C_COLLECTION_ID = "collectionId";
  static final String C_COLLECTION_TYPE = "collectionType";
  static final String C_COLLECTION_NAME = "collectionName";
  static final String C_NAME_SUBSET = "nameSubset";
  static final String C_ARTIST_ID = "artistId";
  static final String C_XPOINT = "xPoint";
  static final String C_YPOINT = "yPoint";
  static final String C_RADIUS = "radius";
  static final String C_DISPLAY_NAME = "displayName";
  static final String C_SEARCH_ITEM = "searchItem";
  static final String C_ICON_IND = "iconInd";

  /**
   * Only collectionId is declared not null. xPoint and yPoint are text here but int in the screens
   * table. displayName and searchItem are integer flags that populateCollection sets to 0 on load.
   */
  private static final String COLLECTION_TABLE_CREATE = "create table " + COLLECTION_TABLE + " (" + C_ID + " integer primary key autoincrement, "
      + C_SCREEN_ID + " text, " + C_COLLECTION_ID + " text not null, " + C_COLLECTION_TYPE + " int, " + C_COLLECTION_NAME + " text, " + C_NAME_SUBSET
      + " text, " + C_ARTIST_ID + " text, " + C_XPOINT + " text, " + C_YPOINT + " text, " + C_RADIUS + " integer, " + C_ICON_IND + " integer, " + C_DISPLAY_NAME
      + " integer, " + C_SEARCH_ITEM + " integer);";

  public static final String COLLECTION_NOTES_TABLE = "collectionNotes";
  static final String C_PAGE_NO = "pageNo";
  static final String C_PAGE_TYPE = "pageType";
  static final String C_DESCRIPTION = "description";
  static final String C_LOCATION = "location";
  static final String C_OBJECT_DATE = "objectDate";
  static final String C_OBJECT_TYPE = "objectType";
  static final String C_OBJECT_MEDIUM = "objectMedium";
  static final String C_OBJECT_SIZE = "objectSize";

  /**
   * Several rows can share a collectionId, one per pageNo. The location and object columns stay
   * null until updateNotes fills them from a second resource array.
   */
  private static final String COLLECTION_NOTES_TABLE_CREATE = "create table " + COLLECTION_NOTES_TABLE + " (" + C_ID
      + " integer primary key autoincrement, " + C_COLLECTION_ID + " text not null, " + C_PAGE_NO + " int, " + C_PAGE_TYPE + "  int, " + C_DESCRIPTION
      + " text,  " + C_LOCATION + " text, " + C_OBJECT_DATE + " text, " + C_OBJECT_TYPE + " text, " + C_OBJECT_MEDIUM + " text, " + C_OBJECT_SIZE
      + " text);";

  private static final String COLLECTION_NOTES_INDEX_CREATE = "create index notes_collection on collectionNotes (collectionId);";

  public static final String ARTIST_TABLE = "artists";
  static final String C_ALPHA_ARTIST_NAME = "alphaArtistName";
  static final String C_ARTIST_NAME = "artistName";

  /**
   * artistId is the join key that getCollections uses to attach artistName to each collection row;
   * it is not declared unique.
   */
  private static final String ARTIST_TABLE_CREATE = "create table " + ARTIST_TABLE + " (" + C_ID + " integer primary key autoincrement, " + C_ARTIST_ID
      + " text not null, " + C_ALPHA_ARTIST_NAME + " text, " + C_ARTIST_NAME + " text, " + C_DESCRIPTION + " text);";

  private static final String SCREEN_TABLE = "screens";
  static final String C_SCREEN_NO = "screenNo";
  static final String C_PARENT_SCREEN_ID = "parentScreenId";
  static final String C_SCREEN_DESC = "screenDesc";
  static final String C_SCREEN_NAME = "screenName";
  static final String C_SCALE = "scale";
  static final String C_SETUP_SCALE = "setupScale";
  static final String C_ITEM_COUNT = "itemCount";

  /**
   * The UNIQUE constraint on screenId makes a second insert with the same screenId fail. db.insert
   * then returns -1 and populateTables does not count that record. screenNo has text affinity, so
   * numbers stored in it compare as text.
   */
  private static final String SCREEN_TABLE_CREATE = "create table " + SCREEN_TABLE + " (" + C_ID + " integer primary key autoincrement, " + C_SCREEN_NO
      + " text, " + C_SCREEN_ID + " text, " + C_PARENT_SCREEN_ID + " text, " + C_SCREEN_DESC + " text, " + C_SCREEN_NAME + " text, " + C_XPOINT + " int, "
      + C_YPOINT + " int, " + C_SCALE + " int, " + C_SETUP_SCALE + " int, " + C_ICON_IND + " int, " + C_ITEM_COUNT + " int, constraint screenIdUnique UNIQUE ("
      + C_SCREEN_ID + ")) ";

  public static final String EVENTS_TABLE = "events";
  static final String C_EVENT_ID = "eventId";
  static final String C_EVENT_TITLE = "eventTitle";
  static final String C_EVENT_TEXT_TYPE = "eventTextType";
  static final String C_EVENT_DESC_1 = "eventDesc1";
  static final String C_EVENT_DESC_2 = "eventDesc2";
  static final String C_EVENT_DESC_3 = "eventDesc3";
  static final String C_EVENT_DESC_4 = "eventDesc4";
  static final String C_EVENT_TYPE = "eventType";

  /**
   * Events, event dates and tickets are linked only by the text eventId. No foreign keys are
   * declared, so deleting an event leaves its dates and tickets in place.
   */
  private static final String EVENTS_TABLE_CREATE = "create table " + EVENTS_TABLE + " (" + C_ID + " integer primary key autoincrement, " + C_EVENT_ID
      + " text, " + C_EVENT_TITLE + " text, " + C_EVENT_TEXT_TYPE + " text, " + C_EVENT_DESC_1 + " text, " + C_EVENT_DESC_2 + " text, " + C_EVENT_DESC_3
      + " text, " + C_EVENT_DESC_4 + " text, " + C_EVENT_TYPE + " text) ";

  public static final String EVENT_DATE_TABLE = "eventdates";
  static final String C_DATE_ID = "dateId";
  static final String C_EVENT_DATE = "eventDate";
  static final String C_EVENT_DATE_END = "eventDateEnd";
  static final String C_EVENT_TIME_START = "eventTimeStart";
  static final String C_EVENT_TIME_END = "eventTimeEnd";

  /**
   * Dates and times are text columns. Both ordering and the MIN in getEventDisplay therefore
   * compare them as strings, which matches time order only for fixed-width formats such as
   * year-month-day.
   */
  private static final String EVENT_DATE_TABLE_CREATE = "create table " + EVENT_DATE_TABLE + " (" + C_ID + " integer primary key autoincrement, " + C_EVENT_ID
      + " text, " + C_DATE_ID + " text, " + C_EVENT_DATE + " text, " + C_EVENT_DATE_END + " text, " + C_EVENT_TIME_START + " text, " + C_EVENT_TIME_END
      + " text) ";

  public static final String TICKET_TABLE = "tickets";
  static final String C_ORDER_NO = "orderNo";
  static final String C_TICKET_DESC = "ticketDesc";
  static final String C_TICKET_COST = "ticketCost";
  private static final String TICKET_TABLE_CREATE = "create table " + TICKET_TABLE + " (" + C_ID + " integer primary key autoincrement, " + C_EVENT_ID
      + " text, " + C_ORDER_NO + " text, " + C_TICKET_DESC + " text, " + C_TICKET_COST + " text);";

  private static final String IMAGE_TABLE = "images";
  static final String C_IMAGE_TYPE = "imageType";
  static final String C_IMAGE = "image";
  /**
   * Holds image bytes as a blob per eventId and imageType. Reads and writes go through getImages,
   * insertImageRow and deleteImage.
   */
  private static final String IMAGE_TABLE_CREATE = "create table " + IMAGE_TABLE + " (" + C_ID + " integer primary key autoincrement, " + C_EVENT_ID
      + " text, " + C_IMAGE_TYPE + " text, " + C_IMAGE + " blob)";

  private static final String SMALL_IMAGE_TABLE = "simages";
  /**
   * Holds the compressed thumbnails that updateSmallImages writes, one row per collection that has
   * a decodable drawable.
   */
  private static final String SMALL_IMAGE_TABLE_CREATE = "create table " + SMALL_IMAGE_TABLE + " (" + C_ID + " integer primary key autoincrement, "
      + C_SCREEN_ID + " text, " + C_COLLECTION_ID + " text, " + C_IMAGE + " blob)";
  /**
   * Indexes screenId first, so lookups by screen alone, or by screen and collection together, can
   * use it.
   */
  private static final String SMALL_IMAGE_INDEX_CREATE = "create index small_image_ind on simages (screenId, collectionId);";

  private static final String LOG_TABLE = "errorLog";
  static final String C_LOG_ID = BaseColumns._ID;
  static final String C_PROCESS = "process";
  static final String C_MESSAGE = "message";
  static final String C_DATE_CREATED = "dateCreated";
  /**
   * dateCreated is stored as text in the form produced by populateTables' formatter;
   * GET_LOG_ORDER_BY relies on that text sorting in time order.
   */
  private static final String LOG_TABLE_CREATE = "create table " + LOG_TABLE + " (" + C_LOG_ID + " integer primary key autoincrement, " + C_PROCESS
      + " text, " + C_MESSAGE + " text, " + C_DATE_CREATED + " text );";

  public static final String PARAM_TABLE = "params";
  public static final String C_PARAMETER_ID = "parameterId";
  public static final String C_PARAMETER_VALUE = "parameterValue";
  public static final String C_PARAMETER_DESC = "parameterDesc";
  /**
   * parameterId is not unique, so loading the same parameter records twice would leave duplicate
   * ids that WHERE_PARAM would both match.
   */
  private static final String PARAM_TABLE_CREATE = "create table " + PARAM_TABLE + " (" + C_ID + " integer primary key autoincrement, " + C_PARAMETER_ID
      + " integer, " + C_PARAMETER_VALUE + " text, " + C_PARAMETER_DESC + " text );";

  // Database details
  private static final String DATABASE_NAME = "barber";

  /**
   * Opening a database stored with any other version makes SQLiteOpenHelper call onUpgrade, which
   * here rebuilds every table from the resources.
   */
  private static final int DATABASE_VERSION = 73;

  // Uri Ids for rows/tables
  private static final int COLLECTIONS = 1;
  /**
   * These codes only need to be distinct from one another and from UriMatcher.NO_MATCH (-1); their
   * numeric order carries no meaning.
   */
  private static final int SEARCH_COLLECTIONS = 8;
  private static final int COLLECTIONNOTES = 9;
  private static final int COLLECTIONIMAGES = 15;
  private static final int COLLECTION_DATA = 17;
  private static final int ARTISTS = 3;
  private static final int SEARCH_ARTISTS = 4;
  private static final int SCREENS = 2;
  private static final int EVENTS = 10;
  private static final int EVENT_DATES = 12;
  private static final int EVENT_DISPLAY = 13;
  private static final int TICKETS = 14;
  private static final int IMAGES = 11;
  private static final int SMALL_IMAGES = 16;
  private static final int ERRORLOG = 5;
  private static final int PARAMS = 6;
  private static final int ALPHABET = 7;

  /**
   * Each URI's authority and path match one addURI entry in the static block below. Several paths
   * are views, not table names: searchCollections, collectionImages, collectionData,
   * searchArtists, eventDisplay, eventDates (the table itself is eventdates) and alphabet.
   */
  public static final Uri CONTENT_URI = Uri.parse("content://org.veltelix.barber.DataContentProvider/" + COLLECTION_TABLE);
  public static final Uri SEARCH_COLLECTION_URI = Uri.parse("content://org.veltelix.barber.DataContentProvider/" + "searchCollections");
  public static final Uri COLLECTION_IMAGES = Uri.parse("content://org.veltelix.barber.DataContentProvider/" + "collectionImages");
  public static final Uri COLLECTION_NOTES = Uri.parse("content://org.veltelix.barber.DataContentProvider/" + COLLECTION_NOTES_TABLE);
  public static final Uri COLLECTION_DATA_URI = Uri.parse("content://org.veltelix.barber.DataContentProvider/" + "collectionData");
  public static final Uri ARTIST_URI = Uri.parse("content://org.veltelix.barber.DataContentProvider/" + ARTIST_TABLE);
  public static final Uri SEARCH_ARTIST_URI = Uri.parse("content://org.veltelix.barber.DataContentProvider/" + "searchArtists");
  public static final Uri SCREEN_CONTENT_URI = Uri.parse("content://org.veltelix.barber.DataContentProvider/" + SCREEN_TABLE);
  public static final Uri EVENT_CONTENT_URI = Uri.parse("content://org.veltelix.barber.DataContentProvider/" + EVENTS_TABLE);
  public static final Uri TICKET_CONTENT_URI = Uri.parse("content://org.veltelix.barber.DataContentProvider/" + TICKET_TABLE);
  public static final Uri EVENT_CONTENT_DISPLAY = Uri.parse("content://org.veltelix.barber.DataContentProvider/" + "eventDisplay");
  public static final Uri EVENT_DATES_CONTENT_URI = Uri.parse("content://org.veltelix.barber.DataContentProvider/" + "eventDates");
  public static final Uri IMAGES_CONTENT_URI = Uri.parse("content://org.veltelix.barber.DataContentProvider/" + IMAGE_TABLE);
  public static final Uri SMALL_IMAGES_URI = Uri.parse("content://org.veltelix.barber.DataContentProvider/" + SMALL_IMAGE_TABLE);
  public static final Uri LOG_CONTENT_URI = Uri.parse("content://org.veltelix.barber.DataContentProvider/" + LOG_TABLE);
  public static final Uri PARAM_CONTENT_URI = Uri.parse("content://org.veltelix.barber.DataContentProvider/" + PARAM_TABLE);
  public static final Uri ALPHABET_CONTENT_URI = Uri.parse("content://org.veltelix.barber.DataContentProvider/" + "alphabet");

  /**
   * Source for getAlphabet, which returns one row per entry in this order, 26 in all.
   */
  private final String[] alphabetChars = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W",
      "X", "Y", "Z" };
  public static final String CHANNEL_ID = "org.veltelix.barber/channel";

  /**
   * Ids stored in the params table's parameterId column; P_SEPARATOR (11) is the id under which
   * populateTables stores the "|" delimiter row.
   */
  protected static final int P_NULL = 0;
  protected static final int P_MAP_TYPE = 1;
  protected static final int P_DIRECTORY = 1;
  protected static final int P_INP_EVENTS_FILE = 2;
  protected static final int P_INP_EVENTS_REF_FILE = 3;
  protected static final int P_OUT_FILE = 4;
  protected static final int P_INPUT_EVENT_DATE = 5;
  protected static final int P_INPUT_EVENT_NO = 6;
  protected static final int P_INPUT_FILE_DIRECTORY = 7;
  protected static final int P_IMAGE_FILE_DIRECTORY = 8;
  protected static final int P_PAINTING_TYPE = 2;
  protected static final int P_NON_PAINTING_TYPE = 3;
  protected static final int P_SEPARATOR = 11;

  protected static final String P_FIRST_FLOOR = "floor1";

  protected static final String P_CONCERT = "1";
  protected static final String P_EXHIBITION = "2";
  protected static final String P_EVENT = "0";
  protected static final String P_SMALL_EVENT_IMAGE = "S";
  protected static final String P_LARGE_EVENT_IMAGE = "L";
  protected static final String P_EVENT_IMAGE = "B";
  protected static final String P_COLLECTION_IMAGE = "p_";
  protected static final String M_COLLECTION_IMAGE = "m_";
  protected static final String P_COLLECTION_AUDIO = "sound_";
  protected static final String P_EVENT_FILE = "barber_events.txt";

  protected static final String txtFileExtensions = ".txt";
  protected static final String csvFileExtensions = ".csv";
  protected static final String jpgFileExtensions = ".jpg";

  /**
   * In the multi-column orderings, ASC binds only to the last term. SQLite sorts ascending by
   * default, so every term still ascends.
   */
  public static final String GET_LIST_COLLECTION_ORDER_BY = C_ICON_IND + " ASC ";
  public static final String GET_SCREEN_ORDER_BY = C_SCREEN_NO + " ASC ";
  public static final String GET_COLLECTION_ORDER_BY = C_COLLECTION_ID + " ASC ";
  public static final String GET_SEARCH_ARTIST_ORDER_BY = C_ALPHA_ARTIST_NAME + " ASC ";
  public static final String GET_COLLECTION_BY_SCREEN = C_SCREEN_ID + " ASC ";
  public static final String GET_ARTIST_ORDER_BY = C_ARTIST_ID + " ASC ";
  public static final String GET_EVENT_DATE_ORDER_BY = C_EVENT_DATE + ", " + C_EVENT_TIME_START + " ASC ";
  public static final String GET_COLLECTION_NOTES_ORDER_BY = C_COLLECTION_ID + ", " + C_PAGE_NO + " ASC ";

  /**
   * Newest first. dateCreated has minute resolution, so entries written in the same minute are
   * ordered by _id descending, which puts the later insert first.
   */
  private static final String GET_LOG_ORDER_BY = C_DATE_CREATED + " DESC, " + C_LOG_ID + " DESC ";

  public static final String GET_TICKET_ORDER_BY = C_EVENT_ID + ", " + C_ORDER_NO + " ASC ";
  public static final String GET_PARAM_ORDER_BY = " " + C_PARAMETER_ID + " ASC ";

  public static final String C_ALPHABET_NAME = "alphabetName";
  private static final String[] PARAM_PROJECTION = { C_PARAMETER_VALUE, C_PARAMETER_DESC };

  /**
   * Selection for reading or updating one parameter; the caller binds the parameter id as the
   * single argument.
   */
  public static final String WHERE_PARAM = C_PARAMETER_ID + " = ?";
  /**
   * NO_MATCH makes match() return -1 for unregistered URIs, which lands in the default branch or
   * in no branch of each switch.
   */
  private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
  /**
   * Created in onCreate. It opens the database lazily, on the first getReadableDatabase or
   * getWritableDatabase call.
   */
  private DbHelper dbHelper;
  private final String[] okFileExtensions = { "jpg", "png" };
  private String mEventFileName;
  private String mOfferFileName;
  private static final String TAG = "DataContentProvider";

  static {
    // Every path is registered without a trailing id segment, so only whole-table URIs are
    // recognised here.
    uriMatcher.addURI("org.veltelix.barber.DataContentProvider", COLLECTION_TABLE, COLLECTIONS);
    uriMatcher.addURI("org.veltelix.barber.DataContentProvider", "searchCollections", SEARCH_COLLECTIONS);
    uriMatcher.addURI("org.veltelix.barber.DataContentProvider", COLLECTION_NOTES_TABLE, COLLECTIONNOTES);
    uriMatcher.addURI("org.veltelix.barber.DataContentProvider", "collectionImages", COLLECTIONIMAGES);
    uriMatcher.addURI("org.veltelix.barber.DataContentProvider", "collectionData", COLLECTION_DATA);
    uriMatcher.addURI("org.veltelix.barber.DataContentProvider", ARTIST_TABLE, ARTISTS);
    uriMatcher.addURI("org.veltelix.barber.DataContentProvider", "searchArtists", SEARCH_ARTISTS);
    uriMatcher.addURI("org.veltelix.barber.DataContentProvider", SCREEN_TABLE, SCREENS);
    uriMatcher.addURI("org.veltelix.barber.DataContentProvider", EVENTS_TABLE, EVENTS);
    uriMatcher.addURI("org.veltelix.barber.DataContentProvider", "eventDates", EVENT_DATES);
    uriMatcher.addURI("org.veltelix.barber.DataContentProvider", "eventDisplay", EVENT_DISPLAY);
    uriMatcher.addURI("org.veltelix.barber.DataContentProvider", TICKET_TABLE, TICKETS);
    uriMatcher.addURI("org.veltelix.barber.DataContentProvider", IMAGE_TABLE, IMAGES);
    uriMatcher.addURI("org.veltelix.barber.DataContentProvider", SMALL_IMAGE_TABLE, SMALL_IMAGES);
    uriMatcher.addURI("org.veltelix.barber.DataContentProvider", LOG_TABLE, ERRORLOG);
    uriMatcher.addURI("org.veltelix.barber.DataContentProvider", PARAM_TABLE, PARAMS);
    uriMatcher.addURI("org.veltelix.barber.DataContentProvider", "alphabet", ALPHABET);
  }

  @Override
  public boolean onCreate() {
    // The constructor opens nothing. The first query, insert, update or delete opens the database,
    // and that open runs DbHelper.onCreate or onUpgrade, including the full resource load, on the
    // caller's thread.
    dbHelper = new DbHelper(getContext());

    // Returning true tells the platform the provider loaded successfully.
    return true;
  }

  /**
   * Background task that builds a reduced JPEG for each collection returned by the
   * collectionImages view and stores it in simages. getContext() inside it is the enclosing
   * provider's context.
   */
  private class updateSmallImages extends AsyncTask<String, Void, String> {
    private SQLiteDatabase db;

    updateSmallImages() {
    }

    @Override
    protected String doInBackground(String... params) {
      String collectionId;
      String screenId;
      Bitmap bitmap;
      int iconInd;
      byte[] result;
      int resId = 0;
      int width = 0;
      int height = 0;
      Bitmap resizedBitmap;

      // Reads and writes go through the ContentResolver rather than a database handle, so they
      // re-enter this provider's query and insert methods by URI.
      ContentResolver resolver = getContext().getContentResolver();

      // The collectionImages view ignores projection, selection and sort, and always yields _id,
      // collectionId, screenId and iconInd in that column order.
      Cursor cursor = resolver.query(COLLECTION_IMAGES, null, null, null, null);
      if (cursor != null) {
        while (cursor.moveToNext()) {
          // Column 0 is the MatrixCursor's running row number, not a table key; columns 1 to 3 are
          // collectionId, screenId and iconInd.
          resId = cursor.getInt(0);
          collectionId = cursor.getString(1);
          screenId = cursor.getString(2);
          iconInd = cursor.getInt(3);

          // Looks up a drawable named after the collection id. A null result, from the catch path,
          // skips the row, so that collection gets no thumbnail.
          bitmap = getCollectionImage(collectionId);
          if (bitmap != null) {
            // Landscape images shrink to a third and others, squares included, to a quarter. For
            // example, 1200x800 gives 400x266 by integer division, and 600x900 gives 150x225.
            if (bitmap.getWidth() > bitmap.getHeight()) {
              width = bitmap.getWidth() / 3;
              height = bitmap.getHeight() / 3;
            } else {
              width = bitmap.getWidth() / 4;
              height = bitmap.getHeight() / 4;
            }
            // A source side shorter than the divisor yields 0, and createScaledBitmap rejects a
            // zero width or height with an exception. The final true enables filtering for
            // smoother downscaling.
            resizedBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Quality 80 on the JPEG scale of 0 to 100 trades some detail for smaller blobs.
            resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
            result = stream.toByteArray();
            ContentValues values = new ContentValues();
            values.put(C_SCREEN_ID, screenId);
            values.put(C_COLLECTION_ID, collectionId);
            values.put(C_IMAGE, result);
            // Each call adds a new row without removing earlier ones, so the task is meant to run
            // once per freshly created database, as DbHelper.onCreate does.
            resolver.insert(SMALL_IMAGES_URI, values);
          }
        }
        cursor.close();
      }
      // No result is passed on; onPostExecute does nothing with it.
      return null;
    }

    /**
     * Turns a collection id into a Bitmap from the app's drawables, or null when the lookup or
     * decode throws.
     */
    private Bitmap getCollectionImage(String sInputFileName) {
      Bitmap bitmap;
      String sourcePhoto = getContext().getString(R.string.inputImages);
      try {
        // Lowercased because Android resource names must be lowercase, so mixed-case ids would
        // otherwise never match.
        sInputFileName = sInputFileName.toLowerCase();
        // getIdentifier returns 0 when no drawable of that name exists.
        int resId = getContext().getResources().getIdentifier(sInputFileName, "drawable", getContext().getPackageName());

        bitmap = BitmapFactory.decodeResource(getContext().getResources(), resId);
      } catch (Exception e) {
        // The error25 string is used as a format with the exception message as its argument, and
        // the result is logged under the inputImages label via MyImageMap.outputLogEntry.
        String errMsg = String.format(getContext().getString(R.string.error25), e.getMessage());
        MyImageMap.outputLogEntry(sourcePhoto, errMsg);
        bitmap = null;
      }
      return bitmap;
    }

    @Override
    protected void onPostExecute(String result) {
    }

    @Override
    protected void onPreExecute() {
    }

  }

  /**
   * Loads the resource arrays into the tables in a fixed order: parameters, the separator row,
   * screens, artists, collections, notes, then the note updates. It finishes by writing one
   * summary row to the log. Every record is '|'-delimited.
   */
  void populateTables(SQLiteDatabase db, Context context) {
    Resources res = context.getResources();

    // Process parameter data
    String[] paramItems = res.getStringArray(R.array.parameters);
    // Counters include only rows that insert accepted, since SQLiteDatabase.insert returns -1 on
    // failure.
    int recCountParams = 0;
    long rowId;
    for (int i = 0; i < paramItems.length; i++) {
      rowId = populateParameters(db, paramItems[i], "|");
      if (rowId > -1) {
        ++recCountParams;
      }
    }

    // Add separator to parameter table
    ContentValues values = new ContentValues();
    // Adds the delimiter itself as parameter P_SEPARATOR, after the resource parameters.
    values.put(C_PARAMETER_ID, P_SEPARATOR);
    values.put(C_PARAMETER_VALUE, "|");
    values.put(C_PARAMETER_DESC, "Separator");
    rowId = db.insert(PARAM_TABLE, null, values);
    if (rowId > -1) {
      ++recCountParams;
    }
    // Clearing lets this ContentValues be reused; the later code builds fresh ones instead.
    values.clear();

    // Display density decides each screen's setupScale in populateScreens.
    float density = res.getDisplayMetrics().density;

    // Process screen data
    String[] mScreenItems = res.getStringArray(R.array.screens);
    int recCountScreens = 0;
    for (int i = 0; i < mScreenItems.length; i++) {
      rowId = populateScreens(db, mScreenItems[i], "|", density);
      if (rowId > -1) {
        ++recCountScreens;
      }
    }

    // Process artist data
    String[] artistItems = res.getStringArray(R.array.artists);
    int recCountArtists = 0;
    for (int i = 0; i < artistItems.length; i++) {
      rowId = populateArtist(db, artistItems[i], "|");
      if (rowId > -1) {
        ++recCountArtists;
      }
    }

    // Process collection data
    String[] collectionItems = res.getStringArray(R.array.items);
    int recCountCollections = 0;
    for (int i = 0; i < collectionItems.length; i++) {
      rowId = populateCollection(db, collectionItems[i], "|");
      if (rowId > -1) {
        ++recCountCollections;
      }
    }

    // Process collection notes data
    String[] collectionNotes = res.getStringArray(R.array.notes);
    int recCountNotesInput = 0;
    for (int i = 0; i < collectionNotes.length; i++) {
      rowId = populateNotes(db, collectionNotes[i], "|");
      if (rowId > -1) {
        ++recCountNotesInput;
      }
    }

    // Update collection notes data
    String[] artDetails = res.getStringArray(R.array.artDetails);
    // This must run after the notes are loaded, because updateNotes changes only existing rows. A
    // record whose collection has no notes updates nothing, and its result is not counted.
    for (int i = 0; i < artDetails.length; i++) {
      rowId = updateNotes(db, artDetails[i], "|");
    }

    // The message10 format receives its arguments in this order: screens, parameters, collections,
    // artists, notes.
    String mMessage = String.format(context.getResources().getString(R.string.message10), recCountScreens, recCountParams, recCountCollections,
        recCountArtists, recCountNotesInput);

    Calendar calendar = Calendar.getInstance();
    // "yyyy-MM-dd HH:mm" is fixed-width with the largest unit first, so these strings sort in time
    // order as text, which GET_LOG_ORDER_BY depends on.
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    String mCreatedTime = dateFormat.format(calendar.getTime());
    ContentValues values1 = new ContentValues();
    values1.put(C_PROCESS, "DataContentProvider");
    values1.put(C_MESSAGE, mMessage);
    values1.put(C_DATE_CREATED, mCreatedTime);
    // Written straight to the database rather than through insertLogRow, so no change notification
    // is sent.
    rowId = db.insert(LOG_TABLE, null, values1);
  }

  // Process parameter data
  private long populateParameters(SQLiteDatabase db, String mInputRec, String delimiter) {
    // A record has three fields: integer id, value and description. For example, "12|abc|Text"
    // gives delimOne 2, id 12, delimTwo 6, value "abc" and description "Text".
    int delimOne = mInputRec.indexOf(delimiter);
    // A record without a '|' gives indexOf -1, and substring then throws. A non-numeric id makes
    // parseInt throw NumberFormatException.
    int parameterId = Integer.parseInt(mInputRec.substring(0, delimOne));

    int delimTwo = mInputRec.indexOf(delimiter, delimOne + 1);
    String parameterValue = mInputRec.substring(delimOne + 1, delimTwo);
    // The description takes everything after the second delimiter, so it may itself contain '|'.
    String parameterDesc = mInputRec.substring(delimTwo + 1);
    ContentValues values = new ContentValues();
    values.put(C_PARAMETER_ID, parameterId);
    values.put(C_PARAMETER_VALUE, parameterValue);
    values.put(C_PARAMETER_DESC, parameterDesc);

    long rowId = db.insert(PARAM_TABLE, null, values);
    values.clear();

    return rowId;
  }

  // Process screen data
  private long populateScreens(SQLiteDatabase db, String mInputRec, String delimiter, float density) {
    // Seven fields: screenNo, iconInd, screenId, parentScreenId, screenDesc, screenName and
    // itemCount. Each delimiter search starts just past the previous one.
    int delimOne = mInputRec.indexOf(delimiter);
    int screenNo = Integer.parseInt(mInputRec.substring(0, delimOne));

    int delimTwo = mInputRec.indexOf(delimiter, delimOne + 1);
    String iconInd = mInputRec.substring(delimOne + 1, delimTwo);

    int delimThree = mInputRec.indexOf(delimiter, delimTwo + 1);
    String screenId = mInputRec.substring(delimTwo + 1, delimThree);

    int delimFour = mInputRec.indexOf(delimiter, delimThree + 1);
    String parentScreenId = mInputRec.substring(delimThree + 1, delimFour);

    int delimFive = mInputRec.indexOf(delimiter, delimFour + 1);
    String screenDesc = mInputRec.substring(delimFour + 1, delimFive);

    int delimSix = mInputRec.indexOf(delimiter, delimFive + 1);
    String screenName = mInputRec.substring(delimFive + 1, delimSix);
    // The last field runs to the end of the record and must be a bare integer; a trailing space
    // would make parseInt throw.
    int itemCount = Integer.parseInt(mInputRec.substring(delimSix + 1));

    // Density below 2.0 keeps 10, from 2.0 up to but not including 4.0 gives 20, and 4.0 or more
    // gives 30. For example, 1.5 gives 10, 3.0 gives 20 and 4.0 gives 30.
    int setupScale = 10;
    if (density >= 2.0F && density < 4.0F) {
      setupScale = 20;
    } else {
      if (density >= 4.0F) {
        setupScale = 30;
      }
    }

    ContentValues values = new ContentValues();
    values.put(C_SCREEN_NO, screenNo);
    values.put(C_ICON_IND, iconInd);
    values.put(C_SCREEN_ID, screenId);
    values.put(C_PARENT_SCREEN_ID, parentScreenId);
    values.put(C_SCREEN_DESC, screenDesc);
    values.put(C_SCREEN_NAME, screenName);
    values.put(C_ITEM_COUNT, itemCount);
    // Every screen starts at offset 0,0 with scale 100; later changes arrive through updateScreen.
    values.put(C_XPOINT, 0);
    values.put(C_YPOINT, 0);
    values.put(C_SCALE, 100);
    values.put(C_SETUP_SCALE, setupScale);

    // Fails with -1 when screenId repeats one already loaded, because of the UNIQUE constraint.
    long rowId = db.insert(SCREEN_TABLE, null, values);

    return rowId;
  }

  /**
   * Four fields: artistId, alphaArtistName (the key that searchArtists sorts by), artistName and a
   * description that runs to the end of the record.
   */
  private long populateArtist(SQLiteDatabase db, String mInputRec, String delimiter) {
    int delimOne = mInputRec.indexOf(delimiter);
    String artistId = mInputRec.substring(0, delimOne);

    int delimTwo = mInputRec.indexOf(delimiter, delimOne + 1);
    String alphaArtistName = mInputRec.substring(delimOne + 1, delimTwo);

    int delimThree = mInputRec.indexOf(delimiter, delimTwo + 1);
    String artistName = mInputRec.substring(delimTwo + 1, delimThree);
    String description = mInputRec.substring(delimThree + 1);

    ContentValues values = new ContentValues();
    values.put(C_ARTIST_ID, artistId);
    values.put(C_ALPHA_ARTIST_NAME, alphaArtistName);
    values.put(C_ARTIST_NAME, artistName);
    values.put(C_DESCRIPTION, description);

    long rowId = db.insert(ARTIST_TABLE, null, values);
    return rowId;
  }

  // Process collection data
  private long populateCollection(SQLiteDatabase db, String mInputRec, String delimiter) {
    // Ten fields: screenId, iconInd, collectionId, collectionType, collectionName, artistId,
    // nameSubset, xPoint, yPoint and radius.
    int delimOne = mInputRec.indexOf(delimiter);
    String screenId = mInputRec.substring(0, delimOne);

    int delimTwo = mInputRec.indexOf(delimiter, delimOne + 1);
    String iconInd = mInputRec.substring(delimOne + 1, delimTwo);

    int delimThree = mInputRec.indexOf(delimiter, delimTwo + 1);
    String collectionId = mInputRec.substring(delimTwo + 1, delimThree);

    int delimFour = mInputRec.indexOf(delimiter, delimThree + 1);
    // collectionType is the only field parsed here, so it must be an integer. The other
    // numeric-looking fields are stored as the text read.
    int collectionType = Integer.parseInt(mInputRec.substring(delimThree + 1, delimFour));

    int delimFive = mInputRec.indexOf(delimiter, delimFour + 1);
    String collectionName = mInputRec.substring(delimFour + 1, delimFive);

    int delimSix = mInputRec.indexOf(delimiter, delimFive + 1);
    String artistId = mInputRec.substring(delimFive + 1, delimSix);

    int delimSeven = mInputRec.indexOf(delimiter, delimSix + 1);
    String nameSubset = mInputRec.substring(delimSix + 1, delimSeven);

    int delimEight = mInputRec.indexOf(delimiter, delimSeven + 1);
    String xPoint = mInputRec.substring(delimSeven + 1, delimEight);

    int delimNine = mInputRec.indexOf(delimiter, delimEight + 1);
    String yPoint = mInputRec.substring(delimEight + 1, delimNine);
    // radius is kept as text, but its column is declared integer, so SQLite's type affinity stores
    // numeric text as an integer.
    String radius = mInputRec.substring(delimNine + 1);

    ContentValues values = new ContentValues();
    values.put(C_SCREEN_ID, screenId);
    values.put(C_ICON_IND, iconInd);
    values.put(C_COLLECTION_ID, collectionId);
    values.put(C_COLLECTION_TYPE, collectionType);
    values.put(C_COLLECTION_NAME, collectionName);
    values.put(C_ARTIST_ID, artistId);
    values.put(C_NAME_SUBSET, nameSubset);
    values.put(C_XPOINT, xPoint);
    values.put(C_YPOINT, yPoint);
    values.put(C_RADIUS, radius);
    // displayName and searchItem start as 0 for every collection.
    values.put(C_DISPLAY_NAME, 0);
    values.put(C_SEARCH_ITEM, 0);

    long rowId = db.insert(COLLECTION_TABLE, null, values);

    return rowId;
  }

  // Process notes data
  private long populateNotes(SQLiteDatabase db, String mNotesInputRec, String delimiter) {
    // Four fields: collectionId, pageNo, pageType and description. Both page fields must parse as
    // integers, and the description runs to the end of the record.
    int delimOne = mNotesInputRec.indexOf(delimiter);
    String collectionId = mNotesInputRec.substring(0, delimOne);

    int delimTwo = mNotesInputRec.indexOf(delimiter, delimOne + 1);
    int pageNo = Integer.parseInt(mNotesInputRec.substring(delimOne + 1, delimTwo));

    int delimThree = mNotesInputRec.indexOf(delimiter, delimTwo + 1);
    int pageType = Integer.parseInt(mNotesInputRec.substring(delimTwo + 1, delimThree));
    String description = mNotesInputRec.substring(delimThree + 1);

    ContentValues values = new ContentValues();
    values.put(C_COLLECTION_ID, collectionId);
    values.put(C_PAGE_NO, pageNo);
    values.put(C_PAGE_TYPE, pageType);
    values.put(C_DESCRIPTION, description);

    long rowId = db.insert(COLLECTION_NOTES_TABLE, null, values);

    return rowId;
  }

  // Update collection notes data
  private long updateNotes(SQLiteDatabase db, String mNotesInputRec, String delimiter) {
    // Six fields: collectionId, location, objectDate, objectType, objectMedium and objectSize, the
    // last running to the end of the record.
    int delimOne = mNotesInputRec.indexOf(delimiter);
    String collectionId = mNotesInputRec.substring(0, delimOne);

    int delimTwo = mNotesInputRec.indexOf(delimiter, delimOne + 1);
    String location = mNotesInputRec.substring(delimOne + 1, delimTwo);

    int delimThree = mNotesInputRec.indexOf(delimiter, delimTwo + 1);
    String objectDate = mNotesInputRec.substring(delimTwo + 1, delimThree);

    int delimFour = mNotesInputRec.indexOf(delimiter, delimThree + 1);
    String objectType = mNotesInputRec.substring(delimThree + 1, delimFour);

    int delimFive = mNotesInputRec.indexOf(delimiter, delimFour + 1);
    String objectMedium = mNotesInputRec.substring(delimFour + 1, delimFive);
    String objectSize = mNotesInputRec.substring(delimFive + 1);

    ContentValues values = new ContentValues();
    values.put(C_LOCATION, location);
    values.put(C_OBJECT_DATE, objectDate);
    values.put(C_OBJECT_TYPE, objectType);
    values.put(C_OBJECT_MEDIUM, objectMedium);
    values.put(C_OBJECT_SIZE, objectSize);

    // Matches every notes row of the collection, so all its pages receive the same location and
    // object details.
    String whereClause = C_COLLECTION_ID + " = ? ";
    String[] whereArgs = { collectionId };
    long count = db.update(COLLECTION_NOTES_TABLE, values, whereClause, whereArgs);

    // Returns the number of rows changed, which is 0 when the collection has no notes.
    return count;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    Cursor cur;

    // Unrecognised URIs, and write-only paths, fall to default and return a null cursor.
    switch (uriMatcher.match(uri)) {
    case COLLECTIONS:
      cur = getCollections(projection, selection, selectionArgs, sortOrder);
      break;
    case SCREENS:
      cur = getScreens(uri, projection, selection, selectionArgs);
      break;
    case ARTISTS:
      cur = getArtists(uri, projection, selection, selectionArgs);
      break;
    case SEARCH_ARTISTS:
      cur = getSearchArtists(uri, projection, selection, selectionArgs);
      break;
    case EVENTS:
      cur = getEvents(uri, projection, selection, selectionArgs);
      break;
    case EVENT_DATES:
      cur = getEventDates(uri, projection, selection, selectionArgs, sortOrder);
      break;
    case EVENT_DISPLAY:
      cur = getEventDisplay(uri, projection, selection, selectionArgs);
      break;
    case TICKETS:
      cur = getTickets(uri, projection, selection, selectionArgs, sortOrder);
      break;
    case IMAGES:
      cur = getImages(projection, selection, selectionArgs);
      break;
    case SMALL_IMAGES:
      cur = getSmallImages(projection, selection, selectionArgs);
      break;
    case SEARCH_COLLECTIONS:
      cur = getSearchCollections(projection, selection, selectionArgs, sortOrder);
      break;
    case COLLECTIONNOTES:
      cur = getCollectionNotes(projection, selection, selectionArgs, sortOrder);
      break;
    case COLLECTIONIMAGES:
      cur = getCollectionImages(projection, selection, selectionArgs, sortOrder);
      break;
    case COLLECTION_DATA:
      cur = getCollectionData(projection, selection, selectionArgs, sortOrder);
      break;
    case ERRORLOG:
      cur = getErrorLog(uri, projection, selection, selectionArgs);
      break;
    case PARAMS:
      cur = getParams(projection, selection, selectionArgs);
      break;
    case ALPHABET:
      cur = getAlphabet();
      break;
    default:
      cur = null;
      break;
    }
    return cur;
  }

  /**
   * Returns one screen's collections with each artist's name attached. Projection, selection and
   * sortOrder are ignored, and no order by is applied.
   */
  public Cursor getCollections(String[] projection, String selection, String[] selectionArgs, String sortOrder) {

    SQLiteDatabase db = dbHelper.getReadableDatabase();
    String query;

    // The left outer join keeps collections whose artistId has no artist row; their artistName is
    // null.
    query = "Select " + "c." + C_COLLECTION_ID + ", " + "c." + C_COLLECTION_TYPE + ", " + " c." + C_COLLECTION_NAME + ", " + "c." + C_ARTIST_ID + ", "
        + "c." + C_XPOINT + ", " + "c." + C_YPOINT + ", " + "c." + C_RADIUS + ", " + "c." + C_DISPLAY_NAME + ", " + "a." + C_ARTIST_NAME + ", " + "c."
        + C_NAME_SUBSET + ", " + "c." + C_SEARCH_ITEM + ", " + "  c." + C_ICON_IND + " from " + COLLECTION_TABLE + " c " + " left outer join "
        + ARTIST_TABLE + " a on a." + C_ARTIST_ID + " = c." + C_ARTIST_ID + "   " + "where c." + C_SCREEN_ID + " = ? ";

    // selectionArgs must hold exactly one value, the screenId bound to the single placeholder.
    Cursor cur = db.rawQuery(query, selectionArgs);

    String[] columns = new String[] { BaseColumns._ID, C_COLLECTION_ID, C_COLLECTION_TYPE, C_COLLECTION_NAME, C_ARTIST_ID, C_XPOINT, C_YPOINT, C_RADIUS,
        C_DISPLAY_NAME, C_ARTIST_NAME, C_NAME_SUBSET, C_SEARCH_ITEM, C_ICON_IND };

    int iRec = 0;
    MatrixCursor matrixCursor = new MatrixCursor(columns);
    // Copies each row as strings, so numeric columns reach the caller as text. The _id values run
    // 0, 1, 2, and so on, in the order the rows were read.
    for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
      matrixCursor.addRow(new String[] { Integer.toString(iRec), cur.getString(0), cur.getString(1), cur.getString(2), cur.getString(3), cur.getString(4),
          cur.getString(5), cur.getString(6), cur.getString(7), cur.getString(8), cur.getString(9), cur.getString(10), cur.getString(11), });

      iRec = iRec + 1;
    }

    // The source cursor can be closed because the MatrixCursor holds copies. The result has no
    // notification URI, so it does not refresh on changes.
    cur.close();
    return matrixCursor;
  }

  /**
   * A plain pass-through to the collections table that honours every caller argument;
   * getSearchCollections below does exactly the same.
   */
  public Cursor getCollectionData(String[] projection, String selection, String[] selectionArgs, String sortOrder) {

    SQLiteDatabase db = dbHelper.getReadableDatabase();

    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

    qb.setTables(COLLECTION_TABLE);

    Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);

    return c;
  }

  public Cursor getSearchCollections(String[] projection, String selection, String[] selectionArgs, String sortOrder) {

    SQLiteDatabase db = dbHelper.getReadableDatabase();

    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

    qb.setTables(COLLECTION_TABLE);

    Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);

    return c;
  }

  public Cursor getCollectionNotes(String[] projection, String selection, String[] selectionArgs, String sortOrder) {

    SQLiteDatabase db = dbHelper.getReadableDatabase();

    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

    qb.setTables(COLLECTION_NOTES_TABLE);

    Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);

    return c;
  }

  /**
   * Lists the collections that updateSmallImages should shrink. All four arguments are ignored.
   */
  public Cursor getCollectionImages(String[] projection, String selection, String[] selectionArgs, String sortOrder) {

    SQLiteDatabase db = dbHelper.getReadableDatabase();
    String query;

    // Keeps collections with an iconInd above 0 that sit on a screen whose iconInd is exactly 1,
    // grouped by screenId through the order by. The inner join drops collections whose screenId
    // has no screen row.
    query = "Select " + "c." + C_COLLECTION_ID + ", " + "c." + C_SCREEN_ID + ", " + " c." + C_ICON_IND + "  from " + COLLECTION_TABLE + " c "
        + " inner join " + SCREEN_TABLE + " a on a." + C_SCREEN_ID + " = c." + C_SCREEN_ID + "   " + "where a." + C_ICON_IND + " = 1 and c." + C_ICON_IND
        + " > 0 " + "order by c." + C_SCREEN_ID + " ";

    Cursor cur = db.rawQuery(query, null);

    String[] columns = new String[] { BaseColumns._ID, C_COLLECTION_ID, C_SCREEN_ID, C_ICON_IND };

    int iRec = 0;
    MatrixCursor matrixCursor = new MatrixCursor(columns);
    for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
      matrixCursor.addRow(new String[] { Integer.toString(iRec), cur.getString(0), cur.getString(1), cur.getString(2) });

      iRec = iRec + 1;
    }

    cur.close();
    return matrixCursor;
  }

  /**
   * Uses the caller's projection and selection but always sorts by artistId and ignores any
   * requested order.
   */
  public Cursor getArtists(Uri uri, String[] projection, String selection, String[] selectionArgs) {

    SQLiteDatabase db = dbHelper.getReadableDatabase();
    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

    qb.setTables(ARTIST_TABLE);

    Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, GET_ARTIST_ORDER_BY);

    // Registering the URI lets observers of this cursor be told when notifyChange is called for
    // it.
    c.setNotificationUri(getContext().getContentResolver(), uri);

    return c;
  }

  /**
   * Same as getArtists, but sorted by alphaArtistName for alphabetical listing.
   */
  public Cursor getSearchArtists(Uri uri, String[] projection, String selection, String[] selectionArgs) {

    SQLiteDatabase db = dbHelper.getReadableDatabase();
    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

    qb.setTables(ARTIST_TABLE);

    Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, GET_SEARCH_ARTIST_ORDER_BY);

    c.setNotificationUri(getContext().getContentResolver(), uri);

    return c;
  }

  public Cursor getScreens(Uri uri, String[] projection, String selection, String[] selectionArgs) {

    SQLiteDatabase db = dbHelper.getReadableDatabase();
    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

    qb.setTables(SCREEN_TABLE);

    // screenNo has text affinity, so ordering is by text: "10" sorts before "2".
    Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, GET_SCREEN_ORDER_BY);

    c.setNotificationUri(getContext().getContentResolver(), uri);

    return c;
  }

  /**
   * No sort order is applied, so events come back in whatever order SQLite returns them.
   */
  public Cursor getEvents(Uri uri, String[] projection, String selection, String[] selectionArgs) {

    SQLiteDatabase db = dbHelper.getReadableDatabase();
    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

    qb.setTables(EVENTS_TABLE);

    Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, null);

    c.setNotificationUri(getContext().getContentResolver(), uri);

    return c;
  }

  public Cursor getEventDates(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

    SQLiteDatabase db = dbHelper.getReadableDatabase();
    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

    qb.setTables(EVENT_DATE_TABLE);

    // Event dates come back in the caller's sortOrder.
    Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);

    // Observers of this cursor are notified by the notifyChange calls on eventDates inserts,
    // updates and deletes.
    c.setNotificationUri(getContext().getContentResolver(), uri);

    return c;
  }

  public Cursor getEventDisplay(Uri uri, String[] projection, String selection, String[] selectionArgs) {

    SQLiteDatabase db = dbHelper.getReadableDatabase();
    String query;

    // The caller's selection is placed in the SQL and its arguments are bound; it must end in a
    // space, since "group by" follows with no separator.
    query = "Select " + "e." + C_EVENT_ID + ", " + "e." + C_EVENT_TITLE + ", " + "e." + C_EVENT_TEXT_TYPE + ", " + "MIN(ed." + C_EVENT_DATE + ") as newEventDate"
        + " from " + EVENTS_TABLE + " e " + " left outer join " + EVENT_DATE_TABLE + " ed on e." + C_EVENT_ID + " = ed." + C_EVENT_ID + " where " + selection
        + "group by e." + C_EVENT_ID + ", e." + C_EVENT_TITLE + ", e." + C_EVENT_TEXT_TYPE + " order by newEventDate";

    // The MIN picks the first date by text comparison. Events with no date rows get null, and
    // SQLite sorts nulls first, so those events come at the top.
    Cursor cur = db.rawQuery(query, selectionArgs);

    // The earliest date is exposed under the eventDate column name, not newEventDate.
    String[] columns = new String[] { BaseColumns._ID, C_EVENT_ID, C_EVENT_TITLE, C_EVENT_TEXT_TYPE, C_EVENT_DATE };

    int iRec = 0;
    MatrixCursor matrixCursor = new MatrixCursor(columns);
    for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
      matrixCursor.addRow(new String[] { Integer.toString(iRec), cur.getString(0), cur.getString(1), cur.getString(2), cur.getString(3) });

      iRec = iRec + 1;
    }

    cur.close();
    return matrixCursor;
  }

  /**
   * Unlike getEvents, this honours the caller's sortOrder; GET_TICKET_ORDER_BY is the ordering
   * defined for it.
   */
  public Cursor getTickets(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

    SQLiteDatabase db = dbHelper.getReadableDatabase();
    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

    qb.setTables(TICKET_TABLE);

    Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);

    c.setNotificationUri(getContext().getContentResolver(), uri);

    return c;
  }

  /**
   * A direct read of the images table with no ordering and no notification URI; getSmallImages
   * below reads simages the same way.
   */
  public Cursor getImages(String[] projection, String selection, String[] selectionArgs) {

    SQLiteDatabase db = dbHelper.getReadableDatabase();
    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

    qb.setTables(IMAGE_TABLE);

    Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, null);

    return c;
  }

  public Cursor getSmallImages(String[] projection, String selection, String[] selectionArgs) {

    SQLiteDatabase db = dbHelper.getReadableDatabase();
    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

    qb.setTables(SMALL_IMAGE_TABLE);

    Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, null);

    return c;
  }

  public Cursor getErrorLog(Uri uri, String[] projection, String selection, String[] selectionArgs) {

    SQLiteDatabase db = dbHelper.getReadableDatabase();
    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

    qb.setTables(LOG_TABLE);

    // Always newest first via GET_LOG_ORDER_BY, whatever the caller asks for.
    Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, GET_LOG_ORDER_BY);

    c.setNotificationUri(getContext().getContentResolver(), uri);

    return c;
  }

  /**
   * No ordering is applied; callers select one parameter with WHERE_PARAM and its id.
   */
  public Cursor getParams(String[] projection, String selection, String[] selectionArgs) {

    SQLiteDatabase db = dbHelper.getReadableDatabase();
    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

    qb.setTables(PARAM_TABLE);

    Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, null);

    return c;
  }

  /**
   * Builds 26 rows, with _id "0" to "25" paired with "A" to "Z". The row is added before the bound
   * check, so alphabetChars must not be empty.
   */
  public Cursor getAlphabet() {
    boolean iPass;

    int iRec = 0;

    String[] columns = new String[] { BaseColumns._ID, C_ALPHABET_NAME };

    MatrixCursor matrixCursor = new MatrixCursor(columns);

    iPass = true;

    iRec = 0;
    while (iPass) {
      matrixCursor.addRow(new String[] { Integer.toString(iRec), alphabetChars[iRec] });
      iRec = iRec + 1;
      if (iRec >= alphabetChars.length) {
        iPass = false;
      }
    }
    return matrixCursor;
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    int count = 0;
    // Paths with no branch here, such as artists, simages and alphabet, delete nothing and return
    // 0.
    switch (uriMatcher.match(uri)) {
    case COLLECTIONS:
      count = deleteCollection(uri, selection, selectionArgs);
      break;
    case COLLECTIONNOTES:
      count = deleteCollectionNotes(uri, selection, selectionArgs);
      break;
    case EVENTS:
      count = deleteEvent(uri, selection, selectionArgs);
      break;
    case EVENT_DATES:
      count = deleteEventDate(uri, selection, selectionArgs);
      break;
    case TICKETS:
      count = deleteTicket(uri, selection, selectionArgs);
      break;
    case IMAGES:
      count = deleteImage(uri, selection, selectionArgs);
      break;
    case SCREENS:
      count = deleteScreen(uri, selection, selectionArgs);
      break;
    case ERRORLOG:
      count = deleteLog(uri);
      break;
    case PARAMS:
      count = deleteParams(uri);
      break;
    }
    return count;
  }

  public int deleteCollection(Uri uri, String selection, String[] selectionArgs) {

    SQLiteDatabase db = dbHelper.getWritableDatabase();

    // A null selection deletes every row, as SQLiteDatabase.delete does with no where clause.
    int count = db.delete(COLLECTION_TABLE, selection, selectionArgs);
    // Notifies on the table URI even when no row was removed.
    getContext().getContentResolver().notifyChange(uri, null);

    return count;
  }

  public int deleteCollectionNotes(Uri uri, String selection, String[] selectionArgs) {

    SQLiteDatabase db = dbHelper.getWritableDatabase();

    int count = db.delete(COLLECTION_NOTES_TABLE, selection, selectionArgs);
    getContext().getContentResolver().notifyChange(uri, null);

    return count;
  }

  public int deleteScreen(Uri uri, String selection, String[] selectionArgs) {

    SQLiteDatabase db = dbHelper.getWritableDatabase();

    int count = db.delete(SCREEN_TABLE, selection, selectionArgs);
    getContext().getContentResolver().notifyChange(uri, null);

    return count;
  }

  public int deleteEvent(Uri uri, String selection, String[] selectionArgs) {

    SQLiteDatabase db = dbHelper.getWritableDatabase();

    int count = db.delete(EVENTS_TABLE, selection, selectionArgs);
    getContext().getContentResolver().notifyChange(uri, null);

    return count;
  }

  public int deleteEventDate(Uri uri, String selection, String[] selectionArgs) {

    SQLiteDatabase db = dbHelper.getWritableDatabase();

    int count = db.delete(EVENT_DATE_TABLE, selection, selectionArgs);
    getContext().getContentResolver().notifyChange(uri, null);

    return count;
  }

  public int deleteTicket(Uri uri, String selection, String[] selectionArgs) {

    SQLiteDatabase db = dbHelper.getWritableDatabase();

    int count = db.delete(TICKET_TABLE, selection, selectionArgs);
    getContext().getContentResolver().notifyChange(uri, null);

    return count;
  }

  public int deleteImage(Uri uri, String selection, String[] selectionArgs) {

    SQLiteDatabase db = dbHelper.getWritableDatabase();

    // Returns the removed-row count without sending a change notification.
    int count = db.delete(IMAGE_TABLE, selection, selectionArgs);

    return count;
  }

  public int deleteLog(Uri uri) {

    SQLiteDatabase db = dbHelper.getWritableDatabase();

    // Ignores any selection and empties the whole log.
    int count = db.delete(LOG_TABLE, null, null);
    getContext().getContentResolver().notifyChange(uri, null);

    return count;
  }

  public int deleteParams(Uri uri) {

    SQLiteDatabase db = dbHelper.getWritableDatabase();

    // Ignores any selection and removes every parameter, the separator row included.
    int count = db.delete(PARAM_TABLE, null, null);
    getContext().getContentResolver().notifyChange(uri, null);

    return count;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

    int count = 0;
    // Unmatched URIs, and tables without a branch such as artists and images, update nothing and
    // return 0.
    switch (uriMatcher.match(uri)) {
    case COLLECTIONS:
      count = updateCollection(uri, values, selection, selectionArgs);
      break;
    case SCREENS:
      count = updateScreen(uri, values, selection, selectionArgs);
      break;
    case COLLECTIONNOTES:
      count = updateCollectionNotes(uri, values, selection, selectionArgs);
      break;
    case EVENT_DATES:
      count = updateEventDates(uri, values, selection, selectionArgs);
      break;
    case EVENTS:
      count = updateEvent(uri, values, selection, selectionArgs);
      break;
    case TICKETS:
      count = updateTicket(uri, values, selection, selectionArgs);
      break;
    case PARAMS:
      count = updateParam(uri, values, selection, selectionArgs);
      break;

    default:
      break;
    }
    return count;
  }

  public int updateCollection(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

    SQLiteDatabase db = dbHelper.getWritableDatabase();
    // CONFLICT_IGNORE skips any row whose new values would break a constraint rather than failing
    // the statement, and the returned count excludes skipped rows. Observers are told only when at
    // least one row changed.
    int count = db.updateWithOnConflict(COLLECTION_TABLE, values, selection, selectionArgs, SQLiteDatabase.CONFLICT_IGNORE);
    if (count > 0) {
      getContext().getContentResolver().notifyChange(uri, null);
    }

    return count;
  }

  public int updateCollectionNotes(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

    SQLiteDatabase db = dbHelper.getWritableDatabase();
    int count = db.updateWithOnConflict(COLLECTION_NOTES_TABLE, values, selection, selectionArgs, SQLiteDatabase.CONFLICT_IGNORE);
    if (count > 0) {
      getContext().getContentResolver().notifyChange(uri, null);
    }

    return count;
  }

  public int updateScreen(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

    SQLiteDatabase db = dbHelper.getWritableDatabase();
    // Here the constraint that matters is the unique screenId: an update giving a screen another
    // screen's id leaves that row unchanged.
    int count = db.updateWithOnConflict(SCREEN_TABLE, values, selection, selectionArgs, SQLiteDatabase.CONFLICT_IGNORE);
    if (count > 0) {
      getContext().getContentResolver().notifyChange(uri, null);
    }

    return count;
  }

  public int updateEvent(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

    SQLiteDatabase db = dbHelper.getWritableDatabase();
    int count = db.updateWithOnConflict(EVENTS_TABLE, values, selection, selectionArgs, SQLiteDatabase.CONFLICT_IGNORE);
    if (count > 0) {
      getContext().getContentResolver().notifyChange(uri, null);
    }

    return count;
  }

  public int updateEventDates(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

    SQLiteDatabase db = dbHelper.getWritableDatabase();
    int count = db.updateWithOnConflict(EVENT_DATE_TABLE, values, selection, selectionArgs, SQLiteDatabase.CONFLICT_IGNORE);
    if (count > 0) {
      getContext().getContentResolver().notifyChange(uri, null);
    }

    return count;
  }

  public int updateTicket(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

    SQLiteDatabase db = dbHelper.getWritableDatabase();
    int count = db.updateWithOnConflict(TICKET_TABLE, values, selection, selectionArgs, SQLiteDatabase.CONFLICT_IGNORE);
    if (count > 0) {
      getContext().getContentResolver().notifyChange(uri, null);
    }

    return count;
  }

  public int updateParam(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

    SQLiteDatabase db = dbHelper.getWritableDatabase();
    int count = db.updateWithOnConflict(PARAM_TABLE, values, selection, selectionArgs, SQLiteDatabase.CONFLICT_IGNORE);
    if (count > 0) {
      getContext().getContentResolver().notifyChange(uri, null);
    }

    return count;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {

    Uri _uri = null;

    // Unmatched URIs, including params and alphabet, insert nothing and return null.
    switch (uriMatcher.match(uri)) {
    case COLLECTIONS:
      _uri = insertCollectionRow(values);
      break;
    case COLLECTIONNOTES:
      _uri = insertCollectionNotesRow(values);
      break;
    case ARTISTS:
      _uri = insertArtistRow(values);
      break;
    case SCREENS:
      _uri = insertScreenRow(values);
      break;
    case EVENTS:
      _uri = insertEventRow(values);
      break;
    case EVENT_DATES:
      _uri = insertEventDateRow(values);
      break;
    case TICKETS:
      _uri = insertTicketRow(values);
      break;
    case IMAGES:
      _uri = insertImageRow(values);
      break;
    case SMALL_IMAGES:
      _uri = insertSmallImageRow(values);
      break;
    case ERRORLOG:
      _uri = insertLogRow(values);
      break;
    }

    return _uri;
  }

  public Uri insertCollectionRow(ContentValues values) {

    // Collections
    SQLiteDatabase db = dbHelper.getWritableDatabase();

    // insert returns -1 on failure, which leads to a null result. On success the row id is
    // appended to the table URI, so row 7 gives the collections URI plus "/7".
    long rowID = db.insert(COLLECTION_TABLE, null, values);
    if (rowID > -1) {
      // Return a URI to the newly added row on success
      Uri uri = ContentUris.withAppendedId(CONTENT_URI, rowID);
      getContext().getContentResolver().notifyChange(uri, null);
      return uri;
    }
    return null;
  }

  public Uri insertCollectionNotesRow(ContentValues values) {

    // Collection notes
    SQLiteDatabase db = dbHelper.getWritableDatabase();

    long rowID = db.insert(COLLECTION_NOTES_TABLE, null, values);
    if (rowID > -1) {
      // Return a URI to the newly added row on success
      Uri uri = ContentUris.withAppendedId(COLLECTION_NOTES, rowID);
      getContext().getContentResolver().notifyChange(uri, null);
      return uri;
    }
    return null;
  }

  public Uri insertArtistRow(ContentValues values) {

    // Artists
    SQLiteDatabase db = dbHelper.getWritableDatabase();

    long rowID = db.insert(ARTIST_TABLE, null, values);
    if (rowID > -1) {
      // Return a URI to the newly added row on success
      Uri uri = ContentUris.withAppendedId(ARTIST_URI, rowID);
      getContext().getContentResolver().notifyChange(uri, null);
      return uri;
    }
    return null;
  }

  public Uri insertScreenRow(ContentValues values) {

    // Screens
    SQLiteDatabase db = dbHelper.getWritableDatabase();

    long rowID = db.insert(SCREEN_TABLE, null, values);
    if (rowID > -1) {
      // Return a URI to the newly added row on success
      Uri uri = ContentUris.withAppendedId(SCREEN_CONTENT_URI, rowID);
      getContext().getContentResolver().notifyChange(uri, null);
      return uri;
    }
    return null;
  }

  public Uri insertEventRow(ContentValues values) {

    // Events
    SQLiteDatabase db = dbHelper.getWritableDatabase();

    long rowID = db.insert(EVENTS_TABLE, null, values);
    if (rowID > -1) {
      // Return a URI to the newly added row on success
      Uri uri = ContentUris.withAppendedId(EVENT_CONTENT_URI, rowID);
      getContext().getContentResolver().notifyChange(uri, null);
      return uri;
    }
    return null;
  }

  public Uri insertEventDateRow(ContentValues values) {

    // Event dates
    SQLiteDatabase db = dbHelper.getWritableDatabase();

    long rowID = db.insert(EVENT_DATE_TABLE, null, values);
    if (rowID > -1) {
      // Return a URI to the newly added row on success
      Uri uri = ContentUris.withAppendedId(EVENT_DATES_CONTENT_URI, rowID);
      getContext().getContentResolver().notifyChange(uri, null);
      return uri;
    }
    return null;
  }

  public Uri insertTicketRow(ContentValues values) {

    // Ticket rows
    SQLiteDatabase db = dbHelper.getWritableDatabase();

    long rowID = db.insert(TICKET_TABLE, null, values);
    if (rowID > -1) {
      // Return a URI to the newly added row on success
      Uri uri = ContentUris.withAppendedId(TICKET_CONTENT_URI, rowID);
      getContext().getContentResolver().notifyChange(uri, null);
      return uri;
    }
    return null;
  }

  public Uri insertImageRow(ContentValues values) {

    // Image rows
    SQLiteDatabase db = dbHelper.getWritableDatabase();

    long rowID = db.insert(IMAGE_TABLE, null, values);

    if (rowID > -1) {
      // Return a URI to the newly added row on success
      Uri uri = ContentUris.withAppendedId(IMAGES_CONTENT_URI, rowID);

      getContext().getContentResolver().notifyChange(uri, null);
      return uri;
    }
    return null;
  }

  public Uri insertSmallImageRow(ContentValues values) {

    // Small image rows
    SQLiteDatabase db = dbHelper.getWritableDatabase();

    long rowID = db.insert(SMALL_IMAGE_TABLE, null, values);

    if (rowID > -1) {
      // Return a URI to the newly added row on success
      Uri uri = ContentUris.withAppendedId(SMALL_IMAGES_URI, rowID);

      getContext().getContentResolver().notifyChange(uri, null);
      return uri;
    }
    return null;
  }

  public Uri insertLogRow(ContentValues values) {

    // Error log
    SQLiteDatabase db = dbHelper.getWritableDatabase();

    long rowID = db.insert(LOG_TABLE, null, values);
    if (rowID > -1) {
      // Return a URI to the newly added row on success
      Uri uri = ContentUris.withAppendedId(LOG_CONTENT_URI, rowID);
      getContext().getContentResolver().notifyChange(uri, null);
      return uri;
    }
    return null;
  }

  @Override
  public String getType(Uri uri) {
    // Only the collections URI has a declared MIME type; any other URI makes this throw
    // IllegalArgumentException.
    switch (uriMatcher.match(uri)) {
    case COLLECTIONS:
      return "vnd.android.cursor.dir/vnd.veltelix.basic";
    default:
      throw new IllegalArgumentException("Unsupported URI: " + uri);
    }
  }

  /**
   * An inner class, so its callbacks can reach the provider's populateTables and start
   * updateSmallImages.
   */
  public class DbHelper extends SQLiteOpenHelper {

    Context mContext;

    public DbHelper(Context context) {
      // The name and version given here decide whether SQLiteOpenHelper calls onCreate, onUpgrade
      // or neither when the database is first opened.
      super(context, DATABASE_NAME, null, DATABASE_VERSION);
      mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

      try {
        // Tables are created before populateTables runs, because it inserts into params, screens,
        // artists, collections, notes and the log.
        db.execSQL(COLLECTION_TABLE_CREATE);
        db.execSQL(COLLECTION_NOTES_TABLE_CREATE);
        db.execSQL(ARTIST_TABLE_CREATE);
        db.execSQL(SCREEN_TABLE_CREATE);
        db.execSQL(EVENTS_TABLE_CREATE);
        db.execSQL(EVENT_DATE_TABLE_CREATE);
        db.execSQL(TICKET_TABLE_CREATE);
        db.execSQL(IMAGE_TABLE_CREATE);
        db.execSQL(SMALL_IMAGE_TABLE_CREATE);
        db.execSQL(SMALL_IMAGE_INDEX_CREATE);
        db.execSQL(LOG_TABLE_CREATE);
        db.execSQL(PARAM_TABLE_CREATE);
        populateTables(db, mContext);

        // Started after the load so that the collections and screens it joins already hold rows.
        // Its query and inserts go back through this provider by URI.
        updateSmallImages makeSmallImage = new updateSmallImages();
        makeSmallImage.execute();

      } catch (SQLException e) {
        e.printStackTrace();
      }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      // Every table is dropped whatever the old and new versions are, discarding edits, log
      // entries and parameters. onCreate then rebuilds everything from the resources, and dropping
      // a table removes its indexes too.
      db.execSQL("DROP TABLE IF EXISTS " + COLLECTION_TABLE);
      db.execSQL("DROP TABLE IF EXISTS " + COLLECTION_NOTES_TABLE);
      db.execSQL("DROP TABLE IF EXISTS " + ARTIST_TABLE);
      db.execSQL("DROP TABLE IF EXISTS " + SCREEN_TABLE);
      db.execSQL("DROP TABLE IF EXISTS " + EVENTS_TABLE);
      db.execSQL("DROP TABLE IF EXISTS " + EVENT_DATE_TABLE);
      db.execSQL("DROP TABLE IF EXISTS " + TICKET_TABLE);
      db.execSQL("DROP TABLE IF EXISTS " + IMAGE_TABLE);
      db.execSQL("DROP TABLE IF EXISTS " + SMALL_IMAGE_TABLE);
      db.execSQL("DROP TABLE IF EXISTS " + LOG_TABLE);
      db.execSQL("DROP TABLE IF EXISTS " + PARAM_TABLE);
      onCreate(db);
    }
  }
}
