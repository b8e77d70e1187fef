package com.solrotix.pass.ui;

import android.app.Activity;
import android.content.Intent;

import com.solrotix.onboarding.espnonboarding.EspnOnboarding;
import com.solrotix.onboarding.espnonboarding.EspnUserManager;
import com.solrotix.pass.fetcher.StandInServerTestBase;
import com.solrotix.start.Device;

import org.junit.After;
import org.junit.Before;

import java.lang.reflect.Field;
import java.util.List;

/** The app started from the launcher, as the start command does, over the stand-in server. */
public abstract class AppScreenTestBase extends StandInServerTestBase {

    protected final Device mDevice = new Device();

    /** EspnOnboarding and EspnUserManager keep their first set-up for the process: each test makes its own. */
    @Before
    public void forgetOnboarding() throws Exception {
        for (Field instance : new Field[] {EspnOnboarding.class.getDeclaredField("sOnboardingInstance"),
                EspnUserManager.class.getDeclaredField("sInstance")}) {
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** Closes the screens left open, so that none still hears the app's events in the next test. */
    @After
    public void closeScreens() {
        for (Activity activity : mDevice.activities()) {
            activity.finish();
        }
        mDevice.settle();
    }

    protected Activity startApp() {
        return mDevice.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(mContext, LoadingActivity.class));
    }

    protected List<String> texts() {
        return Device.texts(mDevice.top().getWindow().getDecorView());
    }

    protected int count(String path) {
        int count = 0;
        for (com.solrotix.stub.StandInServer.Received request : mServer.requests()) {
            count += request.path.equals(path) ? 1 : 0;
        }
        return count;
    }
}
