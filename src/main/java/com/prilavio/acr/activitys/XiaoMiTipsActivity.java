/*
 * Shows a tips screen with a title and a close icon that finishes it.
 */
package com.prilavio.acr.activitys;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilavio.acr.R;
import com.prilavio.acr.utis.TypeUtils;

public class XiaoMiTipsActivity extends NormalBaseActivity {

    private ImageView mCloseIv;
    private TextView mTitleTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tips);
        mCloseIv = (ImageView) findViewById(R.id.iv_close);
        mTitleTv = (TextView) findViewById(R.id.tv_title);
        mTitleTv.setTypeface(TypeUtils.getRegular());
        mCloseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Returns true for every key, so all key-down events are consumed. Only Back finishes the
     * screen, and other keys have no effect.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return true;
    }
}
