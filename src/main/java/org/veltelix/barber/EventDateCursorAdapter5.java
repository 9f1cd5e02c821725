package org.veltelix.barber;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

/**
 * List adapter for event date rows that show both a start and an end date, each reformatted from
 * the stored yyyyMMdd form.
 */
public class EventDateCursorAdapter5 extends CursorAdapter {

    private LayoutInflater cursorInflater;
    private static final String TAG = "ScreensCursorAd";

    public EventDateCursorAdapter5(Context context, Cursor c, int flags) {
        super(context, c, flags);
        cursorInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // The newView method is used to inflate a new view and return it,
    // you don't bind any data to the view at this point.
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return cursorInflater.inflate(R.layout.roweventdate5, parent, false);
    }

    // The bindView method is used to bind all data to a given view
    // such as setting the text on a TextView.
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Find fields to populate in inflated template

        TextView eventDate;
        TextView eventDateEnd;
        String startDate;
        String endDate;

        // Throws if the cursor lacks an eventDate column, since getColumnIndex then returns -1;
        // the query must project it.
        startDate = cursor.getString(cursor.getColumnIndex("eventDate"));
        eventDate = (TextView) view.findViewById(R.id.eventDate);
        eventDate.setText(convertDate(startDate));

        // The eventDateEnd column must be in the projection as well, which EventFrag5 supplies and
        // EventFrag2 does not.
        endDate = cursor.getString(cursor.getColumnIndex("eventDateEnd"));
        eventDateEnd = (TextView) view.findViewById(R.id.eventDateEnd);
        eventDateEnd.setText(convertDate(endDate));

    }

    // Converts a yyyyMMdd string to dd/MM/yyyy
    private String convertDate(String inDate) {
        String outDate;
        // Strings of eight characters or more are cut up by position, so "20240315" becomes
        // "15/03/2024"; extra trailing characters are ignored. Null or shorter input gives null,
        // which leaves the TextView empty.
        if (inDate == null || inDate.length() <= 7) {
            outDate = null;
        } else {
            outDate = inDate.substring(6, 8) + "/" + inDate.substring(4, 6) + "/" + inDate.substring(0, 4);
        }
        return outDate;
    }


}
