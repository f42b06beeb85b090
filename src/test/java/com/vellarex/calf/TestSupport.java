package com.vellarex.calf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/** Starts the backend stand-in once, and logs in through the app's own screens. */
final class TestSupport {
	static final String USER = "carrier01";
	static final String PASSWORD = "123456";

	private static BackendServer backend;

	/** The backend stand-in with its seed data restored. */
	static BackendServer backend() {
		if (backend == null) {
			backend = BackendServer.start();
		}
		backend.reset();
		return backend;
	}

	/** The login screen as SplashActivity opens it (flag "1"). */
	static LoginActivity openLogin() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
		intent.putExtra("flag", "1");
		return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	static void submitLogin(LoginActivity login, String user, String password) {
		((EditText) login.findViewById(R.id.etx_username)).setText(user);
		((EditText) login.findViewById(R.id.etx_password)).setText(password);
		login.findViewById(R.id.login_submit).performClick();
	}

	/** Logs the seeded user in and returns the main screen once its first car page is shown. */
	static MainActivity login() {
		LoginActivity login = openLogin();
		submitLogin(login, USER, PASSWORD);
		Waits.until("the login reply", login::isFinishing);
		MainActivity main = next(login, MainActivity.class);
		Waits.until("the first car page", () -> main.carData.size() > 0);
		return main;
	}

	/** Builds the activity that from started last, checking its class. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
