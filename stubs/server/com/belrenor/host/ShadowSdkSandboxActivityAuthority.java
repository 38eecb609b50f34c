package com.belrenor.host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric shadow: no intent is an SDK sandbox activity's. Android 15 asks this of every
 * activity an ActivityGroup starts through LocalActivityManager (the app's tab hosts), and
 * Robolectric's package manager can't answer the sandbox package name it looks up for that.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(android.content.Context context, android.content.Intent intent) {
		// Always false, unlike Android, which decides from the intent.
		return false;
	}
}
