package com.quaretec.app.blocksmscall.utils.Settings;

public class StringUtils {

	/** Keeps the digits and drops the leading zeros: "0912 345" gives "912345". */
	public static String deleteChar(String s) {
		return s.replaceAll("[^0-9]", "").replaceFirst("^0+", "");
	}

	/** As deleteChar, and "" for null. */
	public static String getBestPhoneNumber(String s) {
		return s == null ? "" : deleteChar(s);
	}
}
