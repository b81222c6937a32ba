/*
 * Builds a Dialog on the platform theme Theme_Translucent_NoTitleBar_Fullscreen; callers set the
 * content view and show it like any other Dialog.
 */
package com.prilavio.acr.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * A dialog without a title that covers the whole screen, status bar included. Its window is
 * translucent, so the content view decides what shows through.
 */
public class FullscreenDialog extends Dialog {

	public FullscreenDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
	}
}
