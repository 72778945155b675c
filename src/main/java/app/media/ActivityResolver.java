package app.media;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

public final class ActivityResolver {
	/**
	 * Counts only activities matched with MATCH_DEFAULT_ONLY; any exception during the lookup
	 * gives false instead of propagating.
	 */
	public static boolean canResolveActivity(Activity activity, @SuppressWarnings("rawtypes") Class activityClass) {
		int size;
		try {
			Intent intent = new Intent(activity, activityClass);
			// device resolves intent
			size = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size();
		} catch(Exception e) {
			// device failed to resolve intent
			return false;
		}
		// resolvable if one or more activities can handle it
		return size > 0 ? true : false;
	}
}
