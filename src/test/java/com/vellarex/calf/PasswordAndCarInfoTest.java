/*
 * Robolectric tests of the password change screen and of the car and driver forms. They cover
 * checking and changing the password, the strength indicator and its refusals, adding and editing
 * cars and drivers with their photo slots, and gallery picks that give no usable file. Before each
 * test setUp starts the test backend and calls TestSupport.hostMedia(). Results are checked both
 * in the UI (toasts, titles, whether a screen finishes) and on the backend through uploadCount,
 * car and userPassword, or through raw replies fetched with reply. The helpers open screens from
 * the main menu or from an info JSON extra, fill in fields, and assert that a save is refused with
 * a given toast.
 */
package com.vellarex.calf;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.*;
import android.database.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.*;

import com.vellarex.calf.util.SettingsStore;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.URL;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PasswordAndCarInfoTest {

	private BackendServer backend;

	@Before
	public void setUp() {
		backend = TestSupport.backend();
		TestSupport.hostMedia();
	}

	@Test
	public void menuChecksTheOldPasswordThenChangesIt() {
		MainActivity main = TestSupport.login();
		// A wrong old password is rejected by the server check; only the right one then opens
		// UpdatePwdActivity.
		oldPassword(main, "654321");
		Waits.until("check", () -> "原密码验证失败".equals(ShadowToast.getTextOfLatestToast()));
		oldPassword(main, TestSupport.PASSWORD);
		Waits.until("check", () -> shadowOf(main).peekNextStartedActivity() != null);
		UpdatePwdActivity pwd = TestSupport.next(main, UpdatePwdActivity.class);
		String fresh = "Abc123!@";
		submitPassword(pwd, fresh, fresh);
		Waits.until("change", pwd::isFinishing);
		// The backend now holds the new password for the seeded user.
		assertEquals(fresh, backend.userPassword(TestSupport.USER));
		// The stored user info keeps no car_password after the change.
		assertFalse(SettingsStore.getUserInfo(pwd).has("car_password"));
		// logged in without 记住密码: the new password is not kept either
		assertEquals("", pwd.getSharedPreferences("system_config", 0).getString("PassWord", ""));
		LoginActivity login = TestSupport.openLogin();
		// The old password is now refused, and the new one logs in.
		TestSupport.submitLogin(login, TestSupport.USER, TestSupport.PASSWORD);
		Waits.until("refusal", () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		TestSupport.submitLogin(login, TestSupport.USER, fresh);
		Waits.until("login", login::isFinishing);
	}

	@Test
	public void newPasswordShowsItsStrengthAndRefusesBadInput() {
		// Built directly with the old_pwd and user_id extras, without logging in first.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdatePwdActivity.class)
				.putExtra("old_pwd", TestSupport.PASSWORD).putExtra("user_id", "2001");
		UpdatePwdActivity pwd = Robolectric.buildActivity(UpdatePwdActivity.class, intent).setup().get();
		String[] typed = { "123456", "abc12345", "Abc123!@" }; // weak, medium, strong
		// Typing alone updates levelGroup: for each sample the radio button at the same index (0
		// weak, 1 medium, 2 strong) must be checked.
		for (int level = 0; level < 3; level++) {
			pwd.newPwdEdit.setText(typed[level]);
			assertTrue(typed[level], ((RadioButton) pwd.levelGroup.getChildAt(level)).isChecked());
		}
		// Each row holds the new password, the repeat and the expected toast: five characters is
		// too short, the two entries differ, and a password with & is refused.
		String[][] refused = { { "12345", "12345", "新密码不能少于6位" }, { "123456", "123457", "两次输入的密码不一致" },
				{ "abc&123", "abc&123", "密码不能包含&或?等特殊字符" } };
		for (String[] r : refused) {
			submitPassword(pwd, r[0], r[1]);
			assertEquals(r[2], ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void menuAddsACarWithItsDriverAndFourPhotos() throws Exception {
		AddCarInfoActivity car = openAddCar(TestSupport.login()).get();
		// The prefix dialog's item 4 provides the 冀 that shows up in the saved car_no.
		car.findViewById(R.id.bt_select_number).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
		// Plate B23457, load 12 and the first driver in the picker, which is driver 3001.
		fillCar(car, "B23457", "12", 0);
		TestSupport.photo(car, true, R.id.img_car_license, 64, 48);
		TestSupport.photo(car, true, R.id.img_car_font, 64, 48);
		TestSupport.photo(car, false, R.id.img_car_side, 64, 48);
		TestSupport.photo(car, false, R.id.img_car_back, 64, 48);
		car.findViewById(R.id.bt_save).performClick();
		Waits.until("save", car::isFinishing);
		// Four uploads, one for each photo slot.
		assertEquals(4, backend.uploadCount());
		Map<String, String> saved = backend.car("4102");
		assertEquals("冀B23457", saved.get("car_no"));
		assertEquals("3001", saved.get("driver_id"));
		// Each photo field holds a new upload path starting with upload/2, unlike the upload/seed
		// paths of existing records.
		for (String slot : new String[] { "license", "front", "side", "back" })
			assertTrue(slot, saved.get("accy_" + slot).startsWith("upload/2"));
	}

	@Test
	public void carFormRefusesUntilPlateLoadDriverAndPhotosAreGiven() throws Exception {
		AddCarInfoActivity car = openAddCar(TestSupport.login()).get();
		EditText plate = car.findViewById(R.id.edx_car_no);
		plate.setText("b23457");
		// Lower case is only shown as upper case by the transformation method; the text is still
		// b23457, and saving refuses it.
		assertEquals("B23457", plate.getTransformationMethod().getTransformation(plate.getText(), plate).toString());
		assertSaveRefused(car, "车牌号不能格式不正确！");
		// A plate of five characters is refused too; with six, the next missing item is the load.
		fillCar(car, "B2345", "", -1);
		assertSaveRefused(car, "车牌号不能格式不正确！");
		fillCar(car, "B23457", "", -1);
		assertSaveRefused(car, "车载重不能为空！");
		// The checks run in a fixed order: plate, load, driver, then each photo slot in turn.
		fillCar(car, "B23457", "12", -1);
		assertSaveRefused(car, "请选择司机！");
		fillCar(car, "B23457", "12", 0);
		assertSaveRefused(car, "请拍照或选择行驶证照片！");
		TestSupport.photo(car, true, R.id.img_car_license, 64, 48);
		TestSupport.photo(car, false, R.id.img_car_font, 64, 48);
		TestSupport.photo(car, true, R.id.img_car_side, 64, 48);
		// With the licence, front and side photos given, the missing back photo is the one
		// reported.
		assertSaveRefused(car, "请拍照或选择车尾照片！");
		// Every save was refused before sending, so nothing was uploaded.
		assertEquals(0, backend.uploadCount());
	}

	@Test
	public void carJsonOpensEditModeAndUploadsOnlyReplacedPhotos() throws Exception {
		TestSupport.login();
		// Car 4008's detail is read straight from the backend, as the app would receive it.
		JSONObject json = reply("getCarDetail?car_id=4008").getJSONObject("data");
		String[] slots = { "license", "front", "left", "back" };
		// Statuses 1 to 4 for the four slots; the status labels below are checked in that same
		// order.
		for (int k = 0; k < 4; k++)
			json.put("accy_" + slots[k] + "_status", String.valueOf(k + 1));
		AddCarInfoActivity car = open(AddCarInfoActivity.class, json);
		assertEquals("编辑车辆", text(car, R.id.tx_title));
		assertEquals("京H89012", text(car, R.id.bt_select_number) + text(car, R.id.edx_car_no));
		// In edit mode neither the plate field nor the prefix button can be changed.
		assertFalse(car.findViewById(R.id.edx_car_no).isEnabled() || car.selectNumberButton.isEnabled());
		assertEquals("张建国 18", text(car, R.id.edx_driver_name) + " " + text(car, R.id.edx_car_load));
		assertEquals("高栏车", ((Spinner) car.findViewById(R.id.spinner_car_style)).getSelectedItem());
		// The fence-height row shows for the selected style 高栏车.
		assertEquals(View.VISIBLE, car.fenceHighLayout.getVisibility());
		assertEquals("未审核 已审核 审核未通过 已删除", text(car, R.id.tx_car_license_status) + " "
				+ text(car, R.id.tx_car_front_status) + " " + text(car, R.id.tx_car_side_status) + " "
				+ text(car, R.id.tx_car_back_status));
		ImageView front = car.findViewById(R.id.img_car_font);
		// The wait ends when the front slot shows a bitmap 160 wide, that is, once the existing
		// photo has loaded.
		Waits.until("picture", () -> ((BitmapDrawable) front.getDrawable()).getBitmap().getWidth() == 160);
		TestSupport.photo(car, false, R.id.img_car_side, 64, 48);
		car.findViewById(R.id.bt_save).performClick();
		Waits.until("save", car::isFinishing);
		// Only the replaced side photo is uploaded; the front keeps its seed path.
		assertEquals(1, backend.uploadCount());
		Map<String, String> saved = backend.car("4008");
		assertEquals("upload/seed/c4008_front.jpg", saved.get("accy_front"));
		assertTrue(saved.get("accy_side").startsWith("upload/2"));
	}

	@Test
	public void driverPickerAddsADriverAndTheCarScreenReloadsItsList() throws Exception {
		// The controller is kept so the screen can be paused and resumed at the end.
		ActivityController<AddCarInfoActivity> controller = openAddCar(TestSupport.login());
		AddCarInfoActivity car = controller.get();
		car.findViewById(R.id.bt_selectDriver).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 新增司机, after the one driver
		AddDriverActivity driver = TestSupport.next(car, AddDriverActivity.class);
		assertEquals("新增司机", text(driver, R.id.tx_title));
		String tel = "13912345678";
		// Each row holds the name, the phone, the licence number and the expected toast; a
		// ten-digit phone is refused, and once all three fields are valid the missing licence
		// photo is reported.
		String[][] refused = { { "", tel, "L1", "司机姓名不能为空！" }, { "李四", "1391234567", "L1", "手机号格式不正确！" },
				{ "李四", tel, "", "驾驶证号不能为空！" }, { "李四", tel, "L1", "请拍照或选择驾驶证照片！" } };
		int[] fields = { R.id.edx_driver_name, R.id.edx_driver_tel, R.id.edx_driver_license };
		for (String[] r : refused) {
			for (int k = 0; k < 3; k++)
				((EditText) driver.findViewById(fields[k])).setText(r[k]);
			assertSaveRefused(driver, r[3]);
		}
		TestSupport.photo(driver, true, R.id.img_driver_license, 64, 48);
		TestSupport.photo(driver, false, R.id.img_accy_trading, 64, 48);
		driver.findViewById(R.id.bt_save).performClick();
		Waits.until("save", driver::isFinishing);
		// Two uploads, one for the licence photo and one for the trading photo.
		assertEquals(2, backend.uploadCount());
		// The new driver is the second entry the backend lists.
		JSONObject added = reply("getDrivers?").getJSONArray("data").getJSONObject(1);
		assertEquals("李四", added.getString("driver_name"));
		assertTrue(added.getString("accy_trading").startsWith("upload/2"));
		// Pausing and resuming makes the car screen reload its drivers, which now number two.
		controller.pause().resume();
		Waits.until("reload", () -> car.driverList.size() == 2);
	}

	@Test
	public void driverJsonOpensEditModeAndKeepsItsPhoto() throws Exception {
		TestSupport.login();
		// The first seeded driver, with licence status 4, which the form shows as 已删除.
		JSONObject json = reply("getDrivers?").getJSONArray("data").getJSONObject(0).put("accy_license_status", "4");
		AddDriverActivity driver = open(AddDriverActivity.class, json);
		assertEquals("编辑司机", text(driver, R.id.tx_title));
		assertEquals("张建国 110101198001011234 已删除", text(driver, R.id.edx_driver_name) + " "
				+ text(driver, R.id.edx_driver_license) + " " + text(driver, R.id.tx_driver_license_status));
		((EditText) driver.findViewById(R.id.edx_driver_tel)).setText("13700001111");
		JSONObject user = SettingsStore.getUserInfo(driver);
		Object org = user.remove("org_id"); // stored user info without its org: nothing is sent
		SettingsStore.saveUserInfo(driver, user);
		driver.findViewById(R.id.bt_save).performClick();
		// Without org_id the save is refused with a toast and the screen stays open.
		Waits.until("refusal", () -> "保存司机信息失败!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(driver.isFinishing());
		// With org_id put back the same save goes through.
		SettingsStore.saveUserInfo(driver, user.put("org_id", org));
		driver.findViewById(R.id.bt_save).performClick();
		Waits.until("save", driver::isFinishing);
		JSONObject saved = reply("getDrivers?").getJSONArray("data").getJSONObject(0);
		assertEquals("13700001111", saved.getString("driver_tel"));
		// The phone change is stored, and the licence photo keeps its seed path because it was not
		// replaced.
		assertEquals("upload/seed/d3001_license.jpg", saved.getString("accy_license"));
	}

	@Test
	public void galleryPickWithoutAReadableFileLeavesTheSlotEmpty() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddDriverActivity.class).putExtra("info", "");
		AddDriverActivity driver = Robolectric.buildActivity(AddDriverActivity.class, intent).setup().get();
		pick(driver, R.id.img_driver_license, "content://nowhere/a.jpg"); // no provider answers: no cursor
		// No cursor for the Uri, so no photo file is recorded for the slot.
		assertTrue(driver.photoFiles.isEmpty());
		pick(driver, R.id.img_driver_license, "content://media/gone/a.jpg"); // the file it names is gone
		// The slot's drawable holds no bitmap.
		assertNull(((BitmapDrawable) ((ImageView) driver.findViewById(R.id.img_driver_license)).getDrawable()).getBitmap());
		AddCarInfoActivity car = openAddCar(TestSupport.login()).get();
		pick(car, R.id.img_car_side, "content://nowhere/a.jpg");
		assertTrue(car.photoFiles.isEmpty());
		// The failed picks leave both forms open.
		assertFalse(driver.isFinishing() || car.isFinishing());
	}

	private static void pick(Activity screen, int slot, String uri) {
		// TestSupport.ask supplies the request intent for the slot; a RESULT_OK reply carrying the
		// given Uri as data is then delivered to the screen.
		Intent request = TestSupport.ask(screen, false, slot);
		shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.parse(uri)));
	}

	private static void oldPassword(MainActivity main, String password) {
		// Menu row 2 opens the old-password dialog; its view is the EditText to type into.
		menu(main, 2);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(password);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	private static void menu(MainActivity main, int row) {
		// Calls onKeyDown directly, and the latest popup window is taken as the menu.
		main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		View rows = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((ListView) rows).performItemClick(null, row, row);
	}

	private static void submitPassword(UpdatePwdActivity pwd, String password, String repeat) {
		pwd.newPwdEdit.setText(password);
		((EditText) pwd.findViewById(R.id.edt_more_pwd)).setText(repeat);
		pwd.findViewById(R.id.btn_submit).performClick();
	}

	private static ActivityController<AddCarInfoActivity> openAddCar(MainActivity main) {
		// Menu row 1 only records the intent; the form is built from it, and it counts as ready
		// once its driver list holds the seeded driver.
		menu(main, 1);
		Intent intent = shadowOf(main).getNextStartedActivity();
		ActivityController<AddCarInfoActivity> c = Robolectric.buildActivity(AddCarInfoActivity.class, intent).setup();
		Waits.until("drivers", () -> c.get().driverList.size() == 1);
		assertEquals("新增车辆", text(c.get(), R.id.tx_title));
		return c;
	}

	private static void fillCar(AddCarInfoActivity car, String plate, String load, int driverRow) {
		((EditText) car.findViewById(R.id.edx_car_no)).setText(plate);
		((EditText) car.findViewById(R.id.edx_car_load)).setText(load);
		// A negative driverRow leaves the driver unpicked.
		if (driverRow >= 0) {
			car.findViewById(R.id.bt_selectDriver).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(driverRow);
		}
	}

	private static void assertSaveRefused(Activity screen, String toast) {
		// The toast record is reset first, so an earlier toast cannot satisfy the check.
		ShadowToast.reset();
		screen.findViewById(R.id.bt_save).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
	}

	private static <T extends Activity> T open(Class<T> type, JSONObject info) {
		// The JSON is passed as the info string extra, which opens the form on that record.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("info", info.toString());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** A backend reply (deal/car/...) as the app gets it */
	private static JSONObject reply(String call) throws Exception {
		// The call replaces getCarDetail in the app's own getCarDetailUrl, and the seeded user and
		// org ids are appended as parameters.
		URL url = new URL(ServerConfig.getCarDetailUrl.replace("getCarDetail", call) + "&user_id=2001&org_id=1001");
		// The whole body is read and decoded as UTF-8 before it is parsed; try-with-resources
		// closes the stream.
		try (InputStream in = url.openStream()) {
			return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		}
	}
}
