package com.belrenor.host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start command's entry (stand-in for Android's launcher, no part of the app): Robolectric is
 * the app's host here, so this runs {@link LaunchHost} under Robolectric's runner.
 */
public class Start {
	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(LaunchHost.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
