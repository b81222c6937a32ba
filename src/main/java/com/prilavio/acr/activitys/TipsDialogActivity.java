/*
 * Shows a tips screen with several text blocks and a terms text whose links can be tapped. Tapping
 * the get-it row closes the screen, and the layout is mirrored for Arabic.
 */
package com.prilavio.acr.activitys;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilavio.acr.R;
import com.prilavio.acr.utis.TypeUtils;
import com.prilavio.acr.utis.Utils;

public class TipsDialogActivity extends BaseActivity {

    private TextView mTipsTv;
    private TextView mInfoTv;
    private TextView mTermsTv;
    private TextView mGetItTv;
    private RelativeLayout mGetItLayout;
    private Typeface mTypeReg;

    private void initView() {
        mTipsTv = (TextView) findViewById(R.id.tv_tips);
        mInfoTv = (TextView) findViewById(R.id.tv_related_info);
        mTermsTv = (TextView) findViewById(R.id.tv_terms);
        mGetItTv = (TextView) findViewById(R.id.tv_getit);
        mGetItLayout = (RelativeLayout) findViewById(R.id.rl_getit);
        // Without LinkMovementMethod, links inside the terms text would be displayed but would not
        // respond to taps.
        mTermsTv.setMovementMethod(LinkMovementMethod.getInstance());

        // mTypeReg is loaded in onCreate before initView runs. If that order were swapped, these
        // calls would receive null and the views would keep the default typeface.
        mTipsTv.setTypeface(mTypeReg);
        mInfoTv.setTypeface(mTypeReg);
        mTermsTv.setTypeface(mTypeReg);
        mGetItTv.setTypeface(mTypeReg);
        TextView tv2 = (TextView) findViewById(R.id.tv_info2);
        tv2.setTypeface(mTypeReg);
        TextView tv3 = (TextView) findViewById(R.id.tv_info3);
        tv3.setTypeface(mTypeReg);
        TextView tv4 = (TextView) findViewById(R.id.tv_info4);
        tv4.setTypeface(mTypeReg);

        mGetItLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TipsDialogActivity.this.finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tips_dialog);
        mTypeReg = TypeUtils.getRegular();
        // Mirrors the layout for Arabic on API 17 and up, where setLayoutDirection exists.
        if (Utils.isArabic(getApplicationContext())) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
        }
        initView();
    }
}
