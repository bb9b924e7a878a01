/*
 * Copies the five views of AudioPickerActivity's layout into its annotated fields and clears them
 * again on unbind. Each instance serves one binding, and unbind may run only once.
 */
package com.Gallanex.niceeffects2.UI.activity;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.Gallanex.niceeffects.R;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

public class AudioPickerActivity_ViewBinding implements Unbinder {
  private AudioPickerActivity target;

  /**
   * Each lookup throws if the view is missing or has another type; the quoted field name is used
   * in that error message.
   */
  public AudioPickerActivity_ViewBinding(AudioPickerActivity target, View source) {
    this.target = target;

    target.mainLayout = Utils.findRequiredViewAsType(source, R.id.mainLayout, "field 'mainLayout'", LinearLayout.class);
    target.statusBar = Utils.findRequiredViewAsType(source, R.id.statusBar, "field 'statusBar'", FrameLayout.class);
    target.toolBar = Utils.findRequiredViewAsType(source, R.id.toolBar, "field 'toolBar'", Toolbar.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    target.smartTabLayout = Utils.findRequiredViewAsType(source, R.id.smartTabLayout, "field 'smartTabLayout'", SmartTabLayout.class);
  }

  @Override
  public void unbind() {
    AudioPickerActivity target = this.target;
    // A second unbind throws instead of doing nothing; target is cleared first so the fields below
    // are nulled just once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mainLayout = null;
    target.statusBar = null;
    target.toolBar = null;
    target.viewPager = null;
    target.smartTabLayout = null;
  }
}
