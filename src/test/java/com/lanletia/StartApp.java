/*
 * Walks a first launch from SplashActivity to MainActivityV4 under Robolectric against a local
 * BackendStandIn server, whose url is published as the backend.url system property. The loop waits
 * until either an activity start is queued or the current screen finishes. It then builds the
 * activity named in the queued intent, and on WizardActivity it picks the first row of the office
 * list. After a longer idle, the dashboard's texts are printed and its decor view is drawn into a
 * PNG under target. The server is stopped in finally whether or not the walk reaches the
 * dashboard.
 */
package com.lanletia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lanletia.testing.Await;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import standin.BackendStandIn;

/**
 * The README's start (not part of the test run: mvn -q test -Dtest=StartApp). Starts the backend
 * stand-in, launches SplashActivity on a new device under Robolectric and follows the screens a
 * first-time user reaches, choosing the first office in the wizard, up to MainActivityV4's
 * dashboard. It prints each screen's class and visible texts and saves a PNG of the last screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws IOException {
        BackendStandIn server = new BackendStandIn(0);
        System.setProperty("backend.url", server.url());
        try {
            Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
            show(screen);
            while (!(screen instanceof MainActivityV4)) {
                // Copied into an effectively final local so the lambda below can read it.
                Activity current = screen;
                // peek leaves the intent queued for the next line to take. A finishing
                // SplashActivity does not end the wait, so the wait holds until it starts its
                // successor. Any other screen that finishes without starting one ends the wait
                // with a null intent.
                Await.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null
                        || current.isFinishing() && !(current instanceof SplashActivity));
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next == null)
                    throw new AssertionError(current.getClass().getSimpleName() + " closed");
                screen = Robolectric.buildActivity(classOf(next), next).setup().get();
                if (screen instanceof WizardActivity) {
                    ListView offices = screen.findViewById(R.id.list_view);
                    // Item 0 must exist before it can be clicked, so the wait needs an adapter
                    // with at least one row.
                    Await.until(() -> offices.getAdapter() != null && offices.getAdapter().getCount() > 0);
                    show(screen);
                    System.out.println("  (choosing the first office)");
                    // Selecting the row sends the loop back to waiting, this time for the start
                    // the wizard queues.
                    shadowOf(offices).performItemClick(0);
                }
            }
            // The dashboard's cards and notifications arrive from the stand-in.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            // Forty 50 ms steps add two more seconds of main-looper time; Thread.yield between
            // them gives other threads a chance to run.
            for (int i = 0; i < 40; i++) {
                Thread.yield();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            show(screen);
            // For the dashboard this gives target/start-MainActivityV4.png; the path is made
            // absolute so the printed location can be opened directly.
            File png = new File("target", "start-" + screen.getClass().getSimpleName() + ".png").getAbsoluteFile();
            save(screen.getWindow().getDecorView(), png);
            System.out.println("Saved " + png);
        } finally {
            server.stop();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // The component's class name is resolved on the test classpath; a class that cannot be
            // found turns into an AssertionError that fails the run.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void show(Activity screen) {
        System.out.println("== " + screen.getClass().getName());
        texts(screen.getWindow().getDecorView());
    }

    private static void texts(View view) {
        // A view that is not shown is skipped together with its whole subtree, since the recursion
        // below is never reached.
        if (!view.isShown())
            return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0)
                System.out.println("  " + text.toString().trim().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                texts(group.getChildAt(i));
        }
    }

    private static void save(View root, File file) throws IOException {
        // The bitmap takes the root's laid-out size; a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates target if it does not exist yet, so the stream below can open the file.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
