/*
 * Reads and writes user records in Firestore, split between a users document and a data document
 * keyed by the same user id. Most setters update one field of the current user's users document,
 * with the id taken from Singleton. loadGoogleUser reads both documents in turn and either signs
 * the user in through Singleton and SplashActivity or sends a new Google user to WelcomeActivity.
 */
package ru.lanlatix.diary.firebase;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;

import ru.lanlatix.diary.Person.PersonInfo;
import ru.lanlatix.diary.Person.UserData;
import ru.lanlatix.diary.Singleton;
import ru.lanlatix.diary.SplashActivity;
import ru.lanlatix.diary.WelcomeActivity;

public class UserProfileStore
{
    /**
     * Collection names: users holds the profile fields, data holds UserData; logTag is used only
     * for logging.
     */
    private String usersCollection = "users",dataCollection = "data",logTag = "fireperson";

    /**
     * delete true clears lastSeen without observing the result; otherwise the server's own
     * timestamp is written and the outcome is only logged.
     */
    public void setLastSeen(boolean delete)
    {
        DocumentReference ref = FirebaseFirestore.getInstance().collection(usersCollection).document(Singleton.getInstance().getCurrentUser().getId());
        if (delete) ref.update("lastSeen",null);
        else ref.update("lastSeen", FieldValue.serverTimestamp()).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.d(logTag,"failure "+e.getMessage());
            }
        }).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.d(logTag,"succes");
            }
        });
    }

    /**
     * Stores the id of the user being typed to in the "typing" field.
     */
    public void setTypingStatus(String receiverId)
    {
        DocumentReference ref = FirebaseFirestore.getInstance().collection(usersCollection).document(Singleton.getInstance().getCurrentUser().getId());
        ref.update("typing",receiverId);
    }

    /**
     * set replaces the whole users document with info. A data document is written only for Google
     * accounts.
     */
    public void saveUser(PersonInfo info, UserData data)
    {
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        String id = info.getId();
        Log.d(logTag,id);
        firestore.collection(usersCollection).document(id).set(info);
        if (info.isGoogleAccount()) firestore.collection(dataCollection).document(id).set(data);
    }

    /**
     * Hides progressBar at every finished path. A missing users document leads to WelcomeActivity
     * with the id and a google flag, and a found one also needs its data document before sign-in.
     */
    public void loadGoogleUser(final String id,final Activity activity,final ProgressBar progressBar)
    {
        final FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        firestore.collection(usersCollection).document(id).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {

                // A failed read is left to the failure listener.
                if (!task.isSuccessful()) return;
                final DocumentSnapshot document = task.getResult();
                // Only a profile that exists makes the second read of the data collection.
                if (document.exists())
                {
                    final PersonInfo info = document.toObject(PersonInfo.class);

                    Log.d(logTag,"document exist");

                    firestore.collection(dataCollection).document(id).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                            // Hidden before the success check, so a failed second read also clears
                            // the spinner.
                            progressBar.setVisibility(View.INVISIBLE);
                            if (!task.isSuccessful()) return;
                            DocumentSnapshot documentData = task.getResult();
                            // Without its data document the account is not taken.
                            if (documentData.exists())
                            {
                                UserData data = documentData.toObject(UserData.class);
                                // The Google flag is set before the user is handed to Singleton.
                                info.setGoogleAccount(true);
                                Singleton.getInstance().setUser(info,data,activity);

                                Intent intent = new Intent(activity,SplashActivity.class);
                                activity.startActivity(intent);
                                activity.finish();
                            }
                        }
                    });
                }
                else
                {
                    progressBar.setVisibility(View.INVISIBLE);
                    Log.d(logTag,"document not exist");
                    // WelcomeActivity gets the id and google=true so that a profile can be created
                    // for this account.
                    Intent intent = new Intent(activity,WelcomeActivity.class);
                    intent.putExtra("id",id);
                    intent.putExtra("google",true);
                    activity.startActivity(intent);
                    activity.finish();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Covers a failed first read, which onComplete ignores.
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Writes Singleton's UserData to data/{current id}, replacing that document; without a current
     * user it does nothing.
     */
    public void saveCurrentUser()
    {
        if (Singleton.getInstance().getCurrentUser() != null)
        {
            FirebaseFirestore.getInstance().collection(dataCollection).document(Singleton.getInstance().getCurrentUser().getId()).set(Singleton.getInstance().getUserData());
        }
    }

    /**
     * Like setCity, setName and setAvatarUrl, this changes one field of the current user's users
     * document. update fails if that document does not exist, and the result is not observed.
     */
    public void setAge(int age)
    {
        DocumentReference ref = FirebaseFirestore.getInstance().collection(usersCollection).document(Singleton.getInstance().getCurrentUser().getId());
        ref.update("age",age);
    }

    public void setCity(String city)
    {
        DocumentReference ref = FirebaseFirestore.getInstance().collection(usersCollection).document(Singleton.getInstance().getCurrentUser().getId());
        ref.update("city",city);
    }

    public void setName(String name)
    {
        DocumentReference ref = FirebaseFirestore.getInstance().collection(usersCollection).document(Singleton.getInstance().getCurrentUser().getId());
        ref.update("name",name);
    }

    public void setAvatarUrl(String url)
    {
        DocumentReference ref = FirebaseFirestore.getInstance().collection(usersCollection).document(Singleton.getInstance().getCurrentUser().getId());
        ref.update("avatarUrl",url);
    }
}
