package app.media;

/**
 * Links an ad widget to the callback that handles its actions.
 */
public class ActionListener {

    /**
     * A false from onAction means the widget's action was not taken.
     */
    public interface ActionCallback {
        /** Handles a named action; returns whether it was taken. */
        boolean onAction(String actionName);

        /** The widget left its host. */
        void onDetach();
    }
}
