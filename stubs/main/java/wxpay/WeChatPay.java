/*
 * Stand-in for WeChat Pay, a billing service that can't be had here. It takes no payment and
 * answers every request unpaid; only a test's own call to answerPaidForTest makes it answer paid.
 */
package wxpay;

import android.app.Activity;

public final class WeChatPay {
	private static boolean paid;

	private WeChatPay() {
	}

	/** Asks for the payment; true only when it was paid. */
	public static boolean requestPayment(Activity activity) {
		return paid;
	}

	/** For tests alone: from now on the stand-in answers paid (true) or unpaid (false). */
	public static void answerPaidForTest(boolean answerPaid) {
		paid = answerPaid;
	}
}
