/*
 * Exercises the location menu and its notification switch, the events summary and details screens,
 * and the kiosk, against the stub server and the database reached through the helpers from
 * MainScreensTest. Each test starts the stub server and sets a member with uuid uid-member-1 and
 * role coach in UserPreferences. openMenu builds the menu for a location from an EventItem and
 * waits until its web view has loaded a page. The subscription tests count lines in the server log
 * before and after each tap, so lines left by earlier tests don't affect the result.
 */
package com.branoza.BranoZaOneAndroid;

import static com.branoza.BranoZaOneAndroid.MainScreensTest.db;
import static com.branoza.BranoZaOneAndroid.MainScreensTest.idle;
import static com.branoza.BranoZaOneAndroid.MainScreensTest.logged;
import static com.branoza.BranoZaOneAndroid.MainScreensTest.read;
import static com.branoza.BranoZaOneAndroid.MainScreensTest.started;
import static com.branoza.BranoZaOneAndroid.MainScreensTest.text;
import static com.branoza.BranoZaOneAndroid.MainScreensTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.branoza.BranoZaOneAndroid.activity.Events.EventDetailsActivity;
import com.branoza.BranoZaOneAndroid.activity.Events.EventMenuDetailsActivity;
import com.branoza.BranoZaOneAndroid.activity.Events.EventSummaryActivity;
import com.branoza.BranoZaOneAndroid.activity.Kiosk.KioskActivity;
import com.branoza.BranoZaOneAndroid.fragment.Events.EventMenuDetailsFragment;
import com.branoza.BranoZaOneAndroid.fragment.Events.EventsSummaryFragment;
import com.branoza.BranoZaOneAndroid.model.EventItem;
import com.branoza.BranoZaOneAndroid.utils.Constants;
import com.branoza.BranoZaOneAndroid.utils.UserPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** A location's menu and switch, the events summary and details, the kiosk. */
@RunWith(AppTestRunner.class)
public class EventScreensTest {

    /**
     * The menu's pages are expected under this stub server path, such as workouts.php for the
     * first tab.
     */
    private static final String WEB = "http://127.0.0.1:8089/webview/";

    private UserPreferences user;
    private ActivityController<? extends AppCompatActivity> controller;
    private AppCompatActivity activity;

    @Before
    public void setUp() throws Exception {
        StubServerProcess.start();
        user = UserPreferences.getInstance(RuntimeEnvironment.getApplication());
        // This uuid appears in the subscription log lines and database paths that the switch tests
        // check.
        user.setUuid("uid-member-1");
        // With a role set the kiosk button shows; kioskButtonIsHiddenWithoutRoles clears it.
        user.setRoles("coach");
    }

    @Test
    public void menuLoadsEachTabPageAndOpensTheKiosk() throws Exception {
        WebView web = openMenu("5");
        assertEquals("Iron Temple", text(web.getRootView(), R.id.fragment_event_details_tv_title));
        // The workouts and leaderboard URLs carry mid, location_id and an empty class_date.
        assertEquals(WEB + "workouts.php?mid=m500&location_id=5&class_date=", shadowOf(web).getLastLoadedUrl());
        tap(R.id.fragment_event_details_btn_leaderboard);
        assertEquals(WEB + "leaderboard.php?mid=m500&location_id=5&class_date=", shadowOf(web).getLastLoadedUrl());
        tap(R.id.fragment_event_details_btn_activity);
        // The membership page takes only the mid.
        assertEquals(WEB + "membership.php?mid=m500", shadowOf(web).getLastLoadedUrl());

        tap(R.id.fragment_kiosk_btn_activity);
        // The kiosk button passes the menu's location id on to KioskActivity.
        assertEquals("5", started(activity, KioskActivity.class).getStringExtra(KioskActivity.KEY_LOCATION));

        // A menu without an event opens no page from its tabs.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.activity_fragment_container,
                EventMenuDetailsFragment.newInstance(null, null)).commitNow();
        // With a null event, tapping a tab must load no URL.
        tap(R.id.fragment_event_details_btn_classes);
        assertNull(shadowOf((WebView) activity.findViewById(R.id.fragment_event_details_webview)).getLastLoadedUrl());

        // Once the menu is gone, a configuration change reaches none of its listeners.
        controller.pause().stop().destroy();
        // After destroy, this write changes the classes page setting, and the idle gives any
        // listener still attached time to react.
        db("configuration/base_webview_class_service").setValue(WEB + "classes.php?");
        idle(500);
    }

    @Test
    public void kioskButtonIsHiddenWithoutRoles() throws Exception {
        // Roles are cleared before openMenu so the menu is built without them.
        user.setRoles("");
        openMenu("5");
        assertEquals(View.GONE, activity.findViewById(R.id.fragment_kiosk_btn_activity).getVisibility());
    }

    @Test
    public void switchRecordsAndRemovesTheSubscriptionOnce() throws Exception {
        openMenu("5");
        Switch notify = activity.findViewById(R.id.fragment_event_details_sw_notify);
        // The test expects no stored subscription for location 5 at the start.
        assertFalse(notify.isChecked());
        String which = ": location 5, uuid uid-member-1\n";
        // Counted before the taps, so each wait checks for exactly one more line.
        int added = logged("Subscription added" + which);
        int removed = logged("Subscription removed" + which);

        notify.performClick();
        // Both the server's log line and the database record under
        // event_notifications/5/uid-member-1 must appear.
        waitFor(() -> logged("Subscription added" + which) == added + 1 && read("event_notifications/5/uid-member-1/event_id") != null);
        notify.performClick();
        waitFor(() -> logged("Subscription removed" + which) == removed + 1 && read("event_notifications/5/uid-member-1") == null);
        // A later configuration change sends nothing again.
        db("configuration/base_notification_url").setValue(read("configuration/base_notification_url"));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        idle(2_000);
        assertFalse(notify.isChecked());
        assertEquals(added + 1, logged("Subscription added" + which));
        assertEquals(removed + 1, logged("Subscription removed" + which));
    }

    @Test
    public void storedSubscriptionShowsWithoutBeingSentAgain() throws Exception {
        // A subscription stored before the menu opens must turn the switch on from the database
        // alone.
        db("event_notifications/7/uid-member-1/uuid").setValue("uid-member-1");
        // Counts every added and removed line, so any resend would raise the number.
        int sent = logged("Subscription ");
        openMenu("7");
        waitFor(((Switch) activity.findViewById(R.id.fragment_event_details_sw_notify))::isChecked);
        idle(2_000);
        assertEquals(sent, logged("Subscription "));
    }

    @Test
    public void summaryListsServerEventsAndTheTappedOneShowsInDetails() throws Exception {
        activity = Robolectric.buildActivity(EventSummaryActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.fragment_events_summary_listview);
        // The stub server's summary holds three events; the one at index 1 is used below.
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("Harbor Lift-Off", text(list.getAdapter().getView(1, null, list), R.id.view_events_summary_cell_tv_name));

        SwipeRefreshLayout swipe = activity.findViewById(R.id.fragment_events_summary_swipe);
        // Refreshing is set by hand so the wait below sees the fragment's refresh turn it off.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) activity.getSupportFragmentManager()
                .findFragmentById(R.id.activity_fragment_container)).onRefresh();
        waitFor(() -> !swipe.isRefreshing());
        assertEquals(3, list.getAdapter().getCount());
        // An empty featured list leaves the header as it is.
        ((EventsSummaryFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.activity_fragment_container)).onResponsePicture(new ArrayList<>());

        // Position 1 is the cell checked above, so the details screen must show that event.
        list.performItemClick(null, 1, 1);
        // The intent the summary started is fed into a new EventDetailsActivity, because
        // Robolectric does not launch started activities itself.
        View details = Robolectric.buildActivity(EventDetailsActivity.class, started(activity, EventDetailsActivity.class))
                .setup().get().getWindow().getDecorView();
        assertEquals("Harbor Lift-Off", text(details, R.id.activity_event_details_tv_name));
        assertEquals("Snatch and clean and jerk, all levels welcome.", text(details, R.id.activity_event_details_tv_description));
    }

    @Test
    public void kioskShowsTheLocationsWhiteboard() {
        activity = Robolectric.buildActivity(KioskActivity.class,
                new Intent().putExtra(KioskActivity.KEY_LOCATION, "2")).setup().get();
        // The kiosk builds its URL from Constants.BASE_URL_WEBVIEW, not from the stub WEB path.
        assertEquals(Constants.BASE_URL_WEBVIEW + "whiteboard.php?location_id=2",
                shadowOf((WebView) activity.findViewById(R.id.activity_kiosk_webview)).getLastLoadedUrl());
    }

    private WebView openMenu(String location) throws Exception {
        // mid is built from the location, so location 5 gives m500, which the menu's page URLs
        // then carry.
        EventItem item = new EventItem(location, "Iron Temple", "", "", WEB + "header.jpg", "m" + location + "00", 0, 0);
        controller = Robolectric.buildActivity(EventMenuDetailsActivity.class, new Intent()
                .putExtra(EventMenuDetailsActivity.KEY_EVENT, item)).setup();
        activity = controller.get();
        WebView web = activity.findViewById(R.id.fragment_event_details_webview);
        // The first page load shows the menu has received its settings; the idle lets the
        // remaining queued work run.
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        idle(500);
        return web;
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
    }
}
