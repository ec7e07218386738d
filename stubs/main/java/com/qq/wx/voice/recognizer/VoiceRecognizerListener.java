/*
 * Stand-in for the voice recognizer SDK, which no registry serves: only the members the app calls.
 */
package com.qq.wx.voice.recognizer;

public interface VoiceRecognizerListener {
	void onGetResult(VoiceRecognizerResult result);

	void onGetError(int errorCode);

	void onGetVoiceRecordState(VoiceRecordState state);

	void onVolumeChanged(int volume);
}
