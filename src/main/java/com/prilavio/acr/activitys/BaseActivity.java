/*
 * Base screen that applies the stored language each time a screen is created, and lets subclasses
 * switch the language while the app runs.
 */
package com.prilavio.acr.activitys;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.prilavio.acr.utis.SharedPreferencesConfig;
import com.prilavio.acr.utis.Utils;

/**
 * Base of the app's screens. The stored language is applied before the screen is built. onCreate
 * touches neither the window decor nor the content, so subclasses may request window features
 * before or after super.onCreate.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * A subclass that overrides onCreate must call super.onCreate, or the stored language is not
     * applied to that screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate so that every string read later uses the stored language.
        Utils.switchLanguage(this, SharedPreferencesConfig.GetSwitchLanguage(this));
        super.onCreate(savedInstanceState);
    }

    /**
     * Applies the language code and stores it, so the screens created after this one use it too.
     */
    protected void switchLanguage(String language) {
        Utils.switchLanguage(this, language);
    }
}
