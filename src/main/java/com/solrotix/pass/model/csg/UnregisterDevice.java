/*
 * Response to unregistration, holding a ContextId string alongside any Fault.
 */
package com.solrotix.pass.model.csg;

public class UnregisterDevice extends BaseContentDirectResponse {

    public String ContextId;
}
