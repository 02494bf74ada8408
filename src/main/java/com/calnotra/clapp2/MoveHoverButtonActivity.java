/*
 * Lets the user drag the clap image to a new spot and saves that spot for the floating head.
 * onCreate locks the current orientation and places the image at the stored position, clamped to a
 * bound derived from the display size. Touching the image starts a drag, and the drop is caught on
 * the background surface. A drop writes the coordinates to the positionX and positionY preference
 * files, restarts HoverButtonActivity so it reads them, unlocks the orientation and finishes.
 */
package com.calnotra.clapp2;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

public class MoveHoverButtonActivity extends Activity {

        /**
         * Back does not close this screen, because super.onBackPressed() is not called; it only
         * unlocks the orientation.
         */
        @Override
        public void onBackPressed() {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        /**
         * getDefaultDisplay, Display.getSize and View.startDrag are deprecated on newer API
         * levels.
         */
        @SuppressWarnings("deprecation")
        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.activity_movehoverbutton);
                // Locks the orientation in effect on entry, so the saved coordinates refer to the
                // layout the user saw while dragging.
                if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);}
                else{
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);}
                WindowManager mWindowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
                Display mDefaultDisplay = mWindowManager.getDefaultDisplay();
                final Point mDisplaySize = new Point();
                mDefaultDisplay.getSize(mDisplaySize);

                final ImageView clapimage = (ImageView) findViewById(R.id.clap_image);

                // Each bound is the display size minus twice the image's current width or height.
                final int displaysizex = mDisplaySize.x - (clapimage.getWidth()*2);
                final int displaysizey = mDisplaySize.y - clapimage.getHeight() * 2;

                final SharedPreferences preferenceX = getSharedPreferences("positionX", Context.MODE_PRIVATE);
                final SharedPreferences preferenceY = getSharedPreferences("positionY", Context.MODE_PRIVATE);
                final int[] absoluteX = {0};
                // The defaults 0 and 200 match those in HoverButtonActivity, so both start from
                // the same point when nothing is stored.
                final int[] absoluteY = {200};
                absoluteX[0] = preferenceX.getInt("positionX", absoluteX[0]);
                absoluteY[0] = preferenceY.getInt("positionY", absoluteY[0]);
                final SharedPreferences.Editor editorx = preferenceX.edit();
                final SharedPreferences.Editor editory = preferenceY.edit();


                int displaysizerelative;

                // The smaller bound clamps both axes. For example, bounds of 880 and 1800 give
                // 880, so a stored y of 1500 is drawn at 880. Only values above the bound change,
                // and the stored preferences are not rewritten here.
                if (displaysizex > displaysizey)
                {
                        displaysizerelative = displaysizey;
                }

                else
                {
                        displaysizerelative = displaysizex;
                }

                if (absoluteX[0] > displaysizerelative)
                {
                        absoluteX[0] = displaysizerelative;
                }

                if (absoluteY[0] > displaysizerelative)
                {
                        absoluteY[0] = displaysizerelative;
                }

                clapimage.setX(absoluteX[0]);
                clapimage.setY(absoluteY[0]);

                clapimage.setOnTouchListener(
                        new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent ev) {
                                        // Only a finger-down starts a drag; the image serves as
                                        // both the shadow and the local state, and the empty
                                        // ClipData carries no data.
                                        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                                                ClipData data = ClipData.newPlainText("", "");
                                                View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
                                                v.startDrag(data, shadowBuilder, v, 0);
                                                /* This makes the icon disappear while you're moving it.*/
                                                v.setVisibility(View.INVISIBLE);
                                                return true;
                                        } else {
                                                return false;
                                        }
                                }
                        }
                );

                final SurfaceView surfacebackground = (SurfaceView) findViewById(R.id.surfaceView);

                // Drops are caught on the background surface, so the coordinates are relative to
                // that surface.
                surfacebackground.setOnDragListener(
                        new View.OnDragListener() {
                                @Override
                                public boolean onDrag(View v, DragEvent ev) {
                                        switch (ev.getAction()) {
                                                // Returning true for DRAG_STARTED registers interest
                                                // in this drag, which the platform requires before
                                                // it will deliver the drop to this view.
                                                case DragEvent.ACTION_DRAG_STARTED:
                                                        break;
                                                case DragEvent.ACTION_DROP:
                                                        // The drop point within the surface, truncated to
                                                        // whole pixels.
                                                        absoluteX[0] = ((int) ev.getX());
                                                        absoluteY[0] = ((int) ev.getY());

                                                        // Each file is cleared before its single key is
                                                        // written; apply() saves to disk asynchronously.
                                                        editorx.clear();
                                                        editory.clear();
                                                        editorx.putInt("positionX", absoluteX[0]);
                                                        editory.putInt("positionY", absoluteY[0]);
                                                        editorx.apply();
                                                        editory.apply();

                                                        // Stopping and then starting the service makes it
                                                        // run onCreate again, which reads the new position;
                                                        // apply() has already updated the preferences in
                                                        // memory, so the service sees the new values.
                                                        Intent intent = new Intent(MoveHoverButtonActivity.this, HoverButtonActivity.class);
                                                        stopService(intent);
                                                        startService(intent);
                                                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                                                        finish();

                                                        break;
                                                case DragEvent.ACTION_DRAG_ENDED:
                                                        // A drag ending anywhere shows the image again.
                                                        clapimage.setVisibility(View.VISIBLE);
                                                        break;
                                                default:
                                                        // Other drag events return false; only a drop is
                                                        // handled.
                                                        return false;
                                        }
                                        return true;
                                }
                        }
                );
        }
}
