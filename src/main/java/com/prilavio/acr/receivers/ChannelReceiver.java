/*
 * Stores the referrer string delivered with a broadcast as the channel, skipping null intents and
 * null or empty values; any exception thrown while reading or saving is printed and swallowed.
 */
package com.prilavio.acr.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.prilavio.acr.utis.LogE;
import com.prilavio.acr.utis.SharedPreferencesConfig;

public class ChannelReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {

    try {
      if (intent != null) {
        String refer = intent.getStringExtra("referrer");
        if (refer != null && !"".equals(refer)) {
          if (LogE.isLog) {
            LogE.e("channel",refer);
          }
          SharedPreferencesConfig.SetChannel(context, refer);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
