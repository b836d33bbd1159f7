/*
 * Tracks an optional photo Uri beside a message field and keeps the send button's icon in step
 * with it. The text watcher, attachPhoto and removePhoto each recompute the icon from the current
 * text and photo. openPhotoViewer is static and starts PhotoShowActivity from whichever activity
 * built the latest helper.
 */
package ru.lanlatix.diary.support;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ImageView;

import com.theartofdev.edmodo.cropper.CropImage;

import ru.lanlatix.diary.Activities.PhotoShowActivity;
import ru.lanlatix.diary.R;

/**
 * The photo attachment of a message field. The send button shows "send" while there is text or
 * a photo, else "add photo".
 */
public class PhotoAttachHelper {

    /** The activity of the latest helper, for openPhotoViewer. */
    private static Activity lastActivity;

    private final Activity activity;
    private final EditText messageField;
    private final ImageView sendButton;
    private Uri photoUri;

    public PhotoAttachHelper(Activity activity, EditText messageField, ImageView sendButton) {
        this.activity = activity;
        this.messageField = messageField;
        this.sendButton = sendButton;
        // Each new helper replaces the activity that openPhotoViewer uses.
        lastActivity = activity;
        messageField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-checks the icon on every edit, keeping the photo's current state.
                updatePhotoIcon(photoUri != null);
            }
        });
    }

    /** Opens the cropper; its result goes to the activity's onActivityResult. */
    public void startCropPicker() {
        CropImage.activity().start(activity);
    }

    public void attachPhoto(Uri uri) {
        photoUri = uri;
        updatePhotoIcon(true);
    }

    public Uri getPhotoUri() {
        return photoUri;
    }

    public void removePhoto() {
        photoUri = null;
        updatePhotoIcon(false);
    }

    public void updatePhotoIcon(boolean hasPhoto) {
        // Whitespace-only text counts as empty: with "  " typed and no photo, the add-photo icon
        // shows.
        boolean send = hasPhoto || messageField.getText().toString().trim().length() > 0;
        sendButton.setImageResource(send ? R.drawable.ic_send : R.drawable.ic_add_photo);
    }

    public static void openPhotoViewer(String url) {
        Intent intent = new Intent(lastActivity, PhotoShowActivity.class);
        // The image to show travels under the "url" extra.
        intent.putExtra("url", url);
        lastActivity.startActivity(intent);
    }
}
