package com.aldator.timiclient;

import android.content.Intent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

import stubserver.BackendServer;

/**
 * Starts the app under Robolectric as Android would (the manifest's Application, then the
 * launcher SplashActivity, or -Dactivity=...), against the backend stand-in, then performs
 * -Dsteps (comma separated: an id name to click, "type:id=text", "wait:ms", "back"), prints the
 * screen reached and writes it to -Dscreen (target/screen.png). Not a test: run it with
 * mvn -B -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    private static BackendServer server;

    @BeforeClass
    public static void startServer() {
        server = BackendServer.start(Integer.getInteger("stubserver.port", 0));
        server.applyAppSettings();
        System.out.println("[launcher] backend stand-in at " + server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.shutdown();
    }

    @Test
    public void launch() throws Exception {
        AppDriver driver;
        String activity = System.getProperty("activity", "");
        if (activity.isEmpty()) {
            driver = AppDriver.launch();
        } else {
            Intent intent = new Intent();
            intent.setClassName(AppDriver.app(), activity.startsWith(".") ? "com.aldator.timiclient" + activity : activity);
            driver = new AppDriver().start(intent);
        }
        for (String step : System.getProperty("steps", "").split(",")) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            System.out.println("[launcher] " + step);
            if (step.equals("back")) {
                driver.back();
            } else if (step.startsWith("wait:")) {
                driver.run(Duration.ofMillis(Long.parseLong(step.substring(5))));
            } else if (step.startsWith("type:")) {
                String[] idText = step.substring(5).split("=", 2);
                driver.type(idText[0], idText[1]);
            } else {
                driver.click(step);
            }
        }
        driver.run(Duration.ofSeconds(2));
        System.out.println(driver.dump());
        File png = new File(System.getProperty("screen", "target/screen.png"));
        driver.screenshot(png);
        System.out.println("[launcher] screen written to " + png.getAbsolutePath());
    }
}
