package com.solrotix.pass.views;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.toolbox.ImageLoader;
import com.solrotix.pass.R;
import com.solrotix.pass.event.HideCarouselEvent;
import com.solrotix.pass.model.AggregateEventsResult;
import com.solrotix.pass.model.Event;
import com.solrotix.pass.model.Listings;
import com.solrotix.pass.model.Page;
import com.solrotix.pass.ui.adapters.CarouselEventsAdapter;
import com.solrotix.pass.utils.Aggregators.FeaturedAggregator;
import com.solrotix.pass.utils.ConversionUtils;
import com.solrotix.pass.utils.DateTimeFormatUtils;
import com.solrotix.pass.utils.EventType;
import com.solrotix.pass.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Custom view used to display the Featured Carousel
 */
public class CarouselView extends LinearLayout implements View.OnTouchListener {

    /**
     * Log tag derived from the class name; not referenced by the code in this class.
     */
    private static final String TAG = LogUtils.makeLogTag(CarouselView.class);

    //ResultId used by eventbus to know which carousel events should consume
    public static final int DATA_RESULT_ID = -1;

    // Pager View
    @Bind(R.id.view_carousel_viewpager)
    ViewPager featuredPager;

    // Carousel Image View
    @Bind(R.id.view_carousel_container)
    RelativeLayout carouselLayout;

    //View used to align text to the translated image from the ViewPager
    @Bind(R.id.view_carousel_event_detail_container)
    LinearLayout eventDescLayout;

    // Featured Event Details
    //Description below event
    @Bind(R.id.view_carousel_event_description_textview)
    TextView eventDescription;

    //Event title
    @Bind(R.id.view_carousel_event_title_textview)
    TextView eventTitle;

    //Live Badge used in LIVE Type carousel view items
    @Bind(R.id.view_carousel_event_live_textview)
    TextView liveBadge;

    // Both Overlay Views alongside with pager used to fix pager own areas
    @Bind(R.id.view_carousel_left_overlay_view) View leftOverlay;
    @Bind(R.id.view_carousel_right_overlay_view) View rightOverlay;
    /**
     * Global on-screen bounds, filled lazily by setBoundsRectIfNecessary and reset to null
     * whenever the overlays are resized.
     */
    Rect pagerVisibleBounds;
    Rect leftOverlayVisibleBounds;
    Rect rightOverlayVisibleBounds;

    // Spinner also known as the loading indicator
    @Bind(R.id.loadingIndicator)
    ProgressBar mLoadingIndicator;

    // Adapter used to display featured items
    private CarouselEventsAdapter mCarouselEventsAdapter;

    // Root view that inflated during inflate view
    private View mRootView;

    // Handler used for auto rotation of Carousel
    private Handler mHandler;

    // Context instance used internally and passed along into the adapter
    private Context mContext;

    // Live list of events
    private List<Event> mEvents;

    // Imageloader to be used by the adapter
    private ImageLoader mImageLoader;

    // Display current position of Event
    private int mEventPosition = 0;

    // Current position of displayed item in the viewpager. Not REALLY the current position
    // used to know what page to scroll to and which position is visible in the viewpager
    private int mPageRawIndex = 10000;

    // margin in px also used as the width of overlay = invisible view used and tracked
    private int mCarouselPageMargin = 0;

    // instance variable updated in determineCarouselDimensions
    // - For the Carousel Image view
    // - The width of an item in the ViewPager (NOT TEXT)
    private int mImageWidth = 0;

    // keeping track if we are currently auto scrolling,
    // so scrolling is not started twice on the handler
    private boolean mIsScrolling = false;

    // keep track of the last width passed to determineCarouselDimensions
    private int mPreviousAvailableWidth = 0;

    //Runnable used to auto scroll the pager in the carousel with my handler
    Runnable scroller = new Runnable() {
        // Re-posts itself on every run, so it keeps running until stopCarouselScrolling removes
        // it. It only advances the pager when the adapter has items.
        @Override
        public void run() {
            if(featuredPager.getAdapter() != null && featuredPager.getAdapter().getCount() > 0) {
                featuredPager.setCurrentItem(featuredPager.getCurrentItem() + 1);
            }

            mHandler.postDelayed(this, getResources().getInteger(R.integer.carousel_scroll_interval));
        }
    };

    // posted on the event bus when a carousel item is clicked
    public static class CarouselItemClicked {
        public Listings.Listing itemClicked;
        public Point touchPoint;

        public CarouselItemClicked(Listings.Listing listing, Point point) {
            itemClicked = listing;
            touchPoint = point;
        }
    }

    /**
     *  Listener used to get callback for the pager
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int i) {
            // The guard also keeps the modulo below from dividing by zero.
            if(!mEvents.isEmpty()) {
                mPageRawIndex = i;
                mEventPosition = mPageRawIndex % mEvents.size();

                showEventDesc();
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     *  Constructor
     *
     * @param context      The Current context
     * @param imageLoader  an existing instance of a Volley Image Loader
     * @param aggregator   aggregator used to fetch the featured listings
     */
    public CarouselView(Context context, ImageLoader imageLoader, FeaturedAggregator aggregator) {
        // inflateView must be called after construction; until then the bound views and mRootView
        // are null.
        super(context);

        this.mContext = context;
        // Cached for the plural lookup in showEventDesc.
        this.mResources = mContext.getResources();

        this.mImageLoader = imageLoader;

        this.mFeaturedAggregator = aggregator;
    }

    // used to keep carousel position in the case of orientation change etc.
    static class SavedState extends BaseSavedState {
        int currentPage;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            // Must read fields in the same order writeToParcel writes them.
            this.currentPage = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(this.currentPage);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    // Handle the onRestore from any event like orientation etc
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // Only the raw index is restored. The pager moves to it on the next setActivePage, which
        // runs from displayFeaturedCarousel or updateListingsData.
        this.mPageRawIndex = ss.currentPage;
        requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.currentPage = this.mPageRawIndex;

        return ss;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs on every layout but only fills bounds that are still null.
        setBoundsRectIfNecessary();
    }

    public void setListingsData(List<Event> eventList) {
        // The first list builds the pager. Later lists rebuild nothing when
        // Event.EventArraysAreEqual reports them equal.
        if(this.mEvents == null) {
            this.mEvents = eventList;
            displayFeaturedCarousel();
        } else {
            if (!Event.EventArraysAreEqual(this.mEvents, eventList)) {
                updateListingsData(eventList);
            }
        }
    }

    public void setUIHandler(Handler handler) {
        this.mHandler = handler;
    }

    /**
     * Used to start autoscrolling by posting to UI Handler
     */
    public void startCarouselScrolling() {
        // The flag stops a second post of scroller, which would make the carousel advance twice
        // per interval. Without a handler from setUIHandler this does nothing.
        if(mHandler != null && !mIsScrolling) {
            mIsScrolling = true;
            mHandler.postDelayed(scroller, getResources().getInteger(R.integer.carousel_scroll_interval));
        }
    }

    /**
     * Used to stop autoscrolling by removing Q from UI Handler
     */
    public void stopCarouselScrolling() {
        if(mHandler != null) {
            mHandler.removeCallbacks(scroller);
        }

        // Cleared even without a handler, so a later start can post again.
        mIsScrolling = false;
    }

    // Update the live list of events and reloadata in pager
    private void updateListingsData(List<Event> eventList) {
        this.mEvents = eventList;
        // The adapter exists here because the first setListingsData call created it. With an empty
        // list the description is left unchanged.
        this.mCarouselEventsAdapter.updateDataSet(this.mEvents);

        if (!eventList.isEmpty()) {
            setActivePage();
            showEventDesc();
        }
    }

    /**
      * Used to determine the Carousel dimensions from the size of the visible
      * window frame rather than the size of the carousel
      */
    public void determineCarouselDimensions() {
        Rect rect = new Rect();
        // The visible window frame is measured so the result follows the screen size rather than
        // this view's current size.
        this.getWindowVisibleDisplayFrame(rect);

        determineCarouselDimensions(rect.width());
    }

    /**
     *
     * @param availableWidth that we get from either onSizeChanged or the visible window frame
     */
    public void determineCarouselDimensions(int availableWidth) {
        //Track the previousWidth valued that was passed in
        this.mPreviousAvailableWidth = availableWidth;

        Rect rect = new Rect();
        this.getWindowVisibleDisplayFrame(rect);

        int maxImageWidth =  mContext.getResources().getDimensionPixelSize(R.dimen.view_carousel_max_image_width);

        // The image is capped only when the frame is landscape and wide enough. Example: available
        // 1920 and max 1280 give margin (1920 - 1280) / 2 = 320 on each side. Otherwise the image
        // takes the full width and the margin is 0.
        if(rect.width() > rect.height() && availableWidth >= maxImageWidth) {
            mImageWidth = maxImageWidth;
            mCarouselPageMargin = (availableWidth - mImageWidth) / 2;
        } else {
            mImageWidth = availableWidth;
            mCarouselPageMargin = 0;
        }

        // The height follows the image width, not the available width.
        setCarouselHeight(mImageWidth);
    }

    /**
     * Recalculates the Carousel dimensions from the device size and redisplays the carousel
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (mEvents != null && !mEvents.isEmpty()) {
            determineCarouselDimensions();
            displayFeaturedCarousel();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // setCarouselHeight changes layout params and can trigger another size pass. Skipping
        // widths already applied keeps that from looping.
        if(w != oldw && w != mPreviousAvailableWidth) {
            determineCarouselDimensions(w);

            if(mEvents != null && !mEvents.isEmpty()) {
                displayFeaturedCarousel();
            }
        }
    }

    /**
     * Setup the view pager
     */
    private void displayFeaturedCarousel() {
        // Requires mEvents to be non-null; it is dereferenced below.
        if(mCarouselEventsAdapter == null) {
            this.mCarouselEventsAdapter = new CarouselEventsAdapter(mContext, mEvents, this.mImageWidth, mImageLoader);
            featuredPager.setAdapter(this.mCarouselEventsAdapter);
        } else {
            this.mCarouselEventsAdapter.setImageWidth(mImageWidth);
            this.mCarouselEventsAdapter.notifyDataSetChanged();
        }


        // setup pager... setup offsetpage has to do with pre-created objects
        featuredPager.setOffscreenPageLimit(4);
        featuredPager.setOnPageChangeListener(pageChangeListener);
        // A negative margin of twice the side margin pulls the neighbours in by one margin on each
        // side. With margin 320 the previous and next pages show 320 px beside the centred image.
        featuredPager.setPageMargin(-(mCarouselPageMargin * 2));

        this.featuredPager.setOnTouchListener(this);

        setActivePage();

        leftOverlay = mRootView.findViewById(R.id.view_carousel_left_overlay_view);
        // Overlays are sized to the side margin. With margin 0 they take no width and cannot catch
        // taps.
        leftOverlay.setLayoutParams(new RelativeLayout.LayoutParams(mCarouselPageMargin, ViewGroup.LayoutParams.MATCH_PARENT));
        leftOverlay.setOnTouchListener(this);

        rightOverlay = mRootView.findViewById(R.id.view_carousel_right_overlay_view);
        RelativeLayout.LayoutParams rightOverlayParams = new RelativeLayout.LayoutParams(mCarouselPageMargin, RelativeLayout.LayoutParams.MATCH_PARENT);
        rightOverlayParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        rightOverlay.setLayoutParams(rightOverlayParams);
        rightOverlay.setOnTouchListener(this);

        // Overlay sizes may have changed, so the cached bounds are cleared and recomputed on the
        // next layout or click.
        leftOverlayVisibleBounds = null;
        rightOverlayVisibleBounds = null;
        pagerVisibleBounds = null;

        if (!mEvents.isEmpty()) {
            showEventDesc();
        }
        mLoadingIndicator.setVisibility(GONE);
    }

    /**
     * Inflate the view
     * @param parent   the parent view group that inflate into
     */
    public void inflateView(ViewGroup parent) {
        // Inflates into this view, with attachToRoot true, then binds the annotated fields. Must
        // run before any method that touches them.
        mRootView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_carousel, this, true);
        ButterKnife.bind(this, mRootView);
    }

    /**
     * Sets the current page
     */
    private void setActivePage() {
        if(!mEvents.isEmpty()) {
            featuredPager.setCurrentItem(mPageRawIndex);
            // Reads the index back from the pager rather than using mPageRawIndex, because the
            // pager may land on a different page than requested.
            mEventPosition = featuredPager.getCurrentItem() % mEvents.size();
        }
    }

    /**
     *  use the provide width to determine the height based of the aspect ratio
     *
     * @param width     width of container
     */
    private void setCarouselHeight(int width) {
        // The pager container gets this height. The new height applies on the next layout pass.
        int imageHeight = ConversionUtils.getHeightFromWidthAspectRatio16By9(width, 0);
        carouselLayout.getLayoutParams().height = imageHeight;
    }

    /**
     * Update carousel's 2 text views with the title of the event
     *  as well as how many listings events has
     */
    private void showEventDesc() {
        // Requires a non-empty list and mEventPosition within it. Every caller checks for an empty
        // list first.
        Listings.Listing selectedItem = this.mEvents.get(mEventPosition).getFirstListing();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.view_carousel_viewpager);
        // Uses the same side margins as the pager so the text lines up with the centred image.
        params.setMargins(mCarouselPageMargin, 0, mCarouselPageMargin, 0);
        eventDescLayout.setLayoutParams(params);

        StringBuilder strBuilder = new StringBuilder();
        StringBuilder descStrBuilder = new StringBuilder();

        descStrBuilder.append(selectedItem.getSubCategoryName().trim());
        String startTime = selectedItem.getStartTime().trim();

        // Description by type: LIVE "sub - time", REPLAY "sub - N viewing options" with the date
        // prefixed to the title, UPCOMING "sub - date time". A separator is added only after a
        // non-empty subcategory.
        if(selectedItem.getType().equalsIgnoreCase(EventType.LIVE.getEventStr())) {
            liveBadge.setVisibility(View.VISIBLE);
            if(!startTime.isEmpty()) {
                String localTime = DateTimeFormatUtils.getShortTime(startTime);
                if(descStrBuilder.length() > 0) { descStrBuilder.append(" - "); }
                descStrBuilder.append(localTime);
            }

        }
        // Do the same for Replays and for Upcomings
        else if(selectedItem.getType().equalsIgnoreCase(EventType.REPLAY.getEventStr())) {
            liveBadge.setVisibility(View.GONE);
            if(!startTime.isEmpty()) {
                String shortDate = DateTimeFormatUtils.getShortDate(startTime);
                strBuilder.append(shortDate);
                strBuilder.append(" - ");
            }

            if (descStrBuilder.length() > 0) {
                descStrBuilder.append(" - ");
            }

            Event event = this.mEvents.get(mEventPosition);
            int listingCount = event.getListingList().size();

            // The count is passed twice: once to pick the plural form and once as the format
            // argument.
            descStrBuilder.append(mResources.getQuantityString(R.plurals.viewing_options, listingCount, listingCount));
        } else if (selectedItem.getType().equalsIgnoreCase(EventType.UPCOMING.getEventStr())) {
            liveBadge.setVisibility(View.GONE);
            if(!startTime.isEmpty()) {
                String shortDate = DateTimeFormatUtils.getShortDateWithYear(startTime);
                String localTime = DateTimeFormatUtils.getShortTime(startTime);

                if (descStrBuilder.length() > 0) {
                    descStrBuilder.append(" - ");
                }

                descStrBuilder.append(shortDate).append(" ");
                descStrBuilder.append(localTime);
            }
        }

       // The title is the display name, prefixed with "date - " only for replays.
       strBuilder.append(selectedItem.getDisplayName());

       eventTitle.setText(strBuilder.toString());
       eventDescription.setText(descStrBuilder.toString());
    }

    private FeaturedAggregator mFeaturedAggregator;

    private Resources mResources;

    //number of pixels of movement required between DOWN and UP passed to onTouch for the event to
    //be considered a CLICK or a DRAG otherwise.
    float sens = 5;
    float oldX = 0, newX = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Gestures with more than one pointer are consumed here and go no further.
        if(event.getPointerCount() > 1) {
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    /**
     * Handles two scenarios separately:
     * 1) Scrolling the carousel via a drag
     * 2) Clicking on the carousel elements
     *
     * A touch that moves less than {@link #sens} between DOWN and UP is treated as a click.
     * The click position is translated into global coordinates and compared against the
     * visible bounds of the left and right overlays: a click on an overlay moves the pager
     * one page back or forward, any other click posts a {@link CarouselItemClicked}.
     * A drag, or a cancel, restarts the auto scrolling.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        boolean isViewPagerItem = true;

        // Overlay touches move the pager one page; pager touches may open an item.
        if(view.getId() == R.id.view_carousel_left_overlay_view || view.getId() == R.id.view_carousel_right_overlay_view) {
            isViewPagerItem = false;
        }

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if(isViewPagerItem) { //apply tint but only on the main view pager items, not on the overlays
                    mCarouselEventsAdapter.applyTint();
                }
                // Any touch pauses auto scrolling. Only a drag or a cancel restarts it, so after a
                // click it stays stopped.
                stopCarouselScrolling();
                oldX = motionEvent.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if(isViewPagerItem) {
                    mCarouselEventsAdapter.removeTint();
                }
                newX = motionEvent.getX();

                // A cancel (a parent list taking the gesture) is never a click.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP && Math.abs(oldX - newX) < sens) {
                    int eventPosition = mEventPosition;
                    // Wraps an out-of-range index: size maps to 0 and negative maps to the last
                    // event.
                    if (eventPosition == mEvents.size())
                        eventPosition = 0;
                    else if (eventPosition < 0) {
                        eventPosition = mEvents.size() - 1;
                    }

                    setBoundsRectIfNecessary();

                    // Adds the pager's global top-left so the point can be tested against the
                    // overlays' global bounds.
                    int virtualX = (int) newX + pagerVisibleBounds.left;
                    int virtualY = (int) motionEvent.getY() + pagerVisibleBounds.top;

                    if (leftOverlayVisibleBounds.contains(virtualX, virtualY)) {
                        if(featuredPager != null && featuredPager.getAdapter() != null) {
                            featuredPager.setCurrentItem(featuredPager.getCurrentItem() - 1);
                        }

                        // Consumed so the pager does not treat the tap as its own.
                        return true;
                    } else if (rightOverlayVisibleBounds.contains(virtualX, virtualY)) {

                        if(featuredPager != null && featuredPager.getAdapter() != null) {
                            featuredPager.setCurrentItem(featuredPager.getCurrentItem() + 1);
                        }

                        return true;
                    } else {
                        Point point = new Point((int) motionEvent.getRawX(), (int) motionEvent.getRawY());

                        EventBus.getDefault().post(new CarouselItemClicked(mEvents.get(eventPosition).getFirstListing(), point));

                        // show the loading indicator
                         mLoadingIndicator.setVisibility(VISIBLE);

                        // Not consumed, so the pager still receives the release.
                        return false;
                    }
                } else {
                    //Reset X coords
                    oldX = 0;
                    newX = 0;
                    // Only a drag or a cancel restarts auto scrolling.
                    startCarouselScrolling();
                }
                break;
            // consume second pointer down/up
            case MotionEvent.ACTION_POINTER_2_DOWN:
            // Second-pointer down and up are consumed so a multi-touch gesture does not reach the
            // pager.
            case MotionEvent.ACTION_POINTER_2_UP:
                return true;
            default:
                break;
        }

        return false;
    }

    /**
     * Lazily caches the global visible bounds of the overlays and the pager
     */
    private void setBoundsRectIfNecessary() {
        // Bounds are cached until displayFeaturedCarousel clears them, so later moves of the view
        // are not picked up before the next reset.
        if(leftOverlayVisibleBounds == null) {
            leftOverlayVisibleBounds = new Rect();
            leftOverlay.getGlobalVisibleRect(leftOverlayVisibleBounds);
        }

        if(rightOverlayVisibleBounds == null) {
            rightOverlayVisibleBounds = new Rect();
            rightOverlay.getGlobalVisibleRect(rightOverlayVisibleBounds);
        }

        if(pagerVisibleBounds == null) {
            pagerVisibleBounds = new Rect();
            featuredPager.getGlobalVisibleRect(pagerVisibleBounds);
        }
    }

    /**
     * Requests the aggregated listings for the featured items; the result arrives on the event bus
     */
    public void loadData(List<Page.PageItem.BaseItem> featuredItems) {
        // The result comes back through onEventMainThread, tagged with DATA_RESULT_ID.
        mFeaturedAggregator.fetchAggregateListingsData(featuredItems, DATA_RESULT_ID);
    }

    public void animateAwayCarouselText() {
        if(eventDescLayout != null) {
            // Fades the text out over 400 ms; the view stays laid out.
            eventDescLayout.animate().alpha(0f).setDuration(400);
        }
    }

    public void animateInCarouselText() {
        if(eventDescLayout != null) {
            eventDescLayout.animate().alpha(1f).setDuration(400);
        }
    }

    public void displayCarouselText() {
        if(eventDescLayout != null) {
            // Sets the final alpha at once, with no animation, and also hides the loading
            // indicator.
            eventDescLayout.setAlpha(1f);
            mLoadingIndicator.setVisibility(GONE);
        }
    }

    /**
     * Receives aggregated listings through the events bus
     *
     * @param listingsResult    wrapper object used to display result by using the DATA_RESULT_ID
     *                          we can always hit setData to the carousel but not always consume it
     */
    public void onEventMainThread(final AggregateEventsResult listingsResult) {
        // Results with other ids are ignored. An empty result hides the whole carousel.
        if(listingsResult.id == CarouselView.DATA_RESULT_ID) {
            if (listingsResult.aggregateEvents.size() > 0) {
                setVisibility(VISIBLE);
                // The list is trimmed by Event.LimitEventsListToMaxSize using the result's bucket
                // before display.
                setListingsData(Event.LimitEventsListToMaxSize(listingsResult.aggregateEvents, listingsResult.bucket));
            } else {
                setVisibility(GONE);
            }
        }
    }

    // Hides the carousel
    public void onEvent(final HideCarouselEvent event) {
        setVisibility(GONE);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        //Register for event bus
        EventBus.getDefault().register(this);

        // Auto scrolling starts only if setUIHandler was called before attachment.
        startCarouselScrolling();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Unregistering is guarded so a detach without a matching registration does not fail.
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        // The aggregator is destroyed on every detach, so loadData after this uses a destroyed
        // aggregator.
        mFeaturedAggregator.destroy();

        // Auto scrolling starts again on the next attach.
        stopCarouselScrolling();
    }
}
