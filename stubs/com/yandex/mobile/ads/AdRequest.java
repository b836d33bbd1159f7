// Stand-in for the Yandex Mobile Ads SDK (not served here): an ad request with no options.
package com.yandex.mobile.ads;

/** An ad request; this app sets no options on it. */
public final class AdRequest {

    private AdRequest() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
