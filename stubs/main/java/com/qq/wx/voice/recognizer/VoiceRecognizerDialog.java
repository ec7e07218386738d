/*
 * Stand-in for the voice recognizer SDK, which no registry serves: only the members the app calls.
 * There is no microphone or recognition service here: show() opens a dialog where the spoken words
 * are typed, and confirming hands the typed text to the listener as one word. No key can
 * be checked here, so init refuses every key, as a recognizer that cannot reach its service does.
 */
package com.qq.wx.voice.recognizer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

public class VoiceRecognizerDialog {
	private final Context context;
	private VoiceRecognizerListener listener;
	private AlertDialog dialog;

	public VoiceRecognizerDialog(Context context, int theme) {
		this.context = context;
	}

	/** Returns 0 when the key is accepted; this stand-in cannot check one and returns -1. */
	public int init(String key) {
		return -1;
	}

	public void setSilentTime(int silentTime) {
	}

	public void setOnRecognizerResultListener(VoiceRecognizerListener listener) {
		this.listener = listener;
	}

	public void show() {
		final EditText spoken = new EditText(context);
		dialog = new AlertDialog.Builder(context).setTitle("语音输入").setView(spoken)
				.setPositiveButton("完成", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						VoiceRecognizerResult result = new VoiceRecognizerResult();
						result.words.add(new VoiceRecognizerResult.Word(spoken.getText().toString()));
						listener.onGetResult(result);
					}
				}).setNegativeButton("取消", null).show();
	}

	public boolean isShowing() {
		return dialog != null && dialog.isShowing();
	}

	public void onDismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	public void onDestroy() {
		onDismiss();
		listener = null;
	}
}
