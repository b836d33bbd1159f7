/*
 * Holds one chat comment as mapped to and from a Firestore document: the author id, the text, an
 * optional image URL, a seen flag and a server-assigned time. The no-argument constructor and the
 * setters let Firestore build instances with toObject.
 */
package ru.lanlatix.diary.Helper.Chat;

import androidx.annotation.Keep;

import com.google.firebase.firestore.ServerTimestamp;

import java.io.Serializable;
import java.util.Date;

@Keep
public class ChatMessage implements Serializable {

    /**
     * When this is null on write, Firestore fills in the server's time, so clients do not supply
     * their own clock.
     */
    @ServerTimestamp
    Date serverTime;
    String idUser;
    String message;
    private boolean seen;
    String img_url;

    public ChatMessage(String idUser, String message) {
        this.idUser = idUser;
        this.message = message;
        // A message built with this constructor starts unseen and has no time until the server
        // sets one.
        seen = false;
    }

    /**
     * Required so Firestore can create instances before setting the fields.
     */
    public ChatMessage() {
    }

    public ChatMessage(String idUser, String message, Date serverTime) {
        this.idUser = idUser;
        this.message = message;
        this.serverTime = serverTime;
    }

    public String getIdUser() {
        return idUser;
    }

    public void setIdUser(String idUser) {
        this.idUser = idUser;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Date getServerTime() {
        return serverTime;
    }

    public void setServerTime(Date serverTime) {
        this.serverTime = serverTime;
    }

    public boolean isSeen() {
        return seen;
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }

    public String getImg_url() {
        // Returns the sentinel "no_photo" instead of null, which lets callers compare with equals
        // without a null check.
        return img_url == null ? "no_photo" : img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }
}
