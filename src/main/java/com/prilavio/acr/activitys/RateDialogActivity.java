/*
 * Shows a five-star rating prompt with three exits, and every exit finishes this activity.
 * Complain opens ComplainActivity in a new task, continue opens the app's store page through
 * Utils.showMarket, and the close icon simply dismisses the prompt. Each handler logs an event
 * under the "testumeng" tag, and the layout is mirrored for Arabic.
 */
package com.prilavio.acr.activitys;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilavio.acr.R;
import com.prilavio.acr.utis.LogE;
import com.prilavio.acr.utis.TypeUtils;
import com.prilavio.acr.utis.UmengUtils;
import com.prilavio.acr.utis.Utils;

/**
 *五星弹出界面
 */
public class RateDialogActivity extends BaseActivity {
    private ImageView mCloseImg;
    private TextView mCOntinueTv;
    private TextView mComplainTv;
    private Typeface mTypeReg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate_dialog);
        // Loaded before initView, which applies it to both text buttons.
        mTypeReg = TypeUtils.getRegular();
        if (Utils.isArabic(getApplicationContext())) {
            // setLayoutDirection exists only from API 17 (JELLY_BEAN_MR1), so older devices keep
            // the left-to-right layout even for Arabic.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
        }
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogE.e("testumeng", "5星退出");
        getApplicationContext();
        String s = UmengUtils.RATEEXIST;
    }

    private void initView() {
        mCloseImg = (ImageView) findViewById(R.id.iv_close);
        mComplainTv = (TextView) findViewById(R.id.tv_complain);
        mCOntinueTv = (TextView) findViewById(R.id.tv_continue);
        mComplainTv.setTypeface(mTypeReg);
        mCOntinueTv.setTypeface(mTypeReg);
        mComplainTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getApplicationContext();
                String s = UmengUtils.RATECOMPLAIN;
                Intent intent = new Intent(RateDialogActivity.this, ComplainActivity.class);
                // FLAG_ACTIVITY_NO_USER_ACTION keeps this launch from counting as a user-initiated
                // leave, so the current activity does not receive onUserLeaveHint.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                startActivity(intent);
                overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                finish();
            }
        });
        mCOntinueTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogE.e("testumeng", "5星继续");
                getApplicationContext();
                String s = UmengUtils.RATECONTINUE;
                // Passes this app's own package name, so the store page opened is this app's
                // listing.
                Utils.showMarket(getApplicationContext(), getPackageName());
                finish();
            }
        });
        mCloseImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish comes before overridePendingTransition, and the fade is applied to this
                // closing animation.
                finish();
                LogE.e("testumeng", "5星关闭");
                getApplicationContext();
                String s = UmengUtils.RATECLOSE;
                overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            }
        });
    }
}
