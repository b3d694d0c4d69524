/*
 * Drives the main activity as a launcher would and checks what it shows and which dialogs it
 * opens. setUp makes each test a fresh process with a 57% discharging battery, fixed disk figures
 * and a mounted card, so screen texts can be compared with exact strings. A test either starts
 * plainly, which brings up the licence dialog, or stores the licence flag first through
 * startAccepted. Dialog buttons are pressed through click, which idles the main looper so the work
 * the button posts runs before the asserts. Started activities are read one at a time from the
 * application shadow's queue.
 */
package com.welvoria.whatsleftlite;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvoria.whatsleftlite.activity.WhatsLeft;
import com.welvoria.whatsleftlite.battery.BatteryMonitor;
import com.welvoria.whatsleftlite.battery.BatterySample;
import com.welvoria.whatsleftlite.util.BatteryHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import static com.welvoria.whatsleftlite.Device.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		// Resetting the singletons and the start counter first keeps one test's state out of the
		// next; the broadcast then comes after, so a fresh monitor reads it.
		Device.newProcess();
		Device.battery(57, BatteryManager.BATTERY_STATUS_DISCHARGING);
		Device.disks(true);
		prefs = PreferenceManager.getDefaultSharedPreferences(context());
	}

	private static ActivityController<WhatsLeft> launch() {
		// Starting from the package's launch intent also checks that the launcher entry resolves
		// to WhatsLeft.
		Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		assertEquals(WhatsLeft.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(WhatsLeft.class, intent).setup();
	}

	private static WhatsLeft start() {
		return launch().get();
	}

	private WhatsLeft startAccepted() {
		// commit writes synchronously, so the flag is stored before the activity starts.
		context().getSharedPreferences("eula", 0).edit().putBoolean("eula.accepted", true).commit();
		return start();
	}

	private static String text(WhatsLeft activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		Device.idle();
	}

	private static Intent nextStarted() {
		return shadowOf(context()).getNextStartedActivity();
	}

	@Test
	public void launcherStartShowsTheFigures() {
		WhatsLeft activity = start();
		// With 4096-byte blocks, 512 MB free of 2048 MB internal prints as 512MB and 2GB.
		assertEquals("512MB ", text(activity, R.id.freeinterna));
		assertEquals(" 2GB ", text(activity, R.id.internatotal));
		// The bars hold free over total in thousandths: 512 of 2048 gives 250, and the card's 100
		// of 1000 gives 100.
		assertEquals(250, ((ProgressBar) activity.findViewById(R.id.progressInterna)).getProgress());
		assertEquals("100MB ", text(activity, R.id.sdfree));
		assertEquals(" 1000MB ", text(activity, R.id.sdtotal));
		assertEquals(100, ((ProgressBar) activity.findViewById(R.id.progressSD)).getProgress());
		BatteryMonitor monitor = BatteryMonitor.getInstance(context());
		assertTrue(monitor.getTotalRam() > 0);
		assertEquals((int) (monitor.getFreeRam() * 1000 / monitor.getTotalRam()),
				((ProgressBar) activity.findViewById(R.id.progressRAM)).getProgress());
		assertEquals("57% ", text(activity, R.id.battlevel));
		assertEquals("Discharging", text(activity, R.id.battstatus));
		assertEquals(57, ((ProgressBar) activity.findViewById(R.id.progressBatt)).getProgress());
		assertEquals("Time left", text(activity, R.id.batteryrem));
		// Only one sample exists, so the remaining time comes from the level table, which gives
		// 10h at 57%.
		assertEquals("10h", text(activity, R.id.batteryremvalue));
		assertEquals("No extra card", text(activity, R.id.freeextSD));

		// After the card is removed, a second start shows the not-present text in the accent
		// colour, an empty figure and an indeterminate bar.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		activity = start();
		assertEquals("SD card not present", text(activity, R.id.freeSD));
		assertEquals(BatteryHelper.accentColor, ((TextView) activity.findViewById(R.id.freeSD)).getCurrentTextColor());
		assertEquals("", text(activity, R.id.sdfree));
		assertTrue(((ProgressBar) activity.findViewById(R.id.progressSD)).isIndeterminate());
	}

	@Test
	public void firstStartStoresTheVersionThenChangelogThenOnePurchasePrompt() {
		// The first accepted start shows no dialog but stores FIRST_START as false and version 1.
		startAccepted();
		assertEquals(0, ShadowDialog.getShownDialogs().size());
		assertFalse(prefs.getBoolean("FIRST_START", true));
		assertEquals(1, prefs.getInt("VERSIONE", 0));

		// A stored version below 1 makes the next start show the changelog and store 1 again.
		prefs.edit().putInt("VERSIONE", 0).commit();
		start();
		assertEquals("What's new", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals(1, prefs.getInt("VERSIONE", 0));

		// Fifty more starts add no dialog and leave BUY false; the start after them shows the
		// purchase prompt and sets BUY, and a further start adds no third dialog.
		for (int i = 0; i < 50; i++)
			start();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertFalse(prefs.getBoolean("BUY", false));
		start();
		assertEquals("Buy", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertTrue(prefs.getBoolean("BUY", false));
		start();
		assertEquals(2, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void eulaAcceptIsStoredWhileRefuseAndBackClose() {
		// Without the stored flag the licence dialog appears; accepting stores the flag and keeps
		// the activity running, and the next start adds no dialog.
		WhatsLeft activity = start();
		AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Licence agreement", shadowOf(eula).getTitle());
		assertTrue(shadowOf(eula).getMessage().toString().startsWith("End-user licence agreement\n"));
		click(eula, DialogInterface.BUTTON_POSITIVE);
		assertTrue(context().getSharedPreferences("eula", 0).getBoolean("eula.accepted", false));
		assertFalse(activity.isFinishing());
		start();
		assertEquals(1, ShadowDialog.getShownDialogs().size());

		// With the eula preferences cleared the dialog comes back; refusing finishes the activity
		// without storing the flag, and Back also finishes it.
		context().getSharedPreferences("eula", 0).edit().clear().commit();
		activity = start();
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());
		assertFalse(context().getSharedPreferences("eula", 0).getBoolean("eula.accepted", false));
		activity = start();
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		// Idling lets the dialog's cancel handling run on the main looper before isFinishing is
		// read.
		Device.idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void batteryBroadcastsUpdateTheScreenAndTheHistoryFile() throws Exception {
		WhatsLeft activity = startAccepted();
		// Device.battery idles the looper, so the activity's receiver has handled the broadcast;
		// 30 is under 40, so the level turns yellow.
		Device.battery(30, BatteryManager.BATTERY_STATUS_CHARGING);
		assertEquals("30% ", text(activity, R.id.battlevel));
		assertEquals(Color.YELLOW, ((TextView) activity.findViewById(R.id.battlevel)).getCurrentTextColor());
		assertEquals("Charging", text(activity, R.id.battstatus));
		assertEquals(30, ((ProgressBar) activity.findViewById(R.id.progressBatt)).getProgress());
		assertEquals("Time to full", text(activity, R.id.batteryrem));
		// While charging, the only earlier sample, 57, is higher than 30, so there is no lower
		// level to measure from and the estimate reads no data.
		assertEquals("no data", text(activity, R.id.batteryremvalue));

		// After the simulated restart the monitor reloads the history file, so both levels showing
		// in order proves each broadcast was written.
		Device.newProcess();
		java.util.ArrayList<BatterySample> history = BatteryMonitor.getInstance(context()).getHistory();
		assertEquals(57.0, history.get(0).getLevel(), 0);
		assertEquals(30.0, history.get(1).getLevel(), 0);
	}

	@Test
	public void menuAboutHelpAndQuit() {
		WhatsLeft activity = startAccepted();
		shadowOf(activity).clickMenuItem(R.id.about);
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("WhatsLeft Lite", shadowOf(about).getTitle());
		click(about, DialogInterface.BUTTON_NEUTRAL);
		// Neutral starts a view of the home page and closes the dialog.
		assertEquals("http://site.example/home", shadowOf(activity).getNextStartedActivity().getDataString());
		assertFalse(about.isShowing());
		shadowOf(activity).clickMenuItem(R.id.about);
		click(about, DialogInterface.BUTTON_NEGATIVE);
		// Negative closes about and opens the changelog.
		assertEquals("What's new", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertFalse(about.isShowing());
		shadowOf(activity).clickMenuItem(R.id.about);
		click(about, DialogInterface.BUTTON_POSITIVE);
		assertFalse(about.isShowing());

		// Help's neutral opens the same page, and positive only closes the dialog.
		shadowOf(activity).clickMenuItem(R.id.help);
		AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Help", shadowOf(help).getTitle());
		click(help, DialogInterface.BUTTON_NEUTRAL);
		assertEquals("http://site.example/home", shadowOf(activity).getNextStartedActivity().getDataString());
		shadowOf(activity).clickMenuItem(R.id.help);
		click(help, DialogInterface.BUTTON_POSITIVE);
		assertFalse(help.isShowing());

		shadowOf(activity).clickMenuItem(R.id.quit);
		// Quit finishes the activity.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void buyOpensTheStorePageAndLaterOnlyCloses() {
		WhatsLeft activity = startAccepted();
		shadowOf(activity).clickMenuItem(R.id.buy);
		AlertDialog buy = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Buy", shadowOf(buy).getTitle());
		// Positive goes through BuyListener: it starts ACTION_VIEW on the store page and cancels
		// the dialog.
		click(buy, DialogInterface.BUTTON_POSITIVE);
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.welvoria.whatsleft", store.getDataString());
		assertFalse(buy.isShowing());

		shadowOf(activity).clickMenuItem(R.id.buy);
		// Negative only closes the dialog, with nothing started.
		click(buy, DialogInterface.BUTTON_NEGATIVE);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(buy.isShowing());
	}

	@Test
	public void boxesOpenTheSystemScreens() {
		WhatsLeft activity = startAccepted();
		// Each box opens a system screen: battery as a settings class by name, internal storage
		// through the application manager action, and both card boxes through the memory card
		// action.
		activity.findViewById(R.id.mainbatt).performClick();
		assertEquals("com.android.settings.BatteryInfo", nextStarted().getComponent().getClassName());
		activity.findViewById(R.id.mainint).performClick();
		assertEquals("android.settings.MANAGE_APPLICATIONS_SETTINGS", nextStarted().getAction());
		activity.findViewById(R.id.mainsd).performClick();
		assertEquals("android.settings.MEMORY_CARD_SETTINGS", nextStarted().getAction());
		activity.findViewById(R.id.mainextsd).performClick();
		assertEquals("android.settings.MEMORY_CARD_SETTINGS", nextStarted().getAction());
	}

	@Test
	public void bannerIsAttachedOnResumeAndRemovedOnPause() {
		// The ad layout holds one child only while the activity is resumed: pause removes it and
		// resume adds it back.
		ActivityController<WhatsLeft> controller = launch();
		ViewGroup ads = (ViewGroup) controller.get().findViewById(R.id.adslayout);
		assertEquals(1, ads.getChildCount());
		controller.pause();
		assertEquals(0, ads.getChildCount());
		controller.resume();
		assertEquals(1, ads.getChildCount());
	}
}
