package com.solrotix.pass.fetcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solrotix.data.EspnDataModule;
import com.solrotix.pass.model.PassError;
import com.solrotix.pass.model.csg.CreateSession;
import com.solrotix.pass.model.csg.UnregisterDevice;
import com.solrotix.pass.model.ssoToken.SingleSignOn;
import com.solrotix.pass.utils.AccountUtils;
import com.solrotix.stub.StandInServer;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInFetcherTest extends StandInServerTestBase {

    @Before
    public void fetchConfig() throws Exception {
        fetchAppConfig();
    }

    @Test
    public void ssoToken_forTheSignedInSwid() throws Exception {
        // The token request must carry this SWID in its cookie, as the last assertion checks.
        setSignedIn();

        mComponent.provideInitializationFetcher().fetchSingleSignOnToken();

        SingleSignOn sso = mEvents.await(SingleSignOn.class);
        assertEquals(SWID, sso.swid);
        assertNotNull(sso.token);
        // lastRequest returns null when the path was never requested, so a missing request fails
        // here with a NullPointerException rather than an assertion message.
        StandInServer.Received request = lastRequest("/sso/token");
        assertTrue(request.header("Cookie").contains("SWID=" + SWID));
    }

    @Test
    public void ssoToken_refusedOrSignedOut_postsStickySsoError() throws Exception {
        setSignedIn();
        mServer.refuseSsoToken(true);
        mComponent.provideInitializationFetcher().fetchSingleSignOnToken();
        mEvents.awaitError(PassError.ErrorReason.SSO_TOKEN);
        // The error is posted as sticky, so it can still be read from the default bus after
        // delivery.
        assertEquals(PassError.ErrorReason.SSO_TOKEN,
                EventBus.getDefault().getStickyEvent(PassError.class).getErrorReason());

        // Clears the refused-token error so it cannot carry into the signed-out case below.
        EventBus.getDefault().removeAllStickyEvents();
        EspnDataModule.getInstance().setSwid(mContext, null);
        // With no SWID the fetcher must post the error without calling the server: the count taken
        // here must be the same after the error arrives.
        int requests = mServer.requests().size();
        mComponent.provideInitializationFetcher().fetchSingleSignOnToken();
        mEvents.awaitError(PassError.ErrorReason.SSO_TOKEN);
        assertEquals(requests, mServer.requests().size());
    }

    @Test
    public void registerDevice_afterSsoAndInitialCreateSession() throws Exception {
        // Runs the whole chain from the base class (token, initial create session, register) and
        // stores the returned key in AccountUtils.
        String key = registerDevice();

        assertNotNull(key);
        assertEquals(key, AccountUtils.getInstance(mContext).getAuthenticationKey());
        StandInServer.Received createSession = lastRequest("/cd/Subscriber/CreateSession");
        // The subscriber is named by the SWID twice: in a header and as Login in the JSON body.
        assertEquals(SWID, createSession.header("CD-SubscriberExternalReference"));
        assertEquals("stand-in-system", createSession.header("CD-SystemId"));
        assertTrue(createSession.body.contains("\"Login\":\"" + SWID + "\""));
        assertTrue(lastRequest("/cd/Subscriber/RegisterDevice").body.contains("\"DeviceId\":\"" + DEVICE_ID + "\""));
    }

    @Test
    public void registerDevice_unknownSession_postsStickyRegisterError() throws Exception {
        // No sign-in or session comes first, so this is a session id the server never issued.
        mComponent.provideContentDirectFetcher().fetchRegisterDevice("no-such-session");

        mEvents.awaitError(PassError.ErrorReason.REGISTER_DEVICE);
        assertNotNull(EventBus.getDefault().getStickyEvent(PassError.class));
    }

    @Test
    public void createSession_forPlaybackWithSsoToken() throws Exception {
        setSignedIn();
        mComponent.provideInitializationFetcher().fetchSingleSignOnToken();
        String token = mEvents.await(SingleSignOn.class).token;

        mComponent.provideContentDirectFetcher().fetchCreateSession(token);
        CreateSession session = mEvents.await(CreateSession.class);
        assertNotNull(session.SessionId);
        assertNull(session.Fault);

        // An unknown token must end in a CREATE_SESSION error instead of a session.
        mComponent.provideContentDirectFetcher().fetchCreateSession("not-a-token");
        mEvents.awaitError(PassError.ErrorReason.CREATE_SESSION);
    }

    @Test
    public void unregisterDevice_withTheStoredKey() throws Exception {
        String key = registerDevice();

        // Both values are read back from AccountUtils, so this covers what registerDevice stored
        // rather than the string it returned.
        mComponent.provideContentDirectFetcher().fetchUnregisterDevice(
                AccountUtils.getInstance(mContext).getAuthenticationKey(),
                AccountUtils.getInstance(mContext).getEspnCredentialSwid());

        assertNotNull(mEvents.await(UnregisterDevice.class).ContextId);
        // Unregistering first opens a session with the stored AuthenticationKey and then sends the
        // device id; both requests are checked.
        assertTrue(lastRequest("/cd/Subscriber/CreateSession").body.contains("\"AuthenticationKey\":\"" + key + "\""));
        assertTrue(lastRequest("/cd/Subscriber/UnregisterDevice").body.contains("\"DeviceId\":\"" + DEVICE_ID + "\""));
    }

    @Test
    public void unregisterDevice_unknownKeyOrServerDown_postsUnregisterError() throws Exception {
        mComponent.provideContentDirectFetcher().fetchUnregisterDevice("no-such-key", SWID);
        mEvents.awaitError(PassError.ErrorReason.UNREGISTER_DEVICE);
        // The unknown key fails at the create-session step, so no UnregisterDevice request is ever
        // sent.
        assertNull(lastRequest("/cd/Subscriber/UnregisterDevice"));

        mServer.stop();
        // Nulling the field keeps the base's stopServer from stopping the server a second time.
        mServer = null;
        // The stand-in's accept thread may still take a connection just after stop and leave it
        // unanswered.
        Thread.sleep(1000);
        // With nothing listening, the connection failure must also end as an UNREGISTER_DEVICE
        // error.
        mComponent.provideContentDirectFetcher().fetchUnregisterDevice("no-such-key", SWID);
        mEvents.awaitError(PassError.ErrorReason.UNREGISTER_DEVICE);
    }
}
