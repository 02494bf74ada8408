/*
 * Robolectric test for the move screen. It drops a drag at (120, 340) on the surface view and
 * checks that both coordinates are saved and the screen finishes. It then recreates the
 * floating-button service from the restart intent and checks that the head is placed at the saved
 * point.
 */
package com.calnotra.clapp2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.DragEvent;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class MoveHoverButtonActivityTest {

    @Test
    public void aDropSavesThePositionAndRestartsTheButtonThere() {
        ShadowSettings.setCanDrawOverlays(true);
        MoveHoverButtonActivity activity = Robolectric.setupActivity(MoveHoverButtonActivity.class);

        // Arguments are action, x, y, then empty drag data; only the drop position matters.
        activity.findViewById(R.id.surfaceView).dispatchDragEvent(
                DragEvent.obtain(DragEvent.ACTION_DROP, 120, 340, 0, 0, 0, null, null, null, null, null, false));

        // Each coordinate sits in its own preferences file named after its key; mode 0 is
        // MODE_PRIVATE.
        assertEquals(120, activity.getSharedPreferences("positionX", 0).getInt("positionX", 0));
        assertEquals(340, activity.getSharedPreferences("positionY", 0).getInt("positionY", 0));
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedService();
        assertEquals(HoverButtonActivity.class.getName(), restart.getComponent().getClassName());

        // Only create() is run on the restart intent, so the position must be applied while the
        // service is created, from the saved preferences.
        Robolectric.buildService(HoverButtonActivity.class, restart).create();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) HoverButtonActivityTest.overlays().get(0).getLayoutParams();
        assertEquals(120, params.x);
        assertEquals(340, params.y);
    }
}
