/*
 * Reacts to screen and battery broadcasts on behalf of the AlarmService that registered it. Screen
 * off cancels the repeating alarm that restarts AlarmService, and screen on re-arms it every 10
 * seconds, so periodic widget refreshes run only while the screen is on. A battery broadcast is
 * reduced to a level and a status and compared with the values held by the shared BatteryMonitor.
 * Only a difference raises the monitor's battery flag and starts the service, whose onStart
 * redraws the widgets and clears the flag.
 */
package com.welvoria.whatsleftlite.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.SystemClock;

import com.welvoria.whatsleftlite.battery.BatteryMonitor;
import com.welvoria.whatsleftlite.util.BatteryHelper;

final class AlarmReceiver extends BroadcastReceiver {

    /**
     * Set once by the constructor before registration; its application context builds every intent
     * and system-service lookup below.
     */
    private AlarmService savedService = null;

    AlarmReceiver(AlarmService alarmService) {
        savedService = alarmService;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            // Same component and request code 0 as the alarm armed by the widget providers, so
            // this PendingIntent matches that one and cancel removes it.
            PendingIntent pendingIntent = PendingIntent.getService(
                    savedService.getApplicationContext(), 0, new Intent(
                            savedService.getApplicationContext(),
                            AlarmService.class),
                    PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) savedService
                    .getApplicationContext().getSystemService(
                            Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            PendingIntent pendingIntent = PendingIntent.getService(
                    savedService.getApplicationContext(), 0, new Intent(
                            savedService.getApplicationContext(),
                            AlarmService.class),
                    PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) savedService
                    .getApplicationContext().getSystemService(
                            Context.ALARM_SERVICE);
            // Clears any existing schedule first so only one alarm exists. The first trigger is
            // the current elapsed time, so the service runs at once and then every 10000 ms;
            // ELAPSED_REALTIME alarms do not wake a sleeping device.
            alarmManager.cancel(pendingIntent);
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime(), 10000, pendingIntent);
        } else if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
            int batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL,
                    0);
            int batteryStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS,
                    0);

            // The raw level and EXTRA_SCALE (100 when the extra is absent) go to BatteryHelper,
            // which puts the value on the same footing as the monitor's stored level before the
            // comparison below.
            batteryLevel = BatteryHelper.batteryPercent(batteryLevel,
                    intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100));
            BatteryMonitor batteryMonitor = BatteryMonitor
                    .getInstance(savedService.getApplicationContext());
            int savedBatteryLevel = batteryMonitor.getBatteryLevel();
            int savedBatteryStatus = batteryMonitor.getBatteryStatus();

            // Either value differing is enough: with a stored level of 80 and status discharging,
            // a new level of 80 with status charging still restarts the service. The receiver does
            // not write the new values back; it only raises the flag.
            if (batteryLevel != savedBatteryLevel
                    || batteryStatus != savedBatteryStatus) {
                batteryMonitor.setBatteryChanged(true);

                Intent serviceIntent = new Intent(
                        savedService.getApplicationContext(),
                        AlarmService.class);
                // The service is already running because it registered this receiver, so this call
                // delivers a new onStart rather than creating it.
                savedService.getApplicationContext().startService(
                        serviceIntent);

            }
        }
    }
}
