/*
 * Looks up sixteen views by ID under a source view and stores each one in a field of a
 * MyStudioActivity. The constructor then clears those same fields when unbind is called. All
 * lookups happen at once in the constructor, so one missing or wrongly typed view makes
 * construction fail. Unbind may be called only once: it drops the target, and a second call
 * throws.
 */
package com.Gallanex.niceeffects2.UI.activity;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatCheckBox;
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
import com.ogaclejapan.smarttablayout.SmartTabLayout;

public class MyStudioActivity_ViewBinding implements Unbinder {
  /**
   * Set only between construction and unbind. A null value here marks the bindings as already
   * cleared.
   */
  private MyStudioActivity target;

  /**
   * findRequiredViewAsType throws if the ID is not found under source or if the view cannot be
   * cast to the given class. The quoted field description is used in that error message.
   */
  public MyStudioActivity_ViewBinding(MyStudioActivity target, View source) {
    this.target = target;

    target.mainLayout = Utils.findRequiredViewAsType(source, R.id.mainLayout, "field 'mainLayout'", LinearLayout.class);
    target.statusBar = Utils.findRequiredViewAsType(source, R.id.statusBar, "field 'statusBar'", FrameLayout.class);
    target.toolBar = Utils.findRequiredViewAsType(source, R.id.toolBar, "field 'toolBar'", Toolbar.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    target.smartTabLayout = Utils.findRequiredViewAsType(source, R.id.smartTabLayout, "field 'smartTabLayout'", SmartTabLayout.class);
    target.miniBoxLayout = Utils.findRequiredViewAsType(source, R.id.miniBoxLayout, "field 'miniBoxLayout'", LinearLayout.class);
    target.playingTime = Utils.findRequiredViewAsType(source, R.id.playingTime, "field 'playingTime'", TextView.class);
    target.totalTime = Utils.findRequiredViewAsType(source, R.id.totalTime, "field 'totalTime'", TextView.class);
    target.playingSeekBar = Utils.findRequiredViewAsType(source, R.id.playingSeekBar, "field 'playingSeekBar'", SeekBar.class);
    target.trackTitle = Utils.findRequiredViewAsType(source, R.id.trackTitle, "field 'trackTitle'", TextView.class);
    target.playNextButton = Utils.findRequiredViewAsType(source, R.id.playNextButton, "field 'playNextButton'", ImageView.class);
    target.toggleButton = Utils.findRequiredViewAsType(source, R.id.toggleButton, "field 'toggleButton'", ImageView.class);
    target.playBackButton = Utils.findRequiredViewAsType(source, R.id.playBackButton, "field 'playBackButton'", ImageView.class);
    target.toolBarMulti = Utils.findRequiredViewAsType(source, R.id.toolBarMulti, "field 'toolBarMulti'", Toolbar.class);
    target.selectAllCheckBox = Utils.findRequiredViewAsType(source, R.id.selectAllCheckBox, "field 'selectAllCheckBox'", AppCompatCheckBox.class);
    target.selectNumberText = Utils.findRequiredViewAsType(source, R.id.selectNumberText, "field 'selectNumberText'", TextView.class);
  }

  @Override
  public void unbind() {
    // The target is copied to a local and the field is nulled before the views are cleared. This
    // makes any repeated unbind call fail fast instead of clearing the fields twice.
    MyStudioActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each field set in the constructor is nulled here, so the activity no longer references the
    // view tree. A field added above must also be cleared here.
    target.mainLayout = null;
    target.statusBar = null;
    target.toolBar = null;
    target.viewPager = null;
    target.smartTabLayout = null;
    target.miniBoxLayout = null;
    target.playingTime = null;
    target.totalTime = null;
    target.playingSeekBar = null;
    target.trackTitle = null;
    target.playNextButton = null;
    target.toggleButton = null;
    target.playBackButton = null;
    target.toolBarMulti = null;
    target.selectAllCheckBox = null;
    target.selectNumberText = null;
  }
}
