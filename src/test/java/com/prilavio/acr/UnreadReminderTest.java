/*
 * Checks the main screen's unread reminder by saving calls through MainListsTest's helpers while
 * the screen is open and moving the main looper on six hours at a time. Four unread recordings
 * post nothing; a fifth makes the next step post notification 1000, whose tap intent must reopen
 * MainActivity with FLAG_ACTIVITY_SINGLE_TOP.
 */
package com.prilavio.acr;

import static com.prilavio.acr.MainListsTest.call;
import static com.prilavio.acr.MainListsTest.openMain;
import static com.prilavio.acr.MainListsTest.save;
import static com.prilavio.acr.MainListsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.prilavio.acr.activitys.MainActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** The main screen's six-hourly reminder of unread recordings. */
@RunWith(RobolectricTestRunner.class)
public class UnreadReminderTest {

    /**
     * Runs both before and after each test, so recordings from one test never reach another, even
     * when a test fails.
     */
    @Before
    @After
    public void emptyTheRecordings() throws Exception {
        MainListsTest.clear();
    }

    @Test
    public void fiveUnreadRecordingsPostTheReminderThatReopensTheMainScreen() throws Exception {
        ShadowNotificationManager notifications = shadowOf((NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));
        openMain();
        // recorded while the screen is in the background: saved, not shown
        long now = System.currentTimeMillis();
        for (int i = 0; i < 4; i++) {
            save(call("555010" + i, 110, now - i * 1000));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(6));
        // The real one-second sleep gives work on other threads time to finish, so the missing
        // notification is not just a matter of the check running early.
        Thread.sleep(1000);
        assertNull(notifications.getNotification(1000));

        save(call("5550104", 111, now - 5000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(6));
        // Polled because the reminder may be posted only after work started by the six-hour step
        // has completed.
        waitFor(() -> notifications.getNotification(1000) != null);
        Notification reminder = notifications.getNotification(1000);
        assertEquals("New recordings", reminder.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("You have 5 new recordings. Tap to listen.",
                reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(reminder.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // Tested with a bit mask, since other flags may be set on the same intent.
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
    }
}
