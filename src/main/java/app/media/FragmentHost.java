package app.media;

import android.content.Context;

/**
 * Hosts fragments in a context, with the manager they belong to.
 */
final class FragmentHost {
    final Context context;
    /**
     * Each host has its own manager, created along with the host.
     */
    final FragmentManagerImpl fragmentManager = new FragmentManagerImpl();

    FragmentHost(Context context) {
        this.context = context;
    }

    /** Loads fragment classes and their saved values. */
    ClassLoader getClassLoader() {
        return context.getClassLoader();
    }
}
