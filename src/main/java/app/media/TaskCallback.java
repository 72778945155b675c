package app.media;

/**
 * Work that a dialog or resolver runs once the user or the data is ready.
 */
public interface TaskCallback {
    /**
     * Takes no arguments; an implementation captures what it needs.
     */
    void onPrepare();
}
