// Stand-in for the Amazon Mobile Ads SDK's AdLayout (the SDK can't be had here): an empty view.
// There is no ad network, so loadAd always tells its listener that loading failed, which runs
// the app's own fallback to AdSense.
package com.amazon.device.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class AdLayout extends LinearLayout implements Ad {
    private DefaultAdListener listener;

    public AdLayout(Context context) {
        super(context);
    }

    public AdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(DefaultAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        listener.onAdFailedToLoad(this, new AdError(AdError.NO_FILL, "No ad network here"));
    }
}
