/*
 * Copies each @BindView field of EffectPlayingActivity from the inflated view hierarchy and clears
 * them again. The constructor looks up every id in the source view with
 * Utils.findRequiredViewAsType, which fails when a view is missing or has another type. unbind
 * nulls the same fields and drops the target.
 */
package com.Gallanex.niceeffects2.UI.activity;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.Gallanex.niceeffects.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class EffectPlayingActivity_ViewBinding implements Unbinder {
    private EffectPlayingActivity target;

    /**
     * Called through ButterKnife.bind after setContentView; source is the root whose ids are
     * searched.
     */
    public EffectPlayingActivity_ViewBinding(EffectPlayingActivity target, View source) {
        this.target = target;

        target.mainLayout = Utils.findRequiredViewAsType(source, R.id.mainLayout, "field 'mainLayout'", LinearLayout.class);
        target.statusBar = Utils.findRequiredViewAsType(source, R.id.statusBar, "field 'statusBar'", FrameLayout.class);
        target.toolBar = Utils.findRequiredViewAsType(source, R.id.toolBar, "field 'toolBar'", Toolbar.class);
        target.playingSeekBar = Utils.findRequiredViewAsType(source, R.id.playingSeekBar, "field 'playingSeekBar'", SeekBar.class);
        target.albumArt = Utils.findRequiredViewAsType(source, R.id.albumArt, "field 'albumArt'", CircleImageView.class);
        target.trackTitle = Utils.findRequiredViewAsType(source, R.id.trackTitle, "field 'trackTitle'", TextView.class);
        target.playingTime = Utils.findRequiredViewAsType(source, R.id.playingTime, "field 'playingTime'", TextView.class);
        target.totalTime = Utils.findRequiredViewAsType(source, R.id.totalTime, "field 'totalTime'", TextView.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        target.adBannerContainer = Utils.findRequiredViewAsType(source, R.id.adBannerContainer, "field 'adBannerContainer'", LinearLayout.class);
        target.toggleButton = Utils.findRequiredViewAsType(source, R.id.toggleButton, "field 'toggleButton'", ImageView.class);
    }

    @Override
    public void unbind() {
        EffectPlayingActivity target = this.target;
        // The target is cleared first, so a second unbind throws instead of clearing again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After these assignments the activity's view fields are null, which is why its seek and
        // duration handlers check for null.
        target.mainLayout = null;
        target.statusBar = null;
        target.toolBar = null;
        target.playingSeekBar = null;
        target.albumArt = null;
        target.trackTitle = null;
        target.playingTime = null;
        target.totalTime = null;
        target.recyclerView = null;
        target.adBannerContainer = null;
        target.toggleButton = null;
    }
}
