/*
 * Shows a privacy policy screen. Before the activity is created, it forces the app's resource
 * locale to the language saved in Preferences or, if none is saved, to the device's system locale.
 * It then inflates the layout, binds views with ButterKnife, and sets up a white-titled toolbar
 * whose navigation button acts as Back. onDestroy releases the bound views through the Unbinder
 * that bind returned.
 */
package com.Gallanex.niceeffects2.UI.activity;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.os.ConfigurationCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.Gallanex.niceeffects.R;
import com.Gallanex.niceeffects2.util.Preferences;

import java.util.Locale;

public class PrivacyPolicyActivity extends AppCompatActivity {

    @BindView(R.id.mainLayout)
    protected LinearLayout mainLayout;
    @BindView(R.id.statusBar)
    protected FrameLayout statusBar;
    @BindView(R.id.toolBar)
    protected Toolbar toolBar;

    /**
     * Assigned by ButterKnife.bind in onCreate. It stays null if onCreate stops before binding,
     * which is why onDestroy checks it.
     */
    private Unbinder unbinder;

    private void applyStoredLocale() {
        Preferences preferences = new Preferences(this);
        String languageStored = preferences.getString(Preferences.KEY_LANGUAGE, null);
        // A null or empty stored value means no language was chosen, so the device locale is
        // followed instead.
        if (languageStored == null || languageStored.equals("")) {
            // Resources.getSystem carries the device configuration, while getResources carries
            // this app's possibly overridden one. Comparing the two shows whether the app differs
            // from the phone's language.
            Locale phoneLocale = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
            Locale appLocale = getResources().getConfiguration().locale;
            if (phoneLocale != null && appLocale != null) {
                // The two locales are compared by toString ignoring case, so "en_US" and "en_us"
                // count as equal and nothing is updated.
                if (!phoneLocale.toString().equalsIgnoreCase(appLocale.toString())) {
                    Resources res = getResources();
                    DisplayMetrics dm = res.getDisplayMetrics();
                    android.content.res.Configuration conf = res.getConfiguration();
                    conf.setLocale(phoneLocale);
                    res.updateConfiguration(conf, dm);
                }
            }
        } else {
            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            android.content.res.Configuration conf = res.getConfiguration();
            if (languageStored.contains("-")) {
                // The language is the text before the first dash, and the country starts two
                // characters after it, so the character right after the dash is skipped. For
                // example, "ab-xCD" gives language "ab" and country "CD".
                String language = languageStored.substring(0, languageStored.indexOf("-"));
                String country = languageStored.substring(languageStored.indexOf("-") + 2);
                conf.setLocale(new Locale(language, country));
            } else {
                // Without a dash, the whole value is lowercased and used as a language with no
                // country, so "FR" becomes "fr".
                conf.setLocale(new Locale(languageStored.toLowerCase()));
            }
            // updateConfiguration changes the activity's Resources, so strings and layouts loaded
            // afterwards use this locale.
            res.updateConfiguration(conf, dm);
        }
    }

    private void initViews() {

    }

    private void setupToolbar() {
        // The toolbar is made the action bar first so that the following setTitle call applies to
        // it.
        setSupportActionBar(toolBar);
        setTitle(R.string.privacy_policy);
        toolBar.setTitleTextColor(Color.WHITE);
    }

    private void setupNavigation() {
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen the same way the system Back button would.
                onBackPressed();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView so the inflated layout and its strings
        // already use the chosen locale.
        applyStoredLocale();
        // Window features must be requested before content is set, which is why this comes before
        // setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);//Remove title bar
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams
                .FLAG_TRANSLUCENT_STATUS);

        setContentView(R.layout.activity_privacy_policy);

        // Binding needs the inflated layout, so it follows setContentView. setupToolbar and
        // setupNavigation depend on toolBar being bound here.
        unbinder = ButterKnife.bind(this);

        initViews();
        setupToolbar();
        setupNavigation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check skips unbinding when onCreate never reached bind.
        if (unbinder != null)
            unbinder.unbind();
    }
}
