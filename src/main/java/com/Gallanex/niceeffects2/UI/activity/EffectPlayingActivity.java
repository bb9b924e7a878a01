/*
 * Plays a recording passed in the launching Intent through a ZallatixPlayer, lets the user change
 * its effect values, and saves the processed audio as an MP3. onCreate sets the locale, binds the
 * views, builds the player and listeners, then reads the "track" extra and starts playback;
 * without that extra the activity finishes at once. Effect changes come in through setEffects or
 * applyEffect, and onSaveRequested opens a dialog that picks a free file name and starts
 * SaveFileTask. That task has the player render a WAV file, encodes it to MP3 with LAME on a pool
 * thread, and posts progress to the shared handler. Banner and interstitial ads load alongside,
 * and the interstitial may be shown after a successful save.
 */
package com.Gallanex.niceeffects2.UI.activity;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.os.ConfigurationCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.Gallanex.niceeffects.R;
import com.Gallanex.niceeffects2.UI.adapter.EffectAdapter;
import com.Gallanex.niceeffects2.UI.model.Recording;
import com.Gallanex.niceeffects2.effect.EffectPresets.EffectPreset;
import com.Gallanex.niceeffects2.util.MusicLibrary;
import com.Gallanex.niceeffects2.util.AppConstants;
import com.Gallanex.niceeffects2.util.Preferences;
import com.Gallanex.niceeffects2.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.zallatix.mediaplayer.ZallatixPlayer;
import com.zallatix.mediaplayer.lame.AndroidLame;
import com.zallatix.mediaplayer.lame.LameBuilder;
import com.zallatix.mediaplayer.lame.WaveReader;
import com.zallatix.mediaplayer.listeners.OnMediaDurationsListener;
import com.zallatix.mediaplayer.listeners.OnMediaPlaybackListener;
import com.zallatix.mediaplayer.listeners.OnSaveFileListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Registers itself with the player for playback and duration callbacks; only onDurationChanged
 * does any work, moving the seek bar to the current second.
 */
public class EffectPlayingActivity extends AppCompatActivity implements OnMediaDurationsListener, OnMediaPlaybackListener {
    @BindView(R.id.mainLayout)
    protected LinearLayout mainLayout;

    @BindView(R.id.statusBar)
    protected FrameLayout statusBar;

    @BindView(R.id.toolBar)
    protected Toolbar toolBar;

    @BindView(R.id.playingSeekBar)
    protected SeekBar playingSeekBar;

    @BindView(R.id.albumArt)
    protected CircleImageView albumArt;

    @BindView(R.id.trackTitle)
    protected TextView trackTitle;

    @BindView(R.id.playingTime)
    protected TextView playingTime;

    @BindView(R.id.totalTime)
    protected TextView totalTime;

    @BindView(R.id.recyclerView)
    protected RecyclerView recyclerView;

    @BindView(R.id.adBannerContainer)
    protected LinearLayout adBannerContainer;

    @BindView(R.id.toggleButton)
    protected ImageView toggleButton;

    /**
     * Created in setupPlayer and released in onDestroy. SaveFileTask also reads it from its
     * background thread through the activity reference, so it is checked for null at each use.
     */
    private ZallatixPlayer player = null;

    private Recording track;

    /**
     * Created while the activity is constructed on the main thread, so the Runnables posted to it
     * by the save task and by the duration callback run where views may be touched.
     */
    private Handler handler = new Handler();
    private AdView adView;
    /**
     * Set only by the banner's onAdLoaded; attachAdBanner does nothing until it is true.
     */
    private boolean adLoaded;
    private InterstitialAd interstitialAd;
    private boolean interstitialRequested;
    /**
     * Non-null only between ButterKnife.bind in onCreate and unbind in onDestroy. The seek
     * listener uses it as the sign that the bound view fields are still set.
     */
    private Unbinder unbinder;
    /**
     * Set when an interstitial fails to load and cleared at each new request; onPostExecute
     * retries the load only while it is set.
     */
    private boolean interstitialFailed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The locale is applied before super.onCreate and setContentView so that the layout and
        // strings inflated below use the chosen language. requestWindowFeature must also come
        // before setContentView.
        applyLocale();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
        );
        setContentView(R.layout.activity_super_effect_playing);
        // Fills the @BindView fields through EffectPlayingActivity_ViewBinding; it must follow
        // setContentView and precede the three setup calls, which all use those fields.
        unbinder = ButterKnife.bind(this);
        initViews();
        setupPlayer();
        setupListeners();
        // The track is read only after the player and listeners exist. If it is missing the
        // activity finishes and returns, skipping Glide and the ads, while onDestroy still
        // releases the player.
        track = (Recording) getIntent().getSerializableExtra("track");
        if (track == null) {
            finish();
            return;
        }


        Glide.with(this)
                .load(track.getAlbumArt())
                .placeholder(R.drawable.ic_track)
                .override(200, 200)
                .into(albumArt);
        // At this point the banner has normally not loaded yet, so attachAdBanner at the end of
        // onCreate usually returns early and the banner is added later by its onAdLoaded listener.
        loadAdBanner();

        createInterstitialAd();
        trackTitle.setText(track.getTitle());
        // The path must be set before play. The button then shows the pause image, matching the
        // toggle's rule that the pause image means playing.
        player.setPath(track.getFilePath());
        player.play();
        toggleButton.setImageResource(R.drawable.ic_play_pause);

        // The seek bar counts whole seconds while the duration is in milliseconds, so 185400 ms
        // gives a maximum of 185 and a total label of "03:05".
        playingSeekBar.setMax(track.getDuration() / 1000);
        playingSeekBar.setProgress(0);
        playingTime.setText("00:00");
        totalTime.setText(formatTime(track.getDuration() / 1000));
        attachAdBanner();
    }

    /**
     * Turns a count of seconds into "mm:ss", with the minutes padded to two digits only below 10.
     * For example 754 gives 12 minutes and 34 seconds, so "12:34", while 65 gives "01:05".
     */
    private String formatTime(int time) {
        int seconds = time % 60;
        int minutes = time / 60;
        return String.format(minutes < 10 ? "%02d:%02d" : "%d:%02d", minutes, seconds);
    }

    private void initViews() {
    }


    /**
     * Registers this activity for both player callbacks before anything plays. The effect list
     * gets this activity, whose public setEffects, applyEffect and onSaveRequested methods are its
     * entry points for changing effects and saving.
     */
    private void setupPlayer() {
        player = new ZallatixPlayer(this);
        player.addOnMediaPlaybackListener(this);
        player.addOnMediaDurationsListener(this);

        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        EffectAdapter effectsAdapter = new EffectAdapter(this);
        recyclerView.setAdapter(effectsAdapter);


        // The toolbar becomes the action bar before setTitle so the title lands on it.
        setSupportActionBar(toolBar);
        setTitle(R.string.edit_effects);
        toolBar.setTitleTextColor(Color.WHITE);
    }


    private void setupListeners() {
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Progress is in seconds. Changes made by onDurationChanged arrive with fromUser false and
        // only refresh the time label; a user drag also seeks the player to that second.
        playingSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.d("appdebug2", "onProgressChanged" + progress);
                // After onDestroy unbinds, playingTime is null, so the label is updated only while
                // the bindings exist.
                if (unbinder != null) {
                    playingTime.setText(formatTime(progress));
                }
                if (fromUser && player != null) {
                    player.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The image is picked from isPlaying after the toggle, so it follows the player's actual
        // state.
        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    if (player.isPlaying()) {
                        player.pause();
                    } else {
                        player.play();
                    }
                    toggleButton.setImageResource(player.isPlaying() ? R.drawable.ic_play_pause : R.drawable.ic_play_play);
                }
            }
        });
    }


    public void onSaveRequested(EffectPreset preset) {
        showSaveDialog(preset);
    }


    /**
     * Builds the save dialog: a folder label, a spinner for the save option stored in Preferences,
     * and a file name proposed from the track title and effect name. Nothing is saved until the
     * positive button passes its checks and starts SaveFileTask.
     */
    private void showSaveDialog(EffectPreset preset) {
        if (track == null)
            return;
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_save_effect_file, null, false);
        final AlertDialog saveDialog = new AlertDialog.Builder(this)
                .setView(dialogView)
                .setTitle(R.string.save_file)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .create();

        final EditText nameEdit = dialogView.findViewById(R.id.nameEditText);
        TextView folderText = dialogView.findViewById(R.id.folder);
        final AppCompatSpinner spinner = dialogView.findViewById(R.id.spinner);
        // No listener is attached while the adapter and first selection are set, so setting them
        // up does not go through the handler that stores a new choice.
        spinner.setOnItemSelectedListener(null);
        // Index into AppConstants.SAVE_OPTION_NAMES, 0 when nothing is stored; later spinner
        // choices are written straight back under the same key.
        int selectedPosition = new Preferences(this).getInt(Preferences.KEY_SAVE_OPTION, 0);
        List<String> saveFolders = new ArrayList<>();
        for (int i = 0; i < AppConstants.SAVE_OPTION_NAMES.length; i++) {
            saveFolders.add(getString(AppConstants.SAVE_OPTION_NAMES[i]));
        }
        // For a music track the save location is forced to option 0 and that choice is stored.
        if (track.isMusic()) {
            selectedPosition = 0;
            new Preferences(this).putInt(Preferences.KEY_SAVE_OPTION, selectedPosition);
        }
        spinner.setAdapter(new ArrayAdapter<>(this, R.layout.item_spinner, saveFolders));
        spinner.setSelection(selectedPosition);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                new Preferences(EffectPlayingActivity.this).putInt(Preferences.KEY_SAVE_OPTION, position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The label shows a fixed folder under external storage; it depends neither on the spinner
        // nor on AppConstants.EFFECTS_DIR, where the files are written.
        folderText.setText(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Voice Changer Studio");

        String effectName = getString(preset.nameRes);
        String trackTitle = track.getTitle();
        // For a track titled "Song" and a preset named "Echo" this gives "Song_Echo".
        String fileName = trackTitle + "_" + effectName;
        File defaultFile = new File(AppConstants.EFFECTS_DIR + fileName + ".mp3");
        // Looks for the first free numbered name: if "Song_Echo.mp3" and "Song_Echo(1).mp3" exist,
        // counter stops at 2 and "Song_Echo(2)" is proposed. At 1000 the loop stops and "(1000)"
        // is used without a further check.
        if (defaultFile.exists()) {
            int counter = 1;
            boolean nameAvailable;
            do {
                File existFile = new File(AppConstants.EFFECTS_DIR + fileName + "(" + counter + ").mp3");
                nameAvailable = !existFile.exists();
                if (!nameAvailable) {
                    counter++;
                }
                if (counter == 1000) {
                    // Too much file, get out
                    break;
                }
            } while (!nameAvailable);
            fileName = fileName + "(" + counter + ")";
        }
        nameEdit.setText(fileName);

        saveDialog.setCancelable(true);
        saveDialog.setCanceledOnTouchOutside(true);

        saveDialog.show();
        // getButton returns the button only after show, and a listener set here replaces the
        // builder's one, so the dialog stays open unless the code cancels it.
        saveDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is checked again because the user may have typed one that exists; the
                // same numbering rule as above applies.
                String name = nameEdit.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.show(EffectPlayingActivity.this, R.string.file_name_notnull_msg, Toast.LENGTH_SHORT);
                    return;
                }
                File outputFile = new File(AppConstants.EFFECTS_DIR + name + ".mp3");
                if (outputFile.exists()) {
                    int counter = 1;
                    boolean nameAvailable;
                    do {
                        File existFile = new File(AppConstants.EFFECTS_DIR + name + "(" + counter + ").mp3");
                        nameAvailable = !existFile.exists();
                        if (!nameAvailable) {
                            counter++;
                        }
                        if (counter == 1000) {
                            // Too much file, get out
                            break;
                        }
                    } while (!nameAvailable);
                    name = name + "(" + counter + ")";
                }
                // The task receives a .wav path: the player renders to it first, and the task
                // later swaps the extension for .mp3.
                String exportFilePath = AppConstants.EFFECTS_DIR + name + ".wav";
                Log.d("appdebugeffect2", exportFilePath);
                // Runs on the thread pool instead of the default serial executor, so this save
                // does not queue behind other AsyncTasks.
                new SaveFileTask(EffectPlayingActivity.this, new File(exportFilePath)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                saveDialog.cancel();
            }
        });

    }


    /**
     * Saves in two stages, a player render to WAV and then a LAME encode to MP3, with a progress
     * dialog. It is static and holds the activity only through a WeakReference, so a running save
     * does not keep a finished activity alive.
     */
    static class SaveFileTask extends AsyncTask<Void, Integer, Void> {
        private WeakReference<EffectPlayingActivity> activityRef;
        private File inputFile;
        private AlertDialog progressDialog;
        private TextView fileNameText;
        private TextView currentText;
        private TextView totalText;
        private ProgressBar progressBar;
        /**
         * Written by the save listener's callbacks and by the encode stage's error path; the MP3
         * stage, the MusicLibrary insert and the messages in onPostExecute all depend on it.
         */
        boolean success = true;
        /**
         * Stays empty until the render stage succeeds and the .mp3 path is derived.
         */
        String outputPath = "";

        /**
         * Inflates views and builds a dialog, so it must be constructed on the main thread. The
         * dialog cannot be cancelled by back or outside touches while audio is processed.
         */
        public SaveFileTask(EffectPlayingActivity activity, File file) {
            this.inputFile = file;
            activityRef = new WeakReference<>(activity);

            View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_save_file_progress, null, false);
            fileNameText = dialogView.findViewById(R.id.fileName);
            fileNameText.setText(file.getAbsolutePath());
            progressBar = dialogView.findViewById(R.id.progressbar);
            currentText = dialogView.findViewById(R.id.currentText);
            totalText = dialogView.findViewById(R.id.totalText);

            progressDialog = new AlertDialog.Builder(activity)
                    .setTitle(R.string.processing_audio)
                    .setView(dialogView)
                    .setCancelable(false)
                    .create();
            progressDialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // If the activity is gone or has no player, nothing is written, and onPostExecute
            // finds no activity to report to.
            final EffectPlayingActivity activity = activityRef.get();
            if (activity != null && activity.player != null) {

                // Render the effect into a WAV file first
                activity.player.saveFile(inputFile.getAbsolutePath(), new OnSaveFileListener() {
                    @Override
                    public void onProgress(final int progress) {
                        // Progress updates touch views, so they are posted to the activity's
                        // main-thread handler; exceptions are swallowed because the views may
                        // already be gone.
                        activity.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    progressBar.setProgress(progress);
                                    currentText.setText(progress + "%");
                                    totalText.setText(progress + "/100");
                                } catch (Exception ignored) {

                                }
                            }
                        });
                    }

                    @Override
                    public void onCompletion(String filePath) {
                        success = true;
                    }

                    @Override
                    public void onError(final String message) {
                        success = false;
                        activity.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    ToastUtils.showText(activity, activity.getString(R.string.saving_file_error_msg) + message, Toast.LENGTH_LONG);
                                    progressDialog.dismiss();

                                } catch (Exception ignored) {

                                }
                            }
                        });
                    }
                });
                if (success) {
                    // Then encode the WAV file to MP3
                    // Swaps the ".wav" extension for ".mp3". The path is always built with a
                    // ".wav" suffix in showSaveDialog, so lastIndexOf never returns -1 here.
                    String outputFileName = inputFile.getAbsolutePath().substring(0, inputFile.getAbsolutePath().lastIndexOf("."));
                    outputPath = outputFileName + ".mp3";
                    File file = new File(outputPath);

                    // The MP3 file is created up front; if that fails, the error is only printed
                    // and the FileOutputStream below still tries to open the path.
                    if (!file.exists()) {
                        try {
                            file.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Relabels the progress dialog for the encode stage with the MP3 path and the
                    // save title.
                    activity.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            fileNameText.setText(outputPath);
                            progressDialog.setTitle(R.string.save_file);
                        }
                    });
                    WaveReader decoder = new WaveReader(inputFile);
                    AndroidLame androidLame = null;
                    BufferedOutputStream outputStream = null;
                    try {
                        decoder.openWave();
                        int total = decoder.getLength();
                        int currentProgress = 0;
                        int realProgress = 0;
                        // The same 8192 size serves for the output stream buffer, the MP3 byte
                        // buffer and the sample buffers, and is the number of samples asked for
                        // per read.
                        int shortBufferSize = 8192;
                        // With a length of 1,000,000, total becomes 10,000; after 250,000 mono
                        // samples, 250000 * 2 / 10000 gives 50%.
                        total /= 100;
                        // Input and output sample rates both come from the WAV file, so LAME does
                        // not resample; channels are copied, the bitrate is 128 kbps and quality
                        // is 5.
                        androidLame = new LameBuilder()
                                .setInSampleRate(decoder.getSampleRate())
                                .setOutChannels(decoder.getChannels())
                                .setOutBitrate(128)
                                .setOutSampleRate(decoder.getSampleRate())
                                .setQuality(5)
                                .build();
                        outputStream = new BufferedOutputStream(new FileOutputStream(file), shortBufferSize);
                        byte[] mp3Buffer = new byte[shortBufferSize];
                        short[] leftBuffer = new short[shortBufferSize];
                        short[] rightBuffer = new short[shortBufferSize];
                        int samplesRead;
                        int encoded;
                        int progressScale = 2;
                        if (decoder.getChannels() == 2) {
                            progressScale = 4;
                        }
                        // The outer loop runs once: the branch for the channel count reads until a
                        // read returns 0 or less, then breaks out.
                        while (true) {
                            if (decoder.getChannels() == 2) {
                                do {
                                    // Fills the left and right buffers with up to 8192 samples
                                    // each; a return of 0 or less ends the loop.
                                    samplesRead = decoder.readStereo(leftBuffer, rightBuffer, shortBufferSize);
                                    currentProgress += samplesRead;
                                    // The count is scaled by progressScale because total was
                                    // already divided by 100, which turns the result into a
                                    // percentage. The factor is 4 for stereo and 2 for mono,
                                    // matching the per-call sample counts this code assumes from
                                    // getLength.
                                    realProgress = currentProgress * progressScale / total;
                                    final int finalRealProgress = realProgress;
                                    activity.handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                progressBar.setProgress(finalRealProgress);
                                                currentText.setText(finalRealProgress + "%");
                                                totalText.setText(finalRealProgress + "/100");
                                            } catch (Exception ignored) {

                                            }
                                        }
                                    });
                                    // The last pass, with nothing read, still posts progress but
                                    // skips encoding.
                                    if (samplesRead > 0) {
                                        encoded = androidLame.encode(leftBuffer, rightBuffer, samplesRead, mp3Buffer);
                                        if (encoded > 0) {
                                            try {
                                                outputStream.write(mp3Buffer, 0, encoded);
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                                // Rethrown so the catch below marks the save as
                                                // failed and shows the message.
                                                throw e;
                                            }
                                        }
                                    }
                                } while ((samplesRead > 0));
                                break;
                            } else {
                                do {
                                    samplesRead = decoder.readMono(leftBuffer, shortBufferSize);
                                    currentProgress += samplesRead;
                                    realProgress = currentProgress * progressScale / total;
                                    final int finalRealProgress = realProgress;
                                    activity.handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                progressBar.setProgress(finalRealProgress);
                                                currentText.setText(finalRealProgress + "%");
                                                totalText.setText(finalRealProgress + "/100");
                                            } catch (Exception ignored) {

                                            }
                                        }
                                    });
                                    if (samplesRead > 0) {
                                        // Mono audio passes the same buffer as both channels.
                                        encoded = androidLame.encode(leftBuffer, leftBuffer, samplesRead, mp3Buffer);
                                        if (encoded > 0) {
                                            try {
                                                outputStream.write(mp3Buffer, 0, encoded);
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                                throw e;
                                            }
                                        }
                                    }
                                } while (samplesRead > 0);
                                break;
                            }
                        }
                        // Flush writes out the frames LAME still holds after the last encode call.
                        encoded = androidLame.flush(mp3Buffer);
                        if (encoded > 0) {
                            outputStream.write(mp3Buffer, 0, encoded);
                        }
                        outputStream.close();

                        // The WAV file is deleted only after the MP3 has been fully written and
                        // closed; on an IOException it stays on disk.
                        inputFile.delete();
                    } catch (final IOException e) {
                        e.printStackTrace();
                        success = false;
                        activity.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showText(activity, activity.getString(R.string.saving_file_error_msg) + e.getMessage(), Toast.LENGTH_LONG);
                            }
                        });
                    } finally {
                        // Runs on success and failure alike; closing the stream again after the
                        // close above is harmless.
                        decoder.closeWaveFile();
                        if (androidLame != null) androidLame.close();
                        try {
                            if (outputStream != null) outputStream.close();
                        } catch (IOException ignored) {
                        }
                    }
                    // The MP3 is handed to MusicLibrary with the effects artist only when both
                    // stages succeeded.
                    if (success) MusicLibrary.insertFile(activity, outputPath, AppConstants.EFFECTS_ARTIST);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            progressDialog.dismiss();

            if (success) {
                EffectPlayingActivity activity = activityRef.get();
                if (activity != null) {
                    try {
                        if (activity.interstitialAd.isLoaded()) {
                            if (Math.random() <= 0.5)
                                activity.interstitialAd.show();
                        } else if (activity.interstitialFailed) {
                            activity.requestInterstitialAd();
                        }
                        ToastUtils.showText(activity, activity.getString(R.string.saved_file_msg) + ": " + outputPath, Toast.LENGTH_LONG);
                    } catch (Exception ignored) {
                    }
                }
            }
        }


    }

    /**
     * Passes raw effect values to the player; applyEffect does the same with a preset's values.
     */
    public void setEffects(float[] effects) {
        if (player != null)
            player.setEffects(effects);
    }

    /**
     * The seek listener is cleared and the player's listeners removed before release, so no
     * callback reaches views that unbind is about to null.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        playingSeekBar.setOnSeekBarChangeListener(null);
        if (adView != null) {
            adView.destroy();
        }
        if (player != null) {
            player.removeOnMediaPlaybackListener(this);
            player.removeOnMediaDurationsListener(this);
            player.release();
        }
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }


    public void applyEffect(EffectPreset effectPreset) {
        if (player != null)
            player.setEffects(effectPreset.values);
    }

    /**
     * The update is posted so the seek bar changes on the main thread; the null check covers a
     * callback that arrives after unbind. The listener sees fromUser false and only moves the
     * label.
     */
    @Override
    public void onDurationChanged(final int totalSeconds, final int currentSeconds) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (playingSeekBar != null)
                    playingSeekBar.setProgress(currentSeconds);
            }
        });

    }

    @Override
    public void onCompletion() {
    }

    @Override
    public void onError(int tag, String msg) {
    }

    @Override
    public void onPrepared() {
    }

    /**
     * Requests a new interstitial ad.
     */
    public void requestInterstitialAd() {
        interstitialRequested = true;
        if (!interstitialRequested) return;
        // Clearing the flag keeps onPostExecute from starting a second request while this one is
        // pending.
        interstitialFailed = false;
        AdRequest adRequest =
                new AdRequest.Builder()
                        .build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Moves the loaded banner into the banner container.
     */
    private void attachAdBanner() {
        if (adView == null)
            return;
        if (!adLoaded) {
            return;
        }
        // A View may have only one parent, so the banner is removed from any other parent before
        // joining the container.
        LinearLayout parent = (LinearLayout) adView.getParent();
        if (parent == null || !parent.equals(adBannerContainer)) {
            if (parent != null)
                parent.removeView(adView);
            adBannerContainer.addView(adView);
        }

    }

    /**
     * The banner joins the container from onAdLoaded only if it has no parent yet; attachAdBanner
     * also moves it once adLoaded is true. The log line runs before adLoaded is set, so it prints
     * the old value.
     */
    private void loadAdBanner() {
        adView = new AdView(this);
        adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        adView.setAdSize(AdSize.BANNER);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.d("appdebug", "onAdLoaded" + adLoaded);
                adLoaded = true;
                if (adView.getParent() == null)
                    adBannerContainer.addView(adView);
            }
        });
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        adView.loadAd(adRequest);
    }


    /**
     * The first ad is requested at once; after each close a new one is loaded, and a failed load
     * sets interstitialFailed so a later save can retry.
     */
    private void createInterstitialAd() {
        // Create an ad.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                interstitialFailed = true;
            }

            @Override
            public void onAdClosed() {
                requestInterstitialAd();
            }
        });
        requestInterstitialAd();
    }


    /**
     * Reads the stored language; with none stored the resources follow the system locale. A stored
     * value such as "pt-rBR" splits into language "pt" and, skipping the "-r", region "BR", while
     * "FR" becomes the locale "fr".
     */
    private void applyLocale() {
        String language = new Preferences(this).getString(Preferences.KEY_LANGUAGE, null);
        //If current user language does not exists on config, use default locale
        if (language == null || language.equals("")) {
            //Check if current language is equal to default type
            //if they equal, change nothing
            Locale defLocale = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
            Locale current = getResources().getConfiguration().locale;
            // The locales are compared by their string forms, ignoring case; the configuration is
            // updated only when they differ.
            if (defLocale != null && current != null && !defLocale.toString().equalsIgnoreCase(current.toString())) {
                //If current locale does not equal to default system locale
                //Apply default system locale
                Resources res = getResources();
                DisplayMetrics dm = res.getDisplayMetrics();
                Configuration conf = res.getConfiguration();
                conf.setLocale(defLocale);
                res.updateConfiguration(conf, dm);
            }
        } else {
            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            if (language.contains("-")) {
                // Region codes are stored as "-rXX"
                String lang = language.substring(0, language.indexOf("-"));
                String region = language.substring(language.indexOf("-") + 2);
                conf.setLocale(new Locale(lang, region));
            } else
                conf.setLocale(new Locale(language.toLowerCase()));
            res.updateConfiguration(conf, dm);
        }
    }
}
