/*
 * Shows a short toast with the given text on the given context.
 */
package com.nordatec.kssmk.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
	public static void showShort(Context context, CharSequence message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
