/*
 * Holds a group's key, display name and a counter that starts at zero; only incrementCount changes
 * the counter, and no method resets it.
 */
package com.Gallanex.niceeffects2.UI.model;

public class TrackGroup {

    private String key;
    private String name;
    private int count = 0;


    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getCount() {
        return count;
    }

    public void incrementCount() {
        this.count++;
    }


}
