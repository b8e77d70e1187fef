/*
 * Hosts the sign-in and get-started screen and routes what those screens return. onCreate reads
 * the DID flag from the arguments and fetches the shared helper. When that flag is off,
 * onActivityCreated builds an EspnOnboardingDelegate and a Facebook UiLifecycleHelper, and the
 * lifecycle callbacks then forward to them. Button clicks notify the helper, launch login or
 * registration and hide the buttons. The launched screen's result comes back through
 * onNestedActivityResult, which dispatches by request code; on cancellation, and likewise on a
 * delegate error, it restores the buttons and closes the Facebook session.
 */
package com.solrotix.onboarding.espnonboarding;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.Session;
import com.facebook.UiLifecycleHelper;

public class EspnOnboardingFragment extends Fragment implements View.OnClickListener, EspnOnboardingDelegate.EspnOnboardingDelegateCallback {

    /**
     * Argument key under which createOnboardingFragment stores the DID flag that onCreate reads
     * back.
     */
    private static final String KEY_USE_DID = "onboarding_use_did";
    private boolean mUseDid;
    private AbstractOnboardingHelper mHelper;
    private View mLoginControls;
    private View mFinishingContainer;
    /**
     * Selects the support variant of the web login screen. It is passed to the delegate when
     * onActivityCreated runs, so setUseSupport must be called before then to affect Facebook
     * login; clicks read it at click time.
     */
    private boolean mUseSupport = false;
    private UiLifecycleHelper mFbUiHelper;

    protected EspnOnboardingDelegate mOnboardingDelegate;

    /**
     * Use this factory rather than the constructor: onCreate calls getBoolean on getArguments(),
     * which is null for a fragment built without arguments and would throw there.
     */
    public static EspnOnboardingFragment createOnboardingFragment(boolean useDid) {
        EspnOnboardingFragment fragment = new EspnOnboardingFragment();

        Bundle args = new Bundle();
        args.putBoolean(KEY_USE_DID, useDid);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUseDid = getArguments().getBoolean(KEY_USE_DID);
        // The helper may be null; the lifecycle callbacks check for that before calling it.
        mHelper = EspnOnboarding.getInstance().getListener();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.onboarding, null);

        EspnOnboardingUtil.setupButtons(view, this);

        mLoginControls = view.findViewById(R.id.onboarding_controls);
        mFinishingContainer = view.findViewById(R.id.onboarding_finishing);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // In DID mode neither the delegate nor the Facebook helper is built, so both stay null and
        // every later use of them checks for null first.
        if (!mUseDid) {
            mOnboardingDelegate = new EspnOnboardingDelegate(getActivity(), mUseSupport, this);

            // Init Facebook
            mFbUiHelper = new UiLifecycleHelper(getActivity(), mOnboardingDelegate.getSessionCallback());
            // Passing savedInstanceState lets the Facebook helper restore the state it wrote in
            // onSaveInstanceState.
            mFbUiHelper.onCreate(savedInstanceState);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mHelper != null) {
            mHelper.onActivityResume(getActivity());
        }

        if (mFbUiHelper != null) {
            mFbUiHelper.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mHelper != null) {
            mHelper.onActivityPause(getActivity());
        }

        if (mFbUiHelper != null) {
            mFbUiHelper.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mFbUiHelper != null) {
            mFbUiHelper.onDestroy();
        }

        if (mOnboardingDelegate != null) {
            mOnboardingDelegate.cleanUp();
        }

        if (mHelper != null) {
            mHelper.onActivityDestroy(getActivity());
        }
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.btn_get_started) {
            // onLoginStarted fires before the screen is launched, and the buttons are hidden
            // afterwards so they are gone while the flow runs.
            mHelper.onLoginStarted();
            mHelper.onGetStartedClicked(getActivity(), mUseSupport);
            mHelper.onTrackPage("Register");
            hideLoginButtons();
        } else if (id == R.id.btn_signin) {
            mHelper.onLoginStarted();
            // signIn receives the activity, which starts the login screen for a result, so that
            // result arrives at the activity's onActivityResult rather than this fragment's; the
            // public onNestedActivityResult is an entry point for handing it over.
            EspnUserManager.getInstance(getActivity()).signIn(getActivity(), mUseSupport);
            mHelper.onTrackPage("Sign-In");
            hideLoginButtons();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onNestedActivityResult(requestCode, resultCode, data);
    }

    public void onNestedActivityResult(int requestCode, int resultCode, Intent data) {
        // 1: web login, 2: web registration, anything else goes to Facebook
        switch (requestCode) {
            case EspnOnboarding.LOGIN_REQUEST_CODE:
                handleLoginCallback(resultCode, data);
                break;
            case EspnOnboarding.REGISTER_REQUEST_CODE:
                handleRegisterCallback(resultCode);
                break;
            default:
                // Any other request code goes to the active Facebook session so it can complete
                // its own login flow.
                Session.getActiveSession().onActivityResult(getActivity(), requestCode, resultCode, data);
        }

        // This check runs after the switch for every request code, so a cancelled login,
        // registration or Facebook screen returns the UI to its starting state: finishing view
        // hidden, buttons shown, Facebook session closed.
        if (resultCode == Activity.RESULT_CANCELED) {
            hideFinishingContainer();
            showLoginButtons();
            if (mOnboardingDelegate != null)
                mOnboardingDelegate.closeFacebookSession();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saving the Facebook helper's state here is what its onCreate call in onActivityCreated
        // restores after recreation.
        if (mFbUiHelper != null) {
            mFbUiHelper.onSaveInstanceState(outState);
        }

    }

    protected void handleLoginCallback(int resultCode, Intent data) {

        // RESULT_FIRST_USER marks a finished login; other result codes do nothing here, and
        // cancellation is handled by the caller.
        if (resultCode == Activity.RESULT_FIRST_USER) {
            //check if they have logged in on this device before.

            if (EspnUserManager.getInstance(getActivity()).hasLoggedIn(EspnUserManager.getInstance(getActivity()).getEspnCredentialSwid()) == false) {
                // The swid is recorded before the landing screen starts, so a later login with the
                // same swid takes the else branch. Example: the first login of swid X stores X and
                // passes true; the next login of X passes false.
                EspnUserManager.getInstance(getActivity()).addHasLoggedInUser(EspnUserManager.getInstance(getActivity()).getEspnCredentialSwid());
                mHelper.onStartLandingIntent(getActivity(), true);
            } else {
                mHelper.onStartLandingIntent(getActivity(), false);
            }

            mHelper.onSignInSuccessful(getActivity());
        }
    }

    protected void handleRegisterCallback(int resultCode) {
        if (resultCode == Activity.RESULT_FIRST_USER) {
            if (mHelper != null) {
                // Registration always passes true, and unlike login it does not add the swid to
                // the logged-in list.
                mHelper.onStartLandingIntent(getActivity(), true);
                mHelper.onRegisterSuccess(getActivity());
            }
        }
    }

    /**
     * The view fields are null until onCreateView runs, so these four methods do nothing when
     * called earlier.
     */
    public void showLoginButtons() {
        if (mLoginControls != null)
            mLoginControls.setVisibility(View.VISIBLE);
    }

    public void hideLoginButtons() {
        if (mLoginControls != null)
            mLoginControls.setVisibility(View.GONE);
    }

    public void showFinishingContainer() {
        if (mFinishingContainer != null)
            mFinishingContainer.setVisibility(View.VISIBLE);
    }

    public void hideFinishingContainer() {
        if (mFinishingContainer != null)
            mFinishingContainer.setVisibility(View.GONE);
    }

    public void setUseSupport(boolean useSupport) {
        mUseSupport = useSupport;
    }

    @Override
    public void onDelegateError() {
        hideFinishingContainer();
        showLoginButtons();
        if (mOnboardingDelegate != null)
            mOnboardingDelegate.closeFacebookSession();
    }
}
