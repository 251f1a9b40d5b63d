package com.melsadex.join.minibay.utils;

import android.content.Context;
import android.widget.Toast;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Money formatting and prepaid card status checks.
 */
public class CardUtils {

	/**
	 * The amount with exactly two decimals (half up), e.g. 12.5 -> "12.50".
	 */
	public static String toTwo(double amount) {
		return BigDecimal.valueOf(amount).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/**
	 * Returns 1 when the card's status is the expected one; otherwise shows a Toast naming the
	 * card's state and returns 0.
	 */
	public static int checkPrecard(Context context, int status, int expected) {
		if (status == expected) {
			return 1;
		}
		String msg;
		switch (status) {
		case 0:
		case 7:
			msg = "此卡未激活";
			break;
		case 1:
			msg = "此卡已激活";
			break;
		case 2:
			msg = "此卡已冻结";
			break;
		case 6:
			msg = "此卡已挂失";
			break;
		default:
			msg = "此卡状态异常，不能进行此操作";
			break;
		}
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		return 0;
	}
}
