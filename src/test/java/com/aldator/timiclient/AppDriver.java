package com.aldator.timiclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Drives the app under Robolectric the way Android would: starts the activities the app asks
 * for, lets the main looper and the background threads run, finds views by id name in every
 * window (dialogs too), clicks and types, and prints or draws what is shown.
 */
public class AppDriver {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    public AppDriver() {
        // Frames come with the clock, as on a device: an endless animation then can't hold the looper.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    public static AppDriver launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClassName(app(), "com.aldator.timiclient.ui.SplashActivity");
        return new AppDriver().start(intent);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @SuppressWarnings("unchecked")
    public AppDriver start(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            stack.add(Robolectric.buildActivity(cls, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
        return settle();
    }

    /** Runs the app for a while: posted work, background threads, activities started or finished. */
    public AppDriver settle() {
        return run(Duration.ofSeconds(1));
    }

    public AppDriver run(Duration appTime) {
        long steps = Math.max(1, appTime.toMillis() / 50);
        for (long i = 0; i < steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            follow();
        }
        shadowOf(Looper.getMainLooper()).idle();
        follow();
        return this;
    }

    private void follow() {
        Intent next;
        while ((next = shadowOf(app()).getNextStartedService()) != null) {
            startService(next);
        }
        // Robolectric hands back the started activities last first: Android starts them in order.
        List<Intent> started = new ArrayList<>();
        while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
            started.add(0, next);
        }
        for (Intent intent : started) {
            if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app().getPackageName())) {
                System.out.println("[driver] intent outside the app: " + intent);
                continue;
            }
            if (reuse(intent)) {
                continue;
            }
            // As Android orders it: the shown activity pauses, the new one starts, then the old one stops
            // (so the app never looks left in between, for the app's foreground/background callbacks).
            ActivityController<? extends Activity> below = topController();
            if (below != null && below.get().isFinishing()) {
                below = null;
            }
            if (below != null) {
                below.pause();
            }
            start(intent);
            if (below != null && stack.contains(below)) {
                below.stop();
            }
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().isFinishing()) {
                stack.remove(i);
                c.pause();
                ActivityController<? extends Activity> top = topController();
                if (top != null && i == stack.size()) {
                    top.restart().resume();
                }
                c.stop().destroy();
            }
        }
    }

    /**
     * A singleTask activity that runs, a singleTop one on top, or one asked for with CLEAR_TOP and
     * SINGLE_TOP, gets the intent in onNewIntent as on Android, the activities above it closing;
     * CLEAR_TOP alone closes it too and a new one starts.
     */
    private boolean reuse(Intent intent) {
        ActivityController<? extends Activity> running = null;
        for (ActivityController<? extends Activity> c : stack) {
            if (!c.get().isFinishing() && c.get().getClass().getName().equals(intent.getComponent().getClassName())) {
                running = c;
            }
        }
        if (running == null) {
            return false;
        }
        int mode;
        try {
            mode = app().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
        boolean singleTop = mode == ActivityInfo.LAUNCH_SINGLE_TOP || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        boolean onTop = running == topController();
        if (!(mode == ActivityInfo.LAUNCH_SINGLE_TASK || clearTop || (singleTop && onTop))) {
            return false;
        }
        for (int i = stack.size() - 1; stack.get(i) != running; i--) {
            stack.get(i).get().finish();
        }
        if (clearTop && !singleTop && mode != ActivityInfo.LAUNCH_SINGLE_TASK) {
            running.get().finish();
            return false;
        }
        for (int i = stack.size() - 1; stack.get(i) != running; i--) {
            stack.remove(i).pause().stop().destroy();
        }
        if (onTop) {
            running.pause().newIntent(intent).resume();
        } else {
            running.restart().newIntent(intent).resume();
        }
        return true;
    }

    /** Creates the service an intent names and hands it the intent, as Android would. */
    @SuppressWarnings("unchecked")
    public static Service startService(Intent intent) {
        try {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private ActivityController<? extends Activity> topController() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    public Activity current() {
        ActivityController<? extends Activity> c = topController();
        return c == null ? null : c.get();
    }

    public AppDriver back() {
        current().onBackPressed();
        return settle();
    }

    @SuppressWarnings("unchecked")
    public static List<View> windows() {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            List<View> result = new ArrayList<>();
            for (View v : (List<View>) views.get(instance)) {
                if (v.isShown()) {
                    result.add(v);
                }
            }
            return result;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The app's id of this id name (0 if it has none). */
    public static int idOf(String idName) {
        return app().getResources().getIdentifier(idName, "id", app().getPackageName());
    }

    /** The shown view with this id name, in the topmost window that has one. */
    public View find(String idName) {
        int id = idOf(idName);
        if (id == 0) {
            throw new IllegalArgumentException("no id " + idName);
        }
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = find(roots.get(i), id);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    private static View find(View v, int id) {
        if (v.getId() == id && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text of the shown text view with this id name (as find picks it). */
    public String text(String idName) {
        return ((TextView) find(idName)).getText().toString();
    }

    /** The text of the text view with this id name inside root. */
    public static String text(View root, String idName) {
        return ((TextView) root.findViewById(idOf(idName))).getText().toString();
    }

    public AppDriver click(String idName) {
        View v = find(idName);
        if (v == null) {
            throw new IllegalStateException("no shown view " + idName + " on\n" + dump());
        }
        v.performClick();
        return settle();
    }

    public AppDriver type(String idName, String text) {
        View v = find(idName);
        if (!(v instanceof EditText)) {
            throw new IllegalStateException("no shown text field " + idName + " on\n" + dump());
        }
        ((EditText) v).setText(text);
        return settle();
    }

    /** The view tree of every shown window, with ids and texts. */
    public String dump() {
        StringBuilder sb = new StringBuilder();
        Activity a = current();
        sb.append("activity: ").append(a == null ? "none" : a.getClass().getName()).append('\n');
        for (View root : windows()) {
            sb.append("window:\n");
            dump(root, 1, sb);
        }
        return sb.toString();
    }

    private static void dump(View v, int depth, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        for (int i = 0; i < depth; i++) {
            sb.append("  ");
        }
        sb.append(v.getClass().getSimpleName());
        if (v.getId() > 0) {
            try {
                sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException e) {
                sb.append(" #").append(v.getId());
            }
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(" \"").append(((TextView) v).getText().toString().replace('\n', ' ')).append('"');
        }
        sb.append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), depth + 1, sb);
            }
        }
    }

    /** Draws every shown window, the activity first and dialogs centred on top, into a PNG. */
    public void screenshot(File png) throws IOException {
        List<View> roots = windows();
        int w = 0, h = 0;
        for (View root : roots) {
            w = Math.max(w, root.getWidth());
            h = Math.max(h, root.getHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(w, 1), Math.max(h, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (int i = 0; i < roots.size(); i++) {
            View root = roots.get(i);
            if (i > 0) {
                canvas.drawColor(0x66000000);
            }
            canvas.save();
            canvas.translate((w - root.getWidth()) / 2f, (h - root.getHeight()) / 2f);
            root.draw(canvas);
            canvas.restore();
        }
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** A picture of one colour, compressed as a camera, a gallery or an image host keeps it: its bytes. */
    public static byte[] picture(int width, int height, int color, Bitmap.CompressFormat format, int quality) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, quality, out);
        return out.toByteArray();
    }

    /** What a camera or gallery app does: a picture of one colour in a file (its folder made). */
    public static void writePicture(File file, int width, int height, int color, Bitmap.CompressFormat format,
            int quality) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(picture(width, height, color, format, quality));
        }
    }

    /**
     * Hands an intent to the running activity of the class it names, as Android does for a
     * singleTask or singleTop activity (onNewIntent), and lets the app run.
     */
    public AppDriver newIntent(Intent intent) {
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().getClass().getName().equals(intent.getComponent().getClassName())) {
                c.newIntent(intent);
                return settle();
            }
        }
        throw new IllegalStateException("no running " + intent.getComponent().getClassName());
    }

    /** Leaves the app as the home button does: the activity shown is paused and stopped. */
    public AppDriver toBackground() {
        ActivityController<? extends Activity> top = topController();
        if (top != null) {
            top.pause().stop();
        }
        return settle();
    }

    /** Returns to the app from the launcher: the activity left shown is restarted and resumed. */
    public AppDriver toForeground() {
        ActivityController<? extends Activity> top = topController();
        if (top != null) {
            top.restart().resume();
        }
        return settle();
    }

    /** The activities this driver runs, bottom to top. */
    public List<Activity> activities() {
        List<Activity> activities = new ArrayList<>();
        for (ActivityController<? extends Activity> c : stack) {
            activities.add(c.get());
        }
        return activities;
    }
}
