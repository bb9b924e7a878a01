/*
 * Hosts the studio screen: two tabs of recordings (effects-changed and recordings) over a shared
 * mini player that plays one file at a time through a single MediaPlayer. onCreate applies the
 * saved or system locale, binds views, builds the player, tabs and a 250 ms progress timer, then
 * wires the controls. The tab fragments call back into the public methods (playTrackFromList,
 * openEffectPlaying, setMultiSelectMode and the selection-count setters), while PlaybackQueue
 * holds the current track and the previous/next order. The prepared flag links play, seek,
 * position and toggle calls, and EventBus Frame and Item events tell other listeners that the
 * track or play state changed.
 */
package com.Gallanex.niceeffects2.UI.activity;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
import android.provider.Settings;
import android.support.v4.os.ConfigurationCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.Gallanex.niceeffects.R;
import com.Gallanex.niceeffects2.UI.library.BaseFragment;
import com.Gallanex.niceeffects2.UI.library.EffectsChangeFragment;
import com.Gallanex.niceeffects2.UI.library.RecordingsListFragment;
import com.Gallanex.niceeffects2.UI.model.Recording;
import com.Gallanex.niceeffects2.UI.playback.PlaybackQueue;
import com.Gallanex.niceeffects2.model.Frame;
import com.Gallanex.niceeffects2.model.Item;
import com.Gallanex.niceeffects2.util.AppConstants;
import com.Gallanex.niceeffects2.util.Preferences;
import com.Gallanex.niceeffects2.util.ToastUtils;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registers itself as every MediaPlayer listener and as the ViewPager page listener, so player
 * events and tab scrolling all arrive on this one instance.
 */
public class MyStudioActivity extends AppCompatActivity implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnSeekCompleteListener,
        ViewPager.OnPageChangeListener {
    /**
     * Requested together in onStart; hasPermissions only reads indexes 0 and 1, the two storage
     * entries.
     */
    public final static String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO
    };
    /**
     * Set by ButterKnife in onCreate and cleared in onDestroy; the seek bar listener reads it to
     * know whether the bound views are still usable.
     */
    private Unbinder unbinder;
    @BindView(R.id.toolBar)
    protected Toolbar toolBar;
    @BindView(R.id.toolBarMulti)
    protected Toolbar toolBarMulti;
    @BindView(R.id.selectAllCheckBox)
    protected AppCompatCheckBox selectAllCheckBox;
    @BindView(R.id.selectNumberText)
    protected TextView selectNumberText;

    /**
     * Set to null in onDestroy; onBackPressed and the selection handlers use that null to tell the
     * activity is being torn down.
     */
    FragmentPagerItemAdapter pagerAdapter;
    @BindView(R.id.viewPager)
    protected ViewPager viewPager;

    @BindView(R.id.smartTabLayout)
    protected SmartTabLayout smartTabLayout;
    @BindView(R.id.miniBoxLayout)
    protected LinearLayout miniBoxLayout;
    @BindView(R.id.playBackButton)
    protected ImageView playBackButton;
    @BindView(R.id.playNextButton)
    protected ImageView playNextButton;
    @BindView(R.id.trackTitle)
    protected TextView trackTitle;
    @BindView(R.id.playingSeekBar)
    protected SeekBar playingSeekBar;
    @BindView(R.id.playingTime)
    protected TextView playingTime;
    @BindView(R.id.totalTime)
    protected TextView totalTime;
    @BindView(R.id.toggleButton)
    protected ImageView toggleButton;
    @BindView(R.id.statusBar)
    protected FrameLayout statusBar;
    @BindView(R.id.mainLayout)
    protected LinearLayout mainLayout;

    /**
     * Created once in setupContent and released in onDestroy, after which it is null and isPlaying
     * returns false.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Drives ProgressTimerTask on its own background thread until onDestroy cancels it.
     */
    private Timer timer;
    /**
     * True only after setDataSource, prepare and start all succeeded for the current track;
     * seekTo, getPlaybackPosition and togglePlayback rely on it instead of asking the player its
     * state.
     */
    private boolean prepared = false;

    /**
     * Removes one track both from the MediaStore and from disk, then shows a toast; a
     * SecurityException from the resolver skips the toast and just closes the cursor.
     */
    public static void deleteTrackById(Context context, int trackId) {
        // Index 1 of this projection is the file path read back in the loop below.
        String[] projection = new String[]{"_id", "_data"};
        StringBuilder selection = new StringBuilder();
        selection.append("_id IN (");
        selection.append(trackId);
        selection.append(")");
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Audio.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    selection.toString(),
                    null, null);
            String filePath;
            if (cursor != null) {
                // The MediaStore rows are deleted before the loop that walks the cursor and
                // deletes the files on disk.
                context.getContentResolver().delete(Audio.Media.EXTERNAL_CONTENT_URI, selection.toString(), null);
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    filePath = cursor.getString(1);
                    // Each catch still advances the cursor, so a file that cannot be deleted, or a
                    // null path, does not stall the loop.
                    try {
                        new java.io.File(filePath).delete();
                        cursor.moveToNext();
                    } catch (SecurityException ex) {
                        cursor.moveToNext();
                    } catch (NullPointerException ex) {
                        cursor.moveToNext();
                    }
                }
                cursor.close();
            }
            // Tells observers of the whole media provider that its content changed, so lists built
            // from it can reload.
            context.getContentResolver().notifyChange(Uri.parse("content://media"), null);
            Toast.makeText(context, "File deleted", Toast.LENGTH_SHORT).show();
        } catch (SecurityException e) {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Opens the system share chooser with the track file as an audio stream plus a store link
     * built from this app's package name; a null track does nothing, and any failure only prints a
     * stack trace.
     */
    public static void shareTrack(Context context, Recording recordTrack) {
        if (recordTrack == null) {
            return;
        }
        try {
            Uri uri = Uri.fromFile(new java.io.File(recordTrack.getFilePath()));
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("audio/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.putExtra(Intent.EXTRA_TITLE, "" + recordTrack.getTitle());
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " share music:" + recordTrack.getTitle());
            String appPackageName = context.getPackageName();
            intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + appPackageName);
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.app_name) + " :" + recordTrack.getTitle()));
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Copies in 1024-byte chunks until read returns -1; neither stream is closed here, so the
     * caller owns both.
     */
    private static void copyStream(java.io.InputStream is, java.io.OutputStream os) throws IOException {
        byte[] buffer = new byte[1024];
        int count;
        while ((count = is.read(buffer)) != -1) {
            os.write(buffer, 0, count);
        }
    }

    /**
     * Copies the track to a fixed ring.mp3 in the public Ringtones folder, registers that copy
     * with the MediaStore and makes it the default phone ringtone.
     */
    public static void setAsRingtone(Context context, Recording recordTrack) {
        if (recordTrack == null) {
            return;
        }
        java.io.File sourceFile = new java.io.File(recordTrack.getFilePath());
        String ringtonePath = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_RINGTONES).getPath()
                + "/" + "ring.mp3";
        java.io.File newFile = new java.io.File(ringtonePath);
        try {
            // Try-with-resources closes both streams before the file length is read into the
            // ContentValues below.
            try (java.io.InputStream in = new java.io.FileInputStream(sourceFile);
                 java.io.OutputStream out = new java.io.FileOutputStream(newFile)) {
                copyStream(in, out);
                out.flush();
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, newFile.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, recordTrack.getTitle());
            values.put(MediaStore.MediaColumns.SIZE, newFile.length());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
            values.put(MediaStore.Audio.Media.ARTIST, AppConstants.RINGTONES_ARTIST);
            values.put(MediaStore.Audio.Media.DURATION, recordTrack.getDuration());
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
            values.put(MediaStore.Audio.Media.IS_ALARM, false);
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(newFile.getAbsolutePath());
            // Drops any existing MediaStore row for the same path before inserting, so repeated
            // calls do not leave duplicate ringtone entries.
            context.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=\"" + newFile.getAbsolutePath() + "\"", null);
            Uri newUri;
            newUri = context.getContentResolver().insert(uri, values);
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE,
                    newUri);
            Toast.makeText(context, String.format(context.getString(R.string.set_as_ringtone_result), recordTrack.getTitle()), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            // Failure is only logged; no toast is shown in that case.
            Log.d("Set as Ringtone failed:", e.getMessage());
        }
    }


    /**
     * Runs every 250 ms on the Timer thread and moves the seek bar to the current position in
     * whole seconds, matching the seconds scale set by updateTrackInfo.
     */
    class ProgressTimerTask extends TimerTask {
        @Override
        public void run() {
            // getPlaybackPosition returns milliseconds, or 0 before a track is prepared, so for
            // example 83500 ms becomes progress 83.
            int currentTime = getPlaybackPosition() / 1000;
            // onDestroy can unbind the views while a tick is running
            SeekBar seekBar = playingSeekBar;
            if (seekBar != null) seekBar.setProgress(currentTime);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView so the layout inflates with the chosen
        // locale's resources.
        applyLocale();
        // Must precede setContentView, or the window feature request fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        this.setContentView(R.layout.activity_my_studio);
        // The order of the next calls matters: setupContent and setupListeners dereference the
        // views bound here.
        this.unbinder = ButterKnife.bind(MyStudioActivity.this);
        onViewsBound();
        setupContent();
        setupListeners();
        this.setTitle(R.string.my_studio);
    }

    /**
     * Formats a count of seconds as minutes:seconds with seconds always two digits and minutes
     * padded only below ten, for example 125 gives "02:05" and 725 gives "12:05".
     */
    private String formatTime(int currentPosition) {
        int second = currentPosition % 60;
        int minute = currentPosition / 60;
        String secondStr = ((minute < 10) ? "0" : "") + minute;
        if (minute < 10) {
            secondStr = String.format("%02d", minute) + ":" + String.format("%02d", second);
        } else {
            secondStr = String.format("%d", minute) + ":" + String.format("%02d", second);
        }
        return secondStr;
    }


    /**
     * An unset or empty language preference follows the system locale, updating the resources only
     * when it differs from the current one; any other value is parsed into a language and an
     * optional country.
     */
    private void applyLocale() {
        String locale = new Preferences(this).getString(Preferences.KEY_LANGUAGE, null);
        Locale defLocale = null;
        if (locale == null || locale.equals("")) {
            defLocale = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
            Locale currentLocale = getResources().getConfiguration().locale;
            if (defLocale != null && currentLocale != null
                    && !defLocale.toString().equalsIgnoreCase(currentLocale.toString())) {
                Resources resources = getResources();
                DisplayMetrics displayMetrics = resources.getDisplayMetrics();
                Configuration configuration = resources.getConfiguration();
                configuration.setLocale(defLocale);
                resources.updateConfiguration(configuration, displayMetrics);
            }
        } else {
            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            android.content.res.Configuration conf = res.getConfiguration();
            if (locale.contains("-")) {
                String lang = locale.substring(0, locale.indexOf("-"));
                // The country starts two characters after the dash, skipping the character right
                // after it, so "pt-rBR" gives language "pt" and country "BR"; a value without a
                // dash is used as a lowercase language only.
                String country = locale.substring(locale.indexOf("-") + 2);
                conf.setLocale(new Locale(lang, country));
            } else {
                conf.setLocale(new Locale(locale.toLowerCase()));
            }
            res.updateConfiguration(conf, dm);
        }
    }

    /**
     * Below Android M runtime checks do not apply and this always returns true.
     */
    private boolean hasPermissions() {
        if (VERSION.SDK_INT >= VERSION_CODES.M) {
            for (int i = 0 ; i < 2; ++i) {
                if (checkSelfPermission(REQUIRED_PERMISSIONS[i]) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Request code 1 is not checked in onRequestPermissionsResult, which just re-runs
        // hasPermissions.
        if (hasPermissions() == false) {
            if (VERSION.SDK_INT >= VERSION_CODES.M) {
                requestPermissions(REQUIRED_PERMISSIONS, 1);
            }
        }

    }

    private void setupContent() {

        Menu menu = toolBarMulti.getMenu();
        menu.clear();
        getMenuInflater().inflate(R.menu.multiselect_menu, menu);
        // The player starts in the idle state and prepared stays false until playTrack or
        // playTrackFromList succeeds.
        this.mediaPlayer = new MediaPlayer();
        // Holds a partial wake lock while playing so the CPU keeps decoding with the screen off;
        // this needs the WAKE_LOCK permission.
        this.mediaPlayer.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
        android.media.AudioAttributes attrs = new android.media.AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).setUsage(AudioAttributes.USAGE_MEDIA).build();
        this.mediaPlayer.setAudioAttributes(attrs);
        this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        this.mediaPlayer.setOnPreparedListener(this);
        this.mediaPlayer.setOnCompletionListener(this);
        this.mediaPlayer.setOnErrorListener(this);
        this.mediaPlayer.setOnBufferingUpdateListener(this);
        this.mediaPlayer.setOnSeekCompleteListener(this);
        this.mediaPlayer.reset();

        // Shows the mini player only if PlaybackQueue already holds a queue, e.g. when the screen
        // is reopened after a track was chosen.
        updateMiniBox();
        updateTrackInfo();

        this.setSupportActionBar(toolBar);
        this.setTitle(R.string.my_studio);
        toolBar.setTitleTextColor(Color.WHITE);
        toolBar.setVisibility(View.VISIBLE);
        toolBarMulti.setVisibility(View.GONE);

        FragmentPagerItems.Creator tabCreator = FragmentPagerItems.with(this);
        // Tab index 0 is EffectsChangeFragment and index 1 is RecordingsListFragment;
        // onPageScrolled relies on these two positions.
        tabCreator.add(R.string.effect_changed, EffectsChangeFragment.class).add(R.string.recordings, RecordingsListFragment.class);
        pagerAdapter = new FragmentPagerItemAdapter(
                this.getSupportFragmentManager(), tabCreator.create());

        viewPager.setAdapter(pagerAdapter);
        smartTabLayout.setViewPager(viewPager);
        // Keeps both tabs alive, so instantiateItem below returns the existing fragments instead
        // of creating new ones.
        viewPager.setOffscreenPageLimit(2);
        this.timer = new Timer();
        // First tick after 250 ms, then every 250 ms at a fixed rate until onDestroy cancels the
        // timer.
        this.timer.scheduleAtFixedRate(new ProgressTimerTask(), 250, 250);
    }

    private void setupListeners() {
        toolBarMulti.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        toolBar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        playBackButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Frame event is posted after the queue moves so listeners see the new current
                // track; nothing happens at the queue's start.
                if (PlaybackQueue.hasPrevious()) {
                    playTrack(PlaybackQueue.previous());
                    EventBus.getDefault().post(new Frame());
                    updateTrackInfo();
                }
            }
        });
        toggleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayback();
            }
        });
        playNextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PlaybackQueue.hasNext()) {
                    playTrack(PlaybackQueue.next());
                    EventBus.getDefault().post(new Frame());
                    updateTrackInfo();
                }
            }
        });

        // Progress is in seconds; only drags by the user are turned into millisecond seeks, so
        // timer updates do not feed back into seekTo.
        playingSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Skips the label update once onDestroy has unbound the views.
                if (MyStudioActivity.this.unbinder != null) {
                    playingTime.setText(formatTime(progress));
                    if (fromUser) {
                        int targetPos = progress * 1000;
                        seekTo(targetPos);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        viewPager.addOnPageChangeListener(this);

        selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pagerAdapter != null) {
                    // instantiateItem returns the fragment already attached at the current
                    // position, used here as a lookup.
                    BaseFragment currentFragment = (BaseFragment) pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
                    currentFragment.setAllSelected(selectAllCheckBox.isChecked());
                }
            }
        });

        toolBarMulti.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (pagerAdapter != null) {
                    BaseFragment currentFragment = (BaseFragment) pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
                    // handleBackPressed returning false means nothing was selected for the chosen
                    // action, so the user is told to pick an item.
                    if (!currentFragment.handleBackPressed()) {
                        ToastUtils.show(MyStudioActivity.this, "Please select at least one item");
                    }
                }
                // Returning false leaves the menu click marked as not consumed.
                return false;
            }
        });
    }


    private void onViewsBound() {

    }


    /**
     * Converts the track's millisecond duration to seconds for the labels and the seek bar
     * maximum; does nothing when no track is current.
     */
    private void updateTrackInfo() {
        if (PlaybackQueue.currentTrack != null) {
            trackTitle.setText(PlaybackQueue.currentTrack.getTitle());
            int duration = PlaybackQueue.currentTrack.getDuration() / 1000;
            this.totalTime.setText(formatTime(duration));
            this.playingTime.setText(formatTime(getPlaybackPosition() / 1000));
            playingSeekBar.setMax(duration);
            playingSeekBar.setProgress(getPlaybackPosition() / 1000);
        }
    }

    /**
     * Hidden while no playback queue exists.
     */
    private void updateMiniBox() {
        miniBoxLayout.setVisibility(PlaybackQueue.hasQueue() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPageSelected(int position) {

    }

    /**
     * Called on every scroll step: it leaves multi-select by restoring the normal toolbar and
     * tells both tab fragments they were left.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        toolBar.setVisibility(View.VISIBLE);
        toolBarMulti.setVisibility(View.GONE);
        if (this.pagerAdapter != null) {
            ((BaseFragment) pagerAdapter.instantiateItem(viewPager, 0)).onPageLeft();
            ((BaseFragment) pagerAdapter.instantiateItem(viewPager, 1)).onPageLeft();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Teardown order matters: the timer is stopped before the player is released, and listeners
     * are detached before the views are unbound.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        viewPager.removeOnPageChangeListener(this);
        this.pagerAdapter = null;
        if (this.timer != null) {
            this.timer.cancel();
            this.timer.purge();
            this.timer = null;
        }
        if (this.mediaPlayer != null) {
            // reset before release returns the player to idle; after this isPlaying reports false
            // because the field is null.
            this.mediaPlayer.reset();
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
        playingSeekBar.setOnSeekBarChangeListener(null);
        if (this.unbinder != null) {
            this.unbinder.unbind();
            this.unbinder = null;
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }

    /**
     * isPlaying is normally false here, so the icon shows the play state; the Item event lets
     * lists refresh their play indicators.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        toggleButton.setImageResource(isPlaying() ? R.drawable.ic_play_pause : R.drawable.ic_play_play);
        EventBus.getDefault().post(new Item());
    }

    /**
     * Returning false makes MediaPlayer call onCompletion after an error, which resets the toggle
     * icon.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {

    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {

    }

    /**
     * Replaces the playback queue with the given list, positioned at the chosen track, refreshes
     * the mini player, then loads and starts the file synchronously; on any failure prepared stays
     * false and a toast is shown.
     */
    public void playTrackFromList(Recording recordTrack, ArrayList<Recording> recordTracks) {
        this.prepared = false;
        if (this.mediaPlayer != null) {
            // The queue is set before the UI update so updateTrackInfo reads the new current
            // track.
            PlaybackQueue.setQueue(recordTrack, recordTracks);
            EventBus.getDefault().post(new Frame());
            updateTrackInfo();
            updateMiniBox();
            this.mediaPlayer.reset();
            try {
                mediaPlayer.setDataSource(recordTrack.getFilePath());
                // Synchronous prepare blocks the calling thread until the local file is ready.
                mediaPlayer.prepare();
                mediaPlayer.start();
                EventBus.getDefault().post(new Item());
                if (!this.isPlaying()) {
                    toggleButton.setImageResource(R.drawable.ic_play_play);
                } else {
                    toggleButton.setImageResource(R.drawable.ic_play_pause);
                }
                this.prepared = true;
            } catch (Exception e) {
                Toast.makeText(this, "Cant play this song", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Plays a track without touching the queue, used by previous/next and by togglePlayback when
     * nothing is prepared; prepared becomes true only if every step succeeds.
     */
    public void playTrack(Recording recordTrack) {
        this.updateMiniBox();
        this.prepared = false;
        if (this.mediaPlayer != null) {
            this.mediaPlayer.reset();
            try {
                Log.d("mintyfox", "recordTrack.url : " + recordTrack.getFilePath());
                this.mediaPlayer.setDataSource(recordTrack.getFilePath());
                mediaPlayer.prepare();
                mediaPlayer.start();
                this.toggleButton.setImageResource(this.isPlaying() ? R.drawable.ic_play_pause : R.drawable.ic_play_play);
                EventBus.getDefault().post(new Item());
                this.prepared = true;
            } catch (Exception e) {
                Toast.makeText(this, "Cant play this track", Toast.LENGTH_SHORT).show();

            }

        }
    }

    /**
     * Updates the multi-select bar's count label and select-all box together.
     */
    public void setSelectionState(int numberOfSelected, boolean checked) {
        selectNumberText.setText(numberOfSelected + " item selected");
        selectAllCheckBox.setChecked(checked);
    }

    /**
     * Pauses the mini player first so the effect screen does not play over it, then opens it with
     * the track under the "track" extra.
     */
    public void openEffectPlaying(Recording toOpenTrack) {
        if (this.isPlaying()) {
            togglePlayback();
        }
        Intent intent = new Intent(this, EffectPlayingActivity.class);
        intent.putExtra("track", toOpenTrack);
        startActivity(intent);
    }

    /**
     * Exactly one of the two toolbars is visible at a time.
     */
    public void setMultiSelectMode(boolean enabled) {
        toolBarMulti.setVisibility(enabled ? View.VISIBLE : View.GONE);
        toolBar.setVisibility(enabled ? View.GONE : View.VISIBLE);
    }

    public void setSelectedCount(int selectedCount) {
        selectNumberText.setText(selectedCount + " item selected");
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * Returns the requested millisecond position on success, or -1 when no track is prepared or
     * the player throws.
     */
    public int seekTo(int targetPos) {
        if (this.prepared) {
            try {
                mediaPlayer.seekTo(targetPos);
                return targetPos;
            } catch (Exception ex) {
                return -1;
            }
        }
        return -1;
    }

    /**
     * The grant results are ignored; success is judged by re-checking, and then the app folders
     * are created and the activity recreated so the tabs load with access.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (this.hasPermissions()) {
            new File(AppConstants.EFFECTS_DIR).mkdirs();
            new File(AppConstants.RECORDINGS_DIR).mkdirs();
            recreate();
        } else {
            // Without the permissions the dialog cannot be dismissed except by its buttons: OK
            // opens the app's system settings, Cancel finishes the activity.
            AlertDialog alert = new AlertDialog.Builder(this)
                    .setMessage(R.string.permission_request_all)
                    .setTitle(R.string.grant_permission)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.parse("package:com.Gallanex.niceeffects"));
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            finish();
                        }
                    }).create();

            alert.setCancelable(false);
            alert.setCanceledOnTouchOutside(false);
            alert.show();
        }
    }

    /**
     * Safe to call after onDestroy, returning false once the player is null.
     */
    public boolean isPlaying() {
        return (this.mediaPlayer != null && this.mediaPlayer.isPlaying());
    }

    /**
     * Returns milliseconds, or 0 when nothing is prepared, the player is gone or it throws.
     */
    public int getPlaybackPosition() {
        if (!this.prepared) {
            return 0;
        }
        try {
            if (mediaPlayer == null) {
                return 0;
            }
            return mediaPlayer.getCurrentPosition();
        } catch (Exception e) {

        }
        return 0;
    }

    /**
     * Returns false instead of throwing if the player rejects start in its current state.
     */
    public boolean startPlayback() {
        try {
            mediaPlayer.start();
            return true;
        } catch (Exception e) {

        }
        return false;
    }

    public boolean pausePlayback() {
        try {
            mediaPlayer.pause();
            return true;
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * With a prepared track it flips between pause and play and refreshes the icon; otherwise it
     * reloads the queue's current track from the beginning through playTrack.
     */
    public void togglePlayback() {
        boolean handled = false;
        if (this.prepared) {
            handled = true;
            if (this.isPlaying()) {
                this.pausePlayback();
            } else {
                this.startPlayback();
            }
            toggleButton.setImageResource(this.isPlaying() ? R.drawable.ic_play_pause : R.drawable.ic_play_play);
            EventBus.getDefault().post(new Item());
        }
        if (!handled && PlaybackQueue.currentTrack != null) {
            playTrack(PlaybackQueue.currentTrack);
        }
    }

    /**
     * While the tabs exist, back is handed to the current fragment's onSelectionToggled; the
     * fragment can then call callSuperBackPressed to really leave.
     */
    @Override
    public void onBackPressed() {
        if (pagerAdapter == null) {
            super.onBackPressed();
        } else {
            BaseFragment currentFragment = (BaseFragment) pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
            currentFragment.onSelectionToggled();
        }
    }

    /**
     * Lets a fragment run the default back action, skipping this class's override.
     */
    public void callSuperBackPressed() {

        super.onBackPressed();
    }
}
