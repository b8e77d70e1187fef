package com.solrotix.onboarding.espnonboarding;

/**
 * The languages the login and registration pages come in, by ISO 639-1 code, as sent in their
 * lang parameter.
 */
public enum BaseSupportedLocalization implements EspnUserManager.BaseSupportedLanguage {
    ENGLISH("en"),
    SPANISH("es");

    private final String mLanguage;

    BaseSupportedLocalization(String language) {
        mLanguage = language;
    }

    @Override
    public String getLanguage() {
        return mLanguage;
    }

    @Override
    public BaseSupportedLocalization getValue() {
        return this;
    }
}
