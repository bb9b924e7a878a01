package com.Gallanex.niceeffects2.util;

import android.os.Environment;

import com.Gallanex.niceeffects.R;

/**
 * Folders, library tags and the record settings' tables. Names that stand for the same value
 * hold the same one.
 */
public class AppConstants {

    public static final String APP_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Voice Changer Studio/";
    /** Where RecordService writes recordings and names them. */
    public static final String RECORD_FOLDER = APP_DIR + "Recordings/";
    public static final String SAVE_FOLDER = RECORD_FOLDER;
    public static final String RECORD_DIR = RECORD_FOLDER;
    public static final String RECORDINGS_DIR = RECORD_FOLDER;
    public static final String TRACK_DIR = RECORD_FOLDER;
    public static final String WORK_DIR = RECORD_FOLDER;
    /** Where the effect screen saves its files. */
    public static final String OUTPUT_DIR = APP_DIR + "Effects/";
    public static final String EFFECTS_DIR = OUTPUT_DIR;

    /** Artist-column tag of recordings: stored by RecordService, listed by the Recordings tab. */
    public static final String RECORDINGS_FOLDER = "Voice Changer Recordings";
    public static final String AUDIO_MIME_TYPE = RECORDINGS_FOLDER;
    /** Artist-column tag of saved effects: stored by the save, listed by the Effect-changed tab. */
    public static final String RECORDING_FOLDER = "Voice Changer Effects";
    public static final String MEDIA_ALBUM = RECORDING_FOLDER;
    /** Artist-column tag of the copies made as ringtones. */
    public static final String ARTIST_NAME = "Voice Changer Ringtones";

    public static final String[] INVALID_NAME_PARTS = {"/", "\\", ":", "*", "?", "\"", "<", ">", "|"};

    /** Record formats: RecordService encodes MP3 only. */
    public static final String[] FORMAT_EXTENSIONS = {"MP3"};
    public static final String[] FORMAT_NAMES = FORMAT_EXTENSIONS;

    /** Record quality levels, indexed by the stored quality level. */
    public static final int[] QUALITY_BITRATES = {32, 64, 128, 192};
    public static final int[] QUALITY_LABELS = {R.string.quality_low, R.string.quality_medium,
            R.string.quality_high, R.string.quality_very_high};
    public static final int[] QUALITY_LEVELS = QUALITY_BITRATES;
    public static final int[] BITRATES = QUALITY_BITRATES;
    public static final int[] BITRATE_LABELS = QUALITY_LABELS;
    public static final int[] SAMPLE_RATES = QUALITY_BITRATES;
    public static final int[] SAMPLE_RATE_LABELS = QUALITY_LABELS;

    public static final int[] SAVE_OPTION_NAMES = {R.string.effect_changed};

    /** Languages the app carries; LANGUAGE_NAMES[0] is the device default. */
    public static final String[] LANGUAGE_CODES = {"en", "es"};
    public static final String[] LANGUAGE_NAMES = {"Default", "English", "Español"};
}
