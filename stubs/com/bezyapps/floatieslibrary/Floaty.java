// Stand-in for the floating-window library (com.bezyapps.floatieslibrary), which no package
// registry serves; it holds only the members that clapp calls and shows the head as an overlay.
package com.bezyapps.floatieslibrary;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

public class Floaty {

    private static final String CHANNEL = "floaty";

    // The head that is on screen now, whichever instance showed it.
    private static Floaty shown;

    private final Context context;
    private final View head;
    private final int notificationId;
    private final Notification notification;

    private Floaty(Context context, View head, int notificationId, Notification notification) {
        this.context = context;
        this.head = head;
        this.notificationId = notificationId;
        this.notification = notification;
    }

    public static Notification createNotification(Context context, String title, String text, int icon, PendingIntent intent) {
        NotificationManagerCompat.from(context).createNotificationChannel(
                new NotificationChannelCompat.Builder(CHANNEL, NotificationManagerCompat.IMPORTANCE_LOW).setName(title).build());
        return new NotificationCompat.Builder(context, CHANNEL).setSmallIcon(icon).setContentTitle(title)
                .setContentText(text).setContentIntent(intent).build();
    }

    public static Floaty create(Context context, View head, View body, int notificationId, Notification notification, FloatyListener listener) {
        return new Floaty(context, head, notificationId, notification);
    }

    /** Shows the head over other apps, in place of any head shown before, and posts the notification. */
    public void show() {
        dismiss();
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).addView(head, params);
        shown = this;
        NotificationManagerCompat.from(context).notify(notificationId, notification);
    }

    /** Removes the head that is showing and cancels this notification. */
    public void dismiss() {
        if (shown != null) {
            ((WindowManager) shown.context.getSystemService(Context.WINDOW_SERVICE)).removeView(shown.head);
            shown = null;
        }
        NotificationManagerCompat.from(context).cancel(notificationId);
    }
}
