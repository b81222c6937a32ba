/*
 * Exercises select mode on the main screen with rows written through the MainListsTest helpers. A
 * long press enters select mode, shows the select bar in place of the main bar and folds the tab
 * strip; taps and select all change the selection, and favour, delete or Back end the mode. Tabs
 * are read by index, 0 for all calls and 3 for favourites, and every result is polled because list
 * reloads land later.
 */
package com.prilavio.acr;

import static com.prilavio.acr.MainListsTest.call;
import static com.prilavio.acr.MainListsTest.names;
import static com.prilavio.acr.MainListsTest.openMain;
import static com.prilavio.acr.MainListsTest.row;
import static com.prilavio.acr.MainListsTest.save;
import static com.prilavio.acr.MainListsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.prilavio.acr.activitys.MainActivity;
import com.prilavio.acr.dbutil.RecordCallDb;
import com.prilavio.acr.javabean.RecordCall;
import com.prilavio.acr.view.ExpandLayout;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Select mode of the main screen: a long press, the select bar, favourite, delete, Back. */
@RunWith(RobolectricTestRunner.class)
public class SelectModeTest {

    /**
     * Runs both before and after each test, so no saved calls leak between tests in either
     * direction.
     */
    @Before
    @After
    public void emptyTheRecordings() throws Exception {
        MainListsTest.clear();
    }

    private static String count(MainActivity main) {
        return ((TextView) main.findViewById(R.id.select_count)).getText().toString();
    }

    private static boolean barShown(MainActivity main) {
        // Select mode counts as shown only when the select bar is visible and the main bar is gone
        // at once.
        return main.findViewById(R.id.select_ll).getVisibility() == View.VISIBLE
                && main.findViewById(R.id.main_bar_ll).getVisibility() == View.GONE;
    }

    @Test
    public void longPressSelectsThenSelectAllTogglesFavoursAndDeletes() throws Exception {
        long now = System.currentTimeMillis();
        // Times step back by a second each, so rows sort in this order, newest first.
        RecordCall first = save(call("5550100", 110, now));
        save(call("5550101", 111, now - 1000));
        save(call("5550102", 110, now - 2000));
        MainActivity main = openMain();
        waitFor(() -> names(main, 0).size() == 3);

        // True means the long press was handled and select mode started.
        assertTrue(row(main, 0, 0).performLongClick());
        waitFor(() -> barShown(main));
        assertEquals("1/3", count(main));
        // a touch in select mode folds the tab strip away until select mode ends
        ExpandLayout tabs = main.findViewById(R.id.tab_el);
        // A bare ACTION_UP at the origin is enough to trigger the fold.
        row(main, 0, 1).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertFalse(tabs.isExpand());
        row(main, 0, 1).performClick();
        assertEquals("2/3", count(main));
        // Select all flips between all and none: from 2/3 to all, then none, then all again.
        main.findViewById(R.id.select_all).performClick();
        waitFor(() -> "3/3".equals(count(main)));
        main.findViewById(R.id.select_all).performClick();
        waitFor(() -> "0/3".equals(count(main)));
        main.findViewById(R.id.select_all).performClick();
        waitFor(() -> "3/3".equals(count(main)));

        // Favouring the selection copies all three into the favourites tab and ends select mode.
        main.findViewById(R.id.select_favor).performClick();
        waitFor(() -> names(main, 3).size() == 3 && !barShown(main)
                && main.findViewById(R.id.main_bar_ll).getVisibility() == View.VISIBLE);
        assertFalse(main.isLongSelect);
        // Ending select mode expands the tab strip again.
        assertTrue(tabs.isExpand());

        row(main, 0, 0).performLongClick();
        waitFor(() -> barShown(main));
        main.findViewById(R.id.select_delete).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to delete?",
                ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The newest row was deleted, leaving the other two in order, and the bar closes.
        waitFor(() -> names(main, 0).equals(Arrays.asList("5550101", "5550102")) && !barShown(main));
        assertEquals(2, RecordCallDb.get().getRecordAll().size());
        // Deletion removes the recording's file as well as the row.
        assertFalse(new File(first.getFilepath()).exists());
        assertEquals("Deleted successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void favouriteInTheFavoritesTabRemovesAndBackLeavesSelectMode() throws Exception {
        long now = System.currentTimeMillis();
        for (int i = 0; i < 2; i++) {
            // Numbers 5550110 and 5550111, the first the newer, both saved as favourites.
            RecordCall favour = call("555011" + i, 111, now - i * 1000);
            favour.setIsfavor(true);
            save(favour);
        }
        MainActivity main = openMain();
        waitFor(() -> names(main, 3).size() == 2);

        row(main, 3, 0).performLongClick();
        waitFor(() -> barShown(main));
        // In the favourites tab the same button unfavours, so the selected newest row leaves the
        // tab.
        main.findViewById(R.id.select_favor).performClick();
        waitFor(() -> names(main, 3).equals(Arrays.asList("5550111")) && !barShown(main));
        assertEquals(1, RecordCallDb.get().getFavorData().size());

        row(main, 0, 1).performLongClick();
        waitFor(() -> barShown(main) && "1/2".equals(count(main)));
        // Back leaves select mode without acting on the selection.
        main.onBackPressed();
        waitFor(() -> !barShown(main) && !main.isLongSelect);
        // The selection list is emptied when the mode ends, so no stale rows carry into the next
        // long press.
        assertTrue(main.selectedRecordCalls.isEmpty());
    }
}
