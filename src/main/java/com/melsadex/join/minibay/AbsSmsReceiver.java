package com.melsadex.join.minibay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsMessage;

/**
 * Receiver for android.provider.Telephony.SMS_RECEIVED that finds MiniPay verification SMS and
 * hands their 4-character code to onSmsReceiveCallback.
 */
public abstract class AbsSmsReceiver extends BroadcastReceiver {

	/**
	 * Called with the code of each MiniPay SMS received.
	 */
	public abstract void onSmsReceiveCallback(String vercode);

	/**
	 * Reads the "pdus" extra (with "format" when given); a message counts when its body contains
	 * R.string.minipay, and its code is the 4 characters right after the length of
	 * R.string.your_login_code. Bodies too short for that are skipped.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			return;
		}
		Object[] pdus = (Object[]) bundle.get("pdus");
		if (pdus == null) {
			return;
		}
		String format = bundle.getString("format");
		String sign = context.getString(R.string.minipay);
		int start = context.getString(R.string.your_login_code).length();
		for (Object pdu : pdus) {
			SmsMessage msg = createMessage((byte[]) pdu, format);
			if (msg == null) {
				continue;
			}
			String body = msg.getDisplayMessageBody();
			if (body != null && body.contains(sign) && body.length() >= start + 4) {
				onSmsReceiveCallback(body.substring(start, start + 4));
			}
		}
	}

	@SuppressWarnings("deprecation")
	private static SmsMessage createMessage(byte[] pdu, String format) {
		if (format != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return SmsMessage.createFromPdu(pdu, format);
		}
		return SmsMessage.createFromPdu(pdu);
	}
}
