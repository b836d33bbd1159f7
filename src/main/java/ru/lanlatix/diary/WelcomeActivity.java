/*
 * First setup step: collects a name, a choice between two toggles and a date. Validation, toggle
 * state, the date picker and moving on are all delegated to a RegistrationForm, built with the id
 * passed in the intent and whether a "google" extra is present. The activity only wires views to
 * that form.
 */
package ru.lanlatix.diary;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ru.lanlatix.diary.support.RegistrationForm;

public class WelcomeActivity extends AppCompatActivity {

   boolean fromGoogle;
   TextView nextButton;
   TextView backButton;
   TextView hintView;
   EditText nameField;
   RegistrationForm presenter;
   TextView leftToggle;
   TextView rightToggle;
   TextView dateView;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_welcome);

      String id = getIntent().getStringExtra("id");
      // True whenever the extra exists, whatever its value.
      fromGoogle = getIntent().hasExtra("google");

      nextButton = findViewById(R.id.textViewNext);
      presenter = new RegistrationForm(getApplicationContext(), nextButton, id, fromGoogle);
      nextButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            presenter.finishRegistration(WelcomeActivity.this);
         }
      });

      backButton = findViewById(R.id.textViewBack);
      backButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            presenter.goToSignIn(WelcomeActivity.this);
         }
      });

      hintView = findViewById(R.id.textView3);

      nameField = findViewById(R.id.editTextName);
      nameField.addTextChangedListener(new TextWatcher() {
         @Override
         public void beforeTextChanged(CharSequence s, int start, int count, int after) {

         }

         @Override
         public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Trims, then collapses runs of spaces by replacing runs of five, four, three and two
            // spaces in that order. For example "Anna  Maria " becomes "Anna Maria", length 10.
            String trimmed = s.toString().trim().replaceAll("     ", " ").replaceAll("    ", " ").replaceAll("   ", " ").replaceAll("  ", " ");
            int length = trimmed.length();
            Log.d("wel_act", trimmed + " " + length);
            // The raw text is passed together with the length of the collapsed text.
            presenter.validateName(s.toString(), length, hintView);
         }

         @Override
         public void afterTextChanged(Editable s) {

         }
      });

      leftToggle = findViewById(R.id.textView6);
      rightToggle = findViewById(R.id.textView5);

      leftToggle.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // Each toggle passes itself first and the other one second; the flag is true for the
            // left toggle and false for the right.
            presenter.setActive(leftToggle, rightToggle, true);
         }
      });

      rightToggle.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            presenter.setActive(rightToggle, leftToggle, false);
         }
      });

      dateView = findViewById(R.id.textViewDate);
      dateView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            presenter.showDatePicker(dateView, WelcomeActivity.this);
         }
      });
   }
}
