/*
 * Walks the app's registration paths under Robolectric, from the first screen to the main screen:
 * registration without an account, the checks on the first step, the Google account chooser for
 * known and unknown accounts, and logging out. The static helpers chain the screens: next takes
 * the activity a screen just started and builds it, pickDate and register fill the two
 * registration steps, and chooseAccount answers the account chooser. After a flow, most checks
 * call Singleton reset and then PreferenceStore.loadUser, so the values come back from storage
 * rather than from memory, and Firestore documents are read through TestHost.document.
 */
package ru.lanlatix.diary;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.firestore.FirebaseFirestore;
import com.shawnlin.numberpicker.NumberPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import ru.lanlatix.diary.Activities.IntroActivity;
import ru.lanlatix.diary.Person.PersonInfo;
import ru.lanlatix.diary.Person.UserData;
import ru.lanlatix.diary.Services.PrivateMessageService;
import ru.lanlatix.diary.firebase.UserProfileStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    /**
     * Application context from TestHost.start, used to build PreferenceStore and to read the
     * "diary" shared preferences.
     */
    Context app;

    @Before
    public void setUp() throws Exception {
        // Each test starts with Firestore persistence cleared, the Singleton reset and the
        // manifest's providers set up, so one test's user never leaks into the next.
        app = TestHost.start();
    }

    /**
     * Asserts that from started an activity of class expected, then builds that activity from the
     * same intent and runs it through setup; if nothing was started the intent is null and the
     * call throws.
     */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        // getNextStartedActivity removes the intent from the shadow's queue, so a later call sees
        // the following start, not this one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Picks the day in WelcomeActivity's date dialog and presses OK. */
    static void pickDate(WelcomeActivity welcome, Calendar day) {
        welcome.findViewById(R.id.textViewDate).performClick();
        // The click on the date text opens the dialog, so the latest dialog is the one to fill.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based, as the dialog's month argument is, so the month passes
        // through unchanged.
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // Runs the queued main-looper work so the date listener's effects are in place before the
        // caller checks them.
        TestHost.idle();
    }

    /**
     * Gives local midnight a number of days back, e.g. daysAgo(3) on the 10th gives the 7th at
     * 00:00:00.000, matching to the millisecond the period start that the date picker saves.
     */
    static Calendar daysAgo(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -days);
        // This set overload clears hour, minute and second but not milliseconds, hence the next
        // line.
        day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    /** Fills the first step, picks period and cycle indexes and leaves Welcome2Activity. */
    static Welcome2Activity register(WelcomeActivity welcome, String name, Calendar day, int period, int cycle) {
        ((EditText) welcome.findViewById(R.id.editTextName)).setText(name);
        // The date is picked before Next, because without one Next only shows a hint and starts
        // nothing.
        pickDate(welcome, day);
        welcome.findViewById(R.id.textViewNext).performClick();
        Welcome2Activity second = next(welcome, Welcome2Activity.class);
        ((NumberPicker) second.findViewById(R.id.numberPickerPeriod)).setValue(period);
        ((NumberPicker) second.findViewById(R.id.numberPickerCicle)).setValue(cycle);
        // Next on the second step saves the user and finishes the screen; idle lets the saves
        // finish before the caller reads them back.
        second.findViewById(R.id.textViewNext).performClick();
        TestHost.idle();
        return second;
    }

    @Test
    public void registrationWithoutAccountSavesTheUserAndEndsOnTheMainScreenAfterTheIntro() {
        // With no stored user the splash shows the sign-in buttons.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.buttonRegister).performClick();
        WelcomeActivity welcome = next(splash, WelcomeActivity.class);
        welcome.findViewById(R.id.textView5).performClick();
        // Clicking textView5 selects it and leaves textView6 unselected.
        assertTrue(welcome.findViewById(R.id.textView5).isSelected());
        assertFalse(welcome.findViewById(R.id.textView6).isSelected());

        // Three days back at midnight, so the saved period start can be compared exactly.
        Calendar day = daysAgo(3);
        // Index 1 of the period picker is 4 days; index 10 of the cycle picker is 28 days.
        Welcome2Activity second = register(welcome, "Анна", day, 1, 10);
        // The second step finishes itself once Next is pressed.
        assertTrue(second.isFinishing());

        // Dropping the in-memory user makes the checks below read what was written to local
        // storage.
        Singleton.getInstance().reset();
        new ru.lanlatix.diary.support.PreferenceStore(app).loadUser();
        PersonInfo user = Singleton.getInstance().getCurrentUser();
        UserData data = Singleton.getInstance().getUserData();
        assertEquals("Анна", user.getName());
        assertFalse(user.isGoogleAccount());
        assertEquals(day.getTimeInMillis(), (long) data.getPeriods().get(0));
        assertEquals(4, data.getPeriodLength());
        assertEquals(28, data.getCycleLength());
        // The profile is written to Firestore under the user's id, but for a user without an
        // account no data document is written.
        assertEquals("Анна", TestHost.document("users/" + user.getId()).toObject(PersonInfo.class).getName());
        assertFalse(TestHost.document("data/" + user.getId()).exists());

        // After registration the second step opens the intro.
        IntroActivity intro = next(second, IntroActivity.class);
        ViewPager pager = intro.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        // The intro has three pages; two Next clicks move from index 0 to index 2, the last page,
        // where Done shows.
        for (int i = 0; i < 2; i++) {
            intro.findViewById(R.id.next).performClick();
        }
        assertEquals(2, pager.getCurrentItem());
        View done = intro.findViewById(R.id.done);
        assertEquals(View.VISIBLE, done.getVisibility());
        done.performClick();
        assertTrue(intro.isFinishing());

        // Reset before building the main screen, so it has to load the user from storage itself.
        Singleton.getInstance().reset();
        SplashActivity main = next(intro, SplashActivity.class);
        assertNotNull(main.findViewById(R.id.navigation_viewPager));
        // A fresh launch with the stored user opens the main screen directly and starts no other
        // activity, so the intro is not shown twice.
        Singleton.getInstance().reset();
        SplashActivity newStart = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNotNull(newStart.findViewById(R.id.navigation_viewPager));
        assertNull(shadowOf(newStart).getNextStartedActivity());
    }

    @Test
    public void shortNameOrNoDateKeepsTheFirstStepAndUnknownLengthsAreSavedAsZero() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        EditText name = welcome.findViewById(R.id.editTextName);
        TextView hint = welcome.findViewById(R.id.textView3);
        View nextButton = welcome.findViewById(R.id.textViewNext);

        // Seven characters but only two letters; the hint still calls the name too short.
        name.setText("  Ан   ");
        assertEquals("Слишком короткое имя", hint.getText().toString());
        pickDate(welcome, daysAgo(1));
        // Picking a date leaves the name hint as it was.
        assertEquals("Слишком короткое имя", hint.getText().toString());
        nextButton.performClick();
        assertNull(shadowOf(welcome).getNextStartedActivity());
        // Next stays dimmed to 0.4 alpha while the step is incomplete.
        assertEquals(0.4f, nextButton.getAlpha(), 0.01);

        welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        hint = welcome.findViewById(R.id.textView3);
        ((EditText) welcome.findViewById(R.id.editTextName)).setText("Ян   Ли");
        // Spaces inside a name are accepted: the hint is empty.
        assertEquals("", hint.getText().toString());
        welcome.findViewById(R.id.textViewNext).performClick();
        assertNull(shadowOf(welcome).getNextStartedActivity());
        // Next with no date shows the date hint and stays on this screen.
        assertEquals("Укажите дату последних месячных", hint.getText().toString());
        pickDate(welcome, daysAgo(2));
        assertEquals("", hint.getText().toString());

        // The pickers' defaults are "Не знаю" and "Не помню".
        Welcome2Activity second = register(welcome, "Ян   Ли", daysAgo(2), 4, 12);
        Singleton.getInstance().reset();
        new ru.lanlatix.diary.support.PreferenceStore(app).loadUser();
        assertEquals(0, Singleton.getInstance().getUserData().getPeriodLength());
        assertEquals(0, Singleton.getInstance().getUserData().getCycleLength());
        // The name is stored as typed, inner spaces kept.
        assertEquals("Ян   Ли", Singleton.getInstance().getCurrentUser().getName());
    }

    /** Picks the account in the chooser; null cancels it. */
    static SplashActivity chooseAccount(String account) {
        // A new splash with no user held shows the Google button.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.buttonGoogle).performClick();
        Intent chooser = shadowOf(splash).getNextStartedActivity();
        // Answers the chooser as it would answer: RESULT_CANCELED with no data for null, otherwise
        // RESULT_OK with the account name under KEY_ACCOUNT_NAME.
        shadowOf(splash).receiveResult(chooser, account == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                account == null ? null : new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account));
        // Lets the Firestore lookup of the account finish before the caller checks where the
        // splash went.
        TestHost.idle();
        return splash;
    }

    @Test
    public void knownGoogleAccountIsLoadedWithItsDataAndOpensTheMainScreenAndCancelKeepsSignIn() {
        SplashActivity cancelled = chooseAccount(null);
        // Cancelling starts nothing and leaves the sign-in screen open.
        assertNull(shadowOf(cancelled).getNextStartedActivity());
        assertFalse(cancelled.isFinishing());

        PersonInfo known = new PersonInfo();
        known.setId("anna@gmail.com");
        known.setName("Анна");
        known.setGoogleAccount(true);
        UserData data = new UserData();
        data.setDurations(5, 30);
        data.getBlackList().add("u9");
        FirebaseFirestore.getInstance().collection("users").document("anna@gmail.com").set(known);   // no data yet: not taken
        TestHost.idle();
        // With only the profile document present, choosing the account starts no activity.
        assertNull(shadowOf(chooseAccount("anna@gmail.com")).getNextStartedActivity());
        // Writes both the profile and the data documents, which the next sign-in needs.
        new UserProfileStore().saveUser(known, data);
        TestHost.idle();

        SplashActivity splash = chooseAccount("anna@gmail.com");
        // The splash finishes and reopens itself as the main screen with the user and data loaded.
        assertTrue(splash.isFinishing());
        SplashActivity main = next(splash, SplashActivity.class);
        assertNotNull(main.findViewById(R.id.navigation_viewPager));
        assertEquals("Анна", Singleton.getInstance().getCurrentUser().getName());
        assertEquals(30, Singleton.getInstance().getUserData().getCycleLength());
        // The loaded black list is passed to the started service under "blackList".
        assertTrue(shadowOf(main).getNextStartedService().getStringArrayListExtra("blackList").contains("u9"));
    }

    @Test
    public void unknownGoogleAccountRegistersAsGoogleAccountUnderItsId() {
        SplashActivity splash = chooseAccount("new@gmail.com");
        // peek leaves the intent queued, so next can still take it.
        Intent toWelcome = shadowOf(splash).peekNextStartedActivity();
        assertEquals("new@gmail.com", toWelcome.getStringExtra("id"));
        assertTrue(toWelcome.hasExtra("google"));
        WelcomeActivity welcome = next(splash, WelcomeActivity.class);

        // Period index 2 gives 5 days, one more than index 1's 4.
        register(welcome, "Мария", daysAgo(5), 2, 12);
        PersonInfo user = TestHost.document("users/new@gmail.com").toObject(PersonInfo.class);
        assertEquals("Мария", user.getName());
        assertTrue(user.isGoogleAccount());
        // Unlike the account-less case, a Google account also gets a data document.
        assertEquals(5, TestHost.document("data/new@gmail.com").toObject(UserData.class).getPeriodLength());
    }

    @Test
    public void logOutFromTheProfileClearsTheUserStopsTheServiceAndShowsSignIn() {
        // A stored user whose period began three days ago, so the main screen opens.
        TestHost.storeUser("u1", "Анна", 3);
        SplashActivity main = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestHost.idle();
        ((ViewPager) main.findViewById(R.id.navigation_viewPager)).setCurrentItem(3);
        main.findViewById(R.id.imageViewExit).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // button2 in the confirmation dialog performs the logout.
        dialog.findViewById(R.id.button2).performClick();
        TestHost.idle();

        assertNull(Singleton.getInstance().getCurrentUser());
        // The "user" entry in the "diary" preferences is removed, so the next start shows sign-in.
        assertNull(app.getSharedPreferences("diary", Context.MODE_PRIVATE).getString("user", null));
        assertTrue(main.isFinishing());
        // PrivateMessageService is stopped along with the logout.
        assertEquals(PrivateMessageService.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
        assertNotNull(next(main, SplashActivity.class).findViewById(R.id.buttonGoogle));
    }
}
