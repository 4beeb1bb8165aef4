/*
 * Covers the main screen's two lists: tasks the user published and tasks the user accepted. Each
 * row shows a status tip, and tapping a row opens the task detail screen. The bottom buttons open
 * the publish and browse screens. A shared notice view shows each tab's empty-list text, and no
 * progress dialog may be left up when the tab is switched before the server replies.
 */
package com.wellebex.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.Support;
import com.wellebex.dataitem.TaskInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Builds a fresh row view from the list's adapter, with no view to reuse, and reads its status
	 * tip. The row must exist in the adapter.
	 */
	private static String tip(ListView list, int row) {
		View view = list.getAdapter().getView(row, null, list);
		return ((TextView) view.findViewById(R.id.detail_item_paymoneytip)).getText().toString();
	}

	@Test
	public void switchingTabsBeforeTheRepliesLeavesNoDialogUp() throws Exception {
		Support.fresh();
		Support.register("zhousan", "abc123", "13200000003");
		Intent login = Support.login("zhousan", "abc123");
		MainActivity[] opened = new MainActivity[1];
		// Server replies are held back while the screen opens and switches to tab two. Both lists
		// are therefore still loading when the tab changes, and any dialogs opened for them must
		// all be closed once the replies arrive.
		Support.holdingReplies(() -> {
			opened[0] = Robolectric.buildActivity(MainActivity.class, login).setup().get();
			opened[0].findViewById(R.id.tab_bar_tab2).performClick();
		});
		final TextView notice = (TextView) opened[0].findViewById(R.id.main_notinetx);
		Support.waitFor(() -> "您当前没有接受过任务!".equals(notice.getText().toString()));
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog.isShowing());
		}
	}

	@Test
	public void listsMyPublishedAndAcceptedTasksAndOpensThem() throws Exception {
		Support.fresh();
		String me = Support.register("zhouyi1", "abc123", "13200000001");
		String other = Support.register("zhouer2", "abc123", "13200000002");
		// Sets up three tasks. The user publishes one that stays open and one that the "qx" call
		// cancels, and accepts one published by the other user. The published list therefore holds
		// two rows, open first then cancelled, and the accepted list holds one row.
		Support.publish(me, "open", "10", "0", 2, 0);
		String cancelled = Support.publish(me, "gone", "12", "1", 2, 0);
		Support.call("m_add.do", "r=qx&taskid=" + cancelled + "&puserid=" + me);
		String taken = Support.publish(other, "theirs", "8", "0", 2, 0);
		Support.take(taken, me, other);

		final MainActivity main = Robolectric.buildActivity(MainActivity.class, Support.login("zhouyi1", "abc123")).setup().get();
		final ListView published = (ListView) main.findViewById(R.id.tab_contentlist1);
		Support.waitFor(() -> main.mylist.size() == 2);
		assertEquals("悬赏中", tip(published, 0));
		assertEquals("您已取消任务", tip(published, 1));

		// Switching to the second tab must show the accepted list and hide the published one.
		main.findViewById(R.id.tab_bar_tab2).performClick();
		final ListView accepted = (ListView) main.findViewById(R.id.tab_contentlist2);
		Support.waitFor(() -> main.myAcclist.size() == 1);
		assertEquals(View.VISIBLE, accepted.getVisibility());
		assertEquals(View.GONE, published.getVisibility());
		assertEquals("达成协议，待您当面交易", tip(accepted, 0));

		ListAdapter rows = accepted.getAdapter();
		// Tapping the accepted row must pass that task to TaskDetailActivity as a TaskInfo under
		// "taskflag".
		accepted.performItemClick(rows.getView(0, null, accepted), 0, 0);
		Intent detail = Support.next(main);
		Support.assertStarted(TaskDetailActivity.class, detail);
		assertEquals(taken, ((TaskInfo) detail.getParcelableExtra("taskflag")).getTasklid());

		main.findViewById(R.id.down_bt2).performClick();
		Support.assertStarted(PublistActivity.class, Support.next(main));
		main.findViewById(R.id.down_bt3).performClick();
		Support.assertStarted(BrowseActivity.class, Support.next(main));
	}

	@Test
	public void emptyListsShowTheNotice() throws Exception {
		Support.fresh();
		Support.register("zhousan", "abc123", "13200000003");
		final MainActivity main = Robolectric.buildActivity(MainActivity.class, Support.login("zhousan", "abc123")).setup().get();
		final TextView notice = (TextView) main.findViewById(R.id.main_notinetx);
		Support.waitFor(() -> notice.getVisibility() == View.VISIBLE);
		assertEquals("您当前没有发布任务!", notice.getText().toString());
		main.findViewById(R.id.tab_bar_tab2).performClick();
		Support.waitFor(() -> notice.getVisibility() == View.VISIBLE);
		assertEquals("您当前没有接受过任务!", notice.getText().toString());
	}
}
