/*
 * Robolectric tests that start the app from its launch intent and check which activity is left
 * showing. launch builds the launcher activity, and then, while the one showing is finishing,
 * builds the next activity it started. start renders the final window to a PNG and expects
 * StartActivityTest. The second test marks the guide as shown first and expects MainActivity.
 */
package com.prilavio.acr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.prilavio.acr.activitys.MainActivity;
import com.prilavio.acr.activitys.StartActivityTest;
import com.prilavio.acr.utis.SharedPreferencesConfig;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The app's start, as Android runs it: MyApplication, then the launcher activity of the manifest. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    /** Starts the launcher and follows the activities it hands on to; returns the one left showing. */
    static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity shown = Robolectric.buildActivity(
                activityClass(intent), intent).setup().get();
        Intent next;
        // Stops at the first activity that is not finishing. It also stops when a finishing one
        // started nothing, and then that finishing activity is returned.
        while (shown.isFinishing() && (next = shadowOf(app).getNextStartedActivity()) != null) {
            shown = Robolectric.buildActivity(activityClass(next), next).setup().get();
        }
        // Runs main-thread work posted during setup before the caller inspects the activity.
        shadowOf(Looper.getMainLooper()).idle();
        return shown;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // Needs an intent with an explicit component; its class name is loaded directly.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The start command: shows the screen the launcher reaches and writes it to target/start.png. */
    @Test
    public void start() throws Exception {
        Activity shown = launch();
        View root = shown.getWindow().getDecorView();
        // The decor view has been laid out by setup, which gives the bitmap its size. NATIVE
        // graphics mode makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so target must exist there. PNG is
        // lossless and ignores the quality of 100.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Showing: " + shown.getClass().getName() + " (screenshot: target/start.png)");
        assertEquals(StartActivityTest.class, shown.getClass());
    }

    @Test
    public void finishedGuideLeadsToTheMainScreen() {
        // Marks the guide as seen before launching, so the chain is expected to end on
        // MainActivity.
        SharedPreferencesConfig.setShowGuide(RuntimeEnvironment.getApplication());
        Activity shown = launch();
        assertEquals(MainActivity.class, shown.getClass());
        // MainActivity must be the one that stays, not a finishing step in the chain.
        assertFalse(shown.isFinishing());
    }
}
