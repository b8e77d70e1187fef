/*
 * Session response with no members beyond those of BaseSession.
 */
package com.solrotix.pass.model.session;

public class MaintainSession extends BaseSession {
}
