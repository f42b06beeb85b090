/*
 * Robolectric tests of the login screen: a correct login that opens the main screen, refusals for
 * a wrong or blank name or password, a remembered password filled in again on the next visit, a
 * non-JSON reply that moves the login to another host, and the dialog shown once the attempt limit
 * is reached. setUp saves the static ServerConfig host values after the test backend is started.
 * restoreHosts writes those values back after each test, so one test's host switch does not carry
 * into the next.
 */
package com.vellarex.calf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.vellarex.calf.util.SettingsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	/**
	 * Copies of static ServerConfig fields that some tests change; without restoring them the
	 * change would outlive the test.
	 */
	private String carrierName;
	private String loginUrl;
	private String updateUrl;

	@Before
	public void setUp() {
		TestSupport.backend();
		// Read after TestSupport.backend() has run, so the saved values are the ones in force for
		// the test backend.
		carrierName = ServerConfig.carrierName;
		loginUrl = ServerConfig.loginUrl;
		updateUrl = ServerConfig.updateFileUrlListUrl;
	}

	@After
	public void restoreHosts() {
		// useDomainServer() runs first and the three saved values are assigned after it, so they
		// end up exactly as they were before the test, whatever that call sets.
		ServerConfig.useDomainServer();
		ServerConfig.carrierName = carrierName;
		ServerConfig.loginUrl = loginUrl;
		ServerConfig.updateFileUrlListUrl = updateUrl;
	}

	@Test
	public void rightPasswordStoresTheUserAndOpensMainWithTheOrgsCars() throws Exception {
		MainActivity main = TestSupport.login();
		assertTrue(ServerConfig.isLoggedIn);
		// The login reply must have been stored: the user id 2001 in the user info and the picture
		// height 1280 in system_config.
		assertEquals("2001", SettingsStore.getUserInfo(main).getString("user_id"));
		assertEquals(1280f, main.getSharedPreferences("system_config", 0).getFloat("pic_max_height", 0), 0);
		// Only the org's cars are listed: exactly five rows, and none of them holds the plate
		// 沪J90123.
		assertEquals(5, main.carData.size());
		assertFalse(main.carData.toString().contains("沪J90123"));
		// The stored device identifier is read so that every log message can be scanned for it
		// below.
		String device = main.getSharedPreferences("system_device", 0).getString("device", "");
		for (ShadowLog.LogItem log : ShadowLog.getLogs()) // the device's identifiers stay out of the log
			assertFalse(log.msg, log.msg.contains(device) || log.msg.contains("IMEI"));
	}

	@Test
	public void wrongPasswordShowsTheServersMessageAndStays() {
		LoginActivity login = TestSupport.openLogin();
		TestSupport.submitLogin(login, TestSupport.USER, "wrong");
		// The toast text comes from the server's reply; afterwards the screen must stay open and
		// the submit button must be enabled again for another try.
		Waits.until("the refusal", () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertTrue(login.submitButton.isEnabled());
	}

	@Test
	public void emptyNameOrPasswordIsRefusedBeforeSending() {
		LoginActivity login = TestSupport.openLogin();
		// Both checks run locally before any request: a blank name is refused first, and a
		// password of a single space also counts as empty.
		TestSupport.submitLogin(login, "", TestSupport.PASSWORD);
		assertEquals("用户名不能为空！", ShadowToast.getTextOfLatestToast());
		TestSupport.submitLogin(login, TestSupport.USER, " ");
		assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());
		assertTrue(login.submitButton.isEnabled());
		// UserName in system_config is still empty, so neither refused attempt stored anything.
		assertEquals("", login.getSharedPreferences("system_config", 0).getString("UserName", ""));
	}

	@Test
	public void rememberedPasswordFillsBothFieldsOnTheNextVisit() {
		LoginActivity login = TestSupport.openLogin();
		((CheckBox) login.findViewById(R.id.check_remember)).setChecked(true);
		TestSupport.submitLogin(login, TestSupport.USER, TestSupport.PASSWORD);
		Waits.until("the login reply", login::isFinishing);
		LoginActivity again = TestSupport.openLogin();
		assertEquals(TestSupport.USER, ((EditText) again.findViewById(R.id.etx_username)).getText().toString());
		assertEquals(TestSupport.PASSWORD, ((EditText) again.findViewById(R.id.etx_password)).getText().toString());
		assertTrue(((CheckBox) again.findViewById(R.id.check_remember)).isChecked());
	}

	@Test
	public void replyThatIsNotJsonRetriesOnTheNextHost() {
		ServerConfig.useDomainServer();
		LoginActivity login = TestSupport.openLogin();
		((EditText) login.findViewById(R.id.etx_username)).setText(TestSupport.USER);
		((EditText) login.findViewById(R.id.etx_password)).setText(TestSupport.PASSWORD);
		// The fields are set directly because the callback is driven by hand here, without going
		// through the submit button.
		login.userName = TestSupport.USER;
		login.password = TestSupport.PASSWORD;
		// An HTML error page as the reply; the callback must switch the carrier to dianxin and the
		// login URL to port 8083, then log in again.
		new LoginResponseCallback(login).onSuccess("<html>502 Bad Gateway</html>");
		assertEquals("dianxin", ServerConfig.carrierName);
		assertTrue(ServerConfig.loginUrl, ServerConfig.loginUrl.endsWith(":8083/msght/car/login"));
		// The retried login succeeds against the test backend and leads to MainActivity.
		Waits.until("the retried login", login::isFinishing);
		TestSupport.next(login, MainActivity.class);
	}

	@Test
	public void attemptLimitShowsTheNetworkFaultDialogWhoseButtonCloses() {
		ServerConfig.useYidongServer();
		LoginActivity login = TestSupport.openLogin();
		// One below the limit, so this single handleConnectionState call is the attempt that
		// reaches it and shows the fault dialog.
		login.failedAttempts = login.maxAttempts - 1;
		LoginActivity.handleConnectionState(login);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("抱歉，无法连接到服务器啦，请稍后再重新打开本App重试", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main-looper work queued by the click; only after that must the screen be
		// finishing.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(login.isFinishing());
	}
}
