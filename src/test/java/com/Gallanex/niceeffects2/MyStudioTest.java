/*
 * Robolectric tests for the My Studio screen and the code under it. The screen has an effects tab
 * and a recordings tab, each listing saved WAV files that are found in the media store by their
 * artist tag. The tests play rows in the mini player, rename and delete them through row menus and
 * dialogs, and use multi-select on the recordings tab. They also call PlaybackQueue and
 * ZallatixPlayer.deleteFromDevice directly. setUp empties both save folders so only a test's own
 * files are listed. Helpers that read rows first idle the main looper so pending list updates are
 * laid out. tearDown destroys the screen a test started.
 */
package com.Gallanex.niceeffects2;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.Gallanex.niceeffects.R;
import com.Gallanex.niceeffects2.UI.activity.MyStudioActivity;
import com.Gallanex.niceeffects2.UI.library.EffectsChangeFragment;
import com.Gallanex.niceeffects2.UI.library.RecordingsListFragment;
import com.Gallanex.niceeffects2.UI.model.Recording;
import com.Gallanex.niceeffects2.UI.playback.PlaybackQueue;
import com.Gallanex.niceeffects2.host.AudioFiles;
import com.Gallanex.niceeffects2.util.AppConstants;
import com.Gallanex.niceeffects2.util.MusicLibrary;
import com.zallatix.mediaplayer.ZallatixPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyStudioTest {
    private Application app;
    /**
     * Set by startStudio and read by tearDown; it stays null in tests that never open the screen.
     */
    private ActivityController<MyStudioActivity> controller;
    /**
     * The current studio screen; row lookups and text reads go through it.
     */
    private MyStudioActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Recording permission is granted with storage access so the screen does not stop to ask.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // Both folders are made if missing, then emptied, so files left by earlier tests are not
        // listed.
        for (String dir : new String[]{AppConstants.RECORDINGS_DIR, AppConstants.EFFECTS_DIR}) {
            File folder = new File(dir);
            folder.mkdirs();
            for (File f : folder.listFiles()) {
                f.delete();
            }
        }
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private static void idle() {
        // Runs only the tasks due now, without moving the clock, unlike the timed idles in the
        // other tests.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // A 2 s WAV file added to the library under the tag, as the record and save jobs add theirs
    private File addFile(String dir, String name, String tag) throws Exception {
        File file = new File(dir, name + ".wav");
        // 16000 samples at 8000 Hz mono give 2 s, shown as "00:02".
        AudioFiles.writeWave(file, 8000, 1, new short[16000], 0, 16000);
        // A positive return is taken as the new row's id; anything else fails the test at once.
        assertTrue(MusicLibrary.insertFile(app, file.getPath(), tag) > 0);
        return file;
    }

    private void startStudio() {
        // The setup chain resumes the screen, and the idle lets its lists load.
        controller = Robolectric.buildActivity(MyStudioActivity.class).setup();
        activity = controller.get();
        idle();
    }

    private RecyclerView list(Class<? extends Fragment> tab) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                // Returns the list of the first fragment of the tab type; a missing tab fails with
                // that class name.
                return f.getView().findViewById(R.id.recyclerView);
            }
        }
        throw new AssertionError(tab.getName());
    }

    private View row(RecyclerView list, int position) {
        idle();
        // Idling first lays out pending adapter changes; the lookup gives null for a row that is
        // not laid out.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private List<String> titles(RecyclerView list) {
        idle();
        List<String> titles = new ArrayList<>();
        // Reads titles by adapter position, so the order is the adapter's and not the order on
        // screen.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) row(list, i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    private void menu(View row, int item) {
        // The more button opens the row's popup; its listener is then called directly with the
        // wanted item.
        row.findViewById(R.id.buttonMore).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private boolean checked(View view) {
        return ((CheckBox) view).isChecked();
    }

    private AlertDialog renameDialog(View row, String name) {
        // Opens the rename dialog from the row menu, types the name and confirms it.
        menu(row, R.id.menu_rename);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.trackEditText)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The dialog is returned so callers can check whether a refused name left it open.
        return dialog;
    }

    private Recording libraryRow(String tag, File file) {
        // Finds the library row by artist tag and file path; null means the file has no row.
        for (Recording r : MusicLibrary.getSongsByArtist(app, tag)) {
            if (r.getFilePath().equals(file.getPath())) {
                return r;
            }
        }
        return null;
    }

    @Test
    public void listsPlaysRenamesAndDeletesSavedFiles() throws Exception {
        String effects = AppConstants.EFFECTS_DIR, records = AppConstants.RECORDINGS_DIR;
        addFile(effects, "effect one", AppConstants.EFFECTS_ARTIST);
        addFile(effects, "effect two", AppConstants.EFFECTS_ARTIST);
        addFile(records, "record one", AppConstants.RECORDINGS_ARTIST);
        addFile(records, "record two", AppConstants.RECORDINGS_ARTIST);
        startStudio();
        RecyclerView effectList = list(EffectsChangeFragment.class);
        RecyclerView recordList = list(RecordingsListFragment.class);
        List<String> names = titles(effectList);
        // The titles are compared as sets, since the test does not fix the list order.
        assertEquals(new HashSet<>(Arrays.asList("effect one", "effect two")), new HashSet<>(names));
        assertEquals(new HashSet<>(Arrays.asList("record one", "record two")), new HashSet<>(titles(recordList)));
        // The 2 s files show "00:02" in their rows.
        assertEquals("00:02", ((TextView) row(effectList, 0).findViewById(R.id.duration)).getText().toString());

        // A tap plays the row in the mini player; next moves to the second row
        row(effectList, 0).findViewById(R.id.itemLayoutClick).performClick();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.miniBoxLayout).getVisibility());
        assertEquals(names.get(0), text(R.id.trackTitle));
        assertEquals("00:02", text(R.id.totalTime));
        assertTrue(activity.isPlaying());
        // Only the playing row shows the playing mark, which moves to the next row after next.
        assertEquals(View.VISIBLE, row(effectList, 0).findViewById(R.id.playingState).getVisibility());
        activity.findViewById(R.id.playNextButton).performClick();
        idle();
        assertEquals(names.get(1), text(R.id.trackTitle));
        assertEquals(View.GONE, row(effectList, 0).findViewById(R.id.playingState).getVisibility());
        assertEquals(View.VISIBLE, row(effectList, 1).findViewById(R.id.playingState).getVisibility());

        // Rename changes the file, its library row and the row shown
        File renamed = new File(effects, "renamed.wav");
        // The rename goes to row 0, the first name, which afterward is listed first as "renamed".
        renameDialog(row(effectList, 0), "renamed");
        assertTrue(renamed.exists());
        assertFalse(new File(effects, names.get(0) + ".wav").exists());
        assertEquals("renamed", libraryRow(AppConstants.EFFECTS_ARTIST, renamed).getTitle());
        assertEquals(Arrays.asList("renamed", names.get(1)), titles(effectList));

        // Delete removes the row and the file
        menu(row(effectList, 0), R.id.menu_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(renamed.exists());
        assertNull(libraryRow(AppConstants.EFFECTS_ARTIST, renamed));
        assertEquals(Collections.singletonList(names.get(1)), titles(effectList));

        // Multi-select delete on the Recordings tab removes the selected only
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        idle();
        List<String> recordNames = titles(recordList);
        // A long click starts multi-select with that row selected.
        row(recordList, 0).findViewById(R.id.itemLayoutClick).performLongClick();
        idle();
        Toolbar multi = activity.findViewById(R.id.toolBarMulti);
        assertEquals(View.VISIBLE, multi.getVisibility());
        multi.getMenu().performIdentifierAction(R.id.menu_delete, 0);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Collections.singletonList(recordNames.get(1)), titles(recordList));
        assertFalse(new File(records, recordNames.get(0) + ".wav").exists());
        assertTrue(new File(records, recordNames.get(1) + ".wav").exists());
        // After the delete the multi-select toolbar is hidden again.
        assertEquals(View.GONE, multi.getVisibility());
    }

    @Test
    public void playbackQueueStopsAtTheEnds() {
        Recording first = new Recording(1, "/a/first.mp3"), second = new Recording(2, "/a/second.mp3");
        // The queue starts on the first of two tracks, so nothing comes before it.
        PlaybackQueue.setQueue(first, new ArrayList<>(Arrays.asList(first, second)));
        assertFalse(PlaybackQueue.hasPrevious());
        // Asking for the previous track at the start gives null and leaves the current track as it
        // was.
        assertNull(PlaybackQueue.previous());
        assertSame(first, PlaybackQueue.currentTrack);
        assertSame(second, PlaybackQueue.next());
        // currentId follows the id of the current Recording, here 2 for the second track.
        assertEquals(2, PlaybackQueue.currentId);
        assertFalse(PlaybackQueue.hasNext());
        // At the end, next gives null and the current track stays the second.
        assertNull(PlaybackQueue.next());
        assertSame(second, PlaybackQueue.currentTrack);
        assertSame(first, PlaybackQueue.previous());
        assertEquals(1, PlaybackQueue.currentId);
    }

    @Test
    public void renameRefusesEmptyAndTakenNames() throws Exception {
        File one = addFile(AppConstants.EFFECTS_DIR, "one", AppConstants.EFFECTS_ARTIST);
        File two = addFile(AppConstants.EFFECTS_DIR, "two", AppConstants.EFFECTS_ARTIST);
        startStudio();
        RecyclerView list = list(EffectsChangeFragment.class);
        List<String> names = titles(list);
        // An empty name is refused with a toast, and the dialog stays open.
        AlertDialog dialog = renameDialog(row(list, 0), "");
        assertEquals(app.getString(R.string.please_enter_file_name), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        // A name already used by the other file is refused the same way.
        dialog = renameDialog(row(list, 0), names.get(1));
        assertEquals(app.getString(R.string.file_name_is_already_exists), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // After both refusals the files, the list and the library titles are unchanged.
        assertTrue(one.exists() && two.exists());
        assertEquals(names, titles(list));
        assertEquals("one", libraryRow(AppConstants.EFFECTS_ARTIST, one).getTitle());
        assertEquals("two", libraryRow(AppConstants.EFFECTS_ARTIST, two).getTitle());
        dialog.dismiss();

        // A file name without an extension is renamed as it is
        File bare = new File(AppConstants.EFFECTS_DIR, "bare");
        // The file is moved to a name with no extension, and its media row's path and title are
        // updated to match, found by its id.
        assertTrue(one.renameTo(bare));
        ContentValues path = new ContentValues();
        path.put(MediaStore.Audio.Media.DATA, bare.getPath());
        path.put(MediaStore.Audio.Media.TITLE, "bare");
        app.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, path,
                MediaStore.Audio.Media._ID + " = ?",
                new String[]{String.valueOf(libraryRow(AppConstants.EFFECTS_ARTIST, one).getRecordingId())});
        // The screen is rebuilt so its list reads the updated row.
        controller.pause().stop().destroy();
        startStudio();
        list = list(EffectsChangeFragment.class);
        // The bare file is found by title, then renamed to another name with no extension.
        renameDialog(row(list, titles(list).indexOf("bare")), "plain");
        assertTrue(new File(AppConstants.EFFECTS_DIR, "plain").exists());
        assertEquals("plain", libraryRow(AppConstants.EFFECTS_ARTIST, new File(AppConstants.EFFECTS_DIR, "plain")).getTitle());
    }

    @Test
    public void selectionCountSelectAllAndBack() throws Exception {
        addFile(AppConstants.RECORDINGS_DIR, "one", AppConstants.RECORDINGS_ARTIST);
        addFile(AppConstants.RECORDINGS_DIR, "two", AppConstants.RECORDINGS_ARTIST);
        startStudio();
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        idle();
        RecyclerView list = list(RecordingsListFragment.class);
        row(list, 0).findViewById(R.id.itemLayoutClick).performLongClick();
        idle();
        // One long click selects one row and shows the count as "1 item selected".
        assertEquals("1 item selected", text(R.id.selectNumberText));
        assertFalse(checked(activity.findViewById(R.id.selectAllCheckBox)));
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.checkBox).getVisibility());
        // In multi-select a tap on a row toggles its selection instead of playing it.
        row(list, 1).findViewById(R.id.itemLayoutClick).performClick();
        assertEquals("2 item selected", text(R.id.selectNumberText));
        // The select-all box is checked only while every row is selected.
        assertTrue(checked(activity.findViewById(R.id.selectAllCheckBox)));
        // Tapping a row's checkbox deselects it, which also clears the select-all box.
        row(list, 1).findViewById(R.id.checkBox).performClick();
        assertEquals("1 item selected", text(R.id.selectNumberText));
        assertFalse(checked(activity.findViewById(R.id.selectAllCheckBox)));
        // The select-all box selects every row on the first tap and clears every row on the
        // second.
        activity.findViewById(R.id.selectAllCheckBox).performClick();
        assertEquals("2 item selected", text(R.id.selectNumberText));
        assertTrue(checked(row(list, 0).findViewById(R.id.checkBox)));
        activity.findViewById(R.id.selectAllCheckBox).performClick();
        assertEquals("0 item selected", text(R.id.selectNumberText));
        assertFalse(checked(row(list, 1).findViewById(R.id.checkBox)));

        // Delete with nothing selected is refused; back leaves multi-select, then the screen
        Toolbar multi = activity.findViewById(R.id.toolBarMulti);
        // Delete with nothing selected is refused with a toast.
        multi.getMenu().performIdentifierAction(R.id.menu_delete, 0);
        assertEquals("Please select at least one item", ShadowToast.getTextOfLatestToast());
        // The first back press leaves multi-select and hides the checkboxes.
        activity.onBackPressed();
        idle();
        assertEquals(View.GONE, multi.getVisibility());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.checkBox).getVisibility());
        assertFalse(activity.isFinishing());
        // The second back press finishes the screen.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Both files are still listed, since nothing was deleted.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void deleteFromDeviceRemovesTheGivenIdsOnly() throws Exception {
        File[] files = new File[3];
        String[] ids = new String[3];
        for (int i = 0; i < 3; i++) {
            files[i] = addFile(AppConstants.RECORDINGS_DIR, "file" + i, AppConstants.RECORDINGS_ARTIST);
            ids[i] = String.valueOf(libraryRow(AppConstants.RECORDINGS_ARTIST, files[i]).getRecordingId());
        }
        // deleteFromDevice takes media store ids as strings; only the files and rows of ids 0 and
        // 2 go, and file1 stays.
        ZallatixPlayer.deleteFromDevice(app, new String[]{ids[0], ids[2]});
        assertFalse(files[0].exists());
        assertTrue(files[1].exists());
        assertFalse(files[2].exists());
        assertEquals(1, MusicLibrary.getSongsByArtist(app, AppConstants.RECORDINGS_ARTIST).size());
        assertNotNull(libraryRow(AppConstants.RECORDINGS_ARTIST, files[1]));
    }
}
