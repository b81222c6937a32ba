package com.prilavio.acr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.prilavio.acr.SettingsTest.row;
import static com.prilavio.acr.SettingsTest.text;
import static com.prilavio.acr.SettingsTest.waitFor;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.prilavio.acr.activitys.CustomActivity;
import com.prilavio.acr.activitys.CustomAddActivity;
import com.prilavio.acr.activitys.SettingsActivity;
import com.prilavio.acr.dbutil.CustomRecordDb;
import com.prilavio.acr.model.CustomRecord;
import com.prilavio.acr.utis.AppPreferences;
import com.prilavio.acr.utis.RecordUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The auto-record list and the blacklist (CustomActivity, CustomAdapter, CustomAddActivity). */
@RunWith(RobolectricTestRunner.class)
public class CustomListTest {

    /** The phone's contacts: id, name, number. */
    static final String[][] CONTACTS = {{"1", "Ann", "555 0201"}, {"2", "Bob", "5550202"}, {"3", "Cy", "5550203"}};

    /** Stands in for the phone's contacts provider. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded and ready to answer queries.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A phone lookup Uri carries the number it looks for as its last path segment.
            boolean lookup = uri.getPath().startsWith("/phone_lookup/");
            boolean phones = uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            // With a null projection the cursor falls back to a single _id column, so every row
            // still has a column.
            MatrixCursor cursor = new MatrixCursor(projection == null ? new String[]{"_id"} : projection);
            for (String[] c : CONTACTS) {
                // Because && binds tighter than ||, this reads as: every contact for the phones
                // Uri, or, for a lookup, each contact whose number without spaces equals the
                // looked-up one ("555 0201" matches "5550201"). Any other Uri returns an empty
                // cursor.
                if (phones || lookup && c[2].replace(" ", "").equals(uri.getLastPathSegment())) {
                    MatrixCursor.RowBuilder row = cursor.newRow();
                    for (String column : cursor.getColumnNames()) {
                        // display_name is filled with the name and data1 with the number as
                        // written, space included; any other requested column gets the contact id.
                        row.add(column.equals("display_name") ? c[1] : column.equals("data1") ? c[2] : c[0]);
                    }
                }
            }
            return cursor;
        }

        @Override public String getType(Uri uri) { return null; }

        @Override public Uri insert(Uri uri, ContentValues values) { return null; }

        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }

        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private static List<String> phones(int type) {
        List<String> phones = new ArrayList<>();
        // A null result means no rows and is treated like an empty list.
        List<CustomRecord> records = CustomRecordDb.get().seleteAllData(type);
        if (records != null) {
            for (CustomRecord record : records) {
                phones.add(record.getPhone());
            }
        }
        return phones;
    }

    @Test
    public void typedNumbersAreListedSelectedAndDeleted() throws Exception {
        SettingsActivity settings = SettingsTest.openSettings();
        settings.findViewById(R.id.setting_record_diy_ll).performClick();
        final CustomActivity custom = SettingsTest.next(CustomActivity.class);
        assertEquals("Numbers to record", text(custom, R.id.custon_title));
        assertEquals(View.VISIBLE, custom.findViewById(R.id.custom_empty_ll).getVisibility());
        final RecyclerView list = custom.findViewById(R.id.custom_rl);

        // One entry has a name and a number with a space, the other has no name, so both row
        // layouts and the space stripping are exercised.
        for (String[] typed : new String[][]{{"Dee", "555 0111"}, {"", "5550112"}}) {
            custom.findViewById(R.id.fab_enter_number).performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.dialog_custom_name)).setText(typed[0]);
            ((EditText) dialog.findViewById(R.id.dialog_custom_number)).setText(typed[1]);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The count is read right after the click, before the list shows the new row, so the
            // wait asks for exactly one more row per entry.
            final int count = list.getAdapter().getItemCount() + 1;
            waitFor(() -> list.getAdapter().getItemCount() == count);
        }
        // The number is stored without its space: "555 0111" becomes "5550111".
        assertTrue(phones(0).contains("5550111") && phones(0).contains("5550112"));
        assertEquals("Added successfully", ShadowToast.getTextOfLatestToast());
        // The newest entry is listed first. A row with no name shows its number in
        // custon_item_time and hides the name view.
        assertEquals("5550112", text(row(list, 0), R.id.custon_item_time));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.custon_item_name).getVisibility());
        assertEquals("Dee", text(row(list, 1), R.id.custon_item_name));
        // Recording selected calls, a number of the list is recorded and another is not.
        AppPreferences.setRecordMode(1);
        assertTrue(RecordUtil.isCanRecording("5550111"));
        assertFalse(RecordUtil.isCanRecording("5550199"));

        // A tap outside select mode does nothing; a long press enters it with that row selected.
        row(list, 0).findViewById(R.id.custon_item_fl).performClick();
        assertFalse(custom.isLongSelect);
        row(list, 0).findViewById(R.id.custon_item_fl).performLongClick();
        SettingsTest.idle();
        assertTrue(custom.isLongSelect);
        assertEquals(View.VISIBLE, custom.findViewById(R.id.custom_select_ll).getVisibility());
        // The counter reads selected over total, here one of two rows.
        assertEquals("1/2", text(custom, R.id.custom_select_count));
        row(list, 1).findViewById(R.id.custon_item_fl).performClick();
        assertEquals("2/2", text(custom, R.id.custom_select_count));
        // A second tap on a selected row deselects it and the count drops back.
        row(list, 1).findViewById(R.id.custon_item_fl).performClick();
        assertEquals("1/2", text(custom, R.id.custom_select_count));

        custom.findViewById(R.id.custom_select_all).performClick();
        // Select all is awaited because the counter may update only after the looper runs.
        waitFor(() -> "2/2".equals(text(custom, R.id.custom_select_count)));
        custom.findViewById(R.id.custom_select_delete).performClick();
        // The rows leave the database off the main thread; the list the screen draws changes on it.
        for (int i = 0; i < 500 && !phones(0).isEmpty(); i++) Thread.sleep(10);
        // The rows are already gone from the database, but the adapter still holds both until
        // main-thread work runs.
        assertEquals(2, list.getAdapter().getItemCount());
        // Leaving select mode comes with the reloaded list, which then has to be empty.
        waitFor(() -> !custom.isLongSelect);
        assertEquals(0, list.getAdapter().getItemCount());
        assertFalse(phones(0).contains("5550111") || phones(0).contains("5550112"));
        assertEquals("Deleted successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, custom.findViewById(R.id.custom_empty_ll).getVisibility());
    }

    @Test
    public void contactsArePickedIntoTheBlacklist() throws Exception {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // Without READ_CONTACTS the picker would have no contacts to list.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        SettingsActivity settings = SettingsTest.openSettings();
        settings.findViewById(R.id.setting_blacklist_fl).performClick();
        // The controller is kept so the screen can be paused and resumed after the picker closes.
        ActivityController<CustomActivity> customScreen = SettingsTest.nextController(CustomActivity.class);
        CustomActivity custom = customScreen.get();
        assertEquals("Numbers not to record", text(custom, R.id.custon_title));

        custom.findViewById(R.id.fab_from_contacts).performClick();
        final CustomAddActivity add = SettingsTest.next(CustomAddActivity.class);
        final RecyclerView contacts = add.findViewById(R.id.custom_add_rl);
        // All three contacts are awaited because the picker loads them asynchronously.
        waitFor(() -> contacts.getAdapter().getItemCount() == 3);
        assertEquals("Ann", text(row(contacts, 0), R.id.custon_item_name));
        // The picker shows the number as the contact stores it, with its space.
        assertEquals("555 0201", text(row(contacts, 0), R.id.custon_item_time));

        row(contacts, 1).findViewById(R.id.custon_item_fl).performClick();
        assertEquals("1/3", text(add, R.id.custom_add_select_count));
        add.findViewById(R.id.custom_add_select_all).performClick();
        waitFor(() -> "3/3".equals(text(add, R.id.custom_add_select_count)));
        // A second tap on select all clears the selection instead of selecting again.
        add.findViewById(R.id.custom_add_select_all).performClick();
        waitFor(() -> "0/3".equals(text(add, R.id.custom_add_select_count)));
        row(contacts, 0).findViewById(R.id.custon_item_fl).performClick();
        row(contacts, 2).findViewById(R.id.custon_item_fl).performClick();
        add.findViewById(R.id.custom_add_select_add).performClick();
        waitFor(add::isFinishing);
        // The first and third contacts land in the blacklist (type 1) without spaces. The second,
        // never selected, must be missing, and nothing is added to the auto-record list.
        assertTrue(phones(1).contains("5550201") && phones(1).contains("5550203"));
        assertFalse(phones(1).contains("5550202") || phones(0).contains("5550201"));

        // Back on the list, it shows the blacklist's numbers.
        final RecyclerView list = custom.findViewById(R.id.custom_rl);
        // Pausing and resuming is what makes the list reload from the database.
        customScreen.pause().resume();
        // The expected count comes from the database itself, since other rows of type 1 may
        // already be there.
        waitFor(() -> list.getAdapter().getItemCount() == phones(1).size());
        // The last contact added appears first.
        assertEquals("Cy", text(row(list, 0), R.id.custon_item_name));
        // The added rows are removed so they don't carry into other tests that read the same list.
        CustomRecordDb.get().deleteData("5550201");
        CustomRecordDb.get().deleteData("5550203");
    }
}
