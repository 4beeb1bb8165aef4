/*
 * Stand-in for the Alipay wallet, the payment program an order is handed to. It moves no money
 * and always answers unpaid; only a test's own call to setAnswerPaid makes it answer paid.
 */
package com.alipay.wallet;

public class AlipayWallet {
	private static boolean answerPaid = false;

	public static void setAnswerPaid(boolean paid) {
		answerPaid = paid;
	}

	/** Takes the order text and answers whether it was paid. */
	public static boolean pay(String orderInfo) {
		return answerPaid;
	}
}
