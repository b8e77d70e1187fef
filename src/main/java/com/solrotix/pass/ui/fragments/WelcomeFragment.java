/*
 * Shows one promotion. getInstance stores it as JSON in the arguments, and onActivityCreated reads
 * it back to fill two network images and three text views, hiding each view whose data is absent.
 * Taps on the headline or link text open a URL through an ACTION_VIEW intent. mLinkUrl carries the
 * chosen link from displayProductInfo to onBuyNowClicked.
 */
package com.solrotix.pass.ui.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.solrotix.pass.DaggerActivityComponent;
import com.solrotix.pass.R;
import com.solrotix.pass.VideoApp;
import com.solrotix.pass.model.Page;
import com.google.gson.Gson;

import javax.inject.Inject;

public class WelcomeFragment extends BaseInjectFragment {

    /**
     * Arguments key under which getInstance stores the promotion as JSON and onActivityCreated
     * reads it back.
     */
    private static final String KEY_PROMOTION = "promotion";

    @Inject
    protected ImageLoader mImageLoader;

    @Bind(R.id.welcome_branding_image_view)
    protected NetworkImageView mBrandingImage;
    @Bind(R.id.welcome_sport_image_view)
    protected NetworkImageView mSportImage;
    @Bind(R.id.welcome_sport_headline_text)
    protected TextView mHeadlineText;
    @Bind(R.id.welcome_sport_body_text)
    protected TextView mBodyText;
    @Bind(R.id.welcome_link_text)
    protected TextView mLinkText;

    private Page.PageItem.Promotion mPromotion;
    /**
     * URL for the link text, taken by displayProductInfo from the buy-now block or else from the
     * link block.
     */
    private String mLinkUrl;


    /**
     * The promotion travels as a Gson JSON string in the arguments, so it survives the framework
     * recreating the fragment. A null promotion becomes JSON null and reads back as null, so
     * nothing is displayed.
     */
    public static WelcomeFragment getInstance(Page.PageItem.Promotion promotion) {
        WelcomeFragment fragment = new WelcomeFragment();
        Gson gson = new Gson();
        Bundle args = new Bundle();
        args.putString(KEY_PROMOTION, gson.toJson(promotion));
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    void configureComponent() {
        DaggerActivityComponent.builder()
                .videoAppComponent(((VideoApp) getActivity().getApplication()).videoAppComponent())
                .build()
                .inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_welcome, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Gson gson = new Gson();
        // Read after onCreateView has bound the views, since displayProductInfo writes to them
        // directly.
        mPromotion = gson.fromJson(getArguments().getString(KEY_PROMOTION), Page.PageItem.Promotion.class);
        if(mPromotion != null) {
            displayProductInfo(mPromotion);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @OnClick(R.id.welcome_link_text)
    public void onBuyNowClicked() {
        // Together the null test and TextUtils.isEmpty make the tap do nothing when the chosen
        // block had no URL or an empty one.
        if (mLinkUrl != null && !TextUtils.isEmpty(mLinkUrl)) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mLinkUrl)));
        }
    }
    @OnClick(R.id.welcome_sport_headline_text)
    public void onHeaderClicked(){
        // Reads the header URL straight from the promotion and opens it only when it is non-empty.
        // A null promotion has none.
        if(mPromotion != null && mPromotion.getTextBlocks() != null && mPromotion.getTextBlocks().getHeader() != null && !TextUtils.isEmpty(mPromotion.getTextBlocks().getHeader().getUrl())){
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mPromotion.getTextBlocks().getHeader().getUrl())));
        }
    }

    ///////////////////////////////////////////////////////////////////////
    // Private Methods
    //////////////////////////////////////////////////////////////////////
    private void displayProductInfo(Page.PageItem.Promotion promotion) {
        // Records whether the brand image already went into the sport image view, so it is not
        // shown a second time in the branding view.
        boolean brandImageSet = false;
        // Main sport image - First see if there is a Marketing image present else use BrandImage
        if (promotion.getImages() != null && promotion.getImages().getMarketing() != null) {
            // With both a marketing and a brand image, the sport view shows the marketing image
            // and the branding view shows the brand image. With only a brand image, the sport view
            // shows it and the branding view is hidden.
            mSportImage.setImageUrl(promotion.getImages().getMarketing().getImageUrl(), mImageLoader);
        } else if (promotion.getImages() != null && promotion.getImages().getBrandImage() != null) {
            brandImageSet = true;
            mSportImage.setImageUrl(promotion.getImages().getBrandImage().getImageUrl(), mImageLoader);
        } else {
            // Hide the image if there is no marketing or brand image set
            mSportImage.setVisibility(View.GONE);
        }

        // Set Brand Image if it was not set above
        if(!brandImageSet && promotion.getImages() != null && promotion.getImages().getBrandImage() != null) {
            mBrandingImage.setImageUrl(promotion.getImages().getBrandImage().getImageUrl(), mImageLoader);
        } else {
            // Also reached when images is null, so with no images both image views are gone.
            mBrandingImage.setVisibility(View.GONE);
        }

        // Setup header text based off the text blocks
        if(promotion.getTextBlocks() != null &&
                promotion.getTextBlocks().getHeader() != null &&
                !TextUtils.isEmpty(promotion.getTextBlocks().getHeader().getText())) {
            // trim() runs after the emptiness test, so text made only of spaces keeps the view
            // visible with an empty headline.
            mHeadlineText.setText(promotion.getTextBlocks().getHeader().getText().trim());
        }
        else {
            mHeadlineText.setVisibility(View.GONE);
        }

        // Setup body text based off the text blocks
        if(promotion.getTextBlocks() != null &&
                promotion.getTextBlocks().getBody() != null &&
                !TextUtils.isEmpty(promotion.getTextBlocks().getBody().getText())) {
            mBodyText.setVisibility(View.VISIBLE);
            mBodyText.setText(promotion.getTextBlocks().getBody().getText().trim());
        }
        else {
            mBodyText.setVisibility(View.GONE);
        }

        // Setup link text based off the text blocks
        // First check to see if the buy now link exists
        if(promotion.getTextBlocks() != null &&
                promotion.getTextBlocks().getBuyNow() != null &&
                !TextUtils.isEmpty(promotion.getTextBlocks().getBuyNow().getText())) {
            // The buy-now block wins over the plain link block. When both have text, only the
            // buy-now text and URL are used.
            mLinkText.setVisibility(View.VISIBLE);
            mLinkText.setText(promotion.getTextBlocks().getBuyNow().getText().trim());
            // Stored even when null or empty; onBuyNowClicked checks it before opening anything.
            mLinkUrl = promotion.getTextBlocks().getBuyNow().getUrl();
        }
        // Else display the regular link text
        else if(promotion.getTextBlocks() != null &&
                promotion.getTextBlocks().getLink() != null &&
                !TextUtils.isEmpty(promotion.getTextBlocks().getLink().getText())) {
            mLinkText.setVisibility(View.VISIBLE);
            mLinkText.setText(promotion.getTextBlocks().getLink().getText().trim());
            mLinkUrl = promotion.getTextBlocks().getLink().getUrl();
        }
        else {
            // mLinkUrl is not set on this path, so it keeps whatever value it already had, which
            // is null on a fresh fragment.
            mLinkText.setVisibility(View.GONE);
        }
    }
}
