package com.Gallanex.niceeffects2.UI.model;

import java.io.Serializable;

/**
 * Serializable so a recording can be passed in an Intent or Bundle; every field, including the
 * selection flag, is serialized with it.
 */
public class Recording implements Serializable {
    protected int recordingId;
    protected String title;
    /**
     * Artist and genre default to empty strings, while title, album and file path stay null until
     * set.
     */
    private String artist ="";
    private String genre = "";
    protected String album;
    protected String filePath;
    protected int duration;
    private long size;
    private long dateAdded;
    private boolean selected;
    private boolean favorite;

    public Recording() {
        selected = false;
    }

    /**
     * Leaves title, album and metadata unset; callers must fill them in with the setters.
     */
    public Recording(int recordingId, String filePath) {
        this.recordingId = recordingId;
        this.filePath = filePath;
        selected = false;
    }
    public String getTitle() {
        return this.title;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getArtist() {
        return this.artist;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public long getSize() {
        return size;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getAlbum() {
        return album;
    }

    /**
     * This id is the match key for PlaybackQueue and, as a string, the key passed to
     * deleteFromDevice.
     */
    public int getRecordingId() {
        return recordingId;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getDuration() {
        return duration;
    }

    public boolean isFavorite() {
        return favorite;
    }
}
