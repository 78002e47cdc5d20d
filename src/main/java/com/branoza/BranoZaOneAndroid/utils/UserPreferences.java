package com.branoza.BranoZaOneAndroid.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The User preferences used externally.
 */
public class UserPreferences {

    /**
     * Every key below lives in this one private preferences file, so a version change clears all
     * of them together.
     */
    private static final String PREFERENCES_NAME
            = "com.branoza.BranoZaOne.utils.UserPreferences.PREFERENCES";

    private static final String EMAIL_KEY = "EMAIL";
    private static final String PWD_KEY = "PASSWORD";

    private static final String UUID_KEY = "UUID";
    private static final String FIRST_NAME_KEY = "FIRST_NAME";
    private static final String LAST_NAME_KEY = "LAST_NAME";

    private static final String TYPE_KEY = "TYPE";
    private static final String MID_KEY = "MID";

    private static final String LOCATIONS_KEY = "LOCATIONS";
    private static final String ROLES_KEY = "ROLES";

    /**
     * Returned when no version has been stored yet, so a first run always differs from
     * PREFERENCES_VERSION and starts with a cleared file.
     */
    private static final int DEFAULT_PREFERENCES_VERSION = -1;
    private static final String PREFERENCES_VERSION_KEY = "PREFERENCES_VERSION";
    /**
     * Raising this number wipes every stored value on the next start.
     */
    private static final int PREFERENCES_VERSION = 2;

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile UserPreferences instance;

    private SharedPreferences preferences;
    private boolean hasInitialized;

    private String uuid;
    private String email;
    private String password;

    private String firstName;
    private String lastName;

    private String userType;
    private String mid;

    private String locations;
    private String roles;

    /**
     * Gets the instance of UserPreferences.
     *
     * @return the instance.
     */
    public static UserPreferences getInstance() {
        // Throws IllegalArgumentException unless getInstance(Context) has already created the
        // instance.
        return UserPreferences.getInstance(null);
    }

    /**
     * Gets the instance of UserPreferences with a context.
     *
     * @param context the context. call this with pass a null parameter after call the method once
     *                can obtain the instance.
     * @return the instance.
     */
    public static UserPreferences getInstance(final Context context) {
        // The context is used only on the first call; later calls ignore it and return the
        // existing instance.
        if (null == instance) {
            synchronized (UserPreferences.class) {
                if (null == instance) {
                    instance = new UserPreferences(context);
                }
            }
        }

        return instance;
    }

    /**
     * Reset all data to empty.
     */
    public void reset() {
        // Empty strings rather than null, because several setters reject null and the getters are
        // expected to return non-null values.
        setEmail("");
        setPwd("");

        setFirstName("");
        setLastName("");
        // Clearing the uuid makes isAuthorized() return false.
        setUuid("");

        setUserType("");
        setLocations("");
        setMid("");
        setRoles("");
    }

    /**
     * Values used to determine whether the user is authorized.
     *
     * @return isAuthorized If the User is authorized.
     */
    public boolean isAuthorized() {
        // Authorization depends only on a non-empty uuid, not on the email or password.
        return !TextUtils.isEmpty(getUuid());
    }

    private UserPreferences(final Context context) {
        if (null == context) {
            throw new IllegalArgumentException("Context cannot be null.");
        }
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);

        initialize();
    }

    /**
     * Clears outdated data before any value is read, so the fields below come back as empty
     * strings after a version change.
     */
    private void initialize() {
        if (hasInitialized) {
            return;
        }
        hasInitialized = true;

        //
        // If Preferences version changed clear all.
        //
        if (PREFERENCES_VERSION != preferences.getInt(PREFERENCES_VERSION_KEY,
                DEFAULT_PREFERENCES_VERSION)) {
            // Clears all keys and writes the current version in the same edit, so the check passes
            // on the next start.
            preferences.edit().clear().putInt(PREFERENCES_VERSION_KEY, PREFERENCES_VERSION).apply();
        }

        // Every field defaults to "" when its key is absent, so the getters never return null
        // after loading.
        uuid = preferences.getString(UUID_KEY, "");
        email = preferences.getString(EMAIL_KEY, "");
        password = preferences.getString(PWD_KEY, "");

        firstName = preferences.getString(FIRST_NAME_KEY, "");
        lastName = preferences.getString(LAST_NAME_KEY, "");

        userType = preferences.getString(TYPE_KEY, "");

        locations = preferences.getString(LOCATIONS_KEY, "");

        mid = preferences.getString(MID_KEY, "");
        roles = preferences.getString(ROLES_KEY, "");
    }

    /**
     * Gets the UUID string.
     *
     * @return the uuid
     */
    public String getUuid() {
        return uuid;
    }

    /**
     * Sets the UUID string.
     *
     * @param uuid the uuid to set
     */
    public void setUuid(final String uuid) {
        Validator.notNullOrThrow(uuid);
        this.uuid = uuid;
        // Updates the in-memory field at once and writes to disk asynchronously through apply().
        preferences.edit().putString(UUID_KEY, uuid).apply();
    }

    /**
     * Gets the email string.
     *
     * @return the email
     */
    public String getEmail() {
        return email;
    }

    /**
     * Sets the email string.
     *
     * @param email the email to set
     */
    public void setEmail(final String email) {
        this.email = email;
        preferences.edit().putString(EMAIL_KEY, email).apply();
    }

    /**
     * Sets the password string. It is kept in memory only, and a copy stored earlier is removed.
     *
     * @param pwd the password to set
     */
    public void setPwd(final String pwd) {
        this.password = pwd;
        preferences.edit().remove(PWD_KEY).apply();
    }

    /**
     * Gets the password string.
     *
     * @return the password
     */
    public String getPwd() {
        return password;
    }

    /**
     * Gets the first name string.
     *
     * @return the first name.
     */
    public String getFirstName() {
        return firstName;
    }

    /**
     * Sets the first name string.
     *
     * @param firstName the first name to set.
     */
    public void setFirstName(final String firstName) {
        Validator.notNullOrThrow(firstName);
        this.firstName = firstName;
        preferences.edit().putString(FIRST_NAME_KEY, firstName).apply();
    }

    /**
     * Gets the last name string.
     *
     * @return the last name.
     */
    public String getLastName() {
        return lastName;
    }

    /**
     * Capitalizes only the first letter of each part; "ann" and "lee" give "Ann Lee". If a part is
     * empty, its side of the single space stays blank, so two empty parts give " ".
     */
    public String getFullName() {
        String capitalizedFirstName = "";
        String capitalizedLastName = "";

        if (!firstName.isEmpty()) {
            capitalizedFirstName = firstName.substring(0, 1).toUpperCase()
                    + firstName.substring(1);

        }
        if (!lastName.isEmpty()) {
            capitalizedLastName = lastName.substring(0, 1).toUpperCase()
                    + lastName.substring(1);
        }
        return capitalizedFirstName + " " + capitalizedLastName;
    }

    /**
     * Sets the last name string.
     *
     * @param lastName the last name to set.
     */
    public void setLastName(final String lastName) {
        Validator.notNullOrThrow(lastName);
        this.lastName = lastName;
        preferences.edit().putString(LAST_NAME_KEY, lastName).apply();
    }

    /**
     * Gets the user type string.
     *
     * @return the user type.
     */
    public String getUserType() {
        return userType;
    }

    /**
     * Sets the user type string.
     *
     * @param userType the user type to set.
     */
    public void setUserType(final String userType) {
        this.userType = userType;
        preferences.edit().putString(TYPE_KEY, userType).apply();
    }

    /**
     * Gets the locations string.
     *
     * @return the locations.
     */
    public String getLocations() {
        return locations;
    }

    /**
     * Sets the locations string.
     *
     * @param locations the locations to set.
     */
    public void setLocations(final String locations) {
        this.locations = locations;
        preferences.edit().putString(LOCATIONS_KEY, locations).apply();
    }

    /**
     * Gets the merchant id string.
     *
     * @return the merchant id.
     */
    public String getMid() {
        return mid;
    }

    /**
     * set the merchant id string.
     *
     * @param mid the merchant id
     */
    public void setMid(final String mid) {
        this.mid = mid;
        preferences.edit().putString(MID_KEY, mid).apply();
    }

    /**
     * Gets the roles string.
     *
     * @return the roles.
     */
    public String getRoles() {
        return roles;
    }

    /**
     * Sets the roles string.
     *
     * @param roles the roles to set.
     */
    public void setRoles(final String roles) {
        this.roles = roles;
        preferences.edit().putString(ROLES_KEY, roles).apply();
    }


}
