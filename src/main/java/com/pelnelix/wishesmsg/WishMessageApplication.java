/*
 * Keeps the state that the screens share: the single application instance, the activity currently
 * in front, a full-screen no-internet dialog and a counter that spaces out ads. onCreate stores
 * the instance and registers this object for activity lifecycle callbacks. It also registers a
 * receiver for connectivity broadcasts, so later static calls can reach all of this. The static
 * methods go through that instance and so assume onCreate has already run. The lifecycle callbacks
 * keep currentActivity pointing at the last created or resumed non-ad activity, which is where the
 * dialog is attached and where connectivity changes are reported. The dialog is shown through
 * showNoInternetPopUp and closed on pause or through hideNoInternetPopUp, and its retry button
 * checks connectivity again after a short delay.
 */
package com.pelnelix.wishesmsg;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;

import com.pelnelix.wishesmsg.utils.Constant;
import com.pelnelix.wishesmsg.utils.InternetAwareActivity;
import com.pelnelix.wishesmsg.utils.NetworkStateListener;
import com.pelnelix.wishesmsg.utils.WMProgressDialog;
import com.google.android.gms.ads.AdActivity;

public class WishMessageApplication extends Application implements Application.ActivityLifecycleCallbacks  {

    /**
     * Set in onCreate; the static accessors below dereference it without a null check, except
     * showNoInternetPopUp.
     */
    private static WishMessageApplication instance ;
    /**
     * Last non-ad activity seen in onActivityCreated or onActivityResumed; it hosts the
     * no-internet dialog and receives network-state callbacks.
     */
    private Activity currentActivity;
    private ConnectivityManager connectivityManager;
    private Dialog noInternetDialog;
    /**
     * Counts calls to shouldShowAd; it is set to 2 when the splash activity is created and to 0 by
     * resetLoadCount.
     */
    private static int adLoadCount;

    private NetworkChangeReceiver networkChangeReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(this);
        networkChangeReceiver = new NetworkChangeReceiver();
        // Each CONNECTIVITY_ACTION broadcast reaches NetworkChangeReceiver, which forwards the new
        // state to the current activity if it implements InternetAwareActivity.
        registerReceiver(networkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        saveDeviceId();
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Writes an upper-case MD5 hash of the platform ANDROID_ID under DEVICE_ID only when no value
     * is stored yet, so an id that is already stored is kept.
     */
    private void saveDeviceId(){
        if(TextUtils.isEmpty(Constant.getStringData("DEVICE_ID"))){
            Constant.saveData("DEVICE_ID", Constant.md5(Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID)).toUpperCase());
        }
    }

    /**
     * Returns the stored device id, generating and storing it first if the stored value is empty.
     */
    public static String getDeviceId_2(){
        if(TextUtils.isEmpty(Constant.getStringData("DEVICE_ID"))){
            instance.saveDeviceId();
        }
        return Constant.getStringData("DEVICE_ID");
    }

    public static Activity getCurrentActivity(){
        return instance.currentActivity;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        unregisterReceiver(networkChangeReceiver);
    }

    public static Context getContext(){
        return instance.getApplicationContext();
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        // Ad activities are skipped so that dialogs and fragment transactions keep targeting the
        // app's own screen while an ad is in front.
        if(!(activity instanceof AdActivity)) {
            currentActivity = activity;
        }
        // Creating the splash screen primes the counter at 2, so the fifth shouldShowAd call after
        // it is the first to return true: counts 3, 4, 5, 6 and 7 give remainders 3, 4, 0, 1 and
        // 2.
        if(activity instanceof SplashActivity){
            adLoadCount = 2;
        }
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {

    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        if(!(activity instanceof AdActivity)) {
            currentActivity = activity;
        }
        isInternetAvailable();
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        // The dialog is bound to the pausing activity's window, so it is closed here; a later
        // showNoInternetPopUp builds a new one on whichever activity is current.
        if(noInternetDialog != null && noInternetDialog.isShowing()){
            noInternetDialog.dismiss();
        }
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {

    }

    /**
     * Connected means that an active network exists and reports itself connected; having no active
     * network at all gives false.
     */
    public static boolean isInternetAvailable(){
        boolean isConnected = instance.connectivityManager.getActiveNetworkInfo() != null
                && instance.connectivityManager.getActiveNetworkInfo().isConnected();
        if(!isConnected && instance.noInternetDialog != null && instance.noInternetDialog.isShowing()){
        }
        return isConnected;
    }

    /**
     * Posts the work to the current activity's UI thread, so it can be called from a background
     * thread; only instance is null-checked, so a current activity must already exist.
     */
    public static void showNoInternetPopUp(final NetworkStateListener listener){
        if(instance != null){
            instance.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    instance.showNoInternetDialog(listener);
                }
            });
        }
    }

    /**
     * Replaces any showing dialog with a new full-screen one on the current activity. It is not
     * cancelable, so the back key does not close it; it goes away only on a successful retry, in
     * onActivityPaused or through hideNoInternetPopUp.
     */
    private void showNoInternetDialog(final NetworkStateListener listener){
        if(currentActivity != null) {
            if (noInternetDialog != null && noInternetDialog.isShowing()) {
                noInternetDialog.dismiss();
            }
            noInternetDialog = new Dialog(currentActivity);
            noInternetDialog.setContentView(R.layout.no_internet_app_layout);
            noInternetDialog.setCancelable(false);
            noInternetDialog.show();
            final TextView noInternet = noInternetDialog.findViewById(R.id.no_internetText);
            Window window = noInternetDialog.getWindow();
            // The transparent background removes the default dialog frame, so the MATCH_PARENT
            // layout covers the whole screen.
            noInternetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);

            noInternetDialog.findViewById(R.id.try_again).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry hides the message and shows a progress dialog. 500 ms later
                    // connectivity is checked again on the main thread, because this Handler is
                    // created inside a click callback that runs there.
                    noInternet.setVisibility(View.INVISIBLE);
                    final WMProgressDialog pd = WMProgressDialog.generate();
                    pd.showDialog();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isInternetAvailable()) {
                                pd.dismissDialog();
                                // On success the listener is told before the dialog is dismissed;
                                // on failure the message reappears and the dialog stays open.
                                if(listener != null){
                                    listener.isConnectedToNetwork(true);
                                }
                                noInternetDialog.dismiss();
                            } else {
                                pd.dismissDialog();
                                noInternet.setVisibility(View.VISIBLE);
                            }
                        }
                    }, 500);

                }
            });
        }
    }


    private void dismissNoInternetDialog(){
        if(noInternetDialog != null && noInternetDialog.isShowing()){
            noInternetDialog.dismiss();
        }
    }

    public static void hideNoInternetPopUp(){
        instance.dismissNoInternetDialog();
    }

    /**
     * Inner class, so it can read the application's connectivityManager and currentActivity
     * directly; it computes connectivity the same way isInternetAvailable does.
     */
    public class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            boolean isConnected = connectivityManager.getActiveNetworkInfo() != null
                    && connectivityManager.getActiveNetworkInfo().isConnected();
            if(currentActivity != null && currentActivity instanceof InternetAwareActivity){
                ((InternetAwareActivity) currentActivity).internetState(isConnected);
            }
        }
    }

    public static void resetLoadCount(){
        adLoadCount = 0;
    }

    /**
     * Increments before testing the remainder. After resetLoadCount, the 2nd, 7th and 12th calls
     * return true, which is every fifth call starting from the second.
     */
    public static boolean shouldShowAd(){
        adLoadCount++;
        int remainder = adLoadCount % 5;
        Log.d("Application::", "adLoadCount:" + adLoadCount + " remainder: "+remainder );
        return remainder == 2;
    }
}
