// Stand-in for the Amazon Mobile Ads SDK's AdProperties (the SDK can't be had here): the type of
// a loaded ad.
package com.amazon.device.ads;

public class AdProperties {
    public enum AdType {
        IMAGE_BANNER
    }

    private final AdType adType;

    public AdProperties(AdType adType) {
        this.adType = adType;
    }

    public AdType getAdType() {
        return adType;
    }
}
