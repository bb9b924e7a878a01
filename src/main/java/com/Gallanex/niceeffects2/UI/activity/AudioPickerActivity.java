/*
 * Hosts a four-tab audio library picker (tracks, others, folders, albums) and opens
 * EffectPlayingActivity for a chosen Recording, sometimes after an interstitial ad. onCreate runs
 * its steps in a fixed order: it applies the saved or device locale, inflates and binds the views,
 * builds the tab pager, starts the first ad load, then wires the listeners. Back presses and page
 * switches go to the visible AudioPickerBaseFragment tab. onStart asks for storage and recording
 * permissions. The result handler either reloads the music library and creates the app folders, or
 * shows a blocking dialog that leads to app settings or closes the screen.
 */
package com.Gallanex.niceeffects2.UI.activity;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.Gallanex.niceeffects.R;
import com.Gallanex.niceeffects2.UI.model.Recording;
import com.Gallanex.niceeffects2.UI.library.AlbumListFragment;
import com.Gallanex.niceeffects2.UI.library.AudioPickerBaseFragment;
import com.Gallanex.niceeffects2.UI.library.FolderListFragment;
import com.Gallanex.niceeffects2.UI.library.OthersListFragment;
import com.Gallanex.niceeffects2.UI.library.TrackListFragment;
import com.Gallanex.niceeffects2.util.MusicLibrary;
import com.Gallanex.niceeffects2.util.AppConstants;
import com.Gallanex.niceeffects2.util.Preferences;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import java.io.File;
import java.util.Locale;

public class AudioPickerActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {

    /**
     * All three are requested together in onStart, but hasPermissions reads only indexes 0 and 1,
     * so the order matters and RECORD_AUDIO is asked for but never required here.
     */
    public static final String[] PERMISSIONS = {
            READ_EXTERNAL_STORAGE,
            WRITE_EXTERNAL_STORAGE,
            RECORD_AUDIO
    };

    @BindView(R.id.mainLayout)
    protected LinearLayout mainLayout;

    @BindView(R.id.statusBar)
    protected FrameLayout statusBar;

    @BindView(R.id.toolBar)
    protected Toolbar toolBar;

    @BindView(R.id.viewPager)
    protected ViewPager viewPager;

    @BindView(R.id.smartTabLayout)
    protected SmartTabLayout smartTabLayout;


    /**
     * Set in setupTabs and null until then, which is why onPageSelected and onBackPressed check
     * it.
     */
    com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter pagerAdapter;

    private Unbinder unbinder;

    private InterstitialAd interstitialAd;
    private boolean adRequested;
    /**
     * Set by the ad listeners when a load fails and cleared by requestAd; openEffectPlayer reloads
     * only when no ad is loaded and this flag is set.
     */
    private boolean adFailed;

    /**
     * Creates the interstitial and starts its first load. Its listener reloads after each close so
     * that an ad can be ready for the next openEffectPlayer call. openEffectPlayer may later
     * replace this listener with one that also starts the player.
     */
    private void initAds(){
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        interstitialAd.setAdListener(new AdListener(){

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                adFailed = true;
            }

            @Override
            public void onAdClosed() {
                requestAd();
            }
        });
        requestAd();

    }

    // Only the first two entries (the storage permissions) are checked.
    private boolean hasPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (int i = 0; i < 2; i++) {
                if (checkSelfPermission(PERMISSIONS[i]) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Applies the language saved under Preferences.KEY_LANGUAGE to this activity's resources. When
     * nothing or an empty value is saved, it resets the resources to the device's first system
     * locale, but only if they differ.
     */
    private void applyLocale() {
        Preferences pref = new Preferences(this);
        String locale = pref.getString(Preferences.KEY_LANGUAGE, null);
        if (locale != null && !locale.equals("")) {
            Locale currentLocale;
            Resources resources = getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            Configuration config = resources.getConfiguration();

            // A value with a dash is split into language and country, skipping the dash and the
            // one character after it: "pt-rBR" gives language "pt" and country "BR". A value
            // without a dash becomes a lowercase language with no country.
            if (locale.contains("-")) {
                String language = locale.substring(0, locale.indexOf("-"));
                String country = locale.substring(locale.indexOf("-") + 2);
                currentLocale = new Locale(language, country);
            } else {
                currentLocale = new Locale(locale.toLowerCase());
            }
            config.setLocale(currentLocale);
            resources.updateConfiguration(config, dm);
        } else {
            // Read from the system Resources so the device setting is seen even after this app's
            // own configuration was overridden earlier.
            final Locale deviceLocale = android.support.v4.os.ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
            Locale currentLocale = getResources().getConfiguration().locale;
            if (deviceLocale != null && currentLocale != null && !deviceLocale.toString().equalsIgnoreCase(currentLocale.toString())) {
                Resources resources = getResources();
                DisplayMetrics dm = resources.getDisplayMetrics();
                Configuration config = resources.getConfiguration();
                config.setLocale(deviceLocale);
                resources.updateConfiguration(config, dm);
            }
        }
    }

    private void setupTabs(){
        setSupportActionBar(toolBar);
        setTitle(R.string.library);
        toolBar.setTitleTextColor(Color.WHITE);
        FragmentPagerItems.Creator tabCreator = FragmentPagerItems.with(this);
        tabCreator.add(R.string.tracks, TrackListFragment.class);
        tabCreator.add(R.string.others, OthersListFragment.class);
        tabCreator.add(R.string.folders, FolderListFragment.class);
        tabCreator.add(R.string.albums, AlbumListFragment.class);
        // The adapter is set on the pager before the tab layout attaches to it, so the tab layout
        // can read the page titles from it.
        pagerAdapter = new com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter(getSupportFragmentManager(), tabCreator.create());
        viewPager.setAdapter(pagerAdapter);
        smartTabLayout.setViewPager(viewPager);
        // With four tabs, a limit of 4 keeps every tab fragment alive while the user switches
        // tabs, so each tab keeps its state.
        viewPager.setOffscreenPageLimit(4);
    }

    private void setupListeners() {
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The activity itself is the page listener; of its three callbacks, only onPageSelected
        // does any work.
        viewPager.addOnPageChangeListener(this);
    }

    private void initViews(){

    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Puts the track under the "track" extra. When an ad is loaded, a coin flip decides whether
     * the ad is shown first; if it is, starting the player waits for the ad's close callback and
     * the method returns early. Otherwise the player starts at once, after a fresh load is
     * requested if the last one failed.
     */
    public void openEffectPlayer(Recording track) {
        final Intent intent = new Intent(this, EffectPlayingActivity.class);
        intent.putExtra("track", track);
        if (interstitialAd.isLoaded()){
            // Show the interstitial on roughly half of the openings.
            if (Math.random() <= 0.5) {
                // Replacing the listener makes closing the ad start the player; the new listener
                // also requests the next ad, as the initAds listener did.
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        adFailed = true;
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        AudioPickerActivity.this.startActivity(intent);
                        requestAd();
                    }
                });
                interstitialAd.show();
                return;
            }
        }else if (adFailed) requestAd();

        startActivity(intent);
    }

    public void setToolbarTitle(String title){
        setTitle(title);

    }

    @Override
    public void onPageSelected(int position) {
        if (pagerAdapter!= null) {
            // instantiateItem returns the fragment the adapter already holds for this position, so
            // confirmSelection reaches the live tab rather than a fresh copy.
            AudioPickerBaseFragment currentTab = (AudioPickerBaseFragment) pagerAdapter.instantiateItem(viewPager, position);
            currentTab.confirmSelection();

        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Clears adFailed before loading, so a new failure can be detected; the load result arrives
     * through whichever listener is currently set.
     */
    public void requestAd() {
        adRequested = true;
        if (!adRequested) return;
        adFailed = false;
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public void resetTitle() {
        setTitle(R.string.library);
    }

    /**
     * Public so other code can run the platform back behaviour and bypass the tab forwarding in
     * onBackPressed.
     */
    public void defaultBackPressed(){
        super.onBackPressed();
    }
    /**
     * Back goes to the visible tab's goBack instead of closing the activity; the default behaviour
     * applies only before setupTabs has built the adapter.
     */
    @Override
    public void onBackPressed() {
        if (pagerAdapter== null) {
            defaultBackPressed();
            return;
        }
        AudioPickerBaseFragment currentTab = (AudioPickerBaseFragment) pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
        currentTab.goBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The locale is applied before super.onCreate and setContentView so the inflated layout
        // and strings use it; requestWindowFeature also has to come before the content is set.
        applyLocale();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_audio_picker);
        // Binding needs the inflated layout, and setupTabs and setupListeners below rely on the
        // bound views.
        unbinder = ButterKnife.bind(this);
        initViews();
        setupTabs();
        initAds();
        setupListeners();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.library_menu, menu);
        return super.onCreateOptionsMenu(menu);
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Checked because unbinder is set only once onCreate reaches ButterKnife.bind.
        if (unbinder != null) unbinder.unbind();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null && item.getItemId() == R.id.action_rescan) {
            // Reloads the library on a pool thread; the task is static, so it holds no reference
            // to this activity.
            new RescanTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code and grant arrays are ignored and the current state is checked again
        // instead, so the result counts as granted whenever both storage permissions are held.
        if (hasPermissions()) {
            MusicLibrary.getInstance().forceReload();
            new File(AppConstants.RECORDINGS_DIR).mkdirs();
            new File(AppConstants.EFFECTS_DIR).mkdirs();
            // Rebuilds the activity and its tabs now that storage can be read.
            recreate();
        }else{
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setMessage(R.string.permission_request_all).setTitle(R.string.grant_permission).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.parse("package:com.Gallanex.niceeffects"));
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            finish();
                        }
                    }).create();
            // Both flags are off, so the dialog can only be left through one of its two buttons.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so coming back from the settings screen without granting asks
        // again.
        if (!hasPermissions() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(PERMISSIONS, 1);
        }
    }

    private static class RescanTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            MusicLibrary.getInstance().forceReload();
            return null;
        }
    }
}
