// Stand-in for the Amazon Mobile Ads SDK's AdTargetingOptions (the SDK can't be had here): an
// empty options object.
package com.amazon.device.ads;

public class AdTargetingOptions {
}
