/*
 * Checks what SplashActivity shows at start: the sign-in screen when no user is stored, and for a
 * stored user the four-page main screen, the message service with its extras, the "mail"
 * notification channel and the last-seen mark kept while paused. It also checks that the
 * "openFragment" extra selects the messages page both at creation and through a new intent, and
 * that a user who has not seen the intro is sent there. Each test starts from TestHost.start, and
 * stored users come from TestHost.storeUser.
 */
package ru.lanlatix.diary;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import ru.lanlatix.diary.Activities.IntroActivity;
import ru.lanlatix.diary.Person.PersonInfo;
import ru.lanlatix.diary.fragments.CalendarFragment;
import ru.lanlatix.diary.fragments.ForumFragment;
import ru.lanlatix.diary.fragments.MessageFragment;
import ru.lanlatix.diary.fragments.ProfileFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    Context app;

    @Before
    public void setUp() throws Exception {
        // Starts each test with an empty database and no user in memory.
        app = TestHost.start();
    }

    @Test
    public void newStartShowsSignInAndRegistersWithoutAccount() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNotNull(splash.findViewById(R.id.buttonGoogle));

        splash.findViewById(R.id.buttonRegister).performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        // Registering without an account passes no "google" extra, and the splash finishes.
        assertFalse(next.hasExtra("google"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void storedUserGetsTheFourPagesTheServiceAndTheOnlineMark() {
        PersonInfo user = TestHost.storeUser("u1", "Анна", 3);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        // Lets the asynchronous loading and saves finish before the screen is checked.
        TestHost.idle();
        SplashActivity splash = controller.get();

        FragmentPagerAdapter pages = (FragmentPagerAdapter) ((ViewPager) splash.findViewById(R.id.navigation_viewPager)).getAdapter();
        Class<?>[] expected = {CalendarFragment.class, ForumFragment.class, MessageFragment.class, ProfileFragment.class};
        String[] titles = {"Календарь", "Беседы", "Сообщения", "Профиль"};
        TabLayout tabs = splash.findViewById(R.id.navigation_tabLayout);
        assertEquals(4, pages.getCount());
        for (int i = 0; i < 4; i++) {
            // getItem builds each page, so its class shows the fragment at that position.
            assertEquals(expected[i], pages.getItem(i).getClass());
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
        }

        Intent service = shadowOf(splash).getNextStartedService();
        assertEquals(user.getId(), service.getStringExtra("userId"));
        // storeUser adds nobody to the black list, so the service gets an empty list.
        assertEquals(new ArrayList<String>(), service.getStringArrayListExtra("blackList"));
        assertTrue(service.getBooleanExtra("notification", false));
        // The "mail" channel exists once the main screen has started.
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("mail"));

        // Pausing writes a last-seen time to the user's document; resuming clears it to null,
        // marking the user online again.
        controller.pause();
        TestHost.idle();
        assertNotNull(TestHost.document("users/u1").toObject(PersonInfo.class).getLastSeen());
        controller.resume();
        TestHost.idle();
        assertNull(TestHost.document("users/u1").toObject(PersonInfo.class).getLastSeen());
    }

    @Test
    public void messageExtraSelectsTheMessagesPage() {
        TestHost.storeUser("u1", "Анна", 3);
        Intent fromNotification = new Intent(app, SplashActivity.class).putExtra("openFragment", "message");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, fromNotification).setup().get();
        // At creation the "message" value of "openFragment" selects page 2, the messages page.
        assertEquals(2, ((ViewPager) splash.findViewById(R.id.navigation_viewPager)).getCurrentItem());

        ActivityController<SplashActivity> running = Robolectric.buildActivity(SplashActivity.class).setup();
        ViewPager pager = running.get().findViewById(R.id.navigation_viewPager);
        assertEquals(0, pager.getCurrentItem());
        // The same extra switches an already running screen from page 0 to page 2 through
        // onNewIntent.
        running.newIntent(fromNotification);
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void userWhoseIntroWasNotShownGetsTheIntro() {
        TestHost.storeUser("u1", "Анна", 3);
        new ru.lanlatix.diary.support.PreferenceStore(app).loadUser();
        // Setting the flag to false and then resetting memory still sends the user to the intro,
        // so the flag is read back from storage.
        Singleton.getInstance().setIntroShown(false);
        Singleton.getInstance().reset();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(IntroActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
