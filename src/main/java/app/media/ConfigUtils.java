package app.media;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * The app's settings, kept in SharedPreferences; string lists are stored as JSON arrays under the
 * key that the caller names. Every value has a default for a fresh install.
 */
public final class ConfigUtils {
    public static final String PREFS_NAME = "config";
    public static final String REQUIRED_PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * getStringList returns this very list when nothing is stored, so edits to that result change
     * the default for every later read.
     */
    public static final ArrayList<String> defaultEngines = new ArrayList<String>(
            Arrays.asList("jamendo", "soundcloud", "soardiyyin", "youtube", "pleer"));
    /**
     * These engines are off by default; jamendo is in both lists.
     */
    public static final ArrayList<String> defaultBlacklistedEngines = new ArrayList<String>(
            Arrays.asList("jamendo"));

    public static int jamendoPages = 5;
    public static int soundcloudPages = 5;
    public static int soardiyyinPages = 5;
    public static int youtubePages = 5;
    public static int pleerPages = 5;
    public static int nothingPages = 1;

    private static final String SERVER_HOST = "songs.harping-api.net";

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The stored list, or the default, or an empty list when there is neither.
     */
    public static ArrayList<String> getStringList(Context context, String key, ArrayList<String> defaultList) {
        // null means the key was never stored, which is not the same as a stored empty array.
        String json = getPreferences(context).getString(key, null);
        if (json == null) {
            return defaultList != null ? defaultList : new ArrayList<String>();
        }
        ArrayList<String> list = new ArrayList<String>();
        // If the stored text is not a JSON array, the result is an empty list, or the items read
        // before the error. It is never the default.
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /** On when the app must show only its unit converter. */
    public static boolean isRestricted(Context context) {
        return getPreferences(context).getBoolean("restricted", false);
    }

    /** On when the device's country is in the restricted_countries list. */
    public static boolean isRestrictedDevice(Context context) {
        // With no stored list this is always false, because the fallback list is empty.
        return getStringList(context, "restricted_countries", null).contains(getCountryCode(context));
    }

    public static boolean isTermsAccepted(Context context) {
        return getPreferences(context).getBoolean("terms_accepted", false);
    }

    /** Written by RevMobInstallListener once the install is registered. */
    public static boolean isRegistered(Context context) {
        // This reads the separate "RevMob" preferences file, not PREFS_NAME.
        return context.getSharedPreferences("RevMob", Context.MODE_PRIVATE).getBoolean("Registered", false);
    }

    public static String getCountryCode(Context context) {
        // A stored country_code wins. Otherwise the first locale's country is lower-cased, e.g.
        // "US" becomes "us". getLocales needs API 24.
        return getPreferences(context).getString("country_code",
                context.getResources().getConfiguration().getLocales().get(0).getCountry().toLowerCase(Locale.US));
    }

    public static String getAppId(Context context) {
        // Returns an empty string until a value is stored; the same holds for app_key and
        // client_id.
        return getPreferences(context).getString("app_id", "");
    }

    public static String getAppKey(Context context) {
        return getPreferences(context).getString("app_key", "");
    }

    public static String getClientId(Context context) {
        return getPreferences(context).getString("client_id", "");
    }

    public static ArrayList<String> getEngineNames(Context context) {
        return getStringList(context, "search_engines", defaultEngines);
    }

    /** Host of the app's songs server. */
    public static String getServerHost() {
        return SERVER_HOST;
    }
}
