package com.cylevik.israeltrain;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.cylevik.israeltrain.activities.Splash;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Plays the device's part for the app's tests and the launcher. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Runs the main looper until the condition holds, letting background work finish. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Retrofit delivers callbacks on the main thread when it runs on Android's VM, which it tells
     * by the VM's name; Robolectric runs on another VM.
     */
    public static void onDalvik() {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            new retrofit2.Retrofit.Builder();
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /**
     * Ends the process, as far as the next test is concerned: the app's static state, which lives
     * on in the test JVM, goes.
     */
    public static void endProcess() throws Exception {
        clear(com.cylevik.israeltrain.managers.TrainManager.class, "instance");
        clear(com.cylevik.israeltrain.utils.AlarmHelper.class, "sharedPrefs");
        clear(com.cylevik.israeltrain.utils.AlarmHelper.class, "editor");
    }

    private static void clear(Class<?> type, String staticField) throws Exception {
        java.lang.reflect.Field field = type.getDeclaredField(staticField);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Whether a dialog showing this message is open, among the others the screens show. */
    public static boolean showsMessage(String message) {
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof android.app.AlertDialog
                    && message.equals(String.valueOf(shadowOf((android.app.AlertDialog) dialog).getMessage()))) {
                return true;
            }
        }
        return false;
    }

    /** Presses the positive button of the dialog shown last, a platform or a support one. */
    public static void confirmLatestDialog() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog instanceof android.support.v7.app.AlertDialog) {
            ((android.support.v7.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        }
        idleFor(100);
    }

    /** Lets the main looper's clock run on. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the app from its launcher screen; the splash surface comes up and the intro video is playable. */
    public static ActivityController<Splash> startSplash() {
        return startSplash(true);
    }

    /** Starts the app from its launcher screen; with no playable video no player can be made. */
    public static ActivityController<Splash> startSplash(boolean playable) {
        onDalvik();
        for (int video : playable ? new int[]{R.raw.splash_no_audio, R.raw.splash_mini_no_audio} : new int[0]) {
            Uri uri = Uri.parse("android.resource://com.cylevik.israeltrain/" + video);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        ActivityController<Splash> controller = Robolectric.buildActivity(Splash.class).setup();
        SurfaceView surface = controller.get().findViewById(R.id.surface_view_splash);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        return controller;
    }

    /** Builds the activity the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> followIntent(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no activity was started");
        }
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
