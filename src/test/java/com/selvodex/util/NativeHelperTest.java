/*
 * Starts SanGuoActivity under Robolectric, then calls NativeHelper's static methods directly and
 * checks their effects through Robolectric shadows: started intents, telephony and connectivity
 * state, dialogs and logs. The download test runs a local JDK HttpServer and waits on
 * UpdateManager's background thread by sleeping and idling the main looper in turn. Whether
 * /sdcard and its download folder existed is recorded before each test, and putSdcardBack restores
 * that state afterwards.
 */
package com.selvodex.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.selvodex.sanguo.SanGuoActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Jobs 8-14: NativeHelper's statics, called as native code calls them once the app has started. */
@RunWith(RobolectricTestRunner.class)
public class NativeHelperTest {
	private static final File SDCARD = new File("/sdcard");
	private static final File DOWNLOAD_DIR = new File(SDCARD, "tdhaizeiDownload");
	private final boolean hadSdcard = SDCARD.exists();
	private final boolean hadDownloadDir = DOWNLOAD_DIR.exists();
	private SanGuoActivity activity;

	@Before
	public void startTheApp() {
		activity = Robolectric.setupActivity(SanGuoActivity.class);
	}

	/** Leaves /sdcard as the test found it. */
	@After
	public void putSdcardBack() {
		// The files go first because File.delete fails on a folder that isn't empty.
		new File(DOWNLOAD_DIR, "luaError.log").delete();
		new File(DOWNLOAD_DIR, "game.apk").delete();
		if (hadDownloadDir) {
			// copyLuaErrCopiesTheLogWhenItExists deletes the folder, so it is made again if it was
			// there before.
			DOWNLOAD_DIR.mkdirs();
		} else {
			DOWNLOAD_DIR.delete();
		}
		if (!hadSdcard) {
			SDCARD.delete();
		}
	}

	@Test
	public void openUrlAimsAViewIntentAtTheStockBrowser() {
		NativeHelper.openURL("http://game.example/news");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://game.example/news", intent.getDataString());
		assertEquals(new ComponentName("com.android.browser", "com.android.browser.BrowserActivity"),
				intent.getComponent());

		// Without the stock browser, another app that views links opens it.
		shadowOf(activity.getApplication()).checkActivities(true);
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://game.example/news"));
		ResolveInfo otherBrowser = new ResolveInfo();
		otherBrowser.activityInfo = new ActivityInfo();
		otherBrowser.activityInfo.packageName = "org.other.browser";
		otherBrowser.activityInfo.name = "org.other.browser.Main";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view, otherBrowser);
		NativeHelper.openURL("http://game.example/news");
		// filterEquals compares action, data, type, component and categories, so the fallback must
		// be a plain view intent with no component.
		assertTrue(view.filterEquals(shadowOf(activity).getNextStartedActivity()));
	}

	@Test
	public void openUdidIsStableHexThatChangesWithEachPhoneId() {
		String none = NativeHelper.getOpenUDID();
		// Even with no phone or Android ids set, the result is 32 lowercase hex digits and repeats
		// on a second call.
		assertTrue(none.matches("[0-9a-f]{32}"));
		assertEquals(none, NativeHelper.getOpenUDID());
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("356938035643809");
		String device = NativeHelper.getOpenUDID();
		shadowOf(tm).setSimSerialNumber("89860012345");
		String sim = NativeHelper.getOpenUDID();
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		String android = NativeHelper.getOpenUDID();
		// Each id added in turn (device id, SIM serial, then Android id) must change the result.
		assertNotEquals(none, device);
		assertNotEquals(device, sim);
		assertNotEquals(sim, android);
		// This SIM serial's hash is negative; the device id still counts.
		shadowOf(tm).setDeviceId("356938035643810");
		assertNotEquals(android, NativeHelper.getOpenUDID());
		// The app never asks for the phone permission; without it only the Android id counts.
		shadowOf(tm).setReadPhoneStatePermission(false);
		assertTrue(NativeHelper.getOpenUDID().matches("[0-9a-f]{32}"));
	}

	@Test
	public void deviceFactsAreThePhonesAndTheApps() {
		ShadowBuild.setModel("MI 8");
		ShadowBuild.setVersionRelease("9");
		assertEquals("MI 8", NativeHelper.getDeviceName());
		assertEquals("9", NativeHelper.getSystemVersion());
		assertEquals("com.selvodex.tdndc.m4399", NativeHelper.getPackageName());
	}

	@Test
	public void md5IsLowercaseHexOfTheUtf8Bytes() {
		// The empty string still hashes to 32 digits; the third case holds multibyte UTF-8
		// characters.
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", NativeHelper.md5(""));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", NativeHelper.md5("abc"));
		assertEquals("5434236d4ce93f31cb1a41d403eb0f56", NativeHelper.md5("三国"));
	}

	private static NetworkInfo network(int type, boolean connected) {
		// Builds a NetworkInfo of the given type with subtype 0, marked available, whose detailed
		// and plain states are both connected or both disconnected.
		return ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0,
				true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
	}

	@Test
	public void networkStateIsWifiMobileOrNone() {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, true));
		// 1 means connected Wi-Fi and 2 connected mobile; a disconnected mobile network, a
		// connected Ethernet one and no active network all give -1.
		assertEquals(1, NativeHelper.getNetworkState());
		shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, true));
		assertEquals(2, NativeHelper.getNetworkState());
		shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, false));
		assertEquals(-1, NativeHelper.getNetworkState());
		shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_ETHERNET, true));
		assertEquals(-1, NativeHelper.getNetworkState());
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(-1, NativeHelper.getNetworkState());
	}

	/** Lets the main thread run what other threads post, until done or five seconds pass. */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 100 rounds of 50 ms, about five seconds; Robolectric's main looper runs posted
		// work only when idled, so each round idles it to run what the download thread posted.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static AlertDialog askedToUpdate(String url) {
		NativeHelper.downloadAPP(url);
		// Idling lets the dialog appear if downloadAPP posted it to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void downloadAppSavesThePackageAndHandsItToTheInstaller() throws Exception {
		byte[] apk = "a new game package".getBytes("UTF-8");
		// Port 0 lets the system pick a free port on the loopback address, and the actual port is
		// read back below.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// Only /game.apk is served; any other path, such as /missing.apk, gets the server's 404,
		// which UpdateManager logs as a failure.
		server.createContext("/game.apk", exchange -> {
			exchange.sendResponseHeaders(200, apk.length);
			exchange.getResponseBody().write(apk);
			exchange.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			// Declining starts no download, so the log and the started activities stay empty for
			// the steps below.
			click(askedToUpdate(base + "/game.apk"), DialogInterface.BUTTON_NEGATIVE);
			assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

			click(askedToUpdate(base + "/missing.apk"), DialogInterface.BUTTON_POSITIVE);
			waitFor(() -> !ShadowLog.getLogsForTag("UpdateManager").isEmpty());
			assertEquals("download failed: " + base + "/missing.apk", ShadowLog.getLogsForTag("UpdateManager").get(0).msg);

			click(askedToUpdate(base + "/game.apk"), DialogInterface.BUTTON_POSITIVE);
			waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
			Intent installer = shadowOf(activity).getNextStartedActivity();
			File saved = new File(DOWNLOAD_DIR, "game.apk");
			assertEquals(Intent.ACTION_VIEW, installer.getAction());
			assertEquals(Uri.fromFile(saved), installer.getData());
			assertEquals("application/vnd.android.package-archive", installer.getType());
			assertTrue((installer.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
			assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
			// No second activity was started, so the declined and failed attempts launched
			// nothing.
			assertNull(shadowOf(activity).getNextStartedActivity());
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			server.stop(0);
		}
	}

	@Test
	public void copyLuaErrCopiesTheLogWhenItExists() throws Exception {
		File copy = new File(DOWNLOAD_DIR, "luaError.log");
		DOWNLOAD_DIR.mkdirs();
		NativeHelper.copyLuaErr();
		// There is no luaError.log in the writable path yet, so nothing is copied.
		assertFalse(copy.exists());

		byte[] log = "[LUA ERROR] attempt to index a nil value\n".getBytes("UTF-8");
		// The source is luaError.log in Cocos2dxHelper's writable path, which the stub sets to the
		// app's files folder.
		Files.write(new File(Cocos2dxHelper.getCocos2dxWritablePath(), "luaError.log").toPath(), log);
		NativeHelper.copyLuaErr();
		assertArrayEquals(log, Files.readAllBytes(copy.toPath()));

		copy.delete();
		// Deleting the copy first lets the folder delete succeed; the next call must make the
		// folder again.
		assertTrue(DOWNLOAD_DIR.delete());
		NativeHelper.copyLuaErr();
		assertArrayEquals(log, Files.readAllBytes(copy.toPath()));
	}
}
