package ru.lanlatix.diary.Activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import ru.lanlatix.diary.Helper.Forum.ForumItem;
import ru.lanlatix.diary.Helper.Forum.ForumPostController;
import ru.lanlatix.diary.Person.PersonInfo;
import ru.lanlatix.diary.R;
import ru.lanlatix.diary.Singleton;
import ru.lanlatix.diary.support.ProfileOpener;

/**
 * Shows one forum post, received as the serializable "post" extra, together with its comments. On
 * close it returns the comment count, rating and post id to the caller.
 */
public class PostActivity extends AppCompatActivity {

    // Элемент форума, экземпляр которого нужно показать
    ForumItem post;

    // Вспомогательный класс, управляющий комментариями поста
    ForumPostController commentsHelper;

    // Флаг: открыт новый пост (extra "is_new");
    // влияет на код возврата, передаваемый через setResult()
    boolean isNew = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post);
        post = (ForumItem) getIntent().getSerializableExtra("post");

        // Only the presence of the "is_new" extra matters. It selects result code 3333 instead of
        // 1111.
        isNew = getIntent().hasExtra("is_new");
        bindPost();
        loadAuthor();

        // Кнопка "назад" — закрыть активити
        findViewById(R.id.imageViewBackButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((TextView)findViewById(R.id.toolbarTitle)).setText("Беседа");

        // Инициализируем контроллер поста: настраиваем поле ввода и загружаем комментарии
        commentsHelper = new ForumPostController(this, post);
        commentsHelper.setupInput();
        commentsHelper.loadComments();

        // Меню с тремя точками — профиль автора поста
        findViewById(R.id.imageViewMore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showUserMenu();

            }
        });
    }

    // Открывает профиль автора поста
    private void showUserMenu(){
        new ProfileOpener(this).openUserProfile(post.getUserId());
    }

    // Берёт автора поста из кэша или загружает из Firestore и показывает его
    private void loadAuthor(){
        PersonInfo personInfo = Singleton.getInstance().getPerson(post.getUserId());
        if(personInfo!=null)bindAuthor(personInfo);
        else FirebaseFirestore.getInstance().collection("users")
                .document(post.getUserId())
                .get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                // Only an existing user document is cached and shown. If the author is missing,
                // or the read failed, the name and avatar stay as laid out.
                if(task.isSuccessful()&&task.getResult().exists()){
                    PersonInfo personInfo = task.getResult().toObject(PersonInfo.class);
                    // The author is cached so later lookups for this id skip the Firestore read.
                    Singleton.getInstance().addPerson(personInfo);
                    bindAuthor(personInfo);
                }
            }
        });
    }

    // Получает результат кадрирования — обрезанное фото для комментария
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE){
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            if(resultCode == Activity.RESULT_OK){
                Uri imageUri = result.getUri();
                onImageCropped(imageUri);
            }
            else if(resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE){
                Exception error = result.getError();
                Toast.makeText(this,"result error "+error.getMessage(),Toast.LENGTH_LONG).show();
            }
        }
    }

    void onImageCropped(Uri imageUri){
        commentsHelper.onImageSelected(imageUri);
    }

    // При закрытии активити возвращаем результат: количество комментариев, рейтинг, id поста
    @Override
    public void finish() {
        // returnResult runs before super.finish so the result is set in time. The back button also
        // goes through finish, so every close path returns a result.
        returnResult();
        super.finish();
    }



    // commentCount сохраняется в Firestore только если он изменился — иначе лишняя запись
    void saveCommentCount(){
        int newCount = commentsHelper.getMessageCount();

        // The post's commentCount holds the value from when the screen was opened, so a write
        // happens only when comments were added or removed.
        if (newCount != post.getCommentCount()) {
            FirebaseFirestore.getInstance().collection("forum")
                    .document(post.getPostId())
                    .update("commentCount", newCount);

        }
    }
    // Код возврата: 3333 для нового поста, иначе 1111
    void returnResult(){
        Log.d("postact","close activity");
        saveCommentCount();
        Intent intent = new Intent();
        intent.putExtra("comment_count", commentsHelper.getMessageCount());
        intent.putExtra("id", post.getPostId());
        intent.putExtra("rating", post.getRating());

        // The comment listener is stopped here because every close path passes through finish.
        commentsHelper.stopListening();

        if(isNew) setResult(3333, intent);
        else setResult(1111, intent);
    }

    // Заполняет экран данными поста: заголовок, текст, рейтинг, время, статус лайка пользователя
    void bindPost(){
        ((TextView)findViewById(R.id.textViewTitle)).setText(post.getTitle());
        ((TextView)findViewById(R.id.textViewText)).setMaxLines(Integer.MAX_VALUE);
        ((TextView)findViewById(R.id.textViewText)).setText(post.getText());

        ((TextView)findViewById(R.id.textViewRating)).setText(""+post.getRating());
        ((TextView)findViewById(R.id.textViewTime)).setText(new ru.lanlatix.diary.support.DateFormatter().formatRelativeTime(post.getServerTime()));

        // The post's own comment row is hidden on this screen, since the comments are listed below
        // it.
        findViewById(R.id.linearLayoutComment).setVisibility(View.GONE);

        final ImageView likeView = findViewById(R.id.imageViewLike);
        final ImageView dislikeView = findViewById(R.id.imageViewDisLike);
        final TextView ratingView = findViewById(R.id.textViewRating);

        // Восстанавливаем цвет кнопки на основе кэшированного голоса пользователя
        // The cached vote is 1 for a like, -1 for a dislike and 0 for no vote.
        int liked = Singleton.getInstance().getUserData().getLiked(post.getPostId());
        if (liked != 0) {
            if (liked == 1) {
                likeView.setColorFilter(getResources().getColor(R.color.calendar_ovu));
            } else if (liked == -1) {
                dislikeView.setColorFilter(getResources().getColor(R.color.calendar_period));
            }
        }
        likeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The local rating changes only when setLike reports a change, so the rating
                // returned to the caller stays in step with what is shown.
                if (Singleton.getInstance().getUserData().setLike(getApplicationContext(), post.getPostId(), 1, likeView, dislikeView, ratingView)) {
                    post.setRating(post.getRating() + 1);
                }
            }
        });

        dislikeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Singleton.getInstance().getUserData().setLike(getApplicationContext(), post.getPostId(), -1, likeView, dislikeView, ratingView)) {
                    post.setRating(post.getRating() - 1);
                }
            }
        });
    }

    // Показывает имя и аватар автора поста
    void bindAuthor(PersonInfo author){
        ((TextView)findViewById(R.id.textViewName)).setText(author.getName());

        ImageView imageView=findViewById(R.id.imageViewAva);
        // Avatar values shorter than two characters select a bundled drawable named "nophoto" plus
        // that value; for example, "3" looks up nophoto3.
        if(author.getAvatarUrl().length()<2){
            int res = getResources().getIdentifier( "nophoto"+author.getAvatarUrl(), "drawable",this.getPackageName());
            RequestCreator creator =Picasso.get().load(res);
            creator.error(R.drawable.no_photo);
            creator.into(imageView);
        }else {
            // Longer values are loaded as an image address.
            Picasso.get().load(author.getAvatarUrl()).into(imageView);
        }
    }
}
