/*
 * Drives the messaging flow end to end under Robolectric, with u1 as the signed-in user and u2's
 * actions simulated by writing directly into the Firestore documents her client would touch.
 * startMain builds the main screen and runs PrivateMessageService from the start intent the screen
 * recorded. openChatFromProfile reaches MessageActivity the way a user does, and u2Sends, dialog,
 * chat and chatMessages write or read the chat and dialog documents. Nearly every write or UI
 * action is followed by TestHost.idle so listeners and looper tasks finish before assertions run.
 * awaitMarkThreads joins MessageActivity's background threads after each test so their delayed
 * writes cannot land in the next test.
 */
package ru.lanlatix.diary;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.lanlatix.diary.Activities.MessageActivity;
import ru.lanlatix.diary.Activities.UserProfileActivity;
import ru.lanlatix.diary.Helper.Chat.ChatMessage;
import ru.lanlatix.diary.Helper.Messages.MessageAdapter;
import ru.lanlatix.diary.Helper.Messages.MessageItem;
import ru.lanlatix.diary.Person.PersonInfo;
import ru.lanlatix.diary.Services.PrivateMessageService;
import ru.lanlatix.diary.support.PreferenceStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.lanlatix.diary.TestHost.text;

/** u1 (Анна) is signed in; u2 (Мария) acts by writing to Firestore as her app would. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    /**
     * Id of the u1/u2 chat when u1 starts it. The first test asserts that opening from u1's side
     * produces this id, and chat() reads the messages stored under it.
     */
    static final String CHAT = "u1-u2";
    Context app;
    /**
     * Set by startMain and replaced on each call, so after a restart listed and row read the
     * newest main screen.
     */
    SplashActivity main;

    @Before
    public void setUp() throws Exception {
        // Both profiles are stored before any screen is built, because the profile and chat
        // screens load u2 from Firestore as soon as they open.
        app = TestHost.start();
        TestHost.storeUser("u2", "Мария", 5);
        TestHost.storeUser("u1", "Анна", 3);
    }

    /** The main screen, and the message service it starts. */
    ServiceController<PrivateMessageService> startMain() {
        // setup() takes the activity through create, start and resume. Robolectric records the
        // service start instead of running it, so the service is built from the recorded intent on
        // the next line.
        main = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // create followed by startCommand with flags 0 and startId 1 imitates the system starting
        // the service once. The returned controller lets a test destroy it later.
        ServiceController<PrivateMessageService> service = Robolectric.buildService(PrivateMessageService.class,
                shadowOf(main).getNextStartedService()).create().startCommand(0, 1);
        // Lets the service's Firestore listeners deliver the stored dialogs before any test reads
        // the list.
        TestHost.idle();
        return service;
    }

    /** "Личное сообщение" on u2's profile, then the chat screen it opens. */
    ActivityController<MessageActivity> openChatFromProfile() {
        // Opens u2's profile with the same "user_id" extra other screens use.
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class,
                new Intent(app, UserProfileActivity.class).putExtra("user_id", "u2")).setup().get();
        TestHost.idle();
        // The click writes the dialog entries and starts the chat. Idling first means the chat
        // intent built on the next line already carries the chat id the profile settled on.
        profile.findViewById(R.id.textViewPrivate).performClick();
        TestHost.idle();
        ActivityController<MessageActivity> chat = Robolectric.buildActivity(MessageActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup();
        TestHost.idle();
        return chat;
    }

    /** u2 sends a message, written as MessageManager.sendMessage writes it. */
    static void u2Sends(String text, String photo, Date time) {
        // u2 is the sender, so rows and dialogs treat this as an incoming message.
        ChatMessage message = new ChatMessage("u2", text, time);
        message.setImg_url(photo);
        // add() picks a random document id, so chatMessages relies on serverTime, not the id, for
        // ordering.
        chat().add(message);
        // update() fails when the document is missing, so callers open the chat first to create
        // u1's dialog entry. Dotted paths change single fields inside lastMessage and leave its
        // other fields as they are. FieldValue.increment adds to the unread count on the server
        // side.
        user("u1").collection("messages").document("u2").update("unredCount", FieldValue.increment(1),
                "lastMessage.idUser", "u2", "lastMessage.message", text, "lastMessage.serverTime", time,
                "nameOther", "Мария", "lastMessage.img_url", photo);
        TestHost.idle();
    }

    /**
     * An empty text is also meaningful here: the tests use it to open the photo picker, or to send
     * a crop that was already attached.
     */
    static void send(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.editTextMessage)).setText(text);
        chat.findViewById(R.id.sendMessageLayout).performClick();
        TestHost.idle();
    }

    /** The dialog entry of owner's list with other. */
    static MessageItem dialog(String owner, String other) {
        // Returns null once the entry is deleted, which the first test checks after an empty chat
        // closes.
        return TestHost.document("users/" + owner + "/messages/" + other).toObject(MessageItem.class);
    }

    /** Waits for the chat's threads that mark the dialog read a second later. */
    @After
    public void awaitMarkThreads() throws InterruptedException {
        // Checks every live thread's current stack. A thread that is running code of
        // MessageActivity or one of its inner classes (matched by name prefix) is joined for up to
        // 3 s, which covers the one-second delay before the dialog is marked read.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement call : thread.getStackTrace()) {
                if (call.getClassName().startsWith(MessageActivity.class.getName())) thread.join(3000);
            }
        }
        // Delivers the Firestore writes those threads made before the next assertion or test.
        TestHost.idle();
    }

    static CollectionReference chat() {
        return FirebaseFirestore.getInstance().collection("messages").document(CHAT).collection("messages");
    }

    static List<DocumentSnapshot> chatMessages() {
        // Ordering by serverTime puts the oldest message at index 0. get() is asynchronous, so the
        // idle call is required before getResult, or the task would still be incomplete.
        Task<QuerySnapshot> task = chat().orderBy("serverTime").get();
        TestHost.idle();
        return task.getResult().getDocuments();
    }

    /** The row at position once laid out and its Firestore events are in. */
    static View row(Activity activity, int list, int position) {
        RecyclerView view = activity.findViewById(list);
        // Scrolling first makes the target position one that the next layout pass will create a
        // holder for.
        view.scrollToPosition(position);
        int size = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY);
        // Two measure and layout passes with idle in between. The first creates and binds holders,
        // and binding may start Firestore reads. The second lays the rows out again once those
        // results have arrived. With an exact 1000×1000 size, a position that still is not laid
        // out makes findViewHolderForAdapterPosition return null and throws here.
        for (int pass = 0; pass < 2; pass++) {
            view.measure(size, size);
            view.layout(0, 0, 1000, 1000);
            TestHost.idle();
        }
        return view.findViewHolderForAdapterPosition(position).itemView;
    }

    static DocumentReference user(String id) {
        return FirebaseFirestore.getInstance().collection("users").document(id);
    }

    static int listed(Activity main) {
        return ((RecyclerView) main.findViewById(R.id.recyclerMessage)).getAdapter().getItemCount();
    }

    List<Notification> notifications() {
        // The shadow lists notifications that were posted and not yet cancelled, so a cleared
        // notification drops out of this list.
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void privateMessageCreatesTheChatForBothAndAnEmptyChatIsDeletedOnClose() {
        startMain();
        // the dialog list's view made again hears the service once
        FragmentManager pages = main.getSupportFragmentManager();
        // "android:switcher:<pager id>:2" is the tag a FragmentPagerAdapter gives the page at
        // index 2. Detaching and reattaching that page recreates its view, and the count of 1
        // below shows that the new view did not subscribe to the service a second time.
        Fragment list = pages.findFragmentByTag("android:switcher:" + R.id.navigation_viewPager + ":2");
        pages.beginTransaction().detach(list).commitNow();
        pages.beginTransaction().attach(list).commitNow();
        ActivityController<MessageActivity> chat = openChatFromProfile();
        assertEquals(1, listed(main));
        // The chat screen receives the chat id and the other user's id as intent extras.
        assertEquals(CHAT + " u2", chat.getIntent().getStringExtra("id") + " " + chat.getIntent().getStringExtra("other_user"));
        assertEquals(CHAT, dialog("u1", "u2").getIdMessage());
        assertEquals(CHAT, dialog("u2", "u1").getIdMessage());
        assertEquals(View.GONE, main.findViewById(R.id.noMessageLayout).getVisibility());

        // Closing a chat that has no messages deletes the dialog entry on both sides, and the main
        // screen's list falls back to its empty panel.
        chat.pause().stop().destroy();
        TestHost.idle();
        assertNull(dialog("u1", "u2"));
        assertNull(dialog("u2", "u1"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.noMessageLayout).getVisibility());

        // a chat u2 started keeps its id
        MessageItem started = new MessageItem("u2-u1", new ChatMessage("", ""), "Анна");
        user("u1").collection("messages").document("u2").set(started);
        assertEquals("u2-u1", openChatFromProfile().getIntent().getStringExtra("id"));
    }

    @Test
    public void sendingTextAndPhotoUpdatesBothDialogs() throws Exception {
        startMain();
        MessageActivity chat = openChatFromProfile().get();
        send(chat, "Привет");
        MessageItem theirs = dialog("u2", "u1"), mine = dialog("u1", "u2");
        // u2's entry counts one unread message and names u1 as the other user. u1's own entry
        // updates its last message but keeps 0 unread.
        assertEquals("1 Анна Привет", theirs.getUnredCount() + " " + theirs.getNameOther() + " " + theirs.getLastMessage().getMessage());
        assertEquals("0 Привет", mine.getUnredCount() + " " + mine.getLastMessage().getMessage());
        assertEquals("Привет", chatMessages().get(0).toObject(ChatMessage.class).getMessage());

        // empty input opens the picker; the crop is attached and goes with the next tap
        send(chat, "");
        // With the input empty, the send button starts the cropper for a result instead of writing
        // a message.
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals("com.theartofdev.edmodo.cropper.CropImageActivity", pick.intent.getComponent().getClassName());
        File photo = new File(app.getCacheDir(), "crop.jpg");
        // Three bytes are written only so that the file exists on disk; the content is never
        // decoded.
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("cropper.uri", Uri.fromFile(photo)));
        // A second empty send now carries the attached crop, giving a second chat message with no
        // text.
        send(chat, "");
        List<DocumentSnapshot> sent = chatMessages();
        assertEquals(2, sent.size());
        String url = sent.get(1).toObject(ChatMessage.class).getImg_url();
        // The stored img_url must parse to a path of an existing file, and u2's dialog must show
        // the same URL as its last message.
        assertTrue(url, new File(Uri.parse(url).getPath()).exists());
        assertEquals(url, dialog("u2", "u1").getLastMessage().getImg_url());

        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // Waits for any earlier snackbar to close first, so the one awaited below really comes
        // from the offline send.
        TestHost.waitForNoSnackbar();
        send(chat, "Ещё");
        TestHost.waitFor(() -> chat.findViewById(R.id.snackbar_text) != null);
        assertEquals("Проблема с доступом в интернет", text(chat.getWindow().getDecorView(), R.id.snackbar_text));
        // Still 2 messages after the offline send, so nothing was written while offline.
        assertEquals(2, chatMessages().size());
    }

    @Test
    public void chatShowsMessagesLiveMarksThemSeenAndShowsTheOtherUsersStatus() throws Exception {
        startMain();
        ActivityController<MessageActivity> open = openChatFromProfile();
        MessageActivity chat = open.get();
        TextView info = chat.findViewById(R.id.textViewInfo);
        // The status line shows the online text right after the chat opens.
        assertEquals("В сети", info.getText().toString());

        // The message is dated a minute back so that it sorts before u1's replies. The open chat
        // marks it seen straight away, but the unread count is reset by a delayed thread, which is
        // why awaitMarkThreads runs before that count is checked.
        u2Sends("Как дела?", null, new Date(System.currentTimeMillis() - 60000));
        assertTrue(chatMessages().get(0).toObject(ChatMessage.class).isSeen());
        awaitMarkThreads();
        assertEquals(0, dialog("u1", "u2").getUnredCount());

        ((EditText) chat.findViewById(R.id.editTextMessage)).setText("Х");
        TestHost.idle();
        // Typing a single character stores the other user's id in u1's typing field. Sending the
        // message clears the field to an empty string.
        assertEquals("u2", TestHost.document("users/u1").getData().get("typing"));
        send(chat, "Хорошо");
        assertEquals("", TestHost.document("users/u1").getData().get("typing"));
        // Position 0 holds u1's newest message, so the list shows the newest message first.
        View own = row(chat, R.id.recyclerMessagePost, 0);
        assertEquals("Хорошо", text(own, R.id.textViewText));
        assertEquals(View.GONE, own.findViewById(R.id.imageViewAlldone).getVisibility());
        // u2's row uses a layout that has no seen mark at all, so the view lookup returns null.
        assertNull(row(chat, R.id.recyclerMessagePost, 1).findViewById(R.id.imageViewAlldone));
        chatMessages().get(1).getReference().update("seen", true);   // as u2's chat marks it
        TestHost.idle();
        assertEquals(View.VISIBLE, own.findViewById(R.id.imageViewAlldone).getVisibility());
        // A pause and resume rebuilds the list from Firestore in the same newest-first order.
        open.pause().resume();   // built again from the stored messages, in order
        TestHost.idle();
        assertEquals("Хорошо", text(row(chat, R.id.recyclerMessagePost, 0), R.id.textViewText));
        assertEquals("Как дела?", text(row(chat, R.id.recyclerMessagePost, 1), R.id.textViewText));

        user("u2").update("typing", "u1");
        TestHost.idle();
        assertEquals("Печатает...", info.getText().toString());
        // Typing to a third user counts as not typing to u1, so the status falls back to lastSeen.
        // A lastSeen of now gives the "just now" wording.
        user("u2").update("typing", "u3", "lastSeen", new Date());
        TestHost.idle();
        assertEquals("был(а) в сети только что", info.getText().toString());
        user("u2").update("typing", null);   // a profile without typing, then none
        TestHost.idle();
        assertEquals("был(а) в сети только что", info.getText().toString());
        // Deleting u2's profile while the chat listens must not crash the status listener.
        user("u2").delete();
        TestHost.idle();

        // leaving with unsent text clears the typing status
        ((EditText) chat.findViewById(R.id.editTextMessage)).setText("П");
        // Destroying the chat with text still in the input resets u1's typing field.
        open.pause().stop().destroy();
        TestHost.idle();
        assertEquals("", TestHost.document("users/u1").getData().get("typing"));
    }

    @Test
    public void scrolledChatRowsShowTheirOwnTextPhotoAndSeenMark() {
        startMain();
        MessageActivity chat = openChatFromProfile().get();
        long start = System.currentTimeMillis() - 60000;
        // u2's six messages are one second apart. Even i gives a photo with no text, and odd i
        // gives text with no photo.
        for (int i = 0; i < 6; i++) {   // even i: a photo without text
            u2Sends(i % 2 == 0 ? "" : "Текст " + i, i % 2 == 0 ? "file:/x.jpg" : null, new Date(start + i * 1000L));
        }
        for (int i = 0; i < 12; i++) {   // u2 has seen the first
            send(chat, "Моё " + i);
            // Index 6 is u1's first reply, because u2's six messages are dated earlier. Marking it
            // seen right after it is sent makes it the only own row with the seen mark.
            if (i == 0) chatMessages().get(6).getReference().update("seen", true);
        }
        // The list is newest first, so row p holds message 17−p in send order. Rows i ≥ 6 are u1's
        // (text "Моё " + (i−6)). Checking every row after scrolling shows that recycled holders
        // reset their text, photo and seen-mark visibility instead of keeping a previous row's
        // state.
        for (int p = 0; p < 18; p++) {
            View row = row(chat, R.id.recyclerMessagePost, p);
            int i = 17 - p;
            boolean own = i >= 6, photo = !own && i % 2 == 0;
            assertEquals(photo ? View.GONE : View.VISIBLE, row.findViewById(R.id.textViewText).getVisibility());
            assertEquals(photo ? View.VISIBLE : View.GONE, row.findViewById(R.id.cardView).getVisibility());
            if (!photo) assertEquals(own ? "Моё " + (i - 6) : "Текст " + i, text(row, R.id.textViewText));
            if (own) assertEquals(i == 6 ? View.VISIBLE : View.GONE, row.findViewById(R.id.imageViewAlldone).getVisibility());
        }
    }

    @Test
    public void serviceKeepsTheNewestTenDialogsForTheList() {
        long now = System.currentTimeMillis();
        // Each dialog is dated (21−i) minutes back: u20 is 1 minute old and u10 is 11 minutes old.
        // Only the ten newest, u11 to u20, are expected in the list.
        for (int i = 10; i <= 20; i++) {   // u20 newest
            MessageItem item = new MessageItem("u" + i + "-u1", new ChatMessage("u" + i, "Сообщение " + i, new Date(now - (21 - i) * 60000L)), "Имя");
            user("u1").collection("messages").document("u" + i).set(item);
        }
        startMain();
        assertEquals(10, listed(main));
        assertEquals("Сообщение 20", text(row(main, R.id.recyclerMessage, 0), R.id.textViewText));

        // a new message in the oldest dialog brings it to the top; the eleventh drops out
        user("u1").collection("messages").document("u10").update(
                "lastMessage.message", "Новое", "lastMessage.serverTime", new Date());
        TestHost.idle();
        assertEquals(10, listed(main));
        assertEquals("Новое", text(row(main, R.id.recyclerMessage, 0), R.id.textViewText));
        assertEquals("Сообщение 12", text(row(main, R.id.recyclerMessage, 9), R.id.textViewText));

        // a main screen opened later asks the running service for the whole list
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestHost.idle();
        assertEquals(10, listed(again));
        View top = row(again, R.id.recyclerMessage, 0);
        assertEquals("Новое", text(top, R.id.textViewText));

        top.performClick();
        // A tap starts the chat for a result, with the dialog's chat id and other user.
        Intent chat = shadowOf(again).getNextStartedActivityForResult().intent;
        assertEquals(MessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("u10-u1 u10", chat.getStringExtra("id") + " " + chat.getStringExtra("other_user"));
        // A long press opens the other user's profile instead.
        top.performLongClick();
        Intent profile = shadowOf(again).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("u10", profile.getStringExtra("user_id"));

        // a row bound again before its user's fetch is in keeps the later user
        PersonInfo olga = new PersonInfo(), irina = new PersonInfo();
        olga.setId("u3");
        olga.setName("Ольга");
        irina.setId("u4");
        irina.setName("Ирина");
        Singleton.getInstance().addPerson(olga);
        user("u4").set(irina);
        ArrayList<MessageItem> items = new ArrayList<>();
        for (String other : new String[]{"u4", "u3"}) {
            items.add(new MessageItem(other + "-u1", new ChatMessage(other, "Привет", new Date()), ""));
            items.get(items.size() - 1).setIdOtherUser(other);
        }
        RecyclerView list = again.findViewById(R.id.recyclerMessage);
        MessageAdapter adapter = (MessageAdapter) list.getAdapter();
        adapter.setItems(items);
        MessageAdapter.MessageViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(0));
        adapter.bindViewHolder(holder, 0);
        adapter.bindViewHolder(holder, 1);
        TestHost.idle();
        assertEquals("Ольга", holder.nameText.getText().toString());
    }

    @Test
    public void newMessageNotifiesUnlessTheChatIsOpenNotificationsAreOffOrTheSenderIsBlocked() throws Exception {
        ServiceController<PrivateMessageService> service = startMain();
        ActivityController<MessageActivity> chat = openChatFromProfile();
        u2Sends("Ты тут?", null, new Date());
        // No notification is posted while the chat with the sender is on screen.
        assertTrue(notifications().isEmpty());
        awaitMarkThreads();

        chat.pause();
        TestHost.idle();
        // A photo-only message appears in the list with the photo placeholder as its last-message
        // text and an unread count of 1.
        u2Sends("", "file:/x.jpg", new Date());
        View first = row(main, R.id.recyclerMessage, 0);
        assertEquals("(Фото)", text(first, R.id.textViewText));
        assertEquals("1", text(first, R.id.textViewCount));
        assertEquals("Мария", text(first, R.id.textViewName));
        assertEquals(1, notifications().size());
        Notification shown = notifications().get(0);
        assertEquals("Мария", shown.extras.getString(Notification.EXTRA_TITLE));
        // The notification's content intent carries openFragment "message", so tapping it opens
        // the messages page.
        assertEquals("message", shadowOf(shown.contentIntent).getSavedIntent().getStringExtra("openFragment"));
        chat.resume();   // opening that chat clears its notification
        TestHost.idle();
        assertTrue(notifications().isEmpty());
        chat.pause();
        TestHost.idle();

        // The notification button toggles the setting kept in PreferenceStore. While it is off, a
        // new message posts nothing. The second click turns it back on for the blocked-sender
        // check below.
        main.findViewById(R.id.imageViewNotification).performClick();
        TestHost.idle();
        assertFalse(new PreferenceStore(app).loadSettings().isNotificationsEnabled());
        u2Sends("Ау", null, new Date());
        assertTrue(notifications().isEmpty());
        main.findViewById(R.id.imageViewNotification).performClick();
        TestHost.idle();
        assertTrue(new PreferenceStore(app).loadSettings().isNotificationsEnabled());

        // blocked: the next start of the app gives the service u2 in its black list
        service.destroy();
        Singleton.getInstance().getUserData().getBlackList().add("u2");
        new PreferenceStore(app).saveUserData();
        startMain();
        u2Sends("Ответь", null, new Date());
        // A message from a blocked sender posts no notification, and the sender's dialog is left
        // out of the list entirely.
        assertTrue(notifications().isEmpty());
        assertEquals(0, listed(main));
    }
}
