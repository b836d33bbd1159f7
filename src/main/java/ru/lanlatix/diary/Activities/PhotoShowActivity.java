/*
 * Shows one image, loaded by Picasso from the intent's "url" extra into the zoomable view, and
 * closes when the surrounding layout is tapped.
 */
package ru.lanlatix.diary.Activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.squareup.picasso.Picasso;

import ru.lanlatix.diary.R;

public class PhotoShowActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_show);

        // The image address comes only from the launching intent; this screen keeps no other
        // state.
        String path = getIntent().getStringExtra("url");
        ImageView imageView=findViewById(R.id.zoomageView);
        Picasso.get().load(path).into(imageView);
        ConstraintLayout layout = findViewById(R.id.layoutBack);
        // A tap on the backdrop finishes the activity, returning to the caller.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
