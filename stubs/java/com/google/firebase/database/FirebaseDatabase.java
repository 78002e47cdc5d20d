// Stand-in for com.google.firebase.database.FirebaseDatabase (Firebase Realtime Database): one
// in-memory tree of nested maps per process, optionally seeded from the "database" object of the
// JSON file named by the system property "branoza.firebase.seed". Stored leaves are String,
// Boolean, Long (whole numbers) and Double; inner nodes are TreeMaps (children in key order);
// empty nodes are dropped. Listeners are always called later on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    private TreeMap<String, Object> root = new TreeMap<>();
    private final List<Registration> valueListeners = new ArrayList<>();

    private FirebaseDatabase() {
        loadSeed();
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.<String>emptyList());
    }

    // ---- used by DatabaseReference ----

    synchronized void addListener(List<String> path, ValueEventListener listener, boolean once) {
        Registration registration = new Registration(path, listener);
        if (!once) {
            valueListeners.add(registration);
        }
        // onCancelled is never called in this stub, unlike Firebase, which calls it when the
        // server refuses a read, for example for lack of permission.
        deliver(registration, snapshot(path));
    }

    synchronized void removeListener(List<String> path, ValueEventListener listener) {
        for (Registration registration : valueListeners) {
            if (registration.listener == listener && registration.path.equals(path)) {
                registration.removed = true;
            }
        }
        valueListeners.removeIf(registration -> registration.removed);
    }

    synchronized void write(List<String> path, Object value, DatabaseReference ref,
                            DatabaseReference.CompletionListener completion) {
        Object stored = toStored(value);
        if (path.isEmpty()) {
            // A written value that is not a map leaves the root as an empty map in this stub,
            // unlike Firebase, where the root of the database can hold a plain value such as a
            // string or a number.
            root = stored instanceof TreeMap ? castMap(stored) : new TreeMap<String, Object>();
        } else {
            setAt(root, path, 0, stored);
        }
        for (Registration registration : new ArrayList<>(valueListeners)) {
            if (isPrefix(registration.path, path) || isPrefix(path, registration.path)) {
                deliver(registration, snapshot(registration.path));
            }
        }
        if (completion != null) {
            // The error handed to the completion listener is always null in this stub, unlike
            // Firebase, which passes a DatabaseError when the server rejects a write, for example
            // for lack of permission.
            post(() -> completion.onComplete(null, ref));
        }
    }

    // ---- tree helpers ----

    private DataSnapshot snapshot(List<String> path) {
        Object node = root;
        for (String segment : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
        }
        String key = path.isEmpty() ? null : path.get(path.size() - 1);
        return new DataSnapshot(key, copy(node));
    }

    /** Sets or (value null) removes the child at path; returns false when the map became empty. */
    private static boolean setAt(TreeMap<String, Object> map, List<String> path, int index, Object value) {
        String segment = path.get(index);
        if (index == path.size() - 1) {
            if (value == null) {
                map.remove(segment);
            } else {
                map.put(segment, value);
            }
        } else {
            Object child = map.get(segment);
            TreeMap<String, Object> childMap;
            if (child instanceof TreeMap) {
                childMap = castMap(child);
            } else {
                if (value == null) {
                    return !map.isEmpty();
                }
                childMap = new TreeMap<>();
                map.put(segment, childMap);
            }
            if (!setAt(childMap, path, index + 1, value)) {
                map.remove(segment);
            }
        }
        return !map.isEmpty();
    }

    private static boolean isPrefix(List<String> prefix, List<String> path) {
        return prefix.size() <= path.size() && path.subList(0, prefix.size()).equals(prefix);
    }

    private static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        TreeMap<String, Object> result = new TreeMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
            result.put((String) entry.getKey(), copy(entry.getValue()));
        }
        return result;
    }

    /** Turns a written value into the stored form; null for nothing (removal). */
    private static Object toStored(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Character) {
            return value.toString();
        }
        if (value instanceof Number) {
            return number(new BigDecimal(value.toString()));
        }
        if (value instanceof Map) {
            TreeMap<String, Object> map = new TreeMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = toStored(entry.getValue());
                if (child != null) {
                    map.put(String.valueOf(entry.getKey()), child);
                }
            }
            return map.isEmpty() ? null : map;
        }
        if (value instanceof Iterable || value.getClass().isArray()) {
            TreeMap<String, Object> map = new TreeMap<>();
            List<Object> items = new ArrayList<>();
            if (value instanceof Iterable) {
                for (Object item : (Iterable<?>) value) {
                    items.add(item);
                }
            } else {
                for (int i = 0; i < Array.getLength(value); i++) {
                    items.add(Array.get(value, i));
                }
            }
            for (int i = 0; i < items.size(); i++) {
                Object child = toStored(items.get(i));
                if (child != null) {
                    map.put(String.valueOf(i), child);
                }
            }
            return map.isEmpty() ? null : map;
        }
        if (value instanceof JsonElement) {
            return fromJson((JsonElement) value);
        }
        // Any other object (a POJO): its fields, as Gson sees them.
        return fromJson(new Gson().toJsonTree(value));
    }

    private static Object fromJson(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonObject()) {
            TreeMap<String, Object> map = new TreeMap<>();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                Object child = fromJson(entry.getValue());
                if (child != null) {
                    map.put(entry.getKey(), child);
                }
            }
            return map.isEmpty() ? null : map;
        }
        if (element.isJsonArray()) {
            List<Object> items = new ArrayList<>();
            for (JsonElement item : element.getAsJsonArray()) {
                items.add(fromJson(item));
            }
            return toStored(items);
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            return number(primitive.getAsBigDecimal());
        }
        return primitive.getAsString();
    }

    /** Whole numbers that fit become Long, everything else Double. */
    private static Object number(BigDecimal decimal) {
        try {
            BigInteger whole = decimal.toBigIntegerExact();
            if (whole.bitLength() < 64) {
                return whole.longValue();
            }
        } catch (ArithmeticException notWhole) {
            // falls through to Double
        }
        return decimal.doubleValue();
    }

    @SuppressWarnings("unchecked")
    private static TreeMap<String, Object> castMap(Object map) {
        return (TreeMap<String, Object>) map;
    }

    /** A listener removed before its turn comes is not called. */
    private static void deliver(Registration registration, DataSnapshot snapshot) {
        post(() -> {
            if (!registration.removed) {
                registration.listener.onDataChange(snapshot);
            }
        });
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
        Object tree = seed == null ? null : fromJson(seed.get("database"));
        if (tree instanceof TreeMap) {
            root = castMap(tree);
        }
    }

    private static class Registration {
        final List<String> path;
        final ValueEventListener listener;
        boolean removed;

        Registration(List<String> path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }
}
