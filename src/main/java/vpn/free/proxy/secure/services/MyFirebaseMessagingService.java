/*
 * Handles Firebase Cloud Messaging callbacks. A new registration token is stored in app
 * preferences. Each incoming message is logged, and when it has a notification part it is shown as
 * a local notification on App.CHANNEL_ID with the message's title and body. Data-only messages are
 * logged but never displayed.
 */
package vpn.free.proxy.secure.services;

import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

import vpn.free.proxy.secure.App;
import vpn.free.proxy.secure.R;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "this";

    @Override
    public void onNewToken(String token){
        //store new token in preferences
        App.getSp().setFcmToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage){
        Log.d(TAG,"From: "+remoteMessage.getFrom());

        if(remoteMessage.getData().size() > 0){
            Log.d(TAG, "Message data payload: "+remoteMessage.getData());
        }

        if(remoteMessage.getNotification() != null){
            String body = remoteMessage.getNotification().getBody();
            String title = remoteMessage.getNotification().getTitle();


            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, App.CHANNEL_ID)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT);

            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

            // Each notification gets a random id, so it is usually posted alongside earlier ones
            // instead of replacing them. If two random ids happen to match, the later notification
            // replaces the earlier one.
            notificationManager.notify(new Random().nextInt(), mBuilder.build());

            Log.d(TAG, "Message Notification Body: "+remoteMessage.getNotification().getBody());
        }

    }
}
