/*
 * Runs a screen where the user picks a source station, a destination station, a weekday and a
 * time, then opens SearchResultsForNotifications with those choices. onCreate builds the views,
 * loads the station list and the current time, wires the tap listeners, and pre-fills the stations
 * from the launching intent. A station pick is kept twice: as a Station object, and as the text on
 * its button. detailsAreCorrect reads the button text, while the intent and the trip history use
 * the objects. Before the next screen starts, the stored history row for the same station pair is
 * replaced with a fresh one, and all user choices survive recreation through the saved-state
 * bundle.
 */
package com.cylevik.israeltrain.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fennolio.amilib.data.DatabaseHelper;
import com.j256.ormlite.stmt.QueryBuilder;
import com.cylevik.israeltrain.R;
import com.cylevik.israeltrain.app.TrainApp;
import com.cylevik.israeltrain.dialogs.MapInstructionDialog;
import com.cylevik.israeltrain.managers.TrainManager;
import com.cylevik.israeltrain.models.Station;
import com.cylevik.israeltrain.models.StationsResponse;
import com.cylevik.israeltrain.models.TripHistoryNew;
import com.cylevik.israeltrain.utils.Logger;
import com.cylevik.moblib.helpers.ConnectionHelper;
import com.cylevik.moblib.helpers.DialogHelper;
import com.cylevik.moblib.json.JsonTaskCallback;
import com.cylevik.moblib.utils.FormUtils;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class PlanRouteForNotifications extends TrainBaseActivity {

    private final String prefix = "s_", suffix = "1";

    private SharedPreferences prefs;

    /**
     * Only ever set to true, by setStationsIfExists when the intent names a destination that
     * resolves to a station with a localized name; after that it is changed only by restoring a
     * saved bundle. It is sent on as the takeMeHome extra.
     */
    private boolean TakeMeHome = false;
    /**
     * Weekday number parsed from the tag of the day view the user tapped. For example, a tag of
     * "3" gives 3, which calculateRoute sends as the string extra "3". It stays 0 until a day is
     * tapped.
     */
    public int currentDay = 0;

    Button chooseSourceStation;
    Button chooseDestinationStation;
    Button calculateRoute;
    ImageView switchStationArrow;

    /**
     * Must stay in step with the text of chooseSourceStation and chooseDestinationStation;
     * switchStations swaps both the objects and the text together.
     */
    private Station checkedSourceStation, checkedDestinationStation;
    /**
     * Localized station names sorted alphabetically; the position a chooser dialog reports is used
     * as an index into this array.
     */
    String[] stationNames;

    private TextView dateText;
    static final int DATE_DIALOG_ID = 0;
    static final int TIME_DIALOG_ID = 1;
    /**
     * Time picked in the time dialog, seeded with the current date and time by initDateTime.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinute;
    /**
     * Copies of the chosen date and time; updateDisplayTime overwrites the hour and minute copies
     * each time the display changes, and calculateRoute sends all five as extras.
     */
    private int mYearForward;
    private int mMonthForward;
    private int mDayForward;
    private int mHourForward;
    private int mMinuteForward;

    protected boolean isStartPointMarked;
    protected boolean isEndPointMarked;
    protected boolean forwardDateClicked;
    /**
     * Set to true when the time field is tapped and cleared once a time is chosen.
     */
    protected boolean forwardTimeClicked;
    /**
     * Only written and read through the saved-state bundle.
     */
    private String selectedOriginStationUrl;
    private String selectedDestinationStationUrl;
    Dialog DayDialog;
    private ProgressDialog progressBar;
    TrainManager trainManager;
    private ProgressDialog loader;
    private TextView timeText;
    Typeface font;


    /**
     * Shared by all seven day views in the weekday popup, so each view's tag must hold a number
     * string or parseInt throws.
     */
    View.OnClickListener onDayClicked = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tapped day's label becomes the date field text; detailsAreCorrect later only
            // checks that this text is non-empty.
            dateText.setText(((TextView) v).getText());
            currentDay = Integer.parseInt(v.getTag().toString());
            DayDialog.dismiss();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Filling the fields here happens before views and variables are built; initiateVariables
        // then overwrites the date, the time and stationNames.
        if (savedInstanceState != null) {
            assignValuesFromSavedStateBundle(savedInstanceState);
        }

        Logger.d("onNewIntent", "PlanRoute#onCreate() : super()");
        initiateViews();
        initiateVariables();
        // initiateVariables starts from now; a recreated screen takes back the user's choices.
        if (savedInstanceState != null) {
            assignValuesFromSavedStateBundle(savedInstanceState);
        }
        setListeners();
        // Shows mHour:mMinute and copies them into the forward fields, so it has to run after any
        // restore.
        updateDisplayTime();
        // A recreated screen shows the stations picked before, not the launching intent's.
        setStationsIfExists(savedInstanceState == null ? intent : new Intent()
                .putExtra("sourceStation", checkedSourceStation != null ? checkedSourceStation.getStationId() : null)
                .putExtra("destStation", checkedDestinationStation != null ? checkedDestinationStation.getStationId() : null));
        // Reports the screen name to the app's analytics through mApp.
        mApp.sendScreen("heb search for saved train screen");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reads back every key written by onSaveInstanceState. A missing key yields false, 0 or null,
     * so a partial bundle can leave stations null and the time at 00:00.
     */
    private void assignValuesFromSavedStateBundle(Bundle savedInstanceState) {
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
        checkedSourceStation = savedInstanceState.getParcelable("checkedSourceStation");
        checkedDestinationStation = savedInstanceState.getParcelable("checkedDestinationStation");
        stationNames = savedInstanceState.getStringArray("stationNames");
        forwardTimeClicked = savedInstanceState.getBoolean("forwardTimeClicked");
        forwardDateClicked = savedInstanceState.getBoolean("forwardDateClicked");

        TakeMeHome = savedInstanceState.getBoolean("TakeMeHome");
        currentDay = savedInstanceState.getInt("currentDay");
    }

    /**
     * Runs after onCreate has finished. The date text, which initiateViews always clears, gets its
     * weekday label back here, and the time text gets its saved string.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (dateText != null) {
            dateText.setText(savedInstanceState.getString("dateTextValue"));
        }

        if (timeText != null) {
            timeText.setText(savedInstanceState.getString("timeTextValue"));
        }
    }

    /**
     * Every key written here must match a key read in assignValuesFromSavedStateBundle or
     * onRestoreInstanceState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("isStartPointMarked", isStartPointMarked);
        outState.putBoolean("isEndPointMarked", isEndPointMarked);
        //Date & Time
        outState.putInt("mYear", mYear);
        outState.putInt("mMonth", mMonth);
        outState.putInt("mDay", mDay);
        outState.putInt("mHour", mHour);
        outState.putInt("mMinute", mMinute);
        outState.putInt("mYearForward", mYearForward);
        outState.putInt("mMonthForward", mMonthForward);
        outState.putInt("mDayForward", mDayForward);
        outState.putInt("mHourForward", mHourForward);
        outState.putInt("mMinuteForward", mMinuteForward);

        outState.putParcelable("checkedSourceStation", checkedSourceStation);
        outState.putParcelable("checkedDestinationStation", checkedDestinationStation);
        outState.putStringArray("stationNames", stationNames);

        outState.putBoolean("forwardTimeClicked", forwardTimeClicked);
        outState.putBoolean("forwardDateClicked", forwardDateClicked);

        outState.putBoolean("TakeMeHome", TakeMeHome);
        outState.putInt("currentDay", currentDay);

        outState.putString("selectedOriginStationUrl", selectedOriginStationUrl);
        outState.putString("selectedDestinationStationUrl", selectedDestinationStationUrl);

        // The visible texts are saved separately because the weekday label is not rebuilt from
        // currentDay.
        if (dateText != null) {
            outState.putString("dateTextValue", dateText.getText().toString());
        }

        if (timeText != null) {
            outState.putString("timeTextValue", timeText.getText().toString());
        }
    }

    /**
     * When this activity instance is reused, the stations come from the new intent. An intent
     * without the station extras leaves both station buttons empty.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("onNewIntent", "PlanRoute#onNewIntent() : super()");
        setStationsIfExists(intent);
    }

    private void showFirstTimeDialog() {
        MapInstructionDialog mapInstructionDialog = MapInstructionDialog.newInstance();
        mapInstructionDialog.show(getSupportFragmentManager(), "MapInstructionDialog");

    }

    /**
     * Both dialog IDs build a 24-hour time picker seeded with mHour and mMinute. Activity-managed
     * dialogs are created once per ID and reused by later showDialog calls.
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        switch (id) {
            case DATE_DIALOG_ID:
                return new TimePickerDialog(this, mTimeSetListener, mHour, mMinute, true);
            case TIME_DIALOG_ID:
                return new TimePickerDialog(this, mTimeSetListener, mHour, mMinute, true);
        }
        return null;

    }

    /**
     * Shows the message with a single close button and also announces it through
     * readAccessibilityText for screen-reader users.
     */
    private void showErrorDialog(String errorMsg) {
        AlertDialog errorDialog = new AlertDialog.Builder(this).setIcon(R.drawable.placeholder)
                .setTitle(R.string.title)
                .setMessage(errorMsg)
                .setNeutralButton(R.string.close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                    }
                }).show();
        readAccessibilityText(errorMsg);
    }

    private TimePickerDialog.OnTimeSetListener mTimeSetListener =
            new TimePickerDialog.OnTimeSetListener() {
                // Stores the picked time, then refreshes the label and the forward copies through
                // updateDisplayTime.
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    mHour = hourOfDay;
                    mMinute = minute;
                    onDialogDismissed(timeText);
                    updateDisplayTime();
                    if (forwardTimeClicked) {
                        forwardTimeClicked = false;
                    }

                }
            };

    /**
     * Looks up both station IDs in trainManager and updates the button text and spoken
     * description. Passing in an intent with no extras clears both buttons.
     */
    private void setStationsIfExists(Intent intent) {
        String sourceStationId = intent.getStringExtra("sourceStation");
        String destStationId = intent.getStringExtra("destStation");
        checkedSourceStation = trainManager.getStationById(sourceStationId);
        checkedDestinationStation = trainManager.getStationById(destStationId);
        // If the source station is found but has no localized name, the source button keeps its
        // previous text. The destination branch needs a localized name before it fills the button.
        if (sourceStationId != null && checkedSourceStation != null) {
            if (checkedSourceStation.getStationNameLocalized() != null) {
                chooseSourceStation.setText(checkedSourceStation.getStationNameLocalized());
                chooseSourceStation.setContentDescription(checkedSourceStation.getStationNameLocalized().toString() + getString(R.string.current_detected_station_sourse));
            }

        } else {
            chooseSourceStation.setText("");
            chooseSourceStation.setContentDescription(getString(R.string.current_detected_station_sourse_empty));
        }


        if (destStationId != null && checkedDestinationStation != null && checkedDestinationStation.getStationNameLocalized() != null) {
            // Arriving with a preset destination marks the search as a take-me-home search.
            TakeMeHome = true;

            chooseDestinationStation.setText(checkedDestinationStation.getStationNameLocalized());
            chooseDestinationStation.setContentDescription(checkedDestinationStation.getStationNameLocalized().toString() + getString(R.string.current_detected_station_destination));
        } else {
            chooseDestinationStation.setText("");
            chooseDestinationStation.setContentDescription(getString(R.string.current_detected_station_destination_empty));
        }
    }

    @Override
    protected void initiateVariables() {
        super.initiateVariables();

        trainManager = TrainApp.getTrainManagerInstance();
        prefs = getSharedPreferences("myPrefs", MODE_PRIVATE);

        initDateTime();
        initStationNames();
    }

    /**
     * Both the displayed time and the forward copies start at the current moment; only hour and
     * minute are later changed by the picker.
     */
    private void initDateTime() {
        final Calendar c = Calendar.getInstance();
        this.mYear = c.get(Calendar.YEAR);
        this.mMonth = c.get(Calendar.MONTH);
        this.mDay = c.get(Calendar.DAY_OF_MONTH);
        this.mHour = c.get(Calendar.HOUR_OF_DAY);
        this.mMinute = c.get(Calendar.MINUTE);

        this.mDayForward = mDay;
        this.mMonthForward = mMonth;
        this.mYearForward = mYear;
        this.mHourForward = mHour;
        this.mMinuteForward = mMinute;
    }

    /**
     * Falls back to the station backup in preferences when the manager holds no stations. If the
     * list is still empty, a non-cancelable dialog offers a retry that downloads the stations and
     * calls this method again, or closes the screen. The name array is built right after the
     * dialog is shown, without waiting for the user's answer, and the retry builds it again.
     */
    private void initStationNames() {

        if (trainManager.getStations() == null || trainManager.getStations().size() == 0) {
            // Load stations backup from preferences
            TrainManager.populateTrainManagerWithStationsFromSharedPreferences(this);
        }

        if (trainManager.getStations() == null || trainManager.getStations().size() == 0) {

            // Load stations backup from preferences
            TrainManager.populateTrainManagerWithStationsFromSharedPreferences(this);

            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.connection_error))
                    .setCancelable(false)
                    .setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            loader = DialogHelper.showLoadingDialog(PlanRouteForNotifications.this, false, false, getString(R.string.loading));

                            TrainManager.getArticles(new JsonTaskCallback() {
                                @Override
                                public void jsonTaskCallback(Object objectReturned) {
                                    DialogHelper.hideLoadingDialog(loader);
                                    // Any result that is not a StationsResponse leaves the
                                    // stations unchanged; the repeated call then shows the dialog
                                    // again if nothing was loaded.
                                    if (objectReturned instanceof StationsResponse) {
                                        StationsResponse stationsResponse = (StationsResponse) objectReturned;
                                        TrainApp.getTrainManagerInstance().setStations(stationsResponse.getStationsAsHashMap());
                                    }

                                    initStationNames();
                                }
                            });

                        }
                    })
                    .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).show();

        }


        // With an empty map this gives a zero-length array, which the station choosers treat as
        // disconnected.
        stationNames = new String[trainManager.getStations().size()];
        int i = 0;
        for (Station currentStation : trainManager.getStations().values()) {
            stationNames[i] = currentStation.getStationNameLocalized();
            i++;
        }
        // Sorting fixes the order used by both chooser dialogs and by checkedStationIndex.
        Arrays.sort(stationNames);
    }

    /**
     * Checks run in order: both station texts present, a weekday chosen, different station names,
     * destination object present. The first failure shows its error and returns false. The
     * same-station check compares the displayed names, not the IDs.
     */
    private boolean detailsAreCorrect() {

        String sourceStationText = chooseSourceStation.getText().toString();
        String destinationStationText = chooseDestinationStation.getText().toString();
        if (TextUtils.isEmpty(sourceStationText) || TextUtils.isEmpty(destinationStationText)) {
            showErrorDialog(getString(R.string.error_msg_one_of_arguments_are_incorrect));
            return false;
        } else if (TextUtils.isEmpty(dateText.getText().toString())) {
            // This fixed error message is shown when no weekday has been picked yet.
            showErrorDialog("בחר יום בשבוע");
            return false;
        }  else if (sourceStationText.equals(destinationStationText)) {
            showErrorDialog(getString(R.string.error_same_source_dest));
            return false;
        } else if (checkedDestinationStation==null) {
            showErrorDialog(getString(R.string.error_msg_one_of_arguments_are_incorrect));
            return false;
        }
        return true;
    }

    /**
     * Allows a 15-minute grace period. With the clock at 10:00 the limit is 9:45, so an entered
     * time of 9:50 gives false and 9:40 gives true. Seconds and milliseconds are zeroed so that
     * only whole minutes are compared.
     */
    private boolean timeEnteredIsInThePast() {
        final Calendar currentTime = Calendar.getInstance(); // get the current date
        currentTime.add(Calendar.MINUTE, -15); // get date from 15 minutes ago

        final Calendar enteredTime = Calendar.getInstance();
        enteredTime.set(Calendar.YEAR, mYearForward);
        enteredTime.set(Calendar.MONTH, mMonthForward);
        enteredTime.set(Calendar.DAY_OF_MONTH, mDayForward);
        enteredTime.set(Calendar.HOUR_OF_DAY, mHourForward);
        enteredTime.set(Calendar.MINUTE, mMinuteForward);
        enteredTime.set(Calendar.SECOND, 0); // reset the seconds to 0
        enteredTime.set(Calendar.MILLISECOND, 0); // reset the milliseconds to 0


        if (enteredTime.before(currentTime)) {
            // if the entered time (Forward Time) is before the current time of the system
            return true;

        } else {
            return false;
        }
    }

    /**
     * All taps go through these listeners; calculateRoute runs only when a network connection is
     * reported.
     */
    protected void setListeners() {
        calculateRoute.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!ConnectionHelper.checkInternetConnection(PlanRouteForNotifications.this, false)) {
                    showNoInternetMessage();
                } else {
                    calculateRoute();
                }
            }
        });
        chooseSourceStation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openSourceStationDialogue();

            }

        });
        chooseDestinationStation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openDestinationStationDialogue();

            }

        });

        switchStationArrow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switchStations();

            }

        });

        //To choose the day of the week
        dateText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new popup is built on every tap and is closed by onDayClicked once a day is
                // picked.
                DayDialog = new Dialog(PlanRouteForNotifications.this);
                DayDialog.setContentView(R.layout.days_popup);
                TextView sumday = (TextView) DayDialog.findViewById(R.id.sunday);
                TextView monday = (TextView) DayDialog.findViewById(R.id.monday);
                TextView tusday = (TextView) DayDialog.findViewById(R.id.tusday);
                TextView wensday = (TextView) DayDialog.findViewById(R.id.wednesday);
                TextView thursday = (TextView) DayDialog.findViewById(R.id.thursday);
                TextView Friday = (TextView) DayDialog.findViewById(R.id.friday);
                TextView Satrday = (TextView) DayDialog.findViewById(R.id.saterday);


                sumday.setOnClickListener(onDayClicked);
                monday.setOnClickListener(onDayClicked);
                tusday.setOnClickListener(onDayClicked);
                wensday.setOnClickListener(onDayClicked);
                thursday.setOnClickListener(onDayClicked);
                Friday.setOnClickListener(onDayClicked);
                Satrday.setOnClickListener(onDayClicked);

                DayDialog.show();

            }
        });

        //To choose the current time
        timeText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flag is raised after showDialog; mTimeSetListener lowers it again when a
                // time is set.
                showDialog(TIME_DIALOG_ID);
                forwardTimeClicked = true;
            }
        });

    }


    /**
     * Compares midnight of mYear/mMonth/mDay against now: more than 365 days ahead is too far.
     */
    private boolean requestedDateTooFar() {
        // Example: at noon today, the same calendar date one year ahead gives midnight about 364.5
        // days away, so the result is false. The month field uses zero-based values as read from
        // Calendar.MONTH.
        GregorianCalendar selectedDate = new GregorianCalendar(mYear, mMonth, mDay);
        long dateDiffInMillis = selectedDate.getTimeInMillis() - new Date().getTime();
        long yearInMillis = TimeUnit.DAYS.toMillis(365);
        return dateDiffInMillis > yearInMillis;
    }

    /**
     * Validates the input, builds the search intent, resets both result-row positions to -1,
     * replaces the history row for this station pair, and starts the results screen.
     */
    private void calculateRoute() {

        if(!detailsAreCorrect()) {
            return;
        }


        Intent moveIntent = new Intent(this,SearchResultsForNotifications.class);

        moveIntent.putExtra("isWriteBack", false);
        if(checkedSourceStation!=null&&checkedSourceStation.getStationId()!=null){
            moveIntent.putExtra("sourceStationId", checkedSourceStation.getStationId());
        }
        if(checkedDestinationStation!=null&&checkedDestinationStation.getStationId()!=null){
            moveIntent.putExtra("destinationStationId", checkedDestinationStation.getStationId());
        }

        // Sent as a string, for example "5" for the day tagged 5.
        moveIntent.putExtra("date", currentDay+"");
        moveIntent.putExtra("takeMeHome", TakeMeHome);

        // Hour and minute are sent unpadded, so 9:05 becomes "9:5". A negative hour is sent as 1.
        moveIntent.putExtra("time", ((mHour<0)?1:mHour) + ":" + mMinute);
        moveIntent.putExtra("mDayForward", mDayForward);
        moveIntent.putExtra("mMonthForward", mMonthForward);
        moveIntent.putExtra("mYearForward", mYearForward);
        moveIntent.putExtra("mHourForward", mHourForward);
        moveIntent.putExtra("mMinuteForward", mMinuteForward);
        moveIntent.putExtra("departure", true);
        moveIntent.putExtra("departureBack",true);
        if(trainManager!=null){
            // Resets both result-row positions to -1 before the new search starts.
            trainManager.setSearchResultRowPosition(-1);
            trainManager.setSearchResultRowPositionBack(-1);
        }
        DatabaseHelper helper = TrainApp.sDatabaseHelper;
        TripHistoryNew item = null;
        QueryBuilder<TripHistoryNew, Integer> queryBuilder = helper.getGenericDao(TripHistoryNew.class).queryBuilder();

        try {
            // The limit of one means at most a single matching history row is deleted. Any
            // exception in the lookup or the delete is caught and ignored, so the search still
            // starts.
            List<TripHistoryNew> results = queryBuilder.limit(1L).where().eq("sourceStationId", checkedSourceStation.getStationId()).and().eq("destStationId", checkedDestinationStation.getStationId()).query();
            if (results != null && results.size() > 0) {
                item = results.get(0);
            }

            if (item != null) {
                helper.deleteItem(TripHistoryNew.class, item);
            }
        } catch (Exception e) {

        }


        // A new history row is written only when both stations have an ID and both Hebrew and
        // English names, and a weekday is chosen; it is stamped with the current time in
        // milliseconds.
        if(checkedSourceStation!=null && checkedSourceStation.getStationId()!=null && checkedSourceStation.getHebName()!=null && checkedSourceStation.getEngName()!=null&&
                checkedDestinationStation!=null &&  checkedDestinationStation.getStationId()!=null && checkedDestinationStation.getHebName()!=null && checkedDestinationStation.getEngName()!=null && !dateText.getText().toString().isEmpty()){
            DatabaseHelper databaseHelper = TrainApp.sDatabaseHelper;
            TripHistoryNew tripHistoryNew = new TripHistoryNew(checkedSourceStation.getStationId(), checkedSourceStation.getHebName(), checkedDestinationStation.getStationId(), checkedDestinationStation.getHebName(), System.currentTimeMillis(), checkedDestinationStation.getEngName(), checkedSourceStation.getEngName(),true,false);
            databaseHelper.insertItem(TripHistoryNew.class,tripHistoryNew);
        }


        // detailsAreCorrect has already required a weekday and a destination, so in practice this
        // mainly guards against a missing source station or station ID.
        if(checkedSourceStation!=null && checkedDestinationStation!=null  && checkedSourceStation.getStationId()!=null && checkedDestinationStation.getStationId()!=null && !dateText.getText().toString().isEmpty()){
            startActivity(moveIntent);}


    }

    /**
     * Matches a station's English name or localized name, ignoring case. If no station matches, it
     * returns the map entry stored under key 0.
     */
    private Station getStationByName(String s) {
        for (Station currentStation : trainManager.getStations().values()) {
            if (currentStation != null
                    && currentStation.getEngName() != null
                    && currentStation.getStationNameLocalized() != null
                    && (currentStation.getEngName().equalsIgnoreCase(s) || currentStation.getStationNameLocalized().equalsIgnoreCase(s))) {
                return currentStation;
            }
        }
        return trainManager.getStations().get(
                0);
    }

    // updates the time we display in the TextView
    private void updateDisplayTime() {
        // Example: 9 and 5 are shown as "09:05".
        timeText.setText(new StringBuilder().append(pad(mHour)).append(":").append(pad(mMinute)));

        // Keeps the forward copies equal to the displayed time; calculateRoute reads them as well.
        mHourForward = mHour;
        mMinuteForward = mMinute;

        // The colon is replaced by a comma in the spoken description, so "09:05" is read as
        // "09,05".
        String timeAccessibility = getString(R.string.timeof) + getString(R.string.depart) + timeText.getText().toString().replace(":", ",") + " " + getString(R.string.double_press) + " " + getString(R.string.explanationtime);
        timeText.setContentDescription("" + timeAccessibility);
        String timeAccessibility1 =  getString(R.string.timeof) + getString(R.string.depart) + " " + getString(R.string.double_press) + " " + getString(R.string.explanationtime);

    }

    // turns single number to two digit number
    private static String pad(int c) {
        // One-digit values get a leading zero: 7 gives "07", while 12 stays "12".
        return (c >= 10) ? String.valueOf(c) : "0" + String.valueOf(c);
    }

    /**
     * Swaps the station objects and the button texts together, then rebuilds each button's spoken
     * description for its new role. TakeMeHome is left unchanged.
     */
    protected void switchStations() {
        Station tempStation = checkedDestinationStation;
        checkedDestinationStation = checkedSourceStation;
        checkedSourceStation = tempStation;

        String tempString = chooseSourceStation.getText().toString();
        chooseSourceStation.setText(chooseDestinationStation.getText());
        chooseSourceStation.setContentDescription(chooseDestinationStation.getText().toString() + getString(R.string.current_detected_station_sourse));
        chooseDestinationStation.setText(tempString);
        chooseDestinationStation.setContentDescription(tempString.toString() + getString(R.string.current_detected_station_destination));
    }

    /**
     * When there are no names, the disconnected dialog is shown and the chooser is still built
     * afterwards. getSortedList sorts stationNames in place and returns that same array, so the
     * picked position still indexes stationNames.
     */
    public void openSourceStationDialogue() {
        if (stationNames == null || stationNames.length == 0) {
            DialogHelper.showDisconnectedDialogAndQuit(this);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.choose_source_station));
        builder.setSingleChoiceItems(getSortedList(stationNames), checkedStationIndex(checkedSourceStation), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // The picked name is turned back into a Station by name lookup, which falls back
                // to the entry under key 0 if nothing matches.
                checkedSourceStation = getStationByName(stationNames[which]);

                if (chooseSourceStation != null) {
                    chooseSourceStation.setText(stationNames[which]);
                    chooseSourceStation.setContentDescription(stationNames[which].toString() + getString(R.string.current_detected_station_sourse));
                    readAccessibilityText(stationNames[which] + ", " + getResources().getString(R.string.choose));
                }
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Uses stationNames directly, relying on the sort done in initStationNames and in
     * openSourceStationDialogue.
     */
    public void openDestinationStationDialogue() {
        if (stationNames == null || stationNames.length == 0) {
            DialogHelper.showDisconnectedDialogAndQuit(this);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.choose_dest_station));
        builder.setSingleChoiceItems(stationNames, checkedStationIndex(checkedDestinationStation), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                checkedDestinationStation = getStationByName(stationNames[which]);

                if (chooseDestinationStation != null) {
                    chooseDestinationStation.setText(stationNames[which]);

                }
                chooseDestinationStation.setContentDescription(stationNames[which].toString() + getString(R.string.current_detected_station_destination));
                readAccessibilityText(stationNames[which] + ", " + getResources().getString(R.string.choose));

                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Returns the position of the station's localized name in stationNames. A result of -1, for a
     * null or unmatched station, opens the chooser with nothing selected.
     */
    private int checkedStationIndex(Station checkedStation) {
        if (checkedStation == null) {
            return -1;
        }
        for (int i = 0; i < stationNames.length; i++) {
            if (TextUtils.equals(checkedStation.getStationNameLocalized(), stationNames[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Sorts the given array in place and returns the same array, not a copy.
     */
    private String[] getSortedList(String strings[]) {
        Arrays.sort(strings);
        return strings;
    }


    @Override
    protected void initiateViews() {
        super.initiateViews();
        LinearLayout backRoute = (LinearLayout) findViewById(R.id.backRoute);




        calculateRoute = (Button) findViewById(R.id.button_calculate_route);

        TextView tv_calculate_route = (TextView) findViewById(R.id.textView_find_train);
        // The typeface is loaded once from the app assets and applied to three labels.
        font = Typeface.createFromAsset(getAssets(), "nartamb.TTF");
        tv_calculate_route.setTypeface(font);



        dateText = (Button) findViewById(R.id.chooseDate);
        dateText.setText("");
        dateText.setHint("בחר יום");
        timeText = (Button) findViewById(R.id.chooseTime);
        FormUtils.enableHintsCompat(timeText, null, this);
        switchStationArrow = (ImageView) findViewById(R.id.imageView_arrow);

        chooseSourceStation = (Button) findViewById(R.id.chooseSourceStation);
        FormUtils.enableHintsCompat(chooseSourceStation, null, this);
        chooseDestinationStation = (Button) findViewById(R.id.chooseDestinationStation);
        FormUtils.enableHintsCompat(chooseDestinationStation, null, this);

        TextView header = (TextView) findViewById(R.id.chooseDateTimeLabel);
        header.setTypeface(font);

        TextView prepareTrip = (TextView) findViewById(R.id.planTripLabel);
        prepareTrip.setTypeface(font);
    }



    @Override
    protected int getLayoutToInflate() {
        // Layout inflated for this screen by TrainBaseActivity.
        return R.layout.plan_route_section_for_settings;
    }

    @Override
    protected int getPageTitle() {
        // Title resource shown for this screen.
        return R.string.add_train_to_notifications;
    }

}
