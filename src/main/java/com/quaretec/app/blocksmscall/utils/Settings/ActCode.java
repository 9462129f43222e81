package com.quaretec.app.blocksmscall.utils.Settings;

/**
 * Request codes of the screens started for a result.
 */
public class ActCode {

	public static final int ACT_CODE_RESULTS_PIC_CONTACT_CONTACTLIST = 1;
	public static final int ACT_CODE_RESULTS_PIC_CONTACT_CALL_LOG = 2;
	public static final int ACT_CODE_RESULTS_ADD_CONTACT = 3;
}
