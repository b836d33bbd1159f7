/*
 * Robolectric tests of the forum feed, the own-posts tab and the new-post screen. Posts and users
 * are written straight into the Firestore instance; the main screen is built and its view pager
 * moved to the forum page. Rows are then scrolled into view, laid out, and read back as title
 * numbers, names, themes and avatars. The tests follow several kinds of results: votes reaching
 * the stored post and user documents, the activities opened and their extras, paging on scroll,
 * refresh with a block list, and offline behaviour, where the network is switched off through each
 * screen's ConnectivityManager.
 */
package ru.lanlatix.diary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import ru.lanlatix.diary.Activities.AddPostActivity;
import ru.lanlatix.diary.Activities.PostActivity;
import ru.lanlatix.diary.Activities.UserProfileActivity;
import ru.lanlatix.diary.Helper.Forum.ForumItem;
import ru.lanlatix.diary.Person.PersonInfo;
import ru.lanlatix.diary.Person.UserData;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ru.lanlatix.diary.TestHost.text;
import static ru.lanlatix.diary.TestHost.count;

@RunWith(RobolectricTestRunner.class)
public class ForumFeedTest {

    SplashActivity main;
    /**
     * The forum page's list; openForum sets it.
     */
    RecyclerView list;

    @Before
    public void setUp() throws Exception {
        TestHost.start();
        // u1 is the signed-in user; u2 and u3 are authors whose avatar fields "3" and "1" are
        // expected to show nophoto3 and nophoto1.
        TestHost.storeUser("u1", "Анна", 3);
        person("u2", "Вера", "3");
        person("u3", "Олег", "1");
    }

    static void person(String id, String name, String avatar) {
        PersonInfo p = new PersonInfo();
        p.setId(id);
        p.setName(name);
        p.setAvatarUrl(avatar);
        FirebaseFirestore.getInstance().collection("users").document(id).set(p);
    }

    /** Post "pNN" of user, NN * 10 + 1 minutes old, category NN % 4. */
    static void post(int n, String user, int rating, int comments) {
        // Two digits keep the ids in order, p00 to p39.
        String id = String.format("p%02d", n);
        ForumItem p = new ForumItem();
        p.setUserId(user);
        p.setTitle("Заголовок " + id);
        p.setCategory(n % 4);
        // The extra minute keeps even p00 in the past; p00 is the newest post.
        p.setServerTime(new Date(System.currentTimeMillis() - (n * 10 + 1) * 60000L));
        p.setRating(rating);
        p.setCommentCount(comments);
        FirebaseFirestore.getInstance().collection("forum").document(id).set(p);
    }

    void openForum() {
        // Idling first applies the writes made by setUp and the test before the screen queries
        // them.
        TestHost.idle();
        main = Robolectric.buildActivity(SplashActivity.class).setup().get();
        list = main.findViewById(R.id.recyclerView);
        ((ViewPager) main.findViewById(R.id.navigation_viewPager)).setCurrentItem(1);
        // One second lets the page's first load arrive.
        wait(1);
    }

    static void wait(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The bound row at an adapter position, scrolled into view. */
    View at(int position) {
        // The list is measured and laid out at its own size after the scroll, because only then
        // does the position have a bound holder.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        TestHost.idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The rows' titles without "Заголовок ", ads as "ad". */
    List<String> feed() {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View v = at(i);
            // Ad rows are told apart by having no title view.
            ids.add(v.findViewById(R.id.textViewTitle) == null ? "ad" : text(v, R.id.textViewTitle).substring(10));
        }
        return ids;
    }

    /** The avatar's resource once Picasso, decoding off the main thread at first, has set it. */
    static int avatar(View row, int expected) {
        ImageView view = row.findViewById(R.id.imageViewAva);
        // Returns the last value read, so a wrong avatar fails the caller's assertEquals with the
        // actual resource.
        TestHost.waitFor(() -> resource(view) == expected);
        return resource(view);
    }

    static int resource(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable
                ? shadowOf(((BitmapDrawable) view.getDrawable()).getBitmap()).getCreatedFromResId() : 0;
    }

    /** The pull gesture's end: the spinner shows and the layout calls its listener. */
    void pullToRefresh() throws Exception {
        SwipeRefreshLayout layout = main.findViewById(R.id.swipeRefresh);
        // The listener is private and has no getter, so it is read through reflection and called
        // as the gesture would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        TestHost.idle();
        // The refresh must end by hiding the spinner again.
        assertFalse(layout.isRefreshing());
    }

    @Test
    public void feedIsArrangedWithAdsAuthorsTipPagingRefreshAndBlockedAuthorsDropped() throws Exception {
        for (int n = 0; n < 40; n++) {
            // Ratings are p05 -3, p06 -2, p10 and p25 1, p20 2, p35 4 and p15 5. p10 and p20 have
            // 9 comments, p15 and p25 have 2, and the rest have 1. From p30 on the author is u4;
            // otherwise it is u3 for multiples of 3 and u2 for the rest.
            int rating = n == 5 ? -3 : n == 6 ? -2 : n == 10 || n == 25 ? 1 : n == 15 ? 5 : n == 20 ? 2 : n == 35 ? 4 : 0;
            post(n, n >= 30 ? "u4" : n % 3 == 0 ? "u3" : "u2", rating, n == 10 || n == 20 ? 9 : n == 15 || n == 25 ? 2 : 1);
        }
        // u4's profile is written only after her posts.
        person("u4", "Зоя", "2");
        openForum();
        ((ViewPager) main.findViewById(R.id.navigation_viewPager)).setCurrentItem(0);
        ((ViewPager) main.findViewById(R.id.navigation_viewPager)).setCurrentItem(1);
        // After leaving the forum page and coming back, the share tip must still have shown only
        // once.
        wait(1);
        assertEquals("the share tip shows once", 1, count(main.findViewById(android.R.id.content), "поделиться"));

        // The 30 newest but p05 (rated -3); p20, p10 and p15 (2 comments like p25, rated higher) in the top four.
        List<String> ids = feed();
        // The 29 posts (the 30 newest minus p05) plus two ads at positions 2 and 8 make 31 rows.
        assertEquals(Arrays.asList(31, 2, 8), Arrays.asList(ids.size(), ids.indexOf("ad"), ids.lastIndexOf("ad")));
        ids.removeAll(Arrays.asList("ad"));
        assertTrue(ids.subList(0, 4).containsAll(Arrays.asList("p20", "p10", "p15")));
        ids.removeAll(Arrays.asList("p20", "p10", "p15"));
        List<String> rest = new ArrayList<>();
        // The rest keep time order: every post from p00 to p29 except p05 and the promoted p10,
        // p15 and p20.
        for (int n = 0; n < 30; n++) if (n % 5 != 0 || n == 0 || n > 20) rest.add(String.format("p%02d", n));
        assertEquals(rest, ids);

        String[] themes = main.getResources().getStringArray(R.array.spinner_new_post);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View v = at(i);
            // Rows of view type 2 have no title and are skipped.
            if (list.getAdapter().getItemViewType(i) == 2) continue;
            // substring(11) also drops the "p", leaving the post number.
            int n = Integer.parseInt(text(v, R.id.textViewTitle).substring(11));
            // Category 0 shows no theme; the others show the matching entry of spinner_new_post.
            assertEquals(n % 4 == 0 ? "" : themes[n % 4], text(v, R.id.textViewTheme));
            assertEquals(n % 3 == 0 ? "Олег" : "Вера", text(v, R.id.textViewName));
            int expected = n % 3 == 0 ? R.drawable.nophoto1 : R.drawable.nophoto3;
            assertEquals(expected, avatar(v, expected));
        }

        // Scrolling to the end loads the next page, after the last post's time, not rearranged.
        at(0);
        // Scrolling to the last row starts the next page; ten seconds let it load.
        list.smoothScrollToPosition(30);
        wait(10);
        ids = feed();
        // The second page, p30 to p39, is appended in time order from row 31, even though p35 is
        // rated 4.
        assertEquals(Arrays.asList("p30", "p31", "p32", "p33", "p34", "p35", "p36", "p37", "p38", "p39"), ids.subList(31, ids.size()));
        // The new page's author arrives after its rows went back to the top: no row takes her name.
        at(0);
        TestHost.idle();
        // Each of the first five rows, rebound after recycling, keeps its own author.
        for (int i = 0; i < 5; i++) {
            if (list.getAdapter().getItemViewType(i) == 2) continue;
            int n = Integer.parseInt(text(at(i), R.id.textViewTitle).substring(11));
            assertEquals(n % 3 == 0 ? "Олег" : "Вера", text(at(i), R.id.textViewName));
        }

        // A blocked author's posts are gone after a pull to refresh.
        Singleton.getInstance().getUserData().getBlackList().add("u3");
        at(0);
        // The block list changed only in memory, and the refresh must apply it to what it loads.
        pullToRefresh();
        ids = feed();
        ids.removeAll(Arrays.asList("ad"));
        // Of p00 to p29, p05 and the ten posts of u3 (multiples of 3) drop out, leaving 19.
        assertEquals(19, ids.size());
        for (String id : ids) assertTrue(id, Integer.parseInt(id.substring(1)) % 3 != 0);
    }

    @Test
    public void votesFollowTheRulesAndTheRowOpensThePostAndItsAuthor() {
        // p00 by u2 is the newest post, so it is row 0.
        post(0, "u2", 0, 4);
        post(1, "u3", 0, 0);
        openForum();
        View row = at(0);
        ImageView like = row.findViewById(R.id.imageViewLike);
        ImageView dislike = row.findViewById(R.id.imageViewDisLike);
        // {button, rating, stored vote}: a repeated vote is refused, the other one steps back.
        int[][] steps = {{R.id.imageViewLike, 1, 1}, {R.id.imageViewLike, 1, 1},
                {R.id.imageViewDisLike, 0, 0}, {R.id.imageViewDisLike, -1, -1}, {R.id.imageViewDisLike, -1, -1}};
        // Each click is checked on screen, in the stored post's rating, in u1's stored vote for
        // p00, and by which button carries a colour filter.
        for (int[] step : steps) {
            row.findViewById(step[0]).performClick();
            TestHost.idle();
            assertEquals(step[1] + "", text(row, R.id.textViewRating));
            assertEquals(step[1], TestHost.document("forum/p00").toObject(ForumItem.class).getRating());
            assertEquals(step[2], TestHost.document("data/u1").toObject(UserData.class).getLiked("p00"));
            assertEquals(step[2] == 1, like.getColorFilter() != null);
            assertEquals(step[2] == -1, dislike.getColorFilter() != null);
        }
        // Rebinding row 0 still shows -1, so the vote reached the adapter's item and not only the
        // row's views.
        list.getAdapter().notifyItemChanged(0);
        assertEquals("-1", text(at(0), R.id.textViewRating));

        at(0).performClick();
        // The row opens PostActivity for a result and carries the post as a Serializable extra.
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(PostActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("p00", ((ForumItem) open.getSerializableExtra("post")).getPostId());
        // The more icon opens the author's profile instead.
        at(0).findViewById(R.id.imageViewMore).performClick();
        open = shadowOf(main).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("u2", open.getStringExtra("user_id"));
    }

    static void type(AddPostActivity add, String title, String message) {
        ((EditText) add.findViewById(R.id.editTextTitle)).setText(title);
        ((EditText) add.findViewById(R.id.editText)).setText(message);
        // One second passes on the main looper so the screen reacts to the text before the fields
        // are checked.
        wait(1);
    }

    static int posts() {
        // Runs a fresh query of the whole collection; idling lets the task complete so getResult()
        // is set.
        Task<QuerySnapshot> all = FirebaseFirestore.getInstance().collection("forum").get();
        TestHost.idle();
        return all.getResult().size();
    }

    static void network(NetworkInfo info, Activity... screens) {
        // Setting null makes each screen see no active network.
        for (Activity a : screens) shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    @Test
    public void newPostIsCheckedKeptOfflineThenStoredOpenedAndReloadsTheOwnTab() throws Exception {
        post(0, "u2", 0, 0);
        post(1, "u1", 0, 0);
        post(2, "u1", 0, 0);
        openForum();
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(2).select();
        TestHost.idle();
        // Tab 2 lists only the signed-in user's posts, p01 and p02.
        assertEquals(Arrays.asList("p01", "p02"), feed());

        main.findViewById(R.id.floatingActionButton).performClick();
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        // Cleared so that the later null check on main concerns only the offline tap.
        shadowOf(main).clearNextStartedActivities();
        AddPostActivity add = Robolectric.buildActivity(AddPostActivity.class, open).setup().get();
        Button create = add.findViewById(R.id.buttonCreate);
        TextInputLayout titleLayout = add.findViewById(R.id.textInputLayoutTitle);
        TextInputLayout messageLayout = add.findViewById(R.id.textInputLayout);
        String title = "Заголовок нового поста", text = "Девятнадцать знаков";   // 22 and 19 characters
        // The trimmed title "Заголовок" has 9 characters and is refused; the 20-character message
        // passes.
        type(add, "  Заголовок  ", text + "!");
        assertEquals("Слишком короткий заголовок", titleLayout.getError().toString());
        assertTrue(TextUtils.isEmpty(messageLayout.getError()));
        // The 22-character title passes; the message, trimmed to 19 characters, is refused.
        type(add, title, "  " + text + "  ");
        assertTrue(TextUtils.isEmpty(titleLayout.getError()));
        assertEquals("Слишком короткое сообщение", messageLayout.getError().toString());
        // While a field is invalid, the create button is dimmed to 0.4 and a click stores nothing,
        // so there are still 3 posts.
        assertEquals(0.4f, create.getAlpha(), 0.01f);
        create.performClick();
        TestHost.idle();
        assertEquals(3, posts());
        type(add, title, "  " + text + "! ");
        assertTrue(TextUtils.isEmpty(messageLayout.getError()));
        assertEquals(1f, create.getAlpha(), 0.01f);
        // The third radio button gives category 2.
        add.findViewById(R.id.radioButton3).performClick();

        // Offline: nothing is sent, the add button and the refresh show their snackbars.
        NetworkInfo online = ((ConnectivityManager) add.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // The online network info was kept first so it can be restored later.
        network(null, main, add);
        // p03 is written by the test rather than the screen, so an offline refresh has something
        // new it must not load.
        post(3, "u1", 0, 0);
        TestHost.waitForNoSnackbar();
        create.performClick();
        TestHost.idle();
        assertEquals(1, count(add.getWindow().getDecorView(), "в интернет"));
        // Four posts, p00 to p03: nothing came from the screen.
        assertEquals(4, posts());
        assertNull(shadowOf(add).getNextStartedActivity());
        TestHost.waitForNoSnackbar();
        main.findViewById(R.id.floatingActionButton).performClick();
        TestHost.idle();
        // Offline, the add button shows its snackbar and opens nothing.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        View decor = main.getWindow().getDecorView();
        assertEquals(1, count(decor, "к интернету"));
        TestHost.waitForNoSnackbar();
        pullToRefresh();
        assertEquals(1, count(decor, "в интернет"));
        // The offline refresh leaves the list unchanged, without p03.
        assertEquals(Arrays.asList("p01", "p02"), feed());

        network(online, main, add);
        // Cleared so that the first analytics log checked is the one from this create.
        ShadowLog.clear();
        create.performClick();
        TestHost.idle();
        Intent opened = shadowOf(add).getNextStartedActivity();
        assertEquals(PostActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("is_new", false));
        String id = ((ForumItem) opened.getSerializableExtra("post")).getPostId();
        ForumItem stored = TestHost.document("forum/" + id).toObject(ForumItem.class);
        // The stored message is trimmed of its outer spaces and keeps the "!".
        assertEquals(Arrays.asList(id, title, text + "!", 2, "u1"), Arrays.asList(
                stored.getPostId(), stored.getTitle(), stored.getText(), stored.getCategory(), stored.getUserId()));
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.contains("post_create"));
        // The screen finishes with result code 3333.
        assertEquals(3333, shadowOf(add).getResultCode());
        assertTrue(add.isFinishing());

        // Passing 3333 back makes the own tab reload: the new post first, then p01, an ad at
        // position 2, p02 and p03.
        shadowOf(main).receiveResult(open, 3333, null);
        TestHost.idle();
        assertEquals(Arrays.asList("нового поста", "p01", "ad", "p02", "p03"), feed());
    }
}
