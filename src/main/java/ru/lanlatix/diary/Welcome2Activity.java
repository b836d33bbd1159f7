/*
 * Second setup step: the user picks a period length and a cycle length on two number pickers, each
 * with an extra "don't know" entry. The person and user data come from the intent. On next, the
 * chosen durations and a random avatar number are saved through the Singleton and a
 * UserProfileStore, and IntroActivity starts. A "don't know" choice is stored as 0.
 */
package ru.lanlatix.diary;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.shawnlin.numberpicker.NumberPicker;

import java.util.ArrayList;
import java.util.Random;

import ru.lanlatix.diary.Activities.IntroActivity;
import ru.lanlatix.diary.Person.PersonInfo;
import ru.lanlatix.diary.Person.UserData;
import ru.lanlatix.diary.firebase.UserProfileStore;

public class Welcome2Activity extends AppCompatActivity {

   TextView nextButton;
   TextView backButton;
   PersonInfo personInfo;
   UserData userData;
   NumberPicker periodPicker;
   NumberPicker cyclePicker;
   /**
    * These indices both place the "don't know" entry in the option lists and select it when the
    * pickers open.
    */
   int defaultPeriodIndex = 4;
   int defaultCycleIndex = 12;
   String[] periodValues;
   String[] cycleValues;

   private void goBack() {
      finish();
   }

   private void finishSetup() {
      saveChoices();
      goToIntro();
   }

   // Numbers from start to end, with an extra option inserted at the given index
   String[] buildOptions(int start, int end, String unknownOption, int index) {
      ArrayList<String> list = new ArrayList<>();
      for (int i = start; i <= end; i++) {
         list.add("" + i);
      }

      list.add(index, unknownOption);

      return list.toArray(new String[list.size()]);
   }

   /**
    * Maps each picker position back to its label. In the period list position 5 holds "7", so
    * period becomes 7. The default index holds the non-numeric option, which is why it is skipped
    * and left as 0 instead of being parsed.
    */
   void saveChoices() {
      int period = 0;
      int cycle = 0;

      if(periodPicker.getValue() != defaultPeriodIndex) {
         period = Integer.parseInt(periodValues[periodPicker.getValue()]);
      }

      if(cyclePicker.getValue() != defaultCycleIndex) {
         cycle = Integer.parseInt(cycleValues[cyclePicker.getValue()]);
      }

      Log.d("welc2", "choice " + period + " " + cycle);
      userData.setDurations(period, cycle);
      // Avatar is a random string from "1" to "4", since nextInt(4) returns 0 to 3.
      personInfo.setAvatarUrl("" + (new Random().nextInt(4) + 1));
      Singleton.getInstance().saveUser(personInfo, userData, this);

      UserProfileStore profileStore = new UserProfileStore();
      profileStore.saveUser(personInfo, userData);
   }

   void goToIntro() {
      Intent intent = new Intent(this, IntroActivity.class);
      startActivity(intent);
      // finishAffinity closes every activity in this task, so back won't reopen the setup screens.
      finishAffinity();
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      setContentView(R.layout.activity_welcome2);

      // Both extras must be present; personInfo is dereferenced on the next line.
      personInfo = (PersonInfo) getIntent().getSerializableExtra("user");
      userData = (UserData) getIntent().getSerializableExtra("userData");

      Log.d("welc2", "user " + personInfo.getId());

      periodValues = buildOptions(3, 15, "Не знаю", defaultPeriodIndex);
      cycleValues = buildOptions(18, 45, "Не помню", defaultCycleIndex);

      backButton = findViewById(R.id.textViewBack);
      nextButton = findViewById(R.id.textViewNext);

      backButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            goBack();
         }
      });

      nextButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            finishSetup();
         }
      });

      periodPicker = findViewById(R.id.numberPickerPeriod);
      periodPicker.setMinValue(0);
      // The picker works on indices 0 to length-1, and setDisplayedValues shows the labels, so
      // getValue returns an index into the arrays.
      periodPicker.setMaxValue(periodValues.length - 1);
      periodPicker.setDisplayedValues(periodValues);
      periodPicker.setValue(defaultPeriodIndex);

      cyclePicker = findViewById(R.id.numberPickerCicle);
      cyclePicker.setMinValue(0);
      cyclePicker.setMaxValue(cycleValues.length - 1);
      cyclePicker.setDisplayedValues(cycleValues);
      cyclePicker.setValue(defaultCycleIndex);
   }
}
