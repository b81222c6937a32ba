/*
 * Plays the phone around the app for the call tests. Ringing, off-hook, idle and dial broadcasts
 * go to the app. settle then alternates idling the main looper with taking each service start the
 * app requests, recording it in starts and, when runServices is true, running it through a
 * ServiceController kept in running. Recorder threads drain the static byte budget mic, which
 * speak fills. The encoder turns each 320-byte input into a 32-byte frame, and the Contacts
 * provider answers lookups from the static contacts map. The await helpers poll while settling, so
 * both background threads and main-thread callbacks get to run.
 */
package com.prilavio.acr;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import com.prilavio.acr.utis.AppPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The phone's side of a call, as Robolectric plays it: the call broadcasts, starting the services
 * the app asks for, the microphone, the AMR encoder, media info of the recordings and contacts.
 */
final class CallSystem {
    final Application app = RuntimeEnvironment.getApplication();
    /** Services running now, as Android keeps them between starts. */
    private final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
    /**
     * One counter for all services, so every startCommand gets a new id.
     */
    private int startId;
    /** Every service start the app asked for, in order. */
    final List<Intent> starts = new ArrayList<>();
    /** False: service starts are only recorded, as if the services were not there. */
    boolean runServices = true;
    /** Bytes of sound the microphone still gives: 16000 are one second at 8 kHz, 16 bit. */
    private static int mic;
    /**
     * Counts microphone reads from any thread; awaitMicrophone watches it rise. mic and reads are
     * static and guarded by the CallSystem class lock, because recorder threads can outlive an
     * instance.
     */
    private static int reads;
    /**
     * Maps number to display name. It is static because Robolectric creates the provider, which
     * reaches the map without a CallSystem. Each new CallSystem clears it.
     */
    static final Map<String, String> contacts = new HashMap<>();

    CallSystem() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS);
        contacts.clear();
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            /** Recorder threads an earlier test left running hear nothing. */
            final long firstThread = new Thread().getId();

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                if (Thread.currentThread().getId() < firstThread) {
                    // A stale reader gets 0 bytes after a short sleep, so it neither takes this
                    // test's sound nor spins.
                    sleep(5);
                    return 0;
                }
                int n;
                // Taking from mic under the lock stops two readers from taking the same bytes.
                // With mic at 1000, a read of 640 takes 640 and leaves 360; the next read takes
                // 360.
                synchronized (CallSystem.class) {
                    reads++;
                    n = Math.min(size, mic);
                    mic -= n;
                }
                for (int i = 0; i < n; i++) {
                    // A fixed pattern of bytes that are not all zero; nothing here checks their
                    // values.
                    data[offset + i] = (byte) (i * 7);
                }
                // Once the budget is empty the reader sleeps 5 ms before returning 0, so the read
                // loop waits rather than spinning.
                if (n == 0) {
                    sleep(5);
                }
                return n;
            }
        });
        // An AMR-NB encoder: 160 samples in, one 32-byte 12.2 kbit/s frame out.
        ShadowMediaCodec.addEncoder("audio/3gpp", new ShadowMediaCodec.CodecConfig(320, 32,
                (in, out) -> {
                    // Empty input, as at the end of a stream, writes no frame bytes.
                    if (in.remaining() == 0) {
                        return;
                    }
                    out.put((byte) 0x3C);
                    // After the leading byte, each step copies one byte and skips 9, while more
                    // than 9 remain. 320 bytes give 31 steps using 310, so the frame is 32 bytes;
                    // 100 bytes give 10 steps and an 11-byte frame.
                    for (int i = 0; i < 31 && in.remaining() > 9; i++) {
                        out.put(in.get());
                        in.position(in.position() + 9);
                    }
                    // Marks the whole input as used, including a remainder of 10 or fewer bytes.
                    in.position(in.limit());
                }));
    }

    /**
     * Replaces any bytes still left rather than adding to them.
     */
    static synchronized void speak(int bytes) {
        mic = bytes;
    }

    static synchronized int micLeft() {
        return mic;
    }

    private static synchronized int reads() {
        return reads;
    }

    /** Waits until the recorder reads the microphone: a hang-up before that finds no recording to stop. */
    void awaitMicrophone() {
        // The count is taken first, so only a read after this call satisfies the wait.
        int before = reads();
        await(() -> reads() > before);
    }

    void ring(String number) {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, number);
    }

    void offHook(String number) {
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, number);
    }

    void idle(String number) {
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, number);
    }

    void dial(String number) {
        // Carries the dialled number; the off-hook that follows it can come with none.
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number));
        settle();
    }

    private void phoneState(String state, String number) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state);
        // A null number leaves the extra out entirely, the case unknownNumberIsPassedAsEmpty
        // covers.
        if (number != null) {
            intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        }
        app.sendBroadcast(intent);
        // Each broadcast settles at once, so the caller sees the starts it caused before its next
        // step.
        settle();
    }

    /** Runs the main looper and starts the services asked for, until nothing more is pending. */
    void settle() {
        Intent intent;
        // Loops because a started service can post more main-thread work, and that work can
        // request more services. It ends when a pass leaves the looper idle.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                starts.add(intent);
                if (runServices) {
                    start(intent);
                }
            }
        } while (!shadowOf(Looper.getMainLooper()).isIdle());
    }

    @SuppressWarnings("unchecked")
    <T extends Service> T start(Intent intent) {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> service = running.get(name);
        if (service == null) {
            try {
                service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            running.put(name, service);
        }
        service.withIntent(intent).startCommand(0, ++startId);
        T started = (T) service.get();
        // A service that called stopSelf during this start is destroyed and forgotten, so its next
        // start creates a fresh instance.
        if (shadowOf(started).isStoppedBySelf()) {
            running.remove(name);
            service.destroy();
        }
        return started;
    }

    /** The started services of one class, with their extras. */
    List<Intent> starts(Class<?> service) {
        List<Intent> found = new ArrayList<>();
        for (Intent intent : starts) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                found.add(intent);
            }
        }
        return found;
    }

    /** The next activity the app starts of that class, skipping others; waits for background work. */
    Intent awaitActivity(Class<?> activity) {
        Intent[] found = new Intent[1];
        await(() -> {
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                // Intents of other classes, or with no component, are taken off the queue and lost
                // to later calls.
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(activity.getName())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** An answered incoming call in which the microphone gives the bytes of sound; returns its file. */
    File answeredCall(String number, int bytes) {
        ring(number);
        offHook(number);
        // Waiting for the file first means the recorder is running, so the sound goes into this
        // recording.
        File file = awaitRecording(number);
        speak(bytes);
        // The hang-up waits until every byte has been read, so the file holds all the sound.
        await(() -> micLeft() == 0);
        // The decoder's answer for the file: the length of the sound the microphone gave.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(bytes / 16, 0));
        // In the media info above, bytes / 16 is the duration in ms at 16 bytes per ms; 16000
        // bytes give 1000 ms. It is registered before this hang-up.
        idle(number);
        return file;
    }

    /** The file the recorder writes for that number, once it is there. */
    File awaitRecording(String number) {
        File[] found = new File[1];
        await(() -> {
            File[] files = AppPreferences.getFilesDirectory().listFiles();
            for (File file : files) {
                // Matches names starting with the number and an underscore. If several match, the
                // last one listed wins, and listFiles gives no fixed order.
                if (file.getName().startsWith(number + "_")) {
                    found[0] = file;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Waits, at most 30 s, for background work to make the condition true. */
    void await(Callable<Boolean> condition) {
        // The condition is checked before any sleep, so one that is already true returns without
        // settling.
        long end = System.currentTimeMillis() + 30000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    // fail throws an AssertionError, which is not an Exception, so it passes the
                    // catch below unchanged; only exceptions from the condition are wrapped.
                    fail("timed out");
                }
                sleep(10);
                // Settling between checks runs main-thread callbacks and the services that
                // background work requested.
                settle();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    Notification notification(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    static String text(Notification notification) {
        // String.valueOf turns missing text into "null" rather than failing.
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The contacts app: answers phone lookups from the contacts map. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Uses the caller's projection, or two default columns. A row is added only for a
            // phone lookup whose last segment is a stored number.
            MatrixCursor cursor = new MatrixCursor(projection != null ? projection : new String[]{"_id", "display_name"});
            // The last path segment is the number looked up, matched exactly against the map's
            // keys.
            String name = contacts.get(uri.getLastPathSegment());
            if (name != null && uri.getPath().startsWith("/phone_lookup/")) {
                // Values fill the columns in order: id 1 for every match, then the name.
                cursor.addRow(new Object[]{1, name});
            }
            return cursor;
        }

        /**
         * The other operations change nothing and return null or 0.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
