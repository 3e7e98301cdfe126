/*
 * Checks the main screen under Robolectric through its visible views and the "MyPrefs" shared
 * preferences that the activity writes on each choice and reads at start. Several tests open a
 * second instance to see a stored choice restored. Billing replies are produced by fetching the
 * activity's private listener fields by reflection and calling them with hand-made results.
 * Started activities, popups and permission requests are read back through Robolectric shadows.
 */
package com.alrilor.audiototextforwhatsup;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.viewpagerindicator.CirclePageIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import util.GRNTSWRD_IabHelper;
import util.GRNTSWRD_IabResult;
import util.GRNTSWRD_Inventory;
import util.GRNTSWRD_Purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * setup() takes the activity through create, start, resume and visible, so its listeners are
     * attached and stored choices restored before any assertion.
     */
    private static GRNTSWRD_MainActivity open() {
        return Robolectric.buildActivity(GRNTSWRD_MainActivity.class).setup().get();
    }

    /**
     * This is the same preferences file and mode that the activity uses, so a test can read what a
     * click stored or preset a flag before a click.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
    }

    /** The store's side of a purchase, played by the test: what the stand-in never answers. */
    static void buyRemoveAds(GRNTSWRD_MainActivity activity) throws Exception {
        // The listener is private, so it is fetched by reflection and invoked as if the store had
        // replied with an OK result for the remove_ads product.
        Field field = GRNTSWRD_MainActivity.class.getDeclaredField("mPurchaseFinishedListener");
        field.setAccessible(true);
        ((GRNTSWRD_IabHelper.OnIabPurchaseFinishedListener) field.get(activity)).onIabPurchaseFinished(
                new GRNTSWRD_IabResult(GRNTSWRD_IabResult.BILLING_RESPONSE_RESULT_OK, "paid"),
                new GRNTSWRD_Purchase("remove_ads"));
    }

    @Test
    public void opensFullScreenPortraitWithPagerIndicatorAndPermissionRequests() {
        GRNTSWRD_MainActivity activity = open();

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // FLAG_FULLSCREEN is one bit among the window flags, so it is tested by masking rather
        // than by equality.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        ViewPager pager = activity.findViewById(R.id.pager);
        // Four tutorial pages are expected. The youtube button starts hidden because the default
        // language is English.
        assertEquals(4, pager.getAdapter().getCount());
        assertNotNull(activity.findViewById(R.id.indicator));
        assertEquals(View.GONE, activity.findViewById(R.id.youtubeButton).getVisibility());
        assertEquals(android.Manifest.permission.INTERNET,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void languageSpinnerIsSortedStartsWithEnglishAndStoresTheChoice() {
        GRNTSWRD_MainActivity activity = open();
        Spinner spinner = activity.findViewById(R.id.spinner);
        List<String> shown = new ArrayList<>();
        // Every entry is read in shown order so that the list can be compared with a sorted copy
        // of itself.
        for (int i = 0; i < spinner.getCount(); i++) {
            shown.add((String) spinner.getItemAtPosition(i));
        }
        List<String> sorted = new ArrayList<>(shown);
        java.util.Collections.sort(sorted);
        assertEquals(sorted, shown);
        assertEquals("English", spinner.getSelectedItem());
        // With empty preferences the first start selects English and writes it at once.
        assertEquals("English", prefs().getString("languageCode", ""));

        spinner.setSelection(shown.indexOf("Italiano"));
        // The spinner's selection callback is delivered through the main looper, so idle() runs it
        // before the preferences are read.
        shadowOf(activity.getMainLooper()).idle();
        // Italiano is stored in lower case while English and Deutsch keep their capital, so the
        // stored value is not always the shown name. Choosing Italiano also reveals the youtube
        // button.
        assertEquals("italiano", prefs().getString("languageCode", ""));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.youtubeButton).getVisibility());

        spinner.setSelection(shown.indexOf("Deutsch"));
        shadowOf(activity.getMainLooper()).idle();
        assertEquals("Deutsch", prefs().getString("languageCode", ""));
        assertEquals(View.GONE, activity.findViewById(R.id.youtubeButton).getVisibility());

        // the stored choice comes back at the next start
        assertEquals("Deutsch", ((Spinner) open().findViewById(R.id.spinner)).getSelectedItem());
    }

    @Test
    @Config(qualifiers = "it")
    public void firstStartTakesTheDeviceLanguageWhenListed() {
        Spinner spinner = open().findViewById(R.id.spinner);
        assertEquals("Italiano", spinner.getSelectedItem());
        assertEquals("italiano", prefs().getString("languageCode", ""));
    }

    @Test
    @Config(qualifiers = "fi")
    public void firstStartFallsBackToEnglishForAnUnlistedDeviceLanguage() {
        Spinner spinner = open().findViewById(R.id.spinner);
        assertEquals("English", spinner.getSelectedItem());
        assertEquals("English", prefs().getString("languageCode", ""));
    }

    @Test
    public void qualityRadiosStoreTheChoiceAndRestoreIt() {
        GRNTSWRD_MainActivity activity = open();
        // wav is the default quality. radiobutton2 stores mpeg3, and a fresh instance shows it
        // checked.
        assertTrue(((RadioButton) activity.findViewById(R.id.radiobutton1)).isChecked());

        activity.findViewById(R.id.radiobutton2).performClick();
        assertEquals("mpeg3", prefs().getString("radiobuttonQuality", ""));
        assertTrue(((RadioButton) open().findViewById(R.id.radiobutton2)).isChecked());

        activity.findViewById(R.id.radiobutton1).performClick();
        assertEquals("wav", prefs().getString("radiobuttonQuality", ""));
    }

    @Test
    public void notificationModeSnapsBackToDialogUntilAdsAreRemoved() {
        GRNTSWRD_MainActivity activity = open();
        RadioButton dialog = activity.findViewById(R.id.radiobutton3);
        RadioButton notification = activity.findViewById(R.id.radiobutton4);

        // Without removeAds the notification radio does not stick: the click leaves dialog mode
        // checked and stores false.
        notification.performClick();
        assertTrue(dialog.isChecked());
        assertFalse(notification.isChecked());
        assertFalse(prefs().getBoolean("radiobuttonConversion", false));

        // commit writes the flag before the next click reads it.
        prefs().edit().putBoolean("removeAds", true).commit();
        notification.performClick();
        assertTrue(notification.isChecked());
        assertTrue(prefs().getBoolean("radiobuttonConversion", false));

        dialog.performClick();
        // The default of true in getBoolean proves that false was actually written rather than
        // simply missing.
        assertFalse(prefs().getBoolean("radiobuttonConversion", true));
    }

    @Test
    public void removeAdsUnpaidChangesNothing() {
        GRNTSWRD_MainActivity activity = open();
        View removeAds = activity.findViewById(R.id.removeAdsButton);
        assertTrue(removeAds.isEnabled());

        // With no purchase reply nothing changes: the button stays enabled, removeAds stays unset,
        // and dialog mode stays checked.
        removeAds.performClick();
        assertTrue(removeAds.isEnabled());
        assertFalse(prefs().getBoolean("removeAds", false));
        assertTrue(((RadioButton) activity.findViewById(R.id.radiobutton3)).isChecked());
    }

    @Test
    public void removeAdsPaidOffersAndChoosesNotificationMode() throws Exception {
        GRNTSWRD_MainActivity activity = open();
        // After a paid reply the button is disabled, removeAds is stored, and notification mode is
        // chosen without a click.
        buyRemoveAds(activity);

        assertFalse(activity.findViewById(R.id.removeAdsButton).isEnabled());
        assertTrue(prefs().getBoolean("removeAds", false));
        assertTrue(((RadioButton) activity.findViewById(R.id.radiobutton4)).isChecked());
    }

    @Test
    public void removeAdsAlreadyOwnedIsRestored() throws Exception {
        GRNTSWRD_MainActivity activity = open();
        // Restoring an earlier purchase goes through the inventory listener, which is fetched by
        // reflection in the same way as the purchase listener.
        Field field = GRNTSWRD_MainActivity.class.getDeclaredField("mGotInventoryListener");
        field.setAccessible(true);
        ((GRNTSWRD_IabHelper.QueryInventoryFinishedListener) field.get(activity)).onQueryInventoryFinished(
                new GRNTSWRD_IabResult(GRNTSWRD_IabResult.BILLING_RESPONSE_RESULT_OK, "owned"),
                new GRNTSWRD_Inventory() {
                    // This inventory reports only remove_ads as owned.
                    @Override
                    public boolean hasPurchase(String sku) {
                        return "remove_ads".equals(sku);
                    }
                });

        assertTrue(prefs().getBoolean("removeAds", false));
        assertTrue(((RadioButton) activity.findViewById(R.id.radiobutton4)).isChecked());
    }

    @Test
    public void openMessengerMutesMusicAndLaunchesTheInstalledMessenger() {
        GRNTSWRD_MainActivity activity = open();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // A nonzero starting volume lets the later 0 show that the click muted music.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // Draining the activities started so far leaves getNextStartedActivity returning only what
        // the button starts.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // the permission requests of the start
        }

        activity.findViewById(R.id.openWhatsappButton).performClick();
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // With neither package installed the click still mutes the music but starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        install("com.gbwhatsapp");
        activity.findViewById(R.id.openWhatsappButton).performClick();
        assertEquals("com.gbwhatsapp", shadowOf(activity).getNextStartedActivity().getPackage());

        install("com.whatsapp");
        activity.findViewById(R.id.openWhatsappButton).performClick();
        // With both packages installed the second one is started, so it takes precedence over the
        // first.
        assertEquals("com.whatsapp", shadowOf(activity).getNextStartedActivity().getPackage());
    }

    /**
     * Registers a launcher activity with a MAIN and LAUNCHER filter, so the package manager can
     * resolve a launch intent for the package.
     */
    private static void install(String packageName) {
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        packageManager.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(launcher, filter);
    }

    @Test
    public void morePopupSharesRatesAndShowsMoreApps() {
        GRNTSWRD_MainActivity activity = open();
        String market = "market://details?id=" + activity.getPackageName();

        // Entry 0 shares: a chooser wrapping a text intent that carries the app name and the store
        // page link for this package.
        Intent share = chooseInMore(activity, 0);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent text = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Download " + activity.getString(R.string.app_name)
                + " http://play.google.com/store/apps/details?id=" + activity.getPackageName(), text.getStringExtra(Intent.EXTRA_TEXT));

        // Entry 1 opens the market Uri for this package, and entry 2 opens the moreapps string as
        // its data.
        assertEquals(market, chooseInMore(activity, 1).getDataString());
        assertEquals(activity.getString(R.string.moreapps), chooseInMore(activity, 2).getDataString());

        // no store app on the device: rating opens nothing, and the screen stays
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities(true), starting an intent that no activity handles throws. The
        // rating click must absorb that, because the screen is still open afterwards.
        chooseInMore(activity, 1);
        assertFalse(activity.isFinishing());
    }

    /**
     * Opens the More popup, checks that it has three entries, clicks one and checks that the popup
     * closed itself. It then returns the intent that the click started, or null.
     */
    private static Intent chooseInMore(GRNTSWRD_MainActivity activity, int position) {
        activity.findViewById(R.id.more).performClick();
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listView1);
        assertEquals(3, list.getCount());
        // The position is passed as the row id as well.
        list.performItemClick(null, position, position);
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void backArrowClosesTheScreen() {
        GRNTSWRD_MainActivity activity = open();
        activity.findViewById(R.id.btnBack).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void swipingThePagerMovesTheIndicator() throws Exception {
        GRNTSWRD_MainActivity activity = open();
        ViewPager pager = activity.findViewById(R.id.pager);
        CirclePageIndicator indicator = activity.findViewById(R.id.indicator);

        // Passing false skips the smooth scroll, so the page changes at once and the indicator
        // updates without an animation running.
        pager.setCurrentItem(2, false);
        // The indicator's current page is read by reflection from its private field.
        Field current = CirclePageIndicator.class.getDeclaredField("mCurrentPage");
        current.setAccessible(true);
        assertEquals(2, current.getInt(indicator));
    }
}
