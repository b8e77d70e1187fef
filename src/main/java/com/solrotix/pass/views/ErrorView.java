/*
 * Shows an error message with a retry link, inflated from its own layout in every constructor, so
 * each construction path yields bound fields. Callers set the text and attach the retry handler.
 */
package com.solrotix.pass.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.solrotix.pass.R;
import com.solrotix.pass.utils.ResourceUtils;

public class ErrorView extends RelativeLayout {

    @Bind(R.id.view_error_message) TextView mErrorTextView;
    @Bind(R.id.view_error_retry) TextView mRetryTextView;

    public ErrorView(Context context) {
        super(context);
        inflateLayout();
    }

    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
    }

    public ErrorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateLayout();
    }

    public void setMessage(String message) {
        // A null message leaves the current text in place.
        if(message != null)
            mErrorTextView.setText(message);
    }

    public void setRetryClickListener(View.OnClickListener clickListener) {
        mRetryTextView.setOnClickListener(clickListener);
    }

    /**
     * ButterKnife.bind must follow inflation, and the clickable area is widened only once
     * mRetryTextView is bound.
     */
    private void inflateLayout() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_error, this, true);
        ButterKnife.bind(this, view);

        ResourceUtils.increaseClickableArea(mRetryTextView);
    }
}
