/*
 * Sends the user to the system screen that grants this package permission to draw over other apps,
 * then closes. onCreate opens that screen with request code 16. When it returns, onActivityResult
 * checks the live permission and shows a long toast if it is still refused.
 */
package com.calnotra.clapp2;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.widget.Toast;

/**
 * Asks the system's "draw over other apps" setting for this package, then closes.
 */
@TargetApi(23)
public class CheckOverlayPermissionActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, 16);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 16) {
            // The result code from the settings screen is not read; only Settings.canDrawOverlays
            // decides whether the reminder appears.
            if (!Settings.canDrawOverlays(this)) {
                Toast.makeText(this, Html.fromHtml("Please allow this permission (draw overlays), so <b>clapp</b> can put a movable button on your screen."), Toast.LENGTH_LONG).show();
            }
        }
        // Runs whatever the request code, so this activity does not stay open once the settings
        // screen returns.
        finish();
    }
}
