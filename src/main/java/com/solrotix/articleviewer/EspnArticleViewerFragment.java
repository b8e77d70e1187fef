/*
 * Shows one article in a fragment, either by loading a deep-link URL into a WebView or by filling
 * the headline, credits, top image and play icon and rendering the story HTML wrapped in a style
 * template. Content arrives as a serializable EspnArticleContent through the newInstance
 * arguments, updateContent or saved state. mIsSelectedFragment, set by setUserVisibleHint or
 * restored in onCreate, gates the AnalyticsCallbacks session, scroll and video events. The nested
 * WebViewClient intercepts every navigation and routes it to other apps, the listener or a view
 * intent. The chrome client turns popup windows into link opens and hosts full-screen custom
 * views, while a second WebView renders mOutbrainScript with the same template once both the
 * script and the layout exist.
 */
package com.solrotix.articleviewer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solrotix.imagecache.EspnImageCacheManager;
import com.solrotix.network.EspnNetListener;
import com.solrotix.network.EspnNetRequest;
import com.solrotix.sharedcomponents.R;
import com.solrotix.utilities.EspnUtils;
import com.solrotix.widgets.CombinerNetworkImageView;

/**
 * The fragment is its own click listener so the top image and the play icon share one handler. The
 * listener and analytics callbacks are set by callers after construction and are kept in neither
 * arguments nor saved state, so they must be set again after recreation.
 */
public class EspnArticleViewerFragment extends Fragment implements View.OnClickListener {

    private static final String URL_PROTOCOL_PLAY = "play:";
    private static final String URL_PROTOCOL_MARKET = "market:";
    private static final String URL_PROTOCOL_HTTPS = "https:";
    private static final String URL_PROTOCOL_HTTP = "http:";
    private static final String URL_PROTOCOL_WATCH = "watchespn:";
    private static final String URL_PROTOCOL_TWITTER = "twitter:";

    /**
     * Opened instead of a twitter: link when the app named by TWITTER_APP_PACKAGE_NAME is not
     * installed.
     */
    private static final String TWITTER_DOWNLOAD_PAGE_GOOGLE_PLAY = "market://details?id=com.twitter.android";
    private static final String TWITTER_APP_PACKAGE_NAME = "com.twitter.android";

    /**
     * Links starting with this prefix, like watchespn: ones, go to
     * EspnUtils.handleDeepLinkWatchEspn instead of the browser path.
     */
    private static final String BASE_URL_WEB_WATCHESPN = "http://espn.go.com/watchespn/";

    private static final String TAG = "EspnArticleViewerFragment";
    public static final String ARG_ITEM_WEBVIEW_URL = "item_webview_url";

    private static final String ARG_ARTICLE_CONTENT = "article_content";
    private static final String ARG_WEB_BUNDLE_KEY = "webBundle";
    /**
     * The saved scroll offset is a fraction of the content height, not pixels, so it lands on the
     * same part of the article even if the restored layout is taller or shorter.
     */
    private static final String KEY_POSITION = "position";

    private static final String URL_PROTOCOL_TELEPHONE_NUMBER = "tel:";

    /**
     * Top image aspect ratio used when the content leaves widthRatio or heightRatio null, giving
     * 16:9.
     */
    private static final int DEFAULT_RATIO_WIDTH = 16;
    private static final int DEFAULT_RATIO_HEIGHT = 9;

    private EspnArticleContent mContent;
    /**
     * True while this page is the one the user sees. Session, scroll and video analytics are only
     * reported while it is set, and it survives recreation through KEY_SAVED_IS_VISIBLE.
     */
    private boolean mIsSelectedFragment;
    private EspnArticleViewerListener mArticleViewerListener;

    private LinearLayout mRootView;
    private AnalyticsCallbacks mCallbacks;

    /**
     * Held from onShowCustomView so hideCustomView can tell the WebView that the full-screen view
     * went away.
     */
    private WebChromeClient.CustomViewCallback mCustomViewCallback;
    private WebView mWebView;
    private View mWebViewCustomView;
    /**
     * Kept so that a script passed before the story has rendered can be replayed by loadWebView.
     */
    private String mOutbrainScript;
    /**
     * Kept so onDestroyView can remove the same listener instance that was added.
     */
    private ViewTreeObserver.OnScrollChangedListener mScrollListener;


    //DEFAULT CONTENT PADDING
    private boolean mUseDefaultPadding = true;
    /**
     * These four values reach the scroll view only in onCreateView and only after
     * setContentPadding has cleared mUseDefaultPadding. Until then they stay 0.
     */
    private int mBottomPadding ;
    private int mTopPadding;
    private int mRightPadding;
    private int mLeftPadding;


    private static final String NON_INSIDER_MARKER = "<offer>";

    public static final String KEY_SAVED_IS_VISIBLE = "is_visible_fragment";

    public EspnArticleViewerFragment() {
    }

    /**
     * Stores the content in the arguments so onCreate can read it back when the system recreates
     * the fragment.
     */
    public static EspnArticleViewerFragment newInstance(EspnArticleContent content) {
        EspnArticleViewerFragment fragment = new EspnArticleViewerFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_ARTICLE_CONTENT, content);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onClick(View view) {
        // Both the top image and the play icon start the story video. playVideo ignores the tap
        // when there is no video URL.
        int id = view.getId();
        if (id == R.id.av_top_image || id == R.id.av_play_icon) {
            playVideo(mContent.storyVideoUrl);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mContent = (EspnArticleContent) getArguments().getSerializable(ARG_ARTICLE_CONTENT);
        }
        // Restores the selected flag so onStart can reopen the analytics session after recreation.
        if (savedInstanceState != null) {
            mIsSelectedFragment = savedInstanceState.getBoolean(KEY_SAVED_IS_VISIBLE, false);
        }
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mRootView = (LinearLayout) inflater.inflate(R.layout.article_viewer_layout, container, false);

        mRootView.findViewById(R.id.av_top_image).setOnClickListener(this);
        mRootView.findViewById(R.id.av_play_icon).setOnClickListener(this);

        // Padding is applied only here, so setContentPadding must run before the view is created
        // for the scroll view to change.
        if(!mUseDefaultPadding) {
            mRootView.findViewById(R.id.av_scroll_view).setPadding(mLeftPadding,mTopPadding,mRightPadding,mBottomPadding);
        }

        mWebView = (WebView) mRootView.findViewById(R.id.av_web_view_container);
        setWebViewClientOnWebview(mWebView);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.getSettings().setDomStorageEnabled(true);
        // JavaScript, DOM storage and a database path let story embeds run scripts.
        // Multiple-window support sends window.open calls to
        // ArticleViewerChromeClient.onCreateWindow.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setDatabasePath(getActivity().getDatabasePath("article_web_view.db").getPath());
        // Playback without a tap can only be turned on from API 17.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setSupportMultipleWindows(true);
        mWebView.setBackgroundColor(getResources().getColor(R.color.av_background));

        // Saved content takes priority over the arguments, so an article set through updateContent
        // after creation survives recreation.
        if (savedInstanceState != null) {
            mContent = (EspnArticleContent) savedInstanceState.getSerializable(ARG_ARTICLE_CONTENT);
        }

        // Must follow the WebView setup above, because updateContent may start loading into that
        // WebView at once.
        updateContent(mContent);
        subscribeToScrollListener();

        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The scroll listener is removed and both WebViews are destroyed. mWebView and mRootView
        // keep pointing at them until the next onCreateView inflates new ones.
        mRootView.getViewTreeObserver().removeOnScrollChangedListener(mScrollListener);
        mWebView.destroy();
        ((WebView) mRootView.findViewById(R.id.av_web_view_outbrain)).destroy();
        super.onDestroyView();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // WebView state is saved only when the container is visible, which is the case once a
        // story or deep link has been loaded.
        if (mRootView.findViewById(R.id.av_web_view_container).getVisibility() == View.VISIBLE) {
            Bundle b = new Bundle();
            ((WebView) mRootView.findViewById(R.id.av_web_view_container)).saveState(b);
            outState.putBundle(ARG_WEB_BUNDLE_KEY, b);
        }
        outState.putSerializable(ARG_ARTICLE_CONTENT, mContent);
        outState.putBoolean(KEY_SAVED_IS_VISIBLE, mIsSelectedFragment);
        ScrollView scrollView = (ScrollView) mRootView.findViewById(R.id.av_scroll_view);
        // For example, scrollY 600 over a child measuring 2400 stores 0.25.
        outState.putFloat(KEY_POSITION, ((float) scrollView.getScrollY()) / scrollView.getChildAt(0).getMeasuredHeight());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A page restored as selected reopens its session each time the fragment starts.
        if(mIsSelectedFragment){
            startSession();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // Restoring the WebView state here replaces whatever updateContent loaded during
            // onCreateView.
            if (savedInstanceState.containsKey(ARG_WEB_BUNDLE_KEY)) {
                Bundle b = savedInstanceState.getBundle(ARG_WEB_BUNDLE_KEY);
                ((WebView) mRootView.findViewById(R.id.av_web_view_container)).restoreState(b);
            }
            // Delayed 250 ms so the restored content can lay out and report a measured height. For
            // example, a stored 0.25 with a new height of 3000 scrolls to 750.
            mRootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ScrollView scrollView = (ScrollView) mRootView.findViewById(R.id.av_scroll_view);
                    float tempPosition = savedInstanceState.getFloat(KEY_POSITION, 0);
                    scrollView.scrollTo(0, (int) (tempPosition * scrollView.getChildAt(0).getMeasuredHeight()));
                }
            }, 250);
        }
    }

    public AnalyticsCallbacks getCallbacks() {
        return mCallbacks;
    }

    public void setArticleViewerListener(EspnArticleViewerListener articleViewerListener) {
        mArticleViewerListener = articleViewerListener;
    }

    public void setCallbacks(AnalyticsCallbacks callbacks) {
        mCallbacks = callbacks;
    }

    /**
     * Pass custom padding values to be used as spacing between elements and the edges of the screen.
     * This function overrides the default padding.
     * @param leftPadding left padding in px
     * @param topPadding top padding in px
     * @param rightPadding right padding in px
     * @param bottomPadding bottom padding in px
     */
    public void setContentPadding (int leftPadding , int topPadding , int rightPadding , int bottomPadding) {
        mLeftPadding = leftPadding;
        mTopPadding = topPadding;
        mRightPadding = rightPadding;
        mBottomPadding = bottomPadding;
        // Clearing the flag is what makes onCreateView apply the four values. setAspectRatio also
        // reads mLeftPadding and mRightPadding whether or not the flag is set.
        mUseDefaultPadding = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Every true call starts a new session, even when the page is already selected. A false
        // call stops only a page that was selected, so a page that was never shown sends no
        // stopSession.
        if (isVisibleToUser) {
            mIsSelectedFragment = isVisibleToUser;
            startSession();
        } else if (mIsSelectedFragment && !isVisibleToUser){
            mIsSelectedFragment = false;
            // stopSession also needs a view, so a hint that arrives after the view is gone clears
            // the flag without reporting.
            stopSession();
        }
    }

    public void subscribeToScrollListener() {
        final ScrollView scrollView = (ScrollView) mRootView.findViewById(R.id.av_scroll_view);
        final RelativeLayout relative = (RelativeLayout) mRootView.findViewById(R.id.av_content_wrapper);
        // The view tree observer reports scrolls anywhere in the window's tree, not only in this
        // ScrollView. onDestroyView removes it.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(mScrollListener = new ViewTreeObserver.OnScrollChangedListener() {

            @Override
            public void onScrollChanged() {
                // Reports the bottom edge of the visible area against the content wrapper height.
                // For example, scrollY 500 with a 1200 pixel viewport gives 1700 out of a 3400
                // pixel wrapper.
                if(mCallbacks != null && mContent != null && mIsSelectedFragment) {
                    mCallbacks.updateScrollPosition(mContent.articleId ,(scrollView.getScrollY() + scrollView.getHeight()), relative.getHeight());
                }
            }
        });
    }

    public void updateContent(EspnArticleContent content) {
        // The content is replaced even when it is null, but only non-null content changes the
        // views or starts a session.
        mContent = content;

        if (content != null) {
            // A non-empty deep link wins: the page loads as a URL, and the headline, credits,
            // image and play icon are left as they were.
            if (!TextUtils.isEmpty(content.storyDeepLinkUrl)) {
                loadWebViewUrl(content.storyDeepLinkUrl);
            } else {
                setHeadline(content.headline);
                setPhotoCaption(content.photoCaption);
                setPhotoCredit(content.photoCredit);
                setLastUpdatedView(content.lastUpdated);
                setCredit(content.authoredBy, content.source);
                setTopImage(content.storyImageUrl, content.widthRatio, content.heightRatio, content.scaleType);
                setVideoPlayIcon(content.storyVideoUrl);
                loadWebView(content.storyHtml);
            }

            // The background is defaulted after the load has started. onPageFinished reads it
            // later, so the colour still reaches the finished page.
            if(mContent != null && mContent.pageBackground == null) {
                mContent.pageBackground = getResources().getColor(R.color.av_background);
            }

            // A content change on the visible page opens a fresh analytics session for the new
            // article.
            if(mIsSelectedFragment){
                startSession();
            }
        }
    }

    /**
     * The script is stored every time but rendered only once the layout exists. It is wrapped with
     * the same template as the story, and that template reads mContent, so content must already be
     * set.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void updateOutbrain(String outbrainScript) {
        mOutbrainScript = outbrainScript;
        if(mRootView != null){
        WebView outbrainWebView = (WebView) mRootView.findViewById(R.id.av_web_view_outbrain);
        setWebViewClientOnWebview(outbrainWebView);
        outbrainWebView.getSettings().setDomStorageEnabled(true);
        outbrainWebView.getSettings().setJavaScriptEnabled(true);
        StringBuilder storyHtmlBuilder = new StringBuilder(outbrainScript);
        wrapHtmlContentInTemplate(storyHtmlBuilder);

        // The fixed base URL lets relative links and resources in the script resolve.
        outbrainWebView.loadDataWithBaseURL("http://espn.go.com/", storyHtmlBuilder.toString(), "text/html", "utf-8", null);
        outbrainWebView.setVisibility(View.VISIBLE);
        }
    }

    protected final boolean getIsSelectedFragment() {
        return mIsSelectedFragment;
    }

    /**
     * Needs the listener: without it nothing plays and no click is reported. The click counts
     * toward analytics only while this page is selected.
     */
    protected void playVideo(String videoUrl) {
        if(!TextUtils.isEmpty(videoUrl)){
            if(mArticleViewerListener != null) {
                mArticleViewerListener.playVideo(mContent.articleId, Uri.parse(videoUrl), mContent.headline);
                if(mCallbacks != null && mIsSelectedFragment) {
                    mCallbacks.setVideoClicked(mContent.articleId);
                }
            }
        }
    }

    /**
     * Both WebViews get these clients, so link routing and popup handling behave the same in the
     * story and in the script view.
     */
    protected void setWebViewClientOnWebview(WebView webview){
        webview.setWebViewClient(new ArticleViewerClient());
        webview.setWebChromeClient(new ArticleViewerChromeClient());
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebView(String storyHtml) {
        WebView webView = (WebView) mRootView.findViewById(R.id.av_web_view_container);
        // Empty HTML leaves the WebView as the layout has it and also skips the script replay.
        if (!TextUtils.isEmpty(storyHtml)) {
            StringBuilder storyHtmlBuilder = new StringBuilder(storyHtml);
            wrapHtmlContentInTemplate(storyHtmlBuilder);

            webView.loadDataWithBaseURL("http://espn.go.com/", storyHtmlBuilder.toString(), "text/html", "utf-8", null);
            webView.setVisibility(View.VISIBLE);

            // Replays a script that arrived before this story, unless the script view is already
            // showing.
            if(!TextUtils.isEmpty(mOutbrainScript) && mRootView.findViewById(R.id.av_web_view_outbrain).getVisibility() != View.VISIBLE){
                updateOutbrain(mOutbrainScript);
            }
        }
    }

    /**
     * Used for deep-link articles. The page loads directly, with no template wrap and no script
     * replay.
     */
    private void loadWebViewUrl(String deepLinkUrl) {
        WebView webView = (WebView) mRootView.findViewById(R.id.av_web_view_container);
        if (!TextUtils.isEmpty(deepLinkUrl)) {

            webView.loadUrl(deepLinkUrl);
            webView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the height once the view has a measured width, so the ratio holds at any screen width.
     */
    private void setAspectRatio(@NonNull final View view, final int widthRatio, final int heightRatio) {
        if (view != null) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params == null) {
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            final ViewGroup.LayoutParams finalParams = params;
            // Left minus right padding is subtracted from the measured width, so equal padding on
            // both sides subtracts nothing.
            final int padding = mLeftPadding - mRightPadding;
            ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
            if (viewTreeObserver.isAlive()) {
                viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Removed first so the height is set once for each call rather than on
                        // every frame.
                        view.getViewTreeObserver().removeOnPreDrawListener(this);
                        int viewWidth = (view.getMeasuredWidth() - padding);
                        // EspnUtils.getRatioForHeight turns the adjusted width and the
                        // width:height ratio into the new height.
                        finalParams.height = EspnUtils.getRatioForHeight(viewWidth, widthRatio, heightRatio);
                        view.setLayoutParams(finalParams);
                        return true;
                    }
                });
            }
        }
    }

    /**
     * There are four cases. Byline and source show the by string, the byline, a dash and the
     * source. A byline alone drops the dash and source. A source alone is shown bare. Neither
     * hides the view.
     */
    private void setCredit(String byLine, String source) {
        if (!TextUtils.isEmpty(byLine) && !this.isDetached()) {
            if (!TextUtils.isEmpty(source)) {
                ((TextView) mRootView.findViewById(R.id.av_authored_by)).setText(getResources().getString(R.string.by)
                        + " " + byLine + " - " + source);
            } else {
                ((TextView) mRootView.findViewById(R.id.av_authored_by)).setText(getResources().getString(R.string.by)
                        + " " + byLine);
            }
            mRootView.findViewById(R.id.av_authored_by).setVisibility(View.VISIBLE);
        } else if(!TextUtils.isEmpty(source)) {
            ((TextView) mRootView.findViewById(R.id.av_authored_by)).setText(source);
            mRootView.findViewById(R.id.av_authored_by).setVisibility(View.VISIBLE);
        } else {
            mRootView.findViewById(R.id.av_authored_by).setVisibility(View.GONE);
        }
    }

    private void setHeadline(String headline) {
        if (!TextUtils.isEmpty(headline)) {
            ((TextView) mRootView.findViewById(R.id.av_headline)).setText(headline);
            mRootView.findViewById(R.id.av_headline).setVisibility(View.VISIBLE);
        } else {
            mRootView.findViewById(R.id.av_headline).setVisibility(View.GONE);
        }
    }

    /**
     * Prefixes the updated label and a colon unless the value already contains that label, so text
     * that is already labelled is not doubled.
     */
    private void setLastUpdatedView(String lastUpdatedDate) {
        if (isAdded() && !TextUtils.isEmpty(lastUpdatedDate)) {
            String updatedText = getResources().getString(R.string.updated);
            if (!lastUpdatedDate.contains(updatedText)) {
                ((TextView) mRootView.findViewById(R.id.av_last_updated)).setText(updatedText + ": " + lastUpdatedDate);
            } else {
                ((TextView) mRootView.findViewById(R.id.av_last_updated)).setText(lastUpdatedDate);
            }

            mRootView.findViewById(R.id.av_last_updated).setVisibility(View.VISIBLE);
        } else {
            mRootView.findViewById(R.id.av_last_updated).setVisibility(View.GONE);
            // The timestamp icon is hidden only here. A shown timestamp leaves the icon as the
            // layout has it.
            mRootView.findViewById(R.id.av_insider_timestamp_icon).setVisibility(View.GONE);
        }
    }

    private void setPhotoCaption(String photoCaption) {
        if (!TextUtils.isEmpty(photoCaption)) {
            ((TextView) mRootView.findViewById(R.id.av_photo_caption)).setText(photoCaption);
            mRootView.findViewById(R.id.av_photo_caption).setVisibility(View.VISIBLE);
        } else {
            mRootView.findViewById(R.id.av_photo_caption).setVisibility(View.GONE);
        }
    }

    private void setPhotoCredit(String photoCredit) {
        if (!TextUtils.isEmpty(photoCredit)) {
            ((TextView) mRootView.findViewById(R.id.av_photo_credit)).setText(photoCredit);
            mRootView.findViewById(R.id.av_photo_credit).setVisibility(View.VISIBLE);
        } else {
            mRootView.findViewById(R.id.av_photo_credit).setVisibility(View.GONE);
        }
    }

    /**
     * Null ratios and a null scale type fall back to 16:9 and FIT_CENTER. Without an image URL the
     * whole image container is hidden.
     */
    private void setTopImage(String imageUrlString, Integer widthRatio, Integer heightRatio, ImageView.ScaleType scaleType) {
        if(widthRatio == null){
            widthRatio = DEFAULT_RATIO_WIDTH;
        }

        if(heightRatio == null){
            heightRatio = DEFAULT_RATIO_HEIGHT;
        }

        if(scaleType == null){
            scaleType = ImageView.ScaleType.FIT_CENTER;
        }

        if (!TextUtils.isEmpty(imageUrlString)) {
            CombinerNetworkImageView avTopImage = (CombinerNetworkImageView) mRootView.findViewById(R.id.av_top_image);
            setAspectRatio(avTopImage, widthRatio, heightRatio);
            // A transparent placeholder keeps the sized area blank until the image loads.
            avTopImage.setDefaultImageResId(android.R.color.transparent);
            avTopImage.setImageUrl(imageUrlString, EspnImageCacheManager.getInstance().getImageLoader());
            avTopImage.setScaleType(scaleType);
            mRootView.findViewById(R.id.av_image_container).setVisibility(View.VISIBLE);
        } else {
            mRootView.findViewById(R.id.av_image_container).setVisibility(View.GONE);
        }
    }

    private void setVideoPlayIcon(String videoUrl){
        if(!TextUtils.isEmpty(videoUrl)){
            mRootView.findViewById(R.id.av_play_icon).setVisibility(View.VISIBLE);
        } else {
            mRootView.findViewById(R.id.av_play_icon).setVisibility(View.GONE);
        }
    }

    /**
     * Prepends the start template and appends the end template. Each comes from mContent when
     * non-empty and from string resources otherwise, so mContent must be non-null here.
     */
    private void wrapHtmlContentInTemplate(StringBuilder storyHtmlBuilder){
        // Always wrap html content in a style template.
        String htmlTemplateStart;
        if (!TextUtils.isEmpty(mContent.storyHtmlTemplateStart)) {
            htmlTemplateStart = mContent.storyHtmlTemplateStart;
        } else {
            htmlTemplateStart = getString(R.string.default_style_html_template_start);
        }
        storyHtmlBuilder.insert(0, htmlTemplateStart);

        // Always wrap html content in a style template.
        String htmlTemplateEnd;
        if (!TextUtils.isEmpty(mContent.stortHtmlTemplateEnd)) {
            htmlTemplateEnd = mContent.stortHtmlTemplateEnd;
        } else {
            htmlTemplateEnd = getString(R.string.default_style_html_template_end);
        }
        storyHtmlBuilder.append(htmlTemplateEnd);
    }

    /**
     * Requires callbacks, content and a non-empty articleId. The image and video flags are
     * reported right after the session opens, so they belong to that session.
     */
    private void startSession(){
        if(mCallbacks != null && mContent != null && !TextUtils.isEmpty(mContent.articleId)){
            mCallbacks.startSession(mContent.articleId, mContent.headline, mContent.authoredBy);
            if(!TextUtils.isEmpty(mContent.storyImageUrl)){
                mCallbacks.setHasImage(mContent.articleId);
            }

            if(!TextUtils.isEmpty(mContent.storyVideoUrl)){
                mCallbacks.setHasVideo(mContent.articleId);
            }
        }
    }

    private void stopSession() {
        if(mCallbacks != null && getView() != null && mContent != null && !TextUtils.isEmpty(mContent.articleId)){
            mCallbacks.stopSession(mContent.articleId);
        }
    }

    /**
     * The link is reported with an empty type string before it opens. The listener's in-app
     * browser takes precedence over a system view intent.
     */
    private void openLinkUrlInBrowser(String urlStr) {
        if(mCallbacks != null) {
            mCallbacks.trackExternalLinkClicked(mContent.articleId, "", urlStr);
        }

        if(mArticleViewerListener != null) {
            mArticleViewerListener.openLinkInEspnBrowser(urlStr);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(urlStr));
            getActivity().startActivity(intent);
        }
    }

    /**
     * Removes the full-screen view from the root and tells the WebView it is hidden. This still
     * runs when no callback was stored.
     */
    private void hideCustomView() {
        if (mCustomViewCallback != null)
            mCustomViewCallback.onCustomViewHidden();
        mRootView.removeView(mWebViewCustomView);
        mWebViewCustomView = null;
    }

    /**
     * Intercepts every navigation in both WebViews and decides where each link goes.
     */
    private class ArticleViewerClient extends WebViewClient implements EspnNetListener {
        @Override
        public void onLoadResource(WebView view, String url) {
            // URLs containing a brace skip the base class call.
            if (!url.contains("{")) {
                super.onLoadResource(view, url);
            }
        }

        @Override
        public void onNetworkResponse(EspnNetRequest response) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Pairs with onPageStarted: the page stays hidden and the spinner shows while loading,
            // so half-rendered content is not shown.
            view.setVisibility(View.VISIBLE);
            mRootView.findViewById(R.id.av_progress_bar).setVisibility(View.GONE);
            if(mContent != null && mContent.pageBackground != null) {
                view.setBackgroundColor(mContent.pageBackground);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            view.setVisibility(View.INVISIBLE);
            mRootView.findViewById(R.id.av_progress_bar).setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The method returns true at the end, so the WebView never navigates by itself. Any
            // scheme not matched below, such as mailto:, is dropped.
            if(url.startsWith(URL_PROTOCOL_TWITTER)) {
                // With the app installed, the twitter: link opens in it; otherwise the store
                // listing for that app opens.
                if (EspnUtils.isAppInstalled(getActivity(), TWITTER_APP_PACKAGE_NAME)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    getActivity().startActivity(intent);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(TWITTER_DOWNLOAD_PAGE_GOOGLE_PLAY));
                    getActivity().startActivity(intent);
                }
            } else if(url.startsWith(BASE_URL_WEB_WATCHESPN) || url.startsWith(URL_PROTOCOL_WATCH)) {
                EspnUtils.handleDeepLinkWatchEspn(getActivity(), url);
            } else if (url.startsWith(URL_PROTOCOL_MARKET) || url.startsWith(URL_PROTOCOL_PLAY)) {
                // On failure, the regex swaps a leading market: or play: and an optional // for
                // the store's web app path and keeps the rest, such as the details?id= part.
                try {
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    // No store app: the store's web page.
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url.replaceFirst("^(market|play):(//)?", "https://play.google.com/store/apps/"))));
                }
            } else if (url.startsWith(URL_PROTOCOL_TELEPHONE_NUMBER)) {
                // Only 10 or 11 digits are dialed after everything else is stripped. For example,
                // tel:555-123-4567 gives 10 digits and opens, while a 7-digit number is ignored.
                // The page reloads in both cases.
                String numbers = url.replaceAll("[^\\d]", "");
                if (numbers.length() > 9 && numbers.length() < 12) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Started from the application context, which needs FLAG_ACTIVITY_NEW_TASK.
                    view.getContext().getApplicationContext().startActivity(intent);
                }
                view.reload();
            } else if(url.startsWith(URL_PROTOCOL_HTTP) || url.startsWith(URL_PROTOCOL_HTTPS)) {
                openLinkUrlInBrowser(url);
            }

            return true;
        }
    }

    private class ArticleViewerChromeClient extends WebChromeClient {
        /**
         * A new window gets a detached WebView whose only job is to catch the first URL it is
         * asked to load and pass it to openLinkUrlInBrowser.
         */
        @Override
        public boolean onCreateWindow(final WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            final WebView webview = new WebView(view.getContext());
            webview.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    openLinkUrlInBrowser(url);
                    // The client is cleared so that only the first URL is routed through it.
                    webview.setWebViewClient(null);
                    return true;
                }
            });

            transport.setWebView(webview);
            // Sending the message completes the handoff the opening WebView is waiting for.
            resultMsg.sendToTarget();

            return true;
        }

        /**
         * The full-screen view is appended to the root layout, centred horizontally, and kept with
         * its callback for hideCustomView.
         */
        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            mWebViewCustomView = view;
            mCustomViewCallback = callback;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            mRootView.addView(view, params);
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            hideCustomView();
        }
    }

    /**
     * Host hooks for story video playback and an in-app browser. Without a listener, videos do
     * nothing and links fall back to a view intent.
     */
    public interface EspnArticleViewerListener {
        void playVideo(String articleId, Uri videoUri, String videoTitle);
        void openLinkInEspnBrowser(String urlToLoad);
    }

    /**
     * Analytics hooks keyed by articleId. updateScrollPosition fires on every scroll while the
     * page is selected.
     */
    public interface AnalyticsCallbacks {
        void setHasImage(String articleId);
        void setHasVideo(String articleId);
        void setVideoClicked(String articleId);
        void startSession(String articleId, String headline, String authoredBy);
        void stopSession(String articleId);
        void updateScrollPosition(String articleId, int currentScrollVal, int totalHeight);
        void trackExternalLinkClicked(String articleId, String type, String externalLink);
    }
}
