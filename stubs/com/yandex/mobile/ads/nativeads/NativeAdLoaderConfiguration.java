// Stand-in for the Yandex Mobile Ads SDK (not served here): the loader's settings.
package com.yandex.mobile.ads.nativeads;

/** The ad unit and image size a loader asks for. */
public final class NativeAdLoaderConfiguration {

    private NativeAdLoaderConfiguration() {
    }

    public static final class Builder {

        /**
         * Both arguments are ignored, as nothing loads.
         */
        public Builder(String adUnitId, boolean shouldLoadImagesAutomatically) {
        }

        public Builder setImageSizes(String imageSizes) {
            return this;
        }

        public NativeAdLoaderConfiguration build() {
            return new NativeAdLoaderConfiguration();
        }
    }
}
