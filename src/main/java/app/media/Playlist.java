package app.media;

/**
 * A stored playlist, or an album or artist group of the media library (then type names the
 * grouping).
 */
public class Playlist {
    /**
     * An int, whereas a Track's id is a string.
     */
    public int id;
    public String name;
    public String imageUrl;
    public String type;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public void setName(String name) { this.name = name; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
}
