// Stand-in for the Crashlytics SDK, which no registry serves: only the members this app calls. It
// reports no crashes.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * The crash-reporting kit given to Fabric.with.
 */
public class Crashlytics extends Kit {
}
