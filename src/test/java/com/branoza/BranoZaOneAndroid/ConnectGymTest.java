/*
 * Drives the gym-connection screens against a stub server process: picking a gym and an email, the
 * PIN step and the password step. Other tests cover the input-check toasts and the error dialog
 * for an email tied to another gym. PINs are read from the stub server's log, and before each real
 * submit submitWithoutServer checks the error path with the server out of reach.
 */
package com.branoza.BranoZaOneAndroid;

import static com.branoza.BranoZaOneAndroid.StartAndSignInTest.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import com.branoza.BranoZaOneAndroid.activity.Started.*;
import com.branoza.BranoZaOneAndroid.fragment.Registration.*;
import java.util.*;
import java.util.regex.*;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.*;

/**
 * PAUSED looper mode keeps main-thread callbacks queued until the looper is idled, so the tests
 * wait for results rather than seeing them inline.
 */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ConnectGymTest {

    @Before
    public void startServer() throws Exception {
        // Runs before each test; submitWithoutServer calls it again after pointing branoza.server
        // at an unused port.
        StubServerProcess.start();
    }

    private static ConnectGymActivity openWithGyms() throws Exception {
        ConnectGymActivity a = Robolectric.buildActivity(ConnectGymActivity.class).setup().get();
        AutoCompleteTextView gym = a.findViewById(R.id.searchGymAutocompleteTextView);
        // The gym list arrives asynchronously, and an adapter on the autocomplete field marks that
        // it has loaded.
        waitFor(() -> gym.getAdapter() != null);
        return a;
    }

    private static Fragment shown(ConnectGymActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.activity_fragment_container);
    }

    /** Waits for the error dialog, dismisses it and returns its message. */
    private static String errorDialog() throws Exception {
        // Both checks are needed because the latest dialog may be a loading dialog or one already
        // dismissed.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        d.dismiss();
        // The message view stays readable after dismiss, so the text is taken afterwards.
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    private static List<String> pins() {
        List<String> pins = new ArrayList<>();
        try {
            // Every PIN the stub server sends is logged, so collecting all matches lets the test
            // pick the newest and compare counts.
            Matcher m = Pattern.compile("PIN for joe@example.com: (\\d+)").matcher(StubServerProcess.log());
            while (m.find()) pins.add(m.group(1));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return pins;
    }

    @Test
    public void connectGymThenPinThenPasswordOpensLogin() throws Exception {
        ConnectGymActivity a = openWithGyms();
        AutoCompleteTextView gym = a.findViewById(R.id.searchGymAutocompleteTextView);
        // The test expects the stub data to offer exactly two gyms.
        assertEquals(2, gym.getAdapter().getCount());
        // Counted before submitting so the wait below can tell a newly sent PIN from one an
        // earlier test logged.
        int sent = pins().size();
        gym.setText("Iron Temple");
        type(a, R.id.fragment_register_et_email, "joe@example.com");
        // The same input is first submitted with the server unreachable, then again for real.
        submitWithoutServer(a);
        click(a, R.id.submitButton);
        waitFor(() -> shown(a) instanceof ValidatePinFragment && pins().size() > sent);
        String pin = pins().get(pins().size() - 1);
        // An empty PIN is rejected with a toast before any request is made.
        click(a, R.id.submitButton);
        assertEquals("Please enter the PIN.", ShadowToast.getTextOfLatestToast());

        // The wrong PIN is chosen to differ from the real one: 1111 when the PIN is 0000,
        // otherwise 0000.
        type(a, R.id.validatePin, pin.equals("0000") ? "1111" : "0000");
        click(a, R.id.submitButton);
        // After the error the PIN screen must still be shown, so the right PIN can be typed next.
        assertFalse(errorDialog().isEmpty());
        assertTrue(shown(a) instanceof ValidatePinFragment);
        type(a, R.id.validatePin, pin);
        click(a, R.id.submitButton);
        waitFor(() -> shown(a) instanceof ValidatePasswordFragment);

        click(a, R.id.submitButton);
        assertEquals("Please enter a valid password.", ShadowToast.getTextOfLatestToast());
        // No dialog is showing, so the empty password was stopped before any request.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        type(a, R.id.validatePassword, "newpass123");
        submitWithoutServer(a);
        click(a, R.id.submitButton);
        // Success ends on the login screen, started in login mode.
        assertTrue(assertOpens(a, LoginActivity.class).getBooleanExtra(LoginActivity.KEY_LOGIN, false));
    }

    /** Out of the server's reach, the loading dialog closes with an error. */
    private static void submitWithoutServer(ConnectGymActivity a) throws Exception {
        // Nothing is expected to listen on port 9 locally, so the call fails and the error path
        // runs.
        System.setProperty("branoza.server", "http://127.0.0.1:9/");
        // Reset so the wait below matches a toast from this submit, not from an earlier one.
        ShadowToast.reset();
        click(a, R.id.submitButton);
        waitFor(() -> a.getString(R.string.unexpected_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Brings the stub server back before the real submit the caller makes next.
        StubServerProcess.start();
    }

    @Test
    public void emptyEmailOrGymGetsToast() throws Exception {
        ConnectGymActivity a = openWithGyms();
        // The email is checked before the gym: with both empty, the email toast shows first.
        click(a, R.id.submitButton);
        assertEquals("Please enter email address.", ShadowToast.getTextOfLatestToast());
        type(a, R.id.fragment_register_et_email, "joe@example.com");
        click(a, R.id.submitButton);
        assertEquals("Please chose a gym.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emailOfAnotherGymGetsErrorDialog() throws Exception {
        ConnectGymActivity a = openWithGyms();
        ((TextView) a.findViewById(R.id.searchGymAutocompleteTextView)).setText("Iron Temple");
        type(a, R.id.fragment_register_et_email, "mary@example.com");
        click(a, R.id.submitButton);
        // In the stub data this email belongs to another gym, so the request fails and the
        // registration screen stays.
        assertTrue(errorDialog().contains("not connected to a valid gym membership"));
        assertTrue(shown(a) instanceof ConnectGymFragment);
    }
}
