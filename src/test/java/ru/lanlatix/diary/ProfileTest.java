/*
 * Exercises the profile screens under Robolectric with native graphics, so PNG files written by
 * the tests decode into real bitmaps whose pixels can be read. The tests cover editing and saving
 * the signed-in user's fields on the main screen, replacing the avatar through a cropper result,
 * viewing another user's profile with their posts, avatar viewer and chat link, the case of a user
 * with no posts or photo, and the Russian word for years after an age. Helpers write posts and
 * images, open a profile the way other screens do through ProfileOpener, read field errors, and
 * reload the user from PreferenceStore to check what was kept locally.
 */
package ru.lanlatix.diary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import ru.lanlatix.diary.Activities.MessageActivity;
import ru.lanlatix.diary.Activities.PhotoShowActivity;
import ru.lanlatix.diary.Activities.UserProfileActivity;
import ru.lanlatix.diary.Person.PersonInfo;
import ru.lanlatix.diary.support.PreferenceStore;
import ru.lanlatix.diary.support.ProfileOpener;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.lanlatix.diary.TestHost.text;
import static ru.lanlatix.diary.TestHost.count;
import static ru.lanlatix.diary.TestHost.waitFor;

/**
 * NATIVE graphics mode makes Bitmap compress, decode and getPixel produce real results, which the
 * avatar and viewer assertions depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

    Context app;

    @Before
    public void setUp() throws Exception {
        app = TestHost.start();
    }

    @Test
    public void ownProfileValidatesAsTypedAndSavesTheValidFields() {
        // The city and age are set only locally, then the Singleton is reset. The main screen
        // therefore has to load them back from PreferenceStore, which the three assertions below
        // confirm.
        TestHost.storeUser("u1", "Анна", 3);
        new PreferenceStore(app).loadUser();
        Singleton.getInstance().getCurrentUser().setCity("Казань");
        Singleton.getInstance().getCurrentUser().setAge(30);
        new PreferenceStore(app).savePersonInfo();
        Singleton.getInstance().reset();
        Activity main = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestHost.idle();
        EditText name = main.findViewById(R.id.editTextName), city = main.findViewById(R.id.editTextCity), age = main.findViewById(R.id.editTextAge);
        assertEquals("Анна", text(main, R.id.editTextName));
        assertEquals("Казань", text(main, R.id.editTextCity));
        assertEquals("30", text(main, R.id.editTextAge));

        // Surrounding spaces are trimmed before the length check, so this input counts as two
        // letters and is too short. The saved name below shows that inner runs of spaces also
        // collapse to one.
        name.setText("  Ян     ");
        assertEquals("Слишком короткое имя", error(main, R.id.textInputLayoutName));
        name.setText("  Ян  Ли ");
        assertNull(error(main, R.id.textInputLayoutName));
        city.setText("Уфа");
        city.setText("  Уф   ");
        assertEquals("Слишком короткое название", error(main, R.id.textInputLayoutCity));
        age.setText("5");
        assertEquals("Неверный возраст", error(main, R.id.textInputLayoutAge));
        // 90 is accepted and 91 rejected, so 90 is the inclusive upper bound. 5 is rejected at the
        // low end.
        age.setText("91");
        assertEquals("Неверный возраст", error(main, R.id.textInputLayoutAge));
        age.setText("90");
        assertNull(error(main, R.id.textInputLayoutAge));

        ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = network.getActiveNetworkInfo();
        // Saving while offline shows the no-internet message exactly once, leaves the stored name
        // unchanged and shows no toast.
        shadowOf(network).setActiveNetworkInfo(null);
        main.findViewById(R.id.textViewSave).performClick();
        TestHost.idle();
        assertEquals(1, count(main.getWindow().getDecorView(), "Проблема с доступом в интернет"));
        assertEquals("Анна", TestHost.document("users/u1").getData().get("name"));
        assertNull(ShadowToast.getLatestToast());

        shadowOf(network).setActiveNetworkInfo(online);
        main.findViewById(R.id.textViewSave).performClick();
        TestHost.idle();
        assertEquals("Информация сохранена", ShadowToast.getTextOfLatestToast());
        PersonInfo stored = TestHost.document("users/u1").toObject(PersonInfo.class);
        assertEquals("Ян Ли", stored.getName());
        // The city was invalid at save time, so Firestore gets an empty city while the in-memory
        // user keeps its earlier city. Name and age are saved in both places.
        assertEquals("", stored.getCity());
        assertEquals(90, stored.getAge());
        assertEquals("Ян Ли", Singleton.getInstance().getCurrentUser().getName());
        assertEquals("Казань", Singleton.getInstance().getCurrentUser().getCity());
        PersonInfo local = storedLocally();
        assertEquals("Ян Ли", local.getName());
        assertEquals(90, local.getAge());
    }

    @Test
    public void newAvatarFromTheCropperIsShownUploadedAndSaved() throws Exception {
        TestHost.storeUser("u1", "Анна", 3);
        Activity main = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestHost.idle();
        ImageView photo = main.findViewById(R.id.imageViewPhoto);

        ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = network.getActiveNetworkInfo();
        // While offline, the add-photo button starts no activity. Once online it opens the cropper
        // for a result.
        shadowOf(network).setActiveNetworkInfo(null);
        main.findViewById(R.id.imageViewAddPhoto).performClick();
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        shadowOf(network).setActiveNetworkInfo(online);
        main.findViewById(R.id.imageViewAddPhoto).performClick();
        Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("com.theartofdev.edmodo.cropper.CropImageActivity", crop.getComponent().getClassName());

        // Result code 204 with a "cropper.error" extra is shown as a toast that includes the
        // exception's message.
        shadowOf(main).receiveResult(crop, 204, new Intent().putExtra("cropper.error", new IOException("нет файла")));
        assertEquals("result error нет файла", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.imageViewAddPhoto).performClick();
        crop = shadowOf(main).getNextStartedActivityForResult().intent;
        File cropped = image(new File(app.getCacheDir(), "cropped.png"), 20, 20);
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("cropper.uri", Uri.fromFile(cropped)));
        // The 20×20 red image is shown straight away, before idle, so the preview does not wait
        // for the upload.
        Bitmap shown = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        assertEquals(20, shown.getWidth());
        assertEquals(Color.RED, shown.getPixel(10, 10));
        TestHost.idle();
        assertEquals("Фото загружено", ShadowToast.getTextOfLatestToast());

        String url = (String) TestHost.document("users/u1").getData().get("avatarUrl");
        // The stored avatarUrl must point to a file with exactly the cropped bytes. The Singleton
        // and local storage must hold the same URL.
        assertArrayEquals(Files.readAllBytes(cropped.toPath()), Files.readAllBytes(new File(Uri.parse(url).getPath()).toPath()));
        assertEquals(url, Singleton.getInstance().getCurrentUser().getAvatarUrl());
        assertEquals(url, storedLocally().getAvatarUrl());
    }

    @Test
    public void otherUsersProfileShowsInfoPostsPhotoChatAndBack() throws Exception {
        TestHost.storeUser("u1", "Анна", 3);
        // A 40×20 image, so the viewer's full width (40) can be told apart from the 20-pixel round
        // avatar.
        File avatar = image(new File(app.getFilesDir(), "avatar.png"), 40, 20);
        Map<String, Object> other = new HashMap<>();
        other.put("id", "u2");
        other.put("name", "Вера");
        other.put("city", "Казань");
        other.put("age", 22);
        other.put("avatarUrl", Uri.fromFile(avatar).toString());
        FirebaseFirestore.getInstance().collection("users").document("u2").set(other);
        // Posts are dated 1000, 2000 and 3000 ms. p2 belongs to u1 and is expected to be left out.
        post("p1", "u2", "Старый", 1000);
        post("p2", "u1", "Чужой", 2000);
        post("p3", "u2", "Новый", 3000);
        UserProfileActivity profile = openProfile("u2");

        assertEquals("Вера", text(profile, R.id.textViewName));
        assertEquals("Казань, 22 года", text(profile, R.id.textViewDescr));
        assertEquals(View.GONE, profile.findViewById(R.id.noPostsLayout).getVisibility());
        RecyclerView posts = profile.findViewById(R.id.recyclerUserPosts);
        // measure(0, 0) uses UNSPECIFIED specs, and the 1000×2000 layout is tall enough for both
        // rows to exist as children.
        posts.measure(0, 0);
        posts.layout(0, 0, 1000, 2000);
        assertEquals(2, posts.getChildCount());
        assertEquals("Новый", text(posts.getChildAt(0), R.id.textViewTitle));
        assertEquals("Старый", text(posts.getChildAt(1), R.id.textViewTitle));
        // The more button is hidden on another user's posts.
        assertEquals(View.GONE, posts.getChildAt(0).findViewById(R.id.imageViewMore).getVisibility());

        ImageView avatarView = profile.findViewById(R.id.imageViewAvatar);
        // The avatar is shown as a 20×20 circle with a transparent corner pixel, so the wait
        // checks for the final bitmap rather than a placeholder.
        waitFor(() -> avatarView.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) avatarView.getDrawable()).getBitmap().getWidth() == 20);
        Bitmap round = ((BitmapDrawable) avatarView.getDrawable()).getBitmap();
        assertEquals(20, round.getHeight());
        assertEquals(0, Color.alpha(round.getPixel(0, 0)));

        avatarView.performClick();
        TestHost.idle();
        Intent photo = shadowOf(profile).getNextStartedActivity();
        assertEquals(PhotoShowActivity.class.getName(), photo.getComponent().getClassName());
        // The viewer receives the original avatar URL, not the cropped circle.
        assertEquals(Uri.fromFile(avatar).toString(), photo.getStringExtra("url"));

        profile.findViewById(R.id.textViewPrivate).performClick();
        TestHost.idle();
        assertEquals(MessageActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());

        profile.findViewById(R.id.backButtonProfile).performClick();
        TestHost.idle();
        assertTrue(profile.isFinishing());

        PhotoShowActivity viewer = Robolectric.buildActivity(PhotoShowActivity.class, photo).setup().get();
        ImageView zoom = viewer.findViewById(R.id.zoomageView);
        // The viewer loads the whole image, so its intrinsic width is 40.
        waitFor(() -> zoom.getDrawable() != null);
        assertEquals(40, zoom.getDrawable().getIntrinsicWidth());
        viewer.findViewById(R.id.layoutBack).performClick();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void userWithoutPostsOrPhotoGetsTheNoPostsPanelAndNoViewer() {
        TestHost.storeUser("u1", "Анна", 3);
        TestHost.storeUser("u2", "Вера", 3);
        UserProfileActivity profile = openProfile("u2");
        assertEquals("Вера", text(profile, R.id.textViewName));
        // With no city or age, the description is empty.
        assertEquals("", text(profile, R.id.textViewDescr));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.noPostsLayout).getVisibility());
        profile.findViewById(R.id.imageViewAvatar).performClick();
        TestHost.idle();
        // Without an avatar URL, tapping the avatar opens nothing.
        assertNull(shadowOf(profile).getNextStartedActivity());
    }

    @Test
    public void ageTakesTheRussianWordForYears() {
        // Ages ending in 1 take "год" and ages ending in 2–4 take "года". 11–14 and every other
        // ending take "лет", as the 11, 12 and 14 cases show.
        String[] expected = {"1 год", "2 года", "4 года", "5 лет", "11 лет", "12 лет", "14 лет", "20 лет", "21 год", "22 года", "25 лет", "30 лет", "34 года", "80 лет"};
        for (String e : expected) {
            assertEquals(e, ru.lanlatix.diary.support.AgeFormatterKt.formatAge(Integer.parseInt(e.split(" ")[0])));
        }
    }

    /** From the main screen, as a post or a chat opens an author's profile. */
    static UserProfileActivity openProfile(String id) {
        Activity main = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // ProfileOpener records the start intent on the main screen. The profile is then built
        // from that intent, so it gets the same extras a real navigation would give it.
        new ProfileOpener(main).openUserProfile(id);
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TestHost.idle();
        return profile;
    }

    static void post(String id, String userId, String title, long time) {
        Map<String, Object> post = new HashMap<>();
        post.put("userId", userId);
        post.put("title", title);
        post.put("text", "текст");
        // serverTime is a Date built from epoch milliseconds; the profile lists posts by this
        // value, newest first.
        post.put("serverTime", new Date(time));
        FirebaseFirestore.getInstance().collection("forum").document(id).set(post);
    }

    static File image(File file, int width, int height) throws Exception {
        // A solid red ARGB_8888 bitmap, so any pixel can be checked against Color.RED. PNG is
        // lossless, so the quality argument has no effect.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    PersonInfo storedLocally() {
        // Resetting first makes loadUser read from PreferenceStore rather than from memory. As a
        // side effect, the current user is replaced with the loaded one.
        Singleton.getInstance().reset();
        new PreferenceStore(app).loadUser();
        return Singleton.getInstance().getCurrentUser();
    }

    static CharSequence error(Activity activity, int layout) {
        CharSequence error = ((TextInputLayout) activity.findViewById(layout)).getError();
        // Both null and empty count as no error, so assertNull covers either way the layout clears
        // its error.
        return error == null || error.length() == 0 ? null : error.toString();
    }
}
