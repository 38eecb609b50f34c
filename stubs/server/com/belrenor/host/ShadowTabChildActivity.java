package com.belrenor.host;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric shadow: Robolectric's own Activity shadow answers getParent() from a field of its own
 * that only tests set, so an ActivityGroup's children (the app's tabs) would see no parent. This
 * one answers the parent Android gave the child.
 */
@Implements(Activity.class)
public class ShadowTabChildActivity extends ShadowActivity {
	@RealObject
	private Activity activity;

	@Implementation
	@Override
	protected Activity getParent() {
		Activity parent = super.getParent();
		return parent != null ? parent : (Activity) ReflectionHelpers.getField(activity, "mParent");
	}
}
