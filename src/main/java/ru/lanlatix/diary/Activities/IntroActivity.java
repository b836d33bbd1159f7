/*
 * Shows a three-slide intro (calendar, conversations, messages) without a skip button or status
 * bar. Pressing done records in the Singleton that the intro has been shown, restarts at
 * SplashActivity and closes the activities in this task.
 */
package ru.lanlatix.diary.Activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro2;
import com.github.paolorotolo.appintro.AppIntroFragment;

import ru.lanlatix.diary.R;
import ru.lanlatix.diary.Singleton;
import ru.lanlatix.diary.SplashActivity;

public class IntroActivity extends AppIntro2 {

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      addSlide(AppIntroFragment.newInstance("Календарь", getString(R.string.intro_calendar), R.drawable.intro_event_available_black_24dp, getResources().getColor(R.color.yellow)));
      addSlide(AppIntroFragment.newInstance("Беседы", getString(R.string.intro_forum), R.drawable.intro_people_outline_black_24dp, getResources().getColor(R.color.pink)));
      addSlide(AppIntroFragment.newInstance("Сообщения", getString(R.string.intro_message), R.drawable.intro_mail_outline_black_24dp, getResources().getColor(R.color.green)));
      showSkipButton(false);
      showStatusBar(false);
   }

   @Override
   public void onDonePressed(Fragment currentFragment) {
      super.onDonePressed(currentFragment);

      Intent i = new Intent(this, SplashActivity.class);
      // CLEAR_TOP together with finishAffinity means back won't return to the intro or to earlier
      // setup screens.
      i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      // The flag is set before SplashActivity starts, so the splash already sees the intro as
      // shown.
      Singleton.getInstance().setIntroShown(true);
      startActivity(i);
      finishAffinity();
   }

   /**
    * Only delegates; the skip button is hidden in onCreate.
    */
   @Override
   public void onSkipPressed(Fragment currentFragment) {
      super.onSkipPressed(currentFragment);
   }

   @Override
   public void onSlideChanged(Fragment oldFragment, Fragment newFragment) {
      super.onSlideChanged(oldFragment, newFragment);
   }
}
