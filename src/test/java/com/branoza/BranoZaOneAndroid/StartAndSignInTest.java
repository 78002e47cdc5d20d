/*
 * Covers the way into the app: splash routing, the welcome tour and its buttons, email login and
 * registration, Facebook and Google registration from the welcome dialog, and password reset, all
 * against StubServerProcess. The class runs the main looper in paused mode, so its helpers idle
 * the looper after clicks and while waiting for server answers. assertOpens consumes started
 * activities one at a time, so each check sees the next start in order.
 */
package com.branoza.BranoZaOneAndroid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;
import com.branoza.BranoZaOneAndroid.activity.Main.MainActivity;
import com.branoza.BranoZaOneAndroid.activity.Started.*;
import com.branoza.BranoZaOneAndroid.utils.*;
import com.google.firebase.auth.FirebaseAuth;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.database.*;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.*;

/**
 * In paused mode, posted main-thread work runs only when the looper is idled, which is what click
 * and waitFor do.
 */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartAndSignInTest {

    @Before
    public void startServer() throws Exception {
        StubServerProcess.start();
    }

    /**
     * Unlike MainScreensTest.waitFor, this runs only main-looper work that is already due and
     * never moves the looper clock, so delayed tasks do not fire here; the 20 ms sleeps give
     * background answers time to arrive within 10 s.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
        }
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * Idling right after the click runs the handler's immediate work, so a validation toast is
     * already there when the caller checks it.
     */
    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    static void waitForToast(String text) throws InterruptedException {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Waits until an activity start is queued, then consumes it and checks its class.
     */
    static Intent assertOpens(Activity a, Class<?> next) throws InterruptedException {
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * mode is the extra key set to true, LoginActivity.KEY_LOGIN or KEY_SIGNUP, and it selects the
     * form the activity shows.
     */
    private static LoginActivity login(String mode) {
        return Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra(mode, true)).setup().get();
    }

    /**
     * Builds a new SplashActivity, advances the looper by 1.5 s so its delayed routing runs, and
     * returns the class it started.
     */
    private static String splashTarget() {
        SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(a.isFinishing());
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void splashRoutesFirstStartToWelcomeThenLoginThenMain() {
        // A first start goes to Welcome; after CommonUtils.installApp the target is Login, and
        // once a uuid is stored it is Main.
        assertEquals(WelcomeActivity.class.getName(), splashTarget());
        CommonUtils.installApp(RuntimeEnvironment.getApplication());
        assertEquals(LoginActivity.class.getName(), splashTarget());
        UserPreferences.getInstance().setUuid("uid-member-1");
        assertEquals(MainActivity.class.getName(), splashTarget());
    }

    @Test
    public void welcomeTourFollowsPagesAndOffersEveryWayIn() throws Exception {
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        WelcomeActivity a = controller.get();
        ViewPager pager = a.findViewById(R.id.fragment_welcome_view_pager);
        ViewGroup dots = a.findViewById(R.id.sliderDots);
        TextView title = a.findViewById(R.id.fragment_welcome_tv_desc_title);
        // Page indexes start at 0, so item 1 is labelled "2 of 3", and the dot at index 1 is drawn
        // from active_dot.
        pager.setCurrentItem(1, false);
        ShadowLooper.idleMainLooper();
        assertEquals("2 of 3", ((TextView) a.findViewById(R.id.fragment_welcome_tv_page_number)).getText().toString());
        assertEquals(a.getString(R.string.welcome2Title), title.getText().toString());
        assertEquals(3, dots.getChildCount());
        assertEquals(R.drawable.active_dot, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
        // On the last page, the indicator bar's left margin is 90 dp converted to pixels and the
        // buttons layout becomes visible.
        pager.setCurrentItem(2, false);
        ShadowLooper.idleMainLooper();
        View bar = a.findViewById(R.id.fragment_welcome_bar_indicator);
        assertEquals(CommonUtils.dpToPx(a, 90), ((ViewGroup.MarginLayoutParams) bar.getLayoutParams()).leftMargin);
        assertEquals(View.VISIBLE, a.findViewById(R.id.buttonsLayout).getVisibility());

        // Each start is consumed before the next click, so the checks follow in order: the login
        // form, the signup form, then ConnectGymActivity.
        click(a, R.id.loginButton);
        assertTrue(assertOpens(a, LoginActivity.class).getBooleanExtra(LoginActivity.KEY_LOGIN, false));
        click(a, R.id.connectCompetitionButton);
        assertTrue(assertOpens(a, LoginActivity.class).getBooleanExtra(LoginActivity.KEY_SIGNUP, false));
        click(a, R.id.connectGymButton);
        assertOpens(a, ConnectGymActivity.class);
        // Register opens a dialog that lists three options.
        click(a, R.id.fragment_welcome_btn_register);
        assertEquals(3, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());

        // Turning the device rebuilds the tour with its pages.
        controller.recreate();
        ShadowLooper.idleMainLooper();
        // The pager is looked up again because recreate replaces the activity and its views.
        pager = controller.get().findViewById(R.id.fragment_welcome_view_pager);
        assertEquals(3, pager.getAdapter().getCount());
    }

    @Test
    public void loginWithEmailOpensMainWhoseDrawerShowsTheMember() throws Exception {
        LoginActivity a = login(LoginActivity.KEY_LOGIN);
        type(a, R.id.fragment_login_et_email, "ann@example.com");
        type(a, R.id.fragment_login_et_password, "secret123");
        // A valid login finishes the activity and stores the member's uuid.
        click(a, R.id.fragment_login_btn_login);
        Intent main = assertOpens(a, MainActivity.class);
        assertTrue(a.isFinishing());
        assertEquals("uid-member-1", UserPreferences.getInstance().getUuid());

        MainActivity m = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // MainScreensTest.waitFor advances the looper clock in 100 ms steps, so delayed
        // main-thread work can run here, which this class's waitFor does not allow.
        MainScreensTest.waitFor(() -> "Ann Lee".equals(MainScreensTest.text(m.getWindow().getDecorView(), R.id.fragment_events_tv_name)));
        ((DrawerLayout) m.findViewById(R.id.activity_main_drawer)).openDrawer(GravityCompat.START, false);
        View header = ((NavigationView) m.findViewById(R.id.activity_main_navigation)).getHeaderView(0);
        MainScreensTest.waitFor(() -> "Ann Lee".equals(MainScreensTest.text(header, R.id.view_navigation_drawer_header_tv_title)));
        assertEquals("ann@example.com", MainScreensTest.text(header, R.id.view_navigation_drawer_header_tv_subtitle));
    }

    @Test
    public void loginRejectsEmptyFieldAndWrongPassword() throws Exception {
        LoginActivity a = login(LoginActivity.KEY_LOGIN);
        type(a, R.id.fragment_login_et_email, "ann@example.com");
        // With the password empty, the toast is checked right after the click, without any
        // waiting.
        click(a, R.id.fragment_login_btn_login);
        assertEquals("Please enter email and password.", ShadowToast.getTextOfLatestToast());
        type(a, R.id.fragment_login_et_password, "wrong");
        // A wrong password fails only after an answer arrives, so the toast is awaited, and no
        // activity may have been started.
        click(a, R.id.fragment_login_btn_login);
        waitForToast("Login failed, Please try again.");
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void registerWithEmailSavesUserAndOpensMain() throws Exception {
        LoginActivity a = login(LoginActivity.KEY_SIGNUP);
        type(a, R.id.fragment_register_et_first_name, "Joe");
        type(a, R.id.fragment_register_et_last_name, "Doe");
        type(a, R.id.fragment_register_et_email, "joe.doe@example.com");
        type(a, R.id.fragment_register_et_password, "pass1234");
        // Email registration stores user type "E" and writes FirstName under users/<uuid>; the
        // read below waits for that value.
        click(a, R.id.fragment_register_btn_register);
        assertOpens(a, MainActivity.class);
        String uuid = UserPreferences.getInstance().getUuid();
        assertEquals("E", UserPreferences.getInstance().getUserType());
        Object[] saved = new Object[1];
        FirebaseUtils.getInstance().getFirebaseRef().child("users/" + uuid + "/FirstName")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    public void onDataChange(DataSnapshot s) { saved[0] = s.getValue(); }
                    public void onCancelled(DatabaseError e) { }
                });
        waitFor(() -> "Joe".equals(saved[0]));
    }

    @Test
    public void registerWithTakenEmailStays() throws Exception {
        LoginActivity a = login(LoginActivity.KEY_SIGNUP);
        // With every field empty, the fill-in toast comes first; then an email the seeded member
        // already holds is refused.
        click(a, R.id.fragment_register_btn_register);
        assertEquals("Please fill in all fields.", ShadowToast.getTextOfLatestToast());
        type(a, R.id.fragment_register_et_first_name, "Ann");
        type(a, R.id.fragment_register_et_last_name, "Lee");
        type(a, R.id.fragment_register_et_email, "ann@example.com");
        type(a, R.id.fragment_register_et_password, "other123");
        click(a, R.id.fragment_register_btn_register);
        waitForToast("Email already exists. Please use another email.");
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /**
     * Opens the welcome register dialog and taps the list item at option; the tests below use 1
     * for Facebook and 2 for Google.
     */
    private static WelcomeActivity registerFromWelcome(int option) {
        WelcomeActivity a = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        click(a, R.id.fragment_welcome_btn_register);
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(list.getAdapter().getView(option, null, list), option, option);
        return a;
    }

    @Test
    public void registerWithFacebookSavesUserAndOpensMain() throws Exception {
        // A provider account is added to FirebaseAuth so the Facebook flow finds one. Its uid
        // becomes the uuid, the first word of its display name ("Max" of "Max Power") becomes the
        // first name, and the user type is "F".
        FirebaseAuth.getInstance().addProviderAccount("facebook.com", "fb-7", "Max Power", "max@example.com");
        WelcomeActivity a = registerFromWelcome(1);
        assertOpens(a, MainActivity.class);
        assertEquals("Registerd Successfully.", ShadowToast.getTextOfLatestToast());
        assertEquals("fb-7", UserPreferences.getInstance().getUuid());
        assertEquals("F", UserPreferences.getInstance().getUserType());
        assertEquals("Max", UserPreferences.getInstance().getFirstName());
    }

    @Test
    public void registerWithGoogleWithoutAccountFails() throws Exception {
        // No Google account is set up, so the attempt ends in the failure toast and starts
        // nothing.
        WelcomeActivity a = registerFromWelcome(2);
        waitForToast("Sign in failed, Please try again.");
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordFromLoginSendsResetAndCloses() throws Exception {
        LoginActivity login = login(LoginActivity.KEY_LOGIN);
        // Three sends follow. An empty field gives a toast at once, an unknown address gives a
        // retry toast and keeps the screen open, and the seeded member's address finishes the
        // screen with the sent message.
        click(login, R.id.fragment_login_btn_forgot_password);
        Intent intent = assertOpens(login, ForgotPasswordActivity.class);
        ForgotPasswordActivity a = Robolectric.buildActivity(ForgotPasswordActivity.class, intent).setup().get();
        click(a, R.id.activity_forgot_password_btn_send);
        assertEquals("Please enter email address.", ShadowToast.getTextOfLatestToast());
        type(a, R.id.activity_forgot_password_et_email, "nobody@example.com");
        click(a, R.id.activity_forgot_password_btn_send);
        waitForToast("Please try again.");
        assertFalse(a.isFinishing());
        type(a, R.id.activity_forgot_password_et_email, "ann@example.com");
        click(a, R.id.activity_forgot_password_btn_send);
        waitFor(a::isFinishing);
        assertEquals("Password Reset Email Sent, please check your email address", ShadowToast.getTextOfLatestToast());
    }
}
