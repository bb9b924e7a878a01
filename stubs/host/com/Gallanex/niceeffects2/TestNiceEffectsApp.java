// Stands in for what the phone supplies to the app and Robolectric does not: registers the media
// store (host.MediaStoreProvider) and the media durations of Robolectric's MediaPlayer, read from
// the files. Robolectric builds this class in place of the manifest's NiceEffectsApp ("Test" + its
// name, same package) in every run: the tests and the start command. The engine shadows are listed
// in robolectric.properties.
package com.Gallanex.niceeffects2;

import com.Gallanex.niceeffects2.host.AudioFiles;
import com.Gallanex.niceeffects2.host.MediaStoreProvider;
import com.Gallanex.niceeffects2.util.MusicLibrary;

import org.robolectric.Robolectric;
import org.robolectric.TestLifecycleApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;

public class TestNiceEffectsApp extends NiceEffectsApp implements TestLifecycleApplication {

    private MediaStoreProvider mediaStore;

    @Override
    public void onCreate() {
        mediaStore = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                // A path data source holds the path, a uri one the uri's text
                String source = ReflectionHelpers.getField(dataSource, "dataSource");
                long duration = AudioFiles.durationMs(source.startsWith("file://")
                        ? android.net.Uri.parse(source).getPath() : source);
                return duration > 0 ? new ShadowMediaPlayer.MediaInfo((int) duration, 0) : null;
            }
        });
        // The media library and the rate library keep the first application's context in a
        // static; a new application starts, like a fresh process, without them
        MusicLibrary.instance = null;
        ReflectionHelpers.setStaticField(hotchemi.android.rate.AppRate.class, "singleton", null);
        super.onCreate();
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    /** Closes the media store's database when the run ends. */
    @Override
    public void afterTest(Method method) {
        mediaStore.shutdown();
    }
}
