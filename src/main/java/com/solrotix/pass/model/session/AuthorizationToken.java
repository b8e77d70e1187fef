/*
 * Plain data holder for a token and its type, a time to live, a timestamp, a success flag and its
 * session id.
 */
package com.solrotix.pass.model.session;

public class AuthorizationToken {

    public String sessionId;

    public String viewContentReference;
    public long timestamp;
    public boolean success;
    public String token;
    public String tokenType;
    public long ttlMs;
}
