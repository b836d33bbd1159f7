package ru.lanlatix.diary.support;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Russian date and time labels. A null date (a server time not yet set) counts as now. */
public class DateFormatter {

    /**
     * A SimpleDateFormat is made per call because instances must not be shared between threads.
     */
    private static final Locale RUSSIAN = new Locale("ru");

    /** "только что", "N мин. назад", "сегодня в HH:mm", "вчера в HH:mm", else "d MMMM yyyy". */
    public String formatRelativeTime(Date date) {
        if (date == null) {
            date = new Date();
        }
        long ago = System.currentTimeMillis() - date.getTime();
        // A future date gives a negative ago and so also reads "только что".
        if (ago < 60000) {
            return "только что";
        }
        if (ago < 3600000) {
            // Whole minutes, rounded down: 59 min 59 s shows 59.
            return ago / 60000 + " мин. назад";
        }
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        // Over an hour ago but after today's local midnight.
        if (!date.before(today.getTime())) {
            return "сегодня в " + formatTime(date);
        }
        // Yesterday's midnight; anything earlier gets the full date.
        today.add(Calendar.DAY_OF_MONTH, -1);
        if (!date.before(today.getTime())) {
            return "вчера в " + formatTime(date);
        }
        return new SimpleDateFormat("d MMMM yyyy", RUSSIAN).format(date);
    }

    public String formatTime(Date date) {
        return new SimpleDateFormat("HH:mm", RUSSIAN).format(date == null ? new Date() : date);
    }

    public String formatLastSeen(Date date) {
        return "был(а) в сети " + formatRelativeTime(date);
    }

    /** For example "12 декабря". */
    public String formatDayLabel(CalendarDay day) {
        return new SimpleDateFormat("d MMMM", RUSSIAN).format(day.getDate());
    }
}
