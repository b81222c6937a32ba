/*
 * Checks two pieces of caller and install data that the app keeps in SharedPreferencesConfig. The
 * first test feeds posted notifications straight into an NLService built by Robolectric, and
 * expects only the dialer's title to be kept: a number lands as the caller number and a name as
 * the caller name. The second test sends the install referrer broadcast, expects its value stored
 * as the channel, and expects it cleared once the app has launched.
 */
package com.prilavio.acr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;

import com.prilavio.acr.services.NLService;
import com.prilavio.acr.utis.SharedPreferencesConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs 7 and 8: the caller's number or name from the dialer's notification, and the install referrer. */
@RunWith(RobolectricTestRunner.class)
public class CallerInfoTest {

    private static StatusBarNotification posted(String pkg, String title) {
        Notification notification = new Notification();
        notification.extras.putString(Notification.EXTRA_TITLE, title);
        // Builds a notification as if the given package had posted it, with only a title in its
        // extras, so the listener sees nothing but the package and the title.
        return new StatusBarNotification(pkg, pkg, 1, null, 0, 0, notification, Process.myUserHandle(), null, 0);
    }

    /** With notification access granted, the system hands NLService every posted notification. */
    @Test
    public void dialerNotificationGivesCallerNumberOrName() {
        CallSystem sys = new CallSystem();
        // The SIM country is set to "us" because the number the test expects is in that country's
        // national format.
        shadowOf((TelephonyManager) sys.app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("us");
        NLService listener = Robolectric.buildService(NLService.class).create().get();
        listener.onNotificationPosted(posted("com.other.app", "Spam Inc"));
        listener.onNotificationPosted(posted("com.android.dialer", "6505551234"));
        sys.await(() -> "(650) 555-1234".equals(SharedPreferencesConfig.getCallerNumber(sys.app)));
        // After the other app's notification and a numeric dialer title, no caller name is
        // expected, so "Spam Inc" must have been ignored.
        assertEquals("", SharedPreferencesConfig.getCallerName(sys.app));
        listener.onNotificationPosted(posted("com.android.dialer", "Mom"));
        sys.await(() -> "Mom".equals(SharedPreferencesConfig.getCallerName(sys.app)));
    }

    @Test
    public void installReferrerIsStoredAndHandedOnBySplash() {
        CallSystem sys = new CallSystem();
        sys.app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=shop"));
        sys.settle();
        assertEquals("utm_source=shop", SharedPreferencesConfig.GetChannel(sys.app));
        AppStartTest.launch();
        // Launching the app is expected to consume the stored channel and leave it empty.
        assertEquals("", SharedPreferencesConfig.GetChannel(sys.app));
    }
}
