// Stand-in for the device's package monitor under Robolectric, the app's host: Robolectric 4.18 on
// Android 15 cannot register a package monitor callback with the package manager, which
// android.widget.ShareActionProvider does when it is created. No package is ever installed or
// removed on this host, so there is nothing to watch: register and unregister do nothing.
// Robolectric applies it through src/test/resources/robolectric.properties.
package com.solrotix.start;

import android.content.Context;
import android.os.Handler;
import android.os.UserHandle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.android.internal.content.PackageMonitor", isInAndroidSdk = false)
public class ShadowPackageMonitor {

    /**
     * Android registers for package changes here; nothing registers, so the monitor's callbacks
     * never run.
     */
    @Implementation
    protected void register(Context context, UserHandle user, Handler handler) {
    }

    @Implementation
    protected void unregister() {
    }
}
