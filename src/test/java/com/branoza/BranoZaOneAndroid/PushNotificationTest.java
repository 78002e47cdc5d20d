/*
 * Exercises MyFirebaseMessagingService as built by Robolectric. A received push posts a
 * notification whose tap goes through LoginActivity to MainActivity on the Alerts tab, and a new
 * token is sent with the next email registration. The second test puts a local HttpServer relay in
 * front of StubServerProcess through the branoza.server system property, so it can see the request
 * the app sends. The helpers waitFor and started come from MainScreensTest.
 */
package com.branoza.BranoZaOneAndroid;

import static com.branoza.BranoZaOneAndroid.MainScreensTest.started;
import static com.branoza.BranoZaOneAndroid.MainScreensTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.branoza.BranoZaOneAndroid.activity.Main.MainActivity;
import com.branoza.BranoZaOneAndroid.activity.Started.LoginActivity;
import com.branoza.BranoZaOneAndroid.fragment.Alerts.AlertsFragment;
import com.branoza.BranoZaOneAndroid.service.MyFirebaseMessagingService;
import com.branoza.BranoZaOneAndroid.service.NotificationDataStorage;
import com.branoza.BranoZaOneAndroid.utils.UserPreferences;
import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.net.URL;
import java.util.List;

/** A push becomes a notification that opens Alerts; a new token goes with registering. */
@RunWith(AppTestRunner.class)
public class PushNotificationTest {

    @Before
    public void setUp() throws Exception {
        StubServerProcess.start();
    }

    @Test
    public void tappingThePushNotificationOpensAlerts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A stored uuid marks the member as signed in before the tap is followed.
        UserPreferences.getInstance(app).setUuid("uid-member-1");
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        Bundle data = new Bundle();
        data.putString("location_id", "5");
        // A message with data only shows nothing.
        service.onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        // The gcm.n.* keys turn the same bundle into a notification message with a title and a
        // body.
        data.putString("gcm.n.e", "1");
        data.putString("gcm.n.title", "Iron Temple");
        data.putString("gcm.n.body", "Class moved to 6 pm");
        service.onMessageReceived(new RemoteMessage(data));

        List<Notification> posted = shadowOf(manager).getAllNotifications();
        // The posted notification must use a channel that exists in NotificationManager.
        assertNotNull(manager.getNotificationChannel(posted.get(0).getChannelId()));
        Bundle shown = posted.get(0).extras;
        // The title is the app name, not the push's "Iron Temple"; the text is the push body.
        assertEquals("BranoZa One", shown.getString(Notification.EXTRA_TITLE));
        assertEquals("Class moved to 6 pm", shown.getString(Notification.EXTRA_TEXT));

        // Sending the content intent starts LoginActivity, which finishes at once and starts
        // MainActivity; once Alerts is shown, the stored push data must be used up.
        posted.get(0).contentIntent.send();
        Intent tapped = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), tapped.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, tapped).setup().get();
        assertTrue(login.isFinishing());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, started(login, MainActivity.class)).setup().get();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.activity_fragment_container) instanceof AlertsFragment);
        assertFalse(NotificationDataStorage.getInstance(app).hasNotificationData());
    }

    @Test
    public void newTokenReachesTheServerWithTheNextRegistration() throws Exception {
        // Nothing is checked at this point; the token is expected to appear in the later
        // registration request.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("token-42");

        // The stand-in keeps registrations to itself: a relay in front of it notes what reaches it.
        String[] query = {null};
        // Port 0 takes any free port. The handler forwards each request's path and query to
        // StubServerProcess, returns its reply, and keeps only the latest path in query[0].
        HttpServer relay = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        relay.createContext("/", exchange -> {
            // substring(1) drops the leading slash, so "/api/uuid.php?x=1" becomes
            // "api/uuid.php?x=1" and appends cleanly to StubServerProcess.URL.
            query[0] = exchange.getRequestURI().toString().substring(1);
            byte[] reply = new URL(StubServerProcess.URL + query[0]).openStream().readAllBytes();
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        relay.start();
        // Points the app's requests at the relay for the registration below.
        System.setProperty("branoza.server", "http://127.0.0.1:" + relay.getAddress().getPort() + "/");
        try {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                    new Intent().putExtra(LoginActivity.KEY_SIGNUP, true)).setup().get();
            int[] fields = {R.id.fragment_register_et_first_name, R.id.fragment_register_et_last_name,
                    R.id.fragment_register_et_email, R.id.fragment_register_et_password};
            String[] values = {"Joe", "Doe", "joe.doe@example.com", "secret123"};
            for (int i = 0; i < 4; i++) {
                ((EditText) login.findViewById(fields[i])).setText(values[i]);
            }
            login.findViewById(R.id.fragment_register_btn_register).performClick();
            waitFor(() -> login.isFinishing());
        } finally {
            // After the relay stops, StubServerProcess.start() runs again, the same call every
            // setUp makes.
            relay.stop(0);
            StubServerProcess.start();
        }
        // Because query[0] keeps only the last request, the uuid.php call must be the last one
        // before the activity finishes; token_id is checked as a middle parameter with & on both
        // sides.
        assertTrue(query[0], query[0].startsWith("api/uuid.php?") && query[0].contains("&token_id=token-42&"));
    }
}
