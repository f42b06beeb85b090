package com.vellarex.calf;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Test
	public void failedVersionCheckToastsAndOpensLogin() {
		// Nothing listens on calf.host's address 127.0.0.9.
		String before = ServerConfig.updateFileUrlListUrl;
		ServerConfig.updateFileUrlListUrl = before.replace(ServerConfig.host, "127.0.0.9");
		try {
			SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
			Waits.until("the version check to fail", splash::isFinishing);
			assertEquals("检测失败重新检测！", ShadowToast.getTextOfLatestToast());
			Intent login = shadowOf(splash).getNextStartedActivity();
			assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
			assertEquals("1", login.getStringExtra("flag"));
		} finally {
			ServerConfig.updateFileUrlListUrl = before;
		}
	}

	@Test
	public void loginOpensMainWithTheOrgsCars() {
		TestSupport.backend();
		MainActivity main = TestSupport.login();
		assertEquals(5, main.carData.size());
	}
}
