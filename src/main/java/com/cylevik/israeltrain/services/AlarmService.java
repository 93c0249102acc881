/*
 * Watches the device location and opens an alarm dialog once any station in its in-memory list is
 * within 5 km. onStartCommand adds or removes a station from the intent extras, then
 * checkAlarmStatus decides what to do. It keeps watching only while fine-location permission is
 * granted, AlarmHelper reports a station set and the list is not empty. While watching, it posts
 * an ongoing notification and requests updates from the Google Play fused provider, or from the
 * LocationManager GPS and network providers when Play services are unavailable; otherwise it
 * clears the list, stops updates and stops itself. Every fix with accuracy within 3000 m goes to
 * handleUpdatedLocation, and locationUpdatesOn, shared by both paths, stops a second registration.
 */
package com.cylevik.israeltrain.services;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.cylevik.israeltrain.R;
import com.cylevik.israeltrain.activities.AlarmActivity;
import com.cylevik.israeltrain.dialogs.AlarmDialog;
import com.cylevik.israeltrain.models.Station;
import com.cylevik.israeltrain.utils.AlarmHelper;
import com.cylevik.israeltrain.utils.Logger;
import com.cylevik.israeltrain.utils.PermissionHelper;

import java.util.ArrayList;

public class AlarmService extends Service implements LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = AlarmService.class.getSimpleName();

    private static final int NOTIFICATION_ID = 1337;

    public static final String ACTION_START_ALARM_FOR_STATION = "start";
    public static final String ACTION_STOP_ALARM_FOR_STATION = "stop";

    /**
     * The fused request uses this as its maximum wait, so batched fixes are held no longer than
     * one 30 s update interval.
     */
    private static final long MAXIMAL_WAITING_TIME_FOR_LOCATION_UPDATE_IN_MILLIS = 30 * 1000L;

    private static final double PROXIMITY_DISTANCE_IN_METERS = 5000.0;

    private static final long LOCATION_UPDATE_DELAY_I_MILLIS = 30 * 1000L;

    /**
     * Stations being watched, in the order they were added; duplicates are kept, and the list
     * lives only in memory.
     */
    private ArrayList<Station> stations = new ArrayList<>();

    /**
     * Fixes whose accuracy radius is larger than this are ignored by all three location listeners.
     */
    private static final float MINIMAL_ACCURACY_THRESHOLD_IN_METERS = 3000;
    private static final long FASTEST_LOCATION_UPDATE_DELAY_IN_MILLIS = 30 * 1000L;
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    private long mLastUpdateTimeInMillis;
    /**
     * Set once either the fused provider or at least one LocationManager provider is registered,
     * and cleared in stopLocationUpdates.
     */
    private boolean locationUpdatesOn;

    private NetworkProviderLocationListener mNetworkLocationListener;
    private GpsProviderLocationListener mGpsLocationListener;
    private LocationManager mLocationManager;
    private long mNetworkLassUpdateTimeInMillis;
    private long mGpsLastUpdateTmeInMillis;

    public AlarmService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Bundle extrasBundle = intent.getExtras();

        if (extrasBundle != null) {

            // Both the "station" parcelable and the "action" string must be present; if either is
            // missing, only the status check below runs.
            Station stationToHandle = extrasBundle.getParcelable("station");
            String action = extrasBundle.getString("action");
            if (action != null && stationToHandle != null) {
                if (ACTION_START_ALARM_FOR_STATION.equals(action)) {
                    // No duplicate check, so starting the same station twice lists it twice.
                    addStation(stationToHandle);
                } else if (ACTION_STOP_ALARM_FOR_STATION.equals(action)) {
                    removeStation(stationToHandle);
                }
            }
        }
        // Runs on every start, even with no usable extras, so the service keeps watching or stops
        // itself according to the current state.
        checkAlarmStatus();
        // If the system kills the process, the last intent is delivered again on restart; the list
        // starts empty then, so only that intent's station is added back.
        return START_REDELIVER_INTENT;
    }

    /**
     * Clears both the alarm station kept by AlarmHelper and the local list; it is called only when
     * the fine-location permission is missing.
     */
    private void removeGloballyAlarmStation() {

        Logger.i(TAG, "removeGloballyAlarmStation() invoked");
        if (AlarmHelper.isAlarmStationSet()) {

            AlarmHelper.removeAlarmStation();
        }
        if (stations != null && stations.size() > 0) {
            stations.clear();
        }
    }

    private void addStation(Station station) {

        if (station != null && stations != null) {

            stations.add(station);
        }
    }

    /**
     * Compares by stationId and removes at most one entry, the last one whose id matches; an id
     * not in the list changes nothing.
     */
    private void removeStation(Station station) {

        int stationIndex = -1;

        for (Station st : stations) {

            if (st.getStationId().equals(station.getStationId())) {
                stationIndex = stations.indexOf(st);
            }
        }
        if (stationIndex != -1) {

            stations.remove(stationIndex);
        }
    }

    private void checkAlarmStatus() {

        Logger.i(TAG, "checkAlarmStatus()");
        // All three must hold, so one missing condition, such as an empty list after the last
        // station fired, leads to shutdown.
        if (PermissionHelper.hasFineLocationPermission(this) && AlarmHelper.isAlarmStationSet() && stations.size() > 0) {

            if (isCanUtilizeGooglePlayServices()) {

                // The request is created before the client so startLocationUpdates finds it; right
                // after connect() the client is usually not yet connected, so updates actually
                // begin when onConnected calls back into this method.
                createLocationRequest();
                buildGoogleApiClient();
                sendNotification();
                startLocationUpdates();
            } else {

                runFallbackFlow();
            }
        } else {

            // Only a missing permission clears AlarmHelper's station; a missing station or an
            // empty list just stops this service.
            if(!PermissionHelper.hasFineLocationPermission(this)) {

                removeGloballyAlarmStation();
            }
            stations.clear();
            stopLocationUpdates();
            stopSelf();
        }
    }

    private boolean isCanUtilizeGooglePlayServices() {

        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS;
    }

    /**
     * Returns without registering if updates are already on, the client is not connected yet, or
     * permission is missing; onConnected later retries through checkAlarmStatus.
     */
    protected void startLocationUpdates() {

        if (locationUpdatesOn) {
            return;
        }
        if (mLocationRequest == null) {
            createLocationRequest();
        }
        if (mGoogleApiClient == null) {
            buildGoogleApiClient();
        }
        if (mGoogleApiClient != null && mLocationRequest != null) {
            if (mGoogleApiClient.isConnected()) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
                locationUpdatesOn = true;
            }
        }
    }

    /**
     * Unregisters from both the fused client and LocationManager, whichever were used, so it is
     * called without knowing which path started the updates.
     */
    protected void stopLocationUpdates() {

        Logger.i(TAG, "stopLocationUpdates() invoked");
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            locationUpdatesOn = false;
        }
        if (mLocationManager != null) {
            // From API 23 the listeners are removed only after a runtime permission check
            // succeeds; below that, permission is granted at install time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean permission = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED;
                if (mGpsLocationListener != null && permission) {

                    mLocationManager.removeUpdates(mGpsLocationListener);
                }
                if (mNetworkLocationListener != null && permission) {

                    mLocationManager.removeUpdates(mNetworkLocationListener);
                }
            } else {

                if (mGpsLocationListener != null) {
                    mLocationManager.removeUpdates(mGpsLocationListener);
                }
                if (mNetworkLocationListener != null) {
                    mLocationManager.removeUpdates(mNetworkLocationListener);
                }
            }
            // Reset even when only the fallback path was active, so a later start can register
            // again.
            locationUpdatesOn = false;
        }
    }

    private void startForeground() {

        Logger.i(TAG, "startForeground() invoked");
        if (AlarmHelper.isAlarmStationSet()) {

            if (stations != null && stations.size() != 0) {

                String stationName = "";
                if (stations.size() > 0 && stations.get(0) != null) {

                    if (!TextUtils.isEmpty(stations.get(0).getStationNameLocalized())) {

                        stationName = stations.get(0).getStationNameLocalized();
                    }
                }
                String text = getString(R.string.alarm_will_sound_on_approach_to_station) + " " + stationName;

                Intent launchAlarmActivityIntent = new Intent(this, AlarmActivity.class);
                launchAlarmActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                launchAlarmActivityIntent.putExtra("currentStations", stations);
                PendingIntent pendingIntent =
                        PendingIntent.getActivity(this, 0, launchAlarmActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                new NotificationCompat.Builder(this)
                        .setTicker(getString(R.string.israel_train_alarm_title))
                        .setSmallIcon(R.drawable.ic_notification_monochrome)
                        .setContentTitle(getString(R.string.alarm_dialog_title))
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(text))
                        .setContentText(text).setOngoing(true).setPriority(Notification.PRIORITY_MAX).setWhen(System.currentTimeMillis())
                        .setContentIntent(pendingIntent);
            }
        }
    }

    /**
     * Posts an ongoing, maximum-priority notification naming the first station in the list, whose
     * tap opens AlarmActivity with the whole list. It always uses notification id 0, so each call
     * from checkAlarmStatus replaces the previous one rather than adding a new one.
     */
    private void sendNotification() {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "notify_002");

        Logger.i(TAG, "startForeground() invoked");
        if (AlarmHelper.isAlarmStationSet()) {

            if (stations != null && stations.size() != 0) {

                String stationName = "";
                // The name stays empty when the first entry is null or has no localized name,
                // leaving the text ending in a space.
                if (stations.size() > 0 && stations.get(0) != null) {

                    if (!TextUtils.isEmpty(stations.get(0).getStationNameLocalized())) {
                        stationName = stations.get(0).getStationNameLocalized();
                    }
                }
                String text = getString(R.string.alarm_will_sound_on_approach_to_station) + " " + stationName;

                Intent launchAlarmActivityIntent = new Intent(this, AlarmActivity.class);
                launchAlarmActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                launchAlarmActivityIntent.putExtra("currentStations", stations);
                // FLAG_UPDATE_CURRENT refreshes the extras of an existing matching PendingIntent,
                // so the tap always sees the latest station list.
                PendingIntent pendingIntent =
                        PendingIntent.getActivity(this, 0, launchAlarmActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                builder
                        .setTicker(getString(R.string.israel_train_alarm_title))
                        .setSmallIcon(R.drawable.ic_notification_monochrome)
                        .setContentTitle(getString(R.string.alarm_dialog_title))
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(text))
                        .setContentText(text)
                        .setOngoing(true)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setWhen(System.currentTimeMillis())
                        .setContentIntent(pendingIntent);

                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // From Android O a notification needs a channel; creating an existing channel
                // again does nothing, and the builder's channel is replaced with "11".
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel notificationChannel = new NotificationChannel(
                            "11", "Channel human readable title",
                            android.app.NotificationManager.IMPORTANCE_HIGH);
                    notificationManager.createNotificationChannel(notificationChannel);
                    builder.setChannelId("11");
                }
                notificationManager.notify(0, builder.build());
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Only the fused client is disconnected here.
        super.onDestroy();

        Logger.i(TAG, "onDestroy()");
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Asks for high-accuracy fixes every 30 s, no faster than every 30 s, and reuses the same
     * object on later calls.
     */
    protected void createLocationRequest() {

        if (mLocationRequest == null) {
            mLocationRequest = new LocationRequest();
        }
        mLocationRequest.setInterval(LOCATION_UPDATE_DELAY_I_MILLIS);
        mLocationRequest.setFastestInterval(FASTEST_LOCATION_UPDATE_DELAY_IN_MILLIS);
        mLocationRequest.setMaxWaitTime(MAXIMAL_WAITING_TIME_FOR_LOCATION_UPDATE_IN_MILLIS);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Builds the client once with this service as its connection callbacks; connect() returns at
     * once and onConnected follows when the connection is ready.
     */
    protected synchronized void buildGoogleApiClient() {

        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
        if (!mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Checks the fix against stations in list order and reacts to the first one within
     * PROXIMITY_DISTANCE_IN_METERS only, so at most one alarm fires per fix.
     */
    private void handleUpdatedLocation(Location location) {

        Station targetStation = null;
        // distanceBetween puts the distance in meters in results[0] and bearings in the other
        // slots, so three elements fit all of its output.
        float[] results = new float[3];
        boolean startTheDialog = false;

        for (Station station : stations) {

            Location.distanceBetween(
                    location.getLatitude(),
                    location.getLongitude(),
                    station.getLatiitude(),
                    station.getLongitude(),
                    results
            );

            // For example, a station 4200 m away triggers the alarm, and one 5100 m away is
            // skipped.
            if (results[0] <= PROXIMITY_DISTANCE_IN_METERS) {

                targetStation = station;
                startTheDialog = true;
                break;
            }
        }
        if (startTheDialog) {

            // NEW_TASK is needed because the dialog is started from a service, not from an
            // activity.
            Intent intent = new Intent(getApplicationContext(), AlarmDialog.class);
            intent.putExtra("stationName", targetStation.getStationNameLocalized());
            intent.putExtra("stationId", targetStation.getStationId());
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            // The station is removed and AlarmHelper's station cleared before checkAlarmStatus
            // runs again, so the service either keeps watching the remaining stations or shuts
            // down.
            stations.remove(targetStation);
            AlarmHelper.removeAlarmStation();
            checkAlarmStatus();
        }
    }

    @Override
    public void onLocationChanged(Location location) {

        Logger.i(TAG, "onLocationChanged()");
        if (location == null) {
            return;
        }
        if (!location.hasAccuracy()) {
            return;
        }

        // For example, a 3500 m network fix is dropped, while a 20 m GPS fix is passed on.
        if (location.getAccuracy() > MINIMAL_ACCURACY_THRESHOLD_IN_METERS) {
            return;
        }

        handleUpdatedLocation(location);

    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    /**
     * Fired once buildGoogleApiClient's connection is ready; re-running the status check is what
     * registers the fused updates.
     */
    @Override
    public void onConnected(Bundle arg0) {

        checkAlarmStatus();

    }

    /**
     * Used when Play services are unavailable: sets up LocationManager and both provider
     * listeners, shows the notification, then registers the providers.
     */
    private void runFallbackFlow() {

        initLocationManager();
        initGpsProviderLocationListener();
        initNetworkProviderLocationListener();
        sendNotification();
        startLocationUpdatesFromLocationManager();
    }

    private void initLocationManager() {

        if (mLocationManager == null) {
            mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        }
    }

    private void initGpsProviderLocationListener() {
        if (mGpsLocationListener == null) {

            mGpsLocationListener = new GpsProviderLocationListener();
        }
    }

    private void initNetworkProviderLocationListener() {

        if (mNetworkLocationListener == null) {

            mNetworkLocationListener = new NetworkProviderLocationListener();
        }
    }

    /**
     * Registers each enabled provider every 30 s with a minimum distance of 0, so only time limits
     * updates. If neither provider is enabled or permission is missing, the flag stays false and
     * the next checkAlarmStatus tries again.
     */
    protected void startLocationUpdatesFromLocationManager() {

        if (locationUpdatesOn) {
            return;
        }
        if (mLocationManager == null) {
            initLocationManager();
        }
        if (mGpsLocationListener == null) {
            initGpsProviderLocationListener();
        }
        if (mNetworkLocationListener == null) {
            initNetworkProviderLocationListener();
        }
        if (mLocationManager != null && mNetworkLocationListener != null && mGpsLocationListener != null) {

            boolean gpsEnabled = mLocationManager.isProviderEnabled(LocationManager
                    .GPS_PROVIDER);
            boolean networkEnabled = mLocationManager.isProviderEnabled(LocationManager
                    .NETWORK_PROVIDER);
            // Defaults to true because before API 23 location permission is granted at install
            // time.
            boolean permissionGranted = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                permissionGranted = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED;
            }

            if (gpsEnabled && permissionGranted) {
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                        LOCATION_UPDATE_DELAY_I_MILLIS, 0, mGpsLocationListener);
                if (!locationUpdatesOn) {
                    locationUpdatesOn = true;
                }
            }
            if (networkEnabled && permissionGranted) {
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                        LOCATION_UPDATE_DELAY_I_MILLIS, 0, mNetworkLocationListener);
                if (!locationUpdatesOn) {
                    locationUpdatesOn = true;
                }
            }
        }
    }

    /**
     * Applies the same null, missing-accuracy and 3000 m checks as the fused listener before
     * checking station distances; provider status callbacks are ignored.
     */
    private class GpsProviderLocationListener implements android.location.LocationListener {

        @Override
        public void onLocationChanged(Location location) {

            if (location == null) {
                return;
            }
            if (!location.hasAccuracy()) {
                return;
            }

            if (location.getAccuracy() > MINIMAL_ACCURACY_THRESHOLD_IN_METERS) {
                return;
            }

            handleUpdatedLocation(location);
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }

    /**
     * Works the same way as the GPS listener, for fixes from the network provider.
     */
    private class NetworkProviderLocationListener implements android.location.LocationListener {

        @Override
        public void onLocationChanged(Location location) {

            if (location == null) {
                return;
            }
            if (!location.hasAccuracy()) {
                return;
            }

            if (location.getAccuracy() > MINIMAL_ACCURACY_THRESHOLD_IN_METERS) {
                return;
            }

            handleUpdatedLocation(location);
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }
}
