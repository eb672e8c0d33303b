/*
 * Exercises MainActivity's update check. Before each activity is built, a test edits the installed
 * versionCode and, in one case, the OS release, which leads to an optional dialog, a forced dialog
 * or no dialog. Helpers find the update AlertDialog by its message and wait for it by idling the
 * main looper. Signatures are faked in ShadowPackageManager. The download path is then checked
 * through toasts, the file in getFilesDir and the installer intent started afterwards.
 */
package com.brivolin.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/** MainActivity's version check against the stand-in (data.json appVersion: latest 2, forceBelow 1, minOs 5). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityVersionTest {

    private Application app;
    private ShadowPackageManager packages;

    @Before
    public void setUp() {
        Backend.start();
        app = RuntimeEnvironment.getApplication();
        packages = shadowOf(app.getPackageManager());
    }

    /**
     * Edits the PackageInfo that Robolectric keeps for this app, so the activity built next
     * compares this versionCode with the server's reply.
     */
    private void start(int versionCode) {
        packages.getInternalMutablePackageInfo(app.getPackageName()).versionCode = versionCode;
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Returns the first showing AlertDialog whose message equals the update prompt, or null;
     * dismissed dialogs stay in getShownDialogs, so isShowing filters them out.
     */
    private static AlertDialog updateDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && "有更新的版本".contentEquals(shadowOf((AlertDialog) dialog).getMessage())) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    /**
     * Idles in 20 ms steps, for at most 15 s, until the server reply has produced the dialog. The
     * dialog is then looked up again, because the lambda only yields a boolean.
     */
    private static AlertDialog awaitUpdateDialog() {
        Backend.idleUntil(() -> updateDialog() != null);
        return updateDialog();
    }

    /**
     * The file the download must write to; tests compare its bytes or check that it was deleted.
     */
    private static File downloaded() {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "MYZD.apk");
    }

    /** Sets the installed app's and the downloaded archive's signatures (Robolectric reads none from a file). */
    private void sign(byte[] installed, byte[] archive) {
        packages.getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] {new Signature(installed)};
        PackageInfo info = new PackageInfo();
        info.packageName = app.getPackageName();
        info.signatures = new Signature[] {new Signature(archive)};
        packages.setPackageArchiveInfo(downloaded().getAbsolutePath(), info);
    }

    /** Clicks 立即更新: the progress dialog shows until the download ends with the given toast. */
    private static void updateNow(String toast) {
        awaitUpdateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waiting on the result toast means the download's completion code has run before the
        // dialogs are inspected.
        Backend.idleUntil(() -> ShadowToast.showedToast(toast));
        ProgressDialog progress = null;
        // Keeps the last ProgressDialog in the list, which is the one this click opened; a test
        // calling updateNow twice leaves the earlier one in the list too.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            progress = dialog instanceof ProgressDialog ? (ProgressDialog) dialog : progress;
        }
        assertEquals("正在下载，请稍候... ", shadowOf(progress).getMessage().toString());
        assertFalse(progress.isShowing());
        assertNull(updateDialog());
    }

    @Test
    public void updateDownloadsPackageChecksSignatureAndOpensInstaller() throws Exception {
        // Equal signatures on both sides let the downloaded archive pass the check.
        sign(new byte[] {1, 2, 3}, new byte[] {1, 2, 3});
        start(1);
        updateNow("Download apk success");
        // The server sends the test build's resources.ap_ file, so the download must match it byte
        // for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("target/resources.ap_")), Files.readAllBytes(downloaded().toPath()));
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        // The installer gets a FileProvider content URI with read permission, not a file path;
        // reading it back through the ContentResolver shows that the URI leads to the downloaded
        // file.
        assertEquals("content://com.brivolin.app.fileProvider/update/MYZD.apk", installer.getDataString());
        assertTrue((installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertArrayEquals(Files.readAllBytes(downloaded().toPath()), app.getContentResolver().openInputStream(installer.getData()).readAllBytes());
        assertEquals("application/vnd.android.package-archive", installer.getType());
    }

    @Test
    public void signatureMismatchDeletesPackage() {
        // the package as served: Robolectric collects no certificates from it, so no archive info
        start(1);
        // With no archive info the check fails, the failure toast appears and the file is removed.
        updateNow("Download apk fail");
        assertFalse(downloaded().exists());

        // Second case: both signatures exist but differ ({1,2,3} against {4,5,6}.
        sign(new byte[] {1, 2, 3}, new byte[] {4, 5, 6});
        // The toast log is cleared, because showedToast would otherwise match the first run's
        // failure toast at once.
        ShadowToast.reset();
        start(1);
        updateNow("Download apk fail");
        assertFalse(downloaded().exists());
        // A rejected package must not lead to an installer intent.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void olderVersionGetsOptionalOrForcedDialog() {
        // versionCode 1 is below latest 2 but not below forceBelow 1, so the dialog is optional
        // and its negative button dismisses it.
        start(1);
        AlertDialog optional = awaitUpdateDialog();
        assertEquals("稍后更新", optional.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        optional.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Backend.idleFor(0);
        assertFalse(optional.isShowing());

        // versionCode 0 is below forceBelow 1, so the negative button is hidden and the back key
        // leaves the dialog open.
        start(0);
        AlertDialog forced = awaitUpdateDialog();
        assertEquals("立即更新", forced.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(View.GONE, forced.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        forced.onBackPressed();
        assertTrue(forced.isShowing());
    }

    @Test
    public void noDialogWhenUpToDateOrWithoutPackageOrMalformedReply() {
        // Records any exception that reaches the default handler, for example from a callback
        // thread, so the test can assert afterwards that none occurred.
        Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try {
            // versionCode 2 equals latest 2, so no update is offered; a dialog's absence can't be
            // awaited, hence the fixed 500 ms idles.
            start(2);
            Backend.idleFor(500);
            assertNull(updateDialog());
            // the package needs Android 5: an empty download address
            ShadowBuild.setVersionRelease("4.4");
            start(1);
            Backend.idleFor(500);
            assertNull(updateDialog());
            // a preview's codename: the stand-in answers its error reply, without appversion
            ShadowBuild.setVersionRelease("Baklava");
            start(1);
            Backend.idleFor(500);
            assertNull(updateDialog());
        } finally {
            // The previous handler is restored even if an assertion fails, so later tests keep
            // normal crash handling.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertNull(crash[0]);
    }
}
