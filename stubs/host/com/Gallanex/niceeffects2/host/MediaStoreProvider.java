// Stands in for the phone's media store (the "media" content provider): the rows of
// MediaStore.Audio.Media and the albums of MediaStore.Audio.Albums, kept in an in-memory SQLite
// database. A file inserted without an album gets its folder's name as album, as the phone's
// media scanner gives it.
package com.Gallanex.niceeffects2.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class MediaStoreProvider extends ContentProvider {

    private static final int MEDIA = 1;
    private static final int MEDIA_ID = 2;
    private static final int ALBUMS = 3;
    private static final int ALBUM_ID = 4;

    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        matcher.addURI(MediaStore.AUTHORITY, "*/audio/media", MEDIA);
        matcher.addURI(MediaStore.AUTHORITY, "*/audio/media/#", MEDIA_ID);
        matcher.addURI(MediaStore.AUTHORITY, "*/audio/albums", ALBUMS);
        matcher.addURI(MediaStore.AUTHORITY, "*/audio/albums/#", ALBUM_ID);
        helper = new Database(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = helper.getReadableDatabase().query(table(uri), projection, where(uri, selection),
                args(uri, selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        // On a phone the rows are read before the cursor crosses to the caller's process, so a
        // caller that deletes them next still reads them; a SQLite cursor reads on first use.
        cursor.getCount();
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // The platform's media provider gives a MIME type for these uris, such as
        // MediaStore.Audio.Media.CONTENT_TYPE for the audio/media list, but this stub returns null
        // for every uri, so code that asks a ContentResolver for the type gets no answer here.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (matcher.match(uri) != MEDIA) {
            throw new IllegalArgumentException("Can't insert into " + uri);
        }
        ContentValues row = new ContentValues(values);
        String path = row.getAsString(MediaStore.Audio.Media.DATA);
        File folder = path == null ? null : new File(path).getParentFile();
        if (!row.containsKey(MediaStore.Audio.Media.ALBUM) && folder != null) {
            row.put(MediaStore.Audio.Media.ALBUM, folder.getName());
        }
        putAlbumId(row);
        long id = helper.getWritableDatabase().insert("audio", null, row);
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete(mediaTable(uri), where(uri, selection), args(uri, selectionArgs));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ContentValues row = new ContentValues(values);
        putAlbumId(row);
        int count = helper.getWritableDatabase().update(mediaTable(uri), row, where(uri, selection),
                args(uri, selectionArgs));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public void shutdown() {
        helper.close();
    }

    // Gives the album named in row its id, adding the album when it is new
    private void putAlbumId(ContentValues row) {
        String album = row.getAsString(MediaStore.Audio.Media.ALBUM);
        if (album == null) {
            return;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues albumRow = new ContentValues();
        albumRow.put(MediaStore.Audio.Albums.ALBUM, album);
        db.insertWithOnConflict("albums", null, albumRow, SQLiteDatabase.CONFLICT_IGNORE);
        row.put(MediaStore.Audio.Media.ALBUM_ID, DatabaseUtils.longForQuery(db,
                "SELECT _id FROM albums WHERE album = ?", new String[]{album}));
    }

    private String table(Uri uri) {
        int match = matcher.match(uri);
        if (match == ALBUMS || match == ALBUM_ID) {
            return "album_info";
        }
        return mediaTable(uri);
    }

    private String mediaTable(Uri uri) {
        int match = matcher.match(uri);
        if (match != MEDIA && match != MEDIA_ID) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        return "audio";
    }

    // A uri ending in an id selects that row within the given selection
    private String where(Uri uri, String selection) {
        int match = matcher.match(uri);
        if (match == MEDIA_ID || match == ALBUM_ID) {
            return DatabaseUtils.concatenateWhere("_id = ?", selection);
        }
        return selection;
    }

    private String[] args(Uri uri, String[] selectionArgs) {
        int match = matcher.match(uri);
        if (match == MEDIA_ID || match == ALBUM_ID) {
            String[] id = {uri.getLastPathSegment()};
            return selectionArgs == null ? id : DatabaseUtils.appendSelectionArgs(id, selectionArgs);
        }
        return selectionArgs;
    }

    private static class Database extends SQLiteOpenHelper {

        Database(Context context) {
            super(context, null, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT,"
                    + " artist TEXT, album TEXT, album_id INTEGER, duration INTEGER, date_added INTEGER,"
                    + " date_modified INTEGER, _size INTEGER, mime_type TEXT, is_music INTEGER, is_alarm INTEGER,"
                    + " is_ringtone INTEGER, is_notification INTEGER)");
            db.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY AUTOINCREMENT, album TEXT UNIQUE, album_art TEXT)");
            // One row per album that audio rows belong to
            db.execSQL("CREATE VIEW album_info AS SELECT albums._id AS _id, albums.album AS album,"
                    + " albums.album_art AS album_art, COUNT(audio._id) AS numsongs"
                    + " FROM albums JOIN audio ON audio.album_id = albums._id GROUP BY albums._id");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
