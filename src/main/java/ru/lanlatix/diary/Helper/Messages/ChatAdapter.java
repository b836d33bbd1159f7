package ru.lanlatix.diary.Helper.Messages;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import ru.lanlatix.diary.Helper.Chat.ChatMessage;
import ru.lanlatix.diary.Person.PersonInfo;
import ru.lanlatix.diary.R;
import ru.lanlatix.diary.Singleton;
import ru.lanlatix.diary.support.PhotoAttachHelper;
import ru.lanlatix.diary.support.ProfileOpener;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ChatViewHolder> {
    String logTag = "rec_tag";
    int viewTypeOther = 1111, viewTypeMine = 2222;

    Activity activity;
    SimpleDateFormat dateFormat;
    String currentUserId;
    private ArrayList<ChatListItem> items;
    ArrayList<ListenerRegistration> seenListeners;

    public ChatAdapter(ArrayList<ChatListItem> items, Activity activity) {
        this.items = items;
        this.activity = activity;
        currentUserId = Singleton.getInstance().getCurrentUser().getId();
        dateFormat = new SimpleDateFormat("HH:mm");
        seenListeners = new ArrayList<>();
    }

    PersonInfo findCachedPerson(String idOtherUser) {
        return Singleton.getInstance().getPerson(idOtherUser);
    }

    @Override
    public void onBindViewHolder(final ChatViewHolder holder, final int position) {
        Log.d(logTag, "onBind--------------------");
        if (items.get(holder.getAdapterPosition()).getLastMessage().getImg_url().equals("no_photo")) {
            holder.cardView.setVisibility(View.GONE);
            Log.d(logTag, "no photo");
        } else {
            Log.d(logTag, "with photo");
            holder.cardView.setVisibility(View.VISIBLE);

            Picasso.get().load(items.get(holder.getAdapterPosition()).getLastMessage().getImg_url())
                    .into(holder.photoView);
            holder.photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PhotoAttachHelper.openPhotoViewer(items.get(holder.getAdapterPosition()).getLastMessage().getImg_url());
                }
            });
        }

        if (items.get(holder.getAdapterPosition()).getLastMessage().getMessage().equals("")) {
            holder.messageText.setVisibility(View.GONE);
        } else {
            holder.messageText.setVisibility(View.VISIBLE);
            holder.messageText.setText(items.get(position).getLastMessage().getMessage());
        }

        holder.dateText.setText(dateFormat.format(items
                .get(position)
                .getLastMessage()
                .getServerTime()));

        // A late fetch binds only into a holder that still shows a message of that user.
        final String idUser = items.get(position).getLastMessage().getIdUser();
        holder.itemView.setTag(idUser);
        if (findCachedPerson(idUser) != null) {
            bindPerson(holder, findCachedPerson(idUser));
        } else {
            FirebaseFirestore firestore = FirebaseFirestore.getInstance();
            firestore.collection("users").document(idUser).get()
                    .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                            if (task.isSuccessful() && task.getResult().exists()) {
                                PersonInfo personInfo = task.getResult().toObject(PersonInfo.class);
                                Singleton.getInstance().addPerson(personInfo);
                                Log.d(logTag, "person from DB " + personInfo.getName());
                                if (idUser.equals(holder.itemView.getTag())) bindPerson(holder, personInfo);
                            } else {
                                Log.d(logTag, "person from DB failed " + idUser);
                            }
                        }
                    });
        }

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                int pos = holder.getAdapterPosition();
                openUserProfile(items.get(pos).getLastMessage().getIdUser());
                Log.d(logTag, "onLong pos = " + pos + " id = " + items.get(pos).getLastMessage().getIdUser());
                return true;
            }
        });
        fadeIn(holder.itemView);

        // The seen listener of the message this holder showed before is no longer wanted.
        if (holder.seenListener != null) holder.seenListener.remove();
        if (items.get(holder.getAdapterPosition()).getLastMessage().getIdUser().equals(currentUserId)) {

            if (items.get(holder.getAdapterPosition()).getLastMessage().isSeen()) {
                Log.d(logTag, "seen " + items.get(holder.getAdapterPosition()).getLastMessage().isSeen()
                        + " pos " + holder.getAdapterPosition());
                holder.allDoneView.setVisibility(View.VISIBLE);
            } else {
                holder.allDoneView.setVisibility(View.GONE);
                ListenerRegistration registration = FirebaseFirestore.getInstance()
                        .collection("messages")
                        .document(items.get(holder.getAdapterPosition()).getIdMessage())
                        .collection("messages")
                        .document(items.get(holder.getAdapterPosition()).getIdOtherUser())
                        .addSnapshotListener(new EventListener<DocumentSnapshot>() {
                            @Override
                            public void onEvent(DocumentSnapshot value, FirebaseFirestoreException e) {
                                if (value != null && value.exists()) {
                                    ChatMessage chatMessage = value.toObject(ChatMessage.class);

                                    if (chatMessage.isSeen()) {
                                        holder.allDoneView.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        });
                seenListeners.add(registration);
                holder.seenListener = registration;
            }
        }
    }

    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == viewTypeOther) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_photo, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_user_photo, parent, false);
        }

        return new ChatViewHolder(view);
    }

    void fadeIn(View view) {
        AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setDuration(500);
        view.startAnimation(animation);
    }

    void bindPerson(ChatViewHolder holder, PersonInfo personInfo) {
        holder.nameText.setText(personInfo.getName());

        if (personInfo.getAvatarUrl().length() < 2) {
            int drawableId = activity.getResources().getIdentifier("nophoto" + personInfo.getAvatarUrl(), "drawable", activity.getPackageName());

            RequestCreator creator = Picasso
                    .get()
                    .load(drawableId);
            creator.error(R.drawable.no_photo);
            creator.into(holder.avatarView);
        } else {
            Picasso
                    .get()
                    .load(personInfo.getAvatarUrl())
                    .into(holder.avatarView);
        }
    }


    void openUserProfile(final String idOther) {
        new ProfileOpener(activity).openUserProfile(idOther);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (currentUserId.equals(items.get(position).getLastMessage().getIdUser())) {
            return viewTypeMine;
        } else {
            return viewTypeOther;
        }
    }

    public static class ChatViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView messageText;
        public TextView dateText;

        public CircleImageView avatarView;
        public ImageView photoView;

        public ImageView allDoneView;

        public CardView cardView;

        ListenerRegistration seenListener;

        public ChatViewHolder(View itemView) {
            super(itemView);

            nameText = itemView.findViewById(R.id.textViewName);
            messageText = itemView.findViewById(R.id.textViewText);
            dateText = itemView.findViewById(R.id.textViewDate);

            avatarView = itemView.findViewById(R.id.imageViewAvatar);
            allDoneView = itemView.findViewById(R.id.imageViewAlldone);
            photoView = itemView.findViewById(R.id.imageViewPhoto);

            cardView = itemView.findViewById(R.id.cardView);

        }
    }

    public void removeSeenListeners() {
        for (ListenerRegistration registration : seenListeners) {
            registration.remove();
        }
    }
}
