/*
 * Robolectric test for the launcher screen. It clicks each button and checks which component was
 * started.
 */
package com.calnotra.clapp2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void buttonsStartTheFloatingButtonAndOpenTheMoveScreen() {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);

        // The start button must launch HoverButtonActivity as a service, so it is looked up among
        // started services, not activities.
        activity.findViewById(R.id.start_button).performClick();
        assertEquals(HoverButtonActivity.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());

        // The move button is checked among started activities.
        activity.findViewById(R.id.move_button).performClick();
        assertEquals(MoveHoverButtonActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
