package com.nordatec.kssmk.app;

import android.app.Application;

/**
 * Holds the bill query state that one screen leaves for the next: the chosen unit and the
 * holder of the queried account.
 */
public class YhtApplication extends Application {
	/**
	 * Both fields live as long as the process, so a value outlives the screen that set it.
	 */
	private String company;
	private String result;

	public void setCompany(String company) {
		this.company = company;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
