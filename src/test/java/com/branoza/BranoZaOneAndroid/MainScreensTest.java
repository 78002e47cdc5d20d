/*
 * Drives MainActivity under Robolectric against StubServerProcess and the Firebase database, with
 * a member seeded into UserPreferences before each test. Every test first calls open, which builds
 * the activity, waits for the Events tab it shows on start, then picks a drawer item and waits for
 * the matching fragment. Tests write database nodes through db and watch the screen react by
 * pumping the main looper in waitFor, idle or read. The helpers waitFor, text and started are also
 * used by the other test classes in this package.
 */
package com.branoza.BranoZaOneAndroid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.branoza.BranoZaOneAndroid.activity.Events.EventMenuDetailsActivity;
import com.branoza.BranoZaOneAndroid.activity.Events.EventSummaryActivity;
import com.branoza.BranoZaOneAndroid.activity.Main.MainActivity;
import com.branoza.BranoZaOneAndroid.fragment.Alerts.AlertsFragment;
import com.branoza.BranoZaOneAndroid.fragment.Alerts.MessageViewFragment;
import com.branoza.BranoZaOneAndroid.fragment.Events.EventsFragment;
import com.branoza.BranoZaOneAndroid.fragment.Profile.ProfileFragment;
import com.branoza.BranoZaOneAndroid.model.EventItem;
import com.branoza.BranoZaOneAndroid.utils.UserPreferences;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.concurrent.Callable;

/** The main screen, its drawer and tabs, for the seeded member. */
@RunWith(AppTestRunner.class)
public class MainScreensTest {

    /**
     * Set by open, which every test calls before touching the screen; tests drive pause, stop and
     * restart through it on the same activity instance.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        StubServerProcess.start();
        UserPreferences user = UserPreferences.getInstance(RuntimeEnvironment.getApplication());
        user.setUuid("uid-member-1");
        // Names are stored lowercase, and the screens are expected to show them capitalised, so
        // "ann" and "lee" appear as "Ann Lee".
        user.setFirstName("ann");
        user.setLastName("lee");
        user.setEmail("ann@example.com");
        // User type "E" is the value email registration stores, as StartAndSignInTest checks.
        user.setUserType("E");
    }

    @Test
    public void drawerShowsTheUserAndOpensATab() throws Exception {
        // Opening Alerts first shows that a drawer item switches the tab; the header is then read
        // from the same navigation view.
        open(R.id.main_navigation_item_alerts, AlertsFragment.class);
        View header = ((NavigationView) activity.findViewById(R.id.activity_main_navigation)).getHeaderView(0);
        assertEquals("Ann Lee", text(header, R.id.view_navigation_drawer_header_tv_title));
        assertEquals("ann@example.com", text(header, R.id.view_navigation_drawer_header_tv_subtitle));
    }

    @Test
    public void eventsHomeListsMembershipsThenEventsAndRoutesTaps() throws Exception {
        // Location 2 (the kiosk) gets no row.
        db("users/uid-member-1/Locations").setValue("5,2,7,1");
        open(R.id.main_navigation_item_event, EventsFragment.class);
        ListView list = activity.findViewById(R.id.fragment_events_listview);
        // Rows arrive asynchronously, so the count reaching 3 is the sign that the Locations
        // answer has been turned into rows.
        waitFor(() -> list.getAdapter().getCount() == 3);
        // The date line is today's date with the full month name, the day without padding and a
        // four-digit year.
        assertEquals(new SimpleDateFormat("MMMM d, yyyy").format(new Date()), text(list.getRootView(), R.id.fragment_events_tv_date));
        // Only the first row of each group shows a header: row 0 opens "My Memberships", row 1
        // shares it, and row 2 opens "Events".
        assertRows(list, new String[]{"Iron Temple Downtown", "Iron Temple Uptown", "BranoZa Events"},
                new String[]{"My Memberships", null, "Events"});

        // A membership row opens its menu details with the EventItem as a parcelable extra, row 0
        // mapping to mid m500, while an event row opens the summary screen instead.
        list.performItemClick(null, 0, 0);
        assertEquals("m500", started(activity, EventMenuDetailsActivity.class).<EventItem>getParcelableExtra(EventMenuDetailsActivity.KEY_EVENT).mid);
        list.performItemClick(null, 2, 2);
        started(activity, EventSummaryActivity.class);

        // A new answer replaces the rows and their routes; only the first event has the header.
        db("users/uid-member-1/Locations").setValue("1,7,1");
        // The count stays 3, so the first row's title changing to "Iron Temple Uptown" is what
        // shows the second answer has replaced the rows.
        waitFor(() -> text(list.getAdapter().getView(0, null, list), R.id.view_events_group_cell_tv_title).equals("Iron Temple Uptown"));
        // Though "1" comes first in "1,7,1", the membership row still leads, and the repeated 1
        // gives two event rows rather than one.
        assertRows(list, new String[]{"Iron Temple Uptown", "BranoZa Events", "BranoZa Events"},
                new String[]{"My Memberships", "Events", null});
        // Row 0 now routes to m700, so the click handling follows the new rows rather than keeping
        // the earlier ones.
        list.performItemClick(null, 0, 0);
        assertEquals("m700", started(activity, EventMenuDetailsActivity.class).<EventItem>getParcelableExtra(EventMenuDetailsActivity.KEY_EVENT).mid);
    }

    /**
     * Checks each row against an expected name and header text, where null means the row's header
     * layout must not be visible. Passing null as convertView makes the adapter build every cell
     * afresh, so no recycled view can carry over a header.
     */
    private static void assertRows(ListView list, String[] names, String[] headers) {
        assertEquals(names.length, list.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) {
            View cell = list.getAdapter().getView(i, null, list);
            assertEquals(names[i], text(cell, R.id.view_events_group_cell_tv_title));
            boolean header = cell.findViewById(R.id.titleListEventLinearLayout).getVisibility() == View.VISIBLE;
            assertEquals(headers[i], header ? text(cell, R.id.titleListEventTextView) : null);
        }
    }

    @Test
    public void newPhotoFromGalleryOrCameraIsUploaded() throws Exception {
        // The directory is created up front because the test later reads E.jpg from it.
        File storage = Environment.getExternalStorageDirectory();
        storage.mkdirs();
        open(R.id.main_navigation_item_event, EventsFragment.class);
        // Uploads are counted as "Picture: " lines in the server log relative to this baseline, so
        // uploads logged earlier by the same server do not affect the counts.
        int uploads = logged("Picture: ");
        // Dialog item 1 starts a gallery pick, and a result carrying a content URI should produce
        // one upload.
        pickPhoto(1, Intent.ACTION_PICK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        waitFor(() -> logged("Picture: ") == uploads + 1);
        // The first camera result returns no intent and the second carries an 8x8 bitmap in the
        // "data" extra; the wait only requires the total to reach two uploads after both.
        pickPhoto(0, MediaStore.ACTION_IMAGE_CAPTURE, null);
        pickPhoto(0, MediaStore.ACTION_IMAGE_CAPTURE, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        waitFor(() -> logged("Picture: ") == uploads + 2);
        // The copy kept as E.jpg in external storage must match, byte for byte, what the server
        // holds for this member.
        assertArrayEquals(Files.readAllBytes(new File(storage, "E.jpg").toPath()),
                new URL(StubServerProcess.URL + "pictures/uid-member-1.jpg").openStream().readAllBytes());
    }

    @Test
    public void alertsNewestFirstAndOpeningAnUnreadOneMovesItToRead() throws Exception {
        open(R.id.main_navigation_item_alerts, AlertsFragment.class);
        ListView list = activity.findViewById(R.id.fragment_alerts_listview);
        waitFor(() -> list.getAdapter().getCount() == 4);
        String[] messages = {"Leaderboard updated", "Your membership renews soon", "New yoga class", "Gym closed Monday"};
        for (int i = 0; i < 4; i++) {
            View cell = list.getAdapter().getView(i, null, list);
            assertEquals(messages[i], text(cell, R.id.view_alerts_cell_tv_message));
            assertTrue(text(cell, R.id.view_alerts_cell_tv_date).startsWith("Posted: "));
            // The first two rows use the highlight colour and the other two white.
            int color = i < 2 ? R.color.colorHighlightCell : R.color.white;
            assertEquals(activity.getColor(color), ((ColorDrawable) cell.getBackground()).getColor());
        }
        // After two refreshes in a row, a single write to the seen node must notify the adapter
        // exactly once, so refreshing must not leave extra listeners reacting.
        AlertsFragment alerts = (AlertsFragment) shown();
        alerts.onRefresh();
        alerts.onRefresh();
        idle(500);
        int[] changes = {0};
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override public void onChanged() { changes[0]++; }
        });
        db("notifications/receivers/uid-member-1/seen").setValue("yes");
        idle(500);
        assertEquals(1, changes[0]);
        // Removing the seen node restores the member's data for the steps that follow.
        db("notifications/receivers/uid-member-1/seen").removeValue();

        // Opening row 0, alert 104, shows it in MessageViewFragment and moves it from the unread
        // node to the read node.
        list.performItemClick(null, 0, 0);
        waitFor(() -> shown() instanceof MessageViewFragment);
        assertEquals("Leaderboard updated", text(shown().getView(), R.id.fragment_message_view_tv_message));
        String node = "notifications/receivers/uid-member-1/";
        waitFor(() -> read(node + "unread/104") == null);
        assertEquals("Leaderboard updated", read(node + "read/104/message"));
        // Coming back to the message moves it again, which must not lose it.
        controller.pause().stop().restart().start().resume();
        idle(500);
        assertEquals("Leaderboard updated", read(node + "read/104/message"));
    }

    @Test
    public void profileShowsNameAndEmailRefreshedFromTheUser() throws Exception {
        open(R.id.main_navigation_item_profile, ProfileFragment.class);
        View profile = shown().getView();
        assertEquals("Ann Lee", text(profile, R.id.fragment_profile_tv_name));
        // UserName holds the email shown on the profile, so writing it should update the email
        // field while the screen stays open.
        db("users/uid-member-1/UserName").setValue("ann.lee@example.com");
        waitFor(() -> text(profile, R.id.fragment_profile_tv_email).equals("ann.lee@example.com"));
        // After the screen stops and starts again, one change still updates it once.
        controller.pause().stop().restart().start().resume();
        idle(500);
        // One write must cause exactly one text change; a count of 2 would mean the restart left a
        // second update attached.
        int[] updates = {0};
        ((TextView) profile.findViewById(R.id.fragment_profile_tv_email)).addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override public void afterTextChanged(Editable s) { updates[0]++; }
        });
        db("users/uid-member-1/UserName").setValue("ann@example.com");
        idle(500);
        assertEquals(1, updates[0]);
    }

    /**
     * Builds and fully sets up a fresh MainActivity, waits for the Events tab it shows on start,
     * then switches tabs through select.
     */
    private void open(int item, Class<? extends Fragment> tab) throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        waitFor(() -> shown() instanceof EventsFragment);
        select(item, tab);
    }

    /**
     * The wait needs a different fragment than before, so choosing Events while Events is already
     * shown still needs a new EventsFragment instance; it also needs that fragment's view to exist
     * so tests can read it.
     */
    private void select(int item, Class<? extends Fragment> tab) throws Exception {
        Fragment before = shown();
        ((NavigationView) activity.findViewById(R.id.activity_main_navigation)).getMenu().performIdentifierAction(item, 0);
        waitFor(() -> shown() != before && tab.isInstance(shown()) && shown().getView() != null);
    }

    /**
     * Taps the camera button, picks an item in the chooser dialog, checks the action of the
     * activity started for a result, and hands back RESULT_OK with the given data, which may be
     * null.
     */
    private void pickPhoto(int item, String action, Intent result) {
        activity.findViewById(R.id.fragment_events_btn_camera).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(action, started.getAction());
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, result);
    }

    /**
     * The fragment currently in the container, or null if there is none.
     */
    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.activity_fragment_container);
    }

    /**
     * Counts occurrences of line in the server log. Limit -1 keeps trailing empty pieces, so a log
     * ending with the marker still counts: "xPicture: " splits into ["x", ""], giving 1, where the
     * default split would give 0.
     */
    static int logged(String line) throws Exception {
        return StubServerProcess.log().split(line, -1).length - 1;
    }

    /**
     * Reference below the database root; slashes in path address nested children.
     */
    static DatabaseReference db(String path) {
        return FirebaseDatabase.getInstance().getReference().child(path);
    }

    /**
     * Consumes the next started activity from the shadow queue and checks its class, so
     * consecutive calls see the starts in order.
     */
    static Intent started(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Single read of a node: the listener fills the holder and one idle of the main looper lets
     * the callback run. Returns null when the node is absent or no answer arrived during that
     * idle.
     */
    static Object read(String path) {
        Object[] value = {null};
        db(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override public void onDataChange(DataSnapshot snapshot) { value[0] = snapshot.getValue(); }
            @Override public void onCancelled(DatabaseError error) { }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return value[0];
    }

    /**
     * Waits at least millis of wall-clock time while still pumping the main looper, so late
     * database events are delivered in the meantime.
     */
    static void idle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Runs the main looper in steps while answers arrive, for up to 10 s. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is checked before any pump, so a condition that already holds returns at
        // once; each round advances looper time by 100 ms and sleeps 20 ms of real time so
        // background answers can arrive.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
