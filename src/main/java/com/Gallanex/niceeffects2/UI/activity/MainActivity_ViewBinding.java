/*
 * Binds MainActivity's view fields to the views with matching IDs inside a source view, and nulls
 * them again on unbind. Each instance serves one activity for one binding.
 */
package com.Gallanex.niceeffects2.UI.activity;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.Gallanex.niceeffects.R;

public class MainActivity_ViewBinding implements Unbinder {
    private MainActivity target;

    /**
     * Each lookup requires a view of the given ID and class. The quoted field name is used in the
     * error that Utils raises when the view is missing or of another type. The first failing
     * lookup stops the rest.
     */
    public MainActivity_ViewBinding(MainActivity target, View source) {
        this.target = target;

        target.mainLayout = Utils.findRequiredViewAsType(source, R.id.mainLayout, "field 'mainLayout'", LinearLayout.class);
        target.statusBar = Utils.findRequiredViewAsType(source, R.id.statusBar, "field 'statusBar'", FrameLayout.class);
        target.toolBar = Utils.findRequiredViewAsType(source, R.id.toolBar, "field 'toolBar'", Toolbar.class);
        target.recordButton = Utils.findRequiredViewAsType(source, R.id.recordButton, "field 'recordButton'", LinearLayout.class);
        target.audioPickerButton = Utils.findRequiredViewAsType(source, R.id.audioPickerButton, "field 'audioPickerButton'", LinearLayout.class);
        target.myStudioButton = Utils.findRequiredViewAsType(source, R.id.myStudioButton, "field 'myStudioButton'", LinearLayout.class);
        target.settingButton = Utils.findRequiredViewAsType(source, R.id.settingButton, "field 'settingButton'", LinearLayout.class);
        target.rate = Utils.findRequiredViewAsType(source, R.id.rate, "field 'rate'", CardView.class);
        target.moreApp = Utils.findRequiredViewAsType(source, R.id.moreApp, "field 'moreApp'", CardView.class);
        target.privacyPolicy = Utils.findRequiredViewAsType(source, R.id.privacyPolicy, "field 'privacyPolicy'", CardView.class);
        target.share = Utils.findRequiredViewAsType(source, R.id.share, "field 'share'", CardView.class);
        target.adBannerContainer = Utils.findRequiredViewAsType(source, R.id.adBannerContainer, "field 'adBannerContainer'", LinearLayout.class);
        target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawerLayout, "field 'drawerLayout'", DrawerLayout.class);
    }

    @Override
    public void unbind() {
        MainActivity target = this.target;
        // A second unbind throws, because target is nulled on the first call before the fields are
        // cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling every field drops the activity's references to its views; the activity must not
        // touch them after unbind.
        target.mainLayout = null;
        target.statusBar = null;
        target.toolBar = null;
        target.recordButton = null;
        target.audioPickerButton = null;
        target.myStudioButton = null;
        target.settingButton = null;
        target.rate = null;
        target.moreApp = null;
        target.privacyPolicy = null;
        target.share = null;
        target.adBannerContainer = null;
        target.drawerLayout = null;
    }
}
