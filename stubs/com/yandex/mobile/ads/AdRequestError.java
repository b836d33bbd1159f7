// Stand-in for the Yandex Mobile Ads SDK (not served here): why an ad did not load.
package com.yandex.mobile.ads;

/** The reason given to onAdFailedToLoad. */
public final class AdRequestError {

    private final String description;

    public AdRequestError(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
