/*
 * Walks the browse path through real activities against the server process: category list, ragas,
 * tracks, now-playing start, and settings pages. Each test reaches the ragas of category 2 through
 * insomniaRagas, then follows started intents with TestSupport.next, which builds the activity
 * each tap started. Network fetches run off the main thread, so results are awaited with waitFor.
 * Failure paths turn the network off or stop the server and check the toast text and that no
 * activity was started.
 */
package com.lansafen;

import static com.lansafen.TestSupport.next;
import static com.lansafen.TestSupport.rows;
import static com.lansafen.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.ListView;

import com.lansafen.sdk.PiluSDK;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Categories, ragas, tracks and settings, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    /**
     * Compared exactly with the toast text, so spacing and punctuation must match.
     */
    private static final String OFFLINE = "Please connect your device to network and please try again.";

    @Before
    public void startServer() throws Exception {
        // Does nothing if the server already runs, so only the first test pays the start-up cost;
        // the @AfterClass method stops it once.
        TestSupport.startServer();
        // The splash initializes the SDK before any screen that uses it.
        PiluSDK.getInstance().initializeSDK(RuntimeEnvironment.getApplication());
    }

    @AfterClass
    public static void stopServer() throws Exception {
        TestSupport.stopServer();
    }

    /**
     * The category, raga, track and settings screens all use the same list_view id.
     */
    private static ListView list(android.app.Activity screen) {
        return (ListView) screen.findViewById(R.id.list_view);
    }

    /** Category 2, Insomnia, tapped on the category list. */
    private static SubCategoriesListActivity insomniaRagas() {
        CategoryListActivity categories = Robolectric.setupActivity(CategoryListActivity.class);
        // Eleven rows, one per entry of CATEGORY_TITLES, with Insomnia second.
        assertEquals(11, rows(list(categories)).size());
        assertEquals("Insomnia", rows(list(categories)).get(1));
        // Position 1 gives category 2; next then asserts the started class and builds it from that
        // intent.
        shadowOf(list(categories)).performItemClick(1);
        return next(SubCategoriesListActivity.class);
    }

    @Test
    public void categoryTapListsItsRagas() {
        SubCategoriesListActivity ragas = insomniaRagas();
        // The id handed on is position 1 + 1 = 2, and the screen titles itself after the category.
        assertEquals(2, ragas.getIntent().getIntExtra("category_id", 0));
        assertEquals("Insomnia", ragas.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("Bageshree", "Darbari Kanada", "MalKauns", "Abhogi"), rows(list(ragas)));
    }

    @Test
    public void ragaTapListsTheServersTracksAndATrackTapOpensNowPlaying() throws Exception {
        // The third raga row, MalKauns; the asserts below show that it maps to subcategory 6.
        shadowOf(list(insomniaRagas())).performItemClick(2);
        TrackListActivity tracks = next(TrackListActivity.class);
        assertEquals(2, tracks.getIntent().getIntExtra("category_id", 0));
        assertEquals(6, tracks.getIntent().getIntExtra("subcategory_id", 0));
        // The tracks arrive from a background fetch, so the adapter is only set later; waitFor
        // idles the main looper until then.
        waitFor(() -> list(tracks).getAdapter() != null);
        assertEquals(Arrays.asList("MalKauns - Alaap", "MalKauns - Gat"), rows(list(tracks)));

        shadowOf(list(tracks)).performItemClick(1);
        // Tapping the second track passes its list position, 1, to the now-playing screen.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .getIntExtra("track_position", -1));
    }

    @Test
    public void offlineRagaAndTrackTapsOnlyToast() throws Exception {
        SubCategoriesListActivity ragas = insomniaRagas();
        shadowOf(list(ragas)).performItemClick(0);
        TrackListActivity tracks = next(TrackListActivity.class);
        waitFor(() -> list(tracks).getAdapter() != null);
        // The network goes off only after the track list has loaded, so both taps below meet the
        // offline check rather than a pending fetch.
        shadowOf((ConnectivityManager) tracks.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setDefaultNetworkActive(false);

        // The raga screen is still alive in the test, so it can be tapped again from here.
        shadowOf(list(ragas)).performItemClick(0);
        assertEquals(OFFLINE, ShadowToast.getTextOfLatestToast());
        // Cleared so that the next assertion cannot pass on the toast from the first tap.
        ShadowToast.reset();
        shadowOf(list(tracks)).performItemClick(0);
        assertEquals(OFFLINE, ShadowToast.getTextOfLatestToast());
        // The earlier next call consumed the only started intent, so null proves that neither
        // offline tap started anything.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aServerErrorWhileFetchingTracksToasts() throws Exception {
        SubCategoriesListActivity ragas = insomniaRagas();
        // With the server stopped, the fetch fails with a refused connection, which the track
        // screen turns into the toast below.
        TestSupport.stopServer();
        shadowOf(list(ragas)).performItemClick(0);
        next(TrackListActivity.class);
        waitFor(() -> "Unable to fetch tracks. Please try again later.".equals(ShadowToast.getTextOfLatestToast()));
        // Should an assertion fail first, the next @Before still restarts the server, because
        // stopServer cleared the handle.
        TestSupport.startServer();
    }

    @Test
    public void settingsOpensTermsOfUsageAndAboutUs() throws Exception {
        // Settings is reached from the raga screen's menu, which shows that screen offers the same
        // menu item.
        shadowOf(insomniaRagas()).clickMenuItem(R.id.action_settings);
        SettingsActivity settings = next(SettingsActivity.class);
        String[] titles = { "Terms of Usage", "About Us" };
        String[] pages = { "index.html", "about_us.html" };
        for (int i = 0; i < 2; i++) {
            shadowOf(list(settings)).performItemClick(i);
            TermsUsageActivity page = next(TermsUsageActivity.class);
            assertEquals(i + 1, page.getIntent().getIntExtra("identifier", 0));
            assertEquals(titles[i], page.getSupportActionBar().getTitle());
            // Row i loads its page from the app's assets, with identifier i + 1.
            assertEquals("file:///android_asset/" + pages[i],
                    shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
            // open throws if the asset is absent, so this also proves that the loaded page exists.
            page.getAssets().open(pages[i]).close();
        }
    }
}
