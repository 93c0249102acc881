/*
 * Shows the train schedules between two stations for a chosen date and time, fetched from a
 * schedules web service, in a list the user can open for route details, reminders or external
 * transit directions. onCreate restores or reads the search and tries to make sure the shared
 * TrainManager has stations. init then resolves the stations, builds request parameters for the
 * searched day and the days on either side, and starts a LuzWebServiceTask. The task downloads and
 * parses the JSON off the main thread; its onPostExecute merges, sorts and trims schedules, and
 * when the day alone gives too few trains around the search time it chains a fetch for the
 * previous or next day, putting date header rows between days. The merged list lives in the
 * TrainManager's schedules, which the adapter and click handlers index directly and onDestroy
 * clears.
 */
package com.cylevik.israeltrain.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.cylevik.israeltrain.R;
import com.cylevik.israeltrain.app.TrainApp;
import com.cylevik.israeltrain.config.Configuration;
import com.cylevik.israeltrain.managers.TrainManager;
import com.cylevik.israeltrain.models.ListRateWrapper;
import com.cylevik.israeltrain.models.Rate;
import com.cylevik.israeltrain.models.Station;
import com.cylevik.israeltrain.models.StationsResponse;
import com.cylevik.israeltrain.models.StopStation;
import com.cylevik.israeltrain.models.TpsModel;
import com.cylevik.israeltrain.models.Train;
import com.cylevik.israeltrain.models.TrainAdapter;
import com.cylevik.israeltrain.models.TrainSchedule;
import com.cylevik.israeltrain.models.TsdModel;
import com.cylevik.israeltrain.utils.HttpHelper;
import com.cylevik.israeltrain.utils.JSONObjectWrapper;
import com.cylevik.israeltrain.utils.Language;
import com.cylevik.israeltrain.utils.Logger;
import com.cylevik.moblib.helpers.DialogHelper;
import com.cylevik.moblib.json.JsonTaskCallback;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.cylevik.israeltrain.utils.Constants;

public class SearchResults extends TrainBaseActivity {

    /**
     * Values of searchDirection. init starts the same kind of fetch for both; they differ only in
     * the isWriteBack value and the flag handed to the task.
     */
    private static final int DIRECTION_OUTWARD_CODE = 0;
    private static final int DIRECTION_RETURN_CODE = 1;
    /**
     * Parses the dd-MM-yyyy dates this screen receives and builds on. It is static but reassigned
     * in initiateVariables each time init runs, so it must not be used before init.
     */
    private static SimpleDateFormat dfFromServer;
    /**
     * Formats the day labels used for header rows and for the price screen: numeric for Arabic,
     * full month name in the default locale otherwise. Set in initiateVariables.
     */
    private static SimpleDateFormat dfToDisplay;
    /**
     * Pattern of the departure and arrival strings in parsed schedules; the comparator, the
     * reminder handler and the time-window checks in onPostExecute all parse with it.
     */
    private static SimpleDateFormat fullFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH);

    //==========================================================================
    // Class Members
    //==========================================================================

    //----------------
    // UI
    //----------------

    private ProgressDialog progressBar;

    private LinearLayout buttonsLL;
    private LinearLayout scrollWrap;
    private LinearLayout searchResultsReturnLayout;

    private ListView trainList;
    private CheckedTextView imageView_moovit;
    private CheckedTextView easyBtn;
    private Button calculatePrice;
    /**
     * Both alert dialogs are kept in fields so onPause can dismiss them when the activity
     * finishes.
     */
    private AlertDialog mFailedGetSchedulesAlertDialog;
    private AlertDialog mTrainManagerIsNullOrEmptyAlertDialog;
    private TextView destinationStationName;
    private TextView sourceStationName;
    private LinearLayout destinationStationSigns;
    private LinearLayout sourceStationSigns;


    //----------------
    // Logic
    //----------------
    public int taskCounter = 0;
    /**
     * Tab the search belongs to, read from the intent or saved state; onSaveInstanceState writes
     * it back and init switches on it.
     */
    private int searchDirection;
    // TrainManager singleton. Used as data representation layer
    private TrainManager trainManager;
    RelativeLayout loaderRL;
    /**
     * The first fetch started by init; onStop cancels it when the activity is finishing. Follow-up
     * fetches are local to onPostExecute.
     */
    private LuzWebServiceTask webService;
    private ProgressDialog loader;
    private Station sourceStation;
    private Station destinationStation;
    private String sourceStationId;
    private String destinationStationId;
    /**
     * Search date as dd-MM-yyyy text. getSearchDetails replaces it with today for history
     * launches, and every date helper parses it with dfFromServer.
     */
    private String date;
    private boolean takeMeHome = false;
    private String time;
    /**
     * True when the search time is a departure time. It picks which time the comparator orders by
     * and which analytics dimensions receive the date and time.
     */
    private boolean departure;
    /**
     * Search date and time parts. The month is zero-based as Calendar expects, which is why the
     * history branch subtracts one; onPostExecute builds the search moment from these five values.
     */
    private int mDayForward;
    private int mMonthForward;
    private int mYearForward;
    private int mHourForward;
    private int mMinuteForward;
    /**
     * True when the searched day is today; onPostExecute then skips loading the previous day when
     * every train is later than the search time.
     */
    private boolean mIsSearchDateEqualsToday;
    private boolean mIsSearchBackDateEqualsToday;
    /**
     * Display labels for the day before, the day of and the day after the search; they become the
     * header rows that separate days in the merged list.
     */
    private String mStrPrevDate;
    private String mStrNextDate;
    private String mStrSameDate;
    /**
     * Request parameters for a LuzWebServiceTask, in the order source id, hour span, destination
     * id, date at midnight, for the searched day and its neighbours.
     */
    private String[] details;
    private String[] detailsPrevDay;
    private String[] detailsNextDay;
    /**
     * Set to 1 when init starts a fetch and decremented once a chain of fetches finally fills the
     * list.
     */
    private volatile int runningTasksCount = 0;
    /**
     * Handed to TrainAdapter and SearchResultsCont. init overwrites any intent value with the one
     * matching searchDirection.
     */
    boolean isWriteBack = false;

    /**
     * While true, tapping a train opens external transit directions instead of the route details
     * screen; openURL(TrainSchedule) turns it off again after one use.
     */
    boolean isMoovitOn = false;
    /**
     * Chosen in the direction dialog: true starts directions at the last train's destination
     * station, false ends them at the first train's origin station.
     */
    boolean isFromStation = false;



    //==========================================================================
    // Methods
    //==========================================================================

    /**
     * On start.
     *
     * @param savedInstanceState The previous state of the Activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Set page title.
        setTitle(getString(R.string.SearchResults_screen));

        // The app-wide TrainManager is used, so stations and schedules are shared with other
        // screens through it.
        trainManager = TrainApp.getTrainManagerInstance();

        // Recreated from saved state: stations may have been lost with the process, so they are
        // reloaded from preferences first and only as a last resort from the web after asking the
        // user.
        if (savedInstanceState != null) {

            // Extract tab number.
            searchDirection = savedInstanceState.getInt("searchDirection", 0);

            //See if trainManager singleton's stations collection is populated.
            if (trainManager.getStations() == null || trainManager.getStations().size() == 0) {

                //Try to extract stations from shared preferences.
                TrainManager.populateTrainManagerWithStationsFromSharedPreferences(this);

                //See if we've managed to extract stations from shared preferences
                //Only if we still don't have stations perform service call.
                if (trainManager.getStations() == null || trainManager.getStations().size() <= 0) {
                    // init is deferred until the stations call answers, so the list is not built
                    // before stations can be resolved.
                    populateTrainManagerWithStationsFromWeb();
                } else {
                    init();
                }
            } else {

                // Extract data from savedInstanceState bundle.
                assignValuesFromBundleWithStateData(savedInstanceState);
                init();
            }
        } else {

            Bundle b = this.getIntent().getExtras();
            // When the intent has no extras b is null and getBoolean throws; the catch lets the
            // launch continue with isWriteBack false, and the null check below protects the
            // direction read.
            try{
                isWriteBack = b.getBoolean("isWriteBack");
            }catch (Exception e){
                e.printStackTrace();
            }
            if (b != null) {
                 searchDirection = b.getInt("searchDirection", 0);
            }

            //See if trainManager singleton's stations collection is populated.
            if (trainManager.getStations() == null || trainManager.getStations().size() == 0) {
                // init runs next whether or not the preferences supplied stations.
                TrainManager.populateTrainManagerWithStationsFromSharedPreferences(this);
            }
            init();
        }
        // Runs on every creation path, even while the retry dialog is still waiting for the user.
        trackScreenHit();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // cancel(false) lets a running download finish but AsyncTask then skips onPostExecute, so
        // no dialog or list update reaches a finished activity.
        if (isFinishing() && webService != null) {
            webService.cancel(false);
        }
    }

    /**
     * Order matters: initiateVariables creates the details arrays and date formats that
     * getSearchDetails fills and uses; initiateViews must inflate the footer before
     * getSearchDetails refreshes the toggle picture; setListeners needs the bound views.
     * initiateVariables can resolve stations only when ids were already restored; getSearchDetails
     * resolves them again from the intent.
     */
    private void init() {

        initiateVariables();
        initiateViews();
        getSearchDetails();
        reportSearchStations();
        setListeners();

        // Depending on tab selected go start fetching data accordingly.
        switch (searchDirection) {

            case DIRECTION_OUTWARD_CODE : {

                isWriteBack = false;
                webService = new LuzWebServiceTask(false);
                // Runs on the thread pool so this fetch is not queued behind other AsyncTasks; the
                // follow-up fetches started in onPostExecute use execute and therefore the serial
                // executor.
                webService.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, details);
                runningTasksCount = 1;
                break;
            }

            case DIRECTION_RETURN_CODE : {

                isWriteBack = true;
                webService = new LuzWebServiceTask(true);
                webService.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, details);
                runningTasksCount = 1;
                break;
            }
        }
    }

    /**
     * Sends the station pair and search moment to analytics only when both stations resolved.
     * Names go in the UI language into dimensions 2 and 3 and, joined by a semicolon, into 9, so
     * stations A and B give A;B. The route event at the end uses the English names in every
     * language.
     */
    private void reportSearchStations() {

        // Extract stations information.
        Station sourceStation = this.sourceStation;
        Station destinationStation = this.destinationStation;

        if (sourceStation != null && destinationStation != null) {

            Tracker mTracker = mApp.getMTracker();

            switch(TrainApp.getLanguage()) {

                case ENGLISH: {

                    // Extract stations english name.
                    String sourceStationEnglishName = sourceStation.getEngName();
                    String destinationStationEnglishName = destinationStation.getEngName();

                    // Set the source and the destination stations.
                    mTracker.set("Fields.customDimension(2)", sourceStationEnglishName);
                    mTracker.set("Fields.customDimension(3)", destinationStationEnglishName);

                    // Track the station pair.
                    mTracker.set("Fields.customDimension(9)", (sourceStationEnglishName + ";" + destinationStationEnglishName));
                }
                break;

                case HEBREW: {

                    // Extract stations hebrew name.
                    String sourceStationHebrewName = sourceStation.getHebName();
                    String destinationStationHebrewName = destinationStation.getHebName();

                    // Set the source and the destination stations.
                    mTracker.set("Fields.customDimension(2)", sourceStationHebrewName);
                    mTracker.set("Fields.customDimension(3)", destinationStationHebrewName);

                    // Track the station pair.
                    mTracker.set("Fields.customDimension(9)", (sourceStationHebrewName + ";" + destinationStationHebrewName));
                }
                break;

                case ARABIC: {

                    // Extract stations arabic name.
                    String sourceStationArabicName = sourceStation.getArbName();
                    String destinationStationArabicName = destinationStation.getArbName();

                    // Set the source and the destination stations.
                    mTracker.set("Fields.customDimension(2)", sourceStationArabicName);
                    mTracker.set("Fields.customDimension(3)", destinationStationArabicName);

                    // Track the station pair.
                    mTracker.set("Fields.customDimension(9)", (sourceStationArabicName + ";" + destinationStationArabicName));
                }
                break;
            }

            mTracker.set("Fields.customMetric(2)", "1");

            // Is this depart service?
            mTracker.set("Fields.customDimension(8)", departure + "");

            // Departure searches fill dimensions 5 and 4, arrival searches 7 and 6. Parts are not
            // zero-padded and the month is the zero-based field, so day 9 of the third month at
            // 09:05 is sent as 9/2/ followed by the year, and 9:5.
            if (departure) {

                // That search date.
                mTracker.set("Fields.customDimension(5)", mDayForward + "/" + mMonthForward + "/" + mYearForward);

                // That search time.
                mTracker.set("Fields.customDimension(4)", mHourForward + ":" + mMinuteForward);

            } else {

                // That search date.
                mTracker.set("Fields.customDimension(7)", mDayForward + "/" + mMonthForward + "/" + mYearForward);

                // That search time.
                mTracker.set("Fields.customDimension(6)", mHourForward + ":" + mMinuteForward);
            }

            // One event per search, with the English origin name as action and the English
            // destination name as label.
            mTracker.send(new HitBuilders.EventBuilder().setCategory("RouteSearchOriginDestination").setAction(sourceStation.getEngName()).setLabel(destinationStation.getEngName()).build());
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Fires on every resume, so coming back from another screen counts as another view.
        AppsFlyerLib.getInstance().trackEvent(TrainApp.getContext(), "View_Route_Planner_Trains_Schedule_Screen", null);

        // The toggle view is null while the retry dialog still holds back init; after init this
        // refreshes its picture to match isMoovitOn.
        if (imageView_moovit != null) {
            initateAlarmButtonPic();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        //Dismiss dialog if activity is about to close.
        if (progressBar != null && isFinishing()) {
            progressBar.dismiss();
            progressBar = null;
        }

        //Dismiss dialog if activity is about to close.
        if (mFailedGetSchedulesAlertDialog != null && isFinishing()) {
            mFailedGetSchedulesAlertDialog.dismiss();
            mFailedGetSchedulesAlertDialog = null;
        }

        //Dismiss dialog if activity is about to close.
        if (mTrainManagerIsNullOrEmptyAlertDialog != null && isFinishing()) {
            mTrainManagerIsNullOrEmptyAlertDialog.dismiss();
            mTrainManagerIsNullOrEmptyAlertDialog = null;
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Drop train schedules.
        if (trainManager != null) {
            // Clears the shared schedule list so the next search starts empty. The adapter and the
            // click handlers read this list, so it may only be cleared once the screen is going
            // away.
            trainManager.setTrainSchedules(null);
        }
    }

    /**
     * Mirror of onSaveInstanceState; keys must match those written there. Missing keys yield null,
     * false or 0.
     */
    private void assignValuesFromBundleWithStateData(Bundle savedInstanceState) {

        sourceStation = savedInstanceState.getParcelable("sourceStation");
        destinationStation = savedInstanceState.getParcelable("destinationStation");
        sourceStationId = savedInstanceState.getString("sourceStationId");
        destinationStationId = savedInstanceState.getString("destinationStationId");
        date = savedInstanceState.getString("date");
        takeMeHome = savedInstanceState.getBoolean("takeMeHome");
        time = savedInstanceState.getString("time");
        departure = savedInstanceState.getBoolean("departure");
        mDayForward = savedInstanceState.getInt("mDayForward");
        mMonthForward = savedInstanceState.getInt("mMonthForward");
        mYearForward = savedInstanceState.getInt("mYearForward");
        mHourForward = savedInstanceState.getInt("mHourForward");
        mMinuteForward = savedInstanceState.getInt("mMinuteForward");

        searchDirection = savedInstanceState.getInt("searchDirection");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // Saves what getSearchDetails and init need to rebuild the search; the schedule list
        // itself is not saved and is fetched again after restore.
        super.onSaveInstanceState(outState);
        outState.putParcelable("sourceStation", sourceStation);
        outState.putParcelable("destinationStation", destinationStation);
        outState.putString("sourceStationId", sourceStationId);
        outState.putString("destinationStationId", destinationStationId);
        outState.putString("date", date);
        outState.putBoolean("takeMeHome", takeMeHome);
        outState.putString("time", time);
        outState.putBoolean("departure", departure);
        outState.putInt("mDayForward", mDayForward);
        outState.putInt("mMonthForward", mMonthForward);
        outState.putInt("mYearForward", mYearForward);
        outState.putInt("mHourForward", mHourForward);
        outState.putInt("mMinuteForward", mMinuteForward);

        // Save tab number.
        outState.putInt("searchDirection", searchDirection);
    }

    /**
     * Asks the user before retrying the stations download. Try again shows a loader, fetches
     * stations and stores them in the app TrainManager when the answer is a StationsResponse. init
     * runs on any answer, so a failed call still builds the screen. Close finishes the activity.
     */
    private void populateTrainManagerWithStationsFromWeb() {

        // Set dialog about getting articles via the web.
        new AlertDialog.Builder(this).setMessage(getString(R.string.connection_error))
                .setCancelable(false)
                .setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        loader = DialogHelper.showLoadingDialog(SearchResults.this, false, false, getString(R.string.loading));

                        TrainManager.getArticles(new JsonTaskCallback() {
                            @Override
                            public void jsonTaskCallback(Object result) {

                                DialogHelper.hideLoadingDialog(loader);
                                // Any other result type leaves the stations as they were, yet init
                                // still runs.
                                if (result instanceof StationsResponse) {
                                    StationsResponse stationsResp = (StationsResponse) result;
                                    TrainApp.getTrainManagerInstance().setStations(stationsResp.getStationsAsHashMap());
                                }

                                init();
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

    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);

        // A relaunch without extras keeps the current search untouched.
        if (intent.getExtras() == null) {
            return;
        }

        // A history relaunch clears both schedule lists, finishes this instance and starts a fresh
        // SearchResults with the ids, direction and departure flag. The values come from the new
        // intent.
        if (intent.getExtras().getBoolean("history")) {

            Logger.d("onNewIntent", "SearchResults#onNewIntent() : fromHistory");

            taskCounter = 0;
            if (trainManager != null) {
                trainManager.setTrainSchedules(null);
                trainManager.setTrainSchedulesBack(null);
            }

            // From here trainManager points to a fresh TrainManager rather than the app-wide
            // instance taken in onCreate.
            trainManager = new TrainManager(this);

            Intent in = new Intent(this, SearchResults.class);
            // history=true makes the new instance's getSearchDetails replace date and time with
            // the current moment, so a history relaunch always searches from now.
            in.putExtra("history", true);

            try{
                isWriteBack = intent.getBooleanExtra("isWriteBack", false);
            }catch (Exception e){
                e.printStackTrace();
            }

            sourceStationId = intent.getStringExtra("sourceStationId");
            destinationStationId = intent.getStringExtra("destinationStationId");
            departure = intent.getBooleanExtra("departure", true);

            searchDirection = intent.getIntExtra("searchDirection", DIRECTION_OUTWARD_CODE);


            in.putExtra("sourceStationId", sourceStationId);
            in.putExtra("destinationStationId", destinationStationId);
            in.putExtra("departure", departure);
            in.putExtra("searchDirection", searchDirection);
            // finish removes this instance so Back does not return to the old search.
            finish();
            startActivity(in);
        }
    }

    /**
     * Sends one screen hit named for the current UI language.
     */
    private void trackScreenHit() {

        // Set track hit on the screen, according to selected language.
        switch(TrainApp.getLanguage()) {

            case ENGLISH: {

                mApp.sendScreen("eng route planner trains schedule screen");
            }
            break;

            case HEBREW: {

                mApp.sendScreen("heb route planner trains schedule screen");
            }
            break;

            case ARABIC: {

                mApp.sendScreen("arb route planner trains schedule screen");
            }
            break;
        }
    }

    /**
     * Converts dp to pixels with the display density and rounds to nearest: 5 dp at density 1.5 is
     * 7.5 + 0.5 = 8 px; at density 2 it is 10.5, truncated to 10.
     */
    public int toPixels(int dp) {

        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Writes localized station names with an accessibility description, and for each station adds
     * a handicap or parking icon when its flag equals the string 2. Icons are appended to the sign
     * rows, so each call adds another set of views.
     */
    private void updateStationsSigns() {

        if (sourceStation != null) {

            if (sourceStation.getStationNameLocalized() != null
                    && sourceStationName != null) {

                sourceStationName.setText(sourceStation.getStationNameLocalized());
                sourceStationName.setContentDescription(getResources().getString(R.string.source_station)
                        + ", " + sourceStation.getStationNameLocalized());

            }

            if (sourceStation.getHandicap() != null && sourceStation.getHandicap().equals("2")) {

                if (sourceStationSigns != null) {
                    ImageView imageView = new ImageView(this);
                    imageView.setImageResource(R.drawable.handicapped_icon);
                    // Pads the right edge by the pixel size of 5 dp so neighbouring icons do not
                    // touch.
                    imageView.setPadding(0, 0, toPixels(5), 0);
                    sourceStationSigns.addView(imageView);
                    imageView.setFocusable(true);
                    imageView.setContentDescription(getResources().getString(R.string.handicap));
                }
            }

            if (sourceStation.getParking() != null && sourceStation.getParking().equals("2")) {

                if (sourceStationSigns != null) {
                    ImageView imageView = new ImageView(this);
                    imageView.setImageResource(R.drawable.parking_icon);
                    imageView.setPadding(0, 0, toPixels(5), 0);
                    sourceStationSigns.addView(imageView);
                    imageView.setFocusable(true);
                    imageView.setContentDescription(getResources().getString(R.string.parking));
                }
            }

        }

        if (destinationStation != null) {

            if (destinationStation.getStationNameLocalized() != null
                    && destinationStationName != null) {

                destinationStationName.setText(destinationStation.getStationNameLocalized());
                destinationStationName.setContentDescription(getResources().getString(R.string.dest_station)
                        + ", " + destinationStation.getStationNameLocalized());

            }

            if (destinationStation.getHandicap() != null && destinationStation.getHandicap().equals("2")) {

                if (destinationStationSigns != null) {
                    ImageView imageView = new ImageView(this);
                    imageView.setImageResource(R.drawable.handicapped_icon);
                    imageView.setPadding(0, 0, toPixels(5), 0);
                    imageView.setFocusable(true);
                    imageView.setContentDescription(getResources().getString(R.string.handicap));
                    destinationStationSigns.addView(imageView);
                }
            }

            if (destinationStation.getParking() != null && destinationStation.getParking().equals("2")) {

                if (destinationStationSigns != null) {
                    ImageView imageView = new ImageView(this);
                    imageView.setImageResource(R.drawable.parking_icon);
                    imageView.setPadding(0, 0, toPixels(5), 0);
                    imageView.setFocusable(true);
                    imageView.setContentDescription(getResources().getString(R.string.parking));
                    destinationStationSigns.addView(imageView);
                }
            }
        }
    }

    /**
     * Sets analytics metric 4 and wires the price button and the directions toggle; it must run
     * after initiateViews has bound those views.
     */
    protected void setListeners() {

        mApp.getMTracker().set("Fields.customMetric(4)", "1");

        calculatePrice.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Passes the display label of the search day as fullDate alongside the raw
                // dd-MM-yyyy date.
                Intent i = new Intent(getApplicationContext(),PriceActivity.class);
                i.putExtra("sourceStationId", sourceStationId);
                i.putExtra("destinationStationId", destinationStationId);
                i.putExtra("date", date);
                i.putExtra("searchDirection", searchDirection);

                i.putExtra("fullDate", mStrSameDate);
                startActivity(i);
            }
        });

        imageView_moovit.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {

                // Turning directions mode on goes through the direction dialog, which flips the
                // flag itself; turning it off flips it here and refreshes the picture.
                if (isMoovitOn == false) {
                    openMoovitDirectionDialog();
                } else {
                    isMoovitOn = !isMoovitOn;
                    initateAlarmButtonPic();
                }
            }
        });
    }

    private void changEasyBtn() {


        if (isMoovitOn == false) {
            openMoovitDirectionDialog();

        }

        isMoovitOn = !isMoovitOn;
        initateAlarmButtonPic();

    }

    private void reportAlarmButtonClick() {

        // Reporting is done according to selected language.
        switch(TrainApp.getLanguage()) {

            case ENGLISH: {

                mApp.sendEvent("EngRoutePlannerTrainsSchedule", "Press", "EngAlarmStationButton");

            }
            break;

            case HEBREW: {

                mApp.sendEvent("HebRoutePlannerTrainsSchedule", "Press", "HebAlarmStationButton");

            }
            break;

            case ARABIC: {

                mApp.sendEvent("ArbRoutePlannerTrainsSchedule", "Press", "ArbAlarmStationButton");

            }
            break;
        }
    }

    /**
     * Builds a fresh TrainAdapter over the shared schedule list and rewires the reminder and item
     * clicks. List positions index that same list, date header rows included, so it must not be
     * reordered while shown.
     */
    private void updateTrainScheduleList() {

        if (trainList != null && trainManager != null && trainManager.getTrainSchedules() != null) {

            final TrainAdapter adapter = new TrainAdapter(this, R.layout.train_item, trainManager.getTrainSchedules(), isWriteBack);

            // Add reminder button pressed.
            adapter.setAddReminderListener(new TrainAdapter.AddReminderListener() {

                @Override
                public void onAddReminderClick(int position) {

                    // The position comes from the adapter built over this same list, so it indexes
                    // it directly.
                    final TrainSchedule trainSchedule = trainManager.getTrainSchedules().get(position);

                    try {

                        // Both times must match fullFormat; a string that does not parse ends in
                        // showAddReminderFailed instead of a reminder.
                        final Date trainDepartureDate = fullFormat.parse(trainSchedule.getDepartureTime());
                        final Date trainArrivalDate = fullFormat.parse(trainSchedule.getArrivalTime());

                        // Names come from the searched stations, not from the train legs, so a
                        // trip with a change still shows its overall endpoints.
                        final String originStationName = sourceStation.getStationNameLocalized();
                        final String destinationStationName = destinationStation.getStationNameLocalized();

                        addReminder(
                                trainDepartureDate,
                                trainArrivalDate,
                                originStationName,
                                destinationStationName,
                                trainSchedule.getDepartureTime());

                    } catch (ParseException e) {

                        e.printStackTrace();
                        showAddReminderFailed();
                    }
                }
            });

            // Set item click listener
            trainList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                    //if fake=the last row
                    if (((TrainAdapter) ((HeaderViewListAdapter) trainList.getAdapter()).getWrappedAdapter()).isFakeItem(position) == true) {
                        return;
                    }

                    final TrainSchedule singleSchedule = trainManager.getTrainSchedules().get(position);

                    // In directions mode the tap goes to the external transit app and the details
                    // screen is not opened.
                    if (isMoovitOn) {
                        callToMoovit(singleSchedule);
                        return;
                    }

                    Intent i = new Intent();
                    i.setClass(getApplicationContext(), SearchResultsCont.class);
                    i.putExtra("back", false);
                    i.putExtra("position", position);
                    i.putExtra("sourceStationId", sourceStationId);
                    i.putExtra("destinationStationId", destinationStationId);
                    i.putExtra("departureTime", singleSchedule.getDepartureTime());
                    i.putExtra("arrivalTime", singleSchedule.getArrivalTime());

                    // A schedule without a departure time falls back to the search date string.
                    if (trainManager.getTrainSchedules().get(position).getDepartureTime() != null) {
                        i.putExtra("date", trainManager.getTrainSchedules().get(position).getDepartureTime());
                    } else {
                        i.putExtra("date", date);
                    }

                    i.putExtra("isWriteBack", isWriteBack);

                    // Open SearchResultsCont with requrest code, so we could
                    // finish current activity when coming back from
                    // SearchResultsCont.
                    startActivityForResult(i, 5555);
                }
            });

            trainList.setAdapter(adapter);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // SearchResultsCont returns RESULT_OK to close this list as well; any other result keeps
        // it open.
        if (requestCode == 5555 && resultCode == RESULT_OK) {

            finish();
        }
    }

    //----------------
    // Overrides
    //----------------

    @Override
    protected int getLayoutToInflate() {

        return R.layout.search_results;
    }

    @Override
    protected int getPageTitle() {

        return R.string.schedule;
    }

    @Override
    protected void initiateVariables() {

        super.initiateVariables();

        // Resolve stations only if the stations collection is populated.
        if (trainManager.getStations() != null && trainManager.getStations().size() > 0) {

            sourceStation = trainManager.getStationById(sourceStationId);
            destinationStation = trainManager.getStationById(destinationStationId);
        }

        // Four slots each: source id, hour span, destination id and date, filled in by
        // getSearchDetails.
        details = new String[4];
        detailsPrevDay = new String[4];
        detailsNextDay = new String[4];
        dfFromServer = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);

        // Arabic gets a numeric pattern in English digits; other languages get the full month name
        // in the device locale.
        if (TrainApp.getLanguage() == Language.ARABIC) {

            dfToDisplay = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);

        } else {

            dfToDisplay = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
        }
    }

    @Override
    protected void initiateViews() {

        // Initiates views.
        super.initiateViews();

        //loader
        loaderRL = (RelativeLayout) findViewById(R.id.loaderRL);

        // Opens the madad pop-up on click.
        LinearLayout omesDialogLayout = (LinearLayout) findViewById(R.id.omes_dialog_open);
        // The whole row opens the explanation pop-up.
        omesDialogLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {

                openMadadPopUp();
            }
        });

        ImageView destinationStationBackground = (ImageView) findViewById(R.id.imageView_destination_station_background);
        // A left-to-right bar image for English, the default bar for Hebrew and Arabic.
        switch (TrainApp.getLanguage()) {
            case ENGLISH:
                destinationStationBackground.setImageResource(R.drawable.station_bar_left_to_right);
                break;
            case HEBREW:
                destinationStationBackground.setImageResource(R.drawable.station_bar);
                break;
            case ARABIC:
                destinationStationBackground.setImageResource(R.drawable.station_bar);
                break;
            default:
                break;
        }

        // Setup spinner color
        ProgressBar spinner = (ProgressBar) findViewById(R.id.spinner);
        // Tints the indeterminate spinner dark blue with MULTIPLY.
        spinner.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.darkBlue), PorterDuff.Mode.MULTIPLY);
        // Get all layouts from xml file.
        calculatePrice = (Button) findViewById(R.id.calculatePriceBtn);
        LinearLayout searchResultsOutward = (LinearLayout) findViewById(R.id.searchResultsOutward);
        this.searchResultsReturnLayout = (LinearLayout) findViewById(R.id.searchResultsBack);
        // Must run before any adapter is set, since it adds the list footer, and before the
        // visibility call below.
        setBridgesToOutwardSection();

        // Set views visibility, hide/display non selected tab.
        setViewsVisibilityAccordingToTabs(searchResultsOutward, searchResultsReturnLayout);

        scrollWrap = (LinearLayout) findViewById(R.id.scrollWrap);
    }

    /**
     * Binds the outward section views and adds the footer holding the directions toggle and the
     * easy button. The footer is added before updateTrainScheduleList sets the adapter, which
     * older Android versions require for addFooterView.
     */
    private void setBridgesToOutwardSection() {

        sourceStationName = (TextView) findViewById(R.id.textView_source_station);
        destinationStationName = (TextView) findViewById(R.id.textView_destination_station);
        sourceStationSigns = (LinearLayout) findViewById(R.id.linearLayout_source_station_signs);
        destinationStationSigns = (LinearLayout) findViewById(R.id.linearLayout_destination_station_signs);

        trainList = (ListView) findViewById(R.id.searchResultsList);

        View easyView = LayoutInflater.from(this).inflate(R.layout.easy_button, null);
        trainList.addFooterView(easyView);

        imageView_moovit = easyView.findViewById(R.id.imageView_moovit);
        // The toggle starts hidden; initateAlarmButtonPic still keeps its picture in step with
        // isMoovitOn.
        imageView_moovit.setVisibility(View.GONE);

        easyBtn = easyView.findViewById(R.id.easyBtn);
        buttonsLL = easyView.findViewById(R.id.buttonsLL);

        MakeNotImportant(easyBtn);

        easyBtn.setVisibility(View.GONE);
        buttonsLL.setVisibility(View.GONE);


        // The easy button row is shown only for a Hebrew default locale; Java reports Hebrew as iw
        // on many versions, so both codes are checked.
        if (Locale.getDefault().toString().toLowerCase().equals("iw") || Locale.getDefault().toString().toLowerCase().equals("he")) {
            easyBtn.setVisibility(View.VISIBLE);
            buttonsLL.setVisibility(View.VISIBLE);

            easyBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Uses the destination station's coordinates and Hebrew description.
                    openURL(destinationStation.getLatiitude()+"",destinationStation.getLongitude()+"",destinationStation.getDescriptionHe() );

                    // Set event on which button was pressed according to language.
                    switch(TrainApp.getLanguage()) {

                        case ENGLISH: {

                            ((TrainApp)getApplicationContext()).sendEvent("EngRoutePlannerRouteDetails", "Press", "EngEasyButton");
                        }
                        break;

                        case HEBREW: {

                            ((TrainApp)getApplicationContext()).sendEvent("HebRoutePlannerRouteDetails", "Press", "HebEasyButton");
                        }
                        break;

                        case ARABIC: {

                            ((TrainApp)getApplicationContext()).sendEvent("ArbRoutePlannerRouteDetails", "Press", "ArbEasyButton");
                        }
                        break;
                    }

                }
            });
        }

    }

    /**
     * Shows the outward section and hides the return one whatever searchDirection is; both
     * directions fill the same outward list.
     */
    private void setViewsVisibilityAccordingToTabs(View searchResultsOutward,
                                                   View searchResultsReturnLayout) {

        if (searchResultsOutward != null)
            searchResultsOutward.setVisibility(View.VISIBLE);
        if (searchResultsReturnLayout != null)
            searchResultsReturnLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the on or off picture of the directions toggle to match isMoovitOn; it needs
     * imageView_moovit, so it may only run after initiateViews.
     */
    private void initateAlarmButtonPic() {

        if (isMoovitOn) {
            imageView_moovit.setBackgroundResource(R.drawable.moovit_btn_on);
        } else {
            imageView_moovit.setBackgroundResource(R.drawable.moovit_btn);
        }

        if(destinationStation != null && searchDirection != DIRECTION_RETURN_CODE && imageView_moovit == null ){

        }
    }

    /**
     * Reads ids, date, time and flags from the launch intent, resolves the stations, derives the
     * day labels and today flags, and fills the three request arrays. It reads the intent even
     * after saved state was restored, so intent extras override restored values. Without extras
     * nothing is filled.
     */
    private void getSearchDetails() {

        Bundle extras = getIntent().getExtras();

        if (extras != null) {

            sourceStationId = extras.getString("sourceStationId");
            destinationStationId = extras.getString("destinationStationId");

            // Stations resolve through TrainManager, so they depend on the stations collection
            // being loaded.
            sourceStation = trainManager.getStationById(sourceStationId);
            destinationStation = trainManager.getStationById(destinationStationId);

            initateAlarmButtonPic();

            takeMeHome = extras.getBoolean("takeMeHome");

            date = extras.getString("date");
            time = extras.getString("time");
            departure = extras.getBoolean("departure");
            mDayForward = extras.getInt("mDayForward");
            mMonthForward = extras.getInt("mMonthForward");
            mYearForward = extras.getInt("mYearForward");
            mHourForward = extras.getInt("mHourForward");
            mMinuteForward = extras.getInt("mMinuteForward");

            this.getIntent().getIntExtra("mHourForward", 0);

            // Is search from history.
            boolean fromHistory = this.getIntent().getBooleanExtra("history", false);

            // If this is from history.
            if (fromHistory) {

                // History launches search from the current moment rather than the stored date and
                // time.
                SimpleDateFormat todayFormatter = new SimpleDateFormat("HH:mm", Locale.ENGLISH);

                Date today = new Date();
                String strDate = dfFromServer.format(today);
                String strTime = todayFormatter.format(today);

                date = strDate;
                time = strTime;

                // Split string date according to "-" sign.
                String[] dateArray = date.split("-");

                // dd-MM-yyyy splits into day, month and year; the month drops by one to the
                // zero-based form GregorianCalendar uses, so 03 becomes 2.
                mDayForward = Integer.valueOf(dateArray[0]);

                mMonthForward = Integer.valueOf(dateArray[1]) - 1;

                mYearForward = Integer.valueOf(dateArray[2]);

                // Split string time according to ":" sign.
                String[] timeArray = time.split(":");

                // HH:mm splits into hour and minute; 09:05 gives hour 9 and minute 5.
                String hourString = timeArray[0];

                if (hourString != null && hourString.length() > 1) {

                    char[] hourStringArray = hourString.toCharArray();

                    if (hourStringArray != null) {

                        // A leading zero is removed, so 09 becomes 9 before Integer.valueOf.
                        if (hourStringArray[0] == '0') {

                            hourString = hourString.substring(1, 2);
                        }
                    }
                }

                mHourForward = Integer.valueOf(hourString);

                String minuteString = timeArray[1];

                mMinuteForward = Integer.valueOf(minuteString);
            }

            // Parse given outward date.
            Date dateOutward = null;

            // A parse failure leaves dateOutward null and the today flag at its previous value.
            try {

                dateOutward = dfFromServer.parse(date);

            } catch (ParseException e) {

                ;
            }

            // Parse given return date.
            Date dateReturn = null;

            try {

                dateReturn = dfFromServer.parse(date);

            } catch (ParseException e) {

                ;
            }

            if (dateOutward != null) {

                // Determine if search date equals today.
                this.mIsSearchDateEqualsToday = DateUtils.isToday(dateOutward.getTime());
            }

            if (dateReturn != null) {

                // Determine if search date equals today.
                this.mIsSearchBackDateEqualsToday = DateUtils.isToday(dateReturn.getTime());
            }

            // Labels are display text; each is empty when the date does not parse.
            mStrPrevDate = getPrevDate(date);
            mStrSameDate = getSameDate(date);
            mStrNextDate = getNextDate(date);

            details[0] = sourceStationId;//Source station id
            details[1] = "12";//Hours to search
            details[2] = destinationStationId;//Destination station id
            // %20 is a URL-encoded space, so the date parameter reads day/month/year 00:00 and
            // each request starts at midnight of its day.
            details[3] = dateFormattedForService(date, false, false)+"%2000:00";//Search time and date

            detailsPrevDay[0] = sourceStationId;//Source station id
            detailsPrevDay[1] = "12";//Hours to search
            detailsPrevDay[2] = destinationStationId;//Destination station id
            // The previous-day and next-day variants shift the date by one day before formatting.
            detailsPrevDay[3] = dateFormattedForService(date, true, false)+"%2000:00";//Search time and date

            detailsNextDay[0] = sourceStationId;//Source station id
            detailsNextDay[1] = "12";//Hours to search
            detailsNextDay[2] = destinationStationId;//Destination station id
            detailsNextDay[3] = dateFormattedForService(date, false, true)+"%2000:00";//Search time and date
        }
    }

    /**
     * Parses dd-MM-yyyy, adds 24 h (86,400,000 ms) and formats with dfToDisplay; an unparsable
     * date returns an empty string.
     */
    private String getNextDate(String date) {

        Date dateCurrentSearch = null;

        try {

            dateCurrentSearch = dfFromServer.parse(date);

        } catch (ParseException e) {

            ;
        }

        if (dateCurrentSearch == null) {
            return "";
        }

        dateCurrentSearch.setTime(dateCurrentSearch.getTime() + 24L * 3600 * 1000);
        String strDate = dfToDisplay.format(dateCurrentSearch);

        return strDate;
    }

    /**
     * Same as getNextDate but subtracts 86,400,000 ms; an unparsable date returns an empty string.
     */
    private String getPrevDate(String date) {

        Date dateCurrentSearch = null;

        try {

            dateCurrentSearch = dfFromServer.parse(date);

        } catch (ParseException e) {

            ;
        }

        if (dateCurrentSearch == null) {
            return "";
        }

        dateCurrentSearch.setTime(dateCurrentSearch.getTime() - 24L * 3600 * 1000);

        // Format date for display.
        String strDate = dfToDisplay.format(dateCurrentSearch);

        return strDate;
    }

    /**
     * Parses and reformats the date unchanged, turning dd-MM-yyyy into the display label; an
     * unparsable date returns an empty string.
     */
    private String getSameDate(String date) {

        Date dateCurrentSearch = null;

        try {

            dateCurrentSearch = dfFromServer.parse(date);

        } catch (ParseException e) {

            ;
        }

        if (dateCurrentSearch == null) {
            return "";
        }

        dateCurrentSearch.setTime(dateCurrentSearch.getTime());

        // Format date for display.
        String strDate = dfToDisplay.format(dateCurrentSearch);

        return strDate;
    }

    /**
     * Turns dd-MM-yyyy into dd/MM/yyyy, one day earlier when subDay is set or one day later when
     * only addDay is set (subDay wins if both are). A parse failure falls back to the current
     * date. The shift is in milliseconds, so day 01 with subDay gives the last day of the previous
     * month.
     */
    private String dateFormattedForService(String date, boolean subDay, boolean addDay) {

        date = date.replace('-', '/');

        SimpleDateFormat dfOriginal = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        Date dateCurrentSearch = new Date();
        try {

            dateCurrentSearch = dfOriginal.parse(date);

        } catch (ParseException e) {

            ;
        }

        if (subDay) {

            dateCurrentSearch.setTime(dateCurrentSearch.getTime() - 24L * 3600 * 1000);

        } else if (addDay) {

            dateCurrentSearch.setTime(dateCurrentSearch.getTime() + 24L * 3600 * 1000);
        }

        SimpleDateFormat dfFormatted = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        String strDate = dfFormatted.format(dateCurrentSearch);

        return strDate;
    }

    /**
     * Shows the dialog unless it is null or the activity is finishing; any exception from show,
     * such as a window token that is gone, is swallowed.
     */
    private void showSafelyAlertDialog(AlertDialog alertDialog) {

        if (alertDialog == null) {

            return;
        }

        try {

            if (!this.isFinishing()) {

                alertDialog.show();
            }

        } catch (Exception e) {

        }
    }

    /**
     * Builds a non-cancelable error dialog titled with the app name. More details opens an updates
     * page for the UI language and finishes this screen; Close runs the caller's listener. Returns
     * null if building throws, which showSafelyAlertDialog accepts.
     */
    public AlertDialog getLocalErrorDialog(final String strMessage, final Context context, final DialogInterface.OnClickListener onCancelListner) {

        AlertDialog dialog = null;

        try {

            // Hebrew keeps this default page; Arabic and English replace it below.
            String moreDetailsUrl = "https://www.rail.co.il/updates";

            if (TrainApp.getLanguage() == Language.ARABIC) {

                moreDetailsUrl = "https://www.rail.co.il/ar/pages/updates.aspx";

            } else if (TrainApp.getLanguage() == Language.ENGLISH) {

                moreDetailsUrl = "https://www.rail.co.il/en/pages/updates.aspx";
            }

            final String finalUrl = moreDetailsUrl;

            AlertDialog.Builder alert_box = new AlertDialog.Builder(context);
            alert_box.setMessage(strMessage).setTitle(R.string.app_name).setCancelable(false).setPositiveButton(getResources().getString(R.string.more_details2),

                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens the page with ACTION_VIEW, then finishes this screen.
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl));
                            startActivity(i);

                            finish();
                        }
                    }).setNeutralButton(R.string.close, onCancelListner);

            dialog = alert_box.create();

        } catch (Exception e) {

            ;
        }

        return dialog;
    }


    /**
     * Logs the click and opens a deep link carrying the station coordinates and name through
     * ACTION_VIEW; the remaining query parameters are fixed text.
     */
    public void openURL(String latitude,String longitude,String name){
        AppsFlyerLib.getInstance().trackEvent(TrainApp.getContext(), "Easy_button_click", null);

        String url =
                "http://easy.onelink.me/ONELINK_ID/home?"
                        +"lat="+latitude
                        +"&lng="+longitude
                        +"&addressname=תחנת%20רכבת%20"+name
                        +"&auto_run=true&date=2019-04-16T18:30:00+02:00";

        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);

    }

    /**
     * Fades the loader in, using a different animation when animation is true; fillAfter keeps the
     * end state and the view becomes visible as the animation starts.
     */
    public void ShowLoader(boolean animation)
    {
        Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        if(animation)
            fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in_first_time);
        fadeIn.setFillAfter(true);
        loaderRL.startAnimation(fadeIn);
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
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
     * Fades the loader out and sets it GONE when the animation ends, so it stops taking touches;
     * fillAfter holds the faded look until then.
     */
    public void HideLoader()
    {
        Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        fadeOut.setFillAfter(true);
        loaderRL.startAnimation(fadeOut);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                loaderRL.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Shows a dialog whose text is an HTML string resource rendered with Html.fromHtml; the close
     * text dismisses it.
     */
    public void openMadadPopUp() {

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_omes);
        TextView close = (TextView) dialog.findViewById(R.id.closeBtn);
        TextView textOfommes = (TextView) dialog.findViewById(R.id.textOfOmes);
        textOfommes.setText(Html.fromHtml(getString(R.string.your_html)));
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();


    }

    /**
     * Non-cancelable, so the user must choose a side. Either choice records it in isFromStation,
     * flips isMoovitOn, which the callers reach with it off so the mode turns on, refreshes the
     * toggle and shows the instruction alert.
     */
    private void openMoovitDirectionDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.moovit_from_or_to_station);
        dialog.setCancelable(false);

        RelativeLayout fromStation = (RelativeLayout) dialog.findViewById(R.id.fromStation);
        RelativeLayout toStation = (RelativeLayout) dialog.findViewById(R.id.toStation);

        fromStation.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                isFromStation = true;
                isMoovitOn = !isMoovitOn;
                initateAlarmButtonPic();
                OpenRegularEasyDialog();
            }
        });

        toStation.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                isFromStation = false;
                isMoovitOn = !isMoovitOn;
                initateAlarmButtonPic();
                OpenRegularEasyDialog();
            }
        });

        dialog.show();

    }

    /**
     * Shows a fixed instruction message with a close button that only dismisses it.
     */
    public void OpenRegularEasyDialog(){
        AlertDialog.Builder alertDialogBuilder_m = new AlertDialog.Builder(
                SearchResults.this);
        alertDialogBuilder_m.setCancelable(false);
        alertDialogBuilder_m
                .setMessage(
                        "לקבלת מידע על זמני אוטובוסים, אנא בחרו רכבת.\n*לביטול הפעולה לחצו על moovit"
                )
                .setCancelable(true)
                .setPositiveButton(getString(R.string.close), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog,
                                        int id) {
                    }
                });

        alertDialogBuilder_m.show();
    }

    /**
     * Any exception, including the missing-package one, opens a web link to get the transit app
     * instead of directions.
     */
    public void callToMoovit(TrainSchedule singleSchedule){

        try {

            // Throws if Moovit is not installed.
            getPackageManager().getPackageInfo("com.tranzmate", PackageManager.GET_ACTIVITIES);

            // Calls the schedule overload of openURL, not the coordinates one.
            openURL(singleSchedule);

        }catch (Exception e){

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://app.appsflyer.com/com.tranzmate?pid=DL&c=IsraelTrain"));
            startActivity(intent);
        }

    }


    /**
     * Acts only while directions mode is on and turns it off first, so the next tap opens the
     * details screen. Without isFromStation the link ends at the first train's origin station,
     * timed at its departure; with it the link starts at the last train's destination, timed at
     * its arrival. Times parse as dd/MM/yyyy HH:mm:ss after dashes become slashes and are sent as
     * epoch milliseconds; a parse failure sends the current time.
     */
    public void openURL(TrainSchedule singleSchedule){

        String url = "";

        if (isMoovitOn == true) {
            isMoovitOn = false;

            if (isFromStation == false) {
                String originTimeTemp = singleSchedule.getTrains().get(0).getDepartureTime().replace('-', '/');

                SimpleDateFormat dfOriginal = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH);
                Date dateCurrentSearch = new Date();
                try {
                    dateCurrentSearch = dfOriginal.parse(originTimeTemp);
                } catch (ParseException e) {
                }

                url = "moovit://directions?dest_lat=" + singleSchedule.getTrains().get(0).getOriginStation().getLatiitude()
                        + "&dest_lon=" + singleSchedule.getTrains().get(0).getOriginStation().getLongitude()
                        + "&dest_name=" + singleSchedule.getTrains().get(0).getOriginStation().getStationNameLocalized()
                        + "&auto_run=true&date=" + dateCurrentSearch.getTime() + "" + "&partner_id=IsraelTrain";
            }else{
                String originTimeTemp = singleSchedule.getTrains().get(singleSchedule.getTrains().size()-1).getArraivalTime().replace('-', '/');

                SimpleDateFormat dfOriginal = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH);
                Date dateCurrentSearch = new Date();
                try {
                    dateCurrentSearch = dfOriginal.parse(originTimeTemp);
                } catch (ParseException e) {
                }

                url = "moovit://directions?&orig_lat=" + singleSchedule.getTrains().get(singleSchedule.getTrains().size()-1).getDestinationStation().getLatiitude()
                        + "&orig_lon=" + singleSchedule.getTrains().get(singleSchedule.getTrains().size()-1).getDestinationStation().getLongitude()
                        + "&orig_name=" + singleSchedule.getTrains().get(singleSchedule.getTrains().size()-1).getDestinationStation().getStationNameLocalized()
                        + "&auto_run=true&date=" + dateCurrentSearch.getTime() + "" + "&partner_id=IsraelTrain";
            }

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);


        }
    }

    //==========================================================================
    // Inner classes
    //==========================================================================

    private class LuzWebServiceTask extends AsyncTask<String, Void, ArrayList<TrainSchedule>> {

        /**
         * MODE_NONE is the first fetch for the searched day; MODE_TOP appends next-day trains
         * after the current list; MODE_BOTTOM puts previous-day trains before it. mCount is how
         * many trains a follow-up may add.
         */
        static final int MODE_BOTTOM = 300;
        static final int MODE_NONE = 100;
        static final int MODE_TOP = 200;
        int mCount;
        int mMode;
        String json = "";
        String hours = null;
        SchedulesComparator schedulesComparer = new SchedulesComparator();
        boolean isback;

        /**
         * Used for follow-up fetches chained from onPostExecute.
         */
        LuzWebServiceTask(int mode, int count) {

            mMode = mode;
            mCount = count;
        }

        /**
         * Used for the first fetch; mCount -1 means no limit is applied.
         */
        LuzWebServiceTask(boolean isback) {

            mMode = MODE_NONE;
            mCount = -1;

            this.isback = isback;

        }

        /**
         * Runs off the main thread; strings follows the details layout. A failed download leaves
         * json empty and parsing is tried on it anyway; a JSONException yields null, which
         * onPostExecute reports as a network error. parseRatesJson runs after the schedules are
         * assigned, so a failure in the rates part still returns them.
         */
        protected ArrayList<TrainSchedule> doInBackground(String... strings) {

            hours = strings[1];
            String url = Configuration.getSchedulesUrl();
            // The query carries hours=12 directly; strings[1] is only kept in hours.
            url += "?&date=" + strings[3] + "&destination=" + strings[2] + "&hours=12&origin=" + strings[0];

            try {

                json = HttpHelper.downloadUrl(url);
            } catch (IOException e) {
            }

            ArrayList<TrainSchedule> trainSchedules = null;

            try {

                trainSchedules = parseJson(json);
                parseRatesJson(json);

            } catch (JSONException e) {

                ;
            }

            return trainSchedules;
        }

        protected void onPostExecute(ArrayList<TrainSchedule> trainSchedules) {

            super.onPostExecute(trainSchedules);

            if (isCancelled()) {

                return;
            }

            // Counts every finished, uncancelled task of a chain, failed ones included.
            taskCounter++;

            if (trainManager == null) {

                return;
            }

            // null means the download or parsing failed; the dialog's Close finishes the screen.
            if (trainSchedules == null) {

                // Set alert for internet connection error.
                mFailedGetSchedulesAlertDialog = getLocalErrorDialog(getString(R.string.network_malfunction), SearchResults.this, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        finish();
                    }
                });

                showSafelyAlertDialog(mFailedGetSchedulesAlertDialog);

                return;
            }

            // Clamps the number of trains a follow-up fetch may take to what the day actually
            // returned. For example, asking for 4 next-day trains when only 2 came back takes 2.
            // In MODE_NONE mCount is -1, so the clamp never changes it. Removing duplicates can
            // shorten the list again, so the MODE_TOP and MODE_BOTTOM loops also stop at its end.
            if (mCount > trainSchedules.size()) {

                mCount = trainSchedules.size();
            }

            // Keeps the existing list, then a next-day header, then the first mCount next-day
            // trains in time order. A 3-row list with mCount 2 becomes 3 rows, the header and 2
            // trains.
            if (mMode == MODE_TOP) {

                ArrayList<TrainSchedule> tempTrainSchedulesArraylist = new ArrayList<>();

                if (trainManager != null && trainManager.getTrainSchedules() != null) {

                    // Add the existing train schedules to the new trainSchedules arraylist.
                    tempTrainSchedulesArraylist.addAll(trainManager.getTrainSchedules());
                }

                // An empty next day adds nothing, not even its header.
                if (trainSchedules.size() > 0) {

                    tempTrainSchedulesArraylist.add(new TrainSchedule(mStrNextDate));

                    // Duplicates are removed before sorting so the count picks distinct trains.
                    removeDuplicates(trainSchedules);

                    Collections.sort(trainSchedules, schedulesComparer);

                    for (int i = 0; i < mCount && i < trainSchedules.size(); i++) {

                        tempTrainSchedulesArraylist.add(trainSchedules.get(i));
                    }
                }

                // Stored even when the next day was empty, so the list keeps its prior content.
                trainManager.setTrainSchedules(tempTrainSchedulesArraylist);

            } else if (mMode == MODE_BOTTOM) {

                // Builds the previous-day header, then previous-day trains taken from the end (i =
                // 1 is the latest, i = 2 the one before), then the same-day header and the
                // existing list. With mCount 1 only the last previous-day train is kept.
                ArrayList<TrainSchedule> tempTrainSchedulesArraylist = new ArrayList<>();

                if (trainSchedules.size() > 0) {

                    tempTrainSchedulesArraylist.add(new TrainSchedule(mStrPrevDate));

                    removeDuplicates(trainSchedules);

                    Collections.sort(trainSchedules, schedulesComparer);

                    for (int i = 1; i <= mCount && i <= trainSchedules.size(); i++) {

                        tempTrainSchedulesArraylist.add(trainSchedules.get(trainSchedules.size() - i));
                    }
                }

                // The same-day header is left out only when the previous day and the existing list
                // are both empty, so an empty result stays empty and triggers the no-trains dialog
                // below.
                if (!(trainSchedules.size() <= 0 && (trainManager == null || trainManager.getTrainSchedules() == null || trainManager.getTrainSchedules().size() <= 0))) {

                    tempTrainSchedulesArraylist.add(new TrainSchedule(mStrSameDate));
                }

                if (trainManager != null && trainManager.getTrainSchedules() != null) {

                    tempTrainSchedulesArraylist.addAll(trainManager.getTrainSchedules());
                }

                trainManager.setTrainSchedules(tempTrainSchedulesArraylist);

            } else if (trainSchedules.size() > 0) {

                // Remove duplicated trains.
                removeDuplicates(trainSchedules);

                // Sort train schedules by departure time.
                Collections.sort(trainSchedules, schedulesComparer);

                // Get search time and date represented by calendar.
                GregorianCalendar calendarSearchTime = new GregorianCalendar(mYearForward, mMonthForward, mDayForward, mHourForward, mMinuteForward);

                // Declare the first train departure date.
                Date firstTrainDate;

                // Declare the last train departure date.
                Date lastTrainDate;

                // Times of the earliest and latest trains after sorting; if either fails to parse
                // both become now, and that decides the branch below.
                try {

                    // Initialize the first train date.
                    firstTrainDate = fullFormat.parse(trainSchedules.get(0).getDepartureTime());

                    // Initialize the last train date.
                    lastTrainDate = fullFormat.parse(trainSchedules.get(trainSchedules.size() - 1).getDepartureTime());

                } catch (Exception e) {

                    // Initialize the first train date.
                    firstTrainDate = new Date();

                    // Initialize the last train date.
                    lastTrainDate = new Date();
                }

                // If the search time is earlier than the first train.
                if (firstTrainDate.after(calendarSearchTime.getTime())) {

                    // Creates a new ArrayList to store all schedules.
                    ArrayList<TrainSchedule> tempTrainSchedulesArraylist = new ArrayList<>();

                    // Take at most four trains.
                    int maxIncludedTime = 0;

                    // Less than four trains for all day.
                    if (trainSchedules.size() < 4) {

                        // Example: 3 trains give 3, 10 trains give 4.
                        maxIncludedTime = trainSchedules.size();

                    } else {

                        maxIncludedTime = 4;
                    }

                    // Add the first train schedules to temporary trainSchedules arraylist.
                    for (int i = 0; i < maxIncludedTime; i++) {

                        tempTrainSchedulesArraylist.add(trainSchedules.get(i));
                    }

                    // Add the train schedules to trainManager trainschedules arrayList.
                    trainManager.setTrainSchedules(tempTrainSchedulesArraylist);

                    // Every train is later than the search time. On another day the previous day
                    // is fetched with mCount 1 to show its last train above these, and the chain
                    // continues in that task's onPostExecute, which adds the day headers. On today
                    // only a same-day header is added.
                    if (!mIsSearchDateEqualsToday) {

                        // Load the previous day trains.
                        LuzWebServiceTask webServiceTask = new LuzWebServiceTask(MODE_BOTTOM, 1);
                        webServiceTask.execute(detailsPrevDay);
                        return;
                    }
                    else {

                        // The header goes into the list object already handed to trainManager, so
                        // the stored list gets it too.
                        if(tempTrainSchedulesArraylist.size()>0)
                            tempTrainSchedulesArraylist.add(0, new TrainSchedule(mStrSameDate));
                    }

                    // If last train is before search time.
                } else if (lastTrainDate.before(calendarSearchTime.getTime())) {

                    // Every train left before the search time: keep a same-day header and the
                    // day's last train, then fetch next-day trains to put below.
                    ArrayList<TrainSchedule> tempTrainSchedulesArraylist = new ArrayList<>();

                    if (trainSchedules.size() > 0) {

                        tempTrainSchedulesArraylist.add(new TrainSchedule(mStrSameDate));
                        tempTrainSchedulesArraylist.add(trainSchedules.get(trainSchedules.size() - 1));
                    }

                    trainManager.setTrainSchedules(tempTrainSchedulesArraylist);

                    // Load the next day trains.
                    LuzWebServiceTask webServiceTask = new LuzWebServiceTask(MODE_TOP, 4);
                    // MODE_TOP with 4 appends up to four next-day trains under a next-day header.
                    webServiceTask.execute(detailsNextDay);
                    return;

                } else {

                    // The search time falls inside the day: store the whole day under a same-day
                    // header and let TrainManager.sortTrainSchedules process it with the search
                    // moment and departure flag.
                    if(trainSchedules.size()>0)
                        trainSchedules.add(0, new TrainSchedule(mStrSameDate));

                    trainManager.setTrainSchedules(trainSchedules);

                    try {

                        trainManager.sortTrainSchedules(
                                trainManager.getTrainSchedules(),
                                departure,
                                mDayForward,
                                mMonthForward,
                                mYearForward,
                                mHourForward,
                                mMinuteForward);

                        // Fills the list up to 6 rows, header included, with next-day trains: 4
                        // rows give 2 more. A ParseException skips the top-up and shows the list
                        // as it is.
                        int numOfTrainsRemained = 6 - trainManager.getTrainSchedules().size();

                        if (numOfTrainsRemained > 0) {

                            // Load the next day trains.
                            LuzWebServiceTask webServiceTask = new LuzWebServiceTask(MODE_TOP, numOfTrainsRemained);
                            webServiceTask.execute(detailsNextDay);
                            return;
                        }

                    } catch (ParseException e) {

                        ;
                    }
                }
            }

            // Reached only when no further fetch was chained; an empty merged list means no trains
            // for the route.
            if (trainManager.getTrainSchedules() == null || trainManager.getTrainSchedules().size() == 0) {

                // Set alert for no trains found.
                mTrainManagerIsNullOrEmptyAlertDialog = getLocalErrorDialog(getString(R.string.train_not_found), SearchResults.this, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        finish();
                    }
                });

                showSafelyAlertDialog(mTrainManagerIsNullOrEmptyAlertDialog);

                return;
            }

            // Logs the stations seen in the schedules, then refreshes stations, signs and the
            // list; HideLoader ends the wait here, after the last task of a chain.
            ArrayList<Station> stationArray = getStationArray();
            Bundle stationArrayParams = new Bundle();
            for (Station station : stationArray) {
                stationArrayParams.putString("station_name", station.getDescriptionEn());
            }

            // mLogger comes from the base activity; both events go out once per finished chain.
            mLogger.logEvent("Stations", stationArrayParams);

            Bundle regionParams = new Bundle();

            mLogger.logEvent("Regions", regionParams);

            // Update service data model and UI.
            this.updateStations(isback);
            updateStationsSigns();
            updateTrainScheduleList();
            // Undoes the count set by init now that the chain has shown its list.
            --runningTasksCount;

            HideLoader();
        }

        /**
         * Collects the origin of the first train at row 1, where the list-building paths normally
         * place the first schedule after the date header at row 0, then every stop station of
         * every train not yet collected. Any exception, such as a shorter list, returns what was
         * gathered so far.
         */
        private ArrayList<Station> getStationArray() {

            ArrayList<Station> stationIdArray = new ArrayList<>();

            try {

                ArrayList<TrainSchedule> trainArray = trainManager.getTrainSchedules();
                TrainSchedule trainSchedule = trainArray.get(1);
                ArrayList<Train> trainsArray = trainSchedule.getTrains();
                Train train = trainsArray.get(0);
                Station originStation = train.getOriginStation();
                stationIdArray.add(originStation);

                for (TrainSchedule schedule : trainArray) {

                    if (schedule.getTrains() != null) {

                        for (Train _train : schedule.getTrains()) {

                            ArrayList<StopStation> stopStationsArray = _train.getStopStations();

                            for (StopStation stopStation : stopStationsArray) {

                                Station memberStation = stopStation.getStation();

                                if (isStationInArray(stationIdArray, memberStation) == false) {
                                    stationIdArray.add(memberStation);
                                }
                            }
                        }
                    }
                }

                return stationIdArray;

            } catch (Exception e) {

                e.printStackTrace();
            }

            return stationIdArray;
        }

        /**
         * Linear scan over the collected stations by station id.
         */
        private boolean isStationInArray(ArrayList<Station> stationArray, Station station) {

            for (Station member : stationArray) {

                if (member.getStationId() == station.getStationId()) {

                    return true;
                }
            }

            return false;
        }

        /**
         * Compares every pair of schedules by departure and arrival text, ignoring case, and
         * removes entry j when it matches entry i at another index, so one of each matching pair
         * stays. Entries with a null time are never matched. The list shrinks in place, which is
         * why the callers' loops re-check its size.
         */
        private void removeDuplicates(ArrayList<TrainSchedule> trainSchedules) {

            for (int i = 0; i < trainSchedules.size(); i++) {

                TrainSchedule trainScheduleI = trainSchedules.get(i);

                if (trainScheduleI != null) {

                    for (int j = 0; j < trainSchedules.size(); j++) {

                        TrainSchedule trainScheduleJ = trainSchedules.get(j);

                        if (trainScheduleI.getArrivalTime() != null
                                && trainScheduleI.getDepartureTime() != null
                                && trainScheduleJ != null && trainScheduleJ.getArrivalTime() != null
                                && trainScheduleJ.getDepartureTime() != null
                                && trainScheduleI.getArrivalTime().equalsIgnoreCase(
                                trainScheduleJ.getArrivalTime())
                                && trainScheduleI.getDepartureTime().equalsIgnoreCase(
                                trainScheduleJ.getDepartureTime())
                                && i != j) {

                            // Removes duplicated schedule.
                            trainSchedules.remove(j);
                        }
                    }
                }
            }
        }

        /**
         * Re-resolves both stations from their ids after the fetch, so updateStationsSigns sees
         * the TrainManager's current station objects.
         */
        private void updateStations(boolean back) {

            if (trainManager != null) {

                sourceStation = trainManager.getStationById(sourceStationId);
                destinationStation = trainManager.getStationById(destinationStationId);
            }
        }

        /**
         * Reads LUZ.Rates.Rate into Rate objects, stores them in TrainManager and also saves them
         * as Gson JSON, wrapped in a ListRateWrapper, in default shared preferences. apply does
         * not wait for the disk write. Field names are read exactly as the response spells them.
         */
        private void parseRatesJson(String jsonString) throws JSONException {
            ArrayList<Rate> ratesList = new ArrayList<>();
            JSONObjectWrapper json = new JSONObjectWrapper(jsonString).getJSONObjectWrapper("LUZ");
            JSONObjectWrapper rates = json.getJSONObjectWrapper("Rates");
            JSONArray rateArray = rates.getJSONArray("Rate");

            for (int i = 0; i < rateArray.length(); i++) {

                JSONObjectWrapper rate = new JSONObjectWrapper(rateArray.getJSONObject(i));

                Rate r = new Rate();
                r.setPriceCode(rate.getString("PriceCode"));
                r.setPassengerType(rate.getString("PassangerType"));
                r.setPassengerTypeText(rate.getString("PassangerTypeText"));
                r.setTicketType(rate.getString("TicketType"));
                r.setTicketTypeText(rate.getString("TicketTypeText"));
                r.setTariff(rate.getString("Tariff"));
                r.setPassangerTypeTextEN(rate.getString("PassangerTypeTextEN"));
                r.setPassangerTypeTextARB(rate.getString("PassangerTypeTextARB"));
                r.setTicketTypeTextEN(rate.getString("TicketTypeTextEN"));
                r.setTicketTypeTextARB(rate.getString("TicketTypeTextARB"));
                ratesList.add(r);
            }

            trainManager.setRates(ratesList);

            ListRateWrapper listWrapper = new ListRateWrapper();
            listWrapper.setListInstance(ratesList);
            Gson gson = new Gson();

            String serializedRateList = gson.toJson(listWrapper);

            PreferenceManager.getDefaultSharedPreferences(SearchResults.this)
                    .edit().putString(Constants.SERIALIZED_RATE_LIST_WITHIN_SHARED_PREFERENCES, serializedRateList).apply();
        }

        /**
         * Turns TP and TSD entries into models first, then parses direct and indirect journeys and
         * matches them to those models by train number. Direct schedules come first in the result
         * and indirect ones after, unsorted.
         */
        private ArrayList<TrainSchedule> parseJson(String jsonString) throws JSONException {

            ArrayList<TrainSchedule> array = new ArrayList<>();

            JSONObjectWrapper json = new JSONObjectWrapper(jsonString).getJSONObjectWrapper("LUZ");
            JSONObjectWrapper directsWrapper = json.getJSONObjectWrapper("Directs");
            JSONObjectWrapper tps = json.getJSONObjectWrapper("TPS");
            JSONArray tpsArray = new JSONArray();

            // Each of TP, Train, Direct and Indirect may arrive as an array or a single object; a
            // single object is wrapped into a one-element array, and anything else leaves an empty
            // array.
            if (tps.get("TP") instanceof JSONArray) {

                tpsArray = tps.getJSONArray("TP");

            } else if (tps.get("TP") instanceof JSONObject) {

                tpsArray = new JSONArray();
                tpsArray.put(0, tps.getJSONObjectWrapper("TP").getWrappedObject());
            }

            ArrayList<TpsModel> tpsModels = new ArrayList<TpsModel>();
            for (int i = 0; i < tpsArray.length(); i++) {

                tpsModels.add(new TpsModel(tpsArray.getJSONObject(i)));
            }

            JSONObjectWrapper tsdJson = json.getJSONObjectWrapper("TSD");
            JSONArray tsdArray = new JSONArray();

            if (tsdJson.get("Train") instanceof JSONArray) {

                tsdArray = tsdJson.getJSONArray("Train");

            } else if (tsdJson.get("Train") instanceof JSONObject) {

                tsdArray = new JSONArray();
                tsdArray.put(0, tsdJson.getJSONObjectWrapper("Train").getWrappedObject());
            }

            ArrayList<TsdModel> tsdModels = new ArrayList<TsdModel>();
            for (int i = 0; i < tsdArray.length(); i++) {
                tsdModels.add(new TsdModel(tsdArray.getJSONObject(i)));
            }

            JSONArray directsArray = new JSONArray();

            if (directsWrapper.get("Direct") instanceof JSONArray) {

                directsArray = directsWrapper.getJSONArray("Direct");

            } else if (directsWrapper.get("Direct") instanceof JSONObject) {

                directsArray = new JSONArray();
                directsArray.put(0, directsWrapper.getJSONObjectWrapper("Direct").getWrappedObject());
            }

            // Direct trains are parsed with the TP and TSD models so each train can take its
            // matching ones.
            ArrayList<TrainSchedule> directTrains = parseDirectTrains(directsArray, tpsModels, tsdModels);
            array.addAll(directTrains);

            // Parse indirect trains.
            JSONObjectWrapper indirectsWrapper = json.getJSONObjectWrapper("Indirects");

            // Process indirects trains.
            JSONArray mainArray = new JSONArray();

            if (indirectsWrapper.get("Indirect") instanceof JSONArray) {

                mainArray = indirectsWrapper.getJSONArray("Indirect");

            } else if (indirectsWrapper.get("Indirect") instanceof JSONObject) {

                mainArray.put(0, indirectsWrapper.getJSONObjectWrapper("Indirect").getWrappedObject());
            }

            ArrayList<TrainSchedule> indirectSchedules = parseIndirectTrains(mainArray, tpsModels, tsdModels);
            array.addAll(indirectSchedules);

            return array;
        }

        /**
         * Each Indirect entry becomes one schedule with one Train per leg of its train array; the
         * schedule departs with the first leg and arrives with the last. A leg takes the last TP
         * and TSD model whose train number matches, its stops from StopStations, and a final stop
         * for its destination built from its own times and platform.
         */
        private ArrayList<TrainSchedule> parseIndirectTrains(JSONArray indirectsArray, ArrayList<TpsModel> tpsModels,
            ArrayList<TsdModel> tsdModels) throws JSONException {

            ArrayList<TrainSchedule> schedules = new ArrayList<>();

            for (int i = 0; i < indirectsArray.length(); i++) {

                TrainSchedule schedule = new TrainSchedule();
                ArrayList<Train> trains = new ArrayList<Train>();
                JSONArray trainsArray = new JSONObjectWrapper(indirectsArray.getJSONObject(i))
                        .getJSONArray("train");

                for (int j = 0; j < trainsArray.length(); j++) {

                    Train train = new Train();
                    JSONObjectWrapper jObj = new JSONObjectWrapper(trainsArray.getJSONObject(j));
                    // The indirect route type set here is overwritten by
                    // setRouteType(Train.INDIRECT) further down.
                    train.setRouteTypeIndirect();
                    train.setTrainNumber(jObj.getString("Trainno"));

                    for (int k = 0; k < tpsModels.size(); k++) {

                        if (train.getTrainNumber().equals(tpsModels.get(k).getTrainno())) {

                            train.setTpsModel(tpsModels.get(k));
                        }
                    }

                    for (int k = 0; k < tsdModels.size(); k++) {

                        if (train.getTrainNumber().equals(tsdModels.get(k).getNum())) {

                            train.setTsdModel(tsdModels.get(k));
                        }
                    }

                    // Station ids resolve through the shared TrainManager, so stations must be
                    // loaded before parsing.
                    train.setOriginStation(trainManager.getStationById(jObj.getString("OrignStation")));
                    train.setDestinationStation(trainManager.getStationById(jObj.getString("DestinationStation")));

                    train.setDestinationPlatform(jObj.getString("DestPlatform"));
                    train.setArraivalTime(jObj.getString("ArrivalTime"));
                    train.setDepartureTime(jObj.getString("DepartureTime"));
                    train.setPlatform(jObj.getString("Platform"));

                    JSONObjectWrapper stopStations = jObj.getJSONObjectWrapper("StopStations");
                    JSONArray jStopStations = new JSONArray();

                    if (stopStations.get("Station") instanceof JSONArray) {

                        jStopStations = stopStations.getJSONArray("Station");

                    } else if (stopStations.get("Station") instanceof JSONObject) {

                        jStopStations.put(0, stopStations.getJSONObjectWrapper("Station").getWrappedObject());
                    }

                    for (int k = 0; k < jStopStations.length(); k++) {

                        JSONObjectWrapper singleStopStation = new JSONObjectWrapper(jStopStations.getJSONObject(k));
                        StopStation myStopStation = new StopStation();
                        myStopStation.setStation(trainManager.getStationById(singleStopStation.getString("StationId")));
                        myStopStation.setArrivalTime(singleStopStation.getString("ArrivalTime"));
                        myStopStation.setDepartureTime(singleStopStation.getString("DepartureTime"));
                        myStopStation.setPlatform(singleStopStation.getString("Platform"));

                        train.addStopStation(myStopStation);
                    }

                    // The destination is appended as the last stop so the stop list ends where the
                    // leg ends.
                    StopStation finalStopStation = new StopStation();
                    finalStopStation.setStation(train.getDestinationStation());
                    finalStopStation.setArrivalTime(train.getArraivalTime());
                    finalStopStation.setDepartureTime(train.getDepartureTime());
                    finalStopStation.setPlatform(train.getPlatform());

                    train.addStopStation(finalStopStation);
                    train.setRouteType(Train.INDIRECT);
                    train.makeFinalTsdArray();
                    trains.add(train);
                }

                schedule.setTrains(trains);
                schedule.setDepartureTime(trains.get(0).getDepartureTime());
                schedule.setArrivalTime(trains.get(trains.size() - 1).getArraivalTime());
                schedules.add(schedule);
            }

            return schedules;
        }

        /**
         * Each Direct entry holds one train and becomes a one-train schedule, with the same model
         * matching, stop parsing and appended final stop as the indirect legs; here
         * makeFinalTsdArray runs before the route type is set.
         */
        private ArrayList<TrainSchedule> parseDirectTrains(JSONArray directsArray,
                ArrayList<TpsModel> tpsModels, ArrayList<TsdModel> tsdModels) throws JSONException {

            ArrayList<TrainSchedule> schedules = new ArrayList<TrainSchedule>();
            for (int i = 0; i < directsArray.length(); i++) {
                Train train = new Train();

                TrainSchedule mySchedule = new TrainSchedule();
                JSONObjectWrapper directJson = new JSONObjectWrapper(directsArray.getJSONObject(i))
                        .getJSONObjectWrapper("train");
                train.setTrainNumber(directJson.getString("Trainno"));

                for (int j = 0; j < tpsModels.size(); j++) {
                    if (train.getTrainNumber().equals(tpsModels.get(j).getTrainno())) {
                        train.setTpsModel(tpsModels.get(j));
                    }
                }

                for (int j = 0; j < tsdModels.size(); j++) {
                    if (train.getTrainNumber().equals(tsdModels.get(j).getNum())) {
                        train.setTsdModel(tsdModels.get(j));
                    }
                }

                train.setOriginStation(trainManager.getStationById(directJson
                        .getString("OrignStation")));
                train.setDestinationStation(trainManager.getStationById(directJson
                        .getString("DestinationStation")));

                train.setDestinationPlatform(directJson.getString("DestPlatform"));
                train.setArraivalTime(directJson.getString("ArrivalTime"));
                train.setDepartureTime(directJson.getString("DepartureTime"));
                train.setPlatform(directJson.getString("Platform"));

                JSONObjectWrapper stopStations = directJson.getJSONObjectWrapper("StopStations");
                JSONArray jStopStations = new JSONArray();
                if (stopStations.get("Station") instanceof JSONArray) {
                    jStopStations = stopStations.getJSONArray("Station");
                } else if (stopStations.get("Station") instanceof JSONObject) {
                    jStopStations.put(0, stopStations.getJSONObjectWrapper("Station")
                            .getWrappedObject());
                }

                for (int j = 0; j < jStopStations.length(); j++) {
                    JSONObjectWrapper singleStopStation = new JSONObjectWrapper(
                            jStopStations.getJSONObject(j));
                    StopStation myStopStation = new StopStation();
                    myStopStation.setStation(trainManager.getStationById(singleStopStation
                            .getString("StationId")));
                    myStopStation.setArrivalTime(singleStopStation.getString("ArrivalTime"));
                    myStopStation.setDepartureTime(singleStopStation.getString("DepartureTime"));
                    myStopStation.setPlatform(singleStopStation.getString("Platform"));
                    train.addStopStation(myStopStation);
                }

                StopStation finalStopStation = new StopStation();
                finalStopStation.setStation(train.getDestinationStation());
                finalStopStation.setArrivalTime(train.getArraivalTime());
                finalStopStation.setDepartureTime(train.getDepartureTime());
                finalStopStation.setPlatform(train.getPlatform());

                train.addStopStation(finalStopStation);
                train.makeFinalTsdArray();
                train.setRouteType(Train.DIRECT);

                mySchedule.addTrain(train);
                mySchedule.setDepartureTime(train.getDepartureTime());
                mySchedule.setArrivalTime(train.getArraivalTime());
                schedules.add(mySchedule);

            }
            return schedules;
        }

        /**
         * Orders schedules by departure time for departure searches and by arrival time otherwise,
         * earliest first. Null schedules or departure times, equal objects and any exception, such
         * as a time that does not parse, compare as 0.
         */
        private class SchedulesComparator implements Comparator<TrainSchedule> {

            @Override
            public int compare(TrainSchedule lhs, TrainSchedule rhs) {

                try {

                    // Validate not null parameters.
                    if (lhs == null || lhs.getDepartureTime() == null || rhs == null
                            || rhs.getDepartureTime() == null) {

                        return 0;
                    }

                    // Equal parameters compare as equal.
                    else if (lhs.equals(rhs)) {

                        return 0;
                    }

                    // Define search date with calendar.
                    Calendar searchTime = Calendar.getInstance();

                    // Define rhs date with calendar.
                    Calendar rhsCalendar = Calendar.getInstance();

                    Date searchDate = null;

                    Date rhsDate = null;

                    if (departure) {

                        searchDate = fullFormat.parse(lhs.getDepartureTime());

                        rhsDate = fullFormat.parse(rhs.getDepartureTime());

                    } else {

                        searchDate = fullFormat.parse(lhs.getArrivalTime());

                        rhsDate = fullFormat.parse(rhs.getArrivalTime());
                    }

                    searchTime.setTime(searchDate);

                    rhsCalendar.setTime(rhsDate);

                    // Example: 08:15 and 08:40 on the same day give a negative result, so 08:15
                    // sorts first.
                    return searchDate.compareTo(rhsDate);

                } catch (Exception e) {

                    ;
                }

                return 0;
            }
        }
    }
}
