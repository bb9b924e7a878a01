// Stand-in for the ads SDK's MobileAds (com.google.android.gms.ads), which is not served here.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationId) {
    }
}
