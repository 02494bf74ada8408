/*
 * Robolectric tests for the floating-button service, run through setupService. They check three
 * things: with permission it shows one overlay and notification 1500; tapping the overlay or the
 * notification opens the right screen; without permission it opens the permission screen and
 * stops. The static overlays() helper is shared with the other test classes.
 */
package com.calnotra.clapp2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class HoverButtonActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The windows shown over other apps. */
    static List<View> overlays() {
        // Reads the application's window manager, not a particular activity's, so any test class
        // can call this and see the service's overlay.
        ShadowWindowManagerImpl windowManager = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
        List<View> overlays = new ArrayList<>();
        for (View view : windowManager.getViews()) {
            // Keeps only TYPE_APPLICATION_OVERLAY views, so other windows added through the window
            // manager, such as activity windows, are not counted.
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                overlays.add(view);
            }
        }
        return overlays;
    }

    @Test
    public void withPermissionShowsTheHeadAndATapOpensTheExpandedScreen() {
        // Set before setupService, because the service checks the permission while it is being set
        // up.
        ShadowSettings.setCanDrawOverlays(true);
        HoverButtonActivity service = Robolectric.setupService(HoverButtonActivity.class);

        assertEquals(1, overlays().size());
        assertNotNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1500));

        // The tap is expected to open the expanded screen and stop the service, yet the head
        // remains: the overlay count stays at 1.
        overlays().get(0).performClick();
        assertEquals(ExpandedHoverButtonActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(1, overlays().size());
    }

    @Test
    public void tappingTheRunningNotificationOpensTheLauncherScreen() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        Robolectric.setupService(HoverButtonActivity.class);

        // Sends the notification's PendingIntent directly, as a tap on the notification would.
        shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1500).contentIntent.send();
        assertEquals(SettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutPermissionOpensThePermissionScreenAndStops() {
        // No permission is granted here, so the service must send the user to
        // CheckOverlayPermissionActivity, stop itself and add no overlay.
        HoverButtonActivity service = Robolectric.setupService(HoverButtonActivity.class);

        assertEquals(CheckOverlayPermissionActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(overlays().isEmpty());
    }
}
