package com.ogaclejapan.smarttablayout.a.a;

import android.support.v4.app.h;
import android.support.v4.app.m;
import android.support.v4.app.p;
import android.support.v4.f.n;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

/*
 * {@link p} subclass for fragment pager items
 */
public class b extends p {

  /**
   * store the instances of fragments
   */
  private final n<WeakReference<h>> b;

  /**
   * the tab item holder
   */
  private final c a;

  /**
   * Constructor of {@code b}.
   *
   * @param fm        {@link m}
   * @param pagerItems {@link c}
   */
  public b(m fm, c pagerItems) {
    super(fm);
    this.a = pagerItems;
    // The initial size comes from the item count at construction time.
    this.b = new n<>(pagerItems.size());
  }

  /**
   * Return the Fragment associated with a specified position.
   *
   * @param position the position of the fragment
   * @return {@link h}
   */
  @Override
  public h a(int position) {
    // Each call asks the item to build a new fragment, using the context held by the item list.
    return e(position).a(a.a(), position);
  }

  /**
   * Return the Fragment associated with a specified position.
   *
   * @param container the {@code ViewGroup} that contains the fragment.
   * @param position  the fragment position
   * @return {@link h}
   */
  @Override
  public Object a(ViewGroup container, int position) {
    Object obj = super.a(container, position);
    // Only results that are instances of h are recorded, keyed by position. The WeakReference
    // keeps the record from holding the fragment alive.
    if (obj instanceof h) {
      b.b(position, new WeakReference<>((h) obj));
    }
    return obj;
  }

  /**
   * Remove a fragment associated with this Adapter.
   *
   * @param container the {@code ViewGroup} that contains the destroyed fragment
   * @param position  the fragment position
   * @param object    tag for this fragment.
   */
  @Override
  public void a(ViewGroup container, int position, Object object) {
    // The position's record is dropped before the superclass tears the page down.
    b.c(position);
    super.a(container, position, object);
  }

  /**
   * Return the number of views available.
   *
   * @return The number of views available
   */
  @Override
  public int b() {
    // The page count always follows the current size of the item list.
    return a.size();
  }

  /**
   * This method may be called by the ViewPager to obtain a title string
   * to describe the specified page.
   *
   * @param position The position of the title requested
   * @return A title for the requested page
   */
  @Override
  public CharSequence c(int position) {
    return e(position).a();
  }

  /**
   * Return the relative width of the specified page
   *
   * @param position position of the views
   * @return Indicating relative views.
   */
  @Override
  public float d(int position) {
    return super.d(position);
  }

  /**
   * Get the current pager item
   *
   * @param position the position of the pager item
   * @return {@link FragmentPagerItem}
   */
  protected FragmentPagerItem e(int position) {
    // The position indexes straight into the item list, so list order is page order.
    return a.get(position);
  }

}
