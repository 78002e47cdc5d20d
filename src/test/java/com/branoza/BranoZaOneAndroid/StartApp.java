/*
 * Starts the app in Robolectric against the stub REST server, opens whatever screen the splash
 * launches, and saves its drawing as a PNG. The splash is created first. The looper is then
 * advanced until the splash has asked for its next activity. That activity is built from the
 * recorded intent, given time to load, and then drawn.
 */
package com.branoza.BranoZaOneAndroid;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.branoza.BranoZaOneAndroid.activity.Started.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The README's start command, not a test: starts the app in Robolectric with the stand-ins, lets
 * the splash pass, prints the screen it opened and saves it to target/start-screen.png.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        // Starts the server before any activity is built, so the app reads its address from the
        // branoza.server property the start sets.
        StubServerProcess.start();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the main looper's clock by 1.5 s, so delayed work the splash posted runs
        // without real waiting.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        // Robolectric records the launch rather than starting it, so the next screen must be built
        // by hand from this intent.
        Intent next = shadowOf(splash).getNextStartedActivity();
        Class<Activity> screenClass = (Class<Activity>) Class.forName(next.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(screenClass, next).setup().get();
        // Twenty rounds of 100 ms of looper time, with a short real sleep in each, let results
        // from background threads be posted and then run on the main thread.
        for (int i = 0; i < 20; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        System.out.println("Opened " + screenClass.getSimpleName());

        View view = screen.getWindow().getDecorView();
        // The bitmap takes the decor view's size as laid out by setup().
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/start-screen.png");
    }
}
