/*
 * Shows the details of one chosen route, made of one or more connecting trains, and refreshes
 * their live data from the schedules service. onCreate takes the station ids, the schedule index
 * and the direction from saved state or from the intent, then takes that schedule's train list
 * from the shared TrainManager. It then builds the views, the RecyclerView adapter and the header,
 * which holds the date, the total ride time and the station facility icons. refresh downloads
 * twelve hours of schedules for the same origin, destination and date on a worker thread, attaches
 * the returned TPS and TSD records to the listed trains by train number, and then redraws the list
 * behind a fading loader. Taps on alarm and reminder controls in the adapter open alarm dialogs or
 * add a reminder for the route.
 */
package com.cylevik.israeltrain.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.cylevik.israeltrain.R;
import com.cylevik.israeltrain.adapters.ContAdapter.TrainAdapter;
import com.cylevik.israeltrain.adapters.TrainExpandableListAdapter;
import com.cylevik.israeltrain.app.TrainApp;
import com.cylevik.israeltrain.config.Configuration;
import com.cylevik.israeltrain.listeners.AlarmClickListener;
import com.cylevik.israeltrain.managers.TrainManager;
import com.cylevik.israeltrain.models.Station;
import com.cylevik.israeltrain.models.StopStation;
import com.cylevik.israeltrain.models.TpsModel;
import com.cylevik.israeltrain.models.Train;
import com.cylevik.israeltrain.models.TrainSchedule;
import com.cylevik.israeltrain.models.TsdModel;
import com.cylevik.israeltrain.utils.AlarmHelper;
import com.cylevik.israeltrain.utils.HttpHelper;
import com.cylevik.israeltrain.utils.JSONObjectWrapper;
import com.cylevik.israeltrain.utils.Language;
import com.cylevik.israeltrain.utils.PermissionHelper;
import com.evlalio.util.Log;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The trains list is the state shared by the whole screen. onCreate fills it, the adapter is built
 * from it, and parseJson changes its Train elements in place. A refresh therefore ends with
 * notifyDataSetChanged rather than with a new adapter.
 */
public class SearchResultsCont extends TrainBaseActivity {

    TextView titleDirection, sourceStationName, rideTimeText, titleDate, destinationStationName;
    /**
     * The two ids come from the intent or from saved state. departureTime and arrivalTime come
     * only from the intent and feed the reminder listener. date is the search date sent with each
     * refresh request.
     */
    String sourceStationId, destinationStationId, departureTime, arrivalTime, date;
    private RecyclerView listView;
    /**
     * Index into the TrainManager schedule list chosen by back: the return schedules when back is
     * true, the outbound ones otherwise.
     */
    int schedulePosition;
    Station sourceStation, destinationStation;
    LinearLayout sourceStationSigns, destinationStationSigns;
    TrainManager trainManager;
    TrainAdapter adapter;
    ArrayList<Train> trains;
    /**
     * back selects the return schedules and leaves the adapter without an alarm listener.
     * isWriteBack only changes the direction title in initiateViews.
     */
    boolean back, isWriteBack = false;
    /**
     * Shared formatter for full timestamps. Its English locale keeps parsing of the digits
     * independent of the device language. Ride time, waiting time and reminders all use it.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH);
    ArrayList <TpsModel> tpsModelArrayList;
    /**
     * Lets showTimeOverDialog show at most one dialog at a time. Close or cancel clears it.
     */
    boolean dialogOpen = false;
    RelativeLayout loaderRL;
    TextView TextOfLoading;
    /**
     * The refresh menu item, stored when the user taps refresh. It stays null through the
     * automatic first load, so HideLoader's call to re-enable it throws and is caught at that
     * point.
     */
    MenuItem PublicItem;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.train_stations_refresh, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The item stays disabled so a second refresh cannot start on top of the running one.
        // HideLoader enables it again when the loader has faded out.
        if (item.getItemId()== R.id.menu_refresh){
            PublicItem=item;
            item.setEnabled(false);
            refresh(false,item);

            // The analytics labels follow the app language. A language outside these three cases
            // sends no event.
            switch (TrainApp.getLanguage()) {
                case HEBREW:
                    mApp.sendEvent("HebRoutePlannerRouteDetails","Press","HebRefreshButton");

                    break;

                case ENGLISH:
                    mApp.sendEvent("EngRoutePlannerRouteDetails","Press","EngRefresButton");
                    break;

                case ARABIC:
                    mApp.sendEvent("ArbRoutePlannerRouteDetails","Press","ArbRefresButton");
                    break;
            }
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Shows the loader at once on the UI thread, then downloads and parses on a pool thread.
     * IsFirstTime only chooses which fade-in animation ShowLoader plays.
     */
    public void refresh(boolean IsFirstTime,MenuItem p) {
        ShowLoader(IsFirstTime);

        AsyncTask<String, Void, String> asyncTask = new AsyncTask<String, Void, String>() {
/*When the APP try to refresh our station*/

            @Override
            protected String doInBackground(String... urls) {
                // date may hold either a full timestamp or a day-month-year value with dashes.
                // Both forms are normalised to dd/MM/yyyy for the query: the full format is tried
                // first and the dashed one only if that parse fails.
                SimpleDateFormat sourceSdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                SimpleDateFormat desSdf = new SimpleDateFormat("dd/MM/yyyy");
                String parsedDate = null;
                try {
                    parsedDate = desSdf.format(sourceSdf.parse(date));
                } catch (ParseException e) {
                    SimpleDateFormat sdf1 = new SimpleDateFormat("d-M-yyyy");
                    try {
                        parsedDate = desSdf.format(sdf1.parse(date));
                    } catch (ParseException e1) {
                    }
                }

                // The request asks for twelve hours of schedules between the two stations on that
                // day. The reply can include trains that are not on this route, and parseJson
                // keeps only records whose train number matches a listed train.
                String requestUrl = Configuration.getSchedulesUrl()
                        + "?&date=" + parsedDate + "&destination=" + destinationStationId + "&hours=12&origin=" + sourceStationId;

                try {
                    // A network failure is swallowed here. onPostExecute still runs, so the loader
                    // fades out and the list redraws with its old data.
                    String json = HttpHelper.downloadUrl(requestUrl);
                    parseJson(json);

                } catch (IOException e) {

                }
                return "";
            }

            @Override
            protected void onPostExecute(String result) {
                // onPostExecute runs on the UI thread, so this Handler posts to the main looper.
                // The 500 ms delay keeps the loader visible briefly before the list is redrawn and
                // the fade-out starts.
                new Handler().postDelayed(new Runnable(){
                    @Override
                    public void run() {

                       adapter.notifyDataSetChanged();
                       HideLoader();

                    }
                }, 500);
                super.onPostExecute(result);
            }
        };
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of queuing
        // behind them on the default serial executor.
        try {
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
    * When we refresh our station, we need to parse json object. This is the function which parse
    * the json object and sets the matching tpsModel and tsdModel on each train*/
    public void parseJson(String json){
        // Runs on the worker thread. It needs a non-empty trains list, because get(0) throws
        // IndexOutOfBoundsException on an empty one.
        trains.get(0).getTrainNumber();
        ArrayList <Train> TrainsNewObject=new ArrayList<>();
        // The expected reply is a root object LUZ whose TPS section holds TP records and whose TSD
        // section holds Train records.
        JSONObjectWrapper jsonHelper = new JSONObjectWrapper(json);
        JSONObjectWrapper _LUZ = jsonHelper.getJSONObjectWrapper("LUZ");
        JSONObjectWrapper Directs = _LUZ.getJSONObjectWrapper("Directs");
        JSONObjectWrapper _TPS = _LUZ.getJSONObjectWrapper("TPS");
        JSONArray fileds = new JSONArray();
        // TP arrives either as an array or as a single object. A single object is put into a
        // one-element array so the loop below handles both forms. Any other value leaves the array
        // empty, and no train gets a TpsModel.
        Object o = _TPS.get("TP");
        if(o instanceof JSONArray)
            fileds = _TPS.getJSONArray("TP");
        else if(o instanceof JSONObject) {
            fileds = new JSONArray();
            JSONObjectWrapper r = _TPS.getJSONObjectWrapper("TP");
            try {
                fileds.put(0, r.getWrappedObject());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Every listed train whose number equals the record's train number receives that TpsModel.
        // If two records share a number, the later one wins. Each train's open flag is reset, so
        // the list redraws collapsed. A record that fails to parse is logged and skipped.
        for(int i=0;i<fileds.length();i++) {
            try {
                JSONObject c = fileds.getJSONObject(i);
                TpsModel t = new TpsModel(c);
                /*
                 * SETTING ON EACH TRAIN his tpsModel
                 * */
                for (int j=0;j<trains.size();j++){
                    trains.get(j).setOpen(false);

                        if (trains.get(j).getTrainNumber().equals(t.getTrainno())){
                            trains.get(j).setTpsModel(t);
                        }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
            // The TSD section uses the same single-or-array normalisation, under the key Train.
            JSONObjectWrapper _TSD = _LUZ.getJSONObjectWrapper("TSD");
            JSONArray tsd_files = new JSONArray();
            Object obj = _TSD.get("Train");
            if(obj instanceof JSONArray )
                tsd_files = _TSD.getJSONArray("Train");
            else if(obj instanceof JSONObject) {
                tsd_files = new JSONArray();
                JSONObjectWrapper r = _TSD.getJSONObjectWrapper("Train");
                try {
                    tsd_files.put(0, r.getWrappedObject());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // This loop catches only JSONException, unlike the TPS loop, which catches every
            // Exception. Matching is by the record's num against the train number, again with the
            // later record winning.
            for(int i=0;i<tsd_files.length();i++) {
                try {
                    JSONObject c = tsd_files.getJSONObject(i);

                    TsdModel t = new TsdModel(c);



                    /*SETTING ON EACH TRAIN his tsdModel*/
                    for(int j=0;j<trains.size();j++) {
                        trains.get(j).setOpen(false);
                        if (trains.get(j).getTrainNumber().equals(t.getNum())) {
                                trains.get(j).setTsdModel(t);
                        }
                    }
                }catch(JSONException e) {
                    e.printStackTrace();
                }
            }

runOnUiThread(new Runnable() {
    @Override
    public void run() {

    }
});

// Each train builds its final TSD array only after both models have been attached, so this step
// must follow the two matching loops.
for (int i=0;i<trains.size();i++){
    trains.get(i).makeFinalTsdArray();
        }

        }
    /**
     * Puts RESULT_OK with an empty intent on the parent activity when this screen is hosted in
     * one, otherwise on this activity. The activity that started the screen receives OK once it
     * finishes.
     */
    private void setResultOkSoSecondActivityWontBeShown() {
        Intent intent = new Intent();
        /* Set the result code to OK, on the parent activity if there is one */
        if (this.getParent()==null)
            setResult(Activity.RESULT_OK, intent);
        else
            this.getParent().setResult(Activity.RESULT_OK, intent);
    }

/**
 * The dialog is titled with the train number. The journey-planner button returns OK and closes the
 * screen, while Close or cancel only dismisses the dialog. dialogOpen is not reset on the positive
 * path because the activity is finishing.
 */
public void showTimeOverDialog(String trainNumber, String message){
                if (!dialogOpen) {
                new AlertDialog.Builder(this).setIcon(R.drawable.placeholder)
                        .setTitle(trainNumber)
                        .setMessage(message)
                        .setPositiveButton(R.string.journey_planner,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        setResultOkSoSecondActivityWontBeShown();
                                        finish();
                                        dialog.dismiss();
                                    }
                                })
                        .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                dialogOpen = false;
                                dialog.dismiss();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                dialogOpen = false;

                            }
                        })
                        .show();

                dialogOpen = true;
            }
    }


    /**
     * Returns true once the departure lies more than 30 minutes in the past. With a current time
     * of 10:00 the threshold is 09:30, so a 09:20 departure returns true and a 09:40 departure
     * returns false. An unparseable time leaves the calendar at the current time, so the result is
     * false.
     */
    public boolean isTimeOfTrainIsOver(String departureTime) {
        Calendar now = Calendar.getInstance();
        now.add(Calendar.MINUTE, -30);
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH);
        Calendar trainDepartureTime = Calendar.getInstance();
        try {
            trainDepartureTime.setTime(sdf.parse(departureTime));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (trainDepartureTime != null) {
            if (now.after(trainDepartureTime)) {
                return true;
            }
        }
        return false;
    }





    /**
     * The order matters. initiateVariables needs the ids, back and schedulePosition restored
     * first. initiateViews must find listView and the header views before createAdapter and
     * updateViews use them.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.SearchResultsCont_screen));
        // Saved state takes priority over the intent on recreation. On a first launch the values
        // come from the intent extras.
        if (savedInstanceState != null) {
            assignValuesFromSavedStateBundle(savedInstanceState);
        } else {
            getBundle();
        }
        // If no trains are found, initiateVariables shows an error dialog, but onCreate still
        // continues. The later steps tolerate the empty list: createAdapter skips the adapter and
        // updateRideTime falls back.
        initiateVariables();
        initiateViews();
        createAdapter();
        updateViews();
        setListeners();
        trackScreenHit();
        // Without a train the error dialog from initiateVariables closes the screen, and there is
        // nothing to refresh.
        if (trains != null && trains.size() > 0) {
            refresh(true,null);
        }


    }
    @Override
    protected void onResume() {

        super.onResume();

        // The screen-view event is sent on every resume, not only when the screen is first
        // created.
        AppsFlyerLib.getInstance().trackEvent(TrainApp.getContext(), "View_Route_Planner_Route_Details_Screen", null);


    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys must match assignValuesFromSavedStateBundle. The three header texts are saved
        // for onRestoreInstanceState to put back.
        super.onSaveInstanceState(outState);
        outState.putBoolean("back", back);
        outState.putInt("schedulePosition", schedulePosition);
        outState.putParcelableArrayList("trains", trains);
        outState.putParcelableArrayList("tpsModelArrayList", tpsModelArrayList);
        outState.putParcelable("sourceStation", sourceStation);
        outState.putParcelable("destinationStation", destinationStation);
        outState.putString("date", date);
        outState.putString("sourceStationId",sourceStationId);
        outState.putString("destinationStationId",destinationStationId);
        outState.putString("sourceStationNameValue", sourceStationName.getText().toString());
        outState.putString("destinationStationNameValue", destinationStationName.getText().toString());
        // Each header text is read in its own try, so a failure on one view does not stop the
        // others from being saved.
        try {
            outState.putString("titleDirectionValue", titleDirection.getText().toString());
        }catch (Exception e){
            e.printStackTrace();
        }
        try{
            outState.putString("rideTimeTextValue", rideTimeText.getText().toString());

        }catch (Exception e){
            e.printStackTrace();
        }
        try{
            outState.putString("titleDateValue",titleDate.getText().toString());
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public void onRestoreInstanceState(Bundle inState) {
        // This runs after onCreate has already filled the header, so the saved texts overwrite
        // what updateViews computed. The station names come from the restored Station objects,
        // which must be non-null.
        super.onRestoreInstanceState(inState);

        if (sourceStationName != null)
            sourceStationName.setText(sourceStation.getStationNameLocalized());
        sourceStationName.setContentDescription(getResources().getString(R.string.source_station) + ", " + sourceStation.getStationNameLocalized());
        if (destinationStationName != null)
            destinationStationName.setText(destinationStation.getStationNameLocalized());
        destinationStationName.setContentDescription(getResources().getString(R.string.dest_station) + ", " + destinationStation.getStationNameLocalized());
        if(titleDirection !=null)
            titleDirection.setText(inState.getString("titleDirectionValue"));
        if(rideTimeText !=null)
            rideTimeText.setText(inState.getString("rideTimeTextValue"));
        if(titleDate !=null)
            titleDate.setText(inState.getString("titleDateValue"));


    }
    /**
     * Restores the model fields before initiateVariables runs. A restored non-empty trains list
     * skips the TrainManager lookup there.
     */
    private void assignValuesFromSavedStateBundle(Bundle savedInstanceState) {
        back = savedInstanceState.getBoolean("back");
        schedulePosition = savedInstanceState.getInt("schedulePosition");
        trains = savedInstanceState.getParcelableArrayList("trains");
        tpsModelArrayList = savedInstanceState.getParcelableArrayList("tpsModelArrayList");
        date = savedInstanceState.getString("date");
        sourceStation = savedInstanceState.getParcelable("sourceStation");
        destinationStation = savedInstanceState.getParcelable("destinationStation");
        sourceStationId=savedInstanceState.getString("sourceStationId");
        destinationStationId=savedInstanceState.getString("destinationStationId");
    }
    /**
     * Sends the screen name for the current language. A language outside these three cases sends
     * nothing.
     */
    private void trackScreenHit() {
        switch (TrainApp.getLanguage()) {
            case HEBREW:
                mApp.sendScreen("heb route planner route details screen");

                break;

            case ENGLISH:
                mApp.sendScreen("eng route planner route details screen");
                break;

            case ARABIC:
                mApp.sendScreen("arb route planner route details screen");
                break;
        }
    }



    /**
     * Both station ids must resolve to stations, because the results are used outside the try
     * block.
     */
    private void updateViews() {
        destinationStationName.setText(trainManager.getStationById(destinationStationId).getStationNameLocalized());
        sourceStationName.setText(trainManager.getStationById(sourceStationId).getStationNameLocalized());
        try {
            SimpleDateFormat input = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
            // Arabic gets numeric day-month-year with dashes and English digits. Other languages
            // get the month name in the device locale.
            SimpleDateFormat output = TrainApp.getLanguage() == Language.ARABIC ? new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH) : new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
            // When trains exist, the date part of the first train's departure overrides the search
            // date. The departure is split on the space, so a value in the "dd/MM/yyyy HH:mm:ss"
            // form yields its "dd/MM/yyyy" part.
            String tempdate = date;
            if (trains != null)
                if (trains.size() > 0) {
                    String departure = trains.get(0).getDepartureTime();
                    String[] partes = departure.split(" ");
                    String datepart0 = partes[0];
                    tempdate = datepart0;
                }
            Date oneWayTripDate = input.parse(tempdate.trim()); // parse input
            String s = output.format(oneWayTripDate);
            titleDate.setText(s);
        } catch (Exception e) {
            Log.d("traine parsing: " + e.getMessage());
            // If parsing fails, the raw search date is shown unformatted.
            titleDate.setText(date);
            e.printStackTrace();
        }
        updateStationsSigns();
        updateRideTime();
    }

    /**
     * Shows the time from the first train's departure to the last train's arrival. Any exception,
     * such as on an empty list, shows 00:00. A parse failure inside calculateRideTime instead
     * gives an empty text.
     */
    private void updateRideTime() {
        if (rideTimeText==null)
            return;
        try {
            Train firstTrain = trains.get(0);
            Train lastTrain = trains.get(trains.size() - 1);

            String rideTime = calculateRideTime(firstTrain, lastTrain);

            rideTimeText.setText(rideTime);
        } catch (Exception e) {
            rideTimeText.setText("00:00");
        }
    }

    /**
     * The adapter is created only when trains exist. Otherwise the RecyclerView is left without an
     * adapter.
     */
    private void createAdapter() {

        List<Map<String, String>> groupList = new ArrayList<>();
        ArrayList<List<Map<String, String>>> childList = new ArrayList<>();

        if (trains != null && trains.size() > 0) {
            int trainsSize = trains.size();
            for (int i = 0; i < trainsSize; i++) {
                // Creating one Train Group
                Map<String, String> curGroupMap = new HashMap<>();
                if ((i + 1) < trainsSize) {   //Only when there is a next train in listed trains
                    //to get its arrival and calculate waiting time
                    try {
                        String waitingTime = calculateWaitingTimeInMinutes(trains.get(i + 1), trains.get(i));
                        curGroupMap.put("waitingTime", String.format("%s %s %s", getString(R.string.waiting_time), waitingTime, getString(R.string.minutes)));
                    } catch (Exception e) {

                    }
                }

                curGroupMap.put("trainNumber", getString(R.string.train_number) + " - " + trains.get(i).getTrainNumber());

                String sb = trains.get(i).getDepartureTime(); // area for getting departure time
                String departureTime = String.valueOf(sb.subSequence(sb.length() - 8, sb.length() - 3));
                curGroupMap.put("stationDepartureName", String.format("%s - %s %s", getString(R.string.exit), trains.get(i).getOriginStation().getStationNameLocalized(), departureTime));
                curGroupMap.put("docNum", getString(R.string.platform) + " - " + trains.get(i).getPlatform());
                groupList.add(curGroupMap);

                //*********************************************
                // Creating Stops Inside group
                List<Map<String, String>> stopsList = new ArrayList<>();
                for (int j = 0; j < trains.get(i).getStopStations().size(); j++) {
                    Map<String, String> curStopMap = new HashMap<>();
                    curStopMap.put("docNumber", j == ((trains.get(i)).getStopStations().size() - 1) ? getString(R.string.platform) + " - " + trains.get(i).getDestinationPlatform() : getString(R.string.platform) + " - " + ((StopStation) trains.get(i).getStopStations().get(j)).getPlatform()); // platform number
                    curStopMap.put("stationName", ((StopStation) trains.get(i).getStopStations().get(j)).getStation().getStationNameLocalized()); // name of station
                    curStopMap.put("crossStationTime", ((StopStation) trains.get(i).getStopStations().get(j)).getArrivalTime().subSequence(sb.length() - 8, sb.length() - 3).toString()); // arrival real time
                    stopsList.add(curStopMap);
                }
                childList.add(stopsList);

            }
        }





        if (trains != null && trains.size() > 0) {
            // The list is laid out vertically, top to bottom.
            listView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            adapter = new TrainAdapter(trains,this);
            // Only outbound routes get the alarm listener, because back is false for them.
            if (!back){ adapter.setAlarmClickListener(new AlarmClickListener() {
                @Override
                public void alarmClicked(boolean checked, final CheckedTextView textView, final int position, final Station station) {
                    AppsFlyerLib.getInstance().trackEvent(TrainApp.getContext(), "Alarm_Station_Button", null);
                    reportAlarmButtonClick();
                    // On Android M and later, a tap without fine-location permission requests it
                    // and stops there. The user must tap again after granting it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!PermissionHelper.hasFineLocationPermission(SearchResultsCont.this)) {
                            SearchResultsCont.this.requestLocationPermission();
                            return;
                        }
                    }

                    // When an alarm is already set, the stored station is compared with the tapped
                    // one by localized name. The same station offers cancel and a different one
                    // offers replace. An unknown stored id or a null station does nothing.
                    if (AlarmHelper.isAlarmStationSet()) {
                        Station currentAlarmSet = trainManager.getStationById(AlarmHelper.getAlarmStationId());
                        if (currentAlarmSet == null || station == null) {
                            return;
                        }
                        if (!currentAlarmSet.getStationNameLocalized().equals(station.getStationNameLocalized())) {
                            showAlarmReplaceDialog(trainManager, station, SearchResultsCont.this, textView, trains.get(position), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    AppsFlyerLib.getInstance().trackEvent(TrainApp.getContext(), "Set_Alarm_Route_Details", null);

                                }
                            }, false);
                        } else {
                            showAlarmCancelDialog(trainManager, currentAlarmSet, SearchResultsCont.this, textView, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            }, false);
                        }
                    } else {
                        // With no alarm set, the set dialog uses the tapped train's own
                        // destination station, not the station argument.
                        showAlarmSetDialog(trainManager, trains.get(position).getDestinationStation(), SearchResultsCont.this, textView, trains.get(position), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        }, false);
                    }
                }
            });}
            // The reminder covers the whole route, from the source station to the destination
            // station. It uses the intent's departure and arrival times whatever position was
            // tapped. If either time fails to parse, showAddReminderFailed runs instead.
            adapter.setAddReminderListener(new TrainExpandableListAdapter.AddReminderListener() {
                @Override
                public void onAddReminderClick(int position) {
                    try {
                        addReminder(dateFormat.parse(departureTime), dateFormat.parse(arrivalTime),
                                sourceStation.getStationNameLocalized(), destinationStation.getStationNameLocalized(),
                                departureTime);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        showAddReminderFailed();
                    }
                }
            });
            // Attaching the adapter last means the list appears with both listeners already
            // installed.
            if (adapter != null && listView != null) {
                listView.setAdapter(adapter);
            }
        }
    }

    private void reportAlarmButtonClick() {
        switch (TrainApp.getLanguage()) {
            case HEBREW:
                mApp.sendEvent("HebRoutePlannerRouteDetails","Press","HebAlarmStationButton");
                break;

            case ENGLISH:
                mApp.sendEvent("EngRoutePlannerRouteDetails","Press","EngAlarmStationButton");
                break;

            case ARABIC:
                mApp.sendEvent("ArbRoutePlannerRouteDetails","Press","ArbAlarmStationButton");
                break;
        }
    }


    /**
     * The result is hours and zero-padded minutes, with the seconds dropped. A departure at
     * 08:10:00 and an arrival at 09:45:00 give 95 minutes, shown as "1:35", and 7 minutes shows as
     * "0:07". Hours are not padded and can exceed 23. A parse failure returns an empty string.
     */
    private String calculateRideTime(Train firstTrain, Train lastTrain) {
        String timeDifference = "";

        Calendar firstTrainDepartureDate = Calendar.getInstance();
        Calendar lastTrainArrivalDate = Calendar.getInstance();

        Date firstTrainDepartureTime = null;
        Date lastTrainArrivalTime = null;

        try {
            firstTrainDepartureTime = dateFormat.parse(firstTrain.getDepartureTime());
            lastTrainArrivalTime = dateFormat.parse(lastTrain.getArraivalTime());
        } catch (ParseException e) {
        }

        if (firstTrainDepartureTime != null && lastTrainArrivalTime != null) {
            firstTrainDepartureDate.setTime(firstTrainDepartureTime);
            lastTrainArrivalDate.setTime(lastTrainArrivalTime);

            long diff = lastTrainArrivalDate.getTimeInMillis() - firstTrainDepartureDate.getTimeInMillis(); //result in millis

            int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(diff);

            int hours = minutes / 60; //since both are ints, you get an int
            minutes = minutes % 60;

            timeDifference = String.valueOf(hours) + ":" + (minutes < 10 ? "0" : "") + String.valueOf(minutes);
        }
        return timeDifference;
    }

    /**
     * The caller passes the next train first and the current train second. The result is the next
     * train's departure minus the current train's arrival, in whole minutes truncated toward zero.
     * An arrival at 10:05:00 and a next departure at 10:12:30 give 450000 ms, which is "7". A
     * parse failure returns an empty string.
     */
    private String calculateWaitingTimeInMinutes(Train firstTrain, Train lastTrain) {
        String timeDifference = "";

        Calendar firstTrainDepartureDate = Calendar.getInstance();
        Calendar lastTrainArrivalDate = Calendar.getInstance();

        Date firstTrainDepartureTime = null;
        Date lastTrainArrivalTime = null;

        try {
            firstTrainDepartureTime = dateFormat.parse(firstTrain.getDepartureTime());
            lastTrainArrivalTime = dateFormat.parse(lastTrain.getArraivalTime());
        } catch (ParseException e) {
        }

        if (firstTrainDepartureTime != null && lastTrainArrivalTime != null) {

            long diff = 0;
            firstTrainDepartureDate.setTime(firstTrainDepartureTime);
            lastTrainArrivalDate.setTime(lastTrainArrivalTime);

            diff = firstTrainDepartureDate.getTimeInMillis() - lastTrainArrivalDate.getTimeInMillis(); //result in millis

            String waitingTimeInMinutes = String.valueOf(diff / (TimeUnit.MINUTES.toMillis(1))); //convert to minutes
            timeDifference = waitingTimeInMinutes;
        }

        return timeDifference;
    }

    /**
     * The extra named "position" becomes schedulePosition. Missing extras leave the defaults
     * false, 0 and null, and a missing bundle leaves every field untouched.
     */
    private void getBundle() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isWriteBack = bundle.getBoolean("isWriteBack");
            back = bundle.getBoolean("back");
            schedulePosition = bundle.getInt("position");
            sourceStationId = bundle.getString("sourceStationId");
            destinationStationId = bundle.getString("destinationStationId");
            departureTime = bundle.getString("departureTime");
            arrivalTime = bundle.getString("arrivalTime");
            date = bundle.getString("date");
        }
    }

    @Override
    protected void initiateVariables() {
        super.initiateVariables();
        trainManager = TrainApp.getTrainManagerInstance();
        // Stations are reloaded from shared preferences when the manager has none, for example
        // after the process was recreated.
        if (trainManager.getStations() == null || trainManager.getStations().size() == 0)
            TrainManager.populateTrainManagerWithStationsFromSharedPreferences(this);
        if (trains == null || trains.size() == 0) {
            // A restored or already filled trains list skips this block. Each early return after
            // an error dialog also skips station resolution, leaving both Station fields null,
            // which updateStationsSigns tolerates.
            if (back) { // returning train
                if (trainManager == null || trainManager.getTrainSchedulesBack() == null || trainManager.getTrainSchedulesBack().size() == 0) {
                    TrainManager.showErrorDialog(getString(R.string.network_malfunction), SearchResultsCont.this, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }});
                    return;
                }
            } else {
                if (trainManager == null || trainManager.getTrainSchedules() == null || trainManager.getTrainSchedules().size() == 0) {
                    TrainManager.showErrorDialog(getString(R.string.network_malfunction), SearchResultsCont.this, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }});
                    return;
                }
            }

            // The cast assumes the schedule lists hold TrainSchedule objects. An out-of-range
            // schedulePosition is caught here and shown as the network-malfunction dialog.
            try {
                if (back) {
                    trains = ((TrainSchedule) trainManager.getTrainSchedulesBack().get(schedulePosition)).getTrains();
                } else {
                    trains = ((TrainSchedule) trainManager.getTrainSchedules().get(schedulePosition)).getTrains();
                }
            } catch (Exception e) {
                TrainManager.showErrorDialog(getString(R.string.network_malfunction), SearchResultsCont.this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }});
            }
            // Final check: without trains or stations the screen cannot be shown, so the dialog's
            // button finishes the activity.
            if (trains == null || trains.size() == 0 || trainManager.getStations() == null || trainManager.getStations().size() == 0) {
                TrainManager.showErrorDialog(getString(R.string.network_malfunction), SearchResultsCont.this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }});
                return;
            }
        }
        // The stations are resolved from the ids both on a fresh start and after restore.
        sourceStation = trainManager.getStationById(sourceStationId);
        destinationStation = trainManager.getStationById(destinationStationId);
    }

    @Override
    protected void initiateViews() {
        super.initiateViews();

        loaderRL=(RelativeLayout)findViewById(R.id.loaderRL);

        ImageView  backgroundLine = (ImageView) findViewById(R.id.imageView_destination_station_background);

        // English uses the left-to-right station bar, while Hebrew and Arabic share the
        // station_bar image.
        switch (TrainApp.getLanguage()) {

            case HEBREW:
                // do hebrew stuff
                backgroundLine.setImageResource(R.drawable.station_bar);
                break;
            case ENGLISH:
                // do eng stuff
                backgroundLine.setImageResource(R.drawable.station_bar_left_to_right);
                break;
            case ARABIC:
                backgroundLine.setImageResource(R.drawable.station_bar);
                break;
        }

        // This text appears during the first load. HideLoader replaces it with update_location for
        // later refreshes.
        TextOfLoading=(TextView)findViewById(R.id.TextOfLoading);
        TextOfLoading.setText(getString(R.string.loading_route));

        ProgressBar spinner = (ProgressBar)findViewById(R.id.spinner);
        // MULTIPLY tints the spinner's indeterminate drawable with the dark blue color.
        spinner.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.darkBlue), PorterDuff.Mode.MULTIPLY);

        titleDate = (TextView) findViewById(R.id.titleDate);
        sourceStationName = (TextView) findViewById(R.id.textView_source_station);
        destinationStationName = (TextView) findViewById(R.id.textView_destination_station);
        sourceStationSigns = (LinearLayout) findViewById(R.id.linearLayout_source_station_signs);
        destinationStationSigns = (LinearLayout) findViewById(R.id.linearLayout_destination_station_signs);
        rideTimeText = (TextView) findViewById(R.id.textView_ride_time);
        titleDirection = (TextView) findViewById(R.id.TextView04);
        // Return-trip screens replace the direction title with the trainBack string.
        if (isWriteBack){
            titleDirection.setText(getString(R.string.trainBack));
        }

        listView=(RecyclerView)findViewById(R.id.list);

    }


    /**
     * onCreate calls this but it registers nothing. The list interactions are wired in
     * createAdapter instead.
     */
    protected void setListeners() {

    }


    /**
     * A facility value of "2" adds its icon. Each icon gets 5 dp of right padding and is focusable
     * with a description, so screen readers announce it. Icons are appended without clearing, so
     * every call adds another set.
     */
    private void updateStationsSigns() {
        if (sourceStation != null) {
            if (sourceStation.getStationNameLocalized() != null) {
                if (sourceStationName != null) {
                    sourceStationName.setText(sourceStation.getStationNameLocalized());
                    sourceStationName.setContentDescription(getResources().getString(R.string.source_station) + ", " + sourceStation.getStationNameLocalized());
                }
            }

            if (sourceStation.getHandicap() != null && sourceStation.getHandicap().equals("2"))
                if (sourceStationSigns != null) {
                    ImageView iv = new ImageView(this);
                    iv.setImageResource(R.drawable.handicapped_icon);

                    iv.setPadding(0, 0, toPixels(5), 0);
                    sourceStationSigns.addView(iv);
                    iv.setFocusable(true);
                    iv.setContentDescription(getResources().getString(R.string.handicap));
                }
            if (sourceStation.getParking() != null && sourceStation.getParking().equals("2"))
                if (sourceStationSigns != null) {
                    ImageView iv = new ImageView(this);
                    iv.setImageResource(R.drawable.parking_icon);
                    iv.setPadding(0, 0, toPixels(5), 0);
                    sourceStationSigns.addView(iv);
                    iv.setFocusable(true);
                    iv.setContentDescription(getResources().getString(R.string.parking));
                }
        }

        if (destinationStation != null) {
            if (destinationStation.getStationNameLocalized() != null) {
                if (destinationStationName != null) {
                    destinationStationName.setText(destinationStation.getStationNameLocalized());
                    destinationStationName.setContentDescription(getResources().getString(R.string.dest_station) + ", " + destinationStation.getStationNameLocalized());
                }
            }

            if (destinationStation.getHandicap() != null && destinationStation.getHandicap().equals("2")) {
                if (destinationStationSigns != null) {
                    ImageView iv = new ImageView(this);
                    iv.setImageResource(R.drawable.handicapped_icon);
                    iv.setPadding(0, 0, toPixels(5), 0);
                    iv.setFocusable(true);
                    iv.setContentDescription(getResources().getString(R.string.handicap));
                    destinationStationSigns.addView(iv);
                }
            }
            if (destinationStation.getParking() != null && destinationStation.getParking().equals("2")) {
                if (destinationStationSigns != null) {
                    ImageView iv = new ImageView(this);
                    iv.setImageResource(R.drawable.parking_icon);
                    iv.setPadding(0, 0, toPixels(5), 0);
                    iv.setFocusable(true);
                    iv.setContentDescription(getResources().getString(R.string.parking));
                    destinationStationSigns.addView(iv);
                }
            }

        }
    }

    /**
     * Converts dp to pixels, rounding half up. At density 2.0, 5 dp is 10.5, which becomes 10. At
     * density 1.5 it is 7.5 + 0.5 = 8.0, which becomes 8.
     */
    public int toPixels(int dipValue) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return (int) (dipValue * metrics.density + 0.5f);
    }

    @Override
    protected int getLayoutToInflate() {
        // The base activity inflates this layout. initiateViews then looks up its views by id.
        return R.layout.search_results_cont_test;
    }

    @Override
    protected int getPageTitle() {
        return R.string.route_details;
    }

    /**
     * The first load uses its own fade-in. fillAfter keeps the loader at its final alpha, and the
     * loader becomes visible when the animation starts.
     */
    public void ShowLoader(boolean IsfirstTime){
        Animation anim = AnimationUtils.loadAnimation(this,R.anim.fade_in);
        if (IsfirstTime){
            anim = AnimationUtils.loadAnimation(this,R.anim.fade_in_first_time);
        }
        anim.setFillAfter(true);
        loaderRL.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                loaderRL.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * The list scrolls to its top when the fade starts, so refreshed data shows from the first
     * train. At the end the refresh item is enabled again, the loader goes GONE and stops taking
     * layout space, and the text switches to the update wording.
     */
    public void HideLoader(){
        Animation anim = AnimationUtils.loadAnimation(this,R.anim.fade_out);
        anim.setFillAfter(true);
        loaderRL.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                listView.scrollToPosition(0);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                try{
                    PublicItem.setEnabled(true);
                }catch (Exception e){e.printStackTrace();
                }
                loaderRL.setVisibility(View.GONE);
                TextOfLoading.setText(getString(R.string.update_location));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }
}
