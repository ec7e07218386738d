package com.nordatec.kssmk.util;

/**
 * Static and shared by every screen; each one sets JFXX before opening CompanyListActivity.
 */
public class Constants {
	/** 1 when the payment under way is a card top-up, so a paid answer opens CzActivity. */
	public static int FLAG = 0;
	/** Bill type whose units CompanyListActivity lists (jfxm: 10 gas, 20 water, 30 power, 50 TV). */
	public static int JFXX = 0;
}
