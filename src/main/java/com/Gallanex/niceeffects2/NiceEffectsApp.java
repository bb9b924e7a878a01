package com.Gallanex.niceeffects2;

import android.app.Application;

import com.Gallanex.niceeffects2.util.MusicLibrary;
import com.zallatix.mediaplayer.ZallatixSource;

/**
 * Creates the media library that every screen reads and loads the audio engine.
 */
public class NiceEffectsApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // The library is set up before any activity can read it, since Application.onCreate runs
        // first in the process.
        MusicLibrary.init(this);
        ZallatixSource.native_setup(this);
    }
}
