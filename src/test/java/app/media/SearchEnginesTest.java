/*
 * Checks the search engines and AdsInitializer, which rotates among them. An engine's search reads
 * the page to fetch from its pageIndex field, so page sets that field before every call, as
 * AdsInitializer does. The engine tests read track fields, how paging ends (null or an empty list)
 * and that page 1 again starts a fresh search. The parser checks feed failing answers straight
 * from strings. The loader tests write engine names and page limits into the preferences, rebuild
 * AdsInitializer, and swap in the counting Engine so its rotation can be traced title by title.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;

import stubs.MusicServicesStub;

/**
 * Each engine against the stand-in services (its answer, its paging, a fresh search), each parser
 * on a failing answer, and AdsInitializer's choice of engines, rotation, page limits and failures.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchEnginesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        MusicServicesStub.start();
    }

    /** What AdsInitializer does before each search: pageIndex is 1 for an engine's first page. */
    private static ArrayList<Track> page(SearchProvider engine, int pageIndex, String query) {
        engine.pageIndex = pageIndex;
        return engine.search(query);
    }

    private static ArrayList<String> titles(ArrayList<Track> tracks) {
        ArrayList<String> titles = new ArrayList<String>();
        for (Track t : tracks) {
            titles.add(t.title);
        }
        return titles;
    }

    /**
     * Wraps an answer body as a stream for the parsers, encoded in the platform's default charset.
     */
    private static InputStream text(String s) {
        return new ByteArrayInputStream(s.getBytes());
    }

    @Test
    public void jamendoAnswersPlayableTracksPageByPage() {
        // With three per page, the four summer matches fill page 1 and leave one for page 2.
        JamendoSearch jamendo = new JamendoSearch("key");
        jamendo.size = 3;
        ArrayList<Track> first = page(jamendo, 1, "summer");
        assertEquals(Arrays.asList("Summer Rain", "Summer Static", "Last Summer Night"), titles(first));
        Track t = first.get(0);
        assertEquals("103", t.id);
        assertEquals("Mira Okonda", t.username);
        assertEquals(243000, t.duration);
        assertEquals("jamendo", t.source);
        assertEquals("http://mp3l.jamendo.com/tracks/103.mp3", t.streamUrl);
        assertEquals("http://imgjam.com/tracks/103.jpg", t.artworkUrl);
        assertEquals("http://imgjam.com/albums/103.jpg", t.avatarUrl);
        assertEquals("http://www.jamendo.com/track/103", t.permalinkUrl);
        // The expected date is parsed with the same DateParser pattern, so the two Date values
        // compare equal.
        assertEquals(DateParser.parse("2015-06-21", "yyyy-MM-dd"), t.createdAt);

        assertEquals(Arrays.asList("Slow Summer Tide"), titles(page(jamendo, 2, "summer")));
        // Past the last page Jamendo returns null, not an empty list.
        assertNull(page(jamendo, 3, "summer"));
        // Going back to page 1 starts over from the first match.
        assertEquals("Summer Rain", page(jamendo, 1, "summer").get(0).title);
    }

    @Test
    public void soundCloudTracksAreResolvedWhenPlayed() {
        SoundCloudTrackSearch soundCloud = new SoundCloudTrackSearch("cid", "secret");
        soundCloud.size = 2;
        ArrayList<Track> first = page(soundCloud, 1, "harbour");
        assertEquals(Arrays.asList("Harbour Lights", "Midnight Harbour"), titles(first));
        Track t = first.get(0);
        assertEquals("sound_cloud", t.source);
        // Sound Cloud answers carry no playable URL. needsStreamResolve marks the track for the
        // lookup at play time that PlaybackTest expects.
        assertTrue(t.needsStreamResolve);
        assertNull(t.streamUrl);
        assertEquals("The Paper Kites of Lune", t.username);
        assertEquals(214000, t.duration);
        assertEquals(48210, t.playbackCount);
        assertEquals("http://i1.sndcdn.com/artworks-101-large.jpg", t.artworkUrl);
        assertNotNull(t.createdAt);
        // The offset moves by the count, so the next page starts at the third track.
        assertEquals(2, soundCloud.page);
        assertEquals(Arrays.asList("Neon Harbour"), titles(page(soundCloud, 2, "harbour")));
        assertEquals("Harbour Lights", page(soundCloud, 1, "harbour").get(0).title);
    }

    /**
     * Binds any free port and closes it at once, so nothing listens there and connections to it
     * fail.
     */
    private static int closedPort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @Test
    public void songsServerAndYoutubeGiveVideosForTheStreamLookup() throws Exception {
        SongSearchTask songs = new SongSearchTask();
        songs.size = 2;
        Track song = page(songs, 1, "summer").get(0);
        assertEquals("vid103", song.id);
        assertEquals("youtube", song.source);
        assertEquals(243000, song.duration);
        assertEquals(120554, song.playbackCount);
        assertEquals("http://i.ytimg.com/vi/vid103/hqdefault.jpg", song.artworkUrl);
        // With the server out of reach the page fails and is asked for again next time.
        String port = System.getProperty("http.proxyPort");
        // Points the HTTP proxy at the closed port so the request cannot connect. The previous
        // port is put back right after.
        System.setProperty("http.proxyPort", String.valueOf(closedPort()));
        // The failed page returns null, and the same page succeeds below once the proxy is
        // restored.
        assertNull(page(songs, 2, "summer"));
        System.setProperty("http.proxyPort", port);
        assertEquals(Arrays.asList("Last Summer Night", "Slow Summer Tide"), titles(page(songs, 2, "summer")));
        // Past the last page this engine returns an empty list, unlike Jamendo's null.
        assertEquals(0, page(songs, 3, "summer").size());

        YoutubeSearch youtube = new YoutubeSearch(new ArrayList<String>(Arrays.asList("ytkey")));
        youtube.size = 3;
        Track video = page(youtube, 1, "summer").get(0);
        assertEquals("vid103", video.id);
        assertEquals("Summer Rain", video.title);
        assertEquals("Mira Okonda", video.username);
        assertEquals("http://i.ytimg.com/vi/vid103/default.jpg", video.artworkUrl);
        // The permalink is the watch URL prefix followed by the video id.
        assertEquals(YouTubeParser.WATCH_URL_PREFIX + "vid103", video.permalinkUrl);
        // The second page comes with the answer's token; the last answer has none, so no third.
        assertEquals(Arrays.asList("Slow Summer Tide"), titles(page(youtube, 2, "summer")));
        // Counting requests before and after shows the third page is refused without calling the
        // service.
        int requests = MusicServicesStub.requestCount("youtube/v3/search");
        assertNull(page(youtube, 3, "summer"));
        assertEquals(requests, MusicServicesStub.requestCount("youtube/v3/search"));
        // Page 1 again is a new search with three results, not a continuation.
        assertEquals(3, page(youtube, 1, "summer").size());
    }

    @Test
    public void pleerTracksStreamThroughTheirLinkAndNothingFindsNothing() {
        // The query is passed already joined with +.
        ArrayList<Track> tracks = page(new PleerSearch(), 1, "velvet+ferns");
        assertEquals(Arrays.asList("Midnight Harbour", "Rain on Glass Roofs", "Slow Summer Tide"), titles(tracks));
        Track t = tracks.get(0);
        assertEquals("pleer", t.source);
        assertEquals("Velvet Ferns", t.username);
        assertEquals(187000, t.duration);
        assertEquals("http://pleer.net/browser-extension/files/pl102", t.streamUrl);
        assertEquals("http://s.pleer.net/covers/pl102.jpg", t.artworkUrl);
        // NullSearch gives an empty list, not null.
        assertEquals(0, new NullSearch().search("summer").size());
    }

    @Test
    public void failingAnswersGiveNoTracks() {
        // Each parser signals a failing answer with null: a Jamendo failed status, a Sound Cloud
        // errors list, an HTML page, a YouTube error object or Pleer's success false.
        assertNull(JamendoTrackParser.parseTracks(text(
                "{\"headers\":{\"status\":\"failed\",\"error_message\":\"bad key\",\"warnings\":\"\"},\"results\":[]}")));
        assertNull(SoundCloudTrackParser.parse(text("{\"errors\":[{\"error_message\":\"401\"}]}")));
        // A track that lacks what it needs is left out.
        assertEquals(0, SoundCloudTrackParser.parse(text("[{\"id\":1}]")).size());
        assertNull(SongListParser.parse(text("<html>502</html>")));
        assertNull(YouTubeParser.parseSearchResults("{\"error\":{\"code\":403}}"));
        assertNull(PleerSearch.parse(text("{\"success\":false}")));
        // Unknown stream: the service answers 404.
        assertNull(HttpFetcher.fetch("http://api.soundcloud.com/tracks/999/stream?client_id=x"));
        // openStream also gives null for an address the songs service does not know.
        assertNull(HttpFetcher.openStream("http://songs.harping-api.net/v2/nothing"));
    }

    @Test
    public void settingsChooseTheEngines() {
        // With no settings the loader builds all five engines, in this order.
        AdsInitializer.init(context);
        ArrayList<SearchProvider> engines = AdsInitializer.getInstance(context).engines;
        assertEquals(5, engines.size());
        assertTrue(engines.get(0) instanceof JamendoSearch);
        assertTrue(engines.get(1) instanceof SoundCloudTrackSearch);
        assertTrue(engines.get(2) instanceof SongSearchTask);
        assertTrue(engines.get(3) instanceof YoutubeSearch);
        assertTrue(engines.get(4) instanceof PleerSearch);

        // commit writes synchronously, so the init below reads the flag. Restricted mode leaves
        // only Jamendo.
        ConfigUtils.getPreferences(context).edit().putBoolean("restricted", true).commit();
        AdsInitializer.init(context);
        engines = AdsInitializer.getInstance(context).engines;
        assertEquals(1, engines.size());
        assertTrue(engines.get(0) instanceof JamendoSearch);
    }

    /** Finds one track per page, named by engine and page, while pageIndex is within found. */
    static class Engine extends SearchProvider {
        final String name;
        final int found;
        /**
         * Counts search calls, so tests can see which engines were tried and how often.
         */
        int calls;

        Engine(String name, int found) {
            this.name = name;
            this.found = found;
        }

        @Override
        public ArrayList<Track> search(String query) {
            calls++;
            ArrayList<Track> tracks = new ArrayList<Track>();
            // Past found the result is an empty list, never null, which the loader counts as a
            // failure.
            if (pageIndex <= found) {
                Track t = new Track();
                t.title = name + pageIndex;
                tracks.add(t);
            }
            return tracks;
        }
    }

    /**
     * Two "nothing" entries make init build exactly two engine slots, which a and b then replace.
     * pages sets their limits.
     */
    private AdsInitializer loader(String pages, Engine a, Engine b) {
        ConfigUtils.getPreferences(context).edit()
                .putString("search_engines", "[\"nothing\",\"nothing\"]")
                .putString("search_engines_pages", pages).commit();
        AdsInitializer.init(context);
        AdsInitializer loader = AdsInitializer.getInstance(context);
        loader.engines.set(0, a);
        loader.engines.set(1, b);
        return loader;
    }

    /**
     * Gives null when the loader gave up, else the first title, which names the engine and the
     * page.
     */
    private static String next(AdsInitializer loader) {
        ArrayList<Track> tracks = loader.nextTracksByQuery("q");
        return tracks == null ? null : tracks.get(0).title;
    }

    @Test
    public void loaderServesEachEngineUpToItsLimitThenTheNext() {
        AdsInitializer loader = loader("[\"2\",\"1\"]", new Engine("a", 99), new Engine("b", 99));
        // A limit of 2 serves pages 1 to 3.
        String[] expected = {"a1", "a2", "a3", "b1", "b2", "a1"};
        // After a's three pages, b with limit 1 serves two, and the rotation returns to a at page
        // 1.
        for (String title : expected) {
            assertEquals(title, next(loader));
        }
    }

    @Test
    public void loaderSkipsFailingEnginesAndGivesUpWhenAllFail() {
        Engine a = new Engine("a", 99);
        Engine b = new Engine("b", 0);
        // Limits that do not match the engines fall back to the defaults (1 for "nothing").
        AdsInitializer loader = loader("[\"5\"]", a, b);
        // The default limit of 1 lets a serve pages 1 and 2 before the loader moves on to b.
        assertEquals("a1", next(loader));
        assertEquals("a2", next(loader));
        // b finds nothing and counts as one failure; the loader goes round to a again.
        assertEquals("a1", next(loader));
        assertEquals(1, b.calls);

        // With both engines empty, one query tries each engine once and returns null.
        a = new Engine("a", 0);
        b = new Engine("b", 0);
        loader = loader("[\"1\",\"1\"]", a, b);
        assertNull(next(loader));
        assertEquals(1, a.calls);
        assertEquals(1, b.calls);
        // The count starts again for the next query.
        assertNull(next(loader));
        assertEquals(2, a.calls);
    }
}
