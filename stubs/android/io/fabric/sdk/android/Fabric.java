// Stand-in for Fabric's kit starter: no crash-reporting service is reached here, so it does nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Object... kits) {
    }
}
