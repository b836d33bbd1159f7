// Stand-in for the Yandex Mobile Ads SDK (not served here): a loader that never has an ad.
package com.yandex.mobile.ads.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.yandex.mobile.ads.AdRequest;
import com.yandex.mobile.ads.AdRequestError;

/** Loads native ads; here every load answers onAdFailedToLoad, on the main thread. */
public class NativeAdLoader {

    private OnImageAdLoadListener listener;

    /**
     * Both arguments are ignored, so no ad unit is ever asked for.
     */
    public NativeAdLoader(Context context, NativeAdLoaderConfiguration configuration) {
    }

    public void setNativeAdLoadListener(OnImageAdLoadListener listener) {
        this.listener = listener;
    }

    /** Answers "no ad" after this call returns, as the real loader answers asynchronously. */
    public void loadAd(AdRequest request) {
        final OnImageAdLoadListener target = listener;
        if (target == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onAdFailedToLoad(new AdRequestError("No ad available"));
            }
        });
    }

    /** Receives the loaded ad of one of the three kinds, or the failure. */
    public interface OnImageAdLoadListener {

        void onAppInstallAdLoaded(NativeAppInstallAd ad);

        void onContentAdLoaded(NativeContentAd ad);

        void onImageAdLoaded(NativeImageAd ad);

        void onAdFailedToLoad(AdRequestError error);
    }
}
