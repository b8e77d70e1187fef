/*
 * Response holding the session id, alongside any Fault from the base class.
 */
package com.solrotix.pass.model.csg;

public class CreateSession extends BaseContentDirectResponse {
    public String SessionId;
}
