/*
 * Starts an activity by class, passing name-value pairs as string extras.
 */
package com.nordatec.kssmk.util;

import android.content.Context;
import android.content.Intent;

import org.apache.http.message.BasicNameValuePair;

public class IntentUtil {
	/** Starts the screen, each pair becoming a string extra. */
	public static void start_activity(Context context, Class<?> cls, BasicNameValuePair... pairs) {
		Intent intent = new Intent(context, cls);
		// With no pairs the loop is skipped and the screen starts without extras.
		for (BasicNameValuePair pair : pairs) {
			intent.putExtra(pair.getName(), pair.getValue());
		}
		context.startActivity(intent);
	}
}
