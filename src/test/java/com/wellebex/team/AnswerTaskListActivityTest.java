/*
 * Tests a task's reply list and reply screen. The first test logs in, sees the empty-list tip, and
 * posts a reply through AnsweTaskActivity. It then checks that the list shows the reply once the
 * list screen resumes. The second posts without a login, checks that the refusal shows as a toast,
 * and checks that the list screen still loads afterwards.
 */
package com.wellebex.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.Support;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AnswerTaskListActivityTest {
	@Test
	public void listsTheRepliesAndPostsOne() throws Exception {
		Support.fresh();
		String other = Support.register("tangyi1", "abc123", "13000000003");
		String task = Support.publish(other, "修电脑", "40", "0", 5, 0);
		Support.register("tanger2", "abc123", "13000000004");
		// Logging in sets the app's session; the intent it returns is not used.
		Support.login("tanger2", "abc123");

		ActivityController<AnswerTaskListActivity> controller = Robolectric.buildActivity(AnswerTaskListActivity.class,
				BrowseInfoActivityTest.browse(task, other)).setup();
		final AnswerTaskListActivity list = controller.get();
		final View tip = list.findViewById(R.id.anwse_list_tv);
		// The tip appears once the server has answered with no replies.
		Support.waitFor(() -> tip.getVisibility() == View.VISIBLE);

		list.findViewById(R.id.zhuce_btzhuce2).performClick();
		AnsweTaskActivity answer = Support.open(list, AnsweTaskActivity.class);
		answer.findViewById(R.id.btn_confirm).performClick();
		// An empty message is refused at once with a toast, without waiting for the network.
		assertEquals("请输入正确的应答信息!", ShadowToast.getTextOfLatestToast());
		((EditText) answer.findViewById(R.id.edit_message)).setText("我会修");
		answer.findViewById(R.id.btn_confirm).performClick();
		Support.waitFor(() -> "信息发布成功！！".equals(Support.dialogMessage()));
		// Confirming the success dialog finishes the reply screen.
		Support.answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(answer.isFinishing());

		// Pausing and resuming the list screen makes it load the replies again, now including the
		// new one.
		controller.pause().resume();
		final ListView replies = (ListView) list.findViewById(R.id.task_detail_listid2);
		Support.waitFor(() -> replies.getAdapter().getCount() == 1);
		assertEquals(View.GONE, tip.getVisibility());
		// The row comes from CommentAdaptor, whose description view holds the reply's text.
		View row = replies.getAdapter().getView(0, null, replies);
		assertEquals("我会修", ((TextView) row.findViewById(R.id.comment_item_des)).getText().toString());
	}

	@Test
	public void aRefusedReplyIsToldAndTheAppKeepsTalkingToTheServer() throws Exception {
		// fresh leaves no session, so the server refuses the reply.
		Support.fresh();
		String other = Support.register("tangsan", "abc123", "13000000011");
		String task = Support.publish(other, "取件", "6", "0", 5, 0);
		AnsweTaskActivity answer = Robolectric.buildActivity(AnsweTaskActivity.class,
				BrowseInfoActivityTest.browse(task, other)).setup().get();
		((EditText) answer.findViewById(R.id.edit_message)).setText("我来");
		answer.findViewById(R.id.btn_confirm).performClick();
		Support.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("用户没有登录!", ShadowToast.getTextOfLatestToast());

		final AnswerTaskListActivity list = Robolectric.buildActivity(AnswerTaskListActivity.class,
				BrowseInfoActivityTest.browse(task, other)).setup().get();
		// The list still loads after the refused request, which shows the refusal left the network
		// path working.
		Support.waitFor(() -> list.findViewById(R.id.anwse_list_tv).getVisibility() == View.VISIBLE);
	}
}
