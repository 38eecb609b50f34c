/*
 * Stand-in for the iFlytek speech SDK's RecognizerDialog (com.iflytek.ui), which can't be had
 * here. Speech is not recognised: show() hands the listener the text that the run gave as heard
 * through hear(String), once, and otherwise an error.
 */
package com.iflytek.ui;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;

import java.util.ArrayList;

public class RecognizerDialog extends Dialog {
	private static String heard;
	private RecognizerDialogListener listener;

	public RecognizerDialog(Context context, String initParams) {
		super(context);
	}

	/** What the next recognition hears, as the run (a test or the start command) gives it. */
	public static synchronized void hear(String text) {
		heard = text;
	}

	private static synchronized String takeHeard() {
		String text = heard;
		heard = null;
		return text;
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	public void setEngine(String engine, String params, String grammar) {
	}

	public void setSampleRate(SpeechConfig.RATE rate) {
	}

	/**
	 * super.show() is never called, so no window opens, and the listener hears back before show()
	 * returns; the SDK dialog shows, records and answers later.
	 */
	@Override
	public void show() {
		String text = takeHeard();
		Log.i("RecognizerDialog", "heard: " + text);
		if (listener == null) {
			return;
		}
		if (text == null) {
			listener.onEnd(new SpeechError("nothing was heard"));
		} else {
			ArrayList<RecognizerResult> results = new ArrayList<RecognizerResult>();
			results.add(new RecognizerResult(text));
			listener.onResults(results, true);
			listener.onEnd(null);
		}
	}
}
