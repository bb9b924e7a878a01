// Stands in for the native audio engine behind com.zallatix.mediaplayer.ZallatixMixer
// (libsuperpoweredeffect): its native methods do nothing.
package com.Gallanex.niceeffects2.host;

import com.zallatix.mediaplayer.ZallatixMixer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ZallatixMixer.class)
public class ShadowZallatixMixer {

    @Implementation
    protected void ChangeStateDomain(float[] sbLeftEffects) {
    }

    @Implementation
    protected void ChangeVolume(float[] sbVolume) {
    }

    @Implementation
    protected short[] GetAudioBufferDomain() {
        return new short[0];
    }

    @Implementation
    protected void NewFrequencyDomain(boolean isStereo, int bufferSize, int samplerate) {
    }

    @Implementation
    protected void ActiveMonoMixer(boolean active) {
    }

    @Implementation
    protected void ReleaseDomain() {
    }

    @Implementation
    protected boolean StartRecord(int bitrate, String filePath, String fileName) {
        return false;
    }

    @Implementation
    protected boolean StopRecord() {
        return false;
    }
}
