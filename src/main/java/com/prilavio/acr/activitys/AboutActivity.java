/*
 * Shows the app's about screen: it loads the about layout and mirrors the window right-to-left
 * when Utils.isArabic reports Arabic on API 17 or later. It also builds the version line from the
 * version string resource and Utils.getVersionName, and gives every text view the regular
 * typeface, with the title in bold. The header back image and the hardware back key close the
 * screen the same way, finishing with a fade transition.
 */
package com.prilavio.acr.activitys;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilavio.acr.R;
import com.prilavio.acr.utis.TypeUtils;
import com.prilavio.acr.utis.Utils;

public class AboutActivity extends BaseActivity {
	private ImageView header_left_about;
	private TextView tv_title_about,tv_app_name,tip,version;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		if(Utils.isArabic(getApplicationContext())){
			// setLayoutDirection only exists from API 17, so older devices keep the default
			// left-to-right layout even in Arabic.
			if (Build.VERSION.SDK_INT >= 17){
				getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
			} 
		}
		tv_title_about=(TextView) findViewById(R.id.tv_title_about);
		tv_app_name=(TextView) findViewById(R.id.tv_app_name);
		tip=(TextView) findViewById(R.id.tip);
		version=(TextView) findViewById(R.id.version);
		version.setText(getResources().getString(R.string.version)+":"+ Utils.getVersionName(this)+" - ✨ Release by Morgan' ✨");
		header_left_about=(ImageView) findViewById(R.id.header_left_about);
		header_left_about.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
			}
		});
		if(Utils.isArabic(getApplicationContext())){
			// For Arabic, the back icon is replaced with the ic_back_ar drawable to match the
			// right-to-left layout set above.
			header_left_about.setImageDrawable(getResources().getDrawable(R.drawable.ic_back_ar));
		}
		tv_app_name.setTypeface(TypeUtils.getRegular());
		tip.setTypeface(TypeUtils.getRegular());
        version.setTypeface(TypeUtils.getRegular());
		tv_title_about.setTypeface(TypeUtils.getRegular(),Typeface.BOLD);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
			// Returning true consumes the back key, so the superclass never also handles it and
			// the fade transition is the one used.
			return(true);
		}
		return super.onKeyDown(keyCode, event);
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
