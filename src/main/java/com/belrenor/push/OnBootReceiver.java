/*
 * Starts NotificationService on each broadcast this receiver gets, whatever the intent's action.
 */
package com.belrenor.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OnBootReceiver extends BroadcastReceiver {
    // 接受 系统启动完成 的广播
    public OnBootReceiver() {
            super();
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        // 启动Notification服务
        Intent pushService = new Intent(context, NotificationService.class);
        // startService on a service that is already running does not create it again, so the
        // scheduler in onCreate is set up once per service lifetime.
        context.startService(pushService);

    }
}
