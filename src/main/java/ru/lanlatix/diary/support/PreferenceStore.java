/*
 * Turns objects into Java serialization bytes, then Base64 without line breaks, and keeps them as
 * strings in the private "diary" preferences file; settings are kept as plain booleans. The save
 * methods read the user and data from Singleton, so Singleton must hold them first. loadUser goes
 * the other way and hands the stored pair to Singleton.saveUser.
 */
package ru.lanlatix.diary.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import ru.lanlatix.diary.Person.PersonInfo;
import ru.lanlatix.diary.Person.UserData;
import ru.lanlatix.diary.Settings;
import ru.lanlatix.diary.Singleton;

/**
 * Keeps Singleton's user, their data (as Base64 of Java serialization) and the settings in one
 * SharedPreferences file.
 */
public class PreferenceStore {

    private final Context context;
    private final SharedPreferences preferences;

    public PreferenceStore(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("diary", Context.MODE_PRIVATE);
    }

    private void write(String key, Serializable value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            // Closing flushes the object stream, so the byte array is complete before it is
            // encoded.
            out.close();
            // apply writes to disk in the background and returns at once.
            preferences.edit().putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).apply();
        } catch (Exception e) {
            // Any failure, such as an object that can't be serialized, becomes an unchecked
            // exception.
            throw new IllegalStateException(e);
        }
    }

    /** The stored object, or null when none is stored or it can't be read. */
    private Object read(String key) {
        String text = preferences.getString(key, null);
        if (text == null) {
            return null;
        }
        try {
            return new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP))).readObject();
        } catch (Exception e) {
            // Bytes from an incompatible class version or a damaged string give null rather than
            // an error.
            return null;
        }
    }

    public void savePersonInfo() {
        write("user", Singleton.getInstance().getCurrentUser());
    }

    public void saveUserData() {
        write("userData", Singleton.getInstance().getUserData());
    }

    /** Reads the stored user and data back into Singleton; does nothing when none is stored. */
    public void loadUser() {
        PersonInfo info = (PersonInfo) read("user");
        UserData data = (UserData) read("userData");
        // Both values must read back; otherwise Singleton keeps no user and SplashActivity shows
        // sign-in.
        if (info != null && data != null) {
            // saveUser also writes both values back to this file.
            Singleton.getInstance().saveUser(info, data, context);
        }
    }

    public Settings loadSettings() {
        Settings settings = new Settings();
        // Defaults for an empty file: notifications on, intro not shown.
        settings.setNotificationsEnabled(preferences.getBoolean("notifications", true));
        settings.setIntroShown(preferences.getBoolean("introShown", false));
        return settings;
    }

    public void saveSettings(Settings settings) {
        preferences.edit()
                .putBoolean("notifications", settings.isNotificationsEnabled())
                .putBoolean("introShown", settings.isIntroShown())
                .apply();
    }

    public void clearAll() {
        // Drops every key in the file, user, data and settings alike; Singleton's in-memory copies
        // are untouched.
        preferences.edit().clear().apply();
    }
}
