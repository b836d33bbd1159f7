/*
 * Marks a fixed set of calendar days with a background drawable, optionally drawing their numbers
 * in white. The calendar view asks shouldDecorate about each day and applies decorate only to
 * accepted days.
 */
package ru.lanlatix.diary.decorators;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.style.ForegroundColorSpan;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.Collection;
import java.util.HashSet;

public class BackgroundDecorator implements DayViewDecorator {
    private final HashSet<CalendarDay> days;
    Drawable drawable;
    boolean whiteText;

    public BackgroundDecorator(Context context, Collection<CalendarDay> dates, Drawable drawable, boolean whiteText) {
        // Copies the dates into a hash set, so each day lookup is a constant-time membership
        // check.
        days = new HashSet<>(dates);
        this.drawable = drawable;
        this.whiteText = whiteText;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return days.contains(day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        // applies the drawable to the decorated day
        view.setBackgroundDrawable(drawable);
        // White text is opt-in, so callers with light backgrounds keep the default number color.
        if (whiteText) view.addSpan(new ForegroundColorSpan(Color.WHITE));
    }
}
