package ru.lanlatix.diary;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import ru.lanlatix.diary.Person.UserData;

/**
 * Period and fertility days from the recorded period starts of a UserData. Ovulation is taken
 * 14 days before each following start, recorded or predicted.
 */
public class CycleCalculator {

    private final UserData data;

    public CycleCalculator(UserData data) {
        this.data = data;
    }

    /** The day of ms moved by days, at local midnight. */
    private static Calendar day(long ms, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(ms);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar;
    }

    /**
     * Adds the days start+from through start+to, both ends included; nothing when from > to.
     */
    private static void addDays(Collection<CalendarDay> days, long start, int from, int to) {
        for (int i = from; i <= to; i++) {
            days.add(CalendarDay.from(day(start, i)));
        }
    }

    public int getPeriodLength() {
        // Zero or a negative stored length means unknown, and five days is used.
        return data.getPeriodLength() > 0 ? data.getPeriodLength() : 5;
    }

    /** The user's cycle length, else the mean gap between recorded starts, else 28. */
    public int getCycleLength() {
        if (data.getCycleLength() > 0) {
            return data.getCycleLength();
        }
        List<Long> history = getHistory();
        if (history.size() < 2) {
            return 28;
        }
        // Mean gap is the total span over the gaps: starts on days 0, 27 and 56 give 56 / 2 = 28.
        // Rounding absorbs an hour gained or lost to a clock change between midnights.
        double days = (history.get(0) - history.get(history.size() - 1)) / 86400000.0;
        return (int) Math.round(days / (history.size() - 1));
    }

    /** The recorded period starts, newest first. */
    public List<Long> getHistory() {
        List<Long> history = new ArrayList<>(data.getPeriods());
        // Newest first: index 0 is the latest start, which removePeriod and getCalendarInfo rely
        // on.
        Collections.sort(history, Collections.<Long>reverseOrder());
        return history;
    }

    public void addPeriod(long ms) {
        // Kept as local midnight so that a day compares equal to the same day picked again.
        data.getPeriods().add(day(ms, 0).getTimeInMillis());
    }

    /** Removes the latest recorded period whose days hold the day of ms. */
    public void removePeriod(long ms) {
        long target = day(ms, 0).getTimeInMillis();
        for (Long start : getHistory()) {
            // A period covers start through start + length - 1.
            if (start <= target && target < day(start, getPeriodLength()).getTimeInMillis()) {
                // start is a Long, so this removes by value, not by index.
                data.getPeriods().remove(start);
                return;
            }
        }
    }

    /**
     * Four day sets, in this order: possible (predicted periods of the next six cycles), period
     * (the days of each recorded period), high chance (ovulation day ±1) and medium chance (the
     * four days before those).
     */
    public List<Collection<CalendarDay>> getCalendarInfo() {
        Collection<CalendarDay> possible = new HashSet<>();
        Collection<CalendarDay> period = new HashSet<>();
        Collection<CalendarDay> high = new HashSet<>();
        Collection<CalendarDay> medium = new HashSet<>();
        int length = getPeriodLength();
        int cycle = getCycleLength();
        List<Long> starts = getHistory();
        for (long start : starts) {
            addDays(period, start, 0, length - 1);
        }
        if (!starts.isEmpty()) {
            // getHistory returns a fresh list, so editing starts leaves the stored periods alone.
            long last = starts.get(0);
            // every start but the oldest follows a cycle
            starts.remove(starts.size() - 1);
            for (int i = 1; i <= 6; i++) {
                // Predicted starts step by whole cycles from the latest; with cycle 28 they fall
                // 28, 56, ... 168 days after it.
                long start = day(last, i * cycle).getTimeInMillis();
                addDays(possible, start, 0, length - 1);
                starts.add(start);
            }
        }
        for (long start : starts) {
            // Ovulation is start - 14: high covers days -15 to -13, and medium covers -19 to -16.
            addDays(high, start, -15, -13);
            addDays(medium, start, -19, -16);
        }
        // With no recorded start, possible, high and medium are empty; a day may sit in more than
        // one set.
        return Arrays.asList(possible, period, high, medium);
    }
}
