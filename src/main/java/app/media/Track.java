/*
 * Plain data holder for one track. Every property is a public mutable field, and most also have a
 * getter and setter whose names sometimes differ from the field's. copy() returns a duplicate
 * whose later changes, including to the creation date, never reach the original.
 */
package app.media;

import java.util.Date;

/**
 * One song from a search engine, the downloads folder or the media store. Screens and parsers use
 * the public fields; TrackStore reads and writes the same fields through the accessors.
 */
public class Track implements Cloneable {
    public String id;
    public String title;
    public String username;
    public String description;
    public String source;
    public String streamUrl;
    public String artworkUrl;
    public String avatarUrl;
    public String permalinkUrl;
    public String path;
    /**
     * May be null; copy() checks for that before duplicating it.
     */
    public Date createdAt;
    /**
     * Kept as a long, as is playbackCount, while the favorite and comment counts are ints.
     */
    public long duration;
    public long playbackCount;
    public long userId;
    public int favoriteCount;
    public int commentCount;
    public String sharing;
    public String tagList;
    public String genre;
    public String waveForm;
    public boolean streamable;
    public boolean downloadable;
    /** Stored as is_local_music: the track's file is in the downloads folder. */
    public boolean downloaded;
    /**
     * These five flags have no getter or setter below, so code that works only through the
     * accessors never reads or sets them.
     */
    public boolean downloading;
    public boolean noDownload;
    public boolean needsStreamResolve;
    public boolean inPlaylist;
    public boolean isSaved;

    /** A field-by-field copy; changing it leaves this track as it was. */
    public Track copy() {
        try {
            // Object.clone copies each field value. Strings are immutable and the rest are
            // primitives, so the Date is the only shared mutable object. It gets its own instance
            // below; otherwise setTime on one track would change the other.
            Track track = (Track) clone();
            if (createdAt != null) {
                track.createdAt = new Date(createdAt.getTime());
            }
            return track;
        } catch (CloneNotSupportedException e) {
            // Track implements Cloneable, so clone cannot throw here; the AssertionError only
            // marks that unreachable case.
            throw new AssertionError(e);
        }
    }

    /**
     * Accessor names do not always match the fields: getTrackId is id and getCreatedDate is
     * createdAt.
     */
    public String getTrackId() { return id; }
    public void setTrackId(String id) { this.id = id; }
    public Date getCreatedDate() { return createdAt; }
    public void setCreatedDate(Date createdAt) { this.createdAt = createdAt; }
    public long getUserId() { return userId; }
    public void setUserId(long userId) { this.userId = userId; }
    public long getDuration() { return duration; }
    public void setDuration(long duration) { this.duration = duration; }
    public String getSharing() { return sharing; }
    public void setSharing(String sharing) { this.sharing = sharing; }
    public String getTagList() { return tagList; }
    public void setTagList(String tagList) { this.tagList = tagList; }
    public boolean isDownloadable() { return downloadable; }
    public void setDownloadable(boolean downloadable) { this.downloadable = downloadable; }
    public String getGenre() { return genre; }
    public void setGenre(String genre) { this.genre = genre; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public String getAvatarUrl() { return avatarUrl; }
    public void setAvatarUrl(String avatarUrl) { this.avatarUrl = avatarUrl; }
    public String getPermalinkUrl() { return permalinkUrl; }
    public void setPermalinkUrl(String permalinkUrl) { this.permalinkUrl = permalinkUrl; }
    public String getArtworkUrl() { return artworkUrl; }
    public void setArtworkUrl(String artworkUrl) { this.artworkUrl = artworkUrl; }
    public String getWaveForm() { return waveForm; }
    public void setWaveForm(String waveForm) { this.waveForm = waveForm; }
    public long getPlaybackCount() { return playbackCount; }
    public void setPlaybackCount(long playbackCount) { this.playbackCount = playbackCount; }
    public int getFavoriteCount() { return favoriteCount; }
    public void setFavoriteCount(int favoriteCount) { this.favoriteCount = favoriteCount; }
    public int getCommentCount() { return commentCount; }
    public void setCommentCount(int commentCount) { this.commentCount = commentCount; }
    public boolean isStreamable() { return streamable; }
    public void setStreamable(boolean streamable) { this.streamable = streamable; }
    /**
     * getLinkStream and setLinkStream work on streamUrl.
     */
    public String getLinkStream() { return streamUrl; }
    public void setLinkStream(String streamUrl) { this.streamUrl = streamUrl; }
    /**
     * isLocalMusic and setLocalMusic work on the downloaded flag.
     */
    public boolean isLocalMusic() { return downloaded; }
    public void setLocalMusic(boolean downloaded) { this.downloaded = downloaded; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    /**
     * getSearchEngineType and setSearchEngineType work on source, the engine or place the track
     * came from.
     */
    public String getSearchEngineType() { return source; }
    public void setSearchEngineType(String source) { this.source = source; }
}
