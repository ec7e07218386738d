/*
 * Stand-in for the voice recognizer SDK, which no registry serves: only the members the app calls.
 */
package com.qq.wx.voice.recognizer;

import java.util.ArrayList;
import java.util.List;

public class VoiceRecognizerResult {
	public List<Word> words = new ArrayList<Word>();

	public static class Word {
		public String text;

		public Word(String text) {
			this.text = text;
		}
	}
}
