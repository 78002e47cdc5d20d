package com.branoza.BranoZaOneAndroid;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Starts the REST server stand-in (stubs/java/stubserver/StubServer) once per test JVM, as its own
 * process on port 8089 with the data file named by -Dbranoza.server.data. Its standard output (the
 * "mailed" PINs) goes to target/stub-server.log. The started mark is a System property, because
 * Robolectric may load this class more than once.
 */
public final class StubServerProcess {

    public static final String URL = "http://127.0.0.1:8089/";
    public static final File LOG = new File("target/stub-server.log");
    private static final String STARTED = "branoza.server.started";

    private StubServerProcess() {
    }

    /**
     * Returns the server's base URL, and points the app at it (System property branoza.server).
     */
    public static synchronized String start() throws Exception {
        if (System.getProperty(STARTED) == null) {
            Process process = new ProcessBuilder(
                    new File(System.getProperty("java.home"), "bin/java").getPath(),
                    "-cp", System.getProperty("java.class.path"), "stubserver.StubServer", "8089",
                    System.getProperty("branoza.server.data", "stubs/server-data.json"))
                    .redirectErrorStream(true).redirectOutput(LOG).start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            // The server writes this line once it listens; waiting for it rather than for any answer
            // on the port keeps another process holding the port from passing for this one.
            long end = System.currentTimeMillis() + 20_000;
            while (!log().contains("listening on " + URL)) {
                if (!process.isAlive() || System.currentTimeMillis() > end) {
                    throw new IllegalStateException("Stub server did not start:\n" + log());
                }
                Thread.sleep(50);
            }
            System.setProperty(STARTED, "true");
        }
        System.setProperty("branoza.server", URL);
        return URL;
    }

    public static String log() throws Exception {
        return LOG.exists() ? new String(Files.readAllBytes(LOG.toPath()), StandardCharsets.UTF_8) : "";
    }
}
