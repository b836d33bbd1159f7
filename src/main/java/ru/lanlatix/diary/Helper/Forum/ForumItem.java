/*
 * Holds one forum post as stored in the Firestore "forum" collection: the author, title, text,
 * category, rating, comment count, language and a server-assigned time. ForumLoader maps documents
 * into it with toObject, fills postId from the document id, and uses getServerTime as its paging
 * cursor.
 */
package ru.lanlatix.diary.Helper.Forum;

import androidx.annotation.Keep;

import com.google.firebase.firestore.ServerTimestamp;

import java.io.Serializable;
import java.util.Date;

import ru.lanlatix.diary.Singleton;

@Keep
public class ForumItem implements Serializable {
    String userId;
    String postId;
    String text;
    String title;
    int category = 0;
    /**
     * When this is null on write, Firestore sets the server time; a post read back before that
     * still has null here.
     */
    @ServerTimestamp
    Date serverTime;
    int commentCount = 0;
    int rating = 0;
    /**
     * Defaults to "ru"; there is no setter for it.
     */
    String language = "ru";

    public ForumItem(String title, String text, int category) {
        this.text = text;
        this.category = category;
        this.title = title;
        this.rating = 0;
        // A new post is always attributed to the user signed in through Singleton at creation
        // time.
        this.userId = Singleton.getInstance().getCurrentUser().getId();
    }

    /**
     * Required so Firestore can instantiate posts before setting the fields.
     */
    public ForumItem() {
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public Date getServerTime() {
        // A missing time reads as the current moment. For example, a post whose server time is not
        // yet set sorts and displays as "now" instead of returning null.
        if (serverTime == null) {
            return new Date();
        }
        return serverTime;
    }

    public void setServerTime(Date serverTime) {
        this.serverTime = serverTime;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public String getLanguage() {
        return language;
    }

    public String getTitle() {
        return title;
    }

    public String getUserId() {
        return userId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
