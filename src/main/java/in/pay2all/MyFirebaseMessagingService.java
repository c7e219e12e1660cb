/*
 * Handles push messages and token refreshes. onNewToken saves the token under "fcm_token" in the
 * "user" preferences. onMessageReceived picks a title and body, timestamps them and stores them
 * through DBHelper. It then either sends a local broadcast or posts a notification that opens
 * AllNotification.
 */
package in.pay2all;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import in.pay2all.FCM_Database.DBHelper;
import in.pay2all.Notifications.AllNotification;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Receives push messages: stores each one, then refreshes the home screen's badge when the home
 * is in front ("main" preferences, "active" = "yes") or posts a system notification otherwise.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        getSharedPreferences("user", MODE_PRIVATE).edit().putString("fcm_token", token).apply();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The data payload fields are the default. A notification payload, when present, overrides
        // both of them, even if its title or body is null.
        String title = remoteMessage.getData().get("title");
        String message = remoteMessage.getData().get("message");
        if (remoteMessage.getNotification() != null) {
            title = remoteMessage.getNotification().getTitle();
            message = remoteMessage.getNotification().getBody();
        }
        // The time is written as day-month-year with a 12-hour clock and an AM/PM marker, in the
        // device's default time zone.
        String time = new SimpleDateFormat("dd-MM-yyyy hh:mm a", Locale.ENGLISH).format(new Date());
        // The message is stored before the code decides how to alert, so it is saved in both
        // branches.
        new DBHelper(this).mInsertNotification(title, message, time);

        if (getSharedPreferences("main", MODE_PRIVATE).getString("active", "").equals("yes")) {
            // A receiver has to register for this exact action string. LocalBroadcastManager
            // delivers it only inside this app's process.
            Intent intent = new Intent("custom-event-name");
            intent.putExtra("message", "call");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        } else {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Notification channels exist only from Android O. Creating a channel that already
                // exists only updates its name, so doing it for every message does no harm.
                notificationManager.createNotificationChannel(new NotificationChannel("notifications",
                        getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            }
            Intent intent = new Intent(this, AllNotification.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // With request code 0 and FLAG_UPDATE_CURRENT, every notification shares one
            // PendingIntent. FLAG_IMMUTABLE is required when targeting Android 12 and later.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "notifications")
                    .setSmallIcon(android.R.drawable.stat_notify_chat)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent);
            // The fixed id 1 makes each new notification replace the previous one, so only the
            // latest message shows in the tray.
            notificationManager.notify(1, builder.build());
        }
    }
}
