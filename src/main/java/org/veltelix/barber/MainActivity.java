/*
 * MainActivity is the home screen. It cycles a set of still images with an animated BarberView
 * drawing, and offers a menu that opens the other screens. A background cycleScreens task sleeps
 * between steps and posts numbered messages to the static mHandler, so every view change
 * runs on the UI thread. The task and handler share the static flags mContinue and mPause, and
 * orientation changes redraw the image at any point in the cycle. On the first start of each day,
 * checkEvents may fetch event data or compare the stored last event number against the server in
 * checkEventsInput and post a notification.
 */
package org.veltelix.barber;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MainActivity extends Activity
implements EventVersionCallBack
{
	/**
	 * Static so the static AsyncTask classes and later activity instances can reach it;
	 * setScreenImage looks it up again if it is still null.
	 */
	private static ImageView mImage;
	private final static int PORTRAIT_HEADER_HEIGHT = 56;
	private final static int LANDSCAPE_HEADER_HEIGHT = 40;
	/**
	 * True when the long side runs horizontally. It is set first by getScreenDimensions and then
	 * by the orientation listener, and chooses both the image set and the order in which screen
	 * sizes are passed to BarberView.
	 */
	private boolean mLandscape;
	/**
	 * Loop flag of cycleScreens: set true when the task starts and false in onPause and onStop,
	 * where the task is also cancelled. The loop only sees the change between full cycles, so a
	 * cycle already under way finishes its sleeps first.
	 */
	private static boolean mContinue;
	/**
	 * Set true by the background loop after the animation starts, then overwritten on the UI
	 * thread with barberView.checkAnimation() each time a PAUSE_CYCLE message is handled.
	 */
	private static boolean mPause;
	OrientationEventListener mOrientationListener;
	cycleScreens mTask1;
	private static final String TAG = "MainActivity";
	/**
	 * Message codes are carried in msg.arg1, not msg.what, and the handler switches on arg1.
	 */
	private static final int START_CYCLE = 100;
	private static final int RUN_ANIMATOR = 101;
	private static final int PAUSE_CYCLE = 102;
	private static final int CLEAR_ANIMATOR = 103;
	private static final int FLIP_OUT_IMAGE = 104;
	/**
	 * Last event number read from parameter 6 in checkEvents, kept static so checkEventsInput can
	 * compare against it off the UI thread.
	 */
	private static int m_lastEventNo;
	checkEventsInput mTask2;
	private static NotificationManagerCompat notificationManager;
	private static NotificationCompat.Builder notifyBuilder;
	private BarberView barberView;
	private View myView;
	private DialogDisplayVersion versionDialog;
	private Animation animation1;
	private Animation animation2;
	private static ContentResolver mCr;
	/**
	 * Rebuilt on every onResume; cycleScreens reads this static field at each send, so messages
	 * always go to the latest handler.
	 */
	static Handler mHandler;
	private boolean mFirst;
	//**************************************************************************************
	// Screen count and default 'do nothing' image flip out/in flag.
	private static int mScreenCount;
	/**
	 * Set by flipOut and cleared by flipIn, so the next setScreenImage knows it must slide the
	 * image back into place.
	 */
	private boolean lv_flipped = false;
	//**************************************************************************************
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Runs before setContentView because it only reads parameters, uses string resources and
		// starts tasks or services; it needs no views.
		checkEvents();
		// Must run before BarberView is sized below, because it fills the MyImageMap dimensions
		// and sets the initial mLandscape.
		getScreenDimensions();
		
		// Stored in a static field so the static outputLogEntry can insert log rows from
		// background tasks; logging before onCreate reaches here would have no resolver.
		mCr = getContentResolver();
		setContentView(R.layout.mainactivity);
		myView = findViewById(R.id.screenlayout);
		mImage = (ImageView) findViewById(R.id.screenimage);
		// Identify BarberView and set up screen image.
		barberView = (BarberView) findViewById(R.id.newscreen);
		// MyImageMap always holds the shorter side as width. In landscape the height is therefore
		// passed first: a 1920x1080 landscape screen is stored as width 1080, height 1920, and
		// setScreenSize gets (1920, 1080).
		if ( mLandscape == true )
		{
			int scrnHt = MyImageMap.getScreenHeight();
			int scrnWt = MyImageMap.getScreenWidth();
			barberView.setScreenSize(scrnHt, scrnWt);
		}
		else
		{
			int scrnWt = MyImageMap.getScreenWidth();
			int scrnHt = MyImageMap.getScreenHeight();
			barberView.setScreenSize(scrnWt, scrnHt);
		}
		// Set up image cycle count.
		mFirst    = true;
		// Starting at 0 makes the first setScreenImage call advance the count to 1, so the first
		// image of the set is shown.
		mScreenCount = 0;
		setScreenImage();

		// Sensor-based listener. It tracks physical rotation itself instead of relying on
		// configuration changes, and redraws only when the landscape state flips.
		mOrientationListener = new OrientationEventListener(this,
		SensorManager.SENSOR_DELAY_NORMAL)
		{
			@Override
			public void onOrientationChanged(int orientation)
			{
				boolean rotated = mLandscape;
				
				// ORIENTATION_UNKNOWN is negative (for example when the device lies flat), so
				// those readings are ignored and the current state is kept.
				if(orientation >= 0)
				{
					// For whole degrees both branches use the same bands: 45 to 135 and 225 to 315
					// count as landscape and anything else as portrait. Readings of 90 and 270 set
					// landscape, and 0 and 180 set portrait.
					if ( mLandscape == true )
					{
						if ( orientation % 180 < 45 || orientation % 180 > 135 )
							mLandscape = false;
					}
					else
					{
						if ( orientation % 180 > 44 && orientation % 180 < 136 )
							mLandscape = true;
					}
					
					// If orientation changes then redraw screen...
					if(rotated != mLandscape)
					{
						setScreenImage();
					}
				}
			}
		};
		
		// Devices that cannot report orientation keep the state from getScreenDimensions for the
		// whole life of the activity.
		if (mOrientationListener.canDetectOrientation() == true)
			mOrientationListener.enable();
		else
			mOrientationListener.disable();

		// Animation to allow fade in and out of image.
		animation1 = new AlphaAnimation(1.0f, 0.0f);
		animation2 = new AlphaAnimation(0.0f, 1.0f);
	}

	//**************************************************************************************
	
	/*
	 Stop the screen image cycle.
	*/
	@Override
	public void onPause()
	{
		super.onPause();

		// Only stops the cycle loop and the orientation listener; the handler and task objects
		// stay in place until onResume replaces them. A task not yet started never runs.
		mContinue = false;
		mTask1.cancel(false);
		mOrientationListener.disable();
	}

	//**************************************************************************************

	/*
	 Stop the screen image cycle.
	*/
	@Override
	public void onStop()
	{
		super.onStop();

		mContinue = false;
	}
	
	//**************************************************************************************
	
	/*
	 Set up the message handler and start the screen image cycle.
	*/
	@Override
	public void onResume()
	{
		super.onResume();

		// The handler must exist before the task starts, because cycleScreens sends its first
		// message immediately.
		mFirst = true;
		// The orientation listener that onPause disabled listens again.
		if (mOrientationListener.canDetectOrientation() == true)
			mOrientationListener.enable();

		//********************************************************************************
		// Set up process handlers.
		mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				
				// Each case runs on the UI thread, because the handler is created here on the main
				// thread. That lets the background loop touch views only through these messages.
				switch( msg.arg1 )
				{
					case START_CYCLE:
					// Cycle current screen image.
						setScreenImage();

					break;
					
					case RUN_ANIMATOR:

						callBarberView();

					break;
					
					case PAUSE_CYCLE:
					// Check whether the animation has finished.
						checkAnimation();

					break;
					
					case CLEAR_ANIMATOR:

						barberView.restoreBlankCanvas();

					break;

					case FLIP_OUT_IMAGE:

						flipOut();

					break;
				}
			}
		};


		// A new task starts on every resume; the previous one has already been cancelled in
		// onPause. It runs on the pool, as the loop would otherwise hold the serial executor that
		// the other tasks of the app queue on.
		mTask1 = new cycleScreens();
		mTask1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	//**************************************************************************************
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);

		//Inflate our menu which can gather user input for selection.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_main, menu);
		
		return true;
	}

	//**************************************************************************************

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{

	// Handle presses on the action bar items
	switch (item.getItemId())
	{
		case R.id.action_clear:
			//Clear the search criteria in the content provider.
			clearSearch();

			break;
			
		case R.id.action_clear_log:
			// Clear log file.
			clearLog();
			
			break;
			
		case R.id.action_display_log:
			// Display log file.
			displayLog();
			
			break;
		
		case R.id.action_concert:
			//Callback method for concert list.
			// Event type codes passed on to DisplayEvents: "1" for concerts, "0" for events, "2"
			// for exhibitions.
			callEvent(DataContentProvider.P_CONCERT);

			break;
			
		case R.id.action_event:
			//Callback method for event list.
			callEvent(DataContentProvider.P_EVENT);

			break;
			
		case R.id.action_exhibition:
			//Callback method for exhibition list.
			callEvent(DataContentProvider.P_EXHIBITION);

			break;
			
		case R.id.action_search:
			//Callback method from an individual search item.
			//Call the search screen.
			callSearch();

			break;
			
		case R.id.action_update_events:
			// Update events.
			updateEvents();
			
			break;
			
		case R.id.action_version:
			// Show current version details.
			displayVersionDialog();
			
			break;
		
		case R.id.floor_first:
			// Show the first floor layout.

			int lv_created = 2;
			// The value 2 is passed but callSiteMap does not read p_created; only the fixed screen
			// id "floor1" takes effect.
			callSiteMap(lv_created);

		break;
	}
	
	return true;
	
	}
	
	/*
	Show the first floor site map.
	*/
	private void callSiteMap(int p_created)
	{
		String mScreenId = "floor1";
		// The screen id is registered with MyImageMap before SiteMaps starts, and also passed to
		// it as the "screenId" extra.
		MyImageMap.addScreenId(mScreenId, true);
		// Create the intent and Bundle.
		Intent menuItem = new Intent(this, SiteMaps.class);
		Bundle arguments = new Bundle();
		arguments.putString("screenId", mScreenId);
		menuItem.putExtras(arguments);
		// Call the Site Map screen.
		startActivity(menuItem);
	}

	//**************************************************************************************

	/*
	Call the search screen.
	*/
	private void callSearch()
	{

		//Create the intent with A as the context and B as the class we are calling.
		Intent menuDefault = new Intent(this, Search1.class);
		//Call the selected class.
		startActivity(menuDefault);
		
		return;
		
	}

	//**************************************************************************************

	/*
	Update the searched item to '0' so as to cancel search.
	*/
	private void clearSearch()
	{
		
		//Initialise the content resolver.
		ContentValues m_Values = new ContentValues();
		int mSearch = 0;
		m_Values.put("searchItem", mSearch);
		// No selection is passed, so the provider receives the update with no row filter and
		// searchItem is set to 0 across the table.
		getApplicationContext().getContentResolver().update(DataContentProvider.CONTENT_URI, m_Values, null,
				null);
		//Output message to user.
		String mMessage = String.format(getApplicationContext().getResources().getString(R.string.message14));
		Toast.makeText(getApplicationContext(), mMessage, Toast.LENGTH_LONG).show();
		
		return;

	}

	//**************************************************************************************

	/*
	Call list of events of the requested type.
	*/
	private void callEvent(String iv_DisplayRequest)
	{

		//Get user pressed item and output details.
		Intent menuOption = new Intent(this, DisplayEvents.class);
		Bundle arguments = new Bundle();
		arguments.putString("eventType", iv_DisplayRequest);
		menuOption.putExtras(arguments);
		//Call the events screen from content provider.
		
		startActivity(menuOption);
		
		return;

	}

	//**************************************************************************************
	
	/*
	Display log entries.
	*/
	private void displayLog()
	{
		
		Intent menuLog = new Intent(this, MainLog.class);
		//Call the log screen.
		startActivity(menuLog);
		
	}

	//**************************************************************************************
	
	/*
	Clear log entries.
	*/
	private void clearLog()
	{
		
		int mRowsDeleted = 0;
		// The delete has no row filter, and the returned row count is placed into the message11
		// format string for the toast.
		mRowsDeleted = getContentResolver().delete(DataContentProvider.LOG_CONTENT_URI, null, null);
		//Output message to user.
		String mMessage = String.format(getApplicationContext().getResources().getString(R.string.message11), mRowsDeleted);
		Toast.makeText(getApplicationContext(), mMessage, Toast.LENGTH_LONG).show();

		return;
		
	}

	//**************************************************************************************

	/*
	Update events.
	*/
	private void updateEvents()
	{
		//Update web site data.
		Intent serviceIntent = new Intent(this, DataInput.class);
		//Call web site input service.
		startService(serviceIntent);
		
		return;

	}

	//**************************************************************************************
	
	/*
	Show the software version details.
	*/
	private void displayVersionDialog()
	{
		//Create the alert dialog and display it.
		versionDialog = DialogDisplayVersion.newInstance(1);
		// The dialog is shown with the tag "versionDialog", by which dialogVersionFinished finds
		// it to dismiss it.
		FragmentManager fm = getFragmentManager();
		FragmentTransaction trans = fm.beginTransaction();
		trans.addToBackStack(null);
		versionDialog.show(trans, "versionDialog");

		return;
		
	}
	//**************************************************************************************
	
	/*
	Call back method to terminate software version dialogue.
	 */
	@Override
	public void dialogVersionFinished()
	{
		// Called back through EventVersionCallBack; the dialog is found by its tag, also after a
		// restart.
		versionDialog = (DialogDisplayVersion) getFragmentManager().findFragmentByTag("versionDialog");
		versionDialog.dismiss();
	}
	
		//**************************************************************************************

	// Cycle the default image and clear any animated canvas image.
	private void setScreenImage()
	{

		// Cycles the count through 1, 2, 3, 4, 1: a value of 4 wraps to 1, and any lower value is
		// incremented.
		if ( mScreenCount > 3 )
			mScreenCount = 1;
		else
			++mScreenCount;
		
		// mImage is static and can be null when this runs from the orientation listener before the
		// layout is ready, so it is looked up again and every set is guarded.
		if ( mImage == null )
			mImage = (ImageView) findViewById(R.id.screenimage);
		
		// Landscape uses drawables t0001 to t0004 and portrait uses t0005 to t0008, chosen by the
		// count. A count of 3 in portrait shows t0007.
		if ( mLandscape == true )
		{
			if ( mScreenCount == 1 )
			{
				int resId2 = getResources().getIdentifier("t0001", "drawable", getPackageName());
				Bitmap image2 = BitmapFactory.decodeResource(this.getResources(), resId2);
				if ( mImage != null )
					mImage.setImageBitmap(image2);
			}
			
			else
			{
				if ( mScreenCount == 2 )
				{
					int resId2 = getResources().getIdentifier("t0002", "drawable", getPackageName());
					Bitmap image2 = BitmapFactory.decodeResource(this.getResources(), resId2);
					if ( mImage != null )
						mImage.setImageBitmap(image2);
				}
				else
				{
					if ( mScreenCount == 3 )
					{
						int resId2 = getResources().getIdentifier("t0003", "drawable", getPackageName());
						Bitmap image2 = BitmapFactory.decodeResource(this.getResources(), resId2);
						if ( mImage != null )
							mImage.setImageBitmap(image2);
					}
					else
					{
						int resId2 = getResources().getIdentifier("t0004", "drawable", getPackageName());
						Bitmap image2 = BitmapFactory.decodeResource(this.getResources(), resId2);
						if ( mImage != null )
							mImage.setImageBitmap(image2);
					}
				}
			}
		}
		else
		{
			// Portrait set, with the same count-to-image mapping as the landscape branch.
			if ( mScreenCount == 1 )
			{
				int resId2 = getResources().getIdentifier("t0005", "drawable", getPackageName());
				Bitmap image2 = BitmapFactory.decodeResource(this.getResources(), resId2);
				if ( mImage != null )
					mImage.setImageBitmap(image2);
			}
			
			else
			{
				if ( mScreenCount == 2 )
				{
					int resId2 = getResources().getIdentifier("t0006", "drawable", getPackageName());
					Bitmap image2 = BitmapFactory.decodeResource(this.getResources(), resId2);
					if ( mImage != null )
						mImage.setImageBitmap(image2);
				}
				else
				{
					if ( mScreenCount == 3 )
					{
						int resId2 = getResources().getIdentifier("t0007", "drawable", getPackageName());
						Bitmap image2 = BitmapFactory.decodeResource(this.getResources(), resId2);
						if ( mImage != null )
							mImage.setImageBitmap(image2);
					}
					else
					{
						int resId2 = getResources().getIdentifier("t0008", "drawable", getPackageName());
						Bitmap image2 = BitmapFactory.decodeResource(this.getResources(), resId2);
						if ( mImage != null )
							mImage.setImageBitmap(image2);
					}
				}
			}
		}
		// Ensure any canvas image is removed...
		barberView.restoreBlankCanvas();
		// If previous default image has been flipped out then flip it back in.
		if ( lv_flipped == true )
			flipIn();
		
		return;

	}
	
	//**************************************************************************************

	// Start drawing the animated canvas image.
	private void callBarberView()
	{
		
		// Dimensions are passed in the same orientation-dependent order as in onCreate, so the
		// drawing matches the current on-screen width and height.
		if ( mLandscape == true )
		{
			int scrnHt = MyImageMap.getScreenHeight();
			int scrnWt = MyImageMap.getScreenWidth();
			barberView.onScreenDraw(scrnHt, scrnWt);
		}
		else
		{
			int scrnWt = MyImageMap.getScreenWidth();
			int scrnHt = MyImageMap.getScreenHeight();
			barberView.onScreenDraw(scrnWt, scrnHt);
		}
		
		return;
		
	}

	//**************************************************************************************

	// Slide out and shrink the default image.
	private void flipOut()
	{
		// Set up the flip appropriate to landscape or portrait.
		float myWidth;
		
		// In both branches myWidth is the current horizontal extent. In landscape that is the
		// stored height (the long side), and in portrait the stored width. A 1080-pixel-wide
		// portrait screen slides x from 0 to 1080.
		if ( mLandscape == true )
			myWidth = MyImageMap.getScreenHeight();
		else
			myWidth = MyImageMap.getScreenWidth();
		
		// Move 'flipper' image x position and scale to 50%.
		ObjectAnimator slideX = ObjectAnimator.ofFloat(myView, "x", 
		0, myWidth);
		ObjectAnimator smallerY = ObjectAnimator.ofFloat(myView, "scaleY", 1, 0.5F);
		ObjectAnimator smallerX = ObjectAnimator.ofFloat(myView, "scaleX", 1, 0.5F);
		AnimatorSet animSetXY = new AnimatorSet();
		// Shift, shrink and flip...
		animSetXY.playTogether(slideX, smallerY, smallerX);
		// 4 seconds. The cycle waits 3 seconds before CLEAR_ANIMATOR and 1 more before the next
		// START_CYCLE, so flipIn begins about when this slide ends.
		animSetXY.setDuration(4000);
		animSetXY.start();
		// Set as soon as the slide starts, not at its end, so setScreenImage will always flip the
		// image back in on the next cycle.
		lv_flipped = true;
		
		return;
	
	}
	
	//**************************************************************************************

	// Slide in and enlarge the default image.
	private void flipIn()
	{
		// Set up the flip appropriate to landscape or portrait.
		float myWidth;
		
		// Same horizontal extent as in flipOut, but the view now enters from the left edge (x =
		// -extent) back to 0 while growing from half to full size.
		if ( mLandscape == true )
			myWidth = MyImageMap.getScreenHeight();
		else
			myWidth = MyImageMap.getScreenWidth();
		
		// Move 'flipper' image back to x position 0 and scale to 100%.
		ObjectAnimator slideX = ObjectAnimator.ofFloat(myView, "x", 
		-myWidth, 0);
		ObjectAnimator largerY = ObjectAnimator.ofFloat(myView, "scaleY", 0.5F, 1);
		ObjectAnimator largerX = ObjectAnimator.ofFloat(myView, "scaleX", 0.5F, 1);
		AnimatorSet animSetXY = new AnimatorSet();
		// Shift and enlarge...
		animSetXY.playTogether(slideX, largerX, largerY);
		animSetXY.setDuration(4000);
		animSetXY.start();
		// Cleared at once so further setScreenImage calls, such as one from a rotation, do not
		// start another flipIn.
		lv_flipped = false;
		
		return;
	
	}

	//**************************************************************************************

	private void checkAnimation()
	{
		// Check if animation has finished.
		mPause = barberView.checkAnimation();
		
		return;

	}
	
	//**************************************************************************************

	/*
	Calculate screen dimensions, storing the smaller side as the width.
	*/
	private void getScreenDimensions()
	{
		// Raw dimensions in actual pixels...
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		int height = size.y;
		
		int sWidth;
		int sHeight;

		// A square screen takes the else branch and is treated as landscape.
		if (width < height)
		{
			sWidth = width;
			sHeight = height;
			mLandscape = false;
		} 
		else
		{
			// Make sure height is more than width...
			sWidth = height;
			sHeight = width;
			mLandscape = true;
		} 

		// Stored with the shorter side first, so later code swaps the order itself when in
		// landscape.
		MyImageMap.setScreenDimensions(sWidth, sHeight);
		
		// The dp sizes are also normalised so the smaller one is passed as width, matching the
		// pixel sizes.
		int sWidthdp = getResources().getConfiguration().screenWidthDp;
		int sHeightdp = getResources().getConfiguration().screenHeightDp;
		if (sWidthdp < sHeightdp)
			MyImageMap.setScreenDpDimensions(sWidthdp, sHeightdp);
		else
			MyImageMap.setScreenDpDimensions(sHeightdp, sWidthdp);
		// Finally set up the density multiplier.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Scale factor from dp to pixels, kept in MyImageMap for other code to use.
		float logicalDensity = getResources().getDisplayMetrics().density;
		MyImageMap.setDensity(logicalDensity);

		return;

	}

	//**************************************************************************************

	/*
	Check if events have been updated and if so alert user.
	*/
	private void checkEvents()
	{
		String mDate;
		// Parameter 5 holds the last check date as yyyy-MM-dd, the same format built below, so a
		// plain string comparison detects a new day.
		mDate = MyImageMap.getParameter(DataContentProvider.P_INPUT_EVENT_DATE);
		
		//Store current date in String.
		Calendar mcurrentDate = Calendar.getInstance();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String currDate = formatter.format(mcurrentDate.getTime());

		// Runs at most once per calendar day; checkEventsInput writes today's date back to
		// parameter 5 after a successful read.
		if ( ! mDate.equals(currDate) )
		{
			// If date stored in parameter file is not current date then check for new events
			// and issue alert if new events found. Get stored last event number so as to check for new input...
			int mLastEvent;
			// Integer.parseInt throws NumberFormatException if parameter 6 is not a whole number,
			// and nothing here catches it.
			mLastEvent = Integer.parseInt(MyImageMap.getParameter(DataContentProvider.P_INPUT_EVENT_NO));
			// Keep last event number for future input check.
			m_lastEventNo = mLastEvent;

			// A zero last event number starts a full download through the DataInput service
			// instead of the number comparison.
			if ( mLastEvent == 0 )
			{
				// Call server to input events details.
				Intent serviceIntent = new Intent(this, DataInput.class);
				//Run background service to input events.
				startService(serviceIntent);
			}
			else
			{
				// Create the notification channel on Android O and later.
				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
				{
					// Get strings..
					CharSequence chNotifyTitle = getString(R.string.channel_name);
					String vNotifyMessage = getString(R.string.channel_description);
					// The channel id must match the one given to the builder below, or on Android
					// O and later the notification is attached to a channel that was never created
					// here.
					String vNotifyId = "org.veltelix.barber/channel";
					// Create channel...
					NotificationChannel notifyChannel =  new NotificationChannel(vNotifyId, chNotifyTitle, NotificationManager.IMPORTANCE_DEFAULT);
					notifyChannel.setDescription(vNotifyMessage);
					NotificationManager notifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					notifyManager.createNotificationChannel(notifyChannel);
				}

				// Builder and manager are stored in static fields because the static
				// checkEventsInput task posts the notification in onPostExecute.
				notifyBuilder = new NotificationCompat.Builder(getApplicationContext(), "org.veltelix.barber/channel");

				notifyBuilder.setSmallIcon(R.drawable.notificationicon);
				notifyBuilder.setTicker(getString(R.string.app_name));
				notifyBuilder.setWhen(System.currentTimeMillis());
				notifyBuilder.setContentTitle(getString(R.string.notification_title));   //Message shown in Content Drawer.
				notifyBuilder.setContentText(String.format(getString(R.string.notification_body)));  //Message shown in heads up.
				
				Intent notifyIntent = new Intent(this, MainActivity.class);
				// Tapping the notification clears the task and starts a fresh MainActivity.
				notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK); //Start the activity in a new, cleared task.
				PendingIntent mainIntent = PendingIntent.getActivity(this, 0, notifyIntent, 0);
				//When item selected then open the main screen.
				notifyBuilder.setContentIntent(mainIntent);
				
				//Make notification go away when tapped on.
				notifyBuilder.setAutoCancel(true);
				
				//Set up the notification.
				notificationManager = NotificationManagerCompat.from(this);
				
				//Check for new events.
				mTask2 = new checkEventsInput();
				mTask2.execute();
			}
		}

		return;

	}

	//**************************************************************************************

	// Cycle 'do nothing' and animation images.
	private static class cycleScreens extends AsyncTask<String, Void, String> 
	{
		/**
		 * Process name written with any log entry from this loop.
		 */
		String inputKey = "cycleScreens";
		
		@Override
		protected String doInBackground(String... params) 
    	{
			// Set inside the task; a task cancelled by onPause before it starts never gets here,
			// and an older cancelled task leaves its loop although a newer one sets this.
			mContinue = true;
    		// Continue to rotate screen images until the activity is paused or stopped.
    		while(mContinue && !isCancelled())
    		{
				try
				{
					Message msg;
					// Cycle the default 'do nothing' canvas screen.
					msg = new Message();
					msg.arg1 = START_CYCLE;
					mHandler.sendMessage(msg);					
					Thread.sleep(6000);
					// Have a trim...
					msg = new Message();
					msg.arg1 = RUN_ANIMATOR;
					mHandler.sendMessage(msg);					
					Thread.sleep(4000);
					// The animation was started 4 seconds earlier. From here the loop polls once a
					// second; each PAUSE_CYCLE message makes the UI thread overwrite mPause with
					// the BarberView result.
					mPause = true;
					// Ensure a maximum wait of about 50 seconds...
					int wait = 0;
					// The flag is read again after each 1-second sleep, so the answer to one poll
					// is normally in place by the next check.
					while ( mPause == true )
					{
						Thread.sleep(1000);
						msg = new Message();
						msg.arg1 = PAUSE_CYCLE;
						mHandler.sendMessage(msg);
						++wait;
						// The loop ends when the animation reports finished or after 51 polls,
						// when wait reaches 51, so the wait lasts about 51 seconds at most.
						if ( wait > 50 )
							mPause = false;
					}
					// Remove animated canvas back to default image.
					Thread.sleep(1000);
					msg = new Message();
					// Slide the image out first; CLEAR_ANIMATOR 3 seconds later blanks the canvas,
					// and the next START_CYCLE shows a new image and slides it back in.
					msg.arg1 = FLIP_OUT_IMAGE;
					mHandler.sendMessage(msg);
					Thread.sleep(3000);
					msg = new Message();
					msg.arg1 = CLEAR_ANIMATOR;
					mHandler.sendMessage(msg);
					Thread.sleep(1000);
				}
				
				catch (InterruptedException e)
				{
					// An interrupted sleep is logged and the loop goes on with a new cycle while
					// mContinue is still true.
					String eMessage = e.getMessage();
					outputLogEntry(inputKey, eMessage);
				}
    		}

    		return null; 
    	}
		
		@Override
		protected void onPreExecute()
		{
			
		}
		
		@Override
		protected void onPostExecute(String string1) 
		{

		}
		
	}

	//**************************************************************************************

	/*
	 Check for new events.
	*/
	private static class checkEventsInput extends AsyncTask<String, Void, String>
	{
		/**
		 * Holds the return value of the last updateParameter call; as a field it starts at 0 when
		 * no line is read.
		 */
		int m_returnNo;
		String m_lastEventDate;
		int m_notificationNo = 0;
		String inputKey = "CheckEventsInput";
		
		@Override
		protected void onPreExecute()
		{
			
		}
		
		@Override
		protected String doInBackground(String... strings)
		{
			InputStream newInStream = null;
			BufferedReader newReader;
			String receivedLine;
			String outputMessage = "0";
			
			try
			{
				//Establish the URL connection for last event number.
				URL url = new URL("http://www.events-site.example/last_event_ref.txt");
				//Open and read the event number.
				newInStream = url.openConnection().getInputStream();
				newReader = new BufferedReader(new InputStreamReader(newInStream, "UTF-8"));
				// Only the first line of the response is used; it is stored in parameter 6 only
				// when it is a whole number, else the parse throws and nothing is stored.
				receivedLine = newReader.readLine();
				//If line read null then an error occurred.
				if (receivedLine != null)
				{
					//Update last event number in the parameter table.
					m_returnNo = MyImageMap.updateParameter(DataContentProvider.P_INPUT_EVENT_NO,
							String.valueOf(Integer.parseInt(receivedLine.trim())));
					//Update the 'web site last updated' to current date.
					Calendar mcurrentDate = Calendar.getInstance();
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
					String currDate = formatter.format(mcurrentDate.getTime());
					m_returnNo = MyImageMap.updateParameter(DataContentProvider.P_INPUT_EVENT_DATE, currDate);
				}
				
				newInStream.close();
				
				//If the last event number read has changed since the last update then initiate an update.
				if ( receivedLine != null && Integer.parseInt(receivedLine.trim()) != m_lastEventNo )
				{
					outputMessage = "1";
				}
			}
			
			catch (Exception e)
			{
				String eMessage = e.getMessage();
				MyImageMap.outputLogEntry(inputKey, eMessage);
			}
			
			finally
			{
				// Also closes the stream when reading or storing threw before the close above.
				try { if (newInStream != null) newInStream.close(); } catch (IOException e) { }
			}
			
			// "0" by default and after any exception, so a failed read or update never leads to a
			// notification.
			return outputMessage;            
		}
		
		@Override
		protected void onPostExecute(String outputMessage)
		{
			// Request notification of new events...
			if ( outputMessage.equals("1"))
			{
				// The counter belongs to this task instance and starts at 0, so every run posts id
				// 1, and a later notification replaces an earlier one still showing.
				m_notificationNo++;
				notificationManager.notify(m_notificationNo, notifyBuilder.build());
			}
			
		}
	
	}

	//**************************************************************************************
	
	/*
	Set up and output log entries.
	*/
	protected static void outputLogEntry(String p_process, String p_text)
	{
		// Static so the background tasks can log; it needs mCr, which onCreate sets.
		Calendar mcurrentDate = Calendar.getInstance();
		
		//Initialise log table.
		ContentValues mValues = new ContentValues();
		//Initialise the date created and log message in the log table.
		SimpleDateFormat mySqlDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// Timestamps use minute resolution in yyyy-MM-dd HH:mm form.
		String mDate1 = mySqlDateTimeFormat.format(mcurrentDate.getTime());
		mValues.put("process", p_process);
		mValues.put("message", p_text);
		mValues.put("dateCreated", mDate1);
		//Insert the log entry.
		mCr.insert(DataContentProvider.LOG_CONTENT_URI, mValues);
        //Free up the content values for next record.
		mValues.clear();

		return;

	}

	//**************************************************************************************

}
