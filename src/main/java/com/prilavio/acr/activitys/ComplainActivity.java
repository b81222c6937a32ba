/*
 * Shows a complaint prompt with two text actions and a close icon. Ignore and close both just
 * finish with a fade. Continue opens an email composer for feedback and then finishes. The layout
 * is mirrored right-to-left for Arabic on API 17 or later, and both text actions use the regular
 * typeface.
 */
package com.prilavio.acr.activitys;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilavio.acr.R;
import com.prilavio.acr.utis.TypeUtils;
import com.prilavio.acr.utis.Utils;

public class ComplainActivity extends BaseActivity{
	
	private TextView mIgnoreTv;
	private TextView mFeedBackTv;
	private ImageView mCloseImg;
	private Typeface mTypeReg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complain);
		// The typeface is loaded before initView, which applies it to the two text actions.
		mTypeReg = TypeUtils.getRegular();
		if(Utils.isArabic(getApplicationContext())){
			if (Build.VERSION.SDK_INT >= 17){
				getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
			} 
		}
		initView();
	}
	
	private void initView(){
		mCloseImg=(ImageView) findViewById(R.id.iv_close);
		mIgnoreTv=(TextView) findViewById(R.id.tv_complain);
		mFeedBackTv=(TextView) findViewById(R.id.tv_continue);
		
		mIgnoreTv.setTypeface(mTypeReg);
		mFeedBackTv.setTypeface(mTypeReg);
		
        mIgnoreTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
			}
		});
        mFeedBackTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
                gotoEmail();
                // This path finishes right after launching mail, without the fade transition the
                // other two buttons use.
                finish();
			}
		});
        mCloseImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
			}
		});
		
	}
	
	/**
	 * First tries a mailto ACTION_SENDTO intent, which offers only mail apps. If starting it
	 * throws, it falls back to an ACTION_SEND chooser with type message/rfc822 and the address in
	 * EXTRA_EMAIL. If the fallback also throws, the error is only printed and the activity still
	 * finishes.
	 */
	private void gotoEmail(){
        try{
            Intent inten = new Intent(Intent.ACTION_SENDTO);
            inten.setData(Uri.parse("mailto:feedback@support.example"));
            inten.putExtra(Intent.EXTRA_SUBJECT, "Caller Recorder-Feedback");
            startActivity(inten);
        }catch (Exception e1){
            try{
                String[] address = {"feedback@support.example"};
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("message/rfc822");
                intent.putExtra(Intent.EXTRA_EMAIL, address);
                startActivity(Intent.createChooser(intent, "E-mail"));
            }catch (Exception e2){
                e2.printStackTrace();
            }

        }
    }

}
