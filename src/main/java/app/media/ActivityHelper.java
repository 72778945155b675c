package app.media;

/**
 * Handed to an ActivityBaseWidget with its activity; it has no members.
 */
public class ActivityHelper {
}
