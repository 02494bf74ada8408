/*
 * Presents the expanded clap panel: a volume seek bar and an applause-type spinner whose values
 * are kept in the "volume" and "selection" preference files, and a clap button that plays a short
 * clip on a tap or a looping clip while it is held. Everything is wired in onCreate, and its
 * listeners share state through one-element arrays: the volume, the selection, the current
 * MediaPlayer slot, the rotating clip number, the saved stream volume and a count of clips
 * playing. Each clap sets the music stream to a percentage of its maximum, and the last clap to
 * end puts back the volume that the first clap found. The panel also posts a notification that
 * relaunches it, and it creates a Floaty from the float_head and float_body layouts, which the
 * close button dismisses before returning to SettingsActivity.
 */
package com.calnotra.clapp2;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.bezyapps.floatieslibrary.Floaty;
import com.bezyapps.floatieslibrary.FloatyListener;

public class ExpandedHoverButtonActivity extends Activity {

    /**
     * Created in onCreate; within this activity it is used only by the close button, which
     * dismisses it.
     */
    Floaty floaty;

    /**
     * Registers the channel that onCreate posts its notification to; calling it on every onCreate
     * registers the same id again, which the platform accepts.
     */
    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "clapp";
            String description = getString(R.string.channel_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // The id must equal the one passed to NotificationCompat.Builder in onCreate, so that
            // on API 26+ the posted notification belongs to this channel.
            NotificationChannel channel = new NotificationChannel("clappNotificationChannel", name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * canDrawOverlays needs API 23. Only request code 16 is handled: if the user comes back still
     * without overlay permission, a long toast asks again, and nothing else happens in either
     * case.
     */
    @TargetApi(23)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 16) {
            if (!Settings.canDrawOverlays(this)) {
                Toast.makeText(this, Html.fromHtml("Please allow this permission (draw overlays), so <b>clapp</b> can put a movable button on your screen."), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled here.
    }

    /**
     * Reads the stored values, then wires every view; all the listeners below close over the same
     * arrays, so a change made by one is seen by the others.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expandedhoverbutton);

        // Volume and selection are kept in two separate preference files, each holding one key of
        // the same name; both default to 1 when nothing is stored.
        final SharedPreferences preferenceVolume = getSharedPreferences("volume", Context.MODE_PRIVATE);
        final SharedPreferences preferenceApplauseSelection = getSharedPreferences("selection", Context.MODE_PRIVATE);
        // One-element arrays let the anonymous listeners change these values, because captured
        // locals must be effectively final.
        final int[] volume = {1};
        final int[] selection = {1};
        volume[0] = preferenceVolume.getInt("volume",volume[0]);
        selection[0] = preferenceApplauseSelection.getInt("selection", selection[0]);
        final SharedPreferences.Editor volumeEditor = preferenceVolume.edit();
        final SharedPreferences.Editor selectionEditor = preferenceApplauseSelection.edit();
        // A single slot for the player being started; each clap overwrites it, so only the newest
        // player can be reached through mp[0].
        final MediaPlayer[] mp = new MediaPlayer[1];
        // Number of the next short clip, 1 to 8; it starts at 1 each time the activity is created
        // and is not saved.
        final int[] sound = {1};
        // The user's stream volume, kept while any clap plays, and how many claps are playing.
        final int[] initialVolume = {0};
        final int[] playing = {0};
        // All playback and all volume changes below use the music stream.
        final AudioManager am = (AudioManager) this.getSystemService(AUDIO_SERVICE);


        final SeekBar volumeSeekBar = (SeekBar) findViewById(R.id.volume_bar);
        // Shows the stored volume; a setProgress call made by code reports fromUser as false, so
        // the listener does not write this value back.
        volumeSeekBar.setProgress(volume[0]);
        volumeSeekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only drags by the user are stored; changes made by code, such as the cap
                        // to 50 for the modest type, move the bar but leave the preference
                        // unchanged.
                        if (fromUser == false)
                            return;

                        volume[0] = progress;
                        // clear() removes every key in the volume file before the put, so after
                        // apply() the file holds only this value; apply() writes to disk
                        // asynchronously.
                        volumeEditor.clear();
                        volumeEditor.putInt("volume", volume[0]);
                        volumeEditor.apply();
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                }
        );

        final Spinner applauseSpinner = (Spinner) findViewById(R.id.spinner);

        // Create an ArrayAdapter using the string array and a default spinner layout
        final ArrayAdapter<CharSequence> applauseAdapter = ArrayAdapter.createFromResource(this,
                R.array.ApplauseTypes, R.layout.spinner_item);
        // Specify the layout to use when the list of choices appears
        applauseAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        applauseSpinner.setAdapter(applauseAdapter);

        // Restores the stored applause type; in the clap handlers below, positions 0, 1 and 2
        // choose the clapstrong, clapm and clapmodest families of clips.
        applauseSpinner.setSelection(selection[0]);
        applauseSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // Every selection is stored, using the same clear-then-put pattern as
                            // the volume file.
                            selection[0] = position;

                            selectionEditor.clear();
                            selectionEditor.putInt("selection", selection[0]);
                            selectionEditor.apply();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                }
        );

        // Tapping the notification relaunches this activity; with request code 0 and
        // FLAG_UPDATE_CURRENT, an earlier PendingIntent for the same intent is reused and its
        // extras are replaced.
        final Intent launchIntent = new Intent(this, ExpandedHoverButtonActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // This notification is only handed to Floaty.create; the one actually posted below is
        // built separately with the same text.
        Notification notification = Floaty.createNotification(this, "clapp", "clapp is running - click here to launch or stop it.", R.drawable.ic_clapp_launcher, pendingIntent);
        // On API 26+ the channel must exist before the builder's notification is posted.
        createNotificationChannel();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "clappNotificationChannel");
        builder.setSmallIcon(R.drawable.ic_clapp_launcher);
        builder.setContentTitle("clapp");
        builder.setContentText("clapp is running - click here to launch or stop it.");
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);
        // Posted under id 1500, the same number that is passed to Floaty.create;
        // setAutoCancel(true) removes it when it is tapped.
        NotificationManagerCompat.from(this).notify(1500, builder.build());
        // The Floaty gets new inflations of the head and body layouts, not views taken from this
        // activity's layout.
        floaty = Floaty.create(this, LayoutInflater.from(this).inflate(R.layout.float_head, null), LayoutInflater.from(this).inflate(R.layout.float_body, null), 1500, notification, new FloatyListener() {
            @Override
            public void a(Floaty floaty) {
            };
            @Override
            public void b(Floaty floaty) {
            };
        });

        ImageButton clapbutton = (ImageButton) findViewById(R.id.clap_button);

        // A long press plays a looping clip for as long as the finger stays down; returning true
        // consumes the press, so the tap handler below does not also fire.
        clapbutton.setOnLongClickListener(
                new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        final Context context = getBaseContext();
                        int sel = selection[0];
                        // Pins the current orientation so the screen cannot rotate while the clip
                        // is held, since a rotation would recreate the activity.
                        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);}
                        else{
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);}
                        switch(sel) {
                            case 0:
                                mp[0] = MediaPlayer.create(context, R.raw.claplongstrong);
                                break;
                            case 1:
                                mp[0] = MediaPlayer.create(context, R.raw.claplongm2);
                                break;
                            case 2:
                                mp[0] = MediaPlayer.create(context, R.raw.claplongmodest);

                                // Caps the modest clip at half volume; the bar moves, but because
                                // fromUser is false the stored preference keeps the higher value,
                                // so the cap is applied again on each modest clap.
                                if (volume[0] > 50) {
                                    volumeSeekBar.setProgress(50);
                                    volume[0] = 50;
                                }

                                break;
                            default:
                                break;
                        }
                        // volume[0] is treated as a percentage of the stream maximum, and integer
                        // division rounds down: with a maximum of 15, a volume of 40 gives
                        // 15*40/100 = 6, and the default of 1 gives 0.
                        final int currentVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * volume[0] / 100;
                        // The previous stream volume is captured before changing it, unless a clap
                        // already changed it, so it can be restored when playback stops.
                        if (playing[0]++ == 0) {
                            initialVolume[0] = am.getStreamVolume(AudioManager.STREAM_MUSIC);
                        }
                        // Flag 0 changes the volume without showing the system volume UI.
                        am.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
                        mp[0].setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mp[0].start();
                        // Looping is switched on after start(), so the clip repeats until the
                        // finger is lifted.
                        mp[0].setLooping(true);

                        // Installed only once a long press has begun, so the lift of that same
                        // press is what stops playback; it returns true for every event, so it
                        // consumes all later touches on the button.
                        clapbutton.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                // ACTION_MASK removes the pointer-index bits, so multi-touch
                                // action codes compare as plain actions.
                                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                                // On lift, the looping player is released, the volume is restored
                                // if no other clap is still playing, the orientation is unpinned
                                // and the activity is closed.
                                case MotionEvent.ACTION_UP:
                                    mp[0].setLooping(false);
                                    mp[0].release();
                                    if (--playing[0] == 0) {
                                        am.setStreamVolume(AudioManager.STREAM_MUSIC, initialVolume[0], 0);
                                    }
                                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                                    finish();
                            }
                            return true;
                            }
                            }
                        );

                        return true;
                    }
                }
        );

        // A tap plays the next of eight short clips of the chosen type, cycling through them so
        // that consecutive taps sound different.
        clapbutton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Context context = getBaseContext();
                        int sel = selection[0];
                        // The outer switch picks the family from the spinner position, and the
                        // inner switch picks the clip number from sound[0].
                        switch (sel)
                                {
                                    case 0:
                                        switch (sound[0])
                                        {
                                            case 1:
                                                mp[0] = MediaPlayer.create(context, R.raw.clapstrong01);
                                                break;
                                            case 2:
                                                mp[0] = MediaPlayer.create(context, R.raw.clapstrong02);
                                                break;
                                            case 3:
                                                mp[0] = MediaPlayer.create(context, R.raw.clapstrong03);
                                                break;
                                            case 4:
                                                mp[0] = MediaPlayer.create(context, R.raw.clapstrong04);
                                                break;
                                            case 5:
                                                mp[0] = MediaPlayer.create(context, R.raw.clapstrong05);
                                                break;
                                            case 6:
                                                mp[0] = MediaPlayer.create(context, R.raw.clapstrong06);
                                                break;
                                            case 7:
                                                mp[0] = MediaPlayer.create(context, R.raw.clapstrong07);
                                                break;
                                            case 8:
                                                mp[0] = MediaPlayer.create(context, R.raw.clapstrong08);
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    case 1:
                                        switch (sound[0])
                                        {
                                            case 1:
                                                mp[0] = MediaPlayer.create(context, R.raw.clapm01);
                                                break;
                                            case 2:
                                                mp[0] = MediaPlayer.create(context, R.raw.clapm02);
                                                break;
                                            case 3:
                                                mp[0] = MediaPlayer.create(context, R.raw.clapm03);
                                                break;
                                            case 4:
                                                mp[0] = MediaPlayer.create(context, R.raw.clapm04);
                                                break;
                                            case 5:
                                                mp[0] = MediaPlayer.create(context, R.raw.clapm05);
                                                break;
                                            case 6:
                                                mp[0] = MediaPlayer.create(context, R.raw.clapm06);
                                                break;
                                            case 7:
                                                mp[0] = MediaPlayer.create(context, R.raw.clapm07);
                                                break;
                                            case 8:
                                                mp[0] = MediaPlayer.create(context, R.raw.clapm08);
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    case 2:
                                        // The same half-volume cap as on the long press, applied
                                        // before the clip is picked.
                                        if (volume[0] > 50) {
                                            volumeSeekBar.setProgress(50);
                                            volume[0] = 50;
                                        }
                                        switch (sound[0])
                                        {
                                            case 1:
                                                mp[0] = MediaPlayer.create(context, R.raw.clapmodest01);
                                                break;
                                            case 2:
                                                mp[0] = MediaPlayer.create(context, R.raw.clapmodest02);
                                                break;
                                            case 3:
                                                mp[0] = MediaPlayer.create(context, R.raw.clapmodest03);
                                                break;
                                            case 4:
                                                mp[0] = MediaPlayer.create(context, R.raw.clapmodest04);
                                                break;
                                            case 5:
                                                mp[0] = MediaPlayer.create(context, R.raw.clapmodest05);
                                                break;
                                            case 6:
                                                mp[0] = MediaPlayer.create(context, R.raw.clapmodest06);
                                                break;
                                            case 7:
                                                mp[0] = MediaPlayer.create(context, R.raw.clapmodest07);
                                                break;
                                            case 8:
                                                mp[0] = MediaPlayer.create(context, R.raw.clapmodest08);
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                        // The same percentage scaling as on the long press.
                        final int currentVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * volume[0] / 100;
                        // Counting every tap lets overlapping clips share one saved volume. With
                        // two quick taps, playing goes from 0 to 1 (the volume is saved), then
                        // from 1 to 2; the completions bring it from 2 to 1 and then from 1 to 0,
                        // and only that last step restores the volume.
                        if (playing[0]++ == 0) {
                            initialVolume[0] = am.getStreamVolume(AudioManager.STREAM_MUSIC);
                        }
                        am.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
                        mp[0].setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mp[0].start();
                        // The player is released when playback completes, and the original volume
                        // is restored once no other clap is playing.
                        mp[0].setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp)
                            {
                                // Uses the player passed to the callback, not mp[0], because by
                                // then mp[0] may hold the player of a newer tap.
                                mp.release();
                                if (--playing[0] == 0) {
                                    am.setStreamVolume(AudioManager.STREAM_MUSIC, initialVolume[0], 0);
                                }
                            }
                        });
                        // Advances the clip number with wrap-around: 8 becomes 0 and then 1, so
                        // the numbers run from 1 to 8 and start over.
                        if (sound[0] == 8)
                        {
                            sound[0] = 0;
                        }
                        sound[0]++;

                    }
                }
        );

        ImageButton minimizebutton = (ImageButton) findViewById(R.id.minimize_button);

        minimizebutton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Minimize only finishes this activity; the posted notification stays in
                        // place.
                        finish();
                    }
                }
        );

        TextView EULAbutton = (TextView) findViewById(R.id.EULA);

        EULAbutton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent;
                        // Opens the EULA screen in a new task and closes this panel.
                        intent = new Intent(ExpandedHoverButtonActivity.this, EULA.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    }
                }
        );

        ImageButton closebutton = (ImageButton) findViewById(R.id.close_button);

        closebutton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Close dismisses the Floaty, brings SettingsActivity forward with
                        // CLEAR_TOP, which removes any activities above it in its task, and
                        // finishes this panel.
                        floaty.dismiss();
                        Intent settingsIntent = new Intent(getApplicationContext(), SettingsActivity.class);
                        settingsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(settingsIntent);
                        finish();
                    }
                }
        );

    }
}
