package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Google's Firebase push service (FCM), which can't be had here: a plain Service.
 * A start intent (action com.google.firebase.MESSAGING_EVENT) with its extras as the message
 * data is handed to onMessageReceived; "message_type" "deleted_messages" calls
 * onDeletedMessages; action com.google.firebase.messaging.NEW_TOKEN with extra "token" calls
 * onNewToken.
 */
public abstract class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    public void onDeletedMessages() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if ("com.google.firebase.messaging.NEW_TOKEN".equals(intent.getAction()))
                onNewToken(intent.getStringExtra("token"));
            else if ("deleted_messages".equals(intent.getStringExtra("message_type")))
                onDeletedMessages();
            else if (intent.getExtras() != null)
                onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
