/*
 * Robolectric tests that open the app's informational screens from the home activity and check
 * what each one shows or launches. They cover the About page's web view and its dial intent, the
 * web views of the Facebook, next-station and in-app message screens, and the chooser or view
 * intents that send outside links to a browser. Each test starts from home(), moves on with tap or
 * tapDrawerRow from AppTest, and reads results through Robolectric shadows instead of rendered
 * screens.
 */
package com.cylevik.israeltrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.WebView;

import com.cylevik.israeltrain.activities.About;
import com.cylevik.israeltrain.activities.FacebookActivity;
import com.cylevik.israeltrain.activities.HomePageActivity;
import com.cylevik.israeltrain.activities.InAppMessageActivity;
import com.cylevik.israeltrain.activities.NextStationActivity;
import com.cylevik.israeltrain.config.Configuration;
import com.cylevik.israeltrain.utils.Language;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PagesTest extends AppTest {

    /**
     * Returns the URL last passed to the WebView with this id, as its Robolectric shadow recorded
     * it; no page is fetched or rendered.
     */
    private static String loadedUrl(android.app.Activity activity, int webViewId) {
        return shadowOf((WebView) activity.findViewById(webViewId)).getLastLoadedUrl();
    }

    @Test
    public void aboutFromTheDrawerShowsItsPageAndDialsTheServiceCentre() {
        HomePageActivity home = home();
        // Row 10 is the drawer row this test expects to open About; followIntent then builds that
        // activity from the intent home started.
        tapDrawerRow(home, 10);
        About about = TestSupport.<About>followIntent(home).get();
        assertEquals(Configuration.getAboutPageUrl(Language.HEBREW), loadedUrl(about, R.id.webViewAbout));

        // Clicking through the shadow runs the activity's options-item handling without showing a
        // menu, and the dial intent it starts is read back next.
        shadowOf(about).clickMenuItem(R.id.menu_call);
        Intent dial = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + Configuration.getCallCenterPhone(), dial.getDataString());
    }

    @Test
    public void webPagesLoadInTheirScreens() {
        HomePageActivity home = home();
        assertEquals("https://m.facebook.com/irail?fref=", loadedUrl(tap(home, R.id.home_goToFacebook), R.id.webView_facebook));
        NextStationActivity next = tap(home, R.id.home_goToNextStation);
        assertEquals("http://nextstation.example/", loadedUrl(next, R.id.webView));
        // A mail link on a device with no mail app leaves the page open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        WebView page = next.findViewById(R.id.webView);
        // The client reports the link as handled, so the web view does not load it itself, and the
        // activity must stay open even though the launch failed.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "mailto:service@example.com"));
        assertFalse(next.isFinishing());

        // InAppMessageActivity takes the page to show from the WEB_URL_KEY extra, so it is built
        // straight from an intent carrying one.
        Intent message = new Intent(RuntimeEnvironment.getApplication(), InAppMessageActivity.class)
                .putExtra(InAppMessageActivity.WEB_URL_KEY, "http://www.train-operator.example/messages/1");
        InAppMessageActivity inApp = Robolectric.buildActivity(InAppMessageActivity.class, message).setup().get();
        assertEquals("http://www.train-operator.example/messages/1", loadedUrl(inApp, R.id.wvInAppMessageWebView));
    }

    @Test
    public void outsideLinksOpenTheBrowserOnTheirAddresses() throws Exception {
        // Registers an activity whose filter accepts default, browsable http and https views, so
        // that view intents for web addresses resolve to something in the test's package manager.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataType("text/html");
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, filter);
        HomePageActivity home = home();

        // The ticket and price-reform buttons wrap their view intent in a chooser, so the address
        // is read from its EXTRA_INTENT; the train-updates button below starts the view intent
        // directly.
        home.findViewById(R.id.home_goToTicketPurchaseWebSite).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Configuration.getTicketPurchaseUrl(), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());

        home.findViewById(R.id.home_goToPriceReformWebSite).performClick();
        chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Configuration.getPricePolicyReformWebSiteUrl(), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());

        home.findViewById(R.id.home_goToTrainUpdates).performClick();
        assertEquals("https://www.train-operator.example/updates", shadowOf(home).getNextStartedActivity().getDataString());
    }
}
