package com.ogaclejapan.smarttablayout.a.a;

import android.content.Context;
import android.support.v4.app.h;

/**
 * List that contains {@link FragmentPagerItem}s.
 */
public class c extends com.ogaclejapan.smarttablayout.a.b<FragmentPagerItem> {

  /**
   * Constructor of {@code c}
   *
   * @param context the Application context
   */
  public c(Context context) {
    // The context is held by the base list. It is later used to resolve title resources and to
    // create fragments.
    super(context);
  }

  /**
   * Static factory method to create {@code c.a_2}.
   *
   * @param context Context
   * @return the {@code c.a_2}
   */
  public static a_2 a(Context context) {
    // Each call starts a builder over a new, empty list.
    return new a_2(context);
  }

  /**
   * The class {@code c.a_2} is designed for
   * creating {@code c}.
   */
  public static class a_2 {

    /**
     * the tab item holder
     */
    private final c a;

    /**
     * Constructor of {@code c.a_2}
     *
     * @param context {@link FragmentPagerItem} create context
     */
    public a_2(Context context) {
      // A builder owns exactly one list for its whole life.
      a = new c(context);
    }

    /**
     * Add new fragment pager item by param.
     * It's just a convenience method for {@code a(FragmentPagerItem.a(*))}
     *
     * @param titleRes the tab title resource id for this pager
     * @param clazz    {@link h}.class. Your fragment must have
     *                 public empty constructor.
     * @return {@code c.a_2}
     * @see #a(FragmentPagerItem)
     */
    public a_2 a(int titleRes, Class<? extends h> clazz) {
      // The title string is resolved now, when the item is added. The item gets width 1.0f and an
      // empty bundle.
      return a(FragmentPagerItem.a(a.a().getString(titleRes), clazz));
    }

    /**
     * Add a fragment pager item
     *
     * @param item {@link FragmentPagerItem}
     * @return {@code c.a_2}
     */
    public a_2 a(FragmentPagerItem item) {
      // Items are appended in call order, and that order becomes the page order.
      a.add(item);
      return this;
    }

    /**
     * Create a {@code c}
     *
     * @return {@link c}
     */
    public c a() {
      // The same instance is returned on every call. Adding items afterwards changes a list that
      // was already returned.
      return a;
    }

  }

}
