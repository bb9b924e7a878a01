package com.ogaclejapan.smarttablayout.utils.v4;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/*
 * Fragment pager item data record class
 *      <p>
 *         The item must have a tab title and fragment class information.
 *         item creation is simple with static factory methods.
 *      </p>
 */
public class FragmentPagerItem extends com.ogaclejapan.smarttablayout.utils.PagerItem {

  /**
   * fragment class name
   */
  private final String className;

  /**
   * fragment arguments
   */
  private final Bundle args;

  /**
   * Constructor of {@code FragmentPagerItem}.
   *
   * @param title     the tab title for this pager
   * @param width     the tab width for this pager
   * @param className the name of the fragment's class associated with this pager
   * @param args      optional arguments to supply to the fragment when this pager
   */
  protected FragmentPagerItem(CharSequence title, float width, String className, Bundle args) {
    super(title, width);
    this.className = className;
    this.args = args != null ? args : new Bundle();
  }

  /**
   * Static factory method to create {@code FragmentPagerItem}.
   *
   * @param title  the tab title for this pager
   * @param width  the tab width for this pager
   * @param clazz  {@link Fragment}.class. Your fragment must have
   *               public empty constructor.
   * @param bundle optional arguments to supply to the fragment when this
   *               pager
   * @return {@code FragmentPagerItem}
   */
  public static FragmentPagerItem of(CharSequence title, float width,
      Class<? extends Fragment> clazz, Bundle bundle) {
    // Only the class name is kept, not the Class object. The fragment is built from that name
    // later, which is why it needs a public empty constructor.
    return new FragmentPagerItem(title, width, clazz.getName(), bundle);
  }

  /**
   * Static factory method to create {@code FragmentPagerItem}.
   *
   * @param title the tab title for this pager
   * @param width the tab width for this pager
   * @param clazz {@link Fragment}.class. Your fragment must have
   *              public empty constructor.
   * @return {@code FragmentPagerItem}
   */
  public static FragmentPagerItem of(CharSequence title, float width,
      Class<? extends Fragment> clazz) {
    // An empty Bundle is supplied so that instantiate(Context, int) always has a bundle to write the
    // position into; the constructor does the same for a null bundle.
    return of(title, width, clazz, new Bundle());
  }

  /**
   * Static factory method to create {@code FragmentPagerItem}.
   *
   * @param title the tab title for this pager
   * @param clazz {@link Fragment}.class. Your fragment must have
   *              public empty constructor.
   * @return {@code FragmentPagerItem}
   */
  public static FragmentPagerItem of(CharSequence title, Class<? extends Fragment> clazz) {
    // The default relative width is 1.0f.
    return of(title, 1.0f, clazz);
  }

  /**
   * Stores the page position in the fragment arguments.
   */
  static void setPosition(Bundle bundle, int position) {
    // Readers must use this exact key. Any earlier value under the same key is overwritten.
    bundle.putInt("FragmentPagerItem:Position", position);
  }

  /**
   * Create the flagment associated with this pager.
   *
   * @param context Application context
   * @param position the fragment position
   * @return {@link Fragment}
   */
  public Fragment instantiate(Context context, int position) {
    // The item's own bundle is changed in place, so a bundle the caller supplied also gets the
    // position key. The value comes from the most recent call.
    setPosition(args, position);
    return Fragment.instantiate(context, className, args);
  }

}
