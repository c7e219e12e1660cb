/*
 * Checks how MyFirebaseMessagingService handles pushes for a signed-in user under Robolectric.
 * While MainActivityNew is in front, each message raises the home's badge count and is listed in
 * AllNotification, with no system notification. Once the home is paused, stopped or destroyed,
 * each message posts a system notification that opens AllNotification instead. A new token is
 * saved in the "user" preferences. The @Before step signs in before building the service, and
 * deliver reuses that one service for every message in a test.
 */
package in.pay2all;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.google.firebase.messaging.RemoteMessage;

import in.pay2all.Notifications.AllNotification;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class NotificationTest extends AppTestBase {
    private MyFirebaseMessagingService service;

    @Before
    public void startTheMessagingService() throws Exception {
        signIn(USER, PASSWORD);
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    /** Delivers a push message with a notification payload, as Firebase does. */
    private void deliver(String title, String body) {
        Bundle data = new Bundle();
        // The gcm.n.* keys carry a notification payload with its title and body inside the data
        // bundle.
        data.putString("gcm.n.e", "1");
        data.putString("gcm.n.title", title);
        data.putString("gcm.n.body", body);
        service.onMessageReceived(new RemoteMessage(data));
        // Runs the work the service posted, so the badge, the list and the notification manager
        // are updated before the caller asserts.
        idle();
    }

    private static String row(ListView list, int index, int id) {
        return text(list.getChildAt(index), id);
    }

    @Test
    public void messagesWhileTheHomeIsInFrontRaiseItsBadgeAndAreListedNewestFirst() {
        MainActivityNew home = start(MainActivityNew.class);
        View badge = home.findViewById(R.id.textview_total_notification);
        assertEquals(View.GONE, badge.getVisibility());

        deliver("Offer", "Cashback on recharges");
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", text(home.getWindow().getDecorView(), R.id.textview_total_notification));
        deliver("Maintenance", "AEPS down tonight");
        assertEquals("2", text(home.getWindow().getDecorView(), R.id.textview_total_notification));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Zero here shows that the in-app path replaced the system notification.
        assertEquals(0, shadowOf(manager).getAllNotifications().size());

        click(home, R.id.rl_notification);
        ListView list = follow(home, AllNotification.class).findViewById(R.id.listview_notification);
        assertEquals(2, list.getCount());
        // Maintenance was delivered second yet is row 0, so the list puts the newest message
        // first.
        assertEquals("Maintenance", row(list, 0, android.R.id.text1));
        assertEquals("Offer", row(list, 1, android.R.id.text1));
        // Only the first line of the subtitle is compared.
        assertEquals("Cashback on recharges", row(list, 1, android.R.id.text2).split("\n")[0]);
    }

    @Test
    public void aMessageWhileTheHomeIsNotInFrontPostsANotificationThatOpensTheList() {
        ActivityController<MainActivityNew> home = Robolectric.buildActivity(MainActivityNew.class).setup();
        idle();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The steps build on each other: before delivery 0 the home is paused, before delivery 1
        // it is also stopped, and before delivery 2 it is destroyed.
        Runnable[] leave = {home::pause, home::stop, home::destroy};
        for (int i = 0; i < leave.length; i++) {
            leave[i].run();
            deliver("Offer " + i, "Cashback on recharges");
            // The count stays 1 over the three deliveries, so each message replaces the
            // notification with id 1.
            assertEquals(1, shadowOf(manager).getAllNotifications().size());
            Notification shown = shadowOf(manager).getNotification(1);
            assertEquals("Offer " + i, shown.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("Cashback on recharges", shown.extras.getString(Notification.EXTRA_TEXT));
            assertEquals(AllNotification.class.getName(),
                    shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        }

        service.onNewToken("device-token-1");
        assertEquals("device-token-1", context.getSharedPreferences("user", Context.MODE_PRIVATE).getString("fcm_token", ""));
    }
}
