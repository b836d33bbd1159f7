// Stand-in for the Yandex Mobile Ads SDK (not served here): an empty banner view.
package com.yandex.mobile.ads.nativeads.template;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.yandex.mobile.ads.nativeads.NativeAppInstallAd;
import com.yandex.mobile.ads.nativeads.NativeContentAd;
import com.yandex.mobile.ads.nativeads.NativeImageAd;

/** The view an ad is shown in; it stays empty, as no ad ever loads. */
public class NativeBannerView extends FrameLayout {

    public NativeBannerView(Context context) {
        super(context);
    }

    public NativeBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Empty, whereas the SDK shows the given ad.
     */
    public void setAd(NativeAppInstallAd ad) {
    }

    public void setAd(NativeContentAd ad) {
    }

    public void setAd(NativeImageAd ad) {
    }
}
