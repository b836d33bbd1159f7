/*
 * Lets the user write a forum post (title, body and one of four types) and store it in the
 * Firestore "forum" collection. Both text watchers normalize their field and feed
 * updateButtonState, which keeps isValid in step and fades the create button. submitPost reads
 * isValid, the normalized text and selectedType, and uses canSubmit to block a second submit while
 * a write is pending. On success the generated document id is copied into the post, and openPost
 * hands the post to PostActivity and closes this screen.
 */
package ru.lanlatix.diary.Activities;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import ru.lanlatix.diary.Helper.Forum.ForumItem;
import ru.lanlatix.diary.R;

public class AddPostActivity extends AppCompatActivity {

   EditText titleField;
   EditText messageField;
   Button createButton;
   TextInputLayout messageLayout;
   TextInputLayout titleLayout;

   /**
    * Cleared when a Firestore write starts and set again when it succeeds or fails, so repeated
    * taps send only one post.
    */
   boolean canSubmit = true;
   /**
    * Index of the checked radio button, 0 to 3; it starts at 0 to match radioButton1, which is
    * checked in onCreate.
    */
   int selectedType = 0;
   /**
    * Minimum lengths are counted after normalizeText, so leading and trailing whitespace never
    * counts toward them.
    */
   int minTitleLength = 10;
   int minMessageLength = 20;
   boolean isValid = false;

   String postTitle = "";
   String postText = "";

   /**
    * Recomputes isValid from the normalized title and body and animates only when the value flips.
    * For example, with a 12-character title and a 19-character body the form is invalid; one more
    * body character makes 20, isValid becomes true and the button fades from 0.4 to full opacity.
    */
   void updateButtonState() {
      boolean prevIsValid = isValid;
      isValid = postText.length() >= minMessageLength && postTitle.length() >= minTitleLength;
      
      if(isValid != prevIsValid) {
         if(isValid) {
            ObjectAnimator.ofFloat(createButton, View.ALPHA, 0.4f, 1.0f).start();
         } else {
            ObjectAnimator.ofFloat(createButton, View.ALPHA, 1f, 0.4f).start();
         }
      }
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_add_post);

      TextView toolBarTitle = findViewById(R.id.toolbarTitle);
      toolBarTitle.setText("Создать беседу");

      createButton = findViewById(R.id.buttonCreate);
      // Starts dimmed because isValid starts false; updateButtonState animates from 0.4, so this
      // value must match.
      createButton.setAlpha(0.4f);

      messageField = findViewById(R.id.editText);
      titleField = findViewById(R.id.editTextTitle);
      titleLayout = findViewById(R.id.textInputLayoutTitle);

      titleField.addTextChangedListener(new TextWatcher() {
         @Override
         public void beforeTextChanged(CharSequence s, int start, int count, int after) {

         }

         @Override
         public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Normalized before measuring, so a title of spaces around "abc" counts as 3
            // characters.
            String trimmed = normalizeText(s.toString());
            int length = trimmed.length();

            if(length < minTitleLength) {
               titleLayout.setError("Слишком короткий заголовок");
            } else {
               // An empty string is set to clear the shown error once the title is long enough.
               titleLayout.setError("");
            }

            // Stored normalized, so the saved post holds the trimmed text with blank-line runs
            // collapsed.
            postTitle = trimmed;
            updateButtonState();
         }

         @Override
         public void afterTextChanged(Editable s) {

         }
      });

      messageLayout = findViewById(R.id.textInputLayout);

      messageField.addTextChangedListener(new TextWatcher() {
         @Override
         public void beforeTextChanged(CharSequence s, int start, int count, int after) {

         }

         @Override
         public void onTextChanged(CharSequence s, int start, int before, int count) {
            String trimmed = normalizeText(s.toString());
            int length = trimmed.length();

            if(length < minMessageLength) {
               messageLayout.setError("Слишком короткое сообщение");
            } else {
               messageLayout.setError("");
            }

            postText = trimmed;
            updateButtonState();
         }

         @Override
         public void afterTextChanged(Editable s) {

         }
      });

      createButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            submitPost();
         }
      });

      RadioButton radioButtonOne = findViewById(R.id.radioButton1);
      // Set before the listener is attached, so it doesn't fire; selectedType already defaults to
      // 0.
      radioButtonOne.setChecked(true);

      RadioGroup radioGroup = findViewById(R.id.radioGroup);
      radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
         @Override
         public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Maps each button id to a type index; an id not listed here leaves selectedType
            // unchanged.
            switch(checkedId) {
               case R.id.radioButton1:
                  selectedType = 0;
                  break;

               case R.id.radioButton2:
                  selectedType = 1;
                  break;

               case R.id.radioButton3:
                  selectedType = 2;

                  break;
               case R.id.radioButton4:
                  selectedType = 3;
                  break;
            }
         }
      });

      findViewById(R.id.imageViewBackButton).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            finish();
         }
      });
   }

   /**
    * Without a connection only a snackbar is shown. While a write is pending, or while the form is
    * invalid, a tap does nothing at all.
    */
   void submitPost() {
         if(isNetworkAvailable()) {
            if(canSubmit) {
               if(isValid) {
                  Snackbar.make(createButton, "Одну минуточку", Snackbar.LENGTH_SHORT).show();
                  canSubmit = false;

                  // Captured as final so the success callback can set its id and pass this same
                  // object on.
                  final ForumItem item = new ForumItem(postTitle, postText, selectedType);

                  FirebaseFirestore.getInstance().collection("forum").add(item).addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                     @Override
                     public void onSuccess(DocumentReference documentReference) {
                        // The id is known only after add() returns, so it is written back into the
                        // document's own postId field in a second update whose result is not
                        // awaited.
                        FirebaseFirestore.getInstance().collection("forum").document(documentReference.getId()).update("postId", documentReference.getId());
                        // The local copy gets the same id, so PostActivity receives it without
                        // reading the document again.
                        item.setPostId(documentReference.getId());

                        canSubmit = true;
                        openPost(item);
                     }
                  }).addOnFailureListener(new OnFailureListener() {
                     @Override
                     public void onFailure(Exception e) {
                        showError(e.getMessage());
                        canSubmit = true;
                     }
                  });
               }
            }
         } else {
            Snackbar.make(createButton, "Проблема с доступом в интернет", Snackbar.LENGTH_LONG).show();
         }
   }

   /**
    * Returns false when there is no active network, since getActiveNetworkInfo then returns null.
    */
   public boolean isNetworkAvailable() {
      ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo networkInfo = cm.getActiveNetworkInfo();

      return networkInfo != null && networkInfo.isConnectedOrConnecting();
   }


   void showError(String message) {
      Snackbar.make(createButton, message, Snackbar.LENGTH_SHORT).show();
   }

   /**
    * Logs a "post_create" analytics event with create=true, then opens PostActivity with the post
    * and an is_new flag.
    */
   void openPost(ForumItem item) {
      Bundle b = new Bundle();
      b.putBoolean("create", true);
      FirebaseAnalytics.getInstance(this).logEvent("post_create", b);

      Intent intent = new Intent(this, PostActivity.class);
      intent.putExtra("post", item);
      intent.putExtra("is_new", true);
      // Result code 3333 is set before finish() so the activity that started this screen receives
      // it.
      setResult(3333);
      startActivity(intent);
      finish();
   }

   /**
    * Trims the text and shortens every run of three or more line breaks to two.
    */
   String normalizeText(String source) {
      return source.trim()
            .replaceAll("\n{3,}", "\n\n");
   }
}
