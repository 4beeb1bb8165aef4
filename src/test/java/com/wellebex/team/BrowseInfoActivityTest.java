/*
 * Drives the task info screen that the nearby list opens, with a BrowseItem from browse() as its
 * only input. The first test checks the pay-way label, the device and task markers on the map,
 * that the replies button hands on the task id, and that a task can be accepted once but not
 * twice. The second opens the screen with no task. The third checks that an accept delivered to a
 * stopped main screen refreshes its accepted list.
 */
package com.wellebex.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.wellebex.Support;
import com.wellebex.dataitem.BrowseItem;
import com.wellebex.tool.CommTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BrowseInfoActivityTest {
	/** The task as the nearby list hands it on. */
	static Intent browse(String id, String puserid) {
		// The id must be numeric because setId takes an int, so a non-numeric id throws
		// NumberFormatException here. The task point 30.7332, 120.7743 is what the task marker
		// must hold, 30733200 in E6 units.
		BrowseItem item = new BrowseItem();
		item.setId(Integer.parseInt(id));
		item.setProviderid(puserid);
		item.setItemTitle("买票");
		item.setItemContent("两张电影票");
		item.setItemPayway("1");
		item.setItemPrice("25");
		item.setItemStoptime("1天23小时59分");
		item.setLatitudeOffset(30.7332);
		item.setLongitudeOffset(120.7743);
		return new Intent(RuntimeEnvironment.getApplication(), BrowseInfoActivity.class).putExtra("browse", item);
	}

	/** Accepts on the task info screen and returns it; the toast tells the reply. */
	private static BrowseInfoActivity accept(Intent intent) throws Exception {
		// A new screen is built on every call, so the same task can be accepted twice. The warning
		// dialog must show the expected message before it is confirmed, and the toast with the
		// server's reply is left for the caller to read.
		BrowseInfoActivity info = Robolectric.buildActivity(BrowseInfoActivity.class, intent).setup().get();
		info.findViewById(R.id.project_btn_acctask).performClick();
		assertEquals("温馨提示 任务接受后不能更改，请谨慎对待！", Support.dialogMessage());
		Support.confirmForToast();
		return info;
	}

	@Test
	public void showsTheTaskOnTheMapAndAcceptsItOnce() throws Exception {
		Support.fresh();
		String other = Support.register("heyi001", "abc123", "13000000001");
		String task = Support.publish(other, "买票", "25", "1", 48, 0.001);
		Support.register("heer002", "abc123", "13000000002");
		Support.login("heer002", "abc123");
		// The device fix 30.7356, 120.7697 lies north-west of the task point, so the map centre
		// can be told apart from both markers.
		CommTool.getInstance().setJindu("120.7697");
		CommTool.getInstance().setLocation(Support.fix(30.7356, 120.7697));

		final BrowseInfoActivity info = Robolectric.buildActivity(BrowseInfoActivity.class, browse(task, other)).setup().get();
		assertEquals("支付宝付款", ((TextView) info.findViewById(R.id.item_pway)).getText().toString());
		final MapView map = (MapView) info.findViewById(R.id.browse_map);
		// The markers are added after setup returns. The test therefore waits until the first
		// overlay holds one item and the centre has moved off the task's latitude.
		Support.waitFor(() -> ((ItemizedOverlay<?>) map.getOverlays().get(0)).size() == 1);
		Support.waitFor(() -> map.getMapCenter().getLatitudeE6() != 30733200);
		assertEquals(2, map.getOverlays().size());
		assertEquals(30733200, ((ItemizedOverlay<?>) map.getOverlays().get(1)).getItem(0).getPoint().getLatitudeE6());
		assertTrue(map.getMapCenter().getLongitudeE6() > 120769700);

		info.findViewById(R.id.btn_provide).performClick();
		Intent replies = Support.next(info);
		Support.assertStarted(AnswerTaskListActivity.class, replies);
		assertEquals(task, replies.getStringExtra("id"));

		// The first accept returns the user to the main screen on tab "2" and leaves the task in
		// server state "1". The repeated accept below, on a task already in that state, gets the
		// failure toast.
		Intent main = Support.next(accept(browse(task, other)));
		assertEquals("接受任务成功", ShadowToast.getTextOfLatestToast());
		Support.assertStarted(MainActivity.class, main);
		assertEquals("2", main.getStringExtra("tabindex"));
		assertEquals("1", Support.taskState(task));
		accept(browse(task, other));
		assertEquals("接受任务失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void opensWithoutATaskAndItsButtonsDoNothing() throws Exception {
		Support.fresh();
		// The screen is opened with no extra, so it has no task. idle() runs any posted work
		// before the test checks that no screen was started and no dialog was shown.
		BrowseInfoActivity info = Robolectric.buildActivity(BrowseInfoActivity.class).setup().get();
		info.findViewById(R.id.btn_provide).performClick();
		info.findViewById(R.id.project_btn_acctask).performClick();
		Support.idle();
		assertNull(shadowOf(info).getNextStartedActivity());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void theMainScreenUnderneathShowsTheAcceptedTask() throws Exception {
		Support.fresh();
		String other = Support.register("heyi003", "abc123", "13000000003");
		String task = Support.publish(other, "买票", "25", "0", 48, 0.001);
		Support.register("heer004", "abc123", "13000000004");
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, Support.login("heer004", "abc123")).setup();
		final View notice = main.get().findViewById(R.id.main_notinetx);
		Support.waitFor(() -> notice.getVisibility() == View.VISIBLE);
		// The main screen is stopped so that it sits underneath, as it would while the info screen
		// is in front.
		main.pause().stop();

		Intent back = Support.next(accept(browse(task, other)));
		// The intent from the accept is delivered to the stopped screen, which is then brought
		// back to the front. Its accepted list must reload to one row and no dialog may be left
		// showing.
		main.newIntent(back).restart().start().resume();
		final ListView accepted = (ListView) main.get().findViewById(R.id.tab_contentlist2);
		Support.waitFor(() -> accepted.getAdapter().getCount() == 1);
		assertEquals(View.VISIBLE, accepted.getVisibility());
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog.isShowing());
		}
	}
}
