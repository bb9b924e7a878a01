/*
 * Records microphone audio in a service, encodes it with the LAME encoder and writes it to a file
 * in the recordings directory. onCreate builds the notification helper and loadSettings resets the
 * shared static state and picks the format, bitrate, maximum length and file name. onStartCommand
 * turns start, toggle and stop intents into startRecording, togglePause and stopRecording.
 * startRecording opens the recorder, file and encoder, then runs RecordingTask on its own thread,
 * which reads PCM, advances elapsedTime, refreshes the notification and writes encoded bytes until
 * the recording flag is cleared. The task then finishes the file, registers it, posts its path on
 * EventBus and stops the service.
 */
package com.Gallanex.niceeffects2.UI.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.Gallanex.niceeffects.R;
import com.Gallanex.niceeffects2.UI.activity.RecordActivity;
import com.Gallanex.niceeffects2.UI.e.NotificationHelper;
import com.Gallanex.niceeffects2.model.Message;
import com.Gallanex.niceeffects2.model.Option;
import com.Gallanex.niceeffects2.model.Tone;
import com.Gallanex.niceeffects2.util.MusicLibrary;
import com.Gallanex.niceeffects2.util.AppConstants;
import com.Gallanex.niceeffects2.util.Preferences;
import com.Gallanex.niceeffects2.util.ToastUtils;
import com.zallatix.mediaplayer.lame.AndroidLame;
import com.zallatix.mediaplayer.lame.LameBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class RecordService extends Service {
    /**
     * Cleared by stopRecording, by the maximum-duration check or by a failed write; RecordingTask
     * ends its loop once it sees false.
     */
    public static volatile boolean recording;
    public static int recordCount;
    /**
     * First 512 samples of the latest read, set to a fresh zeroed array while paused; each update
     * replaces the array instead of writing into it.
     */
    public static short[] waveform = new short[512];
    /**
     * Tried in this order by findAudioRecord, so the highest rate the device accepts is chosen.
     */
    public static int[] SAMPLE_RATES = {44100, 22050, 11025, 8000};
    public static volatile boolean paused;
    public static String fileName = "";
    /**
     * Milliseconds of unpaused recording, advanced only by RecordingTask.
     */
    public static volatile int elapsedTime;
    public static String ACTION_START_RECORD = "com.supereffect.studio.voicechanger.action_start_record";
    public static String ACTION_TOGGLE_RECORD = "com.supereffect.studio.voicechanger.action_toggle_record";
    public static String ACTION_STOP_RECORD = "com.supereffect.studio.voicechanger.action_stop_record";
    /**
     * elapsedTime at the last notification refresh, used to refresh once per whole second.
     */
    public static int lastNotifiedTime;
    private AudioRecord audioRecord;
    private FileOutputStream outputStream;
    /**
     * Time of the previous loop step, from SystemClock.elapsedRealtime.
     */
    private long lastTick;
    private AndroidLame encoder;
    private NotificationHelper notificationHelper;
    private Handler handler = new Handler();

    private int channelConfig = 0;
    private int bufferSize = 0;
    private int sampleRate = 0;
    private int bitRate = 0;
    /**
     * Zero means no length limit.
     */
    private int maxDurationMs = 0;
    private int formatIndex = 0;
    private String extension = "";

    /**
     * Names the file after the current time, with month abbreviation, day and a 12-hour time using
     * dots in place of colons.
     */
    private String defaultFileName() {
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, hh.mm a", Locale.US);
        String name = sdf.format(new Date());
        File file = new File(AppConstants.RECORDINGS_DIR + name + "." + extension);
        if (file.exists()) {
            // Append the first free "(n)" suffix, giving up at 1000
            boolean isAvailable = false;
            int index = 1;
            while (!isAvailable) {
                File candidate = new File(AppConstants.RECORDINGS_DIR + name + "(" + index + ")." + extension);
                if (!candidate.exists()) {
                    isAvailable = true;
                } else {
                    index++;
                    if (index == 1000) break;
                }
            }
            name += "(" + index + ")";
        }
        return name;
    }

    /**
     * An empty name falls back to defaultFileName; otherwise, if "memo" and "memo(1)" both exist,
     * the search returns "memo(2)".
     */
    private String uniqueFileName(String filename) {
        if (TextUtils.isEmpty(filename)) return defaultFileName();
        File file = new File(AppConstants.RECORDINGS_DIR + filename + "." + extension);
        if (file.exists()) {
            boolean isAvailable = false;
            int index = 1;
            while (!isAvailable) {
                File candidate = new File(AppConstants.RECORDINGS_DIR + filename + "(" + index + ")." + extension);
                if (!candidate.exists()) {
                    isAvailable = true;
                } else {
                    index++;
                    if (index == 1000) break;
                }
            }
            filename += "(" + index + ")";
        }
        return filename;
    }

    /**
     * Only clears the flag and the counters; RecordingTask does the flushing, closing and release
     * once its loop sees recording is false.
     */
    private void stopRecording() {
        Log.d("RecordService", "stopRecording isRecording" + recording);
        if (!recording) return;
        recording = false;
        elapsedTime = 0;
        lastNotifiedTime = 0;
    }

    /**
     * Steps run in order: find a recorder, open the output file, build the encoder, start capture,
     * set the flags, then start the thread, so the loop does not see recording false and exit at
     * once. The foreground notification is posted only after all of these succeed.
     */
    private void startRecording() {
        if (recording) return;
        // Also fills sampleRate, channelConfig and bufferSize, which the encoder and RecordingTask
        // use.
        audioRecord = findAudioRecord();
        if (audioRecord == null) {
            ToastUtils.showToast(this, "Your device not support", Toast.LENGTH_SHORT);
            stopSelf();
            return;
        }
        try {
            File dir = new File(AppConstants.RECORDINGS_DIR);
            dir.mkdirs();
            File file = new File(dir, fileName + "." + extension);
            outputStream = new FileOutputStream(file);
            encoder = new LameBuilder()
                    .setInSampleRate(sampleRate)
                    .setOutChannels(channelConfig == AudioFormat.CHANNEL_IN_MONO ? 1 : 2)
                    .setOutBitrate(bitRate)
                    .setOutSampleRate(sampleRate)
                    .build();

            audioRecord.startRecording();
            recording = true;
            paused = false;
            elapsedTime = 0;
            lastNotifiedTime = 0;
            // The first loop step measures elapsed time from this moment.
            lastTick = SystemClock.elapsedRealtime();
            org.greenrobot.eventbus.EventBus.getDefault().post(new Option());
            ToastUtils.showToast(this, R.string.start_recording);
            Thread thread = new Thread(new RecordingTask());
            thread.start();
        } catch (Exception e) {
            Log.d("RecordService", "eror" + e.getMessage());
            e.printStackTrace();
            // On failure the recorder is released and the service stops without a notification.
            audioRecord.release();
            stopSelf();
            return;
        }
        notificationHelper.updateNotification(true);
    }

    private void togglePause() {
        if (!recording) return;
        // RecordingTask reads the new value on its next step; the notification and an EventBus
        // Tone event report the change.
        paused = !paused;
        notificationHelper.updateNotification(false);
        org.greenrobot.eventbus.EventBus.getDefault().post(new Tone());
    }

    /**
     * The static state outlives a service instance, so it is reset here on each creation.
     * Out-of-range stored indexes are reset and saved back: format to 0, and bitrate to 2.
     */
    private void loadSettings() {
        elapsedTime = 0;
        lastNotifiedTime = 0;
        Preferences preferences = new Preferences(this);
        paused = false;
        recording = false;
        formatIndex = preferences.getInt(Preferences.KEY_FORMAT, 0);
        if (formatIndex < 0 || formatIndex >= AppConstants.FORMAT_EXTENSIONS.length) {
            formatIndex = 0;
            preferences.putInt(Preferences.KEY_FORMAT, formatIndex);
        }
        int bitRateIndex = preferences.getInt(Preferences.KEY_QUALITY, 2);
        if (bitRateIndex < 0 || bitRateIndex >= AppConstants.QUALITY_LABELS.length) {
            bitRateIndex = 2;
            preferences.putInt(Preferences.KEY_QUALITY, bitRateIndex);
        }
        bitRate = AppConstants.QUALITY_BITRATES[bitRateIndex];
        // Stored value is in minutes; for example 5 becomes 5 × 1000 × 60 = 300,000 ms.
        maxDurationMs = preferences.getInt(Preferences.KEY_MAX_DURATION, 0) * 1000 * 60;
        extension = AppConstants.FORMAT_EXTENSIONS[formatIndex].toLowerCase();
        // Uses the name set in RecordActivity, made unique against existing files with the chosen
        // extension.
        fileName = uniqueFileName(RecordActivity.recordName);
        Log.d("RecordService", "filename: " + fileName);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("RecordService", "onCreate");
        notificationHelper = new NotificationHelper(this);
        loadSettings();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("RecordService", "onStartCommand");
        if (intent != null) {
            // Any other action is ignored.
            if (intent.getAction().equals(ACTION_START_RECORD)) startRecording();
            else if (intent.getAction().equals(ACTION_TOGGLE_RECORD)) togglePause();
            else if (intent.getAction().equals(ACTION_STOP_RECORD)) stopRecording();
        }

        // The system does not restart the service with a null intent after killing it.
        return START_NOT_STICKY;
    }

    /**
     * Runs on its own thread; shares the recorder, encoder and stream with the service and owns
     * their cleanup once the loop ends.
     */
    class RecordingTask implements Runnable {

        public void run() {
            // Holds ten seconds of samples at the chosen rate; at 44100 Hz that is 441,000 shorts
            // and a 7200 + 441,000 × 2 × 1.25 = 1,109,700-byte output buffer.
            short[] buffer = new short[sampleRate * 10];
            // Worst-case MP3 output size for the PCM buffer
            byte[] mp3buffer = new byte[(int) (7200 + buffer.length * 2 * 1.25)];
            while (recording) {
                if (!paused) {
                    // Adds the wall time since the previous step.
                    elapsedTime += (int) (SystemClock.elapsedRealtime() - lastTick);
                    // Refreshes on crossing a whole-second boundary; for example, with the last
                    // refresh at 1980 ms and elapsed at 2010 ms, 2 > 1, so the notification
                    // updates.
                    if ((elapsedTime / 1000) > (lastNotifiedTime / 1000)) {
                        lastNotifiedTime = elapsedTime;
                        notificationHelper.updateNotification(false);
                    }
                    lastTick = SystemClock.elapsedRealtime();
                    // Clearing the flag here ends the loop after this step's read and write.
                    if (maxDurationMs != 0 && elapsedTime > maxDurationMs) recording = false;

                } else {
                    waveform = new short[512];
                    // Keeps lastTick close to the present so that the pause is not added to
                    // elapsedTime on resume.
                    lastTick = SystemClock.elapsedRealtime() - 80;
                    continue;
                }
                int samplesRead = audioRecord.read(buffer, 0, bufferSize);
                if (samplesRead > 0) {
                    waveform = Arrays.copyOf(buffer, 512);
                    // The same buffer is passed as the left and right input.
                    int bytesEncoded = encoder.encode(buffer, buffer, samplesRead, mp3buffer);
                    if (bytesEncoded > 0) {
                        try {
                            outputStream.write(mp3buffer, 0, bytesEncoded);

                        } catch (Exception e) {
                            e.printStackTrace();
                            // A file that takes no more data ends the recording here
                            recording = false;
                        }
                    }
                }
            }

            // Writes out frames the encoder still holds after the last read.
            int flushResult = encoder.flush(mp3buffer);

            if (flushResult > 0) {
                try {
                    outputStream.write(mp3buffer, 0, flushResult);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (audioRecord != null) {
                audioRecord.stop();
                audioRecord.release();
                encoder.close();
            }
            // Registers the finished file in the music library under the recordings artist.
            MusicLibrary.insertFile(RecordService.this, AppConstants.RECORDINGS_DIR + fileName + "." + extension, AppConstants.RECORDINGS_ARTIST);
            recordCount++;
            // The handler was made on the main thread when the service was created, so the toast
            // runs there and not on this thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showMessage(RecordService.this, String.format(getString(R.string.msg_stop_recording), AppConstants.RECORDINGS_DIR + fileName + "." + extension));
                }            });
            // Clears the requested name so that the next service instance falls back to a
            // time-based name.
            RecordActivity.recordName = "";
            Message message = new Message();
            message.text = AppConstants.RECORDINGS_DIR + fileName + "." + extension;
            org.greenrobot.eventbus.EventBus.getDefault().post(message);
            // Removes the notification before the service stops itself.
            notificationHelper.stop();
            stopSelf();
        }

    }


    // Tries sample rates, encodings and channel layouts until a recorder initializes
    private AudioRecord findAudioRecord() {
        int[] audioFormats = new int[]{AudioFormat.ENCODING_PCM_16BIT, AudioFormat.ENCODING_PCM_8BIT};
        int[] channelConfigs = new int[]{AudioFormat.CHANNEL_IN_MONO, AudioFormat.CHANNEL_IN_STEREO};
        for (int rate : SAMPLE_RATES) {
            for (int format : audioFormats) {
                for (int config : channelConfigs) {
                    try {
                        // Returns the first working combination in loop order: rate from highest
                        // down, 16-bit before 8-bit, mono before stereo.
                        int bufferSize = AudioRecord.getMinBufferSize(rate, config, format);
                        if (bufferSize != AudioRecord.ERROR_BAD_VALUE) {
                            AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, rate, config, format, bufferSize);

                            // On success the rate, layout and buffer size are stored in fields for
                            // startRecording and RecordingTask.
                            if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {
                                this.sampleRate = rate;
                                this.channelConfig = config;
                                this.bufferSize = bufferSize;
                                return recorder;
                            }
                            // Releases a recorder that failed to initialize before trying the next
                            // combination.
                            recorder.release();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("RecordService", "error: " + e.getMessage());
                    }
                }
            }
        }
        // Null makes startRecording show a toast and stop the service.
        return null;
    }
}
