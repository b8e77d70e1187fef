/*
 * Request body for starting a session from an SSO token and a subscriber id. The same swid string
 * fills both Login and SsoCredentials.Subscriber.ExternalReference, and FaultIfSubscriberNotFound
 * carries the caller's choice through unchanged. The no-argument constructors leave every field
 * null or false.
 */
package com.solrotix.pass.model.csg;

public class CreateSessionWithLoginBody {

    public SsoCredentials SsoCredentials;
    public boolean FaultIfSubscriberNotFound;
    public String Login;

    public CreateSessionWithLoginBody() {

    }

    public CreateSessionWithLoginBody(String ssoToken, boolean faultOnSubscriberNotFound, String swid) {
        SsoCredentials = new SsoCredentials(ssoToken, swid);
        FaultIfSubscriberNotFound = faultOnSubscriberNotFound;
        // Same value as the Subscriber.ExternalReference set just above, so the two fields always
        // match for bodies built with this constructor.
        Login = swid;
    }

    public static class SsoCredentials {
        public SubScriber Subscriber;
        public String Token;

        public SsoCredentials() {

        }

        public SsoCredentials(String ssoToken, String swid) {
            Subscriber = new SubScriber(swid);
            Token = ssoToken;
        }

        public static class SubScriber {
            public String ExternalReference;

            public SubScriber() {

            }

            public SubScriber(String swid) {
                ExternalReference = swid;
            }
        }
    }
}
