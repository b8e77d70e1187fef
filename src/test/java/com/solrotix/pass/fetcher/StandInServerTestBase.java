package com.solrotix.pass.fetcher;

import android.content.Context;
import android.provider.Settings;

import com.solrotix.data.EspnDataModule;
import com.solrotix.onboarding.espnonboarding.EspnOnboarding;
import com.solrotix.onboarding.espnonboarding.EspnUserManager;
import com.solrotix.pass.VideoApp;
import com.solrotix.pass.VideoAppComponent;
import com.solrotix.pass.model.AppConfig;
import com.solrotix.pass.model.csg.CreateSession;
import com.solrotix.pass.model.csg.RegisterDevice;
import com.solrotix.pass.model.ssoToken.SingleSignOn;
import com.solrotix.pass.utils.AccountUtils;
import com.solrotix.stub.StandInServer;
import com.google.gson.Gson;
import com.squareup.okhttp.OkHttpClient;

import dagger.internal.ScopedProvider;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.BindException;

import javax.inject.Provider;

/**
 * Starts the stand-in server on the port of R.string.app_config for each test, and reaches the
 * fetchers through the component VideoApp (the manifest's application) built at start.
 */
public abstract class StandInServerTestBase {

    /**
     * Fixed values shared with the assertions: DEVICE_ID is written as the secure ANDROID_ID in
     * startServer, and tests expect it as the DeviceId in register and unregister bodies.
     */
    protected static final String SWID = "{8C3A8F2E-5B7D-4E61-9A0C-2F4D6B8E1A37}";
    protected static final String DEVICE_ID = "5d2f8a61c0b94e37";

    protected StandInServer mServer;
    protected VideoAppComponent mComponent;
    protected Context mContext;
    /**
     * Made in each startServer and unregistered in stopServer, so events from one test are never
     * recorded for the next.
     */
    protected EventRecorder mEvents;

    @Before
    public void startServer() throws Exception {
        // The Android runtime sets http.agent, which FetcherModule passes to UserAgentInterceptor;
        // a plain JVM does not.
        if (System.getProperty("http.agent") == null) {
            System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15; Robolectric)");
        }
        mServer = startOnAppConfigPort();
        mComponent = ((VideoApp) RuntimeEnvironment.getApplication()).videoAppComponent();
        mContext = mComponent.provideContext();
        // Must follow the mContext assignment, because AccountUtils is initialised with that
        // context.
        useThisTestsApplicationForAccounts();
        // Written on every start because the tests expect DEVICE_ID in the device request bodies.
        Settings.Secure.putString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        // Sticky events stay on the default EventBus from test to test; a sticky PassError left by
        // an earlier test would otherwise still be found by this one.
        EventBus.getDefault().removeAllStickyEvents();
        mEvents = new EventRecorder();
    }

    @After
    public void stopServer() {
        // Both fields may be null: a startServer that threw partway leaves them unset, and a test
        // may stop and null mServer itself.
        if (mEvents != null) {
            mEvents.unregister();
        }
        if (mServer != null) {
            mServer.stop();
        }
    }

    /** The last request the server received on this path. */
    protected StandInServer.Received lastRequest(String path) {
        // The loop scans the whole list and overwrites on every match, so the latest match wins;
        // for example, two "/sso/token" requests give the second. If no request matches, the
        // result is null.
        StandInServer.Received found = null;
        for (StandInServer.Received request : mServer.requests()) {
            if (request.path.equals(path)) {
                found = request;
            }
        }
        return found;
    }

    /**
     * The app config URL names port 8089, which other runs on this machine (the launcher) also
     * take for a while: wait for it to be free.
     */
    private static StandInServer startOnAppConfigPort() throws Exception {
        // The deadline is 120000 ms, two minutes ahead. Each BindException before then waits 500
        // ms and retries, about 240 tries at most. After the deadline the last BindException is
        // rethrown and setup fails.
        long end = System.currentTimeMillis() + 120000;
        while (true) {
            try {
                return StandInServer.start(StandInServer.PORT);
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
    }

    /**
     * AccountUtils keeps the first Context it is given, and EspnOnboarding and EspnUserManager the
     * first set-up (LoadingActivity's), as in the app's one process; Robolectric makes a new VideoApp
     * for each test, so point them at this test's one.
     */
    private void useThisTestsApplicationForAccounts() throws Exception {
        // The fields are static, so set(null, null) clears them, and setAccessible lets the write
        // through whatever their access modifiers. A renamed field makes getDeclaredField throw
        // NoSuchFieldException, which fails setup.
        for (Field instance : new Field[] {AccountUtils.class.getDeclaredField("sInstance"),
                EspnOnboarding.class.getDeclaredField("sOnboardingInstance"), EspnUserManager.class.getDeclaredField("sInstance")}) {
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // Only AccountUtils is built again here, right after the reset, with this test's context.
        AccountUtils.initialize(mContext);
    }

    /** Fetches the app config as LoadingActivity does; the other fetchers take their URLs from it. */
    protected AppConfig fetchAppConfig() throws InterruptedException {
        // The fetch is asynchronous; await blocks until the AppConfig event is posted.
        mComponent.provideAppConfigFetcher().fetchAppConfig();
        return mEvents.await(AppConfig.class);
    }

    /** The Disney ID login leaves the SWID in EspnDataModule. */
    protected void setSignedIn() {
        EspnDataModule.getInstance().setSwid(mContext, SWID);
    }

    /**
     * Registers the device as WelcomeActivity does after sign-in: SSO token, initial create session,
     * register device, then the key is stored.
     */
    protected String registerDevice() throws InterruptedException {
        // The order is forced: the token needs the SWID, the initial create session needs the
        // token, and registration needs the session id.
        setSignedIn();
        InitializationFetcher initializationFetcher = mComponent.provideInitializationFetcher();
        initializationFetcher.fetchSingleSignOnToken();
        initializationFetcher.fetchInitialCreateSession(mEvents.await(SingleSignOn.class).token);
        mComponent.provideContentDirectFetcher().fetchRegisterDevice(mEvents.await(CreateSession.class).SessionId);
        String key = mEvents.await(RegisterDevice.class).PhysicalDevice.AuthenticationKey;
        AccountUtils.getInstance(mContext).setAuthenticationKey(key);
        return key;
    }

    /** The fetchers the component does not expose, built the way DaggerVideoAppComponent builds them. */
    protected ListingsFetcher buildListingsFetcher() {
        // Each call makes its own module and providers, so two built fetchers share no
        // OkHttpClient or Gson.
        FetcherModule module = new FetcherModule();
        return FetcherModule_ProvideListingsFetcherFactory.create(module, contextProvider(),
                okHttpClientProvider(module), gsonProvider(module)).get();
    }

    protected FiltersFetcher buildFiltersFetcher() {
        FetcherModule module = new FetcherModule();
        return FetcherModule_ProvideFiltersFetcherFactory.create(module, contextProvider(),
                okHttpClientProvider(module), gsonProvider(module)).get();
    }

    private Provider<Context> contextProvider() {
        // Reads the context from mComponent on every get, so it always follows the component of
        // the running test.
        return new Provider<Context>() {
            @Override
            public Context get() {
                return mComponent.provideContext();
            }
        };
    }

    private Provider<OkHttpClient> okHttpClientProvider(FetcherModule module) {
        // ScopedProvider keeps the first instance the factory makes and returns it on later calls.
        return ScopedProvider.create(FetcherModule_ProvideOkHttpClientFactory.create(module, contextProvider()));
    }

    private Provider<Gson> gsonProvider(FetcherModule module) {
        return ScopedProvider.create(FetcherModule_ProvideGsonFactory.create(module));
    }
}
