// Stand-in for the Disney ID sign-in SDK, which no registry serves: only the members this app calls.
package com.disney.id.android;

/**
 * The signed-in guest's token. The SWID is null while nobody is signed in.
 */
public class DIDToken {

    private final String mSwid;

    DIDToken(String swid) {
        mSwid = swid;
    }

    public String getSWID() {
        return mSwid;
    }
}
