/*
 * Covers the task detail screen from both sides of a task. The screen shows the comment count, the
 * pay type and the status tip, and offers dial and message buttons. Each action is a middle button
 * whose view id is the action's number (2 to 5); tapping one and confirming sends it to the server
 * and moves the task to a new state. The last test checks, over a table of cases, which middle
 * buttons appear for each pay way, state, side and remaining time.
 */
package com.wellebex.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.wellebex.Support;
import com.wellebex.dataitem.BrowseItem;
import com.wellebex.dataitem.TaskInfo;
import com.wellebex.dataitem.UserInfo;
import com.wellebex.tool.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TaskDetailActivityTest {
	/** Taps the button, confirms its dialog and returns the toast of the reply. */
	static String confirm(TaskDetailActivity detail, int id) throws Exception {
		detail.findViewById(id).performClick();
		return Support.confirmForToast();
	}

	@Test
	public void showsRepliesCallsMessagesAndClosesACashDeal() throws Exception {
		Support.fresh();
		String me = Support.register("fangyi1", "abc123", "13000000005");
		String other = Support.register("fanger2", "abc123", "13000000006");
		// A cash task (pay way "0") that the other user takes and comments on gives the detail
		// screen one comment, the cash pay type and the face-to-face status.
		String task = Support.publish(me, "搬家", "100", "0", 5, 0);
		Support.take(task, other, me);
		Support.callAs(other, "m_add.do", "r=c&descr=明天到&taskid=" + task + "&puserid=" + other);
		final TaskDetailActivity detail = Support.openMyTask("fangyi1");

		final TextView looks = (TextView) detail.findViewById(R.id.detail_item_looks);
		Support.waitFor(() -> "1条留言".equals(looks.getText().toString()));
		assertEquals("本任务现金支付", ((TextView) detail.findViewById(R.id.taskdetail_paytype)).getText().toString());
		assertEquals("达成协议，待您当面交易", ((TextView) detail.findViewById(R.id.detail_item_paymoneytip)).getText().toString());

		detail.findViewById(R.id.task_detail_tel).performClick();
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dial intent carries the phone number of the user who accepted the task, not that of
		// the user viewing it.
		assertEquals("tel:13000000006", dial.getDataString());
		detail.findViewById(R.id.task_detail_message).performClick();
		Intent message = shadowOf(detail).getNextStartedActivity();
		Support.assertStarted(AnsweTaskActivity.class, message);
		assertEquals(Integer.parseInt(task), ((BrowseItem) message.getSerializableExtra("browse")).getId());

		Button done = (Button) detail.findViewById(4);
		assertEquals("任务当面交易完成", done.getText().toString());
		// Button 4 closes a cash deal: the screen finishes and the server moves the task to state
		// "3".
		assertEquals("任务提交成功", confirm(detail, 4));
		assertTrue(detail.isFinishing());
		assertEquals("3", Support.taskState(task));
	}

	@Test
	public void cancelAndRefusingTheWorkReachTheServer() throws Exception {
		Support.fresh();
		String me = Support.register("fangsan", "abc123", "13000000007");
		String other = Support.register("fangsi4", "abc123", "13000000008");
		String open = Support.publish(me, "遛狗", "15", "0", 5, 0);
		// Cancelling an open task through button 3 moves it to state "4".
		assertEquals("本任务已经取消了", confirm(Support.openMyTask("fangsan"), 3));
		assertEquals("4", Support.taskState(open));

		String paid = Support.publish(me, "代购", "60", "1", 5, 0);
		Support.take(paid, other, me);
		Support.call("m_add.do", "r=ali&out_trade_no=" + paid + "&total_fee=60&trade_status=1&id=" + me);
		TaskDetailActivity detail = Support.openMyTask("fangsan");
		// Once an online task is taken and paid, button 5 refuses the work, and the server moves
		// the task to state "5".
		assertEquals("验收未通过", ((Button) detail.findViewById(5)).getText().toString());
		assertEquals("操作成功", confirm(detail, 5));
		assertEquals("5", Support.taskState(paid));
	}

	@Test
	public void aRefusedCheckLeavesTheScreenOpen() throws Exception {
		Support.fresh();
		String me = Support.register("fangwu5", "abc123", "13000000009");
		String other = Support.register("fangliu", "abc123", "13000000010");
		String task = Support.publish(me, "取件", "20", "0", 5, 0);
		Support.take(task, other, me);
		// The screen is built before the server closes the task with or_state 1. The task is
		// therefore already finished when button 4 is tapped, the reply reports failure, and the
		// screen must stay open.
		ActivityController<TaskDetailActivity> detail = Robolectric.buildActivity(TaskDetailActivity.class, Support.myTask("fangwu5")).setup();
		assertEquals("1", Support.call("m_add.do", "r=finish&taskid=" + task + "&or_state=1"));
		assertEquals("任务提交失败", confirm(detail.get(), 4));

		Support.callAs(other, "m_add.do", "r=c&descr=已取到&taskid=" + task + "&puserid=" + other);
		// A pause and resume must reload the comments, so the comment posted meanwhile shows up as
		// a count of one.
		detail.pause().resume();
		final TextView looks = (TextView) detail.get().findViewById(R.id.detail_item_looks);
		Support.waitFor(() -> "1条留言".equals(looks.getText().toString()));
		assertFalse(detail.get().isFinishing());
	}

	@Test
	public void buttonsFollowThePayWayTheStateAndTheSide() throws Exception {
		Support.fresh();
		// The viewing user is "1". The accepting user is always set to the other side, so the
		// third column alone decides whether the viewer published the task.
		UserInfo me = new UserInfo();
		me.setUserid("1");
		((WeiApplication) RuntimeEnvironment.getApplication()).setUserData(me);
		// pay way, state, publisher, time left, then the middle buttons' texts ("" when hidden)
		String[][] cases = {
			{ "0", "0", "1", "1天", "取消任务", "" },
			{ "0", "1", "1", "1天", "任务当面交易完成", "" },
			{ "1", "1", "1", "1天", "协议已达成请用支付宝付款", "" },
			{ "1", "2", "1", "1天", "验收通过", "验收未通过" },
			{ "1", "1", "2", "1天", "等待对方付款", "" },
			{ "1", "2", "2", "1天", "对方已经付款请按时完成任务吧^_^", "" },
			{ "0", "4", "1", "1天", "", "" },
			{ "1", "2", "1", Constant.STimeOver, "", "" },
		};
		for (String[] c : cases) {
			TaskInfo task = new TaskInfo();
			task.setTasklid("9");
			task.setPayway(c[0]);
			task.setTaskstatus(c[1]);
			task.setTaskprovideruserid(c[2]);
			// With "1" as the publisher the viewer sees the publisher's buttons; with "2" the
			// viewer is the one who accepted the task.
			task.setTaskacuserid("1".equals(c[2]) ? "2" : "1");
			task.setLefttime(c[3]);
			Intent intent = new Intent().putExtra("taskflag", task);
			TaskDetailActivity detail = Robolectric.buildActivity(TaskDetailActivity.class, intent).setup().get();
			assertEquals(c[4], shown(detail, R.id.task_detail_midbtn, 2, 3, 4));
			assertEquals(c[5], shown(detail, R.id.task_detail_midbtn2, 5));
		}
	}

	/** The text of the first of these buttons found, or "" when it is hidden; the screen gives a middle button the id of its action. */
	private static String shown(TaskDetailActivity detail, int... ids) {
		for (int id : ids) {
			View button = detail.findViewById(id);
			if (button != null) {
				return button.getVisibility() != View.VISIBLE ? "" : ((Button) button).getText().toString();
			}
		}
		return "";
	}
}
