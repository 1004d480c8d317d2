/*
 * Checks push messaging end to end under Robolectric: a logged-in account's messaging token
 * reaches the server, whether read from FirebaseMessaging or handed to onNewToken. A push
 * delivered to the notification service posts a notification. deliver builds the push the way the
 * system would and calls the service directly, and notifications() reads back what was posted.
 * Each call to service() creates a fresh service instance, so no state carries between calls.
 */
package com.online.strategium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The push token reaches the server, and a push shows a notification. */
public class PushJobTest extends AppTestBase {

    @Test
    public void theTokenOfALoggedInAccountIsOnTheServer() {
        logIn("nora");
        // getResult reads the task's value straight away, so the token must already be available
        // here. The wait then polls until the server holds that same string for the account.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        idleUntil("the token on the server", () -> token.equals(server.firebaseToken("nora")));
    }

    @Test
    public void aNewTokenIsSentTheSameWay() {
        logIn("otto");
        // onNewToken is called on a freshly created service, not through the messaging library.
        // The test shows the service alone is enough to upload a changed token.
        service().onNewToken("new-token-1");
        idleUntil("the new token on the server", () -> "new-token-1".equals(server.firebaseToken("otto")));
    }

    @Test
    public void aPushShowsItsNotification() {
        // The service the system hands a push to is the one the manifest declares for it.
        Context app = RuntimeEnvironment.getApplication();
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        // get(0) takes the first service that answers the messaging action. The assertion fails if
        // none matches, or if another service is listed before this one.
        assertEquals(StrategiumNotificationService.class.getName(),
                app.getPackageManager().queryIntentServices(event, 0).get(0).serviceInfo.name);
        deliver("Your move", "Game 7 waits for you");
        // The lookup uses id 1, so this passes only if the service posts its notification under
        // that id.
        Notification n = shadowOf(notifications()).getNotification(1);
        assertEquals("Your move", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Game 7 waits for you", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("StrategiumNewGames", n.getChannelId());
        assertNotNull(notifications().getNotificationChannel("StrategiumNewGames"));
        assertEquals(MainActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /** Hands a push to the service as the system would. */
    private static void deliver(String title, String body) {
        Bundle push = new Bundle();
        // These are the keys RemoteMessage reads for the notification's title and body, so the
        // service sees a notification payload and not a data-only message.
        push.putString("gcm.n.title", title);
        push.putString("gcm.n.body", body);
        service().onMessageReceived(new RemoteMessage(push));
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static StrategiumNotificationService service() {
        // create() runs the service's onCreate before get() returns it. Every call gives a
        // separate instance.
        return Robolectric.buildService(StrategiumNotificationService.class).create().get();
    }
}
