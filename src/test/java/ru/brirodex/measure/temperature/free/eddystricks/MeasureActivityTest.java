/*
 * Robolectric tests that launch MeasureActivity through its launcher intent and send it fake
 * battery-changed broadcasts. They check the shown temperature, the background band, the unit
 * switch, the dialogs, the menu intents and the ad calls. The helpers share the app, controller
 * and activity fields, so start() must run before any helper that reads the activity. Helpers that
 * trigger work idle the main looper so that posted handlers have run before the test asserts. Ad
 * calls are read back from the log tag that the StartAppAd stub writes to.
 */
package ru.brirodex.measure.temperature.free.eddystricks;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.Menu;
import android.view.WindowManager;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MeasureActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Replaced on every start(), so after a restart the helpers read the new instance.
	 */
	private ActivityController<MeasureActivity> controller;
	private MeasureActivity activity;

	/** Starts the activity that the manifest's launcher entry names. */
	private void start() {
		// The assertion below fails if the manifest's launcher entry names any other activity.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MeasureActivity.class.getName(), launch.getComponent().getClassName());
		controller = Robolectric.buildActivity(MeasureActivity.class, launch).setup();
		activity = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The extra is in tenths of a degree. The expectations here fit shown = tenths/10 - 3 with
	 * integer division, so 315 gives 31 - 3 = 28 and 100 gives 10 - 3 = 7.
	 */
	private void battery(int tenths) {
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_TEMPERATURE, tenths));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private int background() {
		// Gives the resource id that the background drawable was built from, so it only works when
		// the background is set from a resource.
		return shadowOf(activity.findViewById(R.id.full).getBackground()).getCreatedFromResId();
	}

	private List<String> ads() {
		// Entries come back in logging order, so list comparisons check the order of calls as well
		// as which calls were made.
		List<String> calls = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StartAppAd"))
			calls.add(item.msg);
		return calls;
	}

	private AlertDialog dialog() {
		// Tests compare identity with this to tell whether a new dialog has appeared since an
		// earlier call.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	private String title(AlertDialog dialog) {
		return shadowOf(dialog).getTitle().toString();
	}

	/** Selects an item of the options menu that the activity inflates. */
	private void menu(int id) {
		// The PopupMenu only supplies an empty Menu for the activity to inflate into. The cf view
		// is just its anchor.
		Menu menu = new PopupMenu(activity, activity.findViewById(R.id.cf)).getMenu();
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertTrue(activity.onOptionsItemSelected(menu.findItem(id)));
	}

	private String startedData() {
		// Robolectric removes the intent it returns, so each started activity can be read only
		// once.
		return shadowOf(activity).getNextStartedActivity().getDataString();
	}

	@Test
	public void startShowsFullScreenMeasureWithWifiOnInformationAndAds() {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// Turned off first, so the check after start() proves that the activity switches wifi on.
		wifi.setWifiEnabled(false);
		start();
		assertTrue(wifi.isWifiEnabled());
		assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		TextView actual = activity.findViewById(R.id.actual);
		assertNotNull(actual.getTypeface());
		assertSame(actual.getTypeface(), ((TextView) activity.findViewById(R.id.info)).getTypeface());
		assertNotSame(actual.getTypeface(), ((TextView) activity.findViewById(R.id.info2)).getTypeface());
		assertEquals("\u00B0C", text(R.id.info2));

		AlertDialog information = dialog();
		assertEquals("INFORMATION", title(information));
		click(information, DialogInterface.BUTTON_POSITIVE);
		// The pause comes after the dialog click, so the expected log puts onPause after showAd
		// and loadAd.
		controller.pause();
		activity.onBackPressed();
		assertEquals(List.of("onResume", "showAd", "loadAd", "onPause", "onBackPressed"), ads());
	}

	@Test
	public void batteryBroadcastShowsTemperatureAndBand() {
		start();
		battery(315);
		assertEquals("28", text(R.id.actual));
		assertEquals(R.drawable.plus, background());
		battery(100);
		assertEquals("7", text(R.id.actual));
		assertEquals(R.drawable.minus, background());
	}

	@Test
	public void bandEdgesAndNegativeFahrenheit() {
		start();
		// Pairs of reading and expected drawable: 280 gives 25 (zero), 290 gives 26 (plus), 130
		// gives 10 (minus) and 140 gives 11 (zero). Zero therefore covers 11 to 25 shown degrees.
		int[][] bands = { { 280, R.drawable.zero }, { 290, R.drawable.plus }, { 130, R.drawable.minus },
				{ 140, R.drawable.zero } };
		for (int[] band : bands) {
			battery(band[0]);
			assertEquals(band[1], background());
		}
		// Switches to Fahrenheit before the negative reading.
		activity.findViewById(R.id.cf).performClick();
		battery(-240);
		// -27 °C is -16.6 °F, cut toward zero
		assertEquals("-16", text(R.id.actual));
	}

	@Test
	public void unitSwitchConvertsAndLastsAcrossRestart() {
		start();
		battery(315);
		// 28 °C becomes 28 × 9/5 + 32 = 82.4, which is cut to 82.
		activity.findViewById(R.id.cf).performClick();
		assertEquals("82", text(R.id.actual));
		assertEquals("\u00B0F", text(R.id.info2));

		// A full teardown makes start() build a fresh activity, so the Fahrenheit choice must come
		// from stored state.
		controller.pause().stop().destroy();
		start();
		// A new activity shows no number until it receives a reading.
		battery(315);
		assertEquals("82", text(R.id.actual));
		assertEquals("\u00B0F", text(R.id.info2));
		activity.findViewById(R.id.cf).performClick();
		assertEquals("28", text(R.id.actual));
		assertEquals("\u00B0C", text(R.id.info2));
	}

	@Test
	public void everyEighthRefreshPromptsUntilRatedThenShowsAd() {
		start();
		AlertDialog information = dialog();
		// Seven readings leave the information dialog on top. The cf click below then acts as the
		// eighth refresh and opens the Question prompt.
		for (int i = 0; i < 7; i++)
			battery(200);
		assertSame(information, dialog());
		activity.findViewById(R.id.cf).performClick();
		AlertDialog question = dialog();
		assertEquals("Question", title(question));
		for (int i = 0; i < 8; i++)
			battery(200);
		// The latest dialog is still the same one, so readings taken while the prompt is open do
		// not open a second one.
		assertSame(question, dialog());
		click(question, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(List.of("onResume", "showAd", "loadAd"), ads());

		// After declining, another eight readings bring up the prompt again.
		for (int i = 0; i < 8; i++)
			battery(200);
		question = dialog();
		click(question, DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://details?id=" + app.getPackageName(), startedData());

		for (int i = 0; i < 8; i++)
			battery(200);
		// Once the user has rated, the eighth refresh opens no prompt and instead adds a second
		// showAd and loadAd pair.
		assertSame(question, dialog());
		assertEquals(List.of("onResume", "showAd", "loadAd", "showAd", "loadAd"), ads());
	}

	@Test
	public void shareSendsStoreLinkWithAppName() {
		start();
		// action_settings is the share item.
		menu(R.id.action_settings);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(),
				send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("Thermometer", send.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void moreAppsOpensPublisherPage() {
		start();
		menu(R.id.action_settings2);
		assertEquals("market://search?q=pub:ExampleDeveloper", startedData());
	}

	@Test
	public void liveWallpaperIsRegisteredAndGivesEngine() {
		// Exactly one declared service may answer the wallpaper interface.
		List<ResolveInfo> found = app.getPackageManager().queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA);
		assertEquals(1, found.size());
		ServiceInfo service = found.get(0).serviceInfo;
		assertEquals(OneTrick.class.getName(), service.name);
		assertEquals("android.permission.BIND_WALLPAPER", service.permission);
		assertEquals(R.xml.wallpaper, service.metaData.getInt(WallpaperService.SERVICE_META_DATA));
		assertNotNull(Robolectric.buildService(OneTrick.class).create().get().onCreateEngine());
	}
}
