/*
 * Shows the comments of one forum thread in a RecyclerView, with one layout for the current user's
 * messages and another for everyone else's. Each bind fills in the text, an optional photo, the
 * time, and the author and admin badges. The poster's name and avatar come from the person cache
 * in Singleton; on a cache miss the user document is fetched from Firestore "users", cached, and
 * bound. A long press does one of two things. For an admin it asks for confirmation, then
 * batch-deletes every comment by that message's author in the thread and removes them from the
 * shared list. For anyone else it opens the author's profile.
 */
package ru.lanlatix.diary.Helper.Chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.WriteBatch;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import ru.lanlatix.diary.Person.PersonInfo;
import ru.lanlatix.diary.R;
import ru.lanlatix.diary.Singleton;
import ru.lanlatix.diary.support.DateFormatter;
import ru.lanlatix.diary.support.PhotoAttachHelper;
import ru.lanlatix.diary.support.ProfileOpener;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ChatViewHolder> {

    /**
     * This is the caller's own list, not a copy, so the removals made by the bulk delete also
     * change the caller's list.
     */
    private ArrayList<ChatMessage> messages;
    Activity activity;
    String logTag = "rec_tag";
    /**
     * Read once from Singleton at construction. It is compared with each message's idUser to
     * choose the layout, the badges and the long-press behaviour.
     */
    String currentUserId;
    String forumAuthorId;
    String forumId;
    /**
     * These two codes only need to differ. onCreateViewHolder treats any code other than
     * otherViewType as the user's own layout.
     */
    int otherViewType = 1111;
    int ownViewType = 2222;

    public ChatAdapter(ArrayList<ChatMessage> messages, Activity activity, String forumAuthorId, String forumId) {
        this.messages = messages;
        this.activity = activity;
        currentUserId = Singleton.getInstance().getCurrentUser().getId();
        this.forumAuthorId = forumAuthorId;
        this.forumId = forumId;
        Log.d(logTag, "id " + currentUserId);
    }

    @Override
    public ChatAdapter.ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // getItemViewType decides which code a position gets, so one holder is only ever bound to
        // messages from the same side.
        if (viewType == otherViewType) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_photo, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_user_photo, parent, false);
        }
        return new ChatViewHolder(view);
    }

    /**
     * Every view switched here is set both ways, as holders are rebound to other messages (e.g.
     * after a bulk delete).
     */
    @Override
    public void onBindViewHolder(final ChatViewHolder holder, final int position) {


        // The author badge appears only when the viewer is not the thread author and the message
        // is by the thread author. The thread author therefore never sees this badge.
        if (!currentUserId.equals(forumAuthorId) && messages.get(position).getIdUser().equals(forumAuthorId)) {
            holder.authorView.setVisibility(View.VISIBLE);
        } else if (holder.authorView != null) holder.authorView.setVisibility(View.GONE);
        // The admin badge is decided only for messages from other users.
        if (!currentUserId.equals(messages.get(position).getIdUser())) {
            if (Singleton.getInstance().isAdmin(messages.get(position).getIdUser())) {
                holder.adminView.setVisibility(View.VISIBLE);
            } else holder.adminView.setVisibility(View.GONE);
        }
        // "no_photo" is the value ChatMessage.getImg_url returns when img_url is null, so a
        // message without an image hides the photo card.
        if (messages.get(position).getImg_url().equals("no_photo")) {
            holder.cardView.setVisibility(View.GONE);
        } else {
            holder.cardView.setVisibility(View.VISIBLE);
            Picasso picasso = Picasso.get();
            picasso.load(messages.get(position).getImg_url()).into(holder.photoView);
            holder.photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PhotoAttachHelper.openPhotoViewer(messages.get(position).getImg_url());
                }
            });
        }
        // An empty text, such as a photo-only message, hides the text view instead of showing a
        // blank line.
        if (messages.get(position).getMessage().equals("")) {
            holder.messageView.setVisibility(View.GONE);
        } else {
            holder.messageView.setVisibility(View.VISIBLE);
            holder.messageView.setText(messages.get(position).getMessage());
        }
        holder.dateView.setText(new DateFormatter().
                formatTime(messages.get(position).getServerTime()));
        // Cached people bind at once; otherwise the user document is fetched and cached, then
        // bound when it arrives, if the holder still shows a message of that user.
        final String idUser = messages.get(position).getIdUser();
        // The tag records which user this holder shows now. The Firestore callback compares it
        // before binding, so a holder recycled for another user while the fetch was pending keeps
        // its current person.
        holder.itemView.setTag(idUser);
        if (getPersonInfo(idUser) != null) {
            bindPerson(holder, getPersonInfo(idUser));
        } else {
            FirebaseFirestore.getInstance().collection("users").document(idUser).get()
                    .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(Task<DocumentSnapshot> task) {
                            // A failed fetch or a missing document leaves the name and avatar
                            // views unchanged.
                            if (task.isSuccessful() && task.getResult().exists()) {
                                PersonInfo person = task.getResult().toObject(PersonInfo.class);
                                // Caching the person means later binds for the same user take the
                                // synchronous branch above.
                                Singleton.getInstance().addPerson(person);
                                Log.d(logTag, "person from DB " + person.getName());
                                if (idUser.equals(holder.itemView.getTag())) bindPerson(holder, person);

                            } else {
                                Log.d(logTag, "person from DB failed " + idUser);
                            }

                        }
                    });
        }


        // This depends on the viewer's admin status, not on the status of the message's author.
        if (Singleton.getInstance().isAdmin(currentUserId)) {
            holder.itemView.setOnLongClickListener(
                    new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {

                            new AlertDialog.Builder(activity)
                                    .setTitle("Осторожненько")
                                    .setMessage("Ты точно уверена что хочешь удалить сообщения от того кто написал *"
                                            + messages.get(holder.getAdapterPosition()).getMessage() + "*?")
                                    .setPositiveButton("Да, удалить", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            FirebaseFirestore firestore = FirebaseFirestore.getInstance();
                                            // The author is read at click time. Every comment by
                                            // this author in the thread is queried, not only the
                                            // pressed one.
                                            final String userId = messages.get(holder.getAdapterPosition()).getIdUser();
                                            firestore.collection("forum").document(forumId).
                                                    collection("comments").
                                                    whereEqualTo("idUser", userId).
                                                    get().
                                                    addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                                                        @Override
                                                        public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                                                            // A WriteBatch commits all the deletes together or
                                                            // none of them.
                                                            WriteBatch batch = FirebaseFirestore.getInstance().batch();
                                                            for (DocumentSnapshot doc : queryDocumentSnapshots.getDocuments()) {
                                                                batch.delete(doc.getReference());
                                                            }
                                                            // An empty query result commits nothing and shows no
                                                            // toast.
                                                            if (queryDocumentSnapshots.size() > 0) {
                                                                batch.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                    @Override
                                                                    public void onComplete(Task<Void> removeTask) {
                                                                        // A failed commit deleted nothing.
                                                                        if (!removeTask.isSuccessful()) return;
                                                                        Toast.makeText(activity, "Удалено " +
                                                                                queryDocumentSnapshots.size() + " сообщений", Toast.LENGTH_LONG).show();
                                                                        // Walking backwards keeps unvisited indexes valid
                                                                        // after a removal. For example, with [A, B, A] and
                                                                        // user A: i=2 removes, giving [A, B]; i=1 keeps B;
                                                                        // i=0 removes, giving [B].
                                                                        for (int i = messages.size() - 1; i >= 0; i--) {
                                                                            if (messages.get(i).getIdUser().equals(userId)) {
                                                                                Log.d(logTag, "deleted " + messages.get(i).getMessage());
                                                                                messages.remove(i);
                                                                            }
                                                                        }
                                                                        // The removed items may not be next to each other,
                                                                        // so the whole list is refreshed instead of firing
                                                                        // per-item notifications.
                                                                        notifyDataSetChanged();
                                                                    }
                                                                });

                                                            }
                                                        }
                                                    });

                                        }
                                    })
                                    .setNegativeButton("Нет", new DialogInterface
                                            .OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            dialog.cancel();
                                        }
                                    }).show();
                            return true;
                        }
                    });
        } else {
            holder.itemView.setOnLongClickListener(
                    new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // The adapter position is read at press time, so it stays correct
                            // after earlier items were removed.
                            int pos = holder.getAdapterPosition();
                            showUserProfile(messages.get(pos).getIdUser());
                            Log.d(logTag, "onLong pos = " + pos + " id = " + messages.get(pos).getIdUser());
                            return true;
                        }
                    });
        }

        // The fade runs on every bind, including the rebinds triggered by notifyDataSetChanged.
        fadeIn(holder.itemView);
    }

    /**
     * Fades the view from transparent to opaque over 500 ms.
     */
    void fadeIn(View view) {
        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(500);
        view.startAnimation(animation);
    }


    /**
     * Called synchronously for cached people, or from the Firestore callback once the user
     * document arrives.
     */
    void bindPerson(ChatViewHolder holder, PersonInfo person) {
        holder.nameView.setText(person.getName());
        // short avatar values select one of the bundled "nophoto" drawables
        if (person.getAvatarUrl().length() < 2) {
            // For example, avatarUrl "3" looks up the drawable named "nophoto3", and error() shows
            // no_photo if that load fails.
            int avatar = activity.getResources().getIdentifier("nophoto" + person.getAvatarUrl(), "drawable", activity.getPackageName());
            RequestCreator requestCreator = Picasso.get().load(avatar);
            requestCreator.error(R.drawable.no_photo);
            requestCreator.into(holder.avatarView);
        } else {
            Picasso picasso = Picasso.get();
            picasso.load(person.getAvatarUrl()).into(holder.avatarView);
        }
    }


    void showUserProfile(String userId) {
        ProfileOpener profileOpener = new ProfileOpener(activity);
        profileOpener.openUserProfile(userId);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }


    @Override
    public int getItemViewType(int position) {
        // Messages whose idUser equals the current user's id get the own layout; all others get
        // the other layout.
        if (currentUserId.equals(messages.get(position).getIdUser())) {
            return ownViewType;
        } else return otherViewType;
    }


    /**
     * Looks up each child view once per inflated row. findViewById returns null for any id the
     * inflated layout does not contain.
     */
    public static class ChatViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView messageView;
        public TextView dateView;
        public TextView authorView;
        public TextView adminView;
        public CircleImageView avatarView;
        public ImageView photoView;
        public CardView cardView;

        public ChatViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.textViewName);
            messageView = itemView.findViewById(R.id.textViewText);
            dateView = itemView.findViewById(R.id.textViewDate);
            authorView = itemView.findViewById(R.id.textViewAuthor);
            adminView = itemView.findViewById(R.id.textViewAdmin);
            avatarView = itemView.findViewById(R.id.imageViewAvatar);
            photoView = itemView.findViewById(R.id.imageViewPhoto);
            cardView = itemView.findViewById(R.id.cardView);
        }
    }

    /**
     * Returns null when the person is not cached yet, which sends onBindViewHolder down the
     * Firestore fetch path.
     */
    PersonInfo getPersonInfo(String id) {
        return Singleton.getInstance().getPerson(id);
    }

}
