// Stand-in for the app's REST server behind ApiInterface: a small HTTP server on this machine.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the app's REST server, the one behind ApiInterface (and the tracker's picture
 * upload, the picture store and the notification subscriptions), on this machine.
 *
 * <p>Run: {@code java -cp <class path> stubserver.StubServer <port> <data JSON>}; it listens on
 * 127.0.0.1. The data file holds "locations" (id to name, menu image, description, header image),
 * "featured" (items of the same shape with their location_id), "events" and "pin_emails" (the
 * addresses that may get a PIN). Everything the app sends is kept in memory only. A PIN is "mailed"
 * by writing one line {@code PIN for <email>: <pin>} to standard output, and each change to the
 * subscriptions by one line {@code Subscription added: location <id>, uuid <uuid>} (or removed).
 *
 * <p>Requests are handled one at a time on the server's own thread, so plain collections serve.
 */
public class StubServer {

    private static final Gson GSON = new Gson();
    private static final Pattern FILE_PART = Pattern.compile("name=\"file\"; filename=\"([^\"/]+)\"");

    private final JsonObject data;
    private final Set<String> pinEmails = new HashSet<>();
    private final Map<String, Map<String, String>> users = new HashMap<>();
    private final Map<String, String> pins = new HashMap<>();
    private final Set<String> pinChecked = new HashSet<>();
    private final Map<String, String> passwords = new HashMap<>();
    /** The current notification subscriptions: location_id to the subscribed uuids. */
    private final Map<String, Set<String>> subscriptions = new HashMap<>();
    private final Map<String, byte[]> pictures = new HashMap<>();
    private final Random random = new SecureRandom();

    StubServer(JsonObject data) {
        this.data = data;
        for (JsonElement email : data.getAsJsonArray("pin_emails")) {
            pinEmails.add(email.getAsString());
        }
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        JsonObject data;
        try (Reader reader = Files.newBufferedReader(Paths.get(args[1]), StandardCharsets.UTF_8)) {
            data = GSON.fromJson(reader, JsonObject.class);
        }
        StubServer stub = new StubServer(data);
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                stub.handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain", "Server error".getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
        server.start();
        System.out.println("StubServer listening on http://127.0.0.1:" + port + "/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String email = query.get("email_address");
        switch (exchange.getRequestMethod() + " " + path) {
            case "GET api/uuid.php":
                json(exchange, register(query));
                break;
            case "GET api/bto_mobile_locations.php":
                json(exchange, locations(query.get("locations")));
                break;
            case "GET api/bto_featured.php":
                json(exchange, data.get("featured"));
                break;
            case "GET api/mobileapp.php":
                json(exchange, data.get("events"));
                break;
            case "GET generatepin/":
                results(exchange, generatePin(email));
                break;
            case "GET validatepin/":
                results(exchange, validatePin(email, query.get("pin_code")));
                break;
            case "GET onboard/":
                results(exchange, onboard(email, query.get("password")));
                break;
            case "POST notify/branoza-subscriptions":
                results(exchange, subscribe(new String(body(exchange), StandardCharsets.UTF_8)));
                break;
            case "POST upload_picture.php":
                results(exchange, upload(exchange));
                break;
            default:
                byte[] picture = path.startsWith("pictures/") && exchange.getRequestMethod().equals("GET")
                        ? pictures.get(path.substring("pictures/".length())) : null;
                if (picture == null) {
                    send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    String type = URLConnection.guessContentTypeFromName(path);
                    send(exchange, 200, type == null ? "application/octet-stream" : type, picture);
                }
        }
    }

    private JsonObject register(Map<String, String> query) {
        JsonObject reply = new JsonObject();
        String uuid = query.get("uuid");
        if (isBlank(uuid)) {
            reply.addProperty("success", 0);
            reply.addProperty("message", "uuid is required");
        } else {
            boolean known = users.containsKey(uuid);
            users.put(uuid, query);
            reply.addProperty("success", 1);
            reply.addProperty("message", known ? "User updated" : "User registered");
        }
        return reply;
    }

    /** The asked locations, in the asked order; unknown ids are left out. */
    private JsonArray locations(String ids) {
        JsonArray list = new JsonArray();
        JsonObject all = data.getAsJsonObject("locations");
        for (String id : isBlank(ids) ? new String[0] : ids.split(",")) {
            JsonObject location = all.getAsJsonObject(id.trim());
            if (location != null) {
                JsonObject item = new JsonObject();
                item.addProperty("location_id", id.trim());
                for (Map.Entry<String, JsonElement> field : location.entrySet()) {
                    item.add(field.getKey(), field.getValue());
                }
                list.add(item);
            }
        }
        return list;
    }

    private String generatePin(String email) {
        if (isBlank(email)) {
            return "FAILED - An email address is required.";
        }
        if (!pinEmails.contains(email)) {
            return "FAILED - " + email + " is not registered with a gym.";
        }
        String pin = String.format("%04d", random.nextInt(10000));
        pins.put(email, pin);
        pinChecked.remove(email);
        System.out.println("PIN for " + email + ": " + pin);
        return "SUCCESS - PIN sent to " + email;
    }

    private String validatePin(String email, String pin) {
        if (isBlank(email) || !pins.containsKey(email)) {
            return "FAILED - No PIN was sent to this address.";
        }
        if (!pins.get(email).equals(pin)) {
            return "FAILED - The PIN is not correct.";
        }
        pins.remove(email);
        pinChecked.add(email);
        return "SUCCESS - PIN validated.";
    }

    private String onboard(String email, String password) {
        if (isBlank(password)) {
            return "FAILED - A password is required.";
        }
        if (!pinChecked.remove(email)) {
            return "FAILED - Please validate your PIN first.";
        }
        passwords.put(email, password);
        return "SUCCESS - Password set.";
    }

    /** Body of the subscription POST, the fields of the app's SubmitNotificationRequest. */
    private static class Subscription {
        @SerializedName("location_id")
        String locationId;
        String uuid;
        boolean subscribe;
    }

    /** subscribe true adds the uuid to the location's subscribers, false removes it. */
    private String subscribe(String body) {
        Subscription request;
        try {
            request = GSON.fromJson(body, Subscription.class);
        } catch (JsonSyntaxException e) {
            return "FAILED - Expected a JSON object.";
        }
        if (request == null || isBlank(request.locationId) || isBlank(request.uuid)) {
            return "FAILED - A location_id and a uuid are required.";
        }
        String which = "location " + request.locationId + ", uuid " + request.uuid;
        Set<String> uuids = subscriptions.computeIfAbsent(request.locationId, id -> new HashSet<>());
        if (request.subscribe ? uuids.add(request.uuid) : uuids.remove(request.uuid)) {
            System.out.println("Subscription " + (request.subscribe ? "added" : "removed") + ": " + which);
        }
        return request.subscribe ? "SUCCESS - Subscribed " + which + "." : "SUCCESS - Unsubscribed " + which + ".";
    }

    /** Keeps the bytes of the multipart part named "file", by its file name. */
    private String upload(HttpExchange exchange) throws IOException {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (!type.startsWith("multipart/form-data") || !boundary.find()) {
            return "FAILED - Expected a multipart upload.";
        }
        // ISO-8859-1 maps each byte to one char and back, so binary content survives.
        String body = new String(body(exchange), StandardCharsets.ISO_8859_1);
        for (String part : body.split(Pattern.quote("--" + boundary.group(1)))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            Matcher name = FILE_PART.matcher(headersEnd < 0 ? "" : part.substring(0, headersEnd));
            if (name.find() && part.endsWith("\r\n")) {
                byte[] bytes = part.substring(headersEnd + 4, part.length() - 2)
                        .getBytes(StandardCharsets.ISO_8859_1);
                pictures.put(name.group(1), bytes);
                System.out.println("Picture: " + name.group(1) + " (" + bytes.length + " bytes)");
                return "SUCCESS - Picture uploaded.";
            }
        }
        return "FAILED - No file in the upload.";
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static byte[] body(HttpExchange exchange) throws IOException {
        return exchange.getRequestBody().readAllBytes();
    }

    private static void results(HttpExchange exchange, String results) throws IOException {
        JsonObject reply = new JsonObject();
        reply.addProperty("results", results);
        json(exchange, reply);
    }

    private static void json(HttpExchange exchange, JsonElement reply) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8",
                GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
    }
}
