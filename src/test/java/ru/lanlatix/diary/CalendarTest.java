/*
 * Robolectric tests of the main calendar screen, driven through SplashActivity as a user would
 * drive it. Each test stores a user with chosen period starts, builds the activity, then taps day
 * cells, the period button, history rows, the week/month toggle and the store link. Helpers walk
 * the view tree to find cells and texts, page the calendar before tapping, and run the paused main
 * looper for snackbars and delayed hints. Results are checked on screen, in the in-memory user
 * data, in the stored document and, after a reload, in local preferences.
 */
package ru.lanlatix.diary;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.text.DateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import ru.lanlatix.diary.Person.UserData;
import ru.lanlatix.diary.support.DateFormatter;
import ru.lanlatix.diary.support.PreferenceStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {
    /**
     * Expected texts of the prediction line and the period button: the three pregnancy-chance
     * levels, the lines for a marked and a possible period day, and the button's mark and unmark
     * labels.
     */
    static final String LOW = "Низкий шанс забеременеть", MEDIUM = "Средний шанс забеременеть",
            HIGH = "Высокий шанс забеременеть", MARKED = "Вы указали, что в этот день были месячные",
            POSSIBLE = "В этот день возможны месячные", MARK = "В этот день месячные", UNMARK = "Убрать отмеченные месячные";
    /**
     * Application context from TestHost.start(), used to build each PreferenceStore.
     */
    Context app;
    /**
     * Activity under test; start() sets it and the tutorial test replaces it.
     */
    SplashActivity main;

    @Before
    public void setUp() throws Exception {
        app = TestHost.start();
        // DataReadyWaiter polls on a pool thread: run it inline; its result still comes through the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Keeps the current time of day and moves by whole days; negative values go back, so day(-3)
     * is three days ago.
     */
    static Calendar day(int fromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, fromToday);
        return c;
    }

    /** The main screen of a user with no lengths of her own, whose periods started these days ago. */
    void start(int... startsDaysAgo) {
        // The user is loaded into the singleton so her data can be edited, saved back through
        // PreferenceStore, and the singleton reset, leaving the built activity to start from the
        // stored state.
        TestHost.storeUser("u1", "Анна", 0);
        new PreferenceStore(app).loadUser();
        UserData data = Singleton.getInstance().getUserData();
        // With starts 3 and 33 days ago, CycleCalculator derives a cycle of 30 and falls back to a
        // period length of 5.
        data.setDurations(0, 0);
        data.getPeriods().clear();
        // Each start goes through addPeriod, the same path the app uses, rather than raw millis
        // written into the list.
        for (int d : startsDaysAgo) new CycleCalculator(data).addPeriod(day(-d).getTimeInMillis());
        new PreferenceStore(app).saveUserData();
        Singleton.getInstance().reset();
        main = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestHost.idle();
    }

    /**
     * Depth first, parent before children, collecting every view under v into out; a view that is
     * not a ViewGroup adds only itself.
     */
    static List<View> views(View v, List<View> out) {
        out.add(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    /**
     * Returns the first TextView whose whole text matches, or null, so tests can assert that a
     * hint is absent.
     */
    TextView withText(String text) {
        for (View v : views(main.getWindow().getDecorView(), new ArrayList<>()))
            if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return (TextView) v;
        return null;
    }

    String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Taps the day's cell, as the user does, after paging the calendar to it; answers the cell. */
    View select(int fromToday) {
        MaterialCalendarView calendar = main.findViewById(R.id.calendarView);
        CalendarDay day = CalendarDay.from(day(fromToday));
        // Paging first makes the pager create the month or week holding the day; idling lets it
        // build those cells before the search.
        calendar.setCurrentDate(day);
        TestHost.idle();
        for (View v : views(calendar, new ArrayList<>()))
            if (v.getClass().getSimpleName().equals("DayView") && day.equals(ReflectionHelpers.callInstanceMethod(v, "getDate"))) {
                v.performClick();
                TestHost.idle();
                return v;
            }
        throw new AssertionError("no cell for " + day);
    }

    void assertDay(int fromToday, String line, String button) {
        // The label must match DateFormatter's formatting of the same day, so the check does not
        // depend on the locale.
        assertEquals(new DateFormatter().formatDayLabel(CalendarDay.from(day(fromToday))), text(R.id.textViewDate));
        assertEquals(line, text(R.id.textViewPrediction));
        assertEquals(button, text(R.id.buttonPeriod));
    }

    void pressButton(String snackbar) {
        // Waiting until no snackbar shows keeps an earlier message from satisfying the check for
        // this one.
        TestHost.waitForNoSnackbar();
        main.findViewById(R.id.buttonPeriod).performClick();
        assertSnackbar(snackbar);
    }

    /** A snackbar that replaces another shows once the other's exit animation is over. */
    void assertSnackbar(String snackbar) {
        int id = com.google.android.material.R.id.snackbar_text;
        // Polls until the snackbar view exists with the expected text, then asserts again so a
        // mismatch is reported with both texts.
        TestHost.waitFor(() -> main.findViewById(id) != null && snackbar.equals(text(id)));
        assertEquals(snackbar, text(id));
    }

    /** The history rows: their dates, newest first, and whether each has its delete button. */
    void assertHistory(boolean deletable, int... startsDaysAgo) {
        LinearLayout history = main.findViewById(R.id.HistoryContentLayout);
        assertEquals(startsDaysAgo.length, history.getChildCount());
        for (int i = 0; i < startsDaysAgo.length; i++) {
            View row = history.getChildAt(i);
            // Each row's bottom line is its start date in the default locale's LONG form; rows are
            // compared in order, newest first.
            assertEquals(DateFormat.getDateInstance(DateFormat.LONG).format(day(-startsDaysAgo[i]).getTime()),
                    ((TextView) row.findViewById(R.id.textViewHistoryItemBottom)).getText().toString());
            // When deletion is not allowed, the delete button is INVISIBLE, keeping its space, not
            // GONE.
            assertEquals(deletable ? View.VISIBLE : View.INVISIBLE, row.findViewById(R.id.imageViewDeleteHistory).getVisibility());
        }
    }

    void assertDecorated(View cell, int drawable) {
        // customBackground is a private field of the cell; drawables loaded from the same resource
        // share a ConstantState, so the constant states are compared rather than the drawable
        // objects.
        Drawable background = ReflectionHelpers.getField(cell, "customBackground");
        assertEquals(main.getDrawable(drawable).getConstantState(), background.getConstantState());
    }

    void idleFor(long ms) {
        // Advances the paused main looper's clock by ms, running every task that falls due within
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void calendarShowsTheDaysAndMarksUnmarksAndDeletesPeriods() {
        start(3, 33);
        // today is day 4 of the last period; cycle 30 from the history, so ovulation in 13 days
        assertDay(0, MARKED, UNMARK);
        assertEquals("30", text(R.id.textViewCycleLong));
        assertEquals("5", text(R.id.textViewPeriodLong));
        assertHistory(true, 3, 33);
        // Today's cell lies inside the marked period and has the filled red circle.
        assertDecorated(select(0), R.drawable.circle_red);
        select(5);
        assertDay(5, LOW, MARK);
        select(8);
        assertDay(8, MEDIUM, MARK);
        // Ovulation on day 13 makes days 12 to 14 high chance, drawn with the fat blue border;
        // days 8 to 11 are medium and day 5 is low.
        assertDecorated(select(12), R.drawable.circle_blue_border_fat);
        assertDay(12, HIGH, MARK);
        // The next period is predicted 30 days after the start 3 days ago, on days 27 to 31, drawn
        // with a red border.
        assertDecorated(select(27), R.drawable.circle_red_border);
        assertDay(27, POSSIBLE, MARK);

        // Marking day 29 adds a start there; gaps of 32 and 30 days average to the 31 shown, and
        // the new start heads the history as -29.
        select(29);
        pressButton("Событие добавлено");
        assertDay(29, MARKED, UNMARK);
        assertEquals("31", text(R.id.textViewCycleLong));
        assertHistory(true, -29, 3, 33);

        // unmarked by its third day
        select(31);
        pressButton("Событие удалено");
        assertDay(31, POSSIBLE, MARK);
        // Unmarking day 31 removes that whole period, so only the 30-day gap is left.
        assertEquals("30", text(R.id.textViewCycleLong));
        assertHistory(true, 3, 33);

        // the selected day's line follows a deleted history row
        select(0);
        assertDay(0, MARKED, UNMARK);
        // Five seconds let the unmark snackbar time out, so the one checked next is fresh.
        idleFor(5000);
        assertNull(main.findViewById(com.google.android.material.R.id.snackbar_text));
        LinearLayout history = main.findViewById(R.id.HistoryContentLayout);
        // Row 0 is the newest start, 3 days ago.
        history.getChildAt(0).findViewById(R.id.imageViewDeleteHistory).performClick();
        assertSnackbar("Событие удалено");
        assertHistory(false, 33);
        // With one start left there is no gap, so the cycle falls back to 28, and the lone row
        // loses its delete button.
        assertEquals("28", text(R.id.textViewCycleLong));
        // Today is 33 days after that start; with a 28-day cycle the predicted periods fall on
        // days -5 to -1 and 23 to 27, and ovulation falls on day 9, so today is low chance.
        assertDay(0, LOW, MARK);
        List<Long> periods = Singleton.getInstance().getUserData().getPeriods();
        // The remaining starts must also be written to the user's remote document data/u1.
        assertEquals(periods, TestHost.document("data/u1").toObject(UserData.class).getPeriods());
        // the only period left stays
        select(-31);
        // Day -31 is the second day of the start 33 days ago; the button refuses and the mark
        // stays.
        pressButton("Невозможно удалить единственную отметку на календаре");
        assertDay(-31, MARKED, UNMARK);
        assertHistory(false, 33);

        // Resetting the singleton and loading again shows that the deletion also reached local
        // preferences.
        Singleton.getInstance().reset();
        new PreferenceStore(app).loadUser();
        assertEquals(periods, Singleton.getInstance().getUserData().getPeriods());
    }

    @Test
    public void tutorialShowsItsTwoHintsAfterTheDelayOnlyOnTheFirstStart() {
        start(3);
        // The two tutorial hint texts; each is dismissed by its own button.
        String first = "Нажимаем на дату, чтобы обозначить день менструации", second = "Для подтверждения, нажимаем сюда";
        assertNull(withText(first));
        // The first hint is scheduled, not shown at once; 300 ms is enough for it to appear.
        idleFor(300);
        assertNotNull(withText(first));
        withText("Ясно").performClick();
        assertNull(withText(first));
        // Dismissing the first hint starts the same delay for the second.
        idleFor(300);
        assertNotNull(withText(second));
        withText("Понятно").performClick();
        idleFor(1000);
        assertNull(withText(second));

        // On a second start the tutorial is already done, so no hint appears even after a second.
        main = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idleFor(1000);
        assertNull(withText(first));

        // a screen left before the wait ends draws nothing
        List<Runnable> waiting = new ArrayList<>();
        // Tasks are collected instead of run, so their results come only after the activity is
        // destroyed; the test passes if nothing throws.
        ShadowPausedAsyncTask.overrideExecutor(waiting::add);
        Robolectric.buildActivity(SplashActivity.class).setup().pause().stop().destroy();
        waiting.forEach(Runnable::run);
        TestHost.idle();
    }

    /** An app that opens VIEW links of this scheme. */
    static void handles(ShadowPackageManager pm, String pkg, String scheme) {
        // Registers a stand-alone activity that the package manager resolves for ACTION_VIEW
        // intents with this scheme.
        ComponentName app = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        pm.addIntentFilterForActivity(app, filter);
    }

    @Test
    public void toggleSwitchesWeekAndMonthAndStoreLinkOpensTheMarketElseTheWeb() throws Exception {
        start(3);
        TextView toggle = main.findViewById(R.id.textViewExpand);
        toggle.performClick();
        TestHost.idle();
        assertEquals("Скрыть", toggle.getText().toString());
        // Expanded, the tapped cell sits in a MonthView; collapsed, it sits in a WeekView.
        assertEquals("MonthView", select(20).getParent().getClass().getSimpleName());
        toggle.performClick();
        TestHost.idle();
        assertEquals("Раскрыть", toggle.getText().toString());
        assertEquals("WeekView", select(20).getParent().getClass().getSimpleName());

        // With checkActivities on, starting an activity that nothing resolves throws, as it does
        // on a device, so the link's fallback is exercised.
        shadowOf(main.getApplication()).checkActivities(true);
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // With only an https handler, the link falls back to the web address and exactly one
        // activity is started.
        handles(pm, "org.example.browser", "https");
        main.findViewById(R.id.tikTokAd).performClick();
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=org.example.tiktokhouse"), shadowOf(main).getNextStartedActivity().getData());
        assertNull(shadowOf(main).getNextStartedActivity());
        // Once a market handler exists, the link opens the market URI directly.
        handles(pm, "org.example.store", "market");
        main.findViewById(R.id.tikTokAd).performClick();
        assertEquals(Uri.parse("market://details?id=org.example.tiktokhouse"), shadowOf(main).getNextStartedActivity().getData());
    }
}
