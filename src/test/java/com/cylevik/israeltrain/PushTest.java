/*
 * Robolectric tests of the app's push messaging. They check that a new Firebase token is stored
 * and registered with the server, and that incoming messages become system notifications and
 * entries in the app's message list. They also check that the inbox screen lists and deletes these
 * messages, and that a weekly train reminder is added and removed both in the app and in the
 * server's contact groups. Messages are passed straight to
 * MyNotificationService.onMessageReceived. Server-side effects are read from the server field that
 * AppTest provides, and TestSupport.waitFor polls until each effect appears.
 */
package com.cylevik.israeltrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cylevik.israeltrain.activities.HomePageActivity;
import com.cylevik.israeltrain.activities.NotificationsActivity;
import com.cylevik.israeltrain.activities.PlanRouteForNotifications;
import com.cylevik.israeltrain.activities.SearchResultsForNotifications;
import com.cylevik.israeltrain.activities.SettingsActivity;
import com.cylevik.israeltrain.adapters.trainsForNotificationa.TrainsInNotificationArrayAdapter;
import com.cylevik.israeltrain.app.TrainApp;
import com.cylevik.israeltrain.models.TrainForNotificationObj;
import com.cylevik.israeltrain.notifications.MyNotificationService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class PushTest extends AppTest {

    /**
     * Under Robolectric the application is the app's TrainApp, which holds the message list and
     * the subscribed-train list that these tests inspect.
     */
    private static TrainApp app() {
        return (TrainApp) RuntimeEnvironment.getApplication();
    }

    /** The push service handing the app a message with a notification, as Firebase does. */
    private static void receive(String title, String body) {
        // RemoteMessage reads the gcm.n. keys as the notification part, so this bundle arrives as
        // a notification with a title and body, unlike the data-only bundles used later.
        Bundle bundle = new Bundle();
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.title", title);
        bundle.putString("gcm.n.body", body);
        Robolectric.setupService(MyNotificationService.class).onMessageReceived(new RemoteMessage(bundle));
        // Lets the work queued by the service run, so the caller's assertions see the stored
        // message and any dialog it shows.
        TestSupport.idleFor(100);
    }

    @Test
    public void aNewTokenIsStoredAndRegisteredWithThePushServer() {
        Robolectric.setupService(MyNotificationService.class).onNewToken("token-1");
        // The token is stored locally as soon as onNewToken returns, under key fb of the _
        // preferences; the server registration is checked only after waiting, because it arrives
        // later.
        assertEquals("token-1", app().getSharedPreferences("_", Context.MODE_PRIVATE).getString("fb", null));
        TestSupport.waitFor(() -> !server.pushRegistrations.isEmpty());
        // The server records each registration as a map, and its key t holds the token that was
        // sent.
        assertEquals("token-1", server.pushRegistrations.get(0).get("t"));
    }

    @Test
    public void aMessageIsNotifiedKeptAndShownAndIgnoredWhenTurnedOff() {
        HomePageActivity home = home();
        receive("Delays", "Trains to Lod run late");
        assertEquals("Delays", app().getMessageFromMessageArray().get(0).getTitle());
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one system notification is posted, and because home is open the body also
        // appears on screen.
        assertEquals(1, shadowOf(notifications).size());
        assertTrue(TestSupport.showsMessage("Trains to Lod run late"));
        receive("Works", "Platform 4 closed");
        // The notification's content intent is what a tap would send, and its saved intent is
        // replayed into a new HomePageActivity. ShadowDialog.reset clears the earlier dialog, so
        // the next check sees only what this launch shows.
        Intent tapped = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        ShadowDialog.reset();
        Robolectric.buildActivity(HomePageActivity.class, tapped).setup();
        assertTrue(TestSupport.showsMessage("Platform 4 closed"));

        // A data-only message takes its title and body by their keys; one with a single value is
        // passed over.
        Bundle data = new Bundle();
        data.putString("title", "Strike");
        data.putString("body", "No trains tomorrow");
        data.putString("link", "https://www.train-operator.example/updates");
        Robolectric.setupService(MyNotificationService.class).onMessageReceived(new RemoteMessage(data));
        // Index 2 comes after the two notification messages received above, so the data-only
        // message is added at the end of the list.
        assertEquals("Strike", app().getMessageFromMessageArray().get(2).getTitle());
        assertEquals("No trains tomorrow", app().getMessageFromMessageArray().get(2).getMessage());
        // A bundle that carries only a body is dropped, and the list still holds three entries.
        Bundle single = new Bundle();
        single.putString("body", "Platform 2 closed");
        Robolectric.setupService(MyNotificationService.class).onMessageReceived(new RemoteMessage(single));
        assertEquals(3, app().getMessageFromMessageArray().size());

        // With notifications turned off in the app, a push changes neither the kept list nor the
        // posted notifications, whose count stays at 1.
        app().setIsNotificationEnable(false);
        receive("Cancelled", "No trains on Friday");
        assertEquals(3, app().getMessageFromMessageArray().size());
        assertEquals(1, shadowOf(notifications).size());
    }

    @Test
    public void theInboxListsDeletesAndShowsWhenEmpty() {
        HomePageActivity home = home();
        receive("Delays", "Trains to Lod run late");
        NotificationsActivity inbox = tap(home, R.id.home_goToNotificationsMessages);
        ListView messages = inbox.findViewById(R.id.notificationMessagesLV);
        // One received message gives one row; getView with a null convert view builds the row as
        // the list itself would.
        assertEquals(1, messages.getAdapter().getCount());
        View row = messages.getAdapter().getView(0, null, messages);
        assertEquals("Delays", ((TextView) row.findViewById(R.id.NotificationHeadline)).getText().toString());

        // Deleting from the row removes the message from the app's list and not only from the
        // adapter, and the empty list makes the inbox show its empty-state layout.
        row.findViewById(R.id.NotificationDelete).performClick();
        TestSupport.idleFor(100);
        assertEquals(0, app().getMessageFromMessageArray().size());
        assertEquals(View.VISIBLE, inbox.findViewById(R.id.RL_ofEmptyScreen).getVisibility());
    }

    @Test
    public void aWeeklyTrainIsSubscribedAndRemovedOnBothSides() throws Exception {
        // The server keys contact groups by this ANDROID_ID, as the lookup of device-1 below
        // relies on, so the id is fixed before any subscribing.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        SettingsActivity settings = tap(home(), R.id.home_goToNotifications);
        settings.findViewById(R.id.addTrainNotification).performClick();
        TestSupport.idleFor(100);
        ActivityController<PlanRouteForNotifications> controller = TestSupport.followIntent(settings);
        PlanRouteForNotifications plan = controller.get();
        plan.findViewById(R.id.chooseSourceStation).performClick();
        RoutesTest.pickStation(RoutesTest.SAVIDOR);
        plan.findViewById(R.id.chooseDestinationStation).performClick();
        RoutesTest.pickStation(RoutesTest.JERUSALEM);
        plan.findViewById(R.id.chooseDate).performClick();
        // In this planner the date button opens a weekday picker rather than a date picker, and
        // Monday is stored as day 2, as asserted further down.
        ShadowDialog.getLatestDialog().findViewById(R.id.monday).performClick();
        plan.findViewById(R.id.chooseTime).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(8, 0);
        time.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idleFor(10);
        // Turning the device keeps the chosen stations, weekday and time.
        plan = controller.recreate().get();
        plan.findViewById(R.id.button_calculate_route).performClick();
        TestSupport.idleFor(100);

        SearchResultsForNotifications results = TestSupport.<SearchResultsForNotifications>followIntent(plan).get();
        ListView trains = results.findViewById(R.id.notificationTrainsList);
        TestSupport.waitFor(() -> trains.getAdapter() != null);
        // From an hour before the chosen time to the day's last train: 07:00 to 22:30, every half hour.
        assertEquals(32, trains.getAdapter().getCount());
        // Position 2 is the 08:00 train: rows run every half hour from 07:00, so index 0 is 07:00,
        // index 1 is 07:30 and index 2 is 08:00, which the stored hour confirms.
        trains.performItemClick(trains.getAdapter().getView(2, null, trains), 2, 2);
        // The subscription is stored only after waiting, and its group number must also be among
        // the server's groups for device-1, so the app and the server agree.
        TestSupport.waitFor(() -> !app().getTrainToNotificationArray().isEmpty());
        assertEquals("08:00:00", app().getTrainToNotificationArray().get(0).getHour());
        assertEquals("2", app().getTrainToNotificationArray().get(0).getDay());
        String group = app().getTrainToNotificationArray().get(0).getGroupNumber();
        assertTrue(server.contactGroups.get("device-1").contains(group));

        // After subscribing, the results screen leads back to settings, whose list now holds the
        // one subscribed train.
        SettingsActivity updated = TestSupport.<SettingsActivity>followIntent(results).get();
        ListView subscribed = updated.findViewById(R.id.notificationTrainRecyclerView);
        assertEquals(1, subscribed.getAdapter().getCount());
        subscribed.getAdapter().getView(0, null, subscribed).findViewById(R.id.remove).performClick();
        // In the removal dialog the neutral button is the confirmation, and removing clears both
        // the app's list and the device's groups on the server.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        TestSupport.waitFor(() -> app().getTrainToNotificationArray().isEmpty());
        assertTrue(server.contactGroups.get("device-1").isEmpty());

        // Two rows deleted before the server answers the first leave neither list holding one.
        app().addTrainToNotificationArray(new TrainForNotificationObj("101", RoutesTest.SAVIDOR, RoutesTest.JERUSALEM, "08:00:00", "2", "g1"));
        app().addTrainToNotificationArray(new TrainForNotificationObj("103", RoutesTest.SAVIDOR, RoutesTest.JERUSALEM, "09:00:00", "2", "g2"));
        // A fresh settings screen is built so that its adapter holds the two trains added straight
        // to the app's list, with no server call made for them.
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TrainsInNotificationArrayAdapter rows = (TrainsInNotificationArrayAdapter) ((ListView) again.findViewById(R.id.notificationTrainRecyclerView)).getAdapter();
        // Counting requests before the first delete lets the loop below wait, for at most 200
        // tries of 10 ms, until that delete has reached the server.
        int sent = server.requests.size();
        rows.DeleteTrainNotificationToServer("device-1", "g1", rows.getItem(0), 0);
        for (int i = 0; i < 200 && server.requests.size() == sent; i++) {
            Thread.sleep(10);
        }
        // The pause keeps the first delete pending when the second one starts, and the second
        // still passes position 1, the row's position before any removal.
        Thread.sleep(300);
        rows.DeleteTrainNotificationToServer("device-1", "g2", rows.getItem(1), 1);
        // Both rows must leave the adapter, and once the remaining answers are handled, the app's
        // list as well, so that neither removal undoes the other.
        TestSupport.waitFor(() -> rows.getCount() == 0);
        TestSupport.idleFor(500);
        assertTrue(app().getTrainToNotificationArray().isEmpty());
    }
}
