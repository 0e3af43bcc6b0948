/*
 * Static helpers that show toasts and a status-bar notification for any Context; the short and
 * long toast helpers differ only in duration.
 */
package com.gmail.robbeesoftware.thetunebehind;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat.BigTextStyle;
import android.support.v7.app.NotificationCompat;
import android.widget.Toast;

import thetunebehind.mpg_ge.de.thetunebehind.R;

public class Notifier {
    public static void showShortToast(String message, Context context) {
        Notifier.showToast(message, context, Toast.LENGTH_SHORT);
    }

    /**
     * Any exception from making or showing the toast is caught and dropped, so callers get no sign
     * of failure.
     */
    public static void showToast(String message, Context context, int duration) {
        try {
            Toast.makeText(context, message, duration).show();
        } catch (Exception e) {
        }
    }

    /**
     * Posts with notification ID 0, so each call replaces the previous notification from this
     * method. BigTextStyle shows the whole message when the notification is expanded.
     */
    public static void showNotification(String title, String message, Context context) {
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
        notificationBuilder.setSmallIcon(R.drawable.app_icon);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(message);
        notificationBuilder.setStyle(new BigTextStyle().setBigContentTitle(title).bigText(message));
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(0, notificationBuilder.build());
    }

    public static void showLongToast(String message, Context context) {
        Notifier.showToast(message, context, Toast.LENGTH_LONG);
    }
}
