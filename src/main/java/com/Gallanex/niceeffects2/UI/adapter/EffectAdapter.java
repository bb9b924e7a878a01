/*
 * Feeds a RecyclerView of sound-effect cards. Row 0 and rows 4 onward show fixed presets. Rows 1
 * to 3 show adjustable cards with seek bars: bass, speed and pitch, and reverb, echo and mid.
 * bindItem fills each holder and hands adjustable rows to bindBass, bindSpeed or bindReverb. Those
 * load saved levels from Preferences into a fresh levels array and wire seek bars that save each
 * change and push the whole array to the activity. A click on a card or save button stores
 * selectedPosition and calls notifyDataSetChanged, so every row rebinds and only the selected one
 * is highlighted, animated and, if adjustable, opened.
 */
package com.Gallanex.niceeffects2.UI.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.Gallanex.niceeffects.R;
import com.Gallanex.niceeffects2.UI.activity.EffectPlayingActivity;
import com.Gallanex.niceeffects2.util.Preferences;
import com.Gallanex.niceeffects2.effect.EffectPresets;
import com.zallatix.mediaplayer.ZallatixPlayer;

public class EffectAdapter extends RecyclerView.Adapter {
    /**
     * Indexed by position minus 1, so entry 0 belongs to row 1 and entry 2 to row 3.
     */
    static final int[] titleRes = {R.string.bass_booster, R.string.speed_changer, R.string.karaoke};
    static final int[] iconRes = {R.drawable.icon_effect_bass, R.drawable.icon_effect_speed_changer, R.drawable.icon_effect_karaoke};
    /**
     * -1 means the row shows no plus icon; only row 3 has one.
     */
    static final int[] plusIconRes = {-1, -1, R.drawable.icon_effect_karaoke_plus};
    /**
     * Static and built once by the first adapter constructed, then shared by every instance.
     */
    private static ColorStateList whiteTint;
    /**
     * Last level loaded or dragged for each control; these are shared by all holders, so each
     * reflects whichever matching row was bound or moved most recently.
     */
    int reverbLevel;
    int echoLevel;
    int midLevel;
    int speedLevel;
    int pitchLevel;
    int bassLevel;
    EffectPresets.EffectPreset[] presets = EffectPresets.presets;
    /**
     * Row whose card is highlighted; starts at row 0, the first preset.
     */
    int selectedPosition = 0;

    EffectPlayingActivity activity;

    public EffectAdapter(EffectPlayingActivity activity) {
        this.activity = activity;
        if (whiteTint == null)
            initTint(activity);
    }

    /**
     * Reads the white color resource once and wraps it as a tint for the animated state icon.
     */
    private static void initTint(Context context) {
        whiteTint = ColorStateList.valueOf(context.getResources().getColor(R.color.white));
    }

    @Override
    public int getItemCount() {
        // Three adjustable rows are inserted after the first preset, so 5 presets give 8 rows.
        return presets.length + 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Rows 1 to 3 use the advance layout with seek bars; every other row uses the plain
        // layout.
        if (position > 0 && position < 4) {
            return EffectViewHolder.TYPE_ADVANCE;
        }
        return EffectViewHolder.TYPE_NORMAL;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createEffectHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((EffectViewHolder) holder, position);
    }

    public void bindItem(EffectViewHolder holder, final int position) {

        final EffectPresets.EffectPreset preset;
        if (position > 0 && position < 4) {
            // Built fresh on each bind with defaults in every slot. The bind helpers overwrite
            // their own slots from Preferences, and the seek bar, card and save listeners all
            // capture this same array, so a click applies whatever the bars last set.
            final float[] levels = {70f, 50f, 50f, 0f, 0f, 50f, 50f, 50f, 0f, 0f};

            // All three bars are reset to 100 before the helper runs because a recycled holder may
            // still carry bindSpeed's max of 50; bindSpeed then lowers its first bar again.
            holder.seekBar1.setMax(100);
            holder.seekBar2.setMax(100);
            holder.seekBar3.setMax(100);
            holder.title.setText(titleRes[position - 1]);
            holder.icon.setImageResource(iconRes[position - 1]);

            // Recycled holders may still show another row's plus icon, so both branches set
            // visibility explicitly.
            if (plusIconRes[position - 1] != -1) {
                holder.plusIcon.setImageResource(plusIconRes[position - 1]);
                holder.plusIcon.setVisibility(View.VISIBLE);
            } else {
                holder.plusIcon.setVisibility(View.GONE);
            }

            // Row 1 binds bass, row 2 speed and pitch, and row 3 reverb, echo and mid.
            if (position == 1) {
                bindBass(levels, holder);
            } else if (position == 2) {
                bindSpeed(levels, holder);
            } else {
                bindReverb(levels, holder);
            }

            holder.effectCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPosition = position;

                    activity.setEffects(levels);
                    // Rebinding every row moves the highlight and the open seek bars to the
                    // clicked row.
                    notifyDataSetChanged();
                }
            });

            // Only the selected adjustable row shows its seek bars; the rest collapse.
            holder.advanceLayout.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
            holder.saveButton.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPosition = position;

                    activity.setEffects(levels);
                    // The saved preset takes the row's title, the plain effect icon, no plus icon
                    // and the current levels array.
                    EffectPresets.EffectPreset preset = EffectPresets.create(titleRes[position - 1], R.drawable.icon_effect_normal, -1, levels);
                    activity.onSaveRequested(preset);
                    notifyDataSetChanged();
                }
            });
        } else {
            // Position 0 is the first preset; the others follow the three adjustable items.
            final int count = position == 0 ? position : position - 3;
            // For example, row 0 reads presets[0], row 4 reads presets[1] and row 5 reads
            // presets[2].
            preset = presets[count];

            holder.title.setText(preset.nameRes);
            holder.icon.setImageResource(preset.iconRes);
            if (preset.plusIconRes != -1) {
                holder.plusIcon.setImageResource(preset.plusIconRes);
                holder.plusIcon.setVisibility(View.VISIBLE);
            } else {
                holder.plusIcon.setVisibility(View.GONE);
            }

            // Row 0 hides its save button; the other presets show it.
            holder.saveButton.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            holder.effectCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPosition = position;

                    activity.applyEffect(preset);
                    notifyDataSetChanged();
                }
            });
            holder.saveButton.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPosition = position;
                    // The preset is applied before the save request, so the effect being saved is
                    // also the one playing.
                    activity.applyEffect(preset);
                    activity.onSaveRequested(preset);
                    notifyDataSetChanged();
                }
            });
        }

        // Both branches set every styled view, because a recycled holder may still carry the other
        // state's colors.
        if (position == selectedPosition) {
            holder.stateIcon.setVisibility(View.VISIBLE);

            // A new drawable is fetched per bind, so each selected row runs its own animation,
            // tinted with the shared white tint.
            AnimationDrawable anim = (AnimationDrawable) ContextCompat.getDrawable(activity, R.drawable.ic_equalizer_anim);
            DrawableCompat.setTintList(anim, whiteTint);
            holder.stateIcon.setImageDrawable(anim);
            anim.start();

            // Only advance holders have these views. In normal holders they
            // are null, so the check must stay.
            if (holder.layoutType == EffectViewHolder.TYPE_ADVANCE) {
                holder.currentLevel1.setTextColor(0xFFFFFFFF);
                holder.currentLevel2.setTextColor(0xFFFFFFFF);
                holder.currentLevel3.setTextColor(0xFFFFFFFF);
                holder.totalLevel1.setTextColor(0xFFFFFFFF);
                holder.totalLevel2.setTextColor(0xFFFFFFFF);
                holder.totalLevel3.setTextColor(0xFFFFFFFF);
                holder.advanceTitle1.setTextColor(0xFFFFFFFF);
                holder.advanceTitle2.setTextColor(0xFFFFFFFF);
                holder.advanceTitle3.setTextColor(0xFFFFFFFF);
            }

            holder.title.setTextColor(0xFFFFFFFF);
            holder.saveButton.setColorFilter(0xFFFFFFFF);
            holder.icon.setColorFilter(0xFFFFFFFF);
            holder.effectCard.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.md_blue_500));
        } else {
            holder.title.setTextColor(0xFF000000);
            if (holder.layoutType == EffectViewHolder.TYPE_ADVANCE) {
                holder.currentLevel1.setTextColor(0xFF000000);
                holder.currentLevel2.setTextColor(0xFF000000);
                holder.currentLevel3.setTextColor(0xFF000000);
                holder.totalLevel1.setTextColor(0xFF000000);
                holder.totalLevel2.setTextColor(0xFF000000);
                holder.totalLevel3.setTextColor(0xFF000000);
                holder.advanceTitle1.setTextColor(0xFF000000);
                holder.advanceTitle2.setTextColor(0xFF000000);
                holder.advanceTitle3.setTextColor(0xFF000000);
            }
            // Unselected rows get black text, blue icons, a white card and a hidden state icon.
            holder.saveButton.setColorFilter(ContextCompat.getColor(activity, R.color.md_blue_500));
            holder.icon.setColorFilter(ContextCompat.getColor(activity, R.color.md_blue_500));
            holder.effectCard.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.white));
            holder.stateIcon.setVisibility(View.GONE);
        }
    }

    public EffectViewHolder createEffectHolder(ViewGroup parent, int viewType) {
        // The layout comes from getItemViewType; the holder then looks up the seek bar views only
        // for the advance type.
        if (viewType == EffectViewHolder.TYPE_NORMAL) {
            View v = LayoutInflater.from(activity).inflate(R.layout.item_voice_effect, parent, false);
            return new EffectViewHolder(v, viewType);
        } else {
            View v = LayoutInflater.from(activity).inflate(R.layout.item_voice_effect_advance, parent, false);
            return new EffectViewHolder(v, viewType);
        }
    }

    /**
     * Shows all three controls. Reverb and echo run 0 to 100 and are displayed raw. Mid is
     * displayed minus 50, so the default 50 shows 0 and the bar reads -50 to 50.
     */
    private void bindReverb(final float[] levels, final EffectViewHolder holder) {
        holder.advanceItem3.setVisibility(View.VISIBLE);
        holder.advanceItem2.setVisibility(View.VISIBLE);
        holder.advanceTitle1.setText(R.string.reverb);
        holder.advanceTitle2.setText(R.string.echo);
        holder.advanceTitle3.setText(R.string.mid);
        holder.totalLevel1.setText("100");
        holder.totalLevel2.setText("100");
        holder.totalLevel3.setText("50");

        // Saved values, with defaults 65, 20 and 50, feed both the bars and the shared levels
        // array.
        reverbLevel = new Preferences(activity).getInt(Preferences.KEY_REVERB, 65);
        echoLevel = new Preferences(activity).getInt(Preferences.KEY_ECHO, 20);
        midLevel = new Preferences(activity).getInt(Preferences.KEY_MID, 50);
        holder.seekBar1.setProgress(reverbLevel);
        holder.seekBar2.setProgress(echoLevel);
        holder.seekBar3.setProgress(midLevel);
        holder.currentLevel1.setText("" + reverbLevel);
        holder.currentLevel2.setText("" + echoLevel);
        holder.currentLevel3.setText("" + (midLevel - 50));

        levels[ZallatixPlayer.EFFECT_REVERB_INDEX] = reverbLevel;
        levels[ZallatixPlayer.EFFECT_ECHO_INDEX] = echoLevel;
        levels[ZallatixPlayer.EFFECT_MID_INDEX] = midLevel;

        holder.seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar p1, int p2, boolean fromUser) {
                // setProgress above runs while a recycled holder may still have an earlier bind's
                // listener attached. That call arrives with fromUser false, so this check keeps it
                // from saving or pushing effects.
                if (fromUser) {
                    reverbLevel = p2;
                    // Every drag step is saved and the whole levels array is sent to the activity,
                    // so the change is heard at once.
                    new Preferences(activity).putInt(Preferences.KEY_REVERB, reverbLevel);
                    levels[ZallatixPlayer.EFFECT_REVERB_INDEX] = reverbLevel;
                    activity.setEffects(levels);
                    holder.currentLevel1.setText(p2 + "");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar p1) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar p1) {

            }
        });
        holder.seekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar p1, int p2, boolean fromUser) {
                if (fromUser) {
                    echoLevel = p2;
                    new Preferences(activity).putInt(Preferences.KEY_ECHO, echoLevel);
                    levels[ZallatixPlayer.EFFECT_ECHO_INDEX] = echoLevel;
                    activity.setEffects(levels);
                    holder.currentLevel2.setText(p2 + "");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar p1) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar p1) {

            }
        });

        holder.seekBar3.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar p1, int p2, boolean fromUser) {
                if (fromUser) {
                    midLevel = p2;
                    new Preferences(activity).putInt(Preferences.KEY_MID, midLevel);
                    levels[ZallatixPlayer.EFFECT_MID_INDEX] = midLevel;
                    activity.setEffects(levels);
                    // Matches the bind display: bar 50 shows 0, bar 100 shows 50.
                    holder.currentLevel3.setText("" + (p2 - 50));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar p1) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar p1) {

            }
        });
    }

    /**
     * Shows two controls and hides the third. Speed, held in the 25 to 75 range, sits on a bar of
     * 0 to 50 and displays as -25 to 25. Pitch runs 0 to 100 and is displayed minus 50.
     */
    private void bindSpeed(final float[] levels, final EffectViewHolder holder) {

        holder.advanceItem3.setVisibility(View.GONE);
        holder.advanceItem2.setVisibility(View.VISIBLE);
        holder.advanceTitle1.setText(R.string.speed);
        holder.advanceTitle2.setText(R.string.pitch);
        holder.seekBar1.setMax(50);
        holder.totalLevel1.setText("25");
        holder.totalLevel2.setText("50");
        // With the default 60 the speed bar sits at 35 and shows 10, and the pitch bar sits at 60
        // and also shows 10.
        speedLevel = new Preferences(activity).getInt(Preferences.KEY_SPEED, 60);
        pitchLevel = new Preferences(activity).getInt(Preferences.KEY_PITCH, 60);
        holder.seekBar1.setProgress(speedLevel - 25);
        holder.seekBar2.setProgress(pitchLevel);
        holder.currentLevel1.setText("" + (speedLevel - 50));
        holder.currentLevel2.setText("" + (pitchLevel - 50));

        levels[ZallatixPlayer.EFFECT_TEMPO_INDEX] = speedLevel;
        levels[ZallatixPlayer.EFFECT_PITCH_INDEX] = pitchLevel;

        holder.seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar p1, int p2, boolean fromUser) {
                if (fromUser) {
                    // Converting back: bar 35 stores 60 and shows 35 - 25 = 10, matching the value
                    // shown at bind.
                    speedLevel = p2 + 25;
                    new Preferences(activity).putInt(Preferences.KEY_SPEED, speedLevel);
                    levels[ZallatixPlayer.EFFECT_TEMPO_INDEX] = speedLevel;
                    activity.setEffects(levels);
                    holder.currentLevel1.setText(p2 - 25 + "");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar p1) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar p1) {

            }
        });

        holder.seekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar p1, int p2, boolean fromUser) {
                if (fromUser) {
                    pitchLevel = p2;
                    new Preferences(activity)
                            .putInt(Preferences.KEY_PITCH, pitchLevel);
                    levels[ZallatixPlayer.EFFECT_PITCH_INDEX] = pitchLevel;
                    activity.setEffects(levels);
                    holder.currentLevel2.setText((p2 - 50) + "");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar p1) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar p1) {

            }
        });
    }

    /**
     * Shows one control on the 0 to 100 bar set in bindItem. Saved bass defaults to 70 and is
     * displayed minus 50, so it shows 20.
     */
    private void bindBass(final float[] levels, final EffectViewHolder holder) {
        holder.advanceItem2.setVisibility(View.GONE);
        holder.advanceItem3.setVisibility(View.GONE);
        holder.advanceTitle1.setText(R.string.bass_level);
        holder.totalLevel1.setText("50");

        bassLevel = new Preferences(activity).getInt(Preferences.KEY_BASS, 70);
        holder.seekBar1.setProgress(bassLevel);
        holder.currentLevel1.setText("" + (bassLevel - 50));
        levels[ZallatixPlayer.EFFECT_BASS_INDEX] = bassLevel;

        holder.seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar p1, int p2, boolean fromUser) {
                if (fromUser) {
                    bassLevel = p2;
                    new Preferences(activity).putInt(Preferences.KEY_BASS, bassLevel);
                    levels[ZallatixPlayer.EFFECT_BASS_INDEX] = bassLevel;
                    activity.setEffects(levels);
                    // Bar 70 shows 20 and bar 0 shows -50, matching the bind display.
                    holder.currentLevel1.setText(p2 - 50 + "");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar p1) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar p1) {

            }
        });
    }

    /**
     * Holds the views of one effect card; layoutType records which of the two layouts was
     * inflated.
     */
    static class EffectViewHolder extends RecyclerView.ViewHolder {
        final static int TYPE_NORMAL = 2;
        final static int TYPE_ADVANCE = 1;
        int layoutType = TYPE_NORMAL;
        LinearLayout advanceItem1, advanceItem2, advanceItem3, advanceLayout;
        ImageView saveButton, icon, plusIcon, stateIcon;
        TextView title, advanceTitle1, advanceTitle2, advanceTitle3, currentLevel1, currentLevel2, currentLevel3, totalLevel1, totalLevel2, totalLevel3;
        android.support.v7.widget.CardView effectCard;
        SeekBar seekBar1, seekBar2, seekBar3;

        public EffectViewHolder(View itemView, int layoutType) {
            super(itemView);
            this.layoutType = layoutType;

            title = (TextView) itemView.findViewById(R.id.title);
            icon = (ImageView) itemView.findViewById(R.id.effectIcon);
            plusIcon = (ImageView) itemView.findViewById(R.id.effectIconPlus);
            saveButton = (ImageView) itemView.findViewById(R.id.saveButton);
            effectCard = (CardView) itemView.findViewById(R.id.effectLayout);

            stateIcon = (ImageView) itemView.findViewById(R.id.iconState);

            // The seek bar views exist only in the advance layout; in plain holders they stay
            // null, which is why bindItem checks layoutType before using them.
            if (layoutType == TYPE_ADVANCE) {

                advanceLayout = (LinearLayout) itemView.findViewById(R.id.advanceLayout);
                advanceItem1 = (LinearLayout) itemView.findViewById(R.id.advanceItem1);
                advanceItem2 = (LinearLayout) itemView.findViewById(R.id.advanceItem2);
                advanceItem3 = (LinearLayout) itemView.findViewById(R.id.advanceItem3);

                advanceTitle1 = (TextView) itemView.findViewById(R.id.advanceTitle1);
                advanceTitle2 = (TextView) itemView.findViewById(R.id.advanceTitle2);
                advanceTitle3 = (TextView) itemView.findViewById(R.id.advanceTitle3);

                seekBar1 = (SeekBar) itemView.findViewById(R.id.seekBar1);
                seekBar2 = (SeekBar) itemView.findViewById(R.id.seekBar2);
                seekBar3 = (SeekBar) itemView.findViewById(R.id.seekBar3);

                currentLevel1 = (TextView) itemView.findViewById(R.id.currentLevel1);
                currentLevel2 = (TextView) itemView.findViewById(R.id.currentLevel2);
                currentLevel3 = (TextView) itemView.findViewById(R.id.currentLevel3);

                totalLevel1 = (TextView) itemView.findViewById(R.id.totalLevel1);
                totalLevel2 = (TextView) itemView.findViewById(R.id.totalLevel2);
                totalLevel3 = (TextView) itemView.findViewById(R.id.totalLevel3);
            }
        }


    }
}
