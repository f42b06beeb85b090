/*
 * Robolectric tests that drive the car evidence screens against a local test backend. Each test
 * starts logged in with media hosted, opens a new or an existing car from the main screen,
 * attaches photos through TestSupport, and checks toasts, backend records, upload counts and the
 * screens that start next. Waits.until polls conditions that depend on background replies. Native
 * graphics mode lets decoded pictures report real pixel widths, which shows() relies on.
 */
package com.vellarex.calf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.vellarex.calf.model.Option;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddCarEvidenceActivityTest {

	/**
	 * The backend's car records and upload counter are read directly by the assertions.
	 */
	BackendServer backend;
	MainActivity main;

	@Before
	public void login() {
		// Each test gets fresh fixtures in this order: backend, logged-in main screen, hosted
		// media.
		backend = TestSupport.backend();
		main = TestSupport.login();
		TestSupport.hostMedia();
	}

	/** Whether the view shows a loaded picture (the placeholder car_add_default is 96 px wide). */
	static boolean shows(ImageView v) {
		return v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() != 96;
	}

	AddCarEvidenceActivity openNew() {
		main.findViewById(R.id.btn_take_evidence).performClick();
		return TestSupport.next(main, AddCarEvidenceActivity.class);
	}

	UpdateCarEvidenceActivity openCar(String carId) {
		// Clicks, through the adapter's own row view, the row whose car_id matches; if no row
		// matches, nothing is clicked.
		for (int i = 0; i < main.carData.size(); i++)
			if (carId.equals(((Map) main.carData.get(i)).get("car_id").toString()))
				main.carList.performItemClick(main.carList.getAdapter().getView(i, null, main.carList), i, i);
		UpdateCarEvidenceActivity u = TestSupport.next(main, UpdateCarEvidenceActivity.class);
		// The car detail arrives asynchronously, and a non-empty company name marks it as loaded.
		Waits.until("the car detail", () -> u.companyNameEdit.length() > 0);
		return u;
	}

	@Test
	public void takeEvidenceUploadsPhotosSavesAndReturnsToTheRefreshedList() throws Exception {
		AddCarEvidenceActivity a = openNew();
		Intent evidence = a.getIntent();
		a.driverTelEdit.setText("13912345678");
		a.companyNameEdit.setText("测试物流");
		// The licence photo is made large so the resize path runs: the 2000 by 1500 shot must
		// produce a file over 150 KB.
		assertTrue(TestSupport.photo(a, true, R.id.img_car_license_photo, 2000, 1500).length() > 150 * 1024);
		TestSupport.photo(a, false, R.id.img_driver_license_photo, 320, 240);
		TestSupport.photo(a, true, R.id.img_driving_id_photo, 320, 240);
		// Over 150 KB: a copy in the cache dir, subsampled by 2 for the login reply's 1280 px limit.
		File copy = new File(((Option) a.photoInfos.get(2)).value);
		assertEquals(a.getExternalCacheDir(), copy.getParentFile());
		// Halving 2000 px gives 1000, which fits under the 1280 px limit.
		assertEquals(1000, ImageIO.read(copy).getWidth());
		// All three views must show decoded bitmaps before the save, because shows() rejects the
		// 96 px default picture.
		Waits.until("the pictures", () -> shows(a.carLicensePhoto) && shows(a.driverLicensePhoto) && shows(a.drivingIdPhoto));

		a.nextButton.performClick();
		// Saving is asynchronous, and the goods screen being started is the signal that it has
		// finished.
		Waits.until("the goods screen", () -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals("创建取证车辆信息成功", ShadowToast.getTextOfLatestToast());
		// Three photos were attached, and each was uploaded once.
		assertEquals(3, backend.uploadCount());
		Map<String, String> car = backend.car(a.carId);
		assertEquals("13912345678", car.get("driver_tel"));
		assertEquals("测试物流", car.get("com_name"));
		// The backend stores an upload/ path for each of the three attachments.
		assertTrue(car.get("accy_license").startsWith("upload/") && car.get("accy_driver").startsWith("upload/")
				&& car.get("accy_id").startsWith("upload/"));
		// After saving, the same screen switches to update mode, so its button shows the update
		// label.
		assertEquals("确认修改", a.nextButton.getText().toString());
		Intent goods = shadowOf(a).peekNextStartedActivity();
		// The goods screen receives the new car's id as its car_id extra.
		assertEquals(a.carId, TestSupport.next(a, AddGoodsActivity.class).getIntent().getStringExtra("car_id"));
		// The save broadcast reloads the main list; the goods screen's result 100 closes this one.
		Waits.until("the new car first in the list", () -> a.carId.equals(((Map) main.carData.get(0)).get("car_id")));
		shadowOf(a).receiveResult(goods, 100, null);
		assertTrue(a.isFinishing());
		assertEquals(100, shadowOf(a).getResultCode());
		// The main screen gets code 100 for its own evidence request, reloads, and ends with five
		// cars, the new one first.
		shadowOf(main).receiveResult(evidence, 100, null);
		Waits.until("the reloaded list", () -> main.carData.size() == 5);
		assertEquals(a.carId, ((Map) main.carData.get(0)).get("car_id"));
	}

	@Test
	public void nextChecksPhoneThenCarLicenceDriverLicenceAndIdInThatOrder() throws Exception {
		AddCarEvidenceActivity a = openNew();
		// Only the ID photo is set at first, which shows that the phone check still comes before
		// every photo check.
		TestSupport.photo(a, false, R.id.img_driving_id_photo, 32, 24);
		a.nextButton.performClick();
		assertEquals("请正确填写司机手机号", ShadowToast.getTextOfLatestToast());
		a.driverTelEdit.setText("13912345678");
		a.nextButton.performClick();
		// With a valid phone, the car licence is the next missing item, followed by the driver
		// licence.
		assertEquals("请拍摄或选择行驶证照片", ShadowToast.getTextOfLatestToast());
		TestSupport.photo(a, false, R.id.img_car_license_photo, 32, 24);
		a.nextButton.performClick();
		assertEquals("请拍摄或选择驾驶证照片", ShadowToast.getTextOfLatestToast());

		// A second screen fills the phone and the first two photos so the ID photo message can be
		// reached.
		AddCarEvidenceActivity b = openNew();
		b.driverTelEdit.setText("13912345678");
		TestSupport.photo(b, false, R.id.img_car_license_photo, 32, 24);
		TestSupport.photo(b, false, R.id.img_driver_license_photo, 32, 24);
		b.nextButton.performClick();
		assertEquals("请拍摄或选择身份证照片", ShadowToast.getTextOfLatestToast());
		// No upload happened at all, so every check runs before anything is sent.
		assertEquals(0, backend.uploadCount());
	}

	@Test
	public void failedUploadToastsAndSavesNothing() throws Exception {
		// The count taken before the attempt proves afterwards that no car record was added.
		int cars = backend.carCount();
		AddCarEvidenceActivity a = openNew();
		a.driverTelEdit.setText("13912345678");
		TestSupport.photo(a, false, R.id.img_car_license_photo, 32, 24);
		TestSupport.photo(a, false, R.id.img_driver_license_photo, 32, 24);
		// The ID photo (slot 3, uploaded last) is gone from the phone before it is sent.
		assertTrue(TestSupport.photo(a, false, R.id.img_driving_id_photo, 32, 24).delete());
		a.nextButton.performClick();
		Waits.until("the upload failure", () -> "上传图片失败".equals(ShadowToast.getTextOfLatestToast()));
		// The two earlier slots were uploaded before the missing file ended the run.
		assertEquals(2, backend.uploadCount());
		assertEquals(cars, backend.carCount());
		// carId stays null and no next screen starts, so nothing was treated as saved.
		assertNull(a.carId);
		assertNull(shadowOf(a).peekNextStartedActivity());
	}

	@Test
	public void rowClickLoadsTheCarAndSavesAReplacedPhotoToIt() throws Exception {
		int cars = backend.carCount();
		// The record is captured before the edit so each attachment path can be compared
		// afterwards.
		Map<String, String> before = backend.car("4006");
		UpdateCarEvidenceActivity u = openCar("4006");
		assertEquals("郑州粮油", u.companyNameEdit.getText().toString());
		assertEquals("13455556666", u.driverTelEdit.getText().toString());
		assertEquals("确认修改", u.nextButton.getText().toString());
		assertEquals(View.VISIBLE, u.addButton.getVisibility());
		// The existing licence shows up in slot 2 as a backend key, not as a local file.
		assertEquals("upload/seed/c4006_license.jpg", ((Option) u.photoInfos.get(2)).key);
		Waits.until("the backend's pictures", () -> shows(u.carLicensePhoto) && shows(u.driverLicensePhoto) && shows(u.drivingIdPhoto));

		TestSupport.photo(u, true, R.id.img_car_license_photo, 320, 240);
		u.nextButton.performClick();
		Waits.until("the goods screen", () -> shadowOf(u).peekNextStartedActivity() != null);
		assertEquals("修改取证车辆信息成功", ShadowToast.getTextOfLatestToast());
		// Only the replaced photo is uploaded; the unchanged slots keep their stored paths.
		assertEquals(1, backend.uploadCount());
		Map<String, String> after = backend.car("4006");
		// Editing updates car 4006 in place, so the number of cars does not change.
		assertEquals(cars, backend.carCount());
		assertNotEquals(before.get("accy_license"), after.get("accy_license"));
		assertEquals(before.get("accy_driver"), after.get("accy_driver"));
		assertEquals(before.get("accy_id"), after.get("accy_id"));
		// Confirms that the goods screen started after the update.
		TestSupport.next(u, AddGoodsActivity.class);
	}

	@Test
	public void previewShowsTheLocalOrBackendPictureAndATapClosesIt() throws Exception {
		UpdateCarEvidenceActivity u = openCar("4008");
		// A long click on a photo loaded from the backend opens the preview directly, marked as
		// not local and given the stored path.
		u.carHeadPhoto.performLongClick();
		PreviewPictureActivity remote = TestSupport.next(u, PreviewPictureActivity.class);
		assertFalse(remote.getIntent().getBooleanExtra("islocal", true));
		assertEquals("upload/seed/c4008_front.jpg", remote.getIntent().getStringExtra("file_url"));
		ImageView picture = remote.findViewById(R.id.img_preview);
		Waits.until("the backend's picture", () -> shows(picture));
		// Tapping the picture finishes the preview screen.
		picture.performClick();
		assertTrue(remote.isFinishing());

		File shot = TestSupport.photo(u, true, R.id.img_car_taril_photo, 320, 240);
		// A plain click on a local photo only reveals the preview button, which then opens the
		// preview marked as local with the file's path.
		u.carTailPhoto.performClick();
		assertEquals(View.VISIBLE, u.previewButton.getVisibility());
		u.previewButton.performClick();
		PreviewPictureActivity local = TestSupport.next(u, PreviewPictureActivity.class);
		assertTrue(local.getIntent().getBooleanExtra("islocal", false));
		assertEquals(shot.getPath(), local.getIntent().getStringExtra("file_url"));
		Waits.until("the local picture", () -> shows(local.findViewById(R.id.img_preview)));

		// This car has goods: the goods button opens their list.
		assertEquals("货物列表", u.addButton.getText().toString());
		u.addButton.performClick();
		TestSupport.next(u, GoodsListActivity.class);
	}
}
