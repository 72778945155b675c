/*
 * Abstract source that turns a query into tracks and carries paging counters.
 */
package app.media;

import java.util.ArrayList;

public abstract class SearchProvider {
   public int pageIndex = 0;
   public int maxPages = 25;
   public int pageOffset = 0;

   public abstract ArrayList<Track> search(String query);
}
