package com.mivalio.utility;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;

import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.mivalio.BuildConfig;
import com.mivalio.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;

/**
 * Takes a picture with the camera or picks one from the gallery for an activity, and turns it
 * into a small JPEG file ready for upload. The picture is kept in the app's cache folder
 * "images", shared through the app's file provider.
 */
public class ImageUtils {

    private static final String TAG = ImageUtils.class.getSimpleName();
    private static final String IMAGES_FOLDER = "images";
    private static final String PICKED_IMAGE = "picked_image.jpg";
    private static final int MAX_IMAGE_SIDE = 1280;
    private static final int JPEG_QUALITY = 80;

    private final Activity activity;
    private int cameraRequestCode = 502;
    private int galleryRequestCode = 503;
    private int cameraPermissionCode = 2;

    public ImageUtils(Activity activity) {
        this.activity = activity;
    }

    /**
     * The request code the camera's result comes back under.
     */
    public void setCameraRequestCode(int cameraRequestCode) {
        this.cameraRequestCode = cameraRequestCode;
    }

    /**
     * The request code the gallery's result comes back under.
     */
    public void setGalleryRequestCode(int galleryRequestCode) {
        this.galleryRequestCode = galleryRequestCode;
    }

    /**
     * The permission request codes for the camera, reading a file, opening the gallery and saving
     * the picture. Only the camera asks for a permission: the gallery hands over the chosen
     * picture itself and the pictures are kept in the app's own folder, so the other three codes
     * are never requested.
     */
    public void setPermissionCodes(int camera, int readFile, int openGallery, int saveBitmap) {
        this.cameraPermissionCode = camera;
    }

    /**
     * Asks whether to take a picture or choose one, then starts the camera (asking for the camera
     * permission under the camera permission code when it is not held yet) or the gallery; the
     * result comes back under the given request codes.
     */
    public void showImageChooser(int cameraRequestCode, int galleryRequestCode) {
        this.cameraRequestCode = cameraRequestCode;
        this.galleryRequestCode = galleryRequestCode;
        new AlertDialog.Builder(activity)
                .setTitle(R.string.select_image)
                .setItems(new CharSequence[]{activity.getString(R.string.take_photo), activity.getString(R.string.choose_from_gallery)},
                        (dialog, which) -> {
                            if (which == 0) {
                                if (isCameraPermissionGranted()) {
                                    startCamera();
                                } else {
                                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, cameraPermissionCode);
                                }
                            } else {
                                openGallery();
                            }
                        })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Opens the camera to take a picture into the app's picked-image file.
     */
    public void startCamera() {
        File file = getPickedImageFile();
        if (file == null) {
            Utils.snackBar(activity, activity.getString(R.string.something_went_wrong));
            return;
        }
        Uri uri = FileProvider.getUriForFile(activity, BuildConfig.APPLICATION_ID + ".provider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivityForResult(intent, cameraRequestCode);
        } catch (ActivityNotFoundException e) {
            Utils.snackBar(activity, activity.getString(R.string.something_went_wrong));
        }
    }

    /**
     * Opens the gallery to choose a picture; the result's data is the chosen picture's uri.
     */
    public void openGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            activity.startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.choose_from_gallery)), galleryRequestCode);
        } catch (ActivityNotFoundException e) {
            Utils.snackBar(activity, activity.getString(R.string.something_went_wrong));
        }
    }

    /**
     * Copies the picture chosen in the gallery into the app's picked-image file, where
     * compressAndSaveBitmap reads it.
     */
    public void copyFileFromUri(Uri uri) throws IOException {
        File file = getPickedImageFile();
        if (uri == null || file == null) {
            throw new IOException("No picture to copy");
        }
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                throw new IOException("Cannot open " + uri);
            }
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }

    /**
     * Scales the picked picture down to at most MAX_IMAGE_SIDE pixels a side and saves it as a new
     * JPEG file.
     *
     * @return the new file's path, or null when the picture cannot be read or saved
     */
    public String compressAndSaveBitmap(Activity activity) {
        File source = getPickedImageFile();
        if (source == null || !source.exists() || source.length() == 0) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getPath(), bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        int largestSide = Math.max(bounds.outWidth, bounds.outHeight);
        while (largestSide / (options.inSampleSize * 2) >= MAX_IMAGE_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(source.getPath(), options);
        if (bitmap == null) {
            return null;
        }
        File target = new File(source.getParentFile(), "IMG_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(target)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)) {
                return null;
            }
        } catch (IOException e) {
            Log.e(TAG, "Could not save " + target + ": " + e.getMessage());
            return null;
        } finally {
            bitmap.recycle();
        }
        return target.getAbsolutePath();
    }

    /**
     * The picture that came back under the camera's or the gallery's request code (the gallery's
     * data holding its uri), saved by compressAndSaveBitmap, as a chosen image whose thumbnail is
     * that file.
     *
     * @return the chosen image, or null when the picture cannot be read
     */
    public List<ChosenImage> getChosenImage(int requestCode, Intent data) {
        try {
            if (requestCode == galleryRequestCode) {
                copyFileFromUri(data == null ? null : data.getData());
            }
        } catch (IOException e) {
            Log.e(TAG, "Could not copy the picture: " + e.getMessage());
            return null;
        }
        String path = compressAndSaveBitmap(activity);
        if (path == null) {
            return null;
        }
        ChosenImage image = new ChosenImage();
        image.setThumbnailPath(path);
        return Collections.singletonList(image);
    }

    private boolean isCameraPermissionGranted() {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The file a taken or chosen picture is kept in, in the app's cache folder; null when the
     * folder cannot be made.
     */
    private File getPickedImageFile() {
        File folder = new File(activity.getCacheDir(), IMAGES_FOLDER);
        if (!folder.exists() && !folder.mkdirs()) {
            return null;
        }
        return new File(folder, PICKED_IMAGE);
    }
}
