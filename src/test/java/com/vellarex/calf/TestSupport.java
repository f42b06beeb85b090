package com.vellarex.calf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Random;

import javax.imageio.ImageIO;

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

	/** The device's media store: content://media/PATH stands for the file PATH (the camera's scan, the gallery's DATA). */
	public static final class HostMedia extends ContentProvider {
		@Override
		public Bundle call(String method, String path, Bundle in) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media" + path));
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] columns, String s, String[] a, String o) {
			MatrixCursor cursor = new MatrixCursor(columns);
			cursor.addRow(new Object[] { uri.getPath() });
			return cursor;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues v) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	static void hostMedia() {
		Robolectric.setupContentProvider(HostMedia.class, MediaStore.AUTHORITY);
	}

	/**
	 * Taps a photo slot and its popup's camera or gallery, then plays that host part: the camera
	 * writes a w x h JPEG of noise (noise keeps a big picture big) where the intent asks, the gallery
	 * answers with a new one.
	 */
	static File photo(Activity screen, boolean camera, int slot, int w, int h) throws Exception {
		Intent request = ask(screen, camera, slot);
		File file = camera ? new File(((Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())
				: new File(screen.getCacheDir(), "picked" + slot + ".jpg");
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Random random = new Random(w);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				image.setRGB(x, y, random.nextInt());
			}
		}
		file.getParentFile().mkdirs();
		ImageIO.write(image, "jpg", file);
		Intent picked = camera ? null : new Intent().setData(Uri.parse("content://media" + file.getPath()));
		shadowOf(screen).receiveResult(request, Activity.RESULT_OK, picked);
		return file;
	}

	/** Taps a photo slot and its popup's camera or gallery; returns the request the screen sent. */
	static Intent ask(Activity screen, boolean camera, int slot) {
		screen.findViewById(slot).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(camera ? R.id.item_popupwindows_camera : R.id.item_popupwindows_Photo).performClick();
		return shadowOf(screen).getNextStartedActivity();
	}
}
