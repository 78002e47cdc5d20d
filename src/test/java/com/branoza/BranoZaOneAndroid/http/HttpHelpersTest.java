/*
 * Calls each HTTP helper against the stub server started in setUp. It first checks the success
 * callback and then checks onFailure. The failures come from the server refusing, from a bad URL,
 * or from closeServer, which points branoza.server at a port where nothing listens. Calls and
 * ListCalls record the single callback each request ends in. Their await method pumps the main
 * looper until that callback arrives, and it fails on a wrong name, a second callback or a
 * callback off the main thread.
 */
package com.branoza.BranoZaOneAndroid.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.branoza.BranoZaOneAndroid.AppTestRunner;
import com.branoza.BranoZaOneAndroid.StubServerProcess;
import com.branoza.BranoZaOneAndroid.http.httpHelper.EventHttp;
import com.branoza.BranoZaOneAndroid.http.httpHelper.EventListHttp;
import com.branoza.BranoZaOneAndroid.http.httpHelper.EventsSummaryPictureHttp;
import com.branoza.BranoZaOneAndroid.http.httpHelper.HttpConnectGymHelper;
import com.branoza.BranoZaOneAndroid.http.httpHelper.HttpHelper;
import com.branoza.BranoZaOneAndroid.http.httpHelper.ProfileHttp;
import com.branoza.BranoZaOneAndroid.http.httpHelper.SendPinHttp;
import com.branoza.BranoZaOneAndroid.http.httpHelper.ValidatePasswordHttp;
import com.branoza.BranoZaOneAndroid.http.request.SubmitNotificationRequest;
import com.branoza.BranoZaOneAndroid.model.Event;
import com.branoza.BranoZaOneAndroid.model.EventItem;
import com.branoza.BranoZaOneAndroid.utils.UserPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

/**
 * Each HTTP helper against the REST server stand-in: its success path, and onFailure when nothing
 * answers (branoza.server pointed at a closed port) or the server says no.
 */
@RunWith(AppTestRunner.class)
public class HttpHelpersTest {

    private UserPreferences preferences;

    @Before
    public void setUp() throws Exception {
        // start() sets branoza.server back to the live server on every call, which undoes the
        // closeServer of an earlier test.
        StubServerProcess.start();
        preferences = UserPreferences.getInstance(RuntimeEnvironment.getApplication());
        preferences.setUuid("test-uuid");
    }

    @Test
    public void registerUser() throws Exception {
        Calls calls = new Calls();
        HttpHelper.registerUser(null, "E", "Joe", "Doe", "test-uuid", "joe@example.com", "tok", "R", calls);
        calls.await("onResponse");
        // This registration with placeholder values is expected to be refused, so only onFailure
        // may follow.
        HttpConnectGymHelper.registerUser(null, "L", "L", "L", "", "L", "tok", "U", calls = new Calls());
        calls.await("onFailure");
        closeServer();
        HttpHelper.registerUser(null, "E", "Joe", "Doe", "test-uuid", "joe@example.com", "tok", "R", calls = new Calls());
        calls.await("onFailure");
    }

    @Test
    public void eventsListInAskedOrder() throws Exception {
        // The ids are given out of numeric order, so the assert checks that the list follows the
        // asked order: 1, 5, 7, 2 and not 1, 2, 5, 7.
        preferences.setLocations("1,5,7,2");
        ListCalls calls = new ListCalls();
        EventListHttp.retrieveEventsList(null, calls);
        List<EventItem> items = calls.await("onResponseData");
        assertEquals("[1, 5, 7, 2]", ids(items));
        // Index 1 is location 5, whose name comes from the stub server's data file.
        assertEquals("Iron Temple Downtown", items.get(1).locationName);
        closeServer();
        EventListHttp.retrieveEventsList(null, calls = new ListCalls());
        calls.await("onFailure");
    }

    @Test
    public void eventsSummaryAndPicture() throws Exception {
        Calls calls = new Calls();
        EventHttp.retrieveEventsSummary(null, calls);
        List<Event> events = calls.await("onResponseData");
        // The stub data yields three events, and the first must have every field filled.
        assertEquals(3, events.size());
        Event event = events.get(0);
        assertTrue(event.eventId != null && event.eventName != null && event.eventDate != null && event.eventType != null
                        && event.eventDescription != null && event.eventImg != null);
        EventsSummaryPictureHttp.retrieveEventsSummaryPicture(null, calls = new Calls());
        List<EventItem> featured = calls.await("onResponsePicture");
        // Featured items must carry an absolute image URL.
        assertTrue(featured.get(0).menuImg.startsWith("http"));
        closeServer();
        EventHttp.retrieveEventsSummary(null, calls = new Calls());
        calls.await("onFailure");
        EventsSummaryPictureHttp.retrieveEventsSummaryPicture(null, calls = new Calls());
        calls.await("onFailure");
    }

    @Test
    public void eventNotification() throws Exception {
        SubmitNotificationRequest request = new SubmitNotificationRequest("5", "test-uuid", true);
        Calls calls = new Calls();
        // Only the notify/ path answers SUCCESS. A wrong path and a null URL must both end in
        // onFailure rather than throw.
        EventHttp.submitEventNotification(StubServerProcess.URL + "notify/", request, calls);
        assertTrue(calls.<String>await("onSuccess").contains("SUCCESS"));
        EventHttp.submitEventNotification(StubServerProcess.URL + "elsewhere/", request, calls = new Calls());
        calls.await("onFailure");
        EventHttp.submitEventNotification(null, request, calls = new Calls());
        calls.await("onFailure");
    }

    @Test
    public void profileImageUploadsAndServesBack() throws Exception {
        File picture = File.createTempFile("profile", ".jpg");
        byte[] bytes = {(byte) 0xFF, (byte) 0xD8, 0, 13, 10, 45, 45, (byte) 0xFF, (byte) 0xD9};
        Files.write(picture.toPath(), bytes);
        Calls calls = new Calls();
        ProfileHttp.sendProfileImage(picture.getPath(), calls);
        calls.await("onSuccess");
        // The image is fetched back from the pictures URL under the uuid set in setUp, and it must
        // match the written bytes exactly.
        try (InputStream in = new URL(HttpHelper.picturesUrl() + "test-uuid.jpg").openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
        closeServer();
        ProfileHttp.sendProfileImage(picture.getPath(), calls = new Calls());
        calls.await("onFailure");
    }

    @Test
    public void pinThenPassword() throws Exception {
        // An unknown email must get a FAILED reply, and no PIN is sent for it.
        assertTrue(send("nobody@example.com", null, null).startsWith("{\"results\":\"FAILED - "));
        assertTrue(send("joe@example.com", null, null).contains("SUCCESS - PIN sent"));
        // The server log can hold PINs from earlier sends to this address, so the loop keeps only
        // the last match, which is the current PIN.
        Matcher pin = Pattern.compile("PIN for joe@example.com: (\\d{4})").matcher(StubServerProcess.log());
        String last = null;
        while (pin.find()) {
            last = pin.group(1);
        }
        // A password before the PIN is validated must fail.
        assertTrue(send("joe@example.com", null, "secret").contains("FAILED"));
        // The wrong PIN is chosen to differ from the real one: "0000", or "0001" when the real PIN
        // is "0000".
        assertTrue(send("joe@example.com", last.equals("0000") ? "0001" : "0000", null).contains("FAILED"));
        assertTrue(send("joe@example.com", last, null).contains("SUCCESS"));
        // After the right PIN, the same password is accepted.
        assertTrue(send("joe@example.com", null, "secret").contains("SUCCESS"));
        closeServer();
        Calls calls = new Calls();
        SendPinHttp.sendPin("joe@example.com", calls);
        calls.await("onFailure");
    }

    /** pin set: validatePin; password set: validatePassword; else sendPin. Returns the reply. */
    private static String send(String email, String pin, String password) throws Exception {
        // A password takes priority over a PIN, and with neither set the call sends a PIN. Every
        // path must end in onSuccess with the reply text.
        Calls calls = new Calls();
        if (password != null) {
            ValidatePasswordHttp.validatePassword(email, password, calls);
        } else if (pin != null) {
            SendPinHttp.validatePin(email, pin, calls);
        } else {
            SendPinHttp.sendPin(email, calls);
        }
        return calls.await("onSuccess");
    }

    /** Points the app at a port where nothing listens; the next test's setUp points it back. */
    private static void closeServer() throws Exception {
        // Port 0 lets the system pick a free port. The socket closes when the try block ends, so
        // the URL names a port with no listener.
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("branoza.server", "http://127.0.0.1:" + socket.getLocalPort() + "/");
        }
    }

    private static String ids(List<EventItem> items) {
        StringBuilder ids = new StringBuilder();
        for (EventItem item : items) {
            // The ids are joined with ", " inside brackets, the same form as List.toString, so a
            // whole list can be compared as one string.
            ids.append(ids.length() == 0 ? "" : ", ").append(item.locationId);
        }
        return "[" + ids + "]";
    }

    /** Records the one callback a request ends in, which must come on the main thread. */
    static class Recorder {
        private String name;
        private Object value;

        void got(String name, Object value) {
            // A second callback for the same request fails here, because the name is already set.
            assertEquals(null, this.name);
            assertTrue(Looper.myLooper() == Looper.getMainLooper());
            this.name = name;
            this.value = value;
        }

        @SuppressWarnings("unchecked")
        <T> T await(String expected) throws InterruptedException {
            // Polls up to 500 times, about 10 s of real time. Each round idles the main looper so
            // that callbacks posted from OkHttp threads get to run.
            for (int i = 0; i < 500 && name == null; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            assertEquals(expected, name);
            // The cast is unchecked, so the caller's type must match what the callback stored.
            return (T) value;
        }
    }

    /**
     * One recorder serves every helper whose callback methods do not clash by signature.
     */
    static class Calls extends Recorder implements HttpHelper.HttpCall, EventHttp.HttpCall,
            EventsSummaryPictureHttp.HttpCall, ProfileHttp.HttpCall, ValidatePasswordHttp.HttpCall {
        public void onResponse() { got("onResponse", null); }
        public void onFailure() { got("onFailure", null); }
        public void onSuccess(String body) { got("onSuccess", body); }
        public void onResponseData(List<Event> events) { got("onResponseData", events); }
        public void onResponsePicture(List<EventItem> items) { got("onResponsePicture", items); }

        public void onSuccess(ResponseBody body) {
            try {
                got("onSuccess", body.string());
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * This is a separate class because its onResponseData(List<EventItem>) has the same erasure as
     * Calls.onResponseData(List<Event>), and one class cannot declare both.
     */
    static class ListCalls extends Recorder implements EventListHttp.HttpCall {
        public void onFailure() { got("onFailure", null); }
        public void onSuccess(ResponseBody body) { got("onSuccess", body); }
        public void onResponseData(List<EventItem> items) { got("onResponseData", items); }
    }
}
