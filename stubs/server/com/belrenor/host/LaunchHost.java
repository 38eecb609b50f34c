/*
 * Each screen is drained of posted work by settle() before show() prints and pictures it, and only
 * then is the intent it started followed.
 */
package com.belrenor.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.belrenor.server.StubServer;

/**
 * Android's part of a start, and no more: launches LogoActivity as the launcher does, follows the
 * activities it starts, and shows each screen as visible texts on the console and a PNG under
 * target/. Not a test of the app; the start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchHost {
	private static final String LAUNCHER = "com.belrenor.coupon.activity.LogoActivity";

	@Test
	public void launch() throws Exception {
		Class<?> launcher;
		try {
			launcher = Class.forName(LAUNCHER);
		} catch (ClassNotFoundException e) {
			System.out.println("LogoActivity is not in the build yet: the classes it needs are still missing.");
			return;
		}
		StubServer.start();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity current = start(launcher, intent);
		// Unlike a device, only one started intent per screen is followed, and at most six hops
		// after the launcher.
		for (int hop = 0; hop < 6 && current != null; hop++) {
			settle();
			show(current);
			Intent next = shadowOf(current).getNextStartedActivity();
			if (next == null || next.getComponent() == null) {
				break;
			}
			current = start(Class.forName(next.getComponent().getClassName()), next);
		}
	}

	@SuppressWarnings("unchecked")
	private static Activity start(Class<?> type, Intent intent) {
		return Robolectric.buildActivity((Class<Activity>) type, intent).setup().get();
	}

	/** Lets the app's worker threads post back to the main thread. */
	private static void settle() throws InterruptedException {
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void show(Activity activity) throws Exception {
		String name = activity.getClass().getSimpleName();
		System.out.println("== " + name);
		View root = activity.getWindow().getDecorView();
		printTexts(root);
		int width = root.getWidth() > 0 ? root.getWidth() : 480;
		int height = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target", "screen-" + name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   picture: " + file.getPath());
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
