/*
 * Checks the navigation drawer, the language switch and the home station screen, each starting
 * from the home screen the app reaches after its splash.
 */
package com.cylevik.israeltrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import com.cylevik.israeltrain.activities.HomePageActivity;
import com.cylevik.israeltrain.activities.HomeStationActivity;
import com.cylevik.israeltrain.activities.SettingsActivity;
import com.cylevik.israeltrain.activities.TripHistoryActivity;
import com.cylevik.israeltrain.app.TrainApp;
import com.cylevik.israeltrain.utils.Language;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class NavigationTest extends AppTest {

    @Test
    public void drawerHasARowPerHebrewEntryAndOpensItsScreen() {
        HomePageActivity home = home();
        ListView drawer = home.findViewById(R.id.left_drawer);
        // In Hebrew the drawer has 11 rows, and row 5 opens the trip history; in English, in the
        // next test, it has 9.
        assertEquals(11, drawer.getAdapter().getCount());
        tapDrawerRow(home, 5);
        assertEquals(TripHistoryActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void switchingLanguageBringsTheScreensBackInEnglish() {
        SettingsActivity settings = tap(home(), R.id.home_goToNotifications);
        settings.findViewById(R.id.switchLanguage).performClick();
        TestSupport.idleFor(100);
        // Item 1 of the language dialog is English, as the assertions after it show; settings then
        // starts a fresh home screen, which followIntent builds.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        TestSupport.idleFor(100);

        assertEquals(Language.ENGLISH, TrainApp.getLanguage());
        HomePageActivity home = TestSupport.<HomePageActivity>followIntent(settings).get();
        assertEquals(9, ((ListView) home.findViewById(R.id.left_drawer)).getAdapter().getCount());
        assertEquals("Plan a route", ((Button) home.findViewById(R.id.home_planRoute)).getText().toString());
        // Station names follow the language too, so station 300 now reads Lod.
        assertEquals("Lod", TrainApp.getTrainManagerInstance().getStationById("300").getStationNameLocalized());
    }

    @Test
    public void homeStationIsSavedAndTakeMeHomeThenPlansTheRoute() {
        HomePageActivity home = home();
        // A station with no name in the app's language is left out of the sorted picker.
        TrainApp.getTrainManagerInstance().getStationById(RoutesTest.LOD).setDescriptionHe(null);
        HomeStationActivity homeStation = tap(home, R.id.home_goToHomeStation);
        homeStation.findViewById(R.id.changeStationBtn).performClick();
        AlertDialog stations = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] names = shadowOf(stations).getItems();
        // Seven named stations remain, and each name must sort strictly after the one before, so
        // no name appears twice.
        assertEquals(7, names.length);
        for (int i = 1; i < names.length; i++) {
            assertTrue(names[i - 1].toString().compareTo(names[i].toString()) < 0);
        }
        shadowOf(stations).clickOnItem(0);
        // The chosen station's name becomes the button text, which is the value compared after
        // reopening.
        String chosen = ((Button) homeStation.findViewById(R.id.changeStationBtn)).getText().toString();
        homeStation.findViewById(R.id.saveHomeStationBtn).performClick();
        TestSupport.idleFor(100);
        // Saving asks for confirmation; the positive button stores the station and finishes the
        // screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idleFor(100);

        assertTrue(homeStation.isFinishing());
        // Drawer row 2 reopens the home station screen, which must show the saved station.
        tapDrawerRow(home, 2);
        HomeStationActivity reopened = TestSupport.<HomeStationActivity>followIntent(home).get();
        assertEquals(chosen, ((Button) reopened.findViewById(R.id.changeStationBtn)).getText().toString());

        // With a home station saved, the home screen's button no longer opens that screen but
        // starts a view intent for a web page.
        home.findViewById(R.id.home_goToHomeStation).performClick();
        Intent planOnSite = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, planOnSite.getAction());
        assertEquals("https://www.train-operator.example/he", planOnSite.getDataString());
    }
}
