/*
 * Tests the update check that runs when MainActivity starts. The activity compares the version the
 * site reports with the installed version code and shows an update dialog when the site's is
 * newer. Cancel closes the dialog unless the version file marks the update mandatory. Confirming
 * downloads the package into external storage, where it is compared against the installed app's
 * signature before the installer is opened through a FileProvider URI. phoneHolds must run before
 * the dialog is opened so the package manager already holds both signatures when the download
 * finishes.
 */
package com.zenvotra.nineapps.app;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.support.v7.app.AlertDialog;

import com.zenvotra.nineapps.AppCase;
import com.zenvotra.nineapps.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpdateTest extends AppCase {
    /**
     * The package the site serves, used both to read the release certificate and to compare byte
     * for byte with the downloaded file.
     */
    private static final File PACKAGE = new File("stubs/backend/www/site.example/app/nineapps.apk");

    /**
     * Starting MainActivity triggers the check. The latest dialog is assumed to be the update
     * dialog, so no other dialog may appear first.
     */
    private AlertDialog updateDialog() throws InterruptedException {
        Robolectric.buildActivity(MainActivity.class).setup();
        await("the update dialog", () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void newerVersionOnSiteShowsDialogThatCancelCloses() throws Exception {
        AlertDialog dialog = updateDialog();
        assertEquals(string(R.string.app_update), ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void sameVersionAsInstalledShowsNoDialog() throws Exception {
        PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // The installed version code is set to 31, the version the test name treats as the one the
        // site reports, so no newer version exists.
        installed.versionCode = 31;
        Robolectric.buildActivity(MainActivity.class).setup();
        // The absence of a dialog cannot be awaited, so the test waits a fixed 3 seconds before
        // checking.
        pause(3000);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void mandatoryUpdateKeepsDialogOpenOnCancel() throws Exception {
        File version = new File("target/stub-overlay/site.example/app/version.txt");
        version.getParentFile().mkdirs();
        // The overlay version file sets "mandatory" to 1, so cancelling must not dismiss the
        // dialog.
        Files.write(version.toPath(), "{\"code\":31,\"mandatory\":1}".getBytes());
        try {
            AlertDialog dialog = updateDialog();
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            assertTrue(dialog.isShowing());
            // Instead of closing, cancel shows the update_effect toast.
            assertEquals(string(R.string.update_effect), latestToast());
        } finally {
            version.delete();
        }
    }

    /** The installed app's signature and the downloaded file's parse, as the phone would give them. */
    private File phoneHolds(Signature installedSignature) throws Exception {
        // The download goes to external storage, so that storage has to be reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{installedSignature};
        // The file name and folder match the tail of the content URI that the install intent
        // carries.
        File download = new File(Environment.getExternalStorageDirectory() + "/app/", "updata.apk");
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = new Signature[]{releaseSignature()};
        // Registers what parsing the downloaded file returns, carrying the release signature read
        // from the real package.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(download.getAbsolutePath(), archive);
        return download;
    }

    private static Signature releaseSignature() throws Exception {
        // Opening with verify set to true makes the JDK check the jar's signature and record the
        // signer certificates on each entry.
        try (JarFile jar = new JarFile(PACKAGE, true)) {
            JarEntry manifest = jar.getJarEntry("AndroidManifest.xml");
            try (InputStream in = jar.getInputStream(manifest)) {
                while (in.read() != -1) {
                    // the certificates are known once the entry is read through
                }
            }
            // The first signer certificate, DER-encoded, becomes the Signature that the app
            // compares.
            return new Signature(manifest.getCertificates()[0].getEncoded());
        }
    }

    @Test
    public void downloadOfPackageSignedLikeTheAppStartsInstallerThroughFileProvider() throws Exception {
        // Identical signatures on the installed app and the download are what let the install go
        // ahead.
        File download = phoneHolds(releaseSignature());
        updateDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content://com.zenvotra.nineapps.provider/update/updata.apk", install.getData().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer reads the file through the content URI, so the intent must grant read
        // permission.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertArrayEquals(Files.readAllBytes(PACKAGE.toPath()), Files.readAllBytes(download.toPath()));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The download notification is looked up by the id the app posts it under.
        Notification notification = shadowOf(manager).getNotification(18);
        assertEquals(string(R.string.download_end), notification.extras.getString(Notification.EXTRA_TEXT));
        // The progress maximum equals the package length in bytes, so the total size is tracked
        // exactly.
        assertEquals(PACKAGE.length(), notification.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
    }

    @Test
    public void downloadOfPackageSignedByAnotherKeyFails() throws Exception {
        // Any bytes differing from the release certificate stand for a package signed by another
        // key.
        phoneHolds(new Signature(new byte[]{1, 2, 3, 4}));
        updateDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await("the failure toast", () -> string(R.string.download_defeated).equals(latestToast()));
        // On a signature mismatch no installer or other activity may be started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
