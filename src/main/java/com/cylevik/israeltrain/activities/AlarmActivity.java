/*
 * Lets the user choose a single alarm station from a sorted, searchable station list.
 * initiateVariables fetches the shared TrainManager and, if it has no stations, fills it from
 * shared preferences. initiateViews then builds the sorted full list and the adapter. Typing in
 * the search view filters that list by plain substring, and also after expanding abbreviations
 * from a resource dictionary. Tapping a row checks location permission, then opens a set, replace
 * or cancel dialog depending on whether an alarm station exists and whether it is the tapped one.
 * Confirming updates the AlarmHelper state, the TrainManager fields and the alarm service, then
 * redraws the list. The dialogOpen flag keeps a second dialog from opening while one is showing.
 */
package com.cylevik.israeltrain.activities;

import android.app.Activity;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.appsflyer.AppsFlyerLib;
import com.cylevik.israeltrain.R;
import com.cylevik.israeltrain.app.TrainApp;
import com.cylevik.israeltrain.listeners.OnAlarmActivityClickListener;
import com.cylevik.israeltrain.managers.TrainManager;
import com.cylevik.israeltrain.models.AlarmListAdapter;
import com.cylevik.israeltrain.models.Station;
import com.cylevik.israeltrain.utils.AlarmHelper;
import com.cylevik.israeltrain.utils.PermissionHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives row taps from AlarmListAdapter through onAlarmStationClick, because initiateViews
 * registers this activity as the adapter's listener.
 */
public class AlarmActivity extends TrainBaseActivity implements OnAlarmActivityClickListener {

  private RelativeLayout alarmFrame;
  private ListView alarmList;
  private AlarmListAdapter stationsAdapter;
  private TrainManager trainManager;

  /**
   * Sorted copy of every station in TrainManager. It backs the adapter when no filter is active
   * and is the source that doMySearch filters.
   */
  private List<Station> mFullStationList = null;
  /**
   * A single list reused for every search. It is cleared and refilled each time, then handed to
   * the adapter.
   */
  private List<Station> mFilteredList = null;
  /**
   * Maps a dictionary key to its expansion. It is built from two parallel string arrays by
   * position, so key i pairs with value i.
   */
  private Map<String, String> mAbbreviationHelperMap = null;

  /**
   * Both flags are read from AccessibilityManager each time the options menu is created.
   */
  boolean isAccessibilityEnabled;
  boolean isExploreByTouchEnabled;

  /**
   * Set to true right after a dialog is shown. Cleared by either button or by cancelling. While it
   * is true, onAlarmStationClick shows no new dialog.
   */
  private boolean dialogOpen;

  public AlarmActivity() {
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Must run before initiateViews, because initiateViews reads trainManager to fill the station
    // list. If trainManager were still null, the list would stay empty.
    initiateVariables();
    initAbbreviationHelperIfNeeded();
    initiateViews();
    // Unhandled key presses start a local search instead of being dropped.
    setDefaultKeyMode(Activity.DEFAULT_KEYS_SEARCH_LOCAL);

    trackScreenHit();
    setTitle(getString(R.string.AlarmActivity_screen));
  }

  @Override protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Replaces the stored intent, so getIntent in initiateSearchBox sees the search intent rather
    // than the one that launched the activity.
    setIntent(intent);
    initiateSearchBox();
  }

  private void initiateSearchBox() {
    Intent intent = getIntent();

    if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
      String query = intent.getStringExtra(SearchManager.QUERY);
      doMySearch(query);
    }
  }

  /**
   * Only Hebrew and English send a screen name. Any other language sends nothing.
   */
  private void trackScreenHit() {
    switch (TrainApp.getLanguage()) {
      case HEBREW:
        mApp.sendScreen("heb alarm station setup screen");
        break;
      case ENGLISH:
        mApp.sendScreen("eng alarm station setup screen");
        break;
    }
  }

  /**
   * doMySearch, for searching in the list of the stations
   *
   * @param query the search string query
   */
  private void doMySearch(String query) {
    // A null query leaves the list shown as it is.
    if (query == null) {
      return;
    }

    // Rebuilds the sorted full list only if it has never been created. Normally initiateViews has
    // already built it.
    if (mFullStationList == null) {
      mFullStationList = new ArrayList<>();
      if (null != trainManager &&
              null != trainManager.getStations() &&
              null != trainManager.getStations().values()) {
        mFullStationList.addAll(trainManager.getStations().values());
      }
      // Sorting relies on Station's natural ordering. Lists of zero or one station are left as
      // they are.
      if (mFullStationList.size() > 1) {
        Collections.sort(mFullStationList);
      }
    }

    if (mAbbreviationHelperMap == null) {
      initAbbreviationHelperIfNeeded();
    }

    if (mFilteredList == null) {
      mFilteredList = new ArrayList<Station>();
    }

    if (mFilteredList.size() > 0) {
      mFilteredList.clear();
    }

    // The match ignores case, and an empty query matches every station. For example, query "Ha"
    // lowercases to "ha" and matches any station whose lowercased name contains "ha".
    for (Station station : mFullStationList) {
      String stationName = station.getStationNameLocalized().toLowerCase();
      if (TextUtils.isEmpty(query) || stationName.contains(query.toLowerCase())) {
        mFilteredList.add(station);
      } else {
        // try matching again with abbreviations expanded
        String originalName = stationName;
        // Each dictionary key is tried alone against the original name, never stacked with other
        // keys, and the first hit adds the station once. For example, a key "st" mapped to
        // "station" turns "north st" into "north station", which then matches the query "station".
        // Because the name is lowercased first, a key with capital letters never matches.
        for (String key : mAbbreviationHelperMap.keySet()) {
          if (originalName.replace(key, mAbbreviationHelperMap.get(key)).contains(query.toLowerCase())) {
            mFilteredList.add(station);
            break;
          }
        }
      }
    }

    // The adapter receives the same reused list instance each time.
    stationsAdapter.updateData(mFilteredList);
  }

  @Override protected void onResume() {
    super.onResume();
    AppsFlyerLib.getInstance().trackEvent(TrainApp.getContext(), "View_Alarm_Station_Setup_Screen", null);
    if (null != alarmList) {
      // The cast relies on initiateViews having installed an AlarmListAdapter. Notifying it
      // redraws the rows so they show the current alarm state when the screen returns.
      AlarmListAdapter alarmListAdapter = (AlarmListAdapter) alarmList.getAdapter();
      alarmListAdapter.notifyDataSetChanged();
    }
  }

  //initiate views and listeners
  @Override public void initiateViews() {
    super.initiateViews();
    alarmFrame = (RelativeLayout) findViewById(R.id.alarm_frame);
    alarmList = (ListView) findViewById(R.id.list_view_alarm);
    // Rebuilds the full list from the manager on every call, then makes it the adapter's data.
    mFullStationList = new ArrayList<>();
    if (null != trainManager &&
            null != trainManager.getStations() &&
            null != trainManager.getStations().values()) {
      mFullStationList.addAll(trainManager.getStations().values());
    }
    if (mFullStationList.size() > 1) {
      Collections.sort(mFullStationList);
    }
    stationsAdapter = new AlarmListAdapter(this, R.layout.alarm_row, mFullStationList);
    stationsAdapter.setAlarmActivityClickListener(this);
    alarmList.setAdapter(stationsAdapter);
  }

  //initiate variables
  @Override public void initiateVariables() {
    super.initiateVariables();
    trainManager = TrainApp.getTrainManagerInstance();
    // If the shared manager has no stations yet, they are loaded from shared preferences, so the
    // list and lookups have data.
    if (trainManager.getStations() == null || trainManager.getStations().size() == 0) {
      TrainManager.populateTrainManagerWithStationsFromSharedPreferences(this);
    }
  }

  private void initAbbreviationHelperIfNeeded() {
    if (mAbbreviationHelperMap == null) {
      mAbbreviationHelperMap = new HashMap<>();
    }

    // Returns early if the map is already filled, so repeated calls do not reload the resource
    // arrays.
    if (mAbbreviationHelperMap.size() > 0) {
      return;
    }

    String keys[] = getResources().getStringArray(R.array.station_dictionary_keys);
    String values[] = getResources().getStringArray(R.array.station_dictionary_values);
    // Pairs keys with values only when both arrays are non-empty and the same length. Otherwise
    // the map stays empty and the abbreviation pass in doMySearch never matches.
    if (keys.length > 0 && keys.length == values.length) {
      for (int i = 0, length = keys.length; i < length; ++i) {
        mAbbreviationHelperMap.put(keys[i], values[i]);
      }
    }
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.alarm_menu, menu);

    // get the action view search
    final MenuItem myActionMenuItem = menu.findItem(R.id.menu_search);
    final SearchView searchView = (SearchView) MenuItemCompat.getActionView(myActionMenuItem);

    ImageView closeButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
    // Gives the search view's close button a fixed spoken description for accessibility services.
    closeButton.setContentDescription("סגור את החיפוש");

    AccessibilityManager am = (AccessibilityManager) getSystemService(ACCESSIBILITY_SERVICE);

    isAccessibilityEnabled = am.isEnabled();
    isExploreByTouchEnabled = am.isTouchExplorationEnabled();

    // With explore-by-touch on, the search item omits COLLAPSE_ACTION_VIEW, so the search field
    // stays expanded instead of hiding behind an icon.
    if (isExploreByTouchEnabled) {
      myActionMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    } else {
      myActionMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM |
              MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
    }

    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
      public boolean onQueryTextSubmit(String query) {
        doMySearch(query);

        // Returning true marks the submit as handled here, so SearchView does not run its default
        // search action.
        return true;
      }

      public boolean onQueryTextChange(String newText) {
        // Clearing the text restores the full unfiltered list instead of running a search for an
        // empty string.
        if (newText.length() == 0) {
          if (null != stationsAdapter && null != mFullStationList) {
            stationsAdapter.updateData(mFullStationList);
          }
        } else {
          doMySearch(newText);
        }

        return false;
      }
    });

    return super.onCreateOptionsMenu(menu);
  }

  @Override public void onAlarmStationClick(int position, @NonNull AlarmListAdapter.ViewHolder holder, @NonNull Station station) {

    // On Android 6.0 and later, a missing fine-location permission triggers a request and ends the
    // tap. After granting it, the user has to tap again.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionHelper.hasFineLocationPermission(this)) {
      requestLocationPermission();
      return;
    }
    if (AlarmHelper.isAlarmStationSet()) {
      // Reloads stations from shared preferences before looking up the stored alarm station id, so
      // the lookup runs against persisted data.
      TrainManager.populateTrainManagerWithStationsFromSharedPreferences(TrainApp.getContext());
      final Station oldAlarmStation = trainManager.getStationById(AlarmHelper.getAlarmStationId());
      // Stations are compared by localized name. Tapping the station that already holds the alarm
      // offers to cancel it, and tapping any other station offers to replace it.
      if (!oldAlarmStation.getStationNameLocalized().equals(station.getStationNameLocalized())) {
        if (!dialogOpen) {
          showAlarmReplaceDialog(AlarmActivity.this, holder, oldAlarmStation, station);
        }
      } else {
        if (!dialogOpen) {
          showAlarmCancelDialog(AlarmActivity.this, oldAlarmStation.getStationNameLocalized(), holder, oldAlarmStation);
        }
      }
    } else {
      if (!dialogOpen) {
        showAlarmSetDialog(AlarmActivity.this, station.getStationNameLocalized(), holder, station);
      }
    }
  }

  private void showAlarmSetDialog(Activity activity, String stationName, @NonNull final AlarmListAdapter.ViewHolder holder, Station stationItem) {
    // Checked before anything else. If the GPS provider is off, the GPS dialog is shown instead
    // and no alarm dialog opens.
    if (!TrainManager.isGPSProviderEnabled(activity)) {
      TrainManager.showGPSAuthDialog(activity);
      return;
    }

    if (null == stationItem) {
      return;
    }

    String stationNameLocalized = stationItem.getStationNameLocalized();
    stationNameLocalized = TextUtils.isEmpty(stationNameLocalized) ? "" : stationNameLocalized;
    final String title = activity.getString(R.string.alarm_station_set_dialog_title);
    final String message = activity.getString(R.string.alarm_station_set_dialog_message, stationNameLocalized);
    final Station updatedStation = stationItem;
    new AlertDialog.Builder(activity).setIcon(R.drawable.placeholder).setTitle(title).setMessage(message).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialogOpen = false;
        // set the new alarm station
        String stationId = updatedStation.getStationId();
        // An empty id is stored in AlarmHelper as the EMPTY_STATION constant, but the manager
        // still receives the raw id on the setAlarmStationId line below.
        stationId = TextUtils.isEmpty(stationId) ? AlarmHelper.Constants.EMPTY_STATION : updatedStation.getStationId();

        AlarmHelper.setAlarmStation(stationId);
        // Turns on the tapped row's radio image at once. notifyDataSetChanged below then redraws
        // every row.
        holder.getRadioButton().setImageResource(R.drawable.israeltrain_redioon_btn);

        trainManager.setAlarmIsOn(true);
        trainManager.setAlarmStationId(updatedStation.getStationId());
        TrainManager.updateAlarmService(AlarmActivity.this, updatedStation);
        AppsFlyerLib.getInstance().trackEvent(TrainApp.getContext(), "Alarm_Station_Setup", null);

        if (null != stationsAdapter) {
          stationsAdapter.notifyDataSetChanged();
        }

        reportSetAlarm();
      }
    }).setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialogOpen = false;
        dialog.dismiss();
      }
    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        dialogOpen = false;
      }
    }).show();
    // Set after show(), so the dialog is already on screen when later taps check the flag.
    dialogOpen = true;
  }

  private void reportSetAlarm() {
    // general statistics
    switch (TrainApp.getLanguage()) {
      case HEBREW:
        mApp.sendEvent("HebAlarmStationSetup", "SetAlarm", "HebSetAlarmStationSetup");
        break;
      case ENGLISH:
        mApp.sendEvent("EngAlarmStationSetup", "SetAlarm", "EngSetAlarmStationSetup");
        break;
    }

    logFacebookEvent("SetAlarm");
  }

  private void showAlarmCancelDialog(Activity activity, String stationName, final AlarmListAdapter.ViewHolder holder, final Station station) {
    if (null == station) {
      return;
    }
    String stationNameLocalized = station.getStationNameLocalized();
    stationNameLocalized = TextUtils.isEmpty(stationNameLocalized) ? "" : stationNameLocalized;

    final String title = activity.getString(R.string.alarm_station_cancel_dialog_title);
    final String message = activity.getString(R.string.alarm_station_cancel_dialog_message, stationNameLocalized);
    new AlertDialog.Builder(activity).setIcon(R.drawable.placeholder).setTitle(title).setMessage(message).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialogOpen = false;
        // remove the alarm station
        AlarmHelper.removeAlarmStation();

        trainManager.setAlarmIsOn(false);
        trainManager.setAlarmStationId("");
        TrainManager.stopAlarm(AlarmActivity.this, station);

        if (null != stationsAdapter) {
          stationsAdapter.notifyDataSetChanged();
        }

        reportAlarmCancel();
      }
    }).setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialogOpen = false;
        dialog.dismiss();
      }
    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        dialogOpen = false;
      }
    }).show();
    dialogOpen = true;
  }

  private void reportAlarmCancel() {
    // general statistics
    switch (TrainApp.getLanguage()) {
      case HEBREW:
        mApp.sendEvent("HebAlarmStationSetup", "SetAlarm", "HebCancelAlarmStationSetup");
        break;
      case ENGLISH:
        mApp.sendEvent("EngAlarmStationSetup", "SetAlarm", "EngCancelAlarmStationSetup");
        break;
    }
  }

  private void showAlarmReplaceDialog(Activity activity, final AlarmListAdapter.ViewHolder holder, final Station currentAlarm, final Station newStation) {
    // Same GPS check as the set dialog: if GPS is off, only the GPS dialog is shown and the
    // current alarm stays unchanged.
    if (!TrainManager.isGPSProviderEnabled(activity)) {
      TrainManager.showGPSAuthDialog(activity);
      return;
    }

    if (null == currentAlarm || null == newStation) {
      return;
    }

    String stationNameLocalized = newStation.getStationNameLocalized();
    stationNameLocalized = TextUtils.isEmpty(stationNameLocalized) ? "" : stationNameLocalized;

    final String title = activity.getString(R.string.alarm_station_replace_dialog_title);
    final String message = activity.getString(R.string.alarm_station_replace_dialog_message, stationNameLocalized);
    final Station updatedStation = newStation;

    new AlertDialog.Builder(activity).setIcon(R.drawable.placeholder).setTitle(title).setMessage(message).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialogOpen = false;
        // replace the alarm station
        AlarmHelper.replaceAlarmStation(updatedStation.getStationId());

        // Turns the alarm flag on only when it is off; if it is already on, it is left as it is.
        if (!trainManager.isAlarmOn()) {
          trainManager.setAlarmIsOn(true);
        }

        trainManager.setAlarmStationId(updatedStation.getStationId());

        // activate alarm service
        TrainManager.updateAlarmService(AlarmActivity.this, updatedStation);
        TrainManager.stopAlarm(AlarmActivity.this, currentAlarm);
        holder.getRadioButton().setImageResource(R.drawable.israeltrain_redioon_btn);

        if (null != stationsAdapter) {
          stationsAdapter.notifyDataSetChanged();
        }

        reportAlarmReplace();
      }
    }).setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialogOpen = false;
        dialog.dismiss();
      }
    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        dialogOpen = false;
      }
    }).show();
    dialogOpen = true;
  }

  private void reportAlarmReplace() {
    // general statistics
    switch (TrainApp.getLanguage()) {
      case HEBREW:
        mApp.sendEvent("HebAlarmStationSetup", "SetAlarm", "HebReplaceAlarmStationSetup");
        break;
      case ENGLISH:
        mApp.sendEvent("EngAlarmStationSetup", "SetAlarm", "EngReplaceAlarmStationSetup");
        break;
    }
  }

  /**
   * Layout resource for this screen, supplied to the base class.
   */
  @Override protected int getLayoutToInflate() {
    return R.layout.alarm_activity;
  }

  /**
   * String resource id that this activity supplies as its page title.
   */
  @Override protected int getPageTitle() {
    return R.string.alarmStation;
  }
}
