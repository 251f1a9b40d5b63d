package com.melsadex.join.minibay.utils;

import java.util.Calendar;

/**
 * Input checks: resident ID numbers and mobile numbers.
 */
public class CheckUtils {

	private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
	private static final String ID_CHECK_CODES = "10X98765432";

	/**
	 * True for an 18-character resident ID number: 17 digits whose birth date part (yyyyMMdd at
	 * 6..13) is a real date not after today, then the ISO 7064 mod 11-2 check character
	 * (a digit or X, either case).
	 */
	public static boolean IDCardValidate(String idCard) {
		if (idCard.length() != 18) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			char c = idCard.charAt(i);
			if (c < '0' || c > '9') {
				return false;
			}
			sum += (c - '0') * ID_WEIGHTS[i];
		}
		if (Character.toUpperCase(idCard.charAt(17)) != ID_CHECK_CODES.charAt(sum % 11)) {
			return false;
		}
		return isBirthDate(Integer.parseInt(idCard.substring(6, 10)),
				Integer.parseInt(idCard.substring(10, 12)),
				Integer.parseInt(idCard.substring(12, 14)));
	}

	private static boolean isBirthDate(int year, int month, int day) {
		if (year < 1900 || month < 1 || month > 12 || day < 1) {
			return false;
		}
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(year, month - 1, 1);
		if (day > cal.getActualMaximum(Calendar.DAY_OF_MONTH)) {
			return false;
		}
		cal.set(Calendar.DAY_OF_MONTH, day);
		return !cal.after(Calendar.getInstance());
	}

	/**
	 * True for an 11-digit mobile number starting with 1.
	 */
	public static boolean isValidPhoneNumber(String phone) {
		return phone.matches("1\\d{10}");
	}
}
