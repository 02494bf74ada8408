/*
 * Robolectric tests for the overlay-permission screen. Each test opens the activity and checks the
 * settings request it sends. It then sets the permission through ShadowSettings, feeds back a
 * result and asserts on the toast and on finishing.
 */
package com.calnotra.clapp2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CheckOverlayPermissionActivityTest {

    /**
     * Shared flow for both tests. The permission is set after the request goes out but before the
     * result arrives, because that is when the activity reads it. RESULT_CANCELED is passed on
     * purpose, to show the outcome depends on the permission and not on the result code.
     */
    private void answer(boolean allowed) {
        CheckOverlayPermissionActivity activity = Robolectric.setupActivity(CheckOverlayPermissionActivity.class);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(16, request.requestCode);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        // Hard-codes the package name, so this fails if the test application's package differs.
        assertEquals("package:com.calnotra.clapp2", request.intent.getDataString());
        ShadowSettings.setCanDrawOverlays(allowed);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void stillRefusedShowsTheToast() {
        answer(false);
        // Html.fromHtml drops the <b> tags, so the toast text holds a plain "clapp".
        assertEquals("Please allow this permission (draw overlays), so clapp can put a movable button on your screen.",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void allowedClosesQuietly() {
        answer(true);
        // Expects no toast at all, not merely a different text.
        assertNull(ShadowToast.getLatestToast());
    }
}
