/*
 * Receives Firebase Cloud Messaging messages and, when the app's notification setting is on, turns
 * each one into a MessageModal stamped with the local date and time. It posts a system
 * notification, stores the message in the application object, refreshes an open notifications
 * screen and asks the base activity to show a pop-up. Messages without a notification payload fall
 * back to reading the body and title from the data map.
 */
package com.cylevik.israeltrain.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.cylevik.israeltrain.R;
import com.cylevik.israeltrain.activities.HomePageActivity;
import com.cylevik.israeltrain.app.TrainApp;
import com.cylevik.israeltrain.models.MessageModal;
import com.cylevik.israeltrain.services.MyFirebaseMessagingService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class MyNotificationService extends MyFirebaseMessagingService {
    MessageModal messageModal;
    /**
     * The stored date is day/month/year and the time is 24-hour hours:minutes, for example 09:30.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
    SimpleDateFormat sdHoue = new SimpleDateFormat("HH:mm");
    private static final String BIG_IMAGE = "b";
    private static final String KEY_DEEP_LINK = "l";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // When the app-level setting is off, the message is dropped entirely: nothing is shown,
        // stored or refreshed.
        boolean notificationsEnabeled=((TrainApp) getApplicationContext()).getNotificationEnable();
        if (notificationsEnabeled) {
            try {
                String date = sdf.format(new Date());
                String houer = sdHoue.format(new Date());
                // For a data-only message getNotification() returns null, and the resulting
                // exception sends control to the data-map fallback in the catch block.
                messageModal = new MessageModal(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(), houer, date, false);

                sendNotification(remoteMessage.getNotification().getBody(), remoteMessage.getNotification().getTitle(), messageModal.ObjToString());
                ((TrainApp) getApplicationContext()).addMessageToNotificationArray(messageModal);
            }
            catch (Exception e){
                e.printStackTrace();
                // Data-only message: first value is the body, second the title
                try {
                    // Needs at least two data values. The "body" and "title" keys name them;
                    // otherwise the map's value order decides which one is body and which is
                    // title.
                    Map<String, String> data = remoteMessage.getData();
                    // For data {title=Delay, body=Trains late} this gives s = [Trains late,
                    // Delay], so the notification body is "Trains late" and its title is "Delay".
                    String[] s = data.containsKey("body") && data.containsKey("title")
                            ? new String[]{data.get("body"), data.get("title")}
                            : data.values().toArray(new String[0]);
                    // With fewer than two values nothing is posted or stored, and the messageModal
                    // field keeps whatever it held before.
                    if(s!=null && s.length > 1) {
                        String date = sdf.format(new Date());
                        String houer = sdHoue.format(new Date());
                        messageModal = new MessageModal(s[1], s[0], houer, date, false);
                        sendNotification(s[0], s[1], messageModal.ObjToString());
                        ((TrainApp) getApplicationContext()).addMessageToNotificationArray(messageModal);
                    }


                }
                catch (NumberFormatException i){
                    i.printStackTrace();
                }
            }
            // The notifications screen is refreshed only while the application object holds a
            // reference to it.
            if (((TrainApp) getApplicationContext()).getNotificationsActivity() != null) {
                ((TrainApp) getApplicationContext()).getNotificationsActivity().notifyThis();
            }
            // The pop-up reads the messageModal field, which only the branches above assign. A
            // null field or a missing base activity throws here, and this catch absorbs it so the
            // callback still returns.
            try {
                ((TrainApp) getApplicationContext()).getBaseActivity().openNotificationPopUp(messageModal.ObjToString());
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }
    }
    /**
     * Posts an expandable notification whose tap opens HomePageActivity with the serialized
     * message, so that activity can show the same pop-up.
     */
    private void sendNotification(String messageBody, String title,String messagemodelSring) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), "notify_001");
        mBuilder.setAutoCancel(true);

        Intent ii = new Intent(getApplicationContext(), HomePageActivity.class);
        ii.putExtra(HomePageActivity.EXTRA_OPEN_POP_UP, messagemodelSring);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its extra
        // with the newest message string, so a tap always carries the most recent message.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, ii, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
        bigText.bigText(messageBody);
        bigText.setBigContentTitle(title);
        bigText.setSummaryText("");
        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setSmallIcon(R.drawable.icon_empty);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(messageBody);
        // PRIORITY_MAX controls heads-up display before Android O; from O on, the channel's
        // IMPORTANCE_HIGH takes its place.
        mBuilder.setPriority(Notification.PRIORITY_MAX);
        NotificationManager mNotificationManager =
                (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = "11";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "Channel human readable title", NotificationManager.IMPORTANCE_HIGH);
            mNotificationManager.createNotificationChannel(notificationChannel);
            // On O and later this channel id overrides "notify_001" given to the builder. Creating
            // a channel that already exists again reuses it.
            mBuilder.setChannelId(channelId);
        }
        // The fixed id 0 makes each new notification replace the previous one rather than stack.
        mNotificationManager.notify(0, mBuilder.build());


    }





}
