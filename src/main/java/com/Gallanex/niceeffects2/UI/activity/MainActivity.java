/*
 * Runs the app's home screen. Before the window is built it applies a stored or system locale. It
 * then binds views, wires the navigation drawer, reloads the music library in the background, sets
 * up a banner and an interstitial ad, and attaches click handlers that open other activities, the
 * store listing or a share chooser. The language code read in applyLocale stays in a field, so
 * onResume can compare it with the stored preference and recreate the activity when it changed.
 * onCreate calls MobileAds.initialize before either ad is created.
 */
package com.Gallanex.niceeffects2.UI.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.os.ConfigurationCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.Gallanex.niceeffects.R;
import com.Gallanex.niceeffects2.util.MusicLibrary;
import com.Gallanex.niceeffects2.util.Preferences;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.Locale;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

public class MainActivity extends AppCompatActivity {

    private Unbinder unbinder;

    /**
     * Set only by the banner's load callback; until then attachBannerAd will not move the view.
     */
    private boolean bannerLoaded;
    /**
     * Created in loadInterstitialAd from onCreate; onBackPressed dereferences it without a null
     * check, so it must exist before any back press.
     */
    private InterstitialAd interstitialAd;
    private boolean interstitialRequested;
    /**
     * Set by the load-failure callback and reset to false before each new request.
     */
    private boolean interstitialFailed;
    private AdView bannerAd;

    @BindView(R.id.mainLayout)
    protected LinearLayout mainLayout;

    @BindView(R.id.statusBar)
    protected FrameLayout statusBar;

    @BindView(R.id.toolBar)
    protected Toolbar toolBar;

    @BindView(R.id.recordButton)
    protected LinearLayout recordButton;

    @BindView(R.id.audioPickerButton)
    protected LinearLayout audioPickerButton;

    @BindView(R.id.myStudioButton)
    protected LinearLayout myStudioButton;

    @BindView(R.id.settingButton)
    protected LinearLayout settingButton;

    @BindView(R.id.rate)
    protected CardView rate;

    @BindView(R.id.moreApp)
    protected CardView moreApp;

    @BindView(R.id.privacyPolicy)
    protected CardView privacyPolicy;

    @BindView(R.id.share)
    protected CardView share;

    @BindView(R.id.adBannerContainer)
    protected LinearLayout adBannerContainer;

    @BindView(R.id.drawerLayout)
    protected DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Holds the preference value that applyLocale applied, so onResume can detect a later change;
     * empty when the system locale is followed.
     */
    private String languageCode = "";

    /**
     * Creates the interstitial with a listener that records failures and requests a fresh ad after
     * each close, then issues the first request.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_ID");
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                interstitialFailed = true;
            }

            @Override
            public void onAdClosed() {
                reloadInterstitial();
            }
        });
        reloadInterstitial();
    }

    /**
     * Moves the loaded banner into adBannerContainer. Returns with no change when there is no
     * banner, it has not loaded, or it already sits in the container. The parent is cast to
     * LinearLayout, so any other parent type would throw here.
     */
    private void attachBannerAd() {
        if (bannerAd == null) return;
        if (!bannerLoaded) return;
        LinearLayout currentParent = (LinearLayout) bannerAd.getParent();
        if (currentParent != null && currentParent.equals(adBannerContainer)) {
            return;
        }
        if (currentParent != null) {
            // A view can have only one parent, and addView throws if the banner is still attached
            // elsewhere.
            currentParent.removeView(bannerAd);
        }
        adBannerContainer.addView(bannerAd);
    }

    /**
     * Builds a smart-sized banner and starts loading it; the view joins the container only from
     * the load callback, so nothing shows until an ad arrives.
     */
    private void setupBannerAd() {
        bannerAd = new AdView(this);
        bannerAd.setAdUnitId("YOUR_ADMOB_BANNER_ID");
        bannerAd.setAdSize(AdSize.SMART_BANNER);
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.d("AdDebug", "onAdLoaded" + bannerLoaded);
                bannerLoaded = true;
                LinearLayout parent = (LinearLayout) bannerAd.getParent();
                // Adds only while detached, so a later onAdLoaded for the same view does not add
                // it twice.
                if(parent == null) {
                    adBannerContainer.addView(bannerAd);
                }
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAd.loadAd(adRequest);
    }

    /**
     * Chooses the resource locale; it must run before views are inflated. With no stored code, it
     * switches back to the device's first system locale when the app's current locale differs.
     * Otherwise it builds a Locale from the stored code.
     */
    private void applyLocale() {
        Preferences preferences = new Preferences(this);
        languageCode = preferences.getString(Preferences.KEY_LANGUAGE, "");
        if (languageCode == null || languageCode.equals("")) {
            Locale currentLocale;
            Locale systemLocale;
            systemLocale = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
            currentLocale = getResources().getConfiguration().locale;
            // Compared as strings: "en_US" against "fr_FR" triggers an update, while equal values
            // leave the configuration untouched.
            if (systemLocale != null && currentLocale != null && !systemLocale.toString().equalsIgnoreCase(currentLocale.toString())) {
                Resources resources = getResources();
                DisplayMetrics appDisplayMetrics = resources.getDisplayMetrics();
                Configuration appConfiguration = resources.getConfiguration();
                appConfiguration.setLocale(systemLocale);
                resources.updateConfiguration(appConfiguration, appDisplayMetrics);
            }
        } else {
            Resources resources = getResources();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            Configuration configuration = resources.getConfiguration();
            if (languageCode.contains("-")) {
                // the region starts two characters after the dash
                String language = languageCode.substring(0, languageCode.indexOf("-"));
                String region = languageCode.substring(languageCode.indexOf("-") + 2);
                configuration.setLocale(new Locale(language, region));
            } else
                configuration.setLocale(new Locale(languageCode.toLowerCase()));
            resources.updateConfiguration(configuration, displayMetrics);
        }
    }

    /**
     * Removes any earlier toggle before making a new one, so repeated calls do not stack drawer
     * listeners. syncState then sets the toolbar icon to match the drawer's current open or closed
     * state.
     */
    private void setupDrawer() {
        toolBar.setTitleTextColor(Color.WHITE);
        toolBar.setTitle(R.string.app_name);
        if (drawerToggle != null) {
            drawerLayout.removeDrawerListener(drawerToggle);
            drawerToggle = null;
        }
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolBar, R.string.app_name, R.string.app_name) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        setSupportActionBar(toolBar);
    }

    /**
     * The four main buttons each start one activity. The toolbar's navigation icon opens the start
     * drawer, or closes all drawers if it is already open.
     */
    private void setupClickListeners() {
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, RecordActivity.class);
                startActivity(intent);
            }
        });
        myStudioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, MyStudioActivity.class);
                startActivity(intent);
            }
        });
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
                startActivity(intent);
            }
        });
        audioPickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, AudioPickerActivity.class);
                startActivity(intent);
            }
        });

        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawers();
                } else {
                    drawerLayout.openDrawer(GravityCompat.START);
                }
            }
        });

        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String appPackageName = getPackageName();
                // Tries the store app's market: scheme first; if no activity handles it, the catch
                // opens the web listing for the same package.
                Uri uri = Uri.parse("market://details?id=" + appPackageName);
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // NO_HISTORY drops the store from the back stack once the user leaves it;
                // NEW_DOCUMENT with MULTIPLE_TASK opens it as a separate task.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    String marketUrl = "http://play.google.com/store/apps/details?id=" + appPackageName;
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl)));
                }
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the store link as plain text through a chooser, then logs a custom
                // analytics event.
                String appLink = "http://play.google.com/store/apps/details?id=" + getPackageName();
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TITLE, "Best Voice Changer - Audio Effects");
                sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Voice Changer - Audio Effects");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Voice Changer - Audio Effects: \n" + appLink);
                startActivity(Intent.createChooser(sendIntent, "Share " + getString(R.string.app_name)));
                Answers.getInstance().logCustom(new CustomEvent("share app"));
            }
        });

        moreApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // Same fallback as rating: the market: developer page first, then the https
                    // page if no app handles it.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://dev?id=" + "YOUR_DEVELOPER_ID")));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("https://play.google.com/store/apps/dev?id=" + "YOUR_DEVELOPER_ID")));

                }
            }
        });

        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, PrivacyPolicyActivity.class);
                startActivity(intent);
            }
        });
    }


    private void initHook() {
    }

    // Loads the music library off the main thread.
    private static class PreloadTask extends AsyncTask<Void, Void, Void> {
        /**
         * Static, so the running task keeps no reference to the activity.
         */
        @Override
        protected Void doInBackground(Void... params) {
            // Delegates to runPreload; the result is always null and nothing is posted back to the
            // UI thread.
            return runPreload(params);
        }

        protected Void runPreload(Void... params) {
            MusicLibrary.getInstance().reload();
            return null;
        }

    }

    /**
     * Clears the failure flag and starts a new request on the existing InterstitialAd. It is
     * called when the ad is first set up and again after each close.
     */
    public void reloadInterstitial() {
        interstitialRequested = true;
        if (!interstitialRequested)
            return;
        interstitialFailed = false;
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    @Override
    public void onBackPressed() {
        // With an ad ready, the listener is replaced by one that finishes after the ad is
        // dismissed, so the activity closes only once the user leaves the ad. Otherwise it
        // finishes at once. isFinishing guards against finishing twice.
        if (interstitialAd.isLoaded()) {
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    if (!isFinishing())
                        finish();
                }
            });
            interstitialAd.show();
        } else {
            if (!isFinishing())
                finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The locale must be set before super.onCreate and setContentView so inflated views use
        // its strings. requestWindowFeature must also come before content is set.
        applyLocale();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Lets the layout draw beneath the status bar.
        window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager
                .LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_main);
        PreloadTask preloadTask = new PreloadTask();
        // THREAD_POOL_EXECUTOR runs the reload in parallel with other AsyncTasks instead of
        // queueing it on the serial default executor.
        preloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Binding follows setContentView so the views exist; every later setup call reads these
        // bound fields.
        unbinder = ButterKnife.bind(this);
        initHook();
        setupDrawer();
        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
        loadInterstitialAd();
        setupBannerAd();
        setupClickListeners();

        Log.d("AdDebug", "isloaded" + bannerLoaded);
        // Returns early unless bannerLoaded is already true; otherwise the banner's listener adds
        // the view once loading succeeds.
        attachBannerAd();


        final AppRate appRate = AppRate.with(this);

        // Configures the rate prompt: eligible from day zero after three launches, with a two-day
        // remind interval and a later button but no never button. monitor records this launch.
        appRate.setInstallDays(0)
            .setLaunchTimes(3)
            .setRemindInterval(2).setShowLaterButton(true)
            .setShowNeverButton(false).setDebug(false)
            .setOnClickButtonListener(new OnClickButtonListener() {
                @Override
                public void onClickButton(int rating) {
                }
            })
            .monitor();

        try {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // onCreate already runs on the main thread, so runOnUiThread runs this check
                    // at once.
                    AppRate.showRateDialogIfMeetsConditions(MainActivity.this);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the banner; null-checked in case setupBannerAd was never reached.
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        if (unbinder != null) {
            // Clears the bound view fields; unbinder stays null if onCreate failed before binding.
            unbinder.unbind();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Compares the stored language with the one applied at creation. For example, "" then "fr"
        // after a settings change triggers recreate, so applyLocale runs again. On the first
        // resume both values come from the same preference, so nothing happens.
        Preferences preferences = new Preferences(this);
        String newLanguageCode = preferences.getString(Preferences.KEY_LANGUAGE, "");
        if (languageCode != null && !languageCode.equals(newLanguageCode)) {
            recreate();
        }
    }
}
