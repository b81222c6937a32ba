/*
 * Shows a long-duration toast whose view is inflated from a custom layout holding an icon and a
 * line of text.
 */
package com.prilavio.acr.utis;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prilavio.acr.R;

public class ToastUtil {
    public static void showCustomToast(Context context, String content, int resid) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.toast_upload_erro, null);
        CardView cardView = (CardView) layout.findViewById(R.id.upload_erro_layout);
        ImageView icon = (ImageView) layout.findViewById(R.id.upload_erro_icon);
        TextView text = (TextView) layout.findViewById(R.id.upload_erro_text);
        text.setTypeface(TypeUtils.getRegular());
        text.setText(content);
        icon.setImageResource(resid);
        // Every call builds a new Toast and loads the font again through TypeUtils.getRegular, and
        // Toast must be created on a thread with a Looper. FILL_HORIZONTAL stretches the toast
        // across the width, with the bottom offset that Utils.dip2px returns for 48.0.
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.BOTTOM, 0, Utils.dip2px(context, 48.0F));
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }
}
