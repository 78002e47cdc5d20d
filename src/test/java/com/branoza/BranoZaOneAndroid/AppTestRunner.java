/*
 * Extends Robolectric's runner with a step that runs inside each test's sandbox before
 * Robolectric's own setup. It turns on content provider installation, gives the Facebook SDK an
 * executor that discards every task, and clears the static instance fields of the listed classes.
 * The classes are looked up through the sandbox's class loader, since that is the copy the app
 * code under test uses.
 */
package com.branoza.BranoZaOneAndroid;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.concurrent.Executor;

/**
 * Robolectric acting as a device does: the manifest's content providers start before the
 * application, the Facebook SDK's background work is dropped, and the process-wide singletons
 * start anew for each test, as they do in a new process.
 */
public class AppTestRunner extends RobolectricTestRunner {

    /**
     * Each class listed here has its static, non-final fields of its own type reset to null before
     * every test.
     */
    private static final String[] SINGLETONS = {
            "com.branoza.BranoZaOneAndroid.utils.UserPreferences",
            "com.branoza.BranoZaOneAndroid.utils.FirebaseUtils",
            "com.branoza.BranoZaOneAndroid.service.NotificationDataStorage",
            "com.google.firebase.auth.FirebaseAuth",
            "com.google.firebase.database.FirebaseDatabase",
            "com.squareup.picasso.Picasso"};

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
        environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
        ClassLoader loader = sandbox.getRobolectricClassLoader();
        // A no-op Executor means work the SDK queues never runs during a test.
        loader.loadClass("com.facebook.FacebookSdk").getMethod("setExecutor", Executor.class)
                .invoke(null, (Executor) task -> { });
        // Unsafe.shouldBeInitialized reports whether a class has run its static initializer
        // without running it.
        Field theUnsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        sun.misc.Unsafe unsafe = (sun.misc.Unsafe) theUnsafe.get(null);
        for (String name : SINGLETONS) {
            // initialize=false so loading the class here does not itself create a singleton.
            Class<?> type = Class.forName(name, false, loader);
            if (unsafe.shouldBeInitialized(type)) {
                continue; // not used yet in this sandbox: its singleton is still unset
            }
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Only static, non-final fields typed as the class itself are cleared, such as a
                // lazily set instance field; constants and fields of other types stay as they are.
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // The reset comes first so that anything Robolectric's setup starts finds the singletons
        // unset and creates fresh ones.
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
