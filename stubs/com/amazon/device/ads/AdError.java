// Stand-in for the Amazon Mobile Ads SDK's AdError (the SDK can't be had here): the code and
// message of a failed load.
package com.amazon.device.ads;

public class AdError {
    public static final int NO_FILL = 1;

    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
