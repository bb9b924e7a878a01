package com.ogaclejapan.smarttablayout.utils.v4;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * List that contains {@link FragmentPagerItem}s.
 */
public class FragmentPagerItems extends com.ogaclejapan.smarttablayout.utils.PagerItems<FragmentPagerItem> {

  /**
   * Constructor of {@code FragmentPagerItems}
   *
   * @param context the Application context
   */
  public FragmentPagerItems(Context context) {
    // The context is held by the base list. It is later used to resolve title resources and to
    // create fragments.
    super(context);
  }

  /**
   * Static factory method to create {@code FragmentPagerItems.Creator}.
   *
   * @param context Context
   * @return the {@code FragmentPagerItems.Creator}
   */
  public static Creator with(Context context) {
    // Each call starts a builder over a new, empty list.
    return new Creator(context);
  }

  /**
   * The class {@code FragmentPagerItems.Creator} is designed for
   * creating {@code FragmentPagerItems}.
   */
  public static class Creator {

    /**
     * the tab item holder
     */
    private final FragmentPagerItems items;

    /**
     * Constructor of {@code FragmentPagerItems.Creator}
     *
     * @param context {@link FragmentPagerItem} create context
     */
    public Creator(Context context) {
      // A builder owns exactly one list for its whole life.
      items = new FragmentPagerItems(context);
    }

    /**
     * Add new fragment pager item by param.
     * It's just a convenience method for {@code add(FragmentPagerItem.of(*))}
     *
     * @param titleRes the tab title resource id for this pager
     * @param clazz    {@link Fragment}.class. Your fragment must have
     *                 public empty constructor.
     * @return {@code FragmentPagerItems.Creator}
     * @see #add(FragmentPagerItem)
     */
    public Creator add(int titleRes, Class<? extends Fragment> clazz) {
      // The title string is resolved now, when the item is added. The item gets width 1.0f and an
      // empty bundle.
      return add(FragmentPagerItem.of(items.getContext().getString(titleRes), clazz));
    }

    /**
     * Add a fragment pager item
     *
     * @param item {@link FragmentPagerItem}
     * @return {@code FragmentPagerItems.Creator}
     */
    public Creator add(FragmentPagerItem item) {
      // Items are appended in call order, and that order becomes the page order.
      items.add(item);
      // The same builder is returned so add calls can be chained.
      return this;
    }

    /**
     * Create a {@code FragmentPagerItems}
     *
     * @return {@link FragmentPagerItems}
     */
    public FragmentPagerItems create() {
      // The same instance is returned on every call. Adding items afterwards changes a list that
      // was already returned.
      return items;
    }

  }

}
