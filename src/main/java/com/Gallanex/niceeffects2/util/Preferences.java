/*
 * Wraps the private "niceeffects" SharedPreferences file with typed getters and setters. Each put
 * opens an editor and applies one value, and the get and put overloads route to the typed methods
 * by argument type. The KEY_ constants and ALWAYS_ON_KEY name the stored settings.
 */
package com.Gallanex.niceeffects2.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings over one SharedPreferences file.
 */
public class Preferences {

    public static final String KEY_LANGUAGE = "language";
    public static final String KEY_FORMAT = "record_format";
    /** The record quality level, an index into AppConstants.QUALITY_BITRATES (default 2). */
    public static final String KEY_QUALITY = "record_quality";
    public static final String KEY_MAX_DURATION = "max_duration";
    public static final String KEY_RECORD_TYPE = "record_type";
    public static final String ALWAYS_ON_KEY = "always_on";
    public static final String KEY_SAVE_OPTION = "save_option";
    public static final String KEY_BASS = "bass";
    public static final String KEY_MID = "mid";
    public static final String KEY_REVERB = "reverb";
    public static final String KEY_ECHO = "echo";
    public static final String KEY_SPEED = "speed";
    public static final String KEY_PITCH = "pitch";

    private final SharedPreferences preferences;

    public Preferences(Context context) {
        // A new Preferences can be made at each call site, since every instance opens the same
        // file by name and so sees the same values.
        preferences = context.getSharedPreferences("niceeffects", Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    /** A null value removes the key. */
    public void putString(String key, String value) {
        // apply() updates the in-memory values at once and writes the file in the background, so a
        // read right after the put already returns the new value.
        preferences.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        // Reading a key that was stored with another type throws ClassCastException from
        // SharedPreferences.
        return preferences.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public String get(String key, String defValue) {
        return getString(key, defValue);
    }

    public int get(String key, int defValue) {
        return getInt(key, defValue);
    }

    public boolean get(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void put(String key, int value) {
        putInt(key, value);
    }

    public void put(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
