// Stand-in for the Disney ID sign-in SDK, which no registry serves: only the members this app calls.
package com.disney.id.android;

/**
 * Callbacks a DIDSession reports to. The stand-in session calls onCreate, onLogin, onLogout and
 * onLoginBlueSuccess; the others are the ones the app implements.
 */
public interface DIDSessionDelegate {

    void onLogin();

    void onCreate();

    void onLogout();

    void onLowTrust();

    void onReauth();

    void onRefresh();

    void onUpdate(String s);

    void onOptIn(String s);

    void onForceTokenRefreshSuccess();

    void onForceTokenRefreshFailure(DIDException e);

    void onRefreshGuestDataSuccess();

    void onRefreshGuestDataFailure(DIDException e);

    void onLoginBlueSuccess();

    void onLoginBlueFailure(DIDException e);

    void onClose();

    void onError(DIDException e);
}
