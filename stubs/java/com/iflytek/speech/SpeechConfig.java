/*
 * Stand-in for the iFlytek speech SDK's SpeechConfig (com.iflytek.speech), which can't be had
 * here. Only the sample rate the app chooses.
 */
package com.iflytek.speech;

public class SpeechConfig {
	public enum RATE {
		rate16k
	}
}
