/*
 * Wraps a native audio player. The constructor reads the sample rate and buffer size once, and
 * setPath uses them to create the native instance for a local or streamed source. The public
 * control methods then forward to native calls. The on* callbacks pass playback, error and
 * duration events to listener lists that are created lazily. For http(s) sources, call
 * setHlsTempPath before setPath. saveFile uses the path stored by the last setPath.
 * deleteFromDevice is a separate static helper that removes MediaStore audio rows and their files.
 */
package com.zallatix.mediaplayer;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.widget.Toast;

import com.zallatix.mediaplayer.utils.AudioBufferConfig;
import com.zallatix.mediaplayer.listeners.OnMediaDurationsListener;
import com.zallatix.mediaplayer.listeners.OnMediaPlaybackListener;
import com.zallatix.mediaplayer.listeners.OnSaveFileListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Keep
public class ZallatixPlayer {

    public final static int LOAD_ERROR = 0;
    public final static int HLS_NETWORK_ERROR = 1;
    public final static int PROGRESSIVE_DOWNLOAD_ERROR = 2;

    //Download strategies
    public final static int HLS_DOWNLOAD_10SECONDS = 1;
    public final static int HLS_DOWNLOAD_20SECONDS = 2;
    public final static int HLS_DOWNLOAD_EVERYTHING = 3;
    public final static int HLS_DOWNLOAD_REMAINING = 4;

    /**
     * Slots in sbEffects for setEffects(int, float); indexes 0 to 9 fill its ten entries.
     */
    public final static int EFFECT_VOLUME_INDEX = 0;
    public final static int EFFECT_TEMPO_INDEX = 1;
    public final static int EFFECT_PITCH_INDEX = 2;
    public final static int EFFECT_REVERB_INDEX = 3;
    public final static int EFFECT_ECHO_INDEX = 4;
    public final static int EFFECT_BASS_INDEX = 5;
    public final static int EFFECT_MID_INDEX = 6;
    public final static int EFFECT_TREBLE_INDEX = 7;
    public final static int EFFECT_FLANGER_INDEX = 8;
    public final static int EFFECT_WHOOSH_INDEX = 9;

    private Context mContext;

    /**
     * The whole array is sent to ChangeState on every change. By index, the defaults are volume
     * 70; tempo and pitch 50; reverb and echo 0; bass, mid and treble 50; flanger and whoosh 0.
     */
    private float[] sbEffects = new float[]{70f,50f, 50f, 0f, 0f, 50f, 50f, 50f, 0f, 0f};

    /**
     * Both lists stay null until the first add, so every reader checks for null before use.
     */
    protected List<OnMediaPlaybackListener> playListeners;
    protected List<OnMediaDurationsListener> durationListeners;
    /**
     * Set only by setHlsTempPath; setPath refuses an http(s) path while this is empty.
     */
    private String tempPath;
    /**
     * The last path passed to setPath; saveFile sends it as the source to SaveFile.
     */
    private String targetPath;
    private boolean isHls;
    private int sampleRate;
    private int bufferSize;
    /**
     * Written only by onDurationChanged; getPositionSeconds asks the native side instead of
     * reading positionSeconds.
     */
    private int durationSeconds;
    private int positionSeconds;
    private int positionPercent;
    private int bufferEndPercent;

    /**
     * Element 0 of the config is the sample rate and element 1 the buffer size; both are later
     * passed to NewZallatixExample.
     */
    public ZallatixPlayer(Context context) {
        mContext = context;
        int[] audioBufferConfig = AudioBufferConfig.getBufferConfig(mContext);
        sampleRate = audioBufferConfig[0];
        bufferSize = audioBufferConfig[1];
    }

    /**
     * Queries the matching rows first to collect file paths from the DATA column (index 1). It
     * then deletes the rows and walks the cursor, deleting each file.
     */
    public static void deleteFromDevice(Context context, String[] ids) {
        final String[] mCursorCols = new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA};
        // Uses one placeholder per id, so three ids give "_id IN (?,?,?)", bound to the ids array.
        String where = MediaStore.MediaColumns._ID + " IN " +
                String.format("(%s)", TextUtils.join(",", Collections.nCopies(ids.length, "?")));

        Cursor c = null;
        try {
            c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    mCursorCols, where, ids, null);
            // A null cursor skips the row and file deletes, but the change notification and toast
            // still run.
            if (null != c) {
                context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, where, ids);
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    final String path = c.getString(1);
                    // Every branch advances the cursor so the loop cannot stall on one row. A null
                    // path makes new File throw NullPointerException, which is caught here.
                    try {
                        (new File(path)).delete();
                        c.moveToNext();
                    } catch (SecurityException e) {
                        c.moveToNext();
                    } catch (NullPointerException e) {
                        c.moveToNext();
                    }
                }
                c.close();
            }
            // Notifies observers of the media root, then shows a toast counting the requested ids,
            // not the files actually removed.
            context.getContentResolver().notifyChange(Uri.parse("content://media"), null);
            Toast.makeText(context, ids.length + "Files deleted", Toast.LENGTH_SHORT).show();
        } catch (SecurityException ignored) {
            if (c != null) c.close();
        }
    }
    /**
     * Called from setPath with the values read in the constructor, after isHls and targetPath are
     * set.
     */
    native void NewZallatixExample(int sampleRate, int bufferSize, String targetPath, boolean isHls);

    native void SetTempFolder(String tempPath);

    /**
     * Receives all ten effect values at once, in EFFECT_*_INDEX order.
     */
    native void ChangeState(float[] sbLeftEffects);

    native void SetDownloadStrategy(int downloadStrategy);

    native void Play();

    native void OnBackground();

    native void OnForeground();

    native int GetCurrentPosition();

    native boolean IsPlaying();

    native void TogglePlayback();

    native void SeekTo(int fullSeconds);

    native void Pause();

    native void ReleasePlayer();

    native void SaveFile(String fileName, String fileOutput, OnSaveFileListener listener);

    native short[] GetAudioBuffer();

    /**
     * The list allows duplicates, so adding the same listener twice means it is notified twice per
     * event.
     */
    public void addOnMediaDurationsListener(OnMediaDurationsListener listener) {
        if (durationListeners == null) {
            durationListeners = Collections.synchronizedList(new ArrayList<OnMediaDurationsListener>());
        }
        durationListeners.add(listener);
    }

    /**
     * Does nothing for a null listener or an absent list; List.remove drops only the first
     * occurrence of a duplicate.
     */
    public void removeOnMediaDurationsListener(OnMediaDurationsListener listener) {
        try {
            if (durationListeners != null && listener != null) {
                durationListeners.remove(listener);
            }
        } catch (Exception ignored) {

        }
    }

    public void addOnMediaPlaybackListener(OnMediaPlaybackListener listener) {
        if (playListeners == null) {
            playListeners = Collections.synchronizedList(new ArrayList<OnMediaPlaybackListener>());
        }
        playListeners.add(listener);
    }

    public void removeOnMediaPlaybackListener(OnMediaPlaybackListener listener) {
        try {
            if (playListeners != null && listener != null) {
                playListeners.remove(listener);
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Empties the list but keeps the list object, so later adds reuse it.
     */
    public void clearOnMediaPlaybackListener() {
        if (playListeners != null) 
            playListeners.clear();
    }

    public void clearOnMediaDurationsListener() {
        if (durationListeners != null) 
            durationListeners.clear();
    }

    public short[] getDataBuffers() {
        return GetAudioBuffer();
    }

    public int getDurationSeconds() {
        return durationSeconds;
    }

    public int getPositionSeconds() {
        return GetCurrentPosition();
    }

    public boolean isHls() {
        return isHls;
    }

    public boolean isPlaying() {
        return IsPlaying();
    }

    /**
     * Iteration holds the list's own monitor, as Collections.synchronizedList requires for
     * traversal; null entries are skipped.
     */
    final void onCompletion() {
        if (playListeners != null && !playListeners.isEmpty()) {
            synchronized (playListeners) {
                for (OnMediaPlaybackListener mListener : playListeners) {
                    if (mListener != null)
                        mListener.onCompletion();
                }
            }
        }
    }

    /**
     * Stores both values before notifying, so a listener calling getDurationSeconds already sees
     * the new total.
     */
    final void onDurationChanged(int totalSeconds, int currentSeconds) {
        this.durationSeconds = totalSeconds;
        this.positionSeconds = currentSeconds;
        if (durationListeners != null && !durationListeners.isEmpty()) {
            synchronized (durationListeners) {
                for (OnMediaDurationsListener mListener : durationListeners) {
                    if (mListener != null)
                        mListener.onDurationChanged(totalSeconds, currentSeconds);
                }
            }
        }
    }

    /**
     * Forwards the tag and message unchanged to every non-null playback listener.
     */
    final void onError(int tag, String msg) {
        if (playListeners != null && !playListeners.isEmpty()) {
            synchronized (playListeners) {
                for (OnMediaPlaybackListener mListener : playListeners) {
                    if (mListener != null)
                        mListener.onError(tag, msg);
                }
            }
        }
    }

    final void onPrepared() {
        if (playListeners != null && !playListeners.isEmpty()) {
            synchronized (playListeners) {
                for (OnMediaPlaybackListener mListener : playListeners) {
                    if (mListener != null)
                        mListener.onPrepared();
                }
            }
        }
    }

    public void pause() {
        Pause();
    }

    public void play() {
        Play();
    }

    public void release() {
        ReleasePlayer();
    }

    /**
     * Saves from targetPath, which stays null until setPath succeeds in storing a path.
     */
    public void saveFile(String fileOutput, OnSaveFileListener listener) {
        SaveFile(targetPath, fileOutput, listener);
    }

    public void seekTo(int seconds) {
        SeekTo(seconds);
    }

    /**
     * Accepts index 0 to 9. For example, setEffects(EFFECT_TEMPO_INDEX, 60f) changes slot 1 and
     * resends the whole array.
     */
    public void setEffects(int index, float value) {
        if (index < 0 || index >= sbEffects.length)
            throw new ArrayIndexOutOfBoundsException("sbIndex >=0 and sbIndex <= 9");

        sbEffects[index] = value;
        ChangeState(sbEffects);
    }

    /**
     * Requires exactly ten values. They are copied element by element, so later changes to the
     * caller's array do not reach sbEffects.
     */
    public void setEffects(float[] sbEffectTrim) {
        if (sbEffectTrim == null || sbEffectTrim.length != sbEffects.length)
            throw new ArrayIndexOutOfBoundsException("The size must be equal 10");

        // Copies into the existing array.
        for (int i = 0; i < sbEffects.length; i++) {
            sbEffects[i] = sbEffectTrim[i];
        }
        ChangeState(sbEffects);
    }

    /**
     * Throws on null or empty input; call this before setPath for any http(s) source.
     */
    public void setHlsTempPath(String path) {
        if (TextUtils.isEmpty(path))
            throw new NullPointerException("path is null or empty");
        tempPath = path;
        SetTempFolder(tempPath);
    }

    /**
     * Turns the Uri into a path string through AudioBufferConfig.resolvePath, then applies the
     * String overload's checks.
     */
    public void setPath(Uri uri) {
        if (uri == null)
            throw new NullPointerException("uri is null");
        setPath(AudioBufferConfig.resolvePath(mContext, uri));
    }

    public void setPath(String path) {
        if (TextUtils.isEmpty(path))
            throw new NullPointerException("path is null or empty");
        isHls = path.startsWith("http://") || path.startsWith("https://");
        targetPath = path;
        // isHls and targetPath are already updated when this throws, but no native instance is
        // created.
        if (isHls && TextUtils.isEmpty(tempPath)) {
            throw new NullPointerException("please set temp path for openHLS before call this method.");
        }
        NewZallatixExample(sampleRate, bufferSize, targetPath, isHls);
    }

    public void togglePlayback() {
        TogglePlayback();
    }
}
