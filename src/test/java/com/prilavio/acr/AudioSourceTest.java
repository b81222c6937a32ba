/*
 * Drives the audio source screen through the real Settings flow and checks the
 * RecorderConfigurationDb rows behind it. openSources waits until eight configurations are stored,
 * opens Settings, taps its source row and takes the RecordProblemActivity that starts. The test
 * checks the radio marks, taps the second row, then verifies the saved preference, the single
 * selected row and a freshly built screen. The row, text, waitFor and next helpers are shared with
 * SettingsTest.
 */
package com.prilavio.acr;

import static org.junit.Assert.assertEquals;
import static com.prilavio.acr.SettingsTest.row;
import static com.prilavio.acr.SettingsTest.text;
import static com.prilavio.acr.SettingsTest.waitFor;

import android.media.MediaRecorder;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.prilavio.acr.activitys.RecordProblemActivity;
import com.prilavio.acr.database.RecorderConfigurationDb;
import com.prilavio.acr.model.AudioSourceInfo;
import com.prilavio.acr.utis.AppPreferences;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The audio source: seeded at the app's start, listed by RecordProblemActivity, picked by a tap. */
@RunWith(RobolectricTestRunner.class)
public class AudioSourceTest {

    /**
     * A row's selection mark is its radio view's visibility: VISIBLE for the selected source, GONE
     * for the others.
     */
    private static int radio(RecyclerView list, int position) {
        return row(list, position).findViewById(R.id.recordproblem_item_radio_normal).getVisibility();
    }

    @Test
    public void sourcesAreSeededAtStartAndATapPicksOne() throws Exception {
        RecordProblemActivity sources = openSources();
        final RecyclerView list = sources.findViewById(R.id.recordissue_rv);
        // The list is checked only once it holds all eight seeded sources.
        waitFor(() -> list.getAdapter().getItemCount() == 8);
        assertEquals("Microphone", text(row(list, 0), R.id.recordproblem_item_name));
        assertEquals(View.VISIBLE, radio(list, 0));
        assertEquals(View.GONE, radio(list, 1));

        row(list, 1).findViewById(R.id.recordproblem_item_click).performClick();
        // The toast marks the switch as done; earlier checks could see the old state.
        waitFor(() -> "Switched successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(MediaRecorder.AudioSource.VOICE_COMMUNICATION, AppPreferences.getAudioSource());
        assertEquals(View.GONE, radio(list, 0));
        assertEquals(View.VISIBLE, radio(list, 1));
        // Counts selected rows across the whole table. The tap must clear Microphone's flag as
        // well as set the new one, leaving exactly one.
        int selected = 0;
        for (AudioSourceInfo info : RecorderConfigurationDb.get().selectConfigurationAll()) {
            selected += info.isselected() ? 1 : 0;
        }
        assertEquals(1, selected);
        // A new list shows the pick.
        RecordProblemActivity again = Robolectric.buildActivity(RecordProblemActivity.class).setup().get();
        final RecyclerView list2 = again.findViewById(R.id.recordissue_rv);
        waitFor(() -> list2.getAdapter().getItemCount() == 8);
        assertEquals(View.VISIBLE, radio(list2, 1));
        // Puts Microphone back as the selected row, the state the test found, so later tests in
        // this process start from it.
        RecorderConfigurationDb.get().updateDateByName("Microphone");
    }

    /** Starts the app (which seeds the sources), then opens Settings and its audio source row. */
    private static RecordProblemActivity openSources() throws Exception {
        android.app.Activity settings = SettingsTest.openSettings();
        // Work started with the app stores the sources, so the database is polled until all eight
        // rows exist.
        waitFor(() -> {
            List<AudioSourceInfo> all = RecorderConfigurationDb.get().selectConfigurationAll();
            return all != null && all.size() == 8;
        });
        settings.findViewById(R.id.setting_source_fl).performClick();
        return SettingsTest.next(RecordProblemActivity.class);
    }
}
