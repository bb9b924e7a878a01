/*
 * Serializable value object for one audio item, holding its id, file path, display metadata and a
 * per-item selection flag; all access goes through plain getters and setters without validation.
 */
package com.Gallanex.niceeffects2.UI.model;

import java.io.Serializable;

public class Recording implements Serializable {
    /**
     * PlaybackQueue.setQueue compares this id to locate the current item, and
     * RecordingsListFragment turns it into string ids when deleting.
     */
    protected int recordingId;
    protected String albumArt;
    /**
     * Album and artist default to empty strings, while album art, title and file path stay null
     * until set.
     */
    private String album ="";
    private String artist = "";
    protected String title;
    protected String filePath;
    protected int duration;
    private long albumId;
    private long dateAdded;
    /**
     * Starts false from both constructors; only setSelected changes it.
     */
    private boolean selected;
    /**
     * The music flag, album id, date added and duration default to zero or false; albumId and
     * dateAdded have setters, while only albumId has a getter.
     */
    private boolean music;

    /**
     * recordingId stays 0 here unless a subclass assigns the protected field, because no setter
     * exists for it.
     */
    public Recording() {
        selected = false;
    }

    /**
     * Leaves album art, title and metadata unset; callers must fill them in with the setters.
     */
    public Recording(int recordingId, String filePath) {
        this.recordingId = recordingId;
        this.filePath = filePath;
        selected = false;
    }
    public String getAlbumArt() {
        return this.albumArt;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public void setAlbumArt(String albumArt) {
        this.albumArt = albumArt;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getAlbum() {
        return this.album;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setMusic(boolean music) {
        this.music = music;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getTitle() {
        return title;
    }

    public int getRecordingId() {
        return recordingId;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getDuration() {
        return duration;
    }

    public boolean isMusic() {
        return music;
    }
}
