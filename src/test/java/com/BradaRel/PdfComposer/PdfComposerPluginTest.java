/*
 * Checks the plugin under Robolectric: writing a PDF and reporting it, and opening it through a
 * content URI or failing when no viewer exists. It also covers the storage permission flow on API
 * 35, through the all-files Settings screen, and on API 29, through a runtime request answered via
 * the fragment. Messages meant for Unity are read back from the log.
 */
package com.BradaRel.PdfComposer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PdfComposerPluginTest {

    /**
     * The API 35 test grants all three; the API 29 test grants only the first two.
     */
    private static final String[] PERMISSIONS = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.MANAGE_EXTERNAL_STORAGE"};
    private Activity activity;
    private PdfComposerPlugin plugin;

    @Before
    public void attach() {
        // Sets the current activity, then idles the main looper after initiateFragment so queued
        // work has run before instance is read.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        PdfComposerPlugin.initiateFragment();
        shadowOf(Looper.getMainLooper()).idle();
        plugin = PdfComposerPlugin.instance;
    }

    /* What Unity received, one message a line */
    private String unity() {
        // Strips the receiver prefix that the tests set, leaving the bare messages.
        return ShadowLog.getLogsForTag("Unity").stream().map(log -> log.msg.replace("Receiver.OnMessage: ", "")).collect(Collectors.joining("\n"));
    }

    private void requestPermission() {
        ReflectionHelpers.callInstanceMethod(plugin, "requestPermission");
    }

    private File writePdf(int pages) throws Exception {
        plugin._setUnityGameObjectNameAndMethodName("Receiver", "OnMessage");
        // A one-byte file named image.png is not a decodable image, yet the tests still expect the
        // PDF to be written and reported as created.
        File notAnImage = new File(plugin.getDocumentDirectoryPath(), "image.png");
        Files.write(notAnImage.toPath(), new byte[] {1});
        plugin.createPdfDocument();
        for (int i = 0; i < pages; i++) {
            plugin.createNewPage();
            plugin.drawText("Page", 40, 60);
            plugin.drawImage(notAnImage.getPath(), 40, 80, 100, 100);
            plugin.endPage();
        }
        // new/docs does not exist yet, and the returned path expects the file inside it.
        plugin.writeDocumentToFile(plugin.getDocumentDirectoryPath() + "/new/docs", "out.pdf");
        return new File(plugin.getDocumentDirectoryPath(), "new/docs/out.pdf");
    }

    @Test
    public void composesAndWritesPdf() throws Exception {
        String pdf = new String(Files.readAllBytes(writePdf(2).toPath()));
        // /Count 2 is the page count of the written PDF.
        assertTrue(pdf.startsWith("%PDF") && pdf.contains("/Count 2"));
        assertEquals("PDF file generated successfully.", ShadowToast.getTextOfLatestToast());
        assertEquals("Pdf Created Successfully", unity());
        assertEquals(Environment.getExternalStorageDirectory().getPath(), plugin.getDocumentDirectoryPath());
    }

    @Test
    public void opensPdfThroughFileProvider() throws Exception {
        plugin.openPdfFile(writePdf(1).getPath());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/pdf", intent.getType());
        // A file under external storage maps to the documents root of the app's file provider.
        assertEquals("content://com.BradaRel.PdfComposer.fileprovider/documents/new/docs/out.pdf", intent.getData().toString());
        int grants = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        // Both read and write URI grants must be set, whatever other flags are present.
        assertEquals(grants, intent.getFlags() & grants);

        // With activity checking on, nothing resolves the view intent, so opening fails with a
        // toast and Pdf Not Opened.
        shadowOf(activity.getApplication()).checkActivities(true);
        plugin.openPdfFile(writePdf(1).getPath());
        assertEquals("There is no app to load corresponding PDF", ShadowToast.getTextOfLatestToast());
        // Messages from both opens accumulate in the log, oldest first.
        assertTrue(unity().endsWith("Pdf Opened Successfully\nPdf Created Successfully\nPdf Not Opened"));
    }

    @Test
    public void permissionOnApi35() {
        ShadowEnvironment.addExternalDir("storage");
        // MODE_DEFAULT for the all-files op, with no permissions granted, makes the check false.
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                activity.getApplicationInfo().uid, activity.getPackageName(), AppOpsManager.MODE_DEFAULT);
        assertFalse(plugin.checkFileManagementPermission());
        requestPermission();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());
        assertEquals("package:com.BradaRel.PdfComposer", settings.getDataString());

        shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS);
        assertTrue(plugin.checkFileManagementPermission());
        requestPermission();
        // Without a receiver name nothing is logged, even though permission is now granted.
        assertEquals("", unity());
        plugin._setUnityGameObjectNameAndMethodName("Receiver", "OnMessage");
        requestPermission();
        assertEquals("Permission Granted", unity());
    }

    @Test
    public void permissionBelowApi30IsAnsweredThroughTheFragment() {
        // Forced to API 29 and restored to 35 in finally, so other tests keep their level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        try {
            plugin._setUnityGameObjectNameAndMethodName("Receiver", "OnMessage");
            assertFalse(plugin.checkFileManagementPermission());
            // Three answers: all granted, one denied, and no result data; the last two both report
            // denial.
            for (int[] answer : new int[][] {{0, 0}, {0, -1}, null}) {
                requestPermission();
                IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
                assertEquals(200, request.requestCode);
                // The result echoes the request's extras and adds the grant results under the
                // platform's key, where 0 is granted and -1 denied.
                shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, answer == null ? null : new Intent()
                        .putExtras(request.intent)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", answer));
            }
            // Below API 30, the first two permissions are enough for the check.
            shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS[0], PERMISSIONS[1]);
            assertTrue(plugin.checkFileManagementPermission());
            assertEquals("Permission Granted\nPermission Denied\nPermission Denied", unity());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }
}
