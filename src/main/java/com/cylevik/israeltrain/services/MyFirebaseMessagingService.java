/*
 * Saves each new messaging token in private preferences "_" under the key "fb" and passes it to
 * the application object for sending to the server. getToken_2 reads it back, returning "empty"
 * when none has been saved.
 */
package com.cylevik.israeltrain.services;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.cylevik.israeltrain.app.TrainApp;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    public MyFirebaseMessagingService() {
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        getSharedPreferences("_", MODE_PRIVATE).edit().putString("fb", s).apply();
        // The cast needs the application class to be TrainApp.
        TrainApp targetApp = (TrainApp)getApplicationContext();
        targetApp.sendTrainNotificationToServer(s);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
    }

    public static String getToken_2(Context context) {
        return context.getSharedPreferences("_", MODE_PRIVATE).getString("fb", "empty");
    }
}
