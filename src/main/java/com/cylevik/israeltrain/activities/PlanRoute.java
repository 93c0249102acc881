/*
 * Lets the user plan a train trip either through a form with outward and return tabs or by tapping
 * stations on a web map, then validates the choice, moves it to the top of trip history and starts
 * SearchResults. The date and time pickers write the shared mYear…mMinute fields, and
 * updateDisplayDate and updateDisplayTime copy them into the Forward and Back sets and onto both
 * tabs' labels. The chosen stations live in checkedSourceStation and checkedDestinationStation;
 * each setter fills the outward buttons and the return buttons in mirrored positions. The map is a
 * WebView page driven by javascript: URLs built from station ids, and clicks on its station links
 * are intercepted and turned into source or destination choices. State goes through the Bundle,
 * and onCreate applies saved values both before and after initiateVariables, because that method
 * resets date and time to now.
 */
package com.cylevik.israeltrain.activities;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBar.Tab;
import android.support.v7.app.ActionBar.TabListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.accessibility.AccessibilityManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ViewFlipper;

import com.appsflyer.AppsFlyerLib;
import com.j256.ormlite.stmt.QueryBuilder;
import com.cylevik.israeltrain.R;
import com.cylevik.israeltrain.app.TrainApp;
import com.cylevik.israeltrain.config.Configuration;
import com.cylevik.israeltrain.dialogs.MapInstructionDialog;
import com.cylevik.israeltrain.listeners.MapListener;
import com.cylevik.israeltrain.managers.TrainManager;
import com.cylevik.israeltrain.models.Station;
import com.cylevik.israeltrain.models.StationsResponse;
import com.cylevik.israeltrain.models.TripHistoryNew;
import com.cylevik.israeltrain.utils.Logger;
import com.cylevik.moblib.helpers.ConnectionHelper;
import com.cylevik.moblib.helpers.DialogHelper;
import com.cylevik.moblib.json.JsonTaskCallback;
import com.cylevik.moblib.utils.FormUtils;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.TimeUnit;
import com.cylevik.israeltrain.utils.Constants;

public class PlanRoute extends TrainBaseActivity implements MapListener {
	/**
	 * Set true while the return tab is selected and false on the outward tab; calculateRoute
	 * passes it to SearchResults as "isWriteBack", and setUpTabs reads it to decide which tab
	 * title gets the active suffix in its content description.
	 */
	boolean isWriteBack = false;
	/**
	 * Ids passed to showDialog and switched on in onCreateDialog; the outward and return labels
	 * use the same ids, so both tabs open the same managed dialog.
	 */
	final static int DATE_DIALOG_ID = 0;
    final static int TIME_DIALOG_ID = 1;
    final static int ERROR_DIALOG_ID = 2;
    private final static int FIRST_TIME_DIALOG = 123;
    /**
     * Positions of the two entries in the item list built by showChooseStationDialog: index 0 is
     * the source-station choice, index 1 the destination.
     */
    private static final int SOURCE_STATION_MARK_KEY = 0;
	private static final int DESTINATION_STATION_MARK_KEY = 1;
	/**
	 * Action-bar tab positions; also stored in selectedTab and sent to SearchResults under the key
	 * held in PLAN_ROUTE_SEARCH_DIRECTION_TAG.
	 */
	protected static final int PLAN_ROUTE_OUTWARD_TRAIN_TAB = 0;
	protected static final int PLAN_ROUTE_RETURN_TRAIN_TAB = 1;
	protected static final String PLAN_ROUTE_SEARCH_DIRECTION_TAG = "searchDirection";
	private ProgressDialog loader;
	/**
	 * ViewFlipper child indexes. determineMapMode shows child 0 when isMapMode is true and child 1
	 * otherwise, and onOptionsItemSelected compares getDisplayedChild against these values to
	 * decide whether to tear down or rebuild the tabs.
	 */
	private static final int FLIPPER_CHILD_VIEW_ROUTE_PLAN = 0;
	private static final int FLIPPER_CHILD_VIEW_MAP = 1;
	//Forward train line
    private TextView dateText, timeText;
    
    //Return train links
    private TextView dateTextBack, timeTextBack;
    
    // date and time in forward tab
	private int mYearForward, mMonthForward, mDayForward, mHourForward, mMinuteForward;
	/**
	 * Values last chosen in the date and time pickers. Both tabs share them: updateDisplayDate and
	 * updateDisplayTime copy them into the Forward and Back fields, so a pick made from either tab
	 * changes both.
	 */
	private int mDay, mMonth, mYear, mHour, mMinute;
	
	// date and time in back tab
	private int mYearBack, mMonthBack, mDayBack, mHourBack, mMinuteBack;
	
	//this field will save the current map mode(map/regular
	protected boolean isStartPointMarked;
	/**
	 * Set true by markStartPoint and markEndPoint and carried across recreation through the
	 * Bundle.
	 */
	protected boolean isEndPointMarked;
	/**
	 * Taken from the "isMapMode" intent extra or the saved bundle; initiateViews skips building
	 * tabs when it is true, and determineMapMode picks the flipper child from it.
	 */
	private boolean isMapMode;
	
    private WebView webView;
    TrainManager trainManager;
    /**
     * Localized names of all stations, sorted; the station dialogs' item indexes refer to
     * positions in this array, so it must keep the same order between building a dialog and
     * handling its click.
     */
    String[] stationNames;
    /**
     * Stations currently chosen as origin and destination. Tab selections and leaving the map swap
     * the two, so which one is the source depends on the direction in use.
     */
    private Station checkedSourceStation, checkedDestinationStation;
    /**
     * Loading dialog shown while the map page loads in map mode; hidden in the WebViewClient's
     * onPageFinished, and cancelling it finishes the activity.
     */
    private ProgressDialog progressBar;
    
    //in this fields we will save the URL that the user chose in the map and we will reference to them while opoening the create stations alert dialog   
    private String selectedOriginStationUrl;
    /**
     * Map link ids (station id plus suffix) of the marked origin and destination;
     * shouldOverrideUrlLoading compares each clicked link with these to ignore taps on points
     * already marked.
     */
    private String selectedDestinationStationUrl;
    
    // Radio buttons
    Typeface font;
    RadioButton arrivalRadioButton, departureRadioButton;
    RadioButton arrivalRadioButtonBack, departureRadioButtonBack;
    /**
     * Whether a departure (true) or arrival (false) time is requested for each tab; both start
     * true and the radio listeners keep them in step with the buttons.
     */
    boolean departureButtonIsClicked = true, departureButtonIsClickedBack = true;
    
    //Find train buttons
    Button calculateRoute;
    /**
     * Selects which screen variant the analytics calls report; determineMapMode sets it from
     * isMapMode and the menu switch toggles it.
     */
    private boolean isOnMap = false;
    //Choose Stations
    Button chooseDestinationStation;
    private Button chooseDestinationStationBack;
    Button chooseSourceStation;
    private Button chooseSourceStationBack;
    ImageView switchStationArrow;
    /**
     * Set when the outward date or time label opens a picker and cleared again by the matching
     * picker callback.
     */
    protected boolean forwardDateClicked;
	protected boolean forwardTimeClicked;
	/**
	 * Read from AccessibilityManager the first time setUpTabs builds its listener;
	 * explore-by-touch selects the accessible tab titles and hides the map switch in the menu.
	 * Both remain false until that first build, so a screen opened directly in map mode never sets
	 * them.
	 */
	boolean isAccessibilityEnabled;
	boolean isExploreByTouchEnabled;
	private ImageView arrowBack;
	/**
	 * Set true by setStationsIfExists when the intent supplies a known destination station; sent
	 * to SearchResults as "takeMeHome" and kept across recreation.
	 */
	private boolean TakeMeHome = false;
    private SharedPreferences prefs;
    ImageView trainBackArrow;
    private ActionBar supportActionBar;
    private ActionBar.TabListener tabListener;
	/**
	 * Pieces of the ids used by the map page: a station id plus suffix forms the link id the page
	 * reports and the code stores, and prefix goes in front of that when calling the page's
	 * StartPoint/EndPoint functions. For station id "40" the link id is "401" and the script
	 * argument is "s_401".
	 */
	private final String prefix = "s_", suffix = "1";
	/**
	 * Active direction, PLAN_ROUTE_OUTWARD_TRAIN_TAB or PLAN_ROUTE_RETURN_TRAIN_TAB; validation,
	 * the date checks and the trip-history write all branch on it, and any other value makes them
	 * skip the direction-specific work.
	 */
	private int selectedTab;
	ViewFlipper mapFormFlipper;
	
	/**
	 * 
	 * @param savedInstanceState - the activity's saved state
	 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.PlanRoute_screen));
        Intent intent = getIntent();
        
        // With a saved state the values are applied before initiateViews, because initiateViews
        // reads isMapMode to decide whether to build the action-bar tabs.
        if(savedInstanceState != null)
        {
        	assignValuesFromSavedStateBundle(savedInstanceState);
        }
        else
        {
        	// A fresh launch takes the mode from the intent, defaulting to the regular form when
        	// the extra is absent.
        	isMapMode = intent.getBooleanExtra("isMapMode", false);	
        }
        
        Logger.d("onNewIntent", "PlanRoute#onCreate() : super()");
        
        initiateViews();
        initiateVariables();
        // initiateVariables starts from now; a recreated screen takes back the user's choices.
        if(savedInstanceState != null)
        {
        	assignValuesFromSavedStateBundle(savedInstanceState);
        }
        setListeners();
        // Labels are rebuilt from the field values; on recreation their text is replaced again
        // afterwards by onRestoreInstanceState, which the framework calls later in the lifecycle.
        updateDisplayTime();
        updateDisplayDate();
        // A recreated screen shows the stations picked before, not the launching intent's.
        setStationsIfExists(savedInstanceState == null ? intent : new Intent()
        		.putExtra("sourceStation", checkedSourceStation != null ? checkedSourceStation.getStationId() : null)
        		.putExtra("destStation", checkedDestinationStation != null ? checkedDestinationStation.getStationId() : null));
        // false marks the first setup, so map mode also shows the loading dialog until the page
        // finishes loading.
        determineMapMode(false);
    }
    
    
    
    @Override
	protected void onResume() {
		super.onResume();
		// Reports which screen variant is visible each time the activity comes to the front.
		if(!isOnMap)
			AppsFlyerLib.getInstance().trackEvent(TrainApp.getContext(),"View_Route_Planner_Regular_Screen",null);
		else
			AppsFlyerLib.getInstance().trackEvent(TrainApp.getContext(),"View_Route_Planner_Map_Screen",null);
        //in case the user left the application and the time he had entered was in the past - update the time to the current datetime
        if(timeEnteredIsInThePast())
        {
    		initDateTime();
        	updateDisplayTime();
            updateDisplayDate();	
        }
    }
    
    @Override
	protected void onDestroy() 
    {
		super.onDestroy();
		Logger.d("onNewIntent", "PlanRoute#onDestroy() : super()");
	}



	/**
	 * Copies every key written by onSaveInstanceState back into the fields, so the key strings in
	 * both methods must match exactly. A missing key falls back to the Bundle default (false, 0 or
	 * null). Label texts are not restored here but in onRestoreInstanceState.
	 */
	private void assignValuesFromSavedStateBundle(Bundle savedInstanceState) 
    {
		isMapMode = savedInstanceState.getBoolean("isMapMode");
		isStartPointMarked = savedInstanceState.getBoolean("isStartPointMarked");
		isEndPointMarked = savedInstanceState.getBoolean("isEndPointMarked");
		selectedOriginStationUrl = savedInstanceState.getString("selectedOriginStationUrl");
		selectedDestinationStationUrl = savedInstanceState.getString("selectedDestinationStationUrl");
		
		mYear = savedInstanceState.getInt("mYear");
		mMonth = savedInstanceState.getInt("mMonth");
		mDay = savedInstanceState.getInt("mDay");
		mHour = savedInstanceState.getInt("mHour");
	    mMinute = savedInstanceState.getInt("mMinute");
	    
	    mYearForward = savedInstanceState.getInt("mYearForward");
	    mMonthForward = savedInstanceState.getInt("mMonthForward");
		mDayForward = savedInstanceState.getInt("mDayForward");
		mHourForward = savedInstanceState.getInt("mHourForward");
		mMinuteForward = savedInstanceState.getInt("mMinuteForward");
		
		mYearBack = savedInstanceState.getInt("mYearBack");
		mMonthBack = savedInstanceState.getInt("mMonthBack");
		mDayBack = savedInstanceState.getInt("mDayBack");
		mHourBack = savedInstanceState.getInt("mHourBack");
		mMinuteBack = savedInstanceState.getInt("mMinuteBack");
		
	    departureButtonIsClicked = savedInstanceState.getBoolean("departureButtonIsClicked");
	    departureButtonIsClickedBack = savedInstanceState.getBoolean("departureButtonIsClickedBack");
		checkedSourceStation = savedInstanceState.getParcelable("checkedSourceStation");
		checkedDestinationStation = savedInstanceState.getParcelable("checkedDestinationStation");
		// On the second call from onCreate this replaces the list initStationNames has just built
		// with the saved one.
		stationNames = savedInstanceState.getStringArray("stationNames");
		
		forwardTimeClicked = savedInstanceState.getBoolean("forwardTimeClicked");
		forwardDateClicked = savedInstanceState.getBoolean("forwardDateClicked");
		TakeMeHome = savedInstanceState.getBoolean("TakeMeHome");
		
		selectedTab = savedInstanceState.getInt("selectedTab");
	}


	/**
	 * Puts back the exact label texts that were showing, overriding what updateDisplayDate and
	 * updateDisplayTime produced in onCreate; each view is skipped if it is still null.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		
		if(dateText != null)
		{
			dateText.setText(savedInstanceState.getString("dateTextValue"));
		}
		
		if(timeText != null)
		{
			timeText.setText(savedInstanceState.getString("timeTextValue"));
		}
		
		if(dateTextBack != null)
		{
			dateTextBack.setText(savedInstanceState.getString("dateTextBackValue"));
		}
		
		if(timeTextBack != null)
		{
			timeTextBack.setText(savedInstanceState.getString("timeTextBackValue"));
		}
	}
	
	/**
	 * Writes the values assignValuesFromSavedStateBundle reads, plus the four label texts read
	 * back by onRestoreInstanceState. A field added to one method and not the other comes back at
	 * its Bundle default after recreation.
	 */
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) 
	{
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putBoolean("isMapMode", isMapMode);
		savedInstanceState.putBoolean("isStartPointMarked", isStartPointMarked);
		savedInstanceState.putBoolean("isEndPointMarked", isEndPointMarked);
		
		savedInstanceState.putInt("mYear", mYear);
		savedInstanceState.putInt("mMonth", mMonth);
		savedInstanceState.putInt("mDay", mDay);
		savedInstanceState.putInt("mHour", mHour);
		savedInstanceState.putInt("mMinute", mMinute);
		
		savedInstanceState.putInt("mYearForward", mYearForward);
		savedInstanceState.putInt("mMonthForward", mMonthForward);
		savedInstanceState.putInt("mDayForward", mDayForward);
		savedInstanceState.putInt("mHourForward", mHourForward);
		savedInstanceState.putInt("mMinuteForward", mMinuteForward);
		
		savedInstanceState.putInt("mYearBack", mYearBack);
		savedInstanceState.putInt("mMonthBack", mMonthBack);
		savedInstanceState.putInt("mDayBack",mDayBack);
		savedInstanceState.putInt("mHourBack", mHourBack);
		savedInstanceState.putInt("mMinuteBack", mMinuteBack);
		
		savedInstanceState.putBoolean("departureButtonIsClicked", departureButtonIsClicked);
		savedInstanceState.putBoolean("departureButtonIsClickedBack", departureButtonIsClickedBack);
		savedInstanceState.putParcelable("checkedSourceStation", checkedSourceStation);
		savedInstanceState.putParcelable("checkedDestinationStation", checkedDestinationStation);
		savedInstanceState.putStringArray("stationNames", stationNames);
		
		savedInstanceState.putBoolean("forwardTimeClicked", forwardTimeClicked);
	    savedInstanceState.putBoolean("forwardDateClicked", forwardDateClicked);
	    savedInstanceState.putBoolean("TakeMeHome", TakeMeHome);
	    
	    savedInstanceState.putInt("selectedTab", selectedTab);
	    
	    savedInstanceState.putString("selectedOriginStationUrl", selectedOriginStationUrl);
	    savedInstanceState.putString("selectedDestinationStationUrl", selectedDestinationStationUrl);
	    
	    if(dateText != null)
	    {
	    	savedInstanceState.putString("dateTextValue", dateText.getText().toString());	
	    }
	    
	    if(timeText != null)
	    {
	    	savedInstanceState.putString("timeTextValue", timeText.getText().toString());	
	    }
	    
	    if(dateTextBack != null)
	    {
	    	savedInstanceState.putString("dateTextBackValue", dateTextBack.getText().toString());	
	    }
	    
	    if(timeTextBack != null)
	    {
	    	savedInstanceState.putString("timeTextBackValue", timeTextBack.getText().toString());	
	    }
	}
	/**
	 * Applies isMapMode to the flipper and to isOnMap. In map mode it shows child 0 and, until
	 * preferences record a visit, the map instruction dialog; otherwise it shows child 1 and
	 * pushes the current stations onto the map page. It ends by sending the screen hit for the
	 * chosen variant.
	 */
	private void determineMapMode(boolean isOnNewIntent)
	{
		if(isMapMode)
        {
			if(!isOnNewIntent)
			{
				// Indeterminate and cancelable; onNewIntent passes true and so never creates it,
				// and onPageFinished is where it is hidden.
				progressBar = ProgressDialog.show(PlanRoute.this,"",getString(R.string.loading), true, true, new OnCancelListener() 
	            {
	     			@Override
	     			public void onCancel(DialogInterface dialog) 
	     			{
	     				PlanRoute.this.finish();
	     			}
	     		});
			}
        	
            mapFormFlipper.setDisplayedChild(FLIPPER_CHILD_VIEW_ROUTE_PLAN);
            isOnMap = true;
            
            // The flag is written only by dialogClosed, so the instructions keep appearing on each
            // map entry until that dialog has been closed once.
            if(!prefs.getBoolean("hasVisitedMap", false))
        	{
        		showFirstTimeDialog();	            	
        	}
        }
        else
        {
        	mapFormFlipper.setDisplayedChild(FLIPPER_CHILD_VIEW_MAP);
        	isOnMap = false;
        	// Regular mode sends the chosen stations to the map page so both views show the same
        	// pair.
        	setStationMarksOnMap();
        }
		
		trackScreenHit();
	}
	
	/**
	 * Handles a new launch while this activity already exists: it re-reads the mode and stations
	 * from the new intent, re-applies the mode without a loading dialog, and then removes or adds
	 * tabs. Map mode forces the outward direction. Date and time values stay as they were.
	 */
	@Override
	protected void onNewIntent(Intent newIntent) 
	{
		super.onNewIntent(newIntent);
		Log.d("onNewIntent", "PlanRoute#onNewIntent() : super()");
		isMapMode = newIntent.getBooleanExtra("isMapMode", false);
		setStationsIfExists(newIntent);
		determineMapMode(true);
		
        if(isMapMode)
        {
        	removeTabs();
        	selectedTab = PLAN_ROUTE_OUTWARD_TRAIN_TAB;
        	Logger.d("onNewIntent", "PlanRoute#onNewIntent() : isMapMode");
        }
        else
        {
        	Logger.d("onNewIntent", "PlanRoute#onNewIntent() : Regular (non map) mode");
        	setUpTabs();
        }
	}
	
	private void showFirstTimeDialog()
	{
		MapInstructionDialog infoDialog = MapInstructionDialog.newInstance();
		infoDialog.show(getSupportFragmentManager(), "MapInstructionDialog");		
	}
	
 /**
  * Builds the managed pickers requested through showDialog. Both are seeded from the shared
  * mYear/mMonth/mDay and mHour/mMinute values whichever tab opened them; the framework caches a
  * dialog per id, so these starting values apply only to its first opening. Dates range from one
  * second before now up to getMaxDate(4).
  */
 @Override
	protected Dialog onCreateDialog(int id) {
	    switch(id) {
	    case DATE_DIALOG_ID:
	    	// Release strings starting with "5." get the themed dialog with a transparent window
	    	// background; every other release gets the default theme plus a dismiss listener that
	    	// moves focus back to the outward date label.
	    	if(android.os.Build.VERSION.RELEASE.startsWith("5.")){
	    		// Limit the selectable dates from today up to 4 months ahead
	    		DatePickerDialog picker = new DatePickerDialog(this,R.style.HoloLightStyleDialog,mDateSetListener, mYear, mMonth, mDay);
	    		picker.getDatePicker().setMinDate(System.currentTimeMillis()-1000);
	    		picker.getDatePicker().setMaxDate(getMaxDate(4));
	    		picker.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	    		return picker;
	    	} else 
	    	{
	    	DatePickerDialog picker = new DatePickerDialog(this,mDateSetListener, mYear, mMonth, mDay);
			// Limit the selectable dates from today up to 4 months ahead
	    	Date today = new Date();
			Calendar tc = Calendar.getInstance();
			tc.setTime(today);
			tc.add(Calendar.MONTH, 4);		
			
	    	picker.getDatePicker().setMinDate(System.currentTimeMillis()-1000);
	    	picker.getDatePicker().setMaxDate(getMaxDate(4));
	    	picker.setOnDismissListener(new OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					setViewFocus(dateText);
					
				}
			});
	    	return picker;   
	    	}
	        
	    case TIME_DIALOG_ID:
	    		
	    	// 24-hour picker; the chosen time arrives in mTimeSetListener.
	    	return new TimePickerDialog(this,
	    		mTimeSetListener, mHour, mMinute,
                        true);
	    }
	    
	    // Any other id, including ERROR_DIALOG_ID, produces no dialog.
	    return null;
	    
	  }

	/**
	 * Returns the epoch millisecond time of now plus the given number of calendar months, keeping
	 * the time of day. Calendar.add clamps the day, so four months forward from day 31 lands on
	 * the last day of a 30-day month. Zero or a negative count returns 0.
	 */
	private long getMaxDate(int maxNumberOfMonthsFromToday)
	{
    	// Get today's date and return the max date
    	if(maxNumberOfMonthsFromToday <= 0)
    	{
    		return 0;
    	}
    	else
    	{
    		Date today = new Date();
    		Calendar tc = Calendar.getInstance();
    		tc.setTime(today);
    		tc.add(Calendar.MONTH, maxNumberOfMonthsFromToday);		
    		return tc.getTime().getTime();
    	}
	}

	/**
	 * Shows the message with a single close button and also passes the same text to
	 * readAccessibilityText; cancelling the dialog does nothing extra.
	 */
	private void showErrorDialog(String stringError) {
		
		
		new AlertDialog.Builder(this)
		.setIcon(R.drawable.placeholder)
				.setTitle(R.string.title)
				.setMessage(stringError)
				.setNeutralButton(R.string.close,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						
					}
				}).show();
		
		readAccessibilityText(stringError);
		
	}

	/**
	 * Resolves the "sourceStation" and "destStation" extras through TrainManager and fills four
	 * buttons: the outward source and return destination show the source station, the outward
	 * destination and return source show the destination. Unknown or missing ids clear the
	 * matching pair and give them the empty content description. Only a found destination touches
	 * TakeMeHome; a missing one leaves the flag as it was.
	 */
	private void setStationsIfExists(Intent intent) 
	{
		String sourceStation_id = intent.getStringExtra("sourceStation");
		String destStation_id = intent.getStringExtra("destStation");
		// The buttons below are filled only when both the id and the looked-up station are
		// non-null.
		checkedSourceStation = trainManager.getStationById(sourceStation_id);
		checkedDestinationStation = trainManager.getStationById(destStation_id);
		if(sourceStation_id!=null && checkedSourceStation!=null) {
			if(checkedSourceStation.getStationNameLocalized() != null)
			{
				chooseSourceStation.setText(checkedSourceStation.getStationNameLocalized());	
				chooseSourceStation.setContentDescription(checkedSourceStation.getStationNameLocalized().toString() +  getString(R.string.current_detected_station_sourse));
			}
			
			if(checkedSourceStation.getStationNameLocalized() != null)
			{
				chooseDestinationStationBack.setText(checkedSourceStation.getStationNameLocalized());	
				chooseDestinationStationBack.setContentDescription(checkedSourceStation.getStationNameLocalized().toString() + getString(R.string.current_detected_station_destination));
			}
		}
		else {
			chooseSourceStation.setText("");
			chooseSourceStation.setContentDescription(getString(R.string.current_detected_station_sourse_empty));
			chooseDestinationStationBack.setText("");	
			chooseDestinationStationBack.setContentDescription(getString(R.string.current_detected_station_destination_empty));
		}

		if(destStation_id!=null && checkedDestinationStation!=null && checkedDestinationStation.getStationNameLocalized() != null) {
			TakeMeHome = true;
			chooseDestinationStation.setText(checkedDestinationStation.getStationNameLocalized());
			chooseDestinationStation.setContentDescription(checkedDestinationStation.getStationNameLocalized().toString() + getString(R.string.current_detected_station_destination));
			chooseSourceStationBack.setText(checkedDestinationStation.getStationNameLocalized());
			chooseSourceStationBack.setContentDescription(checkedDestinationStation.getStationNameLocalized().toString() + getString(R.string.current_detected_station_sourse));
		}
		else {
			chooseDestinationStation.setText("");
			chooseDestinationStation.setContentDescription(getString(R.string.current_detected_station_destination_empty));
			chooseSourceStationBack.setText("");
			chooseSourceStationBack.setContentDescription(getString(R.string.current_detected_station_sourse_empty));
		}
	}
	
	/**
	 * Sends one screen name per app language and variant; languages outside the three cases send
	 * nothing.
	 */
	private void trackScreenHit()
	{
		switch (TrainApp.getLanguage()) 
	    {
			case HEBREW:
				mApp.sendScreen(isOnMap?"heb route planner map screen":"heb route planner regular screen");
				break;
			case ENGLISH:
				mApp.sendScreen(isOnMap?"eng route planner map screen":"eng route planner regular screen");
				
				break;
			case ARABIC:
				mApp.sendScreen(isOnMap?"arb route planner map screen":"arb route planner regular screen");
				break;
			default:
				break;
	    }
	}

	/**
	 * Formats the shared picker date as day-month-year with a trailing space on both tabs and
	 * copies it into the Forward and Back fields. Calendar months are zero-based, so mDay 7,
	 * mMonth 0 and a year Y display as "7-1-Y ". Days and months are not zero-padded. The content
	 * description wraps the label with the current-date prefix and the double-press hints.
	 */
	private void updateDisplayDate() {
	    dateText.setText(
	            new StringBuilder()
	                    // Month is 0 based so add 1
	                    .append(mDay).append("-")                    
	                    .append(mMonth + 1).append("-")
	                    .append(mYear).append(" ")); 
	    String d=" "+ getString(R.string.current_date);
	    d+=dateText.getText().toString();
	    d+=" "+getString(R.string.double_press);
	    d+=" "+getString(R.string.explanation);
	    dateText.setContentDescription(""+d);
	    mDayForward = mDay;
	    mMonthForward = mMonth;
	    mYearForward = mYear;
	    
	    dateTextBack.setText(
	            new StringBuilder()
	                    // Month is 0 based so add 1
	                    .append(mDay).append("-")                    
	                    .append(mMonth + 1).append("-")
	                    .append(mYear).append(" ")); 
	    d=" "+ getString(R.string.current_date);
	    d+=dateTextBack.getText().toString();
	    d+=" "+getString(R.string.double_press);
	    d+=" "+getString(R.string.explanation);
	    dateTextBack.setContentDescription(""+d);
	    mDayBack = mDay;
	    mMonthBack = mMonth;
	    mYearBack = mYear;
	}

	/**
	 * Resets both direction flags to departure, binds TrainManager and the "myPrefs" preferences,
	 * sets every date and time field to now and builds the station name list.
	 */
	@Override
    protected void initiateVariables() {
		super.initiateVariables();
		departureButtonIsClicked = true;
		departureButtonIsClickedBack = true;
		trainManager = TrainApp.getTrainManagerInstance();
		
		prefs = getSharedPreferences("myPrefs", MODE_PRIVATE);
		initDateTime();
		initStationNames();
	}

	/**
	 * Reads the current moment once into a single Calendar so the shared, Forward and Back sets
	 * all hold the same minute.
	 */
	private void initDateTime() 
	{
		// Start with now's time
		Calendar c = Calendar.getInstance();
	    mYear = c.get(Calendar.YEAR);
	    mMonth = c.get(Calendar.MONTH);
	    mDay = c.get(Calendar.DAY_OF_MONTH);
	    mHour = c.get(Calendar.HOUR_OF_DAY);
	    mMinute = c.get(Calendar.MINUTE);
	    
	    mDayForward = mDay;
	    mMonthForward = mMonth;
	    mYearForward = mYear;
	    mHourForward = mHour;
	    mMinuteForward = mMinute;
	    
	    mDayBack = mDay;
	    mMonthBack = mMonth;
	    mYearBack = mYear;
	    mHourBack = mHour;
	    mMinuteBack = mMinute;
	}

	/**
	 * Builds the sorted list of localized station names from TrainManager. When the manager has
	 * none it first loads the copy in shared preferences; if the map is still empty it shows a
	 * non-cancelable dialog whose retry button downloads the stations, stores them and calls this
	 * method again, while close finishes the activity.
	 */
	private void initStationNames() {
		 
		if(trainManager.getStations() == null || trainManager.getStations().size() == 0){
			TrainManager.populateTrainManagerWithStationsFromSharedPreferences(this);
		}
		
		// Checked again after the preferences load; only a still-empty map brings up the retry
		// dialog.
		if(trainManager.getStations() == null || trainManager.getStations().size() == 0)
		{
			TrainManager.populateTrainManagerWithStationsFromSharedPreferences(this);
			new AlertDialog.Builder(this).setMessage(getString(R.string.connection_error)).setCancelable(false).setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					loader = DialogHelper.showLoadingDialog(PlanRoute.this, false,false,getString(R.string.loading));
			     	 TrainManager.getArticles(new JsonTaskCallback() {
					
						@Override
						public void jsonTaskCallback(Object result) {
							DialogHelper.hideLoadingDialog(loader);
							
							if(result instanceof StationsResponse)
							{
								StationsResponse response = (StationsResponse)result;
								TrainApp.getTrainManagerInstance().setStations(response.getStationsAsHashMap());
							}
							// Called for any result; if the stations are still empty the retry
							// dialog appears again.
							initStationNames();
						}
					});
			     	 
				}
			}).setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					PlanRoute.this.finish();
				}
			}).show();
		}	
		// The array is sized to the map and filled in its iteration order, then sorted in String
		// natural order; the dialogs index into this sorted array.
		stationNames = new String[trainManager.getStations().size()];  
		int i = 0;
		for(Station station : trainManager.getStations().values()) 
		{
			stationNames[i] = station.getStationNameLocalized();
			i++;
		}
		Arrays.sort(stationNames);
	} 
	
	/**
	 * Validate the data fulfilled by the user
	 * @return true if everything is ok and false otherwise
	 */
	private boolean detailsAreCorrect()
	{
	    // Checks run in a fixed order and stop at the first failure, each with its own error: both
	    // outward station labels non-empty, different label texts, time not more than 15 minutes
	    // past, date not over 365 days ahead, destination station resolved. The outward buttons'
	    // texts are used even on the return tab, since every station setter mirrors them onto the
	    // return buttons.
	    String fromStation = chooseSourceStation.getText().toString();
	    String destStation = chooseDestinationStation.getText().toString();
	    if(!TextUtils.isEmpty(fromStation) && !TextUtils.isEmpty(destStation))
	    {
	    	if(fromStation.equals(destStation)) {
	    		showErrorDialog(getString(R.string.error_same_source_dest));
				return false; 
	    	}
	    	else if(timeEnteredIsInThePast())
	    	{
	    		showErrorDialog(getString(R.string.error_msg_one_of_arguments_are_incorrect));
				return false; 
	    	}
            else if(requestedDateTooFar()) {
                showErrorDialog(getString(R.string.error_date_too_far));
                return false;
            }
	        else if(checkedDestinationStation == null)
	        {
	    		showErrorDialog(getString(R.string.error_msg_one_of_arguments_are_incorrect));
	    		return false;  
	        }
	    	else
	    	{
	    		return true;	
	    	}		
	    }
	    else
	    {
			showErrorDialog(getString(R.string.error_msg_one_of_arguments_are_incorrect));
			return false;  
	    }    
	}
	
	/**
	 * Checks whether the date and time entered for the selected tab is more than
	 * 15 minutes before the current time
	 * @return true if the entered date and time is in the past
	 */
	private boolean timeEnteredIsInThePast() {
		
		// Builds the selected tab's date and time on a Calendar with seconds and milliseconds
		// zeroed and compares it with now minus 15 minutes. With now at 10:00, an entry of 09:50
		// is not past (cutoff 09:45) while 09:40 is. An unknown selectedTab returns false.
		boolean isTimeIsInThePast = false;
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MINUTE, -15);
		if(selectedTab == PLAN_ROUTE_OUTWARD_TRAIN_TAB)
		{
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.YEAR,mYearForward);
			calendar.set(Calendar.MONTH,mMonthForward);
			calendar.set(Calendar.DATE,mDayForward);
			calendar.set(Calendar.HOUR_OF_DAY, mHourForward);
			calendar.set(Calendar.MINUTE,mMinuteForward);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			if(calendar.before(c))
			{
				isTimeIsInThePast = true;
			}
		} 
		else if(selectedTab == PLAN_ROUTE_RETURN_TRAIN_TAB) 
		{
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.YEAR,mYearBack);
			calendar.set(Calendar.MONTH,mMonthBack);
			calendar.set(Calendar.DATE,mDayBack);
			calendar.set(Calendar.HOUR_OF_DAY, mHourBack);
			calendar.set(Calendar.MINUTE,mMinuteBack);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			if(calendar.before(c))
			{
				isTimeIsInThePast = true;
			}
		}
		return isTimeIsInThePast;
	}

	/**
	 * Wires every control; must run after initiateViews because each call dereferences a bound
	 * view.
	 */
	protected void setListeners(){
	    /*
	     * Search for route
	     */
	    calculateRoute.setOnClickListener(new OnClickListener() {

	        public void onClick(View v) {
				// Without a connection the base message is shown and validation is skipped
				// entirely.
				if (!ConnectionHelper.checkInternetConnection(PlanRoute.this, false)) {
	                showNoInternetMessage();
	            } else {
	                calculateRoute();
	            }
	        }
	    });
	    
	    /*
	     * Radio button listeners
	     */
	    departureRadioButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {

	        // Each radio listener sets its partner to the opposite state, which fires the
	        // partner's listener too; setChecked does not notify when the state is unchanged, so
	        // the pair settles after one round. The outward time label's description is then
	        // rebuilt, with ":" read as "," so "08:30" becomes "08,30".
	        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	            departureButtonIsClicked = isChecked;
	            arrivalRadioButton.setChecked(!isChecked);
	            
                String l=getString(R.string.depart);
	            
	            if (arrivalRadioButton.isChecked()){
	            	l=getString(R.string.arrival);
	            
	            }	
	            	String d=getString(R.string.timeof)+l;	            
		    	    d+=timeText.getText().toString().replace(":", ",");		    	    
		    	    d+=" "+getString(R.string.double_press);
		    	    d+=" "+getString(R.string.explanationtime);
		    	    timeText.setContentDescription(""+d);
	        
	        }
	    });
	    
	    arrivalRadioButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {

	        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	            departureButtonIsClicked = !isChecked;
	            departureRadioButton.setChecked(!isChecked);
	            String l=getString(R.string.depart);
		            if (arrivalRadioButton.isChecked()){
		            	l=getString(R.string.arrival);
		            }	
		            	String d=getString(R.string.timeof)+l;	            
			    	    d+=timeText.getText().toString().replace(":", ",");			    	   
			    	    d+=" "+getString(R.string.double_press);
			    	    d+=" "+getString(R.string.explanationtime);
		        
			    	    timeText.setContentDescription(""+d);
	        }
	    });
	    
	    /*
	     * Back radio button listeners
	     */
	    departureRadioButtonBack.setOnCheckedChangeListener(new OnCheckedChangeListener() {

	        // Return-tab radios only track their flag; the return time label's description is
	        // refreshed only by updateDisplayTime.
	        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	            departureButtonIsClickedBack = isChecked;
	            arrivalRadioButtonBack.setChecked(!isChecked);
	        }
	    });
	    
	    arrivalRadioButtonBack.setOnCheckedChangeListener(new OnCheckedChangeListener() {

	        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	            departureButtonIsClickedBack = !isChecked;
	            departureRadioButtonBack.setChecked(!isChecked);
	        }
	    });
	    
	    /*
	     * listener for the chosen stations buttons
	     */
	    chooseSourceStation.setOnClickListener(new OnClickListener() {
	        public void onClick(View v) {
				openSourceStationDialogue();
	        }
	    });

	    chooseDestinationStation.setOnClickListener(new OnClickListener() {

	        public void onClick(View v) {
	        	openDestinationStationDialogue();
	        }
	    });

	    // Both swap arrows call switchStations, which updates the outward and return buttons
	    // together.
	    switchStationArrow.setOnClickListener(new OnClickListener() {

	        public void onClick(View v) {
	            switchStations();
	        }
	    });
	    
	    arrowBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switchStations();
			}
		});
	    
	    // The outward and return date labels open the same date dialog; only the outward one sets
	    // forwardDateClicked.
	    dateText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			showDialog(DATE_DIALOG_ID);
			forwardDateClicked = true;
			}
		});
	    
	    dateTextBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDialog(DATE_DIALOG_ID);
			}
		});
	    
	    timeText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDialog(TIME_DIALOG_ID);
				forwardTimeClicked = true;
			}
		});
	    
	    timeTextBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDialog(TIME_DIALOG_ID);
			}
		});
	}

    /**
     * Measures from now to the start of the requested day, using mYear/mMonth/mDay on the outward
     * tab and the Back fields on the return tab, and rejects anything beyond 365 days. A day
     * exactly 365 days ahead starts before now plus 365 days, so it passes. An unknown tab leaves
     * the requested time at 0, a negative difference, so nothing counts as too far.
     */
    private boolean requestedDateTooFar() {
        long currentTime = new Date().getTime();
        long requestedDateTime = 0;

        if(selectedTab == PLAN_ROUTE_OUTWARD_TRAIN_TAB) {
            requestedDateTime = new GregorianCalendar(mYear, mMonth, mDay).getTimeInMillis();
        } else if(selectedTab == PLAN_ROUTE_RETURN_TRAIN_TAB) {
            requestedDateTime = new GregorianCalendar(mYearBack, mMonthBack, mDayBack).getTimeInMillis();
        }

        long difference = requestedDateTime - currentTime;

        return difference > TimeUnit.DAYS.toMillis(365);
    }

    /**
	 * calculate the route according to the user's chosen details 
	 */
	private void calculateRoute(){
		// Reports the click, validates, then fills an intent for SearchResults with stations, both
		// tabs' labels and numeric fields, the direction flags and the active tab. Before starting
		// it moves the chosen pair to the top of trip history by deleting any matching row and
		// inserting a fresh one stamped with the current time. The activity starts only when both
		// stations and their ids are present.
		reportCalculateClick();
		
		// Custom metric 4 is set to "1" on every press, before validation and whether or not the
		// search starts.
		mApp.getMTracker().set("Fields.customMetric(4)", "1");
		AppsFlyerLib.getInstance().trackEvent(TrainApp.getContext(), isOnMap?"Map_Plan_Route_Button":"Reg_Plan_Route_Button", null);
		
		if(detailsAreCorrect()){
			Intent intent = new Intent(this, SearchResults.class);
			intent.putExtra("isWriteBack", isWriteBack);
			if(checkedSourceStation!=null && checkedSourceStation.getStationId()!=null) {
				intent.putExtra("sourceStationId", checkedSourceStation.getStationId());
			} 
			if(checkedDestinationStation!=null && checkedDestinationStation.getStationId()!=null) {
				intent.putExtra("destinationStationId", checkedDestinationStation.getStationId());
			}
			// The date travels as the label text, e.g. "7-1-Y " with its trailing space, while the
			// time is rebuilt from the fields without padding, so 9:05 goes out as "9:5"; a
			// negative hour is sent as 1.
			intent.putExtra("date", dateText.getText().toString());
			intent.putExtra("takeMeHome", TakeMeHome);
			int h;
			if (mHour < 0) {
				h =1;
			}else{
				h=mHour;
			}
			intent.putExtra("time", new StringBuilder().append(h).append(":").append(mMinute).toString());
			intent.putExtra("dateBack", dateTextBack.getText().toString());
			intent.putExtra("timeBack",new StringBuilder().append(mHourBack).append(":").append(mMinuteBack).toString());
			intent.putExtra("departure", departureButtonIsClicked);
			intent.putExtra("departureBack", departureButtonIsClickedBack);
			
			intent.putExtra("mDayForward", mDayForward);
			intent.putExtra("mMonthForward", mMonthForward);
			intent.putExtra("mYearForward", mYearForward);
			intent.putExtra("mHourForward", mHourForward);
			intent.putExtra("mMinuteForward", mMinuteForward);
			
			intent.putExtra("mDayBack", mDayBack);
			intent.putExtra("mMonthBack", mMonthBack);
			intent.putExtra("mYearBack", mYearBack);
			intent.putExtra("mHourBack", mHourBack);
			intent.putExtra("mMinuteBack", mMinuteBack);
			intent.putExtra(PLAN_ROUTE_SEARCH_DIRECTION_TAG, selectedTab);
                       
                        // -1 resets the remembered row positions in both result lists before the
                        // new search.
                        if (trainManager != null) {
                            trainManager.setSearchResultRowPosition(-1);
                            trainManager.setSearchResultRowPositionBack(-1);
                        }

			//Before we start the SearchResults activity we want to save the chosen destination into our database
			QueryBuilder<TripHistoryNew,Integer> tripHistoryHelperQueryBuilder = TrainApp.sDatabaseHelper.getGenericDao(TripHistoryNew.class).queryBuilder();
			TripHistoryNew equals = null;    
			try 
			{	
				//trying to retrieve a TripHistory with these details from the DB 
				List<TripHistoryNew> result = null;
				// On the return tab the two station fields are used in reverse order, both for
				// this lookup and for the new history row below.
				if(selectedTab == PLAN_ROUTE_OUTWARD_TRAIN_TAB) {
					result = tripHistoryHelperQueryBuilder.
					limit(1).
					where().
					eq("sourceStationId", checkedSourceStation.getStationId())
					.and().
					eq("destStationId", checkedDestinationStation.getStationId()).query();
				} else if(selectedTab == PLAN_ROUTE_RETURN_TRAIN_TAB) {
					result = tripHistoryHelperQueryBuilder.
					limit(1).
					where().
					eq("sourceStationId", checkedDestinationStation.getStationId())
					.and()
					.eq("destStationId", checkedSourceStation.getStationId()).query();
				}

	        	if(result != null && result.size() >0)
	        	{
	        		equals =  result.get(0);	
	        	}
	        	if(equals!=null) {
	        		//delete this trip and insert it in order to achieve the first place on the list
	        		TrainApp.sDatabaseHelper.deleteItem(TripHistoryNew.class, equals);
	        	}
			} catch (SQLException e) {
				Logger.w(Constants.LOG_TAG, "PlanRoute#calculateRoute() SQLException");
			}catch (Exception e) {
				Logger.w(Constants.LOG_TAG, "PlanRoute#calculateRoute() Exception");
			}
			
			// A row is written only when both stations have an id and both Hebrew and English
			// names; the departure flags of both tabs are stored with it. Note the constructor
			// takes the destination's English name before the source's.
			if(checkedSourceStation!=null && checkedSourceStation.getStationId()!=null && checkedSourceStation.getHebName()!=null && checkedSourceStation.getEngName() !=null 
					&& checkedDestinationStation!=null && checkedDestinationStation.getStationId()!=null && checkedDestinationStation.getHebName()!=null && checkedDestinationStation.getEngName() !=null) {
				if(selectedTab == PLAN_ROUTE_OUTWARD_TRAIN_TAB) {
					TripHistoryNew tripHistory = new TripHistoryNew(checkedSourceStation.getStationId(), checkedSourceStation.getHebName(), checkedDestinationStation.getStationId(), checkedDestinationStation.getHebName(), System.currentTimeMillis(), 
							checkedDestinationStation.getEngName(), checkedSourceStation.getEngName(),departureButtonIsClicked,departureButtonIsClickedBack);
					TrainApp.sDatabaseHelper.insertItem(TripHistoryNew.class, tripHistory);
				}else if(selectedTab == PLAN_ROUTE_RETURN_TRAIN_TAB) {
					TripHistoryNew tripHistory = new TripHistoryNew(checkedDestinationStation.getStationId(), checkedDestinationStation.getHebName(), checkedSourceStation.getStationId(), checkedSourceStation.getHebName(), System.currentTimeMillis(), 
							checkedSourceStation.getEngName(), checkedDestinationStation.getEngName(),departureButtonIsClicked,departureButtonIsClickedBack);
					TrainApp.sDatabaseHelper.insertItem(TripHistoryNew.class, tripHistory);		
				}
			}

			if(checkedSourceStation != null && checkedDestinationStation !=null && checkedSourceStation.getStationId() != null && checkedDestinationStation.getStationId() != null){
				startActivity(intent);
			} else {
				// Log error details
				Logger.w(Constants.LOG_TAG, "PlanRoute : Unable to start SearchResults.Activity");
			}
			}
	}

	
	/**
	 * Sends a language-specific press event naming map or regular form and, for the form,
	 * departure or arrival; other languages send nothing there. logFacebookEvent runs for every
	 * language and uses the departure/arrival label even when pressed from the map.
	 */
	private void reportCalculateClick()
	{
		switch (TrainApp.getLanguage()) 
        {
        	case HEBREW:
        		mApp.sendEvent( isOnMap?"HebRoutePlannerMap":"HebRoutePlannerRegular", "Press", 
                		isOnMap?"HebMapPlanRouteButton": (departureButtonIsClicked ? "HebRegPlanDepartureRouteButton" : "HebRegPlanArrivalRouteButton"));
                
        		break;
        	case ENGLISH:
				mApp.sendEvent(  isOnMap?"EngRoutePlannerMap":"EngRoutePlannerRegular", "Press", 
						isOnMap?"EngMapPlanRouteButton": (departureButtonIsClicked ? "EngRegPlanDepartureRouteButton" : "EngRegPlanArrivalRouteButton"));
				
				break;
			case ARABIC:
				mApp.sendEvent( isOnMap?"ArbRoutePlannerMap":"ArbRoutePlannerRegular", "Press", 
		        		isOnMap?"ArbMapPlanRouteButton": (departureButtonIsClicked ? "ArbRegPlanDepartureRouteButton" : "ArbRegPlanArrivalRouteButton"));
	    		break;
			default:
				break;
        }
		String ref = departureButtonIsClicked ? "RegPlanDepartureRouteButton" : "RegPlanArrivalRouteButton";
		logFacebookEvent(ref);
	}

	/**
	 * Linear search matching the name case-insensitively against each station's English or
	 * localized name; stations missing either name are skipped. With no match it returns what the
	 * station map yields for key 0.
	 */
	private Station getStationByName(String stationName)
    {
    	for(Station station : trainManager.getStations().values()) 
		{
			if(station != null && station.getEngName() != null && station.getStationNameLocalized() != null &&
					(station.getEngName().equalsIgnoreCase(stationName) || station.getStationNameLocalized().equalsIgnoreCase(stationName)))
			{
				return station;
			}
		}
    	
    	return trainManager.getStations().get(0);
    }

	/**
	 * Stores the picked date in the shared fields and refreshes both tabs' labels, then clears
	 * forwardDateClicked so only the next outward click sets it again.
	 */
	private android.app.DatePickerDialog.OnDateSetListener mDateSetListener =
            new android.app.DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker view, int year, 
                                      int monthOfYear, int dayOfMonth) {
                    mYear = year;
                    mMonth = monthOfYear;
                    mDay = dayOfMonth;
                    updateDisplayDate();

                    if(forwardDateClicked){
                        forwardDateClicked = false;
                    }
                }
                
               
            };

            /**
             * Stores the picked time in the shared fields, calls onDialogDismissed with the
             * outward label, then refreshes both labels.
             */
            private android.app.TimePickerDialog.OnTimeSetListener mTimeSetListener =
                new android.app.TimePickerDialog.OnTimeSetListener() {

                    public void onTimeSet(TimePicker view, int hoursOfDay, int minuteOfHour) {
                        mHour = hoursOfDay;
                        mMinute = minuteOfHour;

                        onDialogDismissed(timeText);
                        updateDisplayTime();

                        if(forwardTimeClicked){
                            forwardTimeClicked = false;
                        }
                    }
                };
	
        /**
         * Shows the shared time zero-padded on both labels and copies it into the Forward and Back
         * fields; the Back hour goes through % 24, which leaves 0..23 unchanged. Both content
         * descriptions use the arrival wording whenever the outward arrival radio is checked, the
         * return label included.
         */
        private void updateDisplayTime() {
            timeText.setText(new StringBuilder().append(pad(mHour)).append(":").append(pad(mMinute)));
            mHourForward = mHour;
            mMinuteForward = mMinute;
        	timeTextBack.setText(new StringBuilder().append(pad(mHour % 24)).append(":").append(pad(mMinute)));
            
            String l=getString(R.string.depart);
            
            if (arrivalRadioButton.isChecked()){
            	l=getString(R.string.arrival);
            
            }	
        	String d=getString(R.string.timeof)+l;            
    	    d+=timeText.getText().toString().replace(":", ",");
    	    d+=" "+getString(R.string.double_press);
    	    d+=" "+getString(R.string.explanationtime);
    	    timeText.setContentDescription(""+d);

    	    d=getString(R.string.timeof)+l;            
    	    d+=timeTextBack.getText().toString().replace(":",",");
    	    d+=" "+getString(R.string.double_press);
    	    d+=" "+getString(R.string.explanationtime);
    	    timeTextBack.setContentDescription(""+d);
    	    
            mHourBack = mHour % 24;
            mMinuteBack = mMinute; 
         }
        
      /**
       * Prefixes a single zero to values below 10: 7 becomes "07", 12 stays "12".
       */
      private static String pad(int c) 
        {
            if (c >= 10)
                return String.valueOf(c);
            else
                return "0" + String.valueOf(c);
        }
        
     /**
      * Swap the chosen destination and source stations   
      */
		protected void switchStations() 
		{
			// Swaps the two station objects and the outward button texts, and writes the new texts
			// into the return buttons in mirrored positions, so the outward source still equals
			// the return destination afterwards. The old outward source text is held in d before
			// it is overwritten.
			Station tempStation = checkedDestinationStation;
			checkedDestinationStation = checkedSourceStation;
			checkedSourceStation = tempStation;
			
			String d=chooseSourceStation.getText().toString();
			chooseSourceStation.setText(chooseDestinationStation.getText());
			chooseSourceStation.setContentDescription(chooseDestinationStation.getText().toString() + getString(R.string.current_detected_station_sourse));
			
			chooseDestinationStationBack.setText(chooseDestinationStation.getText());
			chooseDestinationStationBack.setContentDescription(chooseDestinationStation.getText().toString() + getString(R.string.current_detected_station_destination));
		
			chooseDestinationStation.setText(d);
			chooseDestinationStation.setContentDescription(d.toString() + getString(R.string.current_detected_station_destination));
			
					chooseSourceStationBack.setText(d);
					chooseSourceStationBack.setContentDescription(d.toString() + getString(R.string.current_detected_station_sourse));
			
		}
		
	
        /**
         * Lists all station names with the current source preselected, or none when
         * checkedStationIndex returns -1. A pick resolves the station by name, fills the outward
         * source and return destination buttons and passes the choice to readAccessibilityText.
         */
        public void openSourceStationDialogue() {
        	
        	if(stationNames== null || stationNames.length == 0){
        		DialogHelper.showDisconnectedDialogAndQuit(this);
        	}
            AlertDialog.Builder builder = new AlertDialog.Builder(this);     
            builder.setTitle(getString(R.string.choose_source_station));
            // getSortedList sorts stationNames in place and returns the same array, so the which
            // index in the click handler still points into stationNames.
            builder.setSingleChoiceItems(getSortedList(stationNames), checkedStationIndex(checkedSourceStation), new DialogInterface.OnClickListener() 
            {    
                public void onClick(DialogInterface dialog, int which) 
                {        	
                	checkedSourceStation = getStationByName(stationNames[which]);
                	
                	if (chooseSourceStation != null) 
                	{
                		chooseSourceStation.setText(stationNames[which]);
                		chooseSourceStation.setContentDescription(stationNames[which].toString() +  getString(R.string.current_detected_station_sourse));
                		String d=stationNames[which]+", " + getResources().getString(R.string.choose);
                		readAccessibilityText(d);
                	}
                	
                	if(chooseDestinationStationBack != null)
                	{
                		chooseDestinationStationBack.setText(stationNames[which]);
                		chooseDestinationStationBack.setContentDescription((stationNames[which].toString() + getString(R.string.current_detected_station_destination)));
                		String d=stationNames[which]+", " + getResources().getString(R.string.choose);
                		readAccessibilityText(d);
                	}
                	
                    dialog.dismiss();
                }
            });
            
            AlertDialog alert = builder.create();
            alert.show();
            
        }
        
        

		/**
		 * Counterpart of the source picker: a pick fills the outward destination and return source
		 * buttons. It passes stationNames without re-sorting and relies on the order set by
		 * initStationNames or a previous source dialog.
		 */
		public void openDestinationStationDialogue() {
			
			if(stationNames == null|| stationNames.length == 0){
				DialogHelper.showDisconnectedDialogAndQuit(this);
			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setTitle(getString(R.string.choose_dest_station));  
	        builder.setSingleChoiceItems(stationNames, checkedStationIndex(checkedDestinationStation), new DialogInterface.OnClickListener(){
	        	public void onClick(DialogInterface dialog, int which) { 
	        		
	        		checkedDestinationStation = getStationByName(stationNames[which]);
	        		if (chooseDestinationStation != null) {
	        			chooseDestinationStation.setText(stationNames[which]);
					}
	        		chooseDestinationStation.setContentDescription((stationNames[which].toString() + getString(R.string.current_detected_station_destination)));
	        		String d=stationNames[which]+", " + getResources().getString(R.string.choose);
	        		readAccessibilityText(d);
	        		if (chooseSourceStationBack != null) {
	        			chooseSourceStationBack.setText(stationNames[which]);	    				
					}
	        		chooseSourceStationBack.setContentDescription(stationNames[which].toString() + getString(R.string.current_detected_station_sourse));
	        		d=stationNames[which]+", " + getResources().getString(R.string.choose);
	        		readAccessibilityText(d);
	        		
	        	    dialog.dismiss();
	        	}
			});
	        AlertDialog alert = builder.create();	       
	        alert.show();
		}

	    /**
	     * Finds the station's localized name in stationNames by exact text; returns -1 for a null
	     * station or no match, which setSingleChoiceItems treats as no item checked.
	     */
	    private int checkedStationIndex(Station station) {
	    	if(station == null)
	    	{
	    		return -1;
	    	}
	    	
			int checkedIndex = -1;
			for (int i = 0; i < stationNames.length; i++ ) {
				if( TextUtils.equals(station.getStationNameLocalized(), stationNames[i])) {
					return i;
				}
			}
			return checkedIndex;
		}

		private String[] getSortedList(String[] unOrderedArray) {
			Arrays.sort(unOrderedArray);
			return unOrderedArray;
	  }
		
		/**
		 * Binds the outward views from the activity layout and the return views from inside
		 * backRouteLayout, which reuses the same ids; searching from backRouteLayout is what keeps
		 * the two sets apart. The return station buttons are disabled and only mirror the outward
		 * choice. It ends by loading the map and, outside map mode, building the tabs.
		 */
		@Override
		protected void initiateViews(){
			super.initiateViews();
			
			// Back train
			
			LinearLayout backRouteLayout = (LinearLayout) findViewById(R.id.backRoute);
			mapFormFlipper = (ViewFlipper) findViewById(R.id.plan_route_root);
			
			calculateRoute = (Button) findViewById(R.id.button_calculate_route);
			
			TextView findTrainTextView = (TextView)findViewById(R.id.textView_find_train);
			
			// Same id as the outward label, so it has to be looked up inside backRouteLayout.
			TextView findTrainTextViewBack = (TextView) backRouteLayout.findViewById(R.id.textView_find_train);
			
			// Loads the font asset on each creation and applies it to the headings of both tabs.
			font = Typeface.createFromAsset(getAssets(),"nartamb.TTF");
			findTrainTextView.setTypeface(font);
			
			findTrainTextViewBack.setTypeface(font);
			findTrainTextViewBack.setText(R.string.find_train_back);
			
			// Radio buttons
			departureRadioButton = (RadioButton) findViewById(R.id.imageView_departue_button);
			arrivalRadioButton   = (RadioButton) findViewById(R.id.imageView_arrival_button);

			departureRadioButton.setContentDescription(getString(R.string.hour)+", " +departureRadioButton.getText().toString() );
			arrivalRadioButton.setContentDescription(getString(R.string.hour)+", " +arrivalRadioButton.getText().toString());
			
			dateText = (Button) findViewById(R.id.chooseDate);
			FormUtils.enableHintsCompat(dateText, null, this);
			
			timeText = (Button) findViewById(R.id.chooseTime);
			FormUtils.enableHintsCompat(timeText, null, this);
			
			// Label gravity follows the app's text direction: left for left-to-right languages,
			// right otherwise.
			if(TrainApp.isLeftToRight())
			{
				timeText.setGravity(Gravity.LEFT);
				dateText.setGravity(Gravity.LEFT);	
			}
			else
			{
				timeText.setGravity(Gravity.RIGHT);
				dateText.setGravity(Gravity.RIGHT);
			}
			
			switchStationArrow = (ImageView) findViewById(R.id.imageView_arrow);
			chooseSourceStation = (Button) findViewById(R.id.chooseSourceStation);
			
			FormUtils.enableHintsCompat(chooseSourceStation, null, this);
			
			chooseDestinationStation = (Button) findViewById(R.id.chooseDestinationStation);
			
			FormUtils.enableHintsCompat(chooseDestinationStation, null, this);
			
			TextView chooseDateTimeLabel = (TextView)findViewById(R.id.chooseDateTimeLabel);
			chooseDateTimeLabel.setTypeface(font);
			TextView planTripLabel = (TextView)findViewById(R.id.planTripLabel);
			planTripLabel.setTypeface(font);
			
			
			// Backtrain
			
			//Radio buttons
			
			departureRadioButtonBack = (RadioButton)  backRouteLayout.findViewById(R.id.imageView_departue_button);
			arrivalRadioButtonBack   = (RadioButton) backRouteLayout.findViewById(R.id.imageView_arrival_button);
            
			departureRadioButtonBack.setContentDescription(getString(R.string.hour)+", " +departureRadioButtonBack.getText().toString() );
			arrivalRadioButtonBack.setContentDescription(getString(R.string.hour)+", " +arrivalRadioButtonBack.getText().toString());
			
			dateTextBack = (TextView) backRouteLayout.findViewById(R.id.chooseDate);
			FormUtils.enableHintsCompat(dateTextBack, null, this);
			timeTextBack = (TextView) backRouteLayout.findViewById(R.id.chooseTime);
			FormUtils.enableHintsCompat(timeTextBack, null, this);
			
			arrowBack = (ImageView) backRouteLayout.findViewById(R.id.imageView_arrow);
			chooseSourceStationBack = (Button) backRouteLayout.findViewById(R.id.chooseSourceStation);
			chooseSourceStationBack.setEnabled(false);
			FormUtils.enableHintsCompat(chooseSourceStationBack, null, this);
			chooseDestinationStationBack = (Button) backRouteLayout.findViewById(R.id.chooseDestinationStation);
			chooseDestinationStationBack.setEnabled(false);
			FormUtils.enableHintsCompat(chooseDestinationStationBack, null, this);
			
			TextView chooseDateTimeLabelBack = (TextView) backRouteLayout.findViewById(R.id.chooseDateTimeLabel);
			chooseDateTimeLabelBack.setTypeface(font);
			
			TextView planTripLabelBack = (TextView) backRouteLayout.findViewById(R.id.planTripLabel);
			planTripLabelBack.setTypeface(font);
			
			if(TrainApp.isLeftToRight())
			{
				dateTextBack.setGravity(Gravity.LEFT);
				timeTextBack.setGravity(Gravity.LEFT);	
			}
			else
			{
				dateTextBack.setGravity(Gravity.RIGHT);
				timeTextBack.setGravity(Gravity.RIGHT);
			}
	        
	        webView = (WebView) findViewById(R.id.webView1);
	        initMap();
	        if(!isMapMode)
	        {
	        	setUpTabs();	
	        }
	        
		}

	
    /**
     * Switches the action bar to tab navigation and, only the first time, creates the listener and
     * the tabs; later calls only restore the mode, so tabs are not added twice. Selecting a tab
     * swaps the source and destination fields, records the direction and shows that tab's layout
     * while hiding the other.
     */
    private void setUpTabs()
    {
    	if(supportActionBar == null)
    	{
    		supportActionBar = getSupportActionBar();
    	}
    	
    	if(supportActionBar.getNavigationMode() != ActionBar.NAVIGATION_MODE_TABS)
    	{
    		supportActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
    	}
    	
    	if(tabListener == null)
        {
		    final View forwardTrainLayout = findViewById(R.id.imageView_choose_departure_or_arrival);
		    final View backrouteTrainLayout = findViewById(R.id.backRoute);
			
			tabListener = new TabListener() {
				
				public void onTabUnselected(Tab tab, android.support.v4.app.FragmentTransaction fragTransaction) 
				{
						// Tab content descriptions combine the Tab prefix, the title and the
						// active or not-active state for screen readers.
						String tabState= getString(R.string.not_active);
						String satext=tab.getText().toString();
						tab.setContentDescription(getString(R.string.Tab)+", "+satext+tabState);
						
					
				}
				
				public void onTabSelected(final Tab tab, android.support.v4.app.FragmentTransaction fragTransaction) 
				{
						String tabState= getString(R.string.active);
						String satext=tab.getText().toString();
						tab.setContentDescription(getString(R.string.Tab)+", "+satext+tabState);			
						String d=	tab.getText().toString()+", "+ getString(R.string.active);
						readAccessibilityText(d);
										
					int position = tab.getPosition();

					switch (position) 
					{
						 case PLAN_ROUTE_OUTWARD_TRAIN_TAB:
							 // Each selection, in either direction, swaps the two station fields;
							 // the buttons are left alone because the return buttons already show
							 // the pair reversed.
							 isWriteBack = false;
							 
							 Station tempStation = checkedDestinationStation;
							 checkedDestinationStation = checkedSourceStation;
							 checkedSourceStation = tempStation;
							 selectedTab = PLAN_ROUTE_OUTWARD_TRAIN_TAB;
		
							 setViewsVisibilityAccordingToTabs(forwardTrainLayout,backrouteTrainLayout);
							 break;
							 
						 case PLAN_ROUTE_RETURN_TRAIN_TAB:
							 isWriteBack = true;
							 
							 Station swappedStation = checkedDestinationStation;
							 checkedDestinationStation = checkedSourceStation;
							 checkedSourceStation = swappedStation;
							 selectedTab = PLAN_ROUTE_RETURN_TRAIN_TAB;
						 
							 setViewsVisibilityAccordingToTabs(backrouteTrainLayout,forwardTrainLayout);
							 break;
						 default:
							 Logger.w(Constants.LOG_TAG, "Unknown case");
					}
				}

				@Override
				public void onTabReselected(Tab tab,FragmentTransaction fragTransaction) {
						String tabState= getString(R.string.active);
						String satext=tab.getText().toString();
						tab.setContentDescription(getString(R.string.Tab)+", "+satext+tabState);
						String d=	tab.getText().toString()+", "+ getString(R.string.active);
						readAccessibilityText(d);
				}
			};
            
            final AccessibilityManager accessibilityManager = (AccessibilityManager) getSystemService(ACCESSIBILITY_SERVICE);
            
            isAccessibilityEnabled = accessibilityManager.isEnabled();
            isExploreByTouchEnabled = accessibilityManager.isTouchExplorationEnabled();
            
            String[] tabTitles = getResources().getStringArray(R.array.tab_texts);
        	// Explore-by-touch switches to the accessibility variant of the tab titles.
        	if(isExploreByTouchEnabled)
        	{
        		tabTitles = getResources().getStringArray(R.array.tab_texts_accessability);       
        	}
        	
            if(tabTitles != null && tabTitles.length > 0)
        	{                 			         
    			for(int i = 0; i < tabTitles.length; i++) 
    			{ 
    				
    				String state="";
    				
    				// The first tab is described as active when isWriteBack is true and the others
    				// when it is false; the listener rewrites these descriptions once a tab is
    				// selected.
    				if (i==0)
    				{
    					if (isWriteBack)
    					{
    						state=getString(R.string.active);
    					}else
    					{
    						state=getString(R.string.not_active);
    					}
    				}else
    				{
    					if (isWriteBack)
    					{
    						state=getString(R.string.not_active);
    					}else
    					{
    						state=getString(R.string.active); 
    					}
    				}
            	
    				supportActionBar.addTab(supportActionBar.newTab().setText(tabTitles[i]).setTabListener(tabListener).setContentDescription(getString(R.string.Tab)+", "+tabTitles[i]+state));
                	
    			}
    		}
        }
    }

    /**
     * Returns the action bar to standard navigation, hiding the tabs while keeping them and their
     * listener for setUpTabs to reuse.
     */
    private void removeTabs() 
    {
    	if(supportActionBar == null)
    	{
    		supportActionBar = getSupportActionBar();
    	}
    	if(supportActionBar!= null && supportActionBar.getNavigationMode() != ActionBar.NAVIGATION_MODE_STANDARD)
        {
    		supportActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        }
        
    }
    
	/**
	 * GONE rather than INVISIBLE, so the hidden tab's layout takes no space; null views are
	 * ignored.
	 */
	private void setViewsVisibilityAccordingToTabs(View layoutToDisplay, View layoutToHide) 
	{
		if(layoutToDisplay != null && layoutToDisplay.getVisibility() != View.VISIBLE)
		{
			layoutToDisplay.setVisibility(View.VISIBLE);
		}
		if(layoutToHide != null && layoutToHide.getVisibility() != View.GONE)
		{
			layoutToHide.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * the method resposible to initiate the map web application 
	 */
	private void initMap()
	{	
		// JavaScript is enabled so the page's StartPoint and EndPoint functions can be called
		// through javascript: URLs; the rest of the method clears the WebView databases, loads the
		// configured map URL and consumes long presses.
		WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);	
        webSettings.setSupportZoom(true);
        
        webView.setWebViewClient(new WebViewClient(){
        	@Override
        	public boolean shouldOverrideUrlLoading(WebView view, String url) {
        		// The text after "//" is the link id, e.g. a link ending in "//401" gives "401".
        		// Taps on the already marked origin or destination are swallowed; any other link
        		// opens the station-type dialog. Returning true keeps the WebView from navigating.
        		String targumId = url.substring(url.indexOf("//")+2);
        		if((TextUtils.isEmpty(selectedOriginStationUrl) == false && selectedOriginStationUrl.equals(targumId))|| 
        				(TextUtils.isEmpty(selectedDestinationStationUrl) == false && selectedDestinationStationUrl.equals(targumId)))
        		{
        			//The user pressed the start or end points on the map, so we just want to suspend his choice and not open the choose station dialog  
        		}
        		else
        		{
        			showChooseStationDialog(url);	
        		}

        		return true; // we take care of it
        	}
        	
        	
 
        	@Override
        	public void onPageStarted(WebView view, String url, Bitmap favicon) {
        		super.onPageStarted(view, url, favicon);
        	}
 
        	@Override
        	public void onPageFinished(WebView view, String url) {
        				
        			// Uses the intent that launched the activity, not one delivered later through
        			// onNewIntent, to mark the starting station once the page and its script are
        			// loaded.
        			String sourceStation_id = getIntent().getStringExtra("sourceStation");
        			
            		if(sourceStation_id!= null && trainManager!=null && trainManager.getStationById(sourceStation_id) != null){
            			String markValue = sourceStation_id.concat(suffix);
            			markStartPoint(markValue);
            			selectedOriginStationUrl = markValue;
            		}
        		
            		// In regular mode progressBar was never created, so this receives null there.
            		DialogHelper.hideLoadingDialog(progressBar);
            		
            		// Scroll the map to its initial position shortly after loading
            		final int handlerDelayInMillies = 100;
            		// After 100 ms the map is scrolled to pixel offset (300, 400).
            		webView.postDelayed(new Runnable()
					{
						@Override
						public void run() {
							webView.scrollTo(300, 400);
						}
					}, handlerDelayInMillies);
        	}
        	
        	// Load errors are only logged.
        	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) 
        	{
        		Logger.w(Constants.LOG_TAG, "PlanRoute#onPageFinished() : Error loading page: " + description);
        	}
        });
        
        // Removes the WebView's stored databases before every load of the map.
        deleteDatabase("webview.db");
    	deleteDatabase("webviewCache.db");
		
		webView.loadUrl(Configuration.getMapWebViewUrl());
        webView.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
        });
	}
	
	
	/**
	 * Builds link ids for the chosen stations and sends them to the page, e.g. station id "40" is
	 * marked as "401". A missing station yields an empty id, which is still passed to
	 * markStartPoint/markEndPoint but does not overwrite the stored link id.
	 */
	private void setStationMarksOnMap() {
		String sourceStationToMark = "";
		String destinationStationToMark = "";
		
		if(checkedSourceStation != null && !TextUtils.isEmpty(checkedSourceStation.getStationId()))
		{
			sourceStationToMark =  checkedSourceStation.getStationId().concat(suffix);		
		}
		
		if(checkedDestinationStation != null && !TextUtils.isEmpty(checkedDestinationStation.getStationId()))
		{
			destinationStationToMark = checkedDestinationStation.getStationId().concat(suffix);
		}
		
		markStartPoint(sourceStationToMark);
		
		if(!TextUtils.isEmpty(sourceStationToMark))
		{
			selectedOriginStationUrl = sourceStationToMark;
		}
		
		markEndPoint(destinationStationToMark);
		
		if(!TextUtils.isEmpty(destinationStationToMark))
		{
			selectedDestinationStationUrl = destinationStationToMark;
		}
	}

	/**
	 * this method is in charge to show a dialog to the user with data about a specific station
	 * the dialog gives several option like marking a station as a source or destination station
	 * @param url_as_text
	 */
	protected void showChooseStationDialog(String url_as_text)
	{
		// Derives two ids from the clicked link: id keeps everything after "//", stationId also
		// drops the last character, the suffix. For a link ending in "//401", id is "401" and
		// stationId "40". The chosen option marks the point on the map, stores id as the selected
		// link, sets the station and fills the matching outward and return buttons. An unknown
		// station shows the map error and changes nothing.
		final CharSequence[] items = {getString(R.string.source_station), getString(R.string.dest_station)};
		final String url = url_as_text;
		final String id = url_as_text.substring(url_as_text.indexOf("//")+2);
		final String stationId = url_as_text.substring(url_as_text.indexOf("//")+2,url.length()-1);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    
		builder.setTitle(R.string.choose_station_type).setItems(items, new DialogInterface.OnClickListener() {
	    	public void onClick(DialogInterface dialog, int item) {
	    		// The 'item' argument contains the index position of the selected item
	    		
	    		
	    		if(trainManager == null || TextUtils.isEmpty(stationId) || trainManager.getStationById(stationId) == null)
	    		{
	    			showErrorDialog(getString(R.string.error_map));
	    			return;
	    		}
	    		
	    		Station selectedStation= trainManager.getStationById(stationId);
	    		if(selectedStation==null)
	    		{
	    			showErrorDialog(getString(R.string.error_map));
	    			return;
	    		}
	    		
	    		switch(item){
	    			case SOURCE_STATION_MARK_KEY:
	    				markStartPoint(id);
	    				selectedOriginStationUrl = new String(id);
	    				checkedSourceStation = selectedStation;
	    				if(chooseSourceStation != null)
	    				{
		    				chooseSourceStation.setText(selectedStation.getStationNameLocalized());
		    				chooseSourceStation.setContentDescription(selectedStation.getStationNameLocalized().toString()+getString(R.string.current_detected_station_sourse));
	    				}
	    				if(chooseDestinationStationBack != null)
	    				{
		    				chooseDestinationStationBack.setText(selectedStation.getStationNameLocalized());	
		    				chooseDestinationStationBack.setContentDescription(selectedStation.getStationNameLocalized().toString()+getString(R.string.current_detected_station_destination));
	    				}
	    				break;
	    			case DESTINATION_STATION_MARK_KEY:
	    				markEndPoint(id); 
	    				selectedDestinationStationUrl = new String(id);
	    				checkedDestinationStation = selectedStation;
	    				
	    				if(chooseDestinationStation !=null)
	    				{
	    					chooseDestinationStation.setText(selectedStation.getStationNameLocalized());
	    					chooseDestinationStation.setContentDescription(selectedStation.getStationNameLocalized().toString()+getString(R.string.current_detected_station_destination));
	    				}
	    				if(chooseSourceStationBack !=null)
	    				{
	    					chooseSourceStationBack.setText(selectedStation.getStationNameLocalized());
	    					chooseSourceStationBack.setContentDescription(selectedStation.getStationNameLocalized().toString()+getString(R.string.current_detected_station_sourse));
	    				}
	    				
	    				break;
	    			default:
	    				Logger.w(Constants.LOG_TAG, "PlanRoute#showChooseStationDialog() : unknown map selection");
	    		}
	    	}
	    });
	    AlertDialog alert = builder.create();
        alert.show();
	}
	
	/**
	 * Runs the page's StartPoint function with prefix plus the link id, e.g. "401" becomes
	 * javascript:StartPoint('s_401'), and records that a start point is marked; the long-click
	 * listener keeps long presses consumed.
	 */
	protected void markStartPoint(String url)
	{
		webView.loadUrl(createStartString(url));
		webView.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		isStartPointMarked = true;
	}

	/**
	 * Same as markStartPoint but through the page's EndPoint function and the end-point flag.
	 */
	protected void markEndPoint(String url) 
	{
		webView.loadUrl(createEndString(url));
	    //turn off the long click 
		webView.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
        });
		isEndPointMarked = true;
	}
	
	private String createStartString(String stationId)
	{
		return "javascript:StartPoint('" + prefix + stationId +"')";
	}
	private String createEndString(String stationId)
	{
		return "javascript:EndPoint('" + prefix +stationId +"')";
	}



	/**
	 * Called through MapListener when the instructions dialog closes; commit writes hasVisitedMap
	 * synchronously, so determineMapMode and the menu switch stop showing the dialog.
	 */
	@Override
	public void dialogClosed() 
	{
		prefs.edit().putBoolean("hasVisitedMap", true).commit();
	}
	
	/**
	 * Inflates the menu, then after 1000 ms looks up the map switch item's view, giving the action
	 * bar time to create it. Under explore-by-touch the switch is hidden, and in every case it is
	 * excluded from accessibility.
	 */
	@Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        this.getMenuInflater().inflate(R.menu.plan_route, menu);
        
        Handler myhandler = new Handler();
        myhandler.postDelayed(new Runnable() {
           public void run() {
        	   View mapSwitchButton = findViewById(R.id.menu_switchMap);
        	   if(isExploreByTouchEnabled)
        	   {
        		   mapSwitchButton.setVisibility(View.GONE);
        	   }
        	   ViewCompat.setImportantForAccessibility(mapSwitchButton, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO);
        	   
           }
        }, 1000);
        
        
        return super.onCreateOptionsMenu(menu);
    }
	
	
	@Override
      public boolean onOptionsItemSelected(final MenuItem item) {
			/* hanlding the situation that one of the menu items was selected */
		
			switch (item.getItemId()) {		
			// Toggles between map and form. Leaving the map swaps the two station fields. From
			// child 1 the tabs are removed, the direction reset to outward and the stations marked
			// on the map; from child 0 the tabs are rebuilt. showNext then moves to the following
			// child, and the first-time instructions appear if child 0 is now shown and no visit
			// is recorded.
			case R.id.menu_switchMap:               
				isOnMap = !isOnMap;
				if(isOnMap)
				{
					AppsFlyerLib.getInstance().trackEvent(TrainApp.getContext(),"View_Route_Planner_Map_Screen",null);
				}
				else
				{
					Station tempStation = checkedDestinationStation;
					checkedDestinationStation = checkedSourceStation;
					checkedSourceStation = tempStation;
				}
				if (mapFormFlipper.getDisplayedChild() == FLIPPER_CHILD_VIEW_MAP){
					removeTabs();
		        	selectedTab = PLAN_ROUTE_OUTWARD_TRAIN_TAB;
		        	setStationMarksOnMap();
				}else if (mapFormFlipper.getDisplayedChild() == FLIPPER_CHILD_VIEW_ROUTE_PLAN)
				{
					setUpTabs();
				}
				mapFormFlipper.showNext();
				
				if(!prefs.getBoolean("hasVisitedMap", false) && mapFormFlipper.getDisplayedChild() == FLIPPER_CHILD_VIEW_ROUTE_PLAN)
	        	{
					showFirstTimeDialog();
	        	}
				
				trackScreenHit();
				
				  return true;
			
			default:
				return super.onOptionsItemSelected(item);
			}
		}
		
		
	/**
	 * Layout the base activity inflates; it must contain every id bound in initiateViews,
	 * including the backRoute container.
	 */
	@Override
	protected int getLayoutToInflate() {
		return R.layout.plan_route;
	}

	@Override
	protected int getPageTitle() {
		return R.string.planRoute;
	}

	
}
