package ru.lanlatix.diary;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import ru.lanlatix.diary.Person.PersonInfo;
import ru.lanlatix.diary.Person.UserData;
import ru.lanlatix.diary.support.PreferenceStore;

/**
 * In-memory state of the app: the signed-in user and their data, the cache of known profiles
 * and the settings.
 */
public class Singleton {

    private static Singleton instance;

    private PersonInfo currentUser;
    /**
     * volatile, so a write from one thread is seen by readers on other threads.
     */
    private volatile UserData userData;
    private final Map<String, PersonInfo> persons = new HashMap<>();
    private Settings settings;
    private Context context;

    /**
     * Created lazily under the class lock; only the first caller creates it.
     */
    public static synchronized Singleton getInstance() {
        if (instance == null) {
            instance = new Singleton();
        }
        return instance;
    }

    public PersonInfo getCurrentUser() {
        return currentUser;
    }

    public UserData getUserData() {
        return userData;
    }

    /** The user's data once it is held, else null. */
    public UserData getLoadedData() {
        return userData;
    }

    public PersonInfo getPerson(String id) {
        return persons.get(id);
    }

    public void addPerson(PersonInfo person) {
        // Keyed by id, so a later profile with the same id replaces the cached one.
        persons.put(person.getId(), person);
    }

    public boolean isAdmin(String id) {
        PersonInfo person = persons.get(id);
        // Unknown ids count as not admin.
        return person != null && person.isAdmin();
    }

    /** Holds the user and their data and saves both locally. */
    public void saveUser(PersonInfo info, UserData data, Context context) {
        // The application context is kept rather than the activity, so the activity is not held
        // past its life.
        this.context = context.getApplicationContext();
        currentUser = info;
        userData = data;
        addPerson(info);
        // PreferenceStore reads the fields set above, so they must be assigned before saving.
        PreferenceStore store = new PreferenceStore(context);
        store.savePersonInfo();
        store.saveUserData();
    }

    /** Holds an account loaded from Firestore, which saw the intro when it registered. */
    public void setUser(PersonInfo info, UserData data, Activity activity) {
        saveUser(info, data, activity);
        // Runs after saveUser, which sets the context this call uses.
        setIntroShown(true);
    }

    public Settings getSettings(Context context) {
        this.context = context.getApplicationContext();
        // Loaded from preferences once, then served from memory until reset.
        if (settings == null) {
            settings = new PreferenceStore(context).loadSettings();
        }
        return settings;
    }

    public void saveSettings(Settings settings, Context context) {
        this.settings = settings;
        new PreferenceStore(context).saveSettings(settings);
    }

    /** Uses the context last given to saveUser, setUser or getSettings. */
    public void setIntroShown(boolean shown) {
        // getSettings loads the settings if needed, so settings is set before saveSettings gets
        // it.
        getSettings(context).setIntroShown(shown);
        saveSettings(settings, context);
    }

    public CycleCalculator getCycleCalculator() {
        // Built on the data held now; after reset the calculator holds null.
        return new CycleCalculator(userData);
    }

    public BlockList getBlockList() {
        return new BlockList(userData);
    }

    /** Forgets the user, their data, the cached profiles and the settings, as on log-out. */
    public void reset() {
        // Only memory is cleared; the stored copies stay until PreferenceStore.clearAll, and
        // context is kept.
        currentUser = null;
        userData = null;
        persons.clear();
        settings = null;
    }
}
