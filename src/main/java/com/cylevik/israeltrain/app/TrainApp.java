/*
 * Holds app-wide state for the process. On start it sets up the Facebook SDK and the trip-history
 * database, and loads the saved push messages and weekly trains from the default preferences as
 * Gson JSON. Both lists live in memory. Each add or remove changes a list and then writes the
 * whole list back with keep, so the next start sees it. Static helpers reach the instance through
 * sInstance, which is set only in onCreate. Analytics go through one Tracker made on first use.
 */
package com.cylevik.israeltrain.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.View;

import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cylevik.israeltrain.R;
import com.cylevik.israeltrain.activities.NotificationsActivity;
import com.cylevik.israeltrain.activities.TrainBaseActivity;
import com.cylevik.israeltrain.config.Configuration;
import com.cylevik.israeltrain.managers.TrainManager;
import com.cylevik.israeltrain.models.MessageModal;
import com.cylevik.israeltrain.models.TrainForNotificationObj;
import com.cylevik.israeltrain.models.TripHistoryNew;
import com.cylevik.israeltrain.utils.Language;
import com.cylevik.israeltrain.utils.Logger;
import com.cylevik.israeltrain.utils.PhoneData;
import com.cylevik.israeltrain.utils.Services;
import com.fennolio.amilib.data.DatabaseHelper;

import java.util.ArrayList;

/**
 * The application: language, shared managers, analytics, and the push messages and weekly
 * trains the user keeps.
 */
public class TrainApp extends Application {

    private static final String TAG = "TrainApp";
    private static final String DATABASE_NAME = "israeltrain.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * This key must match the one LanguageSettingsDialog writes.
     */
    private static final String PREF_LANGUAGE = "pref_language";
    private static final String PREF_NOTIFICATIONS_ENABLED = "notifications_enabled";
    private static final String PREF_MESSAGES = "notification_messages";
    private static final String PREF_TRAINS = "trains_to_notify";
    private static final String ANALYTICS_TRACKING_ID = "UA-000000-0";

    /**
     * Set in onCreate; null until the application has started.
     */
    public static DatabaseHelper sDatabaseHelper;

    private static TrainApp sInstance;

    private Tracker mTracker;
    private TrainBaseActivity baseActivity;
    private NotificationsActivity notificationsActivity;
    private ArrayList<MessageModal> messages;
    private ArrayList<TrainForNotificationObj> trainsToNotify;
    private View currentViewForAccessibility;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so the static helpers have an instance during the rest of setup.
        sInstance = this;
        FacebookSdk.setApplicationId(Configuration.getFacebookAppId());
        FacebookSdk.sdkInitialize(this);
        sDatabaseHelper = DatabaseHelper.init(this, DATABASE_NAME, DATABASE_VERSION, TripHistoryNew.class);
        Gson gson = new Gson();
        // A missing key reads as "[]", so on a first run both lists start empty rather than null.
        messages = gson.fromJson(prefs().getString(PREF_MESSAGES, "[]"),
                new TypeToken<ArrayList<MessageModal>>() {}.getType());
        trainsToNotify = gson.fromJson(prefs().getString(PREF_TRAINS, "[]"),
                new TypeToken<ArrayList<TrainForNotificationObj>>() {}.getType());
    }

    public static Context getContext() {
        return sInstance;
    }

    /**
     * The language the screens are shown in: the "pref_language" choice, by default Hebrew.
     */
    public static Language getLanguage() {
        String code = PreferenceManager.getDefaultSharedPreferences(sInstance).getString(PREF_LANGUAGE, null);
        // Any null from forCode falls back to Hebrew, so getLanguage never returns null.
        Language language = Language.forCode(code);
        return language != null ? language : Language.HEBREW;
    }

    public static boolean isLeftToRight() {
        // Any language other than English is laid out right to left.
        return getLanguage() == Language.ENGLISH;
    }

    public static TrainManager getTrainManagerInstance() {
        return TrainManager.getInstance(sInstance);
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    /** Stores the list in the preferences, so it lasts across restarts. */
    private void keep(String key, ArrayList<?> list) {
        // The whole list is written as one JSON string on each change; apply writes it in the
        // background.
        prefs().edit().putString(key, new Gson().toJson(list)).apply();
    }

    /**
     * synchronized so that two threads cannot each make their own Tracker.
     */
    public synchronized Tracker getMTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(ANALYTICS_TRACKING_ID);
        }
        return mTracker;
    }

    public void sendScreen(String screenName) {
        // The screen name stays set on the tracker, so later hits carry it too.
        getMTracker().setScreenName(screenName);
        getMTracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void sendEvent(String category, String action, String label) {
        getMTracker().send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
    }

    /**
     * An event with a custom dimension and a custom metric; a null key is left out.
     */
    public void sendEvent(String category, String action, String label, String dimensionKey, String dimensionValue, String metricKey, String metricValue) {
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label);
        if (dimensionKey != null) {
            builder.set(dimensionKey, dimensionValue);
        }
        if (metricKey != null) {
            builder.set(metricKey, metricValue);
        }
        getMTracker().send(builder.build());
    }

    /**
     * Tells the user that live times and platforms may still change.
     */
    public void showAlarmSetDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.late)
                .setMessage(R.string.late_info)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    public void setCurrentViewForAcceccibility(View view) {
        currentViewForAccessibility = view;
    }

    public void setBaseActivity(TrainBaseActivity activity) {
        baseActivity = activity;
    }

    public TrainBaseActivity getBaseActivity() {
        return baseActivity;
    }

    public void setNotificationsActivity(NotificationsActivity activity) {
        notificationsActivity = activity;
    }

    public NotificationsActivity getNotificationsActivity() {
        return notificationsActivity;
    }

    public boolean getNotificationEnable() {
        return prefs().getBoolean(PREF_NOTIFICATIONS_ENABLED, true);
    }

    public void setIsNotificationEnable(boolean enabled) {
        prefs().edit().putBoolean(PREF_NOTIFICATIONS_ENABLED, enabled).apply();
    }

    public ArrayList<MessageModal> getMessageFromMessageArray() {
        return messages;
    }

    /**
     * synchronized with the other add and remove methods, so a list and its stored copy change one
     * at a time. getMessageFromMessageArray returns the live list, so callers see these changes.
     */
    public synchronized void addMessageToNotificationArray(MessageModal message) {
        messages.add(message);
        keep(PREF_MESSAGES, messages);
    }

    public synchronized void removeMessageFromMessageArray(int position) {
        // position must lie inside the list, or remove throws IndexOutOfBoundsException and
        // nothing is stored.
        messages.remove(position);
        keep(PREF_MESSAGES, messages);
    }

    /**
     * A copy: the list the settings screen binds is its own, and removals go through
     * removeTrainToNotificationArray.
     */
    public ArrayList<TrainForNotificationObj> getTrainToNotificationArray() {
        return new ArrayList<>(trainsToNotify);
    }

    public synchronized void addTrainToNotificationArray(TrainForNotificationObj train) {
        trainsToNotify.add(train);
        keep(PREF_TRAINS, trainsToNotify);
    }

    /**
     * position counts in the order of a copy from getTrainToNotificationArray, so it must come
     * from a copy made after the last change.
     */
    public synchronized void removeTrainToNotificationArray(int position) {
        trainsToNotify.remove(position);
        keep(PREF_TRAINS, trainsToNotify);
    }

    /**
     * Registers the push token with the push server, in the background.
     */
    public void sendTrainNotificationToServer(final String token) {
        // PhoneData is built on the calling thread; only the network call runs on the shared
        // AsyncTask pool.
        final PhoneData phoneData = new PhoneData(this);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Services.sendPushApid(phoneData, token);
                } catch (Exception e) {
                    // A failure is only logged, and no retry is made.
                    Logger.e(TAG, "push registration failed", e);
                }
            }
        });
    }
}
