/*
 * Robolectric tests of the app's launch screen, run against a local HTTP server that answers the
 * app's requests through the JVM's HTTP proxy setting. Each test starts a ReplacementServer,
 * launches Splash through TestSupport and runs the main looper until Splash starts another
 * activity or shows a dialog, then checks the outcome. Each test must assign server before it can
 * fail, because stopServer calls stop on it. After each test, the server is stopped and the app's
 * static state is cleared, so the next test starts with no station data loaded.
 */
package com.cylevik.israeltrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.view.View;

import com.cylevik.israeltrain.activities.HomePageActivity;
import com.cylevik.israeltrain.activities.Splash;
import com.cylevik.israeltrain.app.TrainApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import replacement.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Holds the server stopStopServer will stop; a test that replaces it leaves only the last
     * instance here.
     */
    private ReplacementServer server;

    @After
    public void stopServer() throws Exception {
        // Clearing TrainManager's instance and AlarmHelper's static prefs is needed because
        // Robolectric keeps one JVM across tests, so loaded stations would otherwise carry over.
        server.stop();
        TestSupport.endProcess();
    }

    @Test
    public void splashLoadsStationsAndOpensHome() throws Exception {
        server = new ReplacementServer().start();
        Splash splash = TestSupport.startSplash().get();
        // Waits, for up to 20 seconds, until Splash has started the next activity; that happens
        // only after the station download has been handled.
        TestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);

        // The expected 8 must match the number of stations in stubs/data/stations.json, which the
        // server returns for the Stationsv2 path.
        assertEquals(8, TrainApp.getTrainManagerInstance().getStations().size());
        assertEquals("Lod", TrainApp.getTrainManagerInstance().getStationById("300").getEngName());
        // The station map is also persisted to the default shared preferences, so the test checks
        // that the serialized JSON under this key contains the id "300" as a quoted key.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("serialized_station_map_within_shared_preferences", "").contains("\"300\""));
        HomePageActivity home = TestSupport.<HomePageActivity>followIntent(splash).get();
        assertNotNull(home.findViewById(R.id.home_planRoute));
    }

    @Test
    public void withoutAVideoPlayerTheSplashPictureShowsAndTheAppOpens() throws Exception {
        server = new ReplacementServer().start();
        // Passing false registers no media info with ShadowMediaPlayer, so no intro video can be
        // prepared and Splash has to fall back to its still image.
        Splash splash = TestSupport.startSplash(false).get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.splashImg).getVisibility());
        TestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(HomePageActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aStationsErrorStatusShowsTheConnectionMessage() throws Exception {
        server = new ReplacementServer().start();
        // The server matches failing entries against the request's Host header plus its path,
        // including the trailing slash, and answers them with status 500.
        server.failing.add("api.example/rail/v01/Stationsv2/");
        Splash splash = TestSupport.startSplash().get();
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(splash.getString(R.string.connection_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Moves the looper clock on by a second to show that Splash stays put after the error
        // instead of going on to the home screen.
        TestSupport.idleFor(1000);
        assertNull(shadowOf(splash).peekNextStartedActivity());
    }

    @Test
    public void serverDownShowsConnectionMessageAndTryAgainEntersApp() throws Exception {
        server = new ReplacementServer().start();
        // Stopping the server at once leaves the proxy properties pointing at a closed port, so
        // the request fails to connect instead of getting an HTTP status back.
        server.stop();
        Splash splash = TestSupport.startSplash().get();
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(splash.getString(R.string.connection_error), shadowOf(dialog).getMessage().toString());
        assertEquals(splash.getString(R.string.close), dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        assertNull(shadowOf(splash).peekNextStartedActivity());

        // start() points the proxy port property at the new server, so a retry made after the
        // click reaches it.
        server = new ReplacementServer().start();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(HomePageActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
