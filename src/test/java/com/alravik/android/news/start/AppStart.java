/*
 * Runs the app from its launcher activity under Robolectric and records each screen it reaches.
 * run() finds the launcher through the package manager, then loops over screens. For each one it
 * builds the activity, lets it settle, saves its view tree as text and as a PNG, and takes the
 * next activity it started. When a screen starts nothing, the loop presses a visible Next or Done
 * button and checks again. The loop stops when no screen follows or after MAX_SCREENS, and the
 * content server on 8089 is stopped in finally.
 */
package com.alravik.android.news.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.alravik.stubs.contentserver.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * The README's start command (not a test: surefire runs it only when named, `-Dtest=AppStart`).
 * Launches the manifest's launcher activity through the real Application, lets the app go on to the
 * screens it opens by itself, and saves each screen's views as text and PNG under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * Caps both the number of screens and the button presses per screen, so a screen that never
     * moves on can't keep the loop running.
     */
    private static final int MAX_SCREENS = 10;
    private static final long SETTLE_MILLIS = 3000;

    @Test
    public void start() throws Exception {
        // the stand-in servers, on the port the app's settings name
        ContentServer server = ContentServer.start(8089);
        try {
            run();
        } finally {
            server.stop();
        }
    }

    private void run() throws Exception {
        File out = new File("target/screens");
        out.mkdirs();
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(launch, 0);
        if (launchers.isEmpty()) {
            throw new IllegalStateException("the manifest declares no launcher activity");
        }
        // The first launcher found is used; setClassName on the launch intent keeps its action and
        // category.
        Intent intent = launch.setClassName(app, launchers.get(0).activityInfo.name);
        for (int screen = 1; intent != null && screen <= MAX_SCREENS; screen++) {
            // The class comes from the intent's component, so a started intent without one fails
            // here with a null pointer.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            settle();
            // Screens are numbered from 1 with two digits, for example the third screen, an
            // ActivityNavigation, is saved as 03-ActivityNavigation.txt and
            // 03-ActivityNavigation.png.
            String name = String.format("%02d-%s", screen, type.getSimpleName());
            save(activity, new File(out, name));
            System.out.println("screen " + name + " saved under " + out.getAbsolutePath());
            intent = shadowOf(app).getNextStartedActivity();
            // a screen that waits for the reader (onboarding): press its Next / Done button
            for (int page = 0; intent == null && page < MAX_SCREENS && press(activity.getWindow().getDecorView()); page++) {
                settle();
                intent = shadowOf(app).getNextStartedActivity();
            }
        }
    }

    /**
     * Searches depth-first for a shown Button labelled exactly Next or Done, and returns true at
     * the first whose click was handled, so one call presses at most one button.
     */
    private static boolean press(View view) {
        if (view instanceof android.widget.Button && view.isShown()) {
            String text = ((TextView) view).getText().toString();
            return (text.equals("Next") || text.equals("Done")) && view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (press(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Lets the app's background work and the main looper run until the screen settles. */
    private static void settle() throws InterruptedException {
        // With 50 ms steps over 3000 ms this makes about 60 rounds, each advancing the looper's
        // clock and then sleeping for real time.
        long end = System.currentTimeMillis() + SETTLE_MILLIS;
        while (System.currentTimeMillis() < end) {
            // the main looper's clock moves with the real one, so delayed work runs too
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // A final idle runs whatever the last round posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void save(Activity activity, File base) throws IOException {
        View root = activity.getWindow().getDecorView();
        StringBuilder text = new StringBuilder();
        dump(root, "", text);
        Files.write(new File(base.getPath() + ".txt").toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        // Falls back to 1080 by 1920 when the decor view has no size yet, since a bitmap can't be
        // created with a zero width or height.
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream(base.getPath() + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }

    /**
     * Writes one line per view, indented two spaces per level: the class name, the id's name, GONE
     * or INVISIBLE when not visible, and the quoted text if there is any.
     */
    private static void dump(View view, String indent, StringBuilder text) {
        text.append(indent).append(view.getClass().getName());
        if (view.getId() != View.NO_ID) {
            try {
                text.append(" id/").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException noName) {
                text.append(" id=").append(view.getId());
            }
        }
        if (view.getVisibility() != View.VISIBLE) {
            text.append(view.getVisibility() == View.GONE ? " GONE" : " INVISIBLE");
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(" \"").append(((TextView) view).getText()).append('"');
        }
        text.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), indent + "  ", text);
            }
        }
    }
}
