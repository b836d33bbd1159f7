// Stand-in for the Yandex Mobile Ads SDK (not served here): a loaded app install ad (none is ever loaded).
package com.yandex.mobile.ads.nativeads;

public interface NativeAppInstallAd {
}
