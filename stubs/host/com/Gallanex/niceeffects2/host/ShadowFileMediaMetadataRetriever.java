// Stands in for the phone's media metadata reader (android.media.MediaMetadataRetriever): the
// duration of a file path is read from the file itself. Everything else is Robolectric's shadow.
package com.Gallanex.niceeffects2.host;

import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@Implements(MediaMetadataRetriever.class)
public class ShadowFileMediaMetadataRetriever extends ShadowMediaMetadataRetriever {

    private String path;

    @Override
    @Implementation
    protected void setDataSource(String path) {
        super.setDataSource(path);
        // Only a path source is kept, so a uri or descriptor source gets no duration from the
        // file.
        this.path = path;
    }

    /** Metadata added through Robolectric comes first; then a file's duration is read from it. */
    @Override
    @Implementation
    protected String extractMetadata(int keyCode) {
        String value = super.extractMetadata(keyCode);
        if (value == null && keyCode == MediaMetadataRetriever.METADATA_KEY_DURATION && path != null) {
            long duration = AudioFiles.durationMs(path);
            if (duration > 0) {
                value = String.valueOf(duration);
            }
        }
        return value;
    }
}
