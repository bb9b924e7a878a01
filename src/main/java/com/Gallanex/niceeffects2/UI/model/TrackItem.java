package com.Gallanex.niceeffects2.UI.model;

/**
 * Library track with a play count and a selection flag that starts unselected.
 */
public class TrackItem {

    private long songId;
    private String title;
    private String path;
    private int count;
    private boolean selected;

    public TrackItem(long songId, String title, String path, int count) {
        this.songId = songId;
        this.title = title;
        this.path = path;
        this.count = count;
        this.selected = false;
    }

    public long getSongId() {
        return songId;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getPath() {
        return path;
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

    public boolean isSelected() {
        return selected;
    }
}
