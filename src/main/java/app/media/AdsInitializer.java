/*
 * Builds an ordered list of search providers from stored settings, with a separate engine list for
 * restricted contexts or devices, and pairs each provider with a page limit. getInstance keeps one
 * shared instance: it refreshes the static settings on every call but constructs only when none
 * exists, while init discards the instance so the next build reads current settings.
 * nextTracksByQuery walks the providers in order and pages each until its limit or an empty
 * result. It gives up once every provider in a row has failed.
 */
package app.media;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

public class AdsInitializer {
    private static AdsInitializer instance = null;
    private static int failureCount = 0;                                // Consecutive engines that returned no results
    private static ArrayList<String> engineNames = null;
    private static String countryCode = null;
    private static String appId = null;
    private static String appKey = null;

    public ArrayList<SearchProvider> engines = new ArrayList<SearchProvider>();
    /**
     * Parallel to engines: the limit at index i belongs to the provider at index i, because each
     * branch below adds to both lists together.
     */
    private ArrayList<Integer> enginePageLimits = new ArrayList<Integer>();
    /**
     * Current provider position, kept between calls so the next query resumes at the same provider
     * and page, even when the query text differs.
     */
    public int engineIndex = 0;

    /**
     * code and id feed the SoundCloud provider, key the Jamendo one and names the YouTube one;
     * context only selects which settings lists are read.
     */
    private AdsInitializer(Context context, String code, String id, String key, ArrayList<String> names) {
        ArrayList<String> engineNames;
        ArrayList<String> pageLimits;
        if (ConfigUtils.isRestricted(context) || ConfigUtils.isRestrictedDevice(context)) {
            engineNames = ConfigUtils.getStringList(context, "blacklisted_search_engines", ConfigUtils.defaultBlacklistedEngines);
            pageLimits = ConfigUtils.getStringList(context, "blacklisted_search_engines_pages", null);
        } else {
            engineNames = ConfigUtils.getStringList(context, "search_engines", ConfigUtils.defaultEngines);
            pageLimits = ConfigUtils.getStringList(context, "search_engines_pages", null);
        }

        // Limits are matched to names by position only when both lists have the same length;
        // otherwise every engine uses its default limit.
        boolean limitsMatchNames = engineNames.size() == pageLimits.size();

        for (int i = 0; i < engineNames.size(); i++) {
            String name = engineNames.get(i);

            // A null entry is skipped, so neither a provider nor a limit is added for it.
            if (name == null) continue;

            int limit = 0;

            if (limitsMatchNames && i < pageLimits.size()) {
                // A non-numeric entry leaves limit at 0, which the branch below replaces with that
                // engine's default, as it does for any zero or negative value.
                try {
                    limit = new Integer(pageLimits.get(i)).intValue();
                } catch (Exception e) { /* Do nothing */ }
            }

            if (name.equals("jamendo")) {
                if (limit <= 0) {
                    limit = ConfigUtils.jamendoPages;
                }
                SearchProvider jamendo = new JamendoSearch(key);
                engines.add(jamendo);
                enginePageLimits.add(new Integer(limit));
            } else if (name.equals("pleer")) {
                if (limit <= 0) {
                    limit = ConfigUtils.pleerPages;
                }
                SearchProvider pleer = new PleerSearch();
                engines.add(pleer);
                enginePageLimits.add(new Integer(limit));
            } else if (name.equals("soardiyyin")) {
                if (limit <= 0) {
                    limit = ConfigUtils.soardiyyinPages;
                }
                SearchProvider soardiyyin = new SongSearchTask();
                engines.add(soardiyyin);
                enginePageLimits.add(new Integer(limit));
            } else if (name.equals("nothing")) {
                if (limit <= 0) {
                    limit = ConfigUtils.nothingPages;
                }
                SearchProvider nothing = new NullSearch();
                engines.add(nothing);
                enginePageLimits.add(new Integer(limit));
            } else if (name.equals("youtube")) {
                if (limit <= 0) {
                    limit = ConfigUtils.youtubePages;
                }
                SearchProvider youtube = new YoutubeSearch(names);
                engines.add(youtube);
                enginePageLimits.add(new Integer(limit));
            } else {
                if (limit <= 0) {
                    limit = ConfigUtils.soundcloudPages;
                }

                SearchProvider soundcloud = new SoundCloudTrackSearch(code, id);
                engines.add(soundcloud);
                enginePageLimits.add(new Integer(limit));
            }
        }
    }

    /**
     * Builds the engines afresh from the current settings; the app's start calls it before the
     * search tab opens.
     */
    public static void init(Context context) {
        instance = null;
        getInstance(context);
    }

    // Singleton accessor
    public static AdsInitializer getInstance(Context context) {
        // These statics are refreshed on every call, but they only reach an instance when a new
        // one is built below.
        countryCode = ConfigUtils.getCountryCode(context);
        appId = ConfigUtils.getAppId(context);
        appKey = ConfigUtils.getAppKey(context);
        engineNames = ConfigUtils.getEngineNames(context);

        if (instance == null) {
            // The application context is stored rather than the caller's, so the shared instance
            // does not keep a short-lived context such as an activity alive.
            instance = new AdsInitializer(context.getApplicationContext(), countryCode, appId, appKey, engineNames);
        }

        return instance;
    }

    /**
     * Returns a list of Track instances relevant to the given query.
     *
     * @param query query string to search with
     * @return list of Track instances, or null if no engine returned any
     */
    public final ArrayList<Track> nextTracksByQuery(String query) {
        // failureCount is static, so consecutive failures count across calls; the loop ends once
        // every engine in a row has returned nothing. With no engines both sides are 0 and the
        // method returns null at once.
        while (failureCount != engines.size()) {
            Log.v(AdsInitializer.class.getSimpleName(), "getNextListTrackObjectsByQuery >> server index =" + engineIndex);
            if (engineIndex < engines.size()) {
                // pageIndex is incremented before each search, so with a limit of 3 the provider
                // is searched at pageIndex 1, 2, 3 and 4; the next pass sees 4 > 3, resets it to 0
                // and moves to the next provider.
                if (engines.get(engineIndex).pageIndex > enginePageLimits.get(engineIndex).intValue()) {
                    engines.get(engineIndex).pageIndex = 0;
                    engineIndex++;
                    // engineIndex can reach engines.size(). The branch below then wraps it to 0 on the
                    // next pass.
                    if (engineIndex > engines.size()) {
                        engineIndex = 0;
                    }
                    continue;
                }
            } else if (engines.size() > 0) {
                engineIndex = 0;
                continue;
            } else {
                return null;
            }

            engines.get(engineIndex).pageIndex++;
            ArrayList<Track> result = engines.get(engineIndex).search(query);
            // A non-empty result resets the count and keeps engineIndex, so the next call asks the
            // same engine for its next page.
            if (result != null && result.size() > 0) {
                failureCount = 0;
                return result;
            }

            // A null or empty result counts as a failure and moves to the next provider with this
            // one's pageIndex reset, so a later return to it starts again at page 1.
            failureCount++;
            engines.get(engineIndex).pageIndex = 0;
            engineIndex++;
            if (engineIndex > engines.size()) {
                engineIndex = 0;
            }
        }
        // Reset so the next call gets a full round of attempts.
        failureCount = 0;
        return null;
    }
}
