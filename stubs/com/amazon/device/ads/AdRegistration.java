// Stand-in for the Amazon Mobile Ads SDK's AdRegistration (the SDK can't be had here): logging
// and testing switches do nothing; setAppKey rejects only a null or empty key.
package com.amazon.device.ads;

public class AdRegistration {
    public static void enableLogging(boolean enable) {
    }

    public static void enableTesting(boolean enable) {
    }

    public static void setAppKey(String appKey) {
        if (appKey == null || appKey.isEmpty()) {
            throw new IllegalArgumentException("App key must not be empty");
        }
    }
}
