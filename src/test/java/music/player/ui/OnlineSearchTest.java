/*
 * Drives the Search tab of the launched host through its search box, result list and options
 * dialog, with HTTP answered by the local music services server that setUp starts. Each test
 * launches through launch, which can write the search_engines preference first. Every helper that
 * acts calls AppHost.settle before anything is read back. Checks go through online.tracks, the
 * list's adapter and footer, and Robolectric's toast, dialog, connectivity and download-manager
 * shadows. They also use the server's request counts and the files written under
 * MainActivity2.musicDir.
 */
package music.player.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.goitres.groms.harping.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import app.media.AppInitializer;
import app.media.ConfigUtils;
import app.media.MainActivity2;
import app.media.PleerSearch;
import app.media.SongSearchTask;
import app.media.Track;
import app.media.TrackStore;
import app.media.host.AppHost;
import stubs.MusicServicesStub;

/**
 * The Search tab in the host: searching, paging, filtering, and the options button's download and
 * delete, against the stand-in services.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineSearchTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private MainActivity2 host;
    private OnlineActivity online;

    @Before
    public void setUp() throws Exception {
        MusicServicesStub.start();
        // activeActivities is static, so it outlives each test's activity; clearing it keeps
        // activities from an earlier test out of this one. start only opens the server on its
        // first call, so repeating it here is cheap.
        MainActivity2.activeActivities.clear();
    }

    /**
     * engines is a JSON array string written to search_engines before launch; null leaves the
     * preference as it is. The casts assume launch lands on MainActivity2 with the Search tab
     * current, and they throw otherwise.
     */
    private void launch(String engines) throws Exception {
        if (engines != null) {
            ConfigUtils.getPreferences(context).edit().putString("search_engines", engines).commit();
        }
        host = (MainActivity2) AppHost.launch();
        online = (OnlineActivity) host.getCurrentActivity();
    }

    private void submit(String query) throws Exception {
        // Passing true submits the query as the search box's submit would; settle then runs before
        // any test reads the results.
        online.searchView.setQuery(query, true);
        AppHost.settle();
    }

    private ListView list() {
        return (ListView) online.findViewById(R.id.list_tracks);
    }

    /**
     * tv_loading is looked up inside the list itself, so this reads the footer row that also
     * carries the No More Data text.
     */
    private String footer() {
        return ((TextView) list().findViewById(R.id.tv_loading)).getText().toString();
    }

    private ArrayList<String> titles() {
        ArrayList<String> titles = new ArrayList<String>();
        for (Track t : online.tracks) {
            titles.add(t.title);
        }
        return titles;
    }

    /** Lays the list out tall enough for its footer to show, which asks for the next page. */
    private void scrollToFooter() throws Exception {
        ListView list = list();
        // The list is made 8000 pixels tall, far more than the few rows these searches return, so
        // layout reaches the footer row.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
        AppHost.settle();
    }

    /** Presses the options button of the first row of the list. */
    private static void pressOptions(ListView list) throws Exception {
        // getView builds a fresh row for position 0 outside the list's own layout, so the click
        // reaches that row's listener with no scrolling needed.
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.btn_download).performClick();
        AppHost.settle();
    }

    private void confirmOptions() throws Exception {
        // Uses the latest dialog Robolectric recorded, so it must follow the call that opened the
        // options dialog; with no dialog shown this throws.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle();
    }

    private DownloadManager.Request lastRequest() {
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The shadow keeps enqueued requests by id, and host.downloadId is read on each call, so
        // this returns whichever request the host enqueued last.
        return shadowOf(manager).getRequest(host.downloadId);
    }

    @Test
    public void searchShowsRowsAndPagesOnIntoTheNextEngine() throws Exception {
        launch(null);
        submit("summer");
        // The four hits come back from Jamendo first. The adapter counts one row more than the
        // tracks, and that extra row is the footer read by footer().
        assertEquals(4, online.tracks.size());
        assertEquals("jamendo", online.tracks.get(0).source);
        assertEquals(5, list().getAdapter().getCount());
        assertEquals("summer", AppInitializer.getQuery(online));

        // Jamendo's second page is empty, so SoundCloud's first page follows.
        scrollToFooter();
        assertEquals(8, online.tracks.size());
        assertEquals("sound_cloud", online.tracks.get(4).source);

        // A query with no hits still sets the footer, while the eight tracks from the previous
        // search stay in online.tracks.
        submit("nothing like this");
        assertEquals("No More Data", footer());
        assertEquals(8, online.tracks.size());
    }

    @Test
    public void aNewSearchPagesAgainAtTheSameLength() throws Exception {
        // With SoundCloud as the only engine, one scroll exhausts harbour. The rain part checks
        // that a fresh search resets paging: after it, a scroll costs exactly one more tracks.json
        // request (requests + 1), instead of being treated as already finished.
        launch("[\"soundcloud\"]");
        submit("harbour");
        scrollToFooter();
        assertEquals("No More Data", footer());
        submit("rain");
        assertEquals(3, online.tracks.size());
        int requests = MusicServicesStub.requestCount("api.soundcloud.com/tracks.json");
        scrollToFooter();
        assertEquals(requests + 1, MusicServicesStub.requestCount("api.soundcloud.com/tracks.json"));
    }

    @Test
    public void offlineSaysNotConnectedAndASearchIntentLoadsItsQuery() throws Exception {
        launch(null);
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Robolectric reports no active network once this is set to null; the original NetworkInfo
        // was saved above so it can be restored.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        submit("summer");
        assertEquals(online.getString(R.string.not_connected), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, online.findViewById(R.id.tv_no_result).getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // This is how a search arrives from outside the tab. Its three hits also hide the
        // no-result view left by the offline search.
        online.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "velvet ferns"));
        AppHost.settle();
        assertEquals(3, online.tracks.size());
        assertEquals(View.GONE, online.findViewById(R.id.tv_no_result).getVisibility());

        // typing shows suggestions; tapping one searches for it
        online.searchView.setQuery("rain", false); // also in "Northbound Train"
        AppHost.settle();
        // Passing false only types into the box, so these three entries come from the suggestion
        // request, not from a search.
        assertEquals(3, online.searchView.getSuggestionsAdapter().getCount());
        // The SearchView's inner text box has the framework id search_src_text, looked up by name
        // because it is not in the app's R. Clicking position 1, the second suggestion, searches
        // for that title.
        AutoCompleteTextView box = online.searchView.findViewById(online.getResources().getIdentifier("search_src_text", "id", "android"));
        box.getOnItemClickListener().onItemClick(null, null, 1, 1);
        AppHost.settle();
        assertEquals("Rain on Glass Roofs", online.searchView.getQuery().toString());
        assertEquals("Rain on Glass Roofs", titles().get(0)); // then the same song from the next engines, paged in
    }

    @Test
    public void blacklistedTracksAndBlockedQueriesAreDropped() throws Exception {
        // Both lists are JSON array strings stored before launch. The blacklist entry is written
        // as artist, dash, title, and it removes that one song, leaving three of the four summer
        // hits.
        ConfigUtils.getPreferences(context).edit()
                .putString("dmca_blacklist", "[\"Mira Okonda - Summer Rain\"]")
                .putString("blocked_queries", "[\"forbidden\"]").commit();
        launch(null);
        submit("summer");
        assertEquals(3, online.tracks.size());
        assertFalse(titles().contains("Summer Rain"));

        // The query is blocked even though it only contains the blocked word. The Jamendo request
        // count is unchanged, so the blocked search is never sent there, yet the footer still
        // reports No More Data.
        int requests = MusicServicesStub.requestCount("api.jamendo.com");
        submit("forbidden summer");
        assertEquals("No More Data", footer());
        assertEquals(requests, MusicServicesStub.requestCount("api.jamendo.com"));
    }

    @Test
    public void optionsDownloadResolvesTheStreamAndStoresTheTrack() throws Exception {
        // With SoundCloud only, the first row is Harbour Lights from SoundCloud, so the download
        // goes through the SoundCloud stream lookup rather than a direct audio URL.
        launch("[\"soundcloud\"]");
        submit("harbour");
        pressOptions(list());
        confirmOptions();

        // The stream comes from SoundCloud's stream lookup.
        assertEquals("http://cf-media.sndcdn.com/101.mp3", shadowOf(lastRequest()).getUri().toString());
        // The target file is the title plus .mp3 under a Soundmusic folder. The avatar_ and
        // artwork_ PNGs in musicDir must hold data, so the image fetches completed.
        assertTrue(shadowOf(lastRequest()).getDestination().getPath().endsWith("/Soundmusic/Harbour Lights.mp3"));
        assertTrue(new File(MainActivity2.musicDir, "avatar_Harbour Lights.png").length() > 0);
        assertTrue(new File(MainActivity2.musicDir, "artwork_Harbour Lights.png").length() > 0);
        Track stored = TrackStore.getInstance(context).getLocalTracks().get(0);
        assertEquals("Harbour Lights", stored.title);
        assertTrue(stored.downloaded);

        // The Downloads tab lists it.
        MainActivity2.tabHost.setCurrentTab(1);
        AppHost.settle();
        assertEquals(1, ((ListView) host.getCurrentActivity().findViewById(R.id.my_recycler_view)).getAdapter().getCount());

        // Once its file is there, downloading it again is refused.
        MainActivity2.tabHost.setCurrentTab(0);
        // The test creates the file itself. Once a file with the track's name exists,
        // downloadTrack shows already_downloaded instead of enqueueing.
        assertTrue(new File(MainActivity2.musicDir, "Harbour Lights.mp3").createNewFile());
        host.downloadTrack(online.tracks.get(0));
        assertEquals(online.getString(R.string.already_downloaded), ShadowToast.getTextOfLatestToast());

        // pleer's link redirects to the file; a YouTube video asks the songs server.
        host.showTrackOptions(new PleerSearch().search("velvet+ferns").get(0));
        confirmOptions();
        assertEquals("http://s.pleer.net/audio/pl102.mp3", shadowOf(lastRequest()).getUri().toString());
        host.showTrackOptions(new SongSearchTask().search("glass+mountain").get(0));
        confirmOptions();
        assertEquals("http://r1.googlevideo.com/audio/vid107.mp3", shadowOf(lastRequest()).getUri().toString());
    }

    @Test
    public void optionsOfADownloadedTrackDeleteIt() throws Exception {
        launch(null);
        submit("orchard road");
        Track track = online.tracks.get(0);
        // downloadTrack stores the track and fetches its artwork, which is checked to exist; the
        // mp3 is created by hand, as in the previous test.
        host.downloadTrack(track);
        File file = new File(MainActivity2.musicDir, "Orchard Road.mp3");
        assertTrue(file.createNewFile());
        File artwork = new File(MainActivity2.musicDir, "artwork_Orchard Road.png");
        assertTrue(artwork.exists());

        MainActivity2.tabHost.setCurrentTab(1);
        AppHost.settle();
        ListView downloads = (ListView) host.getCurrentActivity().findViewById(R.id.my_recycler_view);
        // On the Downloads tab, the options button deletes without a confirming dialog. The mp3,
        // both images and the stored track are all gone afterwards.
        pressOptions(downloads);

        assertFalse(file.exists());
        assertFalse(artwork.exists());
        assertFalse(new File(MainActivity2.musicDir, "avatar_Orchard Road.png").exists());
        assertEquals(0, TrackStore.getInstance(context).getLocalTracks().size());
        // The adapter may be null once the last track is removed, which counts here as zero rows.
        assertEquals(0, downloads.getAdapter() == null ? 0 : downloads.getAdapter().getCount());
    }
}
