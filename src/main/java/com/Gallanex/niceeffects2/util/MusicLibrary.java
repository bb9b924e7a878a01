/*
 * Reads the device's audio catalogue from the Android MediaStore into in-memory lists of songs,
 * music and non-music tracks, albums with cover art, and folders, and adds or updates recorded
 * files in that store. A load goes through reload or forceReload, which call loadAlbums, then
 * loadSongs (matching each song to its album and pruning empty albums), then buildFolders
 * (grouping a sorted copy of the songs by parent directory). The state field keeps a new load from
 * starting while one is running, and EventBus gets a Holder when a load starts and a Group when it
 * ends successfully. The single shared instance exists only after init has run; getInstance
 * returns null before that. The static helpers insertFile, getSongByPath and getSongsByArtist work
 * directly on the store and do not touch the cached lists.
 */
package com.Gallanex.niceeffects2.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.Gallanex.niceeffects2.UI.activity.RecordActivity;
import com.Gallanex.niceeffects2.UI.model.Recording;
import com.Gallanex.niceeffects2.UI.model.TrackGroup;
import com.Gallanex.niceeffects2.UI.model.TrackItem;
import com.Gallanex.niceeffects2.model.Group;
import com.Gallanex.niceeffects2.model.Holder;
import com.zallatix.mediaplayer.ZallatixMixer;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class MusicLibrary {
    ////////////////////////////////////////State
    private int state = STATE_IDLE;

    /**
     * These four states are plain static ints: reload skips when the state is LOADED or LOADING,
     * forceReload skips only when it is LOADING, and a SecurityException during loading leaves
     * ERROR.
     */
    public static int STATE_IDLE = 0;
    public static int STATE_LOADING = 1;
    public static int STATE_LOADED = 2;
    public static int STATE_ERROR = 3;

    /**
     * Set only by init and returned by getInstance, so it stays null until init has been called.
     */
    public static MusicLibrary instance = null;
    ////////////////////////////////////////Storage
    private Context context;

    /**
     * These fields hold MediaStore column names, used both as ContentValues keys in insertFile and
     * in the selections and projections of the static queries.
     */
    public static String isMusicColumn = MediaStore.Audio.Media.IS_MUSIC;
    public static String isAlarmColumn = MediaStore.Audio.AudioColumns.IS_ALARM;
    public static String isRingtoneColumn = MediaStore.Audio.AudioColumns.IS_RINGTONE;
    public static String idColumn = MediaStore.Audio.Media._ID;
    public static String titleColumn = MediaStore.Audio.Media.TITLE;
    public static String artistColumn = MediaStore.Audio.Media.ARTIST;
    public static String dataColumn = MediaStore.Audio.Media.DATA;
    public static String durationColumn = MediaStore.Audio.Media.DURATION;
    public static String dateAddedColumn = MediaStore.Audio.Media.DATE_ADDED;
    public static String sizeColumn = MediaStore.Audio.Media.SIZE;
    public static String dateModifiedColumn = MediaStore.Audio.Media.DATE_MODIFIED;
    public static String mimeTypeColumn = MediaStore.Audio.Media.MIME_TYPE;

    ////////////////////////////////////////Result
    private List<TrackItem> albums = new ArrayList<>();
    /**
     * Filled by loadSongs with every row that passes the duration and path checks, in ascending
     * title order; musicTracks and otherTracks split the same Recording objects by the IS_MUSIC
     * flag.
     */
    private List<Recording> songs = new ArrayList<>();//All of songs
    private List<Recording> musicTracks = new ArrayList<>();
    private List<Recording> otherTracks = new ArrayList<>();
    /**
     * Rebuilt by buildFolders on each load, one TrackGroup per run of songs that share a parent
     * directory.
     */
    private List<TrackGroup> folders = new ArrayList<>();

    //////////////////////////////////////////Constructor/////////////////////////////
    public MusicLibrary(Context context) {
        this.context = context;
    }

    /**
     * Returns the MediaStore _ID of the row for path, or -1. The file must exist and must have a
     * readable duration above zero, so a missing file or one whose metadata cannot be read gives
     * -1 before the store is touched. An existing row with the same _data is updated and otherwise
     * a new row is inserted, and the _ID is then read back with a second query.
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    public static long insertFile(Context context, String path, String artist) {
        final File source = new File(path);

        if (!source.exists()) {
            return -1;
        }
        final long length = readDuration(path);

        if (length <= 0) {
            return -1;
        }

        String name = ZallatixMixer.getFileName(source.getName());
        // The date columns take seconds, so the millisecond clock is divided by 1000; for example,
        // 1500000000123 ms is stored as 1500000000.
        final long time = System.currentTimeMillis() / 1000;

        ContentValues contentValues = new ContentValues();
        contentValues.put(durationColumn, length);
        contentValues.put(titleColumn, name);
        contentValues.put(dateAddedColumn, time);
        contentValues.put(dateModifiedColumn, time);
        contentValues.put(sizeColumn, source.length());
        contentValues.put(mimeTypeColumn, "audio/*");
        contentValues.put(dataColumn, path);
        // The artist column holds the tag that getSongsByArtist matches on.
        contentValues.put(artistColumn, artist);
        // The saved record type picks the flags: 0 marks the file as music, 1 as a ringtone, 2 as
        // an alarm and 3 as none of these. Any other value leaves all three flags out of the
        // values.
        int checkRecord = new Preferences(context).getInt(Preferences.KEY_RECORD_TYPE, 0);

        if (checkRecord == 0) {
            contentValues.put(isMusicColumn, true);
            contentValues.put(isAlarmColumn, false);
            contentValues.put(isRingtoneColumn, false);
        } else if (checkRecord == 1) {
            contentValues.put(isMusicColumn, false);
            contentValues.put(isAlarmColumn, false);
            contentValues.put(isRingtoneColumn, true);
        } else if (checkRecord == 2) {
            contentValues.put(isMusicColumn, false);
            contentValues.put(isAlarmColumn, true);
            contentValues.put(isRingtoneColumn, false);
        } else if (checkRecord == 3) {
            contentValues.put(isMusicColumn, false);
            contentValues.put(isAlarmColumn, false);
            contentValues.put(isRingtoneColumn, false);
        }

        final ContentResolver contentResolver = context.getContentResolver();
        // Matching on the _data path means that saving the same path again updates its row instead
        // of adding a second one.
        final String where = "_data = ?";
        final String[] selectionArgs = new String[]{
                path
        };
        final Cursor cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, where, selectionArgs, null);

        if (cursor != null && cursor.getCount() > 0) {
            contentResolver.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, contentValues, where, selectionArgs);
        } else {
            final Uri newUri = contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, contentValues);
            // The scan broadcast goes out only after an insert and carries the Uri that insert
            // returned; an update sends no broadcast.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newUri));
        }

        if (cursor != null) {
            cursor.close();
        }
        // The row is queried again because update returns only a row count, and this path also has
        // to report the _ID; the first matching row's _ID is returned.
        final Cursor cursorAdd = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, where, selectionArgs, null);
        if (cursorAdd != null && cursorAdd.moveToFirst()) {
            long id = cursorAdd.getLong(cursorAdd.getColumnIndex(MusicLibrary.idColumn));
            cursorAdd.close();
            return id;
        }
        if (cursorAdd != null) {
            cursorAdd.close();
        }
        return -1;
    }

    /**
     * Looks up one store row by exact _data path and returns a Recording with its id, duration and
     * title, or null when no row matches. The activity is used only for its ContentResolver.
     */
    public static Recording getSongByPath(RecordActivity context, String path) {
        final ContentResolver contentResolver = context.getContentResolver();
        final String where = "_data = ?";
        final String[] selectionArgs = new String[]{
                path
        };
        final Cursor cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, where, selectionArgs, null);

        if (cursor != null && cursor.moveToFirst()) {
            int _id = cursor.getInt(cursor.getColumnIndex(MusicLibrary.idColumn));
            int duration = cursor.getInt(cursor.getColumnIndex(MusicLibrary.durationColumn));
            final String title = cursor.getString(cursor.getColumnIndex(MusicLibrary.titleColumn));
            cursor.close();
            Recording recording = new Recording(_id, path);
            recording.setDuration(duration);
            recording.setTitle(title);
            return recording;
        }
        if (cursor != null) {
            cursor.close();
        }
        return null;
    }

    /**
     * Returns the store rows whose artist equals the given tag, newest first by date added, as
     * Recordings with title, date added and duration. Rows with an empty path are skipped, and any
     * exception is printed and the rows collected up to that point are returned.
     */
    public static ArrayList<Recording> getSongsByArtist(Context context, String artist) {
        ArrayList<Recording> recordings = new ArrayList<>();
        ContentResolver contentResolver = context.getContentResolver();
        try {
            final String where = artistColumn + " = ?";
            final String[] selectionArgs = new String[]{
                    artist
            };
            Cursor c = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{
                            idColumn,
                            titleColumn,
                            dataColumn,
                            dateAddedColumn,
                            sizeColumn,
                            durationColumn,
                    },
                    where, selectionArgs, dateAddedColumn + " DESC");

            // A null cursor gives an empty list.
            if (c == null) {
                return recordings;
            }
            while (c.moveToNext()) {
                // The indexes follow the projection order: 0 id, 1 title, 2 data, 3 date added, 5
                // duration; the size at 4 is not read.
                int _id = c.getInt(0);
                final String title = c.getString(1);
                final String path = c.getString(2);
                long dateAdded = c.getLong(3);
                final int length = c.getInt(5);
                if (TextUtils.isEmpty(path))
                    continue;
                Recording recording = new Recording(_id, path);
                recording.setTitle(title);
                recording.setDateAdded(dateAdded);
                recording.setDuration(length);
                recordings.add(recording);
            }
            if (c != null)
                c.close();
        } catch (Exception e) {e.printStackTrace();}
        return recordings;
    }

    //////////////////////////////////////////Load/////////////////////////////
    private void loadAlbums(ContentResolver resolver) {
        // Every album row is added with a count of 0. loadSongs later counts the songs of each
        // album and drops the albums that none of the loaded songs belong to, so this method must
        // run first.
        albums.clear();
        Cursor cursor = resolver.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, new String[]{
                MediaStore.Audio.Albums._ID,
                MediaStore.Audio.Albums.ALBUM,
                MediaStore.Audio.AlbumColumns.ALBUM_ART,
                MediaStore.Audio.Albums.NUMBER_OF_SONGS
        }, null, null, null);

        if (null != cursor) {
            if (cursor.moveToFirst()) {
                do {
                    long albumId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Albums._ID));
                    String album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM));
                    cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Albums.NUMBER_OF_SONGS));
                    String albumArt = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AlbumColumns.ALBUM_ART));
                    albums.add(new TrackItem(albumId, album, albumArt,0));
                } while (cursor.moveToNext());
            }
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Only rows longer than 1000 ms are read, in ascending title order; a clip of exactly one
     * second is left out. The three song lists are cleared only after the query returns, then
     * refilled.
     */
    private void loadSongs(ContentResolver resolver, String location, Uri uri) {
        Cursor cursor = resolver.query(uri, new String[]{
                        MediaStore.Audio.Media._ID,
                        MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.ALBUM,
                        MediaStore.Audio.AudioColumns.ALBUM_ID,
                        MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.DATE_ADDED,
                        MediaStore.Audio.Media.DURATION,
                        MediaStore.Audio.Media.IS_MUSIC}, MediaStore.Audio.Media.DURATION + ">1000", null,
                MediaStore.Audio.Media.TITLE + " ASC");

        songs.clear();
        musicTracks.clear();
        otherTracks.clear();

        if (cursor != null && cursor.moveToFirst()) {
            do {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                // Rows with a null path, a path without a slash or a path shorter than two
                // characters are skipped. This keeps the later lastIndexOf("/") substrings in
                // sortSongs and getSongsInFolder from running on paths without a slash. Inside a
                // do-while, continue still runs moveToNext, so the loop moves on to the next row.
                if (path == null || path.indexOf("/") == -1 || path.length() < 2) {
                    continue;
                }

                final int _id = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                final Recording song = new Recording(_id, path);
                song.setAlbumId(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID)));
                song.setDateAdded(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED)));
                song.setDuration(cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)));
                song.setMusic(cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.IS_MUSIC)) == 1);
                song.setTitle(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)));
                song.setAlbum(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM)));
                song.setArtist(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
                // Every album with this ID is counted and marked; the song takes that album's art.
                for (TrackItem item : albums) {
                    if (song.getAlbumId() == item.getAlbumId()) {
                        Log.d("libraryscan", item.getAlbumArt() + item.getTitle() + ": " + song.getTitle() + "increase");
                        song.setAlbumArt(item.getAlbumArt());
                        item.incrementCount();
                        item.setHasSongs(true);
                    }
                }
                songs.add(song);
                // IS_MUSIC equal to 1 marks the song as music and sends it to musicTracks; any
                // other value sends it to otherTracks.
                if (song.isMusic()) {
                    musicTracks.add(song);
                } else {
                    otherTracks.add(song);
                }
            }
            while (cursor.moveToNext());
        }
        // Drop albums that no loaded song belongs to
        Iterator<TrackItem> iterator = albums.iterator();
        while (iterator.hasNext()) {
            TrackItem trackItem = iterator.next();
            if (trackItem.hasSongs() == false) {
                iterator.remove();
            }

        }
        if (cursor != null) {
            cursor.close();
        }
    }

    //////////////////////////////////////////Sort///////////////////////////////
    private void sortSongs(List<Recording> songs) {
        // Sorts the list in place: it is copied to an array, MergeSorter sorts the whole range,
        // and the list is refilled in the new order. The comparator compares parent directories
        // first, and when one contains the other as text, that one comes first. For example,
        // "/a/b/x.mp3" against "/a/y.mp3" gives "/a/b" containing "/a", so the deeper file comes
        // first. Two songs in the same directory return -1 from the first test, so the
        // case-insensitive full-path comparison only decides directories that do not contain each
        // other.
        if (songs == null || songs.size() == 0) {
            return;
        }
        if (songs == null || songs.size() == 0) {
            return;
        }
        Recording[] array = new Recording[songs.size()];
        songs.toArray(array);
        MergeSorter.sort(array, 0, songs.size(), new MergeSorter.Comparer<Recording>() {
            @Override
            public int compare(Recording lhs, Recording rhs) {
                if (lhs == null || rhs == null) {
                    return 0;
                }

                String path1 = lhs.getFilePath().substring(0, lhs.getFilePath().lastIndexOf("/"));
                String path2 = rhs.getFilePath().substring(0, rhs.getFilePath().lastIndexOf("/"));
                if (path1.contains(path2)) {
                    return -1;
                }

                if (path2.contains(path1)) {
                    return 1;
                }

                return lhs.getFilePath().compareToIgnoreCase(rhs.getFilePath());
            }
        });
        songs.clear();
        Collections.addAll(songs, array);
    }

    /////////////////////////////////////Instance//////////////////////////////////
    public synchronized static void init(Context context) {
        if (instance == null) {
            instance = new MusicLibrary(context);
        }
    }

    /**
     * Returns the metadata duration in milliseconds, or 0 when the source cannot be opened or the
     * value is missing or not a number, since Long.valueOf then throws. insertFile treats 0 as an
     * unreadable file.
     */
    private static long readDuration(String url) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(url);
            return Long.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            return 0;
        }
    }

    public synchronized static MusicLibrary getInstance() {
        return instance;
    }

    /**
     * Compares the parent directory without its first character, so "/storage/Music/a.mp3" matches
     * folder name "storage/Music". This is the same form buildFolders stores with setName, but the
     * match here is case-sensitive while buildFolders groups folders case-insensitively.
     */
    public ArrayList<Recording> getSongsInFolder(String folderName) {
        ArrayList<Recording> result = new ArrayList<>();
        for (Recording song : songs) {
            String path = song.getFilePath();
            final String parent = path.substring(1, path.lastIndexOf("/"));
            if (parent.equals(folderName)) {
                result.add(song);
            }
        }
        return result;
    }

    /**
     * Loads at most once: after a finished load this returns at once, and only forceReload reads
     * the store again. With MEDIA fixed to "external", the external content URI is queried.
     */
    public void reload() {
        if (state == STATE_LOADED || state == STATE_LOADING) {
            return;
        }
        state = STATE_LOADING;
        EventBus.getDefault().post(new Holder());
        final String MEDIA = "external";
        if (MEDIA == "both") {
            return;
        }
        Uri uriMedia = MEDIA == "internal" ? MediaStore.Audio.Media.INTERNAL_CONTENT_URI : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        final ContentResolver resolver = context.getContentResolver();
        // The order is required: loadSongs looks up album art and prunes albums in the list that
        // loadAlbums just filled, and buildFolders reads the songs list that loadSongs filled. A
        // SecurityException sets ERROR and posts no Group event. Any other exception is printed
        // and the state still becomes LOADED with whatever the lists hold at that point.
        try {
            loadAlbums(resolver);
            loadSongs(resolver, MEDIA, uriMedia);
            buildFolders();
        } catch (SecurityException e) {
            e.printStackTrace();
            state = STATE_ERROR;
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
        state = STATE_LOADED;
        EventBus.getDefault().post(new Group());
    }

    /**
     * Exact, case-sensitive match on the album name; songs with no album are skipped, and an
     * unknown name gives an empty list.
     */
    public ArrayList<Recording> getSongsByAlbum(String name) {
        ArrayList<Recording> result = new ArrayList<>();
        for (Recording song : songs) {
            if (song.getAlbum() != null) {
                if (song.getAlbum().equals(name)) {
                    result.add(song);
                }
            }
        }
        return result;
    }
    /**
     * Unlike reload, this runs again after a finished load. Like reload, it ends in the error state
     * when the store refuses access, and in the loaded state otherwise.
     */
    public void forceReload() {
        if (state == STATE_LOADING) {
            return;
        }
        state = STATE_LOADING;
        EventBus.getDefault().post(new Holder());
        try {
            // Waits 10 ms on the calling thread after posting Holder, before the store is queried;
            // an interruption is ignored and the load continues.
            Thread.sleep(10);
        }catch (InterruptedException e){

        }
        final String MEDIA = "external";
        if (MEDIA == "both") {
            return;
        }
        Uri uriMedia = MEDIA == "internal" ? MediaStore.Audio.Media.INTERNAL_CONTENT_URI : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        final ContentResolver resolver = context.getContentResolver();
        try {
            loadAlbums(resolver);
            loadSongs(resolver, MEDIA, uriMedia);
            buildFolders();
        } catch (SecurityException e) {
            e.printStackTrace();
            state = STATE_ERROR;
            return;
        } catch (Exception e) {
        }
        state = STATE_LOADED;
        EventBus.getDefault().post(new Group());
    }

    /**
     * Walks a sorted copy of the songs and starts a new TrackGroup whenever the parent directory
     * differs, ignoring case, from the previous song's directory; otherwise it adds one to the
     * count of the last group. A directory whose songs are not next to each other after sorting
     * therefore gets more than one group with the same name. The songs field itself keeps its
     * title order.
     */
    public void buildFolders() {
        List<Recording> songs = new ArrayList<Recording>();
        songs.addAll(this.songs);
        sortSongs(songs);
        folders.clear();
        int pos = -1;
        String last = "";
        for (int i = 0; i < songs.size(); i++) {
            Recording song = songs.get(i);
            File file = new File(song.getFilePath());
            String folderName = file.getPath();
            if (folderName != null) {
                // Drops the leading character and the slash before the file name: for "/a/b.mp3"
                // the name "b.mp3" starts at 3, so substring(1, 2) gives "a".
                folderName = folderName.substring(1, folderName.lastIndexOf(file.getName()) - 1);
                if (folderName != null) {
                    if (!last.equalsIgnoreCase(folderName)) {
                        TrackGroup folderTrack = new TrackGroup();
                        last = folderName;
                        // A name with no slash gives index 0, so the whole name becomes the key:
                        // "a" gives "a", and "storage/Music" gives "Music".
                        int index = folderName.lastIndexOf("/") + 1;
                        if (index < 0) {
                            index = 0;
                        }

                        String displayName = folderName.substring(index,
                                folderName.length());
                        folderTrack.setKey(displayName);
                        folderTrack.setName(folderName);
                        folderTrack.incrementCount();

                        folders.add(folderTrack);
                        pos++;
                        continue;
                    }
                    // pos is the index of the group created for the previous directory, so a song
                    // from the same directory adds to that group's count.
                    TrackGroup folderTrack = folders.get(pos);
                    folderTrack.incrementCount();
                }
            }
        }
    }

    /**
     * The getters return the lists that each load clears and refills, so a caller holding one sees
     * the next load's contents.
     */
    public List<Recording> getTracks() {
        return songs;
    }

    public List<Recording> getMusicTracks() {
        return musicTracks;
    }

    public List<Recording> getOtherTracks() {
        return otherTracks;
    }

    public List<TrackItem> getAlbums() {
        return albums;
    }

    public List<TrackGroup> getFolders() {
        return folders;
    }

    /**
     * Returns one of STATE_IDLE, STATE_LOADING, STATE_LOADED or STATE_ERROR.
     */
    public int getState() {
        return state;
    }
}
