package com.mivalio.utility.imagepicker;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import com.kbeanie.multipicker.api.CameraImagePicker;
import com.kbeanie.multipicker.api.ImagePicker;
import com.kbeanie.multipicker.api.Picker;
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.mivalio.R;
import com.mivalio.utility.Log;

import java.util.List;

/**
 * Lets the user take a picture or choose one from the gallery, through the multipicker library,
 * and hands the chosen picture (with a thumbnail) to the activity. The activity passes its
 * results for Picker.PICK_IMAGE_DEVICE (3111) and Picker.PICK_IMAGE_CAMERA (4222) to
 * onActivityResult.
 */
public class ImageChooser implements ImagePickerCallback {

    /**
     * Permission request code used when the camera permission is missing.
     */
    public static final int CAMERA_PERMISSION_CODE = 2;

    private static final String TAG = ImageChooser.class.getSimpleName();

    private final Activity activity;
    private final OnImageSelectListener listener;
    private ImagePicker imagePicker;
    private CameraImagePicker cameraImagePicker;
    private String cameraOutputPath;

    /**
     * @param activity the activity that starts the pickers and receives their results; it must
     *                 implement OnImageSelectListener
     */
    public ImageChooser(Activity activity) {
        this.activity = activity;
        // An activity that does not implement OnImageSelectListener fails here with a
        // ClassCastException, not later in a callback.
        this.listener = (OnImageSelectListener) activity;
    }

    /**
     * Asks whether to take a picture or choose one, then opens the camera or the gallery. Without
     * the camera permission, it is asked for under CAMERA_PERMISSION_CODE instead.
     */
    public void selectImage() {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.select_image)
                .setItems(new CharSequence[]{activity.getString(R.string.take_photo), activity.getString(R.string.choose_from_gallery)},
                        (dialog, which) -> {
                            // which is the index into the items array: 0 is the camera, anything
                            // else the gallery.
                            if (which == 0) {
                                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                                    startCamera();
                                } else {
                                    // The camera is not opened after the grant by anything here.
                                    // The activity's permission result for CAMERA_PERMISSION_CODE
                                    // has to call startCamera.
                                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_CODE);
                                }
                            } else {
                                openGallery();
                            }
                        })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Opens the camera; the result comes back under Picker.PICK_IMAGE_CAMERA.
     */
    public void startCamera() {
        cameraImagePicker = new CameraImagePicker(activity);
        cameraImagePicker.shouldGenerateThumbnails(true);
        cameraImagePicker.setImagePickerCallback(this);
        // Kept so that a camera picker made anew in onActivityResult can be given the path through
        // reinitialize.
        cameraOutputPath = cameraImagePicker.pickImage();
    }

    /**
     * Opens the gallery; the result comes back under Picker.PICK_IMAGE_DEVICE.
     */
    public void openGallery() {
        imagePicker = new ImagePicker(activity);
        imagePicker.shouldGenerateThumbnails(true);
        imagePicker.setImagePickerCallback(this);
        imagePicker.pickImage();
    }

    /**
     * Hands a picker's result to it; the chosen picture then reaches the listener's loadImage.
     * Other request codes and cancelled results are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning before any picker is touched means a cancel reaches neither onImagesChosen nor
        // onError, so loadImage is not called at all.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == Picker.PICK_IMAGE_DEVICE) {
            // A gallery result needs no saved state. A fresh picker set up as in openGallery can
            // take it.
            if (imagePicker == null) {
                imagePicker = new ImagePicker(activity);
                imagePicker.shouldGenerateThumbnails(true);
                imagePicker.setImagePickerCallback(this);
            }
            imagePicker.submit(data);
        } else if (requestCode == Picker.PICK_IMAGE_CAMERA) {
            if (cameraImagePicker == null) {
                // the activity was made again while the camera was open
                cameraImagePicker = new CameraImagePicker(activity);
                cameraImagePicker.shouldGenerateThumbnails(true);
                cameraImagePicker.setImagePickerCallback(this);
                // Set up as in startCamera, then pointed at the saved output path before submit
                // reads the result.
                cameraImagePicker.reinitialize(cameraOutputPath);
            }
            cameraImagePicker.submit(data);
        }
    }

    @Override
    public void onImagesChosen(List<ChosenImage> images) {
        listener.loadImage(images);
    }

    @Override
    public void onError(String message) {
        Log.e(TAG, "Image not picked: " + message);
        // Failure is reported as null, so every loadImage must handle null as well as a list.
        listener.loadImage(null);
    }

    /**
     * Receives the chosen pictures.
     */
    public interface OnImageSelectListener {

        /**
         * Called with the chosen pictures, or with null when picking failed.
         */
        void loadImage(List<ChosenImage> images);
    }
}
