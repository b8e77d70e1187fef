/*
 * Turns screen views and user actions into analytics events. Each public method builds a
 * context-data map, adds its own keys, and hands the map to trackState or trackAction, which queue
 * a worker on the shared TrackingManager. Common fields come from BaseTracker, plus orientation,
 * language, login status and user agent added here. The only state kept is the last page name sent
 * through trackState, which becomes the previous screen of the next page view. Errors while
 * building or queueing an event are caught and only logged.
 */
package com.solrotix.pass.analytics;

import static com.solrotix.pass.utils.LogUtils.LOGD;
import static com.solrotix.pass.utils.LogUtils.LOGE;

import android.content.Context;
import android.text.TextUtils;

import com.solrotix.pass.model.Listings;
import com.solrotix.pass.utils.AccountUtils;
import com.solrotix.pass.utils.LogUtils;

import java.util.Locale;
import java.util.Map;

public class ApplicationTracker extends BaseTracker {
  private static final String TAG = LogUtils.makeLogTag(ApplicationTracker.class);

  // Context data: values
  private static final String REGISTRATION_TYPE_ESPN = "ESPN";
  private static final String REGISTRATION_TYPE_FACEBOOK = "facebook";
  private static final String REGISTRATION_TYPE_NONE = "No Registration Type";
  private static final String REGISTRATION_LOGGED_IN = "Logged-In";
  private static final String REGISTRATION_LOGGED_OUT = "Logged-Out";
  private static final String CONTENT_TYPE_INDEX = "index";
  private static final String CONTENT_TYPE_EVENT_PLAYBACK = "event-playback";
  private static final String CONTENT_TYPE_SETTINGS = "settings";
  private static final String LAUNCH_TYPE_DIRECT = "direct";
  private static final String NAV_METHOD_BACK_BUTTON = "Back Button";
  private static final String NAV_METHOD_APP_ICON = "App Icon";
  private static final String NO_SUB_CATEGORY = "no league";

  // Context data: action names
  private static final String ACTION_NAME_APP_LAUNCH = "App Launch";
  private static final String ACTION_NAME_SIGN_IN = "Sign-In";
  private static final String ACTION_NAME_REGISTRATION = "Registration";
  private static final String ACTION_NAME_SPORT_DROP_DOWN = "Sport Drop Down";

  // Context data: link id
  private static final String LINK_ID_DROP_DOWN = "espnpass:%1$s:sports drop-down:%2$s";
  private static final String LINK_ID_VIDEO_REQUEST = "espnpass:%1$s:sports drop-down:%2$s";

  // Context data: page names
  private static final String PAGE_NAME_WELCOME = "espnpass:welcome";
  private static final String PAGE_NAME_SIGN_IN = "espnpass:sign-in";
  private static final String PAGE_NAME_HOME = "espnpass:home";
  private static final String PAGE_NAME_PRODUCT = "espnpass:%1$s:index";
  private static final String PAGE_NAME_GAME = "espnpass:%1$s:event-playback";
  private static final String PAGE_NAME_SETTINGS = "espnpass:settings:%1$s";

  // Context data: sections
  private static final String SECTION_WELCOME = "welcome";
  private static final String SECTION_SIGN_IN = "sign-in";
  private static final String SECTION_HOME = "home";
  private static final String SECTION_SETTINGS = "settings";

  // Context data: game detail
  private static final String GAME_DETAIL = "%1$s+%2$s";

  // Analytics variables
  private static final String VARIABLE_ACTION_NAME = "Action Name";
  private static final String VARIABLE_EVENT_NAME = "EventName";
  private static final String VARIABLE_LAUNCH_TYPE = "LaunchType";
  private static final String VARIABLE_NAV_METHOD = "NavMethod";
  private static final String VARIABLE_REG_TYPE = "RegistrationType";
  private static final String VARIABLE_REG_STATUS = "RegistrationStatus";
  private static final String VARIABLE_LINK_ID = "LinkID";
  private static final String VARIABLE_PREVIOUS_SCREEN = "PreviousScreen";
  private static final String VARIABLE_PAGE_NAME = "PageName";
  private static final String VARIABLE_SECTION = "Section";
  private static final String VARIABLE_SPORT = "Sport";
  private static final String VARIABLE_LEAGUE = "League";
  private static final String VARIABLE_NAME_GAME_DETAIL = "GameDetail";

  /**
   * Page name of the most recent trackState call. It is null until the first page view, and only
   * page views update it, not actions.
   */
  private String mPreviousScreen;

  public ApplicationTracker(Context context, TrackingManager trackingManager) {
    super(context, trackingManager);
  }

  public void trackAppLaunch() {
    LOGD(TAG, "Track App Launch");
    try {
      Map<String, Object> contextData = buildCommonContextData();

      // Launches are always reported with the direct launch type.
      contextData.put(VARIABLE_LAUNCH_TYPE, LAUNCH_TYPE_DIRECT);
      setRegistrationType(contextData);
      trackAction(ACTION_NAME_APP_LAUNCH, contextData);
    } catch (Exception e) {
      LOGE(TAG, "Track App Launch", e);
    }
  }

  public void trackSignIn() {
    LOGD(TAG, "Track Sign In");
    try {
      Map<String, Object> contextData = buildCommonContextData();

      setRegistrationType(contextData);
      trackAction(ACTION_NAME_SIGN_IN, contextData);
    } catch (Exception e) {
      LOGE(TAG, "Track Sign In", e);
    }
  }

  public void trackRegistration() {
    LOGD(TAG, "Track Registration");
    try {
      Map<String, Object> contextData = buildCommonContextData();

      setRegistrationType(contextData);
      trackAction(ACTION_NAME_REGISTRATION, contextData);
    } catch (Exception e) {
      LOGE(TAG, "Track Registration", e);
    }
  }

  public void trackDropDown(String pageName, String section) {
    LOGD(TAG, "Track Drop Down");
    try {
      Map<String, Object> contextData = buildCommonContextData();

      setRegistrationType(contextData);
      contextData.put(VARIABLE_SECTION, section);

      // pageName fills the first placeholder and section the second. For example, "home" and "nba"
      // give a link ID ending in ":home:sports drop-down:nba".
      String linkID = String.format(Locale.getDefault(), LINK_ID_DROP_DOWN, pageName, section);
      contextData.put(VARIABLE_LINK_ID, linkID);
      trackAction(ACTION_NAME_SPORT_DROP_DOWN, contextData);
    } catch (Exception e) {
      LOGE(TAG, "Track Drop Down", e);
    }
  }

  public void trackWelcomePage() {
    LOGD(TAG, "Track Welcome Page");
    try {
      Map<String, Object> contextData = buildCommonContextData();

      trackState(PAGE_NAME_WELCOME, SECTION_WELCOME, contextData);
    } catch (Exception e) {
      LOGE(TAG, "Track Welcome Page", e);
    }
  }

  public void trackSignInPage() {
    LOGD(TAG, "Track Sign In Page");
    try {
      Map<String, Object> contextData = buildCommonContextData();

      trackState(PAGE_NAME_SIGN_IN, SECTION_SIGN_IN, contextData);
    } catch (Exception e) {
      LOGE(TAG, "Track Sign In Page", e);
    }
  }

  public void trackHomePage(boolean isAppLaunch) {
    LOGD(TAG, "Track Home Page");
    try {
      Map<String, Object> contextData = buildCommonContextData();

      contextData.put(VARIABLE_NAME_CONTENT_TYPE, CONTENT_TYPE_INDEX);
      // true reports the app icon as the navigation method; any other arrival at home is reported
      // as the back button.
      contextData.put(VARIABLE_NAV_METHOD, isAppLaunch ? NAV_METHOD_APP_ICON : NAV_METHOD_BACK_BUTTON);
      trackState(PAGE_NAME_HOME, SECTION_HOME, contextData);
    } catch (Exception e) {
      LOGE(TAG, "Track Home Page", e);
    }
  }

  public void trackProductPage(String product) {
    LOGD(TAG, "Track Product Page: " + product);
    try {
      Map<String, Object> contextData = buildCommonContextData();

      contextData.put(VARIABLE_NAME_CONTENT_TYPE, CONTENT_TYPE_INDEX);
      // The product both names the page and serves as the section. For example, "nfl" gives a page
      // name ending in ":nfl:index" with section "nfl".
      String pageName = String.format(Locale.getDefault(), PAGE_NAME_PRODUCT, product);
      trackState(pageName, product, contextData);
    } catch (Exception e) {
      LOGE(TAG, "Track Product Page: " + product, e);
    }
  }

  public void trackGamePage(String product, Listings.Listing gameListing) {
    LOGD(TAG, "Track Game Page: " + product);
    try {
      Map<String, Object> contextData = buildCommonContextData();

      contextData.put(VARIABLE_NAME_CONTENT_TYPE, CONTENT_TYPE_EVENT_PLAYBACK);
      // Joins the getEventIdOrId value and the listing name with a plus. For example, 123 and "A
      // at B" give "123+A at B". A null gameListing throws here and is caught, so no event is
      // sent.
      String gameDetail = String.format(Locale.getDefault(), GAME_DETAIL, gameListing.getEventIdOrId(),
          gameListing.getName());
      contextData.put(VARIABLE_NAME_GAME_DETAIL, gameDetail);
      // Sport and league come from the listing's category and sub-category names.
      contextData.put(VARIABLE_SPORT, gameListing.getCategoryName());
      contextData.put(VARIABLE_LEAGUE, gameListing.getSubCategoryName());
      String pageName = String.format(Locale.getDefault(), PAGE_NAME_GAME, product);
      trackState(pageName, product, contextData);
    } catch (Exception e) {
      LOGE(TAG, "Track Game Page: " + product, e);
    }
  }

  public void trackSettingsPage(String setting) {
    LOGD(TAG, "Track Settings Page: " + setting);
    try {
      Map<String, Object> contextData = buildCommonContextData();

      contextData.put(VARIABLE_NAME_CONTENT_TYPE, CONTENT_TYPE_SETTINGS);
      // The setting name goes at the end of the page name, while the section stays the fixed
      // settings value.
      String pageName = String.format(Locale.getDefault(), PAGE_NAME_SETTINGS, setting);
      trackState(pageName, SECTION_SETTINGS, contextData);
    } catch (Exception e) {
      LOGE(TAG, "Track Settings Page: " + setting, e);
    }
  }

  @Override
  protected Map<String, Object> buildCommonContextData() {
    // Extends the base map. Orientation and login status are read on every call, while language
    // and user agent are constants fixed when BaseTracker is loaded.
    Map<String, Object> contextData = super.buildCommonContextData();

    contextData.put(VARIABLE_NAME_ORIENTATION, genOrientationVariableValue());
    contextData.put(VARIABLE_NAME_LANGUAGE, VARIABLE_VALUE_LANGUAGE);
    contextData.put(VARIABLE_REG_STATUS, AccountUtils.getInstance(mContext).isLoggedIn() ?
        REGISTRATION_LOGGED_IN : REGISTRATION_LOGGED_OUT);
    contextData.put(VARIABLE_NAME_USER_AGENT, VARIABLE_VALUE_USER_AGENT);
    return contextData;
  }

  private void setRegistrationType(Map<String, Object> contextData) {
    String registrationType;
    // Facebook is checked first, so a Facebook user is reported as such even when also logged in.
    // A logged-in non-Facebook user gets the app's own registration type, and anyone else gets the
    // no-registration value.
    if (AccountUtils.getInstance(mContext).isFacebookUser()) {
      registrationType = REGISTRATION_TYPE_FACEBOOK;
    } else if (AccountUtils.getInstance(mContext).isLoggedIn()) {
      registrationType = REGISTRATION_TYPE_ESPN;
    } else {
      registrationType = REGISTRATION_TYPE_NONE;
    }
    contextData.put(VARIABLE_REG_TYPE, registrationType);
  }

  private void trackState(String pageName, String section, Map<String, Object> contextData) {
    // Every page view gets the registration type here, so the public page methods do not set it
    // themselves.
    setRegistrationType(contextData);
    contextData.put(VARIABLE_SECTION, section);
    contextData.put(VARIABLE_PAGE_NAME, pageName);

    // The previous screen is added only once one has been recorded, so the first page view goes
    // without it.
    if (!TextUtils.isEmpty(mPreviousScreen)) {
      contextData.put(VARIABLE_PREVIOUS_SCREEN, mPreviousScreen);
    }
    // The current page becomes the previous screen of the next call. For example, home followed by
    // a product page sends the home page name along with the product view.
    mPreviousScreen = pageName;

    // The map goes to the worker as is, so all keys must be in place before this call.
    mTrackingManager.submitWorker(buildStateTrackingWorker(pageName, contextData));
  }

  private void trackAction(String actionName, Map<String, Object> contextData) {
    // The same action name is stored under both the EventName and Action Name keys before the
    // worker is queued.
    contextData.put(VARIABLE_EVENT_NAME, actionName);
    contextData.put(VARIABLE_ACTION_NAME, actionName);
    mTrackingManager.submitWorker(buildActionTrackingWorker(actionName, contextData));
  }
}
