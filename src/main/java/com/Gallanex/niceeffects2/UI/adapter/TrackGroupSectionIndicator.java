/*
 * Shows only the first character of each section title in a fast-scroll section indicator from the
 * recyclerviewfastscroller library.
 */
package com.Gallanex.niceeffects2.UI.adapter;

import android.content.Context;
import android.util.AttributeSet;

public class TrackGroupSectionIndicator extends xyz.danoz.recyclerviewfastscroller.sectionindicator.title.SectionTitleIndicator<String> {
  public TrackGroupSectionIndicator(Context context) {
    super(context);
  }

  public TrackGroupSectionIndicator(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public TrackGroupSectionIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  public void setSection(String section) {
    // Null or empty sections become a single space, so charAt(0) has a character to read.
    if (section == null || section.equalsIgnoreCase("")) {
      section = " ";
    }

    this.setTitleText("" + section.charAt(0));
  }
}
