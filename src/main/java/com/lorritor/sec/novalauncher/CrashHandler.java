/*
 * Installs as an uncaught-exception handler that schedules a relaunch of LauncherActivity one
 * second ahead through AlarmManager, then ends the process so the alarm brings the launcher back.
 */
package com.lorritor.sec.novalauncher;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final Context context;
    private final Class<?> crashActivity;

    public CrashHandler(Context context, Class<?> crashActivity) {
        this.context = context;
        this.crashActivity = crashActivity;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        try {
            restartApp(context);
        } catch (Exception ex) {
        }
    }

    public static void restartApp(Context ctx) {
        try {

            Intent intent = new Intent(ctx, LauncherActivity.class);

            // FLAG_ONE_SHOT lets the pending intent fire only once, and the fixed request code
            // identifies it to the system.
            PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 192837,
                    intent, PendingIntent.FLAG_ONE_SHOT);

            AlarmManager mgr = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
            mgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1000, pendingIntent);
            // Exit comes only after the alarm is set, because nothing after this call runs; the
            // alarm is held by the system and fires a second later to start the launcher again.
            System.exit(2);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }
}
