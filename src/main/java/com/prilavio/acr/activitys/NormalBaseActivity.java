package com.prilavio.acr.activitys;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the guide, start and file screens: BaseActivity without the language handling. Nothing
 * here touches the window decor or the content, so subclasses may request window features before
 * or after super.onCreate.
 */
public class NormalBaseActivity extends AppCompatActivity {
}
