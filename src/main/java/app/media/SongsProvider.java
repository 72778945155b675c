/*
 * Supplies the current tracks as an ArrayList of Track objects.
 */
package app.media;

import java.util.ArrayList;

public interface SongsProvider {
    public ArrayList<Track> getTracks();
}
