/*
 * Reads a degradation status reply; degraded() returns only the CSG flag of services.
 */
package com.solrotix.pass.model;

public class DegradationPingSessionResponse {

    public Services services;

    public boolean degraded() {
        return services.CSG;
    }

    private static class Services {
        private boolean AdobeCM;
        private boolean CSG;
    }
}
