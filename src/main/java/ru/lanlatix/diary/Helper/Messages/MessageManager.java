package ru.lanlatix.diary.Helper.Messages;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import java.util.HashMap;
import java.util.Map;

import ru.lanlatix.diary.Activities.MessageActivity;
import ru.lanlatix.diary.Helper.Chat.ChatMessage;
import ru.lanlatix.diary.R;
import ru.lanlatix.diary.Singleton;
import ru.lanlatix.diary.SplashActivity;

public class MessageManager {

    String currentUserId;
    private String messagesCollection = "messages";
    private String usersCollection = "users";
    Activity activity;


    public MessageManager() {
        currentUserId = Singleton.getInstance().getCurrentUser().getId();
    }

    private void openChat(String idChat, String idOtherUser) {
        openMessageScreen(idChat, idOtherUser);
    }

    private void createChat(final String idOtherUser, String nameOther) {
        final FirebaseFirestore firestore = FirebaseFirestore.getInstance();

        final String idMessage = Singleton.getInstance().getCurrentUser().getId() + "-" + idOtherUser;
        MessageItem newChat = new MessageItem(idMessage, new ChatMessage("", ""), nameOther);

        firestore.collection(usersCollection)
                .document(currentUserId)
                .collection(messagesCollection)
                .document(idOtherUser)
                .set(newChat, SetOptions.merge());

        firestore.collection(usersCollection)
                .document(idOtherUser)
                .collection(messagesCollection)
                .document(currentUserId)
                .set(new MessageItem(idMessage, new ChatMessage("", ""), Singleton.getInstance().getCurrentUser().getName()), SetOptions.merge());

        openMessageScreen(idMessage, idOtherUser);
    }

    public void openOrCreateChat(final String idOtherUser, final String nameOther) {
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        firestore.collection(usersCollection)
                .document(currentUserId)
                .collection(messagesCollection)
                .document(idOtherUser)
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        // A failed read neither opens nor creates the chat.
                        if (!task.isSuccessful()) return;
                        if (task.getResult().exists()) {
                            String idMessage = task.getResult().getData().get("idMessage").toString();
                            openChat(idMessage, idOtherUser);
                        } else {
                            createChat(idOtherUser, nameOther);
                        }
                    }
                });
    }

    public void deleteChat(String idOther) {
        final FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        firestore.collection(usersCollection)
                .document(currentUserId)
                .collection(messagesCollection)
                .document(idOther)
                .delete();

        firestore.collection(usersCollection)
                .document(idOther)
                .collection(messagesCollection)
                .document(currentUserId)
                .delete();
    }

    void restartToSplash(Activity activity) {
        activity.startActivity(new Intent(activity, SplashActivity.class));
        activity.finishAffinity();
    }

    void openMessageScreen(String idChat, String idOtherUser) {
        ViewPager viewPager = activity.findViewById(R.id.navigation_viewPager);
        if (viewPager != null)
            viewPager.setCurrentItem(2);

        Intent intent = new Intent(activity, MessageActivity.class);
        intent.putExtra("id", idChat);
        intent.putExtra("onlycreated", true);
        intent.putExtra("other_user", idOtherUser);
        activity.startActivity(intent);
    }

    public void markAsRead(String idOther) {
        final FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        Log.d("mes_fire", "makeReaded " + idOther);
        Map<String, Object> updUnredCount = new HashMap<>();
        updUnredCount.put("unredCount", 0);

        firestore.collection(usersCollection)
                .document(currentUserId)
                .collection(messagesCollection)
                .document(idOther)
                .set(updUnredCount, SetOptions.merge());
    }

    public void markSeen(String idMessage, String idChatMessage) {
        FirebaseFirestore.getInstance().collection(messagesCollection)
                .document(idMessage)
                .collection(messagesCollection)
                .document(idChatMessage)
                .update("seen", true);
    }

    public void sendMessage(final ChatMessage chatMessage, final String idOther, final String idMessage) {
        final FirebaseFirestore firestore = FirebaseFirestore.getInstance();

        firestore.collection(usersCollection)
                .document(idOther)
                .collection(messagesCollection)
                .document(currentUserId)
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (!task.isSuccessful()) return;
                        MessageItem messageItem = task.getResult().toObject(MessageItem.class);
                        int unredCount = messageItem.getUnredCount() + 1;

                        firestore.collection(usersCollection)
                                .document(idOther)
                                .collection(messagesCollection)
                                .document(currentUserId)
                                .update("unredCount", unredCount,
                                        "lastMessage.idUser", chatMessage.getIdUser(),
                                        "lastMessage.message", chatMessage.getMessage(),
                                        "lastMessage.serverTime", FieldValue.serverTimestamp(),
                                        "nameOther", Singleton.getInstance().getCurrentUser().getName(),
                                        "lastMessage.img_url", chatMessage.getImg_url());
                    }
                });

        firestore.collection(usersCollection)
                .document(currentUserId)
                .collection(messagesCollection)
                .document(idOther)

                .update("lastMessage.idUser", chatMessage.getIdUser(),
                        "lastMessage.message", chatMessage.getMessage(),
                        "lastMessage.serverTime", FieldValue.serverTimestamp(),
                        "lastMessage.img_url", chatMessage.getImg_url());

        firestore.collection(messagesCollection)
                .document(idMessage)
                .collection(messagesCollection)
                .add(chatMessage);
    }

    public MessageManager(Activity activity) {
        this.activity = activity;
        if (Singleton.getInstance().getCurrentUser() == null) {
            restartToSplash(activity);
        } else {
            currentUserId = Singleton.getInstance().getCurrentUser().getId();
        }
    }
}
