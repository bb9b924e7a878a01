/*
 * Builds and posts the recording service's ongoing notification: a custom layout showing the file
 * name, the elapsed time as hh:mm:ss and a paused or recording state, with buttons that send
 * toggle and stop actions back to RecordService. The constructor creates the notification channel
 * on Android O and later. The service calls updateNotification on each state change and each
 * elapsed second, and stop removes the notification. Every post uses notification id 1, and both
 * public methods are synchronized because the service calls them from the main thread and from its
 * recording thread.
 */
package com.Gallanex.niceeffects2.UI.e;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.Gallanex.niceeffects.R;
import com.Gallanex.niceeffects2.UI.activity.RecordActivity;
import com.Gallanex.niceeffects2.UI.service.RecordService;

public class NotificationHelper {
    private RecordService service;
    private NotificationManager notificationManager;
    /**
     * Set by stop and never cleared; after that, updateNotification still builds a notification
     * but posts nothing, so a late update from the recording thread cannot bring it back.
     */
    private boolean stopped;

    public NotificationHelper(RecordService service){
        this.service=service;
        notificationManager=(NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            createNotificationChannel();
        }
    }

    /**
     * The id "super_notification" must match the one given to the builder in updateNotification;
     * the channel is created only when it is missing, with low importance and lights, vibration
     * and badge turned off.
     */
    private void createNotificationChannel(){
        if(notificationManager.getNotificationChannel("super_notification")==null){
            NotificationChannel channel = new NotificationChannel("super_notification", service.getString(R.string.notification_name), NotificationManager.IMPORTANCE_LOW);
            channel.setDescription(service.getString(R.string.notification_description));
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setShowBadge(false);

            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Both buttons use request code 0 but carry different actions, so the system keeps them as
     * separate PendingIntents; FLAG_ONE_SHOT allows each one to be sent once.
     */
    private PendingIntent createServicePendingIntent(Context context, String action, ComponentName componentName) {
        Intent intent = new Intent(action);
        intent.setComponent(componentName);
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
    }

    /**
     * Splits milliseconds into whole hours, minutes and seconds; for example 3,723,000 ms gives 1
     * hour, 62 % 60 = 2 minutes and 3723 % 60 = 3 seconds, so "01:02:03".
     */
    private String formatTime(int elapsedTime) {
        int hours = elapsedTime / (1000 * 60 * 60);
        int minutes = (elapsedTime / (1000 * 60)) % 60;
        int seconds = (elapsedTime / 1000) % 60;
        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * Marks the helper stopped first so that no concurrent update reposts, then drops the
     * foreground state and cancels id 1.
     */
    public synchronized void stop() {
        stopped = true;
        service.stopForeground(true);
        notificationManager.cancel(1);
    }

    /**
     * Reads the service's static fileName, elapsedTime and paused fields; prepare true posts
     * through startForeground, false through a plain notify that replaces the same id.
     */
    public synchronized void updateNotification(Boolean prepare) {
        RemoteViews remoteViews = new RemoteViews(service.getPackageName(), R.layout.notification);
        // An empty file name leaves the layout's own title text in place.
        if (!TextUtils.isEmpty(RecordService.fileName)) {
            remoteViews.setTextViewText(R.id.recordingTitle, RecordService.fileName);
        }
        remoteViews.setTextViewText(R.id.recordingTime, formatTime(RecordService.elapsedTime));
        if (RecordService.paused) {
            remoteViews.setTextViewText(R.id.recordingState, service.getString(R.string.paused));
            remoteViews.setImageViewResource(R.id.actionRecordPause, R.drawable.ic_record_start);
        } else {
            remoteViews.setTextViewText(R.id.recordingState, service.getString(R.string.recording));
            remoteViews.setImageViewResource(R.id.actionRecordPause, R.drawable.ic_record_pause);

        }
        Intent nextActivity = new Intent(service, RecordActivity.class);
        // Tapping the notification opens RecordActivity in a task, clearing any activities above
        // an existing instance.
        nextActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(service, 0, nextActivity, 0);
        Notification notification = new NotificationCompat.Builder(service,"super_notification")
                .setSmallIcon(R.drawable.ic_record_start)
                .setContentIntent(pendingIntent)
                .setCategory("service")
                .setPriority(Notification.PRIORITY_MAX)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContent(remoteViews)
                .build();
        notification.flags|=Notification.FLAG_AUTO_CANCEL;
        bindActions(remoteViews);
        // The first update after starting puts the service into the foreground
        if (!stopped) {
            if (prepare) service.startForeground(1, notification);
            else notificationManager.notify(1, notification);
        }
    }

    /**
     * Attaches the toggle and stop service intents to the layout's buttons, both aimed explicitly
     * at RecordService.
     */
    private void bindActions(RemoteViews contentView) {
        ComponentName componentName = new ComponentName(service, RecordService.class);
        contentView.setOnClickPendingIntent(R.id.actionRecordPause, createServicePendingIntent(service, RecordService.ACTION_TOGGLE_RECORD, componentName));
        contentView.setOnClickPendingIntent(R.id.actionStop, createServicePendingIntent(service, RecordService.ACTION_STOP_RECORD, componentName));
    }
}
