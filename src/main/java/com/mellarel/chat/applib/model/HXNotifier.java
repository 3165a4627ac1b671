/*
 * Posts a status-bar notification for an incoming chat message, titled with the sender and showing
 * the message text, which opens the home page when tapped. Every call uses the same fixed
 * notification id, so a newer message replaces the earlier notification instead of adding another.
 */
package com.mellarel.chat.applib.model;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.easemob.chat.EMMessage;
import com.mellarel.R;
import com.mellarel.activity.HomePageActivity;

/**
 * 新消息通知：在通知栏提示谁发来了消息，点击打开主页。
 */
public class HXNotifier {
    private static final String CHANNEL_ID = "yota_chat";
    private static final int NOTIFY_ID = 341;

    private Context appContext;
    private NotificationManager notificationManager;

    public HXNotifier(Context context) {
        appContext = context;
        notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * 收到新消息时发一条通知，标题是发送者，内容是消息文字
     */
    public synchronized void onNewMsg(EMMessage message) {
        String from = message.getFrom();
        // A message without a body gets empty content text instead of failing.
        String text = message.getBody() != null ? message.getBody().getMessage() : "";

        Notification.Builder builder;
        // From Android 8 a notification must name a channel. Creating a channel whose id already
        // exists does not make a duplicate, so doing it on every call is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "聊天消息",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
            builder = new Notification.Builder(appContext, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(appContext);
        }

        Intent intent = new Intent(appContext, HomePageActivity.class);
        // NEW_TASK is required to start an activity from a non-activity context. CLEAR_TOP reuses
        // an existing home page by closing the activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT reuses one pending intent for this request code and refreshes its
        // extras. Apps targeting Android 12 or later must declare FLAG_IMMUTABLE or FLAG_MUTABLE.
        PendingIntent pendingIntent = PendingIntent.getActivity(appContext, NOTIFY_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Auto-cancel removes the notification from the status bar once it is tapped.
        builder.setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(from + "发来一条消息")
                .setContentText(text)
                .setTicker(from + ": " + text)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        notificationManager.notify(NOTIFY_ID, builder.build());
    }
}
