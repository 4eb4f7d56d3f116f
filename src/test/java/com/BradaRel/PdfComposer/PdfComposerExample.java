/*
 * Drives the plugin end to end under Robolectric, taking the folder, page text, an optional image
 * and the file name from system properties. It creates the document, draws each page's lines and
 * image, then writes and opens the file. Finally it prints every message logged under the "Unity"
 * tag.
 */
package com.BradaRel.PdfComposer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Example: does Unity's part, with the properties that the README names.
 */
@RunWith(RobolectricTestRunner.class)
public class PdfComposerExample {

    @Test
    public void run() {
        File folder = new File(System.getProperty("folder", "pdfs/out")).getAbsoluteFile();
        folder.getParentFile().mkdirs();
        // External storage is rooted at the folder's parent, with a "storage" directory added
        // beneath it.
        ShadowEnvironment.setExternalStorageDirectory(folder.getParentFile().toPath());
        ShadowEnvironment.addExternalDir("storage");
        // Sets the current activity before initiateFragment, then idles the main looper so queued
        // work has run before instance is read.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        PdfComposerPlugin.initiateFragment();
        shadowOf(Looper.getMainLooper()).idle();
        PdfComposerPlugin plugin = PdfComposerPlugin.instance;
        plugin._setUnityGameObjectNameAndMethodName("PdfReceiver", "OnNativeMessage");
        System.out.println("Document folder: " + plugin.getDocumentDirectoryPath()
                + ", permission granted: " + plugin.checkFileManagementPermission());
        ReflectionHelpers.callInstanceMethod(plugin, "requestPermission");

        plugin.createPdfDocument();
        // Pages are split on ';' and lines on '|'. y grows by 20 before each line is drawn, so the
        // first line sits at 80.
        for (String page : System.getProperty("pages", "Hello|from Unity;Page two").split(";")) {
            plugin.createNewPage();
            int y = 60;
            for (String line : page.split("\\|")) {
                plugin.drawText(line, 40, y += 20);
            }
            if (System.getProperty("image") != null) {
                // The image, if given, goes 20 below the last line.
                plugin.drawImage(System.getProperty("image"), 40, y + 20, 300, 200);
            }
            plugin.endPage();
        }
        String name = System.getProperty("name", "composed.pdf");
        plugin.writeDocumentToFile(folder.getPath(), name);
        plugin.openPdfFile(folder.getPath() + "/" + name);
        ShadowLog.getLogsForTag("Unity").forEach(log -> System.out.println("Unity received " + log.msg));
    }
}
