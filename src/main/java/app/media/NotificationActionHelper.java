/*
 * Rebuilds a platform notification from an existing Notification plus explicit fields, and
 * attaches compat actions to a platform Notification.Builder. NotificationBuilderCompat copies the
 * Notification's fields into a new builder when it is constructed and keeps extras in its own
 * Bundle. It applies those extras in build(). Actions can be added through addAction at any time
 * before build(), and each one is converted by the static addAction.
 */
package app.media;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.RemoteViews;

import java.util.ArrayList;

class NotificationActionHelper {

    public static class NotificationBuilderCompat implements ActionApplier, BuilderProvider {
        private Notification.Builder builder;
        private Bundle extras;

        /**
         * Boolean settings such as ongoing, only-alert-once and auto-cancel come from masking
         * n.flags: with FLAG_AUTO_CANCEL set, (flags & FLAG_AUTO_CANCEL) != 0 is true, so
         * setAutoCancel(true) is applied.
         */
        public NotificationBuilderCompat(Context context, Notification n, CharSequence contentTitle, CharSequence contentText, CharSequence contentInfo, RemoteViews tickerView, int number, PendingIntent contentIntent, PendingIntent fullScreenIntent, Bitmap largeIcon, int progressMax, int progress, boolean progressIndeterminate, boolean useWhen, boolean usesChronometer, int priority, CharSequence subText, boolean localOnly, ArrayList<String> people, Bundle extras, String groupKey, boolean groupSummary, String sortKey) {
            // The full-screen intent's highPriority follows FLAG_HIGH_PRIORITY.
            this.builder = new Notification.Builder(context).setWhen(n.when).setShowWhen(useWhen).setSmallIcon(n.icon, n.iconLevel).setContent(n.contentView).setTicker(n.tickerText, tickerView).setSound(n.sound, n.audioStreamType).setVibrate(n.vibrate).setLights(n.ledARGB, n.ledOnMS, n.ledOffMS).setOngoing((n.flags & Notification.FLAG_ONGOING_EVENT) != 0).setOnlyAlertOnce((n.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0).setAutoCancel((n.flags & Notification.FLAG_AUTO_CANCEL) != 0).setDefaults(n.defaults).setContentTitle(contentTitle).setContentText(contentText).setSubText(subText).setContentInfo(contentInfo).setContentIntent(contentIntent).setDeleteIntent(n.deleteIntent).setFullScreenIntent(fullScreenIntent, (n.flags & Notification.FLAG_HIGH_PRIORITY) != 0).setLargeIcon(largeIcon).setNumber(number).setUsesChronometer(usesChronometer).setPriority(priority).setProgress(progressMax, progress, progressIndeterminate).setLocalOnly(localOnly).setGroup(groupKey).setGroupSummary(groupSummary).setSortKey(sortKey);
            // Extras go into a fresh Bundle so that adding the people key does not alter the
            // caller's Bundle; the people list is stored as a String array under "android.people",
            // and only when it is non-empty.
            this.extras = new Bundle();
            if (extras != null) {
                this.extras.putAll(extras);
            }
            if (people != null && !people.isEmpty()) {
                this.extras.putStringArray("android.people", people.toArray(new String[people.size()]));
            }
        }

        @Override
        public void addAction(NotificationSupport.NotificationActionCompat action) {
            NotificationActionHelper.addAction(this.builder, action);
        }

        @Override
        public Notification.Builder getBuilder() {
            return this.builder;
        }

        public Notification build() {
            // Extras are set just before building, so the bundle carries everything gathered in
            // the constructor.
            this.builder.setExtras(this.extras);
            return this.builder.build();
        }
    }

    public static void addAction(Notification.Builder builder, NotificationSupport.NotificationActionCompat action) {
        // Remote inputs are converted to platform RemoteInput objects and attached one by one; a
        // null remote-input array or null extras simply skips that step.
        Notification.Action.Builder actionBuilder = new Notification.Action.Builder(action.getIcon(), action.getTitle(), action.getActionIntent());
        if (action.getRemoteInputs() != null) {
            RemoteInput[] remoteInputs = RemoteInputHelper.toPlatform(action.getRemoteInputs());
            for (RemoteInput remoteInput : remoteInputs) {
                actionBuilder.addRemoteInput(remoteInput);
            }
        }
        if (action.getExtras() != null) {
            actionBuilder.addExtras(action.getExtras());
        }
        builder.addAction(actionBuilder.build());
    }
}
