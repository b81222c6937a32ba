/*
 * Action strings that a local broadcast's sender and receiving filter must match exactly.
 */
package com.prilavio.acr.receivers;

public final class LocalBroadcastActions {
    public static String RECORDING_UPDATE_BROADCAST = "com.example.RECORDING_UPDATE_BROADCAST";
    public static String NEW_RECORDING_BROADCAST = "com.example.NEW_RECORDING_ACTION";
}
