// Stand-in for the Android Image Cropper library (not served here): picks an image, crops and saves it.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks an image (ACTION_GET_CONTENT), centre-crops it to the asked aspect ratio, scales it to the
 * requested size and saves it as a JPEG in the cache dir. Answers RESULT_OK with the file's Uri,
 * 204 with the error, or RESULT_CANCELED when the pick is cancelled. It has no views.
 */
public class CropImageActivity extends Activity {

    private static final int PICK_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CharSequence title = getIntent().getCharSequenceExtra(CropImage.EXTRA_TITLE);
        if (title != null) {
            setTitle(title);
        }
        if (savedInstanceState != null) {
            return;
        }
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        try {
            startActivityForResult(pick, PICK_REQUEST);
        } catch (ActivityNotFoundException e) {
            finishWithError(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PICK_REQUEST) {
            return;
        }
        if (resultCode != RESULT_OK) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        try {
            if (data == null || data.getData() == null) {
                throw new IOException("No image picked");
            }
            Uri uri = save(crop(decode(data.getData())));
            setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_URI, uri));
            finish();
        } catch (Exception e) {
            finishWithError(e);
        }
    }

    private Bitmap decode(Uri source) throws IOException {
        InputStream in = getContentResolver().openInputStream(source);
        if (in == null) {
            throw new IOException("Cannot open " + source);
        }
        try {
            // Decoded at full size with no EXIF rotation, which the library applies.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IOException("Cannot decode " + source);
            }
            return bitmap;
        } finally {
            in.close();
        }
    }

    /** Centre crop to the fixed aspect ratio (if any), then scale to the requested size (if any). */
    private Bitmap crop(Bitmap bitmap) {
        Intent options = getIntent();
        int aspectX = options.getIntExtra(CropImage.EXTRA_ASPECT_X, 0);
        int aspectY = options.getIntExtra(CropImage.EXTRA_ASPECT_Y, 0);
        // Without a fixed ratio the whole image is kept, whereas the library lets the user choose
        // the crop.
        if (options.getBooleanExtra(CropImage.EXTRA_FIX_ASPECT, false) && aspectX > 0 && aspectY > 0) {
            int width = bitmap.getWidth();
            int height = (int) ((long) width * aspectY / aspectX);
            if (height > bitmap.getHeight()) {
                height = bitmap.getHeight();
                width = (int) ((long) height * aspectX / aspectY);
            }
            bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2,
                    (bitmap.getHeight() - height) / 2, width, height);
        }
        int reqWidth = options.getIntExtra(CropImage.EXTRA_WIDTH, 0);
        int reqHeight = options.getIntExtra(CropImage.EXTRA_HEIGHT, 0);
        if (reqWidth > 0 && reqHeight > 0) {
            bitmap = Bitmap.createScaledBitmap(bitmap, reqWidth, reqHeight, true);
        }
        return bitmap;
    }

    private Uri save(Bitmap bitmap) throws IOException {
        File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
        OutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
        return Uri.fromFile(file);
    }

    private void finishWithError(Exception error) {
        setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE,
                new Intent().putExtra(CropImage.EXTRA_ERROR, error));
        finish();
    }
}
