/*
 * A started-only service: onBind returns null, and each onStartCommand calls startService for
 * MyService again, which on a running MyService just delivers another start.
 */
package com.prilavio.acr.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 常驻服务 for API 20 and below, started there instead of MyService. It brings up MyService, which
 * registers the call receivers; START_STICKY asks the system to restart it after it is killed.
 */
public class DaemonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startService(new Intent(this, MyService.class));
        return START_STICKY;
    }

}
