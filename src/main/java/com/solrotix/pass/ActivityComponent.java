/*
 * Declares the activity-scoped Dagger component. It gets its bindings from a VideoAppComponent
 * dependency. Each inject overload fills the members of one activity or fragment class.
 * DaggerActivityComponent implements it.
 */
package com.solrotix.pass;

import com.solrotix.pass.ui.CaptionActivity;
import com.solrotix.pass.ui.CastControllerActivity;
import com.solrotix.pass.ui.GameActivity;
import com.solrotix.pass.ui.LoadingActivity;
import com.solrotix.pass.ui.PageActivity;
import com.solrotix.pass.ui.PlayerActivity;
import com.solrotix.pass.ui.PurchaseActivity;
import com.solrotix.pass.ui.SelectGameLanguageActivity;
import com.solrotix.pass.ui.SelectListingsFilterActivity;
import com.solrotix.pass.ui.SettingsActivity;
import com.solrotix.pass.ui.WebViewActivity;
import com.solrotix.pass.ui.WelcomeActivity;
import com.solrotix.pass.ui.fragments.GameEntitledFragment;
import com.solrotix.pass.ui.fragments.HandheldListFragment;
import com.solrotix.pass.ui.fragments.WelcomeFragment;

import dagger.Component;

/** Dagger component for activities and fragments, scoped per activity and built on top of the app component. **/
@Activity
@Component(dependencies = VideoAppComponent.class)
public interface ActivityComponent {
    /**
     * Java picks the overload from the argument's static type. An instance passed as one of these
     * declared types gets only that type's members filled.
     */
    void inject(CaptionActivity activity);
    void inject(CastControllerActivity activity);
    void inject(GameActivity activity);
    void inject(LoadingActivity activity);
    void inject(PageActivity activity);
    void inject(PlayerActivity activity);
    void inject(PurchaseActivity activity);
    void inject(SelectGameLanguageActivity activity);
    void inject(SelectListingsFilterActivity activity);
    void inject(SettingsActivity activity);
    void inject(WebViewActivity activity);
    void inject(WelcomeActivity activity);
    /**
     * Fragments use this same component, built from the app component, rather than a component of
     * their own. They are listed alongside the activities.
     */
    void inject(GameEntitledFragment entitledFragment);
    void inject(HandheldListFragment handheldListFragment);
    void inject(WelcomeFragment welcomeFragment);
}
