/*
 * Edits the signed-in user's profile: name, city, age and avatar. On onActivityCreated it fills
 * the fields from the singleton's current user and runs the matching ProfileForm validator on
 * every keystroke. Saving is delegated to ProfileForm.save. The avatar comes either from a bundled
 * drawable or from a URL through Picasso. Adding a photo starts the cropper only when the network
 * is available, and the cropped image comes back through onActivityResult to uploadPhoto. The exit
 * dialog clears the stored session and goes back to SplashActivity.
 */
package ru.lanlatix.diary.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import ru.lanlatix.diary.Person.PersonInfo;
import ru.lanlatix.diary.R;
import ru.lanlatix.diary.Services.PrivateMessageService;
import ru.lanlatix.diary.Singleton;
import ru.lanlatix.diary.SplashActivity;
import ru.lanlatix.diary.firebase.AvatarUploader;
import ru.lanlatix.diary.firebase.UserProfileStore;
import ru.lanlatix.diary.support.PreferenceStore;
import ru.lanlatix.diary.profile.ProfileForm;

public class ProfileFragment extends Fragment {

    /**
     * The view fields are bound from the host activity in onActivityCreated and are null before
     * it.
     */
    EditText nameEdit,cityEdit,ageEdit;
    TextInputLayout nameLayout,cityLayout,ageLayout;
    TextView saveButton;
    ImageView exitButton;
    /**
     * ProfileForm does the validation, the network check and the saving for this screen.
     */
    ProfileForm presenter;
    ImageView photoView;
    ImageView addPhotoButton;

    String logTag ="prof_tag";

    /**
     * Without a network the cropper is not opened at all and only a snackbar is shown.
     */
    private void onAddPhotoClicked(){
        if(presenter.isNetworkAvailable(getActivity())){
            startImageCrop();
        }else {
            Snackbar.make(saveButton,"Проблема с доступом в интернет",Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Builds a custom exit dialog. Only its button2 has a listener, and that listener performs the
     * sign-out.
     */
    private void showExitDialog() {
        View alertView = View.inflate(getActivity(),R.layout.alert_exit,null);
        Button buttonExit = alertView.findViewById(R.id.button2);

        buttonExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sign-out order: mark the profile's last-seen state, clear the stored
                // preferences, reset the singleton, open the splash screen, stop the message
                // service, then finish this activity.
                UserProfileStore profileStore = new UserProfileStore();
                profileStore.setLastSeen(false);
                (new PreferenceStore(getContext())).clearAll();
                Singleton.getInstance().reset();

                Intent intent = new Intent(getActivity(), SplashActivity.class);
                getActivity().startActivity(intent);

                Intent serviceIntent = new Intent(getActivity(), PrivateMessageService.class);
                getActivity().stopService(serviceIntent);

                getActivity().finish();
            }
        });

        AlertDialog.Builder ad = new AlertDialog.Builder(getContext());
        ad.setView(alertView);
        AlertDialog dialog = ad.show();
        // The window background is made transparent so that only the custom layout's own shape
        // shows around the dialog.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Requests an oval, fixed 1:1 crop resized to 200x200. Passing this fragment to start makes
     * the result arrive in this fragment's onActivityResult.
     */
    void startImageCrop(){
        CropImage.ActivityBuilder builder = CropImage.activity();
        builder.setCropMenuCropButtonTitle("Сохранить");
        builder.setCropShape(CropImageView.CropShape.OVAL);
        builder.setAspectRatio(1,1);
        builder.setFixAspectRatio(true);
        builder.setRequestedSize(200,200);
        builder.start(getContext(),this);
    }

    void uploadPhoto(Uri resultUri){
        Snackbar.make(saveButton,"Фото загружается",Snackbar.LENGTH_LONG).show();
        // The cropped file is shown locally at once, before the upload runs.
        photoView.setImageURI(resultUri);
        AvatarUploader avatarUploader = new AvatarUploader();
        avatarUploader.uploadAvatar(resultUri,getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A new ProfileForm is made each time the activity is created; the listeners below all use
        // this instance.
        presenter = new ProfileForm();
        PersonInfo currentPerson = Singleton.getInstance().getCurrentUser();

        nameEdit = getActivity().findViewById(R.id.editTextName);
        cityEdit = getActivity().findViewById(R.id.editTextCity);
        ageEdit = getActivity().findViewById(R.id.editTextAge);

        nameLayout = getActivity().findViewById(R.id.textInputLayoutName);
        cityLayout = getActivity().findViewById(R.id.textInputLayoutCity);
        ageLayout = getActivity().findViewById(R.id.textInputLayoutAge);

        nameEdit.setText(currentPerson.getName());
        // City and age are filled only when set, so an unset age of 0 leaves the field blank
        // instead of showing "0".
        if(!currentPerson.getCity().equals("")){
            cityEdit.setText(currentPerson.getCity());
        }

        if(currentPerson.getAge()!=0){
            ageEdit.setText(currentPerson.getAge()+"");
        }

        saveButton = getActivity().findViewById(R.id.textViewSave);
        exitButton = getActivity().findViewById(R.id.imageViewExit);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showExitDialog();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving reads the form through the activity and uses saveButton as its anchor
                // view.
                presenter.save(getActivity(),saveButton);
            }
        });

        nameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Validation runs on each text change, so the field's error state follows the
                // user's typing.
                presenter.validateName(s.toString(),nameLayout);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        cityEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                presenter.validateCity(s.toString(),cityLayout);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }});

        ageEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field is validated as age 0, and so is text that is not a valid int,
                // such as one too large.
                int age;
                if(!s.toString().equals("")){
                    try {
                        // For example, "25" gives 25 and "99999999999" falls to 0.
                        age = Integer.parseInt(s.toString());
                    } catch (NumberFormatException e) {
                        age = 0;
                    }
                }else{
                    age = 0;
                }
                presenter.validateAge(age,ageLayout);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        photoView = getActivity().findViewById(R.id.imageViewPhoto);
        addPhotoButton = getActivity().findViewById(R.id.imageViewAddPhoto);

        String avatarUrl = Singleton.getInstance().getCurrentUser().getAvatarUrl();

        // a short value selects one of the bundled "nophoto" drawables
        if(avatarUrl.length()<2){
                    // For example, the value "3" looks up the drawable named "nophoto3" in this
                    // package.
                    int drawableResourceId = getActivity().getResources().getIdentifier(
                            "nophoto"+avatarUrl, "drawable", getActivity().getPackageName());
                    RequestCreator creator = Picasso.get().load(drawableResourceId);
                    // If the avatar fails to load, the no_photo drawable is shown instead.
                    creator.error(R.drawable.no_photo);
                    creator.into(photoView);
        }else {
            // Longer values are used as the image address.
            RequestCreator creator = Picasso.get().load(avatarUrl);
            creator.error(R.drawable.no_photo);
            creator.into(photoView);
            //load avatar by url
        }

        addPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAddPhotoClicked();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the crop result is handled here; any other result is ignored.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // The crop result is read before resultCode is checked; RESULT_OK supplies the cropped
            // Uri and the library's error code supplies the exception.
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                Uri resultUri = result.getUri();
                Log.d(logTag,"result ok "+resultUri.toString());

                uploadPhoto(resultUri);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                // The crop error message is shown to the user and also logged.
                Toast.makeText(getActivity(),"result error "+error.getMessage(),Toast.LENGTH_LONG).show();
                Log.d(logTag,"result error "+error.getMessage());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container.
        return inflater.inflate(R.layout.fragment_profile,container,false);
    }
}
