/*
 * Robolectric tests that drive EffectPlayingActivity with tracks first inserted into MusicLibrary.
 * setUp empties the effects folder and a Music folder beside the app folder. The helpers open the
 * screen with a "track" extra and force layout so RecyclerView rows exist. They also read the
 * vector last sent to the shadow player, fill and confirm the name dialog, and wait for the save
 * toast. The tests cover saving from WAV and MP3, the preset order, slider persistence, name
 * proposals, an encode failure and time formatting.
 */
package com.Gallanex.niceeffects2;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.Gallanex.niceeffects.R;
import com.Gallanex.niceeffects2.UI.activity.EffectPlayingActivity;
import com.Gallanex.niceeffects2.UI.model.Recording;
import com.Gallanex.niceeffects2.effect.EffectPresets;
import com.Gallanex.niceeffects2.host.AudioFiles;
import com.Gallanex.niceeffects2.host.ShadowZallatixPlayer;
import com.Gallanex.niceeffects2.util.AppConstants;
import com.Gallanex.niceeffects2.util.MusicLibrary;
import com.Gallanex.niceeffects2.util.Preferences;
import com.zallatix.mediaplayer.ZallatixPlayer;

import de.sciss.jump3r.lowlevel.LameEncoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import javax.sound.sampled.AudioFormat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The effect screen: play a library track with a preset and save the result as an MP3. */
@RunWith(RobolectricTestRunner.class)
public class EffectSaveTest {
    /**
     * Sample rate of the generated tones; RATE * 3 / 2 frames makes each source 1.5 s long.
     */
    private static final int RATE = 44100;

    private Application app;
    private File sourceDir;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The Music folder sits in the parent of the app folder, outside the effects and
        // recordings folders.
        sourceDir = new File(new File(AppConstants.APP_DIR).getParentFile(), "Music");
        for (File dir : new File[]{new File(AppConstants.EFFECTS_DIR), sourceDir}) {
            File[] files = dir.listFiles();
            // File.delete also removes empty folders, such as the "blocked.mp3" folder left by the
            // failure test; without this, later saves under that name would fail.
            for (int i = 0; files != null && i < files.length; i++) files[i].delete();
            dir.mkdirs();
        }
    }

    @Test
    public void savesPresetOfWavAndMp3TrackAsTaggedMp3() throws Exception {
        // Runs the same steps for a mono WAV source and a stereo MP3 source, each 1.5 s long.
        for (File source : new File[]{wavTrack(), mp3(new File(sourceDir, "song.mp3"), RATE * 3 / 2)}) {
            Recording track = libraryTrack(source);
            EffectPlayingActivity activity = open(track);
            assertEquals(track.getTitle(), ((TextView) activity.findViewById(R.id.trackTitle)).getText().toString());
            assertEquals(track.getDuration() / 1000, ((SeekBar) activity.findViewById(R.id.playingSeekBar)).getMax());
            // 1500 ms / 1000 = 1 whole second, so the total reads 00:01.
            assertEquals("00:01", text(activity.findViewById(R.id.mainLayout), R.id.totalTime));
            // One second of main-looper time moves the shown playing time from 00:00 to 00:01.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals("00:01", text(activity.findViewById(R.id.mainLayout), R.id.playingTime));
            activity.findViewById(R.id.toggleButton).performClick();
            assertFalse(((ZallatixPlayer) ReflectionHelpers.getField(activity, "player")).isPlaying());

            // Row 5 maps to presets[2]: row 0 is presets[0], rows 1 to 3 are adjustable effects,
            // and from row 4 on, row n is presets[n - 3]. Saving applies the preset before the
            // name dialog opens.
            row(activity, 5).findViewById(R.id.saveButton).performClick();
            assertArrayEquals(EffectPresets.presets[2].values, effects(activity), 0f);
            String name = "saved_" + source.getName();
            clickOk(name);
            File saved = new File(AppConstants.EFFECTS_DIR + name + ".mp3");
            // This toast carries the saved path and is the only sign here that the background save
            // has finished.
            awaitToast(app.getString(R.string.saved_file_msg) + ": " + saved.getPath());
            // The latest dialog is now the progress dialog, which must be closed but still show
            // the output path.
            Dialog progress = ShadowDialog.getLatestDialog();
            assertFalse(progress.isShowing());
            assertEquals(saved.getPath(), ((TextView) progress.findViewById(R.id.fileName)).getText().toString());

            // The encoder pads the start and the end; it never loses the end
            long sourceMs = AudioFiles.durationMs(source.getPath()), savedMs = AudioFiles.decode(saved).durationMs();
            // Worked bound: the 1500 ms source must give an MP3 of at least 1500 ms and under 1650
            // ms.
            assertTrue(savedMs + " ms of " + sourceMs, savedMs >= sourceMs && savedMs < sourceMs + 150);
            // No intermediate WAV may be left next to the saved MP3.
            assertFalse(new File(AppConstants.EFFECTS_DIR + name + ".wav").exists());
            boolean listed = false;
            // The saved file must be registered under the effects artist tag so that the
            // Effect-changed tab lists it.
            for (Recording r : MusicLibrary.getSongsByArtist(app, AppConstants.EFFECTS_ARTIST)) {
                listed |= r.getFilePath().equals(saved.getPath());
            }
            assertTrue(listed);
        }
    }

    @Test
    public void listSendsPresetsAndAdjustableEffectsInOrder() throws Exception {
        EffectPlayingActivity activity = open(libraryTrack(wavTrack()));
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // 19 presets plus the 3 adjustable rows give 22 rows.
        assertEquals(EffectPresets.presets.length + 3, list.getAdapter().getItemCount());
        assertEquals(19, EffectPresets.presets.length);

        row(activity, 0).findViewById(R.id.effectLayout).performClick();
        assertArrayEquals(EffectPresets.presets[0].values, effects(activity), 0f);
        row(activity, 1).findViewById(R.id.effectLayout).performClick();
        // Rows 1 to 3 each send their own fixed ten-value vector instead of a preset's values.
        assertArrayEquals(new float[]{70f, 50f, 50f, 0f, 0f, 70f, 50f, 50f, 0f, 0f}, effects(activity), 0f);
        row(activity, 2).findViewById(R.id.effectLayout).performClick();
        assertArrayEquals(new float[]{70f, 60f, 60f, 0f, 0f, 50f, 50f, 50f, 0f, 0f}, effects(activity), 0f);
        row(activity, 3).findViewById(R.id.effectLayout).performClick();
        assertArrayEquals(new float[]{70f, 50f, 50f, 65f, 20f, 50f, 50f, 50f, 0f, 0f}, effects(activity), 0f);
        row(activity, 4).findViewById(R.id.effectLayout).performClick();
        assertArrayEquals(EffectPresets.presets[1].values, effects(activity), 0f);
        // Row 21, the last row, maps to presets[18], the last preset.
        row(activity, 21).findViewById(R.id.effectLayout).performClick();
        assertArrayEquals(EffectPresets.presets[18].values, effects(activity), 0f);
        // Only the selected row is highlighted
        assertEquals(View.VISIBLE, row(activity, 21).findViewById(R.id.iconState).getVisibility());
        assertEquals(View.GONE, row(activity, 20).findViewById(R.id.iconState).getVisibility());
    }

    @Test
    public void slidersStoreAndRestoreTheirLevels() throws Exception {
        Recording track = libraryTrack(wavTrack());
        EffectPlayingActivity activity = open(track);
        // The row is selected first so that its effect is the one the slider changes.
        row(activity, 2).findViewById(R.id.effectLayout).performClick();
        drag(row(activity, 2), R.id.seekBar1, 10);
        // Progress 10 on the speed bar stores 35 and sends it as effects[1]. The label shows 35 -
        // 50 = -15.
        assertEquals(35, new Preferences(app).getInt(Preferences.KEY_SPEED, 0));
        assertEquals(35f, effects(activity)[1], 0f);
        assertEquals("-15", text(row(activity, 2), R.id.currentLevel1));
        row(activity, 3).findViewById(R.id.effectLayout).performClick();
        drag(row(activity, 3), R.id.seekBar3, 20);
        // Progress 20 on the karaoke bar stores 20 and sends it as effects[6]. The label shows 20
        // - 50 = -30.
        assertEquals(20, new Preferences(app).getInt(Preferences.KEY_MID, 0));
        assertEquals(20f, effects(activity)[6], 0f);
        assertEquals("-30", text(row(activity, 3), R.id.currentLevel3));

        // A new screen restores the stored levels and sends them with its row
        activity = open(track);
        View speed = row(activity, 2);
        assertEquals(10, ((SeekBar) speed.findViewById(R.id.seekBar1)).getProgress());
        // The speed bar runs from 0 to 50.
        assertEquals(50, ((SeekBar) speed.findViewById(R.id.seekBar1)).getMax());
        assertEquals("-15", text(speed, R.id.currentLevel1));
        View karaoke = row(activity, 3);
        assertEquals(20, ((SeekBar) karaoke.findViewById(R.id.seekBar3)).getProgress());
        assertEquals("-30", text(karaoke, R.id.currentLevel3));
        karaoke.findViewById(R.id.effectLayout).performClick();
        // This matches row 3's default vector with only index 6 changed from 50 to the stored 20.
        assertArrayEquals(new float[]{70f, 50f, 50f, 65f, 20f, 50f, 20f, 50f, 0f, 0f}, effects(activity), 0f);
    }

    @Test
    public void saveDialogProposesFreeNameAndRefusesEmptyOne() throws Exception {
        Recording track = libraryTrack(wavTrack());
        EffectPlayingActivity activity = open(track);
        // The proposed name for row 4 is the track title, an underscore and the helium label.
        String base = track.getTitle() + "_" + app.getString(R.string.helium);
        // Occupying base and base(1) forces the dialog to propose the next free suffix, base(2).
        Files.write(new File(AppConstants.EFFECTS_DIR + base + ".mp3").toPath(), new byte[1]);
        Files.write(new File(AppConstants.EFFECTS_DIR + base + "(1).mp3").toPath(), new byte[1]);
        row(activity, 4).findViewById(R.id.saveButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(base + "(2)", ((EditText) dialog.findViewById(R.id.nameEditText)).getText().toString());

        // An empty name must show a toast and keep the same dialog open without opening another.
        clickOk("");
        assertEquals(app.getString(R.string.file_name_notnull_msg), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing() && ShadowDialog.getLatestDialog() == dialog);

        // A taken name typed in gets the next free suffix too
        clickOk(base);
        awaitToast(app.getString(R.string.saved_file_msg) + ": " + AppConstants.EFFECTS_DIR + base + "(2).mp3");
    }

    @Test
    public void failedEncodeShowsErrorAndListsNothing() throws Exception {
        // The paused executor holds the save task's background work until runAll. This lets the
        // test block the output path after the save starts but before the file is written.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        EffectPlayingActivity activity = open(libraryTrack(wavTrack()));
        row(activity, 4).findViewById(R.id.saveButton).performClick();
        clickOk("blocked");
        // The MP3 can't be opened: a folder holds its name
        File saved = new File(AppConstants.EFFECTS_DIR + "blocked.mp3");
        // A folder with the MP3's name makes opening the output file fail.
        assertTrue(saved.mkdir());
        background.runAll();
        // Idling the main looper delivers the task's result, which shows the error toast.
        shadowOf(Looper.getMainLooper()).idle();
        String error = ShadowToast.getTextOfLatestToast();
        // Only the prefix is fixed; the rest of the message may carry the failure's detail.
        assertTrue(error, error.startsWith(app.getString(R.string.saving_file_error_msg)));
        for (Recording r : MusicLibrary.getSongsByArtist(app, AppConstants.EFFECTS_ARTIST)) {
            assertFalse(r.getFilePath().equals(saved.getPath()));
        }
    }

    @Test
    public void formatTimePadsMinutesBelowTen() {
        // The activity is built but not set up; formatTime is called directly and needs no
        // lifecycle.
        EffectPlayingActivity activity = Robolectric.buildActivity(EffectPlayingActivity.class).get();
        assertEquals("00:00", format(activity, 0));
        // 65 s = 1 min 5 s, and both parts are padded to two digits.
        assertEquals("01:05", format(activity, 65));
        assertEquals("12:34", format(activity, 754));
        // 6000 s is 100 minutes, so minutes are not limited to two digits.
        assertEquals("100:00", format(activity, 6000));
    }

    private static String format(EffectPlayingActivity activity, int seconds) {
        // Calls the private formatTime(int) by reflection.
        return ReflectionHelpers.callInstanceMethod(activity, "formatTime", ClassParameter.from(int.class, seconds));
    }

    private File wavTrack() throws Exception {
        File wav = new File(sourceDir, "voice.wav");
        // Writes a 1.5 s mono 440 Hz tone as the WAV source.
        AudioFiles.writeWave(wav, RATE, 1, tone(RATE * 3 / 2, 1), 0, RATE * 3 / 2);
        return wav;
    }

    /** Puts the file into the media library and takes its track as the library loads it. */
    private Recording libraryTrack(File file) {
        // The insert must report an id above 0, and the reload makes getTracks include the new
        // file.
        assertTrue(MusicLibrary.insertFile(app, file.getPath(), "Music") > 0);
        MusicLibrary.getInstance().forceReload();
        for (Recording track : MusicLibrary.getInstance().getTracks()) {
            if (track.getFilePath().equals(file.getPath())) return track;
        }
        throw new AssertionError("Not in the library: " + file);
    }

    private EffectPlayingActivity open(Recording track) {
        // The screen reads its track from the "track" extra. setup() runs create, start and
        // resume, and idling runs the work they post.
        Intent intent = new Intent(app, EffectPlayingActivity.class).putExtra("track", track);
        EffectPlayingActivity activity = Robolectric.buildActivity(EffectPlayingActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static View row(EffectPlayingActivity activity, int position) {
        // Idling first processes pending adapter updates. After scrolling, an explicit 480 by 800
        // measure and layout makes the RecyclerView bind the row, because without a layout pass
        // findViewHolderForAdapterPosition finds no holder.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    private static void drag(View row, int seekBarId, int progress) {
        SeekBar bar = row.findViewById(seekBarId);
        // Calls the listener directly with fromUser true, as a user drag would. The bar's own
        // progress is not set by this call.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static float[] effects(EffectPlayingActivity activity) {
        // The shadow of the activity's player field records the effect vector most recently sent
        // to it.
        ShadowZallatixPlayer player = Shadow.extract(ReflectionHelpers.getField(activity, "player"));
        return player.getEffects();
    }

    private static void clickOk(String name) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.nameEditText)).setText(name);
        // Idling after the click runs the work the positive button posts, such as a toast or
        // starting the save.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the save task shows its toast. */
    private static void awaitToast(String text) throws InterruptedException {
        // Polls for up to 60 s, sleeping 20 ms between idles so that background work can post its
        // result. The final assert then reports the toast actually shown if the wait timed out.
        long end = System.currentTimeMillis() + 60000;
        while (!text.equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    private static short[] tone(int frames, int channels) {
        short[] samples = new short[frames * channels];
        for (int i = 0; i < samples.length; i++) {
            // Integer division i / channels gives both samples of a stereo frame the same value,
            // e.g. i = 2 and i = 3 both use frame 1. The result is a 440 Hz sine with peak 8000.
            samples[i] = (short) (8000 * Math.sin(i / channels * 2 * Math.PI * 440 / RATE));
        }
        return samples;
    }

    /** A stereo MP3 source made with jump3r. */
    private static File mp3(File file, int frames) throws Exception {
        short[] samples = tone(frames, 2);
        byte[] pcm = new byte[samples.length * 2];
        // Interleaves little-endian bytes: even i takes the low byte of samples[i / 2] and odd i
        // the high byte, e.g. i = 3 gives samples[1] >> 8.
        for (int i = 0; i < pcm.length; i++) pcm[i] = (byte) (samples[i / 2] >> (i % 2 * 8));
        // The source format is 44100 Hz, 16-bit, two channels, signed and little-endian, and the
        // encoder's default MP3 settings are used.
        LameEncoder encoder = new LameEncoder(new AudioFormat(RATE, 16, 2, true, false));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[encoder.getMP3BufferSize()];
        // Feeds the PCM in chunks of getPCMBufferSize bytes, with a shorter last chunk, and writes
        // the byte count each call returns.
        for (int off = 0, n = encoder.getPCMBufferSize(); off < pcm.length; off += n) {
            out.write(buffer, 0, encoder.encodeBuffer(pcm, off, Math.min(n, pcm.length - off), buffer));
        }
        // encodeFinish flushes the frames the encoder still holds; without it the end of the tone
        // would be missing.
        out.write(buffer, 0, encoder.encodeFinish(buffer));
        Files.write(file.toPath(), out.toByteArray());
        return file;
    }
}
