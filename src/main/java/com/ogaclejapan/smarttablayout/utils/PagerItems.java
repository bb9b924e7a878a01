package com.ogaclejapan.smarttablayout.utils;

import android.content.Context;

import java.util.ArrayList;

/**
 * List of pager items that keeps the context they are created with.
 */
public abstract class PagerItems<T extends PagerItem> extends ArrayList<T> {

  /**
   * The context is held for the list's whole life. The list order is the page order.
   */
  private final Context context;

  protected PagerItems(Context context) {
    this.context = context;
  }

  public Context getContext() {
    return context;
  }

}
