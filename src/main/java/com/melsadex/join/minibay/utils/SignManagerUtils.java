package com.melsadex.join.minibay.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Order ids for the payment gateway.
 */
public class SignManagerUtils {

	private static String lastStamp = "";
	private static int counter;

	/**
	 * A new 16-digit order id, yyMMddHHmmss then a 4-digit counter that restarts every second;
	 * unique per call within the process (after 10000 ids in one second it waits for the next).
	 */
	public static synchronized String getOrdId() {
		String stamp = stamp();
		if (stamp.equals(lastStamp)) {
			counter++;
			while (counter > 9999) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				stamp = stamp();
				if (!stamp.equals(lastStamp)) {
					counter = 0;
				}
			}
		} else {
			counter = 0;
		}
		lastStamp = stamp;
		return stamp + String.format(Locale.US, "%04d", counter);
	}

	private static String stamp() {
		return new SimpleDateFormat("yyMMddHHmmss", Locale.US).format(new Date());
	}
}
