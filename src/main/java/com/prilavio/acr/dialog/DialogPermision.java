/*
 * Shows a permission tip dialog built from the view_dialog_tipshow layout. It applies the regular
 * typeface from TypeUtils to its three text views, and its close icon dismisses it. All setup
 * happens in onCreate, so the views exist only once the dialog has been created.
 */
package com.prilavio.acr.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilavio.acr.R;
import com.prilavio.acr.utis.TypeUtils;

public class DialogPermision extends Dialog{
	private Context context;

	public DialogPermision(Context context, int themeResId) {
		super(context, themeResId);
		this.context=context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be inflated before any findViewById call below, or those lookups return
		// null.
		setContentView(R.layout.view_dialog_tipshow);
		Typeface typeface = TypeUtils.getRegular();
		/***********第一个提示文字*********************/
		TextView tv_perimison_tip=(TextView) findViewById(R.id.tv_perimison_tip);
		tv_perimison_tip.setTypeface(typeface);
		/***********第二个提示文字*********************/
		TextView tv_perimison_enalbe=(TextView) findViewById(R.id.tv_perimison_enalbe);
		tv_perimison_enalbe.setTypeface(typeface);
		/***********第三个提示文字*********************/
		TextView tv_perimison_displey=(TextView) findViewById(R.id.tv_perimison_displey);
		tv_perimison_displey.setTypeface(typeface);
		/***********关闭按钮*********************/
		ImageView close_tiprender=(ImageView) findViewById(R.id.lb_permision_close);
		close_tiprender.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();		
			}
		});
		// Taps outside the window no longer dismiss it, which leaves the close icon as the
		// on-screen way out.
		setCanceledOnTouchOutside(false);
	}
}
