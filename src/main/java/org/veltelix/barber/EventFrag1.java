/*
 * Builds the first page of an event display: a fragment showing the event's image, title, first
 * two descriptions and a "page/total" counter. newInstance stores a one-based page number in the
 * arguments. onCreate then copies the content resolver and event id from NewEventDisplay into
 * static fields, and onCreateView reads them, so onCreate must run first. The title, descriptions
 * and total page count come straight from NewEventDisplay's static getters, while the image is
 * fetched here by querying the images table.
 */
package org.veltelix.barber;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class EventFrag1 extends Fragment {
    int mPageNo;

    /**
     * Static, so every EventFrag1 instance shares one event id and one resolver; each onCreate
     * overwrites them with NewEventDisplay's current values.
     */
    private static String mEventId;
    private static ContentResolver mCr;
    private String mDesc1;
    private String mDesc2;
    private String mDesc3;
    private String mDesc4;

    private static final String[] EVENT_PROJECTION = {
            "_id",
            "eventId",
            "eventTitle",
            "eventDesc1",
            "eventDesc2",
            "eventDesc3",
            "eventDesc4"
    };
    private static final String[] IMAGE_PROJECTION = {
            "image"
    };

    /**
     * The caller's index is zero-based and num + 1 makes it one-based, so newInstance(0) stores 1
     * and the page shows "1/N".
     */
    static EventFrag1 newInstance(int num) {
        EventFrag1 f = new EventFrag1();

        // Supply num input as an argument.
        Bundle args = new Bundle();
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
        // Falls back to page 1 when the fragment has no arguments bundle.
        mPageNo = getArguments() != null ? getArguments().getInt("num") : 1;
    }

    /**
     * Shows the event image, title, first two descriptions and page number.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.eventdisplay1, container, false);
        ImageView ei = (ImageView)v.findViewById(R.id.eventimage);
        // getImage queries the provider synchronously while the view is being built; a null result
        // leaves the image view without a bitmap.
        ei.setImageBitmap(getImage(mEventId));
        TextView title = (TextView) v.findViewById(R.id.screenTitle);
        TextView d1 = (TextView) v.findViewById(R.id.textdesc1);
        TextView d2 = (TextView) v.findViewById(R.id.textdesc2);
        title.setText(NewEventDisplay.getEventTitle());
        // The Html.fromHtml overload that takes a mode flag exists from API 24 (N) onward; older
        // releases use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            d1.setText(Html.fromHtml(NewEventDisplay.getEventDesc(1), Html.FROM_HTML_MODE_COMPACT));
            d2.setText(Html.fromHtml(NewEventDisplay.getEventDesc(2), Html.FROM_HTML_MODE_COMPACT));
        } else {
            d1.setText(Html.fromHtml(NewEventDisplay.getEventDesc(1)));
            d2.setText(Html.fromHtml(NewEventDisplay.getEventDesc(2)));
        }
        TextView eventPage = (TextView) v.findViewById(R.id.screenPage);
        // Joins this page's number to the total, e.g. page 2 of 4 shows "2/4".
        eventPage.setText(mPageNo + "/" + NewEventDisplay.getTotalPages());
        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Selects the image row whose eventId matches and whose imageType is "L", decodes only the
     * first row's blob, and returns null when the cursor is null or empty;
     * BitmapFactory.decodeByteArray also yields null for bytes it cannot decode.
     */
    private Bitmap getImage(String eventId) {
        Bitmap bImage = null;
        String[] args = new String[]{eventId, "L"};
        Cursor c = mCr.query(DataContentProvider.IMAGES_CONTENT_URI, IMAGE_PROJECTION,
                "eventId = ? AND imageType = ? "
                , args, null);

        if (c != null && c.moveToFirst()) {
            int imageIndex = c.getColumnIndex("image");
            byte[] image = c.getBlob(imageIndex);
            bImage = BitmapFactory.decodeByteArray(image, 0, image.length);
        }
        // Runs whether or not a row was found, so the cursor is closed before the method returns.
        if (c != null) {
            c.close();
        }
        return bImage;
    }
}
