package com.nd.test;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.Flags;

import java.lang.reflect.Field;

/**
 * Lets a screen host others through LocalActivityManager under Robolectric (the main frame's
 * tabs, the app centre's page). Android 15's ActivityThread.startActivityNow asks the system
 * context whether the intent is an SDK-sandbox one; Robolectric has no system context there, so
 * the check (a feature flag) is turned off, as on a device without the SDK sandbox.
 */
public final class EmbeddedScreens {
	private EmbeddedScreens() {
	}

	public static void allow() throws Exception {
		Field f = Flags.class.getDeclaredField("FEATURE_FLAGS");
		f.setAccessible(true);
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl((FeatureFlags) f.get(null));
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		f.set(null, flags);
	}
}
