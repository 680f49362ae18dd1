package com.wellebex.medutilities;

import java.util.Calendar;

/**
 * Checks a Chinese resident identity card number. The 18-character form is 17 digits (6 area,
 * 8 birth date yyyyMMdd, 3 sequence) plus a GB 11643 check character (0-9 or X); the legacy
 * 15-digit form (birth date yyMMdd in the 1900s, no check character) is accepted when its date
 * is valid.
 */
public class IDCardUtils {

	/**
	 * Weight i is 2^(17-i) mod 11. Index 0: 2^17 = 131072, and 131072 mod 11 = 7.
	 */
	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	/**
	 * Indexed by sum % 11. The character's value c, with X as 10, makes (sum + c) mod 11 equal 1.
	 * Remainder 2 gives X, since 2 + 10 = 12 ≡ 1.
	 */
	private static final char[] CHECK_CODES = { '1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2' };

	public IDCardUtils() {
	}

	public boolean verify(String id) {
		if (id == null) {
			return false;
		}
		if (id.length() == 18) {
			String body = id.substring(0, 17);
			// Digits are checked first, because the parseInt calls in isValidDate would throw on
			// anything else.
			if (!isDigits(body) || !isValidDate(id.substring(6, 14))) {
				return false;
			}
			int sum = 0;
			for (int i = 0; i < 17; i++) {
				sum += (body.charAt(i) - '0') * WEIGHTS[i];
			}
			// A lower-case x is accepted.
			return Character.toUpperCase(id.charAt(17)) == CHECK_CODES[sum % 11];
		}
		if (id.length() == 15) {
			return isDigits(id) && isValidDate("19" + id.substring(6, 12));
		}
		return false;
	}

	private static boolean isDigits(String s) {
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c < '0' || c > '9') {
				return false;
			}
		}
		return true;
	}

	/**
	 * yyyyMMdd must be a real calendar day from 1900 up to today.
	 */
	private static boolean isValidDate(String yyyyMMdd) {
		int year = Integer.parseInt(yyyyMMdd.substring(0, 4));
		int month = Integer.parseInt(yyyyMMdd.substring(4, 6));
		int day = Integer.parseInt(yyyyMMdd.substring(6, 8));
		if (year < 1900 || month < 1 || month > 12 || day < 1) {
			return false;
		}
		Calendar cal = Calendar.getInstance();
		// clear() drops the current time of day. The date built here is midnight on the birth day,
		// and the month length comes from the real calendar: February 2000 gives 29.
		cal.clear();
		cal.set(year, month - 1, 1);
		if (day > cal.getActualMaximum(Calendar.DAY_OF_MONTH)) {
			return false;
		}
		cal.set(Calendar.DAY_OF_MONTH, day);
		// A birth date of today passes; a future one fails.
		return !cal.after(Calendar.getInstance());
	}
}
