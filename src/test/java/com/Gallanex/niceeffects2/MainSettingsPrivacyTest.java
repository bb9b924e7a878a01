/*
 * Robolectric tests for the main screen, the settings screen and the privacy policy screen. They
 * check that each main tile and drawer entry starts the expected screen or intent, and that the
 * rate and more-apps links open store pages or, failing that, web pages. They also check that a
 * chosen language is stored, parsed and applied when screens are recreated, and that the record
 * quality setting redraws both the settings and record screens. The helpers are shared: texts
 * gathers every shown text of a view tree, click taps a view and returns the intent it started,
 * and chooseInLatestDialog picks an item from the newest list dialog. prefs writes the store the
 * screens read, so a test sets values before building the activity.
 */
package com.Gallanex.niceeffects2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.Gallanex.niceeffects.R;
import com.Gallanex.niceeffects2.UI.activity.AudioPickerActivity;
import com.Gallanex.niceeffects2.UI.activity.MainActivity;
import com.Gallanex.niceeffects2.UI.activity.MyStudioActivity;
import com.Gallanex.niceeffects2.UI.activity.PrivacyPolicyActivity;
import com.Gallanex.niceeffects2.UI.activity.RecordActivity;
import com.Gallanex.niceeffects2.UI.activity.SettingsActivity;
import com.Gallanex.niceeffects2.util.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainSettingsPrivacyTest {

    /**
     * Created per test instance, so every test gets the Robolectric application for its own run.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Reads and writes the settings store the screens use; values put here before an activity is
     * built decide how it starts.
     */
    private final Preferences prefs = new Preferences(app);

    private static void idle() {
        // Runs main looper tasks due within 300 ms of the paused clock, enough for the delayed
        // posts in these screens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * Walks the tree depth first, adding TextView texts and Toolbar titles; repeated texts are
     * harmless because the tests only ask contains.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof Toolbar) out.add(String.valueOf(((Toolbar) view).getTitle()));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    private static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static Intent click(Activity activity, int id) {
        // Taps, idles, then takes the next started intent, which is null when nothing started;
        // taking it removes it, so each tap is checked once.
        activity.findViewById(id).performClick();
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void chooseInLatestDialog(int which) {
        // Only the newest dialog is used, so it must be the support AlertDialog opened by the last
        // tap.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // A real row view from the adapter is passed with which as both position and id, as a
        // touch on that row would give.
        list.performItemClick(list.getAdapter().getView(which, null, list), which, which);
        idle();
    }

    private static void clickNavigation(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // The navigation button is a child ImageButton of the toolbar; every ImageButton child
            // is clicked.
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        idle();
    }

    @Test
    public void mainScreenTilesAndDrawerStartTheirScreensAndIntents() {
        // Clearing the log makes get(0) on the Answers tag below see this test's share event
        // first.
        ShadowLog.clear();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // One start of the main screen counts one launch in the rating library's own preferences
        // file.
        assertEquals(1, app.getSharedPreferences("android_rate_pref_file", 0).getInt("android_rate_launch_times", 0));

        // Each click both starts a screen and consumes its intent, so the five checks do not see
        // each other's intents.
        assertEquals(RecordActivity.class.getName(), click(main, R.id.recordButton).getComponent().getClassName());
        assertEquals(AudioPickerActivity.class.getName(), click(main, R.id.audioPickerButton).getComponent().getClassName());
        assertEquals(MyStudioActivity.class.getName(), click(main, R.id.myStudioButton).getComponent().getClassName());
        assertEquals(SettingsActivity.class.getName(), click(main, R.id.settingButton).getComponent().getClassName());
        assertEquals(PrivacyPolicyActivity.class.getName(), click(main, R.id.privacyPolicy).getComponent().getClassName());

        DrawerLayout drawer = main.findViewById(R.id.drawerLayout);
        // Tapping the navigation icon starts the drawer sliding open.
        clickNavigation((Toolbar) main.findViewById(R.id.toolBar));
        // 40 frames of 16 ms step the drawer through 640 ms of its slide.
        for (int frame = 0; frame < 40; frame++) { // no drawing here moves the slide: step it
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        String pkg = main.getPackageName();
        // Robolectric does not check here whether anything handles an intent, so the market links
        // are the ones sent.
        assertEquals(Uri.parse("market://details?id=" + pkg), click(main, R.id.rate).getData());
        assertEquals(Uri.parse("market://dev?id=YOUR_DEVELOPER_ID"), click(main, R.id.moreApp).getData());
        Intent chooser = click(main, R.id.share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent, which carries a store link to this package as its
        // text.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + pkg));
        // Sharing logs its event under the Answers tag.
        assertEquals("custom event: share app", ShadowLog.getLogsForTag("Answers").get(0).msg);

        main.onBackPressed();
        // Even with the drawer open, one back press finishes the main screen.
        assertTrue(main.isFinishing());
    }

    @Test
    public void withoutStoreAppRateAndMoreAppsOpenTheWebPages() {
        String web = "http://play.google.com/store/apps/details?id=" + app.getPackageName();
        String dev = "https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID";
        // A browser is registered for the two web addresses only, so no activity handles the
        // market links.
        for (String url : new String[] {web, dev}) {
            ResolveInfo browser = new ResolveInfo();
            browser.activityInfo = new ActivityInfo();
            browser.activityInfo.packageName = "browser";
            browser.activityInfo.name = "Browser";
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
        }
        // With activity checks on, Robolectric throws for intents nothing handles, so both screens
        // have to fall back to the web pages.
        shadowOf(app).checkActivities(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Uri.parse(web), click(main, R.id.rate).getData());
        assertEquals(Uri.parse(dev), click(main, R.id.moreApp).getData());
        // The settings screen has its own rate and more-apps rows and must fall back the same way.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(Uri.parse(web), click(settings, R.id.rate).getData());
        assertEquals(Uri.parse(dev), click(settings, R.id.moreApp).getData());
    }

    @Test
    public void secondLanguageIsStoredAndSettingsAndMainShowIt() {
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
        Intent toSettings = click(mainController.get(), R.id.settingButton);
        // The main screen is paused and stopped as it would be under settings, so it can be
        // restarted later.
        mainController.pause().stop();
        ActivityController<SettingsActivity> settingsController = Robolectric.buildActivity(SettingsActivity.class, toSettings).setup();
        SettingsActivity settings = settingsController.get();
        assertTrue(texts(settings).contains("Settings"));
        assertEquals("Default", ((TextView) settings.findViewById(R.id.languageSub)).getText().toString());

        settings.findViewById(R.id.language).performClick();
        // Item 2 of the language list stores "es".
        chooseInLatestDialog(2);
        assertEquals("es", prefs.getString(Preferences.KEY_LANGUAGE, null));
        // The controller now holds a new instance: the language change recreated the settings
        // screen in Spanish.
        SettingsActivity recreated = settingsController.get();
        assertTrue(recreated != settings);
        assertEquals("Español", ((TextView) recreated.findViewById(R.id.languageSub)).getText().toString());
        assertTrue(texts(recreated).contains("Ajustes"));

        MainActivity oldMain = mainController.get();
        // Returning to the main screen recreates it too, so its texts are in Spanish.
        mainController.restart().start().resume();
        idle();
        assertTrue(mainController.get() != oldMain);
        assertTrue(texts(mainController.get()).contains("Mi estudio"));
    }

    @Test
    public void deviceDefaultChoiceClearsTheStoredCode() {
        // Spanish is stored before the screen is built, so settings opens in Spanish.
        prefs.putString(Preferences.KEY_LANGUAGE, "es");
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        assertTrue(texts(controller.get()).contains("Ajustes"));
        controller.get().findViewById(R.id.language).performClick();
        // Item 0 is the device default; it removes the key from the "niceeffects" file instead of
        // storing a code.
        chooseInLatestDialog(0);
        assertFalse(app.getSharedPreferences("niceeffects", 0).contains(Preferences.KEY_LANGUAGE));
        assertEquals("Default", ((TextView) controller.get().findViewById(R.id.languageSub)).getText().toString());
        assertTrue(texts(controller.get()).contains("Settings"));
    }

    @Test
    public void languageCodeIsParsedWithAndWithoutRegion() {
        // A code in language-r-region form is split into language es and region ES.
        prefs.putString(Preferences.KEY_LANGUAGE, "es-rES");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(new Locale("es", "ES"), main.getResources().getConfiguration().locale);
        assertTrue(texts(main).contains("Mi estudio"));

        // An upper-case code with no region still gives the plain lower-case locale en.
        prefs.putString(Preferences.KEY_LANGUAGE, "EN");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(new Locale("en"), main.getResources().getConfiguration().locale);
        assertTrue(texts(main).contains("My Studio"));
    }

    @Test
    public void chosenQualityRedrawsSettingsAndRecordScreen() {
        RecordActivity record = Robolectric.buildActivity(RecordActivity.class).setup().get();
        TextView recordQuality = record.findViewById(R.id.quality);
        // With nothing stored the record screen shows the High, MP3 128 kbps default.
        assertEquals("High, MP3-128 kbps", recordQuality.getText().toString());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TextView sub = settings.findViewById(R.id.recordQualitySub);
        assertEquals("MP3 - High: 128", sub.getText().toString());

        settings.findViewById(R.id.recordQuality).performClick();
        idle();
        // Item 0 of the quality list is Low; it is stored as 0 and both screens redraw while still
        // open.
        chooseInLatestDialog(0);
        assertEquals(0, prefs.getInt(Preferences.KEY_QUALITY, -1));
        assertEquals("MP3 - Low: 32", sub.getText().toString());
        assertEquals("Low, MP3-32 kbps", recordQuality.getText().toString());
    }

    @Test
    public void storedFormatOrQualityOutOfRangeIsReset() {
        // Format 1 and quality 4 are not accepted; opening settings replaces them with 0 and 2,
        // the MP3 High values shown.
        prefs.putInt(Preferences.KEY_FORMAT, 1);
        prefs.putInt(Preferences.KEY_QUALITY, 4);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("MP3 - High: 128", ((TextView) settings.findViewById(R.id.recordQualitySub)).getText().toString());
        assertEquals(0, prefs.getInt(Preferences.KEY_FORMAT, -1));
        assertEquals(2, prefs.getInt(Preferences.KEY_QUALITY, -1));
    }

    @Test
    public void privacyScreenShowsTitleAndTextAndGoesBack() {
        PrivacyPolicyActivity privacy = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        List<String> texts = texts(privacy);
        assertTrue(texts.contains("Privacy policy"));
        // The body text is compared with the string resource itself, so a wording change in the
        // resource does not break the test.
        assertTrue(texts.contains(privacy.getString(R.string.privacy_policy_text)));
        // The toolbar's navigation button closes the privacy screen.
        clickNavigation((Toolbar) privacy.findViewById(R.id.toolBar));
        assertTrue(privacy.isFinishing());
    }
}
