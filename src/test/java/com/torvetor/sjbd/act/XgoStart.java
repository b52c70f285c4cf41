/*
 * Runs the app once against the stub server and prints what comes up. That is either the update
 * dialog's title, message and button texts, or the started home screen's class and the URL its
 * WebView loaded. It shares launch, waitFor and dialog with SplishActivityTest.
 */
package com.torvetor.sjbd.act;

import android.app.Activity;
import android.webkit.WebView;

import com.torvetor.sjbd.stubs.XgoUpdateServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static android.content.DialogInterface.*;
import static com.torvetor.sjbd.act.SplishActivityTest.*;
import static org.robolectric.Shadows.shadowOf;

/** The start (mvn -q test -Dtest=XgoStart): runs the app with the stub server, prints the screen. */
@RunWith(RobolectricTestRunner.class)
public class XgoStart {
    @Test
    public void start() throws Exception {
        XgoUpdateServer server = new XgoUpdateServer();
        SplishActivity splash = launch();
        // Either outcome ends the wait. If neither comes within the waitFor limit, the run fails.
        waitFor(() -> dialog() != null || splash.isFinishing());
        if (dialog() != null) {
            System.out.println(shadowOf(dialog()).getTitle() + "\n" + shadowOf(dialog()).getMessage() + "\n["
                    + dialog().getButton(BUTTON_POSITIVE).getText() + "] [" + dialog().getButton(BUTTON_NEGATIVE).getText() + "]");
        } else {
            // The splash's started intent is replayed into a real ShellActivity so its WebView
            // loads the page.
            Activity home = Robolectric.buildActivity(ShellActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
            System.out.println(home.getLocalClassName() + ": " + shadowOf((WebView) shadowOf(home).getContentView()).getLastLoadedUrl());
        }
        server.stop();
    }
}
