package com.BradaRel.PdfComposer;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Headless Fragment attached to Unity's current activity. Results go back to Unity only as string
 * messages through UnitySendMessage.
 */
public class PdfComposerPlugin extends Fragment {

    /* Tag For Plugin Fragment */
    public static final String PdfComposerPluginTAG = "PdfComposerPluginTag";

    /* Static Instance of PdfComposerPlugin */
    public static PdfComposerPlugin instance;

    private static final int PERMISSION_REQUEST_CODE = 200;

    /* Activity Context */
    private Context mContext;

    /* Activity For Calling Permission Request Functions */
    private Activity mActivity;

    /* GameObject Name In The Unity Scene to which Callbacks will be sent */
    private String msgReceivingGameObjectName = "";

    /* MethodName Declared on the GameObject Specified to receive events callbacks */
    private String msgReceivingMethodName = "";

    /* Initiate Fragment */
    public static void initiateFragment() {

        // Each call replaces the static instance and adds another fragment under the same tag.
        instance = new PdfComposerPlugin();
        UnityPlayer.currentActivity.getFragmentManager().beginTransaction().add(instance, PdfComposerPluginTAG).commit();

        instance.mContext = UnityPlayer.currentActivity;
        instance.mActivity = UnityPlayer.currentActivity;
    }


    /* Call This method during Initialisation in Unity */
    public void _setUnityGameObjectNameAndMethodName(String yourUnityGameObjectName, String onNativeCallbackMessageMethodNameDeclaredInGameobject) {
        this.msgReceivingGameObjectName = yourUnityGameObjectName;
        this.msgReceivingMethodName = onNativeCallbackMessageMethodNameDeclaredInGameobject;
    }

    //PDF Attributes
    PdfDocument.Page myPage;
    PdfDocument.PageInfo mypageInfo;
    PdfDocument pdfDocument;
    Canvas canvas;
    /**
     * PdfDocument page sizes are in PostScript points, at 1/72 inch each.
     */
    int pageHeight = 1120;
    int pagewidth = 792;

    /*
     * Use this method to check if permission has been granted already or not
     * */
    public boolean checkFileManagementPermission() {

        /* Check For Android R and greater */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

            if (Environment.isExternalStorageManager()) {
                return true;
            } else {
                return false;
            }


        } else {
            //below android 11

            /* Check If Permission Granted Or Not */
            int writeExternalStoragePermission = androidx.core.content.ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int readExternalStoragePermission = androidx.core.content.ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE);

            /* Return Permission Status */
            return writeExternalStoragePermission == PackageManager.PERMISSION_GRANTED && readExternalStoragePermission == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * Use This method to request for File Management Permission
     */
    private void requestPermission() {

        /* If Permission Has Already been granted then Send response to Unity without requesting for permission */
        if (checkFileManagementPermission()) {

            /* Send Callback To Unity with Permission Granted Status */
            sendCallbackMessageToUnity("Permission Granted");

        } else {
            //Permission has not been granted

            /* Check For Android R and greater */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {


                // This branch only opens the settings screen and sends no callback to Unity. The
                // caller has to re-check with checkFileManagementPermission afterwards.
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                Uri uri = Uri.fromParts("package", mContext.getPackageName(), null);
                intent.setData(uri);
                mActivity.startActivity(intent);

            } else {
                //below android 11

                /* Ask For Permission */
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the same fragment instance, and with it the open PdfDocument, across activity
        // recreation.
        setRetainInstance(true);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {

            /* Response For Permission */
            case PERMISSION_REQUEST_CODE:

                // An empty result array means the request was cancelled and is reported as denied.
                // Indexes 0 and 1 follow the order of the requested permission array.
                if (grantResults.length > 0) {

                    /* Check if permission Granted or not */
                    boolean writeExternalStoragePermissionAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean readExternalStoragePermissionAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;

                    if ((writeExternalStoragePermissionAccepted && readExternalStoragePermissionAccepted)) {

                        /* Send Callback To Unity with Permission Status */
                        sendCallbackMessageToUnity("Permission Granted");

                    } else {

                        /* Send Callback To Unity with Permission Status */
                        sendCallbackMessageToUnity("Permission Denied");
                    }
                } else {

                    /* Send Callback To Unity with Permission Status */
                    sendCallbackMessageToUnity("Permission Denied");
                }
                break;
        }
    }


    public void createPdfDocument() {
        // This must run before createNewPage, since pdfDocument is null until then.
        pdfDocument = new PdfDocument();
    }

    public void createNewPage() {
        // Every page is given page number 1.
        mypageInfo = new PdfDocument.PageInfo.Builder(pagewidth, pageHeight, 1).create();
        myPage = pdfDocument.startPage(mypageInfo);
        canvas = myPage.getCanvas();
    }

    public void endPage() {
        // Call this before starting another page or writing the file. PdfDocument does not allow a
        // new page while one is still open.
        pdfDocument.finishPage(myPage);
    }

    public void writeDocumentToFile(String filePath, String fileName) {

        //Create Directory Path
        File folder = new File(filePath);

        //Check if Directory Already Exist
        boolean exist = folder.exists() && folder.isDirectory();

        //If Directory Does Not Exist Create Directory
        if (!exist)
            folder.mkdirs();

        if (folder.exists() && folder.isDirectory()) {
            final File file = new File(filePath + "/" + fileName);
            try (FileOutputStream outputStream = new FileOutputStream(file)) {
                pdfDocument.writeTo(outputStream);

                /* Send Callback To Unity with Pdf Status */
                Toast.makeText(mActivity, "PDF file generated successfully.", Toast.LENGTH_SHORT).show();
                sendCallbackMessageToUnity("Pdf Created Successfully");

            } catch (IOException e) {
                e.printStackTrace();

                /* Send Callback To Unity with Pdf Status */
                sendCallbackMessageToUnity("Pdf Not Created");
            }
            // The document is closed whether or not the write succeeded, so a new one needs
            // createPdfDocument. It is not closed if the folder could not be made.
            pdfDocument.close();
        }
    }

    public void drawText(String text, int x, int y) {
        Paint paint = new Paint();
        // Text is silently dropped when no page has been started.
        if (canvas != null)
            canvas.drawText(text, x, y, paint);
    }

    public void drawImage(String imagePath, int x, int y, int imageWidth, int imageHeight) {

        File file = new File(imagePath);
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        /* Nothing to draw if the image could not be decoded */
        if (bitmap == null)
            return;
        // The image is stretched to exactly the given size, and its aspect ratio is not kept.
        Bitmap scaledBmp = Bitmap.createScaledBitmap(bitmap, imageWidth, imageHeight, true);

        if (scaledBmp != null) {
            Paint paint = new Paint();
            canvas.drawBitmap(scaledBmp, x, y, paint);
        }
    }

    public void openPdfFile(String fullPath) {

        File file = new File(fullPath);
        // The authority must match a FileProvider declared as package name + ".fileprovider".
        // Otherwise getUriForFile throws.
        Uri path = androidx.core.content.FileProvider.getUriForFile(this.mContext, mContext.getPackageName() + ".fileprovider", file);

        Intent pdfOpenintent = new Intent(Intent.ACTION_VIEW);
        pdfOpenintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The URI is also set as ClipData so the grant flags below apply to it.
        pdfOpenintent.setClipData(ClipData.newRawUri("", path));
        pdfOpenintent.setDataAndType(path, "application/pdf");
        pdfOpenintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        try {
            startActivity(pdfOpenintent);

            /* Send Callback To Unity with Pdf Status */
            sendCallbackMessageToUnity("Pdf Opened Successfully");

        } catch (ActivityNotFoundException e) {

            Toast.makeText(mActivity, "There is no app to load corresponding PDF", Toast.LENGTH_LONG).show();

            /* Send Callback To Unity with Pdf Status */
            sendCallbackMessageToUnity("Pdf Not Opened");
        }
    }

    /* Send Callback to Unity Using Current Class Instance */
    private void sendCallbackMessageToUnity(String message) {
        // Both names stay empty until _setUnityGameObjectNameAndMethodName is called, and until
        // then every callback is dropped.
        sendCallbackMessageToUnity(msgReceivingGameObjectName, msgReceivingMethodName, message);
    }

    /* Send Callback To Unity Using Specified Gameobject And Method Name */
    void sendCallbackMessageToUnity(String instanceName, String methodName, String message) {

        /* Do Nothing if Instance Name or Method Name Is Empty */
        if (instanceName.length() <= 0 || methodName.length() <= 0) {
            return;
        }

        UnityPlayer.UnitySendMessage(instanceName, methodName, message);
    }

    private String[] getCommaSeparatedList(String input) {
        return input.split(",");
    }

    public String getDocumentDirectoryPath() {
        // Concatenating with "" turns the File into its path string.
        return Environment.getExternalStorageDirectory() + "";
    }
}
