/*
 * Checks the two news screens against the replacement server. Service updates are listed and one
 * is opened as an article. The three RSS feeds are merged into one list, each item marked by its
 * feed's icon. A broken feed is reported to the user.
 */
package com.cylevik.israeltrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cylevik.israeltrain.activities.NewsActivity;
import com.cylevik.israeltrain.activities.ShowArticle;
import com.cylevik.israeltrain.activities.TrainNews;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class NewsTest extends AppTest {

    @Test
    public void serviceUpdatesAreListedAndOneOpens() {
        TrainNews news = Robolectric.buildActivity(TrainNews.class,
                new Intent(RuntimeEnvironment.getApplication(), TrainNews.class)).setup().get();
        ListView updates = news.findViewById(R.id.newsListView);
        // The adapter is set only once the background load finishes, so its appearance is the
        // signal to go on.
        TestSupport.waitFor(() -> updates.getAdapter() != null);
        assertEquals(2, updates.getAdapter().getCount());
        TextView first = updates.getAdapter().getView(0, null, updates).findViewById(R.id.newsDetails);
        assertEquals("עבודות תשתית בתחנת לוד: הרציף 4 סגור", first.getText().toString());

        // Clicking the first update opens ShowArticle, whose web view must have been loaded with
        // that update's text.
        updates.performItemClick(first, 0, 0);
        ShowArticle article = TestSupport.<ShowArticle>followIntent(news).get();
        assertTrue(shadowOf((android.webkit.WebView) article.findViewById(R.id.description))
                .getLastLoadDataWithBaseURL().data.contains("הרציף 4 סגור"));
    }

    @Test
    public void theThreeFeedsAreMergedWithTheirSourceIcons() {
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewsActivity.class)).setup().get();
        ListView items = news.findViewById(R.id.newsList);
        TestSupport.waitFor(() -> items.getAdapter() != null);
        // Five items in feed order: two from the first feed, one from the second and two from the
        // third, which each row's icon shows.
        assertEquals(5, items.getAdapter().getCount());
        int[] icons = {R.drawable.ynet_icon, R.drawable.ynet_icon, R.drawable.globes_icon, R.drawable.mako_icon, R.drawable.mako_icon};
        for (int i = 0; i < icons.length; i++) {
            ImageView source = items.getAdapter().getView(i, null, items).findViewById(R.id.newsSource);
            // getCreatedFromResId tells which drawable resource the row's icon was made from.
            assertEquals(icons[i], shadowOf(source.getDrawable()).getCreatedFromResId());
        }
        assertEquals("Rail budget for next year approved",
                ((TextView) items.getAdapter().getView(2, null, items).findViewById(R.id.articleTitle)).getText().toString());
    }

    @Test
    public void aFeedThatFailsToParseIsReported() {
        // One feed's reply is cut off inside an element, so parsing it fails.
        server.overrides.put("rcs.mako.co.il/rss/MainSliderRss.xml", "<rss><channel><item><title>cut off");
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewsActivity.class)).setup().get();
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertNotNull(ShadowToast.getTextOfLatestToast());
        // The whole load fails: the list gets no adapter at all, not even the other two feeds'
        // items, and a toast is shown instead.
        assertEquals(null, ((ListView) news.findViewById(R.id.newsList)).getAdapter());
    }
}
