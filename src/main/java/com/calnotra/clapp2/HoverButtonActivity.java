/*
 * Runs as a started service, not an activity, that shows a floating clap head over the screen.
 * onCreate builds the head and a hidden body into a Floaty and shows it only when overlay
 * permission is held, which is checked on API 23+. It then moves the head to the position saved by
 * MoveHoverButtonActivity, and a tap on the head opens ExpandedHoverButtonActivity and stops the
 * service.
 */
package com.calnotra.clapp2;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.bezyapps.floatieslibrary.Floaty;
import com.bezyapps.floatieslibrary.FloatyListener;

public class HoverButtonActivity extends Service {

    Floaty floaty;

    /**
     * Without overlay permission the head cannot be drawn, so the service hands off to
     * CheckOverlayPermissionActivity and stops itself; FLAG_ACTIVITY_NEW_TASK is required to start
     * an activity from a service context.
     */
    @TargetApi(23)
    public void checkOverlayPermission() {
            if (!Settings.canDrawOverlays(this)) {
                Intent i = new Intent(this, CheckOverlayPermissionActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                stopSelf();
            } else {
                floaty.show();
            }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {

        Intent notificationIntent = new Intent(this, SettingsActivity.class);
        // Tapping this notification opens SettingsActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = Floaty.createNotification(this, "clapp", "Service Running", R.drawable.ic_clapp_launcher, pendingIntent);
        View floatyHead = LayoutInflater.from(this).inflate(R.layout.float_head, null);
        View floatyBody = LayoutInflater.from(this).inflate(R.layout.float_body, null);
        // Only the head is visible; the body stays invisible.
        floatyBody.setVisibility(View.INVISIBLE);
        floaty = Floaty.create(this, floatyHead, floatyBody, 1500, notification, new FloatyListener() {
            @Override
            public void a(Floaty floaty) {
            };
            @Override
            public void b(Floaty floaty) {
            };
        });
        // The floaty must exist before it can be shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkOverlayPermission();
        }
        else {
            floaty.show();
        }
        // A shown head is placed where the move screen last dropped it.
        if (floatyHead.getLayoutParams() instanceof WindowManager.LayoutParams) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) floatyHead.getLayoutParams();
            // The keys and defaults (0 and 200) match those that MoveHoverButtonActivity reads and
            // writes.
            params.x = getSharedPreferences("positionX", MODE_PRIVATE).getInt("positionX", 0);
            params.y = getSharedPreferences("positionY", MODE_PRIVATE).getInt("positionY", 200);
            ((WindowManager) getSystemService(WINDOW_SERVICE)).updateViewLayout(floatyHead, params);
        }
        floatyHead.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent;
                        intent = new Intent(HoverButtonActivity.this, ExpandedHoverButtonActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        // The service stops once the expanded panel has been launched.
                        stopSelf();
                    }
                }
        );
    }
}
