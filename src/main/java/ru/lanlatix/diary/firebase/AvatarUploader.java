/*
 * Uploads images to Firebase Storage as JPEG and acts on the resulting download URL. Each upload
 * is chained: the upload task is turned into a download-URL request, and one completion listener
 * either applies the URL or shows the error in a toast. An avatar URL is written to the in-memory
 * user, the users document and local preferences; a chat photo URL is put on the caller's message,
 * which is then sent.
 */
package ru.lanlatix.diary.firebase;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.text.SimpleDateFormat;
import java.util.Date;

import ru.lanlatix.diary.Helper.Chat.ChatMessage;
import ru.lanlatix.diary.Helper.Messages.MessageManager;
import ru.lanlatix.diary.Singleton;
import ru.lanlatix.diary.support.PreferenceStore;

public class AvatarUploader
{
    FirebaseStorage storage;
    /**
     * avatarsPath is the Storage folder that holds one object per user id.
     */
    String logTag = "firestor",avatarsPath = "avatars";

    public AvatarUploader()
    {
        storage = FirebaseStorage.getInstance();
    }

    public void uploadAvatar(Uri file, final Context context)
    {
        StorageMetadata.Builder metadata = new StorageMetadata.Builder();
        metadata.setContentType("image/jpg");
        metadata.setContentLanguage("en");

        // The object name is just the user id, so each new avatar overwrites the previous file at
        // the same path.
        final StorageReference reference = storage.getReference().child(avatarsPath+"/"+Singleton.getInstance().getCurrentUser().getId());
        UploadTask uploadTask = reference.putFile(file,metadata.build());
        uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
            @Override
            public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                // Rethrowing fails the chained task, so an upload error reaches onComplete instead
                // of a URL request being made.
                if (!task.isSuccessful()) throw task.getException();
                return reference.getDownloadUrl();
            }
        }).addOnCompleteListener(new OnCompleteListener<Uri>() {
            @Override
            public void onComplete(@NonNull Task<Uri> task) {
                if (task.isSuccessful())
                {
                    Uri downloadUri = task.getResult();
                    Log.d(logTag,"URL "+downloadUri.toString());
                    Toast.makeText(context,"Фото загружено",Toast.LENGTH_LONG).show();

                    // All three copies are updated so the in-memory user, the remote profile and
                    // saved preferences agree on the new URL.
                    Singleton.getInstance().getCurrentUser().setAvatarUrl(downloadUri.toString());
                    new UserProfileStore().setAvatarUrl(downloadUri.toString());
                    new PreferenceStore(context).savePersonInfo();
                }
                else {
                    // The error text comes from the failed task's exception, whether the upload or
                    // the URL request failed.
                    Toast.makeText(context,"error "+task.getException().getMessage(),Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    public void uploadChatPhoto(Uri file, final Context context, final ChatMessage message,final String idOtherUser,final String idDialog)
    {
        StorageMetadata.Builder metadata = new StorageMetadata.Builder();
        metadata.setContentType("image/jpg");
        metadata.setContentLanguage("en");

        // Photos are grouped in folders named by month and two-digit year, and each name starts
        // with the current milliseconds so a user's uploads do not collide.
        final StorageReference reference = storage.getReference().child("photo/"+ new SimpleDateFormat("MM.yy").format(new Date())+"/"+new Date().getTime()+"_"+Singleton.getInstance().getCurrentUser().getId());
        UploadTask uploadTask = reference.putFile(file,metadata.build());
        uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
            @Override
            public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                // As in uploadAvatar, a failed upload ends the chain here.
                if (!task.isSuccessful()) throw task.getException();
                return reference.getDownloadUrl();
            }
        }).addOnCompleteListener(new OnCompleteListener<Uri>() {
            @Override
            public void onComplete(@NonNull Task<Uri> task) {
                if (task.isSuccessful())
                {
                    Uri downloadUri = task.getResult();
                    Log.d(logTag,"URL "+downloadUri.toString());
                    Toast.makeText(context,"Фото загружено",Toast.LENGTH_LONG).show();
                    // The caller's message itself gets the image URL.
                    message.setImg_url(downloadUri.toString());
                    // The message is sent only after the URL is known; if the upload fails,
                    // nothing is sent and only the error toast appears.
                    new MessageManager().sendMessage(message,idOtherUser,idDialog);
                }
                else {
                    Toast.makeText(context,"error "+task.getException().getMessage(),Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
