/*
 * Stand-in for io.fabric.sdk.android.Fabric (the Fabric SDK), which no package registry serves.
 * This is not the real library: with(Context, Object...) takes the kits and does nothing; nothing is
 * initialised, collected or sent anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {

    private Fabric() {
    }

    public static void with(Context context, Object... kits) {
        // reports nothing
    }
}
