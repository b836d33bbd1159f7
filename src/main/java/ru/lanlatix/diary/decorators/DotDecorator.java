/*
 * Marks a fixed set of calendar days with a small dot and tints their numbers in the same color.
 * The calendar view asks shouldDecorate about each day and calls decorate only for days in the
 * set.
 */
package ru.lanlatix.diary.decorators;

import android.content.Context;
import android.text.style.ForegroundColorSpan;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import java.util.Collection;
import java.util.HashSet;

public class DotDecorator implements DayViewDecorator {
    private final HashSet<CalendarDay> days;
    int color;

    public DotDecorator(Context context, Collection<CalendarDay> dates, int color) {
        // Duplicate dates collapse in the set, so each day is decorated once.
        days = new HashSet<>(dates);
        this.color = color;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return days.contains(day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        // The dot (radius 5) and the text span use one color, so both marks match.
        view.addSpan(new DotSpan(5, color));
        view.addSpan(new ForegroundColorSpan(color));
    }
}
