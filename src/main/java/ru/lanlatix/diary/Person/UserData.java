package ru.lanlatix.diary.Person;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.lanlatix.diary.R;
import ru.lanlatix.diary.firebase.UserProfileStore;
import ru.lanlatix.diary.support.PreferenceStore;

/**
 * The user's private data, stored in Firestore "data/{id}": period start days (ms of local
 * midnight), period and cycle length in days (0 = unknown), blocked user ids and the vote per
 * post id (1 or -1).
 */
public class UserData implements Serializable {

    /**
     * A changed uid makes the serialized copy in PreferenceStore unreadable, and it then loads as
     * absent.
     */
    private static final long serialVersionUID = 1L;

    private List<Long> periods = new ArrayList<>();
    private int periodLength;
    private int cycleLength;
    private List<String> blackList = new ArrayList<>();
    /**
     * Holds only 1 or -1; a vote that returns to 0 removes the key.
     */
    private Map<String, Integer> likes = new HashMap<>();

    public UserData() {
    }

    public List<Long> getPeriods() {
        return periods;
    }

    public void setPeriods(List<Long> periods) {
        this.periods = periods;
    }

    public int getPeriodLength() {
        return periodLength;
    }

    public void setPeriodLength(int periodLength) {
        this.periodLength = periodLength;
    }

    public int getCycleLength() {
        return cycleLength;
    }

    public void setCycleLength(int cycleLength) {
        this.cycleLength = cycleLength;
    }

    public List<String> getBlackList() {
        return blackList;
    }

    public void setBlackList(List<String> blackList) {
        this.blackList = blackList;
    }

    public Map<String, Integer> getLikes() {
        return likes;
    }

    public void setLikes(Map<String, Integer> likes) {
        this.likes = likes;
    }

    /**
     * A 0 for either means unknown, and CycleCalculator then falls back to its defaults.
     */
    public void setDurations(int periodLength, int cycleLength) {
        this.periodLength = periodLength;
        this.cycleLength = cycleLength;
    }

    /** 1 liked, -1 disliked, 0 no vote. */
    public int getLiked(String postId) {
        Integer vote = likes.get(postId);
        return vote == null ? 0 : vote;
    }

    /**
     * Moves the vote on a post one step toward vote (1 or -1), changes the shown and stored
     * rating by vote, colours the buttons and saves the votes. False when the vote is already
     * vote, and then nothing changes.
     */
    public boolean setLike(Context context, String postId, int vote, ImageView likeView, ImageView dislikeView, TextView ratingView) {
        if (getLiked(postId) == vote) {
            return false;
        }
        // One step only: a dislike (-1) plus 1 gives 0, so a like on a disliked post only clears
        // the dislike.
        int liked = getLiked(postId) + vote;
        if (liked == 0) {
            likes.remove(postId);
        } else {
            likes.put(postId, liked);
        }

        // Throws NumberFormatException unless the shown text is a whole number.
        ratingView.setText(Integer.parseInt(ratingView.getText().toString().trim()) + vote + "");
        // FieldValue.increment adds on the server, so concurrent votes by others are not
        // overwritten.
        FirebaseFirestore.getInstance().collection("forum").document(postId).update("rating", FieldValue.increment(vote));

        // Both filters are cleared first, so at most one button is coloured, and a 0 vote leaves
        // both plain.
        likeView.clearColorFilter();
        dislikeView.clearColorFilter();
        if (liked == 1) {
            likeView.setColorFilter(ContextCompat.getColor(context, R.color.calendar_ovu));
        } else if (liked == -1) {
            dislikeView.setColorFilter(ContextCompat.getColor(context, R.color.calendar_period));
        }

        // saveUserData writes Singleton's UserData, so these changes are stored only when this is
        // that object.
        new PreferenceStore(context).saveUserData();
        new UserProfileStore().saveCurrentUser();
        return true;
    }
}
