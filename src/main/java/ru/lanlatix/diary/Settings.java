/*
 * Holds two flags that PreferenceStore saves and loads; Singleton caches one instance and saves it
 * through PreferenceStore after each change.
 */
package ru.lanlatix.diary;

/** The app settings, kept in SharedPreferences by PreferenceStore. */
public class Settings {

    /**
     * Starts true, the same default PreferenceStore.loadSettings uses when nothing is stored.
     */
    private boolean notificationsEnabled = true;
    private boolean introShown;

    public boolean isNotificationsEnabled() {
        return notificationsEnabled;
    }

    public void setNotificationsEnabled(boolean notificationsEnabled) {
        this.notificationsEnabled = notificationsEnabled;
    }

    public boolean isIntroShown() {
        return introShown;
    }

    public void setIntroShown(boolean introShown) {
        this.introShown = introShown;
    }
}
