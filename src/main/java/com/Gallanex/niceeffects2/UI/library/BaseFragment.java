/*
 * Overridable hooks for select-all, back press, selection toggling and leaving a page; the
 * defaults do nothing, and handleBackPressed returns true.
 */
package com.Gallanex.niceeffects2.UI.library;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

    public void setAllSelected(boolean selected) {
    }
    public boolean handleBackPressed() {
        return true;
    }

    public void onSelectionToggled() {

    }

    public void onPageLeft() {}

}
