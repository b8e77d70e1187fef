/*
 * Hosts the caption settings screen under a toolbar whose back arrow closes it, with both
 * analytics flags on. Its dependencies come from a Dagger component built on the application's
 * component. When the screen pauses while a cast session is connected, it sends the caption setup,
 * including the global switch read from a private preferences file, to the receiver as a JSON data
 * message.
 */
package com.solrotix.pass.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.solrotix.pass.DaggerActivityComponent;
import com.solrotix.pass.R;
import com.solrotix.pass.VideoApp;
import com.solrotix.pass.ui.fragments.CaptionsFragment;
import com.solrotix.pass.utils.CastUtils;
import com.solrotix.pass.utils.LogUtils;
import com.solrotix.pass.utils.ResourceUtils;
import com.google.sample.castcompanionlibrary.cast.exceptions.NoConnectionException;
import com.google.sample.castcompanionlibrary.cast.exceptions.TransientNetworkDisconnectionException;

import org.json.JSONException;
import org.json.JSONObject;

public class CaptionActivity extends BaseInjectActivity{

    private static final String TAG = LogUtils.makeLogTag(CaptionActivity.class);
    private SharedPreferences mSharedPreferences;
    private String mCaptionKeyEnabled;

    @Override
    void configureComponent() {
        DaggerActivityComponent.builder()
                .videoAppComponent(((VideoApp) getApplication()).videoAppComponent())
                .build().inject(this);
    }

    @Override
    int getLayoutId() {
        return R.layout.activity_caption;
    }

    @Override
    boolean trackLifecycleExit() {
        return true;
    }

    @Override
    boolean trackLifecycleEnter() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ResourceUtils.setFullScreenIfkindle(this);
        // Uses the same preferences file as the captions fragment, so the switch read in onPause
        // matches what that fragment stores.
        mSharedPreferences = getSharedPreferences(CaptionsFragment.CAPTIONS_PREFERENCE_NAME, MODE_PRIVATE);
        mCaptionKeyEnabled = getString(R.string.captions_global_switch_key);

        // Looks up the toolbar views again after the base binding and sets the toolbar as the
        // action bar before adding the back arrow and title.
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        mToolBarTitleTextView = (TextView) findViewById(R.id.toolbar_title);
        if (mToolBar != null) {
            setSupportActionBar(mToolBar);
            mToolBar.setNavigationIcon(R.drawable.ic_back_arrow);
            mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            setToolBarTitle(getResources().getString(R.string.cc_title));
        }
    }

    /**
     * Sends the current caption settings to the connected cast device.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Acts only while a session is connected. The captions field is built from the global
        // switch, which defaults to off when it has never been saved.
        if (mVideoCastManager.isConnected()) {
            try {
                JSONObject json = new JSONObject();
                json.put("captions", CastUtils.buildClosedCaptions(CaptionActivity.this,
                        mSharedPreferences.getBoolean(mCaptionKeyEnabled, false)));
                mVideoCastManager.sendDataMessage(json.toString());
            } catch (TransientNetworkDisconnectionException e) {
                LogUtils.LOGE(TAG,"TransientNetworkDisconnectionException",e);
                mVideoCastManager.reconnectSessionIfPossible();
            } catch (NoConnectionException e) {
                LogUtils.LOGE(TAG,"NoConnectionException",e);
            } catch (JSONException e) {
                LogUtils.LOGE(TAG,"JSONException",e);
            }
        }
    }
}
