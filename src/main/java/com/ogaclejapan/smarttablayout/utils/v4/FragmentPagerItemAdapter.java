package com.ogaclejapan.smarttablayout.utils.v4;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.SparseArrayCompat;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

/*
 * {@link FragmentPagerAdapter} subclass for fragment pager items
 */
public class FragmentPagerItemAdapter extends FragmentPagerAdapter {

  /**
   * store the instances of fragments
   */
  private final SparseArrayCompat<WeakReference<Fragment>> holder;

  /**
   * the tab item holder
   */
  private final FragmentPagerItems pages;

  /**
   * Constructor of {@code FragmentPagerItemAdapter}.
   *
   * @param fm        {@link FragmentManager}
   * @param pagerItems {@link FragmentPagerItems}
   */
  public FragmentPagerItemAdapter(FragmentManager fm, FragmentPagerItems pagerItems) {
    // FragmentPagerAdapter keeps the fragments it made in fm and reuses them. So getItem runs only
    // when no fragment exists yet for a position.
    super(fm);
    // The list is kept by reference, not copied. Items added later change getCount, but the
    // ViewPager only sees the change after notifyDataSetChanged.
    this.pages = pagerItems;
    // The initial size comes from the item count at construction time.
    this.holder = new SparseArrayCompat<>(pagerItems.size());
  }

  /**
   * Return the Fragment associated with a specified position.
   *
   * @param position the position of the fragment
   * @return {@link Fragment}
   */
  @Override
  public Fragment getItem(int position) {
    // Each call asks the item to build a new fragment, using the context held by the item list.
    return getPagerItem(position).instantiate(pages.getContext(), position);
  }

  /**
   * Return the Fragment associated with a specified position.
   *
   * @param container the {@code ViewGroup} that contains the fragment.
   * @param position  the fragment position
   * @return {@link Fragment}
   */
  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    // This returns the fragment that already exists for this position, or one built through
    // getItem.
    Object item = super.instantiateItem(container, position);
    // Only results that are instances of Fragment are recorded, keyed by position. The WeakReference
    // keeps the record from holding the fragment alive.
    if (item instanceof Fragment) {
      // This replaces any earlier record for the same position.
      holder.put(position, new WeakReference<>((Fragment) item));
    }
    return item;
  }

  /**
   * Remove a fragment associated with this Adapter.
   *
   * @param container the {@code ViewGroup} that contains the destroyed fragment
   * @param position  the fragment position
   * @param object    tag for this fragment.
   */
  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    // The position's record is dropped before the superclass tears the page down.
    holder.remove(position);
    // The superclass detaches the fragment but keeps it in the manager, so it can be reattached
    // later.
    super.destroyItem(container, position, object);
  }

  /**
   * Return the number of views available.
   *
   * @return The number of views available
   */
  @Override
  public int getCount() {
    // The page count always follows the current size of the item list.
    return pages.size();
  }

  /**
   * This method may be called by the ViewPager to obtain a title string
   * to describe the specified page.
   *
   * @param position The position of the title requested
   * @return A title for the requested page
   */
  @Override
  public CharSequence getPageTitle(int position) {
    // A position outside the list throws IndexOutOfBoundsException from the list.
    return getPagerItem(position).getTitle();
  }

  /**
   * Return the relative width of the specified page
   *
   * @param position position of the views
   * @return Indicating relative views.
   */
  @Override
  public float getPageWidth(int position) {
    // The width comes from the item, which is 1.0f unless a width was given.
    return getPagerItem(position).getWidth();
  }

  /**
   * Get the current pager item
   *
   * @param position the position of the pager item
   * @return {@link FragmentPagerItem}
   */
  protected FragmentPagerItem getPagerItem(int position) {
    // The position indexes straight into the item list, so list order is page order.
    return pages.get(position);
  }

}
