package com.branoza.BranoZaOneAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AppCompatActivity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.branoza.BranoZaOneAndroid.activity.Events.EventDetailsActivity;
import com.branoza.BranoZaOneAndroid.activity.Events.EventMenuDetailsActivity;
import com.branoza.BranoZaOneAndroid.activity.Events.EventSummaryActivity;
import com.branoza.BranoZaOneAndroid.activity.Kiosk.KioskActivity;
import com.branoza.BranoZaOneAndroid.model.Event;
import com.branoza.BranoZaOneAndroid.model.EventItem;
import com.branoza.BranoZaOneAndroid.utils.Constants;
import com.branoza.BranoZaOneAndroid.utils.UserPreferences;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Jobs 13 to 17: a location's menu and its notification switch, the events summary, an event's
 * details and the kiosk, against the Firebase and REST server stand-ins.
 */
@RunWith(AppTestRunner.class)
public class EventScreensTest {

    private static final String WEB = "http://127.0.0.1:8089/webview/";
    private static final String SUBSCRIPTION = "uid-member-1/event_notifications/";

    private UserPreferences preferences;
    private AppCompatActivity activity;

    @Before
    public void setUp() throws Exception {
        StubServerProcess.start();
        preferences = UserPreferences.getInstance(RuntimeEnvironment.getApplication());
        preferences.setUuid("uid-member-1");
        preferences.setRoles("coach");
    }

    @Test
    public void menuLoadsEachTabPageAndOpensTheKiosk() throws Exception {
        WebView web = openMenu("5");
        assertEquals("Iron Temple Downtown", text(R.id.fragment_event_details_tv_title));
        assertEquals(WEB + "workouts.php?mid=m500&location_id=5&class_date=", shadowOf(web).getLastLoadedUrl());
        tap(R.id.fragment_event_details_btn_classes);
        assertEquals(WEB + "classes.php?mid=m500&location_id=5&class_date=", shadowOf(web).getLastLoadedUrl());
        tap(R.id.fragment_event_details_btn_leaderboard);
        assertEquals(WEB + "leaderboard.php?mid=m500&location_id=5&class_date=", shadowOf(web).getLastLoadedUrl());
        tap(R.id.fragment_event_details_btn_activity);
        assertEquals(WEB + "membership.php?mid=m500", shadowOf(web).getLastLoadedUrl());

        tap(R.id.fragment_kiosk_btn_activity);
        Intent kiosk = shadowOf(activity).getNextStartedActivity();
        assertEquals(KioskActivity.class.getName(), kiosk.getComponent().getClassName());
        assertEquals("5", kiosk.getStringExtra(KioskActivity.KEY_LOCATION));
    }

    @Test
    public void kioskButtonIsHiddenWithoutRoles() throws Exception {
        preferences.setRoles("");
        openMenu("5");
        assertEquals(View.GONE, activity.findViewById(R.id.fragment_kiosk_btn_activity).getVisibility());
    }

    @Test
    public void switchRecordsAndRemovesTheSubscriptionOnce() throws Exception {
        openMenu("5");
        Switch notify = activity.findViewById(R.id.fragment_event_details_sw_notify);
        assertFalse(notify.isChecked());
        int sent = subscriptions();

        notify.performClick();
        waitFor(() -> subscriptions() == sent + 1 && read("event_notifications/5/uid-member-1/event_id") != null);
        assertTrue(StubServerProcess.log().trim().endsWith("{\"location_id\":\"5\",\"uuid\":\"uid-member-1\",\"subscribe\":true}"));
        notify.performClick();
        waitFor(() -> subscriptions() == sent + 2 && read("event_notifications/5/uid-member-1") == null);
        assertTrue(StubServerProcess.log().trim().endsWith("\"subscribe\":false}"));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        idle(2_000);
        assertFalse(notify.isChecked());
        assertEquals(sent + 2, subscriptions());
    }

    @Test
    public void storedSubscriptionShowsWithoutBeingSentAgain() throws Exception {
        FirebaseDatabase.getInstance().getReference().child("event_notifications/7/uid-member-1/uuid").setValue("uid-member-1");
        int sent = subscriptions();
        openMenu("7");
        Switch notify = activity.findViewById(R.id.fragment_event_details_sw_notify);
        waitFor(notify::isChecked);
        idle(2_000);
        assertEquals(sent, subscriptions());
    }

    @Test
    public void summaryListsServerEventsRefreshesAndOpensOne() throws Exception {
        activity = Robolectric.buildActivity(EventSummaryActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.fragment_events_summary_listview);
        waitFor(() -> list.getAdapter().getCount() == 3);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Harbor Lift-Off", text(row, R.id.view_events_summary_cell_tv_name));
        assertEquals("August 23, 2025", text(row, R.id.view_events_summary_cell_tv_date));

        SwipeRefreshLayout swipe = activity.findViewById(R.id.fragment_events_summary_swipe);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) activity.getSupportFragmentManager()
                .findFragmentById(R.id.activity_fragment_container)).onRefresh();
        waitFor(() -> !swipe.isRefreshing());
        assertEquals(3, list.getAdapter().getCount());

        list.performItemClick(null, 1, 1);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("Harbor Lift-Off", details.<Event>getParcelableExtra(EventDetailsActivity.KEY_EVENT).eventName);
    }

    @Test
    public void detailsShowTheGivenEvent() {
        Event event = Constants.GSON.fromJson("{event_name: 'Iron Temple Open', event_date: 'October 4, 2025',"
                + " event_type: 'Individual', event_description: 'Scaled and Rx'}", Event.class);
        activity = Robolectric.buildActivity(EventDetailsActivity.class,
                new Intent().putExtra(EventDetailsActivity.KEY_EVENT, event)).setup().get();
        assertEquals("Iron Temple Open", text(R.id.activity_event_details_tv_name));
        assertEquals("October 4, 2025", text(R.id.activity_event_details_tv_date));
        assertEquals("Individual", text(R.id.activity_event_details_tv_type));
        assertEquals("Scaled and Rx", text(R.id.activity_event_details_tv_description));
    }

    @Test
    public void kioskShowsTheLocationsWhiteboardFullScreen() {
        activity = Robolectric.buildActivity(KioskActivity.class,
                new Intent().putExtra(KioskActivity.KEY_LOCATION, "2")).setup().get();
        assertEquals(Constants.BASE_URL_WEBVIEW + "whiteboard.php?location_id=2",
                shadowOf((WebView) activity.findViewById(R.id.activity_kiosk_webview)).getLastLoadedUrl());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    /* ---- helpers ---- */

    /** Opens the menu of a membership of uid-member-1 as the events home hands it over. */
    private WebView openMenu(String location) throws Exception {
        String name = location.equals("5") ? "Iron Temple Downtown" : "Iron Temple Uptown";
        EventItem item = new EventItem(location, name, "", "", WEB + "header.jpg", "m" + location + "00", 0, 0);
        activity = Robolectric.buildActivity(EventMenuDetailsActivity.class, new Intent()
                .putExtra(EventMenuDetailsActivity.KEY_EVENT, item)).setup().get();
        WebView web = activity.findViewById(R.id.fragment_event_details_webview);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        idle(500);
        return web;
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
    }

    private String text(int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int subscriptions() throws Exception {
        return StubServerProcess.log().split("Subscription: ", -1).length - 1;
    }

    private static Object read(String path) {
        Object[] value = {null};
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override public void onDataChange(DataSnapshot snapshot) { value[0] = snapshot.getValue(); }
            @Override public void onCancelled(DatabaseError error) { }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return value[0];
    }

    private static void idle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
