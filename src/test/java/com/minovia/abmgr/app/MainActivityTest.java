/*
 * Robolectric tests for MainActivity that fake the Wi-Fi and connectivity system services through
 * their shadows, then read the single status TextView to check what the activity shows. Each test
 * writes state into the shared WifiManager or ConnectivityManager shadow, then makes the activity
 * refresh through a launch, a direct display call, a menu click or a broadcast, and compares the
 * text. State written after launch only shows after one of those refreshes. The helpers wrap
 * launching, reading the text, building Wi-Fi state and delivering broadcasts.
 */
package com.minovia.abmgr.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;
import android.widget.Switch;
import android.widget.TextView;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * The test application; every system service obtained from it is backed by a Robolectric
	 * shadow, so tests steer the activity by writing into those shadows.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Shared with the activity: its shadow holds the connection info, scan results and enabled
	 * flag that the activity reads on each refresh.
	 */
	private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);

	/** Starts MainActivity as the launcher does: from the manifest's launcher intent. */
	private ActivityController<MainActivity> launch() {
		// Resolving the manifest's launcher intent makes a launcher entry that points elsewhere
		// fail here before any status check.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
		// Runs the lifecycle through resume so the activity is in the state a user would see; one
		// test later pauses and stops it through this controller.
		return Robolectric.buildActivity(MainActivity.class, launcher).create().start().resume();
	}

	private String text(MainActivity activity) {
		return ((TextView) activity.findViewById(R.id.textView1)).getText().toString();
	}

	/**
	 * Builds a fresh WifiInfo each call so SSID, RSSI and other fields from an earlier call do not
	 * carry over; returns it so the caller can add fields.
	 */
	private WifiInfo setState(SupplicantState state) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSupplicantState(state);
		shadowOf(wifi).setConnectionInfo(info);
		return info;
	}

	private static NetworkInfo network(NetworkInfo.State state) {
		// A Wi-Fi-type NetworkInfo marked available, with subtype 0 and no detailed state; only
		// the coarse state varies between calls.
		return ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state);
	}

	private void broadcast(Intent intent) {
		// sendBroadcast only queues delivery on the main looper; idling it runs the receivers
		// before the caller asserts.
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startFromLauncherShowsStatus() {
		// Set before launch because the first status shown comes from the state present at
		// creation.
		setState(SupplicantState.DISCONNECTED);
		MainActivity activity = launch().get();
		// The shadow WifiManager starts enabled, so the switch is expected on.
		assertTrue(((Switch) activity.findViewById(R.id.switch1)).isChecked());
		assertTrue(text(activity).startsWith("\r\nMy current state is DISCONNECTED\r\n"));
	}

	@Test
	public void wifiStatusFollowsSupplicantState() throws Exception {
		MainActivity activity = launch().get();
		// Set after launch, so the new text appears only once DisplayWiFiStatus is called
		// directly.
		WifiInfo info = setState(SupplicantState.COMPLETED);
		shadowOf(info).setSSID("HomeNet");
		shadowOf(info).setInetAddress(InetAddress.getByAddress(new byte[] {(byte) 192, 0, 2, 10}));
		shadowOf(info).setLinkSpeed(54);
		shadowOf(info).setRssi(-60);
		shadowOf(info).setMacAddress("aa:bb:cc:dd:ee:ff");
		activity.DisplayWiFiStatus();
		String shown = text(activity);
		assertTrue(shown, shown.contains("connected to \"HomeNet\"\r\nMy IP address is 192.0.2.10"
				+ "\r\nMy Link Speed is 54 Mbps\r\nMy Signal Strength(RSSI) is -60 dBm"
				+ "\r\nMy MAC address is aa:bb:cc:dd:ee:ff"));

		setState(SupplicantState.SCANNING);
		// Two blank scan results give a count of 2 and still no known network.
		shadowOf(wifi).setScanResults(Arrays.asList(new ScanResult(), new ScanResult()));
		activity.DisplayWiFiStatus();
		assertTrue(text(activity).contains("2 networks seen\r\nNo known network present"));
		// An empty scan gets its own message rather than a count of zero.
		shadowOf(wifi).setScanResults(Collections.<ScanResult>emptyList());
		activity.DisplayWiFiStatus();
		assertTrue(text(activity).contains("No network found in scan"));

		// ASSOCIATED is shown as a connection still in progress.
		setState(SupplicantState.ASSOCIATED);
		activity.DisplayWiFiStatus();
		assertTrue(text(activity).contains("Connection in Progress"));
	}

	@Test
	public void internetConnectivityFollowsActiveNetwork() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Set before launch so the first status text already ends with the connectivity line.
		shadowOf(cm).setActiveNetworkInfo(network(NetworkInfo.State.CONNECTED));
		MainActivity activity = launch().get();
		assertTrue(text(activity).endsWith("\r\nInternet connectivity present"));

		shadowOf(cm).setActiveNetworkInfo(null);
		activity.DisplayNwStatus();
		assertTrue(text(activity).endsWith("\r\nInternet connectivity not present"));

		// Only a CONNECTED active network counts; CONNECTING is reported the same as no network at
		// all.
		shadowOf(cm).setActiveNetworkInfo(network(NetworkInfo.State.CONNECTING));
		activity.DisplayNwStatus();
		assertTrue(text(activity).endsWith("\r\nInternet connectivity not present"));
	}

	@Test
	public void optionsMenuRefreshesAndShowsAbout() {
		MainActivity activity = launch().get();
		// A blank menu for the activity to inflate into; returning true means the menu is shown.
		Menu menu = new RoboMenu(activity);
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertEquals("Refresh", menu.findItem(R.id.action_settings).getTitle().toString());
		assertEquals("About", menu.findItem(R.id.action_about).getTitle().toString());

		assertTrue(shadowOf(activity).clickMenuItem(R.id.action_about));
		assertTrue(text(activity).startsWith("\r\nThis is version 2.03 of Abode WiFi Manager"));
		// Changed after the About text replaced the status, so the Refresh click must re-read
		// Wi-Fi state to pass.
		setState(SupplicantState.ASSOCIATED);
		assertTrue(shadowOf(activity).clickMenuItem(R.id.action_settings));
		assertTrue(text(activity).startsWith("\r\nMy current state is ASSOCIATED"));
		// An id that is not a menu item is left unhandled and returns false.
		assertFalse(activity.onOptionsItemSelected(new RoboMenuItem(R.id.textView1)));
	}

	@Test
	public void supplicantStateBroadcastRefreshesStatus() {
		setState(SupplicantState.DISCONNECTED);
		MainActivity activity = launch().get();
		setState(SupplicantState.ASSOCIATED);
		// The broadcast alone refreshes the text, with no direct display call.
		broadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION));
		assertTrue(text(activity).startsWith("\r\nMy current state is ASSOCIATED"));
	}

	@Test
	public void manifestReceiverLogsSupplicantConnectionChange() {
		// No activity is launched, so the log entry has to come from a receiver declared in the
		// manifest; tag and message are compared as written.
		broadcast(new Intent(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION));
		assertEquals("Lo bhai", ShadowLog.getLogsForTag("Broadcast message received").get(0).msg);
	}

	@Test
	public void connectionBroadcastsToastUntilStopped() {
		ActivityController<MainActivity> controller = launch();
		Intent connectivity = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		connectivity.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, network(NetworkInfo.State.CONNECTED));
		broadcast(connectivity);
		assertEquals("Connected", ShadowToast.getTextOfLatestToast());
		// putExtra replaces the earlier network extra, so the same intent object now carries
		// DISCONNECTED.
		connectivity.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, network(NetworkInfo.State.DISCONNECTED));
		broadcast(connectivity);
		assertEquals("Not Connected", ShadowToast.getTextOfLatestToast());

		setState(SupplicantState.ASSOCIATED);
		// A supplicant disconnect both toasts and refreshes the status text, checked on the next
		// two lines.
		broadcast(new Intent(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)
				.putExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED, false));
		assertEquals("WiFi is not connected", ShadowToast.getTextOfLatestToast());
		assertTrue(text(controller.get()).startsWith("\r\nMy current state is ASSOCIATED"));

		// After pause and stop the toast count stays the same, so a connectivity broadcast no
		// longer reaches the activity's receiver.
		controller.pause().stop();
		int shown = ShadowToast.shownToastCount();
		broadcast(connectivity);
		assertEquals(shown, ShadowToast.shownToastCount());
	}

	@Test
	public void wifiDisabledOpensSettingsWhenResolvable() {
		MainActivity activity = launch().get();
		// The refresh now reports the WE1 error and unchecks the switch; nothing in the shadow
		// package manager resolves the Wi-Fi settings intent yet, so no activity starts.
		wifi.setWifiEnabled(false);
		shadowOf(activity).clickMenuItem(R.id.action_settings);
		assertTrue(text(activity).startsWith("\r\nWE1: Wi-Fi is disabled on the device"));
		assertFalse(((Switch) activity.findViewById(R.id.switch1)).isChecked());
		assertNull(shadowOf(activity).getNextStartedActivity());

		ResolveInfo settings = new ResolveInfo();
		settings.activityInfo = new ActivityInfo();
		settings.activityInfo.packageName = "settings";
		settings.activityInfo.name = "WifiSettings";
		// Registering a resolver for the settings action lets the same refresh go on to open Wi-Fi
		// settings.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_WIFI_SETTINGS), settings);
		shadowOf(activity).clickMenuItem(R.id.action_settings);
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void sectionsAdapterGivesThreeNumberedPages() {
		MainActivity activity = launch().get();
		// The adapter is an inner class and needs an enclosing activity; a null fragment manager
		// is enough because only count, titles and items are used.
		MainActivity.SectionsPagerAdapter adapter = activity.new SectionsPagerAdapter(null);
		assertEquals(3, adapter.getCount());
		assertEquals("SECTION 1", adapter.getPageTitle(0));
		assertEquals("SECTION 2", adapter.getPageTitle(1));
		assertEquals("SECTION 3", adapter.getPageTitle(2));
		// Positions past the last of the three pages have no title.
		assertNull(adapter.getPageTitle(3));
		// Position 0 gives a fragment whose section_number argument is 1.
		assertEquals(1, adapter.getItem(0).getArguments().getInt("section_number"));
		// The page's view, inflated with no container or saved state, still holds the textView1
		// view.
		assertNotNull(adapter.getItem(0).onCreateView(activity.getLayoutInflater(), null, null)
				.findViewById(R.id.textView1));
	}
}
