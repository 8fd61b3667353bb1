/*
 * Logs Firebase Cloud Messaging events: deleted pending messages, each received message, and its
 * data payload only when that payload has at least one key.
 */
package com.dravivia.doorbell;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onDeletedMessages() {
        Log.d("####~~~", "onDeletedMessages");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("####~~~", remoteMessage.toString());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d("####~~~", "Message data payload: " + remoteMessage.getData());
        }
    }
}
