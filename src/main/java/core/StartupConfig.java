package core;

import android.os.StrictMode;

public final class StartupConfig {

    /**
     * Lets the UI thread use the network: MainActivity2.downloadTrack loads images on it.
     */
    public static void init() {
        // The policy applies to the calling thread only, so this has to run on the UI thread.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
    }
}
