/*
 * Binds each cursor row's eventDate, eventTimeStart and eventTimeEnd columns to a roweventdate
 * item. Dates are shown reformatted from YYYYMMDD to DD/MM/YYYY, and times from HHMM to HH:MM.
 * Unlike DisplayEvents' version, both converters return null instead of throwing on null or
 * too-short input.
 */
package org.veltelix.barber;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

public class EventDateCursorAdapter extends CursorAdapter {
	
	private static final String TAG = "ScreensCursorAd";
    private LayoutInflater cursorInflater;

    public EventDateCursorAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
        cursorInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }
 
    // The newView method is used to inflate a new view and return it
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
    	
    	return cursorInflater.inflate(R.layout.roweventdate, parent, false);        

    }
 
    // The bindView method is used to bind all data to a given view
    // such as setting the text on a TextView.
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
  
    	
		// Set the data source for the event date details in each row.
    	// Display date
        String rowDate = cursor.getString(
    	       cursor.getColumnIndex("eventDate") );		                  	
        TextView tvDate = (TextView) view.findViewById(R.id.eventDate);                  	
        // convertDate returns null for a null or short value, and that null is passed straight to
        // setText.
        tvDate.setText(convertDate(rowDate));

    	// Display start time
        String rowStartTime = cursor.getString(
    	       cursor.getColumnIndex("eventTimeStart") );     		
        TextView tvStartTime = (TextView) view.findViewById(R.id.eventTimeStart);
        tvStartTime.setText(convertTime(rowStartTime));


    	// Display end time
        String rowEndTime = cursor.getString(
    	       cursor.getColumnIndex("eventTimeEnd") );		                  
        TextView tvEndTime = (TextView) view.findViewById(R.id.eventTimeEnd);
        tvEndTime.setText(convertTime(rowEndTime));

    }
    
	/**
	 * The length check needs at least eight characters, so the substrings cannot run past the end;
	 * anything after the eighth character is ignored.
	 */
	private String convertDate(String s) {
    	// Converts date from the format YYYYMMDD to DD/MM/YYYY
    	
    	if ((s != null) && (s.length() > 7)) {
    	
	    	return s.substring(6, 8) + "/" + s.substring(4, 6) + "/" + s.substring(0, 4);

    	}
    	
    	return null;
    	
    }
    

	/**
	 * Needs at least four characters, so "0930" becomes "09:30"; anything after the fourth is
	 * dropped, and null or shorter input returns null.
	 */
	private String convertTime(String s) {
    	// Converts time from the format HHMM to HH:MM
    	
    	if ((s != null) && (s.length() > 3)) {
    		
    		return s.substring(0, 2) + ":" + s.substring(2, 4);
    		
    	}
    	
    	return null;
    	
    }
    

}
