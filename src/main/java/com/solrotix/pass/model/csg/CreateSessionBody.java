/*
 * Request body that nests a single SSO token under SsoCredentials.Token; the no-argument
 * constructors leave every field null.
 */
package com.solrotix.pass.model.csg;

public class CreateSessionBody {

    public SsoCredentials SsoCredentials;

    public CreateSessionBody() {

    }

    public CreateSessionBody(String ssoToken) {
        SsoCredentials = new SsoCredentials(ssoToken);
    }

    public static class SsoCredentials {
        public String Token;

        public SsoCredentials() {

        }

        public SsoCredentials(String ssoToken) {
            Token = ssoToken;
        }
    }
}
