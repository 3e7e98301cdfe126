/*
 * Runs the app's main settings screen: it saves the user's choices for conversion mode, audio
 * quality and language to shared preferences, and it unlocks the notification conversion mode
 * through in-app billing. Billing runs as a chain of callbacks. onCreate builds the helper and
 * starts setup. A successful setup queries the inventory. The inventory listener then either
 * applies the purchase through removeAds or enables the purchase button. A purchase result comes
 * back through onActivityResult to the helper and then to the purchase listener. The screen also
 * shows an image pager with a page indicator and an overflow popup menu, and onDestroy disposes of
 * the helper.
 */
package com.alrilor.audiototextforwhatsup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.viewpagerindicator.CirclePageIndicator;

import helper.GRNTSWRD_Languages;
import helper.GRNTSWRD_MyAdapter;
import helper.GRNTSWRD_Permission;
import helper.GRNTSWRD_Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import util.GRNTSWRD_IabHelper;
import util.GRNTSWRD_IabResult;
import util.GRNTSWRD_Inventory;
import util.GRNTSWRD_Purchase;

/**
 * The inner listener classes read this activity's fields, so the billing callbacks can change the
 * views that onCreate set up.
 */
public class GRNTSWRD_MainActivity extends Activity {

    private static final String TAG = "IN-APP BILLING";
    private static final String ITALIAN_LANGUAGE = "italiano";
    /**
     * The inventory check and the purchase check both compare against this product id, so they
     * must use the same string.
     */
    private static final String SKU_REMOVE_ADS = "remove_ads";
    ImageView openWhatsappButton;

    private GRNTSWRD_IabHelper mHelper;

    /**
     * This request code goes to launchPurchaseFlow; the result comes back through
     * onActivityResult, which passes it to the helper.
     */
    private static final int RC_REQUEST = 10001;

    private Button youtubeButton;

    private Button removeAdsButton;

    private RadioButton conversionViaDialog;

    private RadioButton conversionViaNotification;

    /**
     * These four drawables are shown in the pager, in this order.
     */
    private static final Integer[] imagesArray = {R.drawable.eng1_orig,
            R.drawable.eng2_orig, R.drawable.eng3_orig,
            R.drawable.eng4_orig};

    /**
     * Both billing listeners are built when the activity object is created, so they already exist
     * when onCreate starts setup and launches purchases.
     */
    private GRNTSWRD_IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new QueryInventoryListener();

    private GRNTSWRD_IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new PurchaseFinishedListener();

    /**
     * Sent as the payload argument of every purchase flow started from the remove-ads button.
     */
    private String payload = "mypurchasetoken";

    SharedPreferences sharedPreferences;
    /**
     * The inner listener classes below write through this one editor, while the lambdas in
     * onCreate each open their own editor.
     */
    SharedPreferences.Editor editor;
    ImageView btnBack;

    LinearLayout more;
    // Entries of the overflow popup menu
    String[] popupMenuItems = new String[]{"Share App", "Rate App", "More Apps"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before setContentView, because the platform rejects
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.grntswrd_activity_main_new);

        // Every setting on this screen is read from and written to this one preferences file,
        // using the key constants in GRNTSWRD_Util.
        sharedPreferences = getSharedPreferences(GRNTSWRD_Util.SP_NAME, MODE_PRIVATE);
        editor = sharedPreferences.edit();

        // This key goes to the billing helper when it is built below.
        String base64EncodedPublicKey = getString(R.string.base64EncodePublicKey);

        openWhatsappButton = findViewById(R.id.openWhatsappButton);
        openWhatsappButton.setOnClickListener(view -> {
            AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            // Sets the music stream to volume 0, with flags 0 so no volume UI appears, before
            // launching the other app.
            if (audioManager != null) audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0,  0);
            // Tries the first package and falls back to the second; if neither is installed, the
            // click does nothing.
            Intent mIntent = getPackageManager().getLaunchIntentForPackage("com.whatsapp");
            if (mIntent != null) {
                startActivity(mIntent);
            } else {
                mIntent = getPackageManager().getLaunchIntentForPackage("com.gbwhatsapp");
                if (mIntent != null) startActivity(mIntent);
            }
        });

        youtubeButton = findViewById(R.id.youtubeButton);
        youtubeButton.setOnClickListener(view -> {

        });

        removeAdsButton = findViewById(R.id.removeAdsButton);
        removeAdsButton.setOnClickListener(view -> {
            try {
                // If another helper operation, such as the inventory query, is still running, the
                // exception is printed and no flow starts; the user has to tap again.
                mHelper.launchPurchaseFlow(GRNTSWRD_MainActivity.this, SKU_REMOVE_ADS, RC_REQUEST,
                        mPurchaseFinishedListener, payload);
            } catch (GRNTSWRD_IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
        });

        // The button stays disabled until the inventory query reports that the product is not
        // owned.
        removeAdsButton.setEnabled(false);

        conversionViaDialog = findViewById(R.id.radiobutton3);
        conversionViaDialog.setOnClickListener(view -> {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // False means dialog mode; removeAds reads this key back with a default of true.
            editor.putBoolean(GRNTSWRD_Util.SP_RADIOBUTTON_CONVERSION, false);
            editor.apply();
        });

        conversionViaNotification = findViewById(R.id.radiobutton4);
        conversionViaNotification.setOnClickListener(view -> {
            // Notification mode is saved only after the purchase flag has been stored; otherwise
            // the dialog button is checked again and the preference is left unchanged.
            boolean isAdsRemoved = sharedPreferences.getBoolean(GRNTSWRD_Util.SP_REMOVE_ADS, false);
            if (isAdsRemoved) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean(GRNTSWRD_Util.SP_RADIOBUTTON_CONVERSION, true);
                editor.apply();
            } else {
                conversionViaDialog.setChecked(true);
            }
        });

        // Without the purchase flag, dialog mode is forced. With the flag set, nothing is checked
        // here, and removeAds checks the saved mode once the inventory confirms the purchase.
        if (!sharedPreferences.getBoolean(GRNTSWRD_Util.SP_REMOVE_ADS, false)) {
            conversionViaDialog.setChecked(true);
        }

        mHelper = new GRNTSWRD_IabHelper(this, base64EncodedPublicKey);
        // Setup is asynchronous, and the inventory query starts only after it succeeds; on failure
        // the purchase button stays disabled.
        mHelper.startSetup(result -> {
            if (result.isSuccess()) {
                Log.d(TAG, "In-app Billing is set up OK");
                try {
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                } catch (GRNTSWRD_IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                }
            } else {
                Log.d(TAG, "Problem setting up In-app Billing: " + result);
            }
        });

        RadioButton wavRadioButton = findViewById(R.id.radiobutton1);
        wavRadioButton.setOnClickListener(view -> {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(GRNTSWRD_Util.SP_RADIOBUTTON_QUALITY, GRNTSWRD_Util.WAV);
            editor.apply();
        });

        RadioButton mpeg3RadioButton = findViewById(R.id.radiobutton2);
        mpeg3RadioButton.setOnClickListener(view -> {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(GRNTSWRD_Util.SP_RADIOBUTTON_QUALITY, GRNTSWRD_Util.MPEG3);
            editor.apply();
        });

        // WAV is the default when nothing has been stored, and any stored value other than WAV
        // checks the MP3 button.
        String quality = sharedPreferences.getString(GRNTSWRD_Util.SP_RADIOBUTTON_QUALITY, GRNTSWRD_Util.WAV);

        if (quality.equals(GRNTSWRD_Util.WAV)) {
            wavRadioButton.setChecked(true);
        } else {
            mpeg3RadioButton.setChecked(true);
        }

        btnBack = findViewById(R.id.btnBack);

        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                //finish the activity
                finish();
            }
        });

        more = findViewById(R.id.more);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPopupMenu(getApplicationContext(), more);
            }
        });
        Spinner spinner = findViewById(R.id.spinner);

        final List<String> languageList = new ArrayList<>();
        // The names come from the enum and are sorted alphabetically, so spinner positions index
        // the sorted list and not the enum order.
        for (GRNTSWRD_Languages lang : GRNTSWRD_Languages.values()) {
            languageList.add(lang.getLanguage());
        }

        Collections.sort(languageList);

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, languageList);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(dataAdapter);
        // This key holds a display language, as written below, and is converted with
        // getLanguageByDisplayLanguage before the spinner lookup.
        String languageCode = sharedPreferences.getString(GRNTSWRD_Util.SP_LANGUAGE, "");

        // An empty string means nothing has been stored yet. The device's display language is
        // saved if its mapped name is in the list; otherwise BASE_DISPLAY_LANGUAGE is saved and
        // selected.
        if (languageCode.equals("")) {
            String displayLanguage = Locale.getDefault().getDisplayLanguage();
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (languageList.contains(GRNTSWRD_Util.getLanguageByDisplayLanguage(displayLanguage))) {
                editor.putString(GRNTSWRD_Util.SP_LANGUAGE, displayLanguage);
                spinner.setSelection(languageList.indexOf(GRNTSWRD_Util.getLanguageByDisplayLanguage(displayLanguage)));
            } else {
                editor.putString(GRNTSWRD_Util.SP_LANGUAGE, GRNTSWRD_Util.BASE_DISPLAY_LANGUAGE);
                spinner.setSelection(languageList.indexOf(GRNTSWRD_Util.BASE_DISPLAY_LANGUAGE));
            }
            editor.apply();
        } else {
            spinner.setSelection(languageList.indexOf(GRNTSWRD_Util.getLanguageByDisplayLanguage(languageCode)));
        }

        // This checks the value read at startup; later selections change the button's visibility
        // through the spinner listener below.
        if (languageCode.equals(ITALIAN_LANGUAGE)) {
            youtubeButton.setVisibility(View.VISIBLE);
        }

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Turns the list entry back into the display-language form stored under
                // SP_LANGUAGE, the reverse of the mapping used when the spinner is restored.
                String language = GRNTSWRD_Util.getDisplayLanguageByLanguage(languageList.get(position));
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(GRNTSWRD_Util.SP_LANGUAGE, language);
                editor.apply();

                if (language.equals(ITALIAN_LANGUAGE)) {
                    youtubeButton.setVisibility(View.VISIBLE);
                } else {
                    // Any language other than italiano hides the button with GONE, so it takes up
                    // no layout space.
                    if (youtubeButton.getVisibility() == View.VISIBLE) youtubeButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        ViewPager mPager = findViewById(R.id.pager);
        mPager.setClipToPadding(false);
        // Converts 12dp to pixels and negates it; with clipToPadding off, the pages overlap by
        // that amount. For example, at density 2.0 the margin becomes -24px.
        float pageMargin = -TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 12, getResources()
                        .getDisplayMetrics());
        mPager.setPageMargin((int) pageMargin);

        // The image ids are wrapped in a new ArrayList before they go to the adapter.
        mPager.setAdapter(new GRNTSWRD_MyAdapter(GRNTSWRD_MainActivity.this, new ArrayList<>(Arrays.asList(imagesArray))));
        CirclePageIndicator mIndicator = findViewById(R.id.indicator);
        mIndicator.setViewPager(mPager);

        // Permissions are requested on every onCreate, then the WhatsApp button is resized to the
        // screen.
        requestPermissions();
        setLayout();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (mHelper != null && !mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Disposing releases the billing connection; either caught exception is printed, and the
        // field is cleared after this block in every case.
        if (mHelper != null) {
            try {
                mHelper.dispose();
            } catch (GRNTSWRD_IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
                mHelper = null;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                mHelper = null;
            }
        }
        mHelper = null;
    }

    /**
     * Called by both billing listeners. It stores the purchase flag, enables the notification
     * option and restores the saved mode, defaulting to notification mode when no choice has been
     * stored.
     */
    private void removeAds() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(GRNTSWRD_Util.SP_REMOVE_ADS, true);
        editor.apply();

        conversionViaNotification.setEnabled(true);

        boolean radiobuttonConversion = sharedPreferences.getBoolean(GRNTSWRD_Util.SP_RADIOBUTTON_CONVERSION, true);
        if (radiobuttonConversion) {
            conversionViaNotification.setChecked(true);
        } else {
            conversionViaDialog.setChecked(true);
        }
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    class QueryInventoryListener implements GRNTSWRD_IabHelper.QueryInventoryFinishedListener {
        @Override
        public void onQueryInventoryFinished(GRNTSWRD_IabResult result, GRNTSWRD_Inventory inventory) {
            // When the SKU is already owned, the button keeps its disabled state and the bought
            // notification mode is offered again.
            if (inventory.hasPurchase(SKU_REMOVE_ADS)) {
                removeAds();
                return;
            }
            // Reached only when the product is not owned, which is the only time a purchase can
            // start.
            removeAdsButton.setEnabled(true);
        }
    }

    class PurchaseFinishedListener implements GRNTSWRD_IabHelper.OnIabPurchaseFinishedListener {
        @Override
        public void onIabPurchaseFinished(GRNTSWRD_IabResult result, GRNTSWRD_Purchase purchase) {
            // The purchase object is read only after the failure check, so a failed flow just logs
            // and returns.
            if (result.isFailure()) {
                Log.d(TAG, "Error purchasing: " + result);
                return;
            } else if (purchase.getSku().equals(SKU_REMOVE_ADS)) {
                // Disabling the button after a successful purchase stops a second purchase flow
                // from starting; then the bought notification mode is offered.
                removeAdsButton.setEnabled(false);
                removeAds();
            }

        }
    }

    /**
     * Asks GRNTSWRD_Permission for write storage, then read storage, then internet, in that order.
     */
    private void requestPermissions() {
        GRNTSWRD_Permission.requestWriteExternalStoragePermission(this);
        GRNTSWRD_Permission.requestReadExternalStoragePermission(this);
        GRNTSWRD_Permission.requestInternetPermission(this);
    }

    void setLayout() {
        // Scales the button from a 1080x1920 reference design; for example, a 720x1280 screen
        // gives 720*859/1080 = 572 by 1280*153/1920 = 102 pixels. Multiplying before dividing
        // keeps integer precision.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 859 / 1080,
                getResources().getDisplayMetrics().heightPixels * 153 / 1920);
        params.gravity = Gravity.CENTER;
        openWhatsappButton.setLayoutParams(params);
    }

    @SuppressLint("NewApi")
    public void openPopupMenu(Context context, LinearLayout layout) {
        // The layout is inflated with no parent, so its root has no layout params from a
        // container; the popup supplies WRAP_CONTENT sizes instead.
        LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = layoutInflater.inflate(R.layout.grntswrd_popupdialog, null);
        ListView listView = customView.findViewById(R.id.listView1);
        listView.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.grntswrd_menu_list_items_green, R.id.textdata, popupMenuItems));
        // The focusable popup, together with the background drawable set next, lets a touch
        // outside it or the back key dismiss it.
        final PopupWindow mDropdown = new PopupWindow(customView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        mDropdown.setBackgroundDrawable(new BitmapDrawable());
        mDropdown.setAnimationStyle(R.style.PauseDialogAnimation);
        // Anchored to the window's top-right corner, with the vertical offset taken from a
        // dimension resource.
        mDropdown.showAtLocation(layout, Gravity.TOP | Gravity.RIGHT, 0, (int) getResources().getDimension(R.dimen.checkbox_popup_y));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the order of popupMenuItems: 0 shares, 1 rates, 2 opens more apps.
                // Reordering popupMenuItems requires reordering these cases.
                switch (position) {
                    case 0:
                        try {
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            // The shared text is the app name followed by a store URL built from
                            // this package's name.
                            shareIntent.putExtra(Intent.EXTRA_TEXT, "Download " + getResources().getString(R.string.app_name) + " http://play.google.com/store/apps/details?id=" + getPackageName());
                            startActivity(Intent.createChooser(shareIntent, "Share Using"));
                        } catch (Exception e) {

                        }
                        mDropdown.dismiss();
                        break;
                    case 1:
                        final String appPackageName = getPackageName();// id of app
                        Uri uri = Uri.parse("market://details?id=" + appPackageName);
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        // A market: URI needs an app that handles it; without one nothing opens.
                        try {
                            startActivity(goToMarket);
                        } catch (ActivityNotFoundException e) {

                        }
                        mDropdown.dismiss();
                        break;
                    case 2:
                        // Opens the URI held in the moreapps string resource, then closes the
                        // popup.
                        Intent moreAppsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.moreapps)));
                        startActivity(moreAppsIntent);
                        mDropdown.dismiss();
                        break;
                    default:
                        break;
                }

            }
        });
    }

    /**
     * Writes the MP3 value under the literal key radiobutton, through the activity-wide editor
     * field.
     */
    class MpegRadioListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            editor.putString("radiobutton", GRNTSWRD_Util.MPEG3);
            editor.apply();
        }
    }

    /**
     * Like MpegRadioListener, but stores the WAV value under the same literal key.
     */
    class WavRadioListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            editor.putString("radiobutton", GRNTSWRD_Util.WAV);
            editor.apply();
        }
    }

    /**
     * Saves the selected language in the same form as the spinner listener in onCreate, but does
     * not change the YouTube button's visibility.
     */
    class SpinnerItemListener implements AdapterView.OnItemSelectedListener {

        final List<String> languageList;

        SpinnerItemListener(List<String> languageList) {
            this.languageList = languageList;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The list passed to the constructor must be in the same order as the spinner's
            // adapter, or the positions will point to the wrong languages.
            String language = GRNTSWRD_Util.getDisplayLanguageByLanguage(languageList.get(position));
            editor.putString(GRNTSWRD_Util.SP_LANGUAGE, language);
            editor.apply();
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }

    class EmptyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

        }
    }

    /**
     * Shows a dialog built from the YouTube layout, with one positive button.
     */
    class YoutubeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            new AlertDialog.Builder(GRNTSWRD_MainActivity.this)
                    .setView(R.layout.grntswrd_youtube_dialog)
                    .setPositiveButton("APRI IL CANALE YOUTUBE", new DialogClickListener()).show();
        }

        class DialogClickListener implements DialogInterface.OnClickListener {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                sharedPreferences.edit();
            }
        }
    }

    /**
     * Only logs the setup result; unlike the setup callback in onCreate, it does not query the
     * inventory afterwards.
     */
    class SetupFinishedListener implements GRNTSWRD_IabHelper.OnIabSetupFinishedListener {
        @Override
        public void onIabSetupFinished(GRNTSWRD_IabResult result) {
            if (result.isSuccess()) {
                Log.d(TAG, "In-app Billing is set up OK");
            } else {
                Log.d(TAG, "Problem setting up In-app Billing: " + result);
            }
        }
    }
}
