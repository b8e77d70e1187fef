/*
 * Hosts the app's in-app browser: a WebView that stays hidden until its first page finishes,
 * gathers device and app details into shared static fields, and adds account headers and a
 * location cookie when it loads a page. Its client reads every link before it opens. When a page
 * on the first-loaded host hands over sign-in data, either as JSON after a "{" or as a
 * login-success URL, it saves the credentials and closes the browser. Media, store, phone and
 * social links go to other apps, the helper or the listener. The first loadUrl call fixes the
 * trusted host, and setHelper must come before any navigation because several paths call mHelper
 * without a null check.
 */
package com.solrotix.web;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solrotix.data.EspnDataModule;
import com.solrotix.utilities.EspnUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * JavaScript is switched on in init, which the lint check would otherwise flag.
 */
@SuppressLint("SetJavaScriptEnabled")
public class BrowserWebView extends WebView {
    private static final String TAG = BrowserWebView.class.getSimpleName();

    /**
     * Callbacks to the host screen: onLoadComplete gets the redirect flag worked out in
     * onPageFinished, overrideAndLoadUrl gets social links only while URL overriding is off, and
     * getCustomCookies is read on every non-null loadUrl, of which only the location entry is
     * used.
     */
    public interface WebLoadingListener {
       public void onLoadComplete(boolean redirected);
       public void overrideAndLoadUrl(String url); //lets the listener load a link the view does not handle itself
       public Map<String, String> getCustomCookies();
    }

    private Context mContext;
    /**
     * Set to the last URL given to loadUrl, or to the current URL saved by pause; compared with
     * the finished URL to detect redirects, used to read cookies after a JSON sign-in, and
     * reloaded by resume.
     */
    private String mUrl;
    private WebLoadingListener mWebLoadingListener;
    /**
     * Makes sure mTrustedHost is set once, by the very first loadUrl call; if that call passes
     * null, the host stays null and no URL is ever trusted.
     */
    private boolean mIsFirstLoad = true;
    private String mTrustedHost; // the host of the first page the app loads in this view: the site's own
    /**
     * When true, URLs are percent-decoded before they are inspected and social links get default
     * handling; when false, the raw URL is inspected and social links go to the listener.
     */
    private boolean mDoOverrideUrls = true; //default to true
    /**
     * Not null-checked in the sign-in, store, video, pause and resume paths, so it must be set
     * before any of them run.
     */
    private WebViewHelper mHelper;
    /**
     * The only key from the listener's custom cookies that loadUrl writes into the cookie store.
     */
    private static String LOCATION_COOKIE = "isoCodeAlpha2";

    /**
     * Filled by loadMetadata each time a view is built and shared by every instance, so the newest
     * view's values win; if the package lookup fails, the version name and display name stay null
     * and the version code stays 0.
     */
    public static String VISITOR_ID;
    public static String DEVICE_ID;
    public static String CARRIER_NAME;
    public static String DEVICE_LANGUAGE;
    public static String DEVICE_LOCALE;
    public static String DEVICE_NAME;
    public static String OS_VERSION;
    public static String APP_VERSION_NAME;
    public static int APP_VERSION_CODE;
    public static String APP_DISPLAY_NAME;
    
    /**
     * mContext is set before init() because init and loadMetadata read it; the other two
     * constructors follow the same order.
     */
    public BrowserWebView(Context context) {
        super(context);
        this.mContext = context;
        init();
    }
    
    public BrowserWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }
    
    public BrowserWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        init();
    }

    /**
     * Steps run in a fixed order: hide the view, enable debugging, load the metadata, apply the
     * settings, then attach the client that reveals the view once the first page finishes.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void init() {

        // Hidden until the first page has finished loading
        setVisibility(View.INVISIBLE);
        setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        // setWebContentsDebuggingEnabled exists from API 19, and it is static, so it affects every
        // WebView in the process.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Enable Webview Debugging if the app is debuggable
            if ((mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }

        loadMetadata();

        WebSettings settings = getSettings();
        if(settings!=null){
            settings.setJavaScriptEnabled(true);
            settings.setSaveFormData(false);
            settings.setDomStorageEnabled(true);

            settings.setDatabaseEnabled(true);
            settings.setDatabasePath(mContext.getDatabasePath("web_browser.db").toString());

            // 1024 * 1024 * 4 = 4,194,304 bytes.
            settings.setAppCacheMaxSize(1024 * 1024 * 4); // upper bound 4mb

            settings.setAppCachePath(mContext.getCacheDir().getAbsolutePath() + "/browserCache");
        
            settings.setAllowFileAccess(true);
            settings.setAppCacheEnabled(true);
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        }
        // Together with setSaveFormData(false), this keeps form entries saved earlier from being
        // offered again.
        clearFormData();

        WebViewClient client = new WebViewClient() {

            // Plain case-sensitive substring test, so a URL that has one of these words anywhere
            // in its path or query also counts as a social link.
            private boolean isUnhandledLinks(String url) {
                if(url.contains("twitter") 
                    || url.contains("instagram")
                    || url.contains("facebook")
                    ) {
                    return true;
                }
                return false;
            }
            
        	@Override
        	public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	    
        	    // Decoding turns, for example, "%7B%22a%22%7D" into {"a"} so the brace search
        	    // below can find JSON; with overriding off, encoded braces stay hidden. If
        	    // decoding fails, the undecoded URL gets the default handling.
        	    if(mDoOverrideUrls) { 
        	        
        	        // decode the URL-encoded url
        	        try {
                        url = URLDecoder.decode(url, "UTF-8");
                    } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                        Log.i(TAG, "Invalid URL. Unable to decode " + url);
                        return super.shouldOverrideUrlLoading(view, url);
                    }
        	    
                }
        	    
        	    // true tells the WebView not to load the URL itself; super in the base client
        	    // returns false, which lets the WebView load it.
        	    boolean doOverride = true;

        	    // Only a page of the site may hand over credentials; elsewhere such a URL is a plain link.
        	    boolean fromSite = isTrustedUrl(view.getUrl());
        	    int index = fromSite ? url.indexOf("{") : -1;
        	    
                if(index == -1) {
                    // Both the current page and the target must be on the trusted host. The
                    // target's cookies and its username query parameter are stored, and the
                    // browser closes even when there are no cookies, in which case setCookies
                    // returns early.
                    index = fromSite && isTrustedUrl(url) ? url.indexOf("login?loginStatus=success") : -1;
                    if(index != -1) {
                        CookieManager manager = CookieManager.getInstance();
                        
                        String cookies = manager.getCookie(url);
                        Uri uri = Uri.parse(url);
                        String username = uri.getQueryParameter("username");
                        setCookies(cookies, username);
                        
                        mHelper.closeBrowser();
                        doOverride = true;
                    } else if(url.startsWith("rtsp://")
                            || url.endsWith(".mp4")
                            || url.endsWith(".3gp")
                            || url.endsWith(".m3u8")
                            || url.endsWith(".MP4")
                            || url.endsWith(".3GP")
                            || url.endsWith(".M3U8")) {
                        // Only rtsp links and extensions in all-lower or all-upper case at the
                        // very end match, so ".Mp4" or ".mp4?x=1" fall through to the cases below.
                        startVideoPlayer(url);
                        view.reload(); // need this because url is the url of the video now. So I need to reload the original url
                        doOverride = true;
                    } else {
                        // Opens the link in the app if the package is installed, and otherwise
                        // opens its store page; there is no return, so execution continues to the
                        // override decision below, where a URL starting "twitter:" counts as a
                        // social link.
                        if(url.startsWith("twitter:")) {
                            if (isTwitterInstalled()) {
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(url));
                                getContext().startActivity(i);
                            } else { 
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse("market://details?id=com.twitter.android"));
                                getContext().startActivity(i);
                            }
                        } else if(url.startsWith("market:") || url.startsWith("play:")) {
                            try {
                                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            } catch (ActivityNotFoundException e) {
                                // no store app: the store's web page
                                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url.replaceFirst("^(market|play):(//)?", "https://play.google.com/store/apps/"))));
                            }
                            mHelper.closeBrowser();
                            return true;
                        } else if(url.startsWith("tel:") || url.startsWith("tel://")) {
                            // Everything but digits is stripped, and only 10 or 11 digits start
                            // the dial intent; "tel:212-555-0100" gives 10 and is dialed, while a
                            // 7-digit number is not. The page reloads either way.
                            String rawNumber = url.replaceAll("[^\\d]", "");
                            if(rawNumber.length() > 9 && rawNumber.length() < 12) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // The intent starts from the application context, which is not an
                                // Activity, so FLAG_ACTIVITY_NEW_TASK is needed.
                                view.getContext().getApplicationContext().startActivity(intent);
                            }
                            view.reload();
                            return true;
                        } 
                        // Social links reach the listener only when overriding is off; every other
                        // link gets the default handling.
                        if(mDoOverrideUrls 
                            || !isUnhandledLinks(url)) {
                            doOverride = super.shouldOverrideUrlLoading(view, url);
                        } else {
                            // with overriding turned off, social links are handed to the listener
                            if (mWebLoadingListener != null) {
                                mWebLoadingListener.overrideAndLoadUrl(url);
                            }
                            doOverride = true;                        
                        }
                    }
                        
                } else {
                    // setUserCredentialsFromJson catches IOException and returns false, so the
                    // failure branch parses the payload a second time and loads its params.link.
                    // Any other exception in this block falls back to default handling of the URL.
                    String json_str = url.substring(index);
                    boolean shouldLoadUrl = false;
                    if (!TextUtils.isEmpty(json_str)) {
                        
                        try {
                    	    boolean success = setUserCredentialsFromJson(json_str);
                            
                            if (success) {
                            	CookieManager manager = CookieManager.getInstance();

                                // Reads the cookies for mUrl, the last requested URL, not for the
                                // current one. setCookies then writes every field again, so cookie
                                // values replace the ones from the JSON, unless the cookie string
                                // is null and setCookies returns at once.
                                String cookieString = manager.getCookie(mUrl);

                                setCookies(cookieString, EspnDataModule.getInstance().getUsername(mContext));

                                mHelper.closeBrowser();
                            } else {
                                RegisterResponse response = null;
                                try {
                                    response = (RegisterResponse) EspnDataModule.getInstance().jsonStringToObject(mContext, json_str, RegisterResponse.class);
                                    loadUrl(response.params.link);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                doOverride = false;
                            }
                    	    
                        } catch(Exception e) {
                            shouldLoadUrl = true;
                            Log.w("WebApplication", "The json found was not an ESPN registration");
                        }
                       
                    } else {
                        shouldLoadUrl = true;
                    }

                    if (shouldLoadUrl) {
                        doOverride = super.shouldOverrideUrlLoading(view, url);
                    }
                }
        	    return doOverride;
        	}

        	@Override
            public void onLoadResource(WebView view, String url) {
	            super.onLoadResource(view, url);
	        }
        	
        	
            @Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The animation shows on every page start and is hidden again in onPageFinished or
                // onReceivedError.
                if(mHelper!=null)
                    mHelper.setLoadingAnimationVisibility(true);
		    }
        
		    /**
		     * Hides the loading animation and passes the error on to the helper.
		     */
            @Override
            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl) {
    			super.onReceivedError(view, errorCode, description, failingUrl);
                if(mHelper!=null) {
                    mHelper.setLoadingAnimationVisibility(false);
                    mHelper.onReceivedError(view, errorCode, description, failingUrl);
                }
            }
            
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                
                // Reveals the view that init hid; after the first page this check is usually
                // already false.
                if(getVisibility() == View.GONE || getVisibility() == View.INVISIBLE) {
                    view.setVisibility(View.VISIBLE);
                }
                if(mHelper!=null) {
                    mHelper.setLoadingAnimationVisibility(false);
                    // Back and forward buttons are refreshed after every finished page, because
                    // the history may have changed.
                    mHelper.setBackEnabled(canGoBack());
                    mHelper.setForwardEnabled(canGoForward());
                }
                
                // The visitor cookie is written again after every finished page, and the store is
                // synced; any exception is ignored so that the listener below is still called.
                try {
                    CookieManager cookieManager = CookieManager.getInstance();
                    if(cookieManager!=null) {
                        String COOKIE_VAL = "viAppId=" + VISITOR_ID;
                        cookieManager.setCookie(".go.com", COOKIE_VAL);
                    }
                    if(CookieSyncManager.getInstance()!=null)
                        CookieSyncManager.getInstance().sync();
                } catch(Exception e) {
                }

                // For example, a request for ".../x" that finishes at ".../y" reports true.
                // TextUtils.equals also handles a null mUrl.
                if (mWebLoadingListener != null) {
                    // redirected when the finished url differs from the requested one
                    mWebLoadingListener.onLoadComplete(!TextUtils.equals(mUrl, url));
                }
            }
        };

        setWebViewClient(client);
    }

    /**
     * The package counts as installed when the lookup succeeds; NameNotFoundException means it is
     * missing.
     */
    public boolean isTwitterInstalled() {
        PackageManager pm = getContext().getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo("com.twitter.android", PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }
    
    /**
     * Every call records mUrl, and only the first one fixes the trusted host. A null URL loads
     * about:blank and leaves mUrl null, so a later resume closes the browser.
     */
    @Override
    public void loadUrl(String url) {
    	mUrl = url;
    	if (mIsFirstLoad) {
    	    mIsFirstLoad = false;
    	    mTrustedHost = url != null ? Uri.parse(url).getHost() : null;
    	}
    	
        if (url != null) {
        	Map<String, String> extraHeaders = new HashMap<String, String>();
        	// the account headers go to the site's own host only
        	if (isTrustedUrl(url)) {
        	    extraHeaders.put("swid", EspnDataModule.getInstance().getSwid(mContext));
        	    extraHeaders.put("username", EspnDataModule.getInstance().getUsername(mContext));
        	}
        	extraHeaders.put("Device-Secondsfromgmt", EspnUtils.getCurrentGMTOffsetInSeconds());
            extraHeaders.put("Appbundle-Version", String.valueOf(APP_VERSION_CODE));
            extraHeaders.put("Application-Version", APP_VERSION_NAME);
        	
        	// Update cookies
            if (mWebLoadingListener != null) {
                Map<String, String> cookies = mWebLoadingListener.getCustomCookies();
                if (cookies != null && !cookies.isEmpty()) {

                    CookieManager manager = CookieManager.getInstance();
                    
                    if (manager != null) {
                        // Written only when the key is present with a non-empty value; for example
                        // {"isoCodeAlpha2":"US"} becomes "isoCodeAlpha2=US" and every other entry
                        // is ignored.
                        if (cookies.containsKey(LOCATION_COOKIE)
                                && !TextUtils.isEmpty(cookies
                                        .get(LOCATION_COOKIE))) {
                            String COOKIE_VAL = LOCATION_COOKIE + "="
                                    + cookies.get(LOCATION_COOKIE);
                            manager.setCookie(".go.com", COOKIE_VAL);
                        }
                    }

                    if (CookieSyncManager.getInstance() != null) {
                        CookieSyncManager.getInstance().sync();
                    }
                }
            }
        	
        	// The overload that takes headers exists from API 8; older systems load the URL
        	// without the extra headers.
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
        		super.loadUrl(url, extraHeaders);
        	} else {
        		super.loadUrl(url);
        	}
        } else {
        	super.loadUrl("about:blank");
        }
    
    }
    
    /**
     * @return true when url is on the host of the first page the app loaded in this view.
     */
    public boolean isTrustedUrl(String url) {
        return url != null && mTrustedHost != null && mTrustedHost.equalsIgnoreCase(Uri.parse(url).getHost());
    }

    /**
     * Splits on ";" and then on "=", and keeps only pairs that give exactly two parts. "BLUE=abc="
     * keeps "abc" because String.split drops the trailing empty part, while "BLUE=a=b" gives three
     * parts and is skipped. Names that are missing are stored as null, BLUE serves as both the
     * auth token and the blue cookie, and the helper always hears that the login succeeded.
     */
    public void setCookies(String cookies, String username) {
        if (cookies == null) {
            return; // no cookies: nothing to sign in with
        }
        String red = null;
        String blue = null;
        String swid = null;
        String espnAuth = null;
        
        String[] pairs = cookies.split(";");

        for ( String pair : pairs ) {
            String[] keyvals = pair.split("=");

            if ( Array.getLength(keyvals) == 2 ) {
                String key = keyvals[ 0 ].trim();
                
                if ( key.equals("RED") ) {
                    red = keyvals[ 1 ].trim();
                } else if ( key.equals("BLUE") ) {
                    blue = keyvals[ 1 ].trim();
                } else if ( key.equals("SWID") ) {
                    swid = keyvals[ 1 ].trim();
                } else if( key.equals("espnAuth") ) {
                    espnAuth = keyvals[ 1 ].trim();
                }
            }
        }
        
        EspnDataModule.getInstance().setAuthToken(mContext, blue);
        EspnDataModule.getInstance().setBlueCookie(mContext, blue);
        EspnDataModule.getInstance().setRedCookie(mContext, red);
        EspnDataModule.getInstance().setSwid(mContext, swid);
        EspnDataModule.getInstance().setUsername(mContext, username);
        EspnDataModule.getInstance().setEspnAuth(mContext, espnAuth);
        mHelper.onLoginStatusChanged(true);
    }
    
    public void setHelper(WebViewHelper helper) {
        mHelper = helper;
    }
    
    /**
     * Succeeds only with a blue value in either case plus a swid. Upper-case BLUE wins and is
     * paired with RED, otherwise lower-case blue is paired with red. IOException reports a failed
     * login and returns false; any other exception goes to the caller.
     */
    public boolean setUserCredentialsFromJson(String json_str) {
    	
        boolean success = true;
		RegisterResponse response = null;
		try {
			response = (RegisterResponse) EspnDataModule.getInstance().jsonStringToObject(mContext, json_str, RegisterResponse.class);
			
		} catch (IOException e) {
			e.printStackTrace();

        	mHelper.onLoginStatusChanged(false);
        	
        	return false;
		}
        
        if((response.params.BLUE != null || response.params.blue != null) && response.params.swid != null) {

        	if(response.params.BLUE == null) {
                String blue = response.params.blue;
                EspnDataModule.getInstance().setAuthToken(mContext, blue);
                EspnDataModule.getInstance().setBlueCookie(mContext, blue);
                EspnDataModule.getInstance().setRedCookie(mContext, response.params.red);
            } else {
                String blue = response.params.BLUE;
                EspnDataModule.getInstance().setAuthToken(mContext, blue);
                EspnDataModule.getInstance().setBlueCookie(mContext, blue);
                EspnDataModule.getInstance().setRedCookie(mContext, response.params.RED);
            }
            
            EspnDataModule.getInstance().setSwid(mContext, response.params.swid);

            EspnDataModule.getInstance().setUsername(mContext, response.params.username);
            EspnDataModule.getInstance().setEspnAuth(mContext, response.params.espnAuth);

            mHelper.onLoginStatusChanged(true);
		} else {
        	mHelper.onLoginStatusChanged(false);
        	success = false;
		}
        
        return success;
    }

    /**
     * Saves the current URL into mUrl and can swap in about:blank to stop the page. It uses
     * super.loadUrl, so mUrl and the trusted host stay unchanged.
     */
    public void pause() {
        mUrl = super.getUrl();
        if(mHelper.useAboutBlankOnPause())
            super.loadUrl("about:blank");
    }
    
    /**
     * If the blank page from pause is showing and history exists, going back returns to the saved
     * page. Otherwise the saved URL loads again through loadUrl, which adds the headers again, or
     * the browser closes when nothing was saved.
     */
    public void resume() {
        String url = mUrl; //store here
        
        if(!TextUtils.isEmpty(super.getUrl())
                && super.getUrl().equals("about:blank") && canGoBack()){
            goBack();
        } else {
            
            if(!TextUtils.isEmpty(url))
                loadUrl(url);
            else
                mHelper.closeBrowser();
        }
    }
    
    /**
     * Carrier, OS version and device name are lower-cased with the current configuration locale.
     * Without a telephony service the device id is empty and the carrier is "wifi". Any failure in
     * the package lookup, such as a missing label resource, is only logged.
     */
    private void loadMetadata() {
        TelephonyManager telephonyManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
        
        if(telephonyManager!=null){
            DEVICE_ID = telephonyManager.getDeviceId();
            CARRIER_NAME = telephonyManager.getNetworkOperatorName().toLowerCase(getResources().getConfiguration().locale);
        } else {
            DEVICE_ID = "";
            CARRIER_NAME = "wifi"; // no telephony service, so assume wifi
        }
        DEVICE_LOCALE = Locale.getDefault().toString();
        DEVICE_LANGUAGE = Locale.getDefault().getLanguage();
        OS_VERSION = Build.VERSION.RELEASE.toLowerCase(getResources().getConfiguration().locale);
        DEVICE_NAME = Build.DEVICE.toLowerCase(getResources().getConfiguration().locale);

        PackageManager pm = mContext.getPackageManager();
        
        try { 
            PackageInfo appInfo = pm.getPackageInfo(mContext.getPackageName(), 0);
            APP_VERSION_NAME = appInfo.versionName;
            APP_VERSION_CODE = appInfo.versionCode;
            APP_DISPLAY_NAME = getResources().getString(appInfo.applicationInfo.labelRes);
            
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // the visitor id is the device's android id
        VISITOR_ID = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
    
    /**
     * Decides whether shouldOverrideUrlLoading decodes URLs and whether social links go to the
     * listener; it takes effect from the next link onward.
     */
    public void setDoOverrideUrls(boolean doOverrideUrls) {
        mDoOverrideUrls = doOverrideUrls;
    }
    
    /**
     * Passes media links to the helper without a null check; the caller then reloads the page.
     */
    private void startVideoPlayer(String url) {
        mHelper.startVideo(url);
    }
    
    public void setWebLoadingListener(WebLoadingListener loadingListener) {
        mWebLoadingListener = loadingListener;
    }

}
