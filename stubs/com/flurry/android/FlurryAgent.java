package com.flurry.android;

/**
 * Stand-in for Flurry's analytics SDK (com.flurry.android.FlurryAgent), which no registry serves:
 * the app only logs named events to it, so this does nothing.
 */
public final class FlurryAgent {
    private FlurryAgent() {
    }

    public static void onEvent(String eventId) {
    }
}
