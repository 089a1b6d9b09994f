package com.aldator.timiclient;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import stubserver.BackendServer;

/**
 * Base of the tests that run the app as the manifest starts it, against the backend stand-in.
 * Robolectric gives each test a new Application and data directory but keeps the classes, so the
 * app's singletons (sessions, DAOs, database helpers) are cleared after each test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestBase {
    protected static BackendServer server;

    @BeforeClass
    public static void startServer() {
        server = BackendServer.start(0);
        server.applyAppSettings();
    }

    @AfterClass
    public static void stopServer() {
        server.shutdown();
    }

    /** Starts the app from its launcher and agrees to the privacy prompt: the main screen. */
    protected AppDriver startToMain() {
        return AppDriver.launch().click("two_bt_sure").run(java.time.Duration.ofSeconds(6));
    }

    /** The app's static fields that hold state, found once in target/classes (see appStatics). */
    private static List<Field> appStatics;

    @After
    public void clearAppSingletons() throws Exception {
        for (Field f : appStatics()) {
            try {
                f.setAccessible(true);
                if (f.getType() == boolean.class) {
                    // the code's static flags (connected, checking, initialised...) start each process false
                    f.setBoolean(null, false);
                } else {
                    f.set(null, null);
                }
            } catch (Throwable ignored) {
                // a class that can't be initialised here holds no state of this test
            }
        }
    }

    /**
     * The static fields of the app's classes (every class in target/classes of its packages) that
     * are cleared after each test, in class-file and declaration order: the non-final boolean
     * flags, and the non-final references to the app's own objects, contexts and databases.
     */
    private static synchronized List<Field> appStatics() throws IOException {
        if (appStatics == null) {
            List<Field> found = new ArrayList<>();
            Path classes = Paths.get("target", "classes");
            try (Stream<Path> files = Files.walk(classes)) {
                for (Path p : (Iterable<Path>) files::iterator) {
                    String name = classes.relativize(p).toString().replace(File.separatorChar, '.');
                    if (name.endsWith(".class") && (name.startsWith("com.aldator.") || name.startsWith("com.lanbelio.")
                            || name.startsWith("com.taltetro."))) {
                        addStatics(name.substring(0, name.length() - 6), found);
                    }
                }
            }
            appStatics = found;
        }
        return appStatics;
    }

    private static void addStatics(String className, List<Field> found) {
        Class<?> cls;
        try {
            cls = Class.forName(className, false, AppTestBase.class.getClassLoader());
        } catch (Throwable e) {
            return;
        }
        if (cls.getSimpleName().equals("R") || cls.getName().contains(".R$")) {
            return;
        }
        Field[] fields;
        try {
            fields = cls.getDeclaredFields();
        } catch (Throwable e) {
            return;
        }
        for (Field f : fields) {
            int m = f.getModifiers();
            if (Modifier.isStatic(m) && !Modifier.isFinal(m) && f.getType() == boolean.class) {
                found.add(f);
                continue;
            }
            if (!Modifier.isStatic(m) || Modifier.isFinal(m) || f.getType().isPrimitive()) {
                continue;
            }
            String type = f.getType().getName();
            boolean appState = f.getType().isAssignableFrom(cls) || type.startsWith("com.aldator.")
                    || type.startsWith("com.lanbelio.") || type.startsWith("com.taltetro.")
                    || type.startsWith("android.content.") || type.startsWith("android.database.")
                    || type.equals("android.app.Application");
            if (appState) {
                found.add(f);
            }
        }
    }
}
