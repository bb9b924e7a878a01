/*
 * Builds a fixed set of audio effect presets, each pairing a name string resource, an icon, a
 * second "plus" icon or -1, and ten float settings. The per-setting create overload takes a new
 * EffectPreset and writes each argument into its values array at a ZallatixPlayer index constant.
 * The array overload keeps the caller's array as is. All nineteen presets are static fields built
 * at class load and gathered into the public presets array, with normal first.
 */
package com.Gallanex.niceeffects2.effect;

import com.Gallanex.niceeffects.R;
import com.zallatix.mediaplayer.ZallatixPlayer;

public class EffectPresets {

    /**
     * Values follow the order volume, tempo, pitch, reverb, echo, bass, mid, treble, flanger,
     * whoosh; normal holds the baseline each preset differs from.
     */
    static final EffectPreset bee = create(R.string.bee, R.drawable.icon_effect_bee, R.drawable.icon_effect_bee_plus, 70f, 62f, 90f, 0f, 0f, 50f, 50f, 50f, 0f, 0f);
    /**
     * -1 is passed for plusIconRes where a preset has no plus icon, replacing the class default.
     */
    static final EffectPreset monster = create(R.string.monster, R.drawable.icon_effect_monster, -1, 70f, 36f, 25f, 0f, 0f, 50f, 50f, 50f, 0f, 0f);
    static final EffectPreset fast = create(R.string.fast, R.drawable.icon_effect_fast, R.drawable.icon_effect_fast_plus, 70f, 58f, 50f, 0f, 0f, 50f, 50f, 50f, 0f, 0f);
    static final EffectPreset slow = create(R.string.slow, R.drawable.icon_effect_slow, -1, 70f, 25f, 50f, 0f, 0f, 50f, 50f, 50f, 0f, 0f);
    static final EffectPreset cave = create(R.string.cave, R.drawable.icon_effect_cave, R.drawable.icon_effect_cave_plus, 70f, 51f, 50f, 85f, 0f, 50f, 50f, 50f, 0f, 0f);
    static final EffectPreset alien = create(R.string.alien, R.drawable.icon_effect_alien, -1, 70f, 40f, 65f, 0f, 0f, 50f, 50f, 50f, 0f, 0f);
    static final EffectPreset giant = create(R.string.giant, R.drawable.icon_effect_giant, -1, 70f, 50f, 15f, 0f, 0f, 50f, 50f, 50f, 0f, 0f);
    /**
     * Against normal's 70, 50, 50, 0, 0, 50, 50, 50, 0, 0, devil drops tempo to 34 and pitch to
     * 30, adds reverb 70, lifts bass to 70 and cuts treble to 0.
     */
    static final EffectPreset devil = create(R.string.devil, R.drawable.icon_effect_devil, -1, 70f, 34f, 30f, 70f, 0f, 70f, 50f, 0f, 0f, 0f);
    static final EffectPreset death = create(R.string.death, R.drawable.icon_effect_death, -1, 70f, 34f, 12f, 75f, 0f, 50f, 50f, 0f, 0f, 0f);
    /**
     * Radio is one of two presets with a non-zero whoosh, and the only one with flanger set, at
     * 50.
     */
    static final EffectPreset radio = create(R.string.radio, R.drawable.icon_effect_radio, -1, 70f, 50f, 50f, 0f, 0f, 50f, 50f, 50f, 50f, 20f);
    static final EffectPreset rain = create(R.string.rain, R.drawable.icon_effect_rain, -1, 70f, 50f, 50f, 0f, 0f, 50f, 50f, 50f, 0f, 10f);
    static final EffectPreset bass = create(R.string.bass, R.drawable.icon_effect_bass2, -1, 70f, 50f, 50f, 0f, 0f, 95f, 35f, 0f, 0f, 0f);
    static final EffectPreset mid = create(R.string.mid, R.drawable.icon_effect_mid, R.drawable.icon_effect_mid_plus, 70f, 50f, 50f, 0f, 0f, 0f, 60f, 0f, 0f, 0f);
    static final EffectPreset telephone = create(R.string.telephone, R.drawable.icon_effect_telephone, R.drawable.icon_effect_telephone_plus, 70f, 50f, 50f, 0f, 0f, 0f, 10f, 100f, 0f, 0f);
    static final EffectPreset normal = create(R.string.normal, R.drawable.icon_effect_normal, -1, 70f, 50f, 50f, 0f, 0f, 50f, 50f, 50f, 0f, 0f);
    static final EffectPreset helium = create(R.string.helium, R.drawable.icon_effect_helium, R.drawable.icon_effect_helium_plus, 70f, 50f, 90f, 0f, 0f, 50f, 50f, 50f, 0f, 0f);
    static final EffectPreset hexaFluoride = create(R.string.hexa_fluoride, R.drawable.icon_effect_hexa_fluoride, -1, 70f, 50f, 0f, 0f, 0f, 50f, 50f, 50f, 0f, 0f);
    static final EffectPreset chipmunk = create(R.string.chipmunk, R.drawable.icon_effect_chipmunk, -1, 70f, 57f, 75f, 0f, 0f, 50f, 50f, 50f, 0f, 0f);
    static final EffectPreset kid = create(R.string.kid, R.drawable.icon_effect_kid, -1, 70f, 50f, 80f, 0f, 0f, 50f, 50f, 50f, 0f, 0f);

    /**
     * Mutable holder with public fields; both factories overwrite all three resource ids, so these
     * defaults remain only on instances made with new directly.
     */
    public static class EffectPreset {

        public int nameRes = R.string.app_name;
        public int iconRes = R.drawable.icon_effect_normal;
        public int plusIconRes = R.drawable.icon_effect_bee_plus;
        /**
         * The initialiser builds a new array for each instance, so the per-setting factory writes
         * into it without touching other presets; its values equal normal's.
         */
        public float[] values = {70f, 50f, 50f, 0f, 0f, 50f, 50f, 50f, 0f, 0f};
    }

    public static EffectPreset create(int nameRes, int iconRes, int plusIconRes, float[] values) {
        EffectPreset preset = new EffectPreset();

        preset.nameRes = nameRes;
        preset.iconRes = iconRes;
        preset.plusIconRes = plusIconRes;

        // The caller's array is stored without a copy, so later changes to that array change this
        // preset.
        preset.values = values;
        return preset;
    }

    /**
     * Parameters are boxed Float, so a null argument throws NullPointerException when it is
     * unboxed into the float array.
     */
    public static EffectPreset create(int nameRes, int iconRes, int plusIconRes, Float volume, Float tempo, Float pitch, Float reverb, Float echo, Float bass, Float mid, Float treble, Float flanger, Float whoosh) {
        EffectPreset preset = new EffectPreset();

        preset.nameRes = nameRes;
        preset.iconRes = iconRes;
        preset.plusIconRes = plusIconRes;

        preset.values[ZallatixPlayer.EFFECT_VOLUME_INDEX] = volume;
        preset.values[ZallatixPlayer.EFFECT_TEMPO_INDEX] = tempo;
        preset.values[ZallatixPlayer.EFFECT_PITCH_INDEX] = pitch;
        preset.values[ZallatixPlayer.EFFECT_REVERB_INDEX] = reverb;
        preset.values[ZallatixPlayer.EFFECT_ECHO_INDEX] = echo;
        preset.values[ZallatixPlayer.EFFECT_BASS_INDEX] = bass;
        preset.values[ZallatixPlayer.EFFECT_MID_INDEX] = mid;
        preset.values[ZallatixPlayer.EFFECT_TREBLE_INDEX] = treble;
        preset.values[ZallatixPlayer.EFFECT_FLANGER_INDEX] = flanger;
        preset.values[ZallatixPlayer.EFFECT_WHOOSH_INDEX] = whoosh;
        return preset;
    }

    /**
     * Declared after every preset field; static fields initialise in textual order, so moving this
     * line above them would fill the array with nulls.
     */
    public static  EffectPreset[] presets ={normal,helium,hexaFluoride,chipmunk,kid,bee,monster,fast,slow,cave,alien,giant,devil,death,radio,rain,bass,mid,telephone};
}
