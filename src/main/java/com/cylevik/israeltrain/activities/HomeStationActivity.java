/*
 * Lets the user pick a home station from a sorted list of localized station names and saves the
 * chosen station id in shared preferences under "homeStationId". onCreate wires the button first,
 * then builds the name list and a name-to-id map, then shows the saved station, if any, on the
 * button. The dialog stores only the picked position, and storeHomeStation turns it back into an
 * id through stationKeyMap. A successful save sends analytics events and closes the screen. Any
 * missing data shows a single shared error dialog.
 */
package com.cylevik.israeltrain.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.appsflyer.AppsFlyerLib;
import com.cylevik.israeltrain.R;
import com.cylevik.israeltrain.app.TrainApp;
import com.cylevik.israeltrain.managers.TrainManager;
import com.cylevik.israeltrain.models.Station;
import com.cylevik.israeltrain.utils.Logger;
import com.cylevik.moblib.helpers.DialogHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import com.cylevik.israeltrain.utils.Constants;

public class HomeStationActivity extends TrainBaseActivity {
    private int checkedStationItem;
    private TrainManager trainManager;
    private String id;
    private String[] stationNames;
    private AlertDialog mErrorDialog;
    private Button changeStationBtn;
    //this hashmap is used to save the station ID on SharedPRefs
    private Map<String, String> stationKeyMap;
    private SharedPreferences prefs;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.HomeStationActivity_screen));
		initiateViews();
		initiateVariables();
		if(isHomeStationSet()){
			showHomeStation();
		}
		trackScreenHit();
	}

    @Override
    protected void onPause() {
        super.onPause();
        // The dialog is dropped on finish or on a configuration change so it is not leaked, and it
        // is set to null so showErrorDialog can build a new one.
        if(mErrorDialog != null && (isFinishing() || isChangingConfigurations())){
        	mErrorDialog.dismiss();
        	mErrorDialog = null;
        }
    }
    
    @Override
	protected void onResume() {
		super.onResume();
		AppsFlyerLib.getInstance().trackEvent(TrainApp.getContext(), "View_Home_Station_Setup_Screen", null);
	}

	private boolean isHomeStationSet() {
		if (prefs == null) {
			prefs = getSharedPreferences("myPrefs", MODE_PRIVATE);
		}
		// The empty default means "not set". The id read here is what showHomeStation looks up.
		id = prefs.getString("homeStationId", "");
		return !TextUtils.isEmpty( id);
	}

	@Override
    protected void initiateVariables(){
    	super.initiateVariables();
    	if (prefs == null) {
			prefs = getSharedPreferences("myPrefs", MODE_PRIVATE);
		}
    	// -1 is the "nothing picked" marker that saveHomeStation checks before storing anything.
    	checkedStationItem = -1; //init to none selected
    	trainManager = TrainApp.getTrainManagerInstance();
        // If the manager holds no stations, they are loaded from shared preferences before the
        // list is built.
        if (trainManager.getStations() == null || trainManager.getStations().size() == 0) {
        	TrainManager.populateTrainManagerWithStationsFromSharedPreferences(this);
		}
        stationKeyMap = new HashMap<String, String>();
    	if (trainManager != null && trainManager.getStations() != null && trainManager.getStations().size() > 0) {
    		// The array is sized to all stations, but stations with empty localized names are
    		// skipped. For example, 5 stations with one empty name give index 4, and copyOf then
    		// trims the array to 4 entries.
    		String[] stationNames = new String[trainManager.getStations().size()];
        	int index = 0;
        	for(Station station: trainManager.getStations().values()){
        		if (!TextUtils.isEmpty(station.getStationNameLocalized())) {
        			stationNames[index++]  = station.getStationNameLocalized();
        			if (!TextUtils.isEmpty(station.getStationId())) {
        				// The map is keyed by display name, so if two stations share a localized
        				// name, the one visited later decides the stored id.
        				stationKeyMap.put(station.getStationNameLocalized(), station.getStationId());
					}
				}
        	}
        	stationNames = Arrays.copyOf(stationNames, index);
        	try {
        		// Sorting changes positions only. The link to ids goes through names in
        		// stationKeyMap, so it survives the reorder.
        		Arrays.sort(stationNames);
        	} catch (Exception e) {
				e.printStackTrace();
			}
        	this.stationNames = stationNames;
		} else {
			// With no stations the field becomes an empty array, and opening the dialog then shows
			// the error dialog instead.
			stationNames = new String[0];
		}
}

    
    @Override
    protected void initiateViews(){
    	super.initiateViews();
    	changeStationBtn = (Button) findViewById(R.id.changeStationBtn);
    	changeStationBtn.setOnClickListener(new View.OnClickListener() {
			
    		@Override
			public void onClick(View v) {
				openHomeStationDialogue();
				
			}
		});
    }

	@Override
	protected int getPageTitle() {
		return R.string.takeMeHome;
	}

	
	@Override
	protected int getLayoutToInflate() {
		return R.layout.home_station;
	}

	public void saveHomeStation(View view) {
		// Nothing is stored until the user has picked an item in the dialog.
		if(checkedStationItem != -1){
			AppsFlyerLib.getInstance().trackEvent(TrainApp.getContext(), "Set_Home_Station", null);
			storeHomeStation();
		}
	}
	
	private void reportSaveHomeStation(Station station){
		switch (TrainApp.getLanguage()) {
		case HEBREW:
				// The station's Hebrew name is sent as custom dimension 1, with custom metric 1
				// set to "1". The English branch sends the English name instead.
				mApp.sendEvent("HebHomeStationSetup", "SetHomeStation", "HebSetHomeStation","Fields.customDimension(1)", station.getHebName(),"Fields.customMetric(1)", "1");
			break;
		case ENGLISH:
			mApp.sendEvent("EngHomeStationSetup", "SetHomeStation",	"EngSetHomeStation","Fields.customDimension(1)", station.getEngName(),"Fields.customMetric(1)", "1");
			break;
		}
    }
	
	private void trackScreenHit(){
		switch (TrainApp.getLanguage()){
		case HEBREW:
			mApp.sendScreen("heb home station setup screen");
			break;
		
		case ENGLISH:
			mApp.sendScreen("eng home station setup screen");
			break;
		}
	}

	
	
	public void openHomeStationDialogue(){
		// If the list is empty, no dialog opens and the corrupted-data error dialog is shown
		// instead.
		if (stationNames != null && stationNames.length > 0) {
			new AlertDialog.Builder( this).setSingleChoiceItems(stationNames,
					checkedStationItem, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							readAccessibilityText(stationNames[which] + getString(R.string.choosen_station));
							// Position in the sorted stationNames. storeHomeStation turns it into
							// a station id through stationKeyMap.
							checkedStationItem = which;
							changeStationBtn.setText(stationNames[which]);
							dialog.dismiss();
						}
					}).setTitle(getString(R.string.pickHomeStation)).create()
					.show();
		} else {
			showErrorDialog();
		}
	}
	
	/**
	 * a method that checks which station is home and changes the text on the button to the station's name
	 * this method is used when the activity starts, to show the current home station
	 */
	private void showHomeStation() {
		// The button text changes only when the saved id resolves to a station with a localized
		// name. Otherwise the layout's text stays.
		if (id != null && trainManager != null && trainManager.getStations() != null && trainManager.getStations().size() > 0 && trainManager.getStationById(id) != null && trainManager.getStationById(id).getStationNameLocalized()!= null) {
			changeStationBtn.setText(trainManager.getStationById(id).getStationNameLocalized());
		}
	}

	private void showErrorDialog() {
		// Only one error dialog exists at a time. Later calls do nothing until onPause clears the
		// field.
		if (mErrorDialog == null) {
			mErrorDialog = DialogHelper.getCorruptedErrorDialog(this);
			mErrorDialog.show();

		}
	}

	private void storeHomeStation() {
		// Checks the whole chain: picked name, then mapped id, then station, then station id. Any
		// broken link shows the error and logs a warning, and nothing is saved.
		if (trainManager == null
				|| stationNames == null
				|| stationKeyMap == null
				|| trainManager.getStations() == null
				|| stationNames.length <= 0
				|| stationKeyMap.size() <= 0
				|| TextUtils.isEmpty(stationNames[checkedStationItem])
				|| stationKeyMap.get(stationNames[checkedStationItem]) == null
				|| trainManager.getStations().get(
						stationKeyMap.get(stationNames[checkedStationItem])) == null
				|| trainManager
						.getStations()
						.get(stationKeyMap
								.get(stationNames[checkedStationItem]))
						.getStationId() == null
				|| TextUtils
						.isEmpty(trainManager
								.getStations()
								.get(stationKeyMap
										.get(stationNames[checkedStationItem]))
								.getStationId())) {
			showErrorDialog();
			Logger.w(Constants.LOG_TAG,
					"HomeStation#storeHomeStation() failed to store home station to SharedPrefs");
			return;
		}
		
		if (prefs == null) {
			prefs = getSharedPreferences("myPrefs", MODE_PRIVATE);
		}
		// The stored key is read from the station object itself rather than taken straight from
		// the map value.
		String stringStationKey = trainManager.getStations().get(
				stationKeyMap.get(stationNames[checkedStationItem])).getStationId();
		
		Editor editor = prefs.edit();
		editor.putString("homeStationId", stringStationKey);
		// apply() writes to disk in the background, so finish() below does not wait for the write.
		editor.apply();
		
		
		//for GA
		Bundle bundle = new Bundle();
        reportSaveHomeStation(trainManager.getStationById(stringStationKey));
        // The analytics event always carries the English station name, whatever the UI language.
        bundle.putString("station_name", trainManager.getStationById(stringStationKey).getEngName());
        mLogger.logEvent("Home_station", bundle);
		
		finish();
		
	}

}
