/*
 * Holds one user's profile fields behind getter and setter pairs, with an empty constructor for
 * code that fills it field by field. It is Serializable, so PreferenceStore can keep it as Base64
 * of Java serialization and RegistrationForm can pass it as an Intent extra.
 */
package ru.lanlatix.diary.Person;

import java.io.Serializable;
import java.util.Date;

/**
 * A user's public profile, stored in Firestore "users/{id}". An avatarUrl under 2 characters
 * names a bundled nophotoN drawable; typing is the id of the user being typed to; a null
 * lastSeen means online.
 */
public class PersonInfo implements Serializable {

    /**
     * Kept fixed so copies already stored by PreferenceStore stay readable; with a changed value,
     * read returns null and loadUser then finds no stored user.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    /**
     * city, avatarUrl and typing start as empty strings rather than null.
     */
    private String city = "";
    private int age;
    private String avatarUrl = "";
    private String typing = "";
    /**
     * Null on a new object, so a fresh profile counts as online.
     */
    private Date lastSeen;
    /**
     * Set by RegistrationForm from its fromGoogle flag.
     */
    private boolean googleAccount;
    /**
     * Read by Singleton.isAdmin for cached profiles; a profile not in that cache counts as not
     * admin.
     */
    private boolean admin;

    public PersonInfo() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getTyping() {
        return typing;
    }

    public void setTyping(String typing) {
        this.typing = typing;
    }

    public Date getLastSeen() {
        return lastSeen;
    }

    public void setLastSeen(Date lastSeen) {
        this.lastSeen = lastSeen;
    }

    public boolean isGoogleAccount() {
        return googleAccount;
    }

    public void setGoogleAccount(boolean googleAccount) {
        this.googleAccount = googleAccount;
    }

    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }
}
