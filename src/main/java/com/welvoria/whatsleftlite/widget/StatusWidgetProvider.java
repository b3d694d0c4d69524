/*
 * Provides the status widget that shows RAM, storage and battery figures. Enabling or updating it
 * raises the monitor's battery flag, which makes the next AlarmService run repaint the status
 * widget because it redraws on any flag. It also re-arms the shared 10-second repeating alarm that
 * starts the service. Removing an instance calls AlarmService.stopIfNoWidgets, which cancels the
 * alarm and the notification only when neither widget kind has an instance left.
 */
package com.welvoria.whatsleftlite.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.welvoria.whatsleftlite.battery.BatteryMonitor;
import com.welvoria.whatsleftlite.service.AlarmService;

public class StatusWidgetProvider extends AppWidgetProvider {

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        AlarmService.stopIfNoWidgets(context);
    }

    @Override
    public void onEnabled(Context context) {
        BatteryMonitor.getInstance(context).setBatteryChanged(true);
        // Matches the PendingIntent used by the battery provider, the receiver and
        // stopIfNoWidgets, so all of them address one alarm.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0,
                new Intent(context, AlarmService.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        // Cancel-then-set leaves exactly one schedule: an immediate run, then one every 10000 ms
        // of elapsed time.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime(), 10000, pendingIntent);

        super.onEnabled(context);
    }

    /**
     * Only a deletion carrying a valid EXTRA_APPWIDGET_ID reaches onDeleted here; the rest go to
     * the superclass, which routes updates, enables and other deletions.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Forward a single widget deletion to onDeleted
        if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(intent.getAction())) {
            int appWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                this.onDeleted(context, new int[]{appWidgetId});
            }
        } else {
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        // Re-arming on each update restarts the 10-second period from the current time.
        BatteryMonitor.getInstance(context).setBatteryChanged(true);
        PendingIntent pendingIntent = PendingIntent.getService(context, 0,
                new Intent(context, AlarmService.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime(), 10000, pendingIntent);

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

}
