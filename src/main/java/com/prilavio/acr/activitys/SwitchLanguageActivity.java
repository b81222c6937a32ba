/*
 * Lets the user pick one of nine interface languages and then returns to SettingsActivity. On
 * creation it finds each option's row, label and check icon, applies the regular typeface, and
 * mirrors the layout for Arabic. The check icon of the language currently stored in
 * SharedPreferencesConfig is made visible. Tapping a row passes its code to switchLanguage, raises
 * Utils.isChange, opens SettingsActivity and finishes. The back key and the header back icon open
 * SettingsActivity without changing anything.
 */
package com.prilavio.acr.activitys;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilavio.acr.R;
import com.prilavio.acr.utis.SharedPreferencesConfig;
import com.prilavio.acr.utis.TypeUtils;
import com.prilavio.acr.utis.Utils;

public class SwitchLanguageActivity extends BaseActivity implements View.OnClickListener {

    private FrameLayout ib_xibanya;
    private TextView tv_xibanya;
    private FrameLayout ib_putaoya;
    private TextView tv_putaoya;
    private FrameLayout ib_fayu;
    private TextView tv_fayu;
    private FrameLayout ib_yinni;
    private TextView tv_yinni;
    private FrameLayout ib_eyu;
    private TextView tv_eyu;
    private FrameLayout ib_bosi;
    private TextView tv_bosi;
    private ImageView header_left_about;
    private TextView tv_en;
    private TextView tv_yindu;
    private TextView tv_alabo;//for arabic

    private ImageView iv_putaoya;
    private ImageView iv_xibanya;
    private ImageView iv_fayu;
    private ImageView iv_yinni;
    private ImageView iv_eyu;
    private ImageView iv_bosi;
    private ImageView iv_english;
    private ImageView iv_yindu;
    private ImageView iv_alabo;//for arabic

    private FrameLayout ib_english;
    private FrameLayout ib_yindu;
    private FrameLayout ib_alabo;//for arabic

    private TextView tv_title_language;

    /**
     * Only the icon for the stored code is made visible. The others keep the visibility the layout
     * gives them, and an unrecognised code shows no icon. The stored value must be non-null,
     * because equals is called on it.
     */
    private void SetImageViewShow() {
        String language = SharedPreferencesConfig.GetSwitchLanguage(getApplicationContext());
        if (language.equals("en")) {
            iv_english.setVisibility(View.VISIBLE);
        } else if (language.equals("hi")) {
            iv_yindu.setVisibility(View.VISIBLE);
        } else if (language.equals("ar")) {
            iv_alabo.setVisibility(View.VISIBLE);
        } else if (language.equals("es")) {
            iv_xibanya.setVisibility(View.VISIBLE);
        } else if (language.equals("pt")) {
            iv_putaoya.setVisibility(View.VISIBLE);
        } else if (language.equals("fr")) {
            iv_fayu.setVisibility(View.VISIBLE);
        } else if (language.equals("in")) {
            iv_yinni.setVisibility(View.VISIBLE);
        } else if (language.equals("ru")) {
            iv_eyu.setVisibility(View.VISIBLE);
        } else if (language.equals("fa")) {
            iv_bosi.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each row id maps to one language code, and the steps after that are the same for every row.
     * For example, tapping ib_alabo calls switchLanguage("ar"), sets Utils.isChange to true,
     * starts SettingsActivity and finishes this screen. Ids not listed here are ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_english:
                switchLanguage("en");
                // The flag is raised after switchLanguage and before SettingsActivity is started,
                // so it is already set when that activity starts.
                Utils.isChange = true;
                startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
                // Finishing removes the picker from the back stack, so Back from settings does not
                // reopen it.
                finish();
                break;
            case R.id.ib_yindu:
                switchLanguage("hi");
                Utils.isChange = true;
                startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
                finish();
                break;
            case R.id.ib_alabo:
                switchLanguage("ar");
                Utils.isChange = true;
                startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
                finish();
                break;
            case R.id.ib_xibanya:
                switchLanguage("es");
                Utils.isChange = true;
                startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
                finish();
                break;
            case R.id.ib_putaoya:
                switchLanguage("pt");
                Utils.isChange = true;
                startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
                finish();
                break;
            case R.id.ib_fayu:
                switchLanguage("fr");
                Utils.isChange = true;
                startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
                finish();
                break;
            case R.id.ib_yinni:
                switchLanguage("in");
                Utils.isChange = true;
                startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
                finish();
                break;
            case R.id.ib_eyu:
                switchLanguage("ru");
                Utils.isChange = true;
                startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
                finish();
                break;
            case R.id.ib_bosi:
                switchLanguage("fa");
                Utils.isChange = true;
                startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here. SettingsActivity is opened explicitly with a fade, and returning
        // true stops the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
            finish();
            overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            return true;
        } else {
            // Every other key keeps the default handling.
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_language);
        // Layout direction can only be set from API 17 (JELLY_BEAN_MR1), so older devices keep the
        // left-to-right layout even in Arabic.
        if (Utils.isArabic(getApplicationContext())) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
        }
        // Each language has a clickable row, a label and a check icon. All rows share this
        // activity as their click listener.
        ib_xibanya = (FrameLayout) findViewById(R.id.ib_xibanya);
        ib_xibanya.setOnClickListener(this);
        tv_xibanya = (TextView) findViewById(R.id.tv_xibanya);
        tv_xibanya.setTypeface(TypeUtils.getRegular());
        iv_xibanya = (ImageView) findViewById(R.id.iv_xibanya);

        ib_putaoya = (FrameLayout) findViewById(R.id.ib_putaoya);
        ib_putaoya.setOnClickListener(this);
        tv_putaoya = (TextView) findViewById(R.id.tv_putaoya);
        tv_putaoya.setTypeface(TypeUtils.getRegular());
        iv_putaoya = (ImageView) findViewById(R.id.iv_putaoya);

        ib_fayu = (FrameLayout) findViewById(R.id.ib_fayu);
        ib_fayu.setOnClickListener(this);
        tv_fayu = (TextView) findViewById(R.id.tv_fayu);
        tv_fayu.setTypeface(TypeUtils.getRegular());
        iv_fayu = (ImageView) findViewById(R.id.iv_fayu);

        ib_yinni = (FrameLayout) findViewById(R.id.ib_yinni);
        ib_yinni.setOnClickListener(this);
        tv_yinni = (TextView) findViewById(R.id.tv_yinni);
        tv_yinni.setTypeface(TypeUtils.getRegular());
        iv_yinni = (ImageView) findViewById(R.id.iv_yinni);

        ib_eyu = (FrameLayout) findViewById(R.id.ib_eyu);
        ib_eyu.setOnClickListener(this);
        tv_eyu = (TextView) findViewById(R.id.tv_eyu);
        tv_eyu.setTypeface(TypeUtils.getRegular());
        iv_eyu = (ImageView) findViewById(R.id.iv_eyu);

        ib_bosi = (FrameLayout) findViewById(R.id.ib_bosi);
        ib_bosi.setOnClickListener(this);
        tv_bosi = (TextView) findViewById(R.id.tv_bosi);
        tv_bosi.setTypeface(TypeUtils.getRegular());
        iv_bosi = (ImageView) findViewById(R.id.iv_bosi);

        tv_title_language = (TextView) findViewById(R.id.tv_title_language);
        tv_title_language.setTypeface(TypeUtils.getRegular());

        tv_en = (TextView) findViewById(R.id.tv_en);
        tv_en.setTypeface(TypeUtils.getRegular());
        tv_yindu = (TextView) findViewById(R.id.tv_yindu);
        tv_yindu.setTypeface(TypeUtils.getRegular());
        tv_alabo = (TextView) findViewById(R.id.tv_alabo);
        tv_alabo.setTypeface(TypeUtils.getRegular());

        header_left_about = (ImageView) findViewById(R.id.header_left_about);
        if (Utils.isArabic(getApplicationContext())) {
            // Arabic uses a separate back-arrow drawable to match the mirrored layout.
            header_left_about.setImageDrawable(getResources().getDrawable(R.drawable.ic_back_ar));
        }
        // Same exit path as the back key, with no language change and no isChange flag.
        header_left_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
                finish();
                overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            }
        });

        // These three icons are looked up here rather than next to their rows above, but they must
        // be assigned before SetImageViewShow runs.
        iv_english = (ImageView) findViewById(R.id.iv_english);
        iv_yindu = (ImageView) findViewById(R.id.iv_yindu);
        iv_alabo = (ImageView) findViewById(R.id.iv_alabo);

        ib_english = (FrameLayout) findViewById(R.id.ib_english);
        ib_english.setOnClickListener(this);
        ib_yindu = (FrameLayout) findViewById(R.id.ib_yindu);
        ib_yindu.setOnClickListener(this);
        ib_alabo = (FrameLayout) findViewById(R.id.ib_alabo);
        ib_alabo.setOnClickListener(this);

        // Runs last because it reads every iv_ field. Calling it before they are assigned would
        // throw a NullPointerException.
        SetImageViewShow();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
