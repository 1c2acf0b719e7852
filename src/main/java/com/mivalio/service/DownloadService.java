/*
 * Downloads a file through the system DownloadManager into a folder of the public documents
 * directory. Callers build the start intent with getDownloadService, which packs the source URL,
 * destination folder and file name as extras. onHandleIntent reads them back and passes them to
 * startDownload. startDownload deletes any earlier copy at the same path, then enqueues a request
 * that may use Wi-Fi or mobile data and shows a notification on completion. If any step throws,
 * the URL is passed to Utils.redirectUserToUrl instead.
 */
package com.mivalio.service;

import android.app.DownloadManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.mivalio.R;
import com.mivalio.utility.FileUtils;
import com.mivalio.utility.Utils;

import java.io.File;

public class DownloadService extends IntentService {


    public DownloadService() {
        super(DownloadService.class.getSimpleName());
    }

    /**
     * The extra keys must match those read in onHandleIntent, and fileName is given without an
     * extension because ".pdf" is appended later.
     */
    public static Intent getDownloadService(Context context, String downloadPath, String destinationPath, String fileName) {

        return new Intent(context, DownloadService.class)
                .putExtra("download_path", downloadPath)
                .putExtra("destination_path", destinationPath)
                .putExtra("file_name", fileName);

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        startDownload(intent.getStringExtra("download_path")
                , intent.getStringExtra("destination_path")
                , intent.getStringExtra("file_name"));
    }

    private void startDownload(String downloadPath, String destinationPath, String fileName) {
        try {
            // Built from the same parts as the download target, so folder "/Reports" and name "q1"
            // give Documents/Reports/q1.pdf in both places.
            FileUtils.getInstance().deleteFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).toString() + destinationPath + File.separator + fileName + ".pdf"));
            DownloadManager.Request request = new DownloadManager.Request(
                    Uri.parse(downloadPath));
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setTitle(getString(R.string.export_task) + " : " + fileName);
            request.setVisibleInDownloadsUi(true);
            // The file always gets a ".pdf" extension; destinationPath is a folder of the public
            // documents directory (the only kind the system accepts), matching the path deleted above.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOCUMENTS, destinationPath + File.separator + fileName + ".pdf");

            final DownloadManager manager = (DownloadManager) this.getSystemService(
                    Context.DOWNLOAD_SERVICE);
            // With no DownloadManager service available, the request is dropped without an error.
            if (manager != null) {
                manager.enqueue(request);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utils.redirectUserToUrl(getApplicationContext(), downloadPath);
        }
    }

}
