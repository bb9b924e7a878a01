// Stands in for the native audio engine behind com.zallatix.mediaplayer.ZallatixPlayer
// (libsuperpoweredeffect): opens the file, keeps the play position on Robolectric's clock, renders
// the file to a 16-bit PCM WAV file and calls back through the player's own methods. The effect
// values are kept but not applied to the sound.
package com.Gallanex.niceeffects2.host;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.zallatix.mediaplayer.ZallatixPlayer;
import com.zallatix.mediaplayer.listeners.OnSaveFileListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

@Implements(ZallatixPlayer.class)
public class ShadowZallatixPlayer {

    private static final long TICK_MS = 1000;

    @RealObject
    private ZallatixPlayer player;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            onTick();
        }
    };

    private AudioFiles.Pcm pcm;
    private int bufferSize;
    private long durationMs;
    // The position at the last start, pause or seek; while playing the clock adds to it
    private long positionMs;
    private long startedAt;
    private boolean playing;
    private float[] effects;

    @Implementation
    protected void NewZallatixExample(int sampleRate, int bufferSize, String targetPath, boolean isHls) {
        ReleasePlayer();
        this.bufferSize = bufferSize;
        if (isHls) {
            callback("onError", ClassParameter.from(int.class, ZallatixPlayer.HLS_NETWORK_ERROR),
                    ClassParameter.from(String.class, "No network for " + targetPath));
            return;
        }
        try {
            pcm = AudioFiles.decode(new File(targetPath));
        } catch (IOException | RuntimeException e) {
            callback("onError", ClassParameter.from(int.class, ZallatixPlayer.LOAD_ERROR),
                    ClassParameter.from(String.class, String.valueOf(e.getMessage())));
            return;
        }
        durationMs = pcm.durationMs();
        callback("onPrepared");
        reportPosition(0);
    }

    @Implementation
    protected void SetTempFolder(String tempPath) {
    }

    @Implementation
    protected void ChangeState(float[] sbLeftEffects) {
        effects = sbLeftEffects == null ? null : sbLeftEffects.clone();
    }

    /** The effect values last sent to the engine, or null before any. */
    public float[] getEffects() {
        return effects == null ? null : effects.clone();
    }

    @Implementation
    protected void SetDownloadStrategy(int downloadStrategy) {
    }

    @Implementation
    protected void Play() {
        if (pcm == null || playing) {
            return;
        }
        // Playing again after the end starts from the beginning
        if (positionMs >= durationMs) {
            positionMs = 0;
        }
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        scheduleTick();
    }

    @Implementation
    protected void OnBackground() {
    }

    @Implementation
    protected void OnForeground() {
    }

    @Implementation
    protected int GetCurrentPosition() {
        return (int) (position() / 1000);
    }

    @Implementation
    protected boolean IsPlaying() {
        return playing;
    }

    @Implementation
    protected void TogglePlayback() {
        if (playing) {
            Pause();
        } else {
            Play();
        }
    }

    @Implementation
    protected void SeekTo(int fullSeconds) {
        if (pcm == null) {
            return;
        }
        positionMs = Math.max(0, Math.min(durationMs, fullSeconds * 1000L));
        if (playing) {
            startedAt = SystemClock.uptimeMillis();
            scheduleTick();
        }
    }

    @Implementation
    protected void Pause() {
        if (playing) {
            positionMs = position();
            playing = false;
            handler.removeCallbacks(tick);
        }
    }

    @Implementation
    protected void ReleasePlayer() {
        handler.removeCallbacks(tick);
        playing = false;
        pcm = null;
        durationMs = 0;
        positionMs = 0;
    }

    /**
     * Decodes fileName and writes it to fileOutput as 16-bit PCM WAV. Every callback comes before
     * this returns.
     */
    @Implementation
    protected void SaveFile(String fileName, String fileOutput, OnSaveFileListener listener) {
        AudioFiles.Pcm source;
        try {
            source = AudioFiles.decode(new File(fileName));
        } catch (IOException | RuntimeException e) {
            listener.onError(String.valueOf(e.getMessage()));
            return;
        }
        listener.onProgress(50);
        try {
            AudioFiles.writeWave(new File(fileOutput), source.sampleRate, source.channels, source.samples, 0,
                    source.samples.length);
        } catch (IOException | RuntimeException e) {
            listener.onError(String.valueOf(e.getMessage()));
            return;
        }
        listener.onProgress(100);
        listener.onCompletion(fileOutput);
    }

    /** The interleaved samples of one buffer from the play position on. */
    @Implementation
    protected short[] GetAudioBuffer() {
        if (pcm == null) {
            return new short[0];
        }
        int from = (int) Math.min(pcm.frames(), position() * pcm.sampleRate / 1000) * pcm.channels;
        int to = Math.min(pcm.samples.length, from + Math.max(1, bufferSize) * pcm.channels);
        return Arrays.copyOfRange(pcm.samples, from, to);
    }

    private long position() {
        if (!playing) {
            return positionMs;
        }
        return Math.min(durationMs, positionMs + SystemClock.uptimeMillis() - startedAt);
    }

    private void scheduleTick() {
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, Math.max(0, Math.min(TICK_MS, durationMs - position())));
    }

    private void onTick() {
        if (!playing) {
            return;
        }
        long position = position();
        if (position >= durationMs) {
            positionMs = durationMs;
            playing = false;
            reportPosition(durationMs);
            callback("onCompletion");
            return;
        }
        reportPosition(position);
        scheduleTick();
    }

    private void reportPosition(long position) {
        callback("onDurationChanged", ClassParameter.from(int.class, (int) (durationMs / 1000)),
                ClassParameter.from(int.class, (int) (position / 1000)));
    }

    // The player's callbacks are package-private final methods
    private void callback(String name, ClassParameter<?>... args) {
        ReflectionHelpers.callInstanceMethod(player, name, args);
    }
}
