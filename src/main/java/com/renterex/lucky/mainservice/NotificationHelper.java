/*
 * Provides two static helpers that keep no state. One posts an ongoing notification with a custom
 * layout whose tap opens MainActivity. The other sends a launcher broadcast asking for a
 * home-screen shortcut labelled "Messenger" that starts MainActivity.
 */
package com.renterex.lucky.mainservice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.renterex.lucky.R;
import com.renterex.lucky.appmain.MainActivity;

public class NotificationHelper {

    public static void showNotification(Context context,int id){
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_1);
        Intent intent = new Intent(context, MainActivity.class);
        // The time extra goes on the intent. With request code 1 and FLAG_CANCEL_CURRENT, any
        // earlier pending intent for that request is cancelled and replaced by this one.
        intent.putExtra("time", "" + System.currentTimeMillis());
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        contentView.setOnClickPendingIntent(R.id.relative_1, pendingIntent);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setSmallIcon(R.drawable.kuaijie_icon);
        mBuilder.setContent(contentView);

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = mBuilder.build();
        // Assigning to flags overwrites whatever flags the builder had set rather than adding to
        // them.
        notification.flags = Notification.FLAG_ONGOING_EVENT; // 将此通知放到通知栏的"Ongoing"即"正在运行"组中
        // A fixed id means each call replaces the earlier notification instead of adding another
        // one.
        mNotificationManager.notify(123, notification);
    }

    /**
     * 创建快捷方式
     */
    public static void addShortcut(Context context, int icon, int appname) {
        Intent shortcutIntent = new Intent();
        // The target is named by literal package and class strings, so renaming either one means
        // updating these strings too.
        shortcutIntent.setComponent(new ComponentName("com.renterex.lucky","com.renterex.lucky.appmain.MainActivity"));
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        Intent addIntent = new Intent();
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,Intent.ShortcutIconResource.fromContext(context, icon));
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Messenger");
        addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        context.sendBroadcast(addIntent);
    }

}
