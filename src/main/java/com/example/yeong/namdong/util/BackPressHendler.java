/*
 * Gives an activity a double-press exit. The first back press, or any press more than 2000 ms
 * after the last prompt, shows a toast and records the time. A second press inside that window
 * finishes the activity.
 */
package com.example.yeong.namdong.util;

import android.app.Activity;
import android.widget.Toast;

public class BackPressHendler {

    private long backKeyPressedTime = 0;
    private Toast toast;
    private Activity activity;

    public BackPressHendler(Activity activity) {
        this.activity = activity;
    }

    /*** 첫 번째는 안내만, 2초 안에 다시 누르면 종료 ***/
    public void onBackPressed() {
        if (System.currentTimeMillis() > backKeyPressedTime + 2000) {
            backKeyPressedTime = System.currentTimeMillis();
            toast = Toast.makeText(activity, "Press back again to exit.", Toast.LENGTH_SHORT);
            toast.show();
            return;
        }
        // This branch is only reached after a prompt, since the time starts at 0, so toast is set
        // by then.
        activity.finish();
        toast.cancel();
    }
}
