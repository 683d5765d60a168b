/*
 * Shows a splash screen for three seconds, then opens MainActivity and finishes, showing the
 * interstitial ad if it has loaded by then. Before the timer starts, it stores the device country
 * code once and subscribes to two messaging topics: one per country and one shared "all" topic.
 * Each topic is written to default shared preferences only after its subscription succeeds, so a
 * topic that was not confirmed is retried on the next launch. The shouldProceed flag and the
 * handler coordinate pause and resume: pausing cancels the pending timer, and resuming starts a
 * fresh full delay.
 */
package com.pelnelix.wishesmsg;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnelix.wishesmsg.model.CountryInfo;
import com.pelnelix.wishesmsg.utils.Constant;
import com.pelnelix.wishesmsg.utils.ObjectSaveHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Locale;

public class SplashActivity extends AppCompatActivity {

    /**
     * Splash duration in milliseconds (3000).
     */
    private static final int SPLASH_TIME = 3 * 1000;

    private InterstitialAd interstitialAd;
    /**
     * Cleared in onPause and set again in onResume; startMainActivity acts only while it is true.
     */
    private volatile boolean shouldProceed = true;
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            startMainActivity();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_layout);
        WishMessageApplication.resetLoadCount();
        startSplash();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume the flag is still true, so the message already posted by startSplash
        // is not duplicated; after a pause, the full three seconds start over.
        if (!shouldProceed) {
            shouldProceed = true;
            handler.sendMessageDelayed(new Message(), SPLASH_TIME);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling the handler here stops the timer from opening MainActivity while the splash
        // is in the background.
        shouldProceed = false;
        handler.removeCallbacksAndMessages(null);
    }

    private void startSplash() {
        saveCountryInfo();
        loadAd();
        // Clears any earlier message so only one timer is pending.
        handler.removeCallbacksAndMessages(null);
        handler.sendMessageDelayed(new Message(), SPLASH_TIME);
    }

    private void startMainActivity() {
        if (shouldProceed) {
            startActivity(new Intent(SplashActivity.this, MainActivity.class));
            finish();
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            // The ad is shown after finish() is called; closing it calls finish() again through
            // the listener set in loadAd.
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }
    }

    private void loadAd() {
        MobileAds.initialize(this, getString(R.string.admob_app_id));
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void saveCountryInfo() {
        // A stored country code marks that setup already ran; topics that no subscription has
        // confirmed yet are subscribed again.
        if (!TextUtils.isEmpty((String) ObjectSaveHelper.getInstance().loadObject("countryInfo"))) {
            registerForPushMessageIfNecessary();
            return;
        }

        // Only the code string is stored under "countryInfo"; this is the value the check above
        // and registerForPushMessageIfNecessary read.
        final String currentCountryCode = Constant.getCurrentCountryCode();
        CountryInfo countryInfo = new CountryInfo();
        countryInfo.setCountryCode(currentCountryCode);
        ObjectSaveHelper.getInstance().saveObject("countryInfo", currentCountryCode);
        registerForPushMessageIfNecessary();
    }

    private void registerForPushMessageIfNecessary() {
        String push_country_topic = PreferenceManager.getDefaultSharedPreferences(this).getString("PUSH_TOPIC_ID_COUNTRY",
                "");
        String push_all_topic = PreferenceManager.getDefaultSharedPreferences(this).getString("PUSH_TOPIC_ID_ALL",
                "");

        // An empty preference means the country topic has never been confirmed, so the
        // subscription is attempted again on this launch.
        if (TextUtils.isEmpty(push_country_topic)) {
            final String countryCode = (String) ObjectSaveHelper.getInstance().loadObject("countryInfo");
            FirebaseApp.initializeApp(getApplicationContext());
            // With code "IN" and app name "Wishes", the topic is "in_Wishes_pelnelix".
            final String push_topic = countryCode.toLowerCase(Locale.ROOT) + "_" + getResources().getString(R.string.app_name)
                    + "_pelnelix";

            FirebaseMessaging.getInstance().subscribeToTopic(push_topic)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Log.d("SplashActivity", push_topic + " ::push_topic ");
                            // The preference is written only inside the success callback, so a
                            // failed subscription leaves it empty and is retried later.
                            if (!TextUtils.isEmpty(push_topic)) {
                                PreferenceManager.getDefaultSharedPreferences(SplashActivity.this).edit()
                                        .putString("PUSH_TOPIC_ID_COUNTRY", push_topic).apply();
                            }
                        }
                    });

        }

        if (TextUtils.isEmpty(push_all_topic)) {
            // Gives "all_<app_name>_pelnelix", which is shared by every country.
            final String all_push = "all" + "_" + getResources().getString(R.string.app_name) + "_pelnelix";
            FirebaseMessaging.getInstance().subscribeToTopic(all_push)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Log.d("SplashActivity", all_push + " ::all_push ");
                            if (!TextUtils.isEmpty(all_push)) {
                                PreferenceManager.getDefaultSharedPreferences(SplashActivity.this).edit()
                                        .putString("PUSH_TOPIC_ID_ALL", all_push).apply();
                            }
                        }
                    });
        }
    }
}
