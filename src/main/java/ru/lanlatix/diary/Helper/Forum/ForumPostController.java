/*
 * Runs the comment thread under a forum post: it listens live to the post's Firestore "comments"
 * subcollection and sends new comments, with an optional photo uploaded to Firebase Storage.
 * setupInput creates the photo helper that onImageSelected and sendComment use, so it must run
 * before them. loadComments creates the adapter that getMessageCount reads and the listener that
 * stopListening removes. New comments are put at index 0 of a reverse-ordered list.
 */
package ru.lanlatix.diary.Helper.Forum;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import ru.lanlatix.diary.Helper.Chat.ChatAdapter;
import ru.lanlatix.diary.Helper.Chat.ChatMessage;
import ru.lanlatix.diary.R;
import ru.lanlatix.diary.Singleton;
import ru.lanlatix.diary.support.PhotoAttachHelper;

public class ForumPostController {

    Activity activity;
    ForumItem forumItem;
    RecyclerView recyclerView;
    /**
     * Created only in setupInput; until then it is null.
     */
    PhotoAttachHelper chatInput;
    ChatAdapter chatAdapter;
    /**
     * Set by loadComments and removed by stopListening.
     */
    ListenerRegistration commentsListener;

    public ForumPostController(final Activity activity, final ForumItem forumItem) {
        this.activity = activity;
        this.forumItem = forumItem;

        // The comment list view must exist in the activity's layout before this constructor runs.
        recyclerView = activity.findViewById(R.id.recyclerPost);



    }

    public void onImageSelected(final Uri uri) {
        chatInput.attachPhoto(uri);
    }

    public void setupInput() {
        // A tap with no text and no attached photo opens the photo picker; any text or an attached
        // photo sends a comment. Offline taps only show a snackbar.
        activity.findViewById(R.id.sendMessageLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final EditText editTextMessage = activity.findViewById(R.id.editTextMessage);
                final String messageText = editTextMessage.getText().toString().trim();
                if (isNetworkAvailable()) {
                    if (messageText.equals("") && chatInput.getPhotoUri() == null) {
                        chatInput.startCropPicker();
                    } else {
                        editTextMessage.setText("");
                        sendComment(messageText);

                    }
                } else {
                    Snackbar.make(recyclerView, "Проблема с доступом в интернет", Snackbar.LENGTH_LONG).show();

                }
            }
        });
        // Created after the click listener is set but before any tap can run it, so the listener
        // sees a non-null helper.
        chatInput = new PhotoAttachHelper(activity, activity.findViewById(R.id.editTextMessage), activity.findViewById(R.id.imageViewButtonSend));
        chatInput.updatePhotoIcon(false);
    }

    public int getMessageCount() {
        return chatAdapter.getItemCount();
    }

    public void loadComments() {
        final FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        final ArrayList<ChatMessage> items = new ArrayList<ChatMessage>();
        // The adapter shares this list, and the snapshot listener below adds to it.
        chatAdapter = new ChatAdapter(items, activity, forumItem.getUserId(), forumItem.postId);


        // The layout is reversed, so index 0 is drawn at the bottom and the newest comment sits
        // last on screen.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(chatAdapter);

        final NestedScrollView scrollView = activity.findViewById(R.id.nestedScroll);
        // A one-element array lets the scroll listener change a value the snapshot listener reads.
        final boolean[] isBottom = {false};
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // A difference of 0 means the last child's bottom lines up with the visible
                // bottom, which counts as scrolled to the end.
                int diff = (scrollView.getChildAt(scrollView.getChildCount() - 1).getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));
                if (diff == 0) {
                    isBottom[0] = true;
                } else {
                    isBottom[0] = false;
                }

            }
        });


        // Comments are ordered by serverTime, and each ADDED one goes to index 0, so the list runs
        // from newest to oldest.
        commentsListener = firestore.collection("forum").document(forumItem.getPostId()).collection("comments").orderBy("serverTime").addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(final QuerySnapshot snapshots, final FirebaseFirestoreException e) {
                // An error delivers a null snapshot.
                if (snapshots == null) return;
                for (final DocumentChange change : snapshots.getDocumentChanges()) {
                    switch (change.getType()) {
                        case ADDED:
                            final ChatMessage chatMessage = change.getDocument().toObject(ChatMessage.class);
                            // A comment with no serverTime yet is given the device time, so it can
                            // still be shown.
                            if (chatMessage.getServerTime() == null) {
                                chatMessage.setServerTime(new Date());
                            }

                            items.add(0, chatMessage);
                            chatAdapter.notifyItemInserted(0);
                            // Only when the user was at the scroll end does a new comment move the
                            // outer scroll view to its top.
                            if (isBottom[0]) {
                                scrollView.smoothScrollTo(0,0);
                            }

                            break;

                        // Edits and deletions are ignored, so the list keeps what it already
                        // showed.
                        case MODIFIED:
                            break;
                        case REMOVED:
                            break;
                    }
                }
            }
        });

    }

    public boolean isNetworkAvailable() {
        final ConnectivityManager connectivityManager
                = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True when an active network is connected or still connecting; false when there is none.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    public void stopListening() {
        // Throws if loadComments has not run, since the registration is still null.
        commentsListener.remove();
    }

    public void sendComment(final String text) {
        final ChatMessage chatMessage = new ChatMessage(Singleton.getInstance().getCurrentUser().getId(), text);
        final Bundle bundle = new Bundle();
        bundle.putBoolean("comment", true);
        // An analytics "post_comment" event is logged before the send, whether or not the send
        // later works.
        FirebaseAnalytics.getInstance(activity).logEvent("post_comment", bundle);
        if (chatInput.getPhotoUri() == null) {
            FirebaseFirestore.getInstance().collection("forum").document(forumItem.getPostId()).collection("comments").add(chatMessage);
        } else {

            final StorageMetadata.Builder builder = new StorageMetadata.Builder();
            builder.setContentType("image/jpg");
            builder.setContentLanguage("en");
            final StorageMetadata metadata = builder.build();
            // The upload path is photo/<month.two-digit year>/<epoch millis>_<user id>, so files
            // are grouped by month and unique per user and moment.
            final String currentDate = new SimpleDateFormat("MM.yy").format(new Date());
            final StorageReference ref = FirebaseStorage.getInstance().getReference().child("photo/" + currentDate + "/" + new Date().getTime() +"_"+ Singleton.getInstance().getCurrentUser().getId());

            ref.putFile(chatInput.getPhotoUri(), metadata).continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                @Override
                public Task<Uri> then(final Task<UploadTask.TaskSnapshot> task) throws Exception {
                    // Rethrowing fails the chained task, so the completion listener gets the
                    // upload error.
                    if (!task.isSuccessful()) {
                        throw task.getException();
                    }
                    // Continue with the task to get the download URL
                    return ref.getDownloadUrl();
                }
            }).addOnCompleteListener(new OnCompleteListener<Uri>() {
                @Override
                public void onComplete(final Task<Uri> task) {
                    if (task.isSuccessful()) {
                        final Uri downloadUri = task.getResult();
                        Toast.makeText(activity, "Фото загружено", Toast.LENGTH_LONG).show();
                        // The comment is written only after the download URL is known, and it
                        // carries that URL.
                        chatMessage.setImg_url(downloadUri.toString());

                        FirebaseFirestore.getInstance().collection("forum").document(forumItem.getPostId()).collection("comments").add(chatMessage);

                    } else {
                        // On a failed upload or URL fetch only a toast is shown; the comment and
                        // its text are not sent.
                        Toast.makeText(activity, "error " + task.getException().getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            });

        }

        // Clears the attachment as soon as the upload starts; putFile has already been given the
        // Uri.
        chatInput.removePhoto();
    }


}
