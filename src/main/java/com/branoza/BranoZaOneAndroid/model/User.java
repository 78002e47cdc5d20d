package com.branoza.BranoZaOneAndroid.model;

import com.branoza.BranoZaOneAndroid.utils.Constants;
import com.branoza.BranoZaOneAndroid.utils.FirebaseUtils;
import com.google.firebase.database.DatabaseReference;

/**
 * A member's record, saved under users/<uuid> with the keys that FirebaseUtils.retrieveUserInfo
 * reads back.
 */
public class User {
    public String uuid;
    public String firstName;
    public String lastName;
    public String email;
    public String userType;

    public User(String uuid, String firstName, String lastName, String email, String userType) {
        this.uuid = uuid;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.userType = userType;
    }

    /**
     * Writes each key on its own, so keys the record already holds (Locations, Mid, Roles) stay.
     */
    public void saveUser() {
        DatabaseReference ref = FirebaseUtils.getInstance().getFirebaseRef().child(Constants.USERS).child(uuid);
        ref.child("FirstName").setValue(firstName);
        ref.child("LastName").setValue(lastName);
        ref.child("UserName").setValue(email);
        ref.child("UserType").setValue(userType);
    }
}
