package ru.lanlatix.diary;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import ru.lanlatix.diary.Person.PersonInfo;
import ru.lanlatix.diary.Person.UserData;
import ru.lanlatix.diary.firebase.UserProfileStore;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's process start on this host, for the tests and the start example: an empty database,
 * no user or snackbar held, and the manifest's content providers made as the platform makes them
 * at start (Robolectric makes them only on demand).
 */
public final class TestHost {
    /** Material's one SnackbarManager for the whole app. */
    private static final Class<?> SNACKBAR_MANAGER =
            ReflectionHelpers.loadClass(TestHost.class.getClassLoader(), "com.google.android.material.snackbar.SnackbarManager");

    private TestHost() {
    }

    /**
     * Call this before anything touches the app in a test.
     */
    public static Context start() throws Exception {
        FirebaseFirestore.getInstance().clearPersistence();
        Singleton.getInstance().reset();
        // With the static instance nulled, the next getInstance builds a fresh manager with no
        // current or waiting snackbar.
        ReflectionHelpers.setStaticField(SNACKBAR_MANAGER, "snackbarManager", null);
        Context app = RuntimeEnvironment.getApplication();
        for (ProviderInfo provider : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            // Every provider class in the manifest must load on the test classpath, or
            // Class.forName throws.
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
        }
        // Runs the work that provider start-up posted.
        idle();
        return app;
    }

    /**
     * A registered user who has seen the intro, stored locally and in Firestore as registration
     * leaves it, with a period that started daysAgo days ago. Nothing is held in memory after.
     */
    public static PersonInfo storeUser(String id, String name, int daysAgo) {
        PersonInfo user = new PersonInfo();
        user.setId(id);
        user.setName(name);
        UserData data = new UserData();
        data.setDurations(5, 28);
        // The L keeps the product in long. For example, 3 days is 259,200,000 ms. Unlike daysAgo
        // in the tests, this is not set to midnight.
        new CycleCalculator(data).addPeriod(System.currentTimeMillis() - daysAgo * 86400000L);
        Singleton.getInstance().saveUser(user, data, RuntimeEnvironment.getApplication());
        Singleton.getInstance().setIntroShown(true);
        new UserProfileStore().saveUser(user, data);
        // Lets the Firestore write complete before memory is cleared.
        idle();
        Singleton.getInstance().reset();
        return user;
    }

    /** The stored document at a path such as "users/u1/messages/u2". */
    public static DocumentSnapshot document(String path) {
        // The path needs an even number of segments: collection, document, and so on. An odd count
        // throws at parts[i + 1].
        String[] parts = path.split("/");
        DocumentReference ref = FirebaseFirestore.getInstance().collection(parts[0]).document(parts[1]);
        for (int i = 2; i < parts.length; i += 2) {
            ref = ref.collection(parts[i]).document(parts[i + 1]);
        }
        Task<DocumentSnapshot> task = ref.get();
        // The task must be complete after idle, or getResult throws.
        idle();
        return task.getResult();
    }

    /** The text of the TextView with this id under an Activity or a View. */
    public static String text(Object root, int id) {
        // root must be an Activity or a View, and the found view a TextView, or the cast throws.
        View view = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    /** How many texts under root contain text. */
    public static int count(View root, String text) {
        // A TextView counts at most once, however often the text occurs in it. Any other non-group
        // view counts 0.
        if (root instanceof TextView) return ((TextView) root).getText().toString().contains(text) ? 1 : 0;
        int n = 0;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            n += count(((ViewGroup) root).getChildAt(i), text);
        }
        return n;
    }

    /**
     * Runs the main looper, with the clock, until done or both 10 s of wall time and 10 s of
     * looper time have passed: Picasso decodes on its own threads and hands the images back after
     * a delay, and a snackbar's time on screen and its exit pass only as the looper runs.
     */
    public static void waitFor(BooleanSupplier done) {
        // The loop ends only once both deadlines have passed. Each pass adds 50 ms of looper time
        // and at least 10 ms of wall time, so looper time reaches 10 s after 200 passes, while the
        // wall-clock limit keeps it going for the image threads.
        long end = System.currentTimeMillis() + 10000, looperEnd = SystemClock.uptimeMillis() + 10000;
        while (!done.getAsBoolean() && (System.currentTimeMillis() < end || SystemClock.uptimeMillis() < looperEnd)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Lets the snackbar on screen, in any window, leave. Material's one SnackbarManager holds a
     * snackbar that waits for the one on screen only weakly, so a garbage collection can drop it
     * before it shows; once none shows, the next one shows at once and its view holds it.
     */
    public static void waitForNoSnackbar() {
        // getInstance builds a new manager if start() nulled it.
        Object manager = ReflectionHelpers.callStaticMethod(SNACKBAR_MANAGER, "getInstance");
        waitFor(() -> ReflectionHelpers.getField(manager, "currentSnackbar") == null);
    }

    public static void idle() {
        // Runs only the tasks already due, without moving the looper clock. Delayed work needs
        // waitFor.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
