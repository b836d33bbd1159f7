/*
 * Shows a cycle calendar screen where the user picks a day, reads a prediction for it, and marks
 * or unmarks a period start, with a list of recorded starts below. refreshDecorators pulls the day
 * sets from the singleton's cycle calculator and caches them in the collection fields, which
 * updateDayInfo then reads, so refreshDecorators has to run before any updateDayInfo. Each edit is
 * followed by rebuilding decorators and the history list, saving preferences and refreshing the
 * selected day's text. The history list is first filled by a background waiter that onStart
 * launches and that finishes once loaded data appears.
 */
package ru.lanlatix.diary.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.CalendarMode;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;

import ru.lanlatix.diary.R;
import ru.lanlatix.diary.Singleton;
import ru.lanlatix.diary.firebase.UserProfileStore;
import ru.lanlatix.diary.support.DateFormatter;
import ru.lanlatix.diary.support.PreferenceStore;
import ru.lanlatix.diary.decorators.BackgroundDecorator;
import ru.lanlatix.diary.decorators.DotDecorator;

public class CalendarFragment extends Fragment {

    MaterialCalendarView calendarView;
    ArrayList<Long> historyDates;
    Button periodButton;
    /**
     * Days drawn with the filled red mark; refreshDecorators builds it from the calculator plus
     * every stored period start, so it stays null until that method has run.
     */
    Collection<CalendarDay> periodDays;
    /**
     * Prediction sets read by updateDayInfo; each is replaced on every refreshDecorators call.
     */
    Collection<CalendarDay> possibleDays, highChanceDays, mediumChanceDays;
    LinearLayout historyLayout;
    /**
     * Time of the selected day, updated by the date listener and used to rebuild a CalendarDay
     * after edits; only its day matters there.
     */
    long selectedDateMillis;
    TextView expandToggle;
    /**
     * False means the next tap on the toggle switches to month view.
     */
    boolean expanded = false;
    String logTag = "diafr";

    /**
     * Removing is refused when the selected day's period is the only recorded one, so at least one
     * mark always stays. After the change, decorators are rebuilt before history and the day info
     * because updateDayInfo reads the freshly rebuilt periodDays.
     */
    private void togglePeriodDay() {
        Log.d(logTag, "selected date " + calendarView.getSelectedDate());
        // Membership is checked against the set from the last refreshDecorators, so a day counts
        // as marked if the calculator or the stored periods contain it.
        if (periodDays.contains(calendarView.getSelectedDate())) {
            if (Singleton.getInstance().getCycleCalculator().getHistory().size() > 1) {
                Singleton.getInstance().getCycleCalculator().removePeriod(calendarView.getSelectedDate().getDate().getTime());
                Snackbar.make(periodButton, "Событие удалено", Snackbar.LENGTH_SHORT).show();
            } else
                Snackbar.make(periodButton, "Невозможно удалить единственную отметку на календаре", Snackbar.LENGTH_LONG).show();
        } else {
            Singleton.getInstance().getCycleCalculator().addPeriod(calendarView.getSelectedDate().getDate().getTime());
            Snackbar.make(periodButton, "Событие добавлено", Snackbar.LENGTH_SHORT).show();
        }
        refreshDecorators();
        reloadHistory();
        new PreferenceStore(getActivity()).saveUserData();
        // The date listener keeps selectedDateMillis on the selected day, so this refreshes the
        // label and prediction for that same day.
        updateDayInfo(new CalendarDay(new Date(selectedDateMillis)));

    }

    private void updateDayInfo(CalendarDay date) {
        if (periodDays.contains(date)) {
            periodButton.setText("Убрать отмеченные месячные");
        } else {
            periodButton.setText("В этот день месячные");
        }

        // Views are looked up through the activity on each call, so the fragment has to be
        // attached.
        TextView dateLabel = getActivity().findViewById(R.id.textViewDate);
        dateLabel.setText(new DateFormatter().formatDayLabel(date));

        TextView predictionTextView = getActivity().findViewById(R.id.textViewPrediction);
        String prediction;
        // The checks run in a fixed order and the first match wins: high chance beats medium, both
        // beat a marked period, and "possible period" shows only when none of those apply; any
        // other day reads as low chance.
        if (highChanceDays.contains(date)) {
            prediction = "Высокий шанс забеременеть";
        } else if (mediumChanceDays.contains(date)) {
            prediction = "Средний шанс забеременеть";
        } else if (periodDays.contains(date)) {
            prediction = "Вы указали, что в этот день были месячные";
        } else if (possibleDays.contains(date)) {
            prediction = "В этот день возможны месячные";
        } else {
            prediction = "Низкий шанс забеременеть";
        }
        predictionTextView.setText(prediction);
    }

    /**
     * The flag and the label change together, so the label always names the action the next tap
     * performs.
     */
    private void toggleCalendarMode() {
        MaterialCalendarView.StateBuilder stateBuilder;
        if (expanded) {
            stateBuilder = calendarView.state().edit();
            stateBuilder.setCalendarDisplayMode(CalendarMode.WEEKS);
            stateBuilder.commit();
            expanded = false;
            expandToggle.setText("Раскрыть");
        } else {
            stateBuilder = calendarView.state().edit();
            stateBuilder.setCalendarDisplayMode(CalendarMode.MONTHS);
            stateBuilder.commit();
            expanded = true;
            expandToggle.setText("Скрыть");
        }
    }

    /**
     * Builds one history row for a period start and appends it to historyLayout; historyDates must
     * already hold the full list because its size decides whether the delete icon works.
     */
    void addHistoryItem(final long startDate) {
        View historyItem = View.inflate(getActivity(), R.layout.history_item, null);
        TextView dateTextView = historyItem.findViewById(R.id.textViewHistoryItemBottom);
        ImageView deleteImg = historyItem.findViewById(R.id.imageViewDeleteHistory);
        // the last remaining entry cannot be deleted
        if (historyDates.size() < 2)
            deleteImg.setVisibility(View.INVISIBLE);
        else {
            deleteImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Deletion is saved both to local preferences and to the user profile store;
                    // updateDayInfo runs after refreshDecorators because it reads the sets rebuilt
                    // there.
                    Singleton.getInstance().getCycleCalculator().removePeriod(startDate);
                    new PreferenceStore(getActivity()).saveUserData();
                    new UserProfileStore().saveCurrentUser();
                    reloadHistory();
                    refreshDecorators();
                    updateDayInfo(new CalendarDay(new Date(selectedDateMillis)));
                    Snackbar.make(
                            historyLayout, "Событие удалено", Snackbar.LENGTH_SHORT
                    ).show();

                }
            });
        }
        // The sign is dropped before formatting, as refreshDecorators also does for stored
        // periods, so -1000 and 1000 show the same date.
        long absStartDate = Math.abs(startDate);
        Log.d("hist", "history date " + absStartDate);
        // Long date style from the device locale, applied to the millisecond value.
        String date = DateFormat.getDateInstance(DateFormat.LONG).format(absStartDate);
        dateTextView.setText(date);
        historyLayout.addView(historyItem);
    }

    /**
     * Rebuilds every cached day set and all calendar decorators from the calculator, then shows
     * the cycle and period lengths.
     */
    void refreshDecorators() {
        Collection<CalendarDay> markedDay = new HashSet<>();

        // Today's day gets the black dot decorator.
        markedDay.add(new CalendarDay(Calendar.getInstance()));

        // The calculator's result is read by position: 0 possible period days, 1 period days, 2
        // high chance, 3 medium chance, so it must hold at least four collections.
        ArrayList<Collection<CalendarDay>> calendarInfo = new ArrayList<>(Singleton.getInstance().getCycleCalculator().getCalendarInfo());

        possibleDays = calendarInfo.get(0);
        periodDays = calendarInfo.get(1);
        highChanceDays = calendarInfo.get(2);
        mediumChanceDays = calendarInfo.get(3);

        // Each stored period start is added to periodDays after taking the absolute value of its
        // milliseconds.
        for (Long date : Singleton.getInstance().getUserData().getPeriods()) {
            periodDays.add(new CalendarDay(new Date(Math.abs(date))));
        }

        // Old decorators are removed first so repeated calls do not stack them.
        calendarView.removeDecorators();
        BackgroundDecorator possibleDecorator = new BackgroundDecorator(
                getActivity(), possibleDays, getActivity().getDrawable(R.drawable.circle_red_border), false
        );

        BackgroundDecorator highChanceDecorator = new BackgroundDecorator(
                getActivity(), highChanceDays, getActivity().getDrawable(R.drawable.circle_blue_border_fat), false
        );

        BackgroundDecorator mediumChanceDecorator = new BackgroundDecorator(
                getActivity(), mediumChanceDays, getActivity().getDrawable(R.drawable.circle_blue_border_slim), false
        );

        DotDecorator todayDecorator = new DotDecorator(getActivity(), markedDay, Color.BLACK);

        BackgroundDecorator periodDecorator = new BackgroundDecorator(
                getActivity(), periodDays, getActivity().getDrawable(R.drawable.circle_red), true
        );

        calendarView.addDecorators(todayDecorator, possibleDecorator, highChanceDecorator, mediumChanceDecorator, periodDecorator);

        TextView textViewCycleLong = getActivity().findViewById(R.id.textViewCycleLong);
        // The numbers are turned into text by concatenation with an empty string.
        textViewCycleLong.setText(Singleton.getInstance().getCycleCalculator().getCycleLength() + "");

        TextView textViewPeriodLong = getActivity().findViewById(R.id.textViewPeriodLong);
        textViewPeriodLong.setText(Singleton.getInstance().getCycleCalculator().getPeriodLength() + "");


    }

    /**
     * historyDates is replaced with a copy of the calculator's history before any row is built,
     * because addHistoryItem reads its size.
     */
    public void reloadHistory() {
        historyLayout.removeAllViews();
        historyDates = new ArrayList<>(Singleton.getInstance().getCycleCalculator().getHistory());
        for (Long date : historyDates) {
            addHistoryItem(date);
        }
    }

    /**
     * Two-step guide over the calendar and then the period button; the library ties the sequence
     * to the given id string.
     */
    void showTutorial() {
        ShowcaseConfig singleConfig = new ShowcaseConfig();
        singleConfig.setDelay(300L);
        singleConfig.setShapePadding(-100);
        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(getActivity(), "4");
        sequence.setConfig(singleConfig);

        sequence.addSequenceItem(calendarView,
                "Нажимаем на дату, чтобы обозначить день менструации",
                "Ясно"
        );
        sequence.addSequenceItem(
                periodButton,
                "Для подтверждения, нажимаем сюда",
                "Понятно"
        );
        sequence.start();
    }

    /**
     * All views are found through getActivity(), so wiring happens here, after the activity
     * exists.
     */
    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);

        periodButton = getActivity().findViewById(R.id.buttonPeriod);

        historyLayout = getActivity().findViewById(R.id.HistoryContentLayout);

        calendarView = getActivity().findViewById(R.id.calendarView);
        calendarView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(
                    MaterialCalendarView widget,
                    CalendarDay date,
                    boolean selected) {
                selectedDateMillis = date.getDate().getTime();
                Log.d(logTag, "chosen date " + date.toString());

                updateDayInfo(date);
            }
        });
        // Selects today and sets selectedDateMillis directly to the current time, so edits work
        // before the user taps any day.
        Calendar calendar = Calendar.getInstance();
        calendarView.setSelectedDate(calendar);
        selectedDateMillis = calendar.getTimeInMillis();

        periodButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePeriodDay();
            }
        });

        // Must come before updateDayInfo, which reads the sets built here; new CalendarDay() is
        // today.
        refreshDecorators();

        updateDayInfo(new CalendarDay());

        expandToggle = getActivity().findViewById(R.id.textViewExpand);

        expandToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleCalendarMode();
            }
        });

        // Opens a store page with the market: scheme first and falls back to the web address when
        // no app can handle that scheme.
        getActivity().findViewById(R.id.tikTokAd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "org.example.tiktokhouse")));
                } catch (
                        ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "org.example.tiktokhouse")));
                }

            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_diary, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The thread-pool executor lets this polling task run alongside other AsyncTasks instead
        // of queuing on the default serial executor.
        new DataReadyWaiter().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // Polls in the background until the singleton's data is available, then fills the history.
    class DataReadyWaiter extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            // Checks every 100 ms with no time limit; an interrupt is printed and the loop keeps
            // waiting.
            while (Singleton.getInstance().getLoadedData() == null) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // The screen may have gone while waiting; the next start waits again.
            if (getActivity() == null) return;

            // History is drawn before the tutorial starts.
            reloadHistory();
            showTutorial();
        }
    }
}
