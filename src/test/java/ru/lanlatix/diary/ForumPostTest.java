/*
 * Robolectric tests of a single forum post opened from the feed. They cover its header, the live
 * comment list, sending text and cropped photos, admin deletion, and the result handed back to the
 * feed. setUp writes post p1 by u2 with two comments; openFromFeed builds the main screen, taps
 * the first feed row and starts PostActivity with the captured intent. Comments are read on screen
 * through texts and row, which lay the window out at a fixed width, and from the comments
 * subcollection through stored.
 */
package ru.lanlatix.diary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import ru.lanlatix.diary.Activities.PostActivity;
import ru.lanlatix.diary.Activities.UserProfileActivity;
import ru.lanlatix.diary.Helper.Chat.ChatAdapter;
import ru.lanlatix.diary.Helper.Chat.ChatMessage;
import ru.lanlatix.diary.Helper.Forum.ForumItem;
import ru.lanlatix.diary.Person.PersonInfo;
import ru.lanlatix.diary.fragments.ForumFragment;
import ru.lanlatix.diary.support.PreferenceStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.lanlatix.diary.TestHost.text;

@RunWith(RobolectricTestRunner.class)
public class ForumPostTest {

    Context app;
    SplashActivity main;
    RecyclerView feed;
    /**
     * The feed's for-result intent, kept so PostActivity's result can be delivered back to main.
     */
    ShadowActivity.IntentForResult open;
    FirebaseFirestore db = FirebaseFirestore.getInstance();
    /**
     * Comments are a subcollection of post p1.
     */
    CollectionReference comments = db.collection("forum").document("p1").collection("comments");

    @Before
    public void setUp() throws Exception {
        app = TestHost.start();
        TestHost.storeUser("u1", "Анна", 3);
        person("u2", "Мария");
        person("u3", "Ольга");
        ForumItem post = new ForumItem();
        post.setUserId("u2");
        post.setTitle("Как считать цикл?");
        post.setText("Подскажите, с какого дня считать");
        post.setRating(4);
        post.setCommentCount(2);
        // The post is timed 10:30, before its comments from 11:00 on.
        post.setServerTime(at(10, 30));
        db.collection("forum").document("p1").set(post);
        comment("c1", "u2", "Первый", 0);
        comment("c2", "u3", "Второй", 5);
        TestHost.idle();
    }

    void person(String id, String name) {
        PersonInfo p = new PersonInfo();
        p.setId(id);
        p.setName(name);
        db.collection("users").document(id).set(p);
    }

    static Date at(int hour, int minute) {
        // Calendar months count from 0, so 2 is the third month.
        return new GregorianCalendar(2024, 2, 8, hour, minute).getTime();
    }

    ChatMessage comment(String id, String user, String text, int minute) {
        // The minute sets the order of the comments: c1 at 11:00, c2 at 11:05.
        ChatMessage m = new ChatMessage(user, text, at(11, minute));
        comments.document(id).set(m);
        return m;
    }

    static void layout(View v) {
        // A fixed width and an unspecified height lay out every row of a list at once, so each
        // position has a holder.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        v.layout(0, 0, 1080, v.getMeasuredHeight());
    }

    static View row(RecyclerView list, int position) {
        // Laying out the root view reaches the list and all its rows.
        layout(list.getRootView());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The shown comment texts, index 0 first; a hidden text counts as "". */
    static List<String> texts(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Positions are read in adapter order; later assertions show index 0 is the newest
            // comment.
            View text = row(list, i).findViewById(R.id.textViewText);
            out.add(text.getVisibility() == View.VISIBLE ? ((TextView) text).getText().toString() : "");
        }
        return out;
    }

    List<DocumentSnapshot> stored() {
        Task<QuerySnapshot> all = comments.get();
        TestHost.idle();
        // Idling lets the query task finish before its result is read.
        return all.getResult().getDocuments();
    }

    int count() {
        return TestHost.document("forum/p1").toObject(ForumItem.class).getCommentCount();
    }

    /** The main screen, its forum page and a tap on the post, which opens it for a result. */
    PostActivity openFromFeed() {
        main = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestHost.idle();
        ForumFragment forum = null;
        // The last ForumFragment found is kept; if there is none, the next line fails with a
        // NullPointerException.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ForumFragment) forum = (ForumFragment) f;
        }
        feed = forum.getView().findViewById(R.id.recyclerView);
        // Row 0 is p1, the only post.
        row(feed, 0).performClick();
        open = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PostActivity.class.getName(), open.intent.getComponent().getClassName());
        PostActivity post = Robolectric.buildActivity(PostActivity.class, open.intent).setup().get();
        TestHost.idle();
        return post;
    }

    @Test
    public void postFromTheFeedShowsLiveCommentsTakesTextAndPhotoAndTheFeedShowsTheNewCountAndRating() throws Exception {
        PostActivity post = openFromFeed();
        View screen = post.getWindow().getDecorView();
        assertEquals("Как считать цикл?", text(screen, R.id.textViewTitle));
        assertEquals("Подскажите, с какого дня считать", text(screen, R.id.textViewText));
        assertEquals("4", text(screen, R.id.textViewRating));
        assertEquals("8 марта 2024", text(screen, R.id.textViewTime));
        assertEquals("Мария", text(screen, R.id.textViewName));

        // another user's comment arrives live and is laid out at the bottom (index 0)
        RecyclerView list = post.findViewById(R.id.recyclerPost);
        comment("c3", "u3", "Третий", 10);
        TestHost.idle();
        // The adapter lists newest first: c3 at 11:10, then c2 and c1.
        assertEquals(Arrays.asList("Третий", "Второй", "Первый"), texts(list));
        // Index 0 is drawn lowest, so the list is laid out from the bottom up.
        assertTrue(row(list, 0).getTop() > row(list, 2).getTop());
        assertEquals("Ольга", text(row(list, 0), R.id.textViewName));
        // The row shows the comment's time as hours and minutes.
        assertEquals("11:10", text(row(list, 0), R.id.textViewDate));

        // a row bound again before its author's fetch is in keeps the later author
        person("u6", "Ирина");
        ChatAdapter adapter = new ChatAdapter(new ArrayList<>(Arrays.asList(
                new ChatMessage("u6", "Шестой", at(12, 0)), new ChatMessage("u2", "Седьмой", at(12, 1)))), post, "u2", "p1");
        // A stand-alone adapter over two messages; one holder is bound to u6's message and at once
        // to u2's, before u6's profile fetch completes.
        ChatAdapter.ChatViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(0));
        adapter.bindViewHolder(holder, 0);
        adapter.bindViewHolder(holder, 1);
        TestHost.idle();
        // After the fetches, the holder shows u2's name and not the one fetched for its earlier
        // binding.
        assertEquals("Мария", holder.nameView.getText().toString());

        EditText input = post.findViewById(R.id.editTextMessage);
        View send = post.findViewById(R.id.sendMessageLayout);
        // Outer spaces are trimmed before sending, and the input is cleared afterwards.
        input.setText("  Спасибо ");
        send.performClick();
        TestHost.idle();
        assertEquals("", input.getText().toString());
        assertEquals(Arrays.asList("Спасибо", "Третий", "Второй", "Первый"), texts(list));

        // empty input: send opens the cropper; its answer is a photo that is uploaded and shown
        send.performClick();
        ShadowActivity.IntentForResult crop = shadowOf(post).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The cropper is started for a result with request code 203.
        assertEquals(203, crop.requestCode);
        File jpg = new File(post.getCacheDir(), "crop.jpg");
        // A real 16x16 JPEG gives the upload a file of known length.
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The cropper's answer carries the file's uri under "cropper.uri"; a second tap on send
        // then uploads it.
        shadowOf(post).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("cropper.uri", Uri.fromFile(jpg)));
        send.performClick();
        TestHost.idle();
        String url = null;
        for (DocumentSnapshot d : stored()) {
            ChatMessage m = d.toObject(ChatMessage.class);
            // The photo comment is the one with empty text.
            if (m.getMessage().isEmpty()) url = m.getImg_url();
        }
        assertTrue(url, url.startsWith("file:"));
        // The stored url points at a file the same length as the JPEG.
        assertEquals(jpg.length(), new File(Uri.parse(url).getPath()).length());
        View photoRow = row(list, 0);
        assertEquals(View.VISIBLE, photoRow.findViewById(R.id.cardView).getVisibility());
        // A photo row shows its card and hides the text view.
        assertEquals(View.GONE, photoRow.findViewById(R.id.textViewText).getVisibility());
        ImageView photo = photoRow.findViewById(R.id.imageViewPhoto);
        // The image loads off the main thread, so the test waits until a drawable is set.
        TestHost.waitFor(() -> photo.getDrawable() != null);
        assertNotNull(photo.getDrawable());

        // a long press on another user's comment opens that user's profile
        row(list, 2).performLongClick();
        // Row 2 is c3, written by u3, after the new text and photo rows.
        Intent profile = shadowOf(post).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("u3", profile.getStringExtra("user_id"));

        // One like raises the rating from 4 to 5.
        post.findViewById(R.id.imageViewLike).performClick();
        post.findViewById(R.id.imageViewBackButton).performClick();
        TestHost.idle();
        assertTrue(post.isFinishing());
        // Back finishes with 1111; the count is 2 plus c3, the text and the photo, which makes 5.
        assertEquals(1111, shadowOf(post).getResultCode());
        Intent result = shadowOf(post).getResultIntent();
        assertEquals(5, result.getIntExtra("comment_count", 0));
        assertEquals(5, result.getIntExtra("rating", 0));
        assertEquals("p1", result.getStringExtra("id"));
        // The new count is also written to the stored post.
        assertEquals(5, count());

        shadowOf(main).receiveResult(open.intent, 1111, result);
        TestHost.idle();
        // The feed row takes the count and the rating from the result intent.
        assertEquals("5", text(row(feed, 0), R.id.textViewCommentCount));
        assertEquals("5", text(row(feed, 0), R.id.textViewRating));
    }

    @Test
    public void adminLongPressDeletesAllCommentsOfThatUserAndTheRestStayShownAsTheyAre() {
        // The count is set to 5 to match the five comments after this setup.
        db.collection("forum").document("p1").update("commentCount", 5);
        // u2 is both the post's author and an admin; once her comments are gone, no remaining row
        // shows either badge.
        db.collection("users").document("u2").update("admin", true);
        comment("c3", "u5", "Три", 6);
        comment("c4", "u2", "Ещё", 7);
        // c5 has no text and a photo url, so its text view is hidden.
        ChatMessage photo = comment("c5", "u4", "", 8);
        photo.setImg_url("file:///photo.jpg");
        comments.document("c5").set(photo);
        new PreferenceStore(app).loadUser();
        // The signed-in user becomes an admin in preferences; the singleton is reset so the screen
        // loads that state.
        Singleton.getInstance().getCurrentUser().setAdmin(true);
        new PreferenceStore(app).savePersonInfo();
        Singleton.getInstance().reset();
        PostActivity post = openFromFeed();
        RecyclerView list = post.findViewById(R.id.recyclerPost);
        // Newest first: the photo c5, then c4, c3, c2 and c1.
        assertEquals(Arrays.asList("", "Ещё", "Три", "Второй", "Первый"), texts(list));

        // Cleared so that the final check sees only what the long press started.
        shadowOf(post).clearNextStartedActivities();
        // Row 1 is c4 by u2; an admin's long press asks to delete all of that user's comments
        // instead of opening a profile.
        row(list, 1).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.idle();
        // u2 wrote c1 and c4, so two comments are deleted.
        assertEquals("Удалено 2 сообщений", ShadowToast.getTextOfLatestToast());
        List<String> left = new ArrayList<>();
        for (DocumentSnapshot d : stored()) left.add(d.getId());
        // Sorted into natural order, since the query's order is not what is asserted.
        left.sort(null);
        assertEquals(Arrays.asList("c2", "c3", "c5"), left);

        // the rows left are bound again into other holders: each shows its own text, photo, badge
        assertEquals(Arrays.asList("", "Три", "Второй"), texts(list));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.cardView).getVisibility());
        for (int i = 1; i < 3; i++) {
            assertEquals(View.GONE, row(list, i).findViewById(R.id.cardView).getVisibility());
            assertEquals(View.GONE, row(list, i).findViewById(R.id.textViewAuthor).getVisibility());
            assertEquals(View.GONE, row(list, i).findViewById(R.id.textViewAdmin).getVisibility());
        }
        // The admin's long press started no activity.
        assertEquals(null, shadowOf(post).getNextStartedActivity());

        post.findViewById(R.id.imageViewBackButton).performClick();
        TestHost.idle();
        // 5 - 2 = 3, both returned to the feed and stored.
        assertEquals(3, shadowOf(post).getResultIntent().getIntExtra("comment_count", 0));
        assertEquals(3, count());
    }

    @Test
    public void unchangedCountIsNotWrittenBackAndOfflineOrFailedCropSendsNothing() {
        PostActivity post = openFromFeed();
        // The stored count changes behind the open screen.
        db.collection("forum").document("p1").update("commentCount", 9);
        // The application's ConnectivityManager now reports no active network.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        EditText input = post.findViewById(R.id.editTextMessage);
        input.setText("Привет");
        post.findViewById(R.id.sendMessageLayout).performClick();
        TestHost.idle();
        // Offline, the text is not sent and stays in the input.
        assertEquals("Привет", input.getText().toString());

        // A failed crop arrives with result code 204 and the error under "cropper.error"; the
        // toast shows its message and no comment is stored.
        post.onActivityResult(203, 204, new Intent().putExtra("cropper.error", new Exception("нет файла")));
        assertEquals("result error нет файла", ShadowToast.getTextOfLatestToast());
        assertEquals(2, stored().size());

        post.findViewById(R.id.imageViewBackButton).performClick();
        TestHost.idle();
        assertEquals(1111, shadowOf(post).getResultCode());
        // The screen still returns its own count of 2.
        assertEquals(2, shadowOf(post).getResultIntent().getIntExtra("comment_count", 0));
        // The count it did not change is not written back, so the stored 9 stays.
        assertEquals(9, count());
    }
}
