/*
 * Wraps Firebase Authentication and the Realtime Database behind one lazily created instance. Auth
 * methods report through Callback and show a toast on failure. Database methods read and write
 * under the current user's uuid, taken from UserPreferences at call time. The two methods that
 * return listeners attach persistent ones, which the caller passes back to the matching remove
 * method; that method rebuilds the same path. moveFirebaseRecord moves a notification from unread
 * to read by copying first and deleting only after the copy succeeds.
 */
package com.branoza.BranoZaOneAndroid.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.branoza.BranoZaOneAndroid.model.User;
import com.facebook.FacebookSdk;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class FirebaseUtils {
    private static String TAG = "FirebaseUtils";
    /**
     * volatile makes the instance written inside the synchronized block visible to threads that
     * read it on the unsynchronized fast path of getInstance.
     */
    private static volatile FirebaseUtils instance;

    private FirebaseAuth mAuth;
    private DatabaseReference mDatabase;

    /**
     * The context is checked for null but not stored or used afterwards.
     */
    public FirebaseUtils(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null.");
        }
        initialize();
    }

    private void initialize() {
        mAuth = FirebaseAuth.getInstance();
        FacebookSdk.sdkInitialize(FacebookSdk.getApplicationContext());
        mDatabase = FirebaseDatabase.getInstance().getReference();
    }

    public FirebaseAuth getFirebaseAuth() {
        return mAuth;
    }

    public DatabaseReference getFirebaseRef() {
        return mDatabase;
    }

    /**
     * Passes null, so this works only once an instance exists; as the first call, it makes the
     * constructor throw IllegalArgumentException.
     */
    public static FirebaseUtils getInstance() {
        return getInstance(null);
    }

    /**
     * Double-checked locking: the outer null check skips the lock once the instance exists, and
     * the inner one stops two threads that both saw null from building two instances. Later calls
     * ignore their context.
     */
    public static FirebaseUtils getInstance(Context context) {
        if (instance == null) {
            synchronized (FirebaseUtils.class) {
                if (instance == null) {
                    instance = new FirebaseUtils(context);
                }
            }
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return mAuth.getCurrentUser();
    }

    public void registerWithEmail(final Context context, String email, String password, final Callback callback) {
        // The cast requires an Activity context; the listener is tied to that activity and is
        // dropped when the activity stops, so the callback does not run after that.
        mAuth.createUserWithEmailAndPassword(email, password).addOnCompleteListener((Activity) context, new OnCompleteListener<AuthResult>() {

            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {

                    // A successful createUserWithEmailAndPassword also signs the new account in,
                    // so the current user is the one just created.
                    FirebaseUser user = mAuth.getCurrentUser();
                    callback.success(user);

                } else {
                    // Every failure, whatever its cause, shows this same text before failed runs.
                    Toast.makeText(context, "Email already exists. Please use another email.",
                            Toast.LENGTH_SHORT).show();
                    callback.failed();
                }
            }
        });
    }

    /**
     * User's constructor takes uuid first and then the names, email and type, an order that
     * differs from this method's parameters; storing is left to User.saveUser.
     */
    public void saveNewUser(String firstname, String lastname, String email, String userType, String uuid) {
        User user = new User(uuid, firstname, lastname, email, userType);
        user.saveUser();
    }

    public void loginWithEmail(final Context context, String email, String password, final Callback callback) {
        mAuth.signInWithEmailAndPassword(email, password).addOnCompleteListener((Activity) context, new OnCompleteListener<AuthResult>() {

            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    FirebaseUser user = task.getResult().getUser();
                    callback.success(user);
                } else {
                    Toast.makeText(context, "Login failed, Please try again.",
                            Toast.LENGTH_SHORT).show();
                    callback.failed();
                }
            }
        });
    }

    public void sendPasswordResetEmail(final Context context, String emailAddress, final Callback callback) {
        // Not tied to an activity, so the toasts and callback can run after the calling screen has
        // gone; success receives null because no user is involved.
        mAuth.sendPasswordResetEmail(emailAddress)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            Toast.makeText(context, "Password Reset Email Sent, please check your email address",
                                    Toast.LENGTH_SHORT).show();
                            callback.success(null);
                        } else {
                            Toast.makeText(context, "Please try again.",
                                    Toast.LENGTH_SHORT).show();
                            callback.failed();
                        }
                    }
                });
    }

    /**
     * The uuid is read once here, so the listener stays on that user's node even if the stored
     * uuid changes later.
     */
    public ValueEventListener retrieveUserInfo(final Callback callback) {
        final UserPreferences userPreferences = UserPreferences.getInstance();
        String uuid = userPreferences.getUuid();
        // addValueEventListener stays attached and runs again on every change to the user node.
        // Each call to this method adds one more listener, which the caller hands back to
        // removeUserInfoListener when its screen goes.
        return mDatabase.child(Constants.USERS).child(uuid).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                Log.d("retrieveUserInfo", dataSnapshot.toString());
                // Each child that exists overwrites its UserPreferences value; an absent child
                // leaves the stored value as it was. UserName is stored as the email.
                if (dataSnapshot.child("FirstName").exists()) {
                    String firstname = (String) dataSnapshot.child("FirstName").getValue();
                    userPreferences.setFirstName(firstname);
                }

                if (dataSnapshot.child("LastName").exists()) {
                    String lastname = (String) dataSnapshot.child("LastName").getValue();
                    userPreferences.setLastName(lastname);
                }

                if (dataSnapshot.child("UserName").exists()) {
                    String email = (String) dataSnapshot.child("UserName").getValue();
                    userPreferences.setEmail(email);
                }

                if (dataSnapshot.child("UserType").exists()) {
                    String userType = (String) dataSnapshot.child("UserType").getValue();
                    userPreferences.setUserType(userType);
                }

                if (dataSnapshot.child("Locations").exists()) {
                    Log.d("IF>", dataSnapshot.child("Locations").getValue().toString());
                    String locations = (String) dataSnapshot.child("Locations").getValue();
                    userPreferences.setLocations(locations);
                }

                if (dataSnapshot.child("Mid").exists()) {
                    String mid = (String) dataSnapshot.child("Mid").getValue();
                    userPreferences.setMid(mid);
                }

                if (dataSnapshot.child("Roles").exists()) {
                    String role = (String) dataSnapshot.child("Roles").getValue();
                    userPreferences.setRoles(role);
                }

                // Runs after the preferences are updated, on the first read and on every later
                // change, with the whole user snapshot.
                callback.withDatabaseRef(dataSnapshot);
            }

            @Override
            public void onCancelled(DatabaseError error) {
                callback.failed();
            }
        });
    }

    /**
     * Rebuilds the path from the uuid stored now, so the listener is detached only if that uuid
     * still matches the one used in retrieveUserInfo.
     */
    public void removeUserInfoListener(ValueEventListener listener) {
        mDatabase.child(Constants.USERS).child(UserPreferences.getInstance().getUuid()).removeEventListener(listener);
    }

    public void createEventNotification(int eventId) {
        UserPreferences userPreferences = UserPreferences.getInstance();
        String uuid = userPreferences.getUuid();
        // Unix time in whole seconds, stored as text, while event_id below is stored as a number.
        String timeStamp = (System.currentTimeMillis() / 1000) + "";
        // Three separate writes rather than one atomic update; for event 42 they fill uuid,
        // event_id and date_created under event_notifications/42/<uuid>, and a status listener on
        // that node may fire after each.
        mDatabase.child(Constants.EVENT_NOTIFICATION).child(eventId + "").child(uuid).child("uuid").setValue(uuid);
        mDatabase.child(Constants.EVENT_NOTIFICATION).child(eventId + "").child(uuid).child("event_id").setValue(eventId);
        mDatabase.child(Constants.EVENT_NOTIFICATION).child(eventId + "").child(uuid).child("date_created").setValue(timeStamp);
    }

    public void deleteEventNotification(int eventId) {

        UserPreferences userPreferences = UserPreferences.getInstance();
        String uuid = userPreferences.getUuid();

        // Removes the user's whole entry for the event; a status listener then reports failed
        // because no children remain.
        mDatabase.child(Constants.EVENT_NOTIFICATION).child(eventId + "").child(uuid).removeValue();

    }

    public ValueEventListener getEventNotificationStatus(int eventId, final Callback callback) {
        UserPreferences userPreferences = UserPreferences.getInstance();
        String uuid = userPreferences.getUuid();
        // A persistent listener, so the callback runs again whenever the node is created or
        // removed, until the caller hands it to removeEventNotificationStatusListener. success
        // means the node has children; failed means it is empty or the read was cancelled.
        return mDatabase.child(Constants.EVENT_NOTIFICATION).child(eventId + "").child(uuid)
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        if (dataSnapshot.hasChildren()) {
                            callback.success(null);
                        } else {
                            callback.failed();
                        }

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        callback.failed();
                    }
                });
    }

    /**
     * Needs the same eventId and listener used in getEventNotificationStatus, with the same stored
     * uuid, to reach the node the listener sits on.
     */
    public void removeEventNotificationStatusListener(int eventId, ValueEventListener listener) {
        mDatabase.child(Constants.EVENT_NOTIFICATION).child(eventId + "")
                .child(UserPreferences.getInstance().getUuid()).removeEventListener(listener);
    }

    public void moveFirebaseRecord(long messageId) {

        UserPreferences prefs = UserPreferences.getInstance();
        String uuid = prefs.getUuid();

        // For message 17 the entry moves from notifications/receivers/<uuid>/unread/17 to the same
        // place under read/17.
        final DatabaseReference fromPath = mDatabase.child(Constants.NOTIFICATION)
                .child(Constants.RECEIVER).child(uuid).child(Constants.UNREAD).child(messageId + "");

        final DatabaseReference toPath = mDatabase.child(Constants.NOTIFICATION)
                .child(Constants.RECEIVER).child(uuid).child(Constants.READ).child(messageId + "");

        fromPath.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // An unread entry that no longer exists was moved already, so the read entry
                // stays as it is.
                if (!snapshot.exists()) {
                    return;
                }
                // The unread entry is removed only after the copy completes without error, so a
                // failed copy leaves it in unread; between the two steps it exists in both places.
                toPath.setValue(snapshot.getValue(), new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError error, @NonNull DatabaseReference firebase) {
                        if (error != null) {
                            Log.e(TAG, "copy failed");
                        } else {
                            Log.e(TAG, "success");
                            fromPath.removeValue();
                        }
                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError firebaseError) {
                Log.e(TAG, "read failed");
            }
        });
    }

    public void logOut() {
        // Uses FirebaseAuth.getInstance(), the same default instance held in mAuth; database
        // listeners are not detached here.
        FirebaseAuth.getInstance().signOut();
    }

    /**
     * success receives the signed-in user, or null from the password reset and the event status;
     * failed covers both errors and an empty status node; only retrieveUserInfo calls
     * withDatabaseRef.
     */
    public interface Callback {
        void success(FirebaseUser firebaseUser);

        void failed();

        void withDatabaseRef(DataSnapshot dataSnapshot);
    }

}
