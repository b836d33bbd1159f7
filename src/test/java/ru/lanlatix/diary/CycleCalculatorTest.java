/*
 * Unit tests of CycleCalculator over a UserData built in memory. They cover how it picks the
 * period and cycle lengths, how it stores and removes period starts, and which days each of its
 * four calendar collections holds. Starts are given as whole days from a fixed day.
 */
package ru.lanlatix.diary;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.List;

import ru.lanlatix.diary.Person.UserData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CycleCalculatorTest {

    /** 10 March 2025 moved by days, at the given hour. */
    static long march10(int days, int hour) {
        return new GregorianCalendar(2025, Calendar.MARCH, 10 + days, hour, 0).getTimeInMillis();
    }

    static CalendarDay d(int days) {
        return CalendarDay.from(new GregorianCalendar(2025, Calendar.MARCH, 10 + days));
    }

    /**
     * Each start is added at 15:00, so the tests also show that stored starts are cut to midnight.
     */
    static CycleCalculator calculator(int periodLength, int cycleLength, int... startDays) {
        UserData data = new UserData();
        data.setDurations(periodLength, cycleLength);
        CycleCalculator calculator = new CycleCalculator(data);
        for (int start : startDays) calculator.addPeriod(march10(start, 15));
        return calculator;
    }

    @Test
    public void lengthsComeFromTheUserElseTheHistoryElseTheDefaults() {
        // The user's own lengths win over the history, and its 62-day gap is ignored.
        CycleCalculator own = calculator(4, 30, 0, -62);
        assertEquals(4, own.getPeriodLength());
        assertEquals(30, own.getCycleLength());
        // gaps of 30 and 32 days, recorded out of order
        CycleCalculator history = calculator(0, 0, -30, 0, -62);
        // No own period length is set, so the default 5 is used; the cycle is the mean of the 30-
        // and 32-day gaps.
        assertEquals(5, history.getPeriodLength());
        assertEquals(31, history.getCycleLength());
        // History comes back newest first and at midnight, whatever order and hour the starts were
        // given in.
        assertEquals(Arrays.asList(march10(0, 0), march10(-30, 0), march10(-62, 0)), history.getHistory());
        // One start gives no gap and no start gives no data; both fall back to 28.
        assertEquals(28, calculator(0, 0, 0).getCycleLength());
        assertEquals(28, calculator(0, 0).getCycleLength());
    }

    @Test
    public void removingAnyDayOfAPeriodRemovesThatPeriodOnly() {
        CycleCalculator calculator = calculator(5, 28, 0, -28);
        // With 5-day periods, day 5 and day -29 lie just outside the periods 0..4 and -28..-24, so
        // nothing is removed.
        calculator.removePeriod(march10(5, 10));
        calculator.removePeriod(march10(-29, 10));
        assertEquals(2, calculator.getHistory().size());
        // Even the last hour of a period's last day removes that period's start.
        calculator.removePeriod(march10(4, 23));
        assertEquals(Arrays.asList(march10(-28, 0)), calculator.getHistory());
        calculator.removePeriod(march10(-28, 0));
        assertTrue(calculator.getHistory().isEmpty());
    }

    @Test
    public void calendarInfoHoldsPeriodsPredictionsAndOvulationDaysOfEachFollowingStart() {
        List<Collection<CalendarDay>> info = calculator(5, 28, 0, -28).getCalendarInfo();
        // Order of the list: predicted periods, recorded periods, high-chance days, medium-chance
        // days.
        Collection<CalendarDay> possible = info.get(0), period = info.get(1), high = info.get(2), medium = info.get(3);
        // Two recorded periods of 5 days each.
        assertEquals(10, period.size());
        assertTrue(period.containsAll(Arrays.asList(d(-28), d(-24), d(0), d(4))));
        // six predicted periods after the last start
        assertEquals(30, possible.size());
        // Predicted starts fall 28, 56, ..., 168 days after the last start, each 5 days long; 168
        // to 172 is the last.
        assertTrue(possible.containsAll(Arrays.asList(d(28), d(32), d(168), d(172))));
        assertFalse(possible.contains(d(27)) || possible.contains(d(33)) || possible.contains(d(173)));
        // ovulation 14 days before the recorded start 0 and each predicted one, none before the first
        assertEquals(21, high.size());
        assertTrue(high.containsAll(Arrays.asList(d(-15), d(-14), d(-13), d(14), d(154))));
        assertFalse(high.contains(d(-42)) || high.contains(d(-16)) || high.contains(d(-12)));
        // The four days before each high window, 19 to 16 days before each start, seven times
        // over.
        assertEquals(28, medium.size());
        assertTrue(medium.containsAll(Arrays.asList(d(-19), d(-16), d(9), d(149))));
        assertFalse(medium.contains(d(-20)) || medium.contains(d(-46)));

        // With no starts, every collection is empty.
        for (Collection<CalendarDay> days : calculator(5, 28).getCalendarInfo()) assertTrue(days.isEmpty());
    }
}
