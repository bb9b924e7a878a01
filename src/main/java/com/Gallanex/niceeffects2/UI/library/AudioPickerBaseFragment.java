/*
 * Base for picker fragments with two modes: in mode 0, back and confirm defer to the host
 * AudioPickerActivity; in mode 1, back pops the child back stack and confirm shows the filter text
 * as the title.
 */
package com.Gallanex.niceeffects2.UI.library;

import android.support.v4.app.Fragment;

import com.Gallanex.niceeffects2.UI.activity.AudioPickerActivity;

public class AudioPickerBaseFragment extends Fragment {

    public AudioPickerActivity getPickerActivity() {
        return (AudioPickerActivity) getActivity();
    }

    int mode = 0;
    String filter = "";
    /**
     * A mode 1 back press drops to mode 0 before popping, so the next back press reaches the
     * activity's default handler.
     */
    public void goBack() {
        if (getPickerActivity() == null) return;
        if (mode == 0) {
            getPickerActivity().defaultBackPressed();
        } else if (mode == 1) {
            mode = 0;
            getPickerActivity().resetTitle();
            this.getChildFragmentManager().popBackStack();
        }
    }

    public void confirmSelection() {
        if (getPickerActivity() == null) return;
        if (mode == 0) {
            getPickerActivity().resetTitle();
        } else {
            getPickerActivity().setToolbarTitle(filter);
        }
    }
}
