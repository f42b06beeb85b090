/*
 * Robolectric tests of the main car-list screen, each run after a fresh backend start and a login
 * as the seeded user. They cover paging with the more-data button, every search field and the date
 * filter, collapsing the extra fields, delete mode with its confirmation dialog, the menu key and
 * edit menu, row and button navigation, and exit. The helpers query, search, menu, editMenu and
 * row drive the UI, and carIds reads the result from main.carData. Most tests are therefore a
 * chain of clicks followed by assertions on car ids in list order.
 */
package com.vellarex.calf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.io.File;
import java.lang.ref.WeakReference;
import java.security.Permission;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;

/** The main screen (search, delete, exit), logged in as the seeded user. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/** The seeded org's 8 cars, newest first. */
	private static final List<String> PAGE1 = List.of("4008", "4007", "4006", "4005", "4004");
	/**
	 * The test server, kept so that tests can look its stored cars up directly with backend.car.
	 */
	private BackendServer backend;
	private MainActivity main;

	@Before
	public void logIn() {
		backend = TestSupport.backend();
		main = TestSupport.login();
	}

	@Test
	public void moreDataLoadsTheNextPageWithoutRepeats() {
		assertEquals(PAGE1, carIds());
		// The first page holds five ids, and the button is visible while more cars may follow.
		assertEquals(View.VISIBLE, main.moreDataButton.getVisibility());
		main.moreDataButton.performClick();
		// The button is hidden as soon as it is clicked, before the reply for page 2 arrives.
		assertEquals(View.GONE, main.moreDataButton.getVisibility());
		Waits.until("page 2", () -> main.carData.size() > 5);
		assertEquals(List.of("4008", "4007", "4006", "4005", "4004", "4003", "4002", "4001"), carIds());
		// page 2 held 3 cars: the last one
		assertEquals(View.GONE, main.moreDataButton.getVisibility());
		// The no-result warning stays hidden because the list is not empty.
		assertEquals(View.GONE, main.warnText.getVisibility());
	}

	@Test
	public void everySearchFieldFiltersTheList() {
		main.findViewById(R.id.chb_pull).performClick(); // expand
		assertEquals(View.VISIBLE, main.driverInput.getVisibility());
		// search sets one field, queries and clears the field again, so each result reflects that
		// field alone.
		assertEquals(List.of("4001"), search(R.id.edt_search_params_carno, "京A"));
		assertEquals(List.of("4008", "4001"), search(R.id.edt_search_params_driver, "张建国"));
		assertEquals(List.of("4005", "4001"), search(R.id.edt_search_params_unit_name, "北京华联商贸"));
		assertEquals(List.of("4008"), search(R.id.edt_search_params_goods_name, "钢材"));
		assertEquals(List.of("4005"), search(R.id.edt_search_params_car_type, "冷藏车"));
		assertEquals(List.of("4002"), search(R.id.edt_search_params_car_length, "13"));

		main.dateInput.performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at zero, so month 2 is March and the field reads 2024-03-12.
		picker.updateDate(2024, 2, 12);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2024-03-12", main.dateInput.getText().toString());
		assertEquals(List.of("4008"), query());
		// imbtn_delete empties the date field, and the next query returns the unfiltered first
		// page.
		main.findViewById(R.id.imbtn_delete).performClick();
		assertEquals("", main.dateInput.getText().toString());
		assertEquals(PAGE1, query());
		main.dateInput.performClick(); // the picker opens again after the date was cleared
		assertTrue(ShadowDialog.getLatestDialog() != picker && ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void collapsingClearsTheHiddenFieldsAndNoResultWarns() {
		main.findViewById(R.id.chb_pull).performClick(); // expand
		int[] hidden = { R.id.edt_search_params_driver, R.id.edt_search_params_unit_name,
				R.id.edt_search_params_goods_name, R.id.edt_search_params_car_type, R.id.edt_search_params_car_length };
		// Every extra field gets text, so the collapse can be shown to clear each one.
		for (int id : hidden) {
			((EditText) main.findViewById(id)).setText("x");
		}
		// The plate field stays visible when collapsed; its value matches no car.
		text(R.id.edt_search_params_carno).setText("无此车");
		main.findViewById(R.id.chb_pull).performClick(); // collapse
		for (int id : hidden) {
			assertEquals("", text(id).getText().toString());
			assertFalse(text(id).isShown());
		}
		assertTrue(text(R.id.edt_search_params_carno).isShown());
		// With the extra fields cleared only the plate filter applies and it matches nothing: the
		// list is empty, the warning shows and no more-data button is offered.
		assertEquals(List.of(), query());
		assertEquals(View.VISIBLE, main.warnText.getVisibility());
		assertEquals(View.GONE, main.moreDataButton.getVisibility());

		// delete mode cannot be turned on for an empty list
		menu(0);
		// Both the activity's flag and the adapter's flag must stay off.
		assertFalse(main.deleteMode);
		assertFalse(main.carAdapter.deleteMode);
		assertEquals(View.VISIBLE, main.warnText.getVisibility());
	}

	@Test
	public void deleteModeDeletesACarAfterConfirmation() {
		// Narrows the list to a single row, so row(0) is car 4001.
		assertEquals(List.of("4001"), search(R.id.edt_search_params_carno, "京A12345"));
		// Outside delete mode the row shows right_arrow; rowIcon reads the right-hand drawable of
		// the row button.
		assertEquals(R.drawable.right_arrow, rowIcon());
		rowButton().performClick(); // outside delete mode nothing asks
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Menu entry 0 turns delete mode on, which swaps the row icon to delete_btn.
		menu(0);
		assertTrue(main.carAdapter.deleteMode);
		assertEquals(R.drawable.delete_btn, rowIcon());
		rowButton().performClick();
		// The negative button cancels: the row stays listed and the server still has the car.
		dialogButton(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(List.of("4001"), carIds());
		assertNotNull(backend.car("4001"));

		rowButton().performClick();
		// The positive button sends the delete; the wait ends once the list is empty.
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		Waits.until("the delete reply", () -> main.carData.isEmpty());
		assertNull(backend.car("4001"));
		// Car 4002 still exists, so only the confirmed car was removed.
		assertNotNull(backend.car("4002"));
	}

	@Test
	public void photoRowWithoutLicenceUrlsStillShowsAndOpens() {
		main.carData.clear();
		// A reply row with only car_id and status, without any photo URL fields, is fed straight
		// into CarListCallback.
		new CarListCallback(main).onSuccess("{\"statusCode\":\"0000\",\"data\":[{\"car_id\":\"4999\",\"status\":\"1\"}]}");
		row(0).performClick();
		// Clicking the row still works and passes car_id 4999 to the started screen.
		assertEquals("4999", shadowOf(main).getNextStartedActivity().getStringExtra("car_id"));
	}

	@Test
	public void menuKeyOpensAddCarAndPasswordChange() {
		// Entry 1 starts AddCarInfoActivity with an empty info extra.
		menu(1);
		Intent add = shadowOf(main).getNextStartedActivity();
		assertEquals(AddCarInfoActivity.class.getName(), add.getComponent().getClassName());
		assertEquals("", add.getStringExtra("info"));

		// Entry 2 asks for the current password in a dialog whose view is an EditText.
		menu(2);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(ask).getView()).setText(TestSupport.PASSWORD);
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The wait ends when the server's check has answered and a screen has been started.
		Waits.until("the password check", () -> shadowOf(main).peekNextStartedActivity() != null);
		Intent pwd = shadowOf(main).getNextStartedActivity();
		assertEquals(UpdatePwdActivity.class.getName(), pwd.getComponent().getClassName());
		assertEquals(TestSupport.PASSWORD, pwd.getStringExtra("old_pwd"));
		// The change screen gets the typed old password and the logged-in user's id.
		assertEquals("2001", pwd.getStringExtra("user_id"));
	}

	@Test
	public void editMenuRefreshesAndLoadsTheCurrentPageAgain() {
		main.moreDataButton.performClick();
		// Page 2 is in once all eight cars are listed.
		Waits.until("page 2", () -> main.carData.size() == 8);
		editMenu(0); // refresh
		// Refresh goes back to the first page; the wait also requires the query button to be
		// enabled again, so the reply has been handled.
		Waits.until("page 1 again", () -> main.carData.size() == 5 && main.queryButton.isEnabled());
		assertEquals(PAGE1, carIds());
		editMenu(1); // load more: the current page again, without repeats
		// The progress view shows while the page loads and hides again when it is done.
		assertEquals(View.VISIBLE, main.moreDataProgress.getVisibility());
		Waits.until("the page", () -> main.moreDataProgress.getVisibility() == View.GONE);
		// Reloading the current page adds no duplicate rows.
		assertEquals(PAGE1, carIds());
	}

	@Test
	public void rowCensusAndEvidenceOpenTheirScreens() {
		// Row 1 is the second car in PAGE1 order, 4007; its screen also gets the user's org 1001
		// and user 2001.
		row(1).performClick();
		Intent evidence = shadowOf(main).getNextStartedActivity();
		assertEquals(UpdateCarEvidenceActivity.class.getName(), evidence.getComponent().getClassName());
		assertEquals("4007", evidence.getStringExtra("car_id"));
		assertEquals("1001", evidence.getStringExtra("org_id"));
		assertEquals("2001", evidence.getStringExtra("user_id"));

		main.findViewById(R.id.bt_census).performClick();
		TestSupport.next(main, CensusActivity.class);
		main.findViewById(R.id.btn_take_evidence).performClick();
		Intent take = shadowOf(main).getNextStartedActivity();
		assertEquals(AddCarEvidenceActivity.class.getName(), take.getComponent().getClassName());
		// The evidence button starts AddCarEvidenceActivity with an empty info extra.
		assertEquals("", take.getStringExtra("info"));
	}

	@Test
	public void exitClosesEveryScreenAndGatesThemAgain() throws Exception {
		main.findViewById(R.id.bt_census).performClick();
		CensusActivity census = TestSupport.next(main, CensusActivity.class);
		assertFalse(census.isFinishing());
		// A file in the external cache dir, created so the test can check that exit deletes it.
		File cached = new File(main.getExternalCacheDir(), "photo.jpg");
		assertTrue(cached.createNewFile());

		// Back on the main screen asks for confirmation instead of closing at once.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.are_sure_exit_sys), shadowOf(ask).getMessage().toString());
		SecurityManager before = System.getSecurityManager();
		// Filled in by the security manager below; it stays -1 if no exit was attempted.
		int[] exitStatus = { -1 };
		// Allows every permission but refuses System.exit, recording its status and throwing so
		// that the JVM running the tests keeps going.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exitStatus[0] = status;
				throw new SecurityException("exit trapped");
			}
		});
		try {
			ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		} catch (SecurityException e) {
			// System.exit(0) refused
		} finally {
			// The previous manager is put back in finally, even if the click throws something
			// else.
			System.setSecurityManager(before);
		}
		shadowOf(Looper.getMainLooper()).idle(); // the exit broadcast
		// Exit was attempted with status 0, and by then both screens, the login flag and the
		// cached file are gone.
		assertEquals(0, exitStatus[0]);
		assertTrue(main.isFinishing());
		assertTrue(census.isFinishing());
		assertFalse(ServerConfig.isLoggedIn);
		assertFalse(cached.exists());

		// without a login the gated screens send the user back
		assertGated(MainActivity.class, LoginActivity.class);
		// This screen sends the user back to SplashActivity, not to LoginActivity.
		assertGated(AddCarEvidenceActivity.class, SplashActivity.class);
	}

	private static void assertGated(Class<? extends Activity> screen, Class<? extends Activity> back) {
		// Builds and fully sets up the screen with no login; a gated screen must finish itself and
		// start the given screen.
		Activity a = Robolectric.buildActivity(screen).setup().get();
		assertTrue(a.isFinishing());
		assertEquals(back.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	private EditText text(int id) {
		return (EditText) main.findViewById(id);
	}

	private List<String> carIds() {
		List<String> ids = new ArrayList<>();
		for (Object car : main.carData) {
			// Each row in carData is a HashMap; its car_id is read in list order.
			ids.add((String) ((HashMap) car).get("car_id"));
		}
		return ids;
	}

	/** Presses the query button, which stays disabled until the reply is in. */
	private List<String> query() {
		main.queryButton.performClick();
		// Checked right after the click, so it proves the button is disabled while the request is
		// out; the wait ends once it is enabled again.
		assertFalse(main.queryButton.isEnabled());
		Waits.until("the car list reply", main.queryButton::isEnabled);
		return carIds();
	}

	private List<String> search(int field, String value) {
		text(field).setText(value);
		List<String> ids = query();
		// Cleared after the query, so the next search runs with only its own field set.
		text(field).setText("");
		return ids;
	}

	/** Opens the main menu with the MENU key and clicks its entry. */
	private void menu(int entry) {
		// The popup is taken as the latest popup window the application created.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView items = (ListView) popup.getContentView();
		// The row clicked must be the main_menu string at that index, so entries are addressed by
		// their position in R.array.main_menu.
		assertEquals(main.getResources().getStringArray(R.array.main_menu)[entry],
				items.getAdapter().getItem(entry));
		items.performItemClick(null, entry, entry);
		// Clicking an entry must also close the popup.
		assertFalse(popup.isShowing());
	}

	/** Opens the edit menu (CarEditDialog) under btn_edit and clicks its entry. */
	private void editMenu(int entry) {
		View edit = main.findViewById(R.id.btn_edit);
		edit.performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// mAnchor is the PopupWindow's weak reference to its anchor view, read by reflection to
		// prove the popup opens under btn_edit.
		assertSame(edit, ((WeakReference<?>) ReflectionHelpers.getField(popup, "mAnchor")).get());
		((ListView) popup.getContentView()).performItemClick(null, entry, entry);
	}

	private View row(int position) {
		// Runs pending looper work so the ListView has child views; getChildAt counts only the
		// rows laid out, from the first one shown.
		shadowOf(Looper.getMainLooper()).idle(); // lays the list out
		return main.carList.getChildAt(position);
	}

	private Button rowButton() {
		return (Button) row(0).findViewById(R.id.btn_enter_delete);
	}

	private int rowIcon() {
		// Index 2 of getCompoundDrawables is the right-hand drawable (the order is left, top,
		// right, bottom).
		return shadowOf(rowButton().getCompoundDrawables()[2]).getCreatedFromResId();
	}

	private static void dialogButton(int which) {
		// Clicks on the latest alert dialog, then runs the looper so the work posted by the click
		// is done before the test goes on.
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
