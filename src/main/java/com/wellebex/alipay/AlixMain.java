/*
 * Builds an order string of quoted key=value pairs and hands it to AlipayWallet.pay. A true answer
 * goes to the caller's handler as an empty Constant.ALIXOK_REQ message, while a false one only
 * shows a toast. SetData pays for a task from its id, name, content and fee; AliPay pays one cent
 * on the stored trade number.
 */
package com.wellebex.alipay;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.alipay.wallet.AlipayWallet;
import com.wellebex.dataitem.TaskInfo;
import com.wellebex.team.R;
import com.wellebex.tool.CommTool;
import com.wellebex.tool.Constant;

/**
 * 支付宝支付：生成订单交给支付宝钱包，付款成功时给调用者的 handler 发 Constant.ALIXOK_REQ
 */
public class AlixMain {
	private Context context;
	private Handler handler;
	/**
	 * Only the three-argument constructor sets this, and only AliPay reads it.
	 */
	private String tradeNo;

	public AlixMain(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	public AlixMain(Context context, String tradeNo, Handler handler) {
		this(context, handler);
		this.tradeNo = tradeNo;
	}

	/**
	 * 为任务付款：订单号是任务id，金额是任务报酬
	 */
	public void SetData(TaskInfo item) {
		pay(getOrderInfo(item.getTasklid(), item.getTaskname(), item.getTaskcontent(), item.getTaskpaymoney()));
	}

	/**
	 * 按给定的订单号付款（测试订单，一分钱）
	 */
	public void AliPay() {
		String name = context.getString(R.string.app_name);
		pay(getOrderInfo(tradeNo, name, name, "0.01"));
	}

	/**
	 * Each value is wrapped in double quotes and the pairs are joined with &, e.g. id 7 and fee 60
	 * give out_trade_no="7"&subject=…&total_fee="60", followed by a notify_url taken from
	 * Constant.server_url.
	 */
	private String getOrderInfo(String outTradeNo, String subject, String body, String fee) {
		return "out_trade_no=\"" + outTradeNo + "\"&subject=\"" + subject + "\"&body=\"" + body
				+ "\"&total_fee=\"" + fee + "\"&notify_url=\"" + Constant.server_url + "\"";
	}

	private void pay(String orderInfo) {
		// Only a true answer reaches the handler; on false the caller gets no message and the user
		// sees the toast.
		if (AlipayWallet.pay(orderInfo)) {
			handler.sendEmptyMessage(Constant.ALIXOK_REQ);
		} else {
			CommTool.showToast(context, "支付未成功", Toast.LENGTH_SHORT);
		}
	}
}
