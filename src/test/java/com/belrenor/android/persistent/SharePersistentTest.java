/*
 * Checks that the static and instance accessors of SharePersistent, with or without a Context,
 * read and write one shared key-value store. The steps run in order within one test, so each write
 * is seen by the reads that follow it.
 */
package com.belrenor.android.persistent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every call form reads and writes one store (LogoActivity, SignLoginActivity, AppUpdateHelper). */
@RunWith(RobolectricTestRunner.class)
public class SharePersistentTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	private final SharePersistent sp = SharePersistent.getInstance();

	@Test
	public void everyFormSharesOneStore() {
		// A key never written reads back as null before its first set.
		assertNull(SharePersistent.getPerference(ctx, "allow_run_app"));
		SharePersistent.set("allow_run_app", "1", ctx);
		assertEquals("1", SharePersistent.get("allow_run_app"));

		// The two-pair form stores both keys at once; one is read back statically and the other
		// through the instance.
		sp.savePerference(ctx, "customer_id", "42", "weibotype", "0");
		assertEquals("42", SharePersistent.get("customer_id"));
		assertEquals("0", sp.getPerference(ctx, "weibotype"));
		sp.removePerference(ctx, "customer_id");
		assertNull(SharePersistent.get("customer_id"));

		SharePersistent.set("update_total", "100");
		// Setting null removes the key, so the Context form then reads null rather than the
		// earlier 100.
		SharePersistent.set("update_total", null);
		assertNull(SharePersistent.getPerference(ctx, "update_total"));

		// An absent boolean key reads false, and the stored string true then reads true.
		assertFalse(sp.getPerferenceBoolean(ctx, "isallowsendweibo"));
		sp.savePerference(ctx, "isallowsendweibo", "true");
		assertTrue(sp.getPerferenceBoolean(ctx, "isallowsendweibo"));

		// An absent long reads 0.
		assertEquals(0, sp.getLong(ctx, "qqzone_deadline"));
		sp.putLong(ctx, "qqzone_deadline", 1234567890L);
		assertEquals(1234567890L, sp.getLong(ctx, "qqzone_deadline"));
	}
}
