package com.Gallanex.niceeffects2.UI.model;

/**
 * Album of the library with its song count and a flag, unset at first, for holding a loaded song.
 */
public class TrackItem {

    private long albumId;
    private String title;
    private String albumArt;
    private int count;
    private boolean hasSongs;

    public TrackItem(long albumId, String title, String albumArt, int count) {
        this.albumId = albumId;
        this.title = title;
        this.albumArt = albumArt;
        this.count = count;
        this.hasSongs = false;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setHasSongs(boolean hasSongs) {
        this.hasSongs = hasSongs;
    }

    public String getAlbumArt() {
        return albumArt;
    }

    public String getTitle() {
        return title;
    }


    public int getCount() {
        return count;
    }

    /**
     * Synchronized so concurrent increments are not lost; reads via getCount are not synchronized.
     */
    public synchronized void incrementCount() {
        this.count++;
    }

    public boolean hasSongs() {
        return hasSongs;
    }
}
