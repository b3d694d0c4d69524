/*
 * Keeps one process-wide instance holding display preferences, read once from the default shared
 * preferences on the first getInstance call and changed afterwards only through the setters.
 * updateNotification turns a battery reading into an ongoing status-bar notification, or cancels
 * it, using a reused Notification object. drawGauge paints a pointer gauge into a bitmap for a
 * RemoteViews. updateWidgetViews fills the text rows of the widget with values, colors and
 * visibility. All three read the shared preference fields, so a setter call shows only on the next
 * call to one of them.
 */
package com.welvoria.whatsleftlite.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.BatteryManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;

import com.welvoria.whatsleftlite.R;
import com.welvoria.whatsleftlite.activity.WhatsLeft;

public final class BatteryWidget {

	/**
	 * Created on the first getInstance call; the Context passed to later calls is not used.
	 */
	private static BatteryWidget instance = null;

	/**
	 * "11" selects the alternate gauge background in drawGauge; any other value selects the
	 * default one.
	 */
	private String batteryColor;
	private boolean showRam;
	private boolean showInternal;
	private boolean showSd;
	private boolean showBattery;
	/**
	 * "2" shows the percentage on the gauge, "3" shows nothing, and any other value shows the
	 * remaining-time text.
	 */
	private String estimationMode;
	/**
	 * "1", "2" and "3" pick fixed palettes in updateWidgetViews, and any other value picks a
	 * fourth; only "1" and "2" also let level, status and missing-card colors override the
	 * palette.
	 */
	private String textColor;
	private boolean batteryStatusBar;
	private boolean showGaugeLabel;
	/**
	 * Only stored here and exposed through the getter and the setter; no drawing code in this
	 * class reads it.
	 */
	private String transparentText;

	/**
	 * One object is mutated and re-posted on each update instead of being rebuilt.
	 */
	private Notification notification;

	private BatteryWidget(Context context) {

		// Each default applies only when the key is absent, so a fresh install shows every row,
		// the gauge label and the status-bar notification.
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

		this.batteryColor = sharedPrefs.getString("colorBatt", "1");
		this.showRam = sharedPrefs.getBoolean("showRAM", true);
		this.showInternal = sharedPrefs.getBoolean("showInt", true);
		this.showSd = sharedPrefs.getBoolean("showSD", true);
		this.showBattery = sharedPrefs.getBoolean("showBattery", true);
		this.estimationMode = sharedPrefs.getString("showEstimation", "1");
		this.textColor = sharedPrefs.getString("colorText", "1");
		this.batteryStatusBar = sharedPrefs.getBoolean("batteryStatusBar", true);
		this.showGaugeLabel = sharedPrefs.getBoolean("showGaugeLabel", true);
		this.transparentText = sharedPrefs.getString("traspText", "1");
	
		this.notification = new Notification();
		// Ongoing and no-clear together keep the notification from being dismissed by the user;
		// only cancel(1) removes it.
		this.notification.flags |= Notification.FLAG_ONGOING_EVENT;
		this.notification.flags |= Notification.FLAG_NO_CLEAR;
	}

	public static BatteryWidget getInstance(Context context) {

		if (instance == null) {
			instance = new BatteryWidget(context);
		}
		return instance;
	}

	/**
	 * GONE removes the view from the layout, so hidden rows leave no gap.
	 */
	private static int visibilityOf(boolean isVisible) {
		return isVisible ? View.VISIBLE : View.GONE;
	}

	public final String getTransparentText() {
		return transparentText;
	}

	// Aggiorna la notifica e lo stato nella barra di stato
	public final void updateNotification(Context context, int level, int status, int scale, String estimateText, String remainingText) {

		// The manager is needed in both branches: to post when the status-bar option is on and to
		// cancel when it is off.
		NotificationManager notManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (batteryStatusBar) {

			// May be -1 for an invalid reading, or above 100 if level exceeds scale; both fall to
			// the default case below.
			int percent = BatteryHelper.batteryPercent(level, scale);
			// An unknown status forces the unknown icon even when the percentage is valid.
			if (status == BatteryManager.BATTERY_STATUS_UNKNOWN) {
				notification.icon = R.drawable.battery_unknown;
			} else {
				// Each whole percent from 0 to 100 has its own drawable, so 57 selects battery_57.
				switch (percent) {
				case 0:
					notification.icon = R.drawable.battery_0;
					break;
				case 1:
					notification.icon = R.drawable.battery_1;
					break;
				case 2:
					notification.icon = R.drawable.battery_2;
					break;
				case 3:
					notification.icon = R.drawable.battery_3;
					break;
				case 4:
					notification.icon = R.drawable.battery_4;
					break;
				case 5:
					notification.icon = R.drawable.battery_5;
					break;
				case 6:
					notification.icon = R.drawable.battery_6;
					break;
				case 7:
					notification.icon = R.drawable.battery_7;
					break;
				case 8:
					notification.icon = R.drawable.battery_8;
					break;
				case 9:
					notification.icon = R.drawable.battery_9;
					break;
				case 10:
					notification.icon = R.drawable.battery_10;
					break;
				case 11:
					notification.icon = R.drawable.battery_11;
					break;
				case 12:
					notification.icon = R.drawable.battery_12;
					break;
				case 13:
					notification.icon = R.drawable.battery_13;
					break;
				case 14:
					notification.icon = R.drawable.battery_14;
					break;
				case 15:
					notification.icon = R.drawable.battery_15;
					break;
				case 16:
					notification.icon = R.drawable.battery_16;
					break;
				case 17:
					notification.icon = R.drawable.battery_17;
					break;
				case 18:
					notification.icon = R.drawable.battery_18;
					break;
				case 19:
					notification.icon = R.drawable.battery_19;
					break;
				case 20:
					notification.icon = R.drawable.battery_20;
					break;
				case 21:
					notification.icon = R.drawable.battery_21;
					break;
				case 22:
					notification.icon = R.drawable.battery_22;
					break;
				case 23:
					notification.icon = R.drawable.battery_23;
					break;
				case 24:
					notification.icon = R.drawable.battery_24;
					break;
				case 25:
					notification.icon = R.drawable.battery_25;
					break;
				case 26:
					notification.icon = R.drawable.battery_26;
					break;
				case 27:
					notification.icon = R.drawable.battery_27;
					break;
				case 28:
					notification.icon = R.drawable.battery_28;
					break;
				case 29:
					notification.icon = R.drawable.battery_29;
					break;
				case 30:
					notification.icon = R.drawable.battery_30;
					break;
				case 31:
					notification.icon = R.drawable.battery_31;
					break;
				case 32:
					notification.icon = R.drawable.battery_32;
					break;
				case 33:
					notification.icon = R.drawable.battery_33;
					break;
				case 34:
					notification.icon = R.drawable.battery_34;
					break;
				case 35:
					notification.icon = R.drawable.battery_35;
					break;
				case 36:
					notification.icon = R.drawable.battery_36;
					break;
				case 37:
					notification.icon = R.drawable.battery_37;
					break;
				case 38:
					notification.icon = R.drawable.battery_38;
					break;
				case 39:
					notification.icon = R.drawable.battery_39;
					break;
				case 40:
					notification.icon = R.drawable.battery_40;
					break;
				case 41:
					notification.icon = R.drawable.battery_41;
					break;
				case 42:
					notification.icon = R.drawable.battery_42;
					break;
				case 43:
					notification.icon = R.drawable.battery_43;
					break;
				case 44:
					notification.icon = R.drawable.battery_44;
					break;
				case 45:
					notification.icon = R.drawable.battery_45;
					break;
				case 46:
					notification.icon = R.drawable.battery_46;
					break;
				case 47:
					notification.icon = R.drawable.battery_47;
					break;
				case 48:
					notification.icon = R.drawable.battery_48;
					break;
				case 49:
					notification.icon = R.drawable.battery_49;
					break;
				case 50:
					notification.icon = R.drawable.battery_50;
					break;
				case 51:
					notification.icon = R.drawable.battery_51;
					break;
				case 52:
					notification.icon = R.drawable.battery_52;
					break;
				case 53:
					notification.icon = R.drawable.battery_53;
					break;
				case 54:
					notification.icon = R.drawable.battery_54;
					break;
				case 55:
					notification.icon = R.drawable.battery_55;
					break;
				case 56:
					notification.icon = R.drawable.battery_56;
					break;
				case 57:
					notification.icon = R.drawable.battery_57;
					break;
				case 58:
					notification.icon = R.drawable.battery_58;
					break;
				case 59:
					notification.icon = R.drawable.battery_59;
					break;
				case 60:
					notification.icon = R.drawable.battery_60;
					break;
				case 61:
					notification.icon = R.drawable.battery_61;
					break;
				case 62:
					notification.icon = R.drawable.battery_62;
					break;
				case 63:
					notification.icon = R.drawable.battery_63;
					break;
				case 64:
					notification.icon = R.drawable.battery_64;
					break;
				case 65:
					notification.icon = R.drawable.battery_65;
					break;
				case 66:
					notification.icon = R.drawable.battery_66;
					break;
				case 67:
					notification.icon = R.drawable.battery_67;
					break;
				case 68:
					notification.icon = R.drawable.battery_68;
					break;
				case 69:
					notification.icon = R.drawable.battery_69;
					break;
				case 70:
					notification.icon = R.drawable.battery_70;
					break;
				case 71:
					notification.icon = R.drawable.battery_71;
					break;
				case 72:
					notification.icon = R.drawable.battery_72;
					break;
				case 73:
					notification.icon = R.drawable.battery_73;
					break;
				case 74:
					notification.icon = R.drawable.battery_74;
					break;
				case 75:
					notification.icon = R.drawable.battery_75;
					break;
				case 76:
					notification.icon = R.drawable.battery_76;
					break;
				case 77:
					notification.icon = R.drawable.battery_77;
					break;
				case 78:
					notification.icon = R.drawable.battery_78;
					break;
				case 79:
					notification.icon = R.drawable.battery_79;
					break;
				case 80:
					notification.icon = R.drawable.battery_80;
					break;
				case 81:
					notification.icon = R.drawable.battery_81;
					break;
				case 82:
					notification.icon = R.drawable.battery_82;
					break;
				case 83:
					notification.icon = R.drawable.battery_83;
					break;
				case 84:
					notification.icon = R.drawable.battery_84;
					break;
				case 85:
					notification.icon = R.drawable.battery_85;
					break;
				case 86:
					notification.icon = R.drawable.battery_86;
					break;
				case 87:
					notification.icon = R.drawable.battery_87;
					break;
				case 88:
					notification.icon = R.drawable.battery_88;
					break;
				case 89:
					notification.icon = R.drawable.battery_89;
					break;
				case 90:
					notification.icon = R.drawable.battery_90;
					break;
				case 91:
					notification.icon = R.drawable.battery_91;
					break;
				case 92:
					notification.icon = R.drawable.battery_92;
					break;
				case 93:
					notification.icon = R.drawable.battery_93;
					break;
				case 94:
					notification.icon = R.drawable.battery_94;
					break;
				case 95:
					notification.icon = R.drawable.battery_95;
					break;
				case 96:
					notification.icon = R.drawable.battery_96;
					break;
				case 97:
					notification.icon = R.drawable.battery_97;
					break;
				case 98:
					notification.icon = R.drawable.battery_98;
					break;
				case 99:
					notification.icon = R.drawable.battery_99;
					break;
				case 100:
					notification.icon = R.drawable.battery_100;
					break;
				// Covers -1 and any value over 100.
				default:
					notification.icon = R.drawable.battery_unknown;
					break;
				}
			}

			// Updated on each post, so the notification's timestamp shows the time of the latest
			// reading.
			notification.when = System.currentTimeMillis();
			Resources res = context.getResources();
			// Only the string half of the status pair is used here; the color half is used only by
			// the widget text.
			String statusString = res.getString(BatteryHelper.getStatusResources(status)[0]);
			// With percent 57 the text is the battery label, then " 57% ", then the status string;
			// an invalid reading shows "-1%".
			String tickerText = res.getString(R.string.battery) + " " + percent + "% " + statusString;
			String contentText = estimateText + ": " + remainingText;
			Intent notificationIntent = new Intent(context, WhatsLeft.class);
			// Request code 0 and flags 0; tapping the notification opens the WhatsLeft activity.
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
			// The string named tickerText becomes the notification title and the estimate line
			// becomes its body text.
			notification.setLatestEventInfo(context, tickerText, contentText, contentIntent);
			// Id 1 is the same one cancel uses, so each post replaces the previous notification.
			notManager.notify(1, notification);
		} else {
			notManager.cancel(1);
		}
	}


	// Disegna la gauge
	public final void drawGauge(Context context, RemoteViews views, int level, int status, int scale, String remainingText) {

		// White, bold, centered text: drawText below is given the horizontal center, not the left
		// edge.
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFakeBoldText(true);
		paint.setColor(Color.WHITE);
		// The float size comes from BatteryHelper, already scaled for the display density.
		paint.setTextSize(BatteryHelper.getGaugeTextSize(context));
		paint.setTextAlign(Paint.Align.CENTER);
		final Resources res = context.getResources();
		Bitmap myImage;

		if (batteryColor.equals("11")) {
			myImage = BitmapFactory.decodeResource(res, R.drawable.gauge_background_11);
		} else {
			myImage = BitmapFactory.decodeResource(res, R.drawable.gauge_background);
		}

		// Decoded resources are immutable, so a mutable ARGB_8888 copy is made for the Canvas to
		// draw on; it is also the bitmap handed to the RemoteViews.
		Bitmap bitmap = myImage.copy(Bitmap.Config.ARGB_8888, true);
		Canvas myCanvas = new Canvas(bitmap);
		myCanvas.drawBitmap(bitmap, 0, 0, paint);

		String batteryLabel = context.getResources().getString(R.string.battery);

		// An unknown status overlays the unavailable image and shows the bare battery label, with
		// no pointer or percentage.
		if (status == BatteryManager.BATTERY_STATUS_UNKNOWN) {
			myImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.battery_na);
			myCanvas.drawBitmap(myImage, 0, 0, paint);
			views.setTextViewText(R.id.textBatt, batteryLabel);
		} else {
			int percent = BatteryHelper.batteryPercent(level, scale);
			double pointerPercent = percent;
			// Raises 0 and -1 to 2, so an empty or invalid reading leaves the pointer just off the
			// left stop.
			if (pointerPercent < 2) {
				pointerPercent = 2;
			}
			// Maps 0..100 onto -130..+130 degrees: 50% gives 0 (straight up), 100% gives 130, and
			// the clamped 2 gives -124.8.
			double pointerAngle = ((pointerPercent * 260) / 100) - 130;
			// Save and restore confine the rotation to the pointer; the text and the charging
			// overlay drawn later stay upright.
			myCanvas.save();
			myImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.pointer);
			// The pointer's own center is the rotation pivot and also the horizontal anchor for
			// the text.
			int x = myImage.getWidth() / 2;
			int y = myImage.getHeight() / 2;
			myCanvas.rotate((float) pointerAngle, x, y);
			myCanvas.drawBitmap(myImage, 0, 0, paint);
			myCanvas.restore();
			String residuo;
			// Mode "2" shows the percentage and "3" shows nothing. Any other mode shows
			// remainingText, replaced by "-" when it is longer than 10 characters.
			if (estimationMode.equals("2")) {
				residuo = percent + "%";
			} else if (estimationMode.equals("3")) {
				residuo = "";
			} else if (remainingText.length() > 10) {
				residuo = "-";
			} else {
				residuo = remainingText;
			}
			// myImage is still the pointer here; with a 120-pixel-tall pointer, y is 60 and the
			// text baseline sits at 100, below the pivot.
			myCanvas.drawText(residuo, x, y + myImage.getHeight() / 3, paint);
			// The label outside the bitmap always carries the percentage, whatever the estimation
			// mode.
			views.setTextViewText(R.id.textBatt, batteryLabel + " " + percent + "%");

			// Drawn last, so the charging image sits above the pointer and the text.
			if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
				myImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.battery_charging);
				myCanvas.drawBitmap(myImage, 0, 0, paint);
			}
		}

		 // The RemoteViews gets the edited copy; the decoded resources are not sent.
		 views.setImageViewBitmap(R.id.immagineBatt, bitmap);
		// Only the label's visibility follows the preference; the gauge image is always set.
		views.setViewVisibility(R.id.textBatt, visibilityOf(showGaugeLabel));
	}

	/**
	 * Sets text, colors and visibility for the RAM, internal, SD and battery rows. sdBytes equal
	 * to -1 means no card, and residuo longer than 10 characters is replaced by "-", as on the
	 * gauge.
	 */
	public final void updateWidgetViews(Context context, RemoteViews views, String ramStr, String hdStr, double sdBytes,
			String sdStr, int level, int status, int scale, String residuo) {

		// The leading space separates each value from its label view.
		views.setTextViewText(R.id.wtextram, " " + ramStr);
		views.setTextViewText(R.id.wtexthd, " " + hdStr);

		final Resources res = context.getResources();

		// Each palette branch sets all ten colors first; the SD, battery and status colors may
		// then be overridden below.
		if (textColor.equals("1")) {
			views.setTextColor(R.id.wtextramlabel, Color.WHITE);
			views.setTextColor(R.id.wtextram, Color.GREEN);
			views.setTextColor(R.id.wtexthdlabel, Color.WHITE);
			views.setTextColor(R.id.wtexthd, Color.GREEN);
			views.setTextColor(R.id.wtextsdlabel, Color.WHITE);
			views.setTextColor(R.id.wtextsd, Color.GREEN);
			views.setTextColor(R.id.wtextbattlabel, Color.WHITE);
			views.setTextColor(R.id.wtextbatt, Color.GREEN);
			views.setTextColor(R.id.wtextstatus, Color.GREEN);
			views.setTextColor(R.id.wtextresiduo, Color.GREEN);
		} else if (textColor.equals("2")) {
			views.setTextColor(R.id.wtextramlabel, Color.CYAN);
			views.setTextColor(R.id.wtextram, Color.GREEN);
			views.setTextColor(R.id.wtexthdlabel, Color.CYAN);
			views.setTextColor(R.id.wtexthd, Color.GREEN);
			views.setTextColor(R.id.wtextsdlabel, Color.CYAN);
			views.setTextColor(R.id.wtextsd, Color.GREEN);
			views.setTextColor(R.id.wtextbattlabel, Color.CYAN);
			views.setTextColor(R.id.wtextbatt, Color.GREEN);
			views.setTextColor(R.id.wtextstatus, Color.GREEN);
			views.setTextColor(R.id.wtextresiduo, Color.GREEN);
		} else if (textColor.equals("3")) {
			views.setTextColor(R.id.wtextramlabel, Color.YELLOW);
			views.setTextColor(R.id.wtextram, Color.WHITE);
			views.setTextColor(R.id.wtexthdlabel, Color.YELLOW);
			views.setTextColor(R.id.wtexthd, Color.WHITE);
			views.setTextColor(R.id.wtextsdlabel, Color.YELLOW);
			views.setTextColor(R.id.wtextsd, Color.WHITE);
			views.setTextColor(R.id.wtextbattlabel, Color.YELLOW);
			views.setTextColor(R.id.wtextbatt, Color.WHITE);
			views.setTextColor(R.id.wtextstatus, Color.WHITE);
			views.setTextColor(R.id.wtextresiduo, Color.WHITE);
		} else {
			views.setTextColor(R.id.wtextramlabel, Color.CYAN);
			views.setTextColor(R.id.wtextram, Color.YELLOW);
			views.setTextColor(R.id.wtexthdlabel, Color.CYAN);
			views.setTextColor(R.id.wtexthd, Color.YELLOW);
			views.setTextColor(R.id.wtextsdlabel, Color.CYAN);
			views.setTextColor(R.id.wtextsd, Color.YELLOW);
			views.setTextColor(R.id.wtextbattlabel, Color.CYAN);
			views.setTextColor(R.id.wtextbatt, Color.YELLOW);
			views.setTextColor(R.id.wtextstatus, Color.YELLOW);
			views.setTextColor(R.id.wtextresiduo, Color.YELLOW);
		}

		// An exact double compare against -1: any other value, including 0, is shown as a size.
		if (sdBytes != -1) {
			views.setTextViewText(R.id.wtextsd, " " + sdStr);
		} else {
			views.setTextViewText(R.id.wtextsd, res.getString(R.string.notsdshort));
			// Palettes "3" and the fallback keep their own value color for the no-card text.
			if (textColor.equals("1") || textColor.equals("2")) {
				views.setTextColor(R.id.wtextsd, BatteryHelper.accentColor);
			}
		}

		int percent = BatteryHelper.batteryPercent(level, scale);
		views.setTextViewText(R.id.wtextbatt, percent + "%");
		// 15% gives the accent color, 30% yellow, and 75% green; it is applied only for palettes
		// "1" and "2".
		int color = BatteryHelper.colorForLevel(percent);
		if (textColor.equals("1") || textColor.equals("2")) {
			views.setTextColor(R.id.wtextbatt, color);
		}
		// Slot 0 supplies the status text and slot 1 its color, which again overrides only
		// palettes "1" and "2".
		int[] statusResources = BatteryHelper.getStatusResources(status);
		views.setTextViewText(R.id.wtextstatus, context.getResources().getString(statusResources[0]));
		if (textColor.equals("1") || textColor.equals("2")) {
			views.setTextColor(R.id.wtextstatus, statusResources[1]);
		}
		// Long estimates such as full sentences collapse to "-" so the row keeps its width.
		views.setTextViewText(R.id.wtextresiduo, residuo.length() > 10 ? "-" : residuo);

		// The battery preference hides two layouts together, so both battery rows appear or vanish
		// as one.
		views.setViewVisibility(R.id.wtextlayoutram, visibilityOf(showRam));
		views.setViewVisibility(R.id.wtextlayouthd, visibilityOf(showInternal));
		views.setViewVisibility(R.id.wtextlayoutsd, visibilityOf(showSd));
		views.setViewVisibility(R.id.wtextlayoutbatt, visibilityOf(showBattery));
		views.setViewVisibility(R.id.wtextlayoutbatt2, visibilityOf(showBattery));

	}

	/**
	 * Like the other setters, this only stores the value; nothing is redrawn until the next render
	 * call.
	 */
	public final void setBatteryColor(String batteryColor) {
		this.batteryColor = batteryColor;
	}

	public final void setBatteryStatusBar(boolean batteryStatusBar) {
		this.batteryStatusBar = batteryStatusBar;
	}

	public final void setEstimationMode(String estimationMode) {
		this.estimationMode = estimationMode;
	}

	public final void setShowBattery(boolean showBattery) {
		this.showBattery = showBattery;
	}

	public final void setTextColor(String textColor) {
		this.textColor = textColor;
	}

	public final void setShowRam(boolean showRam) {
		this.showRam = showRam;
	}

	public final void setTransparentText(String transparentText) {
		this.transparentText = transparentText;
	}

	public final void setShowInternal(boolean showInternal) {
		this.showInternal = showInternal;
	}

	public final void setShowSd(boolean showSd) {
		this.showSd = showSd;
	}

	public final void setShowGaugeLabel(boolean showGaugeLabel) {
		this.showGaugeLabel = showGaugeLabel;
	}
}
