package com.ogaclejapan.smarttablayout.utils;

/**
 * Base of a pager item: the tab title and the tab width.
 */
public abstract class PagerItem {

  /**
   * Both values are fixed at construction. Width is the relative page width the adapter reports,
   * and 1.0f is a full page.
   */
  private final CharSequence title;
  private final float width;

  protected PagerItem(CharSequence title, float width) {
    this.title = title;
    this.width = width;
  }

  public CharSequence getTitle() {
    return title;
  }

  public float getWidth() {
    return width;
  }

}
