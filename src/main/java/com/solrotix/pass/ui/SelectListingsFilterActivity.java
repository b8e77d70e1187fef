/*
 * Shows a single-choice list of filter values passed in by the caller, marks the current choice,
 * and returns the picked index as the activity result. Callers build the launch Intent with
 * getIntent, which packs the values, toolbar title and current index. onCreate reads the values,
 * then initUi fills the toolbar and the list. List positions and the indexes in the extras differ
 * by one in both directions, so a caller's index comes back unchanged.
 */
package com.solrotix.pass.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.OnItemClick;

import com.solrotix.pass.DaggerActivityComponent;
import com.solrotix.pass.R;
import com.solrotix.pass.VideoApp;
import com.solrotix.pass.ui.adapters.SelectSingleItemAdapter;

public class SelectListingsFilterActivity extends BaseInjectActivity {
    public static final String KEY_SELECTED_FILTER = "KEY_SELECTED_FILTER";
    public static final String KEY_SELECTED_FILTER_VALUES = "KEY_SELECTED_FILTER_VALUES";
    public static final String KEY_SELECT_FILTER_TITLE = "KEY_SELECT_FILTER_TITLE";
    public static final String KEY_SELECTED_FILTER_INDEX = "KEY_SELECTED_FILTER_INDEX";

    @Bind(R.id.select_single_item_list)
    protected ListView mListView;

    private String[] mValues;

    @Override
    void configureComponent() {
        DaggerActivityComponent.builder()
                .videoAppComponent(((VideoApp) getApplication()).videoAppComponent())
                .build()
                .inject(this);
    }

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

        Intent intent = getIntent();
        mValues =  intent.getStringArrayExtra(KEY_SELECTED_FILTER_VALUES);

        initUi();

    }

    private void initUi() {

        setToolBarTitle(getIntent().getStringExtra(KEY_SELECT_FILTER_TITLE));
        mToolBar.setNavigationIcon(R.drawable.ic_back_arrow);
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectListingsFilterActivity.this.finish();
            }
        });

        mListView.setAdapter( new SelectSingleItemAdapter(this, SelectSingleItemAdapter.DEFAULT_ROW_LAYOUT, mValues) );
        // The stored index is shifted up by one to get a list position. For example, index 2
        // checks row 3, and the default of -1, used when no index was passed, checks row 0.
        int selectedIndex = getIntent().getIntExtra(KEY_SELECTED_FILTER_INDEX, -1) + 1;

        mListView.setItemChecked(selectedIndex, true);
        // Scrolls so the checked row is visible as well as marked.
        mListView.setSelection(selectedIndex);

    }

    @OnItemClick(R.id.select_single_item_list)
    protected void onListItemClick(int position) {

        mListView.setItemChecked(position, true);

        // Return result to initial caller
        Intent intent = new Intent();
        // Shifts the position back down by one, so clicking row 3 returns 2 and clicking row 0
        // returns -1, matching the scheme of the index the caller passed in.
        intent.putExtra(KEY_SELECTED_FILTER, (position-1));
        // Set result will return activity result to initial caller
        setResult(RESULT_OK, intent);
        finish();
    }

    public static Intent getIntent(Context context, String[] filters, String title, int selectedIndex) {
        Intent intent = new Intent(context, SelectListingsFilterActivity.class);

        intent.putExtra(KEY_SELECTED_FILTER_VALUES, filters);
        intent.putExtra(KEY_SELECT_FILTER_TITLE, title);
        intent.putExtra(KEY_SELECTED_FILTER_INDEX, selectedIndex);

        return intent;
    }

}
