/*
 * Receives Firebase Cloud Messaging pushes and turns each one into a system notification that
 * opens MainActivity. A message with data keys is turned into a JSON string, which Gson parses
 * into a PushNotificationModel. A message with only a notification part gets the app name as its
 * title and its body as content. Both paths end in sendCustomNotification, which builds collapsed
 * and expanded custom views and downloads an optional image before posting. On API 20 and up, a
 * data message that arrives while the screen is off also wakes the display briefly.
 */
package com.pelnelix.wishesmsg.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.pelnelix.wishesmsg.MainActivity;
import com.pelnelix.wishesmsg.R;
import com.pelnelix.wishesmsg.utils.Constant;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.util.Map;

import org.json.JSONObject;

public class WishMessageFirebaseMessageService extends FirebaseMessagingService {

    private static final String TAG = "WishMessageFirebaseMessageService";
    private static final String FIREBASE_CHANNEL_ID = "wish_message_fb_channelId";
    private static final int FIREBASE_NOTIFICATION_ID = 2000;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onNewToken(String s) {
        // The new registration token is only logged; nothing here stores or sends it.
        Log.e(TAG," SplashActivity _device_token" + s);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        Log.e(TAG, "From: " + remoteMessage.getFrom());
        if(remoteMessage == null){return;}
        // Data keys take priority: when they are present, the notification part of the same
        // message is never read.
        if(remoteMessage.getData().keySet().size()>0)
        {
            try{
                PowerManager pm = (PowerManager)getSystemService(POWER_SERVICE);
                // The wake lock is taken only while the screen is off, for at most 10 s.
                // ACQUIRE_CAUSES_WAKEUP turns the screen on.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH && !pm.isInteractive())
                { // check if screen is on
                    PowerManager.WakeLock wl = pm.newWakeLock(
                            (PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP), getResources().getString(R.string.app_name));
                    wl.acquire(10 * 1000L);
                }

               Map<String,String> dataWrapperMap =  remoteMessage.getData();
               // Each data key becomes a JSON field, so Gson fills the model fields whose names
               // match the keys; unknown keys are ignored and missing ones keep their defaults.
               String payLoad = new JSONObject(dataWrapperMap).toString();
               PushNotificationModel pushNotificationInfo = handleDataPayload(payLoad);

               if(pushNotificationInfo !=  null)
               {
                   // A failure while building or posting the notification is logged here and does
                   // not reach the outer catch.
                   try {
                       sendCustomNotification( pushNotificationInfo);
                   }catch (Exception ex)
                   {
                       Log.d(TAG,ex.toString());
                   }
               }
            }catch (Exception e)
            {
                Log.e(TAG, "Exception: " + "FCMMessaging" + e);
            }
        }
        else if(remoteMessage.getNotification() != null)
        {
            Log.e(TAG, "Notification Body: " + remoteMessage.getNotification().getBody());
            // The model is filled by hand because there is no data payload to parse.
            PushNotificationModel pushNotificationInfo= new PushNotificationModel();
            pushNotificationInfo.setTitle(getResources().getString(R.string.app_name));
            pushNotificationInfo.setContent(remoteMessage.getNotification().getBody());
            sendCustomNotification(pushNotificationInfo);
        }
    }

    private PushNotificationModel handleDataPayload(String payload)
    {
        Gson gson = new Gson();
        return gson.fromJson(payload, PushNotificationModel.class);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void setupChannels(NotificationManager notificationManager){
        // On API 26 and up a notification shows only if its channel exists. Creating the same id
        // again on each push is allowed and does not reset settings the user has changed.
        CharSequence adminChannelName = "wm_fireBase";
        String adminChannelDescription = "push";

        NotificationChannel notificationChannel = new NotificationChannel(FIREBASE_CHANNEL_ID, adminChannelName, NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.setDescription(adminChannelDescription);
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(Color.RED);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        notificationChannel.enableVibration(true);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void sendCustomNotification(PushNotificationModel pushNotificationInfo)
    {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE) ;

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            //Channel
            setupChannels(notificationManager);
        }

        RemoteViews expandedView = new RemoteViews(getPackageName(), R.layout.view_expanded_notification);
        // The timestamp is the time the notification is built, shown as time of day only.
        expandedView.setTextViewText(R.id.timestamp, DateUtils.formatDateTime(this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME));

        // HTML tags are stripped for the custom views, which take plain text. The BigTextStyle and
        // the content text below still get the raw content.
        String notificationText = Html.fromHtml(pushNotificationInfo.getContent()).toString();
        expandedView.setTextViewText(R.id.content_title, pushNotificationInfo.getTitle());

        NotificationCompat.Style notificationStyle = new NotificationCompat.BigTextStyle().bigText(pushNotificationInfo.getContent());

        // With an image URL the expanded view shows its image block and hides the text-only block;
        // the else branch does the reverse.
        if(!TextUtils.isEmpty(pushNotificationInfo.getImgUrl())) {
            expandedView.setViewVisibility(R.id.img_container, View.VISIBLE);
            expandedView.setViewVisibility(R.id.notification_info, View.GONE);
            expandedView.setTextViewText(R.id.content, notificationText);
            Bitmap image = null;
            try {
                int imgWidth = getApplicationContext().getResources().getDisplayMetrics().widthPixels;
                // The bitmap is requested at full screen width, with the height derived from
                // Constant.IMAGE_RATIO.
                int imgHeight = (int) (imgWidth / Constant.IMAGE_RATIO);
                Log.d(TAG,"width:" +imgWidth + " height:"+imgHeight);
                // get() blocks until the download finishes or fails. Any failure lands in the
                // catch, which hides the image view and leaves image null.
                image = Glide.with(this)
                        .asBitmap()
                        .load(pushNotificationInfo.getImgUrl())
                        .submit(imgWidth,imgHeight)
                        .get();

                if(image != null) {
                    expandedView.setImageViewBitmap(R.id.notification_img, image);
                }
                else {
                    expandedView.setViewVisibility(R.id.notification_img, View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                expandedView.setViewVisibility(R.id.notification_img, View.GONE);
            }
            // Only a loaded bitmap swaps the big-text style for a big-picture style.
            // bigLargeIcon(null) keeps the large icon out of the expanded picture layout.
            if (image != null) {
                notificationStyle = new NotificationCompat.BigPictureStyle()
                        .bigPicture(image)
                        .bigLargeIcon(null);
            }
        }
        else {
            expandedView.setViewVisibility(R.id.img_container, View.GONE);
            expandedView.setViewVisibility(R.id.notification_info, View.VISIBLE);
            expandedView.setTextViewText(R.id.notification_message, notificationText);
        }

        Intent intent =  new Intent(this, MainActivity.class);
        // NEW_TASK is needed to start an activity from a service. CLEAR_TASK removes the existing
        // task, so MainActivity starts fresh with this extra.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The whole model is passed as the extra keyed by its class name, so it must be
        // Serializable or Parcelable for putExtra to accept it.
        intent.putExtra(PushNotificationModel.class.getName(),pushNotificationInfo);

        // FLAG_ONE_SHOT lets this PendingIntent be sent only once. FLAG_UPDATE_CURRENT puts this
        // message's model into a PendingIntent that an untapped earlier notification left behind.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 11 /* Request code */, intent,PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteViews collapsedView = new RemoteViews(getPackageName(), R.layout.view_collapsed_notification);
        collapsedView.setTextViewText(R.id.timestamp, DateUtils.formatDateTime(this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME));
        collapsedView.setTextViewText(R.id.content_text,notificationText);
        collapsedView.setTextViewText(R.id.content_title, pushNotificationInfo.getTitle());

        // Auto-cancel removes the notification when it is tapped. The custom views decide what is
        // drawn, and on API 26 and up the channel id must match the one created above.
        Notification notification = new NotificationCompat.Builder(this, FIREBASE_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_wm_notification)
                .setContentTitle(pushNotificationInfo.getTitle())
                .setContentText(pushNotificationInfo.getContent())
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setCustomContentView(collapsedView)
                .setCustomBigContentView(expandedView)
                .setStyle(notificationStyle)
                .build();
        // The fixed id means each push replaces the notification before it instead of stacking a
        // new one.
        notificationManager.notify(FIREBASE_NOTIFICATION_ID,notification);
    }

}
