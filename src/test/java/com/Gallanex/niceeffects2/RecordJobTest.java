/*
 * Robolectric tests that drive the recording flow end to end, from the main screen through
 * RecordActivity and RecordService to a saved MP3 that the media library lists, with a simulated
 * microphone plugged into ShadowAudioRecord. Robolectric records started activities and services
 * but does not run them, so each test takes the recorded intent and builds or re-commands the
 * service itself, with a rising startId. The main looper is paused, so the test moves the clock
 * itself, while the service's record thread runs in real time. advance and waitFor keep the two in
 * step by polling Mic.delivered and the service's static fields (recording, waveform, elapsedTime,
 * fileName), which the thread and the test share.
 */
package com.Gallanex.niceeffects2;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioRecord;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.Gallanex.niceeffects.R;
import com.Gallanex.niceeffects2.UI.activity.EffectPlayingActivity;
import com.Gallanex.niceeffects2.UI.activity.MainActivity;
import com.Gallanex.niceeffects2.UI.activity.RecordActivity;
import com.Gallanex.niceeffects2.UI.model.Recording;
import com.Gallanex.niceeffects2.UI.service.RecordService;
import com.Gallanex.niceeffects2.host.AudioFiles;
import com.Gallanex.niceeffects2.util.AppConstants;
import com.Gallanex.niceeffects2.util.MusicLibrary;
import com.Gallanex.niceeffects2.util.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordJobTest {

    /**
     * Sample rate in Hz that both due() and the sine use, so 1000 ms of clock equals 44100
     * samples.
     */
    private static final int RATE = 44100;
    private Application app;
    private Mic mic;

    /**
     * The microphone: a 440 Hz tone in step with Robolectric's clock. Like a device's input buffer,
     * it holds at most a quarter second that the app has not read.
     */
    static class Mic implements ShadowAudioRecord.AudioRecordSource {
        /**
         * Clock time at which sample 0 is due. It is written by the test thread and read by the
         * record thread, hence volatile.
         */
        volatile long start = SystemClock.elapsedRealtime();
        /**
         * Absolute index one past the last sample handed out. Indexes count from start, so the
         * sine's phase runs on unbroken across reads and pauses.
         */
        volatile long delivered;

        long due() {
            // Multiplying before dividing keeps whole-millisecond precision, e.g. 250 ms gives 250
            // * 44100 / 1000 = 11025 samples.
            return (SystemClock.elapsedRealtime() - start) * RATE / 1000;
        }

        @Override
        public int readInShortArray(short[] buf, int off, int size, boolean blocking) {
            long due = due();
            // A reader more than a quarter second (11025 samples) behind loses the oldest samples,
            // e.g. delivered 0 and due 44100 gives from 33075.
            long from = Math.max(delivered, due - RATE / 4);
            int n = (int) Math.min(size, due - from);
            // With nothing due, the 1 ms sleep keeps a reading loop from spinning. The read
            // returns 0 in that case and when interrupted.
            if (n <= 0) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    return 0;
                }
                return 0;
            }
            for (int i = 0; i < n; i++) {
                // Amplitude 8000 of the 16-bit range; the phase comes from the absolute index from
                // + i.
                buf[off + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * (from + i) / RATE));
            }
            delivered = from + n;
            return n;
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Empties the recordings folder, since the naming tests depend on which names are taken
        // and the first test expects exactly one tagged recording. listFiles gives null when the
        // path is missing or is a file.
        File dir = new File(AppConstants.RECORDINGS_DIR);
        File[] old = dir.listFiles();
        if (old != null) for (File f : old) f.delete();
        dir.mkdirs();
        // A static, so a name from an earlier test would otherwise remain.
        RecordActivity.recordName = "";
        mic = new Mic();
        // A new Mic per test, so its start and delivered count start from this test's clock.
        ShadowAudioRecord.setSource(mic);
    }

    @After
    public void tearDown() {
        // Ends a recording thread that a failed test left running
        RecordService.recording = false;
        ShadowAudioRecord.clearSource();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls at most 5000 times with 2 ms sleeps, running main-looper tasks each time so work that
     * the record thread posts gets handled. Fails with "timed out" after that.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("timed out", i < 5000);
            idle();
            Thread.sleep(2);
        }
    }

    /** Moves the clock on in small steps; while recording, each step waits for the reads. */
    private void advance(int ms, boolean reading) throws InterruptedException {
        // Steps of 50 ms that round ms up, e.g. 1020 gives 21 steps, or 1050 ms.
        for (int t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Waiting each step keeps the recorder within 50 ms of the clock, so the
            // quarter-second cap never drops samples.
            if (reading) waitFor(() -> mic.delivered >= mic.due());
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private View notificationView() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the notification posted with id 1 and inflates its RemoteViews with no parent, so
        // the test can read its texts and press its buttons.
        Notification n = shadowOf(nm).getNotification(1);
        return n.contentView.apply(app, null);
    }

    /**
     * True when every sample is zero. The test takes this as the sign that a pause took effect.
     */
    private static boolean silent(short[] wave) {
        for (short s : wave) if (s != 0) return false;
        return true;
    }

    @Test
    public void recordsToneIntoLibraryAndOpensEffectScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.recordButton).performClick();
        // Built from the intent the main screen started, so RecordActivity gets the same extras it
        // would on a device.
        ActivityController<RecordActivity> screen = Robolectric.buildActivity(RecordActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        RecordActivity activity = screen.get();
        ((EditText) activity.findViewById(R.id.recordNameEditText)).setText("Tone clip");

        activity.findViewById(R.id.quality).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the first quality. The bitrate check on the saved file relies on this 32 kbps
        // choice.
        dialog.getListView().performItemClick(null, 0, 0);
        idle();
        assertEquals("Low, MP3-32 kbps", text(activity.getWindow().getDecorView(), R.id.quality));
        activity.findViewById(R.id.alwayOnButton).performClick();
        // Checks that the keep-screen-on flag is clear after the click.
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        activity.findViewById(R.id.recordButton).performClick();
        // Restarts the tone's clock at the record press, so samples count from here and not from
        // setUp.
        mic.start = SystemClock.elapsedRealtime();
        ServiceController<RecordService> service = Robolectric.buildService(RecordService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        idle();
        advance(1000, true);
        View shown = notificationView();
        assertEquals("Tone clip", text(shown, R.id.recordingTitle));
        assertEquals("00:00:01", text(shown, R.id.recordingTime));
        assertEquals("Recording…", text(shown, R.id.recordingState));

        activity.findViewById(R.id.recordToggleButton).performClick();
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        waitFor(() -> silent(RecordService.waveform));
        int before = RecordService.elapsedTime;
        // reading is false because a paused service reads nothing to wait for. elapsedTime must
        // then stay put across a full second.
        advance(1000, false);
        assertEquals(before, RecordService.elapsedTime);
        assertEquals("Paused", text(notificationView(), R.id.recordingState));

        // Resumed from the notification's button
        notificationView().findViewById(R.id.actionRecordPause).performClick();
        Intent fromNotification = shadowOf(app).getNextStartedService();
        // Clicking the notification's button recorded a service start, which is delivered here as
        // startId 3.
        service.withIntent(fromNotification).startCommand(0, 3);
        advance(1000, true);
        int recorded = RecordService.elapsedTime;
        // 1000 ms before the pause plus 1000 after gives 2000. The 200 ms margin covers the 50 ms
        // steps and read timing.
        assertTrue("elapsed " + recorded, recorded >= 2000 && recorded < 2200);

        activity.findViewById(R.id.recordedStopButton).performClick();
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 4);
        // A one-slot array, because the lambda may only capture effectively final locals.
        Intent[] effect = new Intent[1];
        // Stopping ends on the record thread, so the effect screen's start has to be waited for.
        waitFor(() -> (effect[0] = shadowOf(activity).getNextStartedActivity()) != null);

        String path = AppConstants.RECORDINGS_DIR + "Tone clip.mp3";
        AudioFiles.Pcm pcm = AudioFiles.decode(new File(path));
        // Allows 400 ms either way between the decoded length and elapsedTime.
        assertEquals(recorded, pcm.durationMs(), 400);
        // Bytes * 8 / ms gives kbit/s. For example, 8000 bytes over 2000 ms gives 32, which must
        // match the chosen quality within 6.
        assertEquals(32, new File(path).length() * 8 / pcm.durationMs(), 6);
        // The file is expected to be tagged with the recordings artist, so it can be found in the
        // media store by that artist.
        List<Recording> tagged = MusicLibrary.getSongsByArtist(app, AppConstants.RECORDINGS_ARTIST);
        assertEquals(1, tagged.size());
        assertEquals(path, tagged.get(0).getFilePath());
        assertEquals(EffectPlayingActivity.class.getName(), effect[0].getComponent().getClassName());
        assertEquals(path, ((Recording) effect[0].getSerializableExtra("track")).getFilePath());
        // Tears the activity down so it does not outlive the test.
        screen.pause().stop().destroy();
    }

    @Test
    public void emptyOrInvalidNameStartsNothing() {
        ActivityController<RecordActivity> screen = Robolectric.buildActivity(RecordActivity.class).setup();
        EditText name = screen.get().findViewById(R.id.recordNameEditText);
        View record = screen.get().findViewById(R.id.recordButton);
        name.setText("");
        record.performClick();
        assertEquals("Please enter a file name", ShadowToast.getTextOfLatestToast());
        name.setText("a:b");
        record.performClick();
        // A colon is rejected as well as an empty name.
        assertEquals("Invalid file name", ShadowToast.getTextOfLatestToast());
        // Neither click may start the service.
        assertNull(shadowOf(app).getNextStartedService());
        screen.pause().stop().destroy();
    }

    @Test
    public void defaultNameTakesFreeSuffixAndFollowsClockUntilTyped() throws Exception {
        // Keeps the name's minute from turning during the test
        int second = Calendar.getInstance().get(Calendar.SECOND);
        // From second 50 on, sleeps to second 1 of the next minute, e.g. 61 - 50 = 11 s, so this
        // name and the screen's name fall in the same minute.
        if (second >= 50) Thread.sleep((61 - second) * 1000L);
        String now = new SimpleDateFormat("MMM dd, hh.mm a", Locale.US).format(new Date());
        // Taking the plain name forces the screen to add the "(1)" suffix.
        assertTrue(new File(AppConstants.RECORDINGS_DIR + now + ".mp3").createNewFile());
        ActivityController<RecordActivity> screen = Robolectric.buildActivity(RecordActivity.class).setup();
        EditText name = screen.get().findViewById(R.id.recordNameEditText);
        assertEquals(now + "(1)", name.getText().toString());

        // The next minute's refresh finds the next free name
        assertTrue(new File(AppConstants.RECORDINGS_DIR + now + "(1).mp3").createNewFile());
        // Resetting the static makes the screen treat the minute as new without waiting for the
        // real clock to turn.
        RecordActivity.lastNamedMinute = -1;
        waitFor(() -> name.getText().toString().equals(now + "(2)"));
        name.setText("Mine");
        RecordActivity.lastNamedMinute = -1;
        // Gives the refresh over a second of real time and a looper run to overwrite the typed
        // name, which it must not do.
        Thread.sleep(1100);
        idle();
        assertEquals("Mine", name.getText().toString());

        // The service keeps a typed name free the same way
        assertTrue(new File(AppConstants.RECORDINGS_DIR + "Mine.mp3").createNewFile());
        screen.get().findViewById(R.id.recordButton).performClick();
        // Only create runs, which is enough for fileName to be chosen. "Mine" is taken, so it must
        // become "Mine(1)".
        Robolectric.buildService(RecordService.class, shadowOf(app).getNextStartedService()).create();
        assertEquals("Mine(1)", RecordService.fileName);
        screen.pause().stop().destroy();
    }

    @Test
    public void unwritableFolderStopsTheServiceAndFreesTheMic() throws Exception {
        // A file holds the recordings folder's name
        File dir = new File(AppConstants.RECORDINGS_DIR);
        // The folder is empty after setUp, so it can be deleted and replaced by a plain file,
        // which leaves no folder to write into.
        assertTrue(dir.delete() && dir.createNewFile());
        try {
            ServiceController<RecordService> service = Robolectric.buildService(RecordService.class,
                    new Intent(RecordService.ACTION_START_RECORD)).create().startCommand(0, 1);
            assertTrue(shadowOf(service.get()).isStoppedBySelf());
            assertFalse(RecordService.recording);
            // Read by reflection. STATE_UNINITIALIZED shows the service released the AudioRecord.
            AudioRecord mic = ReflectionHelpers.getField(service.get(), "audioRecord");
            assertEquals(AudioRecord.STATE_UNINITIALIZED, mic.getState());
        } finally {
            // Removes the file so the next setUp can create the folder again.
            dir.delete();
        }
    }

    @Test
    public void outOfRangeQualityIsReset() {
        Preferences prefs = new Preferences(app);
        // The array's length is one past the last valid index.
        prefs.putInt(Preferences.KEY_QUALITY, AppConstants.QUALITY_BITRATES.length);
        Robolectric.buildService(RecordService.class).create();
        // -9 as the default tells a missing key apart from a reset to 2.
        assertEquals(2, prefs.getInt(Preferences.KEY_QUALITY, -9));
        prefs.putInt(Preferences.KEY_QUALITY, -1);
        // -1 is out of range at the low end, and the screen must reset it too and show the High
        // label.
        ActivityController<RecordActivity> screen = Robolectric.buildActivity(RecordActivity.class).setup();
        assertEquals("High, MP3-128 kbps", text(screen.get().getWindow().getDecorView(), R.id.quality));
        assertEquals(2, prefs.getInt(Preferences.KEY_QUALITY, -9));
        screen.pause().stop().destroy();
    }
}
