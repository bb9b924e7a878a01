/*
 * Declares native mixing and recording calls for a native library, plus a helper that strips a
 * file extension; @Keep stops code shrinking from removing or renaming the class and its members.
 */
package com.zallatix.mediaplayer;

import android.content.Context;
import android.support.annotation.Keep;

@Keep
public class ZallatixMixer {

    public ZallatixMixer(Context context) {
    }

    /**
     * Cuts at the last dot and keeps the directory: "a/b.mp3" gives "a/b". With no dot,
     * lastIndexOf returns -1 and substring throws.
     */
    public static String getFileName(String path) {
        return path.substring(0, path.lastIndexOf("."));
    }

    native void ChangeStateDomain(float[] sbLeftEffects);
    native void ChangeVolume(float[] sbVolume);
    native short[] GetAudioBufferDomain();
    native void NewFrequencyDomain(boolean isStereo, int bufferSize, int samplerate);
    native void ActiveMonoMixer(boolean active);
    native void ReleaseDomain();

    native boolean StartRecord(int bitrate, String filePath, String fileName);
    native boolean StopRecord();

    public void stopRecord() {
    }

}
