/*
 * Keeps the app's shared train data in static fields behind a lazily created singleton: stations
 * by id, rates, map entries, outbound and return schedule lists, and search and alarm state. The
 * constructor resets all those fields. sortTrainSchedules and sortTrainSchedulesBack store a
 * window of schedules around a chosen time. Stations and rates are restored from JSON in
 * SharedPreferences, or stations are fetched through getArticles. Static helpers start and stop
 * AlarmService for a station and show GPS, settings and error dialogs.
 */
package com.cylevik.israeltrain.managers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.CheckedTextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cylevik.israeltrain.R;
import com.cylevik.israeltrain.app.TrainApp;
import com.cylevik.israeltrain.config.Configuration;
import com.cylevik.israeltrain.models.ListRateWrapper;
import com.cylevik.israeltrain.models.MapStationWrapper;
import com.cylevik.israeltrain.models.Mapa;
import com.cylevik.israeltrain.models.Rate;
import com.cylevik.israeltrain.models.Station;
import com.cylevik.israeltrain.models.StationResponseGson;
import com.cylevik.israeltrain.models.StationsResponse;
import com.cylevik.israeltrain.models.TrainSchedule;
import com.cylevik.israeltrain.retrofit.Request;
import com.cylevik.israeltrain.services.AlarmService;
import com.cylevik.moblib.json.GetJsonTask;
import com.cylevik.moblib.json.JsonTaskCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import com.cylevik.israeltrain.utils.Constants;

public class TrainManager {

	/**
	 * Read directly by the static populate helpers, which treat null as no data loaded yet.
	 */
	private static TrainManager instance;

	/**
	 * -1 means no row is selected in the outbound results.
	 */
	private static int searchResultRowPosition = -1;
	/**
	 * -1 means no row is selected in the return results.
	 */
	private static int searchResultRowPositionBack = -1;
	/**
	 * An empty string means no station alarm id has been stored.
	 */
	private static String alarmStationId = "";
	private static boolean alarmIsOn = false;
	/**
	 * Keyed by station id through addStation, so adding a second station with the same id replaces
	 * the first. getStationById returns null for an unknown id.
	 */
	private static HashMap<String, Station> stations;
	private static ArrayList<TrainSchedule> trainSchedules;
	private static ArrayList<TrainSchedule> trainSchedulesBack;
	private static ArrayList<Rate> rates;
	private static ArrayList<Mapa> maps;

	public static final Integer YNET_NEWS_TYPE = 1;
	public static final Integer TRAIN_NEWS_TYPE = 2;

	/**
	 * The only instance field, so it is not reset by the constructor and is not shared through the
	 * statics.
	 */
	CheckedTextView alarmIcon = null;

	public CheckedTextView getAlarmIcon() {
		return alarmIcon;
	}

	public void setAlarmIcon(CheckedTextView alarmIcon) {
		this.alarmIcon = alarmIcon;
	}

	public int getSearchResultRowPosition() {
		return searchResultRowPosition;
	}

	public void setSearchResultRowPosition(int searchResultRowPosition) {
		// Writes the static field, so the value is shared by every TrainManager instance.
		this.searchResultRowPosition = searchResultRowPosition;
	}

	public String getAlarmStationId() {
		return alarmStationId;
	}

	public void setAlarmStationId(String alarmStationId) {
		this.alarmStationId = alarmStationId;
	}

	public boolean isAlarmOn() {
		return alarmIsOn;
	}

	public void setAlarmIsOn(boolean alarmIsOn) {
		this.alarmIsOn = alarmIsOn;
	}

	/**
	 * Puts empty collections, -1 positions, an empty alarm id and alarm off into the shared
	 * statics. getInstance constructs only once, so the data survives later getInstance calls.
	 */
	public TrainManager(Context context) {
		searchResultRowPosition = -1;
		searchResultRowPositionBack = -1;
		alarmStationId = "";
		alarmIsOn = false;
		stations = new HashMap<String, Station>();
		trainSchedules = new ArrayList<TrainSchedule>();
		trainSchedulesBack = new ArrayList<TrainSchedule>();
		rates = new ArrayList<Rate>();
		maps = new ArrayList<Mapa>();

	}

	public ArrayList<TrainSchedule> getTrainSchedulesBack() {
		return trainSchedulesBack;
	}

	public void setTrainSchedulesBack(ArrayList<TrainSchedule> trainSchedulesBack) {
		this.trainSchedulesBack = trainSchedulesBack;
	}

	/**
	 * Returns the shared list itself, so changes made through its Rate objects are seen by every
	 * caller, PriceDialog included.
	 */
	public ArrayList<Rate> getRates() {
		return rates;
	}

	public void setRates(ArrayList<Rate> rates) {
		this.rates = rates;
	}

	public Station getStationById(String stationId) {
		return stations.get(stationId);
	}

	public ArrayList<TrainSchedule> getTrainSchedules() {
		return trainSchedules;
	}

	/**
	 * Headers are not counted as schedules. For example, 12 entries of which 2 are headers give
	 * 10.
	 */
	public int getRealSchedulesCount() {
		if (trainSchedules.size() == 0)
			return 0;
		return trainSchedules.size() - getHeadersCount();
	}

	private int getHeadersCount() {
		int count = 0;
		for (TrainSchedule itr : trainSchedules) {
			if (itr.isHeader)
				count++;
		}
		return count;
	}

	public void setTrainSchedules(ArrayList<TrainSchedule> schedules) {
		this.trainSchedules = schedules;
	}

	public HashMap<String, Station> getStations() {
		return stations;
	}

	public void setStations(HashMap<String, Station> stations) {
		this.stations = stations;
	}

	/**
	 * Synchronized so that two threads cannot both see null and each build an instance, which
	 * would reset the shared data twice.
	 */
	public static synchronized TrainManager getInstance(Context context) {
		if (instance == null) {
			instance = new TrainManager(context);
		}
		return instance;
	}

	public void addStation(Station station) {
		stations.put(station.getStationId(), station);
	}

	public void addMapa(Mapa m) {
		maps.add(m);
	}

	public ArrayList<Mapa> getMapas() {
		return maps;
	}

	public int getSearchResultRowPositionBack() {
		return searchResultRowPositionBack;
	}

	public void setSearchResultRowPositionBack(int position) {
		this.searchResultRowPositionBack = position;
	}

	/**
	 * Scans every station that has map coordinates and returns the nearest one to loc. It returns
	 * null when loc is null or when no station qualifies. It iterates the singleton's stations,
	 * not this object's.
	 */
	public Station getClosestStation(Location loc) {
		Station st = null;
		if (loc != null) {
			double curLat;
			double curLon;
			// Only element 0, the distance in meters, is compared. Starting at 99999 means a
			// station 99999 m or more away is never chosen.
			float[] results = { 99999f, 99999f, 99999f };
			for (Station station : instance.getStations().values()) {
				float[] stationResults = new float[3];
				if (station.getMapa() == null)
					continue;
				curLat = station.getMapa().getLatitude();
				curLon = station.getMapa().getLongitude();
				// A fresh array is filled each time, so the best result kept in results is never
				// overwritten.
				Location.distanceBetween(loc.getLatitude(), loc.getLongitude(), curLat, curLon, stationResults);
				if (stationResults[0] < results[0]) {
					st = station;
					results = stationResults;
				}
			}
		}
		return st;
	}

	public void showGPSMissingForNearbyStationDialog(final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(R.string.to_find_station_use_gps).setCancelable(true)
				.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
					public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
						// Opens location settings with request code 0, so the outcome comes back
						// to this activity's onActivityResult.
						activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
					}
				}).setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
					public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
					}
				});
		final AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Returns nothing and stores the result with setTrainSchedules. A null list stores an empty
	 * list, and 5 or fewer entries are stored unchanged. Otherwise headers seen before the first
	 * match are copied. The first non-header whose time is at or after the chosen minute adds the
	 * non-header before it, itself and the next three entries. For example, take [H, 08:00, 09:00,
	 * 10:00, 11:00, 12:00, 13:00] with a chosen time of 10:30. The result is [H, 10:00, 11:00,
	 * 12:00, 13:00].
	 */
	public void sortTrainSchedules(ArrayList<TrainSchedule> schedules, boolean isDeparture, int day, int month, int year, int hour, int minute) throws ParseException {
		if (schedules == null) {
			setTrainSchedules(new ArrayList<TrainSchedule>());
			return;
		}
		if (schedules.size() <= 5) {
			setTrainSchedules(schedules);
			return;
		}
		Date date;
		SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

		int afterIndexToIgnore = 4;
		ArrayList<TrainSchedule> goodResult = new ArrayList<TrainSchedule>();
		TrainSchedule tempSchedule;
		boolean alreadyAddedOneHeaderToList = false;
		// The size is read once, and every index the match adds is checked against the size before
		// it is read.
		for (int i = 0, z = schedules.size(); i < z; i++) {
			tempSchedule = schedules.get(i);
			if (tempSchedule.isHeader) {
				goodResult.add(tempSchedule);
				continue;
			}
			// The chosen field must match dd/MM/yyyy HH:mm:ss, or the ParseException leaves the
			// stored schedules unchanged.
			date = isDeparture ? formatter.parse(schedules.get(i).getDepartureTime()) : formatter.parse(schedules.get(i).getArrivalTime());
			Calendar trainTime = Calendar.getInstance();
			trainTime.setTime(date);

			// Built from the caller's values for each entry. The month goes into Calendar.MONTH,
			// so it must be zero-based, with January as 0.
			Calendar chosenDate = Calendar.getInstance();
			chosenDate.set(Calendar.YEAR, year);
			chosenDate.set(Calendar.MONTH, month);
			chosenDate.set(Calendar.DATE, day);
			chosenDate.set(Calendar.HOUR_OF_DAY, hour);
			chosenDate.set(Calendar.MINUTE, minute);
			chosenDate.set(Calendar.SECOND, 0);
			chosenDate.set(Calendar.MILLISECOND, 0);

			// Seconds come from the schedule string and the chosen time is at second 0, so a train
			// at 10:30:30 counts as after a chosen 10:30.
			if (trainTime.equals(chosenDate) || trainTime.after(chosenDate)) {
				if (i - 1 >= 0) {
					tempSchedule = schedules.get(i - 1);
					if (tempSchedule.isHeader)
						alreadyAddedOneHeaderToList = true;
					// A header right before the match was already added as a header.
					if (!tempSchedule.isHeader)
						goodResult.add(tempSchedule);
				}

				// Added even when fewer entries follow it. At the end of the list the window is
				// simply shorter.
				goodResult.add(schedules.get(i));

				if (i + 1 < schedules.size()) {
					tempSchedule = schedules.get(i + 1);
					if (tempSchedule.isHeader)
						alreadyAddedOneHeaderToList = true;
					goodResult.add(tempSchedule);
				}
				if (i + 2 < schedules.size()) {
					tempSchedule = schedules.get(i + 2);
					if (tempSchedule.isHeader)
						alreadyAddedOneHeaderToList = true;
					goodResult.add(tempSchedule);
				}
				if (i + 3 < schedules.size()) {
					tempSchedule = schedules.get(i + 3);
					if (tempSchedule.isHeader)
						alreadyAddedOneHeaderToList = true;
					goodResult.add(tempSchedule);
				}

				// A header took one of the slots, so take one more schedule
				if (alreadyAddedOneHeaderToList && i + afterIndexToIgnore < schedules.size())
					goodResult.add(schedules.get(i + afterIndexToIgnore));

				// The first match stores the result and returns, so later entries are never
				// examined.
				setTrainSchedules(goodResult);
				return;
			}
		}
		// No entry was at or after the chosen time. If no header was copied, only the last entry
		// is kept. If headers were copied, the stored list holds just those headers.
		if (goodResult.size() == 0)
			goodResult.add(schedules.get(schedules.size() - 1));
		setTrainSchedules(goodResult);
	}

	/**
	 * Applies the same windowing rules as sortTrainSchedules, but reads from the same kind of list
	 * and stores into trainSchedulesBack.
	 */
	public void sortTrainSchedulesBack(ArrayList<TrainSchedule> schedules, boolean isDeparture, int day, int month, int year, int hour, int minute) throws ParseException {
		if (schedules == null) {
			setTrainSchedulesBack(new ArrayList<TrainSchedule>());
			return;
		}
		if (schedules.size() <= 5) {
			setTrainSchedulesBack(schedules);
			return;
		}
		Date date;
		SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

		int afterIndexToIgnore = 4;
		ArrayList<TrainSchedule> goodResult = new ArrayList<TrainSchedule>();
		TrainSchedule tempSchedule;
		boolean alreadyAddedOneHeaderToList = false;
		for (int i = 0, z = schedules.size(); i < z; i++) {
			tempSchedule = schedules.get(i);
			if (tempSchedule.isHeader) {
				goodResult.add(tempSchedule);
				continue;
			}
			date = isDeparture ? formatter.parse(schedules.get(i).getDepartureTime()) : formatter.parse(schedules.get(i).getArrivalTime());
			Calendar trainTime = Calendar.getInstance();
			trainTime.setTime(date);

			Calendar chosenDate = Calendar.getInstance();
			chosenDate.set(Calendar.YEAR, year);
			chosenDate.set(Calendar.MONTH, month);
			chosenDate.set(Calendar.DATE, day);
			chosenDate.set(Calendar.HOUR_OF_DAY, hour);
			chosenDate.set(Calendar.MINUTE, minute);
			chosenDate.set(Calendar.SECOND, 0);
			chosenDate.set(Calendar.MILLISECOND, 0);

			if (trainTime.equals(chosenDate) || trainTime.after(chosenDate)) {
				if (i - 1 >= 0) {
					tempSchedule = schedules.get(i - 1);
					if (tempSchedule.isHeader)
						alreadyAddedOneHeaderToList = true;
					// A header right before the match was already added as a header.
					if (!tempSchedule.isHeader)
						goodResult.add(tempSchedule);
				}

				goodResult.add(schedules.get(i));

				if (i + 1 < schedules.size()) {
					tempSchedule = schedules.get(i + 1);
					if (tempSchedule.isHeader)
						alreadyAddedOneHeaderToList = true;
					goodResult.add(tempSchedule);
				}
				if (i + 2 < schedules.size()) {
					tempSchedule = schedules.get(i + 2);
					if (tempSchedule.isHeader)
						alreadyAddedOneHeaderToList = true;
					goodResult.add(tempSchedule);
				}
				if (i + 3 < schedules.size()) {
					tempSchedule = schedules.get(i + 3);
					if (tempSchedule.isHeader)
						alreadyAddedOneHeaderToList = true;
					goodResult.add(tempSchedule);
				}

				// A header took one of the slots, so take one more schedule
				if (alreadyAddedOneHeaderToList && i + afterIndexToIgnore < schedules.size())
					goodResult.add(schedules.get(i + afterIndexToIgnore));

				setTrainSchedulesBack(goodResult);
				return;
			}
		}
		// Same fallback as the outbound version: keep the last entry only when nothing at all was
		// copied.
		if (goodResult.size() == 0)
			goodResult.add(schedules.get(schedules.size() - 1));
		setTrainSchedulesBack(goodResult);
	}

	/**
	 * Fetches all stations through Request and passes the result to callback. A network failure
	 * passes null.
	 */
	public static void getArticles(final JsonTaskCallback callback) {
		Request request = new Request();
		request.getAllStations(new Callback<StationResponseGson>() {
			@Override
			public void onResponse(Call<StationResponseGson> call, Response<StationResponseGson> response) {
				// Both responses have the same JSON shape; the callers expect a StationsResponse.
				Gson gson = new Gson();
				// A body that is null, as in an unsuccessful HTTP response, serializes to the JSON
				// text null and is parsed back as null, so the callback gets null.
				callback.jsonTaskCallback(gson.fromJson(gson.toJson(response.body()), StationsResponse.class));
			}

			@Override
			public void onFailure(Call<StationResponseGson> call, Throwable t) {
				callback.jsonTaskCallback(null);
			}
		});
	}

	/**
	 * Starts a GetJsonTask for the stations URL and returns it.
	 */
	private static GetJsonTask loadData(Class<?> clazz, JsonTaskCallback callback, String[] params) {
		String url = Configuration.getStationsUrl();
		Gson gson = new GsonBuilder().create();

		// Null params become one empty string. A non-empty array adds an "&" to the URL before the
		// task runs, so its parameters must follow an existing query string.
		if (params == null)
			params = new String[]{""};
		else if (params.length > 0)
			url += "&";

		GetJsonTask getJsonTask = new GetJsonTask(url, clazz, callback, gson, 1, null);
		getJsonTask.setDebugMode(false);
		getJsonTask.execute(params);

		return getJsonTask;
	}

	public static void updateAlarmService(Context context, Station station) {
		// The flag is set before putExtra, so the station handed to AlarmService is already marked
		// as having an alarm.
		station.setAlarmSet(true);
		Intent service = new Intent(context, AlarmService.class);
		service.putExtra("station", station);
		service.putExtra("action", AlarmService.ACTION_START_ALARM_FOR_STATION);
		context.startService(service);
	}

	public static void stopAlarm(Context context, Station station) {
		// Clears the flag before the stop request is built, so the station sent in the intent is
		// no longer marked as having an alarm.
		station.setAlarmSet(false);
		Intent service = new Intent(context, AlarmService.class);
		service.putExtra("station", station);
		service.putExtra("action", AlarmService.ACTION_STOP_ALARM_FOR_STATION);
		context.startService(service);
	}

	/**
	 * The context must be able to show a dialog and start an activity, for example an Activity.
	 */
	public static void showGPSAuthDialog(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(R.string.gps_dialog_msg).setTitle(R.string.gps_dialog_title).setCancelable(true)
				.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
					public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
						context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				}).setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
					public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
					}
				});
		final AlertDialog alert = builder.create();
		alert.show();
	}

	public static void showErrorDialog(String errorMsg, Context context, DialogInterface.OnClickListener c) {
		// Any exception from building or showing the dialog is swallowed, so the call fails
		// silently. With cancelable set to false, only the neutral button closes the dialog.
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(errorMsg).setTitle(R.string.app_name).setCancelable(false)
					.setNeutralButton(R.string.close, c);
			final AlertDialog alert = builder.create();
			alert.show();
		} catch (Exception e) {
		}
	}

	public static boolean isGPSProviderEnabled(Context context) {
		// Returns false rather than throwing when there is no context or no location service.
		if (context == null)
			return false;
		LocationManager locationManager = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
		if (locationManager == null)
			return false;
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * Returns true if either the GPS or the network provider is on. GPS is checked first.
	 */
	public static boolean isLocationEnabled(LocationManager lm) {
		if (lm == null)
			return false;
		boolean gps_enabled = false;
		if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			gps_enabled = true;
			return gps_enabled;
		}
		if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			gps_enabled = true;
			return gps_enabled;
		}
		return gps_enabled;
	}

	public static void populateTrainManagerWithStationsFromSharedPreferences(Context context) {
		// Loads only when nothing is in memory yet: no instance, or an empty or null station map.
		if (instance == null || instance.getStations() == null || instance.getStations().size() <= 0) {
			String serializedList = PreferenceManager.getDefaultSharedPreferences(context).getString(Constants.SERIALIZED_STATION_MAP_WITHIN_SHARED_PREFERENCES, "");
			if (TextUtils.isEmpty(serializedList))
				return;
			// The stored map is used only when the wrapper reports it is up to date. Otherwise the
			// in-memory data stays as it was.
			MapStationWrapper wrapper = new Gson().fromJson(serializedList, MapStationWrapper.class);
			if (wrapper.isStationMapUpToDate()) {
				TrainApp.getTrainManagerInstance().setStations(new HashMap<String, Station>(wrapper.getMapInstance()));
			}
		}
	}

	public static void populateTrainManagerWithRatesFromSharedPreferences(Context context) {
		// Same rule as for stations: it runs only when no rates are in memory.
		if (instance == null || instance.getRates() == null || instance.getRates().size() <= 0) {
			String serializedList = PreferenceManager.getDefaultSharedPreferences(context).getString(Constants.SERIALIZED_RATE_LIST_WITHIN_SHARED_PREFERENCES, "");
			if (TextUtils.isEmpty(serializedList))
				return;
			ListRateWrapper wrapper = new Gson().fromJson(serializedList, ListRateWrapper.class);
			// Copies the stored list into a new ArrayList before installing it, and does so only
			// when the stored list is reported up to date.
			if (wrapper.isRateListUpToDate()) {
				TrainApp.getTrainManagerInstance().setRates(new ArrayList<Rate>(wrapper.getListInstance()));
			}
		}
	}

	private static void populateTrainManagerWithStationsFromWeb(Context context) {
		getArticles(new JsonTaskCallback() {
			@Override
			public void jsonTaskCallback(Object returnObject) {
				// Any result other than a StationsResponse, including null on failure, leaves the
				// current station map unchanged.
				if (returnObject instanceof StationsResponse) {
					StationsResponse stationsResponse = (StationsResponse) returnObject;
					TrainApp.getTrainManagerInstance().setStations(stationsResponse.getStationsAsHashMap());
				}
			}
		});
	}

}
