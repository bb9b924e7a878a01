// Stands in for the native audio engine library (System.loadLibrary("superpoweredeffect") in
// com.zallatix.mediaplayer.ZallatixSource): nothing is loaded and the engine setup does nothing.
package com.Gallanex.niceeffects2.host;

import android.content.Context;

import com.zallatix.mediaplayer.ZallatixSource;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ZallatixSource.class)
public class ShadowZallatixSource {

    /**
     * Robolectric runs this instead of the real static initializer.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static void native_setup(Context context) {
    }
}
