// The start command: runs the app under Robolectric, its host, as a device would, with the
// stand-in server. It launches LoadingActivity (with an espnpass:// link as the intent's data when
// -Dlink is given; tablet resources with -Dtablet=true), carries out the -Dsteps given
// (click:<view id or text>, back, wait:<ms>, server:on, server:off, launch: LoadingActivity again
// from the launcher, the app's prefs kept), prints each screen that opens
// with its texts, and writes a PNG of the screen in front to target/screen.png.
package com.solrotix.start;

import android.content.Intent;
import android.net.Uri;

import com.solrotix.pass.ui.LoadingActivity;
import com.solrotix.stub.StandInServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

public class Start {

    public static void main(String[] args) {
        // What the Android runtime sets for every app process.
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15; Robolectric Build/AP3A)");
        Result result = JUnitCore.runClasses(App.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class App {

        @Test
        public void run() throws Exception {
            if (Boolean.getBoolean("tablet")) {
                RuntimeEnvironment.setQualifiers("sw720dp-w1280dp-h800dp-land");
            }
            StandInServer server = "off".equals(System.getProperty("server")) ? null : StandInServer.start(StandInServer.PORT);
            String link = System.getProperty("link", "");
            Intent intent = link.isEmpty()
                    ? launcherIntent()
                    : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            intent.setClass(RuntimeEnvironment.getApplication(), LoadingActivity.class);

            Device device = new Device();
            device.launch(intent);
            device.print();
            for (String step : System.getProperty("steps", "").split(",")) {
                if (step.startsWith("click:")) {
                    device.click(step.substring(6));
                } else if (step.equals("back")) {
                    device.back();
                } else if (step.equals("launch")) {
                    device.launch(launcherIntent());
                } else if (step.startsWith("wait:")) {
                    device.waitFor(Long.parseLong(step.substring(5)));
                } else if (step.equals("server:on") && server == null) {
                    server = StandInServer.start(StandInServer.PORT);
                } else if (step.equals("server:off") && server != null) {
                    server.stop();
                    server = null;
                } else {
                    continue;
                }
                device.print();
            }
            if (device.top() != null) {
                device.screenshot(new File("target/screen.png"));
            }
            if (server != null) {
                server.stop();
            }
        }

        private static Intent launcherIntent() {
            return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClass(RuntimeEnvironment.getApplication(), LoadingActivity.class);
        }
    }
}
