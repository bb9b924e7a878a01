package com.zallatix.mediaplayer.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.MediaStore;

public class AudioBufferConfig {

    /**
     * Index 0 is the device's output sample rate and index 1 its frames per buffer, with 44100
     * and 512 when the device does not report them.
     */
    public static int[] getBufferConfig(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Either property can be null on a device that does not report it. A non-numeric value
        // makes parseInt throw NumberFormatException.
        String sampleRate = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
        String bufferSize = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
        return new int[]{sampleRate == null ? 44100 : Integer.parseInt(sampleRate),
                bufferSize == null ? 512 : Integer.parseInt(bufferSize)};
    }

    /**
     * A content uri gives the file path stored in the media store, a file uri its own path.
     */
    public static String resolvePath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            // Only the DATA column is requested, which holds the stored file path.
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            // When there is no cursor, there is no path.
            if (cursor == null) return null;
            // An empty result gives null.
            String path = cursor.moveToFirst() ? cursor.getString(0) : null;
            cursor.close();
            return path;
        }
        // Any other scheme returns the uri's own path, which can be null.
        return uri.getPath();
    }
}
