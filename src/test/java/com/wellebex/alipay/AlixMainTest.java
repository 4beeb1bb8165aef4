/*
 * Drives a whole payment from the task detail screen. Once another user has taken a published
 * task, the pay view tells the publisher to pay. An unpaid wallet answer shows a toast and leaves
 * the task in state 1. A paid answer moves it to state 2 and changes the tip and the view with id
 * 4.
 */
package com.wellebex.alipay;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.alipay.wallet.AlipayWallet;
import com.wellebex.Support;
import com.wellebex.team.R;
import com.wellebex.team.TaskDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlixMainTest {
	/**
	 * The wallet is reset to unpaid after each test, so a paid answer never leaks into a later
	 * test.
	 */
	@After
	public void unpaid() {
		AlipayWallet.setAnswerPaid(false);
	}

	@Test
	public void paysTheAgreedTaskThroughTheWallet() throws Exception {
		Support.fresh();
		String me = Support.register("jiangyi", "abc123", "13000000009");
		String other = Support.register("jianger", "abc123", "13000000010");
		// The task has payway "1" and fee 60, and take gives it a taker before the publisher opens
		// it.
		String task = Support.publish(me, "代购", "60", "1", 5, 0);
		Support.take(task, other, me);
		final TaskDetailActivity detail = Support.openMyTask("jiangyi");
		// The detail screen's action views use plain ids such as 2 and 4 rather than layout ids.
		TextView pay = (TextView) detail.findViewById(2);
		assertEquals("协议已达成请用支付宝付款", pay.getText().toString());

		pay.performClick();
		assertEquals("支付未成功", ShadowToast.getTextOfLatestToast());
		// A failed payment leaves the server's state unchanged.
		assertEquals("1", Support.taskState(task));

		AlipayWallet.setAnswerPaid(true);
		pay.performClick();
		final TextView tip = (TextView) detail.findViewById(R.id.detail_item_paymoneytip);
		// A paid answer reaches the screen through its handler, so the tip is polled instead of
		// read at once.
		Support.waitFor(() -> "已付款 ，待接任务人完成任务".equals(tip.getText().toString()));
		assertEquals("2", Support.taskState(task));
		assertEquals("验收通过", ((TextView) detail.findViewById(4)).getText().toString());
	}
}
