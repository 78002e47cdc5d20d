// Stand-in for com.google.firebase.auth.FirebaseAuth (Firebase Auth). Accounts live in memory in
// this process, optionally seeded from the JSON file named by the system property
// "branoza.firebase.seed" (its "auth" array). Every operation answers through a real
// play-services Task that is completed later on the main thread, never inside the caller's call.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static FirebaseAuth instance;

    /** Email accounts by lower-cased email. */
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, FirebaseUser> emailUsers = new HashMap<>();
    /** Provider accounts by provider id ("facebook.com", "google.com"). */
    private final Map<String, FirebaseUser> providerUsers = new HashMap<>();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
        loadSeed();
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    /**
     * Failure comes through the task as a plain Exception, where Firebase uses
     * FirebaseAuthException subclasses. A null or empty email or password fails the task here,
     * while Firebase throws IllegalArgumentException at the call.
     */
    public Task<AuthResult> signInWithEmailAndPassword(final String email, final String password) {
        final TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        post(() -> {
            FirebaseUser user;
            synchronized (this) {
                String key = key(email);
                String stored = passwords.get(key);
                user = stored != null && stored.equals(password) ? emailUsers.get(key) : null;
                if (user != null) {
                    currentUser = user;
                }
            }
            if (user != null) {
                source.setResult(new AuthResult(user));
            } else {
                source.setException(new Exception("Wrong email or password."));
            }
        });
        return source.getTask();
    }

    public Task<AuthResult> createUserWithEmailAndPassword(final String email, final String password) {
        final TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        post(() -> {
            FirebaseUser user = null;
            synchronized (this) {
                String key = key(email);
                // Any non-empty password is accepted here, while Firebase rejects passwords
                // shorter than six characters.
                if (!key.isEmpty() && password != null && !password.isEmpty()
                        && !passwords.containsKey(key)) {
                    user = new FirebaseUser(UUID.randomUUID().toString(), null, email.trim());
                    passwords.put(key, password);
                    emailUsers.put(key, user);
                    currentUser = user;
                }
            }
            if (user != null) {
                source.setResult(new AuthResult(user));
            } else {
                source.setException(new Exception("The email address is already in use or invalid."));
            }
        });
        return source.getTask();
    }

    public Task<Void> sendPasswordResetEmail(final String email) {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        post(() -> {
            boolean known;
            synchronized (this) {
                known = passwords.containsKey(key(email));
            }
            if (known) {
                source.setResult(null);
            } else {
                source.setException(new Exception("There is no user with this email."));
            }
        });
        return source.getTask();
    }

    /** Signs in with an account added for the provider; fails when there is none. */
    public Task<AuthResult> startActivityForSignInWithProvider(Activity activity, final OAuthProvider provider) {
        final TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        post(() -> {
            FirebaseUser user;
            synchronized (this) {
                user = provider == null ? null : providerUsers.get(provider.getProviderId());
                if (user != null) {
                    currentUser = user;
                }
            }
            if (user != null) {
                source.setResult(new AuthResult(user));
            } else {
                source.setException(new Exception("Sign-in with the provider failed."));
            }
        });
        return source.getTask();
    }

    /** Stub-only (for tests): makes the next sign-in with this provider succeed as this account. */
    public synchronized void addProviderAccount(String providerId, String uid, String displayName, String email) {
        providerUsers.put(providerId, new FirebaseUser(uid, displayName, email));
    }

    private static String key(String email) {
        return email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private void loadSeed() {
        String path = System.getProperty("branoza.firebase.seed");
        if (path == null || path.isEmpty()) {
            return;
        }
        JsonObject seed;
        try (Reader reader = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
            seed = new Gson().fromJson(reader, JsonObject.class);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read Firebase seed " + path, e);
        }
        if (seed == null || !seed.has("auth") || !seed.get("auth").isJsonArray()) {
            return;
        }
        for (JsonElement element : seed.getAsJsonArray("auth")) {
            JsonObject account = element.getAsJsonObject();
            String uid = text(account, "uid");
            String displayName = text(account, "displayName");
            String email = text(account, "email");
            String provider = text(account, "provider");
            if (uid == null) {
                uid = UUID.randomUUID().toString();
            }
            if (provider != null) {
                addProviderAccount(provider, uid, displayName, email);
            } else if (email != null) {
                passwords.put(key(email), text(account, "password"));
                emailUsers.put(key(email), new FirebaseUser(uid, displayName, email));
            }
        }
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
