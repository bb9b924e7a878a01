/*
 * Builds a single-choice dialog with one row per quality level, each naming the only format, the
 * level's label and its bitrate, and checks the stored level. A tap stores format 0 and the tapped
 * level, then closes the dialog.
 */
package com.Gallanex.niceeffects2.UI.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.Gallanex.niceeffects.R;
import com.Gallanex.niceeffects2.model.Label;
import com.Gallanex.niceeffects2.util.AppConstants;
import com.Gallanex.niceeffects2.util.Preferences;

import org.greenrobot.eventbus.EventBus;

/**
 * Lets the user pick the record format and quality level; stores both and posts Label so the
 * screens showing them redraw.
 */
public class QualityDialog extends DialogFragment {

    public static QualityDialog newInstance() {
        return new QualityDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Preferences preferences = new Preferences(getActivity());
        // Level 2 is preselected when nothing is stored, which with the table as given is the 128
        // kbps row.
        int level = preferences.getInt(Preferences.KEY_QUALITY, 2);
        String[] items = new String[AppConstants.QUALITY_BITRATES.length];
        for (int i = 0; i < items.length; i++) {
            // With the tables as given this yields four rows, e.g. index 0 reads "MP3 - " plus the
            // low label plus ": 32 kbps".
            items[i] = AppConstants.FORMAT_NAMES[0] + " - " + getString(AppConstants.QUALITY_LABELS[i])
                    + ": " + AppConstants.QUALITY_BITRATES[i] + " kbps";
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.record_quality)
                .setSingleChoiceItems(items, level, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The format is reset to 0 on every pick because MP3 is the only entry in
                        // FORMAT_EXTENSIONS.
                        preferences.putInt(Preferences.KEY_FORMAT, 0);
                        preferences.putInt(Preferences.KEY_QUALITY, which);
                        EventBus.getDefault().post(new Label());
                        dismiss();
                    }
                })
                .create();
    }
}
