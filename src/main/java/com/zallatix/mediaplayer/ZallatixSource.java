/*
 * Loads a native library when the class initializes and declares a static native setup method that
 * takes a Context.
 */
package com.zallatix.mediaplayer;

import android.content.Context;
import android.support.annotation.Keep;

@Keep
public class ZallatixSource {
    static {
        System.loadLibrary("superpoweredeffect");
    }

    public static native void native_setup(Context context);
}
