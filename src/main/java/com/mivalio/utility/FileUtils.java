package com.mivalio.utility;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.mivalio.BuildConfig;
import com.mivalio.R;

import java.io.File;

/**
 * Opens and deletes files on the device.
 */
public final class FileUtils {

    private static final FileUtils INSTANCE = new FileUtils();

    private FileUtils() {
    }

    public static FileUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Opens a file in an app that can view its type, through the app's file provider. When the
     * file is missing or no app can show it, a message is shown instead (from an Activity).
     */
    public void openFile(Context context, File file) {
        if (file == null || !file.exists()) {
            showMessage(context, context.getString(R.string.could_not_read_from_source_text));
            return;
        }
        Uri uri = FileProvider.getUriForFile(context, BuildConfig.APPLICATION_ID + ".provider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, Utils.getMimeType(file.getPath()));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showMessage(context, context.getString(R.string.no_app_to_open_file));
        }
    }

    /**
     * Deletes a file, or a folder with everything in it.
     *
     * @return true if nothing of it is left
     */
    public boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }

    private void showMessage(Context context, String message) {
        if (context instanceof android.app.Activity) {
            Utils.snackBar((android.app.Activity) context, message);
        }
    }
}
