/*
 * Drives the station alarm against the replacement server. It covers choosing, replacing and
 * cancelling a station from the alarm screen, setting one from a leg of a planned trip, letting
 * the alarm service react to simulated GPS fixes, and searching the station list. Every test first
 * grants fine location and enables the GPS provider. Several tests check the service through the
 * intents the app has started, which serviceAction drains.
 */
package com.cylevik.israeltrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cylevik.israeltrain.activities.AlarmActivity;
import com.cylevik.israeltrain.activities.PlanRoute;
import com.cylevik.israeltrain.activities.SearchResults;
import com.cylevik.israeltrain.activities.SearchResultsCont;
import com.cylevik.israeltrain.app.TrainApp;
import com.cylevik.israeltrain.dialogs.AlarmDialog;
import com.cylevik.israeltrain.models.Station;
import com.cylevik.israeltrain.services.AlarmService;
import com.cylevik.israeltrain.utils.AlarmHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class AlarmTest extends AppTest {

    /** The device: location allowed and its GPS on. */
    @Before
    public void locationOn() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    private static void tapStation(AlarmActivity alarm, String id) {
        tapStation(alarm, id, true);
    }

    /**
     * Finds the station's row by its localized name rather than by position, building each row
     * afresh with getView; fails the test if no row shows that name.
     */
    private static void tapStation(AlarmActivity alarm, String id, boolean confirm) {
        ListView list = alarm.findViewById(R.id.list_view_alarm);
        String name = TrainApp.getTrainManagerInstance().getStationById(id).getStationNameLocalized();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.alarm_station_name)).getText().toString().equals(name)) {
                row.findViewById(R.id.alarmRowContainer).performClick();
                // Without confirm, the dialog the tap opens is left showing, so the caller can
                // close it some other way.
                if (confirm) {
                    TestSupport.confirmLatestDialog();
                }
                return;
            }
        }
        throw new AssertionError("no station " + id);
    }

    /** The action of the last request to the alarm service. */
    private static String serviceAction() {
        String action = null;
        // Drains the whole queue of started services. Each call therefore sees only the requests
        // made since the previous call, and returns the action of the last one aimed at the alarm
        // service, or null if there was none.
        for (Intent service; (service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (service.getComponent() != null && service.getComponent().getClassName().equals(AlarmService.class.getName())) {
                action = service.getStringExtra("action");
            }
        }
        return action;
    }

    @Test
    public void theAlarmScreenSetsReplacesAndCancelsTheStation() {
        AlarmActivity alarm = tap(home(), R.id.home_goToAlarm);
        // Tapping a station while no alarm is set, then confirming, sets it and asks the service
        // to start.
        tapStation(alarm, RoutesTest.LOD);
        assertEquals(RoutesTest.LOD, AlarmHelper.getAlarmStationId());
        assertEquals("start", serviceAction());

        // The cancel dialog closed with the back key leaves the rows working.
        tapStation(alarm, RoutesTest.LOD, false);
        // cancel closes the dialog as the back key would, not through a button; the next tap must
        // still open a dialog and act.
        ShadowDialog.getLatestDialog().cancel();
        TestSupport.idleFor(100);
        // Confirming on another station replaces the one already set.
        tapStation(alarm, RoutesTest.JERUSALEM);
        assertEquals(RoutesTest.JERUSALEM, AlarmHelper.getAlarmStationId());

        // Tapping the station already set and confirming clears the alarm and asks the service to
        // stop.
        tapStation(alarm, RoutesTest.JERUSALEM);
        assertFalse(AlarmHelper.isAlarmStationSet());
        assertEquals("stop", serviceAction());
    }

    @Test
    public void theAlarmToggleOfALegSetsItsStation() {
        PlanRoute plan = tap(home(), R.id.home_planRoute);
        // Plans tomorrow's 08:00 trip from Savidor to Jerusalem; the alarm button of its first leg
        // must set Jerusalem.
        RoutesTest.planTomorrow(plan, RoutesTest.SAVIDOR, RoutesTest.JERUSALEM, 8, 0);
        SearchResults results = RoutesTest.results(plan);
        RoutesTest.tapTrip(results, "08:00");
        SearchResultsCont details = TestSupport.<SearchResultsCont>followIntent(results).get();
        RecyclerView legs = details.findViewById(R.id.list);
        // The legs appear asynchronously, so the test waits for the first child before tapping it.
        TestSupport.waitFor(() -> legs.getChildCount() > 0);
        legs.getChildAt(0).findViewById(R.id.alarmBtn).performClick();
        TestSupport.confirmLatestDialog();
        assertEquals(RoutesTest.JERUSALEM, AlarmHelper.getAlarmStationId());
        assertEquals("start", serviceAction());
    }

    @Test
    public void aFixNearTheStationOpensTheAlarmAndAFarOneDoesNot() {
        home();
        Station lod = TrainApp.getTrainManagerInstance().getStationById(RoutesTest.LOD);
        // The service is built and started directly with the start action and the station, instead
        // of through the alarm screen.
        AlarmHelper.setAlarmStation(lod.getStationId());
        Intent start = new Intent(RuntimeEnvironment.getApplication(), AlarmService.class)
                .putExtra("station", lod).putExtra("action", "start");
        Robolectric.buildService(AlarmService.class, start).create().startCommand(0, 1);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);

        // 0.2 degrees of latitude north is about 22 km from the station (one degree is roughly 111
        // km), and this fix must not start any activity.
        shadowOf(locations).simulateLocation(fix(lod.getLatiitude() + 0.2, lod.getLongitude()));
        TestSupport.idleFor(100);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // The clock moves on 30 s before the second fix.
        TestSupport.idleFor(30000);
        // 0.01 degrees is about 1.1 km, near enough for the service to start AlarmDialog with the
        // station's id and localized name.
        shadowOf(locations).simulateLocation(fix(lod.getLatiitude() + 0.01, lod.getLongitude()));
        TestSupport.idleFor(100);
        Intent dialog = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AlarmDialog.class.getName(), dialog.getComponent().getClassName());
        assertEquals(RoutesTest.LOD, dialog.getStringExtra("stationId"));
        assertEquals(lod.getStationNameLocalized(), dialog.getStringExtra("stationName"));
    }

    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Gives the fix an accuracy of 20 m and timestamps from both the wall clock and the
        // elapsed-realtime clock, so it reads as a fresh fix.
        location.setAccuracy(20);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        return location;
    }

    @Test
    public void theStationSearchMatchesNamesAndTheirAbbreviations() {
        home();
        // home() runs first so the stations are loaded before the alarm screen is built on its
        // own.
        ActivityController<AlarmActivity> controller = Robolectric.buildActivity(AlarmActivity.class).setup();
        ListView list = controller.get().findViewById(R.id.list_view_alarm);
        // newIntent hands a search intent to the running screen; the quoted abbreviation must
        // match two stations and the full name one.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "ת\"א"));
        assertEquals(2, list.getAdapter().getCount());
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "לוד"));
        assertEquals(1, list.getAdapter().getCount());
    }
}
