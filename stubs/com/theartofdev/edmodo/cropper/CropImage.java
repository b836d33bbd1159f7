// Stand-in for the Android Image Cropper library (not served here): opens CropImageActivity and reads its answer.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

/** Entry point: builds the crop request and reads its result. */
public final class CropImage {

    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

    static final String EXTRA_TITLE = "cropper.title";
    static final String EXTRA_SHAPE = "cropper.shape";
    static final String EXTRA_ASPECT_X = "cropper.aspectX";
    static final String EXTRA_ASPECT_Y = "cropper.aspectY";
    static final String EXTRA_FIX_ASPECT = "cropper.fixAspectRatio";
    static final String EXTRA_WIDTH = "cropper.width";
    static final String EXTRA_HEIGHT = "cropper.height";
    static final String EXTRA_URI = "cropper.uri";
    static final String EXTRA_ERROR = "cropper.error";

    private CropImage() {
    }

    public static ActivityBuilder activity() {
        return new ActivityBuilder();
    }

    /** The result carried by the answer's Intent, or null when there is none (a cancelled pick). */
    public static CropImageView.CropResult getActivityResult(Intent data) {
        if (data == null) {
            return null;
        }
        return new CropImageView.CropResult((Uri) data.getParcelableExtra(EXTRA_URI),
                (Exception) data.getSerializableExtra(EXTRA_ERROR));
    }

    /** The crop options; start(..) opens the crop screen with them as Intent extras. */
    public static final class ActivityBuilder {

        private final Intent options = new Intent();

        ActivityBuilder() {
        }

        /**
         * Here the title becomes the crop screen's title; the library labels the crop menu button
         * with it.
         */
        public ActivityBuilder setCropMenuCropButtonTitle(CharSequence title) {
            options.putExtra(EXTRA_TITLE, title);
            return this;
        }

        /** Kept as an option; the saved image is always rectangular, as in the library. */
        public ActivityBuilder setCropShape(CropImageView.CropShape shape) {
            options.putExtra(EXTRA_SHAPE, shape);
            return this;
        }

        /** Also fixes the aspect ratio, as in the library. */
        public ActivityBuilder setAspectRatio(int aspectRatioX, int aspectRatioY) {
            options.putExtra(EXTRA_ASPECT_X, aspectRatioX);
            options.putExtra(EXTRA_ASPECT_Y, aspectRatioY);
            options.putExtra(EXTRA_FIX_ASPECT, true);
            return this;
        }

        public ActivityBuilder setFixAspectRatio(boolean fixAspectRatio) {
            options.putExtra(EXTRA_FIX_ASPECT, fixAspectRatio);
            return this;
        }

        /**
         * The result is stretched to exactly this size, whereas the library's default fits it
         * inside the size and keeps its ratio.
         */
        public ActivityBuilder setRequestedSize(int reqWidth, int reqHeight) {
            options.putExtra(EXTRA_WIDTH, reqWidth);
            options.putExtra(EXTRA_HEIGHT, reqHeight);
            return this;
        }

        /** The answer comes to the activity's onActivityResult with request code 203. */
        public void start(Activity activity) {
            activity.startActivityForResult(getIntent(activity), CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }

        /** The answer comes to the fragment's onActivityResult with request code 203. */
        public void start(Context context, Fragment fragment) {
            fragment.startActivityForResult(getIntent(context), CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }

        private Intent getIntent(Context context) {
            return new Intent(options).setClass(context, CropImageActivity.class);
        }
    }
}
