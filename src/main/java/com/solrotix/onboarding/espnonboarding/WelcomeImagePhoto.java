package com.solrotix.onboarding.espnonboarding;

/**
 * One image of the onboarding welcome screen, given by the helper's getWelcomeImagePhotos.
 */
public class WelcomeImagePhoto {

    private final int mImageResource;

    /**
     * @param imageResource drawable resource id of the image
     */
    public WelcomeImagePhoto(int imageResource) {
        mImageResource = imageResource;
    }

    public int getImageResource() {
        return mImageResource;
    }
}
