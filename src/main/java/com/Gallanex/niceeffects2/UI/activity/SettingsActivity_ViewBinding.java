/*
 * Butter Knife view binder for SettingsActivity. The constructor looks up each required view by id
 * in the inflated source and assigns it to the activity's field, failing when an id is missing or
 * has the wrong type. unbind() nulls those fields and its own target, and a second unbind()
 * throws.
 */
package com.Gallanex.niceeffects2.UI.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.Gallanex.niceeffects.R;

public class SettingsActivity_ViewBinding implements Unbinder {
  /**
   * Null once unbind() has run; that state is what makes repeated unbinding throw.
   */
  private SettingsActivity target;

  public SettingsActivity_ViewBinding(SettingsActivity target, View source) {
    this.target = target;

    // All nine SettingsActivity fields are assigned here, and unbind() clears the same nine.
    target.mainLayout = Utils.findRequiredViewAsType(source, R.id.mainLayout, "field 'mainLayout'", LinearLayout.class);
    target.statusBar = Utils.findRequiredViewAsType(source, R.id.statusBar, "field 'statusBar'", FrameLayout.class);
    target.toolBar = Utils.findRequiredViewAsType(source, R.id.toolBar, "field 'toolBar'", Toolbar.class);
    target.language = Utils.findRequiredViewAsType(source, R.id.language, "field 'language'", LinearLayout.class);
    target.languageSub = Utils.findRequiredViewAsType(source, R.id.languageSub, "field 'languageSub'", TextView.class);
    target.recordQuality = Utils.findRequiredViewAsType(source, R.id.recordQuality, "field 'recordQuality'", LinearLayout.class);
    target.recordQualitySub = Utils.findRequiredViewAsType(source, R.id.recordQualitySub, "field 'recordQualitySub'", TextView.class);
    target.rate = Utils.findRequiredViewAsType(source, R.id.rate, "field 'rate'", LinearLayout.class);
    target.moreApp = Utils.findRequiredViewAsType(source, R.id.moreApp, "field 'moreApp'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    // The target is kept in a local because the field is cleared before the views are nulled.
    SettingsActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    // After this the activity holds no view references, so its setup and event handlers must not
    // run after onDestroy.
    target.mainLayout = null;
    target.statusBar = null;
    target.toolBar = null;
    target.language = null;
    target.languageSub = null;
    target.recordQuality = null;
    target.recordQualitySub = null;
    target.rate = null;
    target.moreApp = null;
  }
}
