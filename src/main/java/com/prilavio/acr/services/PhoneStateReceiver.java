/*
 * Handles two broadcasts: NEW_OUTGOING_CALL only records the dialed number and marks the call
 * outgoing, while PHONE_STATE_CHANGED is mapped to a TelephonyManager state and passed to
 * onCallStateChanged. That method compares the new state with lastState, picks a scene from the
 * pair and isIncoming, and startScene sends it with callNumber to PhoneSceneService. The three
 * static fields carry the call across broadcasts.
 */
package com.prilavio.acr.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.prilavio.acr.utis.LogE;

/**
 * 拨打电话和来电监听: turns the call-state broadcasts into the scenes of PhoneSceneService.
 * 1 来电铃响, 2 去电摘机, 3 来电接听, 4 未接挂断, 5 来电接通后的挂断, 6 去电的挂断.
 */
public class PhoneStateReceiver extends BroadcastReceiver {

    /**
     * The state of the previous broadcast, kept across broadcasts (a new receiver object may get
     * each one).
     */
    private static int lastState = TelephonyManager.CALL_STATE_IDLE;
    /**
     * True from ringing until the call ends; at idle it tells scene 5 from scene 6.
     */
    private static boolean isIncoming;
    /**
     * The number of the current call; "" while it is unknown (usual from Android 9 on, where the
     * number is read from stored caller data instead).
     */
    private static String callNumber = "";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(action)) {
            // 拨打电话: comes before the off-hook state.
            isIncoming = false;
            callNumber = notNull(intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER));
            if (LogE.isLog)
                LogE.e("PhoneStateReceiver", "去电: " + callNumber);
        } else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
            String stateString = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            // A missing extra becomes "", which the empty-number checks below rely on.
            String number = notNull(intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER));
            int state;
            if (TelephonyManager.EXTRA_STATE_RINGING.equals(stateString)) {
                state = TelephonyManager.CALL_STATE_RINGING;
            } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(stateString)) {
                state = TelephonyManager.CALL_STATE_OFFHOOK;
            } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(stateString)) {
                state = TelephonyManager.CALL_STATE_IDLE;
            } else {
                // Any unknown state string is dropped without touching lastState.
                return;
            }
            onCallStateChanged(context, state, number);
        }
    }

    private void onCallStateChanged(Context context, int state, String number) {
        if (LogE.isLog)
            LogE.e("PhoneStateReceiver", "state: " + lastState + " -> " + state + ", number: " + number);
        // Returns before lastState is set, so a repeated state never starts a scene.
        if (state == lastState) {
            // The same state again (Android 10 sends it once with and once without the number):
            // only a number that was missing is taken, and none once the call is over.
            if (state != TelephonyManager.CALL_STATE_IDLE && "".equals(callNumber)) {
                callNumber = number;
            }
            return;
        }
        // Traces: an answered incoming call goes idle to ringing (1), ringing to off-hook (3),
        // off-hook to idle with isIncoming (5); a missed call goes to ringing (1), then ringing to
        // idle (4); an outgoing call goes idle to off-hook (2), then off-hook to idle (6).
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                isIncoming = true;
                // Overwrites any earlier number, so the ringing broadcast's number wins.
                callNumber = number;
                startScene(context, 1);
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                if (lastState == TelephonyManager.CALL_STATE_RINGING) {
                    isIncoming = true;
                    if ("".equals(callNumber)) {
                        callNumber = number;
                    }
                    startScene(context, 3);
                } else {
                    // Any off-hook not reached from ringing counts as an outgoing call.
                    isIncoming = false;
                    // The number from NEW_OUTGOING_CALL, else the one this broadcast carries.
                    if ("".equals(callNumber)) {
                        callNumber = number;
                    }
                    startScene(context, 2);
                }
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                if (lastState == TelephonyManager.CALL_STATE_RINGING) {
                    startScene(context, 4);
                } else if (isIncoming) {
                    startScene(context, 5);
                } else {
                    startScene(context, 6);
                }
                // Cleared only after startScene has sent the ending scene, so scenes 4 to 6 still
                // carry the call's number.
                isIncoming = false;
                callNumber = "";
                break;
        }
        lastState = state;
    }

    /**
     * Reads the static callNumber at the moment of the call, so callers must set it first.
     */
    private void startScene(Context context, int sence) {
        Intent intent = new Intent(context, PhoneSceneService.class);
        intent.putExtra("telephonering_sence", sence);
        intent.putExtra("telephonering_num", callNumber);
        context.startService(intent);
    }

    private static String notNull(String number) {
        return number == null ? "" : number;
    }

}
