/*
 * DataInput is the background service that downloads the events data from the events site. It
 * reads the events file (parameter 7 folder, parameter 2 file) and the event images (parameter 8
 * folder), then replaces the rows of the events, eventdates, tickets and images tables. The last
 * event number (parameter 3 file) and today's date are stored in parameters 6 and 5. The work runs
 * on the IntentService worker thread, which stops the service when it is done. A failure is logged
 * and the old rows are kept.
 *
 * Events file lines, fields split by the separator parameter (11):
 *   E|eventId|eventType|eventTextType|eventTitle|eventDesc1|eventDesc2|eventDesc3|eventDesc4
 *   D|eventId|dateId|eventDate|eventDateEnd|eventTimeStart|eventTimeEnd
 *   T|eventId|orderNo|ticketDesc|ticketCost
 * Each event has the images eventId_S.jpg (lists) and eventId_L.jpg (event page).
 */
package org.veltelix.barber;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Pattern;

/**
 * Downloads the events data in the background on the IntentService worker thread, one start
 * request at a time. The intent's contents are not read, so every start does the full download.
 */
public class DataInput extends IntentService {
    /**
     * Serves as the worker thread name passed to super and as the process name of every log row
     * this service writes; the tests read that name back from the log.
     */
    private static final String TAG = "DataInput";

    public DataInput() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ArrayList<ContentValues> events = new ArrayList<>();
        ArrayList<ContentValues> dates = new ArrayList<>();
        ArrayList<ContentValues> tickets = new ArrayList<>();
        ArrayList<ContentValues> images = new ArrayList<>();
        // Assigned only inside the try and read only after it; the return in the catch keeps it
        // definitely assigned where it is used.
        String lastEventNo;

        try {
            String fileDirectory = MyImageMap.getParameter(DataContentProvider.P_INPUT_FILE_DIRECTORY);
            String imageDirectory = MyImageMap.getParameter(DataContentProvider.P_IMAGE_FILE_DIRECTORY);
            String eventsFile = MyImageMap.getParameter(DataContentProvider.P_INP_EVENTS_FILE);
            // With no events-file parameter, the default name from DataContentProvider is used.
            if (eventsFile == null) {
                eventsFile = DataContentProvider.P_EVENT_FILE;
            }
            // quote makes split match the separator literally; a bare "|" as a regex is an
            // alternation of two empty patterns and would split the line between every character.
            String separator = Pattern.quote(MyImageMap.getParameter(DataContentProvider.P_SEPARATOR));

            // The first non-empty line of the reference file is trimmed and parsed, so " 007 " is
            // stored as "7". Text such as an HTML error page throws NumberFormatException, and a
            // file with no lines throws IndexOutOfBoundsException; both land in the catch, so
            // parameter 6 keeps its old value.
            lastEventNo = String.valueOf(Integer.parseInt(readLines(fileDirectory + MyImageMap.getParameter(DataContentProvider.P_INP_EVENTS_REF_FILE)).get(0).trim()));

            // Read every record and image first, so a failure part way leaves the old rows alone.
            for (String line : readLines(fileDirectory + eventsFile)) {
                // The limit -1 keeps trailing empty fields. "T|E001|1|Adult|" then gives five
                // fields with f[4] empty; without it there would be four, and f[4] would throw.
                String[] f = line.split(separator, -1);
                ContentValues values = new ContentValues();
                // Lines whose first field is not E, D or T are skipped. A known type with too few
                // fields throws ArrayIndexOutOfBoundsException, which abandons the whole download.
                switch (f[0]) {
                    case "E":
                        values.put(DataContentProvider.C_EVENT_ID, f[1]);
                        values.put(DataContentProvider.C_EVENT_TYPE, f[2]);
                        values.put(DataContentProvider.C_EVENT_TEXT_TYPE, f[3]);
                        values.put(DataContentProvider.C_EVENT_TITLE, f[4]);
                        values.put(DataContentProvider.C_EVENT_DESC_1, f[5]);
                        values.put(DataContentProvider.C_EVENT_DESC_2, f[6]);
                        values.put(DataContentProvider.C_EVENT_DESC_3, f[7]);
                        values.put(DataContentProvider.C_EVENT_DESC_4, f[8]);
                        events.add(values);
                        // Both images are fetched when the event line is read, so a missing or
                        // unreachable image file abandons the download just as a bad line does.
                        for (String imageType : new String[] { DataContentProvider.P_SMALL_EVENT_IMAGE, DataContentProvider.P_LARGE_EVENT_IMAGE }) {
                            ContentValues image = new ContentValues();
                            image.put(DataContentProvider.C_EVENT_ID, f[1]);
                            image.put(DataContentProvider.C_IMAGE_TYPE, imageType);
                            image.put(DataContentProvider.C_IMAGE, readBytes(imageDirectory + f[1] + "_" + imageType + DataContentProvider.jpgFileExtensions));
                            images.add(image);
                        }
                        break;
                    case "D":
                        values.put(DataContentProvider.C_EVENT_ID, f[1]);
                        values.put(DataContentProvider.C_DATE_ID, f[2]);
                        values.put(DataContentProvider.C_EVENT_DATE, f[3]);
                        values.put(DataContentProvider.C_EVENT_DATE_END, f[4]);
                        values.put(DataContentProvider.C_EVENT_TIME_START, f[5]);
                        values.put(DataContentProvider.C_EVENT_TIME_END, f[6]);
                        dates.add(values);
                        break;
                    case "T":
                        values.put(DataContentProvider.C_EVENT_ID, f[1]);
                        values.put(DataContentProvider.C_ORDER_NO, f[2]);
                        values.put(DataContentProvider.C_TICKET_DESC, f[3]);
                        values.put(DataContentProvider.C_TICKET_COST, f[4]);
                        tickets.add(values);
                        break;
                }
            }
        } catch (Exception e) {
            // Only the log row is written. The tables and parameters 5 and 6 stay as they were, so
            // a later start checks and downloads again.
            MyImageMap.outputLogEntry(TAG, String.format(getString(R.string.error18), e.toString()));
            return;
        }

        ContentResolver cr = getContentResolver();
        // Images are written last. Code that waits for the image rows can therefore rely on the
        // event, date and ticket tables already being filled.
        replaceRows(cr, DataContentProvider.EVENT_CONTENT_URI, events);
        replaceRows(cr, DataContentProvider.EVENT_DATES_CONTENT_URI, dates);
        replaceRows(cr, DataContentProvider.TICKET_CONTENT_URI, tickets);
        replaceRows(cr, DataContentProvider.IMAGES_CONTENT_URI, images);

        // Reached only after every table has been replaced, so parameter 6 matches the rows now
        // stored.
        MyImageMap.updateParameter(DataContentProvider.P_INPUT_EVENT_NO, lastEventNo);
        // Today's local date in the default time zone, for example 2027-03-06.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        MyImageMap.updateParameter(DataContentProvider.P_INPUT_EVENT_DATE, formatter.format(Calendar.getInstance().getTime()));

        // The counts go in the order events, dates, tickets, images; with three events the image
        // count is six, two per event.
        MyImageMap.outputLogEntry(TAG, String.format(getString(R.string.message12), events.size(), dates.size(), tickets.size(), images.size()));
    }

    /**
     * Deletes every row of the table (null selection), then inserts the new rows one at a time.
     * Rows missing from the file, such as a dropped event, disappear, and an empty list leaves the
     * table empty.
     */
    private static void replaceRows(ContentResolver cr, Uri uri, ArrayList<ContentValues> rows) {
        cr.delete(uri, null, null);
        for (ContentValues values : rows) {
            cr.insert(uri, values);
        }
    }

    /**
     * address is a full URL string, so the directory parameters hold URL prefixes. Lines are
     * decoded as UTF-8 and empty lines are dropped, which keeps blank lines out of the switch and
     * makes get(0) above the first non-empty line.
     */
    private static ArrayList<String> readLines(String address) throws IOException {
        ArrayList<String> lines = new ArrayList<>();
        // try-with-resources closes the stream both on success and when a read throws.
        try (InputStream in = new URL(address).openConnection().getInputStream()) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.length() > 0) {
                    lines.add(line);
                }
            }
        }
        return lines;
    }

    /**
     * Reads the whole response into memory in 8192-byte chunks and returns it as one array for the
     * image column.
     */
    private static byte[] readBytes(String address) throws IOException {
        try (InputStream in = new URL(address).openConnection().getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
