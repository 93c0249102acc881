/*
 * Robolectric tests of route planning. They fill the plan form through its station, date and time
 * dialogs, then read the train list that the results screen builds from the schedules answers.
 * From there they follow on to trip details, fares, calendar reminders, search history and the
 * station map. The static helpers drive the screens in the order a user would, and pickStation and
 * the station ids are shared with PushTest. Schedules answers come from the server field of
 * AppTest, and some tests replace an answer through its overrides map, keyed by request address.
 */
package com.cylevik.israeltrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.provider.CalendarContract;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v7.widget.RecyclerView;

import com.cylevik.israeltrain.activities.HomePageActivity;
import com.cylevik.israeltrain.activities.PlanRoute;
import com.cylevik.israeltrain.activities.PriceActivity;
import com.cylevik.israeltrain.activities.SearchResults;
import com.cylevik.israeltrain.activities.SearchResultsCont;
import com.cylevik.israeltrain.activities.TripHistoryActivity;
import com.cylevik.israeltrain.app.TrainApp;
import com.cylevik.israeltrain.config.Configuration;
import com.cylevik.israeltrain.models.TrainSchedule;
import com.cylevik.israeltrain.models.TripHistoryNew;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class RoutesTest extends AppTest {

    /**
     * Station ids as the app's station data knows them; requests and assertions use only the ids,
     * and names are looked up through the train manager.
     */
    static final String SAVIDOR = "100", LOD = "300", JERUSALEM = "400", HERZLIYA = "600", HAIFA = "700";

    /** Picks a station by id in the open station list. */
    static void pickStation(String id) {
        // The open station list is the latest alert dialog, and the item is found by its localized
        // name, so the name must match the dialog text exactly; indexOf returns -1 for a name that
        // is not listed.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String name = TrainApp.getTrainManagerInstance().getStationById(id).getStationNameLocalized();
        shadowOf(dialog).clickOnItem(Arrays.asList(shadowOf(dialog).getItems()).indexOf(name));
    }

    /** Fills the route form for tomorrow at the given time and asks for trains. */
    public static void planTomorrow(PlanRoute plan, String from, String to, int hour, int minute) {
        fillTomorrow(plan, from, to, hour, minute);
        plan.findViewById(R.id.button_calculate_route).performClick();
        TestSupport.idleFor(100);
    }

    /** Fills the route form for tomorrow at the given time. */
    static void fillTomorrow(PlanRoute plan, String from, String to, int hour, int minute) {
        plan.findViewById(R.id.chooseSourceStation).performClick();
        pickStation(from);
        plan.findViewById(R.id.chooseDestinationStation).performClick();
        pickStation(to);
        // Taking tomorrow from the current clock means the date differs on every run, so the
        // assertions compare only times and match the day headers by pattern.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        plan.findViewById(R.id.chooseDate).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based, which is what DatePickerDialog.updateDate expects, so it
        // is passed unchanged.
        date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // The short idles let each dialog's callback update the form before the next dialog opens.
        TestSupport.idleFor(10);
        plan.findViewById(R.id.chooseTime).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idleFor(10);
    }

    /** The results screen once its trains are listed. */
    public static SearchResults results(PlanRoute plan) {
        SearchResults results = TestSupport.<SearchResults>followIntent(plan).get();
        // The results screen lists its trains later, so this waits until the wrapped adapter has
        // rows and does not return an empty list.
        TestSupport.waitFor(() -> trains(results) != null && trains(results).getCount() > 0);
        return results;
    }

    /** The list of trains on the results screen, without its header and footer views. */
    static ListAdapter trains(SearchResults results) {
        ListAdapter adapter = ((ListView) results.findViewById(R.id.searchResultsList)).getAdapter();
        // Once headers or footers are added, the list wraps its adapter in a
        // HeaderViewListAdapter. Unwrapping keeps positions aligned with the TrainSchedule items,
        // so index 0 is the first schedule row and not a header view.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** The rows of the results list: "[date]" for a header, "HH:mm/legs" for a trip. */
    static String departures(SearchResults results) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < trains(results).getCount(); i++) {
            TrainSchedule row = (TrainSchedule) trains(results).getItem(i);
            // Departure times are text in the answer's dd/MM/yyyy HH:mm:ss form, so characters 11
            // to 16 are HH:mm. The count after the slash is the number of trains in the trip: 1
            // for a direct trip and 2 for one change.
            rows.append(row.isHeader ? "[" + row.getDate() + "]" : row.getDepartureTime().substring(11, 16) + "/" + row.getTrains().size()).append(' ');
        }
        // trim drops the space appended after the last row.
        return rows.toString().trim();
    }

    @Test
    public void plannedRouteIsKeptAndListsTheTrainsAroundTheChosenTime() throws Exception {
        HomePageActivity home = home();
        home.findViewById(R.id.home_planRoute).performClick();
        TestSupport.idleFor(100);
        ActivityController<PlanRoute> controller = TestSupport.followIntent(home);
        fillTomorrow(controller.get(), SAVIDOR, JERUSALEM, 20, 15);
        // Turning the device keeps the chosen stations, day and time.
        PlanRoute plan = controller.recreate().get();
        plan.findViewById(R.id.button_calculate_route).performClick();
        TestSupport.idleFor(100);

        // The search is written to history when calculate is pressed, before the results screen
        // has loaded.
        List<TripHistoryNew> history = TrainApp.sDatabaseHelper.getGenericDao(TripHistoryNew.class).queryForAll();
        assertEquals(1, history.size());
        assertEquals(SAVIDOR, history.get(0).sourceStationId);
        assertEquals(JERUSALEM, history.get(0).destStationId);
        SearchResults results = results(plan);
        // At 20:15 the list starts with the 20:00 train, the last one before the chosen time, then
        // runs every half hour to 22:00, five trips in all.
        assertTrue(departures(results).matches("\\[[^]]+\\] 20:00/1 20:30/1 21:00/1 21:30/1 22:00/1"));

        // A train leaving right at the chosen time follows the day's header once.
        PlanRoute early = tap(home, R.id.home_planRoute);
        // At 05:10 the 05:10 train falls exactly on the chosen time, and it is listed once after
        // the header rather than once more as an earlier train.
        planTomorrow(early, HAIFA, LOD, 5, 10);
        assertTrue(departures(results(early)).matches("\\[[^]]+\\] 05:10/1 06:10/1 07:10/1 08:10/1 09:10/1"));
    }

    @Test
    public void aSearchAfterTheDaysLastTrainIsToppedUpFromTheNextDay() {
        // The next day's answer lists a train twice and has fewer trains than the four asked for.
        String day = LocalDate.now().plusDays(2).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
        // The key is the full schedules address for that day: from midnight, over 12 hours, Haifa
        // to Lod, with %20 as the encoded space between date and time.
        server.overrides.put("api.example/rail/v01/Schedules/?&date=" + day + "%2000:00&destination=" + LOD + "&hours=12&origin=" + HAIFA,
                "{\"LUZ\":{\"Directs\":{\"Direct\":[" + direct(day, "101", "05:10") + "," + direct(day, "101", "05:10") + ","
                        + direct(day, "102", "06:10") + "]},\"Indirects\":{},\"TPS\":{},\"TSD\":{}}}");
        PlanRoute plan = tap(home(), R.id.home_planRoute);
        planTomorrow(plan, HAIFA, LOD, 23, 30);
        SearchResults results = results(plan);
        // The 23:30 search lists 23:10 as the day's last train, then adds the next day's trains
        // under a second header. The duplicated 05:10 shows once, and only two trains follow,
        // because the answer has only two distinct trains.
        assertTrue(departures(results).matches("\\[[^]]+\\] 23:10/1 \\[[^]]+\\] 05:10/1 06:10/1"));
    }

    /** A direct train from Haifa to Lod in a schedules answer, an hour on the way. */
    private static String direct(String day, String number, String leaves) {
        // LocalTime.toString gives HH:mm for a whole minute, so seconds are appended; for 05:10
        // the arrival text is 06:10:00.
        String arrives = LocalTime.parse(leaves).plusHours(1) + ":00";
        return "{\"train\":{\"Trainno\":\"" + number + "\",\"OrignStation\":\"" + HAIFA + "\",\"DestinationStation\":\"" + LOD
                + "\",\"DepartureTime\":\"" + day + " " + leaves + ":00\",\"ArrivalTime\":\"" + day + " " + arrives
                + "\",\"Platform\":\"1\",\"DestPlatform\":\"2\",\"StopStations\":{}}}";
    }

    @Test
    public void aSearchBeforeTheDaysFirstTrainShowsThePreviousDaysLastOne() {
        PlanRoute plan = tap(home(), R.id.home_planRoute);
        planTomorrow(plan, SAVIDOR, JERUSALEM, 5, 0);
        // At 05:00, before the first train, the previous day's 22:30 comes first under its own
        // header, followed by tomorrow's trains from 06:00.
        assertTrue(departures(results(plan)).matches("\\[[^]]+\\] 22:30/1 \\[[^]]+\\] 06:00/1 06:30/1 07:00/1 07:30/1"));
    }

    @Test
    public void aSearchWithoutTrainsOrWithABrokenAnswerTellsTheUser() {
        HomePageActivity home = home();
        // An answer with empty Directs and Indirects means no trains. One whose Indirect holds a
        // number instead of a trip cannot be read, and it is reported as a network fault.
        searchWithAnswer(home, "{\"LUZ\":{\"Directs\":{},\"Indirects\":{},\"TPS\":{},\"TSD\":{}}}", R.string.train_not_found);
        searchWithAnswer(home, "{\"LUZ\":{\"Indirects\":{\"Indirect\":[5]}}}", R.string.network_malfunction);
    }

    /** Searches from the home screen while the schedules service gives this answer, and waits for the message. */
    private void searchWithAnswer(HomePageActivity home, String answer, int message) {
        server.overrides.put("api.example/rail/v01/Schedules/", answer);
        PlanRoute plan = tap(home, R.id.home_planRoute);
        planTomorrow(plan, SAVIDOR, JERUSALEM, 8, 0);
        TestSupport.<SearchResults>followIntent(plan);
        // The message is read from home's resources, and waiting is needed because the answer is
        // handled after the results screen has opened.
        TestSupport.waitFor(() -> TestSupport.showsMessage(home.getString(message)));
    }

    @Test
    public void stationsWithoutADirectTrainGetTripsWithOneChange() {
        PlanRoute plan = tap(home(), R.id.home_planRoute);
        planTomorrow(plan, HAIFA, JERUSALEM, 8, 0);
        // Haifa to Jerusalem has only trips with one change, so every listed trip has two legs;
        // endsWith skips the header.
        assertTrue(departures(results(plan)).endsWith("] 07:10/2 08:10/2 09:10/2 10:10/2 11:10/2"));
    }

    @Test
    public void theSameStationTwiceGivesAnErrorDialog() {
        PlanRoute plan = tap(home(), R.id.home_planRoute);
        // The same origin and destination stop the search with an alert, and no activity is
        // started.
        planTomorrow(plan, LOD, LOD, 8, 0);
        assertEquals(plan.getString(R.string.error_same_source_dest), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(null, shadowOf(plan).getNextStartedActivity());
    }

    /** Taps the results row of the trip that leaves at the given time. */
    public static void tapTrip(SearchResults results, String departure) {
        ListView list = results.findViewById(R.id.searchResultsList);
        for (int i = 0; i < trains(results).getCount(); i++) {
            TrainSchedule row = (TrainSchedule) trains(results).getItem(i);
            // Header rows have no departure to compare and are skipped; the first trip whose HH:mm
            // matches is clicked.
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
        // The server's clock is set to 08:50 tomorrow, when train 106 is already running, as the
        // delay check below expects.
        server.now = java.time.LocalDate.now().plusDays(1).atTime(8, 50);
        PlanRoute plan = tap(home(), R.id.home_planRoute);
        planTomorrow(plan, HERZLIYA, JERUSALEM, 8, 0);
        SearchResults results = results(plan);
        tapTrip(results, "08:38");
        SearchResultsCont details = TestSupport.<SearchResultsCont>followIntent(results).get();
        RecyclerView legs = details.findViewById(R.id.list);
        TestSupport.waitFor(() -> legs.getAdapter() != null && legs.getAdapter().getItemCount() == 2);
        TestSupport.idleFor(1000);
        // A RecyclerView creates no child views until it is measured and laid out, so both lists
        // are laid out at a fixed size before their children are read.
        legs.measure(0, 0);
        legs.layout(0, 0, 1080, 4000);
        assertEquals("106", ((TextView) legs.getChildAt(0).findViewById(R.id.trainNumber)).getText().toString());
        // At 08:50 train 106 has left Herzliya six minutes late: its row, after Haifa's, tells the delay.
        RecyclerView stations = legs.getChildAt(0).findViewById(R.id.list);
        stations.measure(0, 0);
        stations.layout(0, 0, 1080, 4000);
        TextView late = stations.getChildAt(1).findViewById(R.id.ArrivalTimeLate);
        assertEquals(View.VISIBLE, late.getVisibility());
        assertEquals("6", late.getText().toString());
        // Every station row must show its arrival time as HH:mm.
        for (int i = 0; i < stations.getChildCount(); i++) {
            assertTrue(((TextView) stations.getChildAt(i).findViewById(R.id.ArrivalTime)).getText().toString().matches("\\d\\d:\\d\\d"));
        }
        // A station row bound after another row was made is read aloud with its own station.
        RecyclerView.Adapter inner = stations.getAdapter();
        // Two holders are created before the first is bound, so the check catches a description
        // that took its text from the last holder created rather than from the one being bound.
        RecyclerView.ViewHolder first = inner.createViewHolder(stations, 0);
        inner.createViewHolder(stations, 0);
        inner.bindViewHolder(first, 1);
        assertTrue(String.valueOf(first.itemView.getContentDescription()).contains(((TextView) first.itemView.findViewById(R.id.stationName)).getText()));
        // Show stops opens the running train's leg to all its stations, hide stops closes it again.
        TextView plus = legs.getChildAt(0).findViewById(R.id.plus);
        // The height is read before opening, because opening sets a larger height in the layout
        // params and closing must restore exactly this value.
        int closed = stations.getLayoutParams().height;
        plus.performClick();
        TestSupport.idleFor(1000);
        assertEquals(details.getString(R.string.minus_train_details), plus.getText().toString());
        assertTrue(stations.getLayoutParams().height > closed);
        plus.performClick();
        TestSupport.idleFor(1000);
        assertEquals(details.getString(R.string.plus_train_details), plus.getText().toString());
        assertEquals(closed, stations.getLayoutParams().height);
        // Counting requests first lets the test find the refresh's first new request and check
        // that it is the schedules address.
        int before = server.requests.size();
        shadowOf(details).clickMenuItem(R.id.menu_refresh);
        TestSupport.waitFor(() -> server.requests.size() > before);
        assertTrue(server.requests.get(before).endsWith("/rail/v01/Schedules/"));

        // Details of a row that is not in the list tell the user, and download nothing.
        TestSupport.idleFor(1000);
        int sent = server.requests.size();
        // Position 99 is past the listed trips, so the details screen shows the fault message and
        // sends no request.
        SearchResultsCont missing = Robolectric.buildActivity(SearchResultsCont.class,
                new Intent(details.getIntent()).putExtra("position", 99)).setup().get();
        TestSupport.idleFor(1000);
        assertTrue(TestSupport.showsMessage(missing.getString(R.string.network_malfunction)));
        assertEquals(sent, server.requests.size());
    }

    @Test
    public void faresAddUpThePassengerMixOfTheChosenTicketType() {
        PlanRoute plan = tap(home(), R.id.home_planRoute);
        planTomorrow(plan, SAVIDOR, JERUSALEM, 8, 0);
        SearchResults results = results(plan);
        results.findViewById(R.id.calculatePriceBtn).performClick();
        TestSupport.idleFor(100);
        ActivityController<PriceActivity> controller = TestSupport.followIntent(results);
        PriceActivity price = controller.get();
        price.findViewById(R.id.ticketType).performClick();
        AlertDialog ticketTypes = ShadowAlertDialog.getLatestAlertDialog();
        // The ticket type is picked by its Hebrew label, exactly as the dialog lists it.
        shadowOf(ticketTypes).clickOnItem(Arrays.asList(shadowOf(ticketTypes).getItems()).indexOf("כרטיס בודד"));
        TestSupport.idleFor(100);

        price.findViewById(R.id.passengerCombo).performClick();
        TestSupport.idleFor(100);
        AlertDialog mix = ShadowAlertDialog.getLatestAlertDialog();
        ListView passengers = (ListView) shadowOf(mix).getView();
        // Rows 0, 0 and 2 add two passengers of the first kind and one of the third; with two
        // regular tickets and one senior ticket, the total is 14.0 + 14.0 + 7.0 = 35.0.
        for (int row : new int[]{0, 0, 2}) {
            passengers.getAdapter().getView(row, null, passengers).findViewById(R.id.plus_image).performClick();
        }
        mix.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idleFor(100);
        // 40 minutes: 6.0 + 0.2 a minute = 14.0 a regular ticket, a senior's half of it.
        assertEquals("35.0", ((TextView) price.findViewById(R.id.textView_total_number)).getText().toString());

        // Turning the device keeps the ticket type and its total.
        price = controller.recreate().get();
        assertEquals("35.0", ((TextView) price.findViewById(R.id.textView_total_number)).getText().toString());
        assertEquals("כרטיס בודד", ((TextView) price.findViewById(R.id.ticketType)).getText().toString());
    }

    @Test
    public void theCalendarIconAddsTheTrainWithAReminder() {
        // Both calendar permissions are granted up front, so the reminder path reaches the
        // provider instead of stopping at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        PlanRoute plan = tap(home(), R.id.home_planRoute);
        planTomorrow(plan, SAVIDOR, JERUSALEM, 8, 0);
        SearchResults results = results(plan);
        ListView list = results.findViewById(R.id.searchResultsList);
        // A device whose calendar provider answers no query does not stop the app.
        trains(results).getView(2, null, list).findViewById(R.id.iv_reminder_icon).performClick();
        TestSupport.idleFor(100);
        // Item 1 of the reminder dialog is the choice that gives the 10-minute reminder checked
        // below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        TestSupport.idleFor(100);

        // CalendarHost is registered for the calendar authority so that inserts land in its events
        // and reminders lists; the first tap above had no such provider.
        CalendarHost calendar = Robolectric.setupContentProvider(CalendarHost.class, CalendarContract.AUTHORITY);
        trains(results).getView(2, null, list).findViewById(R.id.iv_reminder_icon).performClick();
        TestSupport.idleFor(100);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        TestSupport.idleFor(100);

        // Only the second tap creates an event, and its title contains the 08:00 departure.
        assertEquals(1, calendar.events.size());
        assertTrue(calendar.events.get(0).getAsString(CalendarContract.Events.TITLE).contains("08:00"));
        assertEquals(Integer.valueOf(10), calendar.reminders.get(0).getAsInteger(CalendarContract.Reminders.MINUTES));
        assertEquals(results.getString(R.string.add_reminder_success_text, 10),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void historyKeepsFavouritesFirstAndRunsASearchAgain() throws Exception {
        HomePageActivity home = home();
        planTomorrow(tap(home, R.id.home_planRoute), SAVIDOR, JERUSALEM, 8, 0);
        PlanRoute second = tap(home, R.id.home_planRoute);
        planTomorrow(second, HAIFA, LOD, 9, 0);
        // The second search's results screen is kept so that a history pick can be delivered to it
        // later as a new intent.
        ActivityController<SearchResults> onTop = TestSupport.followIntent(second);
        TripHistoryActivity history = tap(home, R.id.home_goToHistory);
        ListView trips = history.findViewById(R.id.historyList);
        // History lists the newest search first, so the second, Haifa search is at index 0.
        assertEquals(HAIFA, ((TripHistoryNew) trips.getAdapter().getItem(0)).sourceStationId);

        // Marking the older Savidor trip as a favourite moves it ahead of the newer one and saves
        // the flag in the database.
        trips.getAdapter().getView(1, null, trips).findViewById(R.id.favoriteCheck).performClick();
        TripHistoryNew first = (TripHistoryNew) trips.getAdapter().getItem(0);
        assertEquals(SAVIDOR, first.sourceStationId);
        assertTrue(TrainApp.sDatabaseHelper.getGenericDao(TripHistoryNew.class).queryForId(first.id).isFavorite);

        trips.performItemClick(trips.getAdapter().getView(0, null, trips), 0, 0);
        Intent search = shadowOf(history).getNextStartedActivity();
        assertEquals(SearchResults.class.getName(), search.getComponent().getClassName());
        assertEquals(SAVIDOR, search.getStringExtra("sourceStationId"));
        assertEquals(JERUSALEM, search.getStringExtra("destinationStationId"));
        // The intent carries the stored stations and a history flag set to true.
        assertTrue(search.getBooleanExtra("history", false));

        // Picked while the results are on top, the trip's search is the one run again.
        onTop.newIntent(search);
        assertEquals(SAVIDOR, shadowOf(onTop.get()).getNextStartedActivity().getStringExtra("sourceStationId"));
    }

    @Test
    public void aStationTappedOnTheMapBecomesTheOrigin() {
        PlanRoute plan = tap(home(), R.id.home_goToMap);
        WebView map = plan.findViewById(R.id.webView1);
        assertEquals(Configuration.getMapWebViewUrl(), shadowOf(map).getLastLoadedUrl());
        // The map screen opens with its instruction dialog fragment added under the tag
        // MapInstructionDialog.
        assertTrue(plan.getSupportFragmentManager().findFragmentByTag("MapInstructionDialog") != null);

        shadowOf(map).getWebViewClient().shouldOverrideUrlLoading(map, "station://" + LOD + "1");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        TestSupport.idleFor(100);
        assertEquals("javascript:StartPoint('s_" + LOD + "1')", shadowOf(map).getLastLoadedUrl());
        assertEquals(TrainApp.getTrainManagerInstance().getStationById(LOD).getStationNameLocalized(),
                ((TextView) plan.findViewById(R.id.chooseSourceStation)).getText().toString());
    }
}
