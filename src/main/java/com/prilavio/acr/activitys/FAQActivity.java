/*
 * Shows a fixed question-and-answer page with four pairs, all drawn in the regular typeface, and
 * offers two ways out. The back arrow closes the page with a fade. The "ask more" row opens a mail
 * composer addressed to the feedback address, falls back to a send chooser if no mail app handles
 * it, and then closes the page either way.
 */
package com.prilavio.acr.activitys;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilavio.acr.R;
import com.prilavio.acr.utis.LogE;
import com.prilavio.acr.utis.TypeUtils;
import com.prilavio.acr.utis.UmengUtils;
import com.prilavio.acr.utis.Utils;

public class FAQActivity extends BaseActivity {

    private ImageView mBackImg;
    private FrameLayout mAskMoreLayout;
    private Typeface mTypeReg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        // setLayoutDirection needs API 17, so the right-to-left layout for Arabic is applied only
        // from that version.
        if(Utils.isArabic(getApplicationContext())&&Build.VERSION.SDK_INT>=17){
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        mTypeReg = TypeUtils.getRegular();
        initView();
        LogE.e("testumeng","faq展示");
        getApplicationContext();
        String showtime = UmengUtils.FAQSHOWTIME;
    }

    private void initView() {
        mBackImg = (ImageView) findViewById(R.id.header_left_faq);
        mAskMoreLayout = (FrameLayout) findViewById(R.id.fl_ask_more);
        TextView q1= (TextView) findViewById(R.id.tv_q1);
        q1.setTypeface(mTypeReg);
        TextView a1= (TextView) findViewById(R.id.tv_a1);
        a1.setTypeface(mTypeReg);
        TextView q2 = (TextView) findViewById(R.id.tv_q2);
        q2.setTypeface(mTypeReg);
        TextView a2 = (TextView) findViewById(R.id.tv_a2);
        a2.setTypeface(mTypeReg);
        TextView q3 = (TextView) findViewById(R.id.tv_q3);
        q3.setTypeface(mTypeReg);
        TextView a3 = (TextView) findViewById(R.id.tv_a3);
        a3.setTypeface(mTypeReg);
        TextView q4 = (TextView) findViewById(R.id.tv_q4);
        q4.setTypeface(mTypeReg);
        TextView a4 = (TextView) findViewById(R.id.tv_a4);
        a4.setTypeface(mTypeReg);
        TextView askmore = (TextView) findViewById(R.id.tv_ask_more);
        askmore.setTypeface(mTypeReg);

        // Answer two gets its text from R.string.a2 at runtime, replacing whatever the layout gave
        // it.
        a2.setText(getResources().getString(R.string.a2));

        // Only the back icon changes here. The mirrored layout direction is set separately in
        // onCreate and only from API 17.
        if (Utils.isArabic(getApplicationContext())) {
            mBackImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_back_ar));
        }
        mBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fade pair is set just before finish so that it applies to the closing
                // transition.
                FAQActivity.this.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                FAQActivity.this.finish();
            }
        });

        mAskMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogE.e("testumeng","faq更多");
                FAQActivity.this.getApplicationContext();
                String askmoretime = UmengUtils.FAQMORE;
                try{
                    // A mailto: URI with ACTION_SENDTO matches only apps that handle mail links.
                    // If none exists, startActivity throws ActivityNotFoundException and the catch
                    // below tries again.
                    Intent intent=new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:feedback@app.example"));
                    intent.putExtra(Intent.EXTRA_SUBJECT,"Caller Recorder-Feedback");
                    startActivity(intent);
                }catch(Exception e){
                    try{
                        String dest[] = {"feedback@app.example"};
                        // The fallback sends a message/rfc822 intent through a chooser.
                        // EXTRA_EMAIL takes a String array, and no subject is added on this path.
                        // If this also throws, only a stack trace is printed.
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("message/rfc822");
                        intent.putExtra(Intent.EXTRA_EMAIL, dest);
                        startActivity(Intent.createChooser(intent, "E-mail"));
                    }catch(Exception e2){
                        e2.printStackTrace();
                    }


                }
                // Runs whether or not a mail app opened, so the page always closes after the row
                // is tapped.
                FAQActivity.this.finish();
            }
        });

    }
}
