/*
 * Robolectric tests for the expanded clap screen. A before-each hook fakes the media files and the
 * music stream. open() stores a volume and a sound selection in shared preferences, then starts
 * the activity. The tests check that settings are restored and saved, and that the running
 * notification is posted. They also check which sample each tap plays, how the stream volume is
 * raised and restored around taps and holds, and what the minimize, EULA and close buttons do.
 */
package com.calnotra.clapp2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class ExpandedHoverButtonActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    /**
     * Collects every MediaPlayer the activity creates, in creation order, so players.get(i) is the
     * i-th one made.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void audioDevice() {
        // Every sample lasts 100 ms; the music stream starts at 3 of 15.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // Registers the collector for every MediaPlayer that is created.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
    }

    private ExpandedHoverButtonActivity open(int volume, int selection) {
        // Each setting sits in its own preferences file named after its key. commit() writes
        // synchronously, so the values are in place before the activity is created and reads them.
        app.getSharedPreferences("volume", Context.MODE_PRIVATE).edit().putInt("volume", volume).commit();
        app.getSharedPreferences("selection", Context.MODE_PRIVATE).edit().putInt("selection", selection).commit();
        return Robolectric.setupActivity(ExpandedHoverButtonActivity.class);
    }

    /**
     * Current music stream level; the tests compare it with the user's starting level of 3 and
     * with the raised level used while a sound plays.
     */
    private int stream() {
        return audio.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    @Test
    public void volumeAndApplauseTypeAreRestoredAndSaved() {
        ExpandedHoverButtonActivity activity = open(40, 2);
        SeekBar volumeBar = activity.findViewById(R.id.volume_bar);
        Spinner spinner = activity.findViewById(R.id.spinner);
        assertEquals(40, volumeBar.getProgress());
        // Selection 2 is expected to show "Modest", which ties the stored index to the spinner's
        // item order.
        assertEquals("Modest", spinner.getSelectedItem());

        // A DPAD_RIGHT key press moves the SeekBar up by its key increment, the same way a user
        // change would.
        volumeBar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        spinner.setSelection(0);
        // Drains the main looper so that queued work, such as the spinner's selection callback,
        // runs before the saved values are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(volumeBar.getProgress() > 40);
        assertEquals(volumeBar.getProgress(), app.getSharedPreferences("volume", Context.MODE_PRIVATE).getInt("volume", -1));
        assertEquals(0, app.getSharedPreferences("selection", Context.MODE_PRIVATE).getInt("selection", -1));
    }

    @Test
    public void postsTheRunningNotificationThatReopensTheScreen() {
        open(40, 1);
        // The notification is looked up by id 1500 on the "clappNotificationChannel" channel.
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1500);
        assertEquals("clappNotificationChannel", notification.getChannelId());
        assertEquals("clapp", notification.extras.getString(Notification.EXTRA_TITLE));
        // getSavedIntent reads the Intent wrapped in the PendingIntent without sending it.
        Intent reopen = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ExpandedHoverButtonActivity.class.getName(), reopen.getComponent().getClassName());
    }

    @Test
    public void tapsPlayTheEightSamplesInTurnAndRestoreTheVolume() {
        ExpandedHoverButtonActivity activity = open(60, 1);
        // Holds nine entries, with clapm01 repeated last, so the ninth tap checks that the
        // sequence wraps back to the first sample after the eighth.
        int[] medium = {R.raw.clapm01, R.raw.clapm02, R.raw.clapm03, R.raw.clapm04,
                R.raw.clapm05, R.raw.clapm06, R.raw.clapm07, R.raw.clapm08, R.raw.clapm01};
        for (int i = 0; i < medium.length; i++) {
            activity.findViewById(R.id.clap_button).performClick();
            // Assumes each tap creates a new player, so tap i maps to players.get(i).
            ShadowMediaPlayer player = shadowOf(players.get(i));
            assertEquals(medium[i], player.getSourceResId());
            assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
            // The stream is raised to the stored percentage of the 15-step maximum using integer
            // division. For example, 15 * 60 / 100 = 900 / 100 = 9.
            assertEquals(15 * 60 / 100, stream());
            // Advancing 150 ms passes the 100 ms sample length, so playback completes, the player
            // reaches END and the stream must be back at 3.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
            assertEquals(ShadowMediaPlayer.State.END, player.getState());
            assertEquals(3, stream());
        }
    }

    @Test
    public void pressingAgainBeforeAClapEndsStillRestoresTheUsersVolume() {
        View clap = open(60, 1).findViewById(R.id.clap_button);
        // A second tap lands while the first sample is still playing. After both end the stream
        // must be 3 again, not the raised 9. The level saved as the user's must therefore not be
        // taken while it is already raised.
        clap.performClick();
        clap.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertEquals(3, stream());

        clap.performClick();
        // A hold begins before the tap's sample ends. After 150 ms that sample is over, but the
        // hold keeps the stream at 9.
        clap.performLongClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertEquals(15 * 60 / 100, stream());
        // performLongClick sends no touch events, so lifting the finger is simulated with a raw
        // ACTION_UP (down time, event time, x, y and meta state all 0). That release is what
        // restores 3.
        clap.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(3, stream());
    }

    @Test
    public void holdLoopsTheModestApplauseAtHalfVolumeAndReleaseStopsAndCloses() {
        ExpandedHoverButtonActivity activity = open(80, 2);
        // With Modest selected (selection 2), a hold is expected to play claplongmodest in a loop.
        activity.findViewById(R.id.clap_button).performLongClick();
        ShadowMediaPlayer player = shadowOf(players.get(0));
        assertEquals(R.raw.claplongmodest, player.getSourceResId());
        assertTrue(players.get(0).isLooping());
        // The bar is expected to read 50 during the hold, not the stored 80. The stream is then 15
        // * 50 / 100 = 750 / 100 = 7.
        assertEquals(50, ((SeekBar) activity.findViewById(R.id.volume_bar)).getProgress());
        assertEquals(15 * 50 / 100, stream());

        // Releasing must stop the looping player, restore 3, leave the requested orientation
        // unspecified and finish the screen.
        activity.findViewById(R.id.clap_button).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
        assertEquals(3, stream());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void minimizeClosesTheScreenAndKeepsTheButton() {
        ExpandedHoverButtonActivity activity = open(40, 1);
        activity.findViewById(R.id.minimize_button).performClick();
        assertTrue(activity.isFinishing());
        // Exactly one notification is still posted after minimizing, so closing this screen leaves
        // the running notification in place.
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).size());
    }

    @Test
    public void eulaLinkOpensTheAgreement() {
        ExpandedHoverButtonActivity activity = open(40, 1);
        activity.findViewById(R.id.EULA).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(EULA.class.getName(), intent.getComponent().getClassName());

        // Builds the EULA activity from the very intent the link sent, then expects its content
        // view's first child to be a visible TextView holding the agreement.
        EULA eula = Robolectric.buildActivity(EULA.class, intent).setup().get();
        TextView text = (TextView) ((ViewGroup) eula.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(text.isShown());
        assertTrue(text.getText().toString().startsWith("clapp license agreement"));
    }

    @Test
    public void closeRemovesTheButtonAndOpensTheLauncherScreen() {
        // The permission is granted first; otherwise the service would open the permission screen
        // and show no head.
        ShadowSettings.setCanDrawOverlays(true);
        Robolectric.setupService(HoverButtonActivity.class);
        assertEquals(1, HoverButtonActivityTest.overlays().size());

        ExpandedHoverButtonActivity activity = open(40, 1);
        // Close must remove every overlay, cancel notification 1500, start the launcher screen and
        // finish.
        activity.findViewById(R.id.close_button).performClick();
        assertTrue(HoverButtonActivityTest.overlays().isEmpty());
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1500));
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
