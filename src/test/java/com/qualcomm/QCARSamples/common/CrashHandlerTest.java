package com.qualcomm.QCARSamples.common;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
	@Test
	public void crashSetsAbortFlagAndPassesItOn() {
		ApplicationBase app = (ApplicationBase) RuntimeEnvironment.getApplication();
		final Throwable[] passed = new Throwable[1];
		CrashHandler handler = new CrashHandler(app, (t, e) -> passed[0] = e);
		RuntimeException crash = new RuntimeException("boom");

		handler.uncaughtException(Thread.currentThread(), crash);

		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(ApplicationBase.abortFlagKey, false));
		assertSame(crash, passed[0]);
	}
}
