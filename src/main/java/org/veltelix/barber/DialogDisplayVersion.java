/*
 * Shows a dialog built from the itemversion layout with a single return button, placed near the
 * top-left of the window and sized to fit the screen. The creator passes a sender code through
 * newInstance, and pressing the button reports back to the host activity through the callback
 * interface that code selects; DetailDisplay answers by dismissing the dialog.
 */
package org.veltelix.barber;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

public class DialogDisplayVersion extends DialogFragment {
    private static final String TAG = "DialogDisplayVersion";
    /**
     * Sender codes: in dialogFinished, 1 selects EventVersionCallBack and any other value selects
     * EventCollectionCallBack.
     */
    private static final int P_MAIN_ACTIVITY = 1;
    private static final int P_SITEMAPS = 2;

    /**
     * The sender this dialog was created with.
     */
    private int mCallingEvent;

    private View itemView;

    public static DialogDisplayVersion newInstance(int callingEvent) {
        Bundle args = new Bundle();
        args.putInt("sender", callingEvent);

        DialogDisplayVersion fragment = new DialogDisplayVersion();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults to 1 when the argument is absent.
        mCallingEvent = getArguments().getInt("sender", P_MAIN_ACTIVITY);
        setCancelable(true);
    }

    @Override
    public void onStart() {
        super.onStart();

        //safety check
        AlertDialog mDialog = (AlertDialog) getDialog();
        if (mDialog == null)
            return;

        // resize the dialog to fit the display correctly
        // determine the scale and set the size in dp
        getDialog().getWindow().setGravity(Gravity.TOP | Gravity.LEFT);
        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
        // Offsets in pixels from the top-left corner set by the gravity above.
        lp.x = 30;
        lp.y = 400;
        getDialog().getWindow().setAttributes(lp);

        // resize the width of the dialog
        int mScreenWidth = MyImageMap.getScreenWidth();
        // The width is 380 dp converted to pixels, capped at the screen width minus 160 pixels: at
        // density 3.0 that gives 1140, which a 1080-pixel-wide screen cuts to 920.
        int mSizeInPx = (int) (getResources().getDisplayMetrics().density * 380);
        mSizeInPx = (mSizeInPx > mScreenWidth - 160) ? mScreenWidth - 160 : mSizeInPx;

        mDialog.getWindow().setLayout(mSizeInPx, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // get the layout inflater
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        itemView = inflater.inflate(R.layout.itemversion, null);

        // use the builder class for convenient dialog construction
        /* ** R.style.dialogstyle2 overrides the native android dialog style ** */
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.dialogstyle2);
        builder.setView(itemView);
        // Add action button
        builder.setNegativeButton(R.string.dialog_button_return, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialogFinished();
            }
        });
        return builder.create();
    }

    private void dialogFinished() {
        // The host activity must implement the interface matching the sender, or the cast throws
        // ClassCastException.
        if(mCallingEvent == P_MAIN_ACTIVITY)
            ((EventVersionCallBack) getActivity()).dialogVersionFinished();
        else
            ((EventCollectionCallBack) getActivity()).dialogVersionFinished();
    }

}
