// Stand-in for the Amazon Mobile Ads SDK's Ad (the SDK can't be had here): the ad that listener
// callbacks name.
package com.amazon.device.ads;

public interface Ad {
}
