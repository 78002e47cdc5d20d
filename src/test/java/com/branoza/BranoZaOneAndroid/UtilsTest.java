/*
 * Checks helpers the screens depend on. It checks the relative age text that
 * timestampToSmartString gives for a timestamp. It checks that a user saved with saveNewUser reads
 * back through retrieveUserInfo into UserPreferences. It checks that a password kept in
 * UserPreferences is absent from its preferences file.
 */
package com.branoza.BranoZaOneAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.branoza.BranoZaOneAndroid.utils.CommonUtils;
import com.branoza.BranoZaOneAndroid.utils.FirebaseUtils;
import com.branoza.BranoZaOneAndroid.utils.UserPreferences;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules that the screens rest on: an alert's "Posted:" time, a saved user reading back, and a
 * password that stays off the disk.
 */
@RunWith(AppTestRunner.class)
public class UtilsTest {

    @Test
    public void timestampToSmartStringNamesTheAge() {
        long now = System.currentTimeMillis();
        // A 5 s age must read "Just now". A 61 s age reads "1 minute ago". The extra second in the
        // next two cases keeps each age just past a whole 5-minute or 3-hour mark.
        assertEquals("Just now", CommonUtils.timestampToSmartString(now - 5_000));
        assertEquals("1 minute ago", CommonUtils.timestampToSmartString(now - 61_000));
        assertEquals("5 minutes ago", CommonUtils.timestampToSmartString(now - 5 * 60_000 - 1_000));
        assertEquals("3 hours ago", CommonUtils.timestampToSmartString(now - 3 * 3_600_000 - 1_000));
        // An age of 30 hours is past one day, so it must read "Yesterday".
        assertEquals("Yesterday", CommonUtils.timestampToSmartString(now - 30 * 3_600_000L));
        // A fixed timestamp far in the past must give a month-name, day and year date rather than
        // a relative age.
        assertEquals("November 14, 2023", CommonUtils.timestampToSmartString(1699963200000L));
    }

    @Test
    public void savedNewUserReadsBackThroughRetrieveUserInfo() {
        // The preference uuid is set to the same uid given to saveNewUser, and the snapshot key is
        // later checked against it.
        UserPreferences.getInstance().setUuid("uid-new");
        FirebaseUtils.getInstance().saveNewUser("bob", "stone", "bob@example.com", "E", "uid-new");
        final DataSnapshot[] read = new DataSnapshot[1];
        FirebaseUtils.getInstance().retrieveUserInfo(new FirebaseUtils.Callback() {
            @Override public void success(FirebaseUser user) { }
            @Override public void failed() { }
            @Override public void withDatabaseRef(DataSnapshot snapshot) { read[0] = snapshot; }
        });
        // Runs the work posted to the main looper, so withDatabaseRef has filled read[0] before
        // the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("uid-new", read[0].getKey());
        // The names were saved in lower case, so this checks that the full name comes back
        // capitalized and joined by a space.
        assertEquals("Bob Stone", UserPreferences.getInstance().getFullName());
        assertEquals("bob@example.com", UserPreferences.getInstance().getEmail());
        assertEquals("E", UserPreferences.getInstance().getUserType());
    }

    @Test
    public void passwordIsNotStoredInThePreferencesFile() {
        UserPreferences.getInstance().setPwd("secret123");
        // The password must still read back through getPwd, while no value in the named
        // preferences file equals it.
        assertEquals("secret123", UserPreferences.getInstance().getPwd());
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences(
                "com.branoza.BranoZaOne.utils.UserPreferences.PREFERENCES", 0).getAll().containsValue("secret123"));
    }
}
