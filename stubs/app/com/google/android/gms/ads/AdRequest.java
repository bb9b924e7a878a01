// Stand-in for the ads SDK's AdRequest (com.google.android.gms.ads), which is not served here.
package com.google.android.gms.ads;

public class AdRequest {

    /** The SDK's error code for a request that got no ad. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
