package ru.lanlatix.diary.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QuerySnapshot;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.lanlatix.diary.Helper.Chat.ChatMessage;
import ru.lanlatix.diary.Helper.Messages.ChatAdapter;
import ru.lanlatix.diary.Helper.Messages.ChatListItem;
import ru.lanlatix.diary.Helper.Messages.MessageManager;
import ru.lanlatix.diary.Person.PersonInfo;
import ru.lanlatix.diary.R;
import ru.lanlatix.diary.Singleton;
import ru.lanlatix.diary.firebase.AvatarUploader;
import ru.lanlatix.diary.firebase.UserProfileStore;
import ru.lanlatix.diary.support.PhotoAttachHelper;

/**
 * Chat screen for one conversation. The chat id and the other user's id come from the Intent
 * extras "id" and "other_user".
 */
public class MessageActivity extends AppCompatActivity {

    // Вспомогательные классы для работы с сообщениями, печатью и вложениями
    MessageManager messageHelper;
    UserProfileStore typingHelper;
    PhotoAttachHelper sendHelper;
    // Адаптер списка сообщений чата
    ChatAdapter messageAdapter;
    // Флаг: чат только что создан (для очистки при закрытии)
    boolean onlyCreated;
    // Идентификаторы чата и собеседника
    String chatId, otherUserId;
    // Слушатели Firestore: сообщений и статуса пользователя
    ListenerRegistration messagesListener, userListener;
    // UI элементы чата
    ConstraintLayout sendLayout;
    RecyclerView messagesList;
    EditText messageInput;
    TextView infoText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        messageHelper = new MessageManager(this);
        // Отслеживание статуса набора текста
        typingHelper = new UserProfileStore();
        // Only the presence of the "onlycreated" extra matters, not its value. When it is set,
        // onDestroy deletes the chat if it still has no messages.
        onlyCreated = getIntent().hasExtra("onlycreated");
        // Получаем ID чата и собеседника из Intent
        chatId = getIntent().getStringExtra("id");
        otherUserId = getIntent().getStringExtra("other_user");

        // Кнопка "Назад" закрывает активити
        findViewById(R.id.imageViewBackButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Отображаем имя собеседника в заголовке (или "Личное сообщение" если не закеширован)
        if(Singleton.getInstance().getPerson(otherUserId)==null){
            ((TextView)findViewById(R.id.toolbarTitle)).setText("Личное сообщение");
        }else {
            ((TextView) findViewById(R.id.toolbarTitle)).setText(Singleton.getInstance().getPerson(otherUserId).getName());
        }

        // Находим UI элементы из разметки
        messagesList = findViewById(R.id.recyclerMessagePost);
        infoText = findViewById(R.id.textViewInfo);
        // The status line is visible from the start. Its text is filled in by loadUserStatus on
        // every resume.
        infoText.setVisibility(View.VISIBLE);
        sendLayout = findViewById(R.id.sendMessageLayout);
        messageInput = findViewById(R.id.editTextMessage);

        // Инициализация хелпера для прикрепления фото (кнопка отправки служит и кнопкой фото)
        sendHelper = new PhotoAttachHelper(this, messageInput, findViewById(R.id.imageViewButtonSend));
        // The screen starts with no photo attached, so the send button shows its plain, non-photo
        // state.
        sendHelper.updatePhotoIcon(false);
        // One click listener on the whole send layout handles sending text, sending a photo and
        // opening the photo picker.
        setupSendClick(sendLayout, messageInput);
        // Отслеживаем набор текста для отправки статуса печати
        messageInput.addTextChangedListener(new TextWatcher() {
            // The trimmed length before the change.
            int was;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                was = s.toString().trim().length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The length is taken after trimming, so input of only spaces counts as empty.
                int length = s.toString().trim().length();
                // Typing status is written only on transitions: when the first non-space characters
                // appear (typed or pasted), and when the text becomes empty again, so each
                // keystroke does not cause a separate write.
                if(was==0&&length>0){
                    // Первый символ — пользователь начал печатать
                    typingHelper.setTypingStatus(otherUserId);
                }else if(length==0){
                    // Текст стёрт — снимаем статус печати
                    typingHelper.setTypingStatus("");

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    // Рассылает id текущего чата для режима тишины (или "1", когда чат не открыт)
    void sendSilenceBroadcast(boolean inFront){
        // Receivers of this action get "idSilence" set to this chat's id while the screen is in
        // front, and "1" once it is paused.
        Intent intent = new Intent("ru.lanlatix.diary.Services");
        if(inFront) {
            intent.putExtra("idSilence", chatId);
        }
        else intent.putExtra("idSilence","1");
        sendBroadcast(intent);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // После кадрирования фото — передаём его как вложение в чат
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // The crop result is read before checking resultCode, because both the success branch
            // and the error branch use it.
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                Uri resultUri = result.getUri();
                Log.d("mes_act", "result ok " + resultUri.toString());
                // The cropped image is only attached here, not sent. It goes out with the next tap
                // on the send button.
                attachImage(resultUri);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                Toast.makeText(this, "result error " + error.getMessage(), Toast.LENGTH_LONG).show();
                Log.d("mes_act", "result errer " + error.getMessage());

            }
        }

    }

    // Проверяет наличие интернет-соединения перед отправкой
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network. A connection that is
        // still being set up already counts as online.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    // Нажатие на кнопку отправки: отправляет фото (если прикреплено) или текст; при пустом вводе открывает выбор фото
    public void setupSendClick(ConstraintLayout sendLayout, final EditText editTextMessage) {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mes = editTextMessage.getText().toString().trim();
                    if(isOnline()) {
                        // Either non-empty text or an attached photo is enough, so a photo can be
                        // sent with an empty caption.
                        if (!mes.equals("") || sendHelper.getPhotoUri()!=null) {
                            // The input is cleared before sending. The text watcher then sees
                            // length 0 and clears the typing status.
                            editTextMessage.setText("");
                            sendMessage(mes);
                        }else {


                            // With empty input and no photo attached, the send button opens the
                            // image picker instead of sending.
                            sendHelper.startCropPicker();
                        }
                    }else {
                        Snackbar.make(messagesList,"Проблема с доступом в интернет",BaseTransientBottomBar.LENGTH_LONG).show();
                    }
            }
    };
    sendLayout.setOnClickListener(clickListener);
}

    // Создаёт объект сообщения и вызывает менеджер на запись или загрузку фото
    private void sendMessage(String mes) {
        // The message is always authored by the current user's id.
        ChatMessage message = new ChatMessage(Singleton.getInstance().getCurrentUser().getId(), mes);
        if(sendHelper.getPhotoUri()==null)
            messageHelper.sendMessage(message,otherUserId,chatId);
        else {
            // With a photo attached, the upload path writes the message. The attachment is removed
            // right afterwards so the next tap does not send it again.
            new AvatarUploader().uploadChatPhoto(sendHelper.getPhotoUri(),this,message,otherUserId,chatId);
            sendHelper.removePhoto();
        }

    }

    // Устанавливает текст под именем собеседника (Онлайн / Печатает / время последнего визита)
    void setInfoText(String text){
        infoText.setText(text);
    }

    // Слушает статус пользователя в реальном времени (печатает / онлайн / время последнего визита)
    void loadUserStatus(){
        // A new listener is registered on every resume and removed in onPause, so only one is
        // active at a time.
        userListener = FirebaseFirestore.getInstance().collection("users").document(otherUserId).addSnapshotListener(new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(@Nullable DocumentSnapshot value, @Nullable FirebaseFirestoreException error) {
                // An error gives no snapshot; a missing profile gives no status.
                if (value == null || !value.exists()) return;
                PersonInfo personInfo = value.toObject(PersonInfo.class);
                Date lastSeen = personInfo.getLastSeen();
                // The other user's "typing" field holds the id of the person they are typing to.
                // "Печатает..." is shown only when that id matches the current user, not when they
                // are typing in another chat.
                if(Singleton.getInstance().getCurrentUser().getId().equals(personInfo.getTyping())) {
                    setInfoText("Печатает...");
                }else if (lastSeen==null){
                    // A null lastSeen is treated as the user being online right now.
                    setInfoText("В сети");
                }else {
                    setInfoText(new ru.lanlatix.diary.support.DateFormatter().formatLastSeen(lastSeen));
                }
            }
        });
    }

    // Передаёт обрезанное фото хелперу вложений
    void attachImage(Uri resultUri) {
        sendHelper.attachPhoto(resultUri);
    }

    // Если чат был создан, но в нём нет сообщений — удаляем пустой чат
    void deleteChatIfEmpty(){
        // если сообщений нет, удаляем чат
        if(messageAdapter.getItemCount() ==0){
            // Runs only from onDestroy, and only when the chat was opened as newly created.
            messageHelper.deleteChat(otherUserId);
        }
    }

    // Подписывается на сообщения чата в реальном времени, прокручивает вниз
    public void loadMessages() {
        // инициализируется бд
        FirebaseFirestore db = FirebaseFirestore.getInstance();

        // список сообщений и адаптер для их отображения, заполняется данными из БД
        final ArrayList<ChatListItem> items = new ArrayList<>();
        // A fresh list and adapter are built on every resume. The new snapshot listener delivers
        // all existing documents as ADDED, so the list is rebuilt rather than appended to.
        messageAdapter =new ChatAdapter(items,this);
        // With reverseLayout set to true, position 0 is drawn at the bottom. That is why new items
        // are inserted at index 0.
        messagesList.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,true));
        messagesList.setAdapter(messageAdapter);

        // Слушаем подколлекцию messages, сортируем по серверному времени
        messagesListener = db.collection("messages").document(chatId).collection("messages").orderBy("serverTime")
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot documentSnapshots, @Nullable FirebaseFirestoreException e) {
                        // A one-element array lets the anonymous class change the flag. It limits
                        // markAsRead to once per snapshot batch.
                        final boolean[] alreadyMarkedRead = {false};
                        // An error gives no snapshot.
                        if (documentSnapshots == null) return;
                        for (DocumentChange documentChange : documentSnapshots.getDocumentChanges()) {
                            if (documentChange.getType() == DocumentChange.Type.ADDED) {
                                    final ChatMessage message = documentChange.getDocument().toObject(ChatMessage.class);
                                Log.d("mes_act","getComments type "+documentChange.getType()+" alreadyMarkedRead "+alreadyMarkedRead[0]+" "+message.getMessage());
                                    // Only the first incoming message from the other user in this
                                    // batch triggers markAsRead.
                                    if(alreadyMarkedRead[0]==false&&message.getIdUser().equals(otherUserId)){
                                        alreadyMarkedRead[0]=true;
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    // The thread waits one second before markAsRead
                                                    // runs, off the main thread.
                                                    Thread.sleep(1000);
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                                messageHelper.markAsRead(otherUserId);
                                            }
                                        }).start();
                                    }
                                    // A message written with a pending server timestamp has a null
                                    // serverTime until the server confirms it. The device's
                                    // current time is used in the meantime.
                                    if(message.getServerTime()==null)message.setServerTime(new Date());
                                    // Each unseen message from the other user is marked seen
                                    // individually, by document id.
                                    if(message.getIdUser().equals(otherUserId)&&!message.isSeen()){
                                        messageHelper.markSeen(chatId,documentChange.getDocument().getId());
                                    }
                                    ChatListItem item = new ChatListItem(message, documentChange.getDocument().getId(),chatId);
                                    Log.d("mes_act",message.getMessage());
                                    Log.d("mes_act",item.getLastMessage().getMessage());

                                    // The query is ascending by serverTime and each item is
                                    // inserted at 0. The newest message therefore ends up at index
                                    // 0, which is the bottom of the reversed layout.
                                    items.add(0, item);
                                    messageAdapter.notifyItemInserted(0);
                                    messagesList.scrollToPosition(0);
                                }


                        }
                    }
                });

    }


    @Override
    protected void onDestroy() {
        // This check runs before the adapter is released, because deleteChatIfEmpty reads the
        // adapter's item count.
        if(onlyCreated){
            deleteChatIfEmpty();
        }
        if (messageAdapter!=null)messageAdapter.removeSeenListeners();
        // Leaving with unsent text clears the typing status that the text set.
        if (!messageInput.getText().toString().trim().isEmpty()) typingHelper.setTypingStatus("");
        super.onDestroy();

    }

    @Override
    protected void onPause() {
        super.onPause();
        sendSilenceBroadcast(false);
        // Both listeners are removed here and registered again in onResume.
        messagesListener.remove();
        userListener.remove();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The silence broadcast goes out first; then the status and message listeners are
        // attached.
        sendSilenceBroadcast(true);
        loadUserStatus();
        loadMessages();
    }
}
