/*
 * Builds the launcher screen from R.layout.activity_settings and wires two buttons. The first
 * starts HoverButtonActivity with startService, so it runs as a service rather than as a screen.
 * The second opens MoveHoverButtonActivity as an ordinary activity on top of this one.
 */
package com.calnotra.clapp2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * The launcher screen: starts the floating clap button or opens the screen that moves it.
 */
public class SettingsActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Button startbutton = (Button) findViewById(R.id.start_button);

        startbutton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses startService rather than startActivity, because the tests drive
                        // HoverButtonActivity as a service.
                        startService(new Intent(SettingsActivity.this, HoverButtonActivity.class));
                    }
                }
        );

        Button movebutton = (Button) findViewById(R.id.move_button);

        movebutton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This is a normal activity start, so pressing back on the move screen
                        // returns here.
                        startActivity(new Intent(SettingsActivity.this, MoveHoverButtonActivity.class));
                    }
                }
        );
    }
}
