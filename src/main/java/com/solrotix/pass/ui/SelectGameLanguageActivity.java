/*
 * Lets the user pick one airing, by language, from a listing set and returns the chosen airing's
 * id. The listings arrive through a sticky event bus event while the activity is started, which
 * builds the list adapter and pre-checks the airing whose id came in the launch intent. A click on
 * a row returns that airing's id with RESULT_OK and closes the screen with a transition that
 * depends on whether the device is a tablet.
 */
package com.solrotix.pass.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.OnItemClick;

import com.solrotix.pass.DaggerActivityComponent;
import com.solrotix.pass.R;
import com.solrotix.pass.VideoApp;
import com.solrotix.pass.model.Listings;
import com.solrotix.pass.ui.adapters.SelectSingleItemAdapter;
import com.solrotix.pass.ui.fragments.GameEntitledFragment;
import com.solrotix.pass.utils.ResourceUtils;

import de.greenrobot.event.EventBus;

public class SelectGameLanguageActivity extends BaseInjectActivity {
    public static final String KEY_SELECTED_AIRING = "KEY_SELECTED_AIRING";

    @Bind(R.id.select_single_item_list)
    ListView mListView;

    /**
     * Null until the first SelectableLanguages event; the list has no adapter, and so no rows to
     * click, before then.
     */
    private Listings mListings;

    /***************************************************************************
     * Event Bus Events
     */

    public void onEvent(GameEntitledFragment.SelectableLanguages event) {
        // Each event replaces the listings and rebuilds the adapter, which resets the checked row
        // to the one from the intent.
        mListings = event.listings;
        initLanguageAdapter();
    }

    /***************************************************************************
     * Dependency Injection
     */

    @Override
    void configureComponent() {
        DaggerActivityComponent.builder()
            .videoAppComponent(((VideoApp) getApplication()).videoAppComponent())
            .build()
            .inject(this);
    }

    /***************************************************************************
     * Overridden Methods
     */

    @Override
    int getLayoutId() {
        return R.layout.activity_select_single_choice;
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sticky registration delivers the most recent SelectableLanguages event at once, so the
        // list fills even when that event was posted before this screen started.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onStop() {
        // Unregistering before super.onStop() keeps events from reaching the activity once it is
        // stopped.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /***************************************************************************
     * Selection Handling
     */

    @OnItemClick(R.id.select_single_item_list)
    protected void onListItemClick(int position) {
        // The id returned is looked up by position in mListings, which holds only as long as the
        // adapter rows follow the same order, as buildLanguageOptions builds them.
        mListView.setItemChecked(position, true);
        Intent i = new Intent();
        i.putExtra(KEY_SELECTED_AIRING, mListings.getListings().get(position).getId());
        setResult(RESULT_OK, i);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Phones slide the screen out to the right; tablets use no enter animation and only fade
        // out.
        if (!ResourceUtils.isDeviceTablet(this)) {
            overridePendingTransition(R.anim.move_forward, R.anim.slide_out_to_right);
        } else {
            overridePendingTransition(0, R.anim.fade_out);
        }
    }

    /***************************************************************************
     * Private Methods
     */

    private void initUI() {
        setToolBarTitle(R.string.select_language);
        mToolBar.setNavigationIcon(R.drawable.ic_back_arrow);
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // On tablets the cast button is hidden on this screen.
        if (ResourceUtils.isDeviceTablet(this)) {
            mMediaRouteButton.setVisibility(View.GONE);
        }
    }

    private void initLanguageAdapter() {
        mListView.setAdapter(new SelectSingleItemAdapter(
            this, SelectSingleItemAdapter.DEFAULT_ROW_LAYOUT, buildLanguageOptions(mListings)));
        mListView.setItemChecked(getSelectedLanguageIndex(), true);
    }

    /**
     * Row labels are the airing names in listing order, so row i maps to listing i; the array size
     * comes from getNumberOfListings(), so getListings() must hold at least that many entries.
     */
    private String[] buildLanguageOptions(Listings listings) {
        String[] languageOptions = new String[listings.getNumberOfListings()];
        for (int i = 0; i < listings.getNumberOfListings(); i++) {
            languageOptions[i] = listings.getListings().get(i).getAiringName();
        }
        return languageOptions;
    }

    /**
     * Linear search for the listing whose id matches the intent extra: with listing ids [7, 12]
     * and an extra of 12, the loop stops at i = 1 and returns 1. With no extra the default -1 is
     * used, and -1 is returned when no listing matches.
     */
    private int getSelectedLanguageIndex() {
        final int selectedId = getIntent().getIntExtra(KEY_SELECTED_AIRING, -1);
        int selected = -1;
        for (int i = 0; i < mListings.getNumberOfListings(); i++) {
            Listings.Listing listing = mListings.getListings().get(i);
            if (listing.getId() == selectedId) {
                selected = i;
                break;
            }
        }
        return selected;
    }
}
