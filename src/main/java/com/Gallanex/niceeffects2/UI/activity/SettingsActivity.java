/*
 * Settings screen for language and recording quality. onCreate applies the stored language to the
 * resources before the layout is inflated, then binds the views, fills the two subtitles from
 * Preferences, wires the click handlers and registers on the default EventBus. Choosing a language
 * stores its code and recreates the activity, so applySavedLocale runs again with the new value.
 * Any Label event posted on the bus re-reads format and quality and refreshes their subtitle. The
 * EventBus registration and the view binding from onCreate are both released in onDestroy.
 */
package com.Gallanex.niceeffects2.UI.activity;

import static com.Gallanex.niceeffects2.util.AppConstants.FORMAT_NAMES;
import static com.Gallanex.niceeffects2.util.AppConstants.LANGUAGE_CODES;
import static com.Gallanex.niceeffects2.util.AppConstants.LANGUAGE_NAMES;
import static com.Gallanex.niceeffects2.util.AppConstants.QUALITY_BITRATES;
import static com.Gallanex.niceeffects2.util.AppConstants.QUALITY_LABELS;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.os.ConfigurationCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.Gallanex.niceeffects.R;
import com.Gallanex.niceeffects2.UI.dialog.QualityDialog;
import com.Gallanex.niceeffects2.model.Label;
import com.Gallanex.niceeffects2.util.Preferences;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingsActivity extends AppCompatActivity {
  /**
   * Set by ButterKnife.bind in onCreate; stays null if onCreate fails before binding, which is why
   * onDestroy checks it.
   */
  private Unbinder unbinder;

  /**
   * These fields are filled by SettingsActivity_ViewBinding and set back to null on unbind, so
   * they are usable only between binding in onCreate and onDestroy.
   */
  @BindView(R.id.mainLayout) protected LinearLayout mainLayout;
  @BindView(R.id.statusBar) protected FrameLayout statusBar;
  @BindView(R.id.toolBar) protected Toolbar toolBar;
  @BindView(R.id.language) protected LinearLayout language;
  @BindView(R.id.languageSub) protected TextView languageSub;
  @BindView(R.id.recordQuality) protected LinearLayout recordQuality;
  @BindView(R.id.recordQualitySub) protected TextView recordQualitySub;
  @BindView(R.id.rate) protected LinearLayout rate;
  @BindView(R.id.moreApp) protected LinearLayout moreApp;
  

  /**
   * Apply saved locale from preferences before anything else renders.
   * Falls back to the system locale when no language is saved.
   */
  private void applySavedLocale() {
    Preferences prefs = new Preferences(this);
    String savedCode = prefs.getString(Preferences.KEY_LANGUAGE, null);
    if (savedCode == null || savedCode.equals("")) {
      // With no saved code, the first system locale is reapplied only when it differs from the
      // current resources locale; this restores the device language after an earlier saved choice
      // is cleared.
      Locale systemLocale = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
      Locale currentLocale = getResources().getConfiguration().locale;
      if (systemLocale != null && currentLocale != null
              && !systemLocale.toString().equalsIgnoreCase(currentLocale.toString())) {
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration cfg = res.getConfiguration();
        cfg.setLocale(systemLocale);
        res.updateConfiguration(cfg, dm);
      }
      return;
    }
    Resources res = getResources();
    DisplayMetrics dm = res.getDisplayMetrics();
    Configuration cfg = res.getConfiguration();
    // A hyphenated code is split into language and country, and the country starts two characters
    // after the hyphen. For example "pt-rBR" gives language "pt" and country "BR". The language
    // part is not lowercased here.
    if (savedCode.contains("-")) {
      String lang = savedCode.substring(0, savedCode.indexOf("-"));
      String country = savedCode.substring(savedCode.indexOf("-") + 2);
      cfg.setLocale(new Locale(lang, country));
    } else {
      // A plain code is lowercased before use, so "EN" becomes the locale "en".
      cfg.setLocale(new Locale(savedCode.toLowerCase()));
    }
    // The change is written to this activity's Resources configuration in place, so string lookups
    // made afterwards use the new locale.
    res.updateConfiguration(cfg, dm);
  }

  private void placeholder(){
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The locale is applied before super.onCreate and setContentView, so the inflated layout and
    // title already use the chosen language.
    applySavedLocale();
    // requestWindowFeature has to come before any content is set, so it also runs ahead of
    // setContentView.
    super.requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(savedInstanceState);

    // Translucent status flag lets the window draw behind the system status bar.
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

    setContentView(R.layout.activity_settings);
    unbinder = ButterKnife.bind(this);

    placeholder();
    setupViews();
    setupListeners();
    // Registration comes after binding and setup because onQualityChange writes to
    // recordQualitySub.
    EventBus.getDefault().register(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Unregistering here pairs with the registration in onCreate and stops Label events from
    // reaching a destroyed activity.
    EventBus.getDefault().unregister(this);
    if (unbinder != null) unbinder.unbind();
  }

  private void setupViews() {
    setSupportActionBar(toolBar);
    setTitle(R.string.settings);
    toolBar.setTitleTextColor(Color.WHITE);

    // Language current shown
    Preferences prefs = new Preferences(this);
    String currentCode = prefs.getString(Preferences.KEY_LANGUAGE, null);
    // Index 0 of LANGUAGE_NAMES is the device-default entry, so LANGUAGE_CODES[i] is shown as
    // LANGUAGE_NAMES[i + 1]. A saved code missing from LANGUAGE_CODES keeps index 0.
    int selectedIndex = 0; // default: device default
    if (currentCode != null && !currentCode.equals("")) {
      for (int i = 0; i < LANGUAGE_CODES.length; i++) {
        if (currentCode.equals(LANGUAGE_CODES[i])) {
          selectedIndex = i + 1;
          break;
        }
      }
    }
    languageSub.setText(LANGUAGE_NAMES[selectedIndex]);

    // Record quality sub showing audio quality
    updateRecordQualityText();
  }

  private void updateRecordQualityText() {
    Preferences prefs = new Preferences(this);
    // An out-of-range stored format is written back as 0, so later reads also see a valid index.
    int formatId = prefs.getInt(Preferences.KEY_FORMAT, 0);
    if (formatId < 0 || formatId >= FORMAT_NAMES.length) {
      prefs.putInt(Preferences.KEY_FORMAT, 0);
      formatId = 0;
    }
    // Quality defaults to level 2 and is reset to 2 when outside QUALITY_BITRATES, which also
    // guards the QUALITY_LABELS lookup with the same index.
    int qualityLevel = prefs.getInt(Preferences.KEY_QUALITY, 2);
    if (qualityLevel < 0 || qualityLevel >= QUALITY_BITRATES.length) {
      prefs.putInt(Preferences.KEY_QUALITY, 2);
      qualityLevel = 2;
    }
    // Builds text such as "<format> - <quality label>: 128" from the stored format index and
    // quality level.
    recordQualitySub.setText(FORMAT_NAMES[formatId] + " - " + getString(QUALITY_LABELS[qualityLevel]) + ": " + QUALITY_BITRATES[qualityLevel]);
  }

  private void setupListeners() {
    toolBar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });


    language.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showLanguageDialog();
      }
    });

    recordQuality.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        QualityDialog.newInstance().show(getSupportFragmentManager(), "mydialog");
      }
    });

    rate.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String appPackageName = getPackageName();
        Uri marketUri = Uri.parse("market://details?id=" + appPackageName);
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
        // NO_HISTORY keeps the store screen out of the back stack, and NEW_DOCUMENT together with
        // MULTIPLE_TASK opens it as its own task entry each time.
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
            Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
          startActivity(marketIntent);
        } catch (ActivityNotFoundException e) {
          startActivity(new Intent(Intent.ACTION_VIEW,
              Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }
      }
    });

    moreApp.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // This uses the same store-app-then-web fallback as the rate link, here for the
        // developer's page.
        try {
          startActivity(new Intent("android.intent.action.VIEW",
              Uri.parse("market://dev?id=" + "YOUR_DEVELOPER_ID")));
        } catch (ActivityNotFoundException e) {
          startActivity(new Intent("android.intent.action.VIEW",
              Uri.parse("https://play.google.com/store/apps/dev?id="
                  + "YOUR_DEVELOPER_ID")));
        }
      }
    });
  }

  private void showLanguageDialog() {
    Preferences prefs = new Preferences(this);
    String currentCode = prefs.getString(Preferences.KEY_LANGUAGE, null);
    // This uses the same code-to-index mapping as setupViews, so the dialog preselects the entry
    // shown as the current language.
    int selectedIndex = 0;
    if (currentCode != null && !currentCode.equals("")) {
      for (int i = 0; i < LANGUAGE_CODES.length; i++) {
        if (currentCode.equals(LANGUAGE_CODES[i])) {
          selectedIndex = i + 1;
          break;
        }
      }
    }

    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle("Select language");
    builder.setSingleChoiceItems(LANGUAGE_NAMES, selectedIndex, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // Row 0 stores null, which makes applySavedLocale fall back to the system locale. Row n
        // stores LANGUAGE_CODES[n − 1].
        if (which == 0) {
          new Preferences(SettingsActivity.this).putString(Preferences.KEY_LANGUAGE, null);
        } else {
          new Preferences(SettingsActivity.this).putString(Preferences.KEY_LANGUAGE, LANGUAGE_CODES[which - 1]);
        }
        dialog.dismiss();
        // recreate() is posted 200 ms later on this thread's looper, after the dialog is
        // dismissed; the new instance rereads the saved code in its onCreate.
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            recreate();
          }
        }, 200);
      }
    }).setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {}
    }).setCancelable(true).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {}
    });
    AlertDialog dialog = builder.create();
    // Tapping outside or pressing Cancel closes the dialog without touching the stored language.
    dialog.setCanceledOnTouchOutside(true);
    dialog.show();
  }

  /**
   * The handler runs on the main thread because it updates a TextView. Any Label posted to the
   * default bus triggers it, and the event's contents are ignored.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onQualityChange(Label event) {
    updateRecordQualityText();
  }
}
