/*
 * Runs track searches and shows the results in a list with a loading footer. A query can come from
 * a search intent, a submitted query or a clicked suggestion. loadTracks fetches tracks on a
 * LoadTask, filters them through the blacklist, and then either replaces the list or appends to
 * it. Scrolling to the footer requests the next page with the saved query, and lastLoadedPosition
 * allows one request per list length. Typing fetches suggestions into a MatrixCursor shown under
 * the search view, while track actions, playback and back handling go to the MainActivity2 parent.
 */
package music.player.ui;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.goitres.groms.harping.R;

import org.json.JSONArray;

import java.util.ArrayList;

import app.media.AdsInitializer;
import app.media.AppInitializer;
import app.media.BaseActivity;
import app.media.DisplayOptions;
import app.media.HttpFetcher;
import app.media.LoadTask;
import app.media.MainActivity2;
import app.media.NetworkUtils;
import app.media.PlayerService;
import app.media.SongAdapter;
import app.media.StringUtils;
import app.media.LoadTaskCallback;
import app.media.Track;
import core.BlacklistHelper;
import core.SearchEvents;

/**
 * Search screen hosted inside MainActivity2: runs track searches off the main thread, shows results
 * in a list and pages in more results when the list is scrolled to its footer.
 */
public class OnlineActivity extends BaseActivity {
    public static final String TAG = OnlineActivity.class.getSimpleName();
    SearchView searchView;
    private SongAdapter adapter;
    private MatrixCursor cursor;

    ArrayList<Track> tracks;
    ArrayList<String> suggestions;

    private View footerView;
    private TextView loadingText;
    private ProgressBar loadingProgress;
    private ListView trackList;
    private TextView noResultView;
    /**
     * List length (first visible plus visible count) at which the last page request fired.
     * onScroll fires again and again at the bottom, so this stops the same request from being
     * issued twice; it is reset to 0 when results are replaced.
     */
    private int lastLoadedPosition;

    private DisplayOptions musicOptions;
    private DisplayOptions accountOptions;

    /** Answers ["query", ["suggestion", ...]] for the typed text. */
    private static final String SUGGEST_URL = "http://suggestqueries.google.com/complete/search?client=firefox&ds=yt&q=";

    /**
     * Footer texts: the loading text while more pages may come, and the end marker once a page
     * comes back empty or fails.
     */
    private String noMoreDataMessage = "No More Data";
    private String loadingMessage = "Loading...";
    /**
     * Reassigned by each loadTracks call, so it refers only to the latest track request.
     */
    private LoadTask loadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Inflated without a parent because it is added below as a list footer, not placed into
        // the layout.
        footerView = getLayoutInflater().inflate(R.layout.loading, null);

        loadingText = (TextView) footerView.findViewById(R.id.tv_loading);

        loadingProgress = (ProgressBar) footerView.findViewById(R.id.progress_id);
        trackList = (ListView) findViewById(R.id.list_tracks);

        // Detect When Scroll Reaches End

        trackList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(
                    AbsListView view,
                    int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view,
                                 int firstVisibleItem,
                                 int visibleItemCount,
                                 int totalItemCount) {

                // Index one past the last visible row. Because the footer counts as an item, this
                // equals totalItemCount only when the footer row is on screen.
                int lastInScreen = firstVisibleItem + visibleItemCount;
                // Example: with 20 tracks plus the footer, totalItemCount is 21. Showing rows 14
                // to 20 gives 14+7=21, so one request fires and lastLoadedPosition becomes 21.
                // That blocks repeats until appended rows change the total.
                if ((lastInScreen == totalItemCount) && (tracks != null) && (tracks.size() > 0) && (lastLoadedPosition != lastInScreen)) {

                    // loadTracks only tests the offset against 0. Since tracks is non-empty here,
                    // this value is at least 2, so the engines' paging state is kept rather than
                    // rewound.
                    int index = tracks.size() + 1;
                    lastLoadedPosition = lastInScreen;
                    // loadMore true keeps the full-screen loading indicator off, and
                    // replaceResults false appends. The query is whatever AppInitializer.getQuery
                    // returns, and loadTracks sets that through saveQuery after a non-empty
                    // result.
                    OnlineActivity.this.loadTracks(true, AppInitializer.getQuery(OnlineActivity.this), false, index);
                }
            }
        });
        // Add Footer to ListView
        trackList.addFooterView(footerView);
        noResultView = (TextView) findViewById(R.id.tv_no_result);

        noResultView.setTypeface(lightFont);

        // The track artwork options and the uploader avatar options differ only in their
        // placeholder drawable; both are handed to each new SongAdapter.
        musicOptions = new DisplayOptions.ImageOptionsBuilder()
                .showImageOnLoading(R.drawable.music_note)
                .resetViewBeforeLoading()
                .cacheInMemory()
                .cacheOnDisk()
                .considerExifParams()
                .build();

        accountOptions = new DisplayOptions.ImageOptionsBuilder()
                .showImageOnLoading(R.drawable.ic_account_circle_grey)
                .resetViewBeforeLoading()
                .cacheInMemory()
                .cacheOnDisk()
                .considerExifParams()
                .build();


        Intent intent = getIntent();

        if (intent != null) {
            // A search delivered by intent starts a fresh search: offset 0 rewinds paging, and
            // replaceResults swaps out the current list.
            if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
                String query = intent.getStringExtra(SearchManager.QUERY);
                if (!StringUtils.isEmpty(query)) {
                    loadTracks(false, StringUtils.encode(query), true, 0);
                }
            }
        }

        AppInitializer.getQuery(this);

        searchView = (SearchView) findViewById(R.id.searchView);
        searchView.setSubmitButtonEnabled(true);
        searchView.setIconifiedByDefault(false);
        // The hint is wrapped in a font tag so Html.fromHtml renders it white.
        String html = "<font color = #ffffff>" + getResources().getString(R.string.hint_main_search) + "</font>";
        searchView.setQueryHint(Html.fromHtml(html));
        // The adapter starts with no cursor; loadSuggestions later swaps in one whose suggestion
        // column maps to text1.
        searchView.setSuggestionsAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, null,
                new String[]{"suggestion"}, new int[]{android.R.id.text1}, 0));


        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {

                if (!StringUtils.isEmpty(query)) {
                    loadTracks(false, StringUtils.encode(query), true, 0);
                }

                // Reporting the submit event is wrapped so that any exception from it cannot
                // disturb the search already started above.
                try {
                    SearchEvents.onSubmit(OnlineActivity.this);
                } catch (Exception ignored) {
                }

                // Returning false lets the SearchView also run its default submit handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each non-empty text change starts a separate suggestion request. Clearing the
                // text starts none and leaves the last suggestions in place.
                if (!StringUtils.isEmpty(newText)) {
                    loadSuggestions(newText);
                }
                return false;
            }
        });

        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {

            @Override
            public boolean onSuggestionSelect(int position) {
                return false;
            }

            @Override
            public boolean onSuggestionClick(int position) {

                // position indexes both the cursor and suggestions, because onPostExecute builds
                // the cursor from that same list, in order.
                if (suggestions != null && suggestions.size() > 0) {
                    // Passing submit as false fills the box without firing onQueryTextSubmit; the
                    // search is started directly below instead.
                    searchView.setQuery(suggestions.get(position), false);
                    if (!StringUtils.isEmpty(suggestions.get(position))) {
                        loadTracks(false, StringUtils.encode(suggestions.get(position)), true, 0);
                    }
                }
                return false;
            }
        });

        // Registers this screen in the host's shared activeActivities collection.
        MainActivity2.activeActivities.add(this);
    }

    /**
     * Fetches suggestions for the typed text off the UI thread and shows them under the search
     * view, in the order of the suggestions list.
     */
    private void loadSuggestions(final String text) {
        new LoadTask(new LoadTaskCallback() {
            // Filled on the background thread and handed to the UI only in onPostExecute, after
            // loading ends.
            private final ArrayList<String> found = new ArrayList<>();

            @Override
            public void onStart() {
            }

            @Override
            public void loadInBackground() {
                try {
                    // The second element of the response array holds the suggestion strings. Any
                    // network or parse error is printed, leaving found with whatever was added
                    // before the failure, possibly nothing.
                    JSONArray list = new JSONArray(HttpFetcher.fetch(SUGGEST_URL + StringUtils.encode(text))).getJSONArray(1);
                    for (int i = 0; i < list.length(); i++) {
                        found.add(list.getString(i));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPostExecute() {
                // suggestions and the cursor are replaced together, so a click position maps to
                // the same string in both.
                suggestions = found;
                // CursorAdapter needs an _id column; the row ids are just list indexes, so three
                // results give rows 0, 1 and 2.
                cursor = new MatrixCursor(new String[]{"_id", "suggestion"});
                for (int i = 0; i < found.size(); i++) {
                    cursor.addRow(new Object[]{i, found.get(i)});
                }
                searchView.getSuggestionsAdapter().changeCursor(cursor);
            }
        }).execute();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Search intents delivered to an already running instance are handled the same way
        // onCreate handles the launching intent.
        super.onNewIntent(intent);

        if (intent != null) {
            if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
                String query = intent.getStringExtra(SearchManager.QUERY);
                if (!StringUtils.isEmpty(query)) {
                    loadTracks(false, StringUtils.encode(query), true, 0);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is passed to the hosting parent activity instead of finishing this embedded screen.
        getParent().onBackPressed();
    }

    @Override
    public final void onListUpdated() {

    }

    /**
     * Removes, in place, each track whose uploader and title match the list stored under
     * dmca_blacklist. After a removal, i steps back so the element shifted into slot i is also
     * checked. For example, with A, B, C and B blacklisted, i=1 removes B, i drops to 0 and rises
     * again to 1, and C is checked. tracks must be non-null and modifiable.
     */
    public static void removeBlacklisted(Context context, ArrayList<Track> tracks) {

        ArrayList<String> blacklist = BlacklistHelper.getList(context, "dmca_blacklist");

        for (int i = 0; i < tracks.size(); i++) {
            Track track = tracks.get(i);
            if (BlacklistHelper.isBlacklisted(blacklist, track.username, track.title)) {

                tracks.remove(i);
                i--;
            }
        }
    }

    /**
     * Runs one search request. loadMore true keeps the full-screen loading indicator off for page
     * requests. replaceResults true swaps the list and its adapter, while false appends to tracks.
     * An offset of 0 rewinds the shared loader to the first page. When offline, it shows a toast,
     * shows the no-result text if no adapter was ever built, and starts nothing.
     */
    final void loadTracks(final boolean loadMore, final String query, final boolean replaceResults, final int offset) {

        if (!NetworkUtils.isOnline(this)) {

            Toast toast = Toast.makeText(this, getString(R.string.not_connected), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

            if (adapter == null) {
                noResultView.setVisibility(View.VISIBLE);
            }
            return;
        }

        loadTask = new LoadTask(new LoadTaskCallback() {
            // Stays null if the background step throws before assigning it, and onPostExecute
            // treats that the same as an empty result.
            private ArrayList<Track> loadedTracks;

            @Override
            public void onStart() {
                if (!loadMore) {
                    showLoading();
                }
            }

            @Override
            public void loadInBackground() {
                try {

                    // A fresh search rewinds the shared loader: each engine's page index and
                    // offset go to 0, and the engine cursor goes to the first engine, so
                    // nextTracksByQuery starts over. Page requests skip this so they continue
                    // where the last page ended.
                    if (offset == 0) {

                        AdsInitializer trackLoader = AdsInitializer.getInstance(getApplicationContext());

                        for (int i = 0; i < trackLoader.engines.size(); i++) {
                            trackLoader.engines.get(i).pageIndex = 0;
                            trackLoader.engines.get(i).pageOffset = 0;
                        }

                        trackLoader.engineIndex = 0;
                    }

                    // Plus signs in the encoded query are turned back into spaces before the block
                    // check.
                    if (BlacklistHelper.isQueryBlocked(getApplicationContext(), query.replaceAll("\\+", " "))) {

                        // simulate a loading process
                        try {
                            // A blocked query ends up with an empty list, which takes the same
                            // end-marker path in onPostExecute as a search with no hits.
                            Thread.sleep(4000);
                        } catch (InterruptedException ignored) {
                        }

                        loadedTracks = new ArrayList<>();

                    } else {

                        loadedTracks = AdsInitializer.getInstance(
                                getApplicationContext()

                        ).nextTracksByQuery(query);

                        // filter out blacklisted songs
                        removeBlacklisted(getApplicationContext(), loadedTracks);
                    }

                    if (loadedTracks != null && loadedTracks.size() > 0) {

                        // Only a query that produced tracks is saved, so scroll paging keeps using
                        // the last query that actually returned results.
                        AppInitializer.saveQuery(OnlineActivity.this, query);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPostExecute() {

                // progressDialog is inherited from BaseActivity and is dismissed on every outcome,
                // whether results arrived or not.
                if (OnlineActivity.this.progressDialog != null) {
                    OnlineActivity.this.progressDialog.dismiss();
                }

                if (searchView != null) {
                    searchView.clearFocus();
                    NetworkUtils.hideSoftKeyboard(OnlineActivity.this, searchView);
                }

                if (loadedTracks != null && loadedTracks.size() > 0) {

                    // An earlier empty page hid the progress bar and showed the end marker; new
                    // results return the footer to its loading state.
                    if (loadingProgress.getVisibility() == View.GONE) {

                        loadingProgress.setVisibility(View.VISIBLE);
                        loadingText.setText(loadingMessage);
                    }

                    if (replaceResults) {
                        // reset previous results, and the paging position with them
                        trackList.setAdapter(null);
                        lastLoadedPosition = 0;

                        if (tracks != null) {

                            tracks.clear();
                            tracks = null;
                        }

                        // tracks now refers to the list built by the background step. The adapter
                        // created below and the playback queue both use this same list object.
                        tracks = loadedTracks;

                        if (tracks != null && tracks.size() > 0) {

                            noResultView.setVisibility(View.GONE);
                            trackList.setVisibility(View.VISIBLE);

                            adapter = new SongAdapter(OnlineActivity.this, tracks, titleFont, subtitleFont, musicOptions, accountOptions);
                            trackList.setAdapter(adapter);
                            // The listener is attached after setAdapter. Every row action except
                            // showCreatePlaylistDialog goes to the MainActivity2 parent, and those
                            // parent-bound actions close the keyboard; showCreatePlaylistDialog
                            // does nothing.
                            adapter.listener = new SongAdapter.TrackListener() {

                                @Override
                                public void showTrackOptions(Track track) {

                                    ((MainActivity2) getParent()).showTrackOptions(track);

                                    if (searchView != null) {
                                        searchView.clearFocus();
                                        NetworkUtils.hideSoftKeyboard(OnlineActivity.this, searchView);
                                    }
                                }

                                @Override
                                public void downloadTrack(Track track) {

                                    // clear focus on the search field
                                    if (searchView != null) {
                                        searchView.clearFocus();
                                        NetworkUtils.hideSoftKeyboard(OnlineActivity.this, searchView);
                                    }

                                    // check network connection
                                    if (!NetworkUtils.isOnline(OnlineActivity.this)) {

                                        Toast toast = Toast.makeText(OnlineActivity.this, OnlineActivity.this.getString(R.string.server_error), Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();

                                        return;
                                    }

                                    // MainActivity2.setMusicLibrary(null) is set before playback so
                                    // the queue comes from these search results.
                                    MainActivity2.setMusicLibrary(null);

                                    // start playing
                                    ((MainActivity2) getParent()).playTrackInQueue(track, tracks);
                                }

                                @Override
                                public void showPlaylistPicker(Track track) {

                                    ((MainActivity2) getParent()).showPlaylistPicker(track);

                                    if (searchView != null) {
                                        searchView.clearFocus();
                                        NetworkUtils.hideSoftKeyboard(OnlineActivity.this, searchView);
                                    }
                                }

                                @Override
                                public void showCreatePlaylistDialog(Track track) {
                                }
                            };
                        } else {
                            noResultView.setVisibility(View.VISIBLE);
                        }

                        if (searchView != null) {
                            // Keeps the search box expanded after results arrive, then removes its
                            // focus so the keyboard closes.
                            searchView.onActionViewExpanded();

                            if (searchView != null) {
                                searchView.clearFocus();
                                NetworkUtils.hideSoftKeyboard(OnlineActivity.this, searchView);
                            }
                        }

                    } else {

                        // Paging appends to the shared list and hands that same list to the
                        // adapter to refresh the rows. This path relies on an earlier replacing
                        // search having created both tracks and adapter.
                        tracks.addAll(loadedTracks);

                        Log.v(OnlineActivity.class.getName()," setDownInfo >>> mListNewTrackObjects size = "+loadedTracks.size()+"  mListTrackObjects size = "+tracks.size());
                        adapter.updateTracks(tracks);

                        if (searchView != null) {
                            searchView.onActionViewExpanded();

                            if (searchView != null) {
                                searchView.clearFocus();
                                NetworkUtils.hideSoftKeyboard(OnlineActivity.this, searchView);
                            }
                        }
                    }


                } else {

                    // An empty or failed result turns the footer into an end marker;
                    // lastLoadedPosition then blocks further requests until the list length
                    // changes or a new search replaces the list.
                    loadingText.setText(noMoreDataMessage);
                    loadingProgress.setVisibility(View.GONE);
                }
            }
        });

        loadTask.execute();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            getParent();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Destroying this screen stops playback and clears every pending callback and message on
        // the host's handler, not only those this screen posted.
        super.onDestroy();

        // Stop playback
        PlayerService.stop();

        // drop pending callbacks of the host
        ((MainActivity2) getParent()).handler.removeCallbacksAndMessages(null);

        try {
            // The suggestion cursor is closed and the reference dropped; any error from closing is
            // printed and otherwise ignored.
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
