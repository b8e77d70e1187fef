package com.solrotix.network;

/**
 * Told on the main thread when a request made through EspnNetworkManager has finished, with the
 * same request object, whose mSuccess and mResponse are then filled in.
 */
public interface EspnNetListener {
    void onNetworkResponse(EspnNetRequest request);
}
