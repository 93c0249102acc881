package com.cylevik.israeltrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v7.widget.RecyclerView;

import com.cylevik.israeltrain.activities.HomePageActivity;
import com.cylevik.israeltrain.activities.PlanRoute;
import com.cylevik.israeltrain.activities.SearchResults;
import com.cylevik.israeltrain.activities.SearchResultsCont;
import com.cylevik.israeltrain.app.TrainApp;
import com.cylevik.israeltrain.models.TrainSchedule;
import com.cylevik.israeltrain.models.TripHistoryNew;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class RoutesTest extends AppTest {

    static final String SAVIDOR = "100", LOD = "300", JERUSALEM = "400", HAIFA = "700";

    /** Picks a station by id in the open station list. */
    static void pickStation(String id) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String name = TrainApp.getTrainManagerInstance().getStationById(id).getStationNameLocalized();
        shadowOf(dialog).clickOnItem(Arrays.asList(shadowOf(dialog).getItems()).indexOf(name));
    }

    /** Fills the route form for tomorrow at the given time and asks for trains. */
    static void planTomorrow(PlanRoute plan, String from, String to, int hour, int minute) {
        plan.findViewById(R.id.chooseSourceStation).performClick();
        pickStation(from);
        plan.findViewById(R.id.chooseDestinationStation).performClick();
        pickStation(to);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        plan.findViewById(R.id.chooseDate).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idleFor(10);
        plan.findViewById(R.id.chooseTime).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idleFor(10);
        plan.findViewById(R.id.button_calculate_route).performClick();
        TestSupport.idleFor(100);
    }

    /** The results screen once its trains are listed. */
    static SearchResults results(PlanRoute plan) {
        SearchResults results = TestSupport.<SearchResults>followIntent(plan).get();
        TestSupport.waitFor(() -> trains(results) != null && trains(results).getCount() > 0);
        return results;
    }

    /** The list of trains on the results screen, without its header and footer views. */
    static ListAdapter trains(SearchResults results) {
        ListAdapter adapter = ((ListView) results.findViewById(R.id.searchResultsList)).getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** The rows of the results list: "[date]" for a header, "HH:mm/legs" for a trip. */
    static String departures(SearchResults results) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < trains(results).getCount(); i++) {
            TrainSchedule row = (TrainSchedule) trains(results).getItem(i);
            rows.append(row.isHeader ? "[" + row.getDate() + "]" : row.getDepartureTime().substring(11, 16) + "/" + row.getTrains().size()).append(' ');
        }
        return rows.toString().trim();
    }

    @Test
    public void plannedRouteIsKeptAndListsTheTrainsAroundTheChosenTime() throws Exception {
        PlanRoute plan = tap(home(), R.id.home_planRoute);
        planTomorrow(plan, SAVIDOR, JERUSALEM, 8, 0);

        List<TripHistoryNew> history = TrainApp.sDatabaseHelper.getGenericDao(TripHistoryNew.class).queryForAll();
        assertEquals(1, history.size());
        assertEquals(SAVIDOR, history.get(0).sourceStationId);
        assertEquals(JERUSALEM, history.get(0).destStationId);
        SearchResults results = results(plan);
        assertTrue(departures(results).startsWith("["));
        assertTrue(departures(results).endsWith("] 07:30/1 08:00/1 08:30/1 09:00/1 09:30/1"));
    }

    @Test
    public void aSearchAfterTheDaysLastTrainIsToppedUpFromTheNextDay() {
        PlanRoute plan = tap(home(), R.id.home_planRoute);
        planTomorrow(plan, SAVIDOR, JERUSALEM, 11, 50);
        SearchResults results = results(plan);
        assertTrue(departures(results).matches("\\[[^]]+\\] 11:30/1 \\[[^]]+\\] 06:00/1 06:30/1 07:00/1 07:30/1"));
    }

    @Test
    public void stationsWithoutADirectTrainGetTripsWithOneChange() {
        PlanRoute plan = tap(home(), R.id.home_planRoute);
        planTomorrow(plan, HAIFA, JERUSALEM, 8, 0);
        assertTrue(departures(results(plan)).endsWith("] 07:10/2 08:10/2 09:10/2 10:10/2 11:10/2"));
    }

    @Test
    public void theSameStationTwiceGivesAnErrorDialog() {
        PlanRoute plan = tap(home(), R.id.home_planRoute);
        planTomorrow(plan, LOD, LOD, 8, 0);
        assertEquals(plan.getString(R.string.error_same_source_dest), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(null, shadowOf(plan).getNextStartedActivity());
    }

    /** Taps the results row of the trip that leaves at the given time. */
    static void tapTrip(SearchResults results, String departure) {
        ListView list = results.findViewById(R.id.searchResultsList);
        for (int i = 0; i < trains(results).getCount(); i++) {
            TrainSchedule row = (TrainSchedule) trains(results).getItem(i);
            if (!row.isHeader && row.getDepartureTime().substring(11, 16).equals(departure)) {
                list.performItemClick(trains(results).getView(i, null, list), i, i);
                TestSupport.idleFor(100);
                return;
            }
        }
        throw new AssertionError("no trip at " + departure);
    }

    @Test
    public void routeDetailsShowEachLegAndRefreshDownloadsThemAgain() {
        server.now = java.time.LocalDate.now().plusDays(1).atTime(8, 30);
        PlanRoute plan = tap(home(), R.id.home_planRoute);
        planTomorrow(plan, HAIFA, JERUSALEM, 8, 0);
        SearchResults results = results(plan);
        tapTrip(results, "08:10");
        SearchResultsCont details = TestSupport.<SearchResultsCont>followIntent(results).get();
        RecyclerView legs = details.findViewById(R.id.list);
        TestSupport.waitFor(() -> legs.getAdapter() != null && legs.getAdapter().getItemCount() == 2);
        TestSupport.idleFor(1000);
        legs.measure(0, 0);
        legs.layout(0, 0, 1080, 4000);
        assertEquals("106", ((TextView) legs.getChildAt(0).findViewById(R.id.trainNumber)).getText().toString());
        int before = server.requests.size();
        shadowOf(details).clickMenuItem(R.id.menu_refresh);
        TestSupport.waitFor(() -> server.requests.size() > before);
        assertTrue(server.requests.get(before).endsWith("/rail/v01/Schedules/"));
    }
}
