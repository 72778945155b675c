package app.media;

import java.util.ArrayList;

/**
 * The "nothing" engine: finds nothing, so AdsInitializer moves on to its next engine.
 */
public class NullSearch extends SearchProvider {

    @Override
    public ArrayList<Track> search(String query) {
        // Returns empty rather than null, meaning no results rather than a failed search.
        return new ArrayList<Track>();
    }
}
