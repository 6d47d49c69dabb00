/*
 * Assembles Notification objects for the VPN connection and for alerts, and returns them without
 * posting them. Each builder inflates a RemoteViews layout, writes the title and message into its
 * title and text views, and attaches a PendingIntent that opens ActivityView. The connection
 * notification also reads SP through App.getSp(), and shows either a no-limit label or the time
 * left from Utils.getTimeToDisconnect. The two alert variants add a high-priority full-screen
 * intent, heads-up and expanded views, and the group "vpn". They differ only in layout and in
 * whether a tap cancels them.
 */
package vpn.free.proxy.secure.utils;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import de.blinkt.openvpn.core.ConnectionStatus;

import vpn.free.proxy.secure.App;
import vpn.free.proxy.secure.R;
import vpn.free.proxy.secure.main.ActivityView;
import vpn.free.proxy.secure.main.FullScreenIntentReceiver;

/**
 * Builds the app's notifications. All of them post to the App.CHANNEL_ID channel and fill
 * the title and text views of a custom layout.
 */
public class ManagerNotifications {

    /**
     * Public id for the connection notification. Posting again under the same id updates the shown
     * notification instead of adding another.
     */
    public static final Integer VPN_NOTIFICATION_ID = 12;

    /**
     * Builds the connection notification with the fixed connected label as title and logMessage as
     * body. Its text1 view shows the no-limit label for VIP users, or the formatted time left in
     * parentheses for everyone else.
     */
    public static Notification getVPNNotification(Context context, ConnectionStatus levelVPN, String logMessage) {
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                new Intent(context, ActivityView.class), PendingIntent.FLAG_IMMUTABLE);
        String title = context.getResources().getString(R.string.lbl_connected_1);
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_view);
        contentView.setTextViewText(R.id.title, title);
        contentView.setTextViewText(R.id.text, logMessage);
        // The pattern gives hours and minutes, so 5,400,000 ms left becomes 01:30 inside the
        // disconnect label. This string is computed even when the VIP branch below discards it.
        String string = String.format(context.getString(R.string.lbl_to_disconnect), Utils.getTimeToDisconnect("%02d:%02d"));
        contentView.setTextViewText(R.id.text1, App.getSp().isVIPEnable() ? context.getString(R.string.lbl_without_limit) : " (" + string + ")");

        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, App.CHANNEL_ID)
                .setChannelId(App.CHANNEL_ID)
                .setContentTitle(title)
                .setContent(contentView)
                .setContentText("")
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_servers_ru))
                .setSmallIcon(R.drawable.ic_servers_ru)
                .setContentIntent(contentIntent);


        Notification n = notification.build();
        // This is an assignment, not an OR, so FLAG_ONLY_ALERT_ONCE is the only flag left set.
        // Rebuilding and reposting under the same id then updates the view without sounding again.
        n.flags = Notification.FLAG_ONLY_ALERT_ONCE;
        return n;
    }

    /**
     * Builds a plain tappable notification with the message both in the custom layout and as
     * standard content text. It sets no priority and no full-screen intent.
     */
    public static Notification createNotification(String title, String message, Context context) {
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                new Intent(context, ActivityView.class), PendingIntent.FLAG_IMMUTABLE);


        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_view);

        contentView.setTextViewText(R.id.title, title);
        contentView.setTextViewText(R.id.text, message);


        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, App.CHANNEL_ID)
                .setContentTitle(title)
                .setContent(contentView)
                .setContentText(message)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_servers_ru))
                .setSmallIcon(R.drawable.ic_servers_ru)

                .setChannelId(App.CHANNEL_ID)
                .setContentIntent(contentIntent);
        return notificationBuilder.build();
    }

    /**
     * Builds the high-priority alert with the retain layout. The button2 view and the full-screen
     * intent are its only tap targets, since no content intent is set on the notification itself.
     * setAutoCancel(false) keeps it shown after a tap.
     */
    public static Notification createNotificationRetain(String title, String message, Context context, boolean fullscreen) {
        RemoteViews contentView;

        Intent intentOpen = new Intent(context, ActivityView.class);

        // With request code 0, FLAG_UPDATE_CURRENT reuses a matching existing PendingIntent and
        // replaces its extras. FLAG_IMMUTABLE is required when targeting Android 12 or later.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                intentOpen, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        contentView = new RemoteViews(context.getPackageName(), R.layout.notification_retain_view);

        contentView.setTextViewText(R.id.title, title);
        contentView.setTextViewText(R.id.text, message);
        // Tapping the button2 view opens ActivityView.
        contentView.setOnClickPendingIntent(R.id.button2, contentIntent);

        Intent intent = new Intent(context, FullScreenIntentReceiver.class);
        PendingIntent fullScreenPendingIntent = PendingIntent.getActivity(context, 113,
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // One RemoteViews serves the collapsed, expanded and heads-up states. DEFAULT_ALL turns on
        // the default sound, vibration and lights.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, App.CHANNEL_ID)
                .setCustomContentView(contentView)
                .setCustomBigContentView(contentView)
                .setCustomHeadsUpContentView(contentView)
                .setSmallIcon(R.drawable.ic_servers_ru)
                .setGroup("vpn")
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(false)
                .setPriority(Notification.PRIORITY_HIGH)
                .setFullScreenIntent(fullScreenPendingIntent, true);

        return notificationBuilder.build();
    }

    /**
     * Works like createNotificationRetain, but uses the regular notification_view layout.
     * setAutoCancel(true) makes a tap dismiss the notification.
     */
    public static Notification createNotificationTimeLeft(String title, String message, Context context, boolean fullscreen) {
        RemoteViews contentView;

        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                new Intent(context, ActivityView.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        contentView = new RemoteViews(context.getPackageName(), R.layout.notification_view);

        contentView.setTextViewText(R.id.title, title);
        contentView.setTextViewText(R.id.text, message);
        contentView.setOnClickPendingIntent(R.id.button2, contentIntent);

        Intent intent = new Intent(context, FullScreenIntentReceiver.class);
        PendingIntent fullScreenPendingIntent = PendingIntent.getActivity(context, 113,
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, App.CHANNEL_ID)
                .setCustomContentView(contentView)
                .setCustomBigContentView(contentView)
                .setCustomHeadsUpContentView(contentView)
                .setSmallIcon(R.drawable.ic_servers_ru)
                .setGroup("vpn")
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_HIGH)
                .setFullScreenIntent(fullScreenPendingIntent, true);

        return notificationBuilder.build();
    }
}
