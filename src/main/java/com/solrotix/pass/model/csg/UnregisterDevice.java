package com.solrotix.pass.model.csg;

/**
 * Unlike the other responses, this one does not extend BaseContentDirectResponse, so it has no
 * fault accessors.
 */
public class UnregisterDevice {

    public String ContextId;
}
