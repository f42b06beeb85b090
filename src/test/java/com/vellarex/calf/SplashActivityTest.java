/*
 * Robolectric tests of the splash screen's version check against the backend. A failed check, or a
 * reply without a version, shows a toast and opens LoginActivity with flag "1". A newer version
 * brings up an update dialog; accepting it downloads the package, shows a progress dialog and
 * sends an install intent, or closes the dialog with a toast if the download fails. Each test
 * resets the backend through TestSupport.backend() and uses Waits.until to let the main looper run
 * while HTTP threads answer.
 */
package com.vellarex.calf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Test
	public void failedOrMalformedVersionCheckToastsAndOpensLogin() {
		TestSupport.backend();
		// ServerConfig's URL is static and shared by every test, so it is kept here and put back
		// in the finally block even when an assertion fails.
		String before = ServerConfig.updateFileUrlListUrl;
		// Nothing listens on calf.host's address 127.0.0.9; the car list's reply has no version.
		for (String check : new String[] { before.replace(ServerConfig.host, "127.0.0.9"), ServerConfig.getCarListUrl }) {
			ServerConfig.updateFileUrlListUrl = check;
			try {
				SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
				// The splash finishing is the sign that the check has ended and login was started.
				Waits.until("the version check to fail", splash::isFinishing);
				assertEquals("检测失败重新检测！", ShadowToast.getTextOfLatestToast());
				Intent login = shadowOf(splash).getNextStartedActivity();
				assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
				assertEquals("1", login.getStringExtra("flag"));
			} finally {
				ServerConfig.updateFileUrlListUrl = before;
			}
		}
	}

	@Test
	public void failedDownloadClosesTheProgressAndSaysSo() throws Exception {
		// The version is raised only after backend() has run, because the reset reloads the seed's
		// version and would undo an earlier change.
		TestSupport.backend().version = 2;
		// Any folder left by an earlier run is emptied and removed first; otherwise createNewFile
		// returns false and the assertion fails.
		File folder = new File(Environment.getExternalStorageDirectory(), "test");
		for (File f : folder.listFiles() == null ? new File[0] : folder.listFiles())
			f.delete();
		folder.delete();
		assertTrue(folder.createNewFile()); // a file where the download folder goes: the write fails
		Robolectric.buildActivity(SplashActivity.class).setup();
		Waits.until("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Waits.until("the failure", () -> "下载失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		// The latest dialog is the download progress, which must be dismissed on failure.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void newerVersionDownloadsThePackageAndSendsTheInstallIntent() {
		TestSupport.backend().version = 2;
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Waits.until("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本，请更新！", shadowOf(update).getMessage().toString());
		update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// peek leaves the intent queued, so getNextStartedActivity below still returns it.
		Waits.until("the install intent", () -> shadowOf(splash).peekNextStartedActivity() != null);
		Dialog progress = ShadowDialog.getLatestDialog();
		TextView progressText = (TextView) progress.findViewById(android.R.id.message);
		// The text is passed as the assertion message so that a failure shows what was displayed.
		assertTrue(progressText.getText().toString(), progressText.getText().toString().startsWith("下载进度："));
		assertTrue(progressText.getText().toString().endsWith("已完成：100%"));
		Intent install = shadowOf(splash).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals("FaHuoQuZheng.apk", apk.getName());
		// Over 1 KB shows that bytes were actually written, not just an empty file created.
		assertTrue(apk.length() > 1024);
		assertFalse(progress.isShowing());
	}
}
