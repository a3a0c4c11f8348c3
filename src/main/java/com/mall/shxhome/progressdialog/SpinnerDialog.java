/*
 * Wraps one indeterminate progress dialog. The show and hide calls check its state first, so a
 * repeated start or stop changes nothing.
 */
package com.mall.shxhome.progressdialog;

import android.app.Activity;
import android.app.ProgressDialog;

public class SpinnerDialog {
    private final ProgressDialog dialog;

    public SpinnerDialog(Activity activity) {
        dialog = new ProgressDialog(activity);
        dialog.setIndeterminate(true);
    }

    public void spinnerStart() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void spinnerStop() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
