package com.belrenor.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric shadow of LocalActivityManager, which starts the children of an ActivityGroup (the
 * app's tab hosts): Robolectric's Activity shadow answers getParent() from a field of its own, so
 * each child started here is given its parent there too.
 */
@Implements(LocalActivityManager.class)
public class ShadowTabChildren {
	@RealObject
	private LocalActivityManager manager;

	@Implementation
	protected Window startActivity(String id, Intent intent) {
		Window window = reflector(Real.class, manager).startActivity(id, intent);
		Activity child = manager.getActivity(id);
		if (child != null) {
			((ShadowActivity) Shadow.extract(child)).setParent((Activity) ReflectionHelpers.getField(manager, "mParent"));
		}
		return window;
	}

	@ForType(LocalActivityManager.class)
	interface Real {
		@Direct
		Window startActivity(String id, Intent intent);
	}
}
