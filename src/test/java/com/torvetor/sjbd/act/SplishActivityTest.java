/*
 * Drives SplishActivity under Robolectric against XgoUpdateServer, which answers the version
 * request and serves the package. The tests check the splash screen, the timed move to
 * ShellActivity, the update dialog, the download and its notification, the package check before
 * install, and every way back home. Each test must create server, because stopServer stops it
 * after every test. Requests run on a real thread, so the waits mix looper idling with real
 * sleeps. XgoStart reuses the static helpers.
 */
package com.torvetor.sjbd.act;

import android.app.*;
import android.content.Intent;
import android.content.pm.*;
import android.os.*;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.torvetor.sjbd.R;
import com.torvetor.sjbd.stubs.XgoUpdateServer;
import com.torvetor.sjbd.utils.XgoFileUtils;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.nio.file.*;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import static android.content.DialogInterface.*;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplishActivityTest {
    private XgoUpdateServer server;
    /**
     * Holds the last ACTION_VIEW intent seen. It is kept across installing() calls because each
     * call consumes the started intents it reads.
     */
    private Intent install;

    @After
    public void stopServer() {
        server.stop();
    }

    static SplishActivity launch() {
        return Robolectric.buildActivity(SplishActivity.class).setup().get();
    }

    /** Runs the main looper until done. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Runs up to 1000 rounds. Each round moves the looper clock 100 ms and sleeps 10 ms of
        // real time, so the HTTP thread can post its callbacks. The test fails if done is still
        // false after the last round.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private boolean installing() {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            // Other started intents, such as the move home, are drained but not kept.
            install = Intent.ACTION_VIEW.equals(i.getAction()) ? i : install;
        }
        return install != null;
    }

    static AlertDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog is still the latest one, so it counts as absent only through
        // isShowing.
        return dialog != null && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    private static boolean logged(String start) {
        return ShadowLog.getLogsForTag("sjbd").stream().anyMatch(log -> log.msg.startsWith(start));
    }

    private static ShadowPackageManager pm() {
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    }

    @Test
    public void sameVersionShowsSplashThenGoesHomeAfterTwoSeconds() throws Exception {
        server = new XgoUpdateServer();
        // Setting the catalogue's version to "1" makes this the case with no update. The test
        // expects no dialog, only the timed move home.
        server.catalogue.setProperty("sjbd.Version", "1");
        // Read before the activity is built, so the two-second deadline below counts from before
        // onCreate.
        long created = SystemClock.uptimeMillis();
        SplishActivity activity = Robolectric.buildActivity(SplishActivity.class).setup().pause().get();
        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertEquals("Sjbd", ((TextView) shadowOf(activity).getContentView()).getText());
        // setup() followed by pause() must give exactly these three Umeng calls, in this order.
        assertEquals("[enableEncrypt true, onResume, onPause]",
                ShadowLog.getLogsForTag("Umeng").stream().map(log -> log.msg).collect(Collectors.toList()).toString());

        // Handles the reply without moving the clock
        for (int i = 0; i < 1000 && shadowOf(getMainLooper()).getNextScheduledTaskTime().isZero(); i++) {
            // idle() runs only the tasks already due and leaves the clock alone. The loop stops
            // once some task is waiting for a later time.
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("AppName=sjbd&Channel=official", server.lastQuery);
        // Moves the clock to 1 ms short of two seconds after created. For example, created 1000
        // and now 1200 idles 1799 ms to reach 2999, so nothing may have started yet.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(created + 1999 - SystemClock.uptimeMillis()));
        assertNull(shadowOf(activity).peekNextStartedActivity());
        // This last millisecond reaches the two-second mark, which must start ShellActivity and
        // finish the splash.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShellActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        Activity shell = Robolectric.buildActivity(ShellActivity.class, home).setup().get();
        // The URL comes from XgoHttpUrl.getWebUrl through ShellActivity.onCreate.
        assertEquals("http://app.m.videoapp.example/info/video.html?n=9", shadowOf((WebView) shadowOf(shell).getContentView()).getLastLoadedUrl());
    }

    /** Answers the update dialog; the download reads as packageName. */
    private SplishActivity answer(int button, String packageName) throws Exception {
        PackageInfo archive = new PackageInfo();
        archive.packageName = packageName;
        // The same one-signature array goes to both the installed app and the archive, so the
        // signatures always match and only packageName decides the check.
        archive.signatures = pm().getInternalMutablePackageInfo("com.torvetor.sjbd").signatures = new Signature[]{new Signature("0a0b")};
        // The downloaded file is never parsed. The package manager answers with this info for that
        // path.
        pm().setPackageArchiveInfo(XgoFileUtils.getApkPath(), archive);
        server = new XgoUpdateServer();
        SplishActivity activity = launch();
        waitFor(() -> dialog() != null);
        assertEquals("新版本", shadowOf(dialog()).getTitle());
        assertEquals("1. Faster start\n2. Fixes for video playback", shadowOf(dialog()).getMessage());
        // The dialog must not close on an outside touch. Back still closes it, as
        // cancelAndFailuresGoHome shows.
        assertFalse(shadowOf(dialog()).isCancelableOnTouchOutside());
        dialog().getButton(button).performClick();
        return activity;
    }

    @Test
    public void confirmDownloadsWithProgressAndRefusesOtherPackage() throws Exception {
        SplishActivity activity = answer(BUTTON_POSITIVE, "com.example.other");
        // com.example.other differs from the app's package, so the check fails and the splash
        // finishes without installing.
        waitFor(() -> activity.isFinishing() && logged("安装包校验失败"));
        assertTrue(logged("正在下载：：100"));
        // The saved file must equal the served one byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/sjbd-2.apk")), Files.readAllBytes(Paths.get(XgoFileUtils.getApkPath())));
        assertEquals("\ufffd?\ufffd\ufffd\u4e0b\u8f7d", ShadowToast.getTextOfLatestToast());
        assertFalse(installing());

        ShadowNotificationManager notifications = shadowOf(activity.getSystemService(NotificationManager.class));
        assertEquals(0, notifications.size());
        activity.notifyLoading(42, "");
        activity.notifyLoading(43, "");
        // Two updates share one notification, id 111 as read below, instead of adding a second
        // one.
        assertEquals(1, notifications.size());
        TextView percent = notifications.getNotification(111).contentView.apply(activity, null).findViewById(R.id.tv_notify_p);
        assertEquals("43%", percent.getText().toString());
        // Progress 100 removes the notification.
        activity.notifyLoading(100, "");
        assertEquals(0, notifications.size());
    }

    @Test
    public void archiveOfThisAppWithItsSignaturesGoesToInstaller() throws Exception {
        answer(BUTTON_POSITIVE, "com.torvetor.sjbd");
        waitFor(this::installing);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(XgoFileUtils.getApkPath(), install.getData().getPath());
        // Because assertEquals compares the whole flags value, NEW_TASK must be the only flag set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, install.getFlags());
    }

    @Test
    public void cancelAndFailuresGoHome() throws Exception {
        // The negative button sends the splash home.
        waitFor(answer(BUTTON_NEGATIVE, null)::isFinishing);
        SplishActivity back = launch();
        waitFor(() -> dialog() != null);
        // Pressing back on the dialog must also lead home.
        dialog().onBackPressed();
        waitFor(back::isFinishing);
        // Empties the catalogue so that no AppName is known. It also clears lastQuery so the next
        // launches can show whether a request was sent.
        server.catalogue.clear();
        server.lastQuery = null;
        ApplicationInfo app = pm().getInternalMutablePackageInfo("com.torvetor.sjbd").applicationInfo;
        Bundle metaData = app.metaData;
        app.metaData = null;  // no channel: no request
        waitFor(launch()::isFinishing);
        assertNull(server.lastQuery);

        app.metaData = metaData;  // an error body: the catalogue lacks this AppName
        waitFor(launch()::isFinishing);
        // The request was sent and got the error body, and the splash still went home.
        assertNotNull(server.lastQuery);

        server.stop();  // the service is unreachable
        waitFor(launch()::isFinishing);
    }
}
