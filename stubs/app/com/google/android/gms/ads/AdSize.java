// Stand-in for the ads SDK's AdSize (com.google.android.gms.ads), which is not served here.
package com.google.android.gms.ads;

public class AdSize {

    /**
     * Holds no width or height, unlike the SDK, whose BANNER is 320 by 50 dp.
     */
    public static final AdSize BANNER = new AdSize();
    public static final AdSize SMART_BANNER = new AdSize();
}
