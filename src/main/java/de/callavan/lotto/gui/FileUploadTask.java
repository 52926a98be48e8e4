/*
 * Uploads one byte array to a server on a background thread while a progress dialog is shown, then
 * reports the outcome to an optional callback on the UI thread. onPreExecute shows the dialog, and
 * doInBackground calls FileUploader.upload and keeps any exception in a field. onPostExecute then
 * dismisses the dialog and picks onSuccess or onFailure from the returned flag.
 */
package de.callavan.lotto.gui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.FileUploader;
import de.callavan.lotto.util.Log;

public class FileUploadTask extends AsyncTask<byte[], Void, Boolean> {
    
    private static final String tag = AppUtils.getClassTag(FileUploadTask.class);
    
    private Activity activity;
    private String message;
    private String serverUrl;
    private String fileExtension;
    private String fileName;
    private ResultCallback callback;
    private ProgressDialog progressDialog;
    /**
     * Set only when doInBackground catches a failure, so onPostExecute can hand it to onFailure;
     * it stays null after a successful upload.
     */
    private Exception exception;
    
    public FileUploadTask(Activity activity, String message, String serverUrl, String fileName, String fileExtension, ResultCallback callback) {
        this.activity = activity;
        this.message = message;
        this.serverUrl = serverUrl;
        this.fileName = fileName;
        this.fileExtension = fileExtension;
        this.callback = callback;
    }
    
    @Override
    protected Boolean doInBackground(byte[]... fileContent) {
        try {
            FileUploader fileUploader = new FileUploader();
            // Only the first array passed to execute is uploaded. A call with no arguments throws
            // inside the try and so ends as a failure.
            fileUploader.upload(serverUrl, fileContent[0], fileName, fileExtension);
        } catch (Exception e) {
            Log.e(tag, "Uploading file \"" + fileName + "." + fileExtension + "\" to server \"" + serverUrl + "\" failed.", e);
            exception = e;
            return false;
        }
        return true;
    }
    
    @Override
    protected void onPreExecute() {
        progressDialog = ProgressDialog.show(activity, "", message, false);
    }
    
    @Override
    protected void onPostExecute(Boolean result) {
        progressDialog.dismiss();
        // With a null callback the outcome is only visible through the log entry written on
        // failure.
        if (callback != null) {
            if (result) {
                callback.onSuccess();
            } else {
                callback.onFailure(exception);
            }
        }
    }

}
