/*
 * Loads a network image into this ImageView through a Volley ImageLoader once the view has a size,
 * with optional default and error drawables around it. setImageUrl stores the URL and loader and
 * tries a load at once, and onLayout tries again with the real size, so a load skipped for lack of
 * size still happens after layout. mImageContainer is the one live request: a new URL cancels it,
 * the same URL leaves it alone, and detaching from the window cancels it and clears the bitmap.
 * The URL that is requested always comes from getUrl(), never from mUrl directly.
 */
package com.android.volley.toolbox;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;

/**
 * The network image view of the maker's Volley fork (com.solrotix.volley): Volley's own view, with
 * the URL it loads read through the overridable {@link #getUrl()} hook, so a subclass such as
 * CombinerNetworkImageView can load a URL built from the laid-out size. It takes the place of the
 * served library's class of the same name.
 */
public class NetworkImageView extends ImageView {
    /**
     * As given to setImageUrl; getImageURL and the default getUrl both return it unchanged.
     */
    private String mUrl;
    /**
     * 0 means no default resource, so setDefaultImageOrNull clears the bitmap instead.
     */
    private int mDefaultImageId;
    /**
     * 0 means a failed load leaves whatever drawable is already showing.
     */
    private int mErrorImageId;
    private ImageLoader mImageLoader;
    /**
     * The request made for the current URL, whether in flight or done; null when none has been
     * made or it was cancelled.
     */
    private ImageContainer mImageContainer;

    public NetworkImageView(Context context) {
        this(context, null);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setImageUrl(String url, ImageLoader imageLoader) {
        mUrl = url;
        mImageLoader = imageLoader;
        // Passes false because this is not a layout pass, so a cached bitmap that comes back at
        // once is set straight away.
        loadImageIfNecessary(false);
    }

    public String getImageURL() {
        return mUrl;
    }

    /** The URL to load; subclasses may derive it from the one that was set. */
    protected String getUrl() {
        return mUrl;
    }

    public void setDefaultImageResId(int defaultImage) {
        mDefaultImageId = defaultImage;
    }

    public void setErrorImageResId(int errorImage) {
        mErrorImageId = errorImage;
    }

    /**
     * isInLayoutPass is true only when called from onLayout; it decides whether an immediate
     * response is applied now or posted.
     */
    void loadImageIfNecessary(final boolean isInLayoutPass) {
        int width = getWidth();
        int height = getHeight();
        ScaleType scaleType = getScaleType();

        boolean wrapWidth = false, wrapHeight = false;
        if (getLayoutParams() != null) {
            wrapWidth = getLayoutParams().width == LayoutParams.WRAP_CONTENT;
            wrapHeight = getLayoutParams().height == LayoutParams.WRAP_CONTENT;
        }
        // With no size yet the load waits for onLayout, unless both sides wrap content, where 0 is
        // the real answer. Example: 0x0 with MATCH_PARENT returns here, while 0x0 with both sides
        // WRAP_CONTENT goes on.
        if (width == 0 && height == 0 && !(wrapWidth && wrapHeight)) {
            return;
        }

        final String url = getUrl();
        // An empty URL cancels any request and shows the default, so a reused view does not keep
        // its old image.
        if (TextUtils.isEmpty(url)) {
            if (mImageContainer != null) {
                mImageContainer.cancelRequest();
                mImageContainer = null;
            }
            setDefaultImageOrNull();
            return;
        }

        // The live request already asks for this URL, so nothing is done; this stops every layout
        // pass from reloading.
        if (mImageContainer != null && mImageContainer.getRequestUrl() != null) {
            if (mImageContainer.getRequestUrl().equals(url)) {
                return;
            }
            mImageContainer.cancelRequest();
            // Shows the default while the new URL loads, so the previous image is not left on
            // screen.
            setDefaultImageOrNull();
        }

        // A wrapped side passes 0, which the loader takes as no limit on that side. Example:
        // WRAP_CONTENT width on a 300px-high view asks for 0x300.
        int maxWidth = wrapWidth ? 0 : width;
        int maxHeight = wrapHeight ? 0 : height;
        mImageContainer = mImageLoader.get(url, new ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mErrorImageId != 0) {
                    setImageResource(mErrorImageId);
                }
            }

            @Override
            public void onResponse(final ImageContainer response, boolean isImmediate) {
                // Setting a bitmap inside onLayout would ask for another layout during the current
                // one, so an answer that arrives at once in a layout pass is posted and replayed
                // as not immediate.
                if (isImmediate && isInLayoutPass) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            onResponse(response, false);
                        }
                    });
                    return;
                }
                // A null bitmap is the loader's immediate answer when nothing is cached; the
                // default shows until the real response arrives.
                if (response.getBitmap() != null) {
                    setImageBitmap(response.getBitmap());
                } else if (mDefaultImageId != 0) {
                    setImageResource(mDefaultImageId);
                }
            }
        }, maxWidth, maxHeight, scaleType);
    }

    private void setDefaultImageOrNull() {
        if (mDefaultImageId != 0) {
            setImageResource(mDefaultImageId);
        } else {
            // With no default resource, the old image is cleared rather than left showing.
            setImageBitmap(null);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        loadImageIfNecessary(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling keeps the callback from setting a bitmap on a detached view, and the null
        // container lets the next onLayout after reattaching start a fresh load.
        if (mImageContainer != null) {
            mImageContainer.cancelRequest();
            setImageBitmap(null);
            mImageContainer = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Redraws whenever the drawable state, such as pressed, changes.
        invalidate();
    }
}
