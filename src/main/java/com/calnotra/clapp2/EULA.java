/*
 * Shows the end-user licence agreement by inflating its layout, with no other behaviour.
 */
package com.calnotra.clapp2;

import android.app.Activity;
import android.os.Bundle;

public class EULA extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eula);
    }
}
