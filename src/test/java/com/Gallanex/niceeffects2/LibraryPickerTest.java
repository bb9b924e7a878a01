/*
 * Robolectric tests for the audio library picker. Each test writes short silent WAV files and
 * inserts matching media store rows. It then checks how the library splits them into music, other
 * tracks, folders and albums, and how the picker's tabs show those groups. AsyncTask work is sent
 * to a paused executor, so any test that loads through a task must call background.runAll() before
 * the lists fill. After that it idles the main looper so posted view updates run. Every activity a
 * test opens goes into screens so tearDown can close it. The event bus method at the end records
 * each tab's progress bar while the library reports loading.
 */
package com.Gallanex.niceeffects2;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.Gallanex.niceeffects.R;
import com.Gallanex.niceeffects2.UI.activity.AudioPickerActivity;
import com.Gallanex.niceeffects2.UI.activity.EffectPlayingActivity;
import com.Gallanex.niceeffects2.UI.activity.MainActivity;
import com.Gallanex.niceeffects2.UI.library.AlbumListFragment;
import com.Gallanex.niceeffects2.UI.library.AudioPickerBaseFragment;
import com.Gallanex.niceeffects2.UI.library.FolderListFragment;
import com.Gallanex.niceeffects2.UI.library.OthersListFragment;
import com.Gallanex.niceeffects2.UI.library.TrackListFragment;
import com.Gallanex.niceeffects2.UI.model.Recording;
import com.Gallanex.niceeffects2.UI.model.TrackGroup;
import com.Gallanex.niceeffects2.UI.model.TrackItem;
import com.Gallanex.niceeffects2.host.AudioFiles;
import com.Gallanex.niceeffects2.model.Holder;
import com.Gallanex.niceeffects2.util.MusicLibrary;

import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LibraryPickerTest {

    /**
     * The Robolectric application, whose content resolver receives the rows made by addFile and
     * which builds the picker intents.
     */
    private Application app;
    /**
     * Tasks queued by AsyncTasks wait here until a test calls runAll, so a test can look at the
     * screen before a load has finished.
     */
    private final PausedExecutorService background = new PausedExecutorService();
    /**
     * The picker opened last; tab, showTab and the row helpers read it, so openPicker has to run
     * before any of them.
     */
    private AudioPickerActivity picker;
    /**
     * Each activity controller built by a test, closed in order by tearDown.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * Progress bar visibilities, one per picker tab, collected by onLibraryLoading and read by the
     * empty-library test.
     */
    private final List<Integer> progressWhileLoading = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Storage permissions are granted before any activity starts, so the screens do not stop
        // to ask for them.
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        // The executor has to be swapped before any AsyncTask runs; a task started earlier would
        // not wait for runAll.
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    /** Closes the screens, so their fragments leave the event bus. */
    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens) {
            screen.close();
        }
    }

    /** Writes a WAV file of the given length and adds its row to the media store, as the phone's scanner does. */
    private String addFile(String folder, String name, String title, String album, boolean music, int ms)
            throws Exception {
        // The folder sits under the emulated external storage root; mkdirs does nothing when the
        // folder already exists, so several files can share one folder.
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        File file = new File(dir, name);
        // At 8000 Hz mono, ms times 8 samples last ms milliseconds: 3000 ms gives 24000 zero
        // samples, 3 s of silence.
        AudioFiles.writeWave(file, 8000, 1, new short[ms * 8], 0, ms * 8);
        ContentValues row = new ContentValues();
        row.put(MediaStore.Audio.Media.DATA, file.getPath());
        row.put(MediaStore.Audio.Media.TITLE, title);
        row.put(MediaStore.Audio.Media.ARTIST, "Ann");
        // With no album the row carries none; the picker test expects such a track to be listed
        // under its folder's name, "Voice".
        if (album != null) {
            row.put(MediaStore.Audio.Media.ALBUM, album);
        }
        // The duration is measured from the written file instead of being copied from ms, so the
        // row matches what AudioFiles reports.
        row.put(MediaStore.Audio.Media.DURATION, AudioFiles.durationMs(file.getPath()));
        // DATE_ADDED is stored in seconds, hence the division of the millisecond clock by 1000.
        row.put(MediaStore.Audio.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        row.put(MediaStore.Audio.Media.MIME_TYPE, "audio/x-wav");
        // The flag decides the tab: the tests expect 1 under Tracks and 0 under Others.
        row.put(MediaStore.Audio.Media.IS_MUSIC, music ? 1 : 0);
        app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
        return file.getPath();
    }

    private static void idle() {
        // Runs every main looper task due within the next 100 ms of the paused clock, short
        // delayed posts included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private <T extends Fragment> T tab(Class<T> type) {
        // Returns the first fragment of the type in the picker's fragment manager; when none
        // matches, the AssertionError names the missing class.
        for (Fragment f : picker.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    /** The track list open inside a tab (Glide keeps a fragment of its own there too). */
    private static Fragment child(Fragment tab) {
        // Looks only in the tab's child fragment manager; null means no track list is open, which
        // the tests use to check that back closed it.
        for (Fragment f : tab.getChildFragmentManager().getFragments()) {
            if (f instanceof AudioPickerBaseFragment) {
                return f;
            }
        }
        return null;
    }

    private static RecyclerView list(Fragment f) {
        // Every list fragment layout is expected to hold a recyclerView id; a fragment without a
        // view would throw here.
        return f.getView().findViewById(R.id.recyclerView);
    }

    /** The texts of the given view in each row shown. */
    private static List<String> rows(Fragment f, int textId) {
        RecyclerView list = list(f);
        List<String> texts = new ArrayList<>();
        // Only rows laid out as children are read, top to bottom; the test lists are short enough
        // to be fully on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    private static void tapRow(Fragment f, int position) {
        // The position is a child index, not an adapter position, which works while the list is
        // unscrolled; the idle lets the click's posted work run.
        list(f).getChildAt(position).performClick();
        idle();
    }

    private void openPicker(Intent intent) {
        // setup takes the activity through create, start and resume; the controller is kept for
        // tearDown.
        screens.add(Robolectric.buildActivity(AudioPickerActivity.class, intent).setup());
        // The controller just added is last in screens, so its activity becomes the current
        // picker.
        picker = (AudioPickerActivity) screens.get(screens.size() - 1).get();
        idle();
    }

    private void showTab(int position) {
        ((ViewPager) picker.findViewById(R.id.viewPager)).setCurrentItem(position);
        idle();
    }

    @Test
    public void pickAudioFromTheLibrary() throws Exception {
        // Two music files share the Music folder and one album; the memo is marked as not music
        // and has no album.
        String evening = addFile("Music", "b.wav", "Evening", "Road Songs", true, 3000);
        addFile("Music", "a.wav", "Morning", "Road Songs", true, 2000);
        addFile("Voice", "memo.wav", "Memo", null, false, 1500);
        // The leading slash is dropped because the folder rows show paths without it.
        String root = Environment.getExternalStorageDirectory().getPath().substring(1);

        screens.add(Robolectric.buildActivity(MainActivity.class).setup());
        MainActivity main = (MainActivity) screens.get(0).get();
        // The picker is opened with the very intent the main screen's button started, as a user
        // would reach it.
        main.findViewById(R.id.audioPickerButton).performClick();
        openPicker(shadowOf(main).getNextStartedActivity());
        // MainActivity's preload loads the library; the tabs fill on its loaded event
        background.runAll();
        idle();

        assertEquals("Library", picker.getTitle().toString());
        Fragment tracks = tab(TrackListFragment.class);
        assertEquals(Arrays.asList("Evening", "Morning"), rows(tracks, R.id.title));
        // Lengths are shown as minutes and seconds: 3000 ms gives "00:03" and 2000 ms gives
        // "00:02".
        assertEquals(Arrays.asList("00:03", "00:02"), rows(tracks, R.id.duration));
        // With two tracks the fast scroller stays hidden; the rescan test shows it appearing at
        // ten.
        assertEquals(View.GONE, tracks.getView().findViewById(R.id.fastScroller).getVisibility());
        assertEquals(View.GONE, tracks.getView().findViewById(R.id.noSong).getVisibility());
        assertEquals(Arrays.asList("Memo"), rows(tab(OthersListFragment.class), R.id.title));
        Fragment folders = tab(FolderListFragment.class);
        assertEquals(Arrays.asList(root + "/Music", root + "/Voice"), rows(folders, R.id.folderName));
        // Counts per folder: two files in Music, one in Voice.
        assertEquals(Arrays.asList("2", "1"), rows(folders, R.id.songNumber));
        Fragment albums = tab(AlbumListFragment.class);
        // The memo, having no album, is grouped under its folder's name, Voice.
        assertEquals(Arrays.asList("Road Songs", "Voice"), rows(albums, R.id.albumName));
        assertEquals(Arrays.asList("2", "1"), rows(albums, R.id.songNumber));

        // A folder opens its tracks inside the tab, titled by the folder; back returns to the folders
        showTab(2);
        tapRow(folders, 0);
        // An opened folder titles the screen with its last path part, not the full path shown in
        // its row.
        assertEquals("Music", picker.getTitle().toString());
        assertEquals(Arrays.asList("Evening", "Morning"), rows(child(folders), R.id.title));
        picker.onBackPressed();
        idle();
        assertEquals(null, child(folders));
        assertEquals("Library", picker.getTitle().toString());

        showTab(3);
        // Page 3 is the album tab; its first row is Road Songs.
        tapRow(albums, 0);
        assertEquals("Road Songs", picker.getTitle().toString());
        Fragment albumTracks = child(albums);
        assertEquals(Arrays.asList("Evening", "Morning"), rows(albumTracks, R.id.title));
        // A track tapped in the album starts the player on it (the ads stand-in serves none)
        tapRow(albumTracks, 0);
        // getNextStartedActivity removes the intent it returns, so each started screen is read
        // only once.
        Intent play = shadowOf(picker).getNextStartedActivity();
        assertEquals(EffectPlayingActivity.class.getName(), play.getComponent().getClassName());
        // The player gets the chosen track as a serialized Recording under the "track" extra.
        Recording track = (Recording) play.getSerializableExtra("track");
        assertEquals(evening, track.getFilePath());
        assertEquals("Evening", track.getTitle());
        picker.onBackPressed();
        idle();
        assertEquals(null, child(albums));
        assertEquals("Library", picker.getTitle().toString());
    }

    @Test
    public void libraryLoadSplitsGroupsAndDrops() throws Exception {
        // The root is read without its leading slash so it can be cut from the front of each
        // folder name below.
        String root = Environment.getExternalStorageDirectory().getPath().substring(1);
        // In title order the folders interleave, so grouping rests on the folder sort
        addFile("Music", "a.wav", "A Song", "Road Songs", true, 2000);
        addFile("Voice", "memo.wav", "B Memo", null, false, 2000);
        addFile("Music", "b.wav", "C Song", "Road Songs", true, 2000);
        addFile("Music/Live", "c.wav", "D Live", "Live", true, 2000);
        // A clip of one second is left out, and its album, with no song left, is dropped
        addFile("Clips", "click.wav", "E Click", "Clicks", true, 1000);
        MusicLibrary library = MusicLibrary.getInstance();
        // reload is called directly and its results are checked with no runAll, so it must load on
        // the calling thread.
        library.reload();

        // Four of five files remain: every 2000 ms file is kept and the 1000 ms click is not.
        assertEquals(4, library.getTracks().size());
        // Only files flagged as music are listed here, in title order; B Memo moves to the other
        // tracks.
        assertEquals(Arrays.asList("A Song", "C Song", "D Live"), titles(library.getMusicTracks()));
        assertEquals(Arrays.asList("B Memo"), titles(library.getOtherTracks()));
        List<String> albums = new ArrayList<>();
        for (TrackItem album : library.getAlbums()) {
            // Each album is written as title then count, for example "Road Songs 2".
            albums.add(album.getTitle() + " " + album.getCount());
        }
        assertEquals(Arrays.asList("Road Songs 2", "Voice 1", "Live 1"), albums);
        List<String> folders = new ArrayList<>();
        for (TrackGroup folder : library.getFolders()) {
            // Each folder is written as key, path after the root, then count, for example "Music
            // /Music 2".
            folders.add(folder.getKey() + " " + folder.getName().substring(root.length()) + " " + folder.getCount());
        }
        // A folder inside another sorts before it
        assertEquals(Arrays.asList("Live /Music/Live 1", "Music /Music 2", "Voice /Voice 1"), folders);
        // The folder is matched by its full path, and D Live in Music/Live is not counted as part
        // of Music.
        assertEquals(Arrays.asList("A Song", "C Song"), titles(library.getSongsInFolder(root + "/Music")));
        // The album lookup returns both Road Songs tracks, in title order.
        assertEquals(Arrays.asList("A Song", "C Song"), titles(library.getSongsByAlbum("Road Songs")));
    }

    private static List<String> titles(List<Recording> songs) {
        // Turns a list of recordings into their titles, in list order, so lists can be compared as
        // strings.
        List<String> titles = new ArrayList<>();
        for (Recording song : songs) {
            titles.add(song.getTitle());
        }
        return titles;
    }

    @Test
    public void rescanReloadsTheTabsAndTenTracksShowTheFastScroller() throws Exception {
        for (int i = 1; i <= 9; i++) {
            // Nine tracks of 1500 ms, all long enough to be kept, one short of the count that
            // shows the fast scroller.
            addFile("Music", i + ".wav", "Song " + i, "Road Songs", true, 1500);
        }
        // Loading before the picker opens lets the tabs fill at start, with no runAll needed.
        MusicLibrary.getInstance().reload();
        openPicker(new Intent(app, AudioPickerActivity.class));
        Fragment tracks = tab(TrackListFragment.class);
        View scroller = tracks.getView().findViewById(R.id.fastScroller);
        // The adapter count is checked rather than child views, since not all nine rows need to be
        // laid out.
        assertEquals(9, list(tracks).getAdapter().getItemCount());
        assertEquals(View.GONE, scroller.getVisibility());

        addFile("Music", "10.wav", "Song 10", "Road Songs", true, 1500);
        // The rescan item reloads through an AsyncTask, so runAll and an idle are needed before
        // the tabs change.
        shadowOf(picker).clickMenuItem(R.id.action_rescan);
        background.runAll();
        idle();
        assertEquals(10, list(tracks).getAdapter().getItemCount());
        // The same scroller view is reused: it was hidden at nine tracks and shows at ten.
        assertEquals(View.VISIBLE, scroller.getVisibility());
        // All ten files are in Music, so the folder tab has one row counting 10.
        assertEquals(Arrays.asList("10"), rows(tab(FolderListFragment.class), R.id.songNumber));
    }

    @Test
    public void emptyLibraryShowsProgressWhileLoadingThenEmptyText() throws Exception {
        // Its one clip too short to load, the album is dropped too
        addFile("Clips", "click.wav", "Click", "Clicks", true, 1000);
        // The picker opens before the test registers, so its tabs are subscribed first.
        openPicker(new Intent(app, AudioPickerActivity.class));
        EventBus.getDefault().register(this);
        MusicLibrary.getInstance().reload();
        // Unregistering right after the reload keeps later events from reaching this test.
        EventBus.getDefault().unregister(this);
        idle();

        // All four tabs showed their progress bar while the load was running.
        assertEquals(Arrays.asList(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE), progressWhileLoading);
        for (Fragment f : picker.getSupportFragmentManager().getFragments()) {
            if (f instanceof AudioPickerBaseFragment) {
                // After the empty load each tab hides its progress bar and its list and shows the
                // no-song text.
                assertEquals(View.GONE, f.getView().findViewById(R.id.progressbar).getVisibility());
                assertEquals(View.GONE, list(f).getVisibility());
                assertEquals(View.VISIBLE, f.getView().findViewById(R.id.noSong).getVisibility());
            }
        }
        assertTrue(MusicLibrary.getInstance().getAlbums().isEmpty());
    }

    @Test
    public void pagerItemWithoutArgumentsMakesItsFragment() {
        // No arguments bundle is passed in, yet instantiate still has to give the fragment one
        // that holds its position, here 2.
        Fragment tab = FragmentPagerItem.of("Tracks", 1f, TrackListFragment.class, null).instantiate(app, 2);
        assertEquals(2, tab.getArguments().getInt("FragmentPagerItem:Position"));
    }

    /** Called after the tabs, which registered first, have taken the library's loading event. */
    @Subscribe
    public void onLibraryLoading(Holder event) {
        // Samples the progress bar of every picker tab at the moment the Holder event arrives.
        for (Fragment f : picker.getSupportFragmentManager().getFragments()) {
            if (f instanceof AudioPickerBaseFragment) {
                progressWhileLoading.add(f.getView().findViewById(R.id.progressbar).getVisibility());
            }
        }
    }
}
