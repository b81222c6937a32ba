/*
 * Robolectric tests that build each small screen straight from an explicit intent, tap its button
 * and check that it finishes and which intent it started next. Started intents are read back
 * oldest first through started(), which consumes one per call, so each test takes them in the
 * order its taps made them. The last test instead reaches NotificationActivity the way
 * MainActivity does, by storing an older app version and briefly reporting Android 7.0 (SDK 24)
 * while the main screen is created.
 */
package com.prilavio.acr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.widget.TextView;

import com.prilavio.acr.activitys.AboutActivity;
import com.prilavio.acr.activitys.ComplainActivity;
import com.prilavio.acr.activitys.FAQActivity;
import com.prilavio.acr.activitys.MainActivity;
import com.prilavio.acr.activitys.NotificationActivity;
import com.prilavio.acr.activitys.RateDialogActivity;
import com.prilavio.acr.activitys.TipsDialogActivity;
import com.prilavio.acr.activitys.XiaoMiTipsActivity;
import com.prilavio.acr.utis.SharedPreferencesConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The small screens the main screen and the first run open, each from an explicit intent. */
@RunWith(RobolectricTestRunner.class)
public class SmallScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private <T extends Activity> T open(Class<T> type) {
        // setup runs create, start, resume and visible, so the screen's click listeners are in
        // place before the test taps anything.
        return Robolectric.buildActivity(type, new Intent(app, type)).setup().get();
    }

    private Intent started() {
        // Pops the oldest intent an activity was started with; gives null once none is left, and
        // each later call sees the next one.
        return shadowOf(app).getNextStartedActivity();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void aboutShowsTheVersionAndFaqAsksMoreByMail() {
        AboutActivity about = open(AboutActivity.class);
        // startsWith accepts any version that begins with 1.0, such as Version:1.0.3.
        assertTrue(text(about, R.id.version).startsWith("Version:1.0"));
        about.findViewById(R.id.header_left_about).performClick();
        assertTrue(about.isFinishing());

        FAQActivity faq = open(FAQActivity.class);
        assertEquals(app.getString(R.string.a2), text(faq, R.id.tv_a2));
        faq.findViewById(R.id.fl_ask_more).performClick();
        Intent mail = started();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // ACTION_SENDTO with mailto data lets only mail apps handle the question.
        assertEquals("mailto:feedback@app.example", mail.getDataString());
        assertTrue(faq.isFinishing());
    }

    @Test
    public void tipsCloseOnGetItAndOnTheCloseIcon() {
        TipsDialogActivity tips = open(TipsDialogActivity.class);
        assertTrue(text(tips, R.id.tv_terms).length() > 0);
        tips.findViewById(R.id.rl_getit).performClick();
        assertTrue(tips.isFinishing());

        XiaoMiTipsActivity over = open(XiaoMiTipsActivity.class);
        assertTrue(text(over, R.id.tv_title).length() > 0);
        over.findViewById(R.id.iv_close).performClick();
        assertTrue(over.isFinishing());
    }

    @Test
    public void rateGoesToThePlayStoreOrComplainsByMail() {
        RateDialogActivity rate = open(RateDialogActivity.class);
        rate.findViewById(R.id.tv_continue).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.prilavio.acr", started().getDataString());
        assertTrue(rate.isFinishing());

        rate = open(RateDialogActivity.class);
        rate.findViewById(R.id.tv_complain).performClick();
        Intent complain = started();
        // The complain button starts ComplainActivity by class; that same intent is then built
        // into the screen, so whatever it carries reaches it.
        assertEquals(ComplainActivity.class.getName(), complain.getComponent().getClassName());
        ComplainActivity sorry = Robolectric.buildActivity(ComplainActivity.class, complain).setup().get();
        sorry.findViewById(R.id.tv_continue).performClick();
        assertEquals("mailto:feedback@support.example", started().getDataString());
        assertTrue(sorry.isFinishing());
    }

    /** NotificationActivity: what MainActivity does for an upgraded user on Android 5 to 7.0. */
    @Test
    public void upgradedUserOnAndroid7WithoutListenerAccessSeesTheNotificationScreen() {
        SharedPreferencesConfig.setShowGuide(app);
        // Storing 0.9 as the old version, with the guide already shown, is what makes this launch
        // count as an upgrade.
        SharedPreferencesConfig.SetOldCurrentVersion(app, "0.9");
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static final field; ReflectionHelpers overwrites it so MainActivity sees
        // 24, and the finally block puts the real value back even when the assertion fails.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 24);
        try {
            // Only create is run: finish has already been called by the end of onCreate, so no
            // later lifecycle step is needed.
            assertTrue(Robolectric.buildActivity(MainActivity.class).create().get().isFinishing());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        Intent intent = started();
        assertEquals(NotificationActivity.class.getName(), intent.getComponent().getClassName());
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class, intent).setup().get();
        assertEquals("Turn on notification access", text(screen, R.id.tv_title));
        // Skipping starts MainActivity again and records the current version 1.0, so the stored
        // version is no longer older.
        screen.findViewById(R.id.guide_tips_skip).performClick();
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        assertEquals("1.0", SharedPreferencesConfig.GetOldCurrentVersion(app));
        assertTrue(screen.isFinishing());
    }
}
