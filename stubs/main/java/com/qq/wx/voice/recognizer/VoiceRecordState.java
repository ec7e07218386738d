/*
 * Stand-in for the voice recognizer SDK, which no registry serves: only the members the app calls.
 */
package com.qq.wx.voice.recognizer;

public enum VoiceRecordState {
	Start, Recording, Complete, Canceled
}
