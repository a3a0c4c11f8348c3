/*
 * Runs the real start-up path and prints what the app shows instead of asserting it. It launches
 * through the welcome screen and waits for either a loaded page or a progress dialog. When a
 * dialog appears, it prints the dialog's title and message and waits for the activity it leads to.
 */
package com.mall.shxhome;

import static com.mall.shxhome.TestKit.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Starts the app and prints what it shows: mvn -q test -Dtest=StartApp (not one of the tests). */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        MainActivity main = launch();
        waitUntil(() -> web(main).getLastLoadedUrl() != null || ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        System.out.println("MainActivity loaded: " + web(main).getLastLoadedUrl());
        if (ShadowDialog.getLatestDialog() instanceof ProgressDialog) {
            ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
            System.out.println("Dialog: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
            waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
            System.out.println("Started: " + shadowOf(main).getNextStartedActivity());
        }
    }
}
