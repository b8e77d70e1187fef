/*
 * Robolectric tests of EspnArticleViewerFragment against the test server. show() hosts the
 * fragment in a FragmentActivity, optionally with a listener that records each call as a string in
 * mHeard. The tests then read the visible text fields, the HTML the web view was given and the
 * loaded top image. route() feeds URLs straight to the fragment's WebViewClient, showing for each
 * link whether it went to the listener, started an activity or was dropped.
 */
package com.solrotix.articleviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrotix.pass.fetcher.StandInServerTestBase;
import com.solrotix.sharedcomponents.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EspnArticleViewerFragmentTest extends StandInServerTestBase {

    /**
     * Calls are stored as readable strings so a whole sequence can be checked with one toString
     * comparison.
     */
    private final List<String> mHeard = new ArrayList<>();
    private View mView;

    /**
     * commitNow attaches the fragment synchronously and idle() runs its posted work, so the
     * returned view is already filled. The view is also kept in mView, which text() and route()
     * need, so show must run first.
     */
    private View show(EspnArticleContent content, boolean withListener) {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        EspnArticleViewerFragment fragment = EspnArticleViewerFragment.newInstance(content);
        if (withListener) {
            fragment.setArticleViewerListener(new EspnArticleViewerFragment.EspnArticleViewerListener() {
                public void playVideo(String articleId, Uri videoUri, String videoTitle) {
                    mHeard.add("play " + articleId + " " + videoUri + " " + videoTitle);
                }

                public void openLinkInEspnBrowser(String urlToLoad) {
                    mHeard.add("open " + urlToLoad);
                }
            });
        }
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return mView = fragment.getView();
    }

    private EspnArticleContent article() {
        EspnArticleContent content = new EspnArticleContent();
        content.articleId = "derby-preview";
        content.headline = "Derby day";
        content.authoredBy = "Sam Reed";
        content.source = "Pass";
        content.lastUpdated = "3 hours ago";
        content.photoCaption = "Fans outside the ground";
        content.photoCredit = "J. Doe";
        // The fragment adds its own parameters to this URL; the test at 396 checks for a w= width
        // parameter.
        content.storyImageUrl = mServer.getBaseUrl() + "/combiner/i?img=/images/derby";
        content.storyVideoUrl = mServer.getBaseUrl() + "/video/derby/master.m3u8";
        content.storyHtml = "<p>Both sides meet on Sunday.</p>";
        return content;
    }

    private String text(int id) {
        TextView view = (TextView) mView.findViewById(id);
        // A hidden field reads as null, which lets a test assert with assertNull that the field
        // was never shown.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    private boolean route(String url) {
        WebView webView = (WebView) mView.findViewById(R.id.av_web_view_container);
        // Asks the fragment's WebViewClient directly; true means the fragment handled the link
        // itself instead of letting the web view load it.
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    private static Intent nextStarted() {
        // Each call takes the oldest recorded started activity off the list and returns null when
        // none is left, so every launch is read exactly once.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void article_showsHeaderImageAndBody_routesLinksAndVideo() throws Exception {
        show(article(), true);

        assertEquals("Derby day", text(R.id.av_headline));
        // The byline joins author and source as "By author - source", and the update time gets an
        // "Updated: " prefix.
        assertEquals("By Sam Reed - Pass", text(R.id.av_authored_by));
        assertEquals("Updated: 3 hours ago", text(R.id.av_last_updated));
        assertEquals("Fans outside the ground", text(R.id.av_photo_caption));
        assertEquals("J. Doe", text(R.id.av_photo_credit));
        assertEquals(View.VISIBLE, mView.findViewById(R.id.av_play_icon).getVisibility());
        ShadowWebView.LoadDataWithBaseURL body = shadowOf((WebView) mView.findViewById(R.id.av_web_view_container))
                .getLastLoadDataWithBaseURL();
        // The body goes in through loadDataWithBaseURL with this base, wrapped between the two
        // style template strings.
        assertEquals("http://espn.go.com/", body.baseUrl);
        assertEquals(mView.getResources().getString(R.string.default_style_html_template_start)
                + "<p>Both sides meet on Sunday.</p>" + mView.getResources().getString(R.string.default_style_html_template_end),
                body.data);

        ImageView image = (ImageView) mView.findViewById(R.id.av_top_image);
        long end = System.currentTimeMillis() + 30000;
        // Polls for up to 30 s. idleFor advances the looper clock so a batch handover can fire,
        // and the sleep gives the loader's network work real time to finish.
        while (!(image.getDrawable() instanceof BitmapDrawable) && System.currentTimeMillis() < end) {
            // ImageLoader hands its replies over in batches, 100 ms after they arrive.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
        String imageQuery = lastRequest("/combiner/i").query;
        // The img value arrives URL-encoded ("/" as %2F) and a width parameter is added. The query
        // itself is the failure message, so a mismatch prints what was sent.
        assertTrue(imageQuery, imageQuery.contains("img=%2Fimages%2Fderby") && imageQuery.contains("w="));

        mView.findViewById(R.id.av_play_icon).performClick();
        assertTrue(route("https://example.org/table"));
        // Tapping the play icon reports articleId, video URL and headline as title. An https link,
        // with a listener set, goes to openLinkInEspnBrowser and counts as handled.
        assertEquals("[play derby-preview " + article().storyVideoUrl + " Derby day, open https://example.org/table]",
                mHeard.toString());
        // A market: link starts an activity with the link's URI unchanged.
        route("market://details?id=org.example.scores");
        assertEquals(Uri.parse("market://details?id=org.example.scores"), nextStarted().getData());
        route("tel:(212) 555-0100");
        // The full number, with its brackets and spaces, is passed on unchanged; compare the
        // shorter number at 426, which starts nothing.
        assertEquals(Uri.parse("tel:(212) 555-0100"), nextStarted().getData());
    }

    @Test
    public void deepLink_loadsThePageInstead() {
        EspnArticleContent content = article();
        content.storyDeepLinkUrl = mServer.getBaseUrl() + "/articles/derby-preview.html";
        show(content, true);

        // With storyDeepLinkUrl set, the fragment loads that page instead of the body HTML, and
        // the header fields stay hidden.
        assertEquals(content.storyDeepLinkUrl,
                shadowOf((WebView) mView.findViewById(R.id.av_web_view_container)).getLastLoadedUrl());
        assertNull(text(R.id.av_headline));
    }

    @Test
    public void links_shortNumbersTwitterAndNoListener() throws Exception {
        // Without an image: the process-wide ImageLoader must not keep a reply that outlives the test.
        EspnArticleContent content = article();
        content.storyImageUrl = null;
        show(content, false);

        route("tel:555-0100");
        // Unlike the number at 404, this shorter one is not dialled: no activity is started.
        assertNull(nextStarted());
        route("twitter://user?screen_name=pass");
        // With no Twitter app installed, a twitter: link is turned into a store link for
        // com.twitter.android.
        assertEquals(Uri.parse("market://details?id=com.twitter.android"), nextStarted().getData());
        PackageInfo twitter = new PackageInfo();
        twitter.packageName = "com.twitter.android";
        // Once the package is registered with the shadow package manager, the same twitter: link
        // is opened as it stands.
        shadowOf(mView.getContext().getPackageManager()).installPackage(twitter);
        route("twitter://user?screen_name=pass");
        assertEquals(Uri.parse("twitter://user?screen_name=pass"), nextStarted().getData());
        route("http://example.org/table");
        // Without a listener, an http link is opened through an ACTION_VIEW activity instead of
        // the article browser.
        assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
    }

    @Test
    public void storeLink_withoutAStoreApp_opensTheStoresWebPage() {
        EspnArticleContent content = article();
        content.storyImageUrl = null;
        show(content, false);
        // From here, startActivity throws ActivityNotFoundException for any intent that nothing
        // resolves. Only the store web page below is registered, so the market: link fails and the
        // fragment falls back to the https store page for the same id.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent storePage = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=org.example.scores"));
        ResolveInfo web = new ResolveInfo();
        web.activityInfo = new ActivityInfo();
        web.activityInfo.packageName = "org.example.web";
        web.activityInfo.name = "org.example.web.Browser";
        shadowOf(mView.getContext().getPackageManager()).addResolveInfoForIntent(storePage, web);

        route("market://details?id=org.example.scores");
        assertEquals(storePage.getData(), nextStarted().getData());
    }
}
