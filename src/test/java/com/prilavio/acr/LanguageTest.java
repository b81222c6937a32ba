/*
 * Tests the language picker. It stores a code through SharedPreferencesConfig and starts Settings,
 * and each screen created afterwards takes that code's locale and layout direction. After a
 * restart in en-US, the launch applies the stored code again. The second test walks all nine rows
 * and checks, for each, the code, the native name Settings shows, the direction (RTL for ar and fa
 * only) and the picker's tick on that row alone.
 */
package com.prilavio.acr;

import static org.junit.Assert.assertEquals;
import static com.prilavio.acr.SettingsTest.text;

import android.app.Activity;
import android.view.View;

import com.prilavio.acr.activitys.DelayTimeActivity;
import com.prilavio.acr.activitys.GetFilepathActivity;
import com.prilavio.acr.activitys.MainActivity;
import com.prilavio.acr.activitys.SettingsActivity;
import com.prilavio.acr.activitys.SwitchLanguageActivity;
import com.prilavio.acr.utis.SharedPreferencesConfig;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The language picker: stored code, locale of later screens (also after a restart), RTL, names. */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    private static Locale locale(Activity activity) {
        // Reads each activity's own configuration, so the check proves the screen itself got the
        // picked locale, not just the application.
        return activity.getResources().getConfiguration().locale;
    }

    private static int direction(Activity activity) {
        // Direction of the decor view, which follows the locale's script once it is applied.
        return activity.getWindow().getDecorView().getLayoutDirection();
    }

    @Test
    public void pickedLanguageAppliesToTheScreensOpenedAfterwards() {
        SettingsActivity settings = SettingsTest.openSettings();
        assertEquals("English", text(settings, R.id.tv_default_language));
        settings.findViewById(R.id.ib_set_language).performClick();
        SwitchLanguageActivity picker = SettingsTest.next(SwitchLanguageActivity.class);
        // Before any choice, English is the ticked row.
        assertEquals(View.VISIBLE, picker.findViewById(R.id.iv_english).getVisibility());

        // This row stores "fa", and the picker then starts Settings, which follow takes.
        picker.findViewById(R.id.ib_bosi).performClick();
        assertEquals("fa", SharedPreferencesConfig.GetSwitchLanguage(picker));
        settings = SettingsTest.next(SettingsActivity.class);
        // The picked code is applied with a country, IR, not as a bare language.
        assertEquals(new Locale("fa", "IR"), locale(settings));
        assertEquals(View.LAYOUT_DIRECTION_RTL, direction(settings));
        assertEquals("\u0641\u0627\u0631\u0633\u06cc", text(settings, R.id.tv_default_language));
        // No translations: the English strings show.
        assertEquals("Settings", text(settings, R.id.setting_title));

        settings.findViewById(R.id.setting_in_fl).performClick();
        // The screens Settings opens after the switch get the same locale and direction.
        DelayTimeActivity delay = SettingsTest.next(DelayTimeActivity.class);
        assertEquals(new Locale("fa", "IR"), locale(delay));
        assertEquals(View.LAYOUT_DIRECTION_RTL, direction(delay));

        settings.findViewById(R.id.setting_filepath_fl).performClick();
        GetFilepathActivity files = SettingsTest.next(GetFilepathActivity.class);
        assertEquals(new Locale("fa", "IR"), locale(files));
        assertEquals(View.LAYOUT_DIRECTION_RTL, direction(files));
        // Leaving Settings after a switch opens the main screen anew, in the language.
        settings.findViewById(R.id.setting_menu).performClick();
        assertEquals(View.LAYOUT_DIRECTION_RTL, direction(SettingsTest.next(MainActivity.class)));

        // A restart: the process starts with the phone's configuration and the stored code.
        RuntimeEnvironment.setQualifiers("en-rUS");
        // After the qualifiers change the application is back to en-US, so the fa locale the
        // launch shows can only come from the stored code.
        assertEquals(Locale.US, RuntimeEnvironment.getApplication().getResources().getConfiguration().locale);
        Activity main = AppStartTest.launch();
        assertEquals(new Locale("fa", "IR"), locale(main));
        assertEquals(View.LAYOUT_DIRECTION_RTL, direction(main));
    }

    @Test
    public void languageCodes() {
        // rows, ticks, codes and names are parallel arrays: index i is the same language in each.
        int[] rows = {R.id.ib_english, R.id.ib_yindu, R.id.ib_alabo, R.id.ib_xibanya, R.id.ib_putaoya,
                R.id.ib_fayu, R.id.ib_yinni, R.id.ib_eyu, R.id.ib_bosi};
        int[] ticks = {R.id.iv_english, R.id.iv_yindu, R.id.iv_alabo, R.id.iv_xibanya, R.id.iv_putaoya,
                R.id.iv_fayu, R.id.iv_yinni, R.id.iv_eyu, R.id.iv_bosi};
        String[] codes = {"en", "hi", "ar", "es", "pt", "fr", "in", "ru", "fa"};
        String[] names = {"English", "हिन्दी", "\u0627\u0644\u0639\u0631\u0628\u064a\u0629", "Espanol", "Português",
                "Franc\u0327ais", "Indonesia", "русский", "\u0641\u0627\u0631\u0633\u06cc"};
        for (int i = 0; i < rows.length; i++) {
            // A new picker for each row; its click stores the code and starts Settings.
            Robolectric.buildActivity(SwitchLanguageActivity.class).setup().get().findViewById(rows[i]).performClick();
            assertEquals(codes[i], SharedPreferencesConfig.GetSwitchLanguage(RuntimeEnvironment.getApplication()));
            SettingsActivity settings = SettingsTest.next(SettingsActivity.class);
            // Both sides go through new Locale, so "in" compares equal however the JVM normalises
            // the Indonesian code.
            assertEquals(new Locale(codes[i]).getLanguage(), locale(settings).getLanguage());
            assertEquals(names[i], text(settings, R.id.tv_default_language));
            boolean rtl = codes[i].equals("ar") || codes[i].equals("fa");
            // The code is the failure message, so a wrong direction names its language.
            assertEquals(codes[i], rtl ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR, direction(settings));
            // A picker opened after the switch places its tick from the stored code; only row i
            // may show one.
            SwitchLanguageActivity picker = Robolectric.buildActivity(SwitchLanguageActivity.class).setup().get();
            for (int j = 0; j < ticks.length; j++) {
                assertEquals(codes[i] + " tick " + j, i == j ? View.VISIBLE : View.GONE, picker.findViewById(ticks[j]).getVisibility());
            }
        }
    }
}
