/*
 * Routes each launch by the state that PreferenceStore.loadUser puts into Singleton. With no
 * current user it shows the sign-in layout. If the intro flag is unset it goes to IntroActivity;
 * otherwise it builds the tabbed main screen. Google sign-in goes through the system account
 * chooser, whose result hands the chosen account name to UserProfileStore. The main screen creates
 * the "mail" notification channel and starts PrivateMessageService with the user id, a copy of the
 * block list and the notification setting. Only showMain sets viewPager, and the later callbacks
 * use it to tell whether the main screen is showing.
 */
package ru.lanlatix.diary;

import android.accounts.AccountManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import ru.lanlatix.diary.Activities.IntroActivity;
import ru.lanlatix.diary.Person.PersonInfo;
import ru.lanlatix.diary.Services.PrivateMessageService;
import ru.lanlatix.diary.firebase.UserProfileStore;
import ru.lanlatix.diary.fragments.CalendarFragment;
import ru.lanlatix.diary.fragments.ForumFragment;
import ru.lanlatix.diary.fragments.MessageFragment;
import ru.lanlatix.diary.fragments.ProfileFragment;
import ru.lanlatix.diary.support.PreferenceStore;

/**
 * Launcher: the sign-in screen when no user is stored, the intro once after registration, and
 * otherwise the main screen with the calendar, forum, messages and profile pages.
 */
public class SplashActivity extends AppCompatActivity {

    /**
     * Request code for the account chooser, matched in onActivityResult.
     */
    static final int CHOOSE_ACCOUNT = 1;
    /**
     * Tab titles in page order; their count also sets the adapter's page count and the off-screen
     * limit, so a new page needs a title here and a case in getItem.
     */
    static final String[] PAGE_TITLES = {"Календарь", "Беседы", "Сообщения", "Профиль"};

    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before getCurrentUser: it fills Singleton only when both a user and their data
        // are stored.
        new PreferenceStore(this).loadUser();
        PersonInfo user = Singleton.getInstance().getCurrentUser();
        if (user == null) {
            showSignIn();
        } else if (!Singleton.getInstance().getSettings(this).isIntroShown()) {
            startActivity(new Intent(this, IntroActivity.class));
            // Finished so that Back does not return to this screen.
            finish();
        } else {
            showMain(user);
        }
    }

    void showSignIn() {
        setContentView(R.layout.activity_sign_in);
        findViewById(R.id.buttonGoogle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No Google service runs here: the device's Google account stands for the sign-in.
                startActivityForResult(AccountManager.newChooseAccountIntent(null, null,
                        new String[]{"com.google"}, null, null, null, null), CHOOSE_ACCOUNT);
            }
        });
        findViewById(R.id.buttonRegister).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SplashActivity.this, WelcomeActivity.class));
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled chooser returns another result code and changes nothing.
        if (requestCode == CHOOSE_ACCOUNT && resultCode == RESULT_OK) {
            ProgressBar progressBar = findViewById(R.id.progressBar);
            progressBar.setVisibility(View.VISIBLE);
            new UserProfileStore().loadGoogleUser(data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME), this, progressBar);
        }
    }

    void showMain(PersonInfo user) {
        setContentView(R.layout.activity_main);
        viewPager = findViewById(R.id.navigation_viewPager);
        // All four pages stay alive, so the message list keeps receiving the service's updates.
        viewPager.setOffscreenPageLimit(PAGE_TITLES.length - 1);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Positions follow PAGE_TITLES; any position past 2 gives the profile page.
                switch (position) {
                    case 0:
                        return new CalendarFragment();
                    case 1:
                        return new ForumFragment();
                    case 2:
                        return new MessageFragment();
                    default:
                        return new ProfileFragment();
                }
            }

            @Override
            public int getCount() {
                return PAGE_TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return PAGE_TITLES[position];
            }
        });
        ((TabLayout) findViewById(R.id.navigation_tabLayout)).setupWithViewPager(viewPager);
        // A launch intent whose "openFragment" extra is "message" opens the messages page
        // directly.
        openRequestedPage(getIntent());

        // Notification channels exist only from API 26, so earlier versions skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel("mail", "Сообщения", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent service = new Intent(this, PrivateMessageService.class);
        service.putExtra("userId", user.getId());
        // putStringArrayListExtra needs an ArrayList, so the block list is copied; the service
        // gets the list as it is at this moment, not later changes.
        service.putStringArrayListExtra("blackList", new ArrayList<>(Singleton.getInstance().getUserData().getBlackList()));
        service.putExtra("notification", Singleton.getInstance().getSettings(this).isNotificationsEnabled());
        startService(service);
    }

    void openRequestedPage(Intent intent) {
        // Before showMain, as on the sign-in screen, viewPager is null and the request is ignored;
        // index 2 is the messages page.
        if (viewPager != null && "message".equals(intent.getStringExtra("openFragment"))) {
            viewPager.setCurrentItem(2);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getIntent still returns the first intent here, so the new one is passed in directly.
        openRequestedPage(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Online while the main screen is in front; leaving it records the time.
        if (viewPager != null) new UserProfileStore().setLastSeen(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // After log-out no user is held, and there is no one to mark.
        if (viewPager != null && Singleton.getInstance().getCurrentUser() != null) {
            new UserProfileStore().setLastSeen(false);
        }
    }
}
