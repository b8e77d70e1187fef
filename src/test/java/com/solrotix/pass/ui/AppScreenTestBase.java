package com.solrotix.pass.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.solrotix.pass.fetcher.StandInServerTestBase;
import com.solrotix.start.Device;
import com.solrotix.stub.StandInServer;

import org.junit.After;

import java.util.List;

/** The app started from the launcher, as the start command does, over the stand-in server. */
public abstract class AppScreenTestBase extends StandInServerTestBase {

    protected final Device mDevice = new Device();

    /** The app's screens stay registered on the EventBus until they are closed. */
    @After
    public void closeApp() {
        // JUnit runs this before the base's stopServer, so the screens close while the server and
        // recorder still exist; settle lets their teardown run.
        for (Activity activity : mDevice.activities()) {
            activity.finish();
        }
        mDevice.settle();
    }

    /** Starts LoadingActivity from the launcher, or with a link (an espnpass:// URL). */
    protected Activity start(String link) {
        // A null link gives the launcher's MAIN intent; any other string is parsed into a VIEW
        // intent.
        Intent intent = link == null
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.setClass(mContext, LoadingActivity.class);
        return mDevice.launch(intent);
    }

    protected List<String> texts() {
        return Device.texts(mDevice.top().getWindow().getDecorView());
    }

    protected int count(String path) {
        int count = 0;
        for (StandInServer.Received request : mServer.requests()) {
            // Compares the path only, so requests that differ just by query are counted together.
            count += request.path.equals(path) ? 1 : 0;
        }
        return count;
    }
}
