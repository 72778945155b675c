/*
 * On a successful install registration it stores a true Registered flag in private preferences
 * named after the service and logs an info line. A failed registration only logs a warning. The
 * activity is held through a ContextHolder to reach the preferences.
 */
package app.media;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public final class RevMobInstallListener implements InstallListener {
 private ContextHolder contextHolder;

 public RevMobInstallListener(Activity activity) {
  this.contextHolder = new ContextHolder(activity);
 }

 @Override
 public final void onRegistered(String rewardMessage) {
  // commit writes synchronously before the log line runs.
  SharedPreferences.Editor editor = this.contextHolder.context.getSharedPreferences("RevMob", Context.MODE_PRIVATE).edit();
  editor.putBoolean("Registered", true);
  editor.commit();
  Log.i("[RevMob]", "Install registered on server");
 }

 @Override
 public final void onRegistrationFailed(String message) {
  // The message argument is not used; the warning text is fixed.
  Log.w("[RevMob]", "Install not registered on server. Did you set a valid App ID? If not, collect one at http://revmob.com.");
 }
}
