/*
 * Builds an event page that shows the title, the third description and a page counter above a list
 * of the event's dates. onCreate copies the resolver and event id from NewEventDisplay into static
 * fields. onActivityCreated then queries the event-dates table with them and gives the cursor to
 * an EventDateCursorAdapter, and onDestroyView closes that cursor. The LoaderCallbacks methods
 * describe the same query as a CursorLoader and pass its results to the eventDateAdapter field.
 */
package org.veltelix.barber;

import android.app.LoaderManager;
import android.content.ContentResolver;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

public class EventFrag2 extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    int mPageNo;

    /**
     * Static and shared by every EventFrag2 instance; the latest onCreate decides which event is
     * queried.
     */
    private static String mEventId;
    private static ContentResolver mCr;

    private static final int LOADER_ID = 1;

    EventDateCursorAdapter eventDateAdapter;

    // Columns retrieved for each event date.
    private static final String[] EVENT_DATES_PROJECTION = new String[]{
            "_id",
            "eventId",
            "dateId",
            "eventDate",
            "eventTimeStart",
            "eventTimeEnd"
    };

    static EventFrag2 newInstance(int num) {
        EventFrag2 f = new EventFrag2();

        // Supply num input as an argument.
        Bundle args = new Bundle();
        // Stored one-based, so newInstance(0) gives page 1.
        args.putInt("num", num + 1);
        f.setArguments(args);

        return f;
    }

    /**
     * When creating, retrieve this instance's number from its arguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCr = NewEventDisplay.getEventContentResolver();
        mEventId = NewEventDisplay.getEventId();
        mPageNo = getArguments() != null ? getArguments().getInt("num") : 1;
    }

    /**
     * Shows the event title, third description and page number.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.eventdisplay2, container, false);
        TextView title = (TextView) v.findViewById(R.id.screenTitle);
        TextView desc = (TextView) v.findViewById(R.id.textdesc3);
        title.setText(NewEventDisplay.getEventTitle());
        // Uses only the one-argument fromHtml form, with no API-level branch as in the first page.
        desc.setText(Html.fromHtml(NewEventDisplay.getEventDesc(3)));
        TextView eventPage = (TextView) v.findViewById(R.id.screenPage);
        eventPage.setText(mPageNo + "/" + NewEventDisplay.getTotalPages());
        return v;
    }


    /**
     * The query runs synchronously here; rows are sorted by eventDate, then by eventTimeStart.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String[] args = new String[]{mEventId};

        Cursor c = mCr.query(DataContentProvider.EVENT_DATES_CONTENT_URI, EVENT_DATES_PROJECTION,
                "eventId = ? ", args, "eventDate, eventTimeStart ASC ");
        // Flags 0 registers no content observer, so the list does not refresh when the table
        // changes until a new cursor is set.
        setListAdapter(new EventDateCursorAdapter(NewEventDisplay.getEventContext(), c, 0));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the dates cursor that onActivityCreated opened for this view.
        ((CursorAdapter) getListAdapter()).changeCursor(null);
    }

    /**
     * Ignores id and args and builds the same selection, projection and sort order that
     * onActivityCreated uses.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String[] sargs = new String[]{mEventId};
        return new CursorLoader(
                NewEventDisplay.getEventContext(),
                DataContentProvider.EVENT_DATES_CONTENT_URI,
                EVENT_DATES_PROJECTION,
                "eventId = ? ",
                sargs,
                "eventDate, eventTimeStart ASC ");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Handles only the loader with LOADER_ID (1); swapCursor, unlike changeCursor, leaves the
        // previous cursor open for the loader to manage.
        if (loader.getId() == LOADER_ID) {
            eventDateAdapter.swapCursor(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference so it stops reading a cursor the loader is releasing.
        eventDateAdapter.swapCursor(null);
    }
}
