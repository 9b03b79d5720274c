/*
 * Checks the two Firebase services under Robolectric by starting each with startCommand and
 * reading back the log and the posted notifications. Starting MyFirebaseInstanceIDService runs
 * onTokenRefresh. Starting MyFirebaseMessagingService with an Intent turns its extras into a
 * RemoteMessage whose "body" and "click_action" form the notification part and whose other keys,
 * besides "from", form the data.
 */
package com.telvirel.xuniting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void tokenRefreshLogsTheToken() {
        // Starting the service calls onTokenRefresh, which must log the token at DEBUG level;
        // getInstance returns one shared instance, so the token compared is the same one.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MyFirebaseIIDService");
        assertEquals(Log.DEBUG, logs.get(0).type);
        assertEquals("Refreshed token: " + FirebaseInstanceId.getInstance().getToken(), logs.get(0).msg);
    }

    @Test
    public void messagePostsANotificationThatOpensTheApp() {
        // "order" becomes the only data entry, while "body" and "click_action" make up the
        // notification part.
        Intent message = new Intent()
                .putExtra("from", "sampleco")
                .putExtra("order", "42")
                .putExtra("body", "Your order has shipped")
                .putExtra("click_action", "OPEN_ORDER");
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        // The title is expected to be the fixed "FCM Message", with the body as its text.
        assertEquals("FCM Message", posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Your order has shipped", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping the notification must open MainActivity.
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(ShadowLog.getLogsForTag("MyFirebaseMsgService").toString().contains("{order=42}"));
    }

    @Test
    public void dataOnlyMessageIsLoggedWithoutANotification() {
        // Without "body" or "click_action" the message has no notification part, so nothing is
        // posted, but the data is still logged.
        Intent message = new Intent().putExtra("from", "sampleco").putExtra("order", "43");
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
        assertTrue(ShadowLog.getLogsForTag("MyFirebaseMsgService").toString().contains("{order=43}"));
    }
}
