/*
 * Holds validated profile edits (name, city, age) until save writes them to the user profile
 * store, the shared current user and local preferences. Each validate method either stores a
 * cleaned value or resets its field to empty or zero and shows an error on the given input layout.
 * Save treats empty strings and zero age as nothing to write, so a rejected field is skipped
 * rather than saved. Validate calls must come before save, because save clears every field it
 * writes.
 */
package ru.lanlatix.diary.profile;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

import ru.lanlatix.diary.Singleton;
import ru.lanlatix.diary.firebase.UserProfileStore;
import ru.lanlatix.diary.support.PreferenceStore;

public class ProfileForm {
    String name, city, logTag;
    int age;

    public ProfileForm() {
        name = "";
        city = "";
        age = 0;
        logTag = "pr_help";
    } //constructor

    /**
     * Accepts ages 6 to 90 inclusive; 5 or 91 sets the error and age 0, which save later skips.
     */
    public void validateAge(int value, TextInputLayout layout) {
        Log.d(logTag, "age " + value);
        if (value < 6 || value > 90) {
            layout.setError("Неверный возраст");
            age = 0;
        } else {
            age = value;
            layout.setError("");
        }
    } //validateAge

    public void validateCity(String value, TextInputLayout layout) {
        // collapse runs of spaces into single spaces
        value = value.trim();
        // Longer runs shrink in stages; for example, seven spaces become one plus two, three in
        // all, which the three-space pass then turns into one.
        value = value.replaceAll("     ", " ");
        value = value.replaceAll("    ", " ");
        value = value.replaceAll("   ", " ");
        value = value.replaceAll("  ", " ");

        // The length is checked after trimming, so "  ab  " becomes "ab" and is rejected.
        if (value.length() < 3) {
            layout.setError("Слишком короткое название");
            city = "";
        } else {
            city = value;
            layout.setError("");
        }
    } //validateCity

    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null result means no active network, which counts as unavailable.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    } // isNetworkAvailable

    public void validateName(String value, TextInputLayout layout) {
        value = value.trim();
        value = value.replaceAll("     ", " ");
        value = value.replaceAll("    ", " ");
        value = value.replaceAll("   ", " ");
        value = value.replaceAll("  ", " ");
        // Same cleanup and three-character minimum as the city, with a name-specific error
        // message.
        if (value.length() < 3) {
            layout.setError("Слишком короткое имя");
            name = "";
        } else {
            name = value;
            layout.setError("");
        }
    }  // validateName

    public void save(Context context, View v) {
        // Without a connection nothing is written and the fields keep their values for a later
        // retry.
        if (isNetworkAvailable(context)) {
            Log.d(logTag, "name " + name + ", age " + age + ", city " + city);
            boolean save = false;
            if (!name.equals("")) {
                (new UserProfileStore()).setName(name);
                Singleton.getInstance().getCurrentUser().setName(name);
                save = true;
                // Clearing after writing means a second save without new validation writes nothing
                // and shows no toast.
                name = "";
            }

            if (!city.equals("")) {
                (new UserProfileStore()).setCity(city);
                Singleton.getInstance().getCurrentUser().setCity(city);
                save = true;
                city = "";
            }

            if (age > 0) {
                (new UserProfileStore()).setAge(age);
                Singleton.getInstance().getCurrentUser().setAge(age);
                save = true;
                age = 0;
            }

            // Preferences and the toast run only if at least one field was written in this call.
            if (save) {
                PreferenceStore ps = new PreferenceStore(context);
                ps.savePersonInfo();
                Toast.makeText(context, "Информация сохранена", Toast.LENGTH_LONG).show();
            }
        } else {
            Snackbar.make(v, "Проблема с доступом в интернет", Snackbar.LENGTH_LONG)
                    .show();
        }
    }


}
