/*
 * Data holder for an SSO token with its timestamp and swid.
 */
package com.solrotix.pass.model.ssoToken;

public class SingleSignOn {
    public String token;
    public long timestamp;
    public String swid;
}
