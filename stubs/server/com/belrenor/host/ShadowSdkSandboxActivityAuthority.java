package com.belrenor.host;

import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric stand-in: SDK 35's ActivityThread asks whether an activity it launches belongs to
 * the SDK sandbox, a service Robolectric lacks. An ActivityGroup's children (MainActivity's tabs)
 * are launched that way; none of this app's activities is a sandbox one.
 */
@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
