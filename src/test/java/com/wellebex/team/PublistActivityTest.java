/*
 * Walks the publish screen through its four steps: task text, price, duration, and summary. The
 * title-bar button advances a step and raises a toast when the input is rejected. A user
 * registered without a phone number must give one in a dialog before the task is sent. The sent
 * task must appear on the server with the chosen price, pay way and duration, and the done
 * screen's three buttons must each be checked.
 */
package com.wellebex.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.wellebex.Support;
import com.wellebex.tool.CommTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.TaskServer;

@RunWith(RobolectricTestRunner.class)
public class PublistActivityTest {
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Taps the next-step button and returns the toast it raised, or null if it raised none,
	 * because the toast record is reset first.
	 */
	private static String next(Activity a) {
		ShadowToast.reset();
		a.findViewById(R.id.publisttitle_tv3).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void publishesInFourCheckedStepsAskingForAPhoneFirst() throws Exception {
		Support.fresh();
		String me = Support.register("chenyi1", "abc123", "");
		CommTool.getInstance().setJindu("120.7697");
		CommTool.getInstance().setWeidu("30.7356");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, Support.login("chenyi1", "abc123")).setup().get();
		main.findViewById(R.id.down_bt2).performClick();
		PublistActivity pub = Support.open(main, PublistActivity.class);

		assertEquals("任务和任务描述不能为空", next(pub));
		type(pub, R.id.item_tip, "买");
		type(pub, R.id.item_edtext, "买两张电影票");
		// A one-character title is refused even though the description is long enough.
		assertEquals("任务和任务描述至少2个字符", next(pub));
		type(pub, R.id.item_tip, "买票");
		next(pub);
		assertEquals(View.VISIBLE, pub.findViewById(R.id.public_payscreen).getVisibility());
		// An amount of 0.5 is refused as a price, while 25 below passes.
		type(pub, R.id.payscreen_edtext, "0.5");
		assertEquals("请输入正确的金额", next(pub));
		type(pub, R.id.payscreen_edtext, "25");
		pub.findViewById(R.id.payscreen_payonline).performClick();
		next(pub);
		((Spinner) pub.findViewById(R.id.timescreen_sp)).setSelection(7);
		Support.idle();
		next(pub);
		assertEquals("付款方式:支付宝付款", ((TextView) pub.findViewById(R.id.pub_allinfo_paymethord)).getText().toString());
		assertEquals("2天", ((TextView) pub.findViewById(R.id.pub_allinfo_time)).getText().toString());

		pub.findViewById(R.id.pub_allinfo_btsend).performClick();
		assertEquals("输入手机号码", Support.dialogTitle());
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.phone_change)).setText("13900000011");
		Support.answer(AlertDialog.BUTTON_POSITIVE);
		final View done = pub.findViewById(R.id.public_overscreen);
		Support.waitFor(() -> done.getVisibility() == View.VISIBLE);
		String mine = Support.call("mb_query.do", "r=p&id=" + me);
		// The remaining time reads one day and 23 hours, because some time passes between sending
		// a two-day task and querying it.
		assertTrue(mine, mine.contains("\"title\":\"买票\"") && mine.contains("\"money\":\"25\"")
				&& mine.contains("\"p_way\":\"1\"") && mine.contains("\"lefttime\":\"1天23小时"));

		pub.findViewById(R.id.public_done_share).performClick();
		assertEquals("发布到微博功能正在开发中，敬请等待!^_^", ShadowToast.getTextOfLatestToast());
		// Publishing again must return to the first step with the title cleared. Viewing the task
		// must finish the screen with RESULT_OK.
		pub.findViewById(R.id.public_done_repub).performClick();
		assertEquals(View.VISIBLE, pub.findViewById(R.id.public_taskscreen).getVisibility());
		assertEquals("", ((EditText) pub.findViewById(R.id.item_tip)).getText().toString());
		pub.findViewById(R.id.public_done_looktask).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(pub).getResultCode());
		assertTrue(pub.isFinishing());
	}

	@Test
	public void asksForThePhoneAgainAfterAWrongNumber() throws Exception {
		TaskServer server = Support.fresh();
		Support.register("chener2", "abc123", "");
		CommTool.getInstance().setJindu("120.7697");
		CommTool.getInstance().setWeidu("30.7356");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, Support.login("chener2", "abc123")).setup().get();
		main.findViewById(R.id.down_bt2).performClick();
		PublistActivity pub = Support.open(main, PublistActivity.class);
		type(pub, R.id.item_tip, "买票");
		type(pub, R.id.item_edtext, "买两张电影票");
		next(pub);
		type(pub, R.id.payscreen_edtext, "25");
		next(pub);
		next(pub);

		pub.findViewById(R.id.pub_allinfo_btsend).performClick();
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.phone_change)).setText("abc");
		// A phone value that is not a number is refused with a toast, and the next dialog still
		// holds the refused text.
		assertEquals("请输入正确的手机号码", Support.confirmForToast());
		pub.findViewById(R.id.pub_allinfo_btsend).performClick();
		EditText phone = (EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.phone_change);
		assertEquals("abc", phone.getText().toString());
		phone.setText("13900000012");
		// The server does not answer this send, so the dialog must close without reaching the done
		// screen. The third send then confirms without retyping the number and completes.
		Support.unanswered(server, () -> {
			Support.answer(AlertDialog.BUTTON_POSITIVE);
			Support.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		});
		pub.findViewById(R.id.pub_allinfo_btsend).performClick();
		Support.answer(AlertDialog.BUTTON_POSITIVE);
		final View done = pub.findViewById(R.id.public_overscreen);
		Support.waitFor(() -> done.getVisibility() == View.VISIBLE);
	}
}
