/*
 * Holds one global play queue in static fields shared by all callers. A cursor into the queue is
 * moved by next() and previous() and positioned by setQueue on a reference recording.
 */
package com.Gallanex.niceeffects2.UI.playback;

import android.content.Context;

import com.Gallanex.niceeffects2.UI.model.Recording;
import com.Gallanex.niceeffects2.util.Preferences;

import java.util.ArrayList;

public class PlaybackQueue {

    public static int currentId = -1;
    static int currentIndex;
    static int playMode;
    static ArrayList<Recording> queue = new ArrayList<>();
    public static Recording currentTrack;

    /**
     * Copies the list, then scans every item; the last one whose id matches ref becomes current,
     * and with no match the previous index, track and id stay.
     */
    public static void setQueue(Recording ref, ArrayList<Recording> inQueue) {
        queue.clear();
        queue.addAll(inQueue);
        for (int i=0; i<queue.size(); i++) {
            if (queue.get(i).getRecordingId() == ref.getRecordingId()) {
                currentIndex = i;
                currentTrack = ref;
                currentId = ref.getRecordingId();
            }
        }
    }

    public static boolean hasPrevious() {
        if (queue.size() == 0) return false;
        // After reset() the index is -1, which has no previous item.
        return currentIndex > 0;
    }

    public static boolean hasNext() {
        if (queue.size() == 0) return false;
        // With the index at -1 after reset, a 3-item queue gives -1 != 2, so next() moves to index
        // 0.
        return currentIndex != queue.size()- 1;
    }

    public static boolean hasQueue() {
        return (queue.size() > 0);
    }

    public static void reset(Context context) {
        currentId = -1;
        currentTrack = null;
        currentIndex = -1;
        loadPlayMode(context);
    }

    public static void loadPlayMode(Context context) {
        Preferences preferences = new Preferences(context);
        // The mode comes from the "playingmode" preference, and is 0 when that key is absent.
        playMode = preferences.getInt("playingmode", 0);
    }


    /**
     * Returns null at the end of the queue without moving the cursor.
     */
    public static Recording next() {
        if (!hasNext()) return null;
        currentIndex++;
        currentTrack = queue.get(currentIndex);
        currentId = currentTrack.getRecordingId();
        return queue.get(currentIndex);
    }

    public static Recording previous() {
        if (!hasPrevious()) return null;
        currentIndex--;
        currentTrack = queue.get(currentIndex);
        currentId = currentTrack.getRecordingId();
        return queue.get(currentIndex);
    }
}
