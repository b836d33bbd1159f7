// Stand-in for the Android Image Cropper library (not served here): the crop shape and the crop result.
package com.theartofdev.edmodo.cropper;

import android.net.Uri;

/** Holds the types the callers use; the crop screen itself is CropImageActivity. */
public final class CropImageView {

    private CropImageView() {
    }

    public enum CropShape {
        RECTANGLE,
        OVAL
    }

    /** The cropped image's Uri, or the error that stopped the crop. */
    public static class CropResult {

        private final Uri uri;
        private final Exception error;

        CropResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }
}
