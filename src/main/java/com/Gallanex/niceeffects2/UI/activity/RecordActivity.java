/*
 * Drives an audio recording screen: it starts, pauses and stops a separate recording service by
 * sending it intents, and redraws itself from that service's static fields and from event-bus
 * events. A timer thread checks the wall-clock minute once a second and, through the main-thread
 * handler, refreshes a time-based default file name until the user types a name of their own.
 * While recording, a self-reposting task on the same handler shows the elapsed time and feeds the
 * service's sample buffer to an FFT-based renderer linked to a GL visualizer. It also applies a
 * stored locale, a keep-screen-on preference, runtime permissions and a banner ad. When a
 * recording finishes it opens the effect playback screen for the new file.
 */
package com.Gallanex.niceeffects2.UI.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.os.ConfigurationCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.Gallanex.niceeffects.R;
import com.Gallanex.niceeffects2.UI.dialog.QualityDialog;
import com.Gallanex.niceeffects2.UI.model.Recording;
import com.Gallanex.niceeffects2.UI.service.RecordService;
import com.Gallanex.niceeffects2.model.Label;
import com.Gallanex.niceeffects2.model.Message;
import com.Gallanex.niceeffects2.model.Option;
import com.Gallanex.niceeffects2.model.Tone;
import com.Gallanex.niceeffects2.util.MusicLibrary;
import com.Gallanex.niceeffects2.util.AppConstants;
import com.Gallanex.niceeffects2.util.Preferences;
import com.Gallanex.niceeffects2.util.ToastUtils;
import com.cleveroad.audiovisualization.GLAudioVisualizationView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecordActivity extends AppCompatActivity implements TextWatcher {

    /**
     * Requested together and checked one by one in hasPermissions; any one missing counts as not
     * granted.
     */
    private static final String[] REQUIRED_PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
    };

    @BindView(R.id.adBannerContainer)
    protected LinearLayout adBannerContainer;
    @BindView(R.id.backButton)
    protected AppCompatImageView backButton;
    @BindView(R.id.alwayOnButton)
    protected AppCompatImageView alwayOnButton;
    @BindView(R.id.settingButton)
    protected AppCompatImageView settingButton;
    @BindView(R.id.recordButton)
    protected AppCompatImageView recordButton;
    @BindView(R.id.recordToggleButton)
    protected AppCompatImageView recordToggleButton;
    @BindView(R.id.recordedStopButton)
    protected AppCompatImageView recordedStopButton;
    @BindView(R.id.startState)
    protected TextView startState;
    @BindView(R.id.tickText)
    protected TextView tickText;
    @BindView(R.id.recordExtension)
    protected TextView recordExtension;
    @BindView(R.id.quality)
    protected TextView quality;
    @BindView(R.id.recordNormalStateLayout)
    protected LinearLayout recordNormalStateLayout;
    @BindView(R.id.recordRecordingStateLayout)
    protected LinearLayout recordRecordingStateLayout;
    @BindView(R.id.recordNameEditText)
    protected EditText recordNameEditText;
    @BindView(R.id.actionMidText)
    protected TextView actionMidText;
    @BindView(R.id.actionRightText)
    protected TextView actionRightText;
    @BindView(R.id.visualizerView)
    protected GLAudioVisualizationView visualizerView;
    @BindView(R.id.statusBar)
    protected FrameLayout statusBar;



    private Unbinder unbinder;
    private AdView adView;
    /**
     * Set only by the ad listener once a banner has loaded; until then attachAdView does nothing.
     */
    private boolean adLoaded;
    /**
     * Mirrors the stored keep-screen-on preference and is flipped by the button, which writes it
     * back.
     */
    private boolean alwaysOn;



    private SpectrumRenderer spectrumRenderer;

    /**
     * Static, so the current name outlives a recreated activity; it is either the generated
     * default or the user's text from afterTextChanged.
     */
    public static String recordName = "";
    /**
     * Minute of the hour at the last automatic rename; ClockTicker compares against it to rename
     * once per minute change.
     */
    public static int lastNamedMinute = 0;
    /**
     * True while the name may still be replaced automatically; any user edit, or a recording
     * starting, clears it.
     */
    public static boolean autoName = false;
    /**
     * Turned off around programmatic setText calls so afterTextChanged does not treat them as user
     * edits and clear autoName.
     */
    private boolean listenToTextChanges = true;
    private String pendingName = "";

    private Timer timer;
    /**
     * Created on the main thread, so everything posted here runs where views may be touched;
     * removeCallbacksAndMessages(null) on it clears both the UI ticker and any pending renames.
     */
    private Handler handler = new Handler();


    /**
     * Packs each 16-bit sample little-endian, low byte first: 0x1234 gives 0x34, 0x12, and -2
     * (0xFFFE) gives 0xFE, 0xFF because the arithmetic shift keeps the sign. It also zeroes every
     * element of the input array as it goes, so a later call sees zeros unless the buffer has been
     * refilled.
     */
    public static byte[] toBytes(short[] shorts) {
        int size = shorts.length;
        byte[] bytes = new byte[size * 2];

        for (int i = 0; i < size; i++) {
            bytes[i * 2] = (byte) (shorts[i] & 0x00FF);
            bytes[(i * 2) + 1] = (byte) (shorts[i] >> 8);
            shorts[i] = 0;
        }
        return bytes;
    }

    /**
     * Splits a millisecond count into hours, minutes and seconds; 3,725,000 ms gives 1 h, 2 min, 5
     * s and "01:02:05". Hours are not wrapped, so 100 hours prints as three digits.
     */
    private String formatDuration(int duration) {
        int hours = duration / (1000 * 60 * 60);
        int minutes = (duration / (1000 * 60)) % 60;
        int seconds = (duration / 1000) % 60;

        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }
    /**
     * Does nothing until an ad has loaded or while the banner already sits in the container.
     * Otherwise it detaches the banner from any other parent first, since a view can have only one
     * parent.
     */
    private void attachAdView() {
        if (adView == null) return;
        if (!adLoaded) return;

        LinearLayout parent = ((LinearLayout) adView.getParent());

        if (parent != null && parent.equals(adBannerContainer)) {
            return;
        }
        if (parent != null) {
            parent.removeView(adView);
        }

        adBannerContainer.addView(adView);
    }
    /**
     * Loading is asynchronous: the listener sets adLoaded and adds the banner to the container
     * only if it has no parent yet, which covers the call to attachAdView in onCreate that returns
     * early before the load completes.
     */
    private void createAdView() {
        adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adView.setAdSize(AdSize.BANNER);

        adView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.d("AdDebug", "onAdLoaded" + adLoaded);

                adLoaded = true;

                LinearLayout parent = ((LinearLayout) adView.getParent());

                if (parent == null) {
                    adBannerContainer.addView(adView);
                }
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }
    /**
     * Runs before super.onCreate and setContentView so the layout is inflated with the chosen
     * locale's resources. An empty or absent preference means follow the system locale, updated
     * only when it differs from the app's current one.
     */
    private void applyLocale() {
        Preferences preferences = new Preferences(this);
        String lang = preferences.get(Preferences.KEY_LANGUAGE, null);
        if (lang == null || lang.equals("")) {
            Locale systemLocale = ConfigurationCompat.getLocales(Resources.getSystem()
                    .getConfiguration()).get(0);
            Locale current = getResources()
                    .getConfiguration().locale;
            if (systemLocale != null && current != null && !systemLocale.toString()
                    .equalsIgnoreCase(current.toString())) {
                Resources resources = getResources();

                // Change locale settings in the app.
                DisplayMetrics dm = resources.getDisplayMetrics();
                Configuration conf = resources.getConfiguration();
                conf.setLocale(systemLocale);
                resources.updateConfiguration(conf, dm);
            }
        } else {
            Resources resources = getResources();

            // Change locale settings in the app.
            DisplayMetrics dm = resources.getDisplayMetrics();
            Configuration conf = resources.getConfiguration();

            // For "zh-rTW" the language is "zh" and the country starts two characters after the
            // dash, giving "TW"; a value without a dash is used, lowercased, as a language only.
            if (lang.contains("-")) {
                // the region follows a one-character prefix after the dash, e.g. "zh-rTW"
                String language = lang.substring(0, lang.indexOf("-"));
                String country = lang.substring(lang.indexOf("-") + 2);
                conf.setLocale(new Locale(language, country));
            } else {
                conf.setLocale(new Locale(lang.toLowerCase()));
            }
            resources.updateConfiguration(conf, dm);
        }
    }

    /**
     * Runs on the Timer's own thread, so the rename is posted to the main-thread handler instead
     * of touching the EditText here. resetRecordName itself returns at once when autoName is off.
     */
    class ClockTicker extends TimerTask {
        @Override
        public void run() {
            int currentMinute = Calendar.getInstance().get(Calendar.MINUTE);
            if (currentMinute != lastNamedMinute) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        resetRecordName();
                    }
                });
            }
        }
    }

    /**
     * Reposts itself every 200 ms until the handler's callbacks are cleared in stopRecording,
     * onRecordFinished or onDestroy, so one instance keeps running for a whole recording.
     * elapsedTime is read as milliseconds by formatDuration.
     */
    class UiTicker implements Runnable {
        @Override
        public void run() {
            int duration = RecordService.elapsedTime;
            if (tickText != null) {
                tickText.setText(formatDuration(duration));
            }
            if (spectrumRenderer != null) {
                spectrumRenderer.setData(toBytes(RecordService.waveform));
            }
            if (handler != null) {
                handler.postDelayed(this, 200L);
            }

        }
    }

    /**
     * Sets up the name timer, the visualizer and the initial screen state.
     */
    private void initState() {
        // First tick after one second, then every second; cancelled in onDestroy.
        timer = new Timer();
        timer.scheduleAtFixedRate(new ClockTicker(), 1000, 1000);

        spectrumRenderer = new SpectrumRenderer();
        visualizerView.linkTo(spectrumRenderer);

        // Set before restoreRecordingState so its not-recording branch can fill in a generated
        // name.
        autoName = true;

        applyKeepScreenOn();
        restoreRecordingState();
        updateQualityLabel();
    }


    private void applyKeepScreenOn() {
        // Defaults to true, so the screen stays on unless the user has turned it off.
        alwaysOn = new Preferences(this).get(Preferences.ALWAYS_ON_KEY, true);
        if (alwaysOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            alwayOnButton.setImageResource(R.drawable.ic_alwayon_on);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            alwayOnButton.setImageResource(R.drawable.ic_alwayon_off);
        }
    }
    /**
     * Stored indices outside the constant arrays are written back as defaults (format 0, quality
     * 2) before building the text. The same quality index selects both the label resource and the
     * bitrate, giving text like "<label>, <EXT>-<bitrate> kbps", with the extension also shown
     * lowercase after a dot.
     */
    private void updateQualityLabel() {
        Preferences preferences = new Preferences(this);
        int formatOrdinal = preferences.get(Preferences.KEY_FORMAT, 0);
        int qualityLevel = preferences.get(Preferences.KEY_QUALITY, 2);
        if (formatOrdinal < 0 || formatOrdinal >= AppConstants.FORMAT_EXTENSIONS.length) {
            preferences.put(Preferences.KEY_FORMAT, 0);
            formatOrdinal = 0;
        }

        if (qualityLevel < 0 || qualityLevel >= AppConstants.QUALITY_BITRATES.length) {
            preferences.put(Preferences.KEY_QUALITY, 2);
            qualityLevel = 2;
        }
        String extension = AppConstants.FORMAT_EXTENSIONS[formatOrdinal];
        String qualText = getString(AppConstants.QUALITY_LABELS[qualityLevel]) + ", " + extension + "-"
                + AppConstants.QUALITY_BITRATES[qualityLevel] + " kbps";
        recordExtension.setText("." + extension.toLowerCase());
        quality.setText(qualText);
    }

    /**
     * Rebuilds the screen when the activity is created while the service is already recording,
     * reading name, paused flag and elapsed time from the service's static fields. The name field
     * is locked and the ticker restarted so the display keeps updating.
     */
    private void restoreRecordingState() {
        if (RecordService.recording) {
            actionRightText.setVisibility(View.VISIBLE);
            startState.setVisibility(View.GONE);
            recordName = RecordService.fileName;
            listenToTextChanges = false;
            recordNameEditText.setText(recordName);
            listenToTextChanges = true;
            recordNameEditText.setEnabled(false);
            handler.post(new UiTicker());
            recordNormalStateLayout.setVisibility(View.GONE);
            recordRecordingStateLayout.setVisibility(View.VISIBLE);
            if (RecordService.paused) {
                recordToggleButton.setImageResource(R.drawable.ic_record_start);
                actionMidText.setText(getString(R.string.record));
            } else {
                recordToggleButton.setImageResource(R.drawable.ic_record_pause);
                actionMidText.setText(getString(R.string.pause));
            }
        } else {
            startState.setVisibility(View.VISIBLE);
            resetRecordName();
            actionMidText.setText(getString(R.string.record));
            actionRightText.setVisibility(View.INVISIBLE);
            recordNormalStateLayout.setVisibility(View.VISIBLE);
            recordRecordingStateLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Checks only the name; the layout switches to the recording state later, in onRecordStarted.
     * Any pending ticker is removed first so repeated taps never leave two tickers reposting side
     * by side.
     */
    private void startRecording() {
        if (TextUtils.isEmpty(recordName)) {
            ToastUtils.showErrorToast(this, R.string.please_enter_file_name);
            return;
        }

        // A name containing any listed fragment is rejected before the service is contacted.
        for (String invalidName : AppConstants.INVALID_NAME_PARTS) {
            if (recordName.contains(invalidName)) {
                ToastUtils.showErrorToast(this, R.string.invalid_file_name);
                return;
            }
        }
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new UiTicker(), 200);
        Intent intent = new Intent(this, RecordService.class);
        intent.setAction(RecordService.ACTION_START_RECORD);
        intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startService(intent);
    }

    /**
     * One intent for both pause and resume; the button image changes only when onRecordStateChange
     * receives the service's event.
     */
    private void toggleRecording() {
        Intent intent = new Intent(this, RecordService.class);
        intent.setAction(RecordService.ACTION_TOGGLE_RECORD);
        startService(intent);
    }

    /**
     * The display is cleared at once, while the return to the idle layout waits for
     * onRecordFinished.
     */
    private void stopRecording() {
        Intent intent = new Intent(this, RecordService.class);
        intent.setAction(RecordService.ACTION_STOP_RECORD);
        startService(intent);
        tickText.setText("00:00:00");
        handler.removeCallbacksAndMessages(null);
    }
    private void setupListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Handle click event for keep on screen button
        alwayOnButton.setOnClickListener(new View.OnClickListener() {

            // Each tap stores the new value immediately, so applyKeepScreenOn restores it when the
            // screen is next created.
            public void onClick(View v) {
                // Toggle the state
                alwaysOn = !alwaysOn;

                Preferences preferences = new Preferences(RecordActivity.this);
                preferences.put(Preferences.ALWAYS_ON_KEY, alwaysOn);

                if (alwaysOn) {
                    ToastUtils.showToast(getApplicationContext(), R.string.keep_screen_always_on);
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    alwayOnButton.setImageResource(R.drawable.ic_alwayon_on);
                } else {
                    ToastUtils.showToast(getApplicationContext(), R.string.screen_auto_turn_off);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    alwayOnButton.setImageResource(R.drawable.ic_alwayon_off);
                }
            }
        });
        // Handle click event for settings button
        settingButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                QualityDialog.newInstance().show(getSupportFragmentManager(), "mydialog");
            }
        });
        // Handle click event for record button
        recordButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startRecording();
            }
        });
        //  Handle click event for pause/resume button
        recordToggleButton.setOnClickListener(new View.OnClickListener() {


            public void onClick(View v) {
                toggleRecording();
            }
        });
        // Handle click event for stop button
        recordedStopButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                stopRecording();
            }
        });
        // Handle click event for setting quality text
        quality.setOnClickListener(new View.OnClickListener() {


            public void onClick(View v) {
                QualityDialog.newInstance().show(getSupportFragmentManager(), "mydialog");
            }
        });
        recordNameEditText.addTextChangedListener(this);
    }

    private void initViews() {


    }

    /**
     * Also records the current minute, so ClockTicker does not rename again until the minute
     * changes.
     */
    private void resetRecordName() {
        if (!autoName) return;
        recordName = generateDefaultName();
        Calendar c = Calendar.getInstance();
        lastNamedMinute = c.get(Calendar.MINUTE);
        listenToTextChanges = false;
        recordNameEditText.setText(recordName);
        listenToTextChanges = true;
    }

    /**
     * Returns the name without its extension, adding "(n)" when a file of that name exists. With
     * "X.ext" and "X(1).ext" present, the loop moves from 1 to 2, finds "X(2).ext" free and
     * returns "X(2)". The search stops at 1000, which is then used whether or not that file
     * exists.
     */
    private String generateDefaultName() {
        Preferences preferences = new Preferences(this);
        int formatIndex = preferences.get(Preferences.KEY_FORMAT, 0);
        if (formatIndex < 0 || formatIndex >= AppConstants.FORMAT_EXTENSIONS.length) {
            formatIndex = 0;
        }
        String extension = AppConstants.FORMAT_EXTENSIONS[formatIndex].toLowerCase();
        // Locale.US keeps month abbreviations and AM/PM markers the same whatever the device
        // language.
        SimpleDateFormat format = new SimpleDateFormat("MMM dd, hh.mm a", Locale.US);
        String baseName = format.format(new Date());
        String fullName = baseName + "." + extension;
        File file = new File(AppConstants.RECORDINGS_DIR + fullName);
        if (file.exists()) {
            int fileNameCount = 1;
            while (new File(AppConstants.RECORDINGS_DIR + baseName + "(" + fileNameCount + ")." + extension).exists()) {
                fileNameCount++;
                if (fileNameCount == 1000) {
                    break;
                }
            }
            baseName = baseName + "(" + fileNameCount + ")";
        }
        return baseName;
    }

    // region TextWatcher Implementation
    public void afterTextChanged(Editable s) {
        // Only user typing reaches this branch; once the user edits, automatic renaming stops
        // until a recording finishes.
        if (listenToTextChanges) {
            autoName = false;
            recordName = s.toString();
        }
    }

    public void beforeTextChanged(CharSequence s, int start,
                                  int count, int after) {

    }

    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {

    }
    // endregion

    @Override
    public void onBackPressed() {
        // While recording, back stops the recording rather than leaving; the screen closes later
        // in onRecordFinished when the new file is found.
        if (RecordService.recording) {
            stopRecording();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        applyLocale();
        // Window features must be requested before any content is set, hence its place ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        setContentView(R.layout.activity_record);
        // Views are bound here, so every call below that touches a bound field has to come after
        // this line.
        unbinder = ButterKnife.bind(this);

        initViews();

        initState();

        createAdView();

        setupListeners();

        EventBus.getDefault().register(this);

        // Usually returns early because the ad has not loaded yet; the listener then adds the
        // banner itself.
        attachAdView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.record_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (adView != null) adView.destroy();
        // Stops the UI ticker and any posted renames before the views they update are unbound.
        handler.removeCallbacksAndMessages(null);

        recordButton.setOnClickListener(null);
        recordToggleButton.setOnClickListener(null);
        recordedStopButton.setOnClickListener(null);
        quality.setOnClickListener(null);
        settingButton.setOnClickListener(null);
        backButton.setOnClickListener(null);
        alwayOnButton.setOnClickListener(null);
        recordNameEditText.removeTextChangedListener(this);

        // Cancelling the timer ends ClockTicker so it stops posting renames for a destroyed
        // screen.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        visualizerView.release();

        EventBus.getDefault().unregister(this);


        if (unbinder != null) {
            // Last, because the lines above still use the bound views.
            unbinder.unbind();
        }

    }

    /**
     * Refreshes the quality text when a Label event arrives.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQualitySettingChange(Label label) {
        updateQualityLabel();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecordStarted(Option option) {
        startState.setVisibility(View.GONE);
        // Cleared so the clock timer cannot overwrite the name shown during recording.
        autoName = false;
        recordNameEditText.setEnabled(false);
        listenToTextChanges = false;
        recordNameEditText.setText(RecordService.fileName);
        listenToTextChanges = true;
        recordNormalStateLayout.setVisibility(View.GONE);
        recordRecordingStateLayout.setVisibility(View.VISIBLE);
        recordToggleButton.setImageResource(R.drawable.ic_record_pause);
        actionMidText.setText(getString(R.string.pause));
        actionRightText.setVisibility(View.VISIBLE);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecordStateChange(Tone tone) {
        if (RecordService.paused) {
            spectrumRenderer.reset();
            recordToggleButton.setImageResource(R.drawable.ic_record_start);
            actionMidText.setText(getString(R.string.record));
        } else {
            recordToggleButton.setImageResource(R.drawable.ic_record_pause);
            actionMidText.setText(getString(R.string.pause));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecordFinished(Message message) {
        String path = message.text;
        startState.setVisibility(View.VISIBLE);
        // Set before resetRecordName, which otherwise returns without renaming.
        autoName = true;
        recordNameEditText.setEnabled(true);
        resetRecordName();
        spectrumRenderer.reset();
        recordNormalStateLayout.setVisibility(View.VISIBLE);
        recordRecordingStateLayout.setVisibility(View.GONE);
        tickText.setText("00:00:00");
        handler.removeCallbacksAndMessages(null);
        actionRightText.setVisibility(View.INVISIBLE);
        actionMidText.setText(getString(R.string.record));

        Recording track = MusicLibrary.getSongByPath(this, path);
        if (track != null) {
            Intent intent = new Intent(this, EffectPlayingActivity.class);
            intent.putExtra("track", track);
            startActivity(intent);
            finish();
        }
    }
    /**
     * Ignores the request code and rechecks all three permissions. When granted it creates the app
     * and recordings folders and recreates the activity, so onCreate runs again with access in
     * place.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (hasPermissions()) {
            File file = new File(AppConstants.APP_DIR);
            file.mkdirs();
            file = new File(AppConstants.RECORDINGS_DIR);
            file.mkdirs();

            recreate();
        } else {
            // The dialog cannot be dismissed by back or outside touches: the user either opens the
            // app's settings page or the screen closes.
            AlertDialog dialog = new AlertDialog.Builder(RecordActivity.this)
                    .setMessage(R.string.permission_request_all)
                    .setTitle(R.string.grant_permission)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(
                                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.parse("package:com.Gallanex.niceeffects"));
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            finish();
                        }
                    })
                    .create();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }
    /**
     * Runs on every start, so returning from the settings page without granting asks again. Below
     * API 23 permissions are granted at install, so no request is made.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if (!hasPermissions()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(REQUIRED_PERMISSIONS, 1);
            }
        }
    }
    /**
     * Before API 23 always reports true; from API 23 on it returns false at the first permission
     * not yet granted.
     */
    private boolean hasPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (int i = 0; i < REQUIRED_PERMISSIONS.length; i++) {
                String perm = REQUIRED_PERMISSIONS[i];
                if (checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }
    /**
     * Turns 16-bit PCM bytes into bar heights for the GL visualizer through an FFT of the samples.
     */
    private static class SpectrumRenderer extends com.cleveroad.audiovisualization.DbmHandler<byte[]> {
        private float[] spectrumMagnitudes;
        private float[] processedData;

        /**
         * Forwards the bytes to the base class's onDataReceived.
         */
        public void setData(byte[] chunks) {
            onDataReceived(chunks);
        }

        @Override
        protected void onDataReceivedImpl(byte[] chunkBytes, int numberOfBars, float[] data, float[] fftMagnitudes) {
            int chunkSize = 2;
            int numberOfChunks = chunkBytes.length / chunkSize;
            Complex[] fftInput = new Complex[numberOfChunks];

            for (int i = 0; i < (chunkBytes.length - chunkSize) + 1; i += chunkSize) {
                int index = i / chunkSize;

                double sum = 0;

                // little-endian 16-bit PCM sample
                for (int cs = 0; cs < chunkSize; cs++) {
                    int v = chunkBytes[i + cs];
                    if (cs < chunkSize - 1) {
                        v = v & 0xFF;
                    }
                    sum += v << 8 * cs;
                }

                double value = sum / 32768.0;
                value *= 525.0;
                fftInput[index] = new Complex(value, 0);
            }

            final Complex[] fftOutput = FFT.fft(fftInput);

            // Half the FFT length minus one; 1024 samples give 511 bins. Both arrays are reused
            // across calls and reallocated only when this length changes.
            int modulusLen = fftOutput.length / 2 - 1;
            if (spectrumMagnitudes == null || spectrumMagnitudes.length != modulusLen) {
                spectrumMagnitudes = new float[modulusLen];
            }
            if (processedData == null || processedData.length != modulusLen) {
                processedData = new float[modulusLen];
            }
            for (int i = 0; i < modulusLen; i++) {
                spectrumMagnitudes[i] = (float) fftOutput[i].abs();
                // The first and last bins are doubled, and each processed value pairs the real
                // part at index 2i with the imaginary part at 2i+1, divided by the bin count.
                float multiplier = i == 0 || i == modulusLen - 1 ? 2f : 1f;
                float re = (float) fftOutput[i * 2].real();
                float im = (float) fftOutput[i * 2 + 1].imag();
                processedData[i] = (float) (multiplier * Math.sqrt(re * re + im * im) / modulusLen);
            }

            int dataLen = spectrumMagnitudes.length;
            // Bins per bar; 511 bins over 16 bars gives 31, so bar 0 reads bin 15 and bar 15 reads
            // bin 480. With more bars than bins the step is 0 and every bar reads bin 0.
            int step = dataLen / numberOfBars;
            // calculate amplitude for each view in range [0..1] to scale view in current drawing space
            for (int i = 0; i < numberOfBars; i++) {
                // sample the value in the middle of the bar's range
                int dataIndex = (int) (step * (i + 0.5f));
                float magnitude = spectrumMagnitudes[dataIndex];
                float processedValue = processedData[dataIndex];
                // Magnitudes are divided by 170 and capped at 1, so anything above 170 draws a
                // full-height bar.
                data[i] = magnitude > 170.0f ? 1f : magnitude / 170.0f;
                fftMagnitudes[i] = processedValue;
            }
        }

        /**
         * Used when recording pauses or finishes so the visualizer settles rather than holding its
         * last frame.
         */
        public void reset() {
            calmDownAndStopRendering();
        }
    }
}
