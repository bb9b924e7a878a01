package com.Gallanex.niceeffects2.util;

import android.os.Environment;

import com.Gallanex.niceeffects.R;

/**
 * Folders, library tags and the record settings' tables.
 */
public class AppConstants {

    /**
     * This is resolved once, when the class loads. The trailing slash lets subfolder names be
     * appended directly.
     */
    public static final String APP_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Voice Changer Studio/";
    /** Where RecordService writes recordings and names them. */
    public static final String RECORDINGS_DIR = APP_DIR + "Recordings/";
    /** Where the effect screen saves its files. */
    public static final String EFFECTS_DIR = APP_DIR + "Effects/";

    /** Artist-column tag of recordings: stored by RecordService, listed by the Recordings tab. */
    public static final String RECORDINGS_ARTIST = "Voice Changer Recordings";
    /** Artist-column tag of saved effects: stored by the save, listed by the Effect-changed tab. */
    public static final String EFFECTS_ARTIST = "Voice Changer Effects";
    /** Artist-column tag of the copies made as ringtones. */
    public static final String RINGTONES_ARTIST = "Voice Changer Ringtones";

    /**
     * These are the characters treated as not allowed in a file name.
     */
    public static final String[] INVALID_NAME_PARTS = {"/", "\\", ":", "*", "?", "\"", "<", ">", "|"};

    /** Record formats: RecordService encodes MP3 only. */
    public static final String[] FORMAT_EXTENSIONS = {"MP3"};
    /**
     * This is the same array object as FORMAT_EXTENSIONS, so a change to one shows in the other.
     */
    public static final String[] FORMAT_NAMES = FORMAT_EXTENSIONS;

    /** Record quality levels, indexed by the stored quality level. */
    public static final int[] QUALITY_BITRATES = {32, 64, 128, 192};
    /**
     * This runs parallel to QUALITY_BITRATES: both have four entries, matched by index.
     */
    public static final int[] QUALITY_LABELS = {R.string.quality_low, R.string.quality_medium,
            R.string.quality_high, R.string.quality_very_high};

    /**
     * There is one save option, so 0 is the only index.
     */
    public static final int[] SAVE_OPTION_NAMES = {R.string.effect_changed};

    /** Languages the app carries; LANGUAGE_NAMES[0] is the device default. */
    public static final String[] LANGUAGE_CODES = {"en", "es"};
    /**
     * This array is one entry longer than LANGUAGE_CODES. Name i + 1 goes with code i, so
     * "Español" goes with "es".
     */
    public static final String[] LANGUAGE_NAMES = {"Default", "English", "Español"};
}
