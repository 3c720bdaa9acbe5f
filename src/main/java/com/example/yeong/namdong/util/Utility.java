/*
 * Static helpers. One shows a plain alert whose single OK button only dismisses it. The other
 * reports whether a package is installed by asking the PackageManager for its info and treating
 * NameNotFoundException as not installed.
 */
package com.example.yeong.namdong.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;

public class Utility {

    public static void AlertDialog(String title, String message, Context context) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    /*** 해당 앱 설치 여부 ***/
    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
