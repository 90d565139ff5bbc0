/*
 * Starts SanGuoActivity under Robolectric with the stub sign-in SDK and Lua bridge, then drives it
 * as native code and the player would, and checks the results through what the stubs log. jni
 * finds PWJNIHelper's private statics by reflection and then idles the main looper so that
 * anything they posted runs; click does the same after pressing a dialog button. Start-up always
 * writes setConfig and init as the first two SDK log entries, so later tests read from index 2 on.
 */
package com.selvodex.sanguo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Process;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.User;

import com.selvodex.jni.PWJNIHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

/** Jobs 1-7: the app started, then driven as Lua drives it through PWJNIHelper's statics. */
@RunWith(RobolectricTestRunner.class)
public class SanGuoActivityTest {
	private final OperateCenter sdk = OperateCenter.getInstance();
	private ActivityController<SanGuoActivity> controller;
	private SanGuoActivity activity;

	@Before
	public void startTheApp() {
		// The stub is a singleton, so its sign-in and paid flags are reset before setup, whose
		// init reports them; every test starts signed out and unpaid.
		sdk.testSignIn(null);
		sdk.testMarkPaid(false);
		controller = Robolectric.buildActivity(SanGuoActivity.class).setup();
		activity = controller.get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Calls a private static of PWJNIHelper by name, as JNI does, then runs what it posted. */
	private static void jni(String name, Object... args) throws Exception {
		// Every declared method with this name is invoked, so the name must be unique in
		// PWJNIHelper; reflection unboxes an Integer such as 7 into an int parameter.
		for (Method method : PWJNIHelper.class.getDeclaredMethods()) {
			if (method.getName().equals(name)) {
				method.setAccessible(true);
				method.invoke(null, args);
			}
		}
		idle();
	}

	private static List<String> logs(String tag) {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	private static List<String> lua() {
		return logs("Cocos2dxLuaJavaBridge");
	}

	private static List<String> sdkCalls() {
		return logs("OperateCenter");
	}

	private static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		idle();
	}

	@Test
	public void startConfiguresAndInitsTheSdkAndDestroyReleasesIt() {
		assertEquals(Arrays.asList("setConfig gameKey=YOUR_GAME_KEY debug=false orientation=0"
				+ " supportExcess=true POPLOGOSTYLE_ONE POS_LEFT", "init com.selvodex.tdndc.m4399"), sdkCalls());
		controller.destroy();
		assertEquals("destroy", sdkCalls().get(2));
	}

	@Test
	public void alertDialogConfirmAnswersLuaAndCancelOnlyDismisses() throws Exception {
		jni("showAlertDialog", "title", "content", "ok", "no", 7);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("title", shadowOf(dialog).getTitle());
		assertEquals("content", shadowOf(dialog).getMessage());
		assertEquals("no", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
		// Cancelling dismisses without reaching Lua; handle 7 is neither called nor released.
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
		assertTrue(lua().isEmpty());

		jni("showAlertDialog", "title", "content", "ok", "no", 8);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("ok", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertFalse(dialog.isShowing());
		assertEquals(Arrays.asList("call 8 success", "release 8"), lua());
	}

	@Test
	public void loginAnswersLuaWithTheSignedInUserOrAFailure() throws Exception {
		// Signed out, the first login sends succ 1 with an empty uid and session; once u1 signs
		// in, succ 0 carries its uid and state. These flags line up with the stub's result codes,
		// 1 when not signed in and 0 when signed in.
		jni("SLogin", 3);
		sdk.testSignIn(new User("u1", "state1"));
		jni("SLogin", 4);
		assertEquals(Arrays.asList("call 3 {\"succ\":1,\"uid\":\"\",\"session\":\"\"}", "release 3",
				"call 4 {\"succ\":0,\"uid\":\"u1\",\"session\":\"state1\"}", "release 4"), lua());
	}

	@Test
	public void payRechargesTheAmountAndAnswersLuaButANonNumericAmountThrows() throws Exception {
		jni("SPay", "6", "mark", "gold", 5);
		sdk.testMarkPaid(true);
		jni("SPay", "30", "mark", "gems", 6);
		assertEquals(Arrays.asList("recharge 6 mark gold", "recharge 30 mark gems"), sdkCalls().subList(2, 4));
		// Lua gets the stub's result code, 1 while unpaid and 0 once paid, and each handle is
		// released after its answer.
		assertEquals(Arrays.asList("call 5 1", "release 5", "call 6 0", "release 6"), lua());
		try {
			jni("SPay", "abc", "mark", "gold", 7);
			fail();
		} catch (InvocationTargetException e) {
			assertTrue(e.getCause() instanceof NumberFormatException);
		}
		// The non-numeric amount throws out of invoke before jni idles, so an idle main looper
		// here shows that the failing call posted nothing.
		assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
	}

	@Test
	public void setServerReachesTheSdk() throws Exception {
		jni("SSetServer", "s9");
		assertEquals("setServer s9", sdkCalls().get(2));
	}

	private static void assertReloginKillsTheProcess() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("提示", shadowOf(dialog).getTitle());
		assertEquals("需要重新登录", shadowOf(dialog).getMessage());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		// Clears the kill record so that a second call can again check that the process starts out
		// alive.
		ShadowProcess.clearKilledProcesses();
	}

	@Test
	public void logoutOrAFinishedAccountSwitchAsksToLogInAgain() {
		// The stub's logout reports to the init listener, and the relogin dialog follows.
		activity.logout();
		assertReloginKillsTheProcess();
		sdk.testSignIn(new User("u2", "state2"));
		// With u2 signed in, the stub's switch also reports to the init listener, which again
		// leads to the relogin dialog.
		activity.onSwitchAccountButtonClicked(null);
		assertReloginKillsTheProcess();
	}

	@Test
	public void switchAccountButtonRunsTheSdksSwitch() {
		// Signed out here, so the stub's switch reports only a failed login and skips the init
		// listener; no dialog appears.
		activity.onSwitchAccountButtonClicked(null);
		assertEquals("switchAccount", sdkCalls().get(2));
		assertEquals(Arrays.asList("ret"), logs("XXXXXXXXXXX----------------"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
