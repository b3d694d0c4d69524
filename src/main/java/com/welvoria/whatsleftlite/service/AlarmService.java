/*
 * Keeps two kinds of home-screen widget and a notification in step with the battery, RAM and
 * storage figures held by the shared BatteryMonitor. onCreate registers an AlarmReceiver for
 * screen and battery broadcasts and listens for preference changes; each preference change copies
 * the new value into the BatteryWidget singleton and sets a matching changed flag on the monitor.
 * Every start, from the repeating alarm or from the receiver, refreshes the monitor, redraws only
 * the widget kinds whose data is flagged, then clears those flags. stopIfNoWidgets, called after
 * widget deletions, cancels the notification and the alarm once no widget of either kind remains.
 */
package com.welvoria.whatsleftlite.service;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.welvoria.whatsleftlite.R;
import com.welvoria.whatsleftlite.activity.WhatsLeft;
import com.welvoria.whatsleftlite.battery.BatteryMonitor;
import com.welvoria.whatsleftlite.util.BatteryWidget;
import com.welvoria.whatsleftlite.util.SizeFormatter;
import com.welvoria.whatsleftlite.widget.BattWidgetProvider;
import com.welvoria.whatsleftlite.widget.StatusWidgetProvider;

public class AlarmService extends Service implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Rebuilt in every onCreate and attached in onStart as the tap action of both widget layouts,
     * opening the WhatsLeft activity.
     */
    private static Intent launchIntent = null;
    private static PendingIntent contentIntent = null;
    /**
     * Registered in onCreate and unregistered in onDestroy; the pair must stay balanced, because
     * unregistering a receiver that was never registered throws IllegalArgumentException.
     */
    private AlarmReceiver alarmReceiver = null;

    /**
     * Called by both providers after a deletion. It does nothing while either kind still has an
     * instance; otherwise it resets the monitor's two texts to their resource placeholders and
     * cancels the notification and the alarm, rather than stopping the service itself.
     */
    public static void stopIfNoWidgets(Context context) {

        AppWidgetManager appWidgetManager = AppWidgetManager
                .getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(
                context.getPackageName(), StatusWidgetProvider.class.getName()));

        // Short-circuits, so the battery-widget ids are queried only when no status widget exists.
        if (appWidgetIds.length == 0 && appWidgetManager.getAppWidgetIds(new ComponentName(
                context.getPackageName(), BattWidgetProvider.class.getName())).length == 0) {
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(1);
            BatteryMonitor batteryMonitor = BatteryMonitor
                    .getInstance(context);
            Resources res = context.getResources();
            batteryMonitor
                    .setRemainingText(res.getString(R.string.batteryremvalue));
            batteryMonitor
                    .setEstimateText(res.getString(R.string.batteryestrem));
            // Built exactly like the providers' alarm intent (same component, request code 0), so
            // it matches and cancel removes that alarm.
            PendingIntent pendingIntent = PendingIntent.getService(context, 0,
                    new Intent(context, AlarmService.class),
                    PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        // nothing to do
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Because ACTION_BATTERY_CHANGED is sticky, registering delivers the current battery state
        // to the receiver right away, which seeds the first comparison.
        IntentFilter batteryChange = new IntentFilter(
                Intent.ACTION_SCREEN_OFF);
        batteryChange.addAction(Intent.ACTION_SCREEN_ON);
        batteryChange.addAction(Intent.ACTION_BATTERY_CHANGED);
        alarmReceiver = new AlarmReceiver(this);
        registerReceiver(alarmReceiver, batteryChange);

        launchIntent = new Intent(getApplicationContext(),
                WhatsLeft.class);
        contentIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Register preferences sharedPref
        final SharedPreferences sharedPref = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        // SharedPreferences holds its listeners weakly, so this service instance is what keeps the
        // listener alive until onDestroy removes it.
        sharedPref.registerOnSharedPreferenceChangeListener(this);

    }

    @Override
    public void onDestroy() {
        // Unregister preferences sharedPref
        final SharedPreferences sharedPref = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        sharedPref.unregisterOnSharedPreferenceChangeListener(this);
        // Undoes the registration made in onCreate.
        unregisterReceiver(alarmReceiver);
        super.onDestroy();
    }

    /**
     * Boolean keys default to true and string keys to "1" when read back. Only showRAM, showInt
     * and showSD set their own flags; every display setting sets the battery flag, and since the
     * status widget redraws on any flag, both widget kinds repaint on the next start. Keys not
     * listed are ignored.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
        BatteryWidget batteryWidget = BatteryWidget
                .getInstance(getApplicationContext());
        BatteryMonitor batteryMonitor = BatteryMonitor
                .getInstance(getApplicationContext());
        if (key.equals("showRAM")) {
            batteryWidget.setShowRam(sharedPreferences.getBoolean(key, true));
            batteryMonitor.setRamChanged(true);
        } else if (key.equals("showInt")) {
            batteryWidget.setShowInternal(sharedPreferences.getBoolean(key,
                    true));
            batteryMonitor.setInternalChanged(true);
        } else if (key.equals("showSD")) {
            batteryWidget.setShowSd(sharedPreferences.getBoolean(key, true));
            batteryMonitor.setSdChanged(true);
        } else if (key.equals("showBattery")) {
            batteryWidget.setShowBattery(sharedPreferences.getBoolean(key, true));
            batteryMonitor.setBatteryChanged(true);
        } else if (key.equals("showGaugeLabel")) {
            batteryWidget.setShowGaugeLabel(sharedPreferences.getBoolean(key, true));
            batteryMonitor.setBatteryChanged(true);
        } else if (key.equals("showEstimation")) {
            batteryWidget.setEstimationMode(sharedPreferences.getString(key,
                    "1"));
            batteryMonitor.setBatteryChanged(true);
        } else if (key.equals("colorText")) {
            batteryWidget.setTextColor(sharedPreferences.getString(key, "1"));
            batteryMonitor.setBatteryChanged(true);
        } else if (key.equals("colorBatt")) {
            batteryWidget.setBatteryColor(sharedPreferences.getString(key, "1"));
            batteryMonitor.setBatteryChanged(true);
        } else if (key.equals("batteryStatusBar")) {
            batteryWidget.setBatteryStatusBar(sharedPreferences.getBoolean(key, true));
            batteryMonitor.setBatteryChanged(true);
        } else if (key.equals("traspText")) {
            batteryWidget.setTransparentText(sharedPreferences.getString(key, "1"));
            batteryMonitor.setBatteryChanged(true);
        }
    }

    /**
     * Runs on each alarm tick and each receiver start; only onCreate has to come first, because
     * contentIntent and the listeners are set up there.
     */
    @Override
    public void onStart(Intent intent, int startId) {

        AppWidgetManager appWidgetManager = AppWidgetManager
                .getInstance(getApplicationContext());

        int[] statusWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(
                getApplicationContext().getPackageName(), StatusWidgetProvider.class.getName()));
        boolean hasStatusWidgets = statusWidgetIds.length != 0;

        int[] battWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(
                getApplicationContext().getPackageName(), BattWidgetProvider.class.getName()));
        boolean hasBattWidgets = battWidgetIds.length != 0;

        RemoteViews views = null;
        // The monitor's level is already a percentage, so the widgets get it on a scale of 100.
        BatteryMonitor batteryMonitor = BatteryMonitor.getInstance(getApplicationContext());
        BatteryWidget batteryWidget = BatteryWidget.getInstance(getApplicationContext());

        // Status widgets need the full refresh, battery widgets only the battery figures. When
        // both kinds exist only refreshStats runs, and the battery widget draws from whatever it
        // leaves in the monitor.
        if (hasStatusWidgets) {
            batteryMonitor.refreshStats(getApplicationContext());
        } else if (hasBattWidgets) {
            batteryMonitor.updateBattery(getApplicationContext());
        }

        // Skipped entirely when nothing changed, so a 10-second tick with steady readings costs
        // only the refresh above.
        if (hasStatusWidgets && (batteryMonitor.isRamChanged()
                || batteryMonitor.isInternalChanged()
                || batteryMonitor.isSdChanged() || batteryMonitor
                .isBatteryChanged())) {

            int layoutId = R.layout.text_widget;

            // "2" picks the transparent layout; any other value, including the default "1", keeps
            // the text layout, so the assignment above is always overwritten.
            if (batteryWidget.getTransparentText().equals("2")) {
                layoutId = R.layout.trasp_widget;
            } else {
                layoutId = R.layout.text_widget;
            }

            views = new RemoteViews(getApplicationContext().getPackageName(),
                    layoutId);
            // RAM uses the whole-number formatter and storage the regular one; the SD figure is
            // passed both raw and formatted.
            String parsedRam = SizeFormatter.formatSizeWhole(batteryMonitor.getFreeRam());
            String parsedInternal = SizeFormatter.formatSize(batteryMonitor
                    .getFreeInternal());
            String parsedSd = SizeFormatter.formatSize(batteryMonitor.getFreeSd());

            // The scale is 100 because the monitor's level is already a percentage.
            batteryWidget.updateWidgetViews(getApplicationContext(), views,
                    parsedRam, parsedInternal, batteryMonitor.getFreeSd(),
                    parsedSd, batteryMonitor.getBatteryLevel(),
                    batteryMonitor.getBatteryStatus(),
                    100,
                    batteryMonitor.getRemainingText());

            // refresh notification
            batteryWidget
                    .updateNotification(getApplicationContext(),
                            batteryMonitor.getBatteryLevel(),
                            batteryMonitor.getBatteryStatus(),
                            100,
                            batteryMonitor.getEstimateText(),
                            batteryMonitor.getRemainingText());

            views.setOnClickPendingIntent(R.id.text_widget, contentIntent);

            // One RemoteViews instance is pushed to every status widget id.
            for (int widgetId : statusWidgetIds) {
                appWidgetManager.updateAppWidget(widgetId, views);
            }
            batteryMonitor.setRamChanged(false);
            batteryMonitor.setInternalChanged(false);
            batteryMonitor.setSdChanged(false);
            // The battery flag stays set when battery widgets exist, so the next block still sees
            // it. Without this, a battery change would be cleared by the status widgets and the
            // gauge would never be redrawn.
            if (!hasBattWidgets) {
                batteryMonitor.setBatteryChanged(false);
            }
        }
        // When both kinds redraw in one run, the notification is updated twice with the same
        // values.
        if (hasBattWidgets && batteryMonitor.isBatteryChanged()) {

            views = new RemoteViews(getApplicationContext().getPackageName(),
                    R.layout.batt_widget);
            batteryWidget
                    .drawGauge(getApplicationContext(), views,
                            batteryMonitor.getBatteryLevel(),
                            batteryMonitor.getBatteryStatus(),
                            100,
                            batteryMonitor.getRemainingText());

            // refresh notification
            batteryWidget
                    .updateNotification(getApplicationContext(),
                            batteryMonitor.getBatteryLevel(),
                            batteryMonitor.getBatteryStatus(),
                            100,
                            batteryMonitor.getEstimateText(),
                            batteryMonitor.getRemainingText());

            views.setOnClickPendingIntent(R.id.batt_widget, contentIntent);

            for (int widgetId : battWidgetIds) {
                appWidgetManager.updateAppWidget(widgetId, views);
            }
            batteryMonitor.setBatteryChanged(false);
        }
        super.onStart(intent, startId);
    }

}
