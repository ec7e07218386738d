package com.nordatec.kssmk.util;

import android.app.ProgressDialog;
import android.content.Context;

public class DialogUtil {
	/** Builds a progress dialog with the message; the caller shows it. */
	public static ProgressDialog showProgressDialog(Context context, String message) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		// Back cannot dismiss it, so whoever shows it must dismiss it.
		dialog.setCancelable(false);
		return dialog;
	}
}
