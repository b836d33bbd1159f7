package ru.lanlatix.diary.Helper.Messages;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import ru.lanlatix.diary.Activities.MessageActivity;
import ru.lanlatix.diary.Person.PersonInfo;
import ru.lanlatix.diary.R;
import ru.lanlatix.diary.Singleton;
import ru.lanlatix.diary.support.DateFormatter;
import ru.lanlatix.diary.support.ProfileOpener;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> {
    String logTag = "rec_tag_mes";
    int viewTypeOther = 1111, viewTypeMine = 2222;

    Activity activity;
    private ArrayList<MessageItem> items;
    Fragment fragment;
    String currentUserId;

    public MessageAdapter(Activity activity, Fragment fragment) {
        items = new ArrayList<>();
        this.activity = activity;
        this.fragment = fragment;
        currentUserId = Singleton.getInstance().getCurrentUser().getId();
    }

    PersonInfo findCachedPerson(String idOtherUser) {
        return Singleton.getInstance().getPerson(idOtherUser);
    }

    public int getMessageCount() {
        return items.size();
    }

    public void setItems(ArrayList<MessageItem> newItems) {
        items = new ArrayList<>(newItems);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final MessageViewHolder holder, final int position) {
        if (items.get(position).getLastMessage().getImg_url().equals("no_photo")) {
            holder.messageText.setText(items.get(position).getLastMessage().getMessage());
        } else {
            holder.messageText.setText("(Фото)");
            Log.d(logTag, "set to foto");
        }


        if (items.get(position).getLastMessage().getIdUser().equals(currentUserId)) {
            loadAvatar(Singleton.getInstance().getCurrentUser().getAvatarUrl(), holder.miniAvatarView);
        } else {
            if (items.get(position).getUnredCount() > 0) {
                holder.unreadCountText.setVisibility(View.VISIBLE);
                holder.unreadCountText.setText(items.get(position).getUnredCount() + "");
                Log.d(logTag, "setted to black " + items.get(position).getLastMessage().getMessage());
            } else {
                holder.unreadCountText.setVisibility(View.INVISIBLE);
            }
        }

        holder.timeText.setText(new DateFormatter().formatRelativeTime(items.get(position).getLastMessage().getServerTime()));

        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        // A late fetch binds only into a holder that still shows this user's dialog.
        final String idOtherUser = items.get(position).getIdOtherUser();
        holder.itemView.setTag(idOtherUser);
        if (findCachedPerson(idOtherUser) != null) {
            bindPerson(holder, findCachedPerson(idOtherUser));
        } else {
            firestore.collection("users").document(idOtherUser).get()
                    .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                            if (task.isSuccessful() && task.getResult().exists()) {
                                PersonInfo personInfo = task.getResult().toObject(PersonInfo.class);

                                Singleton.getInstance().addPerson(personInfo);
                                Log.d(logTag, "person from DB " + personInfo.getName());
                                if (idOtherUser.equals(holder.itemView.getTag())) bindPerson(holder, personInfo);
                            } else {
                                Log.d(logTag, "person from DB failed " + idOtherUser);
                            }
                        }
                    });
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, MessageActivity.class);
                intent.putExtra("id", items.get(holder.getAdapterPosition()).getIdMessage());
                intent.putExtra("other_user", items.get(holder.getAdapterPosition()).getIdOtherUser());
                fragment.startActivityForResult(intent, 22);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                openUserProfile(items.get(holder.getAdapterPosition()).getIdOtherUser());
                return true;
            }
        });
        fadeIn(holder.itemView);
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(logTag, "viewType " + viewType);
        View view;
        if (viewType == viewTypeMine) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_item, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_item_other, parent, false);
        }
        return new MessageViewHolder(view);
    }

    public void removeItem(MessageItem messageItem) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getIdOtherUser().equals(messageItem.getIdOtherUser())) {
                items.remove(i);
                notifyItemRemoved(i);
                break;
            }
        }
    }

    void fadeIn(View view) {
        AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setDuration(500);
        view.startAnimation(animation);
    }

    void loadAvatar(String avatarUrl, ImageView avatarView) {
        if (avatarUrl.length() < 2) {
            int drawableId = activity.getResources().getIdentifier("nophoto" + avatarUrl, "drawable", activity.getPackageName());

            RequestCreator creator = Picasso
                    .get()
                    .load(drawableId);
            creator.error(R.drawable.no_photo);
            creator.into(avatarView);
        } else {
            Picasso
                    .get()
                    .load(avatarUrl)
                    .into(avatarView);
        }
    }

    void bindPerson(MessageViewHolder holder, PersonInfo personInfo) {
        holder.nameText.setText(personInfo.getName());
        loadAvatar(personInfo.getAvatarUrl(), holder.avatarView);
    }

    void openUserProfile(final String idOtherUser) {
        new ProfileOpener(activity).openUserProfile(idOtherUser);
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

    public static class MessageViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView messageText;
        public TextView timeText;
        public CircleImageView avatarView;
        public CircleImageView miniAvatarView;
        public TextView unreadCountText;

        public MessageViewHolder(View itemView) {
            super(itemView);

            nameText = itemView.findViewById(R.id.textViewName);
            messageText = itemView.findViewById(R.id.textViewText);
            timeText = itemView.findViewById(R.id.textViewTime);
            avatarView = itemView.findViewById(R.id.imageViewAva);
            miniAvatarView = itemView.findViewById(R.id.imageViewMiniAva);
            unreadCountText = itemView.findViewById(R.id.textViewCount);
        }
    }

    public void addItem(MessageItem item, int index) {
        items.add(index, item);
        notifyItemInserted(index);
        Log.d(logTag, "data size=" + items.size()
                + " " + items.toArray().toString());
    }
}
