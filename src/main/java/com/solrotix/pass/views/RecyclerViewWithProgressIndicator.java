/*
 * Switches one area between three states: the list, a progress bar, or an error message, with each
 * display method making exactly one of the three visible. The inner RecyclerView is configured
 * through the pass-through setters, and setting or swapping an adapter flips the area to the list
 * state.
 */
package com.solrotix.pass.views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.solrotix.pass.R;

/**
 * A custom view wrapping a RecyclerView and a ProgressBar.
 */
public class RecyclerViewWithProgressIndicator extends RelativeLayout {

    protected @Bind(R.id.recycler_view_progress_bar) ProgressBar mProgressBar;
    protected @Bind(R.id.recycler_view) RecyclerView mRecyclerView;
    protected @Bind(R.id.recycler_view_error_message) TextView mErrorText;

    public RecyclerViewWithProgressIndicator(Context context) {
        this(context, null);
    }

    public RecyclerViewWithProgressIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerViewWithProgressIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateView();
    }

    /**
     * Unlike displayProgress, this hides the list with GONE rather than INVISIBLE and leaves the
     * error text's visibility as it was.
     */
    public void reset() {
        mProgressBar.setVisibility(VISIBLE);
        mRecyclerView.setVisibility(GONE);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        mRecyclerView.setAdapter(adapter);
        displayRecyclerView();
    }

    public void swapAdapter(RecyclerView.Adapter adapter, boolean removeAndRecycleExistingViews) {
        mRecyclerView.swapAdapter(adapter, removeAndRecycleExistingViews);
        displayRecyclerView();
    }

    public void setLayoutManager(LinearLayoutManager layoutManager) {
        mRecyclerView.setLayoutManager(layoutManager);
    }

    public void addItemDecoration(DividerItemDecoration dividerItemDecoration) {
        mRecyclerView.addItemDecoration(dividerItemDecoration);
    }

    private void inflateView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_recycler_view_with_progress, this, true);
        ButterKnife.bind(view, this);
    }

    public void displayRecyclerView() {
        mRecyclerView.setVisibility(VISIBLE);
        mProgressBar.setVisibility(GONE);
        mErrorText.setVisibility(GONE);
    }

    public void displayProgress() {
        // INVISIBLE keeps the list's space in the layout, so the area does not collapse while
        // loading.
        mRecyclerView.setVisibility(INVISIBLE);
        mErrorText.setVisibility(GONE);
        mProgressBar.setVisibility(VISIBLE);
    }

    public void setError(String errorString) {
        // This hides the list the same way displayProgress does, keeping its space, and the
        // message replaces any earlier one.
        mRecyclerView.setVisibility(INVISIBLE);
        mProgressBar.setVisibility(GONE);
        mErrorText.setVisibility(VISIBLE);
        mErrorText.setText(errorString);
    }

    public void resetListViewPosition() {
        // Jumps to the first item without animation.
        mRecyclerView.scrollToPosition(0);
    }
}
