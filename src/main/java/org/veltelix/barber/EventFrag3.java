/*
 * Builds an event page that shows the title, the fourth description and a page counter above a
 * list of ticket types with their costs. onCreate copies the resolver and event id from
 * NewEventDisplay into static fields. onActivityCreated then queries the ticket table for that
 * event and binds the cursor through the inner EventTicketCursorAdapter, which turns each row into
 * a description and a cost line. onDestroyView closes that cursor by swapping it out. The
 * LoaderCallbacks methods build the same query as a CursorLoader and pass results to the
 * eventTicketAdapter field.
 */
package org.veltelix.barber;

import android.app.LoaderManager;
import android.content.ContentResolver;
import android.content.Context;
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
import android.widget.ListView;
import android.widget.TextView;

public class EventFrag3 extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    int mPageNo;

    /**
     * Static, so all EventFrag3 instances share these values; each onCreate overwrites mEventId
     * and mCr.
     */
    private static String mEventId;
    private static String mDesc1;
    private static String mDesc2;
    private static String mDesc3;
    private static String mDesc4;
    private static String mDesc5;
    private static String mTitle;
    private static ContentResolver mCr;

    private static final int LOADER_ID = 1;

    ListView listEntries;
    EventTicketCursorAdapter eventTicketAdapter;

    // Columns retrieved for each ticket.
    private static final String[] EVENT_TICKET_PROJECTION = new String[]{
            "_id",
            "eventId",
            "orderNo",
            "ticketDesc",
            "ticketCost"
    };

    static EventFrag3 newInstance(int num) {
        EventFrag3 f = new EventFrag3();

        // Supply num input as an argument.
        Bundle args = new Bundle();
        // One-based page number: newInstance(2) stores 3 and the counter reads "3/N".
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
     * Shows the event title, fourth description and page number.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.eventdisplay3, container, false);
        TextView title = (TextView) v.findViewById(R.id.screenTitle);
        TextView desc = (TextView) v.findViewById(R.id.textdesc4);
        title.setText(NewEventDisplay.getEventTitle());
        // Description 4 goes through the one-argument fromHtml form on every API level.
        desc.setText(Html.fromHtml(NewEventDisplay.getEventDesc(4)));
        TextView eventPage = (TextView) v.findViewById(R.id.screenPage);
        eventPage.setText(mPageNo + "/" + NewEventDisplay.getTotalPages());
        return v;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The query runs synchronously; because it is filtered to one eventId, sorting by eventId
        // then orderNo lists the tickets in orderNo order.
        super.onActivityCreated(savedInstanceState);
        String[] args = new String[]{mEventId};
        Cursor c = mCr.query(DataContentProvider.TICKET_CONTENT_URI, EVENT_TICKET_PROJECTION,
                "eventId = ? ", args, "eventId, orderNo ASC ");
        // The adapter is a non-static inner class, so it is created against this fragment
        // instance; flags 0 means it does not watch the table for changes.
        setListAdapter(new EventTicketCursorAdapter(NewEventDisplay.getEventContext(), c, 0));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the ticket cursor that onActivityCreated opened for this view.
        ((CursorAdapter) getListAdapter()).changeCursor(null);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Ignores its parameters and repeats the ticket query from onActivityCreated.
        String[] sargs = new String[]{mEventId};
        return new CursorLoader(
                NewEventDisplay.getEventContext(),
                DataContentProvider.TICKET_CONTENT_URI,
                EVENT_TICKET_PROJECTION,
                "eventId = ? ",
                sargs,
                "eventId, orderNo ASC ");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Only LOADER_ID (1) is handled; swapCursor hands over the new cursor without closing the
        // old one.
        if (loader.getId() == LOADER_ID) {
            eventTicketAdapter.swapCursor(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Clears the adapter's cursor so it no longer reads one the loader is releasing.
        eventTicketAdapter.swapCursor(null);
    }

    /**
     * Adapter for the ticket list: newView inflates one roweventticket row, and bindView fills
     * that row from the cursor's current position.
     */
    protected class EventTicketCursorAdapter extends CursorAdapter {
        private static final String TAG = "EventTicketCursorAdapter";
        private LayoutInflater cursorInflater;

        public EventTicketCursorAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
            cursorInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        // The newView method is used to inflate a new view and return it,
        // you don't bind any data to the view at this point.
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return cursorInflater.inflate(R.layout.roweventticket, parent, false);
        }

        // The bindView method is used to bind all data to a given view
        // such as setting the text on a TextView.
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            TextView ticketDesc;
            TextView ticketCost;
            String textDesc;
            String textCost;

            // Columns are found by name on every bind, so ticketDesc and ticketCost must stay in
            // EVENT_TICKET_PROJECTION.
            final int descCol = cursor.getColumnIndex("ticketDesc");
            textDesc = cursor.getString(descCol);
            ticketDesc = (TextView) view.findViewById(R.id.ticketDesc);
            ticketDesc.setText(textDesc);

            final int costCol = cursor.getColumnIndex("ticketCost");
            textCost = cursor.getString(costCol);
            ticketCost = (TextView) view.findViewById(R.id.ticketCost);
            // The cost is read as text and shown as stored after a pound sign; a stored value of
            // 12.50 is displayed as a pound sign followed by 12.50.
            ticketCost.setText("\u00A3" + textCost);

        }

    }

}
