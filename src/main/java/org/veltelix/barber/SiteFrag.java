/*
 * Hosts the site map: it inflates the sitepanel layout, finds the MapView in it and gives that
 * view the hosting activity as its EventCollectionCallBack. The host activity must implement that
 * interface, or the cast in onCreateView throws ClassCastException. restoreCanvas and clearImages
 * forward to the MapView and are meant to be called by the host once the view exists.
 */
package org.veltelix.barber;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**=========================================================
 * Fragment contains the site map as a custom view passing
 * the hosting activity as the callback.
 *==========================================================*/

public class SiteFrag extends Fragment {

    // ===========================================================
    // Constants
    // ===========================================================

     public static final String TAG = "SiteFrag";

    // ===========================================================
    // Fields
    // ===========================================================

    private EventCollectionCallBack mCallback;
    /**
     * Assigned in onCreateView, so it is null until the fragment's view has been created.
     */
    private MapView mapView;
    /**
     * Root of the inflated sitepanel layout, returned as the fragment's view.
     */
    private View myView;

    // ===========================================================
    // Constructors
    // ===========================================================

    public SiteFrag(){
    }

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    public void onCreate(Bundle savedInstanceState) {
        // No state is restored here; all setup happens in onCreateView.
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated with a null parent, so layout parameters on the layout's root element are not
        // applied against the container.
        myView = inflater.inflate(R.layout.sitepanel, null);

            /*=========================================*
             * The hosting activity acts as the listener.
             *===========================================*/
        mCallback = (EventCollectionCallBack)getActivity();

        /*=========================================================
         * Passes the listener to the map view
         *=========================================================*/
        mapView=(MapView)myView.findViewById(R.id.sitebackscreen1);
        // The map view reports to the hosting activity through this callback.
        mapView.setCallback(mCallback);

        // Returning the inflated layout makes it the fragment's view.
        return myView;
    }

    /**
     * Only passes onStop to the superclass.
     */
    public void onStop() {
        super.onStop();
    }

    // ===========================================================
    // Methods
    // ===========================================================

    @SuppressWarnings("unused")

    public void restoreCanvas(){
        // Passes true to MapView.restoreCanvas. It requires onCreateView to have run, because
        // mapView is not null-checked here.
        mapView.restoreCanvas(true);
    }

    protected void clearImages(){
        if(mapView != null) {

            // The null check lets the host call clearImages before the view exists without any
            // effect.
            mapView.clearImages();
        }
    }

}
