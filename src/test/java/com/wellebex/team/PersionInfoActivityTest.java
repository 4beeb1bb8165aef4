/*
 * Covers the personal info screen for a user who has finished a paid task worth 30. The screen
 * must show the name and 30.00 both online and withdrawable. The user then changes the phone
 * number, password and bound Alipay account, asks for a withdrawal and sends feedback, and each
 * change goes through a dialog whose toast reports the server's reply. Finally the server is made
 * to stay silent and the screen must time out without leaving its dialog up.
 */
package com.wellebex.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.wellebex.Support;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.TaskServer;

@RunWith(RobolectricTestRunner.class)
public class PersionInfoActivityTest {
	private static String text(PersionInfoActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Types into the dialog shown last, confirms it and returns the toast of the reply. */
	private static String confirm(int[] fields, String... values) throws Exception {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		for (int i = 0; i < fields.length; i++) {
			((EditText) dialog.findViewById(fields[i])).setText(values[i]);
		}
		return Support.confirmForToast();
	}

	@Test
	public void showsTheAccountAndChangesItThroughTheServer() throws Exception {
		TaskServer server = Support.fresh();
		String me = Support.register("zhaoliu", "abc123", "13600000004");
		String boss = Support.register("qianqi", "abc123", "13600000005");
		// The other user publishes a task paid online for 30. This user takes it, a payment notice
		// for 30 is recorded, and the "finish" call with or_state 2 closes it. That gives this
		// user the 30.00 shown below.
		String task = Support.call("m_add.do", "r=fabu&title=buy&desc=tickets&p_way=1&enddate=2&money=30&puserid=" + boss
				+ "&weidu=30.7&jindu=120.7");
		Support.take(task, me, boss);
		Support.call("m_add.do", "r=ali&out_trade_no=" + task + "&total_fee=30&trade_status=1&id=" + boss);
		assertEquals("1", Support.call("m_add.do", "r=finish&taskid=" + task + "&or_state=2"));

		MainActivity main = Robolectric.buildActivity(MainActivity.class, Support.login("zhaoliu", "abc123")).setup().get();
		main.findViewById(R.id.down_bt4).performClick();
		Intent open = Support.next(main);
		PersionInfoActivity[] opened = new PersionInfoActivity[1];
		Support.holdingReplies(() -> {
			opened[0] = Robolectric.buildActivity(PersionInfoActivity.class, open).setup().get();
			// the bind dialog is opened before the account arrives
			opened[0].findViewById(R.id.persion_info_btalipay).performClick();
		});
		final PersionInfoActivity info = opened[0];
		// The account arrives after setup, so the test waits for the withdrawable amount to be
		// filled in.
		Support.waitFor(() -> text(info, R.id.persion_info_cantixian).length() > 0);
		assertEquals("zhaoliu", text(info, R.id.persion_info_name));
		assertEquals("30.00", text(info, R.id.persion_info_onlinecash));
		assertEquals("30.00", text(info, R.id.persion_info_cantixian));

		info.findViewById(R.id.persion_info_btedit).performClick();
		Support.idle();
		// A number containing a dash is refused, and the shown mobile must keep the registered
		// one. The eleven-digit number that follows is accepted and replaces it.
		assertEquals("号码更新失败！", confirm(new int[] { R.id.phone_change }, "135-0000006"));
		assertEquals("13600000004", text(info, R.id.persion_info_mobile));
		info.findViewById(R.id.persion_info_btedit).performClick();
		Support.idle();
		assertEquals("号码更新成功！", confirm(new int[] { R.id.phone_change }, "13500000006"));
		assertEquals("13500000006", text(info, R.id.persion_info_mobile));

		info.findViewById(R.id.persion_info_btchange).performClick();
		Support.idle();
		assertEquals("密码修改成功",
				confirm(new int[] { R.id.change_pw_pass1, R.id.change_pw_pass2 }, "xyz789", "xyz789"));

		int[] cash = { R.id.tixian_et, R.id.tixian_alixaccount };
		info.findViewById(R.id.person_info_bttixian).performClick();
		Support.idle();
		// A withdrawal of 50 is more than the 30 available and is refused. The 20 that follows is
		// within it.
		assertEquals("现金金额超出最大可用金额", confirm(cash, "50", "me@alipay.example"));
		info.findViewById(R.id.person_info_bttixian).performClick();
		Support.idle();
		assertEquals("提现请求成功", confirm(cash, "20", "13500000006"));

		info.findViewById(R.id.persion_info_btalipay).performClick();
		assertEquals("支付宝绑定成功", confirm(new int[] { R.id.persion_info_edchangealixpay }, "me@alipay.example"));
		assertEquals("me@alipay.example", text(info, R.id.persion_info_tvaplipay));

		shadowOf(info).clickMenuItem(R.id.response);
		Support.idle();
		assertEquals("谢谢你的反馈", confirm(new int[] { R.id.feedback }, "很好用"));

		// Logging in with the old password now returns "0", which shows that the password change
		// reached the server.
		assertEquals("0", Support.call("m_login.do", "username=zhaoliu&password=abc123"));

		// The server gets no answer through, so reopening the screen must end in the timeout toast
		// with its loading dialog closed.
		Support.unanswered(server, () -> {
			Robolectric.buildActivity(PersionInfoActivity.class, open).setup();
			Support.waitFor(() -> "连接服务器超时".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		});
	}
}
