/*
 * Robolectric tests for the goods list, the goods form and the census screen, each run against a
 * fresh test backend and a logged-in main screen. The helpers reach the goods list through the
 * evidence screen, submit forms and hand their results back as the system would, type into fields,
 * drag the list with paced touch events, and pick dates in the platform dialog. Assertions compare
 * what the screens show with the backend's goods counts and with sums worked out from its seeded
 * notes.
 */
package com.vellarex.calf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.vellarex.calf.model.ExtendedInfo;
import com.vellarex.calf.util.DateUtils;

import java.time.Duration;
import java.util.Calendar;
import java.util.HashMap;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GoodsAndCensusTest {

	/** The main list's first row (car 4008, which has goods) -> evidence screen -> btn_add -> goods list. */
	private static GoodsListActivity goodsList() {
		MainActivity main = TestSupport.login();
		main.carList.getChildAt(0).performClick();
		UpdateCarEvidenceActivity evidence = TestSupport.next(main, UpdateCarEvidenceActivity.class);
		// The button switches to the goods-list label only after the car's detail has loaded, so
		// waiting on it avoids clicking too early.
		Waits.until("the car detail", () -> "货物列表".equals(evidence.addButton.getText().toString()));
		evidence.findViewById(R.id.btn_add).performClick();
		GoodsListActivity list = TestSupport.next(evidence, GoodsListActivity.class);
		// The first page holds ten rows, and the wait ends once all ten are present.
		Waits.until("the first goods page", () -> list.goods.size() == 10);
		return list;
	}

	/** Submits the form and hands its result back to the list, as the system would. */
	private static void save(GoodsListActivity list, AddGoodsActivity form) {
		form.findViewById(R.id.btn_sumbit).performClick();
		// The form finishes itself when the backend replies, so isFinishing marks the arrival of
		// the reply.
		Waits.until("the save reply", form::isFinishing);
		assertEquals(100, shadowOf(form).getResultCode());
		// Robolectric does not pass results between activities on its own, so the form's result
		// intent is handed to the list directly; the looper then runs the list's posted work.
		shadowOf(list).receiveResult(form.getIntent(), 100, shadowOf(form).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void type(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** A finger drawn from fromY to toY over the view, slowly enough not to fling. */
	private static void drag(View v, float fromY, float toY) {
		// Every event carries this down time, as all events of one gesture must.
		long down = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		// Ten MOVE events in equal steps, 30 ms apart; from 400 to 20 each step is 38 px, giving
		// 362, 324 and so on down to 20.
		for (int i = 1; i <= 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
			v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 50,
					fromY + (toY - fromY) * i / 10, 0));
		}
		// The 300 ms pause without movement before ACTION_UP lets the tracked velocity drop.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 50, toY, 0));
		// One idle second lets the scroll settle and any posted callbacks run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void addedAndEditedGoodsGoToTheTopOfTheList() {
		BackendServer backend = TestSupport.backend();
		GoodsListActivity list = goodsList();
		list.findViewById(R.id.btn_add_goods).performClick();
		AddGoodsActivity add = TestSupport.next(list, AddGoodsActivity.class);
		type(add, R.id.edt_goods_name, "砂石");
		type(add, R.id.edt_load_address, "河北三河");
		type(add, R.id.edt_unload_address, "北京通州");
		type(add, R.id.edt_income, "3000");
		type(add, R.id.edt_expend, "1200");
		((Spinner) add.findViewById(R.id.sp_unit)).setSelection(2);
		save(list, add);
		// The car had 12 goods, so the add makes 13 on the backend, while the list grows from 10
		// to 11 rows with the new row first.
		assertEquals(13, backend.goodsCount("4008"));
		assertEquals(11, list.goods.size());
		ExtendedInfo added = (ExtendedInfo) list.goods.get(0);
		assertEquals("5102", added.getOrderId());
		// The update time is a 14-character string, and the later compareTo check depends on such
		// strings sorting in time order.
		assertEquals(14, added.getUpdateTime().length());
		View top = list.goodsListView.getChildAt(0);
		assertEquals("砂石", text(top, R.id.tv_goods_name));
		assertEquals("河北三河", text(top, R.id.tv_departure));

		// Row 2 (煤炭, 5011) opens filled in; the edited record moves to the top.
		list.goodsListView.getChildAt(2).performClick();
		AddGoodsActivity edit = TestSupport.next(list, AddGoodsActivity.class);
		assertEquals("煤炭", ((EditText) edit.findViewById(R.id.edt_goods_name)).getText().toString());
		assertEquals("4500", ((EditText) edit.findViewById(R.id.edt_income)).getText().toString());
		type(edit, R.id.edt_income, "4600");
		save(list, edit);
		// An edit replaces the record, so the backend stays at 13 and the list stays at 11.
		assertEquals(13, backend.goodsCount("4008"));
		assertEquals(11, list.goods.size());
		ExtendedInfo edited = (ExtendedInfo) list.goods.get(0);
		assertEquals("5011", edited.getOrderId());
		// getEmail returns the edited income, 4600.
		assertEquals("4600", edited.getEmail());
		assertTrue(edited.getUpdateTime().compareTo(added.getUpdateTime()) > 0);
		assertEquals("煤炭", text(list.goodsListView.getChildAt(0), R.id.tv_goods_name));

		// The added record opens with its unit (方) selected again.
		list.goodsListView.getChildAt(1).performClick();
		// The edit moved 煤炭 to row 0, pushing the added record from row 0 to row 1.
		AddGoodsActivity again = TestSupport.next(list, AddGoodsActivity.class);
		assertEquals("方", ((Spinner) again.findViewById(R.id.sp_unit)).getSelectedItem());
	}

	@Test
	public void goodsListPagesByBeforeDtReloadsAndDeletes() {
		BackendServer backend = TestSupport.backend();
		GoodsListActivity list = goodsList();
		View top = list.goodsListView.getChildAt(0);
		assertEquals("日用百货", text(top, R.id.tv_goods_name));
		assertEquals("北京顺义", text(top, R.id.tv_departure));
		assertEquals("北京丰台", text(top, R.id.tv_destination));
		// The top row holds the newest goods, with the time shown to the minute.
		assertEquals("2024-03-23 09:00", text(top, R.id.tv_update_time));

		// Scrolled to the last row (5003): the goods updated before it follow.
		for (int i = 0; i < 5 && list.goods.size() == 10; i++)
			drag(list.goodsListView, 400, 20);
		// The drags stop as soon as the list grows; the two older goods, 5002 and 5001, are then
		// appended after 5003, making 12.
		Waits.until("the older goods", () -> list.goods.size() == 12);
		assertEquals("5002", ((ExtendedInfo) list.goods.get(10)).getOrderId());
		assertEquals("5001", ((ExtendedInfo) list.goods.get(11)).getOrderId());

		// A pull at the top reloads the newest page.
		list.goodsListView.setSelection(0);
		// Idling lets the new selection be laid out, so the first row is at the top before the
		// pull starts.
		shadowOf(Looper.getMainLooper()).idle();
		// A 380 px downward drag from the top reloads only the newest page, bringing the list back
		// to 10 rows.
		drag(list.goodsListView, 20, 400);
		Waits.until("the reload", () -> list.goods.size() == 10);

		// The delete button of row 1 (5011) removes it on the backend, then from the list.
		list.goodsListView.getChildAt(1).findViewById(R.id.btn_delete).performClick();
		// The row disappears only after the backend replies: 10 rows become 9, 12 backend goods
		// become 11, and 5010 moves up to row 1.
		Waits.until("the delete reply", () -> list.goods.size() == 9);
		assertEquals(11, backend.goodsCount("4008"));
		assertEquals("5010", ((ExtendedInfo) list.goods.get(1)).getOrderId());
	}

	@Test
	public void addGoodsRefusesFractionsLongRemarksAndAMissingCar() {
		BackendServer backend = TestSupport.backend();
		TestSupport.login();
		// The intent has no car_id yet, which is the missing-car case.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddGoodsActivity.class);
		AddGoodsActivity noCar = Robolectric.buildActivity(AddGoodsActivity.class, intent).setup().get();
		// The dialog count taken before the tap shows that the missing-car check opens no progress
		// dialog.
		int dialogs = ShadowDialog.getShownDialogs().size();
		noCar.findViewById(R.id.btn_sumbit).performClick();
		assertEquals("未能关联到车辆信息，请重新登录应用后操作", ShadowToast.getTextOfLatestToast());
		assertEquals("no progress dialog: nothing sent", dialogs, ShadowDialog.getShownDialogs().size());

		// A car without goods: back asks first.
		intent.putExtra("car_id", "4008");
		AddGoodsActivity add = Robolectric.buildActivity(AddGoodsActivity.class, intent).setup().get();
		add.findViewById(R.id.btn_back).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您还没为该车辆添加货物信息，确认退出吗？", shadowOf(ask).getMessage().toString());
		// The negative button leaves the form open.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertFalse(add.isFinishing());

		// Each case sets all three fields so that only one is invalid: a decimal income, an
		// expense in exponent form, or a 501-character remark, each paired with its expected
		// toast.
		String[][] refused = { { "12.5", "", "", "收入未正确填写" }, { "", "1e3", "", "支出未正确填写" },
				{ "", "", "长".repeat(501), "备注信息不能超过500字" } };
		for (String[] r : refused) {
			type(add, R.id.edt_income, r[0]);
			type(add, R.id.edt_expend, r[1]);
			type(add, R.id.edt_remark, r[2]);
			add.findViewById(R.id.btn_sumbit).performClick();
			assertEquals(r[3], ShadowToast.getTextOfLatestToast());
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The backend still has 12 goods after idling, so none of the refused submits reached it.
		assertEquals(12, backend.goodsCount("4008"));

		// Exactly 500 characters is accepted; income and expense are still empty from the last
		// case, and this submit saves, bringing the count to 13.
		type(add, R.id.edt_remark, "长".repeat(500));
		add.findViewById(R.id.btn_sumbit).performClick();
		Waits.until("the save reply", add::isFinishing);
		assertEquals(13, backend.goodsCount("4008"));
	}

	private static void pickDate(CensusActivity census, int viewId, int year, int month, int day) {
		census.findViewById(viewId).performClick();
		// The latest dialog is the date picker opened by the click.
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months are zero-based here, so 2 means March.
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void query(CensusActivity census) {
		census.queryButton.performClick();
		// The button is disabled while the request runs and enabled again on the reply, and the
		// wait uses that as its signal.
		assertFalse(census.queryButton.isEnabled());
		Waits.until("the census reply", census.queryButton::isEnabled);
	}

	@Test
	public void censusSumsTheChosenRangeAndColoursTheProfit() {
		TestSupport.backend();
		MainActivity main = TestSupport.login();
		main.findViewById(R.id.bt_census).performClick();
		CensusActivity census = TestSupport.next(main, CensusActivity.class);
		Calendar monthAgo = Calendar.getInstance();
		// The default start is 30 days before today, formatted with the same DateUtils call the
		// screen uses.
		monthAgo.add(Calendar.DAY_OF_MONTH, -30);
		View screen = census.getWindow().getDecorView();
		assertEquals(DateUtils.formatDate(monthAgo.getTime(), DateUtils.dateFormat), text(screen, R.id.tv_start_date));
		Waits.until("the default census", census.queryButton::isEnabled);
		// With the default range, the profit reads 0元.
		assertEquals("0元", census.profitView.getText().toString());

		// 2024-03-16 holds one loss: 化肥 1900 in, 2000 out.
		pickDate(census, R.id.tv_start_date, 2024, 2, 16);
		pickDate(census, R.id.tv_end_date, 2024, 2, 16);
		assertEquals("2024-03-16", text(screen, R.id.tv_end_date));
		query(census);
		// 1900 minus 2000 gives -100元, shown in red as a loss.
		assertEquals("-100元", census.profitView.getText().toString());
		assertEquals(Color.RED, census.profitView.getCurrentTextColor());
		assertEquals(1, census.deals.size());
		HashMap row = (HashMap) census.deals.get(0);
		assertEquals("京H89012", row.get("car_no"));
		assertEquals("2024-03-16 09:00", row.get("create_datetime"));

		// March 2024: car 4008's twelve notes (the other org's are not summed).
		pickDate(census, R.id.tv_start_date, 2024, 2, 1);
		// Month 2, day 31 is 31 March, which closes the range over the whole month.
		pickDate(census, R.id.tv_end_date, 2024, 2, 31);
		query(census);
		assertEquals("31800元", census.incomeView.getText().toString());
		assertEquals("16000元", census.expendView.getText().toString());
		// 31800 minus 16000 leaves 15800元, shown in green as a gain.
		assertEquals("15800元", census.profitView.getText().toString());
		assertEquals(Color.GREEN, census.profitView.getCurrentTextColor());
		// Twelve deal rows, one for each of car 4008's March notes.
		assertEquals(12, census.deals.size());
	}
}
