/*
 * Stand-in for the iFlytek speech SDK's SpeechError (com.iflytek.speech), which can't be had
 * here. The reason a recognition gave no text.
 */
package com.iflytek.speech;

public class SpeechError {
	private final String message;

	public SpeechError(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return message;
	}
}
