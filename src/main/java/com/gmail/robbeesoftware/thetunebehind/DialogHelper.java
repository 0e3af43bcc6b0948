/*
 * Builds and shows an alert at once, with a title, a message and one OK button whose null listener
 * means a tap only dismisses it.
 */
package com.gmail.robbeesoftware.thetunebehind;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Static helper for a plain message dialog.
 */
public class DialogHelper {
    public static void showDialog(String title, String message, Context context) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, null)
                                        .show();
    }
}
