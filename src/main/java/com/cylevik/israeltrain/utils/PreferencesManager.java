package com.cylevik.israeltrain.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

/**
 * The manager of the shared preferences
 */
public class PreferencesManager {

    public static final String TAG = "PreferencesManager";

    /**
     * Single instance for the process; the first context passed to getInstance decides which
     * preferences file is used.
     */
    private static volatile PreferencesManager sInstance;
    private SharedPreferences mSharedPrefs;

    /**
     * The application context is used so the singleton never keeps an Activity alive. The file is
     * named after the package and is private to this app.
     */
    private PreferencesManager(@NonNull Context context) {
        //noinspection ConstantConditions
        mSharedPrefs = context.getApplicationContext().getSharedPreferences(
                context.getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * Returns the singleton instance.
     *
     * @param context is the current application context
     * @return the single instance of this class
     */
    public static PreferencesManager getInstance(@NonNull Context context) {
        // Double-checked locking: the unsynchronized check avoids taking the lock once the
        // instance exists, and the inner check stops two racing threads from both creating one.
        if (sInstance == null) {
            synchronized (PreferencesManager.class) {
                if (sInstance == null) {
                    sInstance = new PreferencesManager(context);
                }
            }
        }

        return sInstance;
    }

    /**
     * Returns how many times the location rationale was shown in the plan route
     */
    public int getLocationRationaleShownInPlanRouteTimes() {
        // Returns 0 when the key was never written, so a fresh install starts counting from zero.
        return mSharedPrefs.getInt(
                Constants.LOCATION_RATIONALE_SHOWN_IN_PLAN_ROUTE, 0);
    }

    /**
     * Increases by one the times that the location rationale message was shown in the plan route.
     */
    public void increaseLocationRationaleShownInPlanRouteTime() {
        // apply() updates the in-memory values at once and writes to disk later, so an immediate
        // get sees the increased count.
        mSharedPrefs.edit().putInt(Constants.LOCATION_RATIONALE_SHOWN_IN_PLAN_ROUTE,
                getLocationRationaleShownInPlanRouteTimes() + 1).apply();
    }

    /**
     * Returns how many times the location rationale was shown in the home station
     */
    public int getLocationRationaleShownInHomeStationTimes() {
        return mSharedPrefs.getInt(
                Constants.LOCATION_RATIONALE_SHOWN_IN_HOME_STATION, 0);
    }

    /**
     * Increases by one the times that the location rationale message was shown in the home station.
     */
    public void increaseLocationRationaleShownInHomeStationTime() {
        mSharedPrefs.edit().putInt(Constants.LOCATION_RATIONALE_SHOWN_IN_HOME_STATION,
                getLocationRationaleShownInHomeStationTimes() + 1).apply();
    }

    /**
     * Saves that facebook push notification service was registered
     */
    public void saveFacebookPushRegistered() {
        mSharedPrefs.edit().putBoolean(Constants.FACEBOOK_PUSH_REGISTERED, true).apply();
    }

    /**
     * Tells if the facebook push notification service was already registered
     *
     * @return true if it was registered or false otherwise
     */
    public boolean readFacebookPushRegistered() {
        // Defaults to false until saveFacebookPushRegistered has been called once.
        return mSharedPrefs.getBoolean(Constants.FACEBOOK_PUSH_REGISTERED, false);
    }

    /**
     * These strings are the keys stored on the device; renaming one loses the value already saved
     * under the old key.
     */
    private class Constants {
        private static final String LOCATION_RATIONALE_SHOWN_IN_PLAN_ROUTE =
                "location_rationale_shown_in_plan_route";

        private static final String LOCATION_RATIONALE_SHOWN_IN_HOME_STATION =
                "location_rationale_shown_in_home_station";

        private static final String FACEBOOK_PUSH_REGISTERED =
                "facebook_push_service_registered";

        private Constants() {
            throw new UnsupportedOperationException();
        }
    }
}
