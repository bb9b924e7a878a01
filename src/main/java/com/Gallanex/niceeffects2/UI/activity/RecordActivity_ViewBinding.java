/*
 * Butter Knife view binder for RecordActivity. The constructor runs once the layout exists: it
 * looks up each view id inside the given source view and stores it in the matching field of the
 * activity, with a cast to the expected widget type. unbind() then clears every one of those
 * fields and the binder's own reference to the activity. A second unbind() call throws rather than
 * running again, so a binder serves one bind and one unbind.
 */
package com.Gallanex.niceeffects2.UI.activity;

import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.Gallanex.niceeffects.R;
import com.cleveroad.audiovisualization.GLAudioVisualizationView;

public class RecordActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind(); null afterwards is the marker that unbind() checks
   * to reject repeated calls.
   */
  private RecordActivity target;

  /**
   * source must be the inflated root that contains every listed id. findRequiredViewAsType fails
   * when an id is absent or the view is not of the given class. The quoted field description names
   * the field in that failure message.
   */
  public RecordActivity_ViewBinding(RecordActivity target, View source) {
    this.target = target;

    target.statusBar = Utils.findRequiredViewAsType(source, R.id.statusBar, "field 'statusBar'", FrameLayout.class);
    target.backButton = Utils.findRequiredViewAsType(source, R.id.backButton, "field 'backButton'", AppCompatImageView.class);
    target.alwayOnButton = Utils.findRequiredViewAsType(source, R.id.alwayOnButton, "field 'alwayOnButton'", AppCompatImageView.class);
    target.settingButton = Utils.findRequiredViewAsType(source, R.id.settingButton, "field 'settingButton'", AppCompatImageView.class);
    // The visualizer is a GLAudioVisualizationView from the audiovisualization library; the lookup
    // fails if the layout declares a different view type under this id.
    target.visualizerView = Utils.findRequiredViewAsType(source, R.id.visualizerView, "field 'visualizerView'", GLAudioVisualizationView.class);
    target.recordNameEditText = Utils.findRequiredViewAsType(source, R.id.recordNameEditText, "field 'recordNameEditText'", EditText.class);
    target.recordExtension = Utils.findRequiredViewAsType(source, R.id.recordExtension, "field 'recordExtension'", TextView.class);
    target.startState = Utils.findRequiredViewAsType(source, R.id.startState, "field 'startState'", TextView.class);
    target.tickText = Utils.findRequiredViewAsType(source, R.id.tickText, "field 'tickText'", TextView.class);
    target.quality = Utils.findRequiredViewAsType(source, R.id.quality, "field 'quality'", TextView.class);
    target.recordNormalStateLayout = Utils.findRequiredViewAsType(source, R.id.recordNormalStateLayout, "field 'recordNormalStateLayout'", LinearLayout.class);
    target.recordRecordingStateLayout = Utils.findRequiredViewAsType(source, R.id.recordRecordingStateLayout, "field 'recordRecordingStateLayout'", LinearLayout.class);
    target.recordButton = Utils.findRequiredViewAsType(source, R.id.recordButton, "field 'recordButton'", AppCompatImageView.class);
    target.recordToggleButton = Utils.findRequiredViewAsType(source, R.id.recordToggleButton, "field 'recordToggleButton'", AppCompatImageView.class);
    target.recordedStopButton = Utils.findRequiredViewAsType(source, R.id.recordedStopButton, "field 'recordedStopButton'", AppCompatImageView.class);
    target.actionMidText = Utils.findRequiredViewAsType(source, R.id.actionMidText, "field 'actionMidText'", TextView.class);
    target.actionRightText = Utils.findRequiredViewAsType(source, R.id.actionRightText, "field 'actionRightText'", TextView.class);
    // All 18 RecordActivity fields are assigned here, and unbind() nulls the same 18 fields;
    // adding a bound view means adding a line in both places.
    target.adBannerContainer = Utils.findRequiredViewAsType(source, R.id.adBannerContainer, "field 'adBannerContainer'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    // The target is copied to a local first because the field is cleared before the activity's
    // fields are nulled.
    RecordActivity target = this.target;
    if (target == null) {
      // Calling unbind() twice is treated as a usage error instead of being ignored.
      throw new IllegalStateException("Bindings already cleared.");
    }
    // The binder is cleared before the views, so its activity reference is already dropped by the
    // time the view fields are nulled.
    this.target = null;

    // After this block the activity no longer references any view of its layout, so touching one
    // of these fields after unbind() gives a NullPointerException.
    target.statusBar = null;
    target.backButton = null;
    target.alwayOnButton = null;
    target.settingButton = null;
    target.visualizerView = null;
    target.recordNameEditText = null;
    target.recordExtension = null;
    target.startState = null;
    target.tickText = null;
    target.quality = null;
    target.recordNormalStateLayout = null;
    target.recordRecordingStateLayout = null;
    target.recordButton = null;
    target.recordToggleButton = null;
    target.recordedStopButton = null;
    target.actionMidText = null;
    target.actionRightText = null;
    target.adBannerContainer = null;
  }
}
