// Stand-in for the Yandex Mobile Ads SDK (not served here): a loaded image ad (none is ever loaded).
package com.yandex.mobile.ads.nativeads;

public interface NativeImageAd {
}
