package app.media;

import android.os.Bundle;

/**
 * A fragment's saved fields; FragmentState copies them out and back.
 */
public class Fragment {
    int fragmentId;
    boolean hidden;
    boolean retained;
    boolean detached;
    int containerId;
    int targetIndex;
    String tagName;
    Bundle arguments;
    Bundle savedState;
    /** Set when the fragment was rebuilt from a FragmentState. */
    boolean restored;
    FragmentManagerImpl fragmentManager;

    public Fragment() {
    }

    /**
     * Builds a fragment of the named class through its public no-argument constructor, with the
     * given arguments.
     */
    public static Fragment instantiate(FragmentHost host, String className, Bundle arguments) {
        try {
            // The class needs a public no-argument constructor and must extend Fragment, or the
            // cast fails.
            Fragment fragment = (Fragment) host.getClassLoader().loadClass(className).getConstructor().newInstance();
            fragment.arguments = arguments;
            return fragment;
        } catch (Exception e) {
            // Every failure, including a bad cast, becomes an InitializationException that names
            // the class.
            throw new InitializationException("Unable to instantiate fragment " + className + ": " + e);
        }
    }

    /** Places the fragment at an index; the parent (null at the top level) is not kept. */
    final void setIndex(int index, Fragment parent) {
        // The index is stored as fragmentId.
        fragmentId = index;
    }
}
