/*
 * Runs as an unbound background service. It hands itself to the PushManager singleton as its
 * context and, from creation, asks PushManager to poll once a minute on a single scheduler thread.
 */
package com.belrenor.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class NotificationService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
            // Returning null means clients cannot bind; the service is only started.
            return null;
    }
    @Override
    public void onCreate() {
        PushManager.getInstance().con = this;
        // The first run is immediate (delay 0), then every 60,000 ms.
        ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduler.scheduleAtFixedRate(
            new Runnable(){

            @Override
            public void run() {
                PushManager.getInstance().doPulling();
                
            }
            
        }, 0, 1000 * 60, TimeUnit.MILLISECONDS);
        
    }   
    @Override
    public void onDestroy() {

    }
    @Override
    public void onStart(Intent intent, int startid) {
        // Reassigns the context on every start request, so PushManager keeps pointing at this
        // service.
        PushManager.getInstance().con = this;
    }
}
