/*
 * Shared base for analytics trackers. It builds the context-data map each event starts from and
 * wraps calls to the Analytics library in TrackingManager workers. Subclasses call
 * buildCommonContextData, add their own keys, and submit a worker from buildActionTrackingWorker
 * or buildStateTrackingWorker to mTrackingManager. The library call itself happens only when that
 * worker's doWork runs.
 */
package com.solrotix.pass.analytics;

import static com.solrotix.pass.utils.LogUtils.LOGE;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.adobe.mobile.Analytics;
import com.solrotix.pass.R;
import com.solrotix.pass.utils.AccountUtils;
import com.solrotix.pass.utils.AppConfigUtils;
import com.solrotix.pass.utils.LogUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public abstract class BaseTracker {

  private static final String TAG = LogUtils.makeLogTag(BaseTracker.class);

  protected static final String APP_NAME = "espnpass";
  protected static final String PLATFORM_NAME = "Android App";

  // Context data: platform values
  private static final String VARIABLE_VALUE_APP_VERSION = "1.2.1";
  private static final String VARIABLE_VALUE_PLATFORM_HANDSET = "Android";
  private static final String VARIABLE_VALUE_PLATFORM_TABLET = "AndroidTab";
  private static final String VARIABLE_VALUE_ORIENTATION_LANDSCAPE = "Landscape";
  private static final String VARIABLE_VALUE_ORIENTATION_PORTRAIT = "Portrait";
  protected static final String VARIABLE_VALUE_APP_NAME = APP_NAME + ":" + PLATFORM_NAME;
  /**
   * Read once from the http.agent system property when the class loads; it is null if that
   * property is unset.
   */
  protected static final String VARIABLE_VALUE_USER_AGENT = System.getProperty("http.agent");
  /**
   * Computed once at class load by turning the first underscore of the default locale into a
   * hyphen, so en_US becomes en-US. A later change of locale is not reflected.
   */
  protected static final String VARIABLE_VALUE_LANGUAGE = Locale.getDefault().toString().replaceFirst("_", "-");

  // Analytics variables
  protected static final String VARIABLE_NAME_APP_NAME = "App Name";
  private static final String VARIABLE_NAME_APP_VERSION = "AppVersion";
  private static final String VARIABLE_NAME_PLATFORM = "Platform";
  protected static final String VARIABLE_NAME_CONTENT_TYPE = "ContentType";
  protected static final String VARIABLE_NAME_ORIENTATION = "Orientation";
  protected static final String VARIABLE_NAME_LANGUAGE = "Language";
  protected static final String VARIABLE_NAME_USER_AGENT = "UserAgent";
  protected static final String VARIABLE_NAME_VISITOR_ID = "vid";
  protected static final String VARIABLE_NAME_SPORT = "Sport";
  protected static final String VARIABLE_NAME_LEAGUE = "League";
  private static final String VARIABLE_NAME_SWID = "SWID";

  protected final Context mContext;
  protected final TrackingManager mTrackingManager;

  protected BaseTracker(Context context, TrackingManager trackingManager) {
    mContext = context;
    mTrackingManager = trackingManager;
  }

  private String genPlatformVariableValue() {
    // Reports the tablet value when the boolean resource R.bool.tablet resolves to true for the
    // current resources, and the handset value otherwise.
    boolean tablet = mContext.getResources().getBoolean(R.bool.tablet);
    return tablet ? VARIABLE_VALUE_PLATFORM_TABLET : VARIABLE_VALUE_PLATFORM_HANDSET;
  }

  protected String genOrientationVariableValue() {
    // Read from the current configuration on each call. Any orientation other than landscape,
    // including undefined, is reported as portrait.
    boolean isLandscape = mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    return isLandscape ? VARIABLE_VALUE_ORIENTATION_LANDSCAPE : VARIABLE_VALUE_ORIENTATION_PORTRAIT;
  }

  private String genSwidVariableValue() {
    // When the account has no stored SWID (null or empty), the device ID is used instead, the same
    // source as the vid field.
    String swid = AccountUtils.getInstance(mContext).getEspnCredentialSwid();
    if (TextUtils.isEmpty(swid)) {
      swid = AppConfigUtils.getDeviceId();
    }
    return swid;
  }

  protected Map<String, Object> buildCommonContextData() {
    // A new HashMap is made on each call, so every event gets its own map and subclasses can add
    // keys without touching other events.
    Map<String, Object> commonContextData = new HashMap<>();

    commonContextData.put(VARIABLE_NAME_APP_NAME, VARIABLE_VALUE_APP_NAME);
    commonContextData.put(VARIABLE_NAME_VISITOR_ID, AppConfigUtils.getDeviceId());
    commonContextData.put(VARIABLE_NAME_PLATFORM, genPlatformVariableValue());
    commonContextData.put(VARIABLE_NAME_APP_VERSION, VARIABLE_VALUE_APP_VERSION);
    commonContextData.put(VARIABLE_NAME_SWID, genSwidVariableValue());

    return commonContextData;
  }

  /**
   * The worker captures the action name and the map. Any exception from the Analytics call is
   * logged inside doWork and not passed on to the TrackingManager.
   */
  protected static TrackingManager.TrackingWorker buildActionTrackingWorker(final String action, final Map<String, Object> contextData) {
    return new TrackingManager.TrackingWorker() {
      @Override
      public void doWork() {
        try {
          Analytics.trackAction(action, contextData);
        } catch (Exception e) {
          LOGE(TAG, "Track Action: " + action, e);
        }
      }
    };
  }

  /**
   * Same pattern as the action worker, but the name is recorded as a state, i.e. a page view.
   */
  protected static TrackingManager.TrackingWorker buildStateTrackingWorker(final String state, final Map<String, Object> contextData) {
    return new TrackingManager.TrackingWorker() {
      @Override
      public void doWork() {
        try {
          Analytics.trackState(state, contextData);
        } catch (Exception e) {
          LOGE(TAG, "Track State: " + state, e);
        }
      }
    };
  }
}
