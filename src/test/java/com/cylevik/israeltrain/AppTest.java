package com.cylevik.israeltrain;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.cylevik.israeltrain.activities.HomePageActivity;
import com.cylevik.israeltrain.activities.Splash;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import replacement.ReplacementServer;

/** A test that starts the app against the replacement server and works from its screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected ReplacementServer server;

    @Before
    public void startServer() throws Exception {
        server = new ReplacementServer().start();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        TestSupport.endProcess();
    }

    /** Starts the app at Splash and returns the home screen it reaches. */
    protected HomePageActivity home() {
        Splash splash = TestSupport.startSplash().get();
        TestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return TestSupport.<HomePageActivity>followIntent(splash).get();
    }

    /** Taps the view and builds the screen it opens. */
    protected static <T extends Activity> T tap(Activity on, int viewId) {
        on.findViewById(viewId).performClick();
        TestSupport.idleFor(100);
        return TestSupport.<T>followIntent(on).get();
    }

    /** Taps a row of the navigation drawer. */
    protected static void tapDrawerRow(Activity on, int row) {
        ListView list = on.findViewById(R.id.left_drawer);
        View rowView = list.getAdapter().getView(row, null, list);
        list.performItemClick(rowView, row, row);
        TestSupport.idleFor(100);
    }
}
