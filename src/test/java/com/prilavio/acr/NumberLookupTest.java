/*
 * Tests the caller lookup end to end under Robolectric. A LookupServer built once per class from a
 * directory file answers the search and time URLs, which pointAtServer writes into
 * EZSingletonHelper before the app starts and again before each test. Calls are driven through
 * CallWindowTest's phoneState and outgoing helpers, and results are polled with waitFor, which
 * alternates real sleeps with draining the main looper so replies from background threads reach
 * the views. Most tests first wait for clockSynced so that their lookups carry an accepted time
 * stamp. The Contacts provider, registered under the contacts authority, supplies one contact with
 * a photo for the contact test.
 */
package com.prilavio.acr;

import static com.prilavio.acr.CallWindowTest.outgoing;
import static com.prilavio.acr.CallWindowTest.phoneState;
import static com.prilavio.acr.CallWindowTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilavio.acr.activitys.RecordSuccessActivity;
import com.prilavio.acr.application.MyApplication;
import com.prilavio.acr.database.LocationBean;
import com.prilavio.acr.dbutil.RecordCallDb;
import com.prilavio.acr.javabean.RecordCall;
import com.prilavio.acr.servers.LookupServer;
import com.prilavio.acr.utis.EZSingletonHelper;
import com.prilavio.acr.utis.SharedPreferencesConfig;
import com.prilavio.acr.view.Overlay;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The caller lookup and the server time, against the lookup stand-in (its clock runs 2 h ahead). */
@RunWith(RobolectricTestRunner.class)
@Config(application = NumberLookupTest.GrantedApp.class)
public class NumberLookupTest {

    /**
     * Seconds the server clock runs ahead of the device (7200 s is 2 h); clockSynced expects the
     * app to store the negative of this value.
     */
    static final long SERVER_AHEAD = 7200;
    /**
     * Numbers the directory file answers: KNOWN with a name and a place, SPAM with a spam label
     * and a place but no name, as the tests below assert.
     */
    static final String KNOWN = "+12025550143";
    static final String SPAM = "+13125550199";

    /**
     * One server shared by every test in the class and by each app instance; pointAtServer creates
     * it lazily and stopServer stops it.
     */
    private static LookupServer server;

    /** The app as it starts on a phone where READ_PHONE_STATE is granted, its servers pointed here. */
    public static class GrantedApp extends MyApplication {
        /**
         * The permission grant and the URLs must be in place before super.onCreate, so that the
         * start-up work already sees them; theStartStoresTheServerClockOffset depends on that
         * start-up sync.
         */
        @Override
        public void onCreate() {
            shadowOf(this).grantPermissions(Manifest.permission.READ_PHONE_STATE);
            pointAtServer();
            super.onCreate();
        }
    }

    static void pointAtServer() {
        // The server is created only on the first call; later calls just re-point the URLs.
        if (server == null) {
            try {
                server = new LookupServer(new File("stubs/servers/com/prilavio/acr/servers/lookup_directory.txt"), SERVER_AHEAD);
            } catch (IOException e) {
                // Turns a missing or unreadable directory file into a test failure, so callers
                // need no throws clause.
                throw new AssertionError(e);
            }
        }
        // The URLs are set on every call because they are static fields, and the test that runs
        // with plain MyApplication never runs GrantedApp.onCreate.
        EZSingletonHelper.SEARCH_URL = server.url("/api/search_number");
        EZSingletonHelper.TIME_URL = server.url("/api/server_time");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        // Clearing the field makes the next class's pointAtServer build a fresh server rather than
        // reuse a stopped one.
        server = null;
    }

    /**
     * The condition is checked before the first sleep, so a condition that already holds returns
     * at once; fail throws, which ends the loop once 10 s of wall-clock time have passed.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // The real sleep lets network threads progress; idling the main looper then runs
            // whatever they posted to the UI.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static boolean clockSynced() {
        // The stored offset is synced when it is within 1 of -SERVER_AHEAD: -7200 and -7201 pass,
        // -7202 does not. The 1 s slack covers rounding between request and reply.
        long mid = SharedPreferencesConfig.GetMidTime(RuntimeEnvironment.getApplication());
        return Math.abs(mid + SERVER_AHEAD) <= 1;
    }

    /**
     * Depth-first search of the view tree: a TextView is compared and never searched further, a
     * ViewGroup is searched child by child, and any other view yields false.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            return text.equals(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Text of a view in the caller window, located by CallWindowTest.text.
     */
    static String shown(int id) {
        return text(id).getText().toString();
    }

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Repeated here for the test that runs with plain MyApplication, where GrantedApp.onCreate
        // never pointed the app at the server.
        pointAtServer();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The dial code the start screen stores with the chosen country.
        app.getSharedPreferences("sharekey", Context.MODE_PRIVATE).edit()
                .putString("country_code", "1").putString("country_iso", "US/USA").commit();
        // Starts the guard service that reacts to the phone-state broadcasts these tests send.
        CallWindowTest.startGuard();
    }

    @After
    public void tearDown() {
        CallWindowTest.hangUp();
    }

    @Test
    public void theStartStoresTheServerClockOffset() throws Exception {
        // Passes only if the app's own start stores the server offset within the 10 s waitFor
        // limit; the test triggers no call.
        waitFor(NumberLookupTest::clockSynced);
    }

    @Test
    public void aLookupFillsTheWindowAndItsNameAndPlaceReachThePostCallCard() throws Exception {
        waitFor(NumberLookupTest::clockSynced);
        // A ringing call from KNOWN opens the caller window and starts the lookup; the lookup's
        // name is awaited rather than asserted at once.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, KNOWN);
        waitFor(() -> "Rosa Delgado".equals(shown(R.id.tv_name)));
        assertEquals("+1 202 555 0143", shown(R.id.tv_number));
        assertEquals("Washington, DC", shown(R.id.tv_location));
        assertEquals(View.VISIBLE, text(R.id.tv_location).getVisibility());
        assertEquals(View.GONE, text(R.id.tv_spam).getVisibility());
        // The lookup result is also stored, keyed by the number as dialled, which is where the
        // list and the post-call card read it from.
        LocationBean bean = RecordCallDb.get().getLocation(KNOWN);
        assertEquals("Rosa Delgado", bean.getName());
        assertEquals("Washington, DC", bean.getLocation());

        // A recording of that call: the list and the post-call card name it from the lookup.
        RecordCall call = new RecordCall();
        call.setNumber(KNOWN);
        call.setStarttime(System.currentTimeMillis());
        RecordCallDb.get().saveRecordData(call);
        // Marks the guide as seen, so that launch opens the main screen with the recordings list.
        SharedPreferencesConfig.setShowGuide(RuntimeEnvironment.getApplication());
        View list = AppStartTest.launch().findViewById(R.id.list);
        waitFor(() -> shows(list, "Rosa Delgado"));
        Intent card = new Intent(RuntimeEnvironment.getApplication(), RecordSuccessActivity.class)
                .putExtra("record_call", call).putExtra("number", KNOWN);
        // setup drives the card through its whole creation, so its name and place views are filled
        // from the stored lookup before the asserts run.
        RecordSuccessActivity activity = Robolectric.buildActivity(RecordSuccessActivity.class, card).setup().get();
        assertEquals("Rosa Delgado", ((TextView) activity.findViewById(R.id.record_success_info_name)).getText().toString());
        assertEquals("Washington, DC", ((TextView) activity.findViewById(R.id.record_success_info_location)).getText().toString());
    }

    @Test
    public void aSpamNumberShowsItsLabelAndAnUnknownNumberItsFormattedForm() throws Exception {
        waitFor(NumberLookupTest::clockSynced);
        // The spam number has no name, so the window shows its formatted number as the name, next
        // to the label and the place.
        outgoing(SPAM);
        waitFor(() -> text(R.id.tv_spam).getVisibility() == View.VISIBLE);
        assertEquals("Telemarketing", shown(R.id.tv_spam));
        assertEquals("+1 312 555 0199", shown(R.id.tv_name));
        assertEquals("Chicago, IL", shown(R.id.tv_location));
        // Hanging up closes this call, so the next outgoing call opens a fresh window.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);

        outgoing(CallWindowTest.STRANGER);
        waitFor(() -> "+1 312 555 0188".equals(shown(R.id.tv_name)));
        assertEquals(View.GONE, text(R.id.tv_location).getVisibility());
        assertEquals(View.GONE, text(R.id.tv_spam).getVisibility());
        // A number the server does not know is still stored, with the number itself as its name.
        assertEquals(CallWindowTest.STRANGER, RecordCallDb.get().getLocation(CallWindowTest.STRANGER).getName());
    }

    @Test
    @Config(application = MyApplication.class)
    public void aRefusedStampResyncsTheClockAndTheNextLookupIsAccepted() throws Exception {
        // Under plain MyApplication nothing synced the clock at start, so the stored offset is
        // still 0 and the first lookup goes out with an unsynced stamp.
        assertEquals(0, SharedPreferencesConfig.GetMidTime(RuntimeEnvironment.getApplication()));
        // The refusal count is read first, so the later assert proves that this call's stamp was
        // refused.
        int refused = server.refusedStamps;
        outgoing(KNOWN);
        waitFor(NumberLookupTest::clockSynced);
        assertTrue(server.refusedStamps > refused);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);

        // A second call after the resync must be accepted and show the looked-up name.
        outgoing(KNOWN);
        waitFor(() -> "Rosa Delgado".equals(shown(R.id.tv_name)));
    }

    @Test
    public void aContactShowsItsOwnNameAndPhoto() throws Exception {
        // Both the permission and the provider must be in place before the call rings, or the app
        // would not consult the contacts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        waitFor(NumberLookupTest::clockSynced);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, KNOWN);
        ImageView head = (ImageView) Overlay.mOverlay.findViewById(R.id.iv_head);
        // The width of 7 tells the contact's photo apart from any default head image the window
        // may show first.
        waitFor(() -> head.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 7);
        // The contact's own name replaces the looked-up name, while the place still comes from the
        // lookup.
        assertEquals("Rosa", shown(R.id.tv_name));
        assertEquals("Washington, DC", shown(R.id.tv_location));
        assertTrue(RecordCallDb.get().getLocation(KNOWN) != null);
    }

    /** The phone's contacts: one contact, "Rosa" at KNOWN, with a 7x7 photo. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Queries are answered by URI path; only KNOWN is a contact, and it has the id 7.
            String path = uri.getPath();
            if (path.startsWith("/phone_lookup/") && KNOWN.equals(uri.getLastPathSegment())) {
                MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "display_name"});
                cursor.addRow(new Object[]{7, "Rosa"});
                return cursor;
            }
            // A phone filter query for KNOWN maps the number to contact 7.
            if (path.startsWith("/data/phones/filter/") && KNOWN.equals(uri.getLastPathSegment())) {
                MatrixCursor cursor = new MatrixCursor(new String[]{"contact_id"});
                cursor.addRow(new Object[]{7});
                return cursor;
            }
            // The photo is a 7x7 PNG encoded at run time and returned as bytes in the data15
            // column.
            if (path.equals("/contacts/7/photo")) {
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                Bitmap.createBitmap(7, 7, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
                MatrixCursor cursor = new MatrixCursor(new String[]{"data15"});
                cursor.addRow(new Object[]{png.toByteArray()});
                return cursor;
            }
            // Any other query gets an empty cursor with the requested columns (or _id when none
            // are requested), so callers see no rows rather than null.
            return new MatrixCursor(projection == null ? new String[]{"_id"} : projection);
        }

        /**
         * Type lookups and writes are not served: they return null or 0 and change nothing.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
