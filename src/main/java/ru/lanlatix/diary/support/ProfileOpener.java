/*
 * Starts UserProfileActivity from the given activity, passing the chosen user's id.
 */
package ru.lanlatix.diary.support;

import android.app.Activity;
import android.content.Intent;

import ru.lanlatix.diary.Activities.UserProfileActivity;

/** Opens another user's profile screen. */
public class ProfileOpener {

    private final Activity activity;

    public ProfileOpener(Activity activity) {
        this.activity = activity;
    }

    public void openUserProfile(String id) {
        Intent intent = new Intent(activity, UserProfileActivity.class);
        // The id travels under the "user_id" extra key.
        intent.putExtra("user_id", id);
        activity.startActivity(intent);
    }
}
