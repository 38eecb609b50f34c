/*
 * Inflates the logo layout and reads string resources through the ids of R, checking that the
 * first child shows app_name and that version parses as 421.
 */
package com.belrenor.coupon.activity;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The packaged resources are found under the ids of the committed R. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
	@Test
	public void logoInflatesWithTheAppName() {
		Context context = RuntimeEnvironment.getApplication();
		ViewGroup logo = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.logo, null);
		assertEquals(context.getString(R.string.app_name), ((TextView) logo.getChildAt(0)).getText().toString());
		// The version resource is a string, so a non-numeric value fails here with
		// NumberFormatException.
		assertEquals(421, Integer.parseInt(context.getString(R.string.version)));
	}
}
