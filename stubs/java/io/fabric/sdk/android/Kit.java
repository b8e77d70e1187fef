// Stand-in for the Fabric SDK, which no registry serves: only the members this app calls.
package io.fabric.sdk.android;

/**
 * A module that Fabric.with starts.
 */
public abstract class Kit {
}
