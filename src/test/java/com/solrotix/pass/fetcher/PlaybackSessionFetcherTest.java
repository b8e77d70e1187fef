/*
 * Runs the playback chain against the test server: SSO token, content-direct session,
 * authorization token for an airing and plan, start session, maintain session and progress
 * updates, with each posted result feeding the next step. Setup loads the config, registers the
 * device, fetches listing 1001 and entitles its airing under PRICING_PLAN_ID, so authorization
 * succeeds unless a test changes the server's state. Other tests switch server behaviour (start
 * status, ad insertion, progress faults, degradation) and check the matching PassError,
 * ContentDirectError or response flag.
 */
package com.solrotix.pass.fetcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solrotix.pass.model.DegradationPingSessionResponse;
import com.solrotix.pass.model.DegradationResponse;
import com.solrotix.pass.model.Listings;
import com.solrotix.pass.model.PassError;
import com.solrotix.pass.model.csg.ContentDirectError;
import com.solrotix.pass.model.csg.CreateSession;
import com.solrotix.pass.model.csg.UpdateContentProgress;
import com.solrotix.pass.model.session.AuthorizationToken;
import com.solrotix.pass.model.session.MaintainSession;
import com.solrotix.pass.model.session.StartSession;
import com.solrotix.pass.model.ssoToken.SingleSignOn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The player's chain: SSO, create session, authorization token, start, maintain, progress pings. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackSessionFetcherTest extends StandInServerTestBase {

    /**
     * The same plan id is used for the server entitlement, the token request and the progress
     * updates.
     */
    private static final int PRICING_PLAN_ID = 5501;

    private Listings.Listing mListing;
    private PlaybackSessionFetcher mPlaybackSessionFetcher;
    private ContentDirectFetcher mContentDirectFetcher;

    @Before
    public void registerAndFetchListing() throws Exception {
        fetchAppConfig();
        registerDevice();
        mComponent.provideListingFetcher().fetchListingData(1001);
        mListing = mEvents.await(Listings.class).getListings().get(0);
        mServer.setEntitled(mListing.getAiringId(), PRICING_PLAN_ID);
        mPlaybackSessionFetcher = mComponent.providePlaybackSessionFetcher();
        mContentDirectFetcher = mComponent.provideContentDirectFetcher();
    }

    /**
     * A session needs an SSO token first, so the two fetches run in this order, each waiting for
     * its posted result. The returned session id is passed to the later calls.
     */
    private String createSession() throws InterruptedException {
        mComponent.provideInitializationFetcher().fetchSingleSignOnToken();
        mContentDirectFetcher.fetchCreateSession(mEvents.await(SingleSignOn.class).token);
        return mEvents.await(CreateSession.class).SessionId;
    }

    /**
     * Requests a token for the fixture airing and plan under the given session. A PassError
     * arriving first fails the test.
     */
    private AuthorizationToken authorize(String sessionId) throws InterruptedException {
        mPlaybackSessionFetcher.fetchAuthorizationToken(mListing.getAiringId(), PRICING_PLAN_ID, sessionId);
        return mEvents.await(AuthorizationToken.class);
    }

    @Test
    public void session_tokenStartMaintainAndProgress() throws Exception {
        String sessionId = createSession();
        AuthorizationToken token = authorize(sessionId);
        assertTrue(token.success);
        // The token's lifetime is in milliseconds: 300000 is five minutes.
        assertEquals(300000, token.ttlMs);

        // The start request uses the listing's default URL and the token. The playback URL must
        // point at the airing's master.m3u8 on the server.
        mPlaybackSessionFetcher.fetchStartSession(mListing.getDefaultStartSessionUrl(), token);
        StartSession startSession = mEvents.await(StartSession.class);
        assertEquals(mServer.getBaseUrl() + "/video/" + mListing.getAiringId() + "/master.m3u8",
                startSession.getPlaybackUrl());
        assertEquals("STANDIN", startSession.getConvivaCdn());

        // Maintaining uses the URL and token from the start session answer, not the authorization
        // token.
        mPlaybackSessionFetcher.fetchMaintainSession(startSession.session.maintainUrl, startSession.session.token);
        assertFalse(mEvents.await(MaintainSession.class).hasSessionError());

        mContentDirectFetcher.fetchUpdateContentProgress(mListing.getAiringId(), PRICING_PLAN_ID,
                token.viewContentReference, sessionId, false);
        mEvents.await(UpdateContentProgress.class);
        // The progress request must carry the token's viewContentReference unchanged, which is
        // checked in the raw JSON body.
        assertTrue(lastRequest("/cd/Subscriber/UpdateContentProgress").body
                .contains("\"ViewContentReference\":\"" + token.viewContentReference + "\""));
    }

    @Test
    public void session_errors() throws Exception {
        // A session id the server does not know makes authorization fail with AUTH_TOKEN.
        mPlaybackSessionFetcher.fetchAuthorizationToken(mListing.getAiringId(), PRICING_PLAN_ID, "no-such-session");
        mEvents.awaitError(PassError.ErrorReason.AUTH_TOKEN);

        // A successful answer whose body is a page, not JSON.
        mPlaybackSessionFetcher.buildAuthorizationTokenFetcher(mServer.getBaseUrl() + "/web/token").doWork();
        // doWork runs the built fetcher directly against a page URL, and the failed parse must
        // post AUTH_TOKEN as well.
        mEvents.awaitError(PassError.ErrorReason.AUTH_TOKEN);

        String sessionId = createSession();
        AuthorizationToken token = authorize(sessionId);
        // The start status set on the server selects the error: blackout gives BLACKOUT and error
        // gives START_SESSION_UNRECOVERABLE. The same token is reused for both attempts.
        mServer.setStartSessionStatus("blackout");
        mPlaybackSessionFetcher.fetchStartSession(mListing.getDefaultStartSessionUrl(), token);
        mEvents.awaitError(PassError.ErrorReason.BLACKOUT);

        mServer.setStartSessionStatus("error");
        mPlaybackSessionFetcher.fetchStartSession(mListing.getDefaultStartSessionUrl(), token);
        mEvents.awaitError(PassError.ErrorReason.START_SESSION_UNRECOVERABLE);

        // An unknown maintain URL and token post a MAINTAIN_SESSION error.
        mPlaybackSessionFetcher.fetchMaintainSession(mServer.getBaseUrl() + "/video/maintain/gone", "gone");
        mEvents.awaitError(PassError.ErrorReason.MAINTAIN_SESSION);
    }

    @Test
    public void session_adInsertion_addsTheSyncTokenAsIssued() throws Exception {
        // With ad insertion on, the playback URL must end with a _fw_syncing_token parameter whose
        // value is fw- followed by digits.
        mServer.setAdInsertion(true);

        mPlaybackSessionFetcher.fetchStartSession(mListing.getDefaultStartSessionUrl(), authorize(createSession()));

        String url = mEvents.await(StartSession.class).getPlaybackUrl();
        // The URL is passed as the assertion message, so a failed match shows it.
        assertTrue(url, url.matches(".*[?&]_fw_syncing_token=fw-[0-9]+"));
    }

    @Test
    public void progress_streamLimitFaultAndOtherFaults() throws Exception {
        String sessionId = createSession();
        String viewContentReference = authorize(sessionId).viewContentReference;

        // Fault 1050 is posted as a ContentDirectError of type CONCURRENCY_LIMIT_EXCEEDED, while
        // another fault such as 25 becomes a PassError with UPDATE_CONTENT_PROGRESS.
        mServer.setProgressFault(1050);
        mContentDirectFetcher.fetchUpdateContentProgress(mListing.getAiringId(), PRICING_PLAN_ID,
                viewContentReference, sessionId, false);
        assertEquals(ContentDirectError.ErrorType.CONCURRENCY_LIMIT_EXCEEDED,
                mEvents.await(ContentDirectError.class).getErrorReason());

        mServer.setProgressFault(25);
        mContentDirectFetcher.fetchUpdateContentProgress(mListing.getAiringId(), PRICING_PLAN_ID,
                viewContentReference, sessionId, false);
        mEvents.awaitError(PassError.ErrorReason.UPDATE_CONTENT_PROGRESS);
    }

    @Test
    public void degradation_reportedAndAuthorizedWithoutSession() throws Exception {
        InitializationFetcher initializationFetcher = mComponent.provideInitializationFetcher();
        // Degradation is off until the server is told otherwise, so the first answer is not
        // degraded.
        initializationFetcher.fetchDegradationInfo();
        assertFalse(mEvents.await(DegradationResponse.class).degraded());

        mServer.setDegraded(true);
        initializationFetcher.fetchDegradationInfo();
        assertTrue(mEvents.await(DegradationResponse.class).degraded());
        // The ping-session variant posts its own response type, which must also report degraded.
        initializationFetcher.fetchDegradationInfoForPingSession();
        assertTrue(mEvents.await(DegradationPingSessionResponse.class).degraded());

        // The degraded path asks for a token with an empty session id and plays from it.
        AuthorizationToken token = authorize("");
        // While degraded, a token requested with an empty session id must still let the start
        // session succeed.
        mPlaybackSessionFetcher.fetchStartSession(mListing.getDefaultStartSessionUrl(), token);
        mEvents.await(StartSession.class);
    }
}
