/*
 * A confirm dialog with a text field and a checkbox. onCreate inflates dialog_tips and then calls
 * initView, which styles the texts, wires the buttons and syncs the checkbox with
 * SharedPreferencesConfig.getAskFor and setAskFor. Callers read the entered text through
 * getRemane.
 */
package com.prilavio.acr.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.prilavio.acr.R;
import com.prilavio.acr.utis.SharedPreferencesConfig;
import com.prilavio.acr.utis.TypeUtils;

/**
 * The right button runs the caller's listener; the left one closes the dialog. The checkbox value is stored through
 * SharedPreferencesConfig and persists between showings.
 */
public class TipsDialogTy extends Dialog {
	private TextView tv_buzaixunwen;
	private TextView accessibilty_title;
	private CheckBox checkbox;
	private Context m_context;
	private Typeface typeface;
	private TextView lb_left;
	private TextView lb_right;
	private View.OnClickListener listener;
	private EditText ett;
	
	/**
	 * The listener is stored now but is attached to the right button only when initView runs from
	 * onCreate.
	 */
	public TipsDialogTy(Context context,View.OnClickListener listener) {
		super(context);
		this.m_context=context;
		this.listener=listener;
	}
	private void initView(){
		typeface = TypeUtils.getRegular(); 
		checkbox = (CheckBox) findViewById(R.id.checkbox);
		tv_buzaixunwen = (TextView) findViewById(R.id.tv_buzaixunwen);
		tv_buzaixunwen.setTypeface(typeface);
		accessibilty_title = (TextView)findViewById(R.id.accessibilty_title);
		accessibilty_title.setTypeface(typeface);
		lb_left = (TextView) findViewById(R.id.lb_left);
		lb_right=(TextView)findViewById(R.id.lb_right);
		lb_left.setTypeface(typeface);
		lb_right.setTypeface(typeface);
		lb_right.setOnClickListener(listener);
		// The left button cancels: it only closes the dialog.
		lb_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		ett = (EditText) findViewById(R.id.ett);
		ett.findFocus();
		//设置checkbox的状态
		boolean state = SharedPreferencesConfig.getAskFor(m_context);
		// The saved value is applied before the change listener is registered, so restoring it
		// does not write the same value back to preferences.
		if(state){
			checkbox.setChecked(true);
		}else{
			checkbox.setChecked(false);
		}
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferencesConfig.setAskFor(m_context,isChecked);
			}
		});
	}
	
	/**
	 * Returns the field's text, or null when it is empty: "" gives null and "notes" gives "notes".
	 * ett is set in initView, so this needs the dialog to have been created first, or it throws
	 * NullPointerException.
	 */
	public String getRemane() {
		String newName=null;
		if(ett.getText()!=null&&!"".equals(ett.getText().toString())){
			newName=ett.getText().toString();
		}
		return newName;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_tips);
		// initView relies on the content view set on the previous line, since its findViewById
		// lookups need the inflated layout.
		initView();
	}
}
