package ru.lanlatix.diary.support;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;

import ru.lanlatix.diary.Person.PersonInfo;
import ru.lanlatix.diary.Person.UserData;
import ru.lanlatix.diary.SplashActivity;
import ru.lanlatix.diary.Welcome2Activity;

/**
 * The first registration step's state: the name, the two-way choice and the date of the last
 * period. The next button stays dimmed while the name is too short.
 */
public class RegistrationForm {

    private static final String SHORT_NAME = "Слишком короткое имя";
    private static final String NO_DATE = "Укажите дату последних месячных";

    private final Context appContext;
    private final TextView nextButton;
    private final String id;
    private final boolean fromGoogle;
    private String name = "";
    /** The chosen day, ms of local midnight; null until chosen. */
    private Long date;
    private boolean isLeft = true;
    private TextView hint;

    public RegistrationForm(Context appContext, TextView nextButton, String id, boolean fromGoogle) {
        this.appContext = appContext;
        this.nextButton = nextButton;
        this.id = id;
        this.fromGoogle = fromGoogle;
        // Dimmed until validateName accepts a name.
        nextButton.setAlpha(0.4f);
    }

    /** normalizedLength is the length of the trimmed name with single spaces. */
    public void validateName(String raw, int normalizedLength, TextView hint) {
        // Kept so that the date picker and finishRegistration can show their messages in it.
        this.hint = hint;
        // Under three characters, name is cleared, so finishRegistration treats it as missing.
        if (normalizedLength < 3) {
            hint.setText(SHORT_NAME);
            nextButton.setAlpha(0.4f);
            name = "";
        } else {
            hint.setText("");
            nextButton.setAlpha(1f);
            // The raw text is kept, not the normalized one.
            name = raw;
        }
    }

    /** Shows chosen as selected and other not; isLeft tells which option was chosen. */
    public void setActive(TextView chosen, TextView other, boolean isLeft) {
        this.isLeft = isLeft;
        chosen.setSelected(true);
        chosen.setAlpha(1f);
        other.setSelected(false);
        other.setAlpha(0.4f);
    }

    /** A date picker up to today; the chosen date shows in dateView. */
    public void showDatePicker(final TextView dateView, Activity activity) {
        Calendar today = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar day = Calendar.getInstance();
                // clear() zeroes the time fields, so date is local midnight, as UserData's periods
                // expect.
                day.clear();
                day.set(year, month, dayOfMonth);
                date = day.getTimeInMillis();
                dateView.setText(new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(day.getTime()));
                // Clears only the missing-date message; a short-name message stays.
                if (hint != null && NO_DATE.contentEquals(hint.getText())) hint.setText("");
            }
        }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        // Max is now, so no future day can be chosen.
        dialog.getDatePicker().setMaxDate(today.getTimeInMillis());
        dialog.show();
    }

    /**
     * With a valid name and a date, opens Welcome2Activity with the new "user" and "userData";
     * otherwise says what is missing.
     */
    public void finishRegistration(Activity activity) {
        // Name is checked before date, so only the first missing item is shown.
        String missing = name.isEmpty() ? SHORT_NAME : date == null ? NO_DATE : null;
        if (missing != null) {
            if (hint != null) {
                hint.setText(missing);
            } else {
                // With no hint view, because validateName has not run yet, a toast shows the
                // message.
                Toast.makeText(appContext, missing, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        PersonInfo info = new PersonInfo();
        // Without a given id, a random UUID becomes the user's id.
        info.setId(id != null ? id : UUID.randomUUID().toString());
        info.setName(name);
        info.setGoogleAccount(fromGoogle);
        UserData data = new UserData();
        // The chosen day is the only recorded period start.
        data.getPeriods().add(date);
        Intent intent = new Intent(activity, Welcome2Activity.class);
        // Both are Serializable and travel as intent extras.
        intent.putExtra("user", info);
        intent.putExtra("userData", data);
        activity.startActivity(intent);
    }

    public void goToSignIn(Activity activity) {
        activity.startActivity(new Intent(activity, SplashActivity.class));
        activity.finish();
    }
}
